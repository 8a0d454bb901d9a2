/*
 * Edits one string setting in a dialog and checks it before saving. onCreateDialogView builds an
 * EditText whose input type and filter depend on the preference key, and keeps it in a field.
 * onDialogClosed later reads that same field, so it relies on the dialog view having been built
 * first. On OK the text is saved only when it differs from the stored value and passes the check
 * for its key: a dotted four-part address for server, none of the listed punctuation for
 * phone_number, and 1 to 65535 for the two port keys. A failed check shows an alert and keeps the
 * old value.
 */
package jp.co.renviza.phonetransfer.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class DialogCheckPreference extends DialogPreference {

        /**
         * Set each time the dialog view is built, and read when the dialog closes.
         */
        private EditText edit;
        private String key;
        private String value;

        public DialogCheckPreference(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected View onCreateDialogView() {
                edit = new EditText(getContext());
                edit.setText(getPersistedString(""));
                key = getKey();
                // Keys other than the four handled below get a plain EditText with no filter.
                if (key.equals("server") ) {
                	edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputFilter[] FilterArray=new InputFilter[1];
                    FilterArray[0] = new AddressFilter();
                    edit.setFilters(FilterArray);
        		} else if (key.equals("phone_number") ) {
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputFilter[] FilterArray=new InputFilter[1];
                    FilterArray[0] = new PhoneFilter();
                    edit.setFilters(FilterArray);
        		} else if (key.equals("telephone_sendport") || key.equals("server_port")) {
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    InputFilter[] FilterArray=new InputFilter[1];
                    FilterArray[0] = new NumberFilter();
                    edit.setFilters(FilterArray);	
        		} 
                return edit;
        }

        @Override
        protected void onDialogClosed(boolean positiveResult) {
                if (positiveResult) {
                        key = getKey();
                        value = getPersistedString("");
                        // An unchanged value is neither validated nor written again.
                        if ( !value.equals(edit.getText().toString())) {
                    		if (key.equals("server") ) {
                    			String address = edit.getText().toString();
                    			String[] strAry = address.split("\\.");
				        		boolean check = true;
								String regexp = "[0-9]";
								String buf = address.replaceAll(regexp, "");
				        		
				        		if( strAry.length != 4 || buf.length() != 3 ) check = false; //ドットの数が足りない場合
				        		else for (int i=0; i < strAry.length; i++){
				        				// This int shadows the String field value, which is only
				        				// used for the change check above.
				        				int value;
						        		try {
						        		    // An empty part, as in "1..2.3", fails to parse and
						        		    // rejects the address.
						        		    value = Integer.parseInt(strAry[i]);
						        		} catch (NumberFormatException e) { //数値以外が含まれていた場合
						        		    check = false;
						        		    break;
						        		}
				        				if (value < 0 || value > 255) { //0～255の範囲以外である場合
				        		      check = false;
									        break;
								      }
								      // Rejects parts written with extra leading zeros, e.g. "01"
								      // (under 10 but two digits) or "0100" (under 100 but four
								      // digits).
								      if ((10 > value && 1 < strAry[i].length()) || (100 > value && 2 < strAry[i].length()) || (255 > value && 3 < strAry[i].length())) { //10未満にも関わらず、2桁以上である場合 or 100未満にも関わらず、3桁以上の場合　or 255未満にも関わらず4桁以上の場合
									      check = false;
									        break;
								      }
				        		}
						        if( check ) {    
                        			persistString(edit.getText().toString());
								} else {
									// The alert only reports the error; the dialog has already
									// closed and the stored value stays as it was.
									new AlertDialog.Builder(getContext()).setTitle("IPアドレスを入力してください")
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
									}).show();
								}
                    		} else if ( key.equals("phone_number")) {
                    			String st = edit.getText().toString();
                    			// Any of these eight characters blocks saving; letters, spaces and
                    			// other symbols are not checked here.
                    			if(st.indexOf("+") == -1 
                    				&& st.indexOf("-") == -1 
                    				&& st.indexOf("(") == -1 && st.indexOf(")") == -1
                    				&& st.indexOf("/") == -1
                    				&& st.indexOf(",") == -1
                    				&& st.indexOf(".") == -1
                    				&& st.indexOf(";") == -1
                			      ){
                    				persistString(edit.getText().toString());
                    			} else {
                    				new AlertDialog.Builder(getContext())
                    				.setTitle("エラー").setMessage("ダイヤル以外の記号が含まれています")
                    				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    					public void onClick(DialogInterface dialog, int which) {
        										}
                    					}).show();
                    			}
                    		} else if (key.equals("telephone_sendport") || key.equals("server_port")) {
                    			// An empty field is refused with the same message as an
                    			// out-of-range number.
                    			if ( !edit.getText().toString().equals("")) {
									int Ivalue = Integer.parseInt(edit.getText().toString());
									if ( Ivalue >= 1 && Ivalue <= 65535 ) {
                            			persistString(edit.getText().toString());
									} else {
										new AlertDialog.Builder(getContext())
                    					.setTitle("エラー").setMessage("1～65535の値を入力してください")
                    					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    						public void onClick(DialogInterface dialog, int which) {
                    								}
                    					}).show();
                              		}
                    			} else {
									new AlertDialog.Builder(getContext())
                    				.setTitle("エラー").setMessage("1～65535の値を入力してください")
                    				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    					public void onClick(DialogInterface dialog, int which) {
                    						}
                    				}).show();
								}
                   			}
                        }
                }
                super.onDialogClosed(positiveResult);
        }

}

/*
 * Password setting edited in an EditTextPreference dialog, with a checkbox that toggles whether
 * the text is shown. The checkbox is created once and moved into each new dialog view by
 * onBindDialogView. onClick switches the input type and puts back the text and filters.
 * onDialogClosed saves only when the text has changed.
 */
package jp.co.renviza.phonetransfer.prefs;

import android.content.Context;
import android.os.Build;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;

public class PasswordPreference extends EditTextPreference implements View.OnClickListener {
	private CheckBox showPwdCheckbox;
	private static final String THIS_FILE = "PasswordPreference";

	public PasswordPreference(Context context) {
		this(context, null);
	}

	public PasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
		showPwdCheckbox = new CheckBox(context);
		showPwdCheckbox.setText("パスワード表示");
		showPwdCheckbox.setOnClickListener(this);
	}

	@Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // setText passes through the installed filters, so setting the 16-character length filter
        // first cuts the loaded value to at most 16 characters; the PasswordFilter set afterwards
        // replaces it for later typing.
        InputFilter[] dummyFilterArray = new InputFilter[1];
        dummyFilterArray[0] = new InputFilter.LengthFilter(16);
        getEditText().setFilters(dummyFilterArray);
		
		getEditText().setText(getPersistedString(""));
        
        InputFilter[] FilterArray=new InputFilter[1];
        FilterArray[0] = new PasswordFilter();
        getEditText().setFilters(FilterArray);

        /*
         * This is to remove our checkbox from previous parents ...
         */
        ViewParent oldParent = showPwdCheckbox.getParent();
        // A view can have only one parent, so the reused checkbox is detached from the previous
        // dialog's view before it is added again.
        if (oldParent != view && oldParent != null) {
            ((ViewGroup) oldParent).removeView(showPwdCheckbox);
        }
        ViewGroup container = (ViewGroup) view;
        // When either condition holds, the checkbox goes into the first child of the dialog view
        // instead of the view itself.
        if(Compatibility.isCompatible(8)) {
        	container = (ViewGroup)container.getChildAt(0);
        }
        else if (Build.DEVICE.equals("tg03")) {
        	container = (ViewGroup)container.getChildAt(0);
        }
        
        if (container != null) {
        	container.addView(showPwdCheckbox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    
   
    @Override
	public void onClick(View v) {
		EditText et = getEditText();
		// The current text is kept so it can be put back after the input type changes, passing
		// again through the 16-character filter.
		Editable editable = et.getText();
		// Switch between visible text and password.
		int type = InputType.TYPE_CLASS_TEXT | (((CheckBox)v).isChecked() ?
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		getEditText().setInputType(type);
        InputFilter[] dummyFilterArray = new InputFilter[1];
        dummyFilterArray[0] = new InputFilter.LengthFilter(16);
        getEditText().setFilters(dummyFilterArray);
        getEditText().setText(editable);

        InputFilter[] FilterArray=new InputFilter[1];
        FilterArray[0] = new PasswordFilter();
        getEditText().setFilters(FilterArray);
	}


    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
        	// Only a changed value is written, and the text is saved as typed with no further
        	// check.
        	if(!getPersistedString("").equals(getEditText().getText().toString())){
        		String st = getEditText().getText().toString();
                persistString(st);
        	}
        }
    }
}

/*
 * The connection screen for the phone-book transfer. It shows the phone number and server address
 * saved in the default shared preferences, starts and binds ContactService, and registers
 * ContactReciver for the OK, ERROR and CANCEL broadcasts. The start button opens the attention
 * dialog. Its OK button clears the receiver's dialog flag, shows the progress dialog and starts
 * the receive thread. Pressing back on the progress dialog posts CANCEL_EVENT to mHandler, which
 * opens the cancel dialog; that dialog's OK button calls stopReciveThread. Dialog ids are the int
 * constants in Contact. ContactReciver passes those same ids to showDialog. onCreateDialog builds
 * each dialog through a series of switches on the id.
 */
package jp.co.renviza.phonetransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.renviza.phonetransfer.prefs.ContactPreference;

public class ContactActivity extends Activity implements View.OnClickListener {

	/**
	 * SVNのrevisionを定義.<br>
	 */
	public static final String THIS_REVISION = "$Rev: 584 $";
	/**
	 * パッケージ名
	 */
	private static final String PACKAGE_NAME = "jp.co.renviza.phonetransfer";
	/**
	 * ヘルプのアクティビティ名
	 */
	private static final String HELP_ACTIVITY_NAME = PACKAGE_NAME + ".help.Help";
	/**
	 * 設定のアクティビティ名
	 */
	private static final String SETTINGS_ACTIVITY_NAME = PACKAGE_NAME+".prefs.Settings";
	/** キャンセルイベント定数 */
	private static final int CANCEL_EVENT = 1;
	/** 「設定」メニュー */
	public static final int SETTING_MENU = 2;
	/** 「ヘルプ」メニュー */
	public static final int HELP_MENU = 3;
	/** 「アプリ終了」メニュー */
	public static final int EXIT_MENU = 4;
	
    /* ============================================================================== */
    /* メンバー変数																 */
    /* ============================================================================== */
    /** コンタクトサービスクラス */
	private ContactService mContactService = new ContactService();
    /** コンタクトレシーバークラス */
	private ContactReciver mContactReciver = new ContactReciver(ContactActivity.this,mContactService);
	/** 設定ファイルクラス */
	private ContactPreference mContactPreference = new ContactPreference(this);
    /** 共有ファイル */
	private SharedPreferences mSharedPreferences = null;
	/** OKボタン */
	private Button mButton = null;
	/** 電話番号 */
	private TextView mPhoneNum = null;
	/** サーバーIP */
	private TextView mServerIP = null;
	
	/* (非 Javadoc)
	 *
	 * onCreate(Bundle savedInstanceState)
	 * 
	 * 接続画面のonCreate
	 * 
	 * Bundle(Bundle) savedInstanceState
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework requires super.onCreate before the content view is set; the views found
        // later in onResume come from this layout.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.contact);
        // Preference initialisation runs on every creation of this activity, before the service is
        // started.
        mContactPreference.onInitPreference();

        // 初期処理
        Intent intent = new Intent(this,ContactService.class);
        // Starting the service, not only binding it, keeps it running after the binding is
        // dropped; onDestroy ends it with stopSelf.
        startService(intent);

        // The connection is delivered asynchronously, so this call still goes to the
        // ContactService created with the activity, not the bound one.
        mContactService.printLog("ContactActivity : onCreate() : Start Service");

        // Receiverを追加(連絡先登録完了用)
        IntentFilter filterOK = new IntentFilter(Contact.INTENT_ACTION_OK);
        // One receiver instance is registered under three filters, and the single
        // unregisterReceiver in onDestroy removes all three registrations.
        this.registerReceiver(mContactReciver,filterOK);

        // Receiverを追加(連絡先登録異常発生用)
        IntentFilter filterERROR = new IntentFilter(Contact.INTENT_ACTION_ERROR);
        this.registerReceiver(mContactReciver,filterERROR);

        // Receiverを追加(連絡先登録中止用)
        IntentFilter filterCANCEL = new IntentFilter(Contact.INTENT_ACTION_CANCEL);
        this.registerReceiver(mContactReciver,filterCANCEL);

        // サービスをバインド
        bindService(intent,mServiceConnection, BIND_AUTO_CREATE);

        // 一度サービスを解除する
        unbindService(mServiceConnection);

        // 最新の状態で再度サービスをバインド
        bindService(intent,mServiceConnection, BIND_AUTO_CREATE);
    }

    /* (非 Javadoc)
     *
     * onResume()
     * 
     * 接続画面のonResume
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // Preferences are read on every resume, so values changed on the settings screen appear
        // when the user returns here.
        super.onResume();

        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // An absent or empty phone number is shown as "未設定".
        String phoneNum = this.mSharedPreferences.getString("phone_number", "");
        if("".equals(phoneNum)){
        	phoneNum = "未設定";
        }

        // The second argument is used only when the key is absent; an explicitly stored empty
        // string still becomes "未設定" below.
        String serverIP = this.mSharedPreferences.getString("server", "10.0.0.254");
        if("".equals(serverIP)){
        	serverIP = "未設定";
        }

        // Views and the click listener are looked up again on each resume; they come from the
        // layout set in onCreate.
        this.mPhoneNum = (TextView)this.findViewById(R.id.PhoneNum);
        this.mPhoneNum.setText(phoneNum);

        this.mServerIP = (TextView)this.findViewById(R.id.ServerIP);
        this.mServerIP.setText(serverIP);

        this.mButton = (Button)this.findViewById(R.id.StartButton);
        // This activity is the button's only listener, and onClick does not look at the view, so
        // any click opens the attention dialog.
        this.mButton.setOnClickListener(this);
    }

    /* (非 Javadoc)
     *
     * onStart()
     * 
     * 接続画面のonStart
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        // The framework requires super.onStart to be called first.
        super.onStart();

        // Any status other than NO_STATUS (12) means a transfer is still running, so the progress
        // dialog is shown again after the screen returns. The status comes from whichever
        // ContactService the field holds at that moment.
        if(Contact.NO_STATUS!=this.mContactService.getStatus()){
        	this.showDialog(Contact.CONTACT_PROGRESS);
        }
    }

    /* (非 Javadoc)
     *
     * onClick(View v)
     * 
     * ONCLICK判定
     * 
     * View(View v) v
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
    	// 登録時注意喚起ダイアログ表示
		this.showDialog(Contact.CONTACT_ATTENTION);
    }

    /* (非 Javadoc)
     *
     * onPause()
     * 
     * 接続画面のonPause
     * 
     * 引数:なし
     * 戻る値:なし
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // Nothing is done here; the transfer keeps running while the screen is paused.
        super.onPause();
    }

    /* (非 Javadoc)
     *
     * onStop()
     * 
     * 接続画面のonStop
     * 
     * 引数:なし
     * 戻る値:なし
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        // The framework requires super.onStop to be called first.
        super.onStop();

		// Removing the dialogs discards their cached instances, so they are rebuilt from scratch.
		// If a transfer is still running, onStart shows the progress dialog again.
		this.removeDialog(Contact.CONTACT_PROGRESS);
		this.removeDialog(Contact.CONTACT_CANCEL);
    }

    /* (非 Javadoc)
     *
     * onDestroy()
     * 
     * 接続画面のonDestroy
     * 
     * 引数:なし
     * 戻る値:なし
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Cleanup order: unbind first, then unregister the receiver, then stop the started
        // service, so no result dialog can be requested once the service is gone.
        super.onDestroy();

        // サービスの解除
        this.unbindService(this.mServiceConnection);

        // Receiverを解除
        this.unregisterReceiver(this.mContactReciver);

        // サービスを停止する
        this.mContactService.stopSelf();

        // This is logged through the same service reference that stopSelf was just called on.
        this.mContactService.printLog("ContactActivity : onDestroy() : Service Stop");
    }

    /* (非 Javadoc)
     *
     * onCreateOptionsMenu(メニュー Menu)
     * 
     * オプション作成処理
     * 
     * Menu(メニュー) menu
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids are the SETTING_MENU, HELP_MENU and EXIT_MENU constants, which
		// onOptionsItemSelected matches.
		menu.add(Menu.NONE, SETTING_MENU, Menu.NONE,R.string.menu_setting);
		menu.add(Menu.NONE, HELP_MENU, Menu.NONE,R.string.menu_help);
		menu.add(Menu.NONE, EXIT_MENU, Menu.NONE,R.string.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	/* (非 Javadoc)
	 *
	 * onOptionsItemSelected(メニューItem item)
	 * 
	 * オプションメニュー選択時処理
	 * メニューアイテムにより機能分岐
	 * 
	 * MenuItem(メニューItem) item item
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Each of the three menu ids is handled here and returns true. Any other id is passed to
		// the superclass.
		boolean ret;
		switch(item.getItemId()){
		
		case SETTING_MENU:		//「設定」機能
			onMenuSetting();
			ret = true;
			break;
		case HELP_MENU:		//「ヘルプ」機能
			onMenuHelp();
			ret = true;
			break;
		case EXIT_MENU:		//「アプリ終了」機能
			onMenuExit();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * onメニュー設定関数
	 * @return void なし
	 */
	private void onMenuSetting(){
		// 設定画面へ
		Intent intent = new Intent().setClassName(PACKAGE_NAME, SETTINGS_ACTIVITY_NAME);
		// The target is named by string, so renaming the settings class also requires changing
		// SETTINGS_ACTIVITY_NAME.
		startActivity(intent);
	}

	/**
	 * onメニューヘルプ関数
	 * @return void なし
	 */
	private void onMenuHelp(){
		// ヘルプ画面へ
		Intent intent = new Intent().setClassName(PACKAGE_NAME, HELP_ACTIVITY_NAME);
		// The help screen is also named by a string, so renaming its class means changing
		// HELP_ACTIVITY_NAME.
		startActivity(intent);
	}

	/**
	 * onメニュー終了
	 * @return void なし
	 */
	private void onMenuExit(){
		// finish only closes this screen. The resulting onDestroy is what unbinds and stops the
		// service.
		finish();
	}

    /* (非 Javadoc)
     *
     * onPrepareDialog(int id, Dialog dialog)
     * 
     * ダイアログ形成時の処理
     * 
     * int(int) id id
     * Dialog(Dialog) dialog dialog
     * 
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		// ParentActivityをセット
		dialog.setOwnerActivity(this);

		// For every result or error id, ContactActivity is started again with an explicit intent
		// each time the dialog is shown. The progress, attention and cancel dialogs do not start
		// it.
		switch (id) {
		case Contact.CONTACT_REGIST_OK:				// 正常終了
		case Contact.CONTACT_ACSESS_ERR:			// 電話帳アクセス異常
		case Contact.AUTHEN_NG_ERR:					// 認証結果NG
		case Contact.AUTHEN_USED_ERR:				// 電話帳転送使用中
		case Contact.AUTHEN_NOTSUPPORT_ERR:			// 機能未サポート
		case Contact.DATABASE_ERR:					// 内部DB保存異常
		case Contact.UNSET_NAISEN_ERR:				// 指定内線が未実装です
		case Contact.UNSET_TELEPHONEBOOK_ERR:		// 指定電話帳が未設定です
		case Contact.NETWORK_ERR:					// ネットワーク障害
		case Contact.MESSAGEANALYIS_ERR:			// メッセージ解析エラー
		case Contact.TIMEOUT_ERR:					// TIMEOUTエラー
			// 接続画面を再表示
			Intent intent = new Intent(ContactActivity.this,ContactActivity.class);
			this.startActivity(intent);
			break;

		default:
			//do nothing
			break;
		}

		// The base class is called after the reshow intent has been started.
		super.onPrepareDialog(id,dialog);
	}

    /* (非 Javadoc)
     *
     * onCreateDialog(int id)
     * 
     * ダイアログ作成処理
     * 
     * int(int) id id
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Both a ProgressDialog and an AlertDialog builder are made for every id; the last switch
    	// decides which one is returned.
    	Dialog setDialog;
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        //検索アイコンボタンの ON/OFF
    	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
    		// Back with no repeat returns false, so default handling still cancels the alert. The
    		// first press of search is consumed. Every other key falls through.
    		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
    			boolean result;
    			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    				result = false;
    			} else {
    				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
    					// 検索ボタンの処理（何もしない）
    					result = true;
    				} else {
    					result = false;
    				}
    			}
    			return result;
    		}
    	};
        alertDialog.setOnKeyListener(keyListener);

    	// Overriding onKeyDown replaces back-key cancellation on the progress dialog. Back posts
    	// CANCEL_EVENT and returns true, so the dialog stays open until the cancel dialog's OK
    	// removes it.
    	final ProgressDialog progressDialog = new ProgressDialog(this) {
    		public boolean onKeyDown(int keyCode, KeyEvent event) {
    			boolean result;
    			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    				// 戻るボタンの処理
    				mHandler.sendMessage(mHandler.obtainMessage(CANCEL_EVENT));
    				result = true;
    				return result;
    			} else {
    				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
    					// 検索ボタンの処理（何もしない）
    					result = true;
    				} else {
    					// Keys other than the first press of back or search keep the default
    					// ProgressDialog handling.
    					result = super.onKeyDown(keyCode, event);
    				}
    			}
                return result;
    		}
        };

        // The switches that follow set, in order: icon, title, message, positive button, negative
        // button and cancel listener. An id matching no case gets an empty AlertDialog.
        switch (id) {
        case Contact.CONTACT_PROGRESS:
        	progressDialog.setIcon(android.R.drawable.ic_menu_more);
        	break;

        case Contact.CONTACT_REGIST_OK:		// 電話帳登録完了表示
        	alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        	break;

        case Contact.CONTACT_ATTENTION:				// 登録時注意喚起表示
        case Contact.CONTACT_CANCEL:				// 接続処理中止表示
		case Contact.CONTACT_ACSESS_ERR:			// 電話帳アクセス異常
		case Contact.NETWORK_ERR:					// ネットワーク障害
		case Contact.DATABASE_ERR:					// 内部DB保存異常
		case Contact.AUTHEN_NG_ERR:					// 認証結果NG
		case Contact.AUTHEN_USED_ERR:				// 電話帳転送使用中
		case Contact.AUTHEN_NOTSUPPORT_ERR:			// 機能未サポート
		case Contact.UNSET_NAISEN_ERR:				// 指定内線が未実装です
		case Contact.UNSET_TELEPHONEBOOK_ERR:		// 指定電話帳が未設定です
		case Contact.MESSAGEANALYIS_ERR:			// メッセージ解析エラー
		case Contact.TIMEOUT_ERR:					// TIMEOUTエラー
        	// All error ids share the alert icon, while CONTACT_REGIST_OK uses the info icon.
        	alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            break;

        default:
            break;

        }

        switch (id) {
        case Contact.CONTACT_PROGRESS:				// 接続処理進捗表示
        	progressDialog.setTitle(Contact.DIALOG_TITLE_CONNECTING);
        	break;

        case Contact.CONTACT_ATTENTION:						// 登録時注意喚起表示
        case Contact.CONTACT_CANCEL:						// 接続処理中止表示
        	// The attention and cancel dialogs share the "注意" title, and every error id uses
        	// "エラー".
        	alertDialog.setTitle(Contact.DIALOG_TITLE_ATTENTION);
        	break;

        case Contact.CONTACT_REGIST_OK:			// 電話帳登録完了表示
        	alertDialog.setTitle(Contact.DIALOG_TITLE_OK);
        	break;

		case Contact.CONTACT_ACSESS_ERR:		// 電話帳アクセス異常
		case Contact.NETWORK_ERR:				// ネットワーク障害
		case Contact.DATABASE_ERR:				// 内部DB保存異常
		case Contact.AUTHEN_NG_ERR:				// 認証結果NG
		case Contact.AUTHEN_USED_ERR:			// 電話帳転送使用中
		case Contact.AUTHEN_NOTSUPPORT_ERR:		// 機能未サポート
		case Contact.UNSET_NAISEN_ERR:			// 指定内線が未実装です
		case Contact.UNSET_TELEPHONEBOOK_ERR:	// 指定電話帳が未設定です
		case Contact.MESSAGEANALYIS_ERR:		// メッセージ解析エラー
		case Contact.TIMEOUT_ERR:				// TIMEOUTエラー
        	alertDialog.setTitle(Contact.DIALOG_TITLE_ERR);
        	break;

        default:
            break;

        }

        switch (id) {
        case Contact.CONTACT_PROGRESS:			// 接続処理進捗表示
        	progressDialog.setMessage(Contact.DIALOG_MESSAGE_PROGRESS);
        	break;

        case Contact.CONTACT_ATTENTION:			// 登録時注意喚起表示
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_ATTENTION);
        	break;

        case Contact.CONTACT_CANCEL:			// 接続処理中止表示
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_CANCEL);
        	break;

		case Contact.CONTACT_REGIST_OK:			// 電話帳登録完了表示
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_CONTACT_REGIST_OK);
        	break;

		case Contact.CONTACT_ACSESS_ERR:		// 電話帳アクセス異常
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_CONTACT_ACSESS_ERR);
        	break;

		case Contact.NETWORK_ERR:				// ネットワーク障害
        	// The status is appended in full-width brackets. A status byte of 8 gives
        	// "ネットワーク障害が発生しました（8）". The text is fixed when the dialog is created;
        	// ContactReciver removes the cached dialog first, so each error builds it anew.
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_NETWORK_ERR +
	    					   "（" + this.mContactReciver.getStatusValue() + "）");
        	break;

		case Contact.DATABASE_ERR:				// 内部DB保存異常
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_DATABASE_ERR);
        	break;

		case Contact.AUTHEN_NG_ERR:				// 認証結果NG
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_AUTHEN_NG_ERR);
        	break;

		case Contact.AUTHEN_USED_ERR:			// 電話帳転送使用中
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_AUTHEN_USED_ERR);
        	break;

		case Contact.AUTHEN_NOTSUPPORT_ERR:		// 機能未サポート
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_AUTHEN_NOTSPPORT_ERR);
        	break;

		case Contact.UNSET_NAISEN_ERR:			// 指定内線が未実装です
			alertDialog.setMessage(Contact.DIALOG_MESSAGE_UNSET_NAISEN_ERR);
		  	break;

		case Contact.UNSET_TELEPHONEBOOK_ERR:			// 指定電話帳が未設定です
			alertDialog.setMessage(Contact.DIALOG_MESSAGE_UNSET_TELEPHONEBOOK_ERR);
		  	break;

		case Contact.MESSAGEANALYIS_ERR:		// メッセージ解析エラー
        	// The same "（status）" suffix as the network error is used. It depends on
        	// ContactReciver storing the status before showDialog is called for this id.
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_MESSAGEANALYIS_ERR +
					"（" + this.mContactReciver.getStatusValue() + "）");
        	break;

		case Contact.TIMEOUT_ERR:				// TIMEOUTエラー
        	alertDialog.setMessage(Contact.DIALOG_MESSAGE_TIMEOUT_ERR +
					"（" + this.mContactReciver.getStatusValue() + "）");
        	break;

        default:
            break;
        }

        switch (id) {
        case Contact.CONTACT_REGIST_OK:			// 電話帳登録完了表示
        case Contact.CONTACT_ACSESS_ERR:		// 電話帳アクセス異常
        case Contact.NETWORK_ERR:				// ネットワーク障害
        case Contact.DATABASE_ERR:				// 内部DB保存異常
        case Contact.AUTHEN_NG_ERR:				// 認証結果NG
        case Contact.AUTHEN_USED_ERR:			// 電話帳転送使用中
        case Contact.AUTHEN_NOTSUPPORT_ERR:		// 機能未サポート
		case Contact.UNSET_NAISEN_ERR:			// 指定内線が未実装です
		case Contact.UNSET_TELEPHONEBOOK_ERR:	// 指定電話帳が未設定です
		case Contact.MESSAGEANALYIS_ERR:		// メッセージ解析エラー
		case Contact.TIMEOUT_ERR:				// TIMEOUTエラー
			// The OK button only dismisses the dialog; the screen was already started again in
			// onPrepareDialog.
			alertDialog.setPositiveButton(android.R.string.ok,
									  new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog,int whichButton) {
										  }
									  });
        	break;

			case Contact.CONTACT_ATTENTION:			// 登録時注意喚起表示
			// The guard field belongs to this listener instance. Because the dialog is removed
			// after the first click, the next attention dialog gets a new listener with the guard
			// at 0.
			alertDialog.setPositiveButton(android.R.string.ok,
									  new DialogInterface.OnClickListener() {
										  // 二重押下防止フラグ
										  private int clickDialog = 0;
										  public void onClick(DialogInterface dialog,int whichButton) {
											  if (this.clickDialog != 1) {
												  this.clickDialog=1;
												  // The flag is cleared first so the receiver will
												  // handle the next result broadcast. The progress
												  // dialog is shown before the thread starts, so a
												  // fast result can still remove it.
												  ContactActivity.this.mContactReciver.setDialogFlag(Contact.OFF);
												  ContactActivity.this.showDialog(Contact.CONTACT_PROGRESS);
												  ContactActivity.this.mContactService.startReciveThread();
												  ContactActivity.this.removeDialog(Contact.CONTACT_ATTENTION);
											  }
										  }
									  });
        	break;

        case Contact.CONTACT_CANCEL:			// 接続処理中止表示
			alertDialog.setPositiveButton(android.R.string.ok,
									  new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog,int whichButton) {
											  // ON means the receive thread was stopped, so the
											  // progress dialog is removed. Any other value shows
											  // a toast and leaves the progress dialog on screen.
											  int StopFlag = ContactActivity.this.mContactService.stopReciveThread();
											  if (Contact.ON == StopFlag) {
												  ContactActivity.this.removeDialog(Contact.CONTACT_PROGRESS);
											  } else {
												  Toast.makeText(ContactActivity.this,Contact.TOAST_MESSAGE_NOTCANCEL,Toast.LENGTH_SHORT).show();
											  }
											  // The cancel dialog is removed in both branches, so
											  // the next back press builds it again.
											  ContactActivity.this.removeDialog(Contact.CONTACT_CANCEL);
										  }
									  });
        	break;

        case Contact.CONTACT_PROGRESS:		// 接続処理進捗表示
        default:
            break;
        }

        switch (id) {
        	case Contact.CONTACT_ATTENTION:						// 登録時注意喚起表示
        	case Contact.CONTACT_CANCEL:						// 接続処理中止表示
			// Only the attention and cancel dialogs get a cancel button. It removes the dialog by
			// id, which for the attention dialog also discards its double-click guard.
			alertDialog.setNegativeButton(android.R.string.cancel,
									  new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog,int whichButton) {
											  ContactActivity.this.removeDialog(id);										  
										  }
									  });
        	break;

			case Contact.CONTACT_PROGRESS:				// 接続処理進捗表示
			case Contact.CONTACT_REGIST_OK:			// 電話帳登録完了表示
			case Contact.CONTACT_ACSESS_ERR:		// 電話帳アクセス異常
			case Contact.NETWORK_ERR:				// ネットワーク障害
			case Contact.DATABASE_ERR:				// 内部DB保存異常
			case Contact.AUTHEN_NG_ERR:				// 認証結果NG
			case Contact.AUTHEN_USED_ERR:			// 電話帳転送使用中
			case Contact.AUTHEN_NOTSUPPORT_ERR:		// 機能未サポート
			case Contact.UNSET_NAISEN_ERR:			// 指定内線が未実装です
			case Contact.UNSET_TELEPHONEBOOK_ERR:	// 指定電話帳が未設定です
			case Contact.MESSAGEANALYIS_ERR:		// メッセージ解析エラー
			case Contact.TIMEOUT_ERR:				// TIMEOUTエラー
        	// These ids get no negative button.
        	default:
        	break;
        }

        switch (id) {
	        case Contact.CONTACT_ATTENTION:			// 登録時注意喚起表示
	        case Contact.CONTACT_CANCEL:			// 接続処理中止表示
	        case Contact.CONTACT_REGIST_OK:			// 電話帳登録完了表示
	        case Contact.CONTACT_ACSESS_ERR:		// 電話帳アクセス異常
	        case Contact.NETWORK_ERR:				// ネットワーク障害
	        case Contact.DATABASE_ERR:				// 内部DB保存異常
	        case Contact.AUTHEN_NG_ERR:				// 認証結果NG
	        case Contact.AUTHEN_USED_ERR:			// 電話帳転送使用中
	        case Contact.AUTHEN_NOTSUPPORT_ERR:		// 機能未サポート
			case Contact.UNSET_NAISEN_ERR:			// 指定内線が未実装です
			case Contact.UNSET_TELEPHONEBOOK_ERR:	// 指定電話帳が未設定です
			case Contact.MESSAGEANALYIS_ERR:		// メッセージ解析エラー
			case Contact.TIMEOUT_ERR:				// TIMEOUTエラー
	        	// The cancel listener does nothing, so a back press on these alerts, passed
	        	// through by the key listener, just closes them with no other effect.
	        	alertDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
					  public void onCancel(DialogInterface dialog) {
					  }
				  });
	        	break;

	        default:
	        	break;
        }

        // Only CONTACT_PROGRESS returns the ProgressDialog; every other id returns the built
        // alert.
        switch (id) {
			case Contact.CONTACT_PROGRESS:			// 接続処理進捗表示
				setDialog = progressDialog;
				break;

			default:
				setDialog = alertDialog.create();
				break;

        }
        return setDialog;
    }

	/** ハンドラー
	 * @return Handler ハンドラー
	 */
	private Handler mHandler = new Handler() {
		// The message is handled on the thread that created the handler, after the key event has
		// returned, and opens the cancel dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CANCEL_EVENT:// 電話帳登録処理中にバックボタン押下
                // 中止ダイアログ表示
				ContactActivity.this.showDialog(Contact.CONTACT_CANCEL);
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

    /**
     *  サービス制御
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
    	//サービスConnection
    	public void onServiceConnected(ComponentName className, IBinder service) {
    		// The cast succeeds only when the service returns a ContactServiceBinder. After it,
    		// calls in this activity go to the running instance instead of the one created with
    		// the field.
    		ContactService.ContactServiceBinder contactServiceBinder = (ContactService.ContactServiceBinder) service;
    		ContactActivity.this.mContactService = contactServiceBinder.getService();
    	}
    	
    	public void onServiceDisconnected(ComponentName className) {
    		// Until a new connection arrives, mContactService is null.
    		ContactActivity.this.mContactService = null;
    	}
    };
}

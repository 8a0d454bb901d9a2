/*
 * Turns the service's OK, ERROR and CANCEL broadcasts into dialogs on the activity. A flag lets
 * only the first broadcast through until the activity sets it OFF again with setDialogFlag. Each
 * broadcast that passes removes the cancel and progress dialogs, then uses the result value as the
 * dialog id. For network, message-analysis and timeout errors, the status byte is kept as a string
 * that the activity reads when it builds the message.
 */
package jp.co.renviza.phonetransfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ブロードキャストレシーバー
 * コンテキストサービスから電話帳データ受信結果処理が入る
 *
 */
public class ContactReciver extends BroadcastReceiver {

    /** ステータス値 */
    private String statusValue = "";

    /** フラグ */
    private int dialogFlag = 0;

    /** アクティビティクラス */
	private Activity mActivity = null;

    /** コンタクトサービスクラス */
	private ContactService mContactService = null;

	/** コンストラクタ
	 * @param activity アクティビティ
	 * @param contactService コンタクトサービス
	 */
	public ContactReciver(Activity activity, ContactService contactService){
		this.mActivity = activity;
		this.mContactService = contactService;

		this.dialogFlag = Contact.OFF;
		this.statusValue = "";
	}

	public void onReceive(Context context, Intent intent) {
		// Once a broadcast is handled, later ones are ignored, CANCEL included, until the
		// attention dialog's OK button sets the flag OFF again.
		if (Contact.ON != this.dialogFlag) {	// メッセージダイアログ表示中ではない
			this.dialogFlag=Contact.ON;

			//処理進捗ダイアログ表示中の場合 --> ダイアログを一度消す
			this.mActivity.removeDialog(Contact.CONTACT_CANCEL);
			this.mActivity.removeDialog(Contact.CONTACT_PROGRESS);
			
            //アクション取得
			String action = intent.getAction();
			this.mContactService.printLog("ContactReciver : action = " + action);

			//リザルトバリュー取得
            int resultValue = intent.getIntExtra(Contact.INTENT_RESULT_VALUE,Contact.NO_STATUS);

            if(Contact.INTENT_ACTION_CANCEL.equals(action)){
                //何もしない

            }else{
            	//接続中止以外の場合
            	if(Contact.INTENT_ACTION_OK.equals(action)){

                	//完了
                	switch (resultValue) {

                		case Contact.CONTACT_REGIST_OK:
                			this.mActivity.showDialog(resultValue);
                    		break;

                		default:
                    		break;

                	}

                }else if(Contact.INTENT_ACTION_ERROR.equals(action)){

                	//エラー
                	switch (resultValue) {

                		// An ERROR broadcast carrying CONTACT_ATTENTION reopens the attention
                		// dialog.
                		case Contact.CONTACT_ATTENTION:			// 登録時注意喚起
                		case Contact.UNSET_NAISEN_ERR:			// 指定内線が未実装です
                		case Contact.UNSET_TELEPHONEBOOK_ERR:			// 指定電話帳が未設定です
                		case Contact.AUTHEN_NG_ERR:			// APP認証NG
                		case Contact.AUTHEN_USED_ERR:			// APP転送機能使用中
                		case Contact.AUTHEN_NOTSUPPORT_ERR:			// APP未サポート
                		case Contact.DATABASE_ERR:			// DB保存異常
                		case Contact.CONTACT_ACSESS_ERR:			// 電話帳アクセス異常

                			this.mActivity.showDialog(resultValue);
                			break;

                		case Contact.NETWORK_ERR:				// TCP通信異常
                		case Contact.MESSAGEANALYIS_ERR:				// その他のエラー
                		case Contact.TIMEOUT_ERR:				// TIMEOUTエラー

                			// A missing status byte also defaults to 12, so the message shows
                			// "（12）".
                			byte status = intent.getByteExtra(Contact.INTENT_STATUS_VALUE,Contact.NO_STATUS);
                			this.statusValue = Byte.toString(status);
                			// Removed first, so the dialog is built anew with this status.
                			this.mActivity.removeDialog(resultValue);
                			this.mActivity.showDialog(resultValue);
                			break;

                			default:
                				break;
                	}
                }
            }

            // The log line is written for every broadcast that passes the flag gate, including
            // CANCEL.
            this.mContactService.printLog("ContactReciver : resultValue = " + Integer.toString(resultValue) +
            							  ", DialogFlag = " + Integer.toString(this.dialogFlag) +
            							  ", statusValue = " + this.statusValue);
		}
	}

	/**
	 * getter ステータス値
	 * @return String ステータス値
	 */
	public String getStatusValue(){return this.statusValue;}

	/**
	 * ダイアログフラグ設定
	 * @param flag フラグ
	 * @return int ON/OFF
	 */
	public int setDialogFlag(int flag){
		this.dialogFlag = flag;
		return this.dialogFlag;
	}
}

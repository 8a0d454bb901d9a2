/*
 * Bound Android service that holds the transfer's connection status and owns the receive thread.
 * Clients bind, obtain the instance through ContactServiceBinder.getService, and then call
 * startReciveThread, which marks the status as connecting and launches the thread.
 * stopReciveThread cancels the thread unless registration or analysis is in progress. The other
 * classes use this service as their Context for broadcasts, the content resolver and preferences,
 * and they log through printLog.
 */
package jp.co.renviza.phonetransfer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class ContactService extends Service {

	/**
	 * 接続状態(12：未登録)
	 */
	private byte mStatus = Contact.NO_STATUS;
	/**
	 * 接続スレッド
	 */
	private ReceiveThread mReceiveThread;
	/**
	 * Intentオブジェクト(キャンセル)
	 */
	Intent intentActionCANCEL = new Intent(Contact.INTENT_ACTION_CANCEL);

	// onBind() : サービスにバインドされた時に呼ばれる処理
	// getService() : サービスを取得するメソッド

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder is made per bind, and each one returns this same service instance.
		return new ContactServiceBinder();
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind for later binds instead of onBind.
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		// The status is reset to NO_STATUS, so a getStatus call made afterwards reports
		// unregistered.
		super.onDestroy();

		// 接続状態=未登録
		this.setStatus(Contact.NO_STATUS);
		// 受信タスクが存在する場合
		if (mReceiveThread != null) {

			mReceiveThread = null;
		}
	}

	/**
	 * サービス開始時
	 * 
	 * @param intent
	 *            Intentオブジェクト
	 * @param startId
	 *            動的起動で起動されたことを示す値
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	class ContactServiceBinder extends Binder {
		ContactService getService() {
			return ContactService.this;
		}
	}

	/**
	 * ログ出力
	 * 
	 * @param str
	 *            出力メッセージ
	 */
	public void printLog(String str) {
		// ログ出力

		if (Contact.PrintLogFlag == Contact.ON) {
			// ログ出力判定 = 出力する

			Log.d(Contact.TAG, str);
		}
	}

	/**
	 * 接続状態取得
	 * 
	 * @return mStatusの値
	 */
	public byte getStatus() {
		return this.mStatus;
	}

	/**
	 * 接続状態設定
	 * 
	 * @param setvalue
	 *            変更値
	 * @return mStatusの値
	 */
	public byte setStatus(byte setvalue) {
		// Returns the value just stored, so a caller can set and test in one expression.
		this.mStatus = setvalue;
		return this.mStatus;
	}

	/**
	 * 受信タスク開始
	 */
	public void startReciveThread() {
		// 受信タスクの生成
		mReceiveThread = new ReceiveThread(this);

		// 接続状態=登録中 (before the start, so the thread's own statuses come after it)
		this.setStatus(Contact.SOCKET_CONNECTING);

		// タスク開始
		mReceiveThread.start();
	}

	/**
	 * 受信タスク終了
	 * 
	 * @return 実行結果(○：1、×：0)
	 */
	public int stopReciveThread() {
		// With no thread running the call does nothing and still reports success (1).
		if (mReceiveThread != null) {
			// キャンセル実行
			if (Contact.CONTACT_REGISTERRING == mStatus || Contact.TELEPHONE_DATA_ANALYZING == mStatus) {
				// 接続状態が10または9の場合、何もしない

				return 0;
			}

			// 接続状態=未登録
			this.setStatus(Contact.NO_STATUS);

			// キャンセルメッセージ送信 (before closing, so it reaches ContactReciver ahead of the thread's network error)
			intentActionCANCEL.putExtra(Contact.INTENT_RESULT_VALUE, Contact.CONTACT_CANCEL);
			sendBroadcast(intentActionCANCEL);

			mReceiveThread.disconnect();

			// 受信タスクを無効にする
			mReceiveThread = null;
		}

		return 1;
	}
}

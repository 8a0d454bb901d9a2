/*
 * Builds the three outgoing request frames and writes them to the connection's output stream.
 * sendMessage reads the extension number and transfer password from the default shared preferences
 * on every call, picks the builder for the requested kind, then writes and flushes. Each frame
 * starts with a two-byte big-endian length that excludes those two bytes, followed by the kind
 * byte. setInt writes numbers big-endian into a byte range, and setByte writes a string into a
 * fixed, zero-padded field. A failed write, a null stream or an unknown kind broadcasts
 * NETWORK_ERR with the current state and returns 0.
 */
package jp.co.renviza.phonetransfer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.OutputStream;

public class MessageSend {
	/**
	 * Intentオブジェクト(エラーメッセージ)
	 */
	Intent intentActionERROR = new Intent(Contact.INTENT_ACTION_ERROR);
	/**
	 * ContactServiceの実体
	 */
	private ContactService mService = null;
	/**
	 * OutputStream
	 */
	private OutputStream mOutputStream = null;
	/**
	 * 設定値クラス
	 */
	private SharedPreferences mSharedPreferences = null;
	/**
	 * サイズのLength
	 */
	private static final byte SIZE_LENGHT = 2;
	/**
	 * サービス開始要求のサイズ
	 */
	private static final byte SIZE_SERVICE_START = 21;
	/**
	 * 固定データ送信要求のサイズ
	 */
	private static final byte SIZE_TELEPHONE_DATA_REQUEST = 6;
	/**
	 * サービス終了のサイズ
	 */
	private static final byte SIZE_SERVICE_END = 2;

	/**
	 * コンストラクタ
	 * 
	 * @param service
	 *            コンタクトサービス
	 * @param outputStream
	 *            送信先ストリーム
	 */
	public MessageSend(ContactService service, OutputStream outputStream) {
		// コンストラクタ

		mService = service;
		mOutputStream = outputStream;
	}

	/**
	 * メッセージ送信
	 * 
	 * @param kindmsg
	 *            送信メッセージ種別
	 * @param tellKind
	 *            電話帳種別
	 * @param sendKind
	 *            接続状態
	 * @return 実行結果(○：1、×：0)
	 */
	public int sendMessage(byte kindmsg, byte tellKind, byte sendKind) {
		// メッセージ送信

		// 送信メッセージ作成
		byte[] sendMessage = null;

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mService);
		// The values are read on each send, so a changed setting applies from the next message.
		String naiNum = mSharedPreferences.getString("phone_number", "");
		String password = mSharedPreferences
				.getString("telephone_sendpass", "");

		switch (kindmsg) {
		case Contact.SERVICE_START:
			// サービス開始要求

			sendMessage = createMsgServiceStart(naiNum, password);

			mService.printLog("MessageSend : sendMessage() : SERVICE_START"
					+ " Send, naiNum = " + naiNum);
			break;
		case Contact.TELEPHONE_DATA_REQUEST:
			// 固定データ送信要求

			sendMessage = createMsgTelephoneDataRequest(tellKind, naiNum);

			mService.printLog("MessageSend : sendMessage() : TELEPHONE_DATA_REQUEST"
					+ " Send, tellKind = " + Byte.toString(tellKind));
			break;
		case Contact.SERVICE_END:
			// サービス終了要求

			sendMessage = createMsgServiceEnd();

			mService.printLog("MessageSend : sendMessage() : SERVICE_END Send");
			break;
		// An unknown kind leaves sendMessage null and falls through to the network-error
		// broadcast.
		default:
			break;
		}
		try {
			// Reaching the broadcast below means either nothing was written or the write threw.
			if (null != sendMessage && null != mOutputStream) {
				mOutputStream.write(sendMessage);
				mOutputStream.flush();

				// 実行結果 = OK
				return 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			mService.printLog("MessageSend : sendMessage() : "
					+ e.getMessage());
		}

		// エラーメッセージ送信
		intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.NETWORK_ERR);
		intentActionERROR.putExtra(Contact.INTENT_STATUS_VALUE, sendKind);
		mService.sendBroadcast(intentActionERROR);

		return 0;
	}

	/**
	 * サービス開始要求の作成
	 * 
	 * @param nainum
	 *            内線番号
	 * @param password
	 *            送信用パスワード
	 * @return 作成したメッセージ
	 */
	private byte[] createMsgServiceStart(String nainum, String password) {
		// サービス開始のメッセージ作成

		// サービス開始要求のサイズ = 21
		byte[] sendMessage = new byte[SIZE_SERVICE_START + SIZE_LENGHT];
		// The 23-byte frame holds length 21 at [0,2), the kind at 2, the extension in [3,7) (4
		// bytes) and the password in [7,23) (16 bytes).
		setInt(sendMessage, SIZE_SERVICE_START, 0, SIZE_LENGHT);

		// 種別セット
		setInt(sendMessage, Contact.SERVICE_START, SIZE_LENGHT, SIZE_LENGHT + 1);

		// 内線情報セット
		this.setByte(sendMessage, nainum, SIZE_LENGHT + 1, SIZE_LENGHT + 5);
		// 送信用パスワードセット
		this.setByte(sendMessage, password, SIZE_LENGHT + 5,
				SIZE_SERVICE_START + SIZE_LENGHT);

		return sendMessage;
	}

	/**
	 * 固定データ送信要求の作成
	 * 
	 * @param kind
	 *            電話帳種別
	 * @param nainum
	 *            内線番号
	 * @return 作成したメッセージ
	 */
	private byte[] createMsgTelephoneDataRequest(byte kind, String nainum) {
		// 固定データ送信要求のメッセージ作成

		// 固定データ送信要求のサイズ = 6
		byte[] sendMessage = new byte[SIZE_TELEPHONE_DATA_REQUEST
				+ SIZE_LENGHT];
		// The 8-byte frame holds length 6 at [0,2), the kind at 2, the book kind at 3 and the
		// extension in [4,8).
		setInt(sendMessage, SIZE_TELEPHONE_DATA_REQUEST, 0, SIZE_LENGHT);

		// 種別セット
		setInt(sendMessage, Contact.TELEPHONE_DATA_REQUEST, SIZE_LENGHT, SIZE_LENGHT + 1);

		// 電話帳種別のセット
		setInt(sendMessage, kind, SIZE_LENGHT + 1, SIZE_LENGHT + 2);

		// 内線情報セット
		this.setByte(sendMessage, nainum, SIZE_LENGHT + 2,
				SIZE_TELEPHONE_DATA_REQUEST + SIZE_LENGHT);

		return sendMessage;
	}

	/**
	 * サービス終了要求の作成
	 * 
	 * @return 作成したメッセージ
	 */
	private byte[] createMsgServiceEnd() {
		// サービス終了のメッセージ作成

		// サービス終了要求のサイズ + Length(2byte)
		byte[] sendMessage = new byte[SIZE_SERVICE_END + SIZE_LENGHT];
		// Four bytes: length 2 and the kind, with byte 3 left zero.
		setInt(sendMessage, SIZE_SERVICE_END, 0, SIZE_LENGHT);

		// 種別セット
		setInt(sendMessage, Contact.SERVICE_END, SIZE_LENGHT, SIZE_LENGHT + 1);

		return sendMessage;
	}

	/**
	 * 数値型データ→バイト配列(ビッグエンディアン)
	 * 
	 * @param data
	 *            設定データ
	 * @param num
	 *            変換数値型データ
	 * @param begin
	 *            セットの開始位置
	 * @param end
	 *            セットの終了位置(次位置)
	 */
	private static void setInt(byte[] data, int num, int begin, int end) {
		// 下位バイトから後ろ詰めでセット
		for (int pos = end - 1; pos >= begin; pos--) {
			// Fills from the last position backward, low byte first, so 21 into [0,2) gives 0x00,
			// 0x15. Bits that do not fit in the range are dropped.
			data[pos] = (byte) (num % 256);
			num >>= 8;
		}
	}

	/**
	 * 文字列→バイト配列
	 * 
	 * @param data
	 *            設定データ
	 * @param num
	 *            変換文字列
	 * @param begin
	 *            セットの開始位置
	 * @param end
	 *            セットの終了位置(次位置)
	 */
	private void setByte(byte[] data, String num, int begin, int end) {
		// 文字列→バイト配列(不足分は0埋め)

		end--;
		// end is made inclusive. Each char is cast to its low byte, so ASCII digits map one to
		// one. Longer strings are cut to the field width and shorter ones are zero-padded; for
		// example, "12" in a 4-byte field gives '1', '2', 0, 0.
		int num_cnt = 0;
		int num_length = num.length();
		for (; end >= begin; num_cnt++) {
			if (num_cnt >= num_length)
				data[begin] = 0;
			else
				data[begin] = (byte) num.charAt(num_cnt);
			begin++;
		}

	}
}

/*
 * Reassembles length-framed messages from the receive stream, checks each against the expected
 * connection state and returns the next state. analyzeMessage appends each chunk to saveMessage
 * and cuts off every complete frame: a big-endian length header that excludes itself, then a kind
 * byte at index 2. It dispatches authentication, group/name and telephone-data frames. Telephone
 * payloads are XOR-decoded into decodeData and counted in dataCount, and both are kept across
 * calls. After the final data frame, analyzeMsgTelephoneData splits decodeData into 172-byte
 * records and saves them through TelephoneDataDao. Errors broadcast on the shared error intent and
 * return MESSAGEANALYIS_ERROR.
 */
package jp.co.renviza.phonetransfer;

import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import jp.co.renviza.phonetransfer.db.TelephoneDataDao;

public class MessageAnalyis {
	/**
	 * Intentオブジェクト(エラーメッセージ)
	 */
	Intent intentActionERROR = new Intent(Contact.INTENT_ACTION_ERROR);
	/**
	 * ContactServiceの実体
	 */
	private ContactService mService = null;
	/**
	 * 最終データフラグ
	 */
	private static final byte FINAL_FLAG = 1;
	/**
	 * 認証結果(OK)
	 */
	private static final byte AUTHEN_RST_OK = 0;
	/**
	 * 認証結果(NG)
	 */
	private static final byte AUTHEN_RST_NG = 1;
	/**
	 * 認証結果(定額データ転送無し)
	 */
	private static final byte AUTHEN_RST_USED = 2;
	/**
	 * 内線物理グループ/名前との関係結果(OK)
	 */
	private static final byte GROUPNAME_RST_OK = 0;
	/**
	 * 内線物理グループ/名前との関係結果(内線物理グループに未設定)
	 */
	private static final byte GROUPNAME_RST_UNSET_NAISEN = 1;
	/**
	 * 内線物理グループ/名前との関係結果(電話帳に未設定)
	 */
	private static final byte GROUPNAME_RST_UNSET_TELEPHONEBOOK = 2;

	/**
	 * Field widths of one telephone record, in order: kind, memory, group, name, kana, then four
	 * slots of icon, attribute and dial. 1+2+1+20+12+(1+1+32)×4 = 172 bytes per record, so
	 * decodeData holds 1000×172 = 172000 bytes.
	 */
	private static final byte KIND_SIZE = 1;
	private static final byte NAME_SIZE = 20;
	private static final byte KANA_SIZE = 12;
	private static final byte ICON_SIZE = 1;
	private static final byte ATTRIBUTE_SIZE = 1;
	private static final byte DIAL_SIZE = 32;
	private static final byte GROUP_SIZE = 1;
	private static final byte MEMORY_SIZE = 2;
	/**
	 * 一件のデータのサイズ
	 */
	private static final int TELEPHONE_DATA_ONE_SIZE = KIND_SIZE + MEMORY_SIZE
			+ GROUP_SIZE + NAME_SIZE + KANA_SIZE
			+ (ICON_SIZE + ATTRIBUTE_SIZE + DIAL_SIZE) * 4;
	/**
	 * データの最大件数
	 */
	private static final int TELEPHONE_DATA_MAX = 1000;
	/**
	 * 受信メッセージの一時保存用
	 */
	private byte[] saveMessage = new byte[Contact.BUFFER_SIZE * 2];
	/**
	 * 受信メッセージの一時保存用の文字列長
	 */
	private int saveMsgLength = 0;
	/**
	 * 電話帳件数
	 */
	private int dataCount = 0;
	/**
	 * デコードの結果保存
	 */
	private byte[] decodeData = new byte[TELEPHONE_DATA_MAX
			* TELEPHONE_DATA_ONE_SIZE];
	/**
	 * デコードの結果保存の文字列長
	 */
	private int decodeDataLength = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param service
	 *            コンタクトサービス
	 */
	public MessageAnalyis(ContactService service) {
		// コンストラクタ

		// コンタクトサービスの実体設定
		mService = service;

		// decodeData, decodeDataLength and dataCount are never reset after this point, so one
		// instance accumulates the data of a single transfer.
		Arrays.fill(saveMessage, (byte) 0);
		saveMsgLength = 0;
		dataCount = 0;
		Arrays.fill(decodeData, (byte) 0);
		decodeDataLength = 0;
	}

	/**
	 * 受信したメッセージ解析
	 * 
	 * @param analyisMessage
	 *            受信したメッセージ
	 * @param len
	 *            受信サイズ
	 * @param tellKind
	 *            電話帳種別
	 * @param sendKind
	 *            接続状態
	 * @return 次の接続状態
	 */
	public byte analyzeMessage(byte[] analyisMessage, int len, byte tellKind,
			byte sendKind) {

		// 実行結果(最終データのフラグ確認時に使用する)
		byte result = 0;

		byte[] msgLengthBuff = new byte[Contact.MESSAGE_SIZE_LENGTH];

		// Rejects a chunk longer than its array, or one that would overflow the space left in
		// saveMessage, before any byte is copied.
		if (len > analyisMessage.length
				|| len > saveMessage.length - saveMsgLength) {
			return sendReceiveError(sendKind);
		}

		int cnt2 = saveMsgLength;
		for (int cnt1 = 0; cnt1 < len; cnt1++) {
			saveMessage[cnt2] = analyisMessage[cnt1];
			cnt2++;
		}

		// saveMessageの文字列長を+len
		saveMsgLength += len;

		// With fewer bytes than the length header nothing can be parsed yet. The bytes stay
		// buffered for the next call, and sendKind is returned unchanged.
		if (saveMsgLength >= Contact.MESSAGE_SIZE_LENGTH) {
			StringBuffer strbufHex = new StringBuffer();
			msgLengthBuff[0] = saveMessage[0];
			msgLengthBuff[1] = saveMessage[1];
			for (byte b : msgLengthBuff) {
				// Each byte becomes two hex digits with a zero pad, so the header is read as
				// unsigned big-endian. For example, 0x01, 0x2C gives "012c", which is 300.
				String str = Integer.toHexString(b & 0xff);
				if (1 >= str.length()) {
					strbufHex.append("0");
				}
				strbufHex.append(str);
			}
			// The header counts only the bytes after itself, so the frame size adds the header
			// length back; a header of 300 makes a 302-byte frame.
			int msgLength = Integer.parseInt(strbufHex.toString(), 16) + Contact.MESSAGE_SIZE_LENGTH;
			// At least three bytes are needed to reach the kind byte at index 2. A frame larger
			// than the buffer could never complete.
			if (msgLength < 3 || msgLength > saveMessage.length) {
				return sendReceiveError(sendKind);
			}
			int copyPoint = 0;
			// Loops while a whole frame is buffered; copyPoint marks where the current frame
			// starts in saveMessage.
			while (msgLength <= saveMsgLength) {
				byte[] message = new byte[msgLength];

				cnt2 = copyPoint;
				for (int cnt1 = 0; cnt1 < message.length; cnt1++) {
					message[cnt1] = saveMessage[cnt2];
					// Consumed bytes are zeroed as they are copied out.
					saveMessage[cnt2] = 0;
					cnt2++;
				}

				// Each frame's kind must equal the state the caller expects. sendKind is advanced
				// below, so a second frame in the same chunk is checked against the new state.
				if (sendKind != message[2]) {
					intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.MESSAGEANALYIS_ERR);
					intentActionERROR.putExtra(Contact.INTENT_STATUS_VALUE,
							sendKind);
					mService.sendBroadcast(intentActionERROR);

					return Contact.MESSAGEANALYIS_ERROR;
				}

				switch (message[2]) {
				case Contact.AUTHENTICATION_RESULT:// 認証結果
					mService
							.printLog("MessageAnalyis : analyzeMessage() : AUTHENTICATION_RESULT Recieve");

					// The result code is at byte 3, so shorter frames are rejected before it is
					// read.
					if (message.length < 4) {
						return sendReceiveError(sendKind);
					}

					result = analyzeMsgAuthenticationResult(message);

					if (result != Contact.AUTHENTICATION_RESULT) {
						// システムエラー

						return Contact.MESSAGEANALYIS_ERROR;
					}
					// After a successful authentication, the caller's next step is sending the
					// telephone data request.
					sendKind = Contact.TELEPHONE_DATA_REQUEST;
					break;
				case Contact.GROUPNAME_DATA:// 内線物理グループ/名前との関係
					mService
							.printLog("MessageAnalyis : analyzeMessage() : GROUPNAME_DATA Recieve");

					if (message.length < 4) {
						return sendReceiveError(sendKind);
					}

					result = analyzeMsgGroupName(message);

					if (result != Contact.GROUPNAME_DATA) {
						// システムエラー

						return Contact.MESSAGEANALYIS_ERROR;
					}
					// Once the group/name relation is accepted, the following frames must be
					// telephone data.
					sendKind = Contact.TELEPHONE_DATA;
					break;
				case Contact.TELEPHONE_DATA:// 固定データ

					// Telephone frames carry an 8-byte prefix (final flag at byte 3, record count
					// at byte 6) before the payload, and the payload must fit in what is left of
					// decodeData. Decoding XORs each payload byte with TELEPHONE_DATA_PRIVATEKEY,
					// indexed by the running decodeDataLength modulo 4, so the key position
					// continues across frames instead of restarting at each one.
					if (message.length < 8
							|| message.length - 8 > decodeData.length
									- this.decodeDataLength) {
						return sendReceiveError(sendKind);
					}

					// 受信したデータを解析を行い
					this.decodeMsgTelephoneData(message);

					// The count byte is read unsigned (0–255 per frame) and summed across frames.
					// A total above 1000 is a receive error, even though the bytes were already
					// decoded.
					this.dataCount += message[6] & 0xff;
					if (this.dataCount > TELEPHONE_DATA_MAX) {
						return sendReceiveError(sendKind);
					}

					// 最終データフラグ = 1
					if (FINAL_FLAG == message[3]) {
						mService
								.printLog("MessageAnalyis : analyzeMessage() : End, Final Flag, dataCount = "
										+ Integer.toString(dataCount));

						// saveMessageの文字列長をクリア
						saveMsgLength = 0;

						// A common (KYOUTSU) book is followed by a request for the individual
						// book; any other book kind ends the service. The method returns at once
						// with saveMsgLength cleared, so bytes buffered after the final frame are
						// dropped.
						if (tellKind == Contact.KYOUTSU) {
							sendKind = Contact.TELEPHONE_DATA_REQUEST_KOBETSU;
						} else {
							sendKind = Contact.SERVICE_END;
						}
						return sendKind;
					}
					break;
				default:

					// A frame whose kind matches the expected state but has no handler here is
					// consumed without effect.
					break;
				}

				// Moves past the frame. For example, 700 buffered bytes holding a 300-byte frame
				// leave 400 bytes, with copyPoint at 300.
				saveMsgLength -= msgLength;
				copyPoint += msgLength;

				if (saveMsgLength < Contact.MESSAGE_SIZE_LENGTH) {
					// 受信メッセージが無し
					break;
				}

				// The next frame's header is read at copyPoint, in the same way as the first.
				strbufHex = new StringBuffer();
				msgLengthBuff[0] = saveMessage[copyPoint];
				msgLengthBuff[1] = saveMessage[copyPoint + 1];
				for (byte b : msgLengthBuff) {
					String str = Integer.toHexString(b & 0xff);
					if (1 >= str.length()) {
						strbufHex.append("0");
					}
					strbufHex.append(str);
				}
				msgLength = Integer.parseInt(strbufHex.toString(), 16) + Contact.MESSAGE_SIZE_LENGTH;
				if (msgLength < 3 || msgLength > saveMessage.length) {
					return sendReceiveError(sendKind);
				}
			}

			// Shifts the unconsumed bytes to the front so the next call appends after them, then
			// zeroes everything beyond saveMsgLength.
			int cnt1 = 0;
			while (cnt1 + copyPoint < saveMessage.length) {
				saveMessage[cnt1] = saveMessage[cnt1 + copyPoint];
				cnt1++;
			}
			Arrays.fill(saveMessage, saveMsgLength, saveMessage.length, (byte) 0);
		}

		return sendKind;

	}

	/**
	 * 受信データ異常のエラーメッセージ送信
	 * 
	 * @param sendKind
	 *            接続状態
	 * @return 次の接続状態
	 */
	private byte sendReceiveError(byte sendKind) {
		// INTENT_STATUS_VALUE carries the state in which the bad data arrived.
		intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.MESSAGEANALYIS_ERR);
		intentActionERROR.putExtra(Contact.INTENT_STATUS_VALUE, sendKind);
		mService.sendBroadcast(intentActionERROR);

		return Contact.MESSAGEANALYIS_ERROR;
	}

	/**
	 * 受信したメッセージ解析(【認証結果】のみ)
	 * 
	 * @param analyisMessage
	 *            受信メッセージ
	 * @return 実行結果(○：2、×：11)
	 */
	private byte analyzeMsgAuthenticationResult(byte[] analyisMessage) {
		// 認証結果の解析

		byte result = 0;
		// Byte 3 is the result code: 0 accepts, while 1, 2 and any other value each broadcast
		// their own error. The success value is Contact.AUTHENTICATION_RESULT, so the caller can
		// compare it with the frame kind.
		switch (analyisMessage[3]) {
		case AUTHEN_RST_OK:
			// 認証結果 = 正常

			result = Contact.AUTHENTICATION_RESULT;
			break;
		case AUTHEN_RST_NG:
			// 認証結果 = NG

			intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.AUTHEN_NG_ERR);
			mService.sendBroadcast(intentActionERROR);
			return Contact.MESSAGEANALYIS_ERROR;
		case AUTHEN_RST_USED:
			// 認証結果 = 定額データ転送無し

			intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.AUTHEN_USED_ERR);
			mService.sendBroadcast(intentActionERROR);
			return Contact.MESSAGEANALYIS_ERROR;
		default:
			// 認証結果 = OTHER

			intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.AUTHEN_NOTSUPPORT_ERR);
			mService.sendBroadcast(intentActionERROR);
			return Contact.MESSAGEANALYIS_ERROR;
		}

		return result;
	}

	/**
	 * 受信したメッセージ解析(【内線物理グループ/名前との関係】のみ)
	 * 
	 * @param analyisMessage
	 *            受信メッセージ
	 * @return 実行結果(○：4、×：11)
	 */
	private byte analyzeMsgGroupName(byte[] analyisMessage) {
		// 【内線物理グループ/名前との関係】の解析

		byte result = 0;
		// 0 accepts, 1 reports UNSET_NAISEN_ERR, and every other value, including 2, reports
		// UNSET_TELEPHONEBOOK_ERR.
		switch (analyisMessage[3]) {
		case GROUPNAME_RST_OK:
			// 関係結果 = 正常

			result = Contact.GROUPNAME_DATA;
			break;
		case GROUPNAME_RST_UNSET_NAISEN:
			// 内線物理グループに未設定

			intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.UNSET_NAISEN_ERR);
			mService.sendBroadcast(intentActionERROR);
			return Contact.MESSAGEANALYIS_ERROR;
		default:
			// OTHER

			intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.UNSET_TELEPHONEBOOK_ERR);
			mService.sendBroadcast(intentActionERROR);
			return Contact.MESSAGEANALYIS_ERROR;
		}

		return result;
	}

	/**
	 * デコードした結果をもとに【電話帳の登録】
	 * 
	 * @return 実行結果(○：1、×：0)
	 */
	public int analyzeMsgTelephoneData(byte status) {

		mService
				.printLog("MessageAnalyis : analyzeMsgTelephoneData() : Start");

		// DB保存情報
		String[][] dbTELEPHONE = new String[TELEPHONE_DATA_MAX][17];

		// 固定データ一件のデータの保存する場所
		byte[] oneTellData = new byte[TELEPHONE_DATA_ONE_SIZE];

		// 種別
		String kind = "";
		// 件数
		String memory = "";
		// 内線グループ
		String group = "";
		// 名前
		String name = "";
		// 名前(カナ)
		String kana = "";
		// アイコン
		String[] icon = { "", "", "", "" };
		// 属性
		String[] attribute = { "", "", "", "" };
		// ダイヤル
		String[] dial = { "", "", "", "" };

		TelephoneDataDao telephoneDataDao = new TelephoneDataDao(mService,
				mService);

		// Only the first dataCount records are parsed, capped at 1000. The remaining dbTELEPHONE
		// rows stay null and are passed to the DAO as they are.
		for (int cnt1 = 0; cnt1 < this.dataCount && cnt1 < TELEPHONE_DATA_MAX; cnt1++) {
			// oneTellDataクリア

			Arrays.fill(oneTellData, (byte) 0);

			// 種別クリア
			kind = "";
			// 件数クリア
			memory = "";
			// 内線グループ
			group = "";
			// 名前クリア
			name = "";
			// 名前(カナ)クリア
			kana = "";
			// アイコンクリア
			Arrays.fill(icon, "");
			// 属性クリア
			Arrays.fill(attribute, "");
			// ダイヤルクリア
			Arrays.fill(dial, "");

			// decodeDataから一件のデータを抽出
			System.arraycopy(decodeData, cnt1
					* TELEPHONE_DATA_ONE_SIZE, oneTellData, 0,
					TELEPHONE_DATA_ONE_SIZE);

			// The body walks the whole 172-byte record, so cnt2 ends at the record size and this
			// loop runs once per record.
			for (int cnt2 = 0; cnt2 < TELEPHONE_DATA_ONE_SIZE; cnt2++) {
				try {
					// ●種別
					kind = Byte.toString(oneTellData[cnt2]);
					cnt2 += KIND_SIZE;

					// ●件数
					// oneTellDataから件数文字列を抜く
					byte[] memorycnt = new byte[MEMORY_SIZE];
					System
							.arraycopy(oneTellData, cnt2, memorycnt, 0,
									memorycnt.length);
					// 件数文字列を16進数に変換
					StringBuffer strbufHex = new StringBuffer();
					for (byte b : memorycnt) {
						String str = Integer.toHexString(b & 0xff);
						if (1 >= str.length()) {
							strbufHex.append("0");
						}
						strbufHex.append(str);
					}
					// Memory is big-endian over bytes 1–2, converted through hex text as in
					// analyzeMessage; for example, 0x00, 0x0A gives "10".
					memory = Integer.toString(Integer.parseInt(strbufHex
							.toString(), 16));
					cnt2 += MEMORY_SIZE;

					// ●内線物理グループ
					group = Byte.toString(oneTellData[cnt2]);
					cnt2 += GROUP_SIZE;

					// ●名前
					// oneTellDataから名前文字列を抜く
					memorycnt = new byte[NAME_SIZE];
					System
							.arraycopy(oneTellData, cnt2, memorycnt, 0,
									memorycnt.length);
					// Name (bytes 4–23) and kana (bytes 24–35) are decoded as Shift_JIS, and trim
					// strips leading and trailing spaces and NUL padding.
					name = new String(memorycnt, "SJIS");
					name = name.trim();
					cnt2 += NAME_SIZE;

					// ●名前(カナ)
					// oneTellDataから名前(カナ)文字列を抜く
					memorycnt = new byte[KANA_SIZE];
					System
							.arraycopy(oneTellData, cnt2, memorycnt, 0,
									memorycnt.length);

					kana = new String(memorycnt, "SJIS");

					kana = kana.trim();
					cnt2 += KANA_SIZE;

					// アイコンと属性と電話番号を取得
					for (int cnt3 = 0; cnt2 < TELEPHONE_DATA_ONE_SIZE; cnt3++) {
						// アイコン
						memorycnt = new byte[ICON_SIZE];
						System.arraycopy(oneTellData, cnt2, memorycnt, 0,
								memorycnt.length);

						// The four slots start at offsets 36, 70, 104 and 138. The enclosing loop
						// stops when cnt2 reaches 172, which is exactly after the fourth slot.
						icon[cnt3] = Byte.toString(oneTellData[cnt2]);
						cnt2 += ICON_SIZE;

						// 属性
						memorycnt = new byte[ATTRIBUTE_SIZE];
						System.arraycopy(oneTellData, cnt2, memorycnt, 0,
								memorycnt.length);
						attribute[cnt3] = Byte.toString(oneTellData[cnt2]);
						cnt2 += ATTRIBUTE_SIZE;

						// ダイヤル
						memorycnt = new byte[DIAL_SIZE];
						System.arraycopy(oneTellData, cnt2, memorycnt, 0,
								memorycnt.length);

						// dialの文字をオペレーションコードから実の文字に変換する
						for (int cnt4 = 0; cnt4 < memorycnt.length; cnt4++) {
							// Dial bytes are key codes: 1–9 are the digits themselves, 10 is 0, 11
							// is * and 12 is #. Any other value, such as zero padding, is skipped;
							// for example, 3, 10, 12, 0 gives "30#".
							if (1 <= memorycnt[cnt4] && memorycnt[cnt4] <= 9) {
								dial[cnt3] = dial[cnt3]
										+ Byte.toString(memorycnt[cnt4]);
							} else if (10 == memorycnt[cnt4]) {
								dial[cnt3] = dial[cnt3] + "0";
							} else if (11 == memorycnt[cnt4]) {
								dial[cnt3] = dial[cnt3] + "*";
							} else if (12 == memorycnt[cnt4]) {
								dial[cnt3] = dial[cnt3] + "#";
							}
						}
						cnt2 += DIAL_SIZE;
					}

				} catch (UnsupportedEncodingException e) {
					// If the encoding is unsupported, the fields read so far are still stored for
					// this record.
					e.printStackTrace();
				}
				// DB用インスタンスに設定
				dbTELEPHONE[cnt1][0] = kind;
				// Column order of a row: kind, memory, group, name, kana, then icon, attribute and
				// dial for each of the four slots.
				dbTELEPHONE[cnt1][1] = memory;
				dbTELEPHONE[cnt1][2] = group;
				dbTELEPHONE[cnt1][3] = name;
				dbTELEPHONE[cnt1][4] = kana;
				dbTELEPHONE[cnt1][5] = icon[0];
				dbTELEPHONE[cnt1][6] = attribute[0];
				dbTELEPHONE[cnt1][7] = dial[0];
				dbTELEPHONE[cnt1][8] = icon[1];
				dbTELEPHONE[cnt1][9] = attribute[1];
				dbTELEPHONE[cnt1][10] = dial[1];
				dbTELEPHONE[cnt1][11] = icon[2];
				dbTELEPHONE[cnt1][12] = attribute[2];
				dbTELEPHONE[cnt1][13] = dial[2];
				dbTELEPHONE[cnt1][14] = icon[3];
				dbTELEPHONE[cnt1][15] = attribute[3];
				dbTELEPHONE[cnt1][16] = dial[3];
			}
		}
		// dbTELEPHONE用のインスタンスをデータベースに格納
		int result = telephoneDataDao.saveTelephoneData(dbTELEPHONE);
		// 結果チェック
		if (1 != result) {
			// 実行結果 = NG

			return 0;
		}
		mService.printLog("MessageAnalyis : analyzeMsgTelephoneData() : End, OK");

		// 実行結果 = OK

		return 1;
	}

	/**
	 * デコードメソッド
	 * 
	 * @param analyisMessage
	 *            デコードに必要な文字列
	 */
	private void decodeMsgTelephoneData(byte[] analyisMessage) {
		// decodeMsgTelephoneData(analyisMessage)メソッド

		for (int cnt2 = 8; cnt2 < analyisMessage.length; cnt2++, this.decodeDataLength++) {
			// 解析用文字列の要素取得

			decodeData[this.decodeDataLength] = (byte) (analyisMessage[cnt2] ^ Contact.TELEPHONE_DATA_PRIVATEKEY[this.decodeDataLength
					% 4]);
		}
	}
}

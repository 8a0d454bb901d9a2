/*
 * Replaces the device's address-book entries that came from transferred telephone data.
 * registContacts first calls deleteContacts, which walks every contact that has a phone number and
 * passes each to deleteContactsId. deleteContactsId removes the contact's raw contacts when one of
 * its numbers has the custom type with label ビジネス, which is the same type and label the insert
 * step writes. The rows listed by TelephoneDataDao are then inserted, one contact per batch. Every
 * failure broadcasts CONTACT_ACSESS_ERR on the shared error intent and returns 0; full success
 * returns 1.
 */
package jp.co.renviza.phonetransfer;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.renviza.phonetransfer.db.TelephoneData;
import jp.co.renviza.phonetransfer.db.TelephoneDataDao;

/**
 * Needs a non-null ContactService, which serves as Context for the content resolver, the DAO and
 * broadcasts. The one error intent is reused, and each failure path overwrites its
 * INTENT_RESULT_VALUE extra before sending.
 */
public class ContactRegist {
	/**
	 * Intentオブジェクト(エラーメッセージ)
	 */
	Intent intentActionERROR = new Intent(Contact.INTENT_ACTION_ERROR);
	/**
	 * ContactServiceの実体
	 */
	private ContactService mService = null;

	/**
	 * コンストラクタ
	 * 
	 * @param service
	 *            コンタクトサービス
	 */
	public ContactRegist(ContactService service) {
		// コンストラクタ
		// コンタクトサービスの実体設定
		mService = service;
	}

	/**
	 * コンタクト情報の登録
	 * 
	 * @return 実行結果(○：1、×：0)
	 */
	public int registContacts() {
		// コンタクト情報の登録

		// 実行結果返却値
		int result = 1;

		// コンタクト情報の削除
		result = this.deleteContacts();
		// 結果チェック
		if (1 != result) {
			// 実行結果 = NG

			return 0;
		}

		// Old entries are removed before inserting, so a repeated transfer does not duplicate
		// contacts. When deletion fails, deleteContactsId has already broadcast the error, so the
		// early return above sends nothing more.
		mService.printLog("ContactRegist : registContacts() : Start");

		// TelephoneDataDao生成
		TelephoneDataDao telephoneDataDao = new TelephoneDataDao(mService,
				mService);

		// ダイヤル・固定データ設定値
		String[] dial = { "", "", "", "" };
		// 固定データリスト情報(DBより取得)
		List<TelephoneData> telephoneDataList = telephoneDataDao
				.listTelephoneData();
		// A null list is treated as an access failure. An empty list is not: it inserts nothing
		// and returns 1.
		if (null == telephoneDataList) {

			// エラーメッセージ送信
			intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.CONTACT_ACSESS_ERR);
			mService.sendBroadcast(intentActionERROR);

			return 0;
		}

		// 固定データリスト分LOOP
		for (TelephoneData telephoneData : telephoneDataList) {
			// ダイヤルのクリア
			Arrays.fill(dial, "");

			// 名前設定
			String name = telephoneData.getName();
			// 名前(カナ)設定
			String kana = telephoneData.getKana();
			// ダイヤル1設定
			dial[0] = telephoneData.getDial1();
			// ダイヤル2設定
			dial[1] = telephoneData.getDial2();
			// ダイヤル3設定
			dial[2] = telephoneData.getDial3();
			// ダイヤル4設定
			dial[3] = telephoneData.getDial4();

			// Each record gets its own batch, so a failure part-way leaves the earlier records
			// inserted and the later ones missing.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			// Null account type and name create a local raw contact not tied to a sync account.
			// This must stay operation 0, because the data rows below back-reference result index
			// 0 for RAW_CONTACT_ID.
			ops
					.add(ContentProviderOperation
							.newInsert(ContactsContract.RawContacts.CONTENT_URI)
							.withValue(
									ContactsContract.RawContacts.ACCOUNT_TYPE,
									null)
							.withValue(
									ContactsContract.RawContacts.ACCOUNT_NAME,
									null).build());

			// 名前の登録
			ops
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
									name)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
									kana).build());

			// 電話番号の登録
			for (int cnt1 = 0; cnt1 < dial.length; cnt1++) {
				// Empty slots are skipped, so a record with two dials yields two phone rows. The
				// custom type with label ビジネス is what deleteContactsId later matches to find these
				// contacts again.
				if (!"".equals(dial[cnt1])) {
					ops
							.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											0)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											dial[cnt1])
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.LABEL,
											"ビジネス").build());
				}
			}

			// The raw-contact, name and phone inserts of one record are applied together in one
			// call.
			try {
				// DB更新
				mService.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
			} catch (RemoteException e) {
				e.printStackTrace();

				// DB更新NG

				// エラーメッセージ送信
				intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.CONTACT_ACSESS_ERR);
				mService.sendBroadcast(intentActionERROR);

				return 0;
			} catch (OperationApplicationException e) {
				e.printStackTrace();

				// DB更新NG

				// エラーメッセージ送信
				intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.CONTACT_ACSESS_ERR);
				mService.sendBroadcast(intentActionERROR);

				return 0;
			}
		}

		mService.printLog("ContactRegist : registContacts() : End, OK");

		// 実行結果 = OK

		return 1;
	}

	/**
	 * コンタクト情報の削除
	 * 
	 * @return 実行結果(○：1、×：0)
	 */
	public int deleteContacts() {
		// 全データの削除

		// 実行結果返却値
		int result = 1;

		mService.printLog("ContactRegist : deleteContacts() : Start");

		// コンタクトカーソル取得
		Cursor cursorContacts = mService.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		// コンタクトカーソルのLOOP
		while (cursorContacts.moveToNext()) {
			// コンタクトID取得
			String contactId = cursorContacts.getString(cursorContacts
					.getColumnIndex(ContactsContract.Contacts._ID));
			// 電話番号の登録の有無取得
			String hasPhone = cursorContacts.getString(cursorContacts
					.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

			// HAS_PHONE_NUMBER is read as a string and only "1" counts. Contacts without numbers
			// cannot carry the ビジネス phone row, so they are skipped without a second query.
			if (!"1".equals(hasPhone)) {
				// 電話番号の登録無し
				continue;
			}

			// コンタクト情報の削除(1件)
			result = this.deleteContactsId(contactId);
			// 結果チェック
			if (1 != result) {
				// 実行結果 = NG

				cursorContacts.close();
				// The cursor is closed on this early return as well as at the end.
				return 0;
			}
		}

		cursorContacts.close();

		mService.printLog("ContactRegist : deleteContacts() : End, OK");

		// 実行結果 = OK

		return 1;
	}

	/**
	 * コンタクト情報の削除(1件)
	 * 
	 * @param contactId
	 *            コンタクトId
	 * @return 実行結果(○：1、×：0)
	 */
	private int deleteContactsId(String contactId) {
		// コンタクト操作リスト ArrayList
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// コンタクトIDカーソル
		Cursor phones = mService
				.getContentResolver()
				.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " =? ",
						new String[] { String.valueOf(contactId) }, null);
		// コンタクトIDカーソルのLOOP
		while (phones.moveToNext()) {
			// 電話番号のタイプ
			String phoneType = phones
					.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			// 電話番号のラベル
			String phoneTypeLabel = phones
					.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

			// TYPE "0" is the value of TYPE_CUSTOM, matching what registContacts writes. A contact
			// is deleted as soon as one of its numbers matches, whatever its other numbers are.
			if (!(phoneType.equals(String.valueOf(0)) && phoneTypeLabel
					.equals("ビジネス"))) {
				// ビジネス以外

				continue;
			}

			// コンタクト操作リスト
			ops
					.add(ContentProviderOperation
							.newDelete(
									ContactsContract.RawContacts.CONTENT_URI)
							.withSelection("contact_id=?",
									new String[] { String.valueOf(contactId) })
							.build());

			// Deleting by contact_id removes every raw contact of that contact, and with them
			// their data rows.
			try {
				// DB更新
				mService.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
			} catch (RemoteException e) {
				e.printStackTrace();
				mService.printLog("ContactRegist : deleteContactTelephone() : "
						+ e.getMessage());

				// The phone cursor is closed before broadcasting and returning, so the error path
				// does not leave it open.
				phones.close();

				// DB更新NG

				// エラーメッセージ送信
				intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.CONTACT_ACSESS_ERR);
				mService.sendBroadcast(intentActionERROR);

				return 0;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				mService.printLog("ContactRegist : deleteContactTelephone() : "
						+ e.getMessage());

				phones.close();

				// DB更新NG

				// エラーメッセージ送信
				intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.CONTACT_ACSESS_ERR);
				mService.sendBroadcast(intentActionERROR);

				return 0;
			}
		}

		phones.close();

		return 1;
	}
}

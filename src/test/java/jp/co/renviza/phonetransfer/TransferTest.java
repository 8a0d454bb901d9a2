/*
 * Runs a full transfer twice against PbxStandIn serving the PHONEBOOK text, and checks the
 * contacts after each run. A contact added beforehand, with a mobile number and no account type,
 * must come through both runs unchanged. The phonebook entries must appear once each, labelled
 * ビジネス, so the second transfer replaces its earlier entries instead of adding to them.
 */
package jp.co.renviza.phonetransfer;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PbxStandIn;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	static final String PHONEBOOK = "E,1001,pass1234,1\n"
			+ "C,1,山田太郎,ﾔﾏﾀﾞﾀﾛｳ,0312345678,090*1234#,0451112222\n"
			+ "C,2,佐藤花子,ｻﾄｳﾊﾅｺ,0698765432\n"
			+ "P:1001,1,鈴木一郎,ｽｽﾞｷｲﾁﾛｳ,2001\n";

	static PbxStandIn pbx(String phonebook) throws Exception {
		// The phonebook text is written as UTF-8 to a temp file; 0 is passed as the port, and the
		// real one is read back with getPort.
		Path file = Files.createTempFile("phonebook", ".txt");
		Files.write(file, phonebook.getBytes(StandardCharsets.UTF_8));
		return new PbxStandIn(file, 0).start();
	}

	@Test
	public void transferWritesPhonebookAndReplacesItNextTime() throws Exception {
		// a contact of the user's own: no ビジネス number
		ArrayList<ContentProviderOperation> own = new ArrayList<>();
		// The raw contact is inserted first, with no account type; both data rows refer to it
		// through back-reference index 0.
		own.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).build());
		own.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, "母")
				.withValue(StructuredName.PHONETIC_FAMILY_NAME, "ﾊﾊ").build());
		own.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "09011112222")
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());

		try (PbxStandIn pbx = pbx(PHONEBOOK)) {
			AppHost host = new AppHost();
			RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, own);
			AppHost.settings("1001", "127.0.0.1", pbx.getPort(), "pass1234");
			// Two runs with one host: the second must leave the same contacts, not a doubled set.
			for (int run = 0; run < 2; run++) {
				host.startTransfer();
				assertEquals("完了 / 連絡先に登録しました", AppHost.text(AppHost.awaitResult(20000)));
				// The own number has no label set, so it reads null; the transferred numbers, *
				// and # included, carry ビジネス.
				assertEquals("[母|ﾊﾊ 09011112222 null,"
						+ " 山田太郎|ﾔﾏﾀﾞﾀﾛｳ 0312345678 ビジネス 090*1234# ビジネス 0451112222 ビジネス,"
						+ " 佐藤花子|ｻﾄｳﾊﾅｺ 0698765432 ビジネス,"
						+ " 鈴木一郎|ｽｽﾞｷｲﾁﾛｳ 2001 ビジネス]", AppHost.contacts().values().toString());
				// Dismissed, so the second run's awaitResult waits for a new result dialog.
				host.activity.dismissDialog(Contact.CONTACT_REGIST_OK);
			}
		}
	}
}

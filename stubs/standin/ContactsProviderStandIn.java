/*
 * Stand-in for Android's contacts provider (authority ContactsContract.AUTHORITY), which the
 * Robolectric host lacks. Kept in SQLite, it serves only what ContactRegist calls: queries of
 * Contacts (_id, has_phone_number) and of Phone with "contact_id =? " (type, label), inserts into
 * RawContacts and Data (through applyBatch with back references), and deletes from RawContacts
 * with "contact_id=?", together with their data. One raw contact makes one contact. Register it
 * with Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProviderStandIn extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table raw_contacts (_id integer primary key autoincrement, contact_id integer,"
						+ " account_type text, account_name text)");
				db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer,"
						+ " mimetype text, data1 text, data2 text, data3 text, data9 text)");
				String phone = "'" + Phone.CONTENT_ITEM_TYPE + "'";
				db.execSQL("create view contacts as select contact_id as _id, exists (select 1 from data"
						+ " where raw_contact_id = raw_contacts._id and mimetype = " + phone + ") as has_phone_number"
						+ " from raw_contacts");
				db.execSQL("create view phones as select data._id, contact_id, data1, data2, data3 from data"
						+ " join raw_contacts on raw_contacts._id = raw_contact_id where mimetype = " + phone);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** content://com.android.contacts/contacts, /data/phones, /data or /raw_contacts */
	private static String table(Uri uri) {
		String path = uri.getPath();
		if (path.startsWith("/contacts")) {
			return "contacts";
		} else if (path.startsWith("/data/phones")) {
			return "phones";
		} else if (path.startsWith("/data")) {
			return "data";
		} else if (path.startsWith("/raw_contacts")) {
			return "raw_contacts";
		}
		throw new IllegalArgumentException("not served by the stand-in: " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = table(uri);
		long id = db.insertOrThrow(table, null, values);
		if (table.equals("raw_contacts")) {
			// Each raw contact becomes its own contact with the same id, unlike Android's contacts
			// provider, which joins raw contacts into contacts by aggregation.
			db.execSQL("update raw_contacts set contact_id = _id where _id = ?", new Object[] { id });
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!table(uri).equals("raw_contacts")) {
			throw new IllegalArgumentException("not served by the stand-in: delete " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("data", "raw_contact_id in (select _id from raw_contacts where " + selection + ")", selectionArgs);
		return db.delete("raw_contacts", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, unlike Android's contacts provider, which accepts updates to
		// rows in its tables.
		throw new UnsupportedOperationException("not served by the stand-in: update " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every uri, unlike Android's contacts provider, which returns the MIME
		// types of its contact tables.
		return null;
	}
}

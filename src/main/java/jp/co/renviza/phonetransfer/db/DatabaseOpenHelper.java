/*
 * Creates the local SQLite database that stores the received phone book: a single Telephone_Data
 * table, built on first open at schema version 1. TelephoneDataDao opens the database through this
 * helper.
 */
package jp.co.renviza.phonetransfer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helperクラス<br>
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * データベース名
	 */
	private static final String DB_NAME = "TELEPHONE_DATA";
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public DatabaseOpenHelper(Context context) {
		// Version 1 with the default cursor factory. The name is also the database file name in
		// the app's private storage.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The CREATE statement runs inside a transaction. It is committed only if execSQL returns
		// normally; otherwise endTransaction rolls it back and the exception propagates.
		database.beginTransaction();
		try {
			
			// TODO query作成
			StringBuilder createTableQuery = new StringBuilder();
			createTableQuery.append("create table ");
			createTableQuery.append(TelephoneData.TABLE_NAME);
			createTableQuery.append(" (");
			// Column order matters. TelephoneDataDao.getTelephoneData reads columns by position:
			// _id at 0, name at 4, kana at 5, and dial1 through dial4 at 8, 11, 14 and 17.
			// autoincrement also creates the sqlite_sequence entry that deleteTelephoneData
			// resets.
			createTableQuery.append("_id").append(" integer primary key autoincrement not null,");
			// tell_kind is the only data column declared not null. An insert whose first field is
			// null is rejected by SQLite.
			createTableQuery.append("tell_kind").append(" text not null,");
			createTableQuery.append("memory").append(" text,");
			createTableQuery.append("tell_group").append(" text,");
			createTableQuery.append("name").append(" text,");
			createTableQuery.append("kana").append(" text,");
			createTableQuery.append("icon1").append(" text,");
			createTableQuery.append("attribute1").append(" text,");
			createTableQuery.append("dial1").append(" text,");
			createTableQuery.append("icon2").append(" text,");
			createTableQuery.append("attribute2").append(" text,");
			createTableQuery.append("dial2").append(" text,");
			createTableQuery.append("icon3").append(" text,");
			createTableQuery.append("attribute3").append(" text,");
			createTableQuery.append("dial3").append(" text,");
			createTableQuery.append("icon4").append(" text,");
			createTableQuery.append("attribute4").append(" text,");
			createTableQuery.append("dial4").append(" text");
			createTableQuery.append(")");
			database.execSQL(createTableQuery.toString());
			
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

}

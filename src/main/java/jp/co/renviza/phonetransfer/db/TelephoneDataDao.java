/*
 * Reads and writes the Telephone_Data table for the transfer flow. Each public operation calls
 * openDataBase, does its work on the shared mSQLiteDatabase field, and calls closeDataBase in a
 * finally block, so a database is held open only for the duration of one call. Failures are logged
 * through ContactService and broadcast as DATABASE_ERR. Results follow the int convention of 1 for
 * success and 0 for failure, while listTelephoneData returns null on failure.
 */
package jp.co.renviza.phonetransfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.renviza.phonetransfer.Contact;
import jp.co.renviza.phonetransfer.ContactService;

/**
 * Telephone_Dataテーブルへアクセス用クラス<br>
 */
public class TelephoneDataDao {

	/**
	 * DatabaseOpenHelper
	 */
    private DatabaseOpenHelper mDatabaseOpenHelper = null;

    /**
     * SQLiteDatabase
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    /**
     * Reused for every error broadcast from this object. These broadcasts carry only the result
     * value, with no status extra.
     */
    Intent intentActionERROR = new Intent(Contact.INTENT_ACTION_ERROR);
    
    private ContactService mService = null;

    /**
     * コンストラクタ
     */
    public TelephoneDataDao(Context context, ContactService service) {
        // Creating the helper does not open the database. The first open in openDataBase creates
        // the table if needed.
        mDatabaseOpenHelper = new DatabaseOpenHelper(context);
        mService = service;
    }

    /**
     * Telephone_Dataテーブルを登録<br>
     * Stops at the first entry without a dial1 number.
     * @param values rows to insert
     * @return 1 on success, 0 on failure
     */
    public int saveTelephoneData(String[][] values) {
        // Each row must have at least 17 entries (indexes 0 to 16), or the loop throws. In that
        // case the transaction ends without being marked successful, so every insert of this call
        // is rolled back.
        mService.printLog("TelephoneDataDao : saveTelephoneData() : Start");
        int resultOpen = 0;
        int resultClose = 0;
        int result = 0;
        resultOpen = openDataBase();
        if (1 <= resultOpen) {
            // トランザクション開始
            mSQLiteDatabase.beginTransaction();
            try {
                for (String[] value : values) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(TelephoneData.COLUMN_TELL_KIND, value[0]);
                    contentValues.put(TelephoneData.COLUMN_MEMORY, value[1]);
                    contentValues.put(TelephoneData.COLUMN_TELL_GROUP, value[2]);
                    contentValues.put(TelephoneData.COLUMN_NAME, value[3]);
                    contentValues.put(TelephoneData.COLUMN_KANA, value[4]);
                    contentValues.put(TelephoneData.COLUMN_ICON1, value[5]);
                    contentValues.put(TelephoneData.COLUMN_ATTRIBUTE1, value[6]);
                    contentValues.put(TelephoneData.COLUMN_DIAL1, value[7]);
                    contentValues.put(TelephoneData.COLUMN_ICON2, value[8]);
                    contentValues.put(TelephoneData.COLUMN_ATTRIBUTE2, value[9]);
                    contentValues.put(TelephoneData.COLUMN_DIAL2, value[10]);
                    contentValues.put(TelephoneData.COLUMN_ICON3, value[11]);
                    contentValues.put(TelephoneData.COLUMN_ATTRIBUTE3, value[12]);
                    contentValues.put(TelephoneData.COLUMN_DIAL3, value[13]);
                    contentValues.put(TelephoneData.COLUMN_ICON4, value[14]);
                    contentValues.put(TelephoneData.COLUMN_ATTRIBUTE4, value[15]);
                    contentValues.put(TelephoneData.COLUMN_DIAL4, value[16]);
                    
                    // A null dial1 ends the loop. Rows inserted before it are still committed,
                    // because setTransactionSuccessful runs after the break. Example: for rows A,
                    // B (dial1 null) and C, only A is stored.
                    if (null != value[7]) {
                        //insert
                        mSQLiteDatabase.insert(TelephoneData.TABLE_NAME, null, contentValues);
                    } else {
                        break;
                    }
                }
                // コミット
                mSQLiteDatabase.setTransactionSuccessful();
            } finally {
                mSQLiteDatabase.endTransaction();
                resultClose = closeDataBase();
            }
            // The result reflects only whether the close succeeded, so 1 is returned whenever the
            // database opened and closed. An empty array commits nothing and still returns 1.
            result = resultClose;
            mService.printLog("TelephoneDataDao : saveTelephoneData() : End, result = " + Integer.toString(result));
        }
        return result;
    }

    /**
     * Telephone_Dataテーブルをクリア<br>
     * @return result of closing the database, or 0 if it could not be opened
     */
    public int deleteTelephoneData() {
        int resultOpen = 0;
        int resultClose = 0;
        int result = 0;
        resultOpen = openDataBase();
        if (1 <= resultOpen) {
            try {
                // クリア
                mSQLiteDatabase.delete(TelephoneData.TABLE_NAME, null, null);
                // ROWIDリセット処理
                mSQLiteDatabase.execSQL("update sqlite_sequence set seq = 0 where name = '" + TelephoneData.TABLE_NAME
                        + "';");
            } catch (SQLiteException e) {
				// The error is broadcast, but the method still returns the close result. A failed
				// delete can therefore return 1 if the close succeeds.
				mService.printLog("TelephoneDataDao  : deleteTelephoneData() : " + e.getMessage());
				
                intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.DATABASE_ERR);
                mService.sendBroadcast(intentActionERROR);
            } finally {
                resultClose = closeDataBase();
            }
            result = resultClose;
        }
        // 0 when the database could not be opened, in which case openDataBase has already
        // broadcast the error.
        return result;
    }

    /**
     * Telephone_Dataテーブルを取得<br>
     * @return the rows, or null on error
     */
    public List<TelephoneData> listTelephoneData() {
        mService.printLog("TelephoneDataDao : listTelephoneData() : Start");
        int resultOpen = 0;
        int resultClose = 0;
        Cursor cursor = null;
        TelephoneData telephoneData = null;
        List<TelephoneData> telephoneDatas = null;

        resultOpen = openDataBase();
        if (1 <= resultOpen) {
            try {
                // Sorted by _id ascending, which is insertion order.
                cursor = mSQLiteDatabase.query(TelephoneData.TABLE_NAME, null, null, null, null, null, TelephoneData.COLUMN_ID);
                telephoneDatas = new ArrayList<TelephoneData>();
                // On an empty table moveToFirst fails and isAfterLast is already true, so an empty
                // list is returned rather than null.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    telephoneData = getTelephoneData(cursor);
                    telephoneDatas.add(telephoneData);
                    cursor.moveToNext();
                }
            } catch (SQLiteException e) {
            	mService.printLog("TelephoneDataDao  : listTelephoneData() : " + e.getMessage());
            	
            	intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.DATABASE_ERR);
                mService.sendBroadcast(intentActionERROR);
                telephoneDatas = null;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                resultClose = closeDataBase();
                // A failed close discards rows already read and returns null, as an SQLite error
                // does.
                if (1 > resultClose) {
                    telephoneDatas = null;
                }
            }
            mService.printLog("TelephoneDataDao : listTelephoneData() : End");
        }
        return telephoneDatas;
    }

    /**
     * TelephoneData取得<br>
     * @param cursor Cursor
     * @return TelephoneData
     */
    private TelephoneData getTelephoneData(Cursor cursor) {
        TelephoneData telephoneData = new TelephoneData();
        // Fixed positions follow the column order in DatabaseOpenHelper.onCreate, because the
        // query requests all columns in table order.
        telephoneData.setRowid(cursor.getLong(0));
        telephoneData.setName(cursor.getString(4));
        telephoneData.setKana(cursor.getString(5));
        telephoneData.setDial1(cursor.getString(8));
        telephoneData.setDial2(cursor.getString(11));
        telephoneData.setDial3(cursor.getString(14));
        telephoneData.setDial4(cursor.getString(17));
        
        return telephoneData;
    }

    /**
     * データベースのオープン.
     * @return 0以下の場合:異常終了、1以上の場合:正常終了
     */
    public int openDataBase() {
        int result = 0;
        mSQLiteDatabase = null;
        try {
            // getReadableDatabase normally returns a writable database and falls back to read-only
            // only when it cannot open one for writing. The insert and delete calls depend on the
            // writable case.
            mSQLiteDatabase = mDatabaseOpenHelper.getReadableDatabase();
            result = 1;
        } catch (SQLiteException e) {
            mService.printLog("TelephoneDataDao : openDataBase() : " + e.getMessage());
            
            intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.DATABASE_ERR);
            mService.sendBroadcast(intentActionERROR);
        }
        return result;
    }

    /**
     * データベースのクローズ.
     * @return 0以下の場合:異常終了、1以上の場合:正常終了
     */
    public int closeDataBase() {
        int result = 0;
        try {
            // Called only after a successful open. If the close throws, the field keeps the old
            // reference and 0 is returned.
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
            result = 1;
        } catch (SQLiteException e) {
            mService.printLog("TelephoneDataDao : closeDataBase() : " + e.getMessage());
            
            intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.DATABASE_ERR);
            mService.sendBroadcast(intentActionERROR);
        }
        return result;
    }

}

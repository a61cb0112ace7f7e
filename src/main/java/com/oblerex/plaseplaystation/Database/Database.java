/*
 * Keeps user id strings in one SQLite table where each row gets an auto-incremented integer key.
 * Each method opens the database through the helper, does one insert, count, delete or read, and
 * closes it again, so callers never hold a connection. The table is created the first time the
 * database is opened.
 */
package com.oblerex.plaseplaystation.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "pleaseps_00_pp";
    private static final String DATABASE_NAME = "pleaseps";
    private static final int DATABASE_VERSION = 1;

    private static String ID = "id";
    private static String USERID = "user_id";

    public Database(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The id column fills itself, so inserts supply only user_id.
        String table="CREATE TABLE "+TABLE_NAME+"(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + USERID + " TEXT" +")";
        sqLiteDatabase.execSQL(table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void dbInsert(String userId){
        SQLiteDatabase dbWrite= getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(USERID,userId);



        dbWrite.insert(TABLE_NAME,null,values);
        dbWrite.close();
    }
    public int getRowCount() {
        SQLiteDatabase dbRead = getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_NAME;

        Cursor cursor = dbRead.rawQuery(countQuery, null);
        // The count is the number of rows the full-table select returns, so an empty table gives
        // 0.
        int count = cursor.getCount();
        dbRead.close();
        cursor.close();
        return count;
    }
    public void resetTable(){
        SQLiteDatabase dbWrite= getWritableDatabase();
        dbWrite.delete(TABLE_NAME,null,null);
        dbWrite.close();
    }
    public String getUserId(){
        SQLiteDatabase dbRead=getReadableDatabase();
        Cursor cursor= dbRead.query(TABLE_NAME,new String[]{ID,USERID},null,null,null,null,null);
        String userId=null;

        // Each pass overwrites userId, so the result is the value from the last row the cursor
        // yields, or null when the table is empty.
        while (cursor.moveToNext()){
            userId=cursor.getString(cursor.getColumnIndex(USERID));
        }
        cursor.close();
        dbRead.close();

        return userId;
    }
}

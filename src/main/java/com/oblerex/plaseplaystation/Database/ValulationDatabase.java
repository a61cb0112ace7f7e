/*
 * Stores quiz id strings in their own SQLite database and table, apart from the user table, with
 * an auto-incremented integer key per row. Methods add one id, read all ids as a plain list or as
 * per-row column maps, count rows or delete every row. Each method opens the database through the
 * helper and closes it before returning, and the table is created the first time the database is
 * opened.
 */
package com.oblerex.plaseplaystation.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ValulationDatabase extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "multi_quiztable";
    private static final String DATABASE_NAME = "multi_quiz";
    private static final int DATABASE_VERSION = 1;

    private static String ID = "id";
    private static String QUIZ_ID = "quiz_id";

    public ValulationDatabase(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only quiz_id needs a value on insert, because SQLite assigns id.
        String table="CREATE TABLE "+TABLE_NAME+"(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + QUIZ_ID + " TEXT" +")";
        sqLiteDatabase.execSQL(table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * A null quizId is stored as SQL NULL, because the column allows it.
     */
    public void addQuiz(String quizId){
        SQLiteDatabase dbWrite= getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(QUIZ_ID,quizId);



        dbWrite.insert(TABLE_NAME,null,values);
        dbWrite.close();
    }

    public List<String> getListDatabase(){
        List<String> list=new ArrayList<>();
        SQLiteDatabase dbRead= getWritableDatabase();
        Cursor cursor =dbRead.query(TABLE_NAME, new String[]{ID,QUIZ_ID},null,null,null,null,null);

        while (cursor.moveToNext()){

            // Index 1 is QUIZ_ID because the projection lists ID first. Duplicates and nulls are
            // kept in the order the cursor returns them.
            list.add(cursor.getString(1));


        }
        cursor.close();
        dbRead.close();

        return list;
    }

    public ArrayList<HashMap<String, String>> getIdList()
    {
        SQLiteDatabase dbRead = getReadableDatabase();
        String query="SELECT * FROM " + TABLE_NAME;
        Cursor cursor=dbRead.rawQuery(query,null);
        ArrayList<HashMap<String, String>> rowList = new ArrayList<>();
        // moveToFirst returns false on an empty table, so the do-while body is skipped and an
        // empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String,String> row=new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column, including the integer id, is read as a String, so a row looks
                    // like {id="3", quiz_id="q7"}.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rowList.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbRead.close();
        return rowList;
    }


    public int getRowCount() {
        SQLiteDatabase dbRead = getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_NAME;

        Cursor cursor = dbRead.rawQuery(countQuery, null);
        int count = cursor.getCount();
        dbRead.close();
        cursor.close();
        return count;
    }
    public void resetTable(){
        SQLiteDatabase dbWrite= getWritableDatabase();
        // A null where clause removes all rows. With AUTOINCREMENT, SQLite keeps its counter, so
        // later inserts continue from the old highest id.
        dbWrite.delete(TABLE_NAME,null,null);
        dbWrite.close();
    }


}

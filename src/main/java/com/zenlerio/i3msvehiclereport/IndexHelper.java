/*
 * Keeps a scratch list of search results in its own SQLite file, one row of name, count and ID
 * text per entry. It follows the vehicle helper's pattern: a db field opened on construction,
 * createTable to drop and rebuild the table, insertData to add a row, getEnd to count a query's
 * rows and getCompleteData to read them as a string grid. Callers reset the table with createTable
 * before filling it, because onCreate runs only when the file is first made.
 */
package com.zenlerio.i3msvehiclereport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class IndexHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Index.db";
    public static final String TABLE_NAME = "IndexTable";
    public static final String COL_1 = "Name";
    public static final String COL_2 = "Count";
    public static final String COL_3 = "ID";


    public static final String CreateTable = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + COL_1 + " TEXT , "
            + COL_2 + " TEXT, "
            + COL_3 + " TEXT);";


    /**
     * Assigned after the superclass constructor, so constructing the helper opens Index.db and
     * creates the table on a first open.
     */
    SQLiteDatabase db = this.getWritableDatabase();

    public IndexHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

      db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "';");
      db.execSQL(CreateTable);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "';");

        onCreate(db);
    }

    public void deleteTable(){
        if (db == null || !db.isOpen()) {
        db = this.getWritableDatabase();
        }
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "';");
    }

    public void createTable(){
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        // Drop then create empties the table; CREATE TABLE IF NOT EXISTS alone would keep old
        // rows.
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "';");
        db.execSQL(CreateTable);
    }
    public void openDataBase () {
        String dbPath = this.getWritableDatabase().getPath();
        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    public boolean insertData (String name, String count, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_1, name);
        contentValues.put(COL_2, count);
        contentValues.put(COL_3, id);

        // insert gives -1 on failure, which becomes false; any row id becomes true.
        long result = db.insert(TABLE_NAME,null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Counts the query's rows one cursor step at a time; a query with no rows returns 0.
     */
    public int getEnd(String sqlquery) {

        int end = 0;
        db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(sqlquery, null);

        if (cursor.moveToFirst()) {
            do {

                end++;

                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }

        cursor.close();

        return end; //returns number of rows
    }

    /**
     * Returns null when the query yields no rows; otherwise each row array has fifteen slots, of
     * which 0 to 2 hold Name, Count and ID and the rest stay null. The query must select those
     * three columns by name.
     */
    public String [][] getCompleteData(String sqlquery) {
        db = this.getWritableDatabase();
        String search[][] = null;

        Cursor cursor = db.rawQuery(sqlquery , null );

        if( cursor.moveToFirst() ){
            search = new String[cursor.getCount()][15];

            int i = 0;
            while (true) {
                search[i][0] = cursor.getString(cursor.getColumnIndex(COL_1));
                search[i][1] = cursor.getString(cursor.getColumnIndex(COL_2));
                search[i][2] = cursor.getString(cursor.getColumnIndex(COL_3));


                cursor.moveToNext();
                // Incrementing only when another row follows keeps i below getCount().
                if (!cursor.isAfterLast()) {
                    i++;
                } else
                    break;
            }
        }
    else {
        cursor.close();
        Log.e( "SQL Query Error", "Cursor has no data");
    }

        cursor.close();

        return search;
    }



}

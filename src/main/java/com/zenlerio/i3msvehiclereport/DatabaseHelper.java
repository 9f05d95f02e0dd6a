/*
 * Stores vehicle-pass records in one SQLite table of sixteen text columns and reads them back as
 * string grids for display. Constructing the helper opens a writable connection at once through
 * the db field, which deleteTable, createTable, getEnd and getCompleteData reuse or replace, while
 * insertData takes its own handle. createTable drops and rebuilds the table, so it also empties
 * it; after deleteTable, inserts fail until createTable runs again. getEnd counts the rows of any
 * raw query, and getCompleteData turns each row into fifteen strings, reformatting the timestamp
 * column.
 */
package com.zenlerio.i3msvehiclereport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Vehicle.db";
    public static final String TABLE_NAME = "VehicleTable";
    public static final String COL_1 = "SINo";
    public static final String COL_2 = "ConsignerName";
    public static final String COL_3 = "TruckNo";
    public static final String COL_4 = "PermitNo";
    public static final String COL_5 = "PassNo";
    public static final String COL_6 = "PassValidity";
    public static final String COL_7 = "ConsigneeName";
    public static final String COL_8 = "Destination";
    public static final String COL_9 = "MineralName";
    public static final String COL_10 = "StackNo";
    public static final String COL_11 = "MineralType";
    public static final String COL_12 = "Grade";
    public static final String COL_13 = "MineralQty";
    public static final String COL_14 = "TransporterName";
    public static final String COL_15 = "OwnerNo";
    public static final String COL_16 = "IssuedOn";

    /**
     * Every column is TEXT with no key or constraint, so duplicate rows are accepted and
     * quantities and timestamps are held as text.
     */
    public static final String CreateTable = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + COL_1 + " TEXT , "
            + COL_2 + " TEXT, "
            + COL_3 + " TEXT, "
            + COL_4 + " TEXT, "
            + COL_5 + " TEXT, "
            + COL_6 + " TEXT, "
            + COL_7 + " TEXT, "
            + COL_8 + " TEXT, "
            + COL_9 + " TEXT, "
            + COL_10 + " TEXT, "
            + COL_11 + " TEXT, "
            + COL_12 + " TEXT, "
            + COL_13 + " TEXT, "
            + COL_14 + " TEXT, "
            + COL_15 + " TEXT, "
            + COL_16 + " TEXT);";

    /**
     * Initialised after the superclass constructor returns, so building a helper already opens the
     * database file and runs onCreate on a first open.
     */
    SQLiteDatabase db = this.getWritableDatabase();

    public DatabaseHelper(Context context) {
        // Schema version 1; raising this number makes onUpgrade drop the table, losing every
        // stored row.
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
        // Removes the table itself, not just its rows; insertData then returns false until
        // createTable recreates it.
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "';");
    }

    public void createTable(){
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        // Dropping before CREATE TABLE IF NOT EXISTS is what makes this a reset; without it an
        // existing table and its rows would be kept.
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "';");
        db.execSQL(CreateTable);
    }
    /**
     * Replaces the shared handle with a read-only connection to this helper's own database file.
     */
    public void openDataBase () {
        // The writable handle serves only to find the file path, and opening it first makes sure
        // the file and table exist before the read-only connection opens them.
        String dbPath = this.getWritableDatabase().getPath();
        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    public boolean insertData(String sINo, String consignerName, String truckNo, String permitNo,
                              String passNo, String passValidity, String consigneeName,
                              String destination, String mineralName, String stackNo,
                              String mineralType, String grade, String mineralQty, String transporterName, String ownerNo,
                              String issuedOn) {
        // This local handle shadows the db field, so an insert leaves the shared handle untouched.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_1, sINo);
        contentValues.put(COL_2, consignerName);
        contentValues.put(COL_3, truckNo);
        contentValues.put(COL_4, permitNo);
        contentValues.put(COL_5, passNo);
        contentValues.put(COL_6, passValidity);
        contentValues.put(COL_7, consigneeName);
        contentValues.put(COL_8, destination);
        contentValues.put(COL_9, mineralName);
        contentValues.put(COL_10, stackNo);
        contentValues.put(COL_11, mineralType);
        contentValues.put(COL_12, grade);
        contentValues.put(COL_13, mineralQty);
        contentValues.put(COL_14, transporterName);
        contentValues.put(COL_15, ownerNo);
        contentValues.put(COL_16, issuedOn);

        // SQLiteDatabase.insert reports failure as -1 rather than throwing, which maps to false;
        // any other value is a row id and maps to true.
        long result = db.insert(TABLE_NAME,null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Steps a cursor through the query's rows and counts them, returning 0 when there are none;
     * for three rows the loop runs three times and returns 3.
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
     * Returns one fifteen-slot array per row, or null when the query yields no rows. The query
     * must select COL_2 to COL_16 by those names, since each is looked up by name; COL_1 is never
     * copied. Slots 0 to 13 hold COL_2 to COL_15 in order and slot 14 holds the reformatted
     * COL_16.
     */
    public String [][] getCompleteData(String sqlquery) {
        db = this.getWritableDatabase();
        String search[][] = null;

        Cursor cursor = db.rawQuery(sqlquery , null );

        if( cursor.moveToFirst() ){
            search = new String[cursor.getCount()][15];

            int i = 0;
            while (true) {
                search[i][0] = cursor.getString(cursor.getColumnIndex(COL_2));
                search[i][1] = cursor.getString(cursor.getColumnIndex(COL_3));
                search[i][2] = cursor.getString(cursor.getColumnIndex(COL_4));
                search[i][3] = cursor.getString(cursor.getColumnIndex(COL_5));
                search[i][4] = cursor.getString(cursor.getColumnIndex(COL_6));
                search[i][5] = cursor.getString(cursor.getColumnIndex(COL_7));
                search[i][6] = cursor.getString(cursor.getColumnIndex(COL_8));
                search[i][7] = cursor.getString(cursor.getColumnIndex(COL_9));
                search[i][8] = cursor.getString(cursor.getColumnIndex(COL_10));
                search[i][9] = cursor.getString(cursor.getColumnIndex(COL_11));
                search[i][10] = cursor.getString(cursor.getColumnIndex(COL_12));
                search[i][11] = cursor.getString(cursor.getColumnIndex(COL_13));
                search[i][12] = cursor.getString(cursor.getColumnIndex(COL_14));
                search[i][13] = cursor.getString(cursor.getColumnIndex(COL_15));

                String createdDateTime = cursor.getString(cursor.getColumnIndex(COL_16));

                // Reformat the stored timestamp for display
                SimpleDateFormat storedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Output uses a 12-hour clock with an AM/PM marker, so a stored hour of 14 prints
                // as 02 with PM, and the date reads day/month/year.
                SimpleDateFormat istFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");

                // Both input and output use the Asia/Kolkata time zone
                storedFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                istFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                Date date = null;
                try {
                    // A failed parse leaves date null and is only logged, so one bad timestamp
                    // does not stop the remaining rows.
                    date = storedFormat.parse(createdDateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A stored value that does not parse is shown as it is.
                String formattedDate = date != null ? istFormat.format(date) : createdDateTime;
                search[i][14] = formattedDate;

                cursor.moveToNext();
                // i advances only when another row follows, so it never passes getCount() minus
                // one and the array is never overrun.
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

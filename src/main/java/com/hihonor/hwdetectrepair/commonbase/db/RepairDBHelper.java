package com.hihonor.hwdetectrepair.commonbase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Sqlite Tool Class
 *
 */
public class RepairDBHelper extends SQLiteOpenHelper {
    private static final String TAG = RepairDBHelper.class.getSimpleName();

    // Database name  repair_record.db
    private static final String REPAIR_RECORD_DB_NAME = "repair_record.db";

    // Database version
    private static final int DATABASE_VERSION = 1;

    /**
     * Table building syntax:
     * _id integer primary key autoincrement;
     * repair_id text; Repair problem ID
     * repair_date text; Last repair time
     */
    private static final String CREATE_RRPAIR_DATA =
        "create table repair_data ( _id integer primary key autoincrement, " + "repair_id text, repair_date text)";

    /**
     * Constructor of the repair record database helper class
     *
     * @param context context
     */
    public RepairDBHelper(Context context) {
        // The database connection is established when
        // getWritableDatabase or getReadableDatabase is called
        super(context, REPAIR_RECORD_DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Create the repair data table
     *
     * @param db SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no unique constraint on repair_id, so the same id can be stored more than
        // once.
        db.execSQL(CREATE_RRPAIR_DATA);
    }

    /**
     * database upgrade
     *
     * @param db         SQLiteDatabase
     * @param oldVersion int old Version
     * @param newVersion int new Version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * database open
     *
     * @param db SQLiteDatabase
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}

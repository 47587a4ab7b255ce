/*
 * Defines the repair_record.db schema at version 1: one repair_data table with an autoincrement
 * _id and text columns repair_id and repair_date. onCreate runs the DDL the first time the file is
 * opened. onUpgrade does nothing, so raising DATABASE_VERSION alone leaves the table unchanged.
 */
package com.hihonor.hwdetectrepair.commonlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据表
 */
public class RepairDbHelper extends SQLiteOpenHelper {
    /**
     * 版本号
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * db名称
     */
    private static final String REPAIR_RECORD_DB_NAME = "repair_record.db";

    /**
     * 创建数据表sql
     */
    private static final String CREATE_REPAIR_DATA = "create table repair_data ( _id integer primary"
            + " key autoincrement, repair_id "
            + "text, repair_date text)";
    /**
     * 构造函数
     * @param context 上下文
     */
    public RepairDbHelper(Context context) {
        // The name is resolved through the given context's database path, so with DataBaseContext
        // the file lands in its custom folder.
        super(context, REPAIR_RECORD_DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // repair_id has no UNIQUE constraint, so the same id can occupy several rows.
        db.execSQL(CREATE_REPAIR_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}

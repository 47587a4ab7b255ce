package com.hihonor.hwdetectrepair.commonlibrary.faultdescription;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 故障码数据库
 *
 */
public class DbHelp extends SQLiteOpenHelper {
    /**
     * All five columns are untyped text; FaultDetail.getContentValues and the query in
     * FaultManager use these exact column names, so renaming one here means renaming it there too.
     */
    private static final String CREATE_FAULT =
            "create table fault_des (code text, detail text, language text, sourceType text, codeType text)";

    /**
     * 初始化变量
     *
     * @param context context.
     * @param name name of the database
     * @param factory CursorFactory
     * @param version the version of the database
     */
    public DbHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper子类必须调用此方法来创建数据表，否则运行时可能会出现找不到表的错误。如果你没有指定创建数据库的路径，系统会将数据库创建在
     * /data/data/<package</database目录下。
     *
     * @param db database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; onUpgrade does nothing, so a schema
        // change to this table also needs a version bump plus upgrade code.
        db.execSQL(CREATE_FAULT);
    }

    /**
     * 数据库版本更新回调
     *
     * @param db database
     * @param oldVersion oldversion
     * @param newVersion newversion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no need to deal a situation
    }
}

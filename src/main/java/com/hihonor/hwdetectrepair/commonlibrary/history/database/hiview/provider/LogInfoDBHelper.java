/*
 * Creates and versions a SQLite database holding one package_log_info table of log package
 * records. It also exposes LOCK, the monitor that both content providers take around their
 * database work. The table is built by createPackageLogInfoTable, which is reached from onCreate
 * and also through initTable when LogServiceContentProvider finds the table missing.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

public class LogInfoDBHelper extends SQLiteOpenHelper {
    // 数据库名字
    public static final String DATABASE_NAME = "log_collect_service.db";

    // 数据库版本
    public static final int DATABASE_VERSION = 21;

    private static final String TAG = "LogInfoDBHelper";

    private static final String TABLE_INFO_TEXT = " TEXT,";

    private static final String TABLE_NAME_PACKAGE_LOG_INFO = "package_log_info";

    /**
     * Shared monitor that both providers synchronise on, so reads and writes from them do not
     * interleave.
     */
    public static final Object LOCK = new Object();

    public LogInfoDBHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(@Nullable SQLiteDatabase db) {
        initTable(db);
    }

    public void initTable(@Nullable SQLiteDatabase db){
        createPackageLogInfoTable(db);
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. SQL errors are logged and swallowed, so callers
     * cannot tell from the return whether the table now exists.
     */
    public void createPackageLogInfoTable(@NonNull SQLiteDatabase db){
        if (db == null) {
            Log.e(TAG, "db is null");
            return;
        }

        try {
            StringBuilder sqlCreatePackageLogInfo = new StringBuilder();
            // log_upload_time defaults to the insert moment in local time, and log_state starts at
            // 0 when no value is given.
            sqlCreatePackageLogInfo.append("CREATE TABLE IF NOT EXISTS ")
                    .append(TABLE_NAME_PACKAGE_LOG_INFO)
                    .append(" (_id INTEGER PRIMARY KEY,")
                    .append("package_name").append(TABLE_INFO_TEXT)
                    .append("package_ID").append(" INTEGER,")
                    .append("file_name").append(TABLE_INFO_TEXT)
                    .append("package_encrypt").append(TABLE_INFO_TEXT)
                    .append("log_upload_time")
                    .append(" DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')),")
                    .append("log_upload_err_code").append(TABLE_INFO_TEXT)
                    .append("log_state").append(" INTEGER DEFAULT 0")
                    .append(" );");

            db.execSQL(sqlCreatePackageLogInfo.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "createPackageLogInfoTable exception");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }
        Log.d(TAG, "database changes from version " + oldVersion);
        try {
            // Any version change drops the table with all its rows and rebuilds it empty; no data
            // is carried over.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PACKAGE_LOG_INFO);
            onCreate(db);
        } catch (SQLException exception) {
            Log.e(TAG, "upgrade info fail.");
        }
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the same drop-and-recreate path, so moving between versions in either
        // direction empties the table.
        onUpgrade(db, oldVersion, newVersion);
    }
}

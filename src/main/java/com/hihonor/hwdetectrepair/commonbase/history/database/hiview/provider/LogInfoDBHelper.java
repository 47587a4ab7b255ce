package com.hihonor.hwdetectrepair.commonbase.history.database.hiview.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonbase.Log;

/**
 * This is Information Collect DB Helper<br>
 * Information Collect DB contains:
 * <ul>
 * <li>information Table</li> contains Information data.<br>
 * </ul>
 */
public class LogInfoDBHelper extends SQLiteOpenHelper {
    /**
     * 数据库名
     */
    public static final String DATABASE_NAME = "log_collect_service.db";
    /**
     * 数据库版本号
     */
    public static final int DATABASE_VERSION = 21;
    /**
     * 表名
     */
    private static final String TABLE_NAME_PACKAGE_LOG_INFO = "package_log_info";
    /**
     * TEXT列类型后缀
     */
    private static final String TABLE_INFO_TEXT = " TEXT,";
    private static final String TAG = "LogInfoDBHelper";
    /**
     * 锁对象
     */
    public static final Object LOCK = new Object();

    /**
     * Creates the helper for the log collect database.
     *
     * @param context context
     */
    public LogInfoDBHelper(Context context) {
        // Changing DATABASE_VERSION in either direction triggers onUpgrade or onDowngrade, and
        // both drop the table.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(@Nullable SQLiteDatabase db) {
        // This only creates package_log_info. The event tables read by the provider live in a
        // different database file.
        initTable(db);
    }

    /**
     * 初始化表
     *
     * @param db database
     */
    public void initTable(@Nullable SQLiteDatabase db) {
        createPackageLogInfoTable(db);
    }

    /**
     * the table database struct is:<br>
     * package_log_info<br>
     * |--------------------|--------------------|<br>
     * |name                |Type                |<br>
     * |--------------------|--------------------<br>
     * |_id                 |INTEGER PRIMARY KEY |<br>
     * |package_name        |TEXT                |<br>
     * |package_ID          |INTEGER             |<br>
     * |file_name           |TEXT                |<br>
     * |package_encrypt     |TEXT                |<br>
     * |log_upload_time     |DATETIME            |<br>
     * |log_upload_err_code |TEXT                |<br>
     * |log_state           |INTEGER             |<br>
     * |--------------------|--------------------<br>
     *
     * @param database database
     */
    public void createPackageLogInfoTable(@NonNull SQLiteDatabase database) {
        // This guards against null despite the annotation, because onCreate passes a nullable
        // argument through.
        if (database == null) {
            Log.e(TAG, "db is null");
            return;
        }
        StringBuilder sqlBuilder = new StringBuilder();
        // log_upload_time defaults to local time, not UTC, and log_state defaults to 0. IF NOT
        // EXISTS makes repeated calls harmless.
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_PACKAGE_LOG_INFO).append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY,")
                .append("package_name").append(TABLE_INFO_TEXT)
                .append("package_ID").append(" INTEGER,")
                .append("file_name").append(TABLE_INFO_TEXT)
                .append("package_encrypt").append(TABLE_INFO_TEXT)
                .append("log_upload_time").append(" DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')),")
                .append("log_upload_err_code").append(TABLE_INFO_TEXT)
                .append("log_state").append(" INTEGER DEFAULT 0 );");
        // A failure is only logged, so the helper can finish with the table absent.
        try {
            database.execSQL(sqlBuilder.toString());
        } catch (SQLException ex) {
            Log.e(TAG, "createPackageLogInfoTable exception");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (database == null) {
            return;
        }
        Log.d(TAG, "database changes from version " + oldVersion);
        // delete all info in DB, and init all of table
        try {
            // The drop discards every stored row. Nothing is migrated between versions.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PACKAGE_LOG_INFO);
            onCreate(database);
        } catch (SQLException ex) {
            Log.e(TAG, "upgrade info fail.");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path, so it also loses all data.
        onUpgrade(database, oldVersion, newVersion);
    }
}

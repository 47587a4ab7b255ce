/*
 * Redirects SQLite database files from the default location into a "databases_repair" folder under
 * the directory returned by CommonUtils.getAppDataDir. getDatabasePath creates that folder and an
 * empty file for the given name on demand. Both openOrCreateDatabase overloads open whatever path
 * getDatabasePath returns. RepairDbHelperUtil passes this wrapper to its RepairDbHelper.
 */
package com.hihonor.hwdetectrepair.commonlibrary.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 将数据库存放到自定义目录下
 */
public class DataBaseContext extends ContextWrapper {
    private static final String TAG = "DataBaseContext";

    /**
     * 构造函数
     *
     * @param base context
     */
    public DataBaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // The folder is rebuilt on each call, so every database name resolves into the same
        // directory.
        String dbDir = CommonUtils.getAppDataDir(this) + File.separator + "databases_repair";
        boolean isSuccess;
        File base = new File(dbDir);
        isSuccess = base.exists();
        if (!isSuccess) {
            // 判断是否创建成功
            isSuccess = base.mkdirs();
        }
        // On failure the directory File itself is returned in place of a database file.
        if (!isSuccess) {
            Log.d(TAG, "creat directory has failed");
            return base;
        }
        File dbFile;
        try {
            String dbPath = base.getCanonicalPath() + Constants.SEPARATOR + name;
            dbFile = new File(dbPath);
        } catch (IOException e) {
            Log.e(TAG, "getCanonicalPath IOException");
            return base;
        }

        // isSuccess still holds the directory result when the file already exists, so an existing
        // file is returned as is.
        if (!dbFile.exists()) {
            // 判断文件是否创建成功
            try {
                isSuccess = dbFile.createNewFile();
            } catch (IOException e) {
                isSuccess = false;
                Log.e(TAG, "creat file error");
            }
        }
        if (!isSuccess) {
            return base;
        }
        return dbFile;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode and factory are not used; the database always opens at getDatabasePath's result
        // with a null cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        // The error handler is dropped as well, so this behaves like the three-argument overload.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}

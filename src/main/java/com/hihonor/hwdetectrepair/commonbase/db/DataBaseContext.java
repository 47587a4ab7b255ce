package com.hihonor.hwdetectrepair.commonbase.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.hihonor.hwdetectrepair.commonbase.base.Constants;
import com.hihonor.hwdetectrepair.commonbase.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

/**
 * database operation
 *
 */
public class DataBaseContext extends ContextWrapper {
    private static final String TAG = DataBaseContext.class.getSimpleName() ;

    /**
     * var constructor
     *
     * @param base context
     */
    public DataBaseContext(Context base) {
        super(base);
    }

    /**
     * Get the absolute path to the database file
     *
     * @param name data name
     */
    @Override
    public File getDatabasePath(String name) {
        // Database files live in a "databases_repair" folder under the app data directory, so
        // every helper built on this context reads and writes there instead of the default
        // databases folder.
        String dbDir = CommonUtils.getAppDataDir(this) + File.separator + "databases_repair";
        // Create the database folder if it does not exist
        File fileDb = new File(dbDir);
        boolean isCreat = true;
        if (!fileDb.exists()) {
            isCreat = fileDb.mkdirs();
        }

        // When the folder cannot be created the folder itself is returned, not a file path, and
        // the caller gets a directory where it expected a database file.
        if (!isCreat) {
            Log.d(TAG,"creat directory has failed");
            return fileDb;
        }
        File dbFile = null;
        try {
            dbFile = new File(fileDb.getCanonicalPath() + Constants.SEPARATOR + name);
        } catch (IOException e) {
            Log.e(TAG,"getCanonicalPath IOException");
            return fileDb;
        }
        // The empty file is created in advance; if that fails the method falls back to returning
        // the folder.
        if (!dbFile.exists()) {
            try {
                // Create files in the database
                isCreat = dbFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG,"creat file error");
                isCreat = false;
            }

            if (!isCreat) {
                // Fall back to the database folder
                return fileDb;
            }

        }
        // Return database file object
        return dbFile;
    }

    /**
     * This method needs to be overwritten
     *
     * @param name database name
     * @param mode operating mode
     * @param factory cursor factory
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode and factory arguments are not used; the database is always opened at the path
        // from getDatabasePath with no cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    /**
     * This method needs to be overwritten
     *
     * @param name database name
     * @param mode operating mode
     * @param factory cursor factory
     * @param errorHandler database error handler
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        // The error handler is not passed on either, so corruption handling is left to SQLite's
        // default.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}

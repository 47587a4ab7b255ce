/*
 * Static helpers that read device and contacts state for detections: the default dialer package,
 * the zen mode global setting, and three contacts-related provider queries covering recycle bin
 * entries, the cloud auto-sync switch and a database corruption flag. Each query helper closes its
 * cursor in finally. Each falls back to false on a null context, an empty result or a caught
 * exception, so callers get a plain boolean and never a cursor.
 */
package com.hihonor.detectrepair.detectionengine.detections.function;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.provider.SettingsEx;

/**
 * CommonDetectUtil
 *
 */
public class CommonDetectUtil {
    private static final String TAG = "CommonDetectUtil";
    private static final String CONTACT_PACKAGE_NAME = "com.hihonor.contacts";
    private static final int ZEN_MODE_OFF = 0;
    private static final int NULL_INDEX = -1;
    private static final int MIN_DELETE_CONTACT_COUNT = 0;
    private static final String DATE_FIELD = "date";
    private static final String GROUP_BY = "group_by";
    private static final String DELETE_TIME_DESC = "delete_time DESC";
    private static final String DELETED = "deleted=?";
    private static final String RECYCLE_BIN_DELETED_VALUE = "0";
    private static final String RECYCLE = "recycle";
    private static final String DELETED_TIME_FIELD = "delete_time";
    private static final String COLUMN_ISOPEN = "isopen";
    private static final String DATABASE_DEBUG_INFO = "database_debug_info";
    private static final String DB_CORRUPTED = "db_corrupted";
    private static final String EMPTY_STRING = "";

    private CommonDetectUtil() {
    }

    /**
     * isUseThirdAppContact
     *
     * @param context context
     * @return IsUseThirdAppContact
     */
    public static boolean isUseThirdAppContact(Context context) {
        if (context == null) {
            return false;
        }
        boolean isUseThirdApp = false;
        Object systemService = context.getSystemService(Context.TELECOM_SERVICE);
        if (systemService instanceof TelecomManager) {
            TelecomManager telecomManager = (TelecomManager) systemService;
            String telecomManagerDefaultDialerPackage = telecomManager.getDefaultDialerPackage();
            // Returns true when the default dialer package is anything other than
            // CONTACT_PACKAGE_NAME, including null; if the telecom service is not a TelecomManager
            // the answer stays false.
            if (!CONTACT_PACKAGE_NAME.equals(telecomManagerDefaultDialerPackage)
                    && !CONTACT_PACKAGE_NAME.equals(telecomManagerDefaultDialerPackage)) {
                isUseThirdApp = true;
            }
        }
        return isUseThirdApp;
    }

    /**
     * isOpenNotDisturb
     *
     * @param context context
     * @return is Open Not Disturb
     */
    public static boolean isOpenNotDisturb(Context context) {
        // Any zen mode value other than 0 counts as on; a missing setting falls back to the value
        // returned by SettingsEx.Global.getZenModeOff().
        return Settings.Global.getInt(
                        context.getContentResolver(),
                        SettingsEx.Global.getZen_Mode(),
                        SettingsEx.Global.getZenModeOff())
                != ZEN_MODE_OFF;
    }

    /**
     * isExitContactInRecycleBin
     *
     * @param context context
     * @return is Exit Contact In RecycleBin
     */
    public static boolean isExitContactInRecycleBin(Context context) {
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        // A null resolver returns false before any query is made.
        if (resolver == null) {
            return false;
        }
        try {
            // Queries the recycle path under the contacts authority, grouped by date, for rows
            // whose deleted column equals "0", newest delete_time first.
            Uri uri =
                    ContactsContract.AUTHORITY_URI
                            .buildUpon()
                            .appendPath(RECYCLE)
                            .appendQueryParameter(GROUP_BY, DATE_FIELD)
                            .build();
            String[] fields =
                    new String[] {
                        DELETED_TIME_FIELD, DATE_FIELD,
                    };
            cursor =
                    resolver.query(
                            uri, fields, DELETED, new String[] {RECYCLE_BIN_DELETED_VALUE},
                            DELETE_TIME_DESC);
            // Only the row count matters: one or more rows means the recycle bin holds contacts.
            if (cursor == null || cursor.getCount() <= MIN_DELETE_CONTACT_COUNT) {
                return false;
            }
            return true;
        } catch (IllegalArgumentException exception) {
            Log.d(TAG, "isExitContactInRecycleBin IllegalArgumentException happens");
        } catch (NullPointerException exception) {
            Log.d(TAG, "NullPointerException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * isEnableContactCloud
     *
     * @param context context
     * @return is Enable Contact Cloud
     */
    public static boolean isEnableContactCloud(Context context) {
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        // Reads the isopen column of a cloud sync-state provider to get the contacts auto-sync
        // switch.
        Uri uri =
                Uri.parse(
                        "content://com.huawei.android.hicloud.syncstate" + "/contacts_autosyncswitch");
        try {
            int syncSwitchIndex;
            cursor =
                    resolver.query(uri, new String[] {COLUMN_ISOPEN}, null, null, null);
            // Only the first row is read, and a missing column yields -1, which skips the parse.
            // Boolean.parseBoolean is true only for "true" in any letter case, so a value such as
            // "1" reads as false.
            if (cursor != null
                    && cursor.moveToFirst()
                    && (syncSwitchIndex = cursor.getColumnIndex(COLUMN_ISOPEN)) != NULL_INDEX) {
                return Boolean.parseBoolean(cursor.getString(syncSwitchIndex));
            }
        } catch (IllegalStateException exception) {
            Log.e(TAG, "isEnableContactCloud IllegalStateException happens.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * isContactsCorrupted
     *
     * @param context context
     * @return is Contacts Corrupted
     */
    public static boolean isContactsCorrupted(Context context) {
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        // Starts empty so that a null cursor, an empty cursor or a caught exception all end in
        // false.
        String isCorrupted = EMPTY_STRING;
        try {
            cursor =
                    resolver.query(
                            Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, DATABASE_DEBUG_INFO),
                            null,
                            null,
                            null,
                            null);
            if (cursor != null && cursor.moveToFirst()) {
                isCorrupted = cursor.getString(cursor.getColumnIndex(DB_CORRUPTED));
            }
        } catch (IllegalStateException exception) {
            Log.e(TAG, "isContactsCorrupted IllegalStateException happens.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The match ignores case, so "TRUE" or "True" in db_corrupted means corrupted; any other
        // value, including a null from the cursor, means not corrupted.
        return !TextUtils.isEmpty(isCorrupted)
                && isCorrupted.equalsIgnoreCase("true");
    }
}

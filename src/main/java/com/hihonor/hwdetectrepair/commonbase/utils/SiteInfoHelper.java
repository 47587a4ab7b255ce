/*
 * Reads the user's selected country code from a content provider once, in the constructor, and
 * caches it for getCountryCode. The query runs synchronously on the calling thread. A null
 * context, a null cursor or a caught query error leaves the cached value as an empty string.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.hihonor.hwdetectrepair.commonbase.Log;

/**
 * provider工具类， 内部定义了所需的参数
 */
public class SiteInfoHelper {
    private static final String TAG = "SiteInfoHelper";
    private static final String COLUMN_SERVER_ADDRESS = "serverAddress";
    private static final String SQL_KEY_COUNTRY_CODE = "countryCode";
    private static final String SQL_KEY_LANG_CODE = "langCode";
    private static final String SQL_URL = "content://com.hihonor.phoneservice.smart_provider/siteinfostate";
    private static final String EMPTY_STRING = "";
    private static final String CHINESE_CODE = "CN";
    private Context mContext;
    private String mCountryCode;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public SiteInfoHelper(Context context) {
        mContext = context;
        // The lookup happens only here, so a site change made after construction is not seen until
        // a new instance is created.
        mCountryCode = isUserSelectSite();
    }

    /**
     * 查询用户选择的国家地区
     *
     * @return 国家码, 未获取到时返回空字符串
     */
    private String isUserSelectSite() {
        if (mContext == null) {
            Log.d(TAG, "context is null.");
            return EMPTY_STRING;
        }
        Cursor cursor = null;
        String countryCode = EMPTY_STRING;
        try {
            // All columns and rows are requested with no selection. ContentResolver returns a null
            // cursor when the provider is unknown, which leaves the empty default.
            cursor = mContext.getContentResolver().query(Uri.parse(SQL_URL), null, null, null, null);
            if (cursor != null) {
                // Each row overwrites countryCode, so with several rows the last one wins. The
                // language code and server address are read but not kept.
                while (cursor.moveToNext()) {
                    // 获取国家码
                    countryCode = cursor.getString(cursor.getColumnIndex(SQL_KEY_COUNTRY_CODE));
                    // 获取语言码
                    cursor.getString(cursor.getColumnIndex(SQL_KEY_LANG_CODE));
                    // 获取serverAddress
                    cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_ADDRESS));
                }
            }
        } catch (SQLException exception) {
            Log.d(TAG, "the cursor has problem.");
        } catch (NullPointerException exception) {
            Log.d(TAG, "NullPointerException");
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}

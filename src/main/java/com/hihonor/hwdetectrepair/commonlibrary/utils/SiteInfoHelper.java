/*
 * Reads the user's selected site country code from a content provider once, in the constructor,
 * and caches it for getCountryCode. The query walks every row and keeps the country code of the
 * last row. A null context or a null cursor gives an empty string. An SQL or null-pointer failure
 * keeps whatever was read before it, or the empty string if nothing was.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 获取站点信息
 *
 */
public class SiteInfoHelper {
    private static final String TAG = "SiteInfoHelper";
    private static final String SQL_URL = "content://com.hihonor.phoneservice.smart_provider/siteinfostate";
    private static final String SQL_KEY_COUNTRY_CODE = "countryCode";
    private static final String SQL_KEY_LANG_CODE = "langCode";
    private static final String COLUMN_SERVER_ADDRESS = "serverAddress";
    private static final String CHINESE_CODE = "CN";
    private static final String EMPTY_STRING = "";
    private Context mContext;
    private String mCountryCode;

    public SiteInfoHelper(Context context) {
        mContext = context;
        // The query runs only here, and getCountryCode just returns the cached field. Seeing a
        // changed site needs a new helper.
        mCountryCode = isUserSelectSite();
    }

    /**
     * get user site setting
     *
     * @return value
     */
    private String isUserSelectSite() {
        if (mContext == null) {
            Log.d(TAG, "context is null.");
            return EMPTY_STRING;
        }
        Cursor cursorInfo = null;
        String result = EMPTY_STRING;
        try {
            cursorInfo = mContext.getContentResolver().query(Uri.parse(SQL_URL), null, null, null,
                    null);
            if (cursorInfo != null) {
                // Each row overwrites result, so with several rows the last row's country code
                // wins. An empty cursor leaves the empty string.
                while (cursorInfo.moveToNext()) {
                    result = cursorInfo.getString(cursorInfo.getColumnIndex(SQL_KEY_COUNTRY_CODE));
                    String mLanguage = cursorInfo.getString(cursorInfo.getColumnIndex(SQL_KEY_LANG_CODE));
                    String mLangCode = cursorInfo.getString(cursorInfo.getColumnIndex(COLUMN_SERVER_ADDRESS));
                }
            } else {
                return EMPTY_STRING;
            }
        } catch (SQLException ex) {
            Log.d(TAG, "the cursor has problem.");
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException");
        } finally {
            // The cursor is closed on every path, including the early return for a null cursor,
            // where there is nothing to close.
            if (cursorInfo != null) {
                cursorInfo.close();
            }
        }
        return result;
    }

    /**
     * get CountryCode
     *
     * @return CountryCode
     */
    public String getCountryCode() {
        return mCountryCode;
    }
}

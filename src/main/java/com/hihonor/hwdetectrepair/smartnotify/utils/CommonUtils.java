/*
 * Builds the config update URL, choosing the base and path by test mode.
 */
package com.hihonor.hwdetectrepair.smartnotify.utils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;

/**
 * common utils
 *
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    private static final int STRING_SIZE = 16;

    private CommonUtils() {
    }

    /**
     * get update url
     *
     * @return url
     */
    public static String getUpdateUrl() {
        StringBuilder url = new StringBuilder(STRING_SIZE);
        // Test mode uses the default base and the latest-version path; otherwise base 3 with the
        // remind path.
        if (CountryUtils.isTestMode()) {
            url.append(CountryUtils.getUrl());
            url.append("/idap/getLatestVersion");
        } else {
            url.append(CountryUtils.getUrl(3));
            url.append("/idap/getRemindLatestVersion");
        }
        // The URL equals the bare remind path only when the base part added nothing; in test mode
        // the path differs, so this always logs "has url".
        if (!("/idap/getRemindLatestVersion").equals(url.toString())) {
            Log.i(TAG, "smartnotify url for config: has url");
        } else {
            Log.i(TAG, "smartnotify url for config: no url");
        }
        return url.toString();
    }
}

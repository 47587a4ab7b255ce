/*
 * Reads one HiView Wi-Fi exception event's JSON parameters, a description and a count, for
 * ObtainWifi to sum.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import org.json.JSONObject;

public class WifiExceptionRecord {
    private static final String TAG = "WifiExceptionRecord";

    private static final String WIFI_JSON_DESCRIPTION = "DESCRIPTION";

    private static final String WIFI_JSON_COUNT = "COUNT";

    private String mExceptionDescription = "";

    private long mExceptionWifiHardWareEventFailCount = 0;

    /**
     * Starts at 0 and gains the COUNT value once in the constructor, so it always equals that
     * count.
     */
    private long mTotalExceptionWifiHardWareEventFailCount = 0;

    /**
     * @param jsonObject json
     */
    public WifiExceptionRecord(@NonNull JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.w(TAG, "enter WifiExceptionRecord and jsonObject is null");
            return;
        }
        mExceptionDescription = jsonObject.optString(WIFI_JSON_DESCRIPTION);
        // optLong gives 0 when COUNT is missing, so such an event adds nothing to the sum in
        // ObtainWifi.
        mExceptionWifiHardWareEventFailCount = jsonObject.optLong(WIFI_JSON_COUNT);
        mTotalExceptionWifiHardWareEventFailCount += mExceptionWifiHardWareEventFailCount;
    }

    public String getExceptionDescription() {
        return mExceptionDescription;
    }

    public long getExceptionWifiHardWareEventFailCount() {
        return mTotalExceptionWifiHardWareEventFailCount;
    }
}

/*
 * Holds one GPS session parsed from a HiView JSON object: the start and stop times, the peak CN0,
 * the average CN0 above the speed threshold, and the package names of the apps that used GPS in
 * that session. The constructor reads each field with the opt getters, so an absent or mistyped
 * key falls back to 0, and then passes the APKNAME array to parseAppNames. The setters let callers
 * overwrite any field after parsing.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class GpsCommercialRecord {
    private static final String TAG = "GpsCommercialRecord";

    private static final String START_TIME = "STARTTIME";
    private static final String AVGCN_040_KMPH = "AVGCN040KMPH";
    private static final String STOP_TIME = "STOPTIME";
    private static final String MAXCN_0 = "MAXCN0";
    private static final String APK_NAME = "APKNAME";

    /**
     * Upper bound for the app array: parseAppNames only keeps arrays with 1 to 9 entries.
     */
    private static final int APK_ARRAY_LEN = 10; // 应用数组上限了
    private long mStartTime = 0;
    private long mStopTime = 0;
    private int mAvgCn040kmph = 0;
    private int mMaxCn0 = 0;
    private String[] mApkNames;

    public GpsCommercialRecord(@NonNull JSONObject object) {
        JSONArray jsonArrayApk = null;
        // A null object leaves every numeric field at 0 and mApkNames null.
        if (object != null) {
            mStartTime = object.optLong(START_TIME);
            mAvgCn040kmph = object.optInt(AVGCN_040_KMPH);
            mStopTime = object.optLong(STOP_TIME);
            mMaxCn0 = object.optInt(MAXCN_0);
            jsonArrayApk = object.optJSONArray(APK_NAME);
        }
        if (jsonArrayApk != null) {
            parseAppNames(jsonArrayApk);
        }
    }

    private void parseAppNames(JSONArray jsonArrayApk) {
        int len = jsonArrayApk.length();
        Log.d(TAG, "Obj jsonArrayApk Length:" + len);
        // An empty array, or one with APK_ARRAY_LEN or more entries, is skipped entirely, so
        // getApkNames returns null rather than an empty or cut-down array; for example, 12 entries
        // give null.
        if (len > 0 && len < APK_ARRAY_LEN) {
            mApkNames = new String[len];
            int length = jsonArrayApk.length();
            if (length <= 0) {
                return;
            }
            for (int i = 0; i < length; i++) {
                // Each entry is read as an object whose own APKNAME key holds the name. An entry
                // that is not an object leaves a null slot at that index, and a missing key gives
                // an empty string from optString.
                JSONObject jsonObject = jsonArrayApk.optJSONObject(i);
                if (jsonObject != null) {
                    mApkNames[i] = jsonObject.optString(APK_NAME);
                }
            }
        }
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getStopTime() {
        return mStopTime;
    }

    public void setStopTime(long stopTime) {
        mStopTime = stopTime;
    }

    public int getAvgCn040kmph() {
        return mAvgCn040kmph;
    }

    public void setAvgCn040kmph(int avgCn040kmph) {
        mAvgCn040kmph = avgCn040kmph;
    }

    public int getMaxCn0() {
        return mMaxCn0;
    }

    public void setMaxCn0(int maxCn0) {
        mMaxCn0 = maxCn0;
    }

    /**
     * Can return null when the JSON had no usable app list; GpsUtil.isSessionDuringNavigation
     * treats null as not navigating.
     */
    public String[] getApkNames() {
        return mApkNames;
    }

    public void setApkNames(String[] apkNames) {
        mApkNames = apkNames;
    }
}

/*
 * Stores which single app a field diagnosis targets. When the field_diagnose value contains
 * "SingleAppDetection", it clears the "SingleAppInfo" preferences and then saves the app name and
 * package, parsed from a "name:package" string. That string comes from singleAppDetection, or from
 * "extra" when singleAppDetection is empty.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleAppDetectionUtils {
    private static final String KEY_FIELD_DIAGNOSE = "field_diagnose";
    private static final String KEY_SINGLE_APP_DETECTION = "singleAppDetection";

    private static final String TAG = "SingleAppDetectionUtils";

    private static final int SIZE_EXTRA = 2;

    public static void saveSingleAppInfo(Context context, JSONObject jsonObject) throws JSONException {
        String key = jsonObject.optString(KEY_FIELD_DIAGNOSE);
        if (key.contains("SingleAppDetection")) {
            // Clearing before parsing removes stale values, even when the new string is unusable.
            Utils.clearPreference(context, "SingleAppInfo");
            String extra = TextUtils.isEmpty(jsonObject.optString(KEY_SINGLE_APP_DETECTION)) ? jsonObject
                    .optString("extra") : jsonObject.optString(KEY_SINGLE_APP_DETECTION);
            String[] extras = extra.split(":");
            // Example: "Maps:com.example.maps" gives name "Maps" and package "com.example.maps"; a
            // string with no colon or with two colons leaves the preferences empty.
            if (extras.length == SIZE_EXTRA) {
                String appName = extras[0];
                String appPkg = extras[1];
                Utils.setPreferenceStringValue(context, "SingleAppInfo", "singleAppPackage", appPkg);
                Utils.setPreferenceStringValue(context, "SingleAppInfo", "singleAppName", appName);
            }
        }
    }
}

package com.hihonor.hwdetectrepair.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is parse jsonstring.
 *
 */
public class JsonUtil {
    private static final int DEFAULT_SIZE = 10;

    // 10 is the map 's default size
    private static final int MAP_SIZE = 10;

    private static final String TAG = "JsonUtil";

    private JsonUtil() {
    }

    public static Map<String, String> parseJson(String json)  {
        /**
         *  const define.
         */
        final String extraPackage = "extra_package";
        final String extraActivity = "extra_activity";
        final String packages = "package";
        final String activity = "activity";
        // map is the list by need to start activity.
        Map<String, String> map = new HashMap<>(MAP_SIZE);
        // Null or empty input gives an empty map, the same result as malformed JSON.
        if (json == null || json.length() == 0) {
            Log.e(TAG, "json is null");
            return map;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // "package" and "activity" are required; if either is missing, getString throws and
            // the map may be left empty.
            String mPackage = jsonObject.getString(packages);
            String mActivity = jsonObject.getString(activity);
            List<String> mExtraPackage = new ArrayList<>(DEFAULT_SIZE);
            List<String> mExtraActivity = new ArrayList<>(DEFAULT_SIZE);
            if (jsonObject.has(extraPackage)) {
                // Packages are parsed first because parseExtraActivity pairs each activity with
                // the package list filled here.
                parseExtraPackage(map, jsonObject, mPackage, mExtraPackage);
            } else {
                map.put(packages, mPackage);
            }

            if (jsonObject.has(extraActivity)) {
                parseExtraActivity(map, jsonObject, mActivity, mExtraPackage, mExtraActivity);
            } else {
                map.put(activity, mActivity);
            }
        } catch (JSONException jex) {
            Log.e(TAG, "json error !!");
        }
        return map;
    }

    /**
     * parse extra activity
     *
     * @param map           map
     * @param jo            jsonobject
     * @param mActivity     string of activity
     * @param mExtraPackage list of extra package
     * @param mExtraAc      list of extra activity
     */
    private static void parseExtraActivity(Map<String, String> map, JSONObject jo, String mActivity,
                                           List<String> mExtraPackage, List<String> mExtraAc)
            throws JSONException {
        final String extraActivity = "extra_activity";
        final String activity = "activity";
        // parse extra activity.
        JSONArray extraActivity2 = jo.getJSONArray(extraActivity);
        // parse list of extra activity
        if (extraActivity2 == null || extraActivity2.length() == 0) {
            map.put(activity, mActivity);
        } else {
            mExtraAc.add(mActivity);
            for (int j = 0, length = extraActivity2.length(); j < length; j++) {
                mExtraAc.add(extraActivity2.getString(j));
            }
            // each activity belongs to the package at the same index
            for (int j = 0, size = Math.min(mExtraAc.size(), mExtraPackage.size()); j < size; j++) {
                if (isAvilible(BaseApplication.getAppContext(), mExtraPackage.get(j))) {
                    // Later installed entries overwrite earlier ones, so the last installed pair
                    // wins. When none is installed, "activity" is never set.
                    map.put(activity, mExtraAc.get(j));
                }
            }
        }
    }

    /**
     * parse extra pagekage
     *
     * @param map           map
     * @param jo            jsonobject
     * @param mPackage      string of package
     * @param mExtraPackage list of extra package
     */
    private static void parseExtraPackage(Map<String, String> map, JSONObject jo, String mPackage,
                                          List<String> mExtraPackage) throws JSONException {
        final String extraPackage = "extra_package";
        final String packages = "package";
        // parse extra package.
        JSONArray extraPackages = jo.getJSONArray(extraPackage);
        // parse list of extra package.
        if (extraPackages == null || extraPackages.length() == 0) {
            map.put(packages, mPackage);
        } else {
            mExtraPackage.add(mPackage);
            for (int i = 0, length = extraPackages.length(); i < length; i++) {
                mExtraPackage.add(extraPackages.getString(i));
            }
            // The last installed candidate wins. If none is installed, "package" stays unset.
            for (int i = 0, size = mExtraPackage.size(); i < size; i++) {
                if (isAvilible(BaseApplication.getAppContext(), mExtraPackage.get(i))) {
                    map.put(packages, mExtraPackage.get(i));
                }
            }
        }
    }

    private static boolean isAvilible(Context context, String packageName) {
        /**
         * get PackageManager from system.
         */
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // judge the package on the device.
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return applicationInfo != null;
    }
}

/*
 * Decides whether each Google-related fault entry from the knowledge base applies to this device,
 * with each rule given as a JSON string. validateFault sends fault 847003004 to a self-contained
 * Play Store icon check. The other three faults share a one-time common check whose outcome is
 * cached in fields for the life of the instance. That check requires CountryUtils.isGlobal()
 * false, the GMS package installed and the listed Google apps used recently. Fault 847003006
 * records the framework-component result that 847003005 later reads, so 847003006 must be
 * validated first on the same instance or 847003005 reports false. Every JSON error ends in false.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.utils.GoogleDetectionUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * google appstore rule validator implements
 *
 */
public class GoogleNotifyValidator implements InterfaceRuleValidatorWithFaultId {
    private static final String TAG = GoogleNotifyValidator.class.getSimpleName();

    private Context mContext;

    // google appstore usage flag for 847003003/847003005/847003006
    private boolean mIsGoogleAppRecentlyUsed = false;

    // common part check has been checked
    // for 847003003/847003005/847003006
    private boolean mIsCommonPartChecked = false;

    // gsf status check has been checked
    // for 847003005/847003006
    private boolean mIsGsfChecked = false;

    // for 847003005
    private boolean mIsGsfDisabled = false;

    private static final String PACKAGE_PLAY_STORE = "com.android.vending";

    // list initial capacity
    private static final int INIT_CAPACITY = 10;

    public GoogleNotifyValidator(Context context) {
        mContext = context;
    }

    /**
     * @param xmlRule xml rule
     * @param curKey kb tree key
     * @param nextKey next level kb tree key
     * @return true if the fault id in kb config file fits the phone device model
     */
    @Override
    public boolean validateFault(String xmlRule, String curKey, String nextKey) {
        Log.i(TAG, "faultId: " + curKey);

        // A rule that NullUtil treats as null rejects the fault before any check runs, so the
        // cached common-check state is left untouched.
        if(NullUtil.isNull(xmlRule)) {
            return false;
        }

        // 847003004 bypasses the cached state and re-evaluates country, GMS and store usage from
        // its own rule on every call.
        if("847003004".equals(curKey)) {
           return doPlayStoreIconCheck(xmlRule);
        }

        // The common check runs only for the first fault other than 847003004; its result,
        // computed from that first rule, is reused for later faults even if their rules carry
        // different packages or history settings.
        if(!mIsCommonPartChecked) {
            checkCommonPart(xmlRule);
        }

        // When the common check failed, 847003003, 847003005 and 847003006 are all rejected here,
        // so 847003006 never runs and mIsGsfChecked stays false.
        if(!mIsGoogleAppRecentlyUsed) {
            return false;
        }

        if("847003003".equals(curKey)) {
            return doOverseaNetworkCheck(xmlRule);
        } else if("847003006".equals(curKey)) {
            // Stored so that a later 847003005 call skips the Play services check when this call
            // returned true.
            mIsGsfDisabled = doGsfCheck(xmlRule);
            Log.i(TAG, "mIsGsfDisabled: " + mIsGsfDisabled);
            return mIsGsfDisabled;
        } else if("847003005".equals(curKey)) {
            Log.i(TAG, "mIsGsfChecked: " + mIsGsfChecked);
            // Requires 847003006 to have run earlier and returned false; for example, the call
            // order 847003005 then 847003006 makes 847003005 false whatever its own rule says.
            if (mIsGsfChecked & !mIsGsfDisabled) {
                return doPlayServiceCheck(xmlRule);
            }
        }
        return false;
    }

    /**
     * The single-argument variant rejects every fault.
     */
    @Override
    public boolean validateFault(String s) {
        return false;
    }

    /**
     * 847003005 fault id validate.
     * @param xmlRule xml rule
     * @return true play service background usage right is restricted.
     */
    private boolean doPlayServiceCheck(String xmlRule) {
        try {
            // Reads pkgName and condition from this fault's own rule and returns
            // GoogleDetectionUtils.checkAutomaticStartManager's answer as the fault result; a
            // missing key gives false.
            JSONObject jsonObject = new JSONObject(xmlRule);
            boolean isPlayServiceManual =
                    GoogleDetectionUtils.checkAutomaticStartManager(
                            jsonObject.getString("pkgName"),
                            jsonObject.getBoolean("condition"));
            Log.i(TAG, "isPlayServiceManual: " + isPlayServiceManual);
            return isPlayServiceManual;
        } catch (JSONException e) {
            Log.e(TAG, "doPlayServiceCheck JSONException");
            return false;
        }
    }

    private boolean checkAppUsePart(String xmlRule) {
        try {
            // Repeats the common-check conditions without caching, but judges usage with
            // isGoogleAppStoreUsedRecently, which also receives play_store_pkg. A missing pkgName,
            // google_apps, play_store_pkg, history, duration_days or use_minutes key ends in false
            // through JSONException.
            JSONObject jsonObject = new JSONObject(xmlRule);
            if(CountryUtils.isGlobal()) {
                Log.i(TAG, "isGlobal: true");
                return false;
            }
            Log.i(TAG, "isGlobal: false");
            String pkgName = jsonObject.getString("pkgName");
            if(!Utils.isGmsInstalled(mContext, pkgName)) {
                Log.i(TAG, "isGmsInstalled: false");
                return false;
            }
            Log.i(TAG, "isGmsInstalled: true");

            List<String> googleAppPkgs = new ArrayList<>(INIT_CAPACITY);
            JSONArray googleApps = jsonObject.getJSONArray("google_apps");
            String playStorePkg = jsonObject.getString("play_store_pkg");
            if(NullUtil.isNull(googleApps)) {
                return false;
            }
            int length = googleApps.length();
            for (int i = 0; i < length; i++) {
                googleAppPkgs.add(googleApps.getString(i));
            }

            JSONObject history = jsonObject.getJSONObject("history");
            if(NullUtil.isNull(history)) {
                return false;
            }
            // duration_days and use_minutes are passed on unchanged, so their units and meaning
            // are decided by GoogleDetectionUtils.
            int durationDays = history.getInt("duration_days");
            int useMinutes = history.getInt("use_minutes");
            boolean isAppUsedRecently =
                    GoogleDetectionUtils.isGoogleAppStoreUsedRecently(
                            mContext, googleAppPkgs, playStorePkg,
                            durationDays, useMinutes);
            if(!isAppUsedRecently) {
                Log.i(TAG, "isAppUsedRecently: false");
                return false;
            }
            Log.i(TAG, "isAppUsedRecently: true");
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "checkCommonPart JSONException");
            return false;
        }
    }

    /**
     * 847003004 fault id validate.
     * @param xmlRule xml rule
     * @return google appstore upgrade part checked.
     */
    private boolean doPlayStoreIconCheck(String xmlRule) {
        // The fault fires only when the store usage check passes, no icon exists for
        // play_store_pkg and isUpgradedRecently is true; usage is checked first, so a device
        // failing it never reaches the icon or upgrade queries.
        if(!checkAppUsePart(xmlRule)) {
            return false;
        }
        try {
            // The rule is parsed again here because checkAppUsePart keeps its JSONObject local.
            JSONObject jsonObject = new JSONObject(xmlRule);
            String playStorePkg = jsonObject.getString("play_store_pkg");
            boolean isExist = GoogleDetectionUtils.isAppIconExist(mContext, playStorePkg);
            if(isExist) {
                Log.i(TAG, "isAppIconExist: true");
                return false;
            }
            Log.i(TAG, "isAppIconExist: false");
        }  catch (JSONException e) {
            Log.e(TAG, "doPlayStoreIconCheck JSONException");
            return false;
        }
        // Reached only when the icon is missing; the fault result is then exactly the
        // recent-upgrade flag.
        boolean isUpgrade = GoogleDetectionUtils.isUpgradedRecently();
        if(isUpgrade) {
            Log.i(TAG, "isUpgradedRecently: true");
            return true;
        }
        Log.i(TAG, "isUpgradedRecently: false");
        return false;
    }

    /**
     * 847003003 fault id validate.
     * @param xmlRule xml rule
     * @return google url can't be reached in oversea network .
     */
    private boolean doOverseaNetworkCheck(String xmlRule) {
        try {
            // Reports the fault only for one combination: the device is abroad, the test_urls pass
            // isNetworkAvailable, and yet the configured url cannot be reached. This separates an
            // unreachable Google url from a connection that is missing altogether.
            JSONObject jsonObject = new JSONObject(xmlRule);
            if (!GoogleDetectionUtils.isAbroad(mContext)) {
                Log.i(TAG, "isAbroad: false");
                return false;
            }
            Log.i(TAG, "isAbroad: true");

            List<String> urls = new ArrayList<>(INIT_CAPACITY);
            JSONArray jsonArray = jsonObject.getJSONArray("test_urls");
            if(NullUtil.isNull(jsonArray)) {
                return false;
            }
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                urls.add(jsonArray.getString(i));
            }
            boolean isConnected = GoogleDetectionUtils.isNetworkAvailable(urls);
            if(!isConnected) {
                Log.i(TAG, "isNetworkAvailable:false");
                return false;
            }
            Log.i(TAG, "isNetworkAvailable:true");
            // check the configured google url can be reached.
            boolean isReached =
                    GoogleDetectionUtils.isCanReachUrl(jsonObject.getString("url"));
            if(!isReached) {
                Log.i(TAG, "reach google url: false");
                // The return is inverted: the unreachable url is the fault, so this branch returns
                // true and the reachable branch below returns false.
                return true;
            }
            Log.i(TAG, "reach google url: true");
            return false;
        } catch (JSONException e) {
            Log.e(TAG, "doOverseaNetworkCheck JSONException");
            return false;
        }
    }

    /**
     * 847003006 fault id validate.
     * @param xmlRule xml rule
     * @return Google services framework is disabled or has been blocked .
     */
    private boolean doGsfCheck(String xmlRule) {
        try {
            // Set before parsing, so even a JSON failure counts as checked with mIsGsfDisabled
            // false, which lets a later 847003005 go on to its own check.
            mIsGsfChecked = true;
            JSONObject jsonObject = new JSONObject(xmlRule);
            // The whole rule object is handed to checkComponetEnabled, which reads its own keys;
            // its boolean becomes both the fault result and mIsGsfDisabled.
            return GoogleDetectionUtils.checkComponetEnabled(mContext, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "doGsfCheck JSONException");
            return false;
        }
    }

    /**
     * common part check for 847003003/847003005/847003006.
     * @param xmlRule xml rule
     */
    private void checkCommonPart(String xmlRule) {
        if(!mIsCommonPartChecked) {
            // The flag is set before parsing, so a JSON failure is not retried on later faults and
            // the cached outcome stays false.
            mIsCommonPartChecked = true;
            try {
                JSONObject jsonObject = new JSONObject(xmlRule);
                if(CountryUtils.isGlobal()) {
                    Log.i(TAG, "isGlobal: true");
                    mIsGoogleAppRecentlyUsed = false;
                    return;
                }
                Log.i(TAG, "isGlobal: false");
                String pkgName = jsonObject.getString("pkgName");
                if(!Utils.isGmsInstalled(mContext, pkgName)) {
                    Log.i(TAG, "isGmsInstalled: false");
                    mIsGoogleAppRecentlyUsed = false;
                    return;
                }
                Log.i(TAG, "isGmsInstalled: true");
                // checkGoogleApp can throw JSONException for a missing google_apps, history,
                // duration_days or use_minutes key; the catch below turns that into false.
                checkGoogleApp(jsonObject);
            } catch (JSONException e) {
                mIsGoogleAppRecentlyUsed = false;
                Log.e(TAG, "checkCommonPart JSONException");
            }
        }
    }

    /**
     * check google appstore common part in function checkCommonPart.
     * @param jsonObject jsonobject
     */
    private void checkGoogleApp(JSONObject jsonObject) throws JSONException {
        // Unlike checkAppUsePart, this judges usage with isAppUsedRecently over the google_apps
        // list alone, without the store package; every path assigns mIsGoogleAppRecentlyUsed,
        // which is true only when that call returns true.
        List<String> googleAppPkgs = new ArrayList<>(INIT_CAPACITY);
        JSONArray googleApps = jsonObject.getJSONArray("google_apps");
        if(NullUtil.isNull(googleApps)) {
            mIsGoogleAppRecentlyUsed = false;
            return;
        }
        int length = googleApps.length();
        for (int i = 0; i < length; i++) {
            googleAppPkgs.add(googleApps.getString(i));
        }
        JSONObject history = jsonObject.getJSONObject("history");
        if(NullUtil.isNull(history)) {
            mIsGoogleAppRecentlyUsed = false;
            return;
        }
        int durationDays = history.getInt("duration_days");
        int useMinutes = history.getInt("use_minutes");
        boolean isAppUsedRecently =
                GoogleDetectionUtils.isAppUsedRecently(mContext, googleAppPkgs,
                        durationDays, useMinutes);
        if (!isAppUsedRecently) {
            Log.i(TAG, "isAppUsedRecently: false");
            mIsGoogleAppRecentlyUsed = false;
        } else {
            Log.i(TAG, "isAppUsedRecently: true");
            mIsGoogleAppRecentlyUsed = true;
        }
    }
}

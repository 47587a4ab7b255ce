package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCrashHelper {
    private static final String TAG = "AppCrashHelper";
    private static final String APPVERSION = "APPVERSION";
    private static final String PNAME = "PNAME";
    private static final String ANDROID_WEBVIEW_PACKAGE_NAME = "com.google.android.webview";
    private static final String WEBVIEW_PACKAGE_NAME = "com.huawei.webview";
    private static final int TIME_DEFAULT = 1;

    /** crash event json tags */
    public static final String FG = "FG";
    public static final String F1NAME = "F1NAME";
    public static final String APPTYPE = "APPTYPE";
    private static final String YES = "Yes";

    private AppCrashHelper() {
    }

    /**
     * remove the beans whose occurred times are below the threshold from results
     *
     * @param results AppCrashBean list
     * @param threshold threshold
     */
    public static void screenOutGreaterThreeTimes(List<AppCrashBean> results, int threshold) {
        if (NullUtil.isNull(results)) {
            return;
        }
        // use reverse loop when removing application,and use index to loop
        for (int index = results.size() - 1; index >= 0; index--) {
            if (results.get(index).getOccurredTimes() < threshold) {
                results.remove(index);
            }
        }
    }

    /**
     * get AppCrashBean by event param and use adviceId and faultId to construct it,
     * implied that Occurred Times is default value - one
     *
     * @param event event object
     * @param context context
     * @param faultId fault id
     * @param adviceId advice id
     * @return AppCrashBean
     */
    @Nullable
    public static AppCrashBean getAppCrashBean(Context context, String faultId, String adviceId, Event event) {
        if (NullUtil.isNull(context) || NullUtil.isNull(faultId) || NullUtil
            .isNull(adviceId) || NullUtil.isNull(event)) {
            return null;
        }
        AppCrashBean appCrashBean = null;
        JSONObject param = event.getParamJson().orElse(null);
        if (NullUtil.isNull(param)) {
            return null;
        }
        try {
            String packageName = param.getString(PNAME);
            String appName = Utils.getProgramNameByPackageName(context, packageName);
            int faultIdInt = Integer.parseInt(faultId);
            int adviceIdInt = Integer.parseInt(adviceId);
            appCrashBean = new AppCrashBean(faultIdInt, adviceIdInt);
            appCrashBean.setPackageName(packageName);
            appCrashBean.setAppName(appName);
            appCrashBean.setAppVersion(param.optString(APPVERSION));
            // Occurred times starts at 1; addAppCrashBean increases it per repeated app name.
            appCrashBean.setOccurredTimes(TIME_DEFAULT);
        } catch (JSONException e) {
            Log.d(TAG, "JSONException");
        } catch (NumberFormatException e) {
            Log.d(TAG, "NumberFormatException");
        }
        return appCrashBean;
    }

    /**
     * add appCrashBean bean to results. if the appName of result's item has existed in results, set
     * the bean of result's item Occurred Times plus one, else bean is added to results
     *
     * @param results filled array list object
     * @param appCrashBean appCrashBean
     */
    public static void addAppCrashBean(List<AppCrashBean> results, AppCrashBean appCrashBean) {
        if (results == null || NullUtil.isNull(appCrashBean)) {
            return;
        }

        boolean isAddBean = true;
        int resultSize = results.size();
        for (int index = 0;index < resultSize;++index) {
            if (appCrashBean.getAppName().equals(results.get(index).getAppName())) {
                int times = results.get(index).getOccurredTimes();
                results.get(index).setOccurredTimes(times + TIME_DEFAULT);
                isAddBean = false;
                break;
            }
        }
        if (isAddBean) {
            results.add(appCrashBean);
        }
    }

    /**
     * APP异常的场景，对数据的过滤规则
     *
     * @param context context
     * @param params is integrated event parmas
     * @param appType App Type
     * @return 返回数据是否可用
     */
    public static boolean isRuleForAppCrash(Context context, String params, String appType) {
        if (NullUtil.isNull(context) || NullUtil.isNull(params) || NullUtil.isNull(appType)) {
            Log.d(TAG, "the params is null.");
            return false;
        }
        try {
            JSONObject param = new JSONObject(params);
            // FG, when present, must be "Yes" ignoring case; an event without FG passes this
            // check.
            if (param.has(FG) && !param.getString(FG).equalsIgnoreCase(YES)) {
                return false;
            }
            // checkOtherfieldIsValid returns true when the event should be rejected, hence the
            // negation.
            return !checkOtherfieldIsValid(context, appType, param);
        } catch (JSONException e) {
            Log.d(TAG, "the params mExtra JSONException ....");
            return false;
        }
    }

    /**
     * Compatibility APP异常的场景，对数据的过滤规则
     *
     * @param context context
     * @param params is integrated event parmas
     * @param appType App Type
     * @param f1Name text the F1NAME field of the event must contain
     * @param fgValue expected FG value of the event
     * @return 返回数据是否可用
     */
    public static boolean isRuleForWebViewAppCrash(Context context, String params, String appType,
        String f1Name, String fgValue) {
        if (NullUtil.isNull(context) || NullUtil.isNull(params) || NullUtil.isNull(appType)) {
            Log.d(TAG, "the params is null.");
            return false;
        }

        try {
            JSONObject param = new JSONObject(params);
            // FG must match the expected value when present
            if (params.contains(FG) && !param.getString(FG).equalsIgnoreCase(fgValue)) {
                return false;
            }

            // check third app compatibility
            if (checkOtherfieldIsValid(context, appType, param)) {
                return false;
            }

            // A missing F1NAME throws and the event is rejected.
            return param.getString(F1NAME).contains(f1Name);
        } catch (JSONException e) {
            Log.d(TAG, "the params mExtra JSONException ....");
        }
        return false;
    }

    /**
     * Returns true to reject: a different app type, a version other than the one now installed, or
     * no program name found for the package.
     */
    private static boolean checkOtherfieldIsValid(Context context, String appType, JSONObject param)
        throws JSONException {
        if (!param.getString(APPTYPE).equals(appType)) {
            return true;
        }

        String packageName = param.getString(PNAME);
        String appVersion = param.getString(APPVERSION);
        String curVersionName = Utils.getAppCurrentVersionName(context, packageName);
        if (NullUtil.isNull(curVersionName) || !appVersion.equals(curVersionName)) {
            return true;
        }

        if (NullUtil.isNull(Utils.getProgramNameByPackageName(context, packageName))) {
            return true;
        }
        return false;
    }

    /**
     * get webview state, true or false
     *
     * @param context context
     * @return check webview state
     */
    public static boolean webViewIsEnabled(Context context) {

        // The first package found installed decides the result; if neither is installed webview
        // counts as disabled.
        if (Utils.isAppInstalled(context, ANDROID_WEBVIEW_PACKAGE_NAME)) {
            return webviewIsOn(context, ANDROID_WEBVIEW_PACKAGE_NAME);
        } else if (Utils.isAppInstalled(context, WEBVIEW_PACKAGE_NAME)) {
            return webviewIsOn(context, WEBVIEW_PACKAGE_NAME);
        }
        return false;
    }

    private static boolean webviewIsOn(Context context, String packageName) {
        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager
                .getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, " webview NameNotFoundException");
        }
        return false;
    }
}

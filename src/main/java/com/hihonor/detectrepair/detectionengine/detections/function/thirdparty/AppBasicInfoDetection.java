/*
 * Checks whether one installed app is older than the version the app store reports, and records a
 * fault with advice and a repair entry when it is. startDetection queries the store for the
 * package. The success callback parses the JSON reply, reads the local versionName from
 * PackageManager and compares the two, while every failure path sets the result to -1. getResult
 * gives 0 when both versions were present and compared, -1 on failure, and 0 before any callback
 * has run, as that is the int default.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class AppBasicInfoDetection
 */
public class AppBasicInfoDetection {
    private static final String TAG = "AppBasicInfoDetection";

    private static final String ADVICE_ID_APP_VERSION = "547001032";

    private static final String FAULT_ID_APP_VERSION = "847001032";

    private static final String VERSION = "version";

    private static final String NAME = "name";

    private static final int LOWER_VERSION = -1;

    private static final int INITIAL_LIST_SIZE = 3;

    private String mStoreAppVersionName;

    private String mLocalAppVersionName;

    private String mSingleAppPackage;

    private String mSingleAppName;

    /**
     * Defaults to REPAIR_ID; setRepairId must be called before startDetection for another id to be
     * recorded with the fault.
     */
    private String mRepairId;

    private Context mContext;

    private int mDetectFlag;

    private String mModule;

    private int mResult;

    private static final String REPAIR_ID = "REPAIR_APPGALLERY_SEARCH";

    /**
     * AppBasicInfoDetection
     *
     * @param context         context
     * @param detectFlag      detectFlag
     * @param module          module
     * @param singleAppPacket singleAppPacket
     * @param appName         appName
     */
    public AppBasicInfoDetection(Context context, int detectFlag, String module,
        String singleAppPacket, String appName) {
        mRepairId = REPAIR_ID;
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = module;
        mSingleAppPackage = singleAppPacket;
        mSingleAppName = appName;
    }

    public void setRepairId(String repairId) {
        mRepairId = repairId;
    }

    /**
     * startDetection.
     */
    public void startDetection() {
        queryInfoFromAppStore(mSingleAppPackage);
    }

    /**
     * @param singleAppPacket appPacket
     */
    private void queryInfoFromAppStore(String singleAppPacket) {
        // Both callbacks write mResult, and a null or empty reply counts as a failure just like a
        // network error.
        AppStoreInfoUtils.syncQueryInfoFromAppStore(mContext, singleAppPacket, new HttpCallBack() {
            @Override
            public void succ(String response) {
                if (!TextUtils.isEmpty(response)) {
                    checkAppInfo(response);
                } else {
                    Log.e(TAG, "response is null");
                    mResult = -1;
                }
            }

            @Override
            public void fail(NetError netError) {
                Log.e(TAG, "netError");
                mResult = -1;
            }
        });
    }

    private void checkAppInfo(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString gives an empty string for a missing key and the text "null" for a JSON
            // null, hence the extra "null" check below.
            mStoreAppVersionName = jsonObject.optString(VERSION);
            // The store's app name is used only when the caller supplied none.
            if (TextUtils.isEmpty(mSingleAppName)) {
                mSingleAppName = jsonObject.optString(NAME);
            }
            Log.i(TAG, "mStoreAppVersionName:" + mStoreAppVersionName);
            mLocalAppVersionName = getLocalAppVersionName(mContext, mSingleAppPackage);

            // Versions are compared only when both are present; otherwise the result is -1 and no
            // fault is recorded.
            if (!NullUtil.isNull(mLocalAppVersionName) && !NullUtil.isNull(mStoreAppVersionName)
                && !"null".equals(mStoreAppVersionName)) {
                checkVersion();
                mResult = 0;
            } else {
                mResult = -1;
            }

        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
            mResult = -1;
        }
    }

    private void checkVersion() {
        // Only a result of -1 marks the local app as outdated; any other result passes.
        int comparedResultVersion = CompareVersionUtil.compareVersion(mLocalAppVersionName,
            mStoreAppVersionName);
        if (comparedResultVersion == LOWER_VERSION) {
            // The fault description extras are, in order, the app name, the local version and the
            // store version.
            List<String> appVersionList = new ArrayList<>(INITIAL_LIST_SIZE);
            appVersionList.add(mSingleAppName);
            appVersionList.add(mLocalAppVersionName);
            appVersionList.add(mStoreAppVersionName);
            // Description, advice and repair entry go under the same fault id and module, each
            // through the saver chosen by mDetectFlag.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra(mModule, FAULT_ID_APP_VERSION, appVersionList,
                    INITIAL_LIST_SIZE);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(mModule, FAULT_ID_APP_VERSION, ADVICE_ID_APP_VERSION,
                    INITIAL_LIST_SIZE);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultRepairResult(mModule, FAULT_ID_APP_VERSION, mRepairId, "",
                    INITIAL_LIST_SIZE);
        } else {
            Log.i(TAG, "checkVersion pass");
        }
    }

    public int getResult() {
        return mResult;
    }

    /**
     * Returns an empty string when the package is not installed.
     */
    private String getLocalAppVersionName(Context context, String packet) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packet, 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }
        return "";
    }
}

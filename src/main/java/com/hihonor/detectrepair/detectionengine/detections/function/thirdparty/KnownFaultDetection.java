/*
 * Asks a remote service for known faults matching a summary of third-party app packages and
 * versions, then writes any hits into the detection result for one module. startDetection sends
 * the request only when a network is connected: getThirdAppInfo builds the JSON summary,
 * getKnowFaultCheckResult encodes and uploads it, and ResponseCallBack either fills
 * mThirdAppResults from the reply or sets mResult to -1. A save step then turns that shared state
 * into the returned code. The code is -1 for a failed or rejected request, 1 when faults came back
 * and 0 otherwise.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KnownFaultDetection class
 *
 */
public class KnownFaultDetection {
    private static final String TAG = KnownFaultDetection.class.getSimpleName();

    /**
     * Sent as the type field of every request body.
     */
    private static final String TYPE_QUERY_THIRD_PARTY = "1";

    private static final String KEY_PACKAGE_NAME = "packageName";

    private static final String KEY_APPVERSION_NAME = "appVer";

    private static final String KEY_PRODUCT_VERSION = "productVer";

    private static final String KEY_PRODUCT = "product";

    private static final String KEY_TYPE = "type";

    private static final String KEY_SCENES = "scenes";

    private static final String KEY_FAULTID = "faultid";

    private static final String KEY_ADVICEID = "adviceid";

    private static final String SPLIT = ",";

    private static final String VALUE_REMOTE = "remote";

    private static final String VALUE_FIELD = "field";

    private static final String VALUE_SELF = "self";

    private static final String PROP_RO_PRODUCT_MODEL = "ro.product.model";

    private static final int PARAMS_MAP_SIZE = 1;

    private static final int THIRDA_PPR_RESULT_LIST_SIZE = 10;

    /**
     * Starts at 0; it becomes -1 after a failed or non-Succ reply, and the save step sets it to 0
     * or 1 when it is not -1.
     */
    private int mResult;

    /**
     * Selects both the scenes value in the request (0 self, 1 remote, 2 field) and the saver
     * obtained from DetectResultSaverFactory.
     */
    private int mDetectFlag;

    private String mModule;

    private Context mContext;

    private String mSingleAppPackage;

    private HttpsNetworkConnector mNetworkConnector;

    /**
     * Faults returned by the server; filled by parseDataResult and cleared on network failure.
     */
    private List<AppResult> mThirdAppResults;

    /**
     * KnownFaultDetection
     */
    public KnownFaultDetection(Context context, int flag, String module, String appPackage) {
        mThirdAppResults = new ArrayList<>(THIRDA_PPR_RESULT_LIST_SIZE);
        mContext = context;
        mDetectFlag = flag;
        mModule = module;
        mSingleAppPackage = appPackage;
        if (mNetworkConnector == null) {
            mNetworkConnector = new HttpsNetworkConnector(context);
        }
    }

    /**
     * startDetection
     */
    public int startDetection() {
        // On a fresh instance with no network, no request is made, mResult stays 0 and the list
        // stays empty, so the save step records 0.
        if (Utils.isNetworkConnected(mContext)) {
            getKnowFaultCheckResult();
        } else {
            Log.i(TAG, "No network!");
        }
        // SingleAppDetection only adds faults and never calls updateResultOfTestItem; every other
        // module also records the outcome code under mModule.
        if (mModule.equals("SingleAppDetection")) {
            saveResultForSingleAppDetection();
        } else {
            saveResult();
        }
        return mResult;
    }

    private void getKnowFaultCheckResult() {
        // An empty summary stops here before any upload and leaves state untouched. Otherwise the
        // summary is UTF-8 encoded, Base64-encoded with Android flag value 11 and sent as the
        // single content parameter to a fixed path, with the reply going to ResponseCallBack.
        try {
            String result;
            Map<String, String> params = new HashMap<>(PARAMS_MAP_SIZE);
            result = getThirdAppInfo();
            if (NullUtil.isNull(result)) {
                Log.i(TAG, "result is null");
                return;
            }

            byte[] encode = Base64.encode(result.getBytes("utf-8"), 11);
            params.put("content", new String(encode, "UTF-8"));
            mNetworkConnector.syncUpload("/thirdData/getThirdData", params, new ResponseCallBack());
        } catch (SocketTimeoutException | UnsupportedEncodingException exception) {
            Log.e(TAG, "Socket Timeout Exception or UnsupportedEncodingException");
        }
    }

    /**
     * get Third App Info
     */
    public String getThirdAppInfo() {
        String packageInfo = "";
        List<PackageInfo> packageInfoList;
        PackageManager packageManager = mContext.getPackageManager();
        // Without a PackageManager the empty string is returned, which getKnowFaultCheckResult
        // treats as nothing to send.
        if (packageManager == null) {
            Log.e(TAG, "packageManager is null");
            return packageInfo;
        }
        packageInfoList = new ArrayList<>(THIRDA_PPR_RESULT_LIST_SIZE);
        packageInfo = convertDataToJson(packageInfoList);
        return packageInfo;
    }

    private String convertDataToJson(List<PackageInfo> packageInfoList) {
        String packageInfo;
        String versionName;
        String packageName;
        packageInfo = "";
        versionName = "";
        // A null or empty list yields an empty string rather than a JSON object. Otherwise package
        // and version names are joined with commas in list order, so the n-th entries of both
        // strings describe the same app; packages a and b with versions 1.0 and 2.0 give
        // packageName a,b and appVer 1.0,2.0.
        if (packageInfoList != null && packageInfoList.size() > 0) {
            StringBuilder packageNameForCheck = new StringBuilder(THIRDA_PPR_RESULT_LIST_SIZE);
            StringBuilder versionNameForCheck = new StringBuilder(THIRDA_PPR_RESULT_LIST_SIZE);
            for (PackageInfo info : packageInfoList) {
                packageName = info.packageName;
                packageNameForCheck = new StringBuilder(spliceString(packageNameForCheck, packageName));
                versionName = info.versionName;
                // A null versionName is appended by StringBuilder as the text null, which keeps
                // the two lists aligned.
                versionNameForCheck = new StringBuilder(spliceString(versionNameForCheck, versionName));
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_APPVERSION_NAME, versionNameForCheck.toString());
                jsonObject.put(KEY_PACKAGE_NAME, packageNameForCheck.toString());
                jsonObject.put(KEY_PRODUCT_VERSION, DeviceInfo.getSystemVersion());
                jsonObject.put(KEY_PRODUCT, getProductModel());
                jsonObject.put(KEY_TYPE, TYPE_QUERY_THIRD_PARTY);
                // A flag other than 0, 1 or 2 is only logged and omits the scenes key; the body is
                // still produced.
                if (mDetectFlag == 1) {
                    jsonObject.put(KEY_SCENES, VALUE_REMOTE);
                } else if (mDetectFlag == 2) {
                    jsonObject.put(KEY_SCENES, VALUE_FIELD);
                } else if (mDetectFlag == 0) {
                    jsonObject.put(KEY_SCENES, VALUE_SELF);
                } else {
                    Log.e(TAG, "mDetectFlag error");
                }
            } catch (JSONException e) {
                // A failed put is logged and the partly filled object is still serialised below.
                Log.e(TAG, "getThirdAppInfo: JSONException");
            }
            packageInfo = jsonObject.toString();
        } else {
            Log.i(TAG, "No third-party applications");
        }
        return packageInfo;
    }

    /**
     * Turns each element of the data array into an AppResult with level 1. A missing or empty
     * array leaves mThirdAppResults as it was; otherwise the list is cleared first so replies do
     * not accumulate. A JSONException part-way, such as an element without adviceid, keeps the
     * entries added before it.
     */
    private void parseDataResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.e(TAG, "jsonObject is null");
            return;
        }
        String faultId;
        String adviceId;
        JSONArray jsonArray;
        int appCount;
        try {
            jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                Log.i(TAG, "No fault");
                return;
            }
            mThirdAppResults.clear();
            appCount = jsonArray.length();
            for (int i = 0; i < appCount; i++) {
                JSONObject appDataObj = jsonArray.getJSONObject(i);
                faultId = appDataObj.getString(KEY_FAULTID);
                adviceId = appDataObj.getString(KEY_ADVICEID);
                AppResult appResult = new AppResult(faultId, adviceId, 1);
                mThirdAppResults.add(appResult);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseResult: JSONException");
        }
    }

    private void saveResult() {
        // A -1 outcome is recorded with no faults written; otherwise the code is 1 with every
        // fault written through addFaultToXml, or 0.
        if (mResult == -1) {
            Log.i(TAG, "network response failed");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(mModule, mResult);
            return;
        }
        if (mThirdAppResults != null && mThirdAppResults.size() > 0) {
            mResult = 1;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(mModule, mResult);
            addFaultToXml();
        } else {
            mResult = 0;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(mModule, mResult);
        }
    }

    private void saveResultForSingleAppDetection() {
        // Makes the same decision as saveResult but only writes fault entries; a -1 outcome is
        // returned unchanged.
        if (mResult == -1) {
            return;
        }
        if (mThirdAppResults != null && mThirdAppResults.size() > 0) {
            mResult = 1;
            addFaultToXml();
        } else {
            mResult = 0;
        }
    }

    private void addFaultToXml() {
        // Writes each fault and advice pair under mModule at its level, and adds extra description
        // only when NullUtil does not treat the extras list as null.
        for (AppResult appResult : mThirdAppResults) {
            String faultId = appResult.getFaultId();
            String adviceId = appResult.getAdviceId();
            List<String> faultExtras = appResult.getFaultExtras();
            int level = appResult.getLevel();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(mModule, faultId, adviceId, level);
            if (!NullUtil.isNull(faultExtras)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra(mModule, faultId, faultExtras, level);
            }
        }
    }

    private String getProductModel() {
        return SystemPropertiesEx.get(PROP_RO_PRODUCT_MODEL);
    }

    private String spliceString(StringBuilder info, String msg) {
        // Appends msg to info, with a comma first unless info is empty, and returns the whole
        // text; the builder itself is modified, so the caller's copy keeps the same content.
        if (info.length() > 0) {
            info.append(SPLIT);
            info.append(msg);
        } else {
            info.append(msg);
        }
        return info.toString();
    }

    public int getResult() {
        return mResult;
    }

    private class ResponseCallBack implements HttpCallBack {
        /**
         * if the request is successfully
         */
        @Override
        public void succ(String result) {
            // An empty reply changes nothing, so the outcome stays as it was, normally 0.
            if (result == null || result.isEmpty()) {
                Log.e(TAG, "receive empty message from server...");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Only a status of Succ, in any letter case, leads to parsing; any other status
                // sets -1, which makes the save step skip fault writing.
                if ("Succ".equalsIgnoreCase(status)) {
                    parseDataResult(jsonObject);
                } else {
                    mResult = -1;
                }
            } catch (JSONException e) {
                // A reply that is not JSON or has no status is only logged, leaving mResult
                // unchanged.
                Log.e(TAG, "Json parsing exception");
            }
        }

        @Override
        public void fail(NetError ret) {
            // Clears any results and sets -1, so the save step records a failure and writes no
            // faults.
            mThirdAppResults.clear();
            mResult = -1;
            Log.i(TAG, "network exception");
        }
    }

}

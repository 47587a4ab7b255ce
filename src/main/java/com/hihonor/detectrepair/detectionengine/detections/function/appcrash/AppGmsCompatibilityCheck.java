/*
 * Checks whether recently crashed apps may conflict with the installed state of a GMS package by
 * asking a remote service. startDetection first runs the fault tree for the "Application" node
 * with its own validator. That validator accepts only fault ID 847001054. For that ID it reads the
 * rule JSON, pulls the listed events from the local database and turns the matching ones into
 * crash beans. Along the way it stores the package name, install condition and app type that later
 * steps read. If the package's install state matches the rule and crash beans exist, their package
 * names and versions are sent as Base64 JSON, and the reply callback fills the result list that
 * decides the outcome.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;
import android.util.Base64;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppGmsCompatibilityCheck {
    private static final String TAG = AppGmsCompatibilityCheck.class.getSimpleName();

    private static final String TREE_TAG = "Application";

    /**
     * Only this fault ID makes the validator collect crash beans; every other ID is rejected.
     */
    private static final String FAULT_ID_APP_GMS = "847001054";

    /**
     * The convertDataToJson
     */
    private static final String KEY_APPVERSION_NAME = "appVer";

    private static final String KEY_PACKAGE_NAME = "packageName";

    private static final String KEY_PRODUCT_VERSION = "productVer";

    private static final String KEY_PRODUCT = "product";

    private static final String KEY_TYPE = "type";

    private static final String KEY_SCENES = "scenes";

    /**
     * The parseResult
     */
    private static final String KEY_FAULTID = "faultid";

    private static final String KEY_ADVICEID = "adviceid";

    /**
     * Detection outcome: -1 when there is no network or the server reply failed, 1 when the server
     * returned at least one kept fault, otherwise 0.
     */
    private int mResult;

    /**
     * Used only as the initial capacity of the result list and of the joined-string builders; they
     * grow past it as needed.
     */
    private static final int THIRDA_PPR_RESULT_LIST_SIZE = 10;

    /**
     * 上报给服务器的扫描场景
     */
    private static final String VALUE_REMOTE = "remote";

    private static final String VALUE_FIELD = "field";

    private static final String VALUE_SELF = "self";

    /**
     * 异常信息的类型，4表示APP与GMS存在兼容性问题
     */
    private static final String TYPE_QUERY_THIRD_PARTY = "4";

    private static final String COMMA_DELIMITER = ",";

    private static final String PKGNAME = "pkgName";

    private static final String EVENTID = "EventId";

    private static final String DAY = "Day";

    private static final String CONDITION = "condition";

    /**
     * The analysis json config parameter
     */
    private static final String SPLIT = ",";

    private static final int INIT_ARRAY_CAPACITY = 3;

    private static final int PARAMS_MAP_SIZE = 1;

    private InterfaceRuleValidator mInterfaceRuleValidator;

    /**
     * Filled by parseDataResult from the server reply and returned by getAppGmsResults; cleared
     * when the network call fails.
     */
    private List<AppCrashBean> mThirdAppGmsResults;

    /**
     * Crash beans found during fault-tree validation; startDetection returns 0 when this is empty
     * or was never set.
     */
    private List<AppCrashBean> mAppCrashInitList;

    /**
     * Read from the rule's "condition" key: the install state of mGmsPackageName that must hold
     * for the check to go on.
     */
    private boolean mIsGmsInstallCondition;

    /**
     * When null or empty, every package in the server reply is kept; otherwise only this one.
     */
    private String mSingleAppPackage;
    private Context mContext;

    /**
     * Values 1, 2 and 0 select the remote, field and self scenes sent to the server; 1 and 2 also
     * force the fault tree to run.
     */
    private int mDetectFlag;

    private FaultTreeInstance mFtInstance;
    private HttpsNetworkConnector mNetworkConnector = null;

    /**
     * Both are set from the rule JSON in getEventsForAppGms and stay null if validation never ran.
     */
    private String mGmsPackageName;
    private String mAppType;


    public AppGmsCompatibilityCheck(Context context, int detectFlag, FaultTreeInstance faultTreeInstance,
                                    String singleAppPackage) {
        mContext = context;
        mDetectFlag = detectFlag;
        mFtInstance = faultTreeInstance;
        mSingleAppPackage = singleAppPackage;
        mThirdAppGmsResults = new ArrayList<AppCrashBean>(THIRDA_PPR_RESULT_LIST_SIZE);
        if (mNetworkConnector == null) {
            mNetworkConnector = new HttpsNetworkConnector(context);
        }
        // The validator is attached to the fault tree only while startDetection runs it. Its side
        // effect of filling mAppCrashInitList is what the rest of the detection reads.
        mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String json) {
                // The single-argument form never reports a fault.
                return false;
            }

            @Override
            public boolean validateFault(String json, String faultID, String adviceID) {
                if (FAULT_ID_APP_GMS.equals(faultID)) {
                    Log.d(TAG, "faultID " + FAULT_ID_APP_GMS + ".");
                    mAppCrashInitList = getAppCrashBeanFromDb(json, faultID, adviceID);
                    return !NullUtil.isNull(mAppCrashInitList);
                }
                return false;
            }
        };
    }

    /**
     * Get database abnormal event logs.
     *
     * @param json This is the interface specification.
     * @return List<AppCrashBean> The appCrasBean.
     */
    public List<AppCrashBean> getAppCrashBeanFromDb(String json, String faultId, String adviceId) {
        List<AppCrashBean> appCrashBeanList;
        // This call must come first because it sets mAppType, which the rule check in the loop
        // reads.
        List<Event> gmsEvents = getEventsForAppGms(json);
        appCrashBeanList = new ArrayList<AppCrashBean>(INIT_ARRAY_CAPACITY);
        // An empty or unparsable rule gives an empty list, which makes the validator report no
        // fault.
        if (NullUtil.isNull(gmsEvents)) {
            Log.i(TAG, "gms events is null");
            return appCrashBeanList;
        }
        for (Event gmsEvent : gmsEvents) {
            // Only events whose parameters pass the app-type rule become beans; addAppCrashBean
            // decides how each one joins the list.
            if (AppCrashHelper.isRuleForAppCrash(mContext, gmsEvent.getParam(), mAppType)) {
                AppCrashBean appCrashBean = AppCrashHelper.getAppCrashBean(mContext, faultId, adviceId, gmsEvent);
                AppCrashHelper.addAppCrashBean(appCrashBeanList, appCrashBean);
            }
        }
        return appCrashBeanList;
    }

    /**
     * Get database events.
     *
     * @param json This is the interface specification.
     * @return List<Event> The events.
     */
    private List<Event> getEventsForAppGms(String json) {
        List<Event> eventList = new ArrayList<Event>(INIT_ARRAY_CAPACITY);
        try {
            // The rule JSON needs pkgName, condition, APPTYPE and EventId; a missing key throws
            // and leaves the list empty. Day is optional and becomes 0 when absent.
            JSONObject array = new JSONObject(json);
            mGmsPackageName = array.getString(PKGNAME);
            mIsGmsInstallCondition = array.getBoolean(CONDITION);
            mAppType = array.getString("APPTYPE");
            // EventId is a comma list such as "1,2", giving one database query per ID. A space as
            // in "1, 2" makes parseInt throw on " 2", so only the first ID's events are kept.
            String[] eventIds = array.getString(EVENTID).split(COMMA_DELIMITER);
            int day = array.optInt(DAY);
            for (String eventIdStr : eventIds) {
                int eventId = Integer.parseInt(eventIdStr);
                List<Event> eventListNode = ObtainEvent.getEventListAll(mContext, eventId, day);
                eventList.addAll(eventListNode);
            }
        } catch (JSONException e) {
            Log.d(TAG, "getEventsFromDb JSONException");
        } catch (NumberFormatException e) {
            Log.d(TAG, "getEventsFromDb NumberFormatException");
        }
        return eventList;
    }

    /**
     * Detection and recognition commit interface
     *
     * @return int Detection results
     */
    public int startDetection() {
        Log.e(TAG, "startDetection");
        // The tree runs for the remote and field scenes, or for any scene outside final test.
        // Otherwise the validator is never used and the fields it fills stay unset.
        if (mDetectFlag == 1 || mDetectFlag == 2 || !DetectHelper.isFinalTest()) {
            mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mFtInstance.getNormalDetectionResult(TREE_TAG);
            // Detaches this validator once the tree run ends.
            mFtInstance.setInterfaceRuleValidator(null);
        }
        boolean isInstall = Utils.isGmsInstalled(mContext, mGmsPackageName);
        Log.e(TAG, "isInstall:" + isInstall);
        // Goes on only when the actual install state equals the rule's condition. For example,
        // with condition false and the package installed, true != false, so the result is 0.
        if (isInstall != mIsGmsInstallCondition) {
            Log.e(TAG, "gms is installed.");
            mResult = 0;
            return mResult;
        }
        if (NullUtil.isNull(mAppCrashInitList)) {
            Log.e(TAG, "appcrash data is null.");
            mResult = 0;
            return mResult;
        }
        // mResult is set to 0 before the query so the reply callback can turn it to -1.
        // dealDetectResult then keeps -1 or picks 0 or 1 from the result list.
        if (Utils.isNetworkConnected(mContext)) {
            mResult = 0;
            getAppGmsCompatibilityResult(mAppCrashInitList);
        } else {
            mResult = -1;
            Log.i(TAG, "No network!");
        }
        dealDetectResult();
        return mResult;
    }

    /**
     * Build JSON data and query the server for compatibility results.
     *
     * @param appCrashBeans Abnormal App collection.
     */
    private void getAppGmsCompatibilityResult(List<AppCrashBean> appCrashBeans) {
        try {
            Map<String, String> params = new HashMap<String, String>(PARAMS_MAP_SIZE);
            String result = convertDataToJson(appCrashBeans);
            // An empty string comes back only for an empty bean list, which startDetection has
            // already ruled out.
            if (NullUtil.isNull(result)) {
                Log.i(TAG, "result is null");
                return;
            }
            // The UTF-8 JSON is encoded as URL-safe Base64 with no padding and no line breaks, and
            // sent as the single "content" field.
            byte[] encodeContent = Base64.encode(result.getBytes("utf-8"), Base64.NO_PADDING
                    | Base64.URL_SAFE | Base64.NO_WRAP);
            params.put("content", new String(encodeContent, "UTF-8"));
            mNetworkConnector.syncUpload("/thirdData/getThirdData", params, new ResponseCallBack());
        } catch (SocketTimeoutException | UnsupportedEncodingException e) {
            Log.e(TAG, "Socket Timeout Exception or UnsupportedEncodingException");
        }
    }

    /**
     * Network interface implementation class.
     */
    private class ResponseCallBack implements HttpCallBack {
        @Override
        public void succ(String data) {
            // An empty body returns without touching mResult or the results.
            if (NullUtil.isNull(data)) {
                Log.e(TAG, "receive empty message from server...");
                return;
            }
            JSONObject response;
            try {
                response = new JSONObject(data);
                String status = response.getString("status");
                // The status is compared case-insensitively, and any other status marks the
                // detection failed. A JSON error leaves mResult unchanged.
                if ("Succ".equalsIgnoreCase(status)) {
                    parseDataResult(response);
                } else {
                    mResult = -1;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Json parsing exception");
            }
        }

        @Override
        public void fail(NetError error) {
            // Clearing the list together with -1 makes dealDetectResult keep the failure result.
            mThirdAppGmsResults.clear();
            mResult = -1;
            Log.i(TAG, "network exception");
        }
    }

    /**
     * Convert the list object to JSON format.
     *
     * @param appCrashBeanList Abnormal App collection.
     * @return The json .
     */
    private String convertDataToJson(List<AppCrashBean> appCrashBeanList) {
        if (NullUtil.isNull(appCrashBeanList)) {
            Log.i(TAG, "No third-party applications");
            return "";
        }
        StringBuilder packageName = new StringBuilder(THIRDA_PPR_RESULT_LIST_SIZE);
        StringBuilder appVersion = new StringBuilder(THIRDA_PPR_RESULT_LIST_SIZE);
        String appName = "";
        String version = "";
        // spliceString returns the whole builder each time, so after the loop appName and version
        // hold the full comma-joined lists. For example, beans for a and b give "a,b"; duplicates
        // are kept.
        for (AppCrashBean appCrashBean : appCrashBeanList) {
            appName = spliceString(packageName, appCrashBean.getPackageName());
            version = spliceString(appVersion, appCrashBean.getAppVersion());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_APPVERSION_NAME, version);
            jsonObject.put(KEY_PACKAGE_NAME, appName);
            jsonObject.put(KEY_PRODUCT_VERSION, DeviceInfo.getSystemVersion());
            jsonObject.put(KEY_PRODUCT, Utils.getPhoneType());
            jsonObject.put(KEY_TYPE, TYPE_QUERY_THIRD_PARTY);
            // Any other flag leaves the scenes key out of the request.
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
            // A failed put still returns the object with the keys added before it.
            Log.e(TAG, "getThirdAppInfo: JSONException");
        }
        return jsonObject.toString();
    }

    /**
     * Parse the JSON to get info.
     *
     * @param jsonObject The JSON .
     */
    private void parseDataResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.e(TAG, "jsonObject is null");
            return;
        }
        JSONArray results;
        JSONObject result;
        int resultLength;
        try {
            results = jsonObject.getJSONArray("data");
            // The results are cleared before parsing, so an empty "data" array leaves none. A parse
            // error partway through keeps the entries added before it.
            mThirdAppGmsResults.clear();
            // getJSONArray throws rather than returning null when the key is absent.
            if (results == null || results.length() == 0) {
                Log.i(TAG, "No fault");
                return;
            }
            resultLength = results.length();
            for (int i = 0; i < resultLength; i++) {
                result = results.getJSONObject(i);
                String faultIdStr = result.getString(KEY_FAULTID);
                String adviceIdStr = result.getString(KEY_ADVICEID);
                String packageName = result.getString(KEY_PACKAGE_NAME);
                String appName = Utils.getProgramNameByPackageName(mContext, packageName);
                // A null or empty mSingleAppPackage keeps all packages. The app name is looked up
                // even for entries this filter drops.
                if (NullUtil.isNull(mSingleAppPackage) || mSingleAppPackage.equals(packageName)) {
                    // faultid and adviceid arrive as strings and must parse as integers.
                    AppCrashBean appCrashBean = new AppCrashBean(Integer.parseInt(faultIdStr),
                            Integer.parseInt(adviceIdStr));
                    appCrashBean.setAppName(appName);
                    appCrashBean.setPackageName(packageName);
                    mThirdAppGmsResults.add(appCrashBean);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseResult: JSONException");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
    }

    /**
     * Determine the detection result.
     */
    private void dealDetectResult() {
        Log.i(TAG, "saveResult");
        // A failed query keeps -1 whatever the result list holds.
        if (mResult == -1) {
            Log.i(TAG, "network response failed");
            return;
        }
        // Otherwise the result is 1 if the server named at least one fault for the kept packages,
        // else 0.
        if (NullUtil.isNull(mThirdAppGmsResults)) {
            mResult = 0;
        } else {
            mResult = 1;
        }
    }

    /**
     * Appends arguments, preceded by a comma unless the builder is empty, and returns the full
     * text so far. For example, builder "a" with "b" returns "a,b".
     */
    private String spliceString(StringBuilder stringBuilder, String arguments) {
        if (stringBuilder.length() > 0) {
            stringBuilder.append(SPLIT);
            stringBuilder.append(arguments);
        } else {
            stringBuilder.append(arguments);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the field's own list, not a copy, so a later detection on this object changes what
     * callers hold.
     */
    public List<AppCrashBean> getAppGmsResults() {
        return mThirdAppGmsResults;
    }
}

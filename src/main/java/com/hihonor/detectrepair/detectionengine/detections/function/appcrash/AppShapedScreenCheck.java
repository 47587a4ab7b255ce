/*
 * Checks whether one installed app's screen-shape settings on this device match the values a
 * remote service expects, and records a result item for each mismatch. startDetection first
 * requires shaped-screen support and a network connection. It then builds a JSON query from the
 * package name, app version, system version, phone type and detection scene, encodes it as
 * URL-safe Base64 and uploads it. ResponseCallBack parses each returned rule and compares it with
 * the local fold-screen aspect ratio, notch mode or full-screen maximum ratio, depending on what
 * kind of screen the device has. saveResult runs right after the upload call returns and hands the
 * items gathered in mResultItems to the result saver chosen by the detect flag, while mResult
 * carries -1 for an unsupported check or a failed response.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.util.NoExtAPIException;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppShapedScreenCheck {
    private static final String TAG = AppShapedScreenCheck.class.getSimpleName();

    /**
     * Notch modes as returned by PackageManagerEx.getAppUseNotchMode; getLocalNotchScreenState
     * maps 0, 1 and 2 to the strings auto, show and hide.
     */
    private static final int APP_NOTCH_SCREEN_AUTO = 0;

    private static final int APP_NOTCH_SCREEN_SHOW = 1;

    private static final int APP_NOTCH_SCREEN_HIDE = 2;

    /**
     * A maximum aspect ratio of 0 is treated as unset, and compareAppDisplayedFullScreen replaces
     * it with 16:9.
     */
    private static final float SCREEN_ASPECT_RATIO_INIT = 0;

    /**
     * Fallback device ratio, used when WindowManagerEx.getDeviceMaxRatio cannot be called.
     */
    private static final float PRODUCT_FULL_SCREEN_ASPECT_RATIO = 2;

    private static final String EMPTY_STRING = "";

    private static final int PARAMS_MAP_SIZE = 1;

    /**
     * Rule values from the server are matched against these strings with case-sensitive equals, so
     * the server's spelling must match exactly.
     */
    private static final String NOTCH_SCREEN_STATE_AUTO = "auto";

    private static final String NOTCH_SCREEN_STATE_SHOW = "show";

    private static final String NOTCH_SCREEN_STATE_HIDE = "hide";

    private static final String FULL_SCREEN_STATE_ON = "on";

    private static final String FULL_SCREEN_STATE_OFF = "off";

    /**
     * Fold-screen states: getAppDisplayScale returns 16:9 or 4:3 only when minAspectRatio equals
     * the matching float, and full otherwise.
     */
    private static final String FOLD_SCREEN_STATE_FULL = "full";

    private static final String FOLD_SCREEN_STATE_FIT_SCREEN_DIS = "16:9";

    private static final String FOLD_SCREEN_STATE_FIT_ASPECT = "4:3";

    /**
     * 16 / 9.0f is about 1.7778; the 9.0f divisor forces float division, because 16 / 9 in int
     * arithmetic would give 1.
     */
    private static final float FIT_SCREEN_DIS = 16 / 9.0f;

    private static final float ASPECT_RATIO = 4 / 3.0f;

    /**
     * Tolerance for comparing the app's maximum ratio with the device's: values that differ by
     * less than 0.000001 count as equal.
     */
    private static final float EPSINON = 0.000001f;

    /**
     * Repair-advice keys that addResultItem attaches to each item, one key for each kind of
     * setting checked.
     */
    private static final String REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY = "REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY";

    private static final String REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY = "REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY";

    private static final String REPAIR_SETTINGS_APP_DISPLAY_RATIO = "REPAIR_SETTINGS_APP_DISPLAY_RATIO";

    /**
     * Keys of the JSON query built in convertDataToJson.
     */
    private static final String KEY_APPVERSION_NAME = "appVer";

    private static final String KEY_PACKAGE_NAME = "packageName";

    private static final String KEY_PRODUCT_VERSION = "productVer";

    private static final String KEY_PRODUCT = "product";

    private static final String KEY_TYPE = "type";

    private static final String KEY_SCENES = "scenes";

    private static final int INIT_ARRAY_CAPACITY = 3;

    private static final String TYPE_QUERY_THIRD_PARTY = "3";

    /**
     * Rule types in the server response; a rule is acted on only when ShapeScreenUtil reports the
     * matching kind of device.
     */
    private static final String FOLDSCREEN = "FoldScreen";

    private static final String NOTCHSCREEN = "NotchScreen";

    private static final String FULLSCREEN = "FullScreen";

    /**
     * Keys read from each entry of the response's data array and from each rule inside it.
     */
    private static final String KEY_RULE = "rule";

    private static final String KEY_VALUE = "value";

    /**
     * Scene strings sent in the scenes field; initDetectType chooses one from the detect flag.
     */
    private static final String REMOTE_DETECT = "remote";

    private static final String SIDE_DETECT = "field";

    private static final String SELF_DETECT = "self";

    /**
     * Scene string for the query; it is empty for an unknown detect flag.
     */
    private String mDetectType;

    private Context mContext;

    private HttpsNetworkConnector mNetworkConnector;

    private String mPackageName;

    /**
     * Also selects which result saver receives the items in saveResult.
     */
    private int mDetectFlag;

    /**
     * Items added by the response callback during one detection; saveResult passes them on.
     */
    private List<ResultItem> mResultItems;

    private String mModule;

    /**
     * -1 when the check is unsupported, the server reports a non-success status or the network
     * call fails; saveResult sets 0 in every other case.
     */
    private int mResult;

    /**
     * Construction method
     *
     * @param context Context
     * @param detectFlag Detect invoker, on site(field), remote or self hand
     */
    public AppShapedScreenCheck(Context context, int detectFlag, String module, String packageName) {
        this.mContext = context;
        this.mDetectFlag = detectFlag;
        this.mPackageName = packageName;
        this.mModule = module;
        // The field is null in a new instance, so each check creates its own connector.
        if (mNetworkConnector == null) {
            mNetworkConnector = new HttpsNetworkConnector(context);
        }
        mResultItems = new ArrayList<>(INIT_ARRAY_CAPACITY);
        initDetectType(detectFlag);
    }

    /**
     * init detect type. The type is used as the "scence" field for the software configuration rule
     * query.
     *
     * @param detectFlag Flag for detect type. "field", "remote" or "self".
     */
    private void initDetectType(int detectFlag) {
        // Flag 0 maps to self, 1 to remote and 2 to field; any other value leaves the scene empty.
        switch (detectFlag) {
            case 0:
                this.mDetectType = SELF_DETECT;
                break;
            case 1:
                this.mDetectType = REMOTE_DETECT;
                break;
            case 2:
                this.mDetectType = SIDE_DETECT;
                break;
            default:
                this.mDetectType = EMPTY_STRING;
                break;
        }
    }

    /**
     * Interface to startup shaped screen check detection
     */
    public int startDetection() {
        Log.d(TAG, "startDetection");
        // An unsupported device returns -1 without querying or saving anything.
        if (!ShapeScreenUtil.isSupportCheck()) {
            Log.d(TAG, "shaped screen detection is not supported");
            mResult = -1;
            return mResult;
        }
        // Without a network the query is skipped, but saveResult still runs, so mResult becomes 0
        // and no items are saved.
        if (Utils.isNetworkConnected(mContext)) {
            getShapeScreenCheckResult();
        } else {
            Log.d(TAG, "No network!");
        }
        saveResult();
        return mResult;
    }

    private void getShapeScreenCheckResult() {
        try {
            String data = getThirdAppInfo();
            // Stops before the upload when no query could be built, for example when the app is
            // not installed.
            if (NullUtil.isNull(data)) {
                Log.d(TAG, "result is null");
                return;
            }
            // URL_SAFE replaces + and / with - and _, NO_WRAP drops line breaks and NO_PADDING
            // drops the trailing '=', so the whole query travels as one form parameter.
            byte[] encodeBase = Base64.encode(data.getBytes("utf-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String uploadString = new String(encodeBase, "UTF-8");
            Map<String, String> paramMap = new HashMap<>(PARAMS_MAP_SIZE);
            paramMap.put("content", uploadString);
            // ResponseCallBack fills mResultItems and may set mResult to -1; only what it has done
            // by the time this call returns is seen by saveResult.
            mNetworkConnector.syncUpload("/thirdData/getThirdData", paramMap,
                new ResponseCallBack());
        } catch (SocketTimeoutException | UnsupportedEncodingException exception) {
            Log.e(TAG, "Socket Timeout Exception or UnsupportedEncodingException");
        }
    }

    /**
     * get package name, app current version, type
     *
     * @return json format message
     */
    public String getThirdAppInfo() {
        // An uninstalled package yields an empty string, which getShapeScreenCheckResult treats as
        // nothing to query.
        if (!Utils.isAppInstalled(mContext, mPackageName)) {
            return EMPTY_STRING;
        }
        String appVersionName = Utils.getAppCurrentVersionName(mContext, mPackageName);
        return convertDataToJson(appVersionName);
    }

    /**
     * Encapsulating the third party app query message
     *
     * @param appVersion : app current version
     * @return JSONObject format message
     */
    public String convertDataToJson(String appVersion) {
        String result = EMPTY_STRING;
        // Returns an empty string rather than partial JSON when either value is missing.
        if (NullUtil.isNull(mPackageName) || NullUtil.isNull(appVersion)) {
            Log.d(TAG, "packageName or appVersion is null.");
            return result;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_APPVERSION_NAME, appVersion);
            jsonObject.put(KEY_PACKAGE_NAME, mPackageName);
            jsonObject.put(KEY_PRODUCT_VERSION, DeviceInfo.getSystemVersion());
            jsonObject.put(KEY_PRODUCT, Utils.getPhoneType());
            jsonObject.put(KEY_TYPE, TYPE_QUERY_THIRD_PARTY);
            jsonObject.put(KEY_SCENES, mDetectType);
        } catch (JSONException exception) {
            // After an exception, the keys put so far stay in the object, and that object is still
            // returned.
            Log.e(TAG, "convertDataToJson : JSONException");
        }
        return jsonObject.toString();
    }

    private void saveResult() {
        // A result of -1 skips saving entirely, so any items gathered are dropped.
        if (mResult == -1) {
            Log.i(TAG, "network response failed");
            return;
        }
        // Any other outcome is reported as 0, and the gathered items go to the saver for
        // mDetectFlag under mModule.
        mResult = 0;
        for (ResultItem item : mResultItems) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
        }
    }

    public int getResult() {
        return mResult;
    }

    /**
     * An inner class, so it can write mResult and, through parseDataResult, add to mResultItems of
     * the enclosing check.
     */
    private class ResponseCallBack implements HttpCallBack {
        @Override
        public void succ(String data) {
            // An empty body leaves mResult unchanged.
            if (data == null || data.isEmpty()) {
                Log.d(TAG, "receive empty message from server...");
                return;
            }

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                String resultStatus = jsonObject.getString(
                    "status");
                // The status is compared ignoring case, so Succ or SUCC both lead to parsing; any
                // other status sets -1, and a missing status key throws and is only logged.
                if ("Succ".equalsIgnoreCase(resultStatus)) {
                    parseDataResult(jsonObject);
                } else {
                    mResult = -1;
                }
            } catch (JSONException exception) {
                Log.e(TAG, "Json parsing exception");
            }
        }

        @Override
        public void fail(NetError error) {
            mResult = -1;
            Log.i(TAG, "network exception");
        }
    }

    /**
     * parse the data result to get some critical fields
     *
     * @param jsonObject data result json object
     */
    private void parseDataResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.d(TAG, "jsonObject is null");
            return;
        }

        try {
            // getJSONArray throws when data is missing or is not an array, which ends parsing for
            // the whole response.
            JSONArray data = jsonObject.getJSONArray("data");
            if (null == data || data.length() == 0) {
                Log.d(TAG, "No fault");
                return;
            }
            int size = data.length();
            // Each rule of each data entry is compared on its own, so one response can add several
            // items.
            for (int index = 0; index < size; index++) {
                JSONObject dataJsonObject = data.getJSONObject(index);
                // The catch is outside both loops, so an entry without a rule array throws and
                // stops all the entries after it.
                JSONArray ruleArray = dataJsonObject.getJSONArray(KEY_RULE);
                if (null == ruleArray || ruleArray.length() == 0) {
                    continue;
                }
                int jsonArraySize = ruleArray.length();
                for (int secondIndex = 0; secondIndex < jsonArraySize; secondIndex++) {
                    JSONObject ruleObject = ruleArray.getJSONObject(secondIndex);
                    String value = ruleObject.getString(KEY_VALUE);
                    String type = ruleObject.getString(KEY_TYPE);
                    RuleBean ruleBean = new RuleBean(type, value);
                    compareLocalWebConfig(ruleBean);
                }
            }
        } catch (JSONException exception) {
            Log.e(TAG, "parseResult: JSONException");
        }
    }

    private void compareLocalWebConfig(RuleBean ruleBean) {
        if (NullUtil.isNull(ruleBean)) {
            return;
        }
        // The three types differ, so each rule triggers at most one comparison; a rule for a
        // screen kind the device lacks is ignored.
        if (ShapeScreenUtil.isFoldScreenDevice() && FOLDSCREEN.equals(ruleBean.getType())) {
            compareAppDisplayScale(ruleBean);
        }
        if (ShapeScreenUtil.isNotchScreenDevice() && NOTCHSCREEN.equals(ruleBean.getType())) {
            compareAppTopDisplay(ruleBean);
        }
        if (ShapeScreenUtil.isFullScreenDevice() && FULLSCREEN.equals(ruleBean.getType())) {
            compareAppDisplayedFullScreen(ruleBean);
        }
    }

    /**
     * check whether app is display as its expected display scale.
     */
    private void compareAppDisplayScale(RuleBean ruleBean) {
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo packageInfo;
        try {
            // Throws NameNotFoundException when the package cannot be found, which skips this
            // comparison.
            packageInfo = pm.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
            // The app's minAspectRatio gives the local state through getAppDisplayScale; for
            // example 4 / 3.0f gives 4:3, while 0 or any other ratio gives full.
            float aspectRatio = PackageManagerEx.getApplicationAspectRatio(packageInfo.packageName,
                "minAspectRatio");
            Log.d(TAG, "aspect : " + aspectRatio);
            String localConfigState = getAppDisplayScale(aspectRatio);
            String webConfigState = ruleBean.getValue();
            Log.d(TAG, "fold screen localConfigState : " +
                localConfigState + ",webConfigState : " + webConfigState);
            // Equal states add nothing. Otherwise the server value alone picks the ids: a server
            // value of 16:9 with a local full adds the 847002010 pair, and an unknown server value
            // adds nothing.
            if (webConfigState.equals(localConfigState)) {
                return;
            }

            // start fold screen compare case by case
            if (webConfigState.equals(FOLD_SCREEN_STATE_FULL)) {
                addResultItem("847002009",
                    "547002009", REPAIR_SETTINGS_APP_DISPLAY_RATIO);
            }

            if (webConfigState.equals(FOLD_SCREEN_STATE_FIT_SCREEN_DIS)) {
                addResultItem("847002010",
                    "547002010", REPAIR_SETTINGS_APP_DISPLAY_RATIO);
            }

            if (webConfigState.equals(FOLD_SCREEN_STATE_FIT_ASPECT)) {
                addResultItem("847002011",
                    "547002011",
                    REPAIR_SETTINGS_APP_DISPLAY_RATIO);
            }
            // end fold screen compare local/web configure
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "can not find app package name or app already uninstall");
        }
    }

    /**
     * check app display fullScreen mode as its expected setting or not.
     */
    private void compareAppDisplayedFullScreen(RuleBean ruleBean) {
        // A maximum of 0 becomes 16/9, so an app with no setting counts as full screen only if the
        // device ratio is also about 1.7778.
        float aspect = PackageManagerEx.getApplicationMaxAspectRatio(mPackageName);
        Log.d(TAG, "maxAspectRatio : " + aspect);
        if (aspect == SCREEN_ASPECT_RATIO_INIT) {
            aspect = FIT_SCREEN_DIS;
        }
        float screenAspect = getHwDeviceMaxRatio();
        String webConfigState = ruleBean.getValue();
        // Example: an app ratio of 2.0 against a device ratio of 2.0 gives on; 16/9 against 2.0
        // differs by about 0.222 and gives off.
        String localConfigState = Math.abs(aspect - screenAspect) < EPSINON ? FULL_SCREEN_STATE_ON
            : FULL_SCREEN_STATE_OFF;
        Log.d(TAG, "full screen webConfigState : " +
            webConfigState + ",localConfigState : " + localConfigState);
        if (webConfigState.equals(localConfigState)) {
            return;
        }

        // Only the server value picks the item, and a server value other than on or off adds
        // nothing.
        if(FULL_SCREEN_STATE_OFF.equals(webConfigState)) {
            addResultItem("847002001", "547002001",
                    REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY);
            return;
        }

        if (FULL_SCREEN_STATE_ON.equals(webConfigState)) {
            addResultItem("847002002", "547002002",
                    REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY);
        }
    }

    private void addResultItem(String faultId, String adviceId, String key) {
        List<String> faultExtraPara = new ArrayList<>(INIT_ARRAY_CAPACITY);
        // The app's display name is the only extra parameter of the fault text.
        String appName = Utils.getProgramNameByPackageName(mContext, mPackageName);
        faultExtraPara.add(appName);
        ResultItem resultItem = new ResultItem(faultId, faultExtraPara);
        resultItem.setAdviceId(adviceId);
        // The advice carries the repair key with an empty value, and every shaped-screen item gets
        // level 3.
        resultItem.addRepairAdvice(key, EMPTY_STRING);
        resultItem.setLevel(3);
        mResultItems.add(resultItem);
    }

    /**
     * get device's max screen aspect ratio by wms
     *
     * @return float
     */
    public float getHwDeviceMaxRatio() {
        // Starts at 2, so a device without the extension API, or without this method, still gets a
        // ratio.
        float screenAspect = PRODUCT_FULL_SCREEN_ASPECT_RATIO;
        try {
            screenAspect = WindowManagerEx.getDeviceMaxRatio();
        } catch (NoExtAPIException exception) {
            Log.e(TAG, "NoExtAPIException");
        } catch (NoSuchMethodError error) {
            Log.e(TAG, "NoSuchMethodError");
        }
        return screenAspect;
    }

    private void compareAppTopDisplay(RuleBean ruleBean) {
        // The notch mode becomes auto, show, hide, or an empty string for an unknown mode.
        int notchMode = PackageManagerEx.getAppUseNotchMode(mPackageName);
        String localConfigState = getLocalNotchScreenState(notchMode);
        String webConfigState = ruleBean.getValue();
        Log.d(TAG, "notch screen webConfigState : " +
            webConfigState + ", localConfigState : " + localConfigState);
        // Each of the six ordered pairs of two different known states adds its own fault and
        // advice ids; a pair that includes an empty or unknown state adds nothing.
        if (webConfigState.equals(localConfigState)) {
            return;
        }

        // start compare notch screen case by case
        if (webConfigState.equals(NOTCH_SCREEN_STATE_AUTO) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_SHOW)) {
            addResultItem("847002005", "547002005",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
            return;
        }

        if (webConfigState.equals(NOTCH_SCREEN_STATE_AUTO) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_HIDE)) {
            addResultItem("847002007", "547002007",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
            return;
        }

        if (webConfigState.equals(NOTCH_SCREEN_STATE_SHOW) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_HIDE)) {
            addResultItem("847002008", "547002008",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
            return;
        }

        if (webConfigState.equals(NOTCH_SCREEN_STATE_SHOW) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_AUTO)) {
            addResultItem("847002003", "547002003",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
            return;
        }

        if (webConfigState.equals(NOTCH_SCREEN_STATE_HIDE) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_SHOW)) {
            addResultItem("847002006", "547002006",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
            return;
        }

        if (webConfigState.equals(NOTCH_SCREEN_STATE_HIDE) &&
                localConfigState.equals(NOTCH_SCREEN_STATE_AUTO)) {
            addResultItem("847002004", "547002004",
                    REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY);
            // end compare notch screen local/web configure
        }
    }

    /**
     * get app display scale by the aspect ratio.
     *
     * @param aspectRatio float
     * @return a specific app display scale. If there is no aspect ratio,
     *         the default string is "full".
     */
    public String getAppDisplayScale(float aspectRatio) {
        String appDisplayScale = FOLD_SCREEN_STATE_FULL;
        // The floats are compared exactly, so only a ratio stored as the same float as 16 / 9.0f
        // or 4 / 3.0f matches; any other ratio, including 0, falls through to full.
        if (aspectRatio == FIT_SCREEN_DIS) {
            appDisplayScale = FOLD_SCREEN_STATE_FIT_SCREEN_DIS;
        } else if (aspectRatio == ASPECT_RATIO) {
            appDisplayScale = FOLD_SCREEN_STATE_FIT_ASPECT;
        } else {
            appDisplayScale = FOLD_SCREEN_STATE_FULL;
        }
        return appDisplayScale;
    }

    /**
     * Modes other than 0, 1 and 2 give an empty string, which matches none of the cases in
     * compareAppTopDisplay.
     */
    public String getLocalNotchScreenState(int notchMode) {
        String localConfigState;
        switch (notchMode) {
            case APP_NOTCH_SCREEN_AUTO:
                localConfigState = NOTCH_SCREEN_STATE_AUTO;
                break;
            case APP_NOTCH_SCREEN_SHOW:
                localConfigState = NOTCH_SCREEN_STATE_SHOW;
                break;
            case APP_NOTCH_SCREEN_HIDE:
                localConfigState = NOTCH_SCREEN_STATE_HIDE;
                break;
            default:
                localConfigState = EMPTY_STRING;
                break;
        }
        return localConfigState;
    }
}

/*
 * Collects app crash, no-response and webview crash faults from event records through fault-tree
 * rule callbacks, merges them with GMS and third-party compatibility checks, and records a result
 * code plus fault items with the detect result saver. The constructor builds both compatibility
 * checkers. initAppCrash creates the result maps and a validator that routes tree callbacks to
 * checkAppCrashDetection. startAppCrashDetection runs the "Application" tree with that validator
 * and then the two checkers. saveResult or saveResultForSingleAppDetection then classifies
 * everything, so calls must follow that order. Rule parameters parsed from each callback's JSON
 * are kept in fields that the event filters read afterwards.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.annotation.SuppressLint;
import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.AppResult;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCrashDetection {
    private static final String TAG = "AppCrashDetection";

    // 847001042: APP crash. 847001043: APP no response. 847001025: webview crash
    private static final String FAULT_ID_CRASH = "847001042";
    private static final String FAULT_ID_NO_RESPONSE = "847001043";
    private static final String WEBVIEW_FAULT_ID_CRASH = "847001025";

    /**
     * Select which map saveAppCrashBeans writes into: the app crash map or the webview map.
     */
    private static final String APP_CRASH_TYPE = "APP_CRASH_TYPE";
    private static final String WEBVIEW_CRASH_TYPE = "WEBVIEW_CRASH_TYPE";

    private static final String COMMA_DELIMITER = ",";
    private static final String EVENTID = "EventId";
    private static final String DAY = "Day";
    private static final String TIMES = "Times";
    private static final String EMPTY_STRING = "";
    private static final String TREE_TAG = "Application";
    /**
     * Initial capacity for the small lists and for the app crash map; the webview map starts at
     * NUMBER_APP_SIZE.
     */
    private static final int INIT_ARRAY_CAPACITY = 3;
    private static final int NUMBER_APP_SIZE = 16;

    private Context mContext;
    private FaultTreeInstance mFtInstance;
    private InterfaceRuleValidator mInterfaceRuleValidator;
    /**
     * Keyed by app name followed by fault id, so the same app under crash and no-response faults
     * keeps two entries.
     */
    private Map<String, AppCrashBean> mResultAppCrashBeans;
    private ThirdAppCompatibilityCheck mThirdAppCompatibilityCheck;
    private AppGmsCompatibilityCheck mAppGmsCompatibilityCheck;
    private TaskListenerInterface mTaskListenerInterface;
    /**
     * These four fields are overwritten by every rule callback that parses its JSON, so the
     * filters always use the most recent rule's values.
     */
    private int mTimesThreshold;
    private String mAppType;
    private String mF1Name;
    private String mFgValue;
    private Map<String, AppCrashBean> mWebViewResults;
    /**
     * -1 when there is no usable data, 0 when no fault was found, 1 when at least one fault was
     * recorded.
     */
    private int mResult;
    private int mDetectFlag;
    private String mModule;
    /**
     * Only assigned when the fault tree runs in startAppCrashDetection; otherwise it stays false,
     * which lets saveResult reach the -1 branch.
     */
    private boolean mIsHasDbData;
    private int mAppGmsCheckResult;

    /**
     * When set, only beans whose package name equals it are kept by saveAppCrashBeans.
     */
    private String mSingleAppPackage;

    /**
     * constructor
     *
     * @param context context
     * @param detectFlag detectFlag
     * @param faultTreeInstance faultTreeInstance
     * @param module module
     * @param singleAppPackage 单个APP检测的包名
     */
    @SuppressLint("UseSparseArrays")
    public AppCrashDetection(Context context, int detectFlag, FaultTreeInstance faultTreeInstance, String module,
        String singleAppPackage) {
        mFtInstance = faultTreeInstance;
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = module;
        mSingleAppPackage = singleAppPackage;

        // Both checkers are built here rather than in initAppCrash, so they exist before any init
        // and are not recreated by a later one.
        mAppGmsCompatibilityCheck = new AppGmsCompatibilityCheck(mContext, mDetectFlag, mFtInstance,
            mSingleAppPackage);
        mThirdAppCompatibilityCheck = new ThirdAppCompatibilityCheck(mContext, mSingleAppPackage);
    }

    /**
     * init AppCrashDetection
     *
     * @param taskListenerInterface taskListenerInterface
     */
    public void initAppCrash(TaskListenerInterface taskListenerInterface) {
        // Must run before startAppCrashDetection and saveResult, which read these maps; calling it
        // again discards earlier results.
        mResultAppCrashBeans = new HashMap<>(INIT_ARRAY_CAPACITY);
        mWebViewResults = new HashMap<>(NUMBER_APP_SIZE);
        mTaskListenerInterface = taskListenerInterface;
        // Only the fault-id overload reports faults; the single-argument overload always answers
        // false, so rules evaluated through it never match here.
        mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String param, String mFaultId, String mAdviceId) {
                return checkAppCrashDetection(param, mFaultId, mAdviceId);
            }

            @Override
            public boolean validateFault(String ftParam) {
                return false;
            }
        };
        Log.d(TAG, "init finish ...");
    }

    /**
     * check third part application compatibility
     */
    public void startAppCrashDetection() {
        // detect flag 1 or 2, or not a final test: run the fault tree rules with this validator
        if (mDetectFlag == 1
            || mDetectFlag == 2 || !DetectHelper.isFinalTest()) {
            // The validator is attached only for this tree run and cleared afterwards, so later
            // runs on the same tree instance do not call back into this object.
            mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mFtInstance.getNormalDetectionResult(TREE_TAG);
            mIsHasDbData = ObtainEvent.isCheckEventDb(mContext);
            Log.d(TAG, "use monitor check is " + mIsHasDbData);
            mFtInstance.setInterfaceRuleValidator(null);
        }
        // The GMS and third-party checks run on every call, whether or not the fault tree branch
        // ran.
        mAppGmsCheckResult = mAppGmsCompatibilityCheck.startDetection();
        mThirdAppCompatibilityCheck.startDetection(mTaskListenerInterface);
    }

    /**
     * app compatibility check callback method
     *
     * @param param param is json parameter
     * @param faultId faultId
     * @param adviceId adviceId
     * @return check success or failure
     */
    public boolean checkAppCrashDetection(String param, String faultId, String adviceId) {
        List<AppCrashBean> results = null;
        // Results are saved before the single-package filter, so the returned value reflects every
        // matching app, not only the selected package.
        if (FAULT_ID_CRASH.equals(faultId) || FAULT_ID_NO_RESPONSE.equals(faultId)) {
            results = getAppCrashBeanForAppCrash(param, faultId, adviceId);
            saveAppCrashBeans(results, APP_CRASH_TYPE);
        } else if (WEBVIEW_FAULT_ID_CRASH.equals(faultId)) {
            // webview crashes are only collected when webview is not enabled
            if (!AppCrashHelper.webViewIsEnabled(mContext)) {
                // When webview is enabled, results stays null and the method reports no fault.
                results = getAppCrashBeanForWebViewCrash(param, faultId, adviceId);
                saveAppCrashBeans(results, WEBVIEW_CRASH_TYPE);
            }
        } else {
            // Fault ids other than the three handled ones are not collected and never report a
            // fault.
            return false;
        }
        return !NullUtil.isNull(results);
    }

    /**
     * get App crash list
     *
     * @param param fault param
     * @param faultId fault id
     * @param adviceId repair id
     * @return List<AppCrashBean> apps beans
     */
    public List<AppCrashBean> getAppCrashBeanForAppCrash(String param, String faultId, String adviceId) {
        // Parsing the rule here also sets mTimesThreshold and mAppType, which the loop and the
        // threshold filter below depend on.
        List<Event> events = getEventsFromHiview(param);
        List<AppCrashBean> results = new ArrayList<>(INIT_ARRAY_CAPACITY);
        if (NullUtil.isNull(events)) {
            Log.i(TAG, "events is null");
            return results;
        }

        for (Event event : events) {
            // addAppCrashBean merges beans by app name and counts repeats; three matching events
            // for one app give one bean with occurred times 3.
            if (AppCrashHelper.isRuleForAppCrash(mContext, event.getParam(), mAppType)) {
                AppCrashHelper.addAppCrashBean(results,
                    AppCrashHelper.getAppCrashBean(mContext, faultId, adviceId, event));
            }
        }

        // Beans with fewer occurrences than the threshold are dropped: with Times 3 the bean above
        // is kept, with Times 4 it is removed. A missing Times reads as 0 and removes nothing.
        AppCrashHelper.screenOutGreaterThreeTimes(results, mTimesThreshold);
        return results;
    }

    /**
     * get webview App crash list
     *
     * @param param fault param
     * @param faultId fault id
     * @param adviceId repair id
     * @return List<AppCrashBean> apps beans
     */
    public List<AppCrashBean> getAppCrashBeanForWebViewCrash(String param, String faultId, String adviceId) {
        // Unlike the app crash path, events are not merged by app and no threshold is applied;
        // repeats for one app are collapsed later by key in saveAppCrashBeans.
        List<Event> events = getEventsFromDb(param);
        List<AppCrashBean> results = new ArrayList<>(INIT_ARRAY_CAPACITY);
        if (NullUtil.isNull(events)) {
            Log.i(TAG, "webview events is null");
            return results;
        }

        for (Event event : events) {
            if (AppCrashHelper
                .isRuleForWebViewAppCrash(mContext, event.getParam(), mAppType, mF1Name, mFgValue)) {
                results.add(AppCrashHelper.getAppCrashBean(mContext, faultId, adviceId, event));
            }
        }
        return results;
    }

    private List<Event> getEventsFromHiview(String param) {
        List<Event> events = new ArrayList<>(INIT_ARRAY_CAPACITY);
        try {
            JSONObject object = new JSONObject(param);
            // id Of App crash event
            int eventId = object.optInt(EVENTID);
            int day = object.optInt(DAY);
            mTimesThreshold = object.optInt(TIMES);
            mAppType = object.getString(AppCrashHelper.APPTYPE);
            events = ObtainEvent.getEventListAll(mContext, eventId, day);
        } catch (JSONException e) {
            Log.d(TAG, "JSONException");
        }
        return events;
    }

    private List<Event> getEventsFromDb(String param) {
        List<Event> events = new ArrayList<>(INIT_ARRAY_CAPACITY);
        try {
            JSONObject object = new JSONObject(param);

            // All three string fields are required; if one is missing, the method returns an empty
            // list.
            mFgValue = object.getString(AppCrashHelper.FG);
            mAppType = object.getString(AppCrashHelper.APPTYPE);
            mF1Name = object.getString(AppCrashHelper.F1NAME);

            // EventId holds a comma-separated list, so "12,34" runs two queries over the same day
            // window and joins their events. A non-numeric entry stops the loop, and events
            // already added are still returned.
            String[] eventIds = object.getString(EVENTID).split(COMMA_DELIMITER);
            int day = object.optInt(DAY);
            for (String eventIdStr : eventIds) {
                // id Of webView crash event
                int eventId = Integer.parseInt(eventIdStr);
                events.addAll(ObtainEvent.getEventListAll(mContext, eventId, day));
            }
        } catch (JSONException e) {
            Log.d(TAG, "getEventsFromDb JSONException");
        } catch (NumberFormatException e) {
            Log.d(TAG, "getEventsFromDb NumberFormatException");
        }
        return events;
    }

    /**
     * Skips nulls, applies the single-package filter, and keeps the first bean seen for each key
     * in the map chosen by type.
     */
    private void saveAppCrashBeans(List<AppCrashBean> results, String type) {
        if (NullUtil.isNull(results)) {
            return;
        }
        for (AppCrashBean bean : results) {
            String key = bean.getAppName() + bean.getFaultId();
            if (!NullUtil.isNull(mSingleAppPackage) && !mSingleAppPackage.equals(bean.getPackageName())) {
                continue;
            }
            if (APP_CRASH_TYPE.equals(type)) {
                if (!mResultAppCrashBeans.containsKey(key)) {
                    mResultAppCrashBeans.put(key, bean);
                }
            } else if (WEBVIEW_CRASH_TYPE.equals(type)) {
                if (!mWebViewResults.containsKey(key)) {
                    mWebViewResults.put(key, bean);
                }
            } else {
                Log.i(TAG, "crashType not in APP_CRASH_TYPE and WEBVIEW_CRASH_TYPE");
            }
        }
    }

    /**
     * save detect result component
     *
     * @param isTimeOut isTimeOut
     */
    public void saveResult(boolean isTimeOut) {
        // -1 requires no event database data, no timeout and a GMS check result of -1; a timeout
        // always moves the decision to the other two branches.
        if (!mIsHasDbData && !isTimeOut && mAppGmsCheckResult == -1) {
            mResult = -1;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(mModule, -1);
        } else if (mResultAppCrashBeans.isEmpty() && mThirdAppCompatibilityCheck.getCompatibility()
            && mWebViewResults.isEmpty() && mAppGmsCompatibilityCheck.getAppGmsResults().isEmpty()) {
            mResult = 0;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(mModule, 0);
        } else {
            mResult = 1;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(mModule, 1);
            // Fault details are written only when a fault was found.
            saveResultToXml();
        }
    }

    /**
     * single app detection: sets the result without updating the result of the test item
     *
     * @param isTimeOut handle app check timeout
     */
    public void saveResultForSingleAppDetection(boolean isTimeOut) {
        // Same classification as saveResult, but the test item result is not updated; fault
        // details are still written when the result is 1.
        if (!mIsHasDbData && !isTimeOut && mAppGmsCheckResult == -1) {
            mResult = -1;
        } else if (mResultAppCrashBeans.isEmpty() && mThirdAppCompatibilityCheck.getCompatibility()
            && mWebViewResults.isEmpty() && mAppGmsCompatibilityCheck.getAppGmsResults().isEmpty()) {
            mResult = 0;
        } else {
            mResult = 1;
            saveResultToXml();
        }
    }

    /**
     * Writes third-party, webview and GMS faults first, collecting their app names, then writes
     * plain crash beans only for apps not already listed, so an app is not reported twice.
     */
    private void saveResultToXml() {
        List<String> keyOfGmsAndThirdApp = new ArrayList<>();

        List<AppResult> thirdAppUpdateResults = mThirdAppCompatibilityCheck.getThirdAppUpdateResult();
        for (AppResult remainFaultBean : thirdAppUpdateResults) {
            String faultId = remainFaultBean.getFaultId();
            String adviceId = remainFaultBean.getRepairId();
            List<String> appList = remainFaultBean.getFaultExtras();
            int level = remainFaultBean.getLevel();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(mModule, faultId, remainFaultBean.getAdviceId(), level);
            // The repair result is only added when the third-party result carries a repair id; the
            // fault advice is always added.
            if (!NullUtil.isNull(adviceId)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairResult(mModule, faultId, adviceId, EMPTY_STRING, level);
            }
            if (!NullUtil.isNull(appList)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(mModule, faultId, appList, level);
                // Fault extras may hold comma-joined names; splitting them lets the name check
                // below match each app, for example "A,B" gives A and B.
                keyOfGmsAndThirdApp.addAll(getCompatibilityAppNames(appList));
            }
        }

        if (!NullUtil.isNull(mWebViewResults)) {
            for (Map.Entry<String, AppCrashBean> entry : mWebViewResults.entrySet()) {
                AppCrashBean bean = entry.getValue();
                addDetecResult(bean);
                keyOfGmsAndThirdApp.add(bean.getAppName());
            }
        }

        List<AppCrashBean> appCrashGmsBeans = mAppGmsCompatibilityCheck.getAppGmsResults();
        if (!NullUtil.isNull(appCrashGmsBeans)) {
            for (AppCrashBean bean : appCrashGmsBeans) {
                addDetecResult(bean);
                keyOfGmsAndThirdApp.add(bean.getAppName());
            }
        }

        for (Map.Entry<String, AppCrashBean> entry : mResultAppCrashBeans.entrySet()) {
            AppCrashBean bean = entry.getValue();
            // Matching is by app name only, so a crash bean is skipped even if the earlier report
            // for that app used another fault id.
            if (!keyOfGmsAndThirdApp.contains(bean.getAppName())) {
                addDetecResult(bean);
            }
        }
    }

    private List<String> getCompatibilityAppNames(List<String> originalAppNames) {
        List<String> compatibilityAppNames = new ArrayList<>();

        for (String appName : originalAppNames) {
            if (appName.contains(COMMA_DELIMITER)) {
                compatibilityAppNames.addAll(Arrays.asList(appName.split(COMMA_DELIMITER)));
            } else {
                compatibilityAppNames.add(appName);
            }
        }
        return compatibilityAppNames;
    }

    /**
     * Each bean becomes a fault item listing its single app name, with its fault and advice ids as
     * strings and level 1.
     */
    private void addDetecResult(AppCrashBean bean) {
        List<String> fults = new ArrayList<>(INIT_ARRAY_CAPACITY);
        fults.add(bean.getAppName());
        ResultItem item = new ResultItem(String.valueOf(bean.getFaultId()), fults);
        item.setAdviceId(String.valueOf(bean.getAdviceId()));
        item.setLevel(1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
    }

    /**
     * After this the maps are null, so isDetectionSuccess returns false, and initAppCrash must run
     * again before any saveResult call.
     */
    public void resetResources() {
        if (!NullUtil.isNull(mResultAppCrashBeans)) {
            mResultAppCrashBeans.clear();
            mResultAppCrashBeans = null;
        }
        if (!NullUtil.isNull(mWebViewResults)) {
            mWebViewResults.clear();
            mWebViewResults = null;
        }
    }

    /**
     * is detect ok
     *
     * @return true of false
     */
    public boolean isDetectionSuccess() {
        // Unlike the 0 branch of saveResult, this ignores the GMS results and the event database
        // state.
        return mResultAppCrashBeans != null && mWebViewResults != null && mThirdAppCompatibilityCheck != null
            && mResultAppCrashBeans.isEmpty() && mThirdAppCompatibilityCheck.getCompatibility()
            && mWebViewResults.isEmpty();
    }

    public int getResult() {
        return mResult;
    }
}

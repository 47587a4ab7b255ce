/*
 * Runs a fault-tree detection on the "Application" tree and saves what it finds. It first installs
 * a validator on the tree that judges JSON rule content for a fixed set of fault ids. It then
 * reads the tree's normal detection result, turns each reported entry into a level-3 ResultItem,
 * removes the validator and saves the overall result and items through the saver chosen by the
 * detect flag. Each rule holds a package name, an expected boolean condition and, optionally, a
 * url, a permission list or component names. The observed state is compared with that condition.
 * The first rule judged acts as a gate, and its two flags persist for the object's lifetime.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.abroad;

import android.content.Context;
import android.content.pm.PackageManager;

import com.hihonor.detectrepair.detectionengine.utils.GoogleDetectionUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is used to detect google service framework
 */
public class AbroadDetection {
    private static final String TAG = "AbroadDetection";
    private static final String JSON_PKG_NAME = "pkgName";
    private static final String JSON_CONDITION = "condition";
    private static final String JSON_URL = "url";
    private static final String JSON_PERMISSIONS = "permissions";
    private static final String JSON_PERMISSION = "permission";
    private static final String JSON_COMPONENTNAME = "componentName";
    private static final String JSON_COMPONENTNAMES = "componentNames";
    private static final String EMPTY_STRING = "";
    private static final int INIT_ARRAY_CAPACITY = 10;
    private static final int REQUEST_TIMEOUT = 5000;
    private static final String FAULT_ID_SET_GMS = "847001044";
    private static final String FAULT_ID_NETWORK = "847001045";
    private static final String FAULT_ID_SET_TO_MANUAL = "847001046";
    private static final String FAULT_ID_STORAGE_PERMISSIONE = "847001047";
    private static final String FAULT_ID_CALL_PERMISSION = "847001048";
    private static final String FAULT_ID_LOCATION_PERMISSION = "847001049";
    private static final String FAULT_ID_CONTACT_PERMISSION = "847001050";
    private static final String FAULT_ID_CALENDER_PERMISSION = "847001051";
    private static final String FAULT_ID_BODY_SENSOR_PERMISSION = "847001052";
    private static final String FAULT_ID_GSF_IS_DISABLED = "847001053";
    private static final String[] FAULT_ID_ITEMS = {FAULT_ID_SET_GMS, FAULT_ID_NETWORK, FAULT_ID_SET_TO_MANUAL,
            FAULT_ID_STORAGE_PERMISSIONE, FAULT_ID_CALL_PERMISSION, FAULT_ID_LOCATION_PERMISSION,
            FAULT_ID_CONTACT_PERMISSION, FAULT_ID_CALENDER_PERMISSION, FAULT_ID_BODY_SENSOR_PERMISSION,
            FAULT_ID_GSF_IS_DISABLED};

    private static final String TREE_TAG = "Application";

    /**
     * Set to -1 when there is no tree and to 0 once the tree returns a non-empty result list;
     * otherwise it keeps its previous value.
     */
    private int mResult;
    private Context mContext;
    private InterfaceRuleValidator mInterfaceRuleValidator;
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    private FaultTreeInstance mFaultTreeInstance;
    private String mModule;
    /**
     * Level-3 items built from the tree's results; saveResult writes each one as a fault item.
     */
    private List<ResultItem> mFoundAbnormalList = new ArrayList<>(INIT_ARRAY_CAPACITY);
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(INIT_ARRAY_CAPACITY);
    /**
     * True once the first judged rule's install check matched its condition; after that, every
     * later rule returns false.
     */
    private boolean isGms;
    /**
     * Set on the first judged rule whether or not it matched, so the gate branch runs only once
     * per object.
     */
    private boolean isGmsChecked;
    private final int mDetectFlag;

    /**
     * Creates the detection for the given fault tree.
     *
     * @param context Context
     * @param detectFlag detectFlag
     * @param tree FaultTreeInstance
     */
    public AbroadDetection(Context context, int detectFlag, FaultTreeInstance tree) {
        isGms = false;
        isGmsChecked = false;
        mDetectFlag = detectFlag;
        mContext = context;
        mFaultTreeInstance = tree;
        mModule = TAG;
    }

    /**
     * Runs the detection on the fault tree and saves the result.
     */
    public void startDetection() {
        if (mFaultTreeInstance != null) {
            Log.i(TAG, "start detection");
            setInterfaceRuleValidator();
            // The validator must be set before getNormalDetectionResult so that the tree
            // evaluation calls back into checkApplicationAbroad; it is cleared afterwards so it
            // does not outlive this run.
            mFaultTreeInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mIncludeTreeInfoResult = mFaultTreeInstance.getNormalDetectionResult(TREE_TAG);
            initClean();
            startAbroadCheck();
            mFaultTreeInstance.setInterfaceRuleValidator(null);
        } else {
            mResult = -1;
        }
        // Runs in both branches, so a missing tree still reports -1 to the saver.
        saveResult();
    }

    private void initClean() {
        mFtaResultList.clear();
        mFoundAbnormalList.clear();
    }

    private void startAbroadCheck() {
        // Replaces the cleared list with the tree's list; a null or empty list ends the check with
        // mResult unchanged.
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        if (NullUtil.isNull(mFtaResultList)) {
            Log.e(TAG, "result list is empty.");
            return;
        }
        mResult = 0;
        Log.d(TAG, "suggestlist NO: " + mFtaResultList.size());
        for (DetectionNormalResult ftaResult : mFtaResultList) {
            String defaultId = ftaResult.getDefaultId();
            List<String> ftaSuggestlist = ftaResult.getSuggestionIds();
            List<String> ftarepairlist = ftaResult.getRepairIds();
            ResultItem resultItem = new ResultItem(defaultId);
            resultItem.setLevel(3);
            // Only the first suggestion id is kept; with no suggestions the advice id is the empty
            // string.
            String suggestId = (NullUtil.isNull(ftaSuggestlist)) ? EMPTY_STRING : ftaSuggestlist.get(0);
            resultItem.setAdviceId(suggestId);

            if (!NullUtil.isNull(ftarepairlist)) {
                for (String item : ftarepairlist) {
                    resultItem.addRepairAdvice(item, EMPTY_STRING);
                }
            }
            mFoundAbnormalList.add(resultItem);
        }
    }

    protected void setInterfaceRuleValidator() {
        // The single-argument form always rejects; only the form with a fault id can report a
        // fault.
        mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String content) {
                return false;
            }

            @Override
            public boolean validateFault(String content, String faultId, String treeId) {
                Log.i(TAG, "fault : " + faultId);
                // Matches on string equality against the ten ids; an unknown or null id gives
                // false without touching the JSON.
                if (Arrays.asList(FAULT_ID_ITEMS).contains(faultId)) {
                    return checkApplicationAbroad(content);
                }
                return false;
            }
        };
    }

    /**
     * Checks the application state described by the given rule content.
     *
     * @param content content
     * @return true if the state matches the expected condition, otherwise false
     */
    public boolean checkApplicationAbroad(String content) {
        boolean result = false;
        try {
            // Malformed content throws JSONException and the rule returns false; missing keys fall
            // back to "" for the package and false for the condition.
            JSONObject expectedData = new JSONObject(content);
            String pkgName = expectedData.optString(JSON_PKG_NAME);
            boolean condition = expectedData.optBoolean(JSON_CONDITION);
            boolean isGmsInstalled = Utils.isGmsInstalled(mContext, pkgName);
            // First call only: for example, with condition true and the package installed, the
            // result is true and isGms is set, so all later rules return false.
            if (!isGms && !isGmsChecked) {
                isGmsChecked = true;
                result = condition == isGmsInstalled;
                if (result) {
                    isGms = true;
                }
            } else {
                // Later rules are judged only when their own package is installed and the first
                // rule did not match; otherwise result stays false.
                if (isGmsInstalled && !isGms && isGmsChecked) {
                    // Key precedence is url, then permissions, then componentNames; content with
                    // none of them falls through to the automatic start check.
                    if (expectedData.has(JSON_URL)) {
                        result = checkNetwork(expectedData);
                    } else if (expectedData.has(JSON_PERMISSIONS)) {
                        result = checkHasPermissions(expectedData);
                    } else if (expectedData.has(JSON_COMPONENTNAMES)) {
                        result = GoogleDetectionUtils.checkComponetEnabled(mContext, expectedData);
                    } else {
                        return GoogleDetectionUtils.checkAutomaticStartManager(pkgName, condition);
                    }
                }
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "checkApplicationAbroad JSONException");
            return false;
        }
        return result;
    }

    /**
     * Checks whether the reachability of the url matches the expected condition.
     *
     * @param expectedData expectedData
     * @return result of checkNetwork
     */
    public boolean checkNetwork(JSONObject expectedData) {
        // A missing condition reads as false, so the check then passes when the url cannot be
        // reached.
        boolean expectedCondition = expectedData.optBoolean(JSON_CONDITION);
        String checkUrl = expectedData.optString(JSON_URL);
        boolean isReachable = GoogleDetectionUtils.isCanReachUrl(checkUrl);
        return expectedCondition == isReachable;
    }

    /**
     * Stops at the first granted entry; an empty list gives false.
     */
    private boolean isHasPermissions(String packageName, List<String> permissionsList) {
        PackageManager pm = mContext.getPackageManager();
        Iterator<String> iterator = permissionsList.iterator();
        while (iterator.hasNext()) {
            if (pm.checkPermission(iterator.next(), packageName) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects "permissions" as an array of objects, each with a "permission" string, for example
     * [{"permission": "..."}].
     */
    private boolean checkHasPermissions(JSONObject jsonObject) {
        String pkgName = jsonObject.optString(JSON_PKG_NAME);
        List<String> permissionsList = new ArrayList<>();
        boolean condition = jsonObject.optBoolean(JSON_CONDITION);

        JSONArray permissionsArray = jsonObject.optJSONArray(JSON_PERMISSIONS);
        int length = permissionsArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject permissionObject = permissionsArray.optJSONObject(i);
            permissionsList.add(permissionObject.optString(JSON_PERMISSION));
        }

        // This is true when at least one listed permission is granted, not all of them.
        boolean isHasAnyPermission = isHasPermissions(pkgName, permissionsList);
        // With condition false and no listed permission granted, this returns true.
        return condition == isHasAnyPermission;
    }

    public int getResult() {
        return mResult;
    }

    private void saveResult() {
        // The module result is written first, then each abnormal item is added under the same
        // module name.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        for (ResultItem item : mFoundAbnormalList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
        }
    }
}

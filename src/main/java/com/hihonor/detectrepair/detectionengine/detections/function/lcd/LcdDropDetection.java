/*
 * Decides whether recent drop events account for an LCD fault by hooking into the LCD fault tree.
 * startCheck installs a validator on the shared FaultTreeInstance, runs the tree, then removes the
 * validator. When the tree calls the validator with the drop fault id, the validator reads a
 * threshold height and material from the tree JSON, loads drop events through ObtainEvent, keeps
 * those with the same material and at least that height, and records pass or fail through
 * DetectResultSaverFactory. The fail path also stores the highest remaining drop as fault
 * parameters.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.lcd;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * lcd drop detection.
 *
 */
public class LcdDropDetection {
    private static final String TAG = "LcdDropDetection";

    private static final String MODULE_NAME = "LcdDropDetection";

    private static final String TREE_NAME = "LCD"; /*Lcd 故障树名称*/

    private static final String DROP_FAULT_ID = "845008001"; /*Lcd 跌落 故障树id*/

    private static final String DROP_ADV_ID = "545008001"; /*Lcd 跌落 建议id*/

    private static final int LIST_INIT_SIZE = 10;

    private static final String UNIT_CM = "cm";

    private static final String EQUAL_TAG = "=";

    private static final int MONITOR_DAYS = 14; /*最近14天检测*/

    /**
     * Passed with MONITOR_DAYS to ObtainEvent.getEventListAll to select the drop events.
     */
    private static final int EVENT_ID = 936005000; /*Lcd 跌落 监控日志Id*/

    private static final String JSON_KEY_HEIGHT = "HEIGHT";

    private static final String JSON_KEY_PITCH = "PITCH";

    private static final String JSON_KEY_ROLL = "ROLL";

    private static final String JSON_KEY_YAW = "YAW";

    private static final String JSON_KEY_MATERIAL = "MATERIAL";

    private static final String EVENT_TIME = "TIME";

    private static final String JSON_KEY_DATA = "data";

    private static final int DROP_RESULT_PASS = 0;

    private static final int DROP_RESULT_FAIL = 1;

    private static final int DROP_RESULT_NA = -1;

    private Context mContext;

    private int mDetectFlag;

    private FaultTreeInstance mFaultTreeInstance;

    /**
     * Only overwritten inside checkFaultTreeAndFaultEvent, so startCheck returns -1 whenever the
     * tree never calls the validator with DROP_FAULT_ID.
     */
    private int mDetectResult = DROP_RESULT_NA;

    /**
     * Null until a successful parse and reset to null when either threshold fails to parse as an
     * int; hasFaultTreeData relies on that.
     */
    private String mDropHeightStr = null;

    private String mDropMaterialStr = null;

    /**
     * Events must match mDropMaterialInt exactly and reach at least mDropHeightInt to count.
     */
    private int mDropHeightInt = 0;

    private int mDropMaterialInt = 0;

    /**
     * Highest remaining drop after filtering; saveFailResult adds fault parameters only when it is
     * set.
     */
    private LcdDropBean mMaxHeightDropBean = null;

    /**
     * faultTreeObj is used without a null check in startCheck, so it must not be null.
     */
    public LcdDropDetection(Context context, int detectFlag, FaultTreeInstance faultTreeObj) {
        mContext = context;
        mDetectFlag = detectFlag;
        mFaultTreeInstance = faultTreeObj;
    }

    /**
     * Check validate fault.
     *
     * @return mDetectResult
     */
    public int startCheck() {
        Log.i(TAG, "startCheck");
        // Both overloads return false in every case; the outcome of this check is carried by
        // mDetectResult and the saver, not by the return value.
        InterfaceRuleValidatorWithFaultId lcdDropFaultTreeValidator =
                new InterfaceRuleValidatorWithFaultId() {
                @Override
                public boolean validateFault(String json) {
                    Log.i(TAG, "validateFault called");
                    return false;
                }

                @Override
                public boolean validateFault(String json, String faultId, String adviceId) {
                    Log.i(TAG, "validateFault json:" + json
                            + ",faultId:" + faultId + ",adviceId:" + adviceId);
                    // Only the drop fault id triggers the event check; other faults in the LCD
                    // tree are ignored here.
                    if (TextUtils.equals(faultId, DROP_FAULT_ID)) {
                        checkFaultTreeAndFaultEvent(json);
                    }
                    return false;
                }
            };

        // The validator is set only for this one run and cleared afterwards, so later uses of the
        // shared instance don't call back into this object.
        mFaultTreeInstance.setInterfaceRuleValidator(lcdDropFaultTreeValidator);
        mFaultTreeInstance.getNormalDetectionResult(TREE_NAME);
        mFaultTreeInstance.setInterfaceRuleValidator(null);
        return mDetectResult;
    }

    /**
     * Pass has three routes: thresholds missing or unparsable, no usable events, or none left
     * after filtering. Example: threshold height 80 and material 2, with events (material 2,
     * height 100), (2, 60) and (3, 120); only (2, 100) survives, so the result is fail with that
     * event as the maximum.
     */
    private void checkFaultTreeAndFaultEvent(String json) {
        faultTreeJsonParser(json);

        if (!hasFaultTreeData()) {
            mDetectResult = DROP_RESULT_PASS;
            savePassResult();
            return;
        }

        ArrayList<LcdDropBean> faultEventList = getFaultEventFromHiview();
        if (NullUtil.isNull(faultEventList)) {
            mDetectResult = DROP_RESULT_PASS;
            savePassResult();
            return;
        }

        // Both filters remove items from faultEventList in place, and both must finish before the
        // emptiness check below.
        cleanUnequalMaterialDropBean(faultEventList);
        cleanBelowHeightDropBean(faultEventList);
        if (NullUtil.isNull(faultEventList)) {
            mDetectResult = DROP_RESULT_PASS;
            savePassResult();
            return;
        }

        // Must run before saveFailResult, which reads mMaxHeightDropBean.
        checkMaxHeightDropBean(faultEventList);
        mDetectResult = DROP_RESULT_FAIL;
        saveFailResult();
    }

    private void faultTreeJsonParser(String json) {
        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, "[faultTreeJsonParser] json empty");
            return;
        }

        JSONObject jsonObject = null;
        try {
            // The thresholds sit under the data object; a missing or non-object data key lands in
            // the catch and leaves jsonObject null.
            jsonObject = new JSONObject(json).getJSONObject(JSON_KEY_DATA);
        } catch (JSONException e) {
            Log.e(TAG, "[faultTreeJsonParser] getJSONObject error");
        }

        if (jsonObject == null) {
            Log.e(TAG, "[faultTreeJsonParser] json data null error");
            return;
        }

        // optString gives an empty string for a missing key, which then fails parseInt and clears
        // both strings.
        mDropHeightStr = jsonObject.optString(JSON_KEY_HEIGHT);
        mDropMaterialStr = jsonObject.optString(JSON_KEY_MATERIAL);

        // If height parses but material does not, mDropHeightInt keeps the new value while both
        // strings become null, so hasFaultTreeData still reports no data.
        try {
            mDropHeightInt = Integer.parseInt(mDropHeightStr);
            mDropMaterialInt = Integer.parseInt(mDropMaterialStr);
            Log.i(TAG, "mDropHeightInt:" + mDropHeightInt
                    + ",mDropMaterialInt:" + mDropMaterialInt);
        } catch (NumberFormatException e) {
            Log.e(TAG, "[faultTreeJsonParser] parseInt error");
            mDropHeightStr = null;
            mDropMaterialStr = null;
        }
    }

    private boolean hasFaultTreeData() {
        return mDropHeightStr != null && mDropMaterialStr != null;
    }

    /**
     * Always returns a list, empty when ObtainEvent yields nothing usable.
     */
    private ArrayList<LcdDropBean> getFaultEventFromHiview() {
        ArrayList<LcdDropBean> dropBeanList = new ArrayList<LcdDropBean>(LIST_INIT_SIZE);
        List<Event> eventList = ObtainEvent.getEventListAll(mContext, EVENT_ID, MONITOR_DAYS);

        if (NullUtil.isNull(eventList)) {
            Log.e(TAG, "eventList null error");
            return dropBeanList;
        }
        Log.i(TAG, "eventList size:" + eventList.size());

        for (Event event : eventList) {
            // Events without parameter JSON are skipped.
            JSONObject json = event.getParamJson().orElse(null);
            if (json == null) {
                Log.e(TAG, "json param error");
                continue;
            }

            String happenTime = event.getOccurrenceTime();
            String materialStr = json.optString(JSON_KEY_MATERIAL);
            String heightStr = json.optString(JSON_KEY_HEIGHT);
            String pitchStr = json.optString(JSON_KEY_PITCH);
            String rollStr = json.optString(JSON_KEY_ROLL);
            String yawStr = json.optString(JSON_KEY_YAW);

            // Only time, height and material are checked for emptiness here; an empty or
            // non-numeric pitch, roll or yaw still throws in parseInt below and drops the event
            // too.
            if (TextUtils.isEmpty(happenTime)
                    || TextUtils.isEmpty(heightStr)
                    || TextUtils.isEmpty(materialStr)) {
                Log.e(TAG, "json key error");
                continue;
            }

            try {
                int material = Integer.parseInt(materialStr);
                int height = Integer.parseInt(heightStr);
                int pitch = Integer.parseInt(pitchStr);
                int roll = Integer.parseInt(rollStr);
                int yaw = Integer.parseInt(yawStr);
                LcdDropBean dropBean = new LcdDropBean();
                dropBean.setHappenTime(happenTime);
                dropBean.setMaterial(material);
                dropBean.setHeight(height);
                dropBean.setPitch(pitch);
                dropBean.setRoll(roll);
                dropBean.setYaw(yaw);
                dropBeanList.add(dropBean);
                Log.i(TAG, "LcdDropBean:" + dropBean.toString());
            } catch (NumberFormatException e) {
                Log.e(TAG, "LcdDropBean error:" + e.toString());
            }
        }
        Log.i(TAG, "dropBeanList size:" + dropBeanList.size());
        return dropBeanList;
    }

    /**
     * Mismatches are collected first and removed afterwards because removing inside a for-each
     * loop would throw ConcurrentModificationException; removeAll uses equals, which LcdDropBean
     * does not override, so only the collected instances go.
     */
    private void cleanUnequalMaterialDropBean(List<LcdDropBean> eventList) {
        if (NullUtil.isNull(eventList)) {
            Log.e(TAG, "cleanUnequalMaterialDropBean list null");
            return;
        }

        List<LcdDropBean> unequalList = new ArrayList<LcdDropBean>(LIST_INIT_SIZE);
        for (LcdDropBean dropBean : eventList) {
            if (dropBean.getMaterial() != mDropMaterialInt) {
                unequalList.add(dropBean);
            }
        }
        Log.i(TAG, "cleanUnequalMaterialDropBean size: " + unequalList.size());
        eventList.removeAll(unequalList);
    }

    private void cleanBelowHeightDropBean(List<LcdDropBean> eventList) {
        if (NullUtil.isNull(eventList)) {
            Log.e(TAG, "cleanBelowHeightDropBean list null");
            return;
        }

        List<LcdDropBean> belowList = new ArrayList<LcdDropBean>(LIST_INIT_SIZE);
        for (LcdDropBean dropBean : eventList) {
            // Only strictly lower heights are dropped; a drop exactly at the threshold stays.
            if (dropBean.getHeight() < mDropHeightInt) {
                belowList.add(dropBean);
            }
        }
        Log.i(TAG, "cleanBelowHeightDropBean size: " + belowList.size());
        eventList.removeAll(belowList);
    }

    private void checkMaxHeightDropBean(ArrayList<LcdDropBean> eventList) {
        if (NullUtil.isNull(eventList)) {
            Log.e(TAG, "checkMaxHeightDropBean list null");
            return;
        }

        // Sorts highest first so index 0 is the maximum; ties keep their event order because
        // List.sort is stable.
        eventList.sort(new LcdDropBeanComparator());
        mMaxHeightDropBean = eventList.get(0);
        Log.i(TAG, "checkMaxHeightDropBean:" + mMaxHeightDropBean.toString());
    }

    private void savePassResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(MODULE_NAME, DROP_RESULT_PASS);
    }

    /**
     * Parameter order is raw time, height with cm, then HEIGHT=, PITCH=, ROLL=, YAW= and TIME=
     * pairs. Example: height 120 and pitch 5 give "120cm", "HEIGHT=120" and "PITCH=5".
     */
    private void saveFailResult() {
        if (mMaxHeightDropBean != null) {
            String height  = JSON_KEY_HEIGHT + EQUAL_TAG + mMaxHeightDropBean.getHeight();
            String pitch   = JSON_KEY_PITCH + EQUAL_TAG + mMaxHeightDropBean.getPitch();
            String roll    = JSON_KEY_ROLL + EQUAL_TAG + mMaxHeightDropBean.getRoll();
            String yaw     = JSON_KEY_YAW + EQUAL_TAG + mMaxHeightDropBean.getYaw();
            String mTime  = EVENT_TIME + EQUAL_TAG + mMaxHeightDropBean.getHappenTime();

            List<String> paraList = new ArrayList<String>(LIST_INIT_SIZE);
            paraList.add(mMaxHeightDropBean.getHappenTime());
            paraList.add(mMaxHeightDropBean.getHeight() + UNIT_CM);
            paraList.add(height);
            paraList.add(pitch);
            paraList.add(roll);
            paraList.add(yaw);
            paraList.add(mTime);

            ResultItem resultItem = new ResultItem(DROP_FAULT_ID);
            resultItem.setAdviceId(DROP_ADV_ID);
            resultItem.setLevel(DROP_RESULT_FAIL);
            resultItem.setFaultExtraParas(paraList);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(MODULE_NAME, resultItem);
        }
        // The test item is marked failed even if no maximum bean was set.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(MODULE_NAME, DROP_RESULT_FAIL);
    }

    private static class LcdDropBeanComparator implements Comparator<LcdDropBean> {
        @Override
        public int compare(LcdDropBean o1, LcdDropBean o2) {
            // o2 minus o1 puts larger heights first: heights 50 and 120 compare to 70, which is
            // positive, so 120 sorts ahead.
            return (o2.getHeight() - o1.getHeight());
        }
    }
}

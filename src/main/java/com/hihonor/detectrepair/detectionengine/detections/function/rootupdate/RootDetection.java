/*
 * Evaluates the fault tree tagged "Security" with a rule validator that reads status from
 * HwSecurityDiagnoseManager. Each rule's JSON names an item plus expected status and credible
 * values, and checkSecurityByCategory matches them against the text status buffer returned for
 * category 12. Because isHasDbData() always returns true, startDetection() goes straight to result
 * conversion whenever a fault tree instance exists. saveResult() writes the module result, each
 * abnormal item with its advice, and a root-state flag that is true exactly when an abnormal item
 * was found.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;
import android.securitydiagnose.HwSecurityDiagnoseManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root state detection.
 *
 */
public class RootDetection extends FaultTreeDetection {
    private static final String TAG = "RootDetection";

    private static final String INPUT_KEY = "RootStatus";

    private static final String FIELD_PROP_NAME = "prop";

    private static final String FIELD_CONDITION = "condition";

    private static final String FIELD_ITEM = "item";

    private static final String FIELD_STATUS = "status";

    private static final String FIELD_CREDIBLE = "credible";

    private static final String NEWLINE = System.lineSeparator();

    private static final String COLON = ": ";

    private static final String COMMA = ", ";

    private static final String SPLIT = "/";

    // the number of key-value pair between colon.
    private static final int KV_ARRAY_LEN = 2;

    private static final int CATEGORY = 12;

    private static final String TREE_TAG = "Security";

    public RootDetection(Context context, int detectFlag, FaultTreeInstance instance) {
        super(context, detectFlag, TREE_TAG, INPUT_KEY, instance);
        mModule = INPUT_KEY;
    }

    @Override
    protected void setInterfaceRuleValidator() {
        // The lambda receives each rule's JSON text and answers it through
        // checkSecurityByCategory.
        mInterfaceRuleValidator = json -> {
            return checkSecurityByCategory(json);
        };
    }

    /**
     * Returns true when the named system property equals the condition exactly, or when the
     * condition contains "/" and one of its slash-separated parts equals the value. For example,
     * condition "a/b" matches value "b" but not "c". Malformed JSON or a missing field yields
     * false.
     */
    private boolean checkSystemProperty(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String propName = jsonObject.getString(FIELD_PROP_NAME);
            String condition = jsonObject.getString(FIELD_CONDITION);
            String propValue = SystemPropertiesEx.get(propName);
            if (condition == null) {
                return false;
            }
            if (condition.equals(propValue)) {
                return true;
            }
            if (condition.contains(SPLIT)) {
                List<String> splitvalues = Arrays.asList(condition.split(SPLIT));
                return splitvalues.contains(propValue);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONExcetption checkSystemProperty");
        }
        return false;
    }

    /**
     * Compares the rule's integer condition with the root status read synchronously; malformed
     * JSON or a missing field yields false.
     */
    private boolean checkRootStatus(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int condition = jsonObject.getInt(FIELD_CONDITION);
            int rootStatusByHisec = HwSecurityDiagnoseManager.getInstance().getRootStatusSync();
            return rootStatusByHisec == condition;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException checkRootStatus");
            return false;
        }
    }

    private boolean checkSecurityByCategory(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String item = jsonObject.getString(FIELD_ITEM);
            String status = jsonObject.getString(FIELD_STATUS);
            String credible = jsonObject.getString(FIELD_CREDIBLE);
            HwSecurityDiagnoseManager hwsecurity = HwSecurityDiagnoseManager.getInstance();
            HwSecurityDiagnoseManager.StpExtraStatusInfo stpExtraStatusInfo = new HwSecurityDiagnoseManager
                    .StpExtraStatusInfo();
            // CATEGORY equals 12
            int categoryStatus = hwsecurity.getStpStatusByCategory(CATEGORY, true, false, stpExtraStatusInfo);
            // Any category status other than 1 fails the rule without reading the buffer.
            if (categoryStatus != 1) {
                return false;
            }
            String detectStatus = stpExtraStatusInfo.getStpExtraStatusBuffer().toString();
            // The trailing comma anchors the item name, so a rule for "ab" does not match a line
            // that starts "item: abc, ".
            String matchString = FIELD_ITEM + COLON + item + COMMA;
            int indexStart = detectStatus.indexOf(matchString);
            if (indexStart < 0) {
                return false;
            }
            // Only the text from the match up to the next line separator, or to the end of the
            // buffer, is examined, so fields on other items' lines cannot satisfy this rule.
            int indexEnd = detectStatus.indexOf(NEWLINE, indexStart);
            if (indexEnd < 0) {
                indexEnd = detectStatus.length();
            }
            // Example: the segment "item: x, status: 1, credible: true" with a rule expecting
            // status "1" and credible "true" splits into three key-value pairs, and both flags
            // become true. Pieces that do not split into exactly two parts are ignored.
            String[] itemList = detectStatus.substring(indexStart, indexEnd).split(COMMA);
            boolean isStatusEqual = false;
            boolean isCredibleEqualtrue = false;
            for (String itemString : itemList) {
                String[] keyValue = itemString.split(COLON);
                if (keyValue.length == KV_ARRAY_LEN) {
                    if (keyValue[0].equals(FIELD_STATUS) && keyValue[1].equals(status)) {
                        isStatusEqual = true;
                    }
                    if (keyValue[0].equals(FIELD_CREDIBLE) && keyValue[1].equals(credible)) {
                        isCredibleEqualtrue = true;
                    }
                }
            }
            return isCredibleEqualtrue && isStatusEqual;
        } catch (JSONException e) {
            Log.e(TAG, "JSONExcetption checkSecurityByCategory");
        }
        return false;
    }

    /**
     * Uses mFoundAbnormalList as built by the base class: each item is stored with its advice at
     * level 1, and the root state is set to the string "true" or "false" depending on whether the
     * list is non-empty.
     */
    @Override
    protected void saveResult() {
        // save result of module
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);

        for (ResultItem resultItem : mFoundAbnormalList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, resultItem);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                    resultItem.getFaultItemId(), resultItem.getAdviceIdStr(), 1);
        }
        if (mFoundAbnormalList.size() > 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).setRootState(String.valueOf(true));
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).setRootState(String.valueOf(false));
        }
    }

    /**
     * Returns true unconditionally, which bypasses the base class's event database check, so this
     * detection never fails for lack of event data.
     */
    @Override
    public boolean isHasDbData() {
        return true;
    }
}

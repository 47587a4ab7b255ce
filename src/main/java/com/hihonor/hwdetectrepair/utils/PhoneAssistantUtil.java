/*
 * Turns a JSON report from the phone assistant into lists the app can show, and sends the user
 * back to the phone assistant screen. getRecordFormPhoneAssistant reads three status arrays
 * through getRecodeList, which gets each array from getArrayFromJson and sets each record's status
 * from the key it came from. getResultFormPhoneAssistant reads the abnormal_result array into
 * fault results. Parse errors are caught and printed, so callers get whatever was built before the
 * failure rather than an exception.
 */
package com.hihonor.hwdetectrepair.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.hwdetectrepair.records.DetectionRecord;

import java.util.ArrayList;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAssistantUtil {
    public static final String DETECT_RESULT = "detect_result";

    /**
     * These values are JSON keys read by getRecordFormPhoneAssistant and also the switch cases
     * that pick a status in getRecodeList.
     */
    public static final String ABNORMAL = "abnormal";
    public static final String NORMAL = "normal";
    public static final String UNDETECT = "undetect";

    public static final String URI_PHONE_HOME = "honorphoneservice://externalapp/phoneassistant";
    public static final String URI_PHONE_REPAIR = "honorphoneservice://externalapp/malfunctionrepair";
    public static final String URI_PHONE_REPORT = "honorphoneservice://externalapp/phoneinspectreport";

    // parse_json
    public static final String FROM = "from";
    public static final String FROM_PHONE_ASSISTANT = "check_phone_assistant_device_right";
    public static final String FROM_DETECT_REPAIR = "check_phone_detect_repair";
    public static final String ABNORMAL_RESULT = "abnormal_result";

    private static final String TITLE = "mTitle";
    private static final String NAME = "mName";
    private static final String PHONE_HOME_PACKAGE = "com.hihonor.phoneservice";
    private static final String PHONE_HOME_CLASS = "com.huawei.phoneservice.assistant.ui.PhoneAssistantActivity";
    /**
     * The two ID fields are read as strings and the two description fields as ints.
     */
    private static final String FAULT_ID = "faultId";
    private static final String ADVISE_ID = "adviseId";
    private static final String FAULT_DES = "faultDes";
    private static final String ADVISE_DES = "adviseDes";

    /**
     * Records come back in the order normal, abnormal, undetect, and an empty or null string gives
     * an empty list. getJSONArray throws on a missing key and the catch ends parsing, so a report
     * without an abnormal array returns just its normal records.
     */
    public static ArrayList<DetectionRecord> getRecordFormPhoneAssistant(String jsonResult) {
        ArrayList<DetectionRecord> records = new ArrayList<>();
        if (TextUtils.isEmpty(jsonResult)) {
            return records;
        }
        try {
            records = getRecodeList(jsonResult, NORMAL);
            records.addAll(getRecodeList(jsonResult, ABNORMAL));
            records.addAll(getRecodeList(jsonResult, UNDETECT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Missing IDs become empty strings, and missing or non-numeric description values become 0,
     * through optString and optInt. If the key is absent, the catch returns an empty list; if a
     * later element is not a JSON object, the results built so far are returned.
     */
    public static ArrayList<SelfDetectResult> getResultFormPhoneAssistant(String jsonResult) {
        ArrayList<SelfDetectResult> results = new ArrayList<>();
        if (TextUtils.isEmpty(jsonResult)) {
            return results;
        }
        try {
            JSONArray abnormal = getArrayFromJson(jsonResult, ABNORMAL_RESULT).orElse(null);
            if (abnormal == null) {
                return results;
            } else {
                for (int i = 0; i < abnormal.length(); i++) {
                    // Each element is turned into text and parsed again, so it must be a JSON
                    // object or a string holding one.
                    JSONObject object = new JSONObject(abnormal.get(i).toString());
                    String faultId = object.optString(FAULT_ID);
                    String adviseId = object.optString(ADVISE_ID);
                    SelfDetectResult result = new SelfDetectResult();
                    result.setFaultDescriptionId(faultId);
                    result.setSuggestionId(adviseId);
                    result.setFaultDes(object.optInt(FAULT_DES));
                    result.setAdviseDes(object.optInt(ADVISE_DES));
                    result.setHandleType("CustomerRepair");
                    results.add(result);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * The whole string is parsed on every call, so a full record read parses it three times. An
     * empty result comes back only for an empty or null string; a missing key or bad JSON throws
     * JSONException instead.
     */
    private static Optional<JSONArray> getArrayFromJson(String jsonResult, String keyName) throws JSONException {
        if (TextUtils.isEmpty(jsonResult)) {
            return Optional.empty();
        } else {
            JSONObject jsonObject = new JSONObject(jsonResult);
            JSONArray array = jsonObject.getJSONArray(keyName);
            return Optional.of(array);
        }
    }

    private static ArrayList<DetectionRecord> getRecodeList(String jsonResult, String key) throws JSONException {
        ArrayList<DetectionRecord> records = new ArrayList<>();
        JSONArray array = getArrayFromJson(jsonResult, key).orElse(null);
        if (array == null) {
            return records;
        }
        for (int i = 0; i < array.length(); i++) {
            array.optString(i, NAME);
            String object = array.getString(i);
            JSONObject jsonObject = new JSONObject(object);
            String name = jsonObject.optString(NAME);
            String title = jsonObject.optString(TITLE);

            // Example: under the normal key, the element {"mName":"wifi","mTitle":"WLAN"} gives a
            // record named wifi with origin title WLAN and status 2.
            DetectionRecord record = new DetectionRecord(name);
            record.setOriginTitle(title);
            int status;
            // Status depends only on which array holds the element: normal gives 2, abnormal 3,
            // undetect -1, and any other key 0.
            switch (key) {
                case NORMAL:
                    status = 2;
                    break;
                case ABNORMAL:
                    status = 3;
                    break;
                case UNDETECT:
                    status = -1;
                    break;
                default:
                    status = 0;
                    break;
            }
            record.setStatus(status);
            records.add(record);
        }
        return records;
    }


    /**
     * The positive button only dismisses the dialog. The negative button calls
     * setFromPhoneAssistant(false) before the launch check, so that flag stays cleared even when
     * hasSystemActivity rejects the intent and nothing is started or finished.
     */
    public static void homeClick(Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.dialog_phone_Assistant_home_tip).setPositiveButton(R.string.dt_mmi_alert_dialog_cancel, (dialog, which) -> dialog.dismiss())
                .setNegativeButton(R.string.dialog_phone_Assistant_commit_exit, (dialog, which) -> {
                    PhoneAssistantSPUtil.setFromPhoneAssistant(false);
                    Intent intent = new Intent();
                    intent.setClassName(PHONE_HOME_PACKAGE, PHONE_HOME_CLASS);
                    try {
                        if (Utils.hasSystemActivity(activity, intent)) {
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } catch (ActivityNotFoundException e) {
                        Log.e("DetectionResultFragment", "can not get phone assistant activity");
                    }
                }).create().show();
    }
}

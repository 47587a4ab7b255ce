/*
 * Builds small JSON strings that describe the outcome of a repair run. generateToJson and
 * generateSuccessAndUnsupportToJson copy the caller's succ, fail and unsupport codes into a
 * JSONObject. They add a summary "result" chosen from which codes are non-empty, and
 * getResultStatus decides that summary for the three-code case. writeFailOrUnsupportResultToJson
 * pairs a ready-made result with an errno. A JSONException is only logged, so callers always get a
 * string, though keys after the failing put are absent.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairResultToJsonUtil {
    private static final String STRING_FAIL = "fail";
    private static final String STRING_SUCC = "succ";
    private static final String STRING_UNSUPPORT = "unsupport";
    private static final String STRING_RESULT = "result";
    private static final String STRING_ERRNO = "errno";
    private static final String STRING_ASSOCIATED_ITEM = "associatedItem";
    private static final String TAG = RepairResultToJsonUtil.class.getSimpleName();

    /**
     * These public result values hold the same text as the private STRING_ constants, so JSON
     * built here matches whichever set a caller compares against.
     */
    public static final String REPAIR_RESULT_FAILD = "fail";
    public static final String REPAIR_RESULT_SUCCESS = "succ";
    public static final String PARTIAL = "partial";
    public static final String UNSUPPORT = "unsupport";
    public static final String RESULT = "result";

    public static final String CANCEL = "cancel";

    public static final String ASSOCIATEDITEMS = "associatedItem";

    public static final String MANUAL = "manual";

    private RepairResultToJsonUtil() {
    }

    /**
     * 根据修复成功的错误码，修复失败的错误码，修复不支持的错误码生成json串
     *
     * @param failStr 修复失败错误码
     * @param succStr 修复成功字符串
     * @param unSupportStr 修复不支持的错误码
     * @return 包含fail字符串， succ字符串，以及result
     */
    public static String generateToJson(String failStr, String succStr, String unSupportStr) {
        JSONObject resultObj = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so a null code leaves that
            // key out instead of writing null.
            resultObj.put(STRING_FAIL, failStr);
            resultObj.put(STRING_SUCC, succStr);
            resultObj.put(STRING_UNSUPPORT, unSupportStr);
            resultObj.put(STRING_RESULT, getResultStatus(failStr, succStr, unSupportStr));
            // The associatedItem key is always written with the constant ASSOCIATEDITEMS, whose
            // text equals the key name, never with caller data.
            resultObj.put(STRING_ASSOCIATED_ITEM, ASSOCIATEDITEMS);
        } catch (JSONException exceptionJ) {
            Log.e(TAG, "generateTojson error");
        }
        return resultObj.toString();
    }

    /**
     * 根据修复成功的错误码 修复不支持的错误码 生成json串
     *
     * @param succStr 修复成功字符串
     * @param unSupportStr 修复不支持的错误码
     * @return 包含succ字符串和result
     */
    public static String generateSuccessAndUnsupportToJson(String succStr, String unSupportStr) {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put(STRING_SUCC, succStr);
            resultObj.put(STRING_UNSUPPORT, unSupportStr);
            // Only succStr decides the summary and unSupportStr is ignored for it: ("S1", "")
            // gives manual, while ("", "U1") gives unsupport.
            if (!TextUtils.isEmpty(succStr)) {
                resultObj.put(STRING_RESULT, MANUAL);
            } else {
                resultObj.put(STRING_RESULT, UNSUPPORT);
            }
            resultObj.put(STRING_ASSOCIATED_ITEM, ASSOCIATEDITEMS);
        } catch (JSONException exceptionJ) {
            Log.e(TAG, "JSONException ERROR");
        }
        return resultObj.toString();
    }

    /**
     * 根据修复成功的错误码，修复失败的错误码，修复不支持的错误码判断result
     *
     * @param failStr 修复失败的字符串
     * @param succStr 修复成功的字符串
     * @param unSupportStr 修复不支持的字符串
     * @return 修复状态
     */
    private static String getResultStatus(String failStr, String succStr, String unSupportStr) {
        // The status starts as "fail" and the checks below override it. For example, ("", "S1",
        // "U1") gives partial, ("", "", "U1") and ("", "", "") give unsupport, ("", "S1", "")
        // gives succ, and ("E1", "", "U1") stays fail.
        String resultStatus = STRING_FAIL;
        // A success mixed with any failure or unsupported code is partial. This check runs first,
        // so it wins over the later ones.
        if ((!TextUtils.isEmpty(succStr) && !TextUtils.isEmpty(failStr))
                || (!TextUtils.isEmpty(succStr) && !TextUtils.isEmpty(unSupportStr))) {
            resultStatus = PARTIAL;
        } else if (TextUtils.isEmpty(succStr) && TextUtils.isEmpty(failStr)) {
            resultStatus = UNSUPPORT;
        } else if (TextUtils.isEmpty(unSupportStr) && TextUtils.isEmpty(failStr)) {
            resultStatus = STRING_SUCC;
        } else if ((!TextUtils.isEmpty(unSupportStr) || !TextUtils.isEmpty(succStr))
                && (TextUtils.isEmpty(failStr) || TextUtils.isEmpty(unSupportStr))) {
            Log.e(TAG, "repair result error");
        }
        return resultStatus;
    }

    /**
     * 根据修复失败或修复不支持的错误码和result生成json串
     *
     * @param result 修复结果
     * @param errno 修复失败的错误码
     * @return json串
     */
    public static String writeFailOrUnsupportResultToJson(String result, String errno) {
        JSONObject resultObj = new JSONObject();
        try {
            // Unlike the builders above, no summary is derived here: result is written exactly as
            // passed, with no check against the public constants.
            resultObj.put(STRING_RESULT, result);
            resultObj.put(STRING_ERRNO, errno);
        } catch (JSONException exceptionJ) {
            Log.e(TAG, "JSONException ERROR" + errno);
        }
        return resultObj.toString();
    }
}

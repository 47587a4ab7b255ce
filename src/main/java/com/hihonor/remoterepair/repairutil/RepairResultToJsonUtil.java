/*
 * Builds the JSON strings that report repair outcomes. The fail, succ and unsupport fields are
 * passed through as given, and an overall result is derived from which of them are non-empty.
 * Manual repairs use a variant without a fail field, whose result is "manual" or "unsupport".
 * Single failures use a two-field object with result and errno. Each method catches JSONException,
 * logs it and still returns whatever was put into the object up to that point.
 */
package com.hihonor.remoterepair.repairutil;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修复结果转为json串工具
 */
public class RepairResultToJsonUtil {
    private static final String TAG = RepairResultToJsonUtil.class.getSimpleName();

    private static final String STRING_FAIL = "fail";

    private static final String STRING_SUCC = "succ";

    private static final String STRING_UNSUPPORT = "unsupport";

    private static final String STRING_RESULT = "result";

    private static final String STRING_ASSOCIATED_ITEM = "associatedItem";

    private static final String STRING_ERRNO = "errno";

    private RepairResultToJsonUtil() {
    }

    /**
     * 根据成功，失败，不支持项目 生成 Json 串
     *
     * @param fail string
     * @param succ string
     * @param unsupport string
     * @return string
     */
    public static String generateToJson(String fail, String succ, String unsupport) {
        JSONObject json = new JSONObject();

        try {
            // A null argument removes its key instead of writing it, because JSONObject.put with a
            // null value deletes the mapping.
            json.put(STRING_FAIL, fail);
            json.put(STRING_SUCC, succ);
            json.put(STRING_UNSUPPORT, unsupport);
            // The result is derived from the same three strings, so it matches the fields written
            // above it.
            json.put(STRING_RESULT, getResultStatus(fail, succ, unsupport));
            // The associatedItem key takes its own name as its value, not any item data.
            json.put(STRING_ASSOCIATED_ITEM, STRING_ASSOCIATED_ITEM);
        } catch (JSONException e) {
            Log.e(TAG, "generateTojson error");
        }
        return json.toString();
    }

    /**
     * 手动修复项没有fail和result 只需要调用此函数
     *
     * @param succ string
     * @param unsupport string
     * @return string
     */
    public static String generateSuccessAndUnsupportToJson(String succ, String unsupport) {
        JSONObject json = new JSONObject();
        try {
            json.put(STRING_SUCC, succ);
            json.put(STRING_UNSUPPORT, unsupport);
            // Any non-empty succ makes the result "manual". Only an empty or null succ falls back
            // to "unsupport", whatever unsupport holds.
            if (!TextUtils.isEmpty(succ)) {
                json.put(STRING_RESULT, "manual");
            } else {
                json.put(STRING_RESULT, STRING_UNSUPPORT);
            }
            json.put(STRING_ASSOCIATED_ITEM, STRING_ASSOCIATED_ITEM);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException ERROR");
        }
        return json.toString();
    }

    private static String getResultStatus(String fail, String succ, String unsupport) {
        // Defaults to "fail". Traced cases: succ with fail, or succ with unsupport, gives
        // "partial". Empty succ and fail gives "unsupport". Only succ set gives "succ". Only fail
        // set, or fail and unsupport set, matches no branch and stays "fail".
        String result = STRING_FAIL;
        if ((!TextUtils.isEmpty(succ) && !TextUtils.isEmpty(fail))
            || (!TextUtils.isEmpty(succ) && !TextUtils.isEmpty(unsupport))) {
            result = "partial";
        } else if (TextUtils.isEmpty(succ) && TextUtils.isEmpty(fail)) {
            result = STRING_UNSUPPORT;
        } else if (TextUtils.isEmpty(unsupport) && TextUtils.isEmpty(fail)) {
            result = STRING_SUCC;
        } else if ((!TextUtils.isEmpty(unsupport) || !TextUtils.isEmpty(succ))
            && (TextUtils.isEmpty(fail) || TextUtils.isEmpty(unsupport))) {
            Log.e(TAG, "repair result error");
        }
        return result;
    }

    /**
     * 通过Json写入修复结果
     *
     * @param result 是否修复失败或不支持
     * @param errno 原因
     * @return 描述带所有错误码的结果
     */
    public static String writeFailOrUnsupportResultToJson(String result, String errno) {
        JSONObject json = new JSONObject();
        try {
            // The caller chooses the result string; nothing here ties it to the fail or unsupport
            // values used by the other methods.
            json.put(STRING_RESULT, result);
            json.put(STRING_ERRNO, errno);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException ERROR" + errno);
        }
        return json.toString();
    }
}

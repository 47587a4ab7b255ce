/*
 * Turns an optional JSON string into a Preprogress to run: a LanguageProcess when its "language"
 * and "country" values are both non-empty, otherwise a NoProcess, so callers always get a non-null
 * object. Malformed JSON is logged and handled like absent input.
 */
package com.hihonor.hwdetectrepair.support.preprogress;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类负责根据输入条件，构建具体类
 */
public class ProcessFactory {
    private static final String TAG = "ProcessFactory";

    private static final String LANGUAGE = "language";

    private static final String COUNTRY = "country";

    private static final String EMPTY = "";

    private ProcessFactory() {
    }

    /**
     * get process by given json string
     *
     * @param jsonStr json string
     * @param context context
     * @return Preprogress
     */
    public static Preprogress getProcess(String jsonStr, Context context) {
        if (jsonStr == null || jsonStr.equals(EMPTY)) {
            return new NoProcess();
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Log.e(TAG, "create json error");
        }
        if (jsonObject == null) {
            return new NoProcess();
        }

        // optString yields an empty string for a missing key, so the check below treats missing
        // and empty alike; for example {"language":"en"} gives country "" and a NoProcess.
        String language = jsonObject.optString(LANGUAGE);
        String country = jsonObject.optString(COUNTRY);

        if (language.equals(EMPTY) || country.equals(EMPTY)) {
            return new NoProcess();
        }

        return new LanguageProcess(context, language, country);
    }
}

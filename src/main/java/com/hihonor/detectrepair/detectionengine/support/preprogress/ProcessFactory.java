/*
 * Turns a JSON preprocessing string into a Preprogress: a language switch when the string carries
 * both a language and a country, otherwise a step that does nothing.
 */
package com.hihonor.detectrepair.detectionengine.support.preprogress;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前置处理
 *
 */
public class ProcessFactory {
    private static final String TAG = "ProcessFactory";
    private static final String LANGUAGE = "language";
    private static final String COUNTRY = "country";
    private static final String EMPTY = "";

    private ProcessFactory() {
        //Empty
    }

    /**
     * 获得处理方式
     *
     * @param preprocessStr 前置处理
     * @return 处理方式
     */
    public static Preprogress getProcess(String preprocessStr, Context context) {
        // Null or empty input gives NoProcess without any attempt to parse.
        if (preprocessStr == null || preprocessStr.equals(EMPTY)) {
            return new NoProcess();
        }
        JSONObject preProcessObject = null;
        try {
            preProcessObject = new JSONObject(preprocessStr);
        } catch (JSONException ex) {
            Log.e(TAG, "create json error");
        }
        // The object is null here only after a parse failure, which was logged above.
        if (preProcessObject == null) {
            return new NoProcess();
        }
        String language = preProcessObject.optString(LANGUAGE);
        String country = preProcessObject.optString(COUNTRY);
        // optString yields an empty string for a missing key, so {"language":"en"} with no country
        // falls through to NoProcess.
        if (!language.equals(EMPTY) && !country.equals(EMPTY)) {
            return new LanguageProcess(context, language, country);
        }
        return new NoProcess();
    }
}

package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * this class implements test parameters setting and getting.
 */
public class TestParameters {
    private static final String TAG = "TestParameters";

    private static final int COLLECTION_DEFAULT_SIZE = 16;
    private static final String EMPTY_STRING = "";
    public static final String LOG_FILE_DIR = Constants.DEFAULT_LOG_FILE_DIR;
    public static final String HALL_SENSOR_NUM = "hallSensorNum";
    public static final String HALL_SENSOR_PORT = "hallSensorPort";
    /**
     * Maps from item key to a parameter map whose "paraValue" entry holds the value. The state is
     * static and shared, with no synchronization.
     */
    private static Map<String, Map<String, Object>> sTestItemsMap =
            new HashMap<String, Map<String, Object>>(COLLECTION_DEFAULT_SIZE);
    // save test result
    private static Map<Integer, Map<String, String>> sResultItemsMap =
            new HashMap<Integer, Map<String, String>>(COLLECTION_DEFAULT_SIZE);
    // save test info
    private static Map<Integer, Map<String, String>> sInfoItemsMap =
            new HashMap<Integer, Map<String, String>>(COLLECTION_DEFAULT_SIZE);
    private static int sTestResultItemNum = 0;

    private TestParameters() {
    }

    /**
     * setting items
     *
     * @param key   target item key
     * @param value item value to be set
     * @return setting result
     */
    public static boolean setItemValueBool(String key, boolean value) {
        // An unknown key gets a new parameter map. The read-back confirms the stored value
        // converted to Boolean.
        Map<String, Object> paraMap = sTestItemsMap.get(key);
        if (paraMap == null) {
            paraMap = new HashMap<String, Object>(COLLECTION_DEFAULT_SIZE);
            sTestItemsMap.put(key, paraMap);
        }
        paraMap.put("paraValue", value);
        return value == getItemValueBool(key);
    }

    /**
     * getting int type items
     *
     * @param key item target
     * @return int type data
     */
    public static int getItemValueInt(String key) {
        int result = 0;
        try {
            // A missing item returns an empty string, which fails to parse, so 0 is returned.
            result = Integer.parseInt(getItemValueString(key));
        } catch (NumberFormatException exception) {
            Log.e(TAG, "get itemkey :" + key + " fail.");
        }
        return result;
    }

    /**
     * getting boolean type items
     *
     * @param key item target
     * @return boolean type data
     */
    public static boolean getItemValueBool(String key) {
        if (TextUtils.isEmpty(key) || sTestItemsMap.get(key) == null) {
            return false;
        }
        Object object = sTestItemsMap.get(key).get("paraValue");
        if (object == null) {
            return false;
        }
        // A value that is not a Boolean, for example the String "true", reads as false.
        Boolean result = Utils.safeTypeConvert(object, Boolean.class).orElse(null);
        if (result == null) {
            return false;
        }
        return result;
    }

    /**
     * getting string type items
     *
     * @param key item target
     * @return string type data
     */
    public static String getItemValueString(String key) {
        if (TextUtils.isEmpty(key) || sTestItemsMap.get(key) == null) {
            return EMPTY_STRING;
        }
        Object object = sTestItemsMap.get(key).get("paraValue");
        if (object == null) {
            return EMPTY_STRING;
        }
        return object.toString();
    }

    /**
     * setting result items
     *
     * @param dataMap target data
     */
    public static void addResultItem(Map<String, String> dataMap) {
        Log.i(TAG, "result element id is:" + sTestResultItemNum);
        Map<String, String> subDataMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);
        // The entries are copied so later changes to the caller's map do not alter the stored
        // result.
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            subDataMap.put(entry.getKey(), entry.getValue());
        }
        // Ids increase from 0 in call order. An explicit put through the other overload with the
        // same id is overwritten.
        addResultItem(sTestResultItemNum++, subDataMap);
    }

    /**
     * Set the value of a result item.
     *
     * @param key   The key of result item.
     * @param value The value map of result item.
     */
    public static void addResultItem(Integer key, Map<String, String> value) {
        sResultItemsMap.put(key, value);
    }

    /**
     * get map of additional information.
     *
     * @return infoFiles of test.
     */
    public static Map<Integer, Map<String, String>> getInfoItemsMap() {
        // This returns the live static map, not a copy.
        return sInfoItemsMap;
    }
}

/*
 * Keeps a process-wide static store of test-item parameters and result records. setItemValueBool
 * writes a value under the "paraValue" entry of a per-item map. The getters read that same entry
 * back as a boolean, string or int, falling back to false, "" or 0. addResultItem copies a result
 * map and files it under an auto-incrementing counter, or under an id the caller supplies. All
 * state lives in static maps shared by every caller.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.base.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

/*
 * 检测项参数配置类
 */
public class TestParameters {
    private static final String TAG = "TestParameters";

    private static final int COLLECTION_DEFAULT_SIZE = 16;

    private static final String EMPTY_STRING = "";

    public static final String LOG_FILE_DIR = Constants.DEFAULT_LOG_FILE_DIR;

    /**
     * 霍尔传感器检测项key
     */
    public static final String HALL_SENSOR_PORT = "hallSensorPort";

    public static final String HALL_SENSOR_NUM = "hallSensorNum";

    /**
     * Maps an item key to its parameter map. Only the "paraValue" entry is written or read here.
     */
    private static Map<String, Map<String, Object>> sTestItemsMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);

    /**
     * Counter-assigned ids and caller-supplied ids share this map, so an explicit id equal to a
     * counter value replaces that entry.
     */
    private static Map<Integer, Map<String, String>> sResultItemsMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);

    /**
     * Nothing in this class adds entries here; it is filled only through the map returned by
     * getInfoItemsMap.
     */
    private static Map<Integer, Map<String, String>> sInfoItemsMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);

    /**
     * Holds the next id for addResultItem(Map). It starts at 0 and grows by one per call.
     */
    private static int sTestResultItemNum = 0;

    private TestParameters() {
    }

    /**
     * 设置item 的值
     *
     * @param itemKey  项KEY
     * @param itemBool Boolean值
     * @return 是否成功
     */
    public static boolean setItemValueBool(String itemKey, boolean itemBool) {
        // An itemKey with no entry in the map gets a new one.
        Map<String, Object> paraMap = sTestItemsMap.get(itemKey);
        if (paraMap == null) {
            paraMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);
            sTestItemsMap.put(itemKey, paraMap);
        }
        paraMap.put("paraValue", itemBool);
        // The check reads back through getItemValueBool, which rejects empty keys. For example,
        // setItemValueBool("", true) stores the value yet returns false.
        return itemBool == getItemValueBool(itemKey);
    }

    /**
     * 获取itemkey对应的值
     *
     * @param itemKey 项KEY
     * @return Int 值
     */
    public static int getItemValueInt(String itemKey) {
        int value = 0;
        try {
            // A missing key yields "", which fails parsing and gives 0. A stored Boolean becomes
            // "true" or "false" and also gives 0.
            value = Integer.parseInt(getItemValueString(itemKey));
        } catch (NumberFormatException ex) {
            Log.e(TAG, "get itemkey :" + itemKey + " fail.");
        }

        return value;
    }

    /**
     * Value为Boolean类型时，获取itemKey对应的值
     *
     * @param itemKey 项KEY
     * @return 值
     */
    public static boolean getItemValueBool(String itemKey) {
        if (TextUtils.isEmpty(itemKey)) {
            return false;
        }

        if (null == sTestItemsMap.get(itemKey)) {
            return false;
        }
        Object valueObj = sTestItemsMap.get(itemKey).get("paraValue");
        if (null == valueObj) {
            return false;
        }
        // If the stored object cannot be converted to Boolean, the Optional is empty and false is
        // returned.
        Optional<Boolean> boolOptional = Utils.safeTypeConvert(valueObj, Boolean.class);
        Boolean value = null;
        if (boolOptional.isPresent()) {
            value = boolOptional.get();
        } else {
            return false;
        }
        return value;
    }

    /**
     * Value为String类型时，获取itemKey对应的值
     *
     * @param itemKey 项KEY
     * @return 值
     */
    public static String getItemValueString(String itemKey) {
        if (TextUtils.isEmpty(itemKey)) {
            return EMPTY_STRING;
        }
        if (null == sTestItemsMap.get(itemKey)) {
            return EMPTY_STRING;
        }
        Object valueObj = sTestItemsMap.get(itemKey).get("paraValue");
        if (null != valueObj) {
            // Any stored object is rendered with toString, so a Boolean true comes back as "true".
            return valueObj.toString();
        }
        return EMPTY_STRING;
    }

    /**
     * 添加测试项结果item
     *
     * @param resultItem 结果
     */
    public static void addResultItem(Map<String, String> resultItem) {
        Log.i(TAG, "result element id is:" + sTestResultItemNum);
        // Entries are copied into a new map so that later edits to the caller's map do not alter
        // the stored result.
        Map<String, String> copyMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);
        Iterator iterator = resultItem.entrySet().iterator();
        Map.Entry entry;
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            copyMap.put((String) entry.getKey(), (String) entry.getValue());
        }
        // The id is post-incremented: the first call files under 0 and the next under 1.
        addResultItem(sTestResultItemNum++, copyMap);
    }

    /**
     * 添加测试项结果item
     *
     * @param resultItemId 结果ID
     * @param resultItem   结果参数
     */
    public static void addResultItem(Integer resultItemId, Map<String, String> resultItem) {
        // An existing entry with the same id is replaced.
        sResultItemsMap.put(resultItemId, resultItem);
    }

    /**
     * 获取需在报告页面显示的信息item集合
     *
     * @return 结果参数
     */
    public static Map<Integer, Map<String, String>> getInfoItemsMap() {
        // The live map is returned, so callers' changes affect the shared state directly.
        return sInfoItemsMap;
    }

}

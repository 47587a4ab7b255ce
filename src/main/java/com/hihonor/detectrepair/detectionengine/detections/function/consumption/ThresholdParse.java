/*
 * Keeps power-consumption thresholds parsed from a JSON config in one lazily created shared
 * instance. The constructor fixes which sub-keys are read for each known section.
 * parseFaultTreeThreshold takes each known section found in the JSON and stores its digit-only
 * sub-key values as ints in mThresholds under the section name. isHas, isHasAll and getThreshold
 * answer from that table and give false or -1 for anything not parsed, so parsing must happen
 * before lookups return real values. Sections or keys outside the fixed list are ignored, and
 * since nothing clears the table, sections missing from a later JSON keep their earlier values.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阈值解析类
 *
 */
public class ThresholdParse {
    /**
     * 阈值文件功能串key
     */
    public static final String SCREEN_ON_APP_ENERGY = "screen_on_app_energy";
    /**
     * 阈值文件功能串key
     */
    public static final String SCREEN_OFF_APP_ENERGY = "screen_off_app_energy";
    /**
     * 阈值文件功能串key
     */
    public static final String HIGH_SCREEN_ON_APP = "high_screen_on_app";
    /**
     * 阈值文件功能串key
     */
    public static final String HIGH_SCREEN_OFF_APP = "high_screen_off_app";
    /**
     * 阈值文件功能串key
     */
    public static final String BRIGHTNESS_LEVEL = "brightness_level";
    /**
     * 阈值文件功能串key
     */
    public static final String WIFI_SIGNAL = "wifi_signal";
    /**
     * 阈值文件功能串key
     */
    public static final String CPU_BACKGROUND_LOAD = "cpu_background_load";
    /**
     * 阈值文件功能串key
     */
    public static final String SERVICE_SUGGESTION = "service_suggestion";
    /**
     * 阈值文件所有功能串key
     */
    public static final String POWER_OFF_LEAK = "power_off_leak";
    /**
     * 阈值文件所有功能串key
     */
    public static final String BATTERY_CAPACITY = "battery_capacity";

    /**
     * key for config json threshold
     */
    public static final String KEY_THRESHOLD = "threshold";

    /**
     * key for config json speed
     */
    public static final String KEY_SPEED = "speed";
    /**
     * key for config json duration
     */
    public static final String KEY_DURATION = "duration";
    /**
     * key for config json energy
     */
    public static final String KEY_ENERGY = "energy";
    /**
     * key for brightness, low
     */
    public static final String KEY_LOW = "low";
    /**
     * key for brightness, middle
     */
    public static final String KEY_MID = "mid";
    /**
     * key for brightness, high
     */
    public static final String KEY_HIGH = "high";
    /**
     * key for brightness, extrem
     */
    public static final String KEY_EXTREM = "extrem";

    /**
     * key for cpu load times
     */
    public static final String KEY_CPU_LOAD_TIMES = "cpu_load_times";
    /**
     * key for aod
     */
    public static final String KEY_AOD = "aod";
    /**
     * key for cpu load
     */
    public static final String KEY_LOAD = "load";
    /**
     * key for max audio
     */
    public static final String KEY_MAX_AUDIO = "max_audio";
    /**
     * key for max high brightness times
     */
    public static final String KEY_HIGH_BRIGHTNESS_TIMES = "high_brightness_times";
    /**
     * key for fault id
     */
    public static final String FAULT_ID = "803005029";
    /**
     * TAG
     */
    private  static final String TAG = "ThresholdParse";
    /**
     * Initial capacities: 8 for the section maps and 2 for each per-section map.
     */
    private static final int DEFAULT_SIZE_MAX = 8;
    private static final int DEFAULT_SIZE_MIN = 2;
    /**
     * Returned by getThreshold when no value is stored. Stored values pass a digits-only check, so
     * they can never be negative, and -1 cannot be mistaken for a real threshold.
     */
    private static final int DEFAULT_VALUE = -1;
    /**
     * Section name mapped to its sub-key values. Filled only by parseThreshold.
     */
    private HashMap<String, Map<String, Integer>> mThresholds;
    /**
     * The fixed list of sub-keys to read for each section, set once in the constructor.
     */
    private HashMap<String, String[]> mTypeKeys;
    /**
     * volatile lets double-checked locking publish a fully built instance to other threads.
     */
    private static volatile ThresholdParse sThresholdParse;
    /**
     * key for wifi signal
     */
    public static final String KEY_WIFI_SIGNAL_BAD = "wifi_signal_bad";

    /**
     * key for wifi ap
     */
    public static final String KEY_WIFI_AP = "wifi_ap";
    /**
     * key for wifi p2p go
     */
    public static final String KEY_WIFI_P2P_GO = "wifi_p2p_go";


    private ThresholdParse() {
        mThresholds = new HashMap<>(DEFAULT_SIZE_MAX);
        mTypeKeys = new HashMap<>(DEFAULT_SIZE_MAX);
        initTypeKeysData();
    }

    /**
     * 获取ThresholdParse 类的实例化对象
     *
     * @return ThresholdParse
     */
    public static ThresholdParse getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (sThresholdParse == null) {
            synchronized (ThresholdParse.class) {
                if (sThresholdParse == null) {
                    sThresholdParse = new ThresholdParse();
                }
            }
        }
        return sThresholdParse;

    }

    /**
     * For example, a brightness_level section is read for low, mid, high and extrem, and a
     * service_suggestion section for seven counters. Any other key inside a section is never read.
     */
    private void initTypeKeysData() {
        mTypeKeys.put(BATTERY_CAPACITY, new String[] {KEY_THRESHOLD});
        mTypeKeys.put(POWER_OFF_LEAK, new String[] {KEY_THRESHOLD});
        mTypeKeys.put(SCREEN_ON_APP_ENERGY, new String[] {KEY_THRESHOLD});
        mTypeKeys.put(SCREEN_OFF_APP_ENERGY, new String[] {KEY_THRESHOLD});
        mTypeKeys.put(HIGH_SCREEN_ON_APP, new String[] {KEY_SPEED, KEY_DURATION});
        mTypeKeys.put(HIGH_SCREEN_OFF_APP, new String[] {KEY_ENERGY});
        mTypeKeys.put(BRIGHTNESS_LEVEL, new String[] {KEY_LOW, KEY_MID, KEY_HIGH, KEY_EXTREM});
        mTypeKeys.put(WIFI_SIGNAL, new String[] {KEY_LOW});
        mTypeKeys.put(CPU_BACKGROUND_LOAD, new String[] {KEY_LOAD, KEY_DURATION});
        mTypeKeys.put(SERVICE_SUGGESTION, new String[] {KEY_MAX_AUDIO, KEY_CPU_LOAD_TIMES,
            KEY_HIGH_BRIGHTNESS_TIMES, KEY_WIFI_SIGNAL_BAD, KEY_WIFI_AP, KEY_WIFI_P2P_GO, KEY_AOD});
    }


    /**
     * 功耗检测项的阈值文件信息解析
     *
     * @param faultTreeThres faultTreeThres
     */
    public void parseFaultTreeThreshold(String faultTreeThres) {
        // A null or empty string leaves the stored thresholds unchanged.
        if (NullUtil.isNull(faultTreeThres)) {
            Log.e(TAG,"json is null or empty.");
            return;
        }
        try {
            // Malformed JSON, or a known section whose value is not an object, throws a
            // JSONException that is caught below. That ends the loop, so sections already parsed
            // stay stored and the rest are skipped; which ones depends on HashMap iteration order.
            JSONObject fastJson = new JSONObject(faultTreeThres);
            Set<Entry<String, String[]>> typeKeysSet = mTypeKeys.entrySet();
            for (Entry<String, String[]> typeKeys : typeKeysSet) {
                String typeKey = typeKeys.getKey();
                String[] keys = typeKeys.getValue();
                if (fastJson.has(typeKey)) {
                    JSONObject typeJson = fastJson.getJSONObject(typeKey);
                    parseThreshold(typeJson, typeKey, keys);
                }
            }
        } catch (JSONException JSONExcept) {
            Log.d(TAG, "JSONException");
        }

    }


    /**
     * 根据每一个功能串，解析对应的阈值信息
     *
     * @param typeJson typeJson
     * @param type     type
     * @param keys     keys
     */
    private void parseThreshold(JSONObject typeJson, String type, String[] keys) {
        if (NullUtil.isNull(typeJson) || NullUtil.isNull(type) || NullUtil.isNull(keys)) {
            Log.e(TAG, "parseAllThreshold params is empty.");
            return;
        }
        // A fresh map for each section, so parsing a section again replaces its old keys rather
        // than merging with them.
        Map<String, Integer> thresholdMap = new HashMap<>(DEFAULT_SIZE_MIN);
        for (String key : keys) {
            parseToKeyValue(typeJson, key, thresholdMap);
        }
        if (!NullUtil.isNull(thresholdMap)) {
            mThresholds.put(type, thresholdMap);
        }
    }

    /**
     * 获取指定key对应的值
     *
     * @param json   json
     * @param key    key
     * @param thresholdMap 阈值集合
     */
    private void parseToKeyValue(JSONObject json, String key, Map<String, Integer> thresholdMap) {
        if (NullUtil.isNull(json) || NullUtil.isNull(key) || thresholdMap == null) {
            Log.e(TAG, "parseToKeyValue jsonObject or key ,thresholeMap is null.");
            return;
        }
        try {
            // A key missing from the section is skipped without a log.
            if (json.has(key)) {
                // org.json getString returns numeric JSON values as their text, so both 80 and
                // "80" are accepted.
                String keyValue = json.getString(key);
                // isDigitsOnly rejects signs and decimals, so "-5" and "2.5" are logged and
                // dropped while "120" is stored as 120. A digits-only value too large for an int,
                // such as "99999999999", fails in parseInt and is caught below.
                if (!NullUtil.isNull(keyValue) && TextUtils.isDigitsOnly(keyValue)) {
                    thresholdMap.put(key, Integer.parseInt(keyValue));
                } else {
                    Log.d(TAG, "key value params is empty or not digit.");
                }
            }
        } catch (JSONException jsonExcept) {
            Log.d(TAG, "parseValue JSONException");
        } catch (NumberFormatException numExcept) {
            Log.d(TAG, "parseValue NumberFormatException");
        }
    }

    /**
     * 对应的阈值是否存在
     *
     * @param type type
     * @param key  key
     * @return boolean
     */
    public boolean isHas(String type, String key) {
        // The type is not checked for null here, but HashMap.containsKey(null) is simply false
        // when no null key was stored.
        if (NullUtil.isNull(mThresholds) || NullUtil.isNull(key)) {
            Log.e(TAG, "mThresholds or key is null or empty.");
            return false;
        }
        if (!mThresholds.containsKey(type)) {
            return false;
        }
        Map<String, Integer> thresholdsMap = mThresholds.get(type);
        if (NullUtil.isNull(thresholdsMap)) {
            return false;
        }
        return thresholdsMap.containsKey(key);
    }


    /**
     * 对应的阈值是否存在
     *
     * @param type type
     * @param keys keys
     * @return boolean
     */
    public boolean isHasAll(String type, String[] keys) {
        // True only when every listed key is stored for the type. It stops at the first missing
        // one.
        if (NullUtil.isNull(type) || NullUtil.isNull(keys)) {
            return false;
        }
        for (String key : keys) {
            if (!isHas(type, key)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 获取阈值
     *
     * @param type 功能串
     * @param key  threshold, extrem,low,mid,high
     * @return key对应的阈值，-1是无效阈值
     */
    public int getThreshold(String type, String key) {
        // For example, after parsing {"brightness_level":{"mid":"80"}},
        // getThreshold(BRIGHTNESS_LEVEL, KEY_MID) returns 80, while KEY_HIGH returns -1.
        if (!isHas(type, key)) {
            return DEFAULT_VALUE;
        }
        Map<String, Integer> thresholdMap = mThresholds.get(type);
        if (!NullUtil.isNull(thresholdMap) && thresholdMap.containsKey(key)) {
            return thresholdMap.getOrDefault(key, DEFAULT_VALUE);
        }
        return DEFAULT_VALUE;
    }
}

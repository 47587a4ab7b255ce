/*
 * Returns the map's value for key, or the default when absent or mapped to null.
 */
package com.hihonor.bd.accesscloud;

import java.util.Map;

/**
 * Map工具类
 *
 */
public class MapUtils {
    public static Object getOrDefault(Map<String, Object> map, String key, String defaultValue) {
        Object obj = map.get(key);
        if (obj == null) {
            return defaultValue;
        }
        return obj;
    }
}

/*
 * Serializable holder for a string-to-string map, so the map can be passed where a Serializable
 * object is required.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable wrapper for a string map.
 */
public class HashMapSerializable implements Serializable {
    /**
     * The map is stored by reference with no copy, so the caller's later changes show through, and
     * serializing succeeds only if the map itself is serializable.
     */
    private Map<String, String> mAppParams;

    public HashMapSerializable(Map<String, String> params) {
        mAppParams = params;
    }

    public Map<String, String> getAppParamsMap() {
        return mAppParams;
    }

    public void setAppParamsMap(Map<String, String> params) {
        mAppParams = params;
    }
}

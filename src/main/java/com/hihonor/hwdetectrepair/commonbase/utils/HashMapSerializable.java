package com.hihonor.hwdetectrepair.commonbase.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * used to deliver data in map to other activity by intent
 */
public class HashMapSerializable implements Serializable {
    /**
     * The map is held by reference, so changes the caller makes after construction are visible
     * here, and it goes through the intent only if its concrete type is serializable.
     */
    private Map<String, String> mAppParams;

    public HashMapSerializable(Map<String, String> appParams) {
        this.mAppParams = appParams;
    }

    /**
     * getAppParamsMap
     *
     * @return Map
     */
    public Map<String, String> getAppParamsMap() {
        return mAppParams;
    }

    /**
     * setAppParamsMap
     *
     * @param appParamsMap to-be-set mAppParamsMap
     */
    public void setAppParamsMap(Map<String, String> appParamsMap) {
        this.mAppParams = appParamsMap;
    }
}

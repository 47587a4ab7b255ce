package com.hihonor.hwdetectrepair.config;

/**
 * ConfigUpdateCallback
 *
 */
public interface ConfigUpdateCallback {
    /**
     * call
     *
     * @param result result
     */
    void call(ConfigUpdateResult result);
}

package com.hihonor.hwdetectrepair.smartnotify.service;

/**
 * call back to this Service
 *
 */
public interface ServiceCallback {
    /**
     * task execution completed
     */
    void onServiceComplete();
}

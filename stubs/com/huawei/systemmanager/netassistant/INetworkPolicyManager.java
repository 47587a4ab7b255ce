/*
 * Stand-in for the vendor's network policy interface (background data / data saver).
 */
package com.huawei.systemmanager.netassistant;

public interface INetworkPolicyManager {
    boolean getRestrictBackground();

    void setRestrictBackground(boolean restrictBackground);

    int getUidPolicy(int uid);

    void setUidPolicy(int uid, int policy);
}

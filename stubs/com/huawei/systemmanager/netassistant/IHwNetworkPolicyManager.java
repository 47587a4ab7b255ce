/*
 * Stand-in for the vendor's per-app network firewall policy interface (mobile/Wi-Fi bits).
 */
package com.huawei.systemmanager.netassistant;

public interface IHwNetworkPolicyManager {
    int getHwUidPolicy(int uid);

    void setHwUidPolicy(int uid, int policy);

    void addHwUidPolicy(int uid, int policy);

    void removeHwUidPolicy(int uid, int policy);
}

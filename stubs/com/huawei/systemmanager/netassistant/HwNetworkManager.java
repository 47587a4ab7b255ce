/*
 * Stand-in for the vendor's network manager. getNetworkPolicyManager hands on to AOSP
 * NetworkPolicyManager (hidden). AOSP has no per-app mobile/Wi-Fi firewall, so the vendor policy
 * manager reports no restriction (0) for every uid and cannot change it.
 */
package com.huawei.systemmanager.netassistant;

import android.content.Context;
import android.net.NetworkPolicyManager;

public final class HwNetworkManager {
    private static final int POLICY_NONE = 0;

    private static final IHwNetworkPolicyManager NO_HW_POLICY = new IHwNetworkPolicyManager() {
        @Override
        public int getHwUidPolicy(int uid) {
            return POLICY_NONE;
        }

        @Override
        public void setHwUidPolicy(int uid, int policy) {
        }

        @Override
        public void addHwUidPolicy(int uid, int policy) {
        }

        @Override
        public void removeHwUidPolicy(int uid, int policy) {
        }
    };

    private HwNetworkManager() {
    }

    public static INetworkPolicyManager getNetworkPolicyManager(Context context) {
        NetworkPolicyManager manager = context == null ? null : NetworkPolicyManager.from(context);
        if (manager == null) {
            return null;
        }
        return new INetworkPolicyManager() {
            @Override
            public boolean getRestrictBackground() {
                return manager.getRestrictBackground();
            }

            @Override
            public void setRestrictBackground(boolean restrictBackground) {
                manager.setRestrictBackground(restrictBackground);
            }

            @Override
            public int getUidPolicy(int uid) {
                return manager.getUidPolicy(uid);
            }

            @Override
            public void setUidPolicy(int uid, int policy) {
                manager.setUidPolicy(uid, policy);
            }
        };
    }

    public static IHwNetworkPolicyManager getHwNetworkPolicyManager(Context context) {
        return NO_HW_POLICY;
    }
}

/*
 * Stand-in for the vendor's iAware app startup setting (per-app launch policies). The stand-in
 * iAware manager never returns any, since AOSP has no iAware service.
 */
package com.huawei.systemmanager.appcontrol.iaware;

public class HwAppStartupSettingEx {
    private String mPackageName;
    private int[] mPolicies = new int[0];

    public String getPackageName() {
        return mPackageName;
    }

    public int getPolicy(int index) {
        if (index < 0 || index >= mPolicies.length) {
            return 0;
        }
        return mPolicies[index];
    }
}

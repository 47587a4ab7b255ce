/*
 * Stand-in for the vendor's GRS (global route service) SDK's request info bean.
 */
package com.hihonor.framework.network.grs;

public class GrsBaseInfo {
    private String mAppName;
    private String mSerCountry;
    private String mVersionName;

    public GrsBaseInfo() {
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setSerCountry(String serCountry) {
        mSerCountry = serCountry;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }
}

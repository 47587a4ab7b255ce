/*
 * Stand-in for the AppGallery update SDK's upgrade info bean. Never handed out here, since the
 * stand-in update SDK never finds an update.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing sets these fields; the getters give null and 0.
     */
    private String fullDownUrl_;
    private String sha256_;
    private int versionCode_;

    public String getFullDownUrl_() {
        return fullDownUrl_;
    }

    public String getSha256_() {
        return sha256_;
    }

    public int getVersionCode_() {
        return versionCode_;
    }
}

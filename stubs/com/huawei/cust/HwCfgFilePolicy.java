/*
 * Stand-in for the vendor's customisation file policy (lookup of config files across the vendor's
 * cust layers). AOSP has no such layers, so no config file is found.
 */
package com.huawei.cust;

import java.io.File;

public final class HwCfgFilePolicy {
    private HwCfgFilePolicy() {
    }

    public static File getCfgFile(String fileName, int type) {
        return null;
    }
}

/*
 * Stand-in for the vendor's board serial number reader. AOSP exposes no board serial, so the
 * answer is empty.
 */
package com.huawei.android.os;

public final class HwDeviceInfoCustEx {
    private HwDeviceInfoCustEx() {
    }

    public static String getISBNOrSN(int index) {
        return "";
    }
}

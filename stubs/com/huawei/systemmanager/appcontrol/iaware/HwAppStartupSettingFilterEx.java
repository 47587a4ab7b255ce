/*
 * Stand-in for the vendor's iAware app startup setting filter; an empty filter.
 */
package com.huawei.systemmanager.appcontrol.iaware;

public class HwAppStartupSettingFilterEx {
    public HwAppStartupSettingFilterEx() {
    }
}

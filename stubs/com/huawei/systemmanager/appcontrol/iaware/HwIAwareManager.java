/*
 * Stand-in for the vendor's iAware manager. AOSP has no iAware service, so the multi-task manager
 * it hands out knows no app startup settings (empty list).
 */
package com.huawei.systemmanager.appcontrol.iaware;

import java.util.Collections;
import java.util.List;

public final class HwIAwareManager {
    private static final IMultiTaskManager NO_IAWARE = new IMultiTaskManager() {
        @Override
        public List<HwAppStartupSettingEx> retrieveAppStartupSettings(List<String> packageNames,
                HwAppStartupSettingFilterEx filter) {
            return Collections.emptyList();
        }
    };

    private HwIAwareManager() {
    }

    public static IMultiTaskManager getMultiTaskManager() {
        return NO_IAWARE;
    }
}

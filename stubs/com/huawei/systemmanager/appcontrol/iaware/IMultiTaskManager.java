/*
 * Stand-in for the vendor's iAware multi-task manager interface.
 */
package com.huawei.systemmanager.appcontrol.iaware;

import android.os.RemoteException;

import java.util.List;

public interface IMultiTaskManager {
    List<HwAppStartupSettingEx> retrieveAppStartupSettings(List<String> packageNames,
            HwAppStartupSettingFilterEx filter) throws RemoteException;
}

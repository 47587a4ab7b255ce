/*
 * Asks the system IAware multi-task manager for the startup settings of one package and reports
 * whether its AS_TP_SMT policy equals AS_ON.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.os.RemoteException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingEx;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingFilterEx;
import com.huawei.systemmanager.appcontrol.iaware.HwIAwareManager;
import com.huawei.systemmanager.appcontrol.iaware.IMultiTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述:抽取自启管理工具类. <br>
 */
public class AutomaticManagerUtils {
    private static final String TAG = "AutomaticManagerUtils";

    private static final double VERSION_O = 8.0;

    private static final int AS_TP_SMT = 0;

    private static final int AS_ON = 1;

    private AutomaticManagerUtils() {
    }

    /**
     * 判断应用是否为自启管理项.
     *
     * @param pkgName 包名
     * @return boolean
     */
    public static boolean isAutomaticStartManager(String pkgName) {
        boolean flag = false;
        List<String> packageNames = new ArrayList<>();
        packageNames.add(pkgName);

        // 筛选器
        HwAppStartupSettingFilterEx filter = new HwAppStartupSettingFilterEx();
        List<HwAppStartupSettingEx> hwAppStartupSettingExList = null;
        IMultiTaskManager multiTaskManager = HwIAwareManager.getMultiTaskManager();
        try {
            hwAppStartupSettingExList = multiTaskManager.retrieveAppStartupSettings(packageNames,
                filter);
        } catch (RemoteException remoteException) {
            Log.e(TAG, "RemoteException");
        }
        // A RemoteException leaves the list null, so both that case and an empty reply return
        // false.
        if (NullUtil.isNull(hwAppStartupSettingExList)) {
            return flag;
        } else {
            // Package names match case-insensitively, and if several entries match, the last one
            // decides the result.
            for (HwAppStartupSettingEx item : hwAppStartupSettingExList) {
                if (pkgName.equalsIgnoreCase(item.getPackageName())) {
                    // Only the policy read with AS_TP_SMT is checked; any value other than AS_ON
                    // gives false.
                    int tpSmtPolicy = item.getPolicy(AS_TP_SMT);
                    flag = tpSmtPolicy == AS_ON;
                }
            }
        }
        return flag;
    }
}

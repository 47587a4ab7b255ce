/*
 * Runs only the inherited mobile-network check, which reports unsupported on the Dra platform or
 * when the virtual SIM is enabled or cannot be queried.
 */
package com.hihonor.remoterepair.repair.preprocess;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;

/*
 * 移动网络预处理
 *
 */
public class MobilePreProcessor extends RepairTaskPreProcessor {
    public MobilePreProcessor(@NonNull RemoteRepairData data, @NonNull Context context) {
        super(data, context);
    }

    @Override
    protected String subPreProcess() {
        return mobileSkyPreProcess();
    }
}

/*
 * Runs only the inherited super power-saving check: the repair is unsupported while that mode is
 * on, except the navigation-dock switch repair, which always passes.
 */
package com.hihonor.remoterepair.repair.preprocess;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;

/**
 * 超级省电模式预处理
 */
public class SuperSavePreProcessor extends RepairTaskPreProcessor {
    public SuperSavePreProcessor(@NonNull RemoteRepairData data, @NonNull Context context) {
        super(data, context);
    }

    @Override
    protected String subPreProcess() {
        return superSavePreProcess();
    }
}

/*
 * Chains two inherited checks in order: super power saving first, and the airplane-mode check only
 * if that returns SUPPORT. The first non-SUPPORT result becomes the preprocessing result.
 */
package com.hihonor.remoterepair.repair.preprocess;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;

/*
 * 超级省电模式 飞行模式预处理
 *
 */
public class SuperAirPreProcessor extends RepairTaskPreProcessor {
    public SuperAirPreProcessor(@NonNull RemoteRepairData data, @NonNull Context context) {
        super(data, context);
    }

    @Override
    protected String subPreProcess() {
        String supperSaveState = superSavePreProcess();
        if (supperSaveState.equals(SUPPORT)) {
            return airModePreProcess();
        } else {
            return supperSaveState;
        }
    }
}

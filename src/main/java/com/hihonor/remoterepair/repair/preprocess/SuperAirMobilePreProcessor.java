/*
 * Chains three inherited checks (super power saving, airplane mode, mobile network) and returns
 * the first result that is not SUPPORT, or the mobile-network result when the first two pass.
 */
package com.hihonor.remoterepair.repair.preprocess;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;

/*
 * 超级省电模式 飞行模式 移动网络预处理
 *
 */
public class SuperAirMobilePreProcessor extends RepairTaskPreProcessor {
    public SuperAirMobilePreProcessor(@NonNull RemoteRepairData data, @NonNull Context context) {
        super(data, context);
    }

    @Override
    protected String subPreProcess() {
        String supperSaveState = superSavePreProcess();
        // Runs even when the power-saving check already failed, so its reads and logging happen
        // regardless; the mobile check runs only when both pass.
        String airModeState = airModePreProcess();

        if (supperSaveState.equals(SUPPORT)) {
            if (airModeState.equals(SUPPORT)) {
                return mobileSkyPreProcess();
            } else {
                return airModeState;
            }
        } else {
            return supperSaveState;
        }
    }
}

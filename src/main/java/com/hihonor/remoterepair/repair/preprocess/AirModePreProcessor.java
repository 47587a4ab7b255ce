/*
 * Runs only the inherited airplane-mode check: with airplane mode on, Bluetooth and NFC repairs
 * pass only if their radio is toggleable, and others fail.
 */
package com.hihonor.remoterepair.repair.preprocess;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;

/*
 * 设置飞行模式预处理
 *
 */
public class AirModePreProcessor extends RepairTaskPreProcessor {
    public AirModePreProcessor(@NonNull RemoteRepairData data, @NonNull Context context) {
        super(data, context);
    }

    @Override
    protected String subPreProcess() {
        return airModePreProcess();
    }
}

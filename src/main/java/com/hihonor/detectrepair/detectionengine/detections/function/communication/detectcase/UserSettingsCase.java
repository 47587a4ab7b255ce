/*
 * Checks that airplane mode is off and that LTE service ability equals 1, and in recovery switches
 * airplane mode off and sets LTE ability to 1. After each change it pauses one second and re-reads
 * the setting to record whether the change took effect.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.os.Looper;
import android.telephony.HwTelephonyManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

/**
 * Airplane mode and LTE priority setting detection
 *
 */
public class UserSettingsCase extends DetectCase {
    /**
     * Value the detect check expects and the value recovery writes.
     */
    private static final int LTE_ABILITY = 1;
    private static final long SLEEPING_TIME = 1000;

    @Override
    public boolean detect() {
        int airPlaneMode = Utils.getAirPlaneMode(mCtx);
        // An airplane mode value of 1 fails the check; any other value passes.
        putDetectResult("airplane_mode_check", (airPlaneMode != 1));
        // Stays 0 when the HW API is missing, so the LTE check fails.
        int lteAbility = 0;
        try {
            lteAbility = HwTelephonyManager
                .getDefault().getLteServiceAbility();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e("DetectCase", "get LTE service ability error.");
        }
        putDetectResult("lte_capacity_check", (LTE_ABILITY == lteAbility));
        return true;
    }

    @Override
    boolean isRecovery(Looper mainLooper) {
        // Only the two known keys are acted on; every other recoverable key is skipped.
        for (String recoverKey : getRecoverableKey()) {
            if ("airplane_mode_check".equals(recoverKey)) {
                Utils.setAirPlaneMode(getContext(), 0);
                try {
                    Thread.sleep(SLEEPING_TIME);
                } catch (InterruptedException e) {
                    Log.e("DetectCase", "1. [isRecovery] InterruptedException");
                }
                int airPlaneMode = Utils.getAirPlaneMode(mCtx);
                putRecoveryResult(recoverKey, (airPlaneMode != 1));
            }
            if (!"lte_capacity_check".equals(recoverKey)) {
                continue;
            }
            // Stays 0 when setting fails with a missing API or the sleep is interrupted, because
            // the ability is then never re-read, so recovery records failure.
            int lteAbility = 0;
            try {
                HwTelephonyManager.getDefault()
                    .setLteServiceAbility(LTE_ABILITY);
                Thread.sleep(SLEEPING_TIME);
                lteAbility = HwTelephonyManager.getDefault()
                    .getLteServiceAbility();
            } catch (NoClassDefFoundError | NoSuchMethodError error) {
                Log.e("DetectCase", "operate API from HwTelephonyManager error.");
            } catch (InterruptedException e) {
                Log.e("DetectCase", "2. [isRecovery] InterruptedException");
            }
            putRecoveryResult(recoverKey, (LTE_ABILITY == lteAbility));
        }
        // Returns true whatever the outcomes; success or failure of each key is carried only by
        // the recovery results.
        return true;
    }
}

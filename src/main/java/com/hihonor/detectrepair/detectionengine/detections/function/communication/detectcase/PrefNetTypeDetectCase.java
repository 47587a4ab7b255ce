/*
 * detect marks which slots hold a SIM. It records "pref_nettype_check" false when the default 4G
 * slot is empty while another slot has a SIM. It records "phone_type_check" false for each
 * inserted non-CSIM slot when the phone type is CDMA. detect returns true once the
 * TelephonyManager is obtained, whatever it records. isRecovery handles only the
 * "pref_nettype_check" key, moving the default 4G slot to the first slot that holds a SIM.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.telephony.TelephonyManagerEx;

/**
 * Checks the default 4G slot and phone type, and restores the default 4G slot
 */
public class PrefNetTypeDetectCase extends DetectCase {
    private TelephonyManager mTelephonyManager;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean detect() {
        if (!isInstanceInitialization()) {
            return false;
        }

        // The SIM state is read per slot.
        int simCount = mTelephonyManager.getPhoneCount();
        boolean[] isSimInsert = new boolean[simCount];
        boolean isNoSim = true;

        for (int i = 0; i < simCount; i++) {
            isSimInsert[i] = mTelephonyManager.getSimState(i)
                    != TelephonyManager.SIM_STATE_ABSENT;
            if (isSimInsert[i]) {
                isNoSim = false;
            }
        }
        storeDetectResult(isSimInsert, isNoSim, simCount);
        return true;
    }



    private void storeDetectResult(boolean[] isSimInsert,
            boolean isNoSim, int simCount) {
        // A default slot outside the slot range, such as -1, skips both checks.
        int default4GPhoneId = TelephonyManagerEx.getDefault4GSlotId();

        if (default4GPhoneId < 0 || default4GPhoneId >= isSimInsert.length) {
            return;
        }

        // Example: two slots, SIM only in slot 1, default 4G slot 0 gives false. With no SIM at
        // all, nothing is recorded.
        if (!isSimInsert[default4GPhoneId] && !isNoSim) {
            putDetectResult("pref_nettype_check", false);
        }

        for (int i = 0; i < simCount; i++) {
            // The phone type is read from the manager rather than per slot, so it is the same for
            // every slot; only the CSIM test differs by slot.
            if (isSimInsert[i] && TelephonyManagerEx.getPhoneType(mTelephonyManager)
                    == TelephonyManager.PHONE_TYPE_CDMA
                    && !DetectUtil.isCsimCard(i)) {
                putDetectResult("phone_type_check", false);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    boolean isRecovery(Looper looper) {
        if (!isInstanceInitialization()) {
            return false;
        }

        int simCount = mTelephonyManager.getPhoneCount();
        for (String key : getRecoverableKey()) {
            if (!key.equals("pref_nettype_check")) {
                continue;
            }

            for (int slotId = 0; slotId < simCount; slotId++) {
                if (mTelephonyManager.getSimState(slotId) != TelephonyManager.SIM_STATE_ABSENT) {
                    // The first slot with a SIM becomes the default. If no slot has one, nothing
                    // is set, but the key is still reported as recovered.
                    TelephonyManagerEx.setDefault4GSlotId(slotId, null);
                    break;
                }
            }

            putRecoveryResult(key, true);
        }

        return true;
    }

    private boolean isInstanceInitialization() {
        // Fetched again on every call to detect or isRecovery, since either can run first.
        Object tmpManager = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmpManager == null || !(tmpManager instanceof TelephonyManager)) {
            Log.d("PrefNetTypeDetectCase", "mTelephonyManager is null");
            return false;
        }
        mTelephonyManager = (TelephonyManager) tmpManager;
        return true;
    }
}

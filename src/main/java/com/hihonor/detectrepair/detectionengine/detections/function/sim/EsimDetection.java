/*
 * Runs the eSIM part of a detection and returns 0 for pass, 1 for fail or -1 when the check does
 * not apply. startCheck gates on mode, detection flag and network, then on the eUICC service, the
 * vendor telephony manager, eSIM hardware and an enabled eUICC. On sub-switch devices not using
 * the eSIM it switches slots and waits, reads the EID, and restores the slot state afterwards; a
 * non-empty EID is a pass.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sim;

import android.content.Context;
import android.telephony.HwTelephonyManager;
import android.telephony.euicc.EuiccManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.utils.EsimUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

/**
 * detection esim function
 *
 */
public class EsimDetection {
    private static final String TAG = "EsimDetection";

    private static final int TYPE_WIFI = 1;

    private static final int ESIM_RESULT_PASS = 0;

    private static final int ESIM_RESULT_FAIL = 1;

    private static final int ESIM_RESULT_NA = -1;

    private static final int EUICC_TAG = 1;

    private static final long ESIM_SWITCH_TIME = 2000;

    private Context mContext;
    private int mDetectFlag;
    /**
     * Set when startCheck switched to the eSIM, so the earlier slot state is restored before
     * returning.
     */
    private boolean mIsNeedRestoreEsim = false;

    public EsimDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    public int startCheck() {
        if (!isSupportedEsimCheck()) {
            return ESIM_RESULT_NA;
        }
        Object euiccObj = mContext.getSystemService(Context.EUICC_SERVICE);
        EuiccManager euiccManager = null;
        if (euiccObj instanceof EuiccManager) {
            euiccManager = (EuiccManager) euiccObj;
        }
        HwTelephonyManager hwTelephonyManager = null;
        // Linkage errors mean the vendor API is absent; the null manager then yields
        // ESIM_RESULT_NA.
        try {
            hwTelephonyManager = HwTelephonyManager.getDefault();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get HwTelephonyManager error.");
        }

        if (euiccManager == null || hwTelephonyManager == null) {
            Log.i(TAG, "device manager unsupported");
            return ESIM_RESULT_NA;
        }

        int esimType = EsimUtil.getEsimType();
        Log.i(TAG, "esimType:" + esimType);
        if (!EsimUtil.isHasEsimHardWare(esimType)) {
            return ESIM_RESULT_NA;
        }

        if (!euiccManager.isEnabled()) {
            Log.i(TAG, "euiccManager unsupported");
            return ESIM_RESULT_NA;
        }

        // The sleep gives the slot switch time before the EID is read; an interruption is only
        // logged and the check continues.
        if (EsimUtil.isSubSwitchType(esimType) && !isCurrentUseEsim(hwTelephonyManager)) {
            mIsNeedRestoreEsim = true;
            setEsimSwitchOn(hwTelephonyManager);
            try {
                Thread.sleep(ESIM_SWITCH_TIME);
            } catch (InterruptedException error) {
                Log.e(TAG, "isEsimSwitchSuccess error:" + error.toString());
            }
        }

        String esimIdStr = euiccManager.getEid();
        Log.i(TAG, "esimIdStr:" + esimIdStr);
        // Example: a null or empty EID gives ESIM_RESULT_FAIL (1); any other string gives
        // ESIM_RESULT_PASS (0).
        int result = TextUtils.isEmpty(esimIdStr) ? ESIM_RESULT_FAIL : ESIM_RESULT_PASS;

        // Runs whatever the result, and before the restore, while the eSIM is still selected.
        EsimUtil.checkEsimInfo(mContext);

        if (mIsNeedRestoreEsim) {
            EsimUtil.restoreEsimState(hwTelephonyManager);
        }

        return result;
    }

    private boolean isSupportedEsimCheck() {
        if (CommonUtils.isRepairMode()) {
            Log.i(TAG, "repair mode unsupported");
            return false;
        }

        if (!isNeedDetectionType()) {
            Log.i(TAG, "detection type unsupported");
            return false;
        }

        if (!checkWifiConnected()) {
            Log.i(TAG, "wifi not connection unsupported");
            return false;
        }

        return true;
    }

    private boolean isNeedDetectionType() {
        // Only detect flag 2 runs the check; any other value leads to ESIM_RESULT_NA.
        return mDetectFlag == 2;
    }

    // with side detection flag 5 the check needs a wifi connection
    private boolean checkWifiConnected() {
        // Example: flag 5 with a net type other than TYPE_WIFI (1) returns false; any other flag
        // returns true whatever the network.
        return !(Utils.getSideDetectionFlag() == 5
                && Utils.getNetType(mContext) != TYPE_WIFI);
    }

    /**
     * A linkage error counts as not using the eSIM, which makes startCheck attempt a switch.
     */
    private boolean isCurrentUseEsim(HwTelephonyManager hwTelephonyManager) {
        boolean isCurrentUseEsim = false;
        try {
            isCurrentUseEsim = hwTelephonyManager.isEuicc(EUICC_TAG);
            Log.i(TAG, "isCurrentUseEsim:" + isCurrentUseEsim);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "judge if is EUICC error.");
        }
        return isCurrentUseEsim;
    }

    /**
     * Failures are only logged; startCheck still waits and reads the EID afterwards.
     */
    private void setEsimSwitchOn(HwTelephonyManager hwTelephonyManager) {
        try {
            boolean isSwitchSuccess = hwTelephonyManager.switchSlots(EsimUtil.SWITCH_ESIM_ON);
            Log.i(TAG, "isEsimSwitchSuccess:" + isSwitchSuccess);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "switch slots error.");
        }
    }
}

/*
 * Switches the listed SIM slots to automatic network selection and reports success, failure and
 * unsupport per SIM. performRepairTaskResult requires a SIM list and rejects the platform flagged
 * by PlatformUtils. It also rejects a two-entry list when exactly one card is inserted. Each
 * "SIM1" or "SIM2" entry, matched ignoring case, maps to slot 0 or 1 and goes to
 * handleSimNetWorkCarrier. That method checks sub state, SIM presence and the carrier flag before
 * setNetworkCarrier writes through HwTelephonyManager. Results gather in three comma-separated
 * StringBuffers that feed generateToJson.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.telephony.HwTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NetworkCarrierTask extends RepairTask {

    private static final String TAG = NetworkCarrierTask.class.getSimpleName();

    private static final int DEFAULT_BUFFER_SIZE = 128;

    private static final int DEFAULT_VALUE = -1;

    private static final String METHOD_GET_DEFAULT = "getDefault";

    private static final String METHOD_SET_NETWORK = "setNetworkSelectionModeAutomatic";

    private StringBuffer mFail = null;

    private StringBuffer mSucc = null;

    private StringBuffer mUnsupport = null;

    /**
     * Set by isSimListAvailable, which must run before the loop in performRepairTaskResult reads
     * this list.
     */
    private List<String> mSimLists;

    public NetworkCarrierTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
        mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
        mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);
        // Assigns the inherited pre-processor used by RepairTask for this task.
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (!isSimListAvailable()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199201000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        // A two-entry list with exactly one inserted card is rejected with 104205000. Both cards
        // inserted, or neither, continues to the per-SIM loop.
        if (mSimLists != null && mSimLists.size() == 2) {
            boolean sim0State = SimCardUtils.isSimInsert(0, mContext);
            boolean sim1State = SimCardUtils.isSimInsert(1, mContext);
            boolean isSingleCard =
                    (sim0State && !sim1State) || (!sim0State && sim1State);
            if (isSingleCard) {

                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                        "104205000");
            }
        }
        for (String simInfo : mSimLists) {
            int slotId = DEFAULT_VALUE;
            // Entries other than SIM1 or SIM2 are skipped silently and appear in none of the
            // result lists.
            if (simInfo.equalsIgnoreCase("SIM1")) {
                slotId = 0;
            } else if (simInfo.equalsIgnoreCase("SIM2")) {
                slotId = 1;
            } else {
                continue;
            }
            handleSimNetWorkCarrier(simInfo, slotId);
        }
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    private void handleSimNetWorkCarrier(String simInfo, int slotId) {
        int subState = DEFAULT_VALUE;
        boolean isChinaTelecomCard = false;

        try {
            // If these HwTelephonyManager APIs are absent, subState stays -1 and
            // isChinaTelecomCard stays false. The SIM then falls into the unsupport branch below.
            subState = HwTelephonyManager.getDefault().getSubState(slotId);
            isChinaTelecomCard = HwTelephonyManager.getDefault().isChinaTelecom(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            Log.e(TAG, "operate API from HwTelephonyManager error.");
        }

        // Changing the carrier requires requested state 1, sub state 1, a SIM that is neither
        // absent nor unknown, and isChinaTelecomCard being false.
        boolean isSubStateReady = (subState == 1 && mData.getState() == 1);
        boolean isSupportNetworkCarrier = (getSimState(slotId) && !isChinaTelecomCard);

        if (isSupportNetworkCarrier && isSubStateReady) {
            setNetworkCarrier(simInfo, slotId);
            return;
        }

        if (mUnsupport.length() > 0) {
            mUnsupport = mUnsupport.append(",");
        }
        // The unsupport code is chosen in order: 104202000 when isChinaTelecomCard is true,
        // 199201000 when state 0 was requested, and 104203000 otherwise. For example, requested 1
        // with no card in the slot gives "SIM2:104203000".
        if (isChinaTelecomCard) {
            mUnsupport = mUnsupport.append(simInfo).append(":").append(
                    "104202000");
        } else if (mData.getState() == 0) {
            mUnsupport = mUnsupport.append(simInfo).append(":").append("199201000");
        } else {
            mUnsupport = mUnsupport.append(simInfo).append(":").append("104203000");
        }
    }

    private void setNetworkCarrier(String simInfo, int slotId) {
        int currentState = getCurrentState(slotId);
        boolean setResult = true;
        // Writes only when the slot is in manual selection (currentState 0). A slot already
        // automatic counts as success without a call.
        if (currentState != 1) {
            setResult = setNetworkCarrierInHigherVersion(slotId);
        }
        if (setResult) {
            if (mSucc.length() > 0) {
                mSucc = mSucc.append(",");
            }
            mSucc = mSucc.append(simInfo);
        } else {
            if (mFail.length() > 0) {
                mFail = mFail.append(",");
            }
            mFail = mFail.append(simInfo).append(":").append("199201000");
        }
    }

    private boolean setNetworkCarrierInHigherVersion(int slotId) {
        boolean setResult = true;
        try {
            // A missing class or method is the only failure recorded here. Any other exception
            // from the call is not caught.
            HwTelephonyManager.getDefault().setNetworkSelectionModeAutomatic(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            setResult = false;
            Log.e(TAG, "set network selection mode automatic error.");
        }
        return setResult;
    }

    @SuppressWarnings("unused")
    private boolean setNetworkCarrierInLowerVersion(int slotId) {
        boolean setResult = false;
        try {
            // Reflective path. It calls TelephonyManager.getDefault statically and then invokes
            // setNetworkSelectionModeAutomatic(int) on the result. Any caught reflection error
            // returns false.
            Object object =
                    TelephonyManager.class.getMethod(METHOD_GET_DEFAULT).invoke(TelephonyManager.class);
            Method method =
                    TelephonyManager.class.getMethod(METHOD_SET_NETWORK, int.class);
            method.invoke(object, slotId);
            setResult = true;
        } catch (IllegalAccessException ex) {
            Log.e(TAG, "IllegalAccessException");
        } catch (NoSuchMethodException ex) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (InvocationTargetException ex) {
            Log.e(TAG, "InvocationTargetException");
        }
        return setResult;
    }

    private int getCurrentState(int slotId) {
        // Returns 1 for automatic selection and 0 for manual. A null ServiceState reads as not
        // manual, so it counts as automatic.
        boolean result = getIsManualSelection(slotId);
        if (!result) {
            return 1;
        }
        return 0;
    }

    private boolean getIsManualSelection(int slotId) {
        ServiceState serviceState = null;
        try {
            // A failure to reach the API leaves serviceState null, which getIsManualSelection
            // reports as false.
            serviceState = HwTelephonyManager.getServiceStateForSubscriber(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            Log.e(TAG, "get service state from subscriber error.");
        }
        if (serviceState != null) {
            return serviceState.getIsManualSelection();
        }
        return false;
    }

    private boolean isSimListAvailable() {
        mSimLists = mData.getAssociatedItems();
        return !NullUtil.isNull(mSimLists);
    }

    private boolean getSimState(int slotId) {
        boolean isSupported = true;
        Object obj = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager mTelephonyManager = null;
        if (obj instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) obj;
        }
        if (mTelephonyManager == null) {
            Log.e(TAG, "mTelephonyManager is null!");
            return false;
        }
        // Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no SIM. A missing TelephonyManager
        // also returns false.
        int simState = mTelephonyManager.getSimState(slotId);
        if (simState == TelephonyManager.SIM_STATE_ABSENT
                || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            isSupported = false;
        }
        return isSupported;
    }
}

/*
 * Sets the active state of the SIM slots named in the task data and reports each SIM as succeeded,
 * failed or unsupported in a JSON result. performRepairTaskResult checks the platform and the
 * telephony service first. It then stops early when exactly two SIMs are requested and one or both
 * slots are empty. Otherwise setSimState handles state 1 by mapping each name to slot 0 or 1: an
 * active slot counts as a success, an absent card as unsupported, and any other slot is enabled
 * through setSubscription. The three builders collect comma-ended entries, and the last comma is
 * trimmed before the JSON is built.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.os.Message;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

/**
 * sim card open or close task
 *
 */
public class ActiveSimCardTask extends RepairTask {
    private static final String TAG = ActiveSimCardTask.class.getSimpleName();

    private static final int NUMBER_ZERO = 0;
    private static final int DEFAULT_VALUE = -1;
    private static final int DEFAULT_BUILDER_SIZE = 128;
    private static final String SYSTEM_UID = "1000";
    private static final String EMPTY_STRING = "";

    private List<String> mSimLists; // the name list of sim cards need to be repaired
    private TelephonyManager mTelephonyManager; // used for getting the number and state of sim cards
    /**
     * Index i is the name reported for slot i, so results use these names rather than the input
     * strings.
     */
    private String[] mLocalSims = {"SIM1", "SIM2"};
    /**
     * Every append ends with a comma; removeInvalidSplit drops the last one before output.
     */
    private StringBuilder mSucc = new StringBuilder(DEFAULT_BUILDER_SIZE); // repair success
    private StringBuilder mFail = new StringBuilder(DEFAULT_BUILDER_SIZE); // repair failed
    private StringBuilder mUnsupport = new StringBuilder(DEFAULT_BUILDER_SIZE); // not support repair

    public ActiveSimCardTask(@NonNull final Context context, @NonNull final RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    public String performRepairTaskResult() {
        mSimLists = mData.getAssociatedItems();
        Object obj = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (obj instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) obj;
        }
        // This check runs before the null checks, so such platforms report unsupported even when
        // the telephony service is missing.
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        if (mTelephonyManager == null || mSimLists == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199201000");
        }
        // An empty string means there is no early result; any other value is already a full JSON
        // answer and is returned unchanged.
        String isAllSimInserted = getRepairResultWhileNotAllSimInserted();
        if (!isAllSimInserted.equals(EMPTY_STRING)) {
            return isAllSimInserted;
        }
        setSimState();
        mSucc = removeInvalidSplit(mSucc);
        mFail = removeInvalidSplit(mFail);
        mUnsupport = removeInvalidSplit(mUnsupport);
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(),
            mUnsupport.toString());
    }

    /**
     * Only applies when exactly two names are requested. A card in slot 0 alone makes both flags
     * false, giving 104205000; no card in either slot gives 104203000. With both cards present, or
     * a list of any other size, it returns the empty string.
     */
    private String getRepairResultWhileNotAllSimInserted() {
        if (mSimLists != null && mSimLists.size() == 2) {
            boolean isAllSimsInserted = SimCardUtils.isSimInsert(0, mContext)
                && SimCardUtils.isSimInsert(1, mContext);
            boolean isNoSimsInserted = !SimCardUtils.isSimInsert(0, mContext)
                && !SimCardUtils.isSimInsert(1, mContext);
            if (!isAllSimsInserted && !isNoSimsInserted) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "104205000");
            } else if (isNoSimsInserted) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "104203000");
            }
        }
        return EMPTY_STRING;
    }

    /**
     * The state 0 check comes before the card count, so state 0 marks every requested SIM
     * unsupported with 199201000. With no cards, every SIM gets 104203000. Any state other than 0
     * or 1 is only logged and leaves all builders empty.
     */
    private void setSimState() {
        int simNumber = SimCardUtils.getSimNumber(mTelephonyManager);
        if (mData.getState() == 0) {
            for (String simList : mSimLists) {
                mUnsupport.append(simList).append(":").append("199201000").append(",");
            }
            return;
        }
        if (simNumber == 0) {
            for (String simList : mSimLists) {
                mUnsupport.append(simList).append(":")
                    .append("104203000").append(",");
            }
            return;
        }
        if (mData.getState() == 1) {
            getDoubleSimStateAndOpenThem();
            return;
        }
        Log.e(TAG, "state switch error ");
    }

    /**
     * Both sub states start at -1, so if the HwTelephonyManager class or method is missing, the
     * code falls through to per-slot handling. When both slots report 1, each requested name goes
     * into the success list unchanged, with no code suffix.
     */
    private void getDoubleSimStateAndOpenThem() {
        int subState0 = -1;
        int subState1 = -1;
        try {
            subState0 = HwTelephonyManager.getDefault().getSubState(0L);
            subState1 = HwTelephonyManager.getDefault().getSubState(1L);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sub state error.");
        }
        // sub state 1 means the sim card is active
        if (subState0 == 1 && subState1 == 1) {
            for (String simList : mSimLists) {
                mSucc.append(simList).append(",");
            }
            return;
        }
        // Each name is handled on its own, so a name listed twice is processed and recorded twice.
        for (String simList : mSimLists) {
            openSimBySlotId(simList);
        }
    }

    /**
     * The order matters: unknown name, then already active, then absent or unknown card, and only
     * then the enable call.
     */
    private void openSimBySlotId(String simName) {
        int slotId = getSlotIdBySimName(simName);
        if (slotId < 0) {
            // Sim card type  is unrecognized, repair not support
            mUnsupport.append(simName).append(":").append("104203000").append(",");
            return;
        }
        // getSlotIdBySimName only returns 0 or 1 here, which both index the two-element
        // mLocalSims.
        if (mLocalSims == null || slotId >= mLocalSims.length) {
            return;
        }
        if (getSubState(slotId) == 1) {
            mSucc.append(mLocalSims[slotId]).append(",");
            return;
        }
        // A card that is present but whose state is neither absent nor unknown goes on to
        // setSlotSubscription.
        if (mTelephonyManager.getSimState(slotId) == TelephonyManager.SIM_STATE_ABSENT
            || mTelephonyManager.getSimState(slotId) == TelephonyManager.SIM_STATE_UNKNOWN) {
            mUnsupport.append(mLocalSims[slotId]).append(":").append("104203000")
                .append(",");
            return;
        }
        setSlotSubscription(slotId);
    }

    /**
     * Matching is exact and case-sensitive. For example "sim1", or a null name, gives -1.
     */
    private int getSlotIdBySimName(String simName) {
        int slotId = DEFAULT_VALUE;
        if ("SIM1".equals(simName)) {
            slotId = 0;
        } else if ("SIM2".equals(simName)) {
            slotId = 1;
        } else {
            Log.e(TAG, "unrecognized sim card name: " + simName);
        }
        return slotId;
    }

    /**
     * Gives -1 when the class or method is missing, which the caller treats as not active.
     */
    private int getSubState(int slotId) {
        int subState = -1;
        try {
            subState = HwTelephonyManager.getDefault().getSubState(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sub state error.");
        }
        return subState;
    }

    /**
     * A true result is a success and false is a failure with 199201000. A SecurityException whose
     * message contains SYSTEM_UID is counted as a success. Any other SecurityException, or a
     * missing class or method, is only logged, so the slot lands in no list.
     */
    private void setSlotSubscription(int slotId) {
        try {
            boolean isSuc = HwTelephonyManager.getDefault().setSubscription(slotId, true, Message.obtain());
            if (isSuc) {
                mSucc.append(mLocalSims[slotId]).append(",");
            } else {
                mFail.append(mLocalSims[slotId]).append(":").append("199201000")
                    .append(",");

            }
        } catch (SecurityException e) {
            if (e.getMessage().contains(SYSTEM_UID)) {
                mSucc.append(mLocalSims[slotId]).append(",");
            }
            Log.e(TAG, "e SecurityException ");
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "set subscription error.");
        }
    }

    /**
     * Only the last comma is removed, and only when its index is above 0. For example "SIM1,SIM2,"
     * becomes "SIM1,SIM2", while an empty builder is left as is.
     */
    private StringBuilder removeInvalidSplit(StringBuilder stringBuilder) {
        if (stringBuilder.lastIndexOf(",") > 0) {
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }
        return stringBuilder;
    }
}

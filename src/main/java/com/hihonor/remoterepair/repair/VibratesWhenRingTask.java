/*
 * Applies the ring-vibration setting for the SIMs named in the task's associated items. For each
 * SIM it writes either STANDARD_VIBRATOR or NULL_VIBRATOR under that card's Settings.Secure key,
 * choosing by whether the task state is 1. performRepairTaskResult picks the single-SIM or
 * dual-SIM path from the list size. Every path reports through isPutSimStateSuccess and appends
 * SIM labels to the shared mSucc and mFail buffers. Those buffers, with mUnsupport, are turned
 * into the JSON result at the end.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

/**
 * 铃声响起时振动
 *
 */
public class VibratesWhenRingTask extends RepairTask {
    private static final String TAG = VibratesWhenRingTask.class.getSimpleName();

    /**
     * Only these two list sizes lead to a settings write; any other size logs an error and still
     * returns JSON built from empty buffers.
     */
    private static final int SINGLE_SIM = 1;
    private static final int DOUBLE_SIM = 2;
    /**
     * Initial capacity of each result buffer; StringBuffer grows past it if needed.
     */
    private static final int DEFAULT_BUFFER_SIZE = 128;

    /**
     * Labels matched case-insensitively against the list entries and also written into the result
     * buffers.
     */
    private static final String SIM1_STATE = "SIM1";
    private static final String SIM2_STATE = "SIM2";

    /**
     * The two values written: STANDARD_VIBRATOR when state is 1, NULL_VIBRATOR for any other
     * state.
     */
    private final String STANDARD_VIBRATOR = "standard_vibrator";
    private final String NULL_VIBRATOR = "null_vibrator";
    /**
     * Settings.Secure keys, one per card slot, that receive the vibrator value.
     */
    private final String SIM1_VIBRATOR = "phone_vibrator_card1";
    private final String SIM2_VIBRATOR = "phone_vibrator_card2";
    /**
     * Set on each performRepairTaskResult call from mData.getAssociatedItems(); single-SIM code
     * reads only index 0.
     */
    private List<String> mSimList;

    /**
     * mSucc collects labels of cards whose write succeeded. mFail collects "label:199201000"
     * entries, and the dual-SIM path joins both with ",".
     */
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    /**
     * 构造函数
     */
    public VibratesWhenRingTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        mSimList = mData.getAssociatedItems();
        // A null list fails at once with code 199202000, before any setting is touched.
        if (mSimList == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199202000");
        }

        // Example: ["sim2"] has size 1, so singleSimSetting runs; ["SIM1","SIM2"] has size 2, so
        // doubleSimSetting runs.
        if (mSimList.size() == SINGLE_SIM) {
            singleSimSetting();
        } else if (mSimList.size() == DOUBLE_SIM) {
            doubleSimSetting();
        } else {
            Log.e(TAG, "sim list error");
        }

        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    private void singleSimSetting() {
        if (mContext == null) {
            return;
        }
        // An entry matching neither label only logs, so both buffers stay empty.
        if (SIM1_STATE.equalsIgnoreCase(mSimList.get(0))) {
            setVibrator(SIM1_VIBRATOR, SIM1_STATE);
        } else if (SIM2_STATE.equalsIgnoreCase(mSimList.get(0))) {
            setVibrator(SIM2_VIBRATOR, SIM2_STATE);
        } else {
            Log.e(TAG, "sim list error");
        }
    }

    /**
     * Example: state 0 and simState "SIM2" put null_vibrator under phone_vibrator_card2; on
     * success mSucc becomes "SIM2".
     */
    private void setVibrator(String key, String simState) {
        if (mData.getState() == 1) {
            boolean isPuStandardVibrator = isPutSimStateSuccess(key, STANDARD_VIBRATOR);
            appendSimState(simState, isPuStandardVibrator);
        } else {
            boolean isPuNullVibrator = isPutSimStateSuccess(key, NULL_VIBRATOR);
            appendSimState(simState, isPuNullVibrator);
        }
    }

    private boolean isPutSimStateSuccess(String puVibrator, String vibratorType) {
        // The putString boolean is passed straight through, so a rejected write becomes a failure
        // entry for that card.
        return Settings.Secure.putString(mContext.getContentResolver(), puVibrator, vibratorType);
    }

    /**
     * No separator is added here because the single-SIM path appends at most once per run.
     */
    private void appendSimState(String simState, boolean isPutSuccess) {
        if (isPutSuccess) {
            mSucc = mSucc.append(simState);
        } else {
            mFail = mFail.append(simState).append(":").append("199201000");
        }
    }

    private void doubleSimSetting() {
        // State 1 enables vibration on both cards; every other state disables it on both.
        if (mData.getState() == 1) {
            openDoubleSim();
        } else {
            closeDoubleSim();
        }
    }

    private void openDoubleSim() {
        if (mContext == null) {
            return;
        }
        // Both writes run before either result is checked, so a failed SIM1 write does not skip
        // SIM2.
        boolean isSim1PutSuccess = isPutSimStateSuccess(SIM1_VIBRATOR, STANDARD_VIBRATOR);
        boolean isSim2PutSuccess = isPutSimStateSuccess(SIM2_VIBRATOR, STANDARD_VIBRATOR);
        // Example: SIM1 succeeds and SIM2 fails, giving mSucc "SIM1" and mFail "SIM2:199201000".
        if (isSim1PutSuccess && isSim2PutSuccess) {
            mSucc = mSucc.append(SIM1_STATE).append(",").append(SIM2_STATE);
        } else if (isSim1PutSuccess && (!isSim2PutSuccess)) {
            mSucc = mSucc.append(SIM1_STATE);
            mFail = mFail.append(SIM2_STATE).append(":").append("199201000");
        } else if ((!isSim1PutSuccess) && isSim2PutSuccess) {
            mSucc = mSucc.append(SIM2_STATE);
            mFail = mFail.append(SIM1_STATE).append(":").append("199201000");
        } else {
            // Both failed: mFail becomes "SIM1:199201000,SIM2:199201000" and mSucc stays empty.
            mFail = mFail.
                    append(SIM1_STATE).
                    append(":").
                    append("199201000").
                    append(",").
                    append(SIM2_STATE).
                    append(":").
                    append("199201000");
        }
    }

    /**
     * Mirrors openDoubleSim, but writes NULL_VIBRATOR to both keys and builds the same four
     * outcome combinations.
     */
    private void closeDoubleSim() {
        if (mContext == null) {
            return;
        }
        boolean isSim1PutSuccess = isPutSimStateSuccess(SIM1_VIBRATOR, NULL_VIBRATOR);
        boolean isSim2PutSuccess = isPutSimStateSuccess(SIM2_VIBRATOR, NULL_VIBRATOR);
        if (isSim1PutSuccess && isSim2PutSuccess) {
            mSucc = mSucc.append(SIM1_STATE).append(",").append(SIM2_STATE);
        } else if (isSim1PutSuccess && (!isSim2PutSuccess)) {
            mSucc = mSucc.append(SIM1_STATE);
            mFail = mFail.append(SIM2_STATE).append(":").append("199201000");
        } else if ((!isSim1PutSuccess) && isSim2PutSuccess) {
            mSucc = mSucc.append(SIM2_STATE);
            mFail = mFail.append(SIM1_STATE).append(":").append("199201000");
        } else {
            mFail = mFail.
                    append(SIM1_STATE).
                    append(":").
                    append("199201000").
                    append(",").
                    append(SIM2_STATE).
                    append(":").
                    append("199201000");
        }
    }
}

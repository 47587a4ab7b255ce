/*
 * Holds one microphone's type, state, finish flag and result code. It maps the result code to an
 * error string and the mic type to a preference name and a module name, using tables filled once
 * by the constructor. saveModuleInfo turns these into a saved ModuleInfo record, but only for a
 * result other than normal and only for a mic type with a module name.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.mic;

import android.text.TextUtils;
import android.util.SparseArray;

import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;

/**
 * MicBean
 *
 **/
public class MicBean {
    /**
     * Result codes 1 to 4 are the keys of the error table; getErrorInfo gives any other value as
     * an empty string.
     */
    private static final int RESULT_NORMAL = 1;
    private static final int RESULT_LOW_VOICE = 2;
    private static final int RESULT_AUDIO_NOISE = 3;
    private static final int RESULT_NO_VOICE = 4;
    private static final int ARRAY_SIZE = 10;

    private static final String EMPTY = "";

    private int mDetectResult;
    private int mMicType;
    private int mMicState;
    private boolean mIsFinishDetect;
    private SparseArray<String> mErrorInfoArray = new SparseArray<>(ARRAY_SIZE);
    private SparseArray<String> mPrefNameArray = new SparseArray<>(ARRAY_SIZE);
    private SparseArray<String> mModuleNameArray = new SparseArray<>(ARRAY_SIZE);

    public MicBean(int micType, int micState) {
        mMicType = micType;
        mMicState = micState;
        initData();
    }

    public int getMicType() {
        return mMicType;
    }

    public int getMicState() {
        return mMicState;
    }

    public void setMicState(int micState) {
        this.mMicState = micState;
    }

    public boolean isFinishDetect() {
        return mIsFinishDetect;
    }

    public void setFinishDetect(boolean isFinishDetect) {
        this.mIsFinishDetect = isFinishDetect;
    }

    public int getDetectResult() {
        return mDetectResult;
    }

    public void setDetectResult(int detectResult) {
        mDetectResult = detectResult;
    }

    private void initData() {
        // Normal maps to null, but saveModuleInfo returns before reading it, so that null is never
        // saved.
        mErrorInfoArray.put(RESULT_NORMAL, null);
        mErrorInfoArray.put(RESULT_LOW_VOICE, "HW_LOW_VOICE");
        mErrorInfoArray.put(RESULT_AUDIO_NOISE, "HW_NOISE");
        mErrorInfoArray.put(RESULT_NO_VOICE, "HW_FAIL");
        // keyed by mic type
        mPrefNameArray.put(2, "sub_mic");
        mPrefNameArray.put(1, "main_mic_2");
        mPrefNameArray.put(3, "sub_mic_2");
        mPrefNameArray.put(4, "headset_mic");
        // Unlike the preference table, the module table lists type 0, as "main_mic"; a type
        // missing here gives an empty name, so nothing is saved.
        mModuleNameArray.put(0, "main_mic");
        mModuleNameArray.put(2, "sub_mic");
        mModuleNameArray.put(1, "main_mic_2");
        mModuleNameArray.put(3, "sub_mic_2");
        mModuleNameArray.put(4, "headset_mic");
    }

    private String getErrorInfo() {
        // A result that was never set stays 0 and gets the EMPTY fallback.
        return mErrorInfoArray.get(mDetectResult, EMPTY);
    }

    public String getPrefName() {
        // Type 0 has no preference entry, so it falls back to "main_mic", as does any unknown
        // type; type 2 gives "sub_mic".
        return mPrefNameArray.get(mMicType, "main_mic");
    }

    /**
     * save result
     */
    public void saveModuleInfo() {
        // Only exactly RESULT_NORMAL skips saving. A result left at 0 still saves a record, with
        // an empty error string.
        if (mDetectResult == RESULT_NORMAL) {
            return;
        }
        String detectPartName = mModuleNameArray.get(mMicType, EMPTY);
        if (!TextUtils.isEmpty(detectPartName)) {
            ModuleInfo moduleInfo = new ModuleInfo(null, detectPartName, getErrorInfo());
            ModuleInfo.save(moduleInfo);
        }
    }
}

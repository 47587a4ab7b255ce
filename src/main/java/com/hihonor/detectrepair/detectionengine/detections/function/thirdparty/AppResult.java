/*
 * Holds one detection outcome: fault id, advice id and level, an optional repair id, and two lists
 * of extra strings for the fault and the advice.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * class AppResult
 */
public class AppResult {
    private static final int LIST_INIT_SIZE = 10;

    private String mFaultId;

    private String mAdviceId;

    private String mRepairId;

    private int mLevel;

    /**
     * The getters return these same lists, so changes made through them show up in this object.
     */
    private List<String> mFaultExtras = new ArrayList<>(LIST_INIT_SIZE);

    private List<String> mAdviceExtras = new ArrayList<>(LIST_INIT_SIZE);

    /**
     * AppResult
     *
     * @param faultId faultId
     * @param adviceId adviceId
     * @param level level
     */
    public AppResult(String faultId, String adviceId, int level) {
        this.mFaultId = faultId;
        this.mAdviceId = adviceId;
        this.mLevel = level;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getRepairId() {
        return mRepairId;
    }

    public void setRepairId(String repairId) {
        mRepairId = repairId;
    }

    public List<String> getFaultExtras() {
        return mFaultExtras;
    }

    /**
     * Values that NullUtil reports as null are dropped instead of added.
     */
    public void addFaultExtra(String faultExtra) {
        if (!NullUtil.isNull(faultExtra)) {
            mFaultExtras.add(faultExtra);
        }
    }

    public List<String> getAdviceExtras() {
        return mAdviceExtras;
    }

    public void addAdviceExtra(String adviceExtra) {
        if (!NullUtil.isNull(adviceExtra)) {
            mAdviceExtras.add(adviceExtra);
        }
    }

    /**
     * Adds the whole list only when NullUtil does not report it as null; its elements are not
     * checked one by one.
     */
    public void addAdviceList(List<String> adviceExtras) {
        if (!NullUtil.isNull(adviceExtras)) {
            mAdviceExtras.addAll(adviceExtras);
        }
    }
}

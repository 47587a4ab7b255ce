/*
 * Holds one scatter rule read from text settings: a step, a threshold and a comparison operator
 * used by RulesCheck, plus a list of hung steps from which getHungSteps picks the one matching a
 * requested frequency.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.Collections;
import java.util.List;

/**
 * 类功能描述: 卡顿离散度规则类. <br>
 */
public class ScatterRule {
    private static final String TAG = ScatterRule.class.getSimpleName();

    private static final int ERROR_VALUE = 0;

    private int mStep = 0;

    private int mThreshold = 0;

    private String mLogic;

    private List <Integer> mHungSteps;

    /**
     * setStep
     *
     * @param step step
     */
    public void setStep(String step) {
        // Unparsable text keeps the previous value, 0 if never set, and is only logged.
        try {
            mStep = Integer.parseInt(step);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
    }

    /**
     * setThreshold
     *
     * @param threshold threshold
     */
    public void setThreshold(String threshold) {
        // Follows the same rule as setStep: a bad string leaves the old threshold in place.
        try {
            mThreshold = Integer.parseInt(threshold);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
    }

    /**
     * setLogic
     *
     * @param logic logic
     */
    public void setLogic(String logic) {
        mLogic = logic;
    }

    public int getStep() {
        return mStep;
    }

    public int getThreshold() {
        return mThreshold;
    }

    public String getLogic() {
        return mLogic;
    }

    public void setHungSteps(List <Integer> hungSteps) {
        mHungSteps = hungSteps;
    }

    /**
     * 查询对应的hungStep值.
     *
     * @param suggestFreq 请求向动频帧率
     * @return mHungStep
     */
    public int getHungSteps(double suggestFreq) {
        if (mHungSteps == null || mHungSteps.size() < 1) {
            Log.e(TAG, "mHungSteps is null or size is 0");
            return ERROR_VALUE;
        }

        // Sorts the list handed to setHungSteps in place, so the caller's list is reordered.
        Collections.sort(mHungSteps);
        // Returns the smallest step not below suggestFreq, capped at the largest: steps [30, 60,
        // 90] give 60 for 45, 30 for 30 and 90 for 120.
        if (suggestFreq >= (double) mHungSteps.get(mHungSteps.size() - 1)) {
            return mHungSteps.get(mHungSteps.size() - 1);
        }

        for (Integer item : mHungSteps) {
            if (suggestFreq <= (double) item) {
                return item;
            }
        }

        // Reached only when no comparison holds, as with a NaN frequency.
        return ERROR_VALUE;
    }
}

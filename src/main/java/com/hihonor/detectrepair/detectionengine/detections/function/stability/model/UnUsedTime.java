/*
 * Holds an unused-time rule made of a threshold, a high threshold, a base time and a comparison
 * operator, with both thresholds parsed from text.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 类功能描述: 未使用时长规则类. <br>
 */
public class UnUsedTime {
    private static final int DEFAULT_VALUE = 0;

    private static final String TAG = "UnUsedTime";

    private int mThreshold;

    private int mBaseTime;

    private String mLogic;

    private int mHighThreshold;

    /**
     * set threshold.
     *
     * @param threshold threshold
     */
    public void setThreshold(String threshold) {
        // A bad string resets the threshold to 0 rather than keeping the earlier value, unlike
        // ScatterRule and TimeRule.
        try {
            mThreshold = Integer.parseInt(threshold);
        } catch (NumberFormatException e) {
            mThreshold = DEFAULT_VALUE;
            Log.e(TAG, "NumberFormatException");
        }
    }

    public void setLogic(String logic) {
        mLogic = logic;
    }

    public void setBaseTime(int baseTime) {
        mBaseTime = baseTime;
    }

    public void setHighThreshold(String highThreshold) {
        // The high threshold follows the same rule: unparsable text sets it to 0 and logs the
        // error.
        try {
            mHighThreshold = Integer.parseInt(highThreshold);
        } catch (NumberFormatException e) {
            mHighThreshold = DEFAULT_VALUE;
            Log.e(TAG, "NumberFormatException");
        }
    }

    public int getThreshold() {
        return mThreshold;
    }

    public String getLogic() {
        return mLogic;
    }

    public int getBaseTime() {
        return mBaseTime;
    }

    public int getHighThreshold() {
        return mHighThreshold;
    }
}

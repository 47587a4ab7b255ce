/*
 * Describes one time rule: a day window, a comparison operator and a threshold, which RulesCheck
 * applies to the count held by the TimeRange whose begin and end match this window exactly.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 类功能描述: 时间规则类. <br>
 */
public class TimeRule {
    private static final String TAG = TimeRule.class.getSimpleName();

    private int mBegin;

    private int mEnd;

    private String mLogic;

    private int mThreshold;

    /**
     * set detection duration from xml.
     *
     * @param begin begin
     * @param end end
     */
    public void setDuration(int begin, int end) {
        // This pair must equal some TimeRange's begin and end exactly; otherwise RulesCheck sees 0
        // faults for this rule.
        mBegin = begin;
        mEnd = end;
    }

    /**
     * setThreshold
     *
     * @param threshold threshold
     */
    public void setThreshold(String threshold) {
        // Unparsable text keeps the previous threshold, 0 if never set, and is only logged.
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

    public int getThreshold() {
        return mThreshold;
    }

    public String getLogic() {
        return mLogic;
    }

    public int getBegin() {
        return mBegin;
    }

    public int getEnd() {
        return mEnd;
    }
}

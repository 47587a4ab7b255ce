/*
 * Flat record of the thresholds for one fault check. RuleDataUtils fills it from a
 * CommonConfigData base time and the first time, scatter and unused-time sub-rules of a
 * DecisionRule. A group is filled only when its source list is present, so a missing group leaves
 * its ints at 0 and its logic string null. Setters store values without checks.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

/**
 * 故障规则源码数据
 *
 */
public class FaultToleranceData {
    /**
     * 基本周期
     */
    private int mBaseTime;

    /**
     * Begin, end, threshold and logic all come from the first TimeRule of the decision rule.
     */
    private int mTimeRuleBeginTime;

    private int mTimeRuleEndtime;

    private int mTimeRuleThreshold;

    private String mTimeRuleLogic;

    /**
     * Filled from the first ScatterRule's getHungSteps(0.0), alongside the scatter threshold and
     * logic.
     */
    private int mHungStep;

    private int mScatterRuleThreshold;

    private String mScatterRuleLogic;

    /**
     * Threshold, high threshold and logic come from the first UnUsedTime entry.
     */
    private int mUnusedTimeThreshold;

    private int mUnusedTimeHighThreshold;

    private String mUnusedTimeLogic;

    /**
     * @param baseTime 基准时间
     */
    public void setBaseTime(int baseTime) {
        mBaseTime = baseTime;
    }

    public int getBaseTime() {
        return mBaseTime;
    }

    /**
     * @param tmRleBtiemTime 连续性判断起始时间
     */
    public void setTimeRuleBeginTime(int tmRleBtiemTime) {
        mTimeRuleBeginTime = tmRleBtiemTime;
    }

    public int getTimeRuleBeginTime() {
        return mTimeRuleBeginTime;
    }

    /**
     * @param timeRleEnd 连续性判断结束时间
     */
    public void setTimeRuleEndtime(int timeRleEnd) {
        mTimeRuleEndtime = timeRleEnd;
    }

    public int getTimeRuleEndtime() {
        return mTimeRuleEndtime;
    }

    /**
     * @param timeRleThreshold 连续性阈值
     */
    public void setTimeRuleThreshold(int timeRleThreshold) {
        mTimeRuleThreshold = timeRleThreshold;
    }

    public int getTimeRuleThreshold() {
        return mTimeRuleThreshold;
    }

    /**
     * @param timeRuleLogic 连续性判断算法
     */
    public void setTimeRuleLogic(String timeRuleLogic) {
        mTimeRuleLogic = timeRuleLogic;
    }

    public String getTimeRuleLogic() {
        return mTimeRuleLogic;
    }

    /**
     * @param scatterStep Hung值
     */
    public void setHungStep(int scatterStep) {
        mHungStep = scatterStep;
    }

    public int getHungStep() {
        return mHungStep;
    }

    /**
     * @param scatterRuleThreshold 离散性阈值
     */
    public void setScatterRuleThreshold(int scatterRuleThreshold) {
        mScatterRuleThreshold = scatterRuleThreshold;
    }

    public int getScatterRuleThreshold() {
        return mScatterRuleThreshold;
    }

    /**
     * @param scatterRuleLogic 离散性算法
     */
    public void setScatterRuleLogic(String scatterRuleLogic) {
        mScatterRuleLogic = scatterRuleLogic;
    }

    public String getScatterRuleLogic() {
        return mScatterRuleLogic;
    }

    /**
     * @param unusedTimeThreshold 自由性阈值
     */
    public void setUnusedTimeThreshold(int unusedTimeThreshold) {
        mUnusedTimeThreshold = unusedTimeThreshold;
    }

    public int getUnusedTimeThreshold() {
        return mUnusedTimeThreshold;
    }

    /**
     * @param unusedTimeHighThreshold 自由性高阈值
     */
    public void setUnusedTimeHighThreshold(int unusedTimeHighThreshold) {
        mUnusedTimeHighThreshold = unusedTimeHighThreshold;
    }

    public int getUnusedTimeHighThreshold() {
        return mUnusedTimeHighThreshold;
    }

    /**
     * @param unusedTimeLogic 自由性判断算法
     */
    public void setUnusedTimeLogic(String unusedTimeLogic) {
        mUnusedTimeLogic = unusedTimeLogic;
    }

    public String getUnusedTimeLogic() {
        return mUnusedTimeLogic;
    }
}

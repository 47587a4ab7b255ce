/*
 * Gathers the constants for stability fault judgement: time units, day thresholds, suggestion ids,
 * fault levels and attribute codes. The private constructor blocks instantiation.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

/**
 * 稳定性可靠性模块故障类型判断与推理算法配置信息
 *
 */
public class FaultConfig {

    /**
     * 按秒
     */
    public static final long SECOND = 60L;

    /**
     * 按分钟
     */
    public static final long MINUTE = 60L;

    /**
     * 按小时
     */
    public static final long HOUR = 24L;

    /**
     * 按千小时
     */
    public static final long THOUSAND_HOUR = 1000L;

    /**
     * 毫秒计时器单位
     */
    public static final long MILLISECOND = 1000L;

    /**
     * 月
     */
    public static final int ONE_MONTH = 30;

    /**
     * 两周时间
     */
    public static final int TWO_WEEK = 14;

    /**
     * 周期离散性判断
     */
    public static final int UNUSED_TIME_UNIT = 30 * 24;

    /**
     * 磐石流程的建议ID，非此分类统一显示为更多情况，给用户观测。
     */
    public static final String SUGGESTION_REPAIRED = "501000000";
    public static final String SUGGESTION_NOCARE = "501000001";

    /**
     * Every level corresponds to the fault tag.
     */
    public static final int LEVEL0 = 0;
    public static final int LEVEL1 = 1;
    public static final int LEVEL2 = 2;
    public static final int LEVEL3 = 3;
    public static final int LEVEL4 = 4;
    public static final int LEVEL5 = 5;

    /**
     * The attribute codes are numeric strings because WeightAlgorithm parses them with
     * Integer.parseInt and multiplies the value into the weight, giving -1, 1 or 0.
     */
    public static final String HARDWARE = "-1";
    public static final String SOFTWARE = "1";
    public static final String UNSURE = "0";

    /**
     * Day counts compared with CommonAlgorithm.getCurrentDayDiff in WeightAlgorithm.getFaultLevel,
     * where a fault outside them is set to LEVEL0.
     */
    public static final int THREE_MONTH = 90;

    public static final int SIX_MONTH = 180;

    /**
     * The threshold.
     */
    public static final int THRESHOLD = 5;

    private FaultConfig() {

    }
}

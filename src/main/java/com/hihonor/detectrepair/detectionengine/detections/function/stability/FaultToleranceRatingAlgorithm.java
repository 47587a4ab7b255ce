/*
 * Decides whether a fault record should be uploaded by scoring how many faults occurred and how
 * spread out they are in time. runHungWeightResult looks up the rule for the record's event type
 * and runs toleranceRatingAlgorithm on the record's time list. For ANR records it runs it on each
 * entry's list until one passes, then writes the upload flag, suggestion id and mapped attribute
 * back onto the record. toleranceRatingAlgorithm loads the timestamps into the TimeRange list,
 * sorts them, checks the time rule against the newest fault and then the scatter rules. Only for a
 * record marked continuous does it compute a weight score with getHungWeight and compare it with
 * the configured threshold.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.CommonAlgorithm;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.DecisionRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultToleranceData;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.RuleDataUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.ScatterRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BigDecimalUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fault Tolerance Rating Algorithm
 *
 */
public class FaultToleranceRatingAlgorithm {
    private static final String TAG = "FaultToleranceRatingAlgorithm";
    /**
     * Subtracted from the list size to reach the second-to-last timestamp, the fault just before
     * the newest one.
     */
    private static final int LAST_SECOND_INDEX = 2;
    /**
     * Refilled from each evaluated time list and kept between calls until the next
     * initFaultTimeRange.
     */
    private List<TimeRange> mTimeRangeList;
    /**
     * Operator codes read from the rules; checkLogic maps each one to a comparison of its left
     * value against its right value.
     */
    private static final String GE = "ge";
    private static final String EQ = "eq";
    private static final String NE = "ne";
    private static final String LE = "le";
    private static final String LT = "lt";
    private static final String GT = "gt";
    private static final int SCALE_ROUND = 2;
    /**
     * Attribute written back to the record, after the "0" to "1" mapping in setAttribute.
     */
    private String mAttribute;

    public FaultToleranceRatingAlgorithm() {
        this(AlgorithmRulesParse.getTimeRangeList());
    }

    public FaultToleranceRatingAlgorithm(List<TimeRange> list) {
        this.mTimeRangeList = list;
    }

    /**
     * Compares a value with a threshold using the given logic operator
     *
     * @param leftValue  leftValue
     * @param rightValue rightValue
     * @param logic      logic
     * @return boolean
     */
    private boolean checkLogic(double leftValue, int rightValue, String logic) {
        // An unknown code reaches default and yields false; a null code throws
        // NullPointerException from the string switch. Example: checkLogic(7, 3, "ge") is true
        // because 7 >= 3, while checkLogic(7, 3, "lt") is false.
        boolean res = false;
        switch (logic) {
            case GE:
                if (leftValue >= rightValue) {
                    res = true;
                }
                break;

            case EQ:
                if (leftValue == rightValue) {
                    res = true;
                }
                break;

            case NE:
                if (leftValue != rightValue) {
                    res = true;
                }
                break;

            case LE:
                if (leftValue <= rightValue) {
                    res = true;
                }
                break;

            case LT:
                if (leftValue < rightValue) {
                    res = true;
                }
                break;

            case GT:
                if (leftValue > rightValue) {
                    res = true;
                }
                break;

            default:
                break;
        }
        return res;
    }

    /**
     * Fault Tolerance Rating Algorithm
     *
     * @param faultToleranceData faultToleranceData
     * @param faultRecord        faultRecord
     * @param sortTime           sortTime
     * @param ruleDataUtils      ruleDataUtils
     * @return whether the fault should be uploaded
     */
    private boolean toleranceRatingAlgorithm(FaultToleranceData faultToleranceData, FaultRecord faultRecord,
                                             List<Long> sortTime, RuleDataUtils ruleDataUtils) {
        boolean isFaultUploaded = false;
        // A null or empty time list, or no rule for the event type, gives false, which the caller
        // records as not uploaded.
        if (NullUtil.isNull(sortTime) || faultToleranceData == null) {
            Log.e(TAG, "fault not occurrence");
            return false;
        }
        // Runs before the sort, so every TimeRange is filled from the list in its incoming order.
        initFaultTimeRange(sortTime);
        // Sorts the record's own list in place, ascending: index 0 is the oldest fault and the
        // last index the newest, which checkTimeRule, checkScatterRule and the window arithmetic
        // below rely on.
        Collections.sort(sortTime);
        int timeRuleDay = faultToleranceData.getTimeRuleEndtime();
        // check fault occurrence time and check ordinary not in scatterRuleList
        if (checkTimeRule(sortTime, timeRuleDay, ruleDataUtils.getDecisionRule())) {
            // Obtain the result of checking the dispersion rule.
            checkDecisionRule(ruleDataUtils.getDecisionRule(), sortTime, faultRecord);
            // checkDecisionRule just above sets this flag on the same record, so it reflects this
            // round's scatter check.
            if (faultRecord.isContinuity()) {
                int unusedTimeThreshold = faultToleranceData.getUnusedTimeThreshold();
                // Span from the oldest fault to now, used only by the fallback score.
                long defaultTime = System.currentTimeMillis() - sortTime.get(0);
                Log.i(TAG, " thresholdTime: " + unusedTimeThreshold + " defaultTime: " + timeRuleDay);
                String logic = faultToleranceData.getUnusedTimeLogic();
                long currentTime = System.currentTimeMillis();
                // Start of the look-back window, timeRuleDay days before now. The 1000L literal
                // makes the product long, so 30 days gives 2,592,000,000 ms without int overflow.
                long durationMillis = currentTime - timeRuleDay * 1000L * 60L * 60L * 24L;
                // Counts only faults after the window start. With timeRuleDay 7 and faults 10, 5
                // and 1 days old, totalCount is 2.
                int totalCount = 0;
                for (Long faultTime : sortTime) {
                    if (faultTime > durationMillis) {
                        totalCount++;
                    }
                }
                long time = sortTime.get(sortTime.size() - 1) - durationMillis;
                int baseTime = faultToleranceData.getBaseTime();
                double firstResult = getHungWeight(baseTime, totalCount, time);
                // First score: the windowed count spread over the span from the window start to
                // the newest fault. On a pass the record gets the full fault count, not the
                // windowed one.
                if (checkLogic(firstResult, unusedTimeThreshold, logic)) {
                    Log.i(TAG, "firstResult: " + firstResult + " logic: " + logic);
                    faultRecord.setResult(firstResult);
                    faultRecord.setCount(sortTime.size());
                    isFaultUploaded = true;
                } else {
                    // Fallback score: all faults over the span from the oldest to now. Its result
                    // is stored even on failure; the count is set only on a pass.
                    double secondResult = getHungWeight(baseTime, sortTime.size(), defaultTime);
                    Log.i(TAG, "secondResult: " + secondResult + " logic: " + logic);
                    faultRecord.setResult(secondResult);
                    if (checkLogic(secondResult, unusedTimeThreshold, logic)) {
                        faultRecord.setCount(sortTime.size());
                        isFaultUploaded = true;
                    }
                }
            }
        }
        return isFaultUploaded;
    }

    /**
     * 悬挂权重算法主体部分，再次基础上增加条件判断逻辑
     *
     * @param ruleDataUtils  元数据
     * @param faultRecordMap 故障记录
     * @param selectAppList  建议ID列表
     */
    public void runHungWeightResult(RuleDataUtils ruleDataUtils, FaultRecord faultRecordMap,
                                    List<String> selectAppList) {
        if (NullUtil.isNull(faultRecordMap) || NullUtil.isNull(ruleDataUtils)) {
            Log.e(TAG, "faultRecord /ruleDataUtils is null or empty");
            return;
        }
        // An event type without a rule yields null here, and every toleranceRatingAlgorithm call
        // below then returns false.
        FaultToleranceData faultToleranceData = ruleDataUtils.
                getFaultCheckRule(faultRecordMap.getEventType()).orElse(null);
        boolean isFaultUploaded = false;
        if (faultRecordMap.isAnr()) {
            Log.i(TAG, "isAnr");
            Map<String, FaultRecord.AnrFaultInfo> anrFaultRecordMap = faultRecordMap.getAnrFaultRecordMap();
            // Each ANR entry is scored with its own time list, and the loop stops at the first
            // pass. Entries scored before it may already have written their fallback result to the
            // record.
            for (Map.Entry<String, FaultRecord.AnrFaultInfo> item : anrFaultRecordMap.entrySet()) {
                isFaultUploaded = toleranceRatingAlgorithm(faultToleranceData,
                        faultRecordMap, item.getValue().getTimeList(), ruleDataUtils);
                if (isFaultUploaded) {
                    break;
                }
            }
            // The entries are emptied after scoring, so a second call with the same record scores
            // nothing and records no upload.
            anrFaultRecordMap.clear();
        } else {
            isFaultUploaded = toleranceRatingAlgorithm(faultToleranceData,
                    faultRecordMap, faultRecordMap.getTimeList(), ruleDataUtils);
        }
        Log.i(TAG, "fault upload: " + isFaultUploaded);
        if (!NullUtil.isNull(selectAppList)) {
            faultRecordMap.setSuggestionId(selectAppList.get(0));
        }
        // Written back whether or not an upload was decided.
        setAttribute(faultRecordMap.getAttribute());
        faultRecordMap.setAttribute(this.mAttribute);
        faultRecordMap.setUpload(isFaultUploaded);
    }

    /**
     * 获取故障的结果
     *
     * @param baseWeight 默认值
     * @param count      故障的数量
     * @param time       故障持续时间（毫秒）
     * @return 结果
     */
    public double getHungWeight(int baseWeight, int count, long time) {
        if (time == 0L) {
            Log.e(TAG, "fault duration is 0");
            return 0.0;
        }
        double result = 0.0;
        int weight;
        // Partial hours round up to whole ones. Example: baseWeight 1, count 3 and 5,400,000 ms
        // give 1.5 hours, then 2; weight 2160, 2160 / 120 = 18.0, times 60 = 1080.0.
        double hours = Math.ceil(getHours(time));
        // Zero hours would divide by zero, so this branch scores the faults as if spread over one
        // hour: base 1, count 3 gives 2160 / 60 * 60 = 2160.0.
        if (hours == result) {
            weight = baseWeight * count * 720;
            result = BigDecimalUtils.divideBigDecimal(weight, 60.0, SCALE_ROUND);
            result *= 60;
        } else {
            weight = baseWeight * count * 720;
            result = BigDecimalUtils.divideBigDecimal(weight, hours * 60.0, SCALE_ROUND);
            result *= 60;
        }
        return result;
    }

    /**
     * Milliseconds to hours at SCALE_ROUND digits; 5,400,000 ms gives 1.5.
     */
    private static double getHours(long time) {
        return BigDecimalUtils.divideBigDecimal(time, (60 * 60 * 1000), SCALE_ROUND);
    }

    private void setAttribute(String attribute) {
        // An unsure attribute "0" becomes software "1"; any other is kept. A null attribute throws.
        mAttribute = attribute;
        if (attribute.equals("0")) {
            mAttribute = "1";
        }
    }

    /**
     * Passes when the first time rule's operator holds between the configured day count and the
     * whole days since the newest fault; with "ge", 7 against 3 passes and 7 against 9 fails. An
     * empty time rule list throws IndexOutOfBoundsException, and the list must already be sorted.
     */
    private boolean checkTimeRule(List<Long> time, int defaultTimeRuleDay, DecisionRule ruleList) {
        boolean status = false;
        long latestFaultLastTime = time.get(time.size() - 1);
        int daysBetween = getDayDiff(System.currentTimeMillis(), latestFaultLastTime);
        if (checkLogic(defaultTimeRuleDay, daysBetween, ruleList.getTimeRuleList().get(0).getLogic())) {
            status = true;
        }
        return status;
    }

    private int getDayDiff(long time1, long otherTime) {
        double dayDiff = DateUtil.getDayDiff(time1, otherTime);
        // Rounds the day difference up, so 2.1 days counts as 3.
        return (int) Math.ceil(dayDiff);
    }

    /**
     * Marks the record continuous only if every scatter rule passes, stopping at the first
     * failure; an empty rule list counts as continuous.
     */
    private void checkDecisionRule(DecisionRule ruleList, List<Long> sortTime, FaultRecord faultDataBase) {
        // Obtain the continuous dispersion rule list.
        List<ScatterRule> scatterRuleList = ruleList.getScatterRuleList();
        // Check whether the discrete rule list is empty.
        if (scatterRuleList.isEmpty()) {
            faultDataBase.setContinuity(true);
        } else {
            Log.i(TAG, "timeRule check ok, goto check scatterRule");
            //discrete rule
            boolean checkResult = false;
            for (ScatterRule scatterRule : scatterRuleList) {
                if (checkScatterRule(scatterRule, sortTime)) {
                    checkResult = true;
                    continue;
                }
                checkResult = false;
                break;
            }
            faultDataBase.setContinuity(checkResult);
        }
    }

    /**
     * With several faults the step comes from getHungSteps on the hours between the two newest.
     * With one fault it is the milliseconds since that fault, cast to int. The continuity count
     * from the oldest fault at that step is compared with the rule's threshold by the rule's
     * operator.
     */
    private boolean checkScatterRule(ScatterRule scatterRule, List<Long> time) {
        int step;
        if (time.size() > 1) {
            step = scatterRule.getHungSteps(getHours(time.get(time.size()
                    - 1) - time.get(time.size() - LAST_SECOND_INDEX)));
        } else if (time.size() == 1) {
            step = (int) (System.currentTimeMillis() - time.get(0));
        } else {
            return false;
        }
        int count = CommonAlgorithm.getContinuityScatterCount(time.get(0), time, step);
        Log.i(TAG, "count: " + count + "  step: " + step);
        return checkLogic(count, scatterRule.getThreshold(), scatterRule.getLogic());
    }

    private void initFaultTimeRange(List<Long> sortTime) {
        // Resets every range first, so the counts reflect only this list and not earlier calls.
        clear();
        for (Long time : sortTime) {
            for (TimeRange timeRange : mTimeRangeList) {
                timeRange.setDayDuration(time);
            }
        }
    }

    private void clear() {
        for (TimeRange timeRange : mTimeRangeList) {
            timeRange.resetCounts();
        }
    }
}

/*
 * Picks the fault level rule that matches a list of fault timestamps. checkFaultLevelRule first
 * rebuilds the per-window fault counts held in the TimeRange list, then walks the fault level
 * rules in order. It returns the first non-default rule whose decision rules select it, or else
 * the default rule. A decision rule passes when every time rule's window count and every scatter
 * rule's scatter count pass their threshold comparisons, and its 'or' or 'not' logic then decides
 * whether that pass or its failure selects the rule. The TimeRange counts persist between calls,
 * so they must be rebuilt before any time rule is checked.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.List;
import java.util.ListIterator;
import java.util.Optional;

/**
 * 类功能描述: 查验规则. <br>
 */
public class RulesCheck {
    /**
     * Decision rule keywords: 'not' and 'or' tell isInternalsForReturn how a decision rule's
     * outcome counts, while the rest are the comparison operators read by checkLogic.
     */
    private static final String NOT = "not";

    private static final String OR = "or";

    private static final String LE = "le";

    private static final String LT = "lt";

    private static final String GE = "ge";

    private static final String GT = "gt";

    private static final String NE = "ne";

    private static final String EQ = "eq";

    private List <FaultLevelRule> mFaultLevelRuleList;

    /**
     * Windows whose counts are reset and refilled on each checkFaultLevelRule call; getFaultTimes
     * reads them back by exact begin and end match.
     */
    private List <TimeRange> mTimeRangeList;

    protected static final String TAG = "RulesCheck";

    /**
     * RulesCheck
     *
     * @param faultLevelRuleList faultLevelRulelist
     * @param timeRangeList timeRangeList
     */
    public RulesCheck(List <FaultLevelRule> faultLevelRuleList, List <TimeRange> timeRangeList) {
        this.mFaultLevelRuleList = faultLevelRuleList;
        this.mTimeRangeList = timeRangeList;
    }

    /**
     * Find suitable fault level rule for return.
     *
     * @param faultTimeStampList the input fault time stamp list
     * @return the optional of fault level rule
     */
    public Optional <FaultLevelRule> checkFaultLevelRule(List <Long> faultTimeStampList) {
        if (faultTimeStampList == null || faultTimeStampList.isEmpty()) {
            Log.e(TAG, "fault timestamp list is null or empty");
            return Optional.empty();
        }

        // Must run before any rule is tested, since checkTimeRule reads the counts this fills.
        initFaultTimeRange(faultTimeStampList);
        FaultLevelRule defaultFaultLevelRule = null;
        for (FaultLevelRule faultLevelRule : mFaultLevelRuleList) {
            if (faultLevelRule == null) {
                continue;
            }

            // A default rule is never tested, only kept as the fallback; if several carry the
            // flag, the last one seen wins.
            if (faultLevelRule.isDefaultFlag()) {
                defaultFaultLevelRule = faultLevelRule;
                continue;
            }

            if (isInternalsForReturn(faultLevelRule.getDecisionRuleList(), faultTimeStampList)) {
                return Optional.of(faultLevelRule);
            }
        }
        // No matching rule and no default rule gives an empty Optional.
        return Optional.ofNullable(defaultFaultLevelRule);
    }

    /**
     * Returns true as soon as one decision rule selects the fault level rule: an 'or' rule when
     * its checks pass, a 'not' rule when they fail. Any other logic value is skipped, and an empty
     * list gives false.
     */
    private boolean isInternalsForReturn(List <DecisionRule> decisionRuleList,
        List <Long> faultTimeStampList) {
        for (DecisionRule decisionRule : decisionRuleList) {
            if (decisionRule == null) {
                continue;
            }

            String logic = decisionRule.getLogic();
            switch (logic) {
                case OR:
                    if (checkDecisionRule(decisionRule, faultTimeStampList)) {
                        return true;
                    }
                    break;
                case NOT:
                    if (!checkDecisionRule(decisionRule, faultTimeStampList)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private void initFaultTimeRange(List <Long> faultTimeStampList) {
        clear();
        if (faultTimeStampList == null) {
            return;
        }
        // Each timestamp is offered to every window, so one fault is counted once in each window
        // that contains it.
        for (Long timeStamp : faultTimeStampList) {
            for (TimeRange timeRange : mTimeRangeList) {
                timeRange.setDayDuration(timeStamp);
            }
        }
    }

    /**
     * Returns the count of the first window whose begin and end equal the given pair exactly; a
     * time rule with no such window sees 0 faults.
     */
    private int getFaultTimes(int begin, int end) {
        if (mTimeRangeList == null) {
            return 0;
        }
        for (TimeRange timeRange : mTimeRangeList) {
            if (timeRange == null) {
                continue;
            }

            if (timeRange.getBeginTime() == begin && timeRange.getEndTime() == end) {
                return timeRange.getCount();
            }
        }
        return 0;
    }

    private boolean checkDecisionRule(DecisionRule decisionRule, List <Long> faultTimeStampList) {
        // an empty time rule list counts as not passed
        boolean timeRuleFlag = false;
        List <TimeRule> timeRuleList = decisionRule.getTimeRuleList();

        // Every time rule must pass; the first failure ends the loop with the flag false, which is
        // also what an empty list leaves.
        for (TimeRule timeRule : timeRuleList) {
            if (!checkTimeRule(timeRule)) {
                timeRuleFlag = false;
                break;
            }
            timeRuleFlag = true;
        }
        if (timeRuleFlag) {
            List <ScatterRule> scatterRuleList = decisionRule.getScatterRuleList();
            // Scatter rules are checked only once the time rules pass; an empty scatter list lets
            // the time rules alone decide.
            if (!scatterRuleList.isEmpty()) {
                Log.i(TAG, "timeRule check ok, goto check scatterRule");
                return isScatterRuleFlag(scatterRuleList, faultTimeStampList);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private boolean isScatterRuleFlag(List <ScatterRule> scatterRuleList,
        List <Long> faultTimeStampList) {
        for (ScatterRule scatterRule : scatterRuleList) {
            if (!checkScatterRule(scatterRule, faultTimeStampList)) {
                return false;
            }
        }
        return true;
    }

    private boolean checkScatterRule(ScatterRule scatterRule, List <Long> faultTimeStampList) {
        ListIterator<Long> listIterator = faultTimeStampList.listIterator();
        // The list always has an element here, since checkFaultLevelRule returns early on an empty
        // list.
        int scatterCount = CommonAlgorithm.getScatterCount(faultTimeStampList.get(0), listIterator,
            scatterRule.getStep());
        return checkLogic(scatterCount, scatterRule.getThreshold(), scatterRule.getLogic());
    }

    private boolean checkTimeRule(TimeRule timeRule) {
        int faultTimes = getFaultTimes(timeRule.getBegin(), timeRule.getEnd());
        return checkLogic(faultTimes, timeRule.getThreshold(), timeRule.getLogic());
    }

    /**
     * Compares the actual value to the threshold with the named operator. With actual 3 and
     * threshold 2, 'ge', 'gt' and 'ne' give true while 'le', 'lt' and 'eq' give false; an unknown
     * operator gives false, so such a rule never passes.
     */
    private boolean checkLogic(int actualValue, int thresholdValue, String logic) {
        int testResult;
        switch (logic) {
            case GE:
                testResult = Integer.compare(actualValue, thresholdValue);
                return testResult >= 0;
            case LE:
                testResult = Integer.compare(actualValue, thresholdValue);
                return testResult <= 0;
            case EQ:
                testResult = Integer.compare(actualValue, thresholdValue);
                return testResult == 0;
            case GT:
                testResult = Integer.compare(actualValue, thresholdValue);
                return testResult > 0;
            case LT:
                testResult = Integer.compare(actualValue, thresholdValue);
                return testResult < 0;
            case NE:
                testResult = Integer.compare(actualValue, thresholdValue);
                return testResult != 0;
            default:
                return false;
        }
    }

    /**
     * Zeroes every window's count so counts from an earlier call are not added to the new ones.
     */
    private void clear() {
        if (mTimeRangeList == null) {
            return;
        }
        for (TimeRange timeRange : mTimeRangeList) {
            timeRange.resetCounts();
        }
    }
}

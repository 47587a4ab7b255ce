/*
 * Turns the rule data into a FaultToleranceData for one configuration key. The constructor caches
 * the config map and the level rule list. getFaultCheckRule looks up the key and stores its base
 * time and alarm ids. Then, for each non-default level rule whose alarm id is among those ids, it
 * builds a tolerance record from that rule's decision rule through setFaultCheckRule and its three
 * helpers. Base time, ids and the current decision rule are instance fields shared by these steps
 * and left in place afterwards, and getDecisionRule exposes the last one.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 规则实体媒介
 *
 */
public class RuleDataUtils {
    private static final String TAG = "RuleDataUtils";

    private Map<String, CommonConfigData> mCommonConfigDataMap;

    private int mBaseTime;

    private List<FaultLevelRule> mFaultLevelRuleList;

    private String[] mNames;

    private DecisionRule mDecisionRule;

    private FaultRuleData mFaultRuleData;

    /**
     * With null data both cached fields stay null, and every getFaultCheckRule call returns empty.
     */
    public RuleDataUtils(FaultRuleData faultRuleData) {
        this.mFaultRuleData = faultRuleData;
        if (NullUtil.isNull(this.mFaultRuleData)) {
            Log.e(TAG, "mFaultRuleData is null");
            return;
        }
        mCommonConfigDataMap = this.mFaultRuleData.getConfigMap();
        mFaultLevelRuleList = this.mFaultRuleData.getFaultLevelRuleList();
    }

    /**
     * 获取故障检查规则
     *
     * @param key 键
     * @return {@link Optional<FaultToleranceData>}
     */
    public Optional<FaultToleranceData> getFaultCheckRule(String key) {
        if (NullUtil.isNull(mCommonConfigDataMap)) {
            Log.e(TAG, "mCommonConfigDataMap is null or empty");
            return Optional.empty();
        }
        CommonConfigData commonConfigData = mCommonConfigDataMap.get(key);
        if (NullUtil.isNull(commonConfigData)) {
            Log.e(TAG, "commonConfigData list is null or empty");
            return Optional.empty();
        }
        // 设置基准时间
        mBaseTime = commonConfigData.getmBaseTime();
        // 设置告警ID
        mNames = commonConfigData.getConfigId();
        // 设置决策规则组，过滤默认规则
        FaultToleranceData faultToleranceData = null;
        // Base time and ids were stored before this check, so they change even when the call then
        // returns empty.
        if (NullUtil.isNull(mFaultLevelRuleList)) {
            Log.e(TAG, "mFaultLevelRuleList list is null or empty");
            return Optional.empty();
        }
        for (FaultLevelRule ruleData : mFaultLevelRuleList) {
            if (ruleData.isDefaultFlag()) {
                continue;
            }
            String name = ruleData.getAlarmId();
            // Each match replaces the previous result, so the last matching rule in list order
            // decides, and a null decision rule there makes the result empty. With no match the
            // result is empty, and mDecisionRule keeps whatever an earlier call left.
            if (Arrays.asList(mNames).contains(name)) {
                mDecisionRule = ruleData.getDecisionRule();
                faultToleranceData = setFaultCheckRule().orElse(null);
            }
        }
        return Optional.ofNullable(faultToleranceData);
    }

    /**
     * Reads mDecisionRule and mBaseTime, which getFaultCheckRule sets just before calling.
     */
    private Optional<FaultToleranceData> setFaultCheckRule() {
        if (mDecisionRule == null) {
            Log.e(TAG, "decisionRule list is null or empty");
            return Optional.empty();
        }
        FaultToleranceData faultToleranceData = new FaultToleranceData();
        faultToleranceData.setBaseTime(mBaseTime);
        setTimeRule(mDecisionRule.getTimeRuleList(), faultToleranceData);
        setScatterRule(mDecisionRule.getScatterRuleList(), faultToleranceData);
        setUnUsedTime(mDecisionRule.getUnUsedTime(), faultToleranceData);
        return Optional.of(faultToleranceData);
    }

    private void setTimeRule(List<TimeRule> timeRuleList, FaultToleranceData faultToleranceData) {
        if (NullUtil.isNull(timeRuleList)) {
            Log.e(TAG, "timeRuleList list is null or empty");
            return;
        }
        // Only the first time rule is used; further entries are ignored.
        TimeRule timeRuleData = timeRuleList.get(0);
        faultToleranceData.setTimeRuleBeginTime(timeRuleData.getBegin());
        faultToleranceData.setTimeRuleEndtime(timeRuleData.getEnd());
        faultToleranceData.setTimeRuleThreshold(timeRuleData.getThreshold());
        faultToleranceData.setTimeRuleLogic(timeRuleData.getLogic());

    }

    private void setScatterRule(List<ScatterRule> scatterRuleList, FaultToleranceData faultToleranceData) {
        if (NullUtil.isNull(scatterRuleList)) {
            Log.e(TAG, "scatterRuleList list is null or empty");
            return;
        }
        ScatterRule saRule = scatterRuleList.get(0);
        // getHungSteps is called with 0.0, and only the first scatter rule is read.
        faultToleranceData.setHungStep(saRule.getHungSteps(0.0));
        faultToleranceData.setScatterRuleThreshold(saRule.getThreshold());
        faultToleranceData.setScatterRuleLogic(saRule.getLogic());
    }

    private void setUnUsedTime(List<UnUsedTime> unUsedTimesList, FaultToleranceData faultToleranceData) {
        if (NullUtil.isNull(unUsedTimesList)) {
            Log.e(TAG, "unUsedTime list is null or empty");
            return;
        }
        // Only the first unused-time entry is read. An absent list leaves the three unused-time
        // fields at their defaults.
        UnUsedTime timeData = unUsedTimesList.get(0);
        faultToleranceData.setUnusedTimeThreshold(timeData.getThreshold());
        faultToleranceData.setUnusedTimeHighThreshold(timeData.getHighThreshold());
        faultToleranceData.setUnusedTimeLogic(timeData.getLogic());
    }

    /**
     * Returns the decision rule of the last match from the latest getFaultCheckRule call, or null
     * before any match.
     */
    public DecisionRule getDecisionRule() {
        return mDecisionRule;
    }
}

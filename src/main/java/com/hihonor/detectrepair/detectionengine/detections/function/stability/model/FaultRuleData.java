/*
 * Carries the parsed rule data: a map from key to CommonConfigData and the list of FaultLevelRule.
 * RuleDataUtils reads both once, in its constructor. A map or list set afterwards is not seen by
 * an existing RuleDataUtils, which keeps the references it read.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import java.util.List;
import java.util.Map;

/**
 * 故障警告信息实体类
 *
 */
public class FaultRuleData {
    private Map<String, CommonConfigData> mMap;
    private List<FaultLevelRule> mFaultLevelRuleList;

    /**
     * 设置配置信息映射
     *
     * @param map 配置信息
     */
    public void setConfigMap(Map<String, CommonConfigData> map) {
        this.mMap = map;
    }

    /**
     * 获取配置信息映射
     *
     * @return {@link Map<String,CommonConfigData>}
     */
    public Map<String, CommonConfigData> getConfigMap() {
        return mMap;
    }

    /**
     * 赋值故障警告数据
     *
     * @param faultLevelRuleList 故障警告数据
     */
    public void setFaultLevelRuleList(List<FaultLevelRule> faultLevelRuleList) {
        this.mFaultLevelRuleList = faultLevelRuleList;
    }

    /**
     * 获取警告数据
     *
     * @return {@link List<FaultLevelRule>}
     */
    public List<FaultLevelRule> getFaultLevelRuleList() {
        return mFaultLevelRuleList;
    }
}

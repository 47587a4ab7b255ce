package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.fat.model.EventRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Rule;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

/**
 * Holds the alarm rules and event rules parsed from two streams for one oid.
 */
public class RuleBundle {

    private Map<String, Rule> mRuleMap;

    private Map<String, EventRule> mEventRuleMap;

    /**
     * Either map may be null if parsing gives none; the Optional getters and isContains
     * handle that.
     */
    public RuleBundle(InputStream eventStream, InputStream alarmStream, String oid) {
        this.mRuleMap = AlarmRuleParser.getRuleMap(alarmStream, oid);
        this.mEventRuleMap = EventRuleParser.getEventRuleMap(eventStream, oid);
    }

    /**
     * Check whether the event rule map contains the specific event.
     *
     * @param eventId Event Id
     * @return boolean
     */
    public boolean isContains(String eventId) {
        // Returns false when the event rule map is null.
        return this.mEventRuleMap != null && this.mEventRuleMap.containsKey(eventId);
    }

    /**
     * Get the specific alarm rule by the rule id.
     *
     * @param ruleId rule id
     * @return Optional<Rule>
     */
    public Optional<Rule> getRule(String ruleId) {
        return mRuleMap == null ? Optional.empty() : Optional.ofNullable(mRuleMap.get(ruleId));
    }

    /**
     * Get the specific event rule by the event rule id.
     *
     * @param eventRuleId Event Rule Id
     * @return Optional<EventRule>
     */
    public Optional<EventRule> getEventRule(String eventRuleId) {
        return mEventRuleMap == null ? Optional.empty() : Optional.ofNullable(mEventRuleMap.get(eventRuleId));
    }

    /**
     * getter.
     *
     * @return mEventRuleMap
     */
    public Map<String, EventRule> getEventRuleMap() {
        return mEventRuleMap;
    }

    /**
     * getter.
     *
     * @return mRuleMap
     */
    public Map<String, Rule> getRuleMap() {
        return mRuleMap;
    }
}

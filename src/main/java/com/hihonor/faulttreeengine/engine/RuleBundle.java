package com.hihonor.faulttreeengine.engine;

import com.hihonor.faulttreeengine.model.EventRule;
import com.hihonor.faulttreeengine.model.Rule;
import com.hihonor.faulttreeengine.parser.AlarmRuleParser;
import com.hihonor.faulttreeengine.parser.EventRuleParser;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

/**
 *
 * The Parse rules supplier and containing of a fault tree.
 *
 */
public class RuleBundle {
    /**
     * <eventRuleId> and <eventRule> collection.
     */
    private Map<String, EventRule> mEventRuleMap;

    /**
     * <ruleID> and <rule> collection in config xml.
     */
    private Map<String, Rule> mRuleMap;

    /**
     * Creates the bundle by parsing the event rule and rule streams.
     *
     * @param eventRuleStream InputStream of eventRule xml file.
     * @param ruleStream InputStream of Rule xml file
     * @param xmlType the value of eventRule And Rule xml type
     */
    public RuleBundle(InputStream eventRuleStream, InputStream ruleStream, String xmlType) {
        // Both maps come from the parsers as given; the accessors below treat a null map as having
        // no entries.
        mRuleMap = AlarmRuleParser.getRuleMap(ruleStream, xmlType);
        mEventRuleMap = EventRuleParser.getEventRuleMap(eventRuleStream, xmlType);
    }

    /**
     * Like the getters, this treats a null event rule map as having no entries.
     */
    public boolean isContains(String ruleModelName) {
        return mEventRuleMap != null && mEventRuleMap.containsKey(ruleModelName);
    }

    /**
     * Obtains a rule from the assigned rule collection.
     *
     * @param ruleID  current rule ID
     * @return Optional.empty() if ruleID is non-exist, otherwise the rule.
     */
    public Optional<Rule> getRule(String ruleID) {
        if (mRuleMap == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(mRuleMap.get(ruleID));
    }

    /**
     * Obtains an event rule from the assigned event rule collection.
     *
     * @param eventRuleID  current event rule ID
     * @return Optional.empty() if eventRuleID is non-exist, otherwise the event rule.
     */
    public Optional<EventRule> getEventRule(String eventRuleID) {
        if (mEventRuleMap == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(mEventRuleMap.get(eventRuleID));
    }

    /**
     * Returns the internal map itself, so changes made by the caller affect this bundle.
     */
    public Map<String, EventRule> getEventRuleMap() {
        return mEventRuleMap;
    }

    public Map<String, Rule> getRuleMap() {
        return mRuleMap;
    }
}

package com.hihonor.faulttreeengine.model;

/**
 * Enum class for rule types
 *
 */
public enum RuleType {

    /**
     * Alarm RuleType
     */
    ALARM_RULE,

    /**
     * Command Rule
     */
    COMMAND_RULE,

    /**
     * Code Rule
     */
    CODE_RULE,

    /**
     * Node Rule
     */
    NODE_RULE,

    /**
     * None RuleType
     */
    NONE
}

package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

/**
 * the type of rule
 *
 */
public enum RuleType {
    /**
     * Names of rule kinds. NONE covers the case where no kind applies.
     */
    ALARM_RULE,
    COMMAND_RULE,
    CODE_RULE,
    NODE_RULE,
    NONE
}

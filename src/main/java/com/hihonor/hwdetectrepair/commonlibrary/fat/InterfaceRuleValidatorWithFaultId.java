package com.hihonor.hwdetectrepair.commonlibrary.fat;

/**
 * Adds a variant that also takes the alarm and test ids.
 */
public interface InterfaceRuleValidatorWithFaultId extends InterfaceRuleValidator {
    /**
     * validate Fault by FATFaultId with FireAlarmId and TestId
     * @param faultId 故障id
     * @param fireAlarmId 告警id
     * @param testId 测试id
     * @return 故障成立返回true, 否则false
     */
    boolean validateFault(String faultId, String fireAlarmId, String testId);
}

package com.hihonor.hwdetectrepair.commonlibrary.fat;

/**
 * Checks a single fault rule.
 */
public interface InterfaceRuleValidator {
    /**
     * validate Fault by FATFaultId
     * @param faultId 故障id
     * @return 故障成立返回true, 否则false
     */
    boolean validateFault(String faultId);
}

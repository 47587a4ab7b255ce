package com.hihonor.faulttreeengine.engine;

/**
 * 带故障id的规则校验接口
 *
 */
public interface InterfaceRuleValidatorWithFaultId extends InterfaceRuleValidator {
    /**
     * 判断故障的参数是否满足，如果满足该方法返回true，不满足返回false
     *
     * @param faultTreeId 故障树id
     * @param detectId    检测项id
     * @param ruleId      规则id
     * @return boolean
     */
    boolean validateFault(String faultTreeId, String detectId, String ruleId);
}

package com.hihonor.faulttreeengine.engine;

/**
 * 规则校验接口
 *
 */
public interface InterfaceRuleValidator {
    /**
     * 判断故障树的参数是否满足，如果满足该方法返回true，不满足返回false
     *
     * @param faultTreeId 故障树id
     * @return boolean
     */
    boolean validateFault(String faultTreeId);
}

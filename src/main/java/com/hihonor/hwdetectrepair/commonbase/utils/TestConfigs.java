/*
 * Holds the numeric id of the stability test item and cannot be instantiated.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

/*
 * 维修检测测试项参数配置类
 */
public class TestConfigs {
    /**
     * 稳定性测试检测项id
     */
    public static final int TEST_ID_STABILITY = 901000000;

    private TestConfigs() {
    }
}

package com.hihonor.hwdetectrepair.commonlibrary.utils;

/**
 * test Id list
 */
public class TestConfigs {
    /**
     * stability test id
     */
    public static final int TEST_ID_STABILITY = 901000000;

    private TestConfigs() {

    }
}

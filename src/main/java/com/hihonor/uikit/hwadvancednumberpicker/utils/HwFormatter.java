package com.hihonor.uikit.hwadvancednumberpicker.utils;

/**
 * 格式化
 *
 */

public interface HwFormatter {
    /**
     * 格式化
     *
     * @param value 值
     * @return 格式后的字符串
     */
    String format(int value);
}

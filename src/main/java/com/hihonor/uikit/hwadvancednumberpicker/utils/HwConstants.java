/*
 * Holds the constant values shared by the advanced number picker: line counts above and around the
 * selector, divider and selector geometry, default colour ints, press and tap timings, selector
 * wheel states, a fling velocity factor, date text pieces and system font scale percentages. Every
 * member is a public static final field, so callers read them directly and no instance is needed.
 * All of them are compile-time literals except SHOW_INPUT_CONTROLS_DELAY_MILLIS, which is read
 * from ViewConfiguration.getDoubleTapTimeout() once, when the class is initialized, so it follows
 * the platform's double-tap timeout. The deprecated DEFAULT_SLAVER_COLOR holds the same value as
 * DEFAULT_SECONDARY_COLOR, so moving to the latter changes no colour.
 */
package com.hihonor.uikit.hwadvancednumberpicker.utils;

import android.view.ViewConfiguration;

/**
 * 常量
 *
 */

public class HwConstants {
    /**
     * 滑动条数
     */
    public static final int LINES_ABOVE_SELECTOR = 2;
    /**
     * 非数字常量长度
     */
    public static final int ARRAY_DEFAULT_LEN = 10;
    /**
     * 隐藏滚动条，滚动条透明度
     */
    public static final float ALPHALIGHTPERCENT = 0.3f;
    /**
     * 默认分隔线距离
     */
    public static final int UNSCALED_DEFAULT_SELECTION_DIVIDERS_DISTANCE = 40;
    /**
     * 默认的高度
     */
    public static final int UNSCALED_DEFAULT_SELECTION_DIVIDER_HEIGHT = 2;
    /**
     * 默认颜色
     */
    @Deprecated
    public static final int DEFAULT_SLAVER_COLOR = 0xE5000000;
    /**
     * 默认颜色 字体次颜色
     */
    public static final int DEFAULT_SECONDARY_COLOR = 0xE5000000;
    /**
     * 默认长按更新时间
     */
    public static final long DEFAULT_LONG_PRESS_UPDATE_INTERVAL = 300;
    /**
     * 默认阴影长度
     */
    public static final float TOP_AND_BOTTOM_FADING_EDGE_STRENGTH = 0.9f;
    /**
     * 最小宽度
     */
    public static final int MIN_WIDTH = 96;
    /**
     * 顶部偏移量
     */
    public static final int SELECTOR_TOP_OFFSET = 15;
    /**
     * 底部偏移量
     */
    public static final int SELECTOR_BOTTOM_OFFSET = 11;
    /**
     * 默认选择颜色
     */
    public static final int DEFAULT_SELECTOR_COLOR = 0xFF007DFF;
    /**
     * 该状态表示滚轮无状态
     */
    public static final int SELECTOR_WHEEL_STATE_NONE = 0;
    /**
     * 该状态表示滚轮选择区域为一个小条
     */
    public static final int SELECTOR_WHEEL_STATE_SMALL = 1;
    /**
     * 该状态表示滚轮选择区域为一个大条
     */
    public static final int SELECTOR_WHEEL_STATE_LARGE = 2;
    /**
     * 选择中间默认的下标
     */
    public static final int SELECTOR_DEFAULT_MIDDLE_ITEM_INDEX = 2;
    /**
     * 选择条上间距占项目间距
     */
    public static final double SELECTOR_TEXT_GAP_HEIGHT_PONIT = 1.7;
    /**
     * 显示条数
     */
    public static final int PICKER_LINES_DEFAULT = 5;
    /**
     * 时间选择器条数
     */
    public static final int PICKER_LINES_LAND = 3;
    /**
     * 显示滚轮透明度值
     */
    public static final int SELECTOR_WHEEL_BRIGHT_ALPHA = 255;
    /**
     * 最大滑动速度调整因子
     */
    public static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 3;

    /**
     * 最小值范围
     */
    public static final int UNITS_NUM = 1000;
    /**
     * 指示没有设置大小
     */
    public static final int SIZE_UNSPECIFIED = -1;
    /**
     * 月份
     */
    public static final String MIN_LESS_TEN = "0";
    /**
     * 时间常量
     */
    public static final int NUM_TEN = 10;
    /**
     * 时间字符串
     */
    public static final String SPLICE_CONTENT = "，";
    /**
     * 年份越界
     */
    public static final String YEAR_END_LINE = "-- --";
    /**
     * 单击时允许的时间
     */
    public static final int SHOW_INPUT_CONTROLS_DELAY_MILLIS = ViewConfiguration.getDoubleTapTimeout();
    /**
     * hwCalendar offset
     */
    public static final int TIME_PICK_ADJUST_HEIGHT = 21;
    /**
     * hwCalendar offset
     */
    public static final int TIMESPINNERLAND18_9 = 10;
    /**
     * 文字和动画定时器
     */
    public static final int CHANGE_COLOR = 0x67;

    /**
     * 屏幕偏小限制
     */
    public static final int RIGHT_BOUNDS = 50;

    /**
     * 字体100%
     */
    public static final int SYSTEM_TEXT_SIZE_100 = 100;

    /**
     * 字体115%
     */
    public static final int SYSTEM_TEXT_SIZE_115 = 115;

    /**
     * 字体130%
     */
    public static final int SYSTEM_TEXT_SIZE_130 = 130;

    /**
     * Private and empty so the class cannot be instantiated from outside; it serves only as a
     * holder for the constants above, and a new shared value should be added as another public
     * static final field rather than instance state.
     */
    private HwConstants() {
    }
}

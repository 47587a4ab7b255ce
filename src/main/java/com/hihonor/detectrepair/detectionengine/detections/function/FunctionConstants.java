package com.hihonor.detectrepair.detectionengine.detections.function;

/**
 * FunctionConstants
 *
 */
public class FunctionConstants {
    /**
     * The number of SN characters
     */
    public static final int PRODUCT_SN_LENGTH = 16;

    /**
     * The start index of the date extracted from the SN
     */
    public static final int SN_DATE_START_INDEX = 5;

    /**
     * The end index of the date extracted from the SN
     */
    public static final int SN_DATE_END_INDEX = 10;

    /**
     * Intent extra default value
     */
    public static final int INTENT_EXTRA_DEFAULT_VALUE = -1;

    /**
     * HashMap default initial capacity
     */
    public static final int DEFAULT_INITIAL_CAPACITY = 1 << 4;

    /**
     * Size length
     */
    public static final int SIZE_ONE = 1;

    /**
     * One hundred percent
     */
    public static final int PERCENT_ONE_HUNDRED = 100;

    /**
     * Decimal point retention
     */
    public static final int SCALE_TWO = 2;

    /**
     * String format pattern
     */
    public static final String FORMAT_PATTERN_ONE = "0.0";

    /**
     * Double precision
     */
    public static final double DOUBLE_PRECISION = 0.1;

    /**
     * DOUBLE ZERO
     */
    public static final double VALUE_DOUBLE_ZERO = 0.0;

    /**
     * ZERO
     */
    public static final int VALUE_INT_ZERO = 0;

    /**
     * FLOAT ZERO
     */
    public static final float VALUE_FLOAT_ZERO = 0.0f;

    /**
     * String index zero
     */
    public static final int STRING_INDEX_ZERO = 0;

    /**
     * String is empty
     */
    public static final String STRING_EMPTY = "";

    /**
     * %
     */
    public static final String STRING_PERCENT_SIGN = "%";

    /**
     * /
     */
    public static final String STRING_FORWARD_SLASH = "/";

    /**
     * -
     */
    public static final String SEPARATOR_SUBTRACTION_SIGN = "-";

    /**
     * =
     */
    public static final String SEPARATOR_EQUAL_SIGN = "=";

    /**
     * ;
     */
    public static final String SEPARATOR_SEMICOLON = ";";

    /**
     * ,
     */
    public static final String SEPARATOR_COMMA = ",";

    /**
     * line_chart
     */
    public static final String LINE_CHART = "line_chart";

    /**
     * bar_chart
     */
    public static final String BAR_CHART = "bar_chart";

    /**
     * Holds constants only and is never instantiated.
     */
    private FunctionConstants() {
    }
}

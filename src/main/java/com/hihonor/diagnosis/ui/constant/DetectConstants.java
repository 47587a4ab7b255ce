/*
 * Shared integer codes for the detection state machine and its verdict buttons, plus a mode key, a
 * default collection size and a half factor.
 */
package com.hihonor.diagnosis.ui.constant;

public final class DetectConstants {
    /**
     * States -2 to 3 are the cases switched on in CombineBaseFragment.onStateChanged, and any
     * other value is ignored there.
     */
    public static final int DETECT_STATE_UNDETECT = -1;
    public static final int DETECT_STATE_READY = 0;
    public static final int DETECT_STATE_DOING = 1;
    public static final int DETECT_STATE_SUCCESS = 2;
    public static final int DETECT_STATE_FAIL = 3;
    public static final int DETECT_STATE_FORCE_FAIL = -2;

    public static final int RESULT_CANCEL = -3;

    public static final int DETECT_RESULT_DEFAULT = -1;
    /**
     * Result codes sent by the verdict buttons in CommonStyleBaseFragment, where only 1 and 6 lead
     * to success.
     */
    public static final int DETECT_RESULT_1 = 1;
    public static final int DETECT_RESULT_2 = 2;
    public static final int DETECT_RESULT_3 = 3;
    public static final int DETECT_RESULT_4 = 4;
    public static final int DETECT_RESULT_5 = 5;
    public static final int DETECT_RESULT_6 = 6;
    public static final int DETECT_RESULT_7 = 7;

    public static final String DETECT_MODE = "DETECT_MODE";
    public static final String DETECT_MODE_QUICK = "QUICK";

    public static final int COLLECTION_DEFAULT_SIZE = 10;

    public static final float HALF = 0.5f;

    private DetectConstants() {}
}

package com.hihonor.detectrepair.detectionengine.detections;

/**
 * Constant class
 *
 */
public final class DetectConstants {
    // detect one module happens error
    public static final int DETECT_STATE_FAIL = 3;
    // detect one module is cancelled
    public static final int DETECT_STATE_FORCE_FAIL = -2;
    // detect one module is not detected for default
    public static final int DETECT_STATE_UNDETECT = -1;
    // detect one module is doing
    public static final int DETECT_STATE_DOING = 1;
    // detect one module is success
    public static final int DETECT_STATE_SUCCESS = 2;
    // detect one module is ready
    public static final int DETECT_STATE_READY = 0;
    // step in quick detect mode
    public static final String DETECT_MODE_QUICK = "QUICK";
    // key in intent to specify one detect mode
    public static final String DETECT_MODE = "DETECT_MODE";
    // return quit result from mmi detect
    public static final int RESULT_CANCEL = -3;
    // one half
    public static final float HALF = 0.5f;
    // initial value of detect result
    public static final int DETECT_RESULT_DEFAULT = -1;
    // no fault in detect result
    public static final int DETECT_RESULT_1 = 1;
    // one or more critical fault in detect result
    public static final int DETECT_RESULT_2 = 2;
    // one or more sub health fault in detect result
    public static final int DETECT_RESULT_3 = 3;
    // one or more inactive fault in detect result
    public static final int DETECT_RESULT_4 = 4;
    // one or more fault in detect result
    public static final int DETECT_RESULT_5 = 5;
    // detect model inactive
    public static final int DETECT_RESULT_6 = 6;
    // third party app does not return
    public static final int DETECT_RESULT_7 = 7;
    // collection default size
    public static final int COLLECTION_DEFAULT_SIZE = 10;
    // detect fragment package path
    public static final String DETECT_FRAGMENT_PACKAGE_PATH =
            "com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.";

    /**
     * Holds constants only and is never instantiated.
     */
    private DetectConstants() {
    }
}

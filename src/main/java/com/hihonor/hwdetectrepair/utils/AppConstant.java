package com.hihonor.hwdetectrepair.utils;

/**
 * App constant class
 */
public class AppConstant {

    /**
     * Combination key package
     */
    public static final String KEY_PACKAGE = "package";

    /**
     * Combination key activity
     */
    public static final String KEY_ACTIVITY = "activity";

    /**
     * Extended field package
     */
    public static final String KEY_EXTRA_PACKAGE = "extra_package";

    /**
     * Extended field activity
     */
    public static final String KEY_EXTRA_ACTIVITY = "extra_activity";

    /**
     * Holds constants only; the private constructor blocks instantiation.
     */
    private AppConstant() {
    }
}

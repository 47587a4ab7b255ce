package com.hihonor.android.fsm;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Local fallback that reports a non-foldable device with fixed state values.
 */
public class HwFoldScreenManagerEx {
    private static final String TAG = "HwFoldScreenManagerEx";

    /**
     * Returned by getFoldableState on every call, so callers always see the same state whatever
     * the hardware.
     */
    private static final int EXPAND_STATUS = 1;
    private static final int DISPLAY_MODE = 1;

    /**
     * All members are static, so no instance is ever needed.
     */
    private HwFoldScreenManagerEx() {
    }

    /**
     * isFoldable
     *
     * @return boolean
     */
    public static boolean isFoldable() {
        Log.i(TAG, "use local function:" + "isFoldable");
        // Always false here, so callers treat the device as non-foldable.
        return false;
    }

    /**
     * getFoldableState
     *
     * @return int
     */
    public static int getFoldableState() {
        Log.i(TAG, "use local function:" + "getFoldableState");
        return EXPAND_STATUS;
    }

    /**
     * getDisplayMode
     *
     * @return int
     */
    public static int getDisplayMode() {
        Log.i(TAG, "use local function:" + "getFoldableState");
        return DISPLAY_MODE;
    }
}

package com.huawei.android.fsm;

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

    /**
     * Registers a listener for display mode changes. Without a fold screen the display mode never
     * changes, so the listener is not kept and never called.
     *
     * @param listener listener
     */
    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
        Log.i(TAG, "use local function:" + "registerFoldDisplayMode");
    }

    /**
     * Unregisters a listener given to registerFoldDisplayMode; nothing was kept, so nothing is
     * removed.
     *
     * @param listener listener
     */
    public static void unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        Log.i(TAG, "use local function:" + "unregisterFoldDisplayMode");
    }

    /**
     * Told when the fold screen's display mode changes.
     */
    public interface FoldDisplayModeListener {
        /**
         * onScreenDisplayModeChange
         *
         * @param displayMode the new display mode
         */
        void onScreenDisplayModeChange(int displayMode);
    }
}

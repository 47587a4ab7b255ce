/*
 * Stand-in for the vendor's fold-screen manager. AOSP reports no folding screen here: the device
 * is not foldable, the display mode is unknown (0) and listeners are never called.
 */
package com.huawei.android.fsm;

public final class HwFoldScreenManagerEx {
    private static final int DISPLAY_MODE_UNKNOWN = 0;

    private HwFoldScreenManagerEx() {
    }

    public static boolean isFoldable() {
        return false;
    }

    public static int getDisplayMode() {
        return DISPLAY_MODE_UNKNOWN;
    }

    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
    }

    public static void unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
    }

    /**
     * Told when the fold display mode changes.
     */
    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int displayMode);
    }
}

/*
 * Stand-in for the vendor's fold-screen state. AOSP has no fold-screen ratio, so this answers as a
 * device without a folding screen: no unfolded ratio (0).
 */
package android.hardware.display;

public final class HwFoldScreenState {
    private HwFoldScreenState() {
    }

    public static float getScreenFoldFullRatio() {
        return 0f;
    }
}

/*
 * Stand-in for the vendor's fingerprint manager extension (in-screen and dual sensors). AOSP has
 * neither: no in-screen sensor, no sensor area, no dual sensor, no vendor sensor detected.
 */
package huawei.android.hardware.fingerprint;

import android.graphics.Rect;

public class FingerprintManagerEx {
    private FingerprintManagerEx() {
    }

    public static boolean hasFingerprintInScreen() {
        return false;
    }

    public static Rect getFingerprintRect() {
        return null;
    }

    public static boolean isSupportDualFingerprint() {
        return false;
    }

    /**
     * deviceType is ignored; every type reports no hardware.
     */
    public boolean isHardwareDetected(int deviceType) {
        return false;
    }
}

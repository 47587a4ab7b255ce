/*
 * Stand-in for the vendor's display engine client. AOSP has no display engine: every feature is
 * reported as not supported (0) and every effect or scene call fails (-1).
 */
package com.huawei.displayengine;

import android.os.Bundle;
import android.os.PersistableBundle;

public class DisplayEngineInterface {
    private static final int NOT_SUPPORTED = 0;
    private static final int FAILED = -1;

    public DisplayEngineInterface() {
    }

    public int getSupported(String feature) {
        return NOT_SUPPORTED;
    }

    public int getEffect(String feature, String type, Bundle data) {
        return FAILED;
    }

    public int setEffect(String feature, String type, PersistableBundle data) {
        return FAILED;
    }

    public int setScene(String scene, String mode) {
        return FAILED;
    }
}

/*
 * Stand-in for the vendor's audio system extension; hands on to AOSP AudioSystem.setForceUse.
 */
package com.huawei.android.media;

import android.media.AudioSystem;

public final class AudioSystemEx {
    private AudioSystemEx() {
    }

    public static int setForceUse(int usage, int config) {
        return AudioSystem.setForceUse(usage, config);
    }
}

/*
 * Stand-in for the vendor's audio manager extension; hands on to AOSP
 * AudioManager.getRingerModeInternal.
 */
package com.huawei.android.media;

import android.media.AudioManager;

public final class AudioManagerEx {
    private AudioManagerEx() {
    }

    public static int getRingerModeInternal(AudioManager audioManager) {
        return audioManager.getRingerModeInternal();
    }
}

package com.hihonor.hwdetectrepair.activity;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Test helper: answers AudioManager.getParameters the way a device's audio HAL does for keys it
 * does not know (an empty string); Robolectric's own shadow gives null there.
 */
@Implements(AudioManager.class)
public class ShadowDeviceAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected String getParameters(String keys) {
        return "";
    }
}

/*
 * Robolectric shadow that stands in for the stock AudioManager shadow and changes only how
 * parameter strings are read and written.
 */
package com.hihonor.hwdetectrepair.activity;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Test helper: answers AudioManager.getParameters the way a device's audio HAL does for keys it
 * does not know (an empty string); Robolectric's own shadow gives null there. The device also takes
 * setParameters pairs without a closing ';', where Robolectric's shadow throws.
 */
@Implements(AudioManager.class)
public class ShadowDeviceAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected String getParameters(String keys) {
        // Answers an empty string for every key string passed in, whether the key is known or not.
        return "";
    }

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        // Adds the ';' only when it is missing: 'a=1' reaches the parent as 'a=1;', while 'a=1;'
        // passes through unchanged.
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}

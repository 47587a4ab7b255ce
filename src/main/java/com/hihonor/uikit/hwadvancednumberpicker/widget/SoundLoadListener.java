/*
 * Marks the picker's sound as loaded only when SoundPool reports status 0; a failed load leaves
 * mIsSoundLoaded unchanged, and the sample id is not checked.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    private final HwAdvancedNumberPicker picker;

    SoundLoadListener(HwAdvancedNumberPicker numberPicker) {
        picker = numberPicker;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status == 0) {
            picker.mIsSoundLoaded = true;
        }
    }
}

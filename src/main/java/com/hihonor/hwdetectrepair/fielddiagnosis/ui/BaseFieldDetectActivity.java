/*
 * Activity base for the field test screens: onCreate keeps the display awake, and getCurrentTime
 * gives subclasses a seconds-resolution clock for stamping results.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the field detection screens: keeps the screen on while a PC drives the test and gives
 * the clock in seconds that the results are stamped with.
 */
public class BaseFieldDetectActivity extends Activity {
    private static final long MILLIS_PER_SECOND = 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag applies to this window only, so the screen may sleep again once the activity
        // leaves the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Current time in whole seconds.
     *
     * @return seconds since the epoch
     */
    protected long getCurrentTime() {
        // Integer division drops the remaining milliseconds, e.g. 12,999 ms becomes 12 s.
        return System.currentTimeMillis() / MILLIS_PER_SECOND;
    }
}

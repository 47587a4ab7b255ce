package com.hihonor.hwdetectrepair.fielddiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.hihonor.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.FieldDetectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The field diagnosis start screen leads into the detection screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final long WAIT_MILLIS = 10000L;

    @Test
    public void detectButtonStartsFieldDetection() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View button = splash.findViewById(R.id.detect_button);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!button.isEnabled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(button.isEnabled());

        button.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next.getComponent().getClassName().endsWith("CalibrationActivity")) {
            shadowOf(splash).receiveResult(next, 0, new Intent());
            next = shadowOf(splash).getNextStartedActivity();
        }

        assertEquals(FieldDetectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Intent bind = new Intent(splash, ConnectManagerService.class);
        shadowOf(splash.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(ConnectManagerService.class, bind).create().get().onBind(bind));
        FieldDetectActivity detect = Robolectric.buildActivity(FieldDetectActivity.class, next).setup().get();
        assertFalse(detect.isFinishing());
    }
}

package com.hihonor.hwdetectrepair.fielddiagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hihonor.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After the QR code joined the PC's Wi-Fi, the waiting screen starts listening for the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitingActivityTest {
    @Test
    public void waitingScreenStartsConnectManagerService() {
        WaitingActivity activity = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ConnectManagerService.class.getName(), service.getComponent().getClassName());
    }
}

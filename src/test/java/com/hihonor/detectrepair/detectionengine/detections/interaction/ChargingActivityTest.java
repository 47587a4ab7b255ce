/*
 * Charging detection is started with the extras the engine sends, and the test taps the bottom
 * button and then confirms the dialog that appears. It checks that the activity ends with result
 * code 0 and a DETECTION_STATE of 2.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Charging detection, started as the engine starts it: when the battery's temperature cannot be
 * read the conditions are not met, the user is told so, and the item ends undetected, which the
 * charging item counts as normal.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingActivityTest {
    @Test
    public void unmetConditionsAreToldAndEndTheItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargingActivity.class);
        // The flag key is spelled detctFlag, and DETECTION_NAME names the item.
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECTION_NAME", "charging");
        Activity activity = Robolectric.buildActivity(ChargingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // This button brings up the dialog that says the conditions are not met. If no dialog
        // showed, the next assertion would fail.
        activity.findViewById(R.id.bottom_button1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // -9 is only a default that no real state uses, so a missing extra shows up as a failed
        // assertion rather than a match.
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }
}

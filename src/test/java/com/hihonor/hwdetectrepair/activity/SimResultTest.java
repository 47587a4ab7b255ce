/*
 * Builds the SIM result activity from a launching intent and checks, for each fault ID, whether
 * the activity attaches the result fragment. It then builds the unlock help activity and checks
 * that it shows the advice text it was handed. Every extra each activity reads comes from the
 * test, through simIntent or a hand-built intent.
 */
package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.ui.fragment.SimDetectResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SIM result page opened from outside with a SIM fault, and the unlock help page.
 */
@RunWith(RobolectricTestRunner.class)
public class SimResultTest {
    @Test
    public void simFaultShowsTheResultAndOtherFaultsShowNothing() {
        SimDetectResultActivity sim = Robolectric.buildActivity(SimDetectResultActivity.class,
            simIntent("804001003")).setup().get();
        // Idling the main looper runs posted work, such as a pending fragment transaction, before
        // the fragment manager is asked for the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sim.getSupportFragmentManager().findFragmentById(R.id.result_fragment)
            instanceof SimDetectResultFragment);

        // The extras are the same and only the fault ID differs; for this ID no fragment may sit
        // under result_fragment.
        SimDetectResultActivity other = Robolectric.buildActivity(SimDetectResultActivity.class,
            simIntent("804002007")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(other.getSupportFragmentManager().findFragmentById(R.id.result_fragment));
    }

    @Test
    public void unlockHelpShowsTheAdvice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HowToUnlockSimActivity.class)
            .putExtra("PIN", "Enter the PIN of SIM 1, 4 to 8 digits");
        HowToUnlockSimActivity activity = Robolectric.buildActivity(HowToUnlockSimActivity.class, intent)
            .setup().get();
        TextView content = activity.findViewById(R.id.tv_content);
        assertEquals("Enter the PIN of SIM 1, 4 to 8 digits", content.getText().toString());
    }

    /**
     * Each call builds a fresh intent. Only faultID varies between the two cases, while the title,
     * content and transaction extras stay fixed.
     */
    private static Intent simIntent(String faultId) {
        return new Intent(RuntimeEnvironment.getApplication(), SimDetectResultActivity.class)
            .putExtra("faultID", faultId)
            .putExtra("Title", "SIM card")
            .putExtra("Content", "The SIM card is not recognised")
            .putExtra("transactionid", "t1");
    }
}

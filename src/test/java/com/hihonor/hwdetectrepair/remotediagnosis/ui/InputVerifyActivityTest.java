/*
 * Checks that the verify code screen, reached through its intent action, refuses an empty code and
 * otherwise hands the trimmed code to RemoteStartService and finishes. startByAction first proves
 * that the action resolves to InputVerifyActivity in the app's own package, and only then builds
 * the screen. The single test clicks next once with no input and once with a padded code.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.connection.RemoteStartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The verify code screen opened by the INPUT_VERFIY action starts the remote session only with a
 * code.
 */
@RunWith(RobolectricTestRunner.class)
public class InputVerifyActivityTest {
    private InputVerifyActivity startByAction() {
        Intent intent = new Intent("com.hihonor.hwdetectrepair.INPUT_VERFIY");
        // Limiting the intent to the app's package keeps resolveActivity to this app's manifest
        // entries.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(InputVerifyActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(InputVerifyActivity.class, intent).setup().get();
    }

    @Test
    public void codeStartsRemoteSessionAndEmptyCodeIsRefused() {
        InputVerifyActivity activity = startByAction();
        TextView error = activity.findViewById(R.id.rd_verify_code_error);

        activity.findViewById(R.id.rd_verify_next).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        // With an empty input no service is started and the screen stays open, so the error view
        // is the only outcome.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.rd_verify_code_input)).setText(" 123456 ");
        activity.findViewById(R.id.rd_verify_next).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RemoteStartService.class.getName(), started.getComponent().getClassName());
        assertEquals("123456", started.getStringExtra("verify_code"));
        // start_type is read with a default of 0, so a missing extra also fails the check against
        // 2.
        assertEquals(2, started.getIntExtra("start_type", 0));
        assertTrue(activity.isFinishing());
    }
}

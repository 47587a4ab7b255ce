/*
 * Tests that FixAdvicesUtils starts FixAdvicesActivity only for a fault that has advice. A bare
 * Activity is the caller, and the intent it recorded is then used to build the advice page. The
 * page's title and first subtitle are compared with the string resources for that fault.
 */
package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.utils.FixAdvicesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Fix advice opened from a fault of the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class FixAdvicesActivityTest {
    @Test
    public void networkFaultOpensItsAdvice() {
        Activity resultPage = Robolectric.buildActivity(Activity.class).setup().get();
        // The boolean only reports whether a page was started; the intent itself is taken from the
        // caller's shadow.
        assertTrue(new FixAdvicesUtils().startFixAdvicesActivity(resultPage, FixAdvicesActivity.class,
            FixAdvicesUtils.NETWORK_SIM1));
        Intent started = shadowOf(resultPage).getNextStartedActivity();

        FixAdvicesActivity advice = Robolectric.buildActivity(FixAdvicesActivity.class, started).setup().get();
        // The title resource is formatted with the argument 1 for this fault, so the page must
        // render the title with that number.
        assertEquals(advice.getString(R.string.fault_804002021, 1), advice.getTitle().toString());
        TextView subtitle = advice.findViewById(R.id.tv_Title1);
        assertEquals(advice.getString(R.string.advice_5040020xx_subtitle1), subtitle.getText().toString());
    }

    @Test
    public void faultWithoutAdviceOpensNothing() {
        Activity resultPage = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new FixAdvicesUtils().startFixAdvicesActivity(resultPage, FixAdvicesActivity.class,
            "804001002"));
        // Null here means no startActivity call happened at all, not merely a call with another
        // target.
        assertNull(shadowOf(resultPage).getNextStartedActivity());
    }
}

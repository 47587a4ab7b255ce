/*
 * Checks the feedback checks in order. With nothing chosen, confirm shows toa_choose_type. With a
 * type but no text, it shows toa_input_advice and the page stays open. With both, the page
 * finishes. Each refusal is read from the latest toast.
 */
package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback: a type and a text are both needed before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultFeedbackActivityTest {
    @Test
    public void feedbackNeedsTypeAndTextThenCloses() {
        ResultFeedbackActivity activity = Robolectric.buildActivity(ResultFeedbackActivity.class)
            .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(activity.getString(R.string.toa_choose_type), ShadowToast.getTextOfLatestToast());

        RecyclerView types = activity.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED for both sides, so the list sizes to its content;
        // layout then gives position 0 a view holder.
        types.measure(0, 0);
        types.layout(0, 0, 1080, 1000);
        // Tapping tv_type in the first row chooses that type; which type it is does not matter
        // here.
        types.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_type).performClick();
        // The text is still empty.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(activity.getString(R.string.toa_input_advice), ShadowToast.getTextOfLatestToast());
        // A refused send must leave the page open.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_message)).setText("The phone gets hot");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}

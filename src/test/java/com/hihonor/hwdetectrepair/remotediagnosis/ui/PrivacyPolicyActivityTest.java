/*
 * Checks the policy text in two ways. The first test measures and lays out the whole window at
 * 1080 by 4000 pixels so that its views exist, then gathers the text of every TextView. The second
 * test sets ro.config.hw_optb to 156 before the screen is built. It then creates and binds a
 * holder for every adapter position itself, so rows that would fall outside the laid-out area are
 * checked as well.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.remotediagnosis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy policy screen shows the policy from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    @Test
    public void policyTextIsShown() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        // The exact measure specs fix the size. Without a measure and layout pass, the
        // RecyclerView would have no child rows to collect.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // Passing the collected texts as the assert message shows what was actually found when the
        // check fails.
        assertTrue(texts.toString(), texts.toString().contains("What is collected"));
    }

    @Test
    public void homeRegionPolicyShowsEveryRowAndTheLink() {
        SystemProperties.set("ro.config.hw_optb", "156");
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.recylcler_view)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new FrameLayout serves as the parent of each holder, and every position is bound
            // in turn, whatever its view type.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            collectTexts(holder.itemView, texts);
        }
        assertTrue(texts.toString(), texts.toString().contains("deleted when it is no longer needed"));
        assertTrue(texts.toString(), texts.toString().contains("Questions about privacy: contact us"));
    }

    /**
     * Walks the views depth-first. A TextView's text is added and its children are not visited.
     * Other ViewGroups are descended in child order, and plain views add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

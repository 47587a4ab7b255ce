package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.hihonor.hwdetectrepair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The launcher: the items of assets/new_auto_detect_items.xml are loaded and listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceAudioManager.class)
public class QuickIntelligentDetectionTest {
    @Test
    public void launchListsTheDetectionItems() throws InterruptedException {
        QuickIntelligentDetection activity = Robolectric.buildActivity(QuickIntelligentDetection.class)
            .setup().get();
        // The items are read on a loader thread and handed back to the main looper.
        for (int i = 0; i < 100 && activity.getDetectionCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<String> automatic = activity.genericAutoTaskList();
        assertTrue(automatic.contains("performance"));
        assertTrue(automatic.contains("bluetooth"));
        // Items with an interaction fragment are not automatic.
        assertFalse(automatic.contains("vibrator"));
        ExpandableListView list = activity.findViewById(R.id.detect_list);
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
        assertTrue(activity.findViewById(R.id.root_view).getVisibility() == View.VISIBLE);
    }
}

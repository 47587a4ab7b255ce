package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.ui.fragment.DetectionResultFragment;
import com.hihonor.hwdetectrepair.ui.fragment.FaultDisplayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The result page of the quick detection: the item list first, the fault pages on repair.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentDetectResultActivityTest {
    @Test
    public void resultPageLeadsFromTheItemsToTheFaults() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        List<SelfDetectResult> faults = new ArrayList<>();
        faults.add(new SelfDetectResult("MajorTip", "null", "null", "804001002"));
        List<DetectionRecord> records = new ArrayList<>();
        DetectionRecord sim = new DetectionRecord("sim", "self_initial_sim", RuntimeEnvironment.getApplication());
        sim.setOriginTitle("auto_communications_network");
        sim.setStatus(3);
        records.add(sim);

        IntelligentDetectResultActivity.skipNewDetectResultActivity(launcher, faults, records, "t1");
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntelligentDetectResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("t1", started.getStringExtra("transactionid"));

        IntelligentDetectResultActivity result = Robolectric.buildActivity(IntelligentDetectResultActivity.class,
            started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.getFragmentManager().findFragmentById(R.id.result_fragment)
            instanceof DetectionResultFragment);

        result.skipResultCheckFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.getFragmentManager().findFragmentById(R.id.result_fragment)
            instanceof FaultDisplayFragment);
    }
}

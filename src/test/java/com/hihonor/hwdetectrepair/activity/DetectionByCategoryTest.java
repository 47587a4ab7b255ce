/*
 * Checks the two activities of a single-category detection on their own. IntelligentDetection,
 * started with a "detectClass" extra, must host DetectNormalFragment in normal_fragment and store
 * the category in the "languageConfig" preferences; without the extra it must finish.
 * DetectResultActivity must choose FaultDisplayFragment or NoFaultFragment for result_fragment,
 * depending on whether its "resultList" extra is empty. Each case builds the activity, idles the
 * main looper so that posted fragment work runs, and then inspects the fragment manager.
 */
package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.ui.fragment.DetectNormalFragment;
import com.hihonor.hwdetectrepair.ui.fragment.FaultDisplayFragment;
import com.hihonor.hwdetectrepair.ui.fragment.NoFaultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Detection of one category: IntelligentDetection runs it, DetectResultActivity shows its result.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectionByCategoryTest {
    @Test
    public void intelligentDetectionHostsTheCategoryAndRecordsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Started by name, as the detection engine's task manager does.
        Intent intent = new Intent().setClassName(context.getPackageName(),
            "com.hihonor.hwdetectrepair.activity.IntelligentDetection").putExtra("detectClass", "sim");
        IntelligentDetection activity = Robolectric.buildActivity(IntelligentDetection.class, intent)
            .setup().get();
        // Without this idle, the fragment added during create could still be pending, and
        // findFragmentById would return null.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.normal_fragment)
            instanceof DetectNormalFragment);
        // The empty default makes a missing key fail the comparison instead of throwing.
        assertEquals("sim", context.getSharedPreferences("languageConfig", Context.MODE_PRIVATE)
            .getString("detectClass", ""));
    }

    @Test
    public void intelligentDetectionWithoutCategoryCloses() {
        IntelligentDetection activity = Robolectric.buildActivity(IntelligentDetection.class,
            new Intent()).setup().get();
        // By the end of setup the activity must have called finish, because no "detectClass" extra
        // was given.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultPageShowsFaultsOrNoFault() {
        ArrayList<SelfDetectResult> faults = new ArrayList<>();
        // One fault is enough to select the fault page; the text "null" is passed as a string, not
        // as a null reference.
        faults.add(new SelfDetectResult("MajorTip", "null", "null", "804001002"));
        DetectResultActivity withFault = Robolectric.buildActivity(DetectResultActivity.class,
            resultIntent(faults)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withFault.getFragmentManager().findFragmentById(R.id.result_fragment)
            instanceof FaultDisplayFragment);

        // A second instance with an empty list covers the other branch; it is idled after its own
        // setup, because both instances share the one main looper.
        DetectResultActivity noFault = Robolectric.buildActivity(DetectResultActivity.class,
            resultIntent(new ArrayList<>())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noFault.getFragmentManager().findFragmentById(R.id.result_fragment)
            instanceof NoFaultFragment);
    }

    /**
     * Builds the intent DetectResultActivity reads: the list travels through the Serializable
     * overload of putExtra under "resultList", together with a transaction id and the "sim"
     * category.
     */
    private static Intent resultIntent(ArrayList<SelfDetectResult> results) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectResultActivity.class);
        intent.putExtra("resultList", results);
        intent.putExtra("transactionid", "t1");
        intent.putExtra("detectClass", "sim");
        return intent;
    }
}

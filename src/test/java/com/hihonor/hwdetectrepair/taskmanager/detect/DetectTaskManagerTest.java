package com.hihonor.hwdetectrepair.taskmanager.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetectTaskManagerTest {
    private static final String ITEM = "no_such_plugin_item";

    @Test
    public void detectionWithNoPluginGoesToTheDetectionEngine() throws InterruptedException {
        RuntimeEnvironment.getApplication();
        List<String> items = Collections.singletonList(ITEM);
        // The empty plugin lookup leaves the item to the detection engine.
        assertEquals(items, DetectTaskManager.getInstance().getExceptDetectItems(items));

        CountDownLatch completed = new CountDownLatch(1);
        String[] completedItem = new String[1];
        com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager.getInstance().startDetections(items,
                new DetectionListenerInterface() {
                    @Override
                    public void onDetectionBegin(String faultId) {
                    }

                    @Override
                    public void onDetectionComplete(String faultId, ResultRecord result) {
                        completedItem[0] = faultId;
                        completed.countDown();
                    }

                    @Override
                    public void onFinished() {
                    }
                }, 0);
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertEquals(ITEM, completedItem[0]);
    }
}

/*
 * Covers three paths of detection task management. An item that no plugin provides is passed on to
 * the detection engine through the adapter's DetectTaskManager, and it still reports completion. A
 * dispatcher whose task returns a null DetectionResult still calls onFinished and leaves
 * needRepair false. DetectTaskExecutors.prepare replaces a pool that has been shut down while one
 * of its tasks is still running, so new work is still executed.
 */
package com.hihonor.hwdetectrepair.taskmanager.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.DetectionTask;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.taskmanager.detect.concurrent.DetectTaskExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetectTaskManagerTest {
    /**
     * An item name that no plugin provides, so the plugin lookup for it comes back empty.
     */
    private static final String ITEM = "no_such_plugin_item";

    @Test
    public void detectionWithNoPluginGoesToTheDetectionEngine() throws InterruptedException {
        // Called for its effect of making the test application available before the singletons use
        // it.
        RuntimeEnvironment.getApplication();
        List<String> items = Collections.singletonList(ITEM);
        // The empty plugin lookup leaves the item to the detection engine.
        assertEquals(items, DetectTaskManager.getInstance().getExceptDetectItems(items));

        CountDownLatch completed = new CountDownLatch(1);
        String[] completedItem = new String[1];
        // Written fully qualified because the adapter class has the same simple name as the
        // DetectTaskManager in this package.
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
        // Completion is reported asynchronously, so the test waits on the latch for up to 10
        // seconds.
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertEquals(ITEM, completedItem[0]);
    }

    @Test
    public void detectionWithNullResultLeavesResultsReadable() {
        RuntimeEnvironment.getApplication();
        DetectTaskManager manager = DetectTaskManager.getInstance();
        // The manager is a singleton, so results left by other tests are cleared first; otherwise
        // needRepair could be true for reasons that have nothing to do with this test.
        manager.clearDetectionResults();
        boolean[] finished = new boolean[1];
        // Built with an empty item list; the single task is added by hand below.
        DetectTaskDispatcher dispatcher = new DetectTaskDispatcher(new ArrayList<>(),
                new DetectionListenerInterface() {
                    @Override
                    public void onDetectionBegin(String faultId) {
                    }

                    @Override
                    public void onDetectionComplete(String faultId, ResultRecord result) {
                    }

                    @Override
                    public void onFinished() {
                        finished[0] = true;
                    }
                }, 0);
        // A null first argument and a task whose performDetection returns null, which the
        // dispatcher has to get through.
        dispatcher.addDetectionTask(null, new DetectionTask(RuntimeEnvironment.getApplication()) {
            @Override
            protected void setTrueIfInteractionTask() {
            }

            @Override
            public DetectionResult performDetection() {
                return null;
            }
        }, ITEM, 0);
        // run() is called on the test thread, so onFinished has already been called by the time it
        // returns.
        dispatcher.run();
        assertTrue(finished[0]);
        // A null result adds nothing that needs repair.
        assertFalse(manager.needRepair());
    }

    @Test
    public void prepareWhileShutDownPoolStillRunsGivesLivePool() throws InterruptedException {
        // This task blocks one pool thread until release is counted down, so the pool is shut down
        // but not yet terminated when prepare runs again.
        DetectTaskExecutors.prepare();
        CountDownLatch release = new CountDownLatch(1);
        DetectTaskExecutors.getDetectTaskExecutor().execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        DetectTaskExecutors.getDetectTaskExecutor().shutdown();
        // The second prepare must replace the shut-down pool; execute on that old pool would throw
        // RejectedExecutionException.
        DetectTaskExecutors.prepare();
        CountDownLatch ran = new CountDownLatch(1);
        DetectTaskExecutors.getDetectTaskExecutor().execute(ran::countDown);
        // The blocker is released only after the new task is queued, so ran counting down shows
        // that the new pool runs work while the old one still has an active task.
        release.countDown();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}

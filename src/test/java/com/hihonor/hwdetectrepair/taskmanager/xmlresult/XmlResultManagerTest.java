/*
 * Runs a plugin DetectionTask whose detection evaluates, with FaultTreeEngine, the fault trees in
 * a temporary folder. The test collects the result through the task callback, writes it with
 * XmlResultManager, and then checks that the output XML carries the version attribute of the fault
 * tree file and the task name. The version therefore has to travel from FaultTrees_plugin.xml
 * through the DetectionResult into the written file.
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.DetectionTask;
import com.hihonor.diagnosis.pluginsdk.DetectionTaskCallback;
import com.hihonor.faulttreeengine.DetectInfo;
import com.hihonor.faulttreeengine.FaultTreeEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmlResultManagerTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A plugin detection that runs the fault trees found in a folder.
     */
    static class TreeDetection extends DetectionTask {
        /**
         * The folder handed to DetectInfo as the path where the fault tree files are found.
         */
        private final File mTreeDir;

        TreeDetection(Context context, File treeDir) {
            super(context);
            mTreeDir = treeDir;
        }

        @Override
        protected void setTrueIfInteractionTask() {
            // Marked as non-interactive, so the task needs no user input.
            mIsInteractionTask = false;
        }

        @Override
        public DetectionResult performDetection() {
            // "TestTree" names the element written into the tree file by the test. mDetectInfo is
            // set by init, so performDetection can only run after init.
            DetectInfo info = new DetectInfo.Builder("TestTree", mTreeDir.getPath(), mDetectInfo.getDeviceDetails())
                    .setContext(mContext).build();
            DetectionResult result = new DetectionResult();
            result.setTaskName("tree_detection");
            result.setFaultTreeResults(new FaultTreeEngine(info).run());
            return result;
        }
    }

    @Test
    public void detectionResultIsWrittenWithFaultTreeVersion() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // A minimal tree file with version 4.2.0 and one empty TestTree element; that version is
        // what the final assertion looks for.
        Files.write(new File(mFolder.getRoot(), "FaultTrees_plugin.xml").toPath(),
                "<FaultTrees version=\"4.2.0\"><TestTree/></FaultTrees>".getBytes(StandardCharsets.UTF_8));
        List<DetectionResult> results = new ArrayList<>();
        TreeDetection task = new TreeDetection(context, mFolder.getRoot());
        // Only onDetectComplete is used: it adds the result to the list that is written out below.
        task.init(context, null, 0, "tree_detection", new DetectionTaskCallback() {
            @Override
            public void onDetectComplete(String taskId, DetectionResult result) {
                results.add(result);
            }

            @Override
            public void onFail(String errMsg) {
            }

            @Override
            public void onTimeOut(String taskId) {
            }

            @Override
            public void onTaskDone(int currentProgress) {
            }
        });
        // call() runs the detection on this thread, so results is filled once it returns.
        task.call();

        File out = new File(mFolder.getRoot(), "result.xml");
        // The chain sets detect(0) and the output path, then writes the collected results.
        XmlResultManager.on().detect(0).file(out.getPath()).writeDetectionResult(results);

        String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // The whole XML is the assertion message, so a failure shows what was written.
        assertTrue(xml, xml.contains("<faultTreeVersion value=\"4.2.0\""));
        assertTrue(xml, xml.contains("tree_detection"));
    }
}

/*
 * Runs the field test screen end to end under Robolectric. The first test writes the PC's item
 * config into the log folder, answers the activity's bindService with a created
 * ConnectManagerService, starts FieldDetectActivity and pumps the main looper until TestUtils
 * reports that no test is running. Every listed item must then have a result, in the order
 * RootStatus, storage, battery, and the saved XML report must name the board from the product
 * name. The second test skips the activity and checks that an NFC choice gives exactly one entry
 * in the result item list built from the loaded preferences.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.fielddiagnosis.R;
import com.hihonor.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.TestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The field test runs the items the PC's config chose through the detection engine and shows
 * each one's result.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldDetectActivityTest {
    /**
     * Upper bound on the polling loop; the assertFalse after it turns a run that does not end in
     * time into a failure.
     */
    private static final long WAIT_MILLIS = 30000L;

    @Test
    public void itemsChosenByPcRunThroughEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The report's board name is built from this product name, as checked at the end.
        SystemProperties.set("ro.product.name", "pl2-c63-x");
        // The log folder is set up through the task manager adapter's ParametersUtils, while the
        // config path below comes from the common library's ParametersUtils; the test needs both
        // to name the same folder.
        com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils.getInstance().initLogFileDir(app);
        // The PC's config, saved where ThreadReadWriterIoSocket.processSendConfigFile saves it.
        File config = new File(ParametersUtils.getLogFileDir(), ParametersUtils.TEST_ITEM_CONFIG_FILE);
        // mkdirs because the log folder may not exist yet in a fresh test environment.
        config.getParentFile().mkdirs();
        // Two switches are turned on; they appear in the list as storage and battery.
        Files.write(config.toPath(), ("<testItems>"
                + "<testItem itemKeyName=\"sdTestSwitch\" switchOrPara=\"switch\" paraValue=\"true\" />"
                + "<testItem itemKeyName=\"batteryTestSwitch\" switchOrPara=\"switch\" paraValue=\"true\" />"
                + "</testItems>").getBytes(StandardCharsets.UTF_8));
        // Binding to this component is answered with the binder of a created service, so the
        // activity reaches a real ConnectManagerService that was never started.
        Intent bind = new Intent(app, ConnectManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(ConnectManagerService.class, bind).create().get().onBind(bind));
        Intent start = new Intent(app, FieldDetectActivity.class)
                .putExtra("ddt_test_start_time", System.currentTimeMillis());

        FieldDetectActivity activity = Robolectric.buildActivity(FieldDetectActivity.class, start).setup().get();
        ListView list = activity.findViewById(R.id.field_detect_list);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // idleFor moves the paused main looper clock 200 ms each turn so delayed posts run, and
        // the short sleep gives background threads time to work.
        while (TestUtils.getIsRunningTest() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200L));
            Thread.sleep(20L);
        }
        assertFalse("field test did not finish", TestUtils.getIsRunningTest());

        // Every row must have left both the idle and the detecting state, so any result, pass or
        // fail, counts.
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            FieldDetectionItem item = (FieldDetectionItem) adapter.getItem(i);
            names.add(item.getDetectName());
            int status = item.getDetectStatus();
            assertTrue(item + " has no result",
                    status != FieldDetectionItem.STAT_IDLE && status != FieldDetectionItem.STAT_DETECTING);
        }
        // RootStatus comes first although the config does not name it.
        assertEquals(Arrays.asList("RootStatus", "storage", "battery"), names);
        File report = new File(ParametersUtils.getLogFileDir(), "ddt_test_result.xml");
        assertTrue(report.isFile());
        // The report names the board by the first two parts of the product name.
        String xml = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // From "pl2-c63-x" the first two dash-separated parts give "pl2-c63"; the closing quote in
        // the match means "pl2-c63-x" would fail.
        assertTrue(xml, xml.contains("<boardName value=\"pl2-c63\""));
    }

    @Test
    public void nfcChosenByPcIsOneResultItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils.getInstance().initLogFileDir(app);
        File config = new File(ParametersUtils.getLogFileDir(), ParametersUtils.TEST_ITEM_CONFIG_FILE);
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("<testItems>"
                + "<testItem itemKeyName=\"nfcTestSwitch\" switchOrPara=\"switch\" paraValue=\"true\" />"
                + "</testItems>").getBytes(StandardCharsets.UTF_8));

        // As the field test loads the PC's choice and its result saver lists the result items.
        ParametersUtils.loadSharedPreferences(app);
        // Builds the result item array from the preferences just loaded, so it must come after
        // loadSharedPreferences to see the NFC switch.
        ParametersUtils.initResultItemArray();

        // Exactly one: a count of two would mean NFC was listed twice.
        assertEquals(1, Collections.frequency(ParametersUtils.getResultItemArray(), ParametersUtils.PREF_NFC));
    }
}

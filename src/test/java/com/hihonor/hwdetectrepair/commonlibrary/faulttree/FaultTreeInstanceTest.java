/*
 * Runs fault trees through FaultTreeInstance over a throwaway SQLite log database at
 * data/log/log.db, read back through the event info flow provider, and checks the faults and
 * advice each category reports. setUp turns on repair mode, resets the detection flag, makes the
 * database's directory and registers the provider. A test then builds the database with
 * createLogDb, inserts event rows and their occurrence rows and closes it. It then parses a
 * category's tree and reads that category's normal detection results. tearDown removes the
 * database and the directories above it, so every test starts without one.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faulttree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemProperties;

import com.hihonor.detectrepair.detectionengine.detections.function.lcd.LcdDropDetection;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.AlarmRuleParser;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.AndGate;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.BasicEvent;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CodeRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.EventStatus;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.UndevelopedEvent;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider.EventInfoFlowContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the battery fault tree from the shipped assets over peak-capacity events read through the
 * event info flow provider, the way BatteryDetectionTask and BatteryDetection do, and the other
 * categories' trees over the events and code items their detections record.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultTreeInstanceTest {
    private static final String EVENT_AUTHORITY =
            "com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider.EventInfoFlowContentProvider";
    /**
     * The path is relative to the working directory. createLogDb creates its tables without IF NOT
     * EXISTS, so a leftover file would make the next test's CREATE TABLE fail; the deletion in
     * tearDown is what lets each test create them.
     */
    private static final File LOG_DB = new File("data/log/log.db");

    @Before
    public void setUp() {
        // Repair mode makes the rules read events from the app's own provider, over data/log/log.db.
        SystemProperties.set("persist.sys.RepairMode", "true");
        // aSideFinalTestKeepsTheRulesMadeForIt sets this flag to 2 and does not restore it, so
        // each test resets it here.
        Utils.setDetectionFlag(0);
        LOG_DB.getParentFile().mkdirs();
        Robolectric.setupContentProvider(EventInfoFlowContentProvider.class, EVENT_AUTHORITY);
    }

    @After
    public void tearDown() {
        // Deletes the file, then data/log, then data; each directory delete works only once that
        // directory is empty.
        LOG_DB.delete();
        LOG_DB.getParentFile().delete();
        LOG_DB.getParentFile().getParentFile().delete();
    }

    @Test
    public void peakCapacityEventGivesLevelOneFaultAndAdvice() {
        // Writes TrigCond 1; the next two tests write 0 and an empty value into the same event.
        writePeakCapacityEvent(1);

        List<DetectionNormalResult> results = runBatteryTree();

        assertEquals(1, results.size());
        DetectionNormalResult result = results.get(0);
        assertEquals("820005001", result.getDefaultId());
        assertEquals(Collections.singletonList("520005001"), result.getSuggestionIds());
        assertEquals(Collections.singletonList("520005001"), result.getRepairIds());
        assertEquals("battery_tree", result.getTreeId());
        assertTrue(result.isResult());
    }

    @Test
    public void peakCapacityWithinLimitsGivesNoFault() {
        writePeakCapacityEvent(0);

        // A TrigCond of 0 gives no result at all, rather than a passing one.
        assertTrue(runBatteryTree().isEmpty());
    }

    @Test
    public void peakCapacityEventWithoutTriggerValueGivesNoFault() {
        writePeakCapacityEvent("");

        assertTrue(runBatteryTree().isEmpty());
    }

    @Test
    public void recordedEventsAndCodeItemsGiveEachCategoryItsFaultAndAdvice() {
        // Wi-Fi firmware load failures (5), GNSS errors (11), one camera ANR and a Bluetooth
        // enable timeout beside a disconnect, as hiview records them.
        SQLiteDatabase db = createLogDb();
        // Each call gives its event row its own pid, which that event's occurrence rows point at;
        // the fourth argument is how many occurrences are written.
        addEvents(db, 1, 909030033, 5, "{}");
        addEvents(db, 2, 910000007, 11, "{}");
        addEvents(db, 3, 901001000, 1, "{}");
        // The two Bluetooth rows share one event id and differ only in the error codes in extra.
        addEvents(db, 4, 913000004, 1, "{\"BTERRCODE\":5,\"BTSUBERRCODE\":2}");
        addEvents(db, 5, 913000004, 1, "{\"BTERRCODE\":1,\"BTSUBERRCODE\":26}");
        addEvents(db, 6, 936005000, 1,
                "{\"HEIGHT\":\"120\",\"MATERIAL\":\"1\",\"PITCH\":\"0\",\"ROLL\":\"0\",\"YAW\":\"0\"}");
        db.close();

        // Each faultsOf call parses on a fresh instance; each entry reads as the fault id, a
        // slash, and the first suggestion id.
        assertEquals(Arrays.asList("830001026/530001026"), faultsOf("WIFI"));
        assertEquals(Arrays.asList("831001013/531001013"), faultsOf("GPS"));
        assertEquals(Arrays.asList("818001004/518001004"), faultsOf("Camera"));
        assertEquals(Arrays.asList("833001001/533001001"), faultsOf("Bluetooth"));
        // The call detections look up their power key and blacklist items in the ECOM tree.
        new FaultTreeInstance(RuntimeEnvironment.getApplication())
                .parseFaultTreeConfig("ECOM", FaultTreeInstance.FaultTreeType.DEFAULT);
        // The ECOM parse above runs only for its effect: these static lookups must then know its
        // items.
        assertTrue(AlarmRuleParser.isRunDetectItem("604003006"));
        assertEquals(Optional.of("804003006"), FaultTreeInstance.getEventDescription("604003006"));
        assertEquals(Optional.of("504003005"), FaultTreeInstance.getResolutionSuggestion("604003005"));
        // The LCD tree hands its drop height and material to the drop detection, which fails on
        // the recorded 120 cm drop and saves fault 845008001 with advice 545008001.
        FaultTreeInstance lcd = new FaultTreeInstance(RuntimeEnvironment.getApplication());
        lcd.parseFaultTreeConfig("LCD", FaultTreeInstance.FaultTreeType.DEFAULT);
        assertEquals(1, new LcdDropDetection(RuntimeEnvironment.getApplication(), 0, lcd).startCheck());
    }

    @Test
    public void laterRunsOnTheSameInstanceGiveOnlyTheirOwnFault() {
        SQLiteDatabase db = createLogDb();
        addEvents(db, 1, 909030033, 5, "{}");
        addEvents(db, 2, 910000007, 11, "{}");
        db.close();
        // One instance serves three runs, so results kept from an earlier run would show up as
        // extra entries in the third list.
        FaultTreeInstance instance = new FaultTreeInstance(RuntimeEnvironment.getApplication());

        assertEquals(Arrays.asList("830001026/530001026"), faultsOf(instance, "WIFI"));
        assertEquals(Arrays.asList("831001013/531001013"), faultsOf(instance, "GPS"));
        // A second Wi-Fi run reports its fault once, not again for each earlier run.
        assertEquals(Arrays.asList("830001026/530001026"), faultsOf(instance, "WIFI"));
    }

    @Test
    public void aHealthyEventAfterAnUndevelopedOneMakesAnAndGateFalse() {
        // An undeveloped event comes first, then a default basic event; the AND gate must still
        // come out FALSE.
        AndGate gate = new AndGate();
        gate.addEvent(new UndevelopedEvent());
        gate.addEvent(new BasicEvent());

        assertEquals(EventStatus.FALSE, gate.check());
    }

    @Test
    public void aSideFinalTestKeepsTheRulesMadeForIt() {
        CodeRule finalTestRule = new CodeRule();
        finalTestRule.setDetectScene("4");
        // Detection flag 2 together with the final-test flag must keep the scene 4 rule.
        Utils.setDetectionFlag(2);
        DetectHelper.setTestFlag(DetectHelper.FLAG_FINAL_TEST);
        try {
            assertTrue(Utils.isCheckedRuleAttribute(Utils.CHECK_RULE_DETECT_SCENE, finalTestRule));
        } finally {
            // Only the test mode is reset here; setUp resets the detection flag before the next
            // test.
            DetectHelper.resetTestMode();
        }
    }

    /**
     * A fresh instance each time, so no earlier run's results carry over.
     */
    private static List<String> faultsOf(String category) {
        return faultsOf(new FaultTreeInstance(RuntimeEnvironment.getApplication()), category);
    }

    private static List<String> faultsOf(FaultTreeInstance instance, String category) {
        instance.parseFaultTreeConfig(category, FaultTreeInstance.FaultTreeType.DEFAULT);
        List<String> faults = new ArrayList<>();
        for (DetectionNormalResult result : instance.getNormalDetectionResult(category)
                .getDetectionNormalResults()) {
            // Only the first suggestion id is kept, and a result without any suggestion would make
            // get(0) throw.
            faults.add(result.getDefaultId() + "/" + result.getSuggestionIds().get(0));
        }
        return faults;
    }

    private static void addEvents(SQLiteDatabase db, int pid, int eventId, int times, String extra) {
        // The event row takes the pid as its _ID and version_id 1. Occurrence i is stamped i + 1
        // hours before now, in seconds, so times 2 gives now - 3600 and now - 7200.
        db.execSQL("INSERT INTO event_info VALUES (?, ?, ?, 1)", new Object[] {pid, eventId, extra});
        for (int i = 0; i < times; i++) {
            db.execSQL("INSERT INTO event_info_flow (EVENT_PID, occurrence_time) VALUES (?, ?)",
                    new Object[] {pid, System.currentTimeMillis() / 1000 - 3600 * (i + 1)});
        }
    }

    private List<DetectionNormalResult> runBatteryTree() {
        Context context = RuntimeEnvironment.getApplication();
        FaultTreeInstance instance = new FaultTreeInstance(context);
        instance.parseFaultTreeConfig("Battery", FaultTreeInstance.FaultTreeType.DEFAULT);
        return instance.getNormalDetectionResult("Battery").getDetectionNormalResults();
    }

    /**
     * The parameter is an Object so that 1, 0 and an empty string can all be spliced into the
     * TrigCond text; USERSET is written as 0 every time.
     */
    private static void writePeakCapacityEvent(Object trigCond) {
        SQLiteDatabase db = createLogDb();
        db.execSQL("INSERT INTO event_info VALUES (1, 930001007, ?, 1)",
                new Object[] {"{\"TrigCond\":\"" + trigCond + "\",\"USERSET\":\"0\"}"});
        // This row has _ID 1 and EVENT_PID 1, tying one occurrence, an hour back, to the event row
        // with _ID 1.
        db.execSQL("INSERT INTO event_info_flow VALUES (1, 1, ?)",
                new Object[] {System.currentTimeMillis() / 1000 - 3600});
        db.close();
    }

    /**
     * Creates the three tables the rows go into, plus one version row, _ID 1, that each event_info
     * row's version_id refers to.
     */
    private static SQLiteDatabase createLogDb() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(LOG_DB.getAbsolutePath(), null);
        db.execSQL("CREATE TABLE event_version (_ID INTEGER PRIMARY KEY, VERSION_NAME TEXT)");
        db.execSQL("CREATE TABLE event_info (_ID INTEGER PRIMARY KEY, event_id INTEGER, extra TEXT,"
                + " version_id INTEGER)");
        db.execSQL("CREATE TABLE event_info_flow (_ID INTEGER PRIMARY KEY, EVENT_PID INTEGER,"
                + " occurrence_time INTEGER)");
        db.execSQL("INSERT INTO event_version VALUES (1, '1.0.0')");
        return db;
    }
}

package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.RuleDataUtils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Weighs a stability fault the Reliability fault tree found against the rules shipped in the
 * assets (AlgorithmConfig.xml, CommonConfig.xml, AlgorithmRules.xml, correlationID.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class DetectAlgorithmResultTest {
    private static final String EVENT_AUTHORITY = "com.huawei.lcagent.db.EventInfoFlowContentProvider";

    private static final int EVENT_ID = 901001001;

    private static final int REMOTE_MODE = 1;

    /**
     * The system log agent's event table: one reboot event on each of the last three days.
     */
    public static class EventProvider extends ContentProvider {
        protected int days() {
            return 3;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"event_id", "occurrence_time", "extra"});
            long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            for (int day = 1; day <= days(); day++) {
                cursor.addRow(new Object[] {EVENT_ID, now - TimeUnit.DAYS.toSeconds(day), "{}"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The event table with one reboot event, yesterday.
     */
    public static class OneEventProvider extends EventProvider {
        @Override
        protected int days() {
            return 1;
        }
    }

    @Test
    public void repeatedFaultWithinAWeekGetsTheTopLevel() {
        // A software fault (attribute 1) of weight 1.
        DetectAlgorithmResult algorithm = detect(EventProvider.class, "1");

        List<FaultRecord> records = algorithm.getFaultRecordList();
        assertEquals(1, records.size());
        assertEquals(3, records.get(0).getCount());
        // Three faults in the last seven days meet the level 3 rule of AlgorithmConfig.xml, whose
        // level weight makes the fault's weighed result.
        assertEquals(3, records.get(0).getFaultType());
        assertTrue(algorithm.getDetectAlgorithmResult().get().getResult() > 0);
    }

    @Test
    public void unsureFaultBelowEveryLevelIsWeighedAsSoftware() {
        // A fault not yet known as software or hardware (attribute 0).
        DetectAlgorithmResult algorithm = detect(OneEventProvider.class, "0");

        List<FaultRecord> records = algorithm.getFaultRecordList();
        assertEquals(1, records.size());
        // One fault meets only the default rule of AlgorithmConfig.xml, level 0, at which an
        // unsure fault counts as software (1).
        assertEquals(0, records.get(0).getFaultType());
        assertEquals("1", records.get(0).getAttribute());
    }

    @Test
    public void hangRatingMadeWithoutTimeRangesRatesTheHangs() {
        Application app = RuntimeEnvironment.getApplication();
        // The hang rules shipped in CommonConfig.xml and AlgorithmRules.xml.
        RuleDataUtils rules = new RuleDataUtils(
            new ParserInstance(app).parseConfigFiles("Reliability", REMOTE_MODE));
        FaultRecord record = new FaultRecord("803005009");
        record.initFaultRecord("{\"Eventid\":" + EVENT_ID + ",\"Type\":\"CoreAPP_ANR\"}", app);
        // One core app hung four times, once on each of the last four days.
        FaultRecord.AnrFaultInfo hangs = record.getAnrFaultInfoInstance();
        long now = System.currentTimeMillis();
        for (int day = 1; day <= 4; day++) {
            hangs.addTime(now - TimeUnit.DAYS.toMillis(day));
        }
        record.getAnrFaultRecordMap().put(hangs.getKey(), hangs);

        new FaultToleranceRatingAlgorithm().runHungWeightResult(rules, record, new ArrayList<>());

        assertTrue(record.isUpload());
        assertTrue(record.getResult() > 0);
        // The hang was not known as software or hardware (attribute 0): it is rated as software.
        assertEquals("1", record.getAttribute());
    }

    private static DetectAlgorithmResult detect(Class<? extends ContentProvider> events, String attribute) {
        Robolectric.setupContentProvider(events, EVENT_AUTHORITY);
        DetectionNormalResult advice = new DetectionNormalResult("803005009", Collections.emptyList());
        advice.setTreeId("reliability_tree");
        advice.setUserDefined("{\"Eventid\":" + EVENT_ID + ",\"Weight\":1.0,\"MICATTRIBUTE\":\"" + attribute + "\"}");
        advice.setSuggestionIds(Collections.singletonList("503005009"));
        DetectAlgorithmResult algorithm = new DetectAlgorithmResult();
        algorithm.detectInit(Collections.singletonList(advice), RuntimeEnvironment.getApplication(),
                "Reliability", REMOTE_MODE);
        return algorithm;
    }
}

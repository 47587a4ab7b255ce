/*
 * Robolectric test that starts DiagnosisTestActivity with the extras the consent screen passes and
 * polls the stub fault-check server until a final result request arrives. It then checks one
 * schedule request per item run, all under the session's transaction id, and exactly one non-empty
 * result upload. setUp gets the stub server and binds the connection through FaultCheckServerRule
 * before the activity is built.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServer;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * The diagnosis screen that an accepted remote session opens runs the requested items, reports
 * its progress and then its final result to the fault-check server under the session's
 * transaction id.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTestActivityTest {
    /**
     * Wall-clock bound for the whole run, 20 s.
     */
    private static final long WAIT_MILLIS = 20000L;
    private static final String TRANSACTION_ID = "tx-remote-2";
    private static final String SCHEDULE = "/faultcheck/setFaultCheckSchedule";
    private static final String RESULT = "/faultcheck/setFaultCheckResult";
    private static final int ITEM_COUNT = 3;

    @Rule
    public final FaultCheckServerRule mServerRule = new FaultCheckServerRule();

    private FaultCheckServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws IOException {
        mServer = mServerRule.getServer();
        mApp = RuntimeEnvironment.getApplication();
        PhoneInfoUtils.setTermsStatus(false);
        mServerRule.bindConnectionService();
    }

    @Test
    public void requestedItemsRunAndTheirProgressAndResultAreReported() throws Exception {
        // As RemoteDiagnosisActivity starts it once the user agreed.
        Intent intent = new Intent(mApp, DiagnosisTestActivity.class);
        intent.putExtra("transactionid", TRANSACTION_ID);
        intent.putExtra("TIMEOUT", 600);
        intent.putExtra("field_diagnose", new String[] {"storage", "memory"});
        intent.putExtra("extra", "");
        // The activity itself is not kept; every check goes through requests the stub server
        // recorded.
        Robolectric.buildActivity(DiagnosisTestActivity.class, intent).setup();

        long end = System.currentTimeMillis() + WAIT_MILLIS;
        List<FaultCheckServer.Request> schedules = mServer.getRequests(SCHEDULE);
        List<FaultCheckServer.Request> results = mServer.getRequests(RESULT);
        // Both lists are re-read on every pass, and the loop stops at the first result request. On
        // timeout the loop simply ends, and the assertions below fail with the counts seen so far.
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            // The screen's own steps are delayed messages and animation frames: the clock moves in
            // bounded steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The real sleep gives background threads time to send their requests.
            Thread.sleep(50);
            schedules = mServer.getRequests(SCHEDULE);
            results = mServer.getRequests(RESULT);
        }

        // One progress report for each item run: the two asked for and the root check the screen
        // adds.
        assertEquals(ITEM_COUNT, schedules.size());
        for (FaultCheckServer.Request schedule : schedules) {
            assertEquals(TRANSACTION_ID, schedule.getParams().get("transactionid"));
        }
        // Then the saved result file, once, as the session's final result.
        assertEquals(1, results.size());
        assertEquals(TRANSACTION_ID, results.get(0).getParams().get("transactionid"));
        // The uploaded content must not be empty.
        assertTrue(results.get(0).getParams().get("result_content").length() > 0);
    }
}

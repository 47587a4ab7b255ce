/*
 * Drives FeedbackLogActivity twice against the fault-check server that the JUnit rule holds, then
 * follows the feedback screen's link into LogViewActivity. The first run carries the open-switch
 * extras. The second run carries none and relies on the transaction id the first run left behind,
 * so the two runs must stay in this order within one test. Each step waits for its report by
 * polling the server's recorded requests while it advances the main looper's clock. The last step
 * checks that the viewer lists one entry and has unpacked a file under files/logtemp.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServer;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Remote log capture as a remote session runs it: the first command opens the diagnosis log
 * switch, the second captures the log archive; both results reach the fault-check server, and the
 * captured archive opens in the log viewer from the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackLogActivityTest {
    /**
     * Bounds each poll in waitUntil by wall-clock time. Each round sleeps 50 ms of real time, so
     * this allows up to about 200 rounds, which can move the looper's clock forward by up to about
     * 100 s.
     */
    private static final long WAIT_MILLIS = 10000L;
    private static final String TRANSACTION_ID = "tx-log-1";
    /**
     * These are the server paths under which the two reports are recorded and read back through
     * getRequests.
     */
    private static final String OPEN_SWITCH = "/faultcheck/setOpenSwitchSucc";
    private static final String CATCH_LOG = "/faultcheck/setCatchLogSucc";

    @Rule
    public final FaultCheckServerRule mServerRule = new FaultCheckServerRule();

    private FaultCheckServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws IOException {
        mServer = mServerRule.getServer();
        mApp = RuntimeEnvironment.getApplication();
        // Sets the terms status before any activity is built, so every run of the screen starts
        // from the same value.
        PhoneInfoUtils.setTermsStatus(false);
        // Binds the connection service through the rule before any activity is built, so the
        // service is already bound when the first report is sent.
        mServerRule.bindConnectionService();
    }

    @Test
    public void openedSwitchThenCapturedLogIsReportedAndViewable() throws Exception {
        // As RemoteDiagnosisActivity starts it for an open-log-switch command.
        Intent open = new Intent(mApp, FeedbackLogActivity.class);
        open.putExtra("OPEN", true);
        open.putExtra("transactionid", TRANSACTION_ID);
        // The extra field is itself a JSON string holding an array. That is why its quotes are
        // escaped twice, once for the outer JSON and once for Java.
        open.putExtra("JSON", "{\"type\":\"2\",\"timeout\":180,\"extra\":\"[{\\\"field\\\":12}]\"}");
        Robolectric.buildActivity(FeedbackLogActivity.class, open).setup();
        // The result is shown and reported 3 s after the agent answers.
        waitUntil(() -> !mServer.getRequests(OPEN_SWITCH).isEmpty());
        List<FaultCheckServer.Request> opened = mServer.getRequests(OPEN_SWITCH);
        // Exactly one request is expected, so a second report from the same run fails here.
        assertEquals(1, opened.size());
        assertEquals(TRANSACTION_ID, opened.get(0).getParams().get("transactionid"));
        assertEquals("0", opened.get(0).getParams().get("result"));

        // The capture command starts the screen without extras; the transaction id was kept.
        FeedbackLogActivity capture = Robolectric.buildActivity(FeedbackLogActivity.class,
                new Intent(mApp, FeedbackLogActivity.class)).setup().get();
        waitUntil(() -> !mServer.getRequests(CATCH_LOG).isEmpty());
        List<FaultCheckServer.Request> caught = mServer.getRequests(CATCH_LOG);
        assertEquals(1, caught.size());
        assertEquals(TRANSACTION_ID, caught.get(0).getParams().get("transactionid"));
        // The two reports carry different result values, 0 for the switch and 1 for the capture,
        // and the test pins both.
        assertEquals("1", caught.get(0).getParams().get("result"));

        // The "view log" link of the feedback screen opens the captured archive.
        TextView advice = capture.findViewById(R.id.advice_textFeedBack);
        Spanned text = (Spanned) advice.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The advice text must hold exactly one clickable span. Clicking it only records the
        // intent on the activity's shadow and does not launch anything.
        assertEquals(1, links.length);
        links[0].onClick(advice);
        // getNextStartedActivity pops the intent that the click recorded. That intent is then used
        // to build a fresh LogViewActivity, because Robolectric does not start it.
        Intent view = shadowOf(capture).getNextStartedActivity();
        assertNotNull(view);
        LogViewActivity logView = Robolectric.buildActivity(LogViewActivity.class, view).setup().get();
        ListView list = logView.findViewById(R.id.lv_List);
        // The adapter appears only once the archive has been read, so the poll checks that it is
        // not null before counting rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // LogViewActivity unpacks into files/logtemp, which LogCaptureTest also checks with
        // kernel.log. Here commands.txt must be an entry of the archive captured in this run.
        assertTrue(new File(mApp.getFilesDir(), "logtemp/commands.txt").isFile());
    }

    /**
     * Polls done until it holds or WAIT_MILLIS of real time has passed. On timeout it returns
     * quietly, so the caller's next assert is what fails. idleFor moves the paused looper's clock
     * and runs whatever falls due, which lets delayed posts run. The short sleep gives background
     * threads time to make progress.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }
}

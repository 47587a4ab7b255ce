/*
 * Drives DetectionSupportService through its AIDL interface as another process would. setUp wraps
 * the service's local binder in a plain Binder, so DetectionSupportBinder.Stub.asInterface returns
 * the proxy and every call is marshalled into parcels. sendDiagnosisCmd answers with JSON holding
 * a result and, on success, a job id; a manual item such as the vibrator then needs
 * startManualDetection on the local binder with a host activity, and the test waits for the
 * detection screen it starts. The caller's CallBack fires once a local broadcast carries that
 * job's result, or once the user confirms cancelling from the detection screen's up button.
 */
package com.hihonor.hwdetectrepair.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.detectrepair.detectionengine.detections.interaction.VibratorActivity;
import com.huawei.detectrepair.detectionengine.CallBack;
import com.huawei.detectrepair.detectionengine.DetectionSupportBinder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Another app binds DetectionSupportService, sends a detect command and gets its result.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectionSupportServiceTest {
    /**
     * Created fresh for each test in setUp; also the context for the result broadcast.
     */
    private DetectionSupportService mService;

    /**
     * The service's own binder, used directly for startManualDetection, which takes an Activity
     * and is called on it rather than through mCaller.
     */
    private DetectionSupportService.DetectBinder mLocalBinder;

    /**
     * The proxy side: every call on it is marshalled and handed to mLocalBinder.transact.
     */
    private DetectionSupportBinder mCaller;

    @Before
    public void setUp() {
        mService = Robolectric.buildService(DetectionSupportService.class).create().get();
        mLocalBinder = (DetectionSupportService.DetectBinder) mService.onBind(new Intent());
        // A binder that is not local makes asInterface hand out the Proxy, so every call goes
        // through the parcels as it does from another process.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding to transact makes the stub unmarshal the call just as it would for a
                // call from another process.
                return mLocalBinder.transact(code, data, reply, flags);
            }
        };
        mCaller = DetectionSupportBinder.Stub.asInterface(remote);
    }

    @Test
    public void badCommandsAreRefused() throws Exception {
        // Command 9 with a valid item is refused when the job is created, command 2 with no items
        // fails when it starts, and an unknown job id cannot be cancelled.
        assertEquals("job create fail", new JSONObject(
            mCaller.sendDiagnosisCmd(9, new ArrayList<>(Collections.singletonList("vibrator")), null, "test"))
            .getString("result"));
        assertEquals("job start fail", new JSONObject(
            mCaller.sendDiagnosisCmd(2, new ArrayList<>(), null, "test")).getString("result"));
        assertEquals("fail", new JSONObject(mCaller.cancelDiagnosis("no-such-job")).getString("result"));
    }

    @Test
    public void detectCommandRunsTheManualItemAndReportsTheResult() throws Exception {
        RecordingCallBack callBack = new RecordingCallBack();
        // Command 2 with the vibrator item is accepted and returns the new job's id.
        JSONObject answer = new JSONObject(mCaller.sendDiagnosisCmd(2,
            new ArrayList<>(Collections.singletonList("vibrator")), callBack, "test"));
        assertEquals("success", answer.getString("result"));
        String jobId = answer.getString("jobId");

        // The vibrator needs the user: it runs in the activity the caller attaches.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent detection = startManualItem(jobId, host);
        // The detection screen's intent carries the same job id, so its result can be matched back
        // to the job.
        assertEquals(jobId, detection.getStringExtra("jobId"));

        // The detection screen reports its result the way DetectBaseActivity does.
        LocalBroadcastManager.getInstance(mService).sendBroadcast(
            new Intent("com.hihonor.hwdetectrepair.manual_detect_result")
                .putExtra("jobId", jobId).putExtra("result", "success"));
        // LocalBroadcastManager delivers on the main looper, so it must be idled before the
        // callback can fire.
        shadowOf(Looper.getMainLooper()).idle();

        // The callback may arrive on another thread, hence the latch with a timeout instead of a
        // direct check.
        assertTrue(callBack.mFinished.await(5, TimeUnit.SECONDS));
        assertEquals(jobId, callBack.mJobId);
        // The result is JSON keyed by item name, here vibrator mapped to success.
        assertEquals("success", new JSONObject(callBack.mResult).getString("vibrator"));
        // Finishing the job also finishes the host activity the caller attached.
        assertTrue(host.isFinishing());
    }

    @Test
    public void upButtonOfARemoteDetectionAsksBeforeItCancelsTheManualItem() throws Exception {
        RecordingCallBack callBack = new RecordingCallBack();
        String jobId = new JSONObject(mCaller.sendDiagnosisCmd(2,
            new ArrayList<>(Collections.singletonList("vibrator")), callBack, "test")).getString("jobId");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        startManualItem(jobId, host);

        // The job's manual item runs as a remote detection.
        Intent intent = new Intent(mService, VibratorActivity.class).putExtra("jobId", jobId)
            .putExtra("detctFlag", 1).putExtra("DETECTION_NAME", "vibrator");
        // setup runs the activity through resume, so its menu handling is in place before up is
        // pressed.
        VibratorActivity detection = Robolectric.buildActivity(VibratorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Up must show a confirm dialog instead of finishing at once.
        detection.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertFalse(detection.isFinishing());

        // No keeps the detection running, and the job goes on waiting for it.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detection.isFinishing());
        // This short wait must time out: a callback here would mean No had ended the job.
        assertFalse(callBack.mFinished.await(200, TimeUnit.MILLISECONDS));

        // Yes cancels the item: the job ends with it.
        detection.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up again because pressing up a second time shows a new one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detection.isFinishing());
        assertTrue(callBack.mFinished.await(5, TimeUnit.SECONDS));
        // A cancelled item is reported as cancel under its name.
        assertEquals("cancel", new JSONObject(callBack.mResult).getString("vibrator"));
    }

    /**
     * Starts the job's manual item in the host and waits for the detection screen it opens.
     */
    private Intent startManualItem(String jobId, Activity host) throws InterruptedException {
        // Called on the local binder because it takes the host Activity.
        mLocalBinder.startManualDetection(jobId, host);
        Intent detection = null;
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each turn so
        // work posted by the service can start the activity.
        for (int i = 0; i < 100 && detection == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            detection = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(detection);
        return detection;
    }

    /**
     * Records the single finish call; the fields are volatile because onFinished may run on
     * another thread and they are read after the latch.
     */
    private static class RecordingCallBack extends CallBack.Stub {
        private final CountDownLatch mFinished = new CountDownLatch(1);

        private volatile String mJobId;

        private volatile String mResult;

        @Override
        public void onFinished(String jobId, String result) {
            mJobId = jobId;
            mResult = result;
            // Counting down after both writes means a waiter that passes the latch sees both
            // values.
            mFinished.countDown();
        }
    }
}

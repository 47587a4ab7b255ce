/*
 * Robolectric test that walks a remote session start through real components, backed by a stub
 * fault-check server from FaultCheckServerRule. Each step takes the intent the previous step
 * recorded on the shadow application and builds the next component from it by hand. The chain runs
 * from the receiver's started service, to the verify screen it opens, to the service started again
 * with the typed code, to the consent screen for the server's task, and finally to the diagnosis
 * screen. Server-side effects are checked through the requests the stub recorded.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.connection.RemoteStartService;
import com.hihonor.hwdetectrepair.remotediagnosis.ui.DiagnosisTestActivity;
import com.hihonor.hwdetectrepair.remotediagnosis.ui.InputVerifyActivity;
import com.hihonor.hwdetectrepair.remotediagnosis.ui.RemoteDiagnosisActivity;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServer;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

/**
 * A remote session from its start: the REMOTE_DIAGNOSIS_START broadcast, the start service opening
 * the verify code screen, the code typed there, the start service asking the fault-check server for
 * the task of that code, the consent dialog, and the diagnosis screen opened with the requested
 * items.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSessionStartTest {
    /**
     * Wall-clock bound for each waitFor call, 15 s.
     */
    private static final long WAIT_MILLIS = 15000L;
    /**
     * The stub server keeps the task under this code, and the same code is typed into the verify
     * screen.
     */
    private static final String CODE = "246810";
    private static final String TRANSACTION_ID = "tx-remote-1";
    /**
     * The permission the manifest must require of anyone sending to the receiver.
     */
    private static final String REMOTE_START = "com.hihonor.hwdetectrepair.permission.REMOTE_START";

    @Rule
    public final FaultCheckServerRule mServerRule = new FaultCheckServerRule();

    private FaultCheckServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws IOException {
        mServer = mServerRule.getServer();
        mApp = RuntimeEnvironment.getApplication();
        // Without a version name the start service skips its app-store version query, a fixed
        // outside host that a test must not reach.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionName = null;
        PhoneInfoUtils.setTermsStatus(false);
        mServerRule.bindConnectionService();
    }

    /**
     * Returns the first non-null value the supplier gives, draining the main looper and sleeping
     * 50 ms between tries. It returns null after WAIT_MILLIS, and callers turn that into an
     * assertNotNull failure; list suppliers map an empty list to null so they keep polling.
     */
    private static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        T value = supplier.get();
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            value = supplier.get();
        }
        return value;
    }

    @Test
    public void broadcastAndCodeLeadThroughConsentToDiagnosis() throws Exception {
        // The task carries the transaction id and the item names as a JSON array in a string; the
        // same two names are expected, in order, at the diagnosis screen.
        mServer.putTask(CODE, new JSONObject().put("transactionid", TRANSACTION_ID).put("type", 1)
                .put("status", 0).put("timeout", 600).put("extra", "")
                .put("field_diagnose", new JSONArray().put("storage").put("memory").toString()));

        Intent broadcast = new Intent("com.hihonor.hwdetectrepair.REMOTE_DIAGNOSIS_START");
        broadcast.setPackage(mApp.getPackageName());
        broadcast.putExtra("start_type", 2);
        // Delivered as the system does to the receiver the manifest names for the action (this
        // Robolectric setup does not register manifest receivers for sendBroadcast).
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // Exactly one manifest receiver must match the action within this package.
        assertEquals(1, receivers.size());
        assertEquals(RemoteDiagnosisBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
        assertEquals(REMOTE_START, receivers.get(0).activityInfo.permission);
        // Calls the receiver directly with the application as context, standing in for system
        // delivery.
        new RemoteDiagnosisBroadcastReceiver().onReceive(mApp, broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent = shadowOf(mApp).getNextStartedService();
        assertEquals(RemoteStartService.class.getName(), serviceIntent.getComponent().getClassName());

        // No code and no pending task yet: the service asks the user for the code.
        Robolectric.buildService(RemoteStartService.class, serviceIntent).create().startCommand(0, 1);
        Intent verify = waitFor(() -> shadowOf(mApp).getNextStartedActivity());
        assertNotNull("the verify code screen opens", verify);
        InputVerifyActivity input = Robolectric.buildActivity(InputVerifyActivity.class, verify).setup().get();
        ((EditText) input.findViewById(R.id.rd_verify_code_input)).setText(CODE);
        input.findViewById(R.id.rd_verify_next).performClick();
        Intent withCode = shadowOf(mApp).getNextStartedService();
        // The start service's own binding to ConnectionService was recorded first.
        while (withCode != null && !withCode.hasExtra("verify_code")) {
            withCode = shadowOf(mApp).getNextStartedService();
        }
        assertEquals(CODE, withCode.getStringExtra("verify_code"));

        // A fresh service instance is started with start id 2, this time carrying the typed code.
        Robolectric.buildService(RemoteStartService.class, withCode).create().startCommand(0, 2);
        Intent remote = waitFor(() -> shadowOf(mApp).getNextStartedActivity());
        assertNotNull("the server's task opens the consent screen", remote);
        assertEquals("com.hihonor.hwdetectrepair.REMOTE_DIAGNOSIS", remote.getAction());
        List<FaultCheckServer.Request> asked = mServer.getRequests("/faultcheck/getTask");
        // Exactly one task lookup: the code is sent to the server once.
        assertEquals(1, asked.size());

        RemoteDiagnosisActivity consent = Robolectric.buildActivity(RemoteDiagnosisActivity.class, remote)
                .setup().get();
        // Drains posted work so the consent dialog is up before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button accepts the session.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent detect = waitFor(() -> shadowOf(consent).getNextStartedActivity());
        assertNotNull(detect);
        assertEquals(DiagnosisTestActivity.class.getName(), detect.getComponent().getClassName());
        assertEquals(TRANSACTION_ID, detect.getStringExtra("transactionid"));
        // The items from the server's JSON string arrive as a string array in the same order.
        assertArrayEquals(new String[] {"storage", "memory"}, detect.getStringArrayExtra("field_diagnose"));

        // The consent is reported after the diagnosis screen starts, so it is polled for; an empty
        // request list maps to null so waitFor keeps trying.
        List<FaultCheckServer.Request> accepted = waitFor(() -> {
            List<FaultCheckServer.Request> requests = mServer.getRequests("/faultcheck/setFaultCheckSecretStatus");
            return requests.isEmpty() ? null : requests;
        });
        assertNotNull("the consent is reported", accepted);
        assertEquals(TRANSACTION_ID, accepted.get(0).getParams().get("transactionid"));
        // Status "1" is what an accepted consent is reported as.
        assertEquals("1", accepted.get(0).getParams().get("status"));
    }
}

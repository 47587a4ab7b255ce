/*
 * Starts RemoteDiagnosisActivity the way its intent action would, with a task passed as a JSON
 * string in the data extra. The first test reads the consent dialog that ShadowAlertDialog
 * recorded last and checks its list. It then follows the privacy link to PrivacyPolicyActivity and
 * comes back with a cancelled result. The second test starts a log task with status 1 before the
 * connection service is bound, then binds and expects FeedbackLogActivity to start. In both tests
 * the main looper is idled so that work posted during startup runs before the checks.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * The consent dialog of a remote session in the home region: its list shows the header alone and then five
 * distinct rows, the words of its privacy statement link open the privacy policy screen, and back from it
 * the dialog shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDiagnosisActivityTest {
    @Rule
    public final FaultCheckServerRule mServerRule = new FaultCheckServerRule();

    @Test
    public void privacyLinkOpensThePolicy() throws Exception {
        // The property is set before the activity is built, so the dialog is created with this
        // value in place.
        SystemProperties.set("ro.config.hw_optb", "156");
        mServerRule.bindConnectionService();
        Application app = RuntimeEnvironment.getApplication();
        // As RemoteStartService opens it with the server's task.
        Intent intent = new Intent("com.hihonor.hwdetectrepair.REMOTE_DIAGNOSIS").setPackage(app.getPackageName())
                .putExtra("data", new JSONObject().put("transactionid", "tx-consent").put("type", 1)
                        .put("status", 0).put("timeout", 600).put("extra", "")
                        .put("field_diagnose", "[\"storage\"]").toString());
        RemoteDiagnosisActivity consent = Robolectric.buildActivity(RemoteDiagnosisActivity.class, intent)
                .setup().get();
        // Idling first lets work posted during startup run before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        ListView list = dialog.findViewById(R.id.content_accept_list);
        // Row 0 is the header, and its content view must be hidden. That is why the title loop
        // starts at 1.
        assertFalse(list.getChildAt(0).findViewById(R.id.content).isShown());
        ListAdapter rows = list.getAdapter();
        Set<CharSequence> titles = new HashSet<>();
        // The titles go into a set, so a repeated title counts once. An empty title is dropped
        // afterwards, which leaves exactly five distinct non-empty titles.
        for (int i = 1; i < rows.getCount(); i++) {
            titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.content_title)).getText());
        }
        titles.remove("");
        assertEquals(5, titles.size());

        TextView privacy = dialog.findViewById(R.id.privacy);
        Spanned text = (Spanned) privacy.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // A span of positive length shows that the link covers actual words rather than an empty
        // range.
        assertTrue(text.getSpanEnd(link) > text.getSpanStart(link));
        link.onClick(privacy);
        Intent policy = shadowOf(consent).getNextStartedActivity();
        // The policy intent is resolved through the package manager, so it may name the screen by
        // action instead of by class.
        assertEquals(PrivacyPolicyActivity.class.getName(),
                app.getPackageManager().resolveActivity(policy, 0).activityInfo.name);
        // Delivers RESULT_CANCELED with no data, as coming back from the policy screen would. The
        // dialog must still be showing afterwards.
        shadowOf(consent).receiveResult(policy, Activity.RESULT_CANCELED, null);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void receivedLogRequestBeforeBindingOpensTheLogPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A log request already received (status 1), with no transaction id stored on this phone.
        Intent intent = new Intent("com.hihonor.hwdetectrepair.REMOTE_DIAGNOSIS").setPackage(app.getPackageName())
                .putExtra("data", new JSONObject().put("transactionid", "tx-log").put("type", 2)
                        .put("status", 1).put("timeout", 600).put("extra", "").toString());
        RemoteDiagnosisActivity activity = Robolectric.buildActivity(RemoteDiagnosisActivity.class, intent)
                .setup().get();
        // As on a phone, the service binding arrives only after the request was handled.
        mServerRule.bindConnectionService();
        // Binds again with the first connection the application recorded. That connection then
        // receives the service the rule set up, after the request has already been handled.
        app.bindService(new Intent(app, ConnectionService.class), shadowOf(app).getBoundServiceConnections().get(0),
                Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        // The log page must be started even though the binding arrived only after the request was
        // handled.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackLogActivity.class.getName(), next.getComponent().getClassName());
    }
}

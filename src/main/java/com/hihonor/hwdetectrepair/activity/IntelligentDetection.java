/*
 * Runs the detection of one category named by the intent's "detectClass" extra; without that extra
 * the screen closes at once. The category is saved to the "languageConfig" preferences for other
 * screens and picks the action-bar title. It also goes, with a start time, a support-service flag
 * and the caller's "from" value, into the arguments of DetectNormalFragment, which gets a
 * NormalPresenter before it is committed. getResources is routed to the application context, so
 * strings come from the application's resources.
 */
package com.hihonor.hwdetectrepair.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.ui.fragment.DetectNormalFragment;
import com.hihonor.hwdetectrepair.ui.presenter.NormalPresenter;

/**
 * Detection of one category (SIM, signal, calls, mobile data, messages, communication ...): hosts
 * DetectNormalFragment for the detectClass of the intent, which runs the items and opens
 * DetectResultActivity at the end.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class IntelligentDetection extends BaseFragmentActivity {
    private static final String TAG = "IntelligentDetection";

    private static final String DETECT_CLASS = "detectClass";

    private static final String JOB_ID = "jobId";

    private static final String LANGUAGE_CONFIG = "languageConfig";

    private String mDetectClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_detection);
        Intent intent = getIntent();
        // A null intent counts as no category.
        mDetectClass = intent == null ? null : intent.getStringExtra(DETECT_CLASS);
        if (TextUtils.isEmpty(mDetectClass)) {
            Log.e(TAG, "no detect class");
            // Returns right after finish so nothing below runs; getTitleId would throw a
            // NullPointerException when switching on a null string.
            finish();
            return;
        }
        // The detection screens read the running category from here to choose where "more
        // service" leads; QuickIntelligentDetection clears it again.
        SharedPreferences.Editor editor = getSharedPreferences(LANGUAGE_CONFIG, Context.MODE_PRIVATE).edit();
        editor.putString(DETECT_CLASS, mDetectClass);
        editor.apply();
        initActionBar();
        // A recreated screen gets its fragment back from the fragment manager, so it is not added
        // a second time.
        if (savedInstanceState == null) {
            showDetectFragment(intent);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getTitleId(mDetectClass));
    }

    /**
     * Any value not listed here gets the general communication title.
     */
    private static int getTitleId(String detectClass) {
        switch (detectClass) {
            case "sim":
                return R.string.detect_class_sim;
            case "networkSignal":
                return R.string.detect_class_signal;
            case "call":
                return R.string.detect_class_call;
            case "gprs":
                return R.string.detect_class_gprs;
            case "app_message":
                return R.string.app_message_receiving_problem;
            default:
                return R.string.detect_class_communication;
        }
    }

    private void showDetectFragment(Intent intent) {
        DetectNormalFragment fragment = new DetectNormalFragment();
        Bundle bundle = new Bundle();
        // The start time is taken now, when the fragment is created, in the "yyyy-MM-dd HH:mm:ss"
        // form.
        bundle.putString("start_time", DateUtil.getCurrentDateString());
        bundle.putString(DETECT_CLASS, mDetectClass);
        // A job id is only given when a caller of the support service asked for this detection.
        bundle.putBoolean("isStartFromSupportService", intent.getStringExtra(JOB_ID) != null);
        // Defaults to 0 when the caller gave no "from" value.
        bundle.putInt("from", intent.getIntExtra("from", 0));
        fragment.setArguments(bundle);
        // The presenter must be attached before the fragment makes its view, as it loads the
        // items in onViewCreated.
        fragment.attachPresenter(new NormalPresenter(this));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.normal_fragment, fragment);
        transaction.commit();
    }

    @Override
    public Resources getResources() {
        // Like the launcher, the application resources carry the language chosen by the caller.
        return getApplicationContext().getResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

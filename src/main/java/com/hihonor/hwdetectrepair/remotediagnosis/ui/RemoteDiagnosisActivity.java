/*
 * Shows the privacy consent step for a remote diagnosis command and reports the user's answer to a
 * bound ConnectionService before handing the command to the matching screen. onCreate reads a JSON
 * command from the launching intent or the saved state, then parses its transaction id, type,
 * status, timeout and extra fields. It starts binding the service, and initMethod picks a dialog
 * by region and status, or skips the dialog for an open-log task whose status is already 1. Dialog
 * buttons only post codes to RemoteDiagnosisHandler. The handler reports the status through the
 * service and starts the detection, repair or feedback screen, or finishes the task. Binding is
 * asynchronous, so two flags defer work until onServiceConnected, and a third keeps the service
 * from being unbound twice.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.ShapeScreenUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryPrivacyRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;

import huawei.android.widget.ListView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the user to accept the privacy terms of a remote diagnosis request and dispatches the request.
 */
public class RemoteDiagnosisActivity extends BaseActivity {
    private static final String TAG = "RemoteDiagnosis";
    /**
     * Keys read from the command JSON in parseCommandJson. The transaction id and extra keys are
     * also reused as bundle keys for the next screen.
     */
    private static final String JSON_KEY_TRANSACTION_ID = "transactionid";
    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_STATUS = "status";
    private static final String JSON_KEY_TIMEOUT = "timeout";
    private static final String JSON_KEY_EXTRA = "extra";
    /**
     * STRING_START, STRING_END and STRING_LINKS_TAG wrap an intent action in an HTML-style anchor.
     * The anchor pieces are passed as format arguments, so TextLinkMovementMethod can make the
     * text clickable and hand the action string to a callback.
     */
    private static final String STRING_START = "<a href=\"";
    private static final String STRING_END = "\">";
    private static final String STRING_LINKS_TAG = "</a>";

    /**
     * Handler code for opening a global privacy page. 6 is clear of every other code the handler
     * switches on, which range from -5 to 5.
     */
    private static final int MSG_START_GLOBAL_PRIVACY = 6;

    // Remotely analyze the handling type status.
    private static final int DO_FORCE_CANCEL_CASE = 0;
    /**
     * Command types from the JSON type field. The same values double as handler message codes, and
     * the negative codes carry the rejections.
     */
    private static final int DETECT_CASE = 1;
    private static final int OPEN_LOG_SWITCH_CASE_A = 2;
    private static final int OPEN_LOG_SWITCH_CASE_B = 3;
    private static final int REPAIR_CASE = 5;
    private static final int REJECT_DETECT_CASE = -1;
    private static final int REJECT_OPEN_LOG_SWITCH_CASE = -2;
    private static final int REJECT_REPAIR_CASE = -5;

    // Remote analysis log switch task status.
    private static final int OPEN_LOG_TASK_STATUS_INIT = 0;
    /**
     * Values of the JSON status field. DOING (1) is also the task status sent to
     * setFaultCheckSecretStatus for detect and open-log tasks.
     */
    private static final int OPEN_LOG_TASK_STATUS_DOING = 1;
    private static final int OPEN_LOG_TASK_STATUS_COMPLETED = 2;

    // Whether the user agrees to the privacy agreement.
    private static final int REJECT_STATUS = -1;
    /**
     * User answer codes, sent as the second argument of setFaultCheckSecretStatus: -1 means
     * refused, 1 accepted and 2 dialog shown. RECEIVE_STATUS (1) is also compared with the JSON
     * status in initMethod.
     */
    private static final int RECEIVE_STATUS = 1;
    private static final int POP_STATUS = 2;
    /**
     * Number filled into the format string of the simple global consent text.
     */
    private static final int PERMISSION_COUNT = 5;
    private static final String STRING_TIMEOUT = "TIMEOUT";
    private static final String STRING_OPEN = "OPEN";
    private static final String STRING_JSON = "JSON";
    private static final String STRING_EMPTY = "";
    /**
     * Matched as a substring of the country privacy company name to choose the Hong Kong dialog.
     */
    private static final String HONG_KONG_COMPANY = "Hong Kong";

    /**
     * Request codes for the domestic and global privacy policy pages. onActivityResult uses them
     * to bring back the dialog that was dismissed when the link was tapped.
     */
    private static final int PRIVACY_RESULT_CODE = 0;
    private static final int PRIVACY_GLOBAL_RESULT_CODE = 1;
    /**
     * Application context, used for network checks inside dialog button callbacks.
     */
    private Context mRemoteContext = null;
    private ConnectionService.ServerConnector mServerService = null;
    private JSONObject mDataJson;
    private String mTransactionId;
    private int mType;
    private int mInitStatus;
    private int mTimeOut;
    private String mExtraString;
    /**
     * Filled from the JSON field_diagnose array only for types 1 and 3. It stays null otherwise
     * and is passed as it is to the detect and repair screens.
     */
    private String[] mFieldDiagnosisStringArray;
    /**
     * Set once finish or finishAndRemoveTask has unbound, so onDestroy does not unbind a second
     * time.
     */
    private boolean mIsServerConRelease = false;
    /**
     * Set when the dialog-shown report had to wait for the binding. onServiceConnected sends the
     * report and clears it.
     */
    private boolean mIsNeedUploadPopDialogStatus = false;
    /**
     * Set by the handler when an open-log acceptance arrives before the service is bound.
     * onServiceConnected replays the message.
     */
    private boolean mIsNeedOpenLogSwitch = false;
    /**
     * Raw command JSON. It is saved in onSaveInstanceState and forwarded whole to the feedback
     * screen.
     */
    private String mCmdString;
    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper. The dialog buttons post here rather than calling the service themselves.
     */
    private Handler mHandler = new RemoteDiagnosisHandler(this);
    private AlertDialog mPrivacyTermDialog;
    /**
     * Holds whichever global dialog was built last: the simple, Hong Kong or full terms dialog.
     * onResume, onDestroy and onActivityResult therefore treat all three alike.
     */
    private AlertDialog mGlobalPrivacyTermDialog;
    private CountryPrivacyRecord mCountryPrivacy;
    private AlertDialog mGlobalPrivacyPermissionDialog;
    private View mRootView;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "connect service");
            // If the binder is of another type, mServerService stays null and the deferred work
            // below is skipped.
            if (service instanceof ConnectionService.ServerConnector) {
                mServerService = (ConnectionService.ServerConnector) service;
            }
            // An open-log message that arrived before the binding is handled again now.
            if (mIsNeedOpenLogSwitch && mServerService != null) {
                mIsNeedOpenLogSwitch = false;
                mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_A);
            }
            // Sends the POP_STATUS report that uploadDialogStatus deferred.
            if (mIsNeedUploadPopDialogStatus) {
                uploadPopDialogStatus();
                mIsNeedUploadPopDialogStatus = false;
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "disconnect service");
            // Nulling the reference makes later checks treat the service as unbound. finish and
            // onDestroy then skip unbinding.
            mServerService = null;
        }
    };

    /**
     * Start the Feedback Log Activity
     *
     */
    private void startFeedbackLogActivity() {
        Intent intent = new Intent(this, FeedbackLogActivity.class);
        startSecurityActivity(intent);
        finish();
    }

    /**
     * Reports POP_STATUS (2) to say the consent dialog was shown. Types 1 and 2 send task status
     * DOING (1), type 3 sends 3, and other types only log. Both callers check that mServerService
     * is bound first.
     */
    private void uploadPopDialogStatus() {
        if (mType == DETECT_CASE || mType == OPEN_LOG_SWITCH_CASE_A) {
            mServerService.setFaultCheckSecretStatus(
                    mTransactionId,
                    POP_STATUS,
                    OPEN_LOG_TASK_STATUS_DOING,
                    null
            );
        } else if (mType == OPEN_LOG_SWITCH_CASE_B) {
            mServerService.setFaultCheckSecretStatus(
                    mTransactionId,
                    POP_STATUS,
                    OPEN_LOG_SWITCH_CASE_B,
                    null
            );
        } else {
            Log.e(TAG, "mType error");
        }
    }

    private void startGlobalPrivacyActivity(String action) {
        // This only runs while the global dialog is showing. It dismisses the dialog and opens the
        // page for request code 1, so onActivityResult brings the dialog back.
        if (action != null && mGlobalPrivacyTermDialog != null && mGlobalPrivacyTermDialog.isShowing()) {
            mGlobalPrivacyTermDialog.dismiss();
            Intent intent = new Intent(action);
            intent.setPackage(getPackageName());
            startSecurityActivity(intent, PRIVACY_GLOBAL_RESULT_CODE);
        }
    }

    /**
     * Start the Detect Activity
     *
     */
    private void startDetectActivity() {
        // Passes the parsed command fields to the detection screen under the same keys that
        // startRepairActivity uses.
        ShapeScreenUtil.setDeviceStatus(this);
        Bundle bundle = new Bundle();
        bundle.putString(JSON_KEY_TRANSACTION_ID, mTransactionId);
        bundle.putInt(STRING_TIMEOUT, mTimeOut);
        bundle.putStringArray("field_diagnose", mFieldDiagnosisStringArray);
        bundle.putString(JSON_KEY_EXTRA, mExtraString);

        Intent intent = new Intent(this, DiagnosisTestActivity.class);
        intent.putExtras(bundle);
        startSecurityActivity(intent);
        // finish is overridden to unbind the service before the activity closes.
        finish();
    }

    /**
     * Start the Repair Activity
     *
     */
    private void startRepairActivity() {
        // Implicit action limited to this package by setPackage.
        Intent intent = new Intent("com.hihonor.hwdetectrepair.REPAIR_REMOTE_REPAIR");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString(JSON_KEY_TRANSACTION_ID, mTransactionId);
        bundle.putInt(STRING_TIMEOUT, mTimeOut);
        bundle.putStringArray("field_diagnose", mFieldDiagnosisStringArray);
        bundle.putString(JSON_KEY_EXTRA, mExtraString);
        intent.putExtras(bundle);
        startSecurityActivity(intent);
        finish();
    }

    /**
     * Start FeedbackActivity with the command json
     *
     */
    private void startFeedbackActivity() {
        Bundle bundle = new Bundle();
        // The feedback screen gets OPEN=true, the transaction id and the whole command JSON.
        bundle.putBoolean(STRING_OPEN, true);
        bundle.putString(JSON_KEY_TRANSACTION_ID, mTransactionId);
        bundle.putString(STRING_JSON, mCmdString);
        Intent intent = new Intent(this, FeedbackLogActivity.class);
        intent.putExtras(bundle);
        startSecurityActivity(intent);
        finish();
    }

    /**
     * Launch helpers: a missing target only logs, and the callers still finish afterwards.
     */
    private void startSecurityActivity(Intent intent, int resultCode) {
        try {
            startActivityForResult(intent, resultCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    private void startSecurityActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    private void setOrientation() {
        // Locks portrait when FoldScreenUtils reports no landscape support. Otherwise the declared
        // orientation is kept.
        if (!FoldScreenUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsOrientationSeted = false;
        super.onCreate(savedInstanceState);
        addWindowFlags();
        setOrientation();
        mRemoteContext = getApplicationContext();

        // Bad intent extras are caught here so onCreate still goes on. If reading fails before
        // mCmdString is assigned, it stays null.
        try {
            initCmdString(savedInstanceState);
        } catch (BadParcelableException e) {
            Log.i(TAG, "the BadParcelable is illeagle");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Illegal input data");
        }
        // Parsing must come first, because initMethod reads mType and mInitStatus, and
        // mCountryPrivacy is set before initMethod too. Service connection callbacks run later on
        // the main thread, so mServerService is still null during initMethod. That is why
        // uploadDialogStatus defers. finish inside parseCommandJson does not stop these later
        // calls.
        parseCommandJson(mCmdString);
        bindRemoteService();
        mCountryPrivacy = CountryUtils.getCountryPrivacy(this);
        initMethod();
    }

    /**
     * Takes the command from the data extra. If that value is null or contains "imei", the copy
     * saved under JSON is used instead; with no saved state, the value stays as read.
     */
    private void initCmdString(Bundle savedInstanceState) throws BadParcelableException, IllegalArgumentException {
        if (getIntent() != null && getIntent().getExtras() != null) {
            mCmdString = getIntent().getExtras().getString("data",STRING_EMPTY);
            if (mCmdString == null || mCmdString.contains("imei")) {
                if (null != savedInstanceState) {
                    mCmdString = savedInstanceState.getString(STRING_JSON, null);
                } else {
                    Log.i(TAG, "is null");
                }
            } else {
                Log.i(TAG, "The cmdString from IntelligentDetection is " + mCmdString);
            }
        }
    }

    private void initMethod() {
        // Status 0 shows a consent dialog. Global with type 2 and a non-empty company gives the
        // full or Hong Kong terms, other global cases get the simple dialog, and the rest get the
        // domestic dialog.
        if (mInitStatus == OPEN_LOG_TASK_STATUS_INIT) {
            if (CountryUtils.isGlobal()) {
                if (mType == OPEN_LOG_SWITCH_CASE_A && !TextUtils.isEmpty(mCountryPrivacy.getCompany())) {
                    doGlobalPrivacy();
                } else {
                    showGlobalPrivacySimpleDialog();
                }
            } else {
                // Only the domestic path reports the dialog-shown status. The global dialogs never
                // call uploadDialogStatus.
                showPrivacyTermDialog();
                uploadDialogStatus();
            }
        } else if (mInitStatus == RECEIVE_STATUS && mType == OPEN_LOG_SWITCH_CASE_A) {
            SharedPreferences shareProfile = getSharedPreferences("feedback", MODE_PRIVATE);
            if (shareProfile.getString("transactionId", null) == null) {
                Log.e(TAG, "local trans id is null");
                mHandler.sendEmptyMessage(POP_STATUS);
            } else {
                mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
            }
        } else {
            Log.i(TAG, "state is unknown , now is : " + mInitStatus);
            finish();
        }
    }

    private void doGlobalPrivacy() {
        // Company names containing Hong Kong get their own dialog. Others get the two-step global
        // terms.
        if (mCountryPrivacy.getCompany().contains(HONG_KONG_COMPANY)) {
            showHongKongPrivacyDialog();
        } else {
            showGlobalPrivacyTermDialog();
        }
    }

    private void uploadDialogStatus() {
        // Reports now if bound. Otherwise it leaves the flag for onServiceConnected.
        if (mServerService != null) {
            uploadPopDialogStatus();
            mIsNeedUploadPopDialogStatus = false;
        } else {
            mIsNeedUploadPopDialogStatus = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlocks rotation when landscape is supported, and otherwise locks portrait again after
        // each configuration change.
        if (FoldScreenUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void bindRemoteService() {
        try {
            // BIND_AUTO_CREATE creates the service if needed. On the caught errors mServerService
            // stays null and onServiceConnected never fires, so the deferral flags are never
            // consumed.
            bindService(
                    new Intent(this, ConnectionService.class),
                    mServiceConnection,
                    Context.BIND_AUTO_CREATE
            );
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * Parses the remote command json.
     *
     * @param cmd the command json string
     */
    @SuppressLint("AvoidMethodInForLoops")
    private void parseCommandJson(String cmd) {
        // finish only schedules closing. onCreate still binds and calls initMethod, with the
        // fields at their defaults (0 or null).
        if (NullUtil.isNull(cmd)) {
            Log.e(TAG, "cmd is null");
            finish();
            return;
        }
        try {
            mDataJson = new JSONObject(cmd);

            // getString and getInt throw JSONException for a missing or mistyped key. Fields after
            // the failing key are not assigned.
            mTransactionId = mDataJson.getString(JSON_KEY_TRANSACTION_ID);
            mType = mDataJson.getInt(JSON_KEY_TYPE);
            mInitStatus = mDataJson.getInt(JSON_KEY_STATUS);
            mTimeOut = mDataJson.getInt(JSON_KEY_TIMEOUT);
            mExtraString = mDataJson.getString(JSON_KEY_EXTRA);
            // && binds tighter than ||, so the array is read for type 1, and for type 3 where the
            // != test also holds. Example: type 3 evaluates false || (true && true) to true, while
            // type 2 gives false.
            if (mType == DETECT_CASE || mType != OPEN_LOG_SWITCH_CASE_A && mType == OPEN_LOG_SWITCH_CASE_B) {
                String fieldDiagnose = mDataJson.getString("field_diagnose");
                // field_diagnose holds a JSON array encoded as a string, so it is parsed a second
                // time.
                JSONArray fieldDiagnoseArray = new JSONArray(fieldDiagnose);
                mFieldDiagnosisStringArray = new String[fieldDiagnoseArray.length()];
                for (int i = 0, len = fieldDiagnoseArray.length(); i < len; i++) {
                    mFieldDiagnosisStringArray[i] = fieldDiagnoseArray.getString(i);
                }
            }
        } catch (JSONException exception) {
            Log.e(TAG, "json excetion ");
        }
    }

    private void addWindowFlags() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        // Translucent status bar with a stable fullscreen layout, so content draws behind the
        // system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets initCmdString recover the command after the activity is recreated.
        outState.putString(STRING_JSON, mCmdString);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the domestic policy page rebuilds the dialog if none exists, or shows it
        // again if it is hidden. The return skips the global check.
        if (requestCode == PRIVACY_RESULT_CODE) {
            if (mPrivacyTermDialog == null) {
                showPrivacyTermDialog();
                return;
            } else {
                if (!mPrivacyTermDialog.isShowing()) {
                    mPrivacyTermDialog.show();
                    return;
                } else {
                    Log.i(TAG, "domestic mPrivacyTermDialog already show.");
                }
            }
        }
        // Same for the global page. A null field rebuilds the full global terms dialog; otherwise
        // the stored global dialog (simple, Hong Kong or full) is shown again.
        if (requestCode == PRIVACY_GLOBAL_RESULT_CODE) {
            if (mGlobalPrivacyTermDialog == null) {
                showGlobalPrivacyTermDialog();
            } else {
                if (!mGlobalPrivacyTermDialog.isShowing()) {
                    mGlobalPrivacyTermDialog.show();
                } else {
                    Log.i(TAG, "global mGlobalPrivacyTermDialog already show.");
                }
            }
        }
    }

    private void showPrivacyTermDialog() {
        // Domestic dialog: a list of term titles and contents plus a policy link. The link
        // dismisses the dialog and opens the page for request code 0.
        View privacyTermDialogVersion =
                LayoutInflater.from(this).inflate(R.layout.rd_privacy_term_dialog, null,
                        false);
        String[] title_list = getResources().getStringArray(R.array.dialog_titles);
        String[] content_list = getResources().getStringArray(R.array.dialog_contents);
        ListView mTerm = privacyTermDialogVersion.findViewById(R.id.content_accept_list);
        mTerm.setAdapter(new DialogNativeAdapter(this, title_list, content_list));

        TextView privacy = privacyTermDialogVersion.findViewById(R.id.privacy);
        // The anchor pieces fill the format arguments, turning part of the policy text into a
        // link.
        privacy.setText(
                getString(R.string.rd_dialog_native_privacy,
                        STRING_START + "com.hihonor.hwdetectrepair.PRIVACY_POLICY" + STRING_END,
                        STRING_LINKS_TAG));

        TextLinkMovementMethod.makeTextClickable(
                this, privacy, R.style.remoteVerifyText,
                (widget, action) -> {
                    Intent privacyIntent = new Intent(action);
                    privacyIntent.setPackage(getPackageName());
                    mPrivacyTermDialog.dismiss();
                    startSecurityActivity(privacyIntent, PRIVACY_RESULT_CODE);
                });
        // Not cancelable, so only the two buttons or the policy link close it.
        mPrivacyTermDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(privacyTermDialogVersion)
                .setNegativeButton(R.string.rd_common_cancel,
                        (dialog, which) -> {
                            // With a network the refusal is posted to the handler and reported.
                            // With none, the activity finishes without reporting.
                            if (Utils.isNetworkConnected(mRemoteContext)) {
                                mPrivacyTermDialog.dismiss();
                                PhoneInfoUtils.setTermsStatus(false);
                                rejectRemoteDiagnosis(mType);
                            } else { // Just finish the agreement page when no network
                                finish();
                                mPrivacyTermDialog.dismiss();
                                PhoneInfoUtils.setTermsStatus(false);
                            }
                        })
                .setPositiveButton(R.string.rd_common_agree,
                        (dialog, which) -> {
                            // Agreeing dismisses the dialog, clears the terms flag and dispatches
                            // by type through receiveRemoteDiagnosis.
                            mPrivacyTermDialog.dismiss();
                            PhoneInfoUtils.setTermsStatus(false);
                            receiveRemoteDiagnosis(mType);
                        })
                .create();
        mPrivacyTermDialog.show();
        // The terms flag is raised while a consent dialog is on screen. onPause clears it and
        // onResume restores it.
        PhoneInfoUtils.setTermsStatus(true);
    }

    private void showGlobalPrivacySimpleDialog() {
        // Single-step global dialog: Next accepts directly. Its text link has no callback.
        mRootView =
                LayoutInflater.from(this).inflate(R.layout.privacy_term_global_dialog, null, false);
        TextView content = mRootView.findViewById(R.id.content);
        // get string resource with id from xml
        content.setText(getResources().getString(R.string.rd_service_term_global_content_title, PERMISSION_COUNT));
        TextLinkMovementMethod.makeTextClickable(this, content, R.style.remoteVerifyTextNext, null);
        mGlobalPrivacyTermDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.rd_dialog_globale_repair_title))
                .setCancelable(false)
                .setView(mRootView)
                .setNegativeButton(R.string.rd_common_cancel,
                        (dialog, which) -> {
                            if (Utils.isNetworkConnected(mRemoteContext)) {
                                mGlobalPrivacyTermDialog.dismiss();
                                PhoneInfoUtils.setTermsStatus(false);
                                rejectRemoteDiagnosis(mType);
                            } else {
                                finish();
                                mGlobalPrivacyTermDialog.dismiss();
                                PhoneInfoUtils.setTermsStatus(false);
                            }
                        })
                .setPositiveButton(R.string.common_next,
                        (dialog, which) -> {
                            mGlobalPrivacyTermDialog.dismiss();
                            PhoneInfoUtils.setTermsStatus(false);
                            receiveRemoteDiagnosis(mType);
                        })
                .create();
        mGlobalPrivacyTermDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }

    private void showHongKongPrivacyDialog() {
        // Hong Kong variant. Policy link taps go through the handler as MSG_START_GLOBAL_PRIVACY,
        // and on return onActivityResult shows this same dialog again.
        View privacyTermDialogVersion =
                LayoutInflater.from(this).inflate(R.layout.privacy_hong_kong_dialog_global, null,
                        false);

        TextView content1 = privacyTermDialogVersion.findViewById(R.id.content1);
        content1.setText(getString(R.string.rd_service_hong_kong_global_one));
        TextLinkMovementMethod.makeTextClickable(this, content1, R.style.remoteVerifyText, null);

        TextView content3 = privacyTermDialogVersion.findViewById(R.id.content3);
        content3.setText(getString(R.string.rd_service_term_new_11_q,
                STRING_START + "com.hihonor.hwdetectrepair.PRIVACY_POLICY" + STRING_END, STRING_LINKS_TAG));
        TextLinkMovementMethod.makeTextClickable(this, content3, R.style.remoteVerifyText, (widget, action) -> {
            Message msg = mHandler.obtainMessage(MSG_START_GLOBAL_PRIVACY, action);
            mHandler.sendMessage(msg);
        });
        mGlobalPrivacyTermDialog = new AlertDialog.Builder(this).setTitle(getString(R.string
                .diagnosis_analysis_global_notification)).setCancelable(false).setView(privacyTermDialogVersion)
                .setNegativeButton(R.string.rd_common_cancel,
                        (dialog, which) -> {
                            // With no network this branch finishes without clearing the terms
                            // flag; onPause still clears it.
                            if (Utils.isNetworkConnected(mRemoteContext)) {
                                mGlobalPrivacyTermDialog.dismiss();
                                PhoneInfoUtils.setTermsStatus(false);
                                rejectRemoteDiagnosis(mType);
                            } else {
                                finish();
                                mGlobalPrivacyTermDialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.rd_common_agree,
                        (dialog, which) -> {
                            mGlobalPrivacyTermDialog.dismiss();
                            PhoneInfoUtils.setTermsStatus(false);
                            receiveRemoteDiagnosis(mType);

                        })
                .create();
        mGlobalPrivacyTermDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }


    /**
     * Show Global Privacy dialog
     */
    protected void showGlobalPrivacyTermDialog() {
        // First step of the full global flow. The controller text names the company from
        // CountryPrivacyRecord, and Next opens the permission dialog instead of accepting.
        View privacyTermDialogGlobalVersion = LayoutInflater.from(this).inflate(R.layout.privacy_term_global_dialog,
                null, false);
        TextView globalContentAccept = privacyTermDialogGlobalVersion.findViewById(R.id.global_content_accept);
        TextView globalContentController = privacyTermDialogGlobalVersion.findViewById(R.id.global_content_controller);

        String format = String.format(getString(R.string.rd_service_term_global_new_7), mCountryPrivacy.getCompany());
        globalContentController.setText(format);

        globalContentAccept.setText(getString(R.string.rd_service_term_global_new_8_new,
                STRING_START + "com.hihonor.hwdetectrepair.PRIVACY_POLICY" + STRING_END, STRING_LINKS_TAG));
        // This makeTextClickable overload takes no context or style. The link tap is posted to the
        // handler as in the Hong Kong dialog.
        TextLinkMovementMethod.makeTextClickable(globalContentAccept, (widget, action) -> {
            Message msg = mHandler.obtainMessage(MSG_START_GLOBAL_PRIVACY, action);
            mHandler.sendMessage(msg);
        });
        mGlobalPrivacyTermDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.diagnosis_analysis_global_notification))
                .setCancelable(false)
                .setView(privacyTermDialogGlobalVersion)
                .setNegativeButton(R.string.rd_common_cancel,
                        (dialog, which) -> {
                            if (Utils.isNetworkConnected(mRemoteContext)) {
                                mGlobalPrivacyTermDialog.dismiss();
                                PhoneInfoUtils.setTermsStatus(false);
                                rejectRemoteDiagnosis(mType);
                            } else {
                                finish();
                                mGlobalPrivacyTermDialog.dismiss();
                                PhoneInfoUtils.setTermsStatus(false);
                            }
                        })
                .setPositiveButton(R.string.common_next_page,
                        (dialog, which) -> {
                            mGlobalPrivacyTermDialog.dismiss();
                            // The terms flag stays raised, and the permission dialog raises it
                            // again.
                            showGlobalPrivacyPermissionDialog();
                        })
                .create();
        mGlobalPrivacyTermDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }

    private void showGlobalPrivacyPermissionDialog() {
        // Second step of the full global flow: refusing or agreeing here decides the request.
        View privacyTermDialogPrivacyVersion =
                LayoutInflater.from(this).inflate(R.layout.privacy_permission_dialog_global, null, false);
        mGlobalPrivacyPermissionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.rd_service_permission_global_notification))
                .setCancelable(false)
                .setView(privacyTermDialogPrivacyVersion)
                .setNegativeButton(R.string.rd_common_refuse,
                        (dialog, which) -> {
                            if (Utils.isNetworkConnected(mRemoteContext)) {
                                mGlobalPrivacyPermissionDialog.dismiss();
                                PhoneInfoUtils.setTermsStatus(false);
                                rejectRemoteDiagnosis(mType);
                            } else {
                                finish();
                                mGlobalPrivacyPermissionDialog.dismiss();
                                PhoneInfoUtils.setTermsStatus(false);
                            }
                        })
                .setPositiveButton(R.string.rd_common_agree,
                        (dialog, which) -> {
                            mGlobalPrivacyPermissionDialog.dismiss();
                            PhoneInfoUtils.setTermsStatus(false);
                            receiveRemoteDiagnosis(mType);
                        })
                .create();
        mGlobalPrivacyPermissionDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }

    private void receiveRemoteDiagnosis(int type) {
        Log.i(TAG, "the type is " + type);
        // Maps the accepted type to a handler code. 1 gives 1 (detect). 2 gives 2 for status 0 or
        // 3 for status 1. 3 gives 5 (repair). Other types post nothing.
        switch (type) {
            case DETECT_CASE:
                mHandler.sendEmptyMessage(DETECT_CASE); // detect case
                break;
            case OPEN_LOG_SWITCH_CASE_A:
                if (mInitStatus == OPEN_LOG_TASK_STATUS_INIT) { // open log switch.
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_A);
                } else if (mInitStatus == RECEIVE_STATUS) {
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
                } else {
                    Log.i(TAG, "state is unknown " + mInitStatus);
                }
                break;
            case OPEN_LOG_SWITCH_CASE_B: // repair type
                mHandler.sendEmptyMessage(REPAIR_CASE);
                break;
            default:
                break;
        }
    }

    private void rejectRemoteDiagnosis(int type) {
        Log.i(TAG, "the type is " + type);
        // Maps the refused type to a handler code. 1 gives -1. 2 gives -2 for status 0 or 1. 3
        // gives -5. Other types post nothing.
        switch (type) {
            case DETECT_CASE:
                mHandler.sendEmptyMessage(REJECT_DETECT_CASE); // reject detect case.
                break;
            case OPEN_LOG_SWITCH_CASE_A:
                if (mInitStatus == OPEN_LOG_TASK_STATUS_INIT) { // Reject open log switch case.
                    mHandler.sendEmptyMessage(REJECT_OPEN_LOG_SWITCH_CASE);
                } else if (mInitStatus == RECEIVE_STATUS) {
                    mHandler.sendEmptyMessage(REJECT_OPEN_LOG_SWITCH_CASE);
                } else {
                    Log.i(TAG, "state is unknown " + mInitStatus);
                }
                break;
            case OPEN_LOG_SWITCH_CASE_B: // repair type
                mHandler.sendEmptyMessage(REJECT_REPAIR_CASE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // onPause always clears the terms flag. Resuming raises it again only if a term dialog is
        // still showing.
        if (mPrivacyTermDialog != null && mPrivacyTermDialog.isShowing()) {
            PhoneInfoUtils.setTermsStatus(true);
        }
        if (mGlobalPrivacyTermDialog != null && mGlobalPrivacyTermDialog.isShowing()) {
            PhoneInfoUtils.setTermsStatus(true);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        PhoneInfoUtils.setTermsStatus(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Showing dialogs are dismissed before the activity goes away.
        if (mPrivacyTermDialog != null && mPrivacyTermDialog.isShowing()) {
            mPrivacyTermDialog.dismiss();
        }
        if (mGlobalPrivacyTermDialog != null && mGlobalPrivacyTermDialog.isShowing()) {
            mGlobalPrivacyTermDialog.dismiss();
        }
        try {
            // Skips unbinding when the service never connected, or when finish or
            // finishAndRemoveTask already unbound. A second unbind would throw
            // IllegalArgumentException.
            if ((mServerService != null) && !mIsServerConRelease) {
                unbindService(mServiceConnection);
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "unbindService: ");
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Unbinds before finishing and records it, so onDestroy skips its own unbind.
        if (mServerService != null) {
            try {
                unbindService(mServiceConnection);
                mIsServerConRelease = true;
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "service unregistered");
            }
        }
        super.finish();
    }

    @Override
    public void finishAndRemoveTask() {
        // Same release as finish, but without catching IllegalArgumentException.
        if (mServerService != null) {
            unbindService(mServiceConnection);
            mIsServerConRelease = true;
        }
        super.finishAndRemoveTask();
    }

    /**
     * The weak reference lets a destroyed activity be collected while messages are pending.
     * Messages for a collected activity are dropped.
     */
    private static class RemoteDiagnosisHandler extends Handler {
        WeakReference<RemoteDiagnosisActivity> mActivity;
        RemoteDiagnosisHandler(RemoteDiagnosisActivity act) {
            mActivity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            RemoteDiagnosisActivity remoteActivity = mActivity.get();
            if (remoteActivity == null) {
                return;
            }
            switch (msg.what) {
                // Accepted detection reports RECEIVE_STATUS with task status DOING, then opens the
                // detection screen.
                case DETECT_CASE:
                    remoteActivity.mServerService.setFaultCheckSecretStatus(
                            remoteActivity.mTransactionId,
                            RECEIVE_STATUS,
                            OPEN_LOG_TASK_STATUS_DOING,
                            null
                    );
                    remoteActivity.startDetectActivity();
                    break;
                case OPEN_LOG_SWITCH_CASE_A:
                    // Not bound yet: the flag hands this message to onServiceConnected, which
                    // posts it again.
                    if (remoteActivity.mServerService == null) {
                        remoteActivity.mIsNeedOpenLogSwitch = true;
                        break;
                    }
                    remoteActivity.mServerService.setFaultCheckSecretStatus(
                            remoteActivity.mTransactionId,
                            RECEIVE_STATUS,
                            OPEN_LOG_TASK_STATUS_DOING,
                            null
                    );
                    remoteActivity.startFeedbackActivity();
                    break;
                case OPEN_LOG_SWITCH_CASE_B:
                    remoteActivity.startFeedbackLogActivity();
                    break;
                case REPAIR_CASE:
                    // Accepted repair reports RECEIVE_STATUS with task status 3, then opens the
                    // repair screen.
                    remoteActivity.mServerService.setFaultCheckSecretStatus(
                            remoteActivity.mTransactionId,
                            RECEIVE_STATUS,
                            OPEN_LOG_SWITCH_CASE_B,
                            null
                    );
                    remoteActivity.startRepairActivity();
                    break;
                // Code 0 is accepted but does nothing.
                case DO_FORCE_CANCEL_CASE:
                    break;
                case REJECT_DETECT_CASE:
                    // Every rejection reports REJECT_STATUS and closes the whole task. The task
                    // status is DOING for detect and open-log, and 3 for repair.
                    remoteActivity.mServerService.setFaultCheckSecretStatus(
                            remoteActivity.mTransactionId,
                            REJECT_STATUS,
                            OPEN_LOG_TASK_STATUS_DOING,
                            null
                    );
                    remoteActivity.finishAndRemoveTask();
                    break;
                case REJECT_OPEN_LOG_SWITCH_CASE:
                    remoteActivity.mServerService.setFaultCheckSecretStatus(
                            remoteActivity.mTransactionId,
                            REJECT_STATUS,
                            OPEN_LOG_TASK_STATUS_DOING,
                            null
                    );
                    remoteActivity.finishAndRemoveTask();
                    break;
                case REJECT_REPAIR_CASE:
                    remoteActivity.mServerService.setFaultCheckSecretStatus(
                            remoteActivity.mTransactionId,
                            REJECT_STATUS,
                            OPEN_LOG_SWITCH_CASE_B,
                            null
                    );
                    remoteActivity.finishAndRemoveTask();
                    break;
                case MSG_START_GLOBAL_PRIVACY:
                    // The link action arrives as the message object. Anything that is not a String
                    // is ignored.
                    if (msg.obj instanceof String) {
                        String action = (String) msg.obj;
                        remoteActivity.startGlobalPrivacyActivity(action);
                    }
                    break;
                default:
                    Log.e(TAG, "The message is out of range,do not support the message");
                    break;
            }
        }
    }
}

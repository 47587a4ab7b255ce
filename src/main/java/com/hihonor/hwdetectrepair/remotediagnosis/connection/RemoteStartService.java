/*
 * Decides, for each start command, which remote diagnosis screen to open. onStartCommand reads the
 * start_type and verify_code extras, binds ConnectionService or reuses the binding, and posts a
 * message to a private HandlerThread. There, queryRemoteIfNeeded either checks the verify code
 * with the server or queries a feedback task saved in the "feedback" preferences. Replies reach
 * MyServerCallback, which stores the data and, by start mode, opens the diagnosis activity, checks
 * the feedback task state, or falls back to the verify-code activity. Fields such as mStartMode,
 * mStartType, mCodeValue and mServerData carry state between these steps, and the service stops
 * itself after trying to launch one of these activities.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.connection;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.SingleAppDetectionUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.ui.DiagnosisTestActivity;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.AppPackageUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.RepairUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service: start remote diagnosis
 *
 */

public class RemoteStartService extends Service {
    private static final String TAG = "RemoteStartService";

    /**
     * IMEI_MODE, FEEDBACK_MODE and SMS_MODE are values of mStartMode, while MSG_IS_IMEI,
     * MSG_IS_VERIFY, SHOW_PRIVACY_DIALOG and OPEN_LOG_SWITCH_CASE_B are Handler message codes, so
     * FEEDBACK_MODE and MSG_IS_VERIFY sharing the value 3 does not clash.
     */
    private static final int IMEI_MODE = 2;

    private static final int FEEDBACK_MODE = 3;

    private static final int MSG_IS_IMEI = 7;

    private static final int MSG_IS_VERIFY = 3;

    private static final int SHOW_PRIVACY_DIALOG = 6;

    private static final String EMPTY_STRING = "";

    private static final int SMS_MODE = 1;

    private static final String URL_TYPE = "url_type";

    private static final String NO_SERVER = "no_server";

    /**
     * ACTIVITY_TYPE and DIALOG_TYPE are compared with mStartType, which comes from the start_type
     * extra; only ACTIVITY_TYPE lets isShowVerifyView open the verify-code screen.
     */
    private static final int ACTIVITY_TYPE = 2;

    private static final int DIALOG_TYPE = 1;

    private static final int OPEN_LOG_SWITCH_CASE_B = 5;

    private static final String TIME_FORMAT = "yyyy-MM-dd";

    /**
     * These are values of the status field in the server's feedback task data, kept in
     * mInitStatus; DOING opens the log switch directly and INIT defers to the locally saved
     * openSwitchResultId.
     */
    private static final int OPEN_LOG_TASK_STATUS_DEFAULT = -1;

    private static final int OPEN_LOG_TASK_STATUS_INIT = 0;

    private static final int OPEN_LOG_TASK_STATUS_DOING = 1;

    private static final int OPEN_LOG_TASK_STATUS_FINISH = 2;

    private static final int OPEN_SWITCH_RESULT_ID_INIT = -1;

    private static final int OPEN_SWITCH_RESULT_SUCC = 0;

    private static final String EMUI_THEME = "androidhwext:style/Theme.Emui";

    /**
     * True while ConnectionService is not bound; it starts true and becomes false in
     * onServiceConnected, and it decides both whether initService binds again and whether
     * onDestroy unbinds.
     */
    private boolean mIsConnectionClosed = true;

    private int mInitStatus = OPEN_LOG_TASK_STATUS_DEFAULT;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    private ConnectionService.ServerConnector mConnector;

    private Context mRemoteContext = null;

    private int mStartType;

    private String mCodeValue;

    private String mTransactionId;

    private String mLocalTransactionId;

    private JSONObject mDataJson;

    private SharedPreferences mPrefFeedBack = null;

    /**
     * Records which path started the query: 0 until set, SMS_MODE when a verify code arrived,
     * IMEI_MODE when none did, and FEEDBACK_MODE when a saved feedback task is queried;
     * startPrivacyDialog branches on it.
     */
    private int mStartMode = 0;

    /**
     * Holds the data object of the last successful server reply as a JSON string, which is read
     * both for the diagnosis activity extra and by showPrivacyDialog.
     */
    private String mServerData;

    /**
     * With a verify code the work is posted as MSG_IS_VERIFY; otherwise startFromHiCare switches
     * to IMEI_MODE and posts MSG_IS_IMEI. The handler treats both codes the same, so posting only
     * moves the work onto the handler thread.
     */
    private void queryRemoteIfNeed() {
        if (!NullUtil.isNull(mCodeValue)) {
            mHandler.sendEmptyMessage(MSG_IS_VERIFY);
        } else {
            startFromHiCare();
        }
    }

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mConnector stays null if the binder is not a ServerConnector, and the later query
            // methods then log and clear the terms status instead of calling the server.
            if (service instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) service;
            }
            queryRemoteIfNeed();
            mIsConnectionClosed = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnector = null;
            mIsConnectionClosed = true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        mRemoteContext = getApplicationContext();
        initEmuiTheme();
        initializeThread();
    }

    /**
     * The theme is looked up by its resource name at run time rather than through a generated
     * resource id.
     */
    private void initEmuiTheme() {
        int theme = getResources().getIdentifier(EMUI_THEME, null, null);
        setTheme(theme);
    }

    /**
     * The guard keeps a single handler thread for the service's lifetime; onDestroy quits it.
     */
    private void initializeThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * If the binding is already up, the query starts right away; otherwise onServiceConnected
     * starts it once binding completes.
     */
    private void initService() {
        if (!mIsConnectionClosed) {
            queryRemoteIfNeed();
        } else {
            try {
                Intent intent = new Intent(mRemoteContext, ConnectionService.class);
                bindService(intent, mServiceConn, BIND_AUTO_CREATE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With an empty server URL no query is made, and DiagnosisTestActivity is opened with
        // url_type set to no_server instead.
        if (!"".equals(CountryUtils.getUrl())) {
            getIntentInfo(intent);
            initService();
            return super.onStartCommand(intent, flags, startId);
        }
        try {
            Intent noServer = new Intent(this, DiagnosisTestActivity.class);
            noServer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            noServer.putExtra(URL_TYPE, NO_SERVER);
            startActivity(noServer);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null intent only clears the terms status. The early returns leave earlier field values in
     * place, so a start without verify_code keeps any mCodeValue and mStartMode from an earlier
     * start of the same instance.
     */
    private void getIntentInfo(Intent intent) {
        if (intent == null) {
            PhoneInfoUtils.setTermsStatus(false);
            return;
        }
        try {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // parse mStartType, 1 remote diagnosis, 2 verify view
            if (bundle.get("start_type") == null) {
                return;
            }
            mStartType = bundle.getInt("start_type");
            if (bundle.get("verify_code") == null) {
                return;
            }
            // verify code is not null, then parse it
            mStartMode = SMS_MODE;
            PhoneInfoUtils.setTermsStatus(true);
            mCodeValue = bundle.getString("verify_code");
            RepairUtils.getInstance().saveVerifyCode(mRemoteContext, mCodeValue);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illeagle");
        }
    }

    private void startFromHiCare() {
        mStartMode = IMEI_MODE;
        Message msg = mHandler.obtainMessage(MSG_IS_IMEI);
        mHandler.sendMessage(msg);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startSecurityActivity(Intent startAt) {
        try {
            startActivity(startAt);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * Only a saved openSwitchResultId equal to OPEN_SWITCH_RESULT_SUCC (0) opens the feedback log
     * switch. A missing key reads as -1 and, like any other value or a null handler, falls through
     * to the verify view.
     */
    private void uploadFeedBackOpenState() {
        if (mPrefFeedBack != null) {
            int openSwitchResultId = mPrefFeedBack.getInt("openSwitchResultId",
                    OPEN_SWITCH_RESULT_ID_INIT);
            if (openSwitchResultId == OPEN_SWITCH_RESULT_SUCC) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
                    return;
                }
            }
            Log.i(TAG, "web status is init, local status isn't doing");
            isShowVerifyView();
        } else {
            Log.i(TAG, "share Preferences error");
            isShowVerifyView();
        }
    }

    /**
     * Checks the server data of the feedback task against the locally stored transaction
     */
    private void showPrivacyDialog() {
        // The raw data is logged only when the string does not contain "imei".
        if (mServerData != null && !mServerData.contains("imei")) {
            Log.i(TAG, "The cmdString from remote Service is " + mServerData);
        }
        parseCommandJson(mServerData);
        // The comparison ignores case, so a stored id "abc" matches a server id "ABC", and a null
        // or empty server id never matches.
        if (!NullUtil.isNull(mTransactionId) && mTransactionId.equalsIgnoreCase(
                mLocalTransactionId)) {
            // The task is still in progress: open the feedback log switch
            if (mInitStatus == OPEN_LOG_TASK_STATUS_DOING) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
                    return;
                }
            }
            // The task is in init state: check the local open switch result
            if (mInitStatus == OPEN_LOG_TASK_STATUS_INIT) {
                uploadFeedBackOpenState();
            } else {
                Log.e(TAG, "web status is error");
                isShowVerifyView();
            }
        } else {
            isShowVerifyView();
        }
    }

    /**
     * Opens the feedback log screen in this app by its action and own package, then stops the
     * service.
     */
    private void openLogSwitchWithPackageName() {
        Intent infoStart = new Intent("com.hihonor.hwdetectrepair.REMOTE_FEEDBACKLOG");
        infoStart.setPackage(mRemoteContext.getPackageName());
        infoStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSecurityActivity(infoStart);
        finish();
    }

    @SuppressLint("AvoidMethodInForLoops")
    private void parseCommandJson(String cmdString) {
        if (cmdString == null) {
            return;
        }
        try {
            mDataJson = new JSONObject(cmdString);
        } catch (JSONException e) {
            Log.e(TAG, "can not create json ");
        }
        try {
            if (mDataJson != null) {
                mTransactionId = mDataJson.getString("transactionid");
                mInitStatus = mDataJson.getInt("status");
            }
        } catch (JSONException e) {
            Log.e(TAG, "json excetion ");
        }
    }

    /**
     * The reply goes to MyServerCallback, and because mStartMode is already FEEDBACK_MODE, a
     * successful reply leads to showPrivacyDialog through the handler.
     */
    private void queryFeedbackTask(String localTransactionId) {
        Log.i(TAG, "queryFeedbackTask transactionId = " + localTransactionId);
        if (mConnector != null) {
            mConnector.getOpenSwitchTaskStatus(localTransactionId, new MyServerCallback());
        } else {
            PhoneInfoUtils.setTermsStatus(false);
            Log.i(TAG, "connector is null ");
        }
    }

    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_IS_IMEI:
                case MSG_IS_VERIFY:
                    queryRemoteIfNeeded();
                    break;
                case OPEN_LOG_SWITCH_CASE_B:
                    openLogSwitchWithPackageName();
                    break;
                case SHOW_PRIVACY_DIALOG:
                    showPrivacyDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The order matters: a pending close without network is attempted first, then the start is
     * counted, then one query is chosen. For example, a start carrying a verify code is counted
     * because mStartMode is SMS_MODE and goes to queryRemoteSms, while a start with no code and
     * start_type 2 goes to queryTaskOrShowVerify.
     */
    private void queryRemoteIfNeeded() {
        Log.i(TAG, "mStartType = " + mStartType);
        mPrefFeedBack = getSharedPreferences("feedback", MODE_PRIVATE);
        // closeWithoutNetwork gets its reply asynchronously, so the flag it clears may still read
        // true in queryTaskOrShowVerify on this pass.
        if (mPrefFeedBack != null && mPrefFeedBack.getBoolean("closewithoutnet", false)) {
            closeWithoutNetwork();
            PhoneInfoUtils.setTermsStatus(false);
        }
        // If mStartType is equal to DIALOG_TYPE or mStartMode is equal to SMS_MODE,
        // count the remote diagnosis start
        if (mStartType == DIALOG_TYPE || mStartMode == SMS_MODE) {
            writeSharePreferCount();
        }
        if (mStartMode == SMS_MODE && mCodeValue != null) {
            queryRemoteSms();
        } else {
            queryTaskOrShowVerify();
        }
    }

    private class MyServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String response) {
            try {
                if (NullUtil.isNull(response)) {
                    Log.e(TAG, "response is null");
                    PhoneInfoUtils.setTermsStatus(false);
                    isShowVerifyView();
                    return;
                }
                JSONObject resultJson = new JSONObject(response);
                if ("Succ".equalsIgnoreCase(resultJson.getString("status"))) {
                    Log.i(TAG, "remote Service enabled");
                    JSONObject dataJson = resultJson.getJSONObject("data");
                    mServerData = dataJson.toString();
                    startPrivacyDialog();
                    SingleAppDetectionUtils.saveSingleAppInfo(BaseApplication.getAppContext(), dataJson);
                } else {
                    Log.i(TAG, "remote Service fail response :" + response);
                    PhoneInfoUtils.setTermsStatus(false);
                    isShowVerifyView();
                }
            } catch (JSONException e) {
                Log.e(TAG, "server json exception");
                PhoneInfoUtils.setTermsStatus(false);
                isShowVerifyView();
            }
        }
    }

    /**
     * Formats today's date as yyyy-MM-dd using the default locale and time zone, with a new
     * formatter on each call.
     */
    private static String getStringDateShort() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
        return formatter.format(currentTime);
    }

    /**
     * Keeps a running count of remote diagnosis starts, plus the date of the last one, in
     * diagonsistimes; a stored count of 4 becomes 5, and apply writes asynchronously.
     */
    private void writeSharePreferCount() {
        SharedPreferences sharedPreferences = getSharedPreferences("diagonsistimes", MODE_PRIVATE);
        if (sharedPreferences != null) {
            int countNum = sharedPreferences.getInt("remotetiems", 0);
            SharedPreferences.Editor editShare = sharedPreferences.edit();
            editShare.putString("remotedata", getStringDateShort());
            editShare.putInt("remotetiems", countNum + 1);
            editShare.apply();
        }
    }

    /**
     * A saved transactionId is queried on the server unless a close without network is still
     * pending; otherwise the verify view is considered.
     */
    private void queryTaskOrShowVerify() {
        boolean isClosedWithoutNet = false;
        if (mPrefFeedBack != null) {
            mLocalTransactionId = mPrefFeedBack.getString("transactionId", null);
            isClosedWithoutNet = mPrefFeedBack.getBoolean("closewithoutnet", false);
        }
        if (mLocalTransactionId != null && !isClosedWithoutNet) {
            // Connect to the server and query the current task
            mStartMode = FEEDBACK_MODE;
            queryFeedbackTask(mLocalTransactionId);
        } else {
            isShowVerifyView();
        }
    }

    /**
     * Tries to close the saved feedback task on the server, and only does so when there is a
     * network, a connector and the preferences. An empty saved id returns without clearing the
     * terms status, while the other failures clear it.
     */
    private void closeWithoutNetwork() {
        Log.i(TAG, "closeWithoutNetwork");
        if (Utils.isNetworkConnected(this)) {
            if (mConnector != null && mPrefFeedBack != null) {
                String transactionId = mPrefFeedBack.getString("transactionId", null);
                if (NullUtil.isNull(transactionId)) {
                    return;
                }
                // The preferences are cleared only after a non-empty reply without NetError, so
                // after a failed close the flag stays set and the next start tries again.
                mConnector.closeSwitchTask(transactionId, response -> {
                    if (!NullUtil.isNull(response) && !response.contains("NetError")) {
                        Log.i(TAG, "set close without net to false, id to null");
                        mPrefFeedBack.edit().putBoolean("closewithoutnet", false).apply();
                        mPrefFeedBack.edit().putString("transactionId", null).apply();
                    }
                });
                return;
            }
        }
        Log.i(TAG, "connector is null or no network");
        PhoneInfoUtils.setTermsStatus(false);
    }

    /**
     * Only start_type ACTIVITY_TYPE shows the verify-code screen and stops the service; for any
     * other type this does nothing and the service keeps running.
     */
    private void isShowVerifyView() {
        if (mStartType == ACTIVITY_TYPE) {
            startInputVerify();
            finish();
        }
    }

    private void queryRemoteSms() {
        if (mConnector != null) {
            // isRemoteEnable receives the verify code and whether this app is the latest version,
            // and its reply goes to MyServerCallback.
            boolean isLast = AppPackageUtils.isLastVersion(this);
            mConnector.isRemoteEnable(mCodeValue, isLast, new MyServerCallback());
        } else {
            PhoneInfoUtils.setTermsStatus(false);
            Log.i(TAG, "connector is null ");
        }
    }

    private void startInputVerify() {
        Intent infoStart = new Intent("com.hihonor.hwdetectrepair.INPUT_VERFIY");
        infoStart.setPackage(mRemoteContext.getPackageName());
        infoStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSecurityActivity(infoStart);
    }

    private void startPrivacyDialog() {
        // A start in SMS mode or with the dialog start type opens the diagnosis screen with the
        // server data attached.
        if (mStartMode == SMS_MODE || mStartType == DIALOG_TYPE) {
            Intent infoStart = new Intent("com.hihonor.hwdetectrepair.REMOTE_DIAGNOSIS");
            infoStart.putExtra("data", mServerData);
            infoStart.setPackage(mRemoteContext.getPackageName());
            infoStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startSecurityActivity(infoStart);
            finish();
        } else if (mStartMode == FEEDBACK_MODE) {
            // FEEDBACK_MODE, check the feedback task state from the server data
            PhoneInfoUtils.setTermsStatus(true);
            Message msg = mHandler.obtainMessage(SHOW_PRIVACY_DIALOG);
            mHandler.sendMessage(msg);
        } else {
            // Any other mode falls back to the verify view
            Log.i(TAG, "mStartMode = " + mStartMode);
            isShowVerifyView();
        }
    }

    /**
     * Service has no finish method, so this helper stops the started service with stopSelf, which
     * ignores the ids of later start requests.
     */
    private void finish() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Unbinding happens only while still bound, because unbinding an unbound connection throws
        // IllegalArgumentException; quitSafely lets the handler thread finish the messages already
        // due.
        super.onDestroy();
        PhoneInfoUtils.setTermsStatus(false);
        if (!mIsConnectionClosed) {
            mIsConnectionClosed = true;
            try {
                unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "RemoteStartService Unregistered");
            }
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }
}

/*
 * Runs a remote diagnosis session on the device. It may first switch on remote debug logging from
 * a JSON command. It then asks the log collection manager to capture a log bundle, lets the user
 * add a remark, up to three files and up to three apps, packs these into the captured zip and
 * uploads it either now or later over Wi-Fi. mHandler runs on the main thread and drives the UI,
 * while mTaskHandler runs the blocking file and remote calls one at a time on a private
 * HandlerThread; the remote callbacks store results in fields and post messages back. Each stage
 * reports its status to the bound ConnectionService under the transaction ID, and
 * SharedPreferences keep that ID and any offline results between launches.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.ZipFileUtil;
import com.hihonor.hwdetectrepair.remotediagnosis.view.RollingView;
import com.huawei.lcagent.client.ICaptureLogCallback;
import com.huawei.lcagent.client.IUploadLogCallback;
import com.huawei.lcagent.client.LogCollectManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provider terminal diagnosis feedback log interaction interface.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class FeedbackLogActivity extends RemoteBaseActivity {
    private static final String TAG = "FeedbackLogActivity";
    /**
     * Message codes for mHandler on the main thread. FeedbackLogHandler does not switch on the
     * codes 1, 2, 11 and 20 (OPEN_LOGSWITCH_INIT, OPEN_LOGSWITCH_SUCCESS, FEEDBACK_INIT and
     * CAPTURE_LOG_STATUS_UPLOAD), so they fall through to dealHandleItem.
     */
    private static final int OPEN_LOGSWITCH_INIT = 1;
    private static final int OPEN_LOGSWITCH_SUCCESS = 2;
    private static final int OPEN_LOGSWITCH_FAIL = -2;
    private static final int CLOSE_FEEDBACK = -3;
    /**
     * These are results of postRemoteDebugCmd. Both 0 and -10 count as an opened switch, and
     * notifyOpenSwitch sends every other value as OPEN_SWITCH_RESULT_FAIL_FOR_UPLOAD.
     */
    private static final int OPEN_SWITCH_RESULT_SUCC = 0;
    private static final int OPEN_SWITCH_RESULT_BETA_PHONE = -10;
    private static final int OPEN_SWITCH_RESULT_FAIL_FOR_UPLOAD = 1;
    private static final int FEEDBACK_CAPTURELOG = 3;
    private static final int FEEDBACK_UPLOADLOG = 4;
    private static final int FEEDBACK_SUCCESS = 5;
    private static final int FEEDBACK_FAIL = -5;
    private static final int FEEDBACK_NO_NET_NOTICE = 9;
    private static final int FEEDBACK_WAIT_WIFI_UPLOADLOG = 10;
    private static final int FEEDBACK_INIT = 11;
    /**
     * sendUploadLogCmd passes this as the second argument of uploadLogFile, and uploadRestLogs
     * passes the same value as a literal 1.
     */
    private static final int ISREMOTE = 1;
    /**
     * Values of mSituation. updateTaskTime asks for the task time only in STATE_FEEDBACK.
     */
    private static final int STATE_OPEN_LOG = 1;
    private static final int STATE_FEEDBACK = 2;
    /**
     * Indices of the two choices in the network dialog. mSingleClickListener stores them in
     * mSingleChoiceId, and mSubmitListener turns them into an upload mode.
     */
    private static final int DIALOG_FIRST_ITEMID = 0;
    /**
     * Slots 4 to 6 of mPatchFilePaths hold the source paths of the selected apps. The close badge
     * drawn onto each app icon is 56 pixels square.
     */
    private static final int SELECT_APP_INDEX_TWO = 5;
    private static final int SELECT_APP_CLOSE_ICON_WIDTH = 56;
    private static final int SELECT_APP_INDEX_ONE = 4;
    private static final int SELECT_APP_INDEX_THREE = 6;
    /**
     * When the stored field list contains this code, initView shows the app selection row.
     */
    private static final String APP_CATEGORY = "907";
    private static final String FIELD_ID = "field";
    /**
     * Duration given to the progress roller while it counts towards 99 in showDetectDoingView.
     */
    private static final int DIATEST_PROGRESS = 35000;
    /**
     * Divisor that splits the task time into hours and minutes and turns the switch timeout into
     * whole hours.
     */
    private static final int ONE_HOUR = 60;
    private static final int PROGRESS_SPEEK = 2;
    private static final int DELAY_MILLIS_ONE_THOUSAND = 1000;
    /**
     * Limit for a single attachment and for all of them together: 25 * 1024 * 1024 = 26,214,400
     * bytes.
     */
    private static final long ATTACHMENT_SIZE = 25 * 1024 * 1024;
    /**
     * mHandler posts this five minutes after a capture is accepted. The capture callback removes
     * it, so it fires only when no capture result has arrived.
     */
    private static final int CAPTURE_BEYONDTIME = 6;
    /**
     * Type argument that hasTaskTime passes to getValueByType to read the task time.
     */
    private static final int GET_TASKTIME = 1;
    /**
     * Shares the value 20 with MSG_UPLOAD_RESTLOG without conflict, because this code goes to
     * mHandler and that one goes to mTaskHandler.
     */
    private static final int CAPTURE_LOG_STATUS_UPLOAD = 20;

    // feedback log transitionWebCode
    private static final int FEED_BACK_LOG_SUCCESS = 0;
    /**
     * Upload results sent to the server and kept in mLogFeedBackStatus: 1 for success, 0 for
     * failure and 2 for waiting for Wi-Fi.
     */
    private static final int FEED_BACK_LOG_SUCCESS_WEB = 1;
    private static final int FEED_BACK_LOG_FAIL_WEB = 0;
    private static final int FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB = 2;

    /**
     * Failure reason reported by showUploadTimeOutView when no upload result arrives in time.
     */
    private static final int LOG_FEED_BACK_FAIL_TIME_OUT = 0xAF;

    /**
     * CAPTURE_LOG_SUCCESS is compared with the return of captureRemoteDebugLog. The other values
     * end up in mLogCaptureStatus or mLogCaptureFailReason and are sent by uploadCaptureLogStatus.
     */
    private static final int CAPTURE_LOG_SUCCESS = 0;
    private static final int CAPTURE_LOG_SUCCESS_WEB = 1;
    private static final int CAPTURE_LOG_FAIL = -1;
    private static final int CAPTURE_LOG_FAIL_WEB_CODE = 0;
    /**
     * Capture failure reason that doCaptureLogTimeOut reports.
     */
    private static final int CAPTURE_LOG_FAIL_TIME_OUT_CODE = 0x98;

    /**
     * Failure reason held before any result has been mapped by transitionWebCode.
     */
    private static final int HI_VIEW_ERROR_CODE_UNKNOWN = -1;
    /**
     * The MSG_ codes go to mTaskHandler on the worker thread. UPLOAD_BEYONGDTIME, OBTAIN_TASK_TIME
     * and STOP_ANIMATION go to mHandler.
     */
    private static final int MSG_UPLOADLOG = 17;
    private static final int UPLOAD_BEYONGDTIME = 8;
    private static final int OBTAIN_TASK_TIME = 7;
    private static final int STOP_ANIMATION = 12;
    private static final int MSG_OPEN_LOGSWITCH = 18;
    private static final int MSG_WRITE_FILE = 19;
    private static final int MSG_UPLOAD_RESTLOG = 20;
    private static final String STRING_EMPTY = "";
    private static final int DIALOG_SECOND_ITEMID = 1;
    private static final int MSG_ADD_ATTACHMENT = 15;
    private static final int MSG_CAPTURELOG = 16;

    /**
     * Upload modes passed to uploadLogFile and kept in mUploadType: send now, or hold until Wi-Fi.
     */
    private static final int UPLOAD_NOW = 1;
    private static final int UPLOAD_UTIL_WIFI = 2;

    /**
     * Path of the remark file, which addAttachmentFile puts into attachment slot 3.
     */
    private static final String USER_REMARK_FILE = "data/log/note.txt";
    /**
     * Directory of captured log bundles. onCreate resumes an upload from here, and getRestLogs
     * scans it for earlier zips.
     */
    private static final String UPLOAD_FILE_PATH = "/data/log/remote_debug/captlogs";
    /**
     * Name of the wrapper zip that badZipFileAddAttachment builds around a bundle that failed the
     * unzip check.
     */
    private static final String BAD_LOGFILE_BACK = "back.zip";
    private static final String LOG_TEMP = "logtemp";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_JSON = "JSON";
    /**
     * Content provider reached through ContentResolver.call with the method names below. It
     * answers whether an extra bundle must be installed and how many KB it takes.
     */
    private static final String DOWNLOAD_HIVIEWTUNNEL_URI = "content://com.huawei.hiview.ue.InterActionProvider";
    private static final String PARA_HIVIEWTUNNEL_BUNDLE = "isNeedInstallBundleApk";
    private static final String IS_NEED_INSTALL_HIVIEWTUNNEL = "IS_NEED_INSTALL";
    private static final String PARA_HIVIEWTUNNEL_SIZE = "getBundleFeatureSize";
    private static final String HIVIEWTUNNEL_SIZE = "BUNDLE_FEATURE_SIZE";
    /**
     * Extra and package that onClick puts on WIFI_SETTINGS before opening the wireless settings
     * screen.
     */
    private static final String USE_EMUI_UI = "use_emui_ui";
    private static final String COM_ANDROID_SETTINGS = "com.android.settings";
    /**
     * Time format of each line that recordLogState appends to the historical log file.
     */
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
    private static final String USER_HISTORICAL_LOG_DIR = "log/hwdetectrepair/";
    private static final String USER_HISTORICAL_LOG_FILE = "historicallogfile.txt";
    /**
     * Shared static intent. onClick sets the same extra and package on it each time before
     * starting it.
     */
    private static final Intent WIFI_SETTINGS = new Intent("android.settings.WIRELESS_SETTINGS");

    /**
     * Type arguments for FeedbackLogUtils.transitionWebCode, which turns a raw result into the
     * reason sent to the server.
     */
    private static final int TRANSITION_CODE_TYPE_OPEN_LOG = 4;
    private static final int TRANSITION_CODE_TYPE_CAPTURE_LOG = 5;
    private static final int TRANSITION_CODE_TYPE_UPLOAD_LOG = 7;

    /**
     * Upload choice sent through uploadFeedbackLogType: wait for Wi-Fi, use mobile data now, or
     * use Wi-Fi now.
     */
    private static final int LOG_FEED_BACK_TYPE_UTIL_WIFI = 1;
    private static final int LOG_FEED_BACK_TYPE_MOBILE_DATA_NOW = 2;
    private static final int LOG_FEED_BACK_TYPE_WIFI_NOW = 3;
    /**
     * Network type that showUploadLog and showUploadLogInWifi handle like Wi-Fi. It is also passed
     * to transitionWebCode when a callback fails without a raw code.
     */
    private static final int INVALID_NET_TYPE = -1;

    private static final String STRING_SPACE = " ";
    private static final String STRING_COMMA = ",";
    /**
     * These are right-shift amounts. x >> 10 turns KB into MB, and x >> 20 turns bytes into MB,
     * both truncating; for example, 30,000,000 bytes >> 20 gives 28.
     */
    private static final int KB_TO_MB = 10;
    private static final int BYTE_TO_MB = 20;
    private static final int UNIT_SIXTY = 60;
    private static final String SLASH_AND_ASTERISK = "*/*";
    /**
     * Field separator in the uploadHis extra and in historical log records.
     */
    private static final String REAGEX_SPLIT = "#";
    private static final int ATTACHMENT_MAX_SIZE_FILE_MB = 25;
    /**
     * Attachment slots 0 to 2 of mPatchFilePaths line up with the three thumbnails in
     * mAttachmentPictures.
     */
    private static final int ATTACHMENT_PICTURE_SIZE = 3;
    // slot of the remark text file in the attachment paths
    private static final int ATTACHMENT_TEXT = 3;
    private static final int ATTACHMENT_APP = 3;
    private static final int INITIAL_CAPACITY = 2;
    private static final int LIST_SIZE = 10;
    private static final String LOG_PATH = "logPath";
    private static final String LOG_NAME = "logName";
    /**
     * Layout of mPatchFilePaths: slots 0 to 2 hold user files, slot 3 the remark file and slots 4
     * to 6 the selected apps.
     */
    private static final int PATH_SIZE = 7;
    // diagnosis user remark max value
    private final static int USER_REMARK_TEXT_MAX = 500;
    /**
     * Directory and file name of the captured bundle. They are set by the capture callback, or by
     * onCreate when an upload is resumed, and are joined directly as mPathString + mFileString.
     */
    private String mPathString = null;
    private String mFileString = null;
    private Context mFeedbackContext = null;
    /**
     * True when the launching intent asks to open the log switch first. uploadOpenState clears it
     * once the switch is open.
     */
    private boolean mIsNeedOpenSwitch = false;
    private String mJsonString = null;
    /**
     * Binder from ConnectionService. It stays null until onServiceConnected, and every server
     * report is skipped while it is null.
     */
    private ConnectionService.ServerConnector mServerService = null;
    /**
     * Set after a failed feedback so that showUploadLog takes the retry path.
     */
    private boolean mIsRetry = false;
    /**
     * Set whenever a network check finds no connection. While it is set, showTaskTime shows
     * nothing, onDetectNoNet shows its text and retryFeedback may repack the bundle.
     */
    private boolean mIsWithoutNet = false;
    private int mSituation = STATE_FEEDBACK;
    /**
     * Task time split by hasTaskTime; for example, 125 gives hour 2 and minute 5.
     */
    private int mHour = 0;
    private int mMin = 0;
    private boolean mIsAppCategory = false;
    /**
     * Set when addAttachmentFile has packed the attachments and cleared by each new capture.
     * retryFeedback repacks only when this is false and the last try had no network.
     */
    private boolean mIsAddAttachment = false;
    /**
     * True while a remote operation runs. During that time back and home ask before cancelling,
     * onDestroy cancels the operation, and onNewIntent and tryAgain do nothing.
     */
    private boolean mIsProcessing = false;
    /**
     * Set by initCapture and cleared when packing starts, when the network is lost or when the
     * activity finishes. updateTaskTime needs it to be true.
     */
    private boolean mIsInit = false;
    /**
     * Raw return of postRemoteDebugCmd, or -1 before the switch has been asked to open.
     */
    private int mOpenSwitchResult = -1;
    /**
     * Current choice in the network dialog. It is reset to the Wi-Fi choice each time the dialog
     * is built.
     */
    private int mSingleChoiceId;
    /**
     * The fields from here on pair a status with a reason for each reported stage: opening the
     * switch, capturing and uploading.
     */
    private int mLogSwitchOpenFailReason = HI_VIEW_ERROR_CODE_UNKNOWN;
    private int mLogCaptureStatus = CAPTURE_LOG_FAIL;
    private int mLogFeedBackType = LOG_FEED_BACK_TYPE_UTIL_WIFI;
    private int mLogCaptureFailReason = HI_VIEW_ERROR_CODE_UNKNOWN;
    private int mLogFeedBackStatus = FEED_BACK_LOG_SUCCESS_WEB;
    private int mLogFeedBackFailReason = 0;
    /**
     * Transaction ID that ties server reports to this session. It comes from the intent, from
     * SharedPreferences, or from a per-file record when an upload is resumed.
     */
    private String mTransactionId = null;
    /**
     * Mode of the current upload. removeUploadBeyondMessage resets it to UPLOAD_UTIL_WIFI after an
     * immediate upload.
     */
    private int mUploadType = UPLOAD_UTIL_WIFI;
    /**
     * Set by the upload and capture callbacks. The timeout handlers act only while these are
     * false.
     */
    private boolean mIsUploadCompleteCallback = false;
    private boolean mIsCaptureCompleteCallback = false;
    /**
     * Fill flags of the three attachment slots. Slots always fill from the left, so every
     * setAttachmentIsFill call passes a prefix such as true, true, false.
     */
    private boolean mIsAttachmentOneFill = false;
    private boolean mIsAttachmentTwoFill = false;
    // is there a third attachment
    private boolean mIsAttachmentThreeFill = false;
    /**
     * When true, button2 opens the more-services screen instead of submitting feedback.
     */
    private boolean mIsFeedbackSuccess = false;
    /**
     * Set when finishAndRemoveTask unbinds the service, so that onDestroy does not unbind a second
     * time.
     */
    private boolean mIsServerConRelease = false;
    /**
     * Set when the upload timeout fires. The next upload callback then clears it and does nothing
     * else.
     */
    private boolean mIsFeedbackTimeOut = false;
    /**
     * Marks a failed feedback run. closeDialog cancels the remote process when this is set.
     */
    private boolean mIsFail = false;
    // avoid to click the TextView link 2 times at the same time.
    private boolean mIsTextClick = false;
    private SharedPreferences mShare;
    private AlertDialog mCancelDialog;
    private AlertDialog mCloseDialog;
    private AlertDialog mNetworkDialog;
    private AlertDialog mHiviewTunnelDialog;
    private CheckedTextView mWifiCheckedTextView;
    private CheckedTextView mDataCheckedTextView;
    private AlertDialog mFileSizeGtDialog;
    private String mContextPath;
    private LogCollectManager mLogCollectManager;
    /**
     * Set when the log viewer is opened from the notice link. addAttachmentFile then zips the
     * extracted logtemp folder back into the bundle before adding files.
     */
    private boolean mIsViewLog = false;
    // whether the wait-wifi upload state has been recorded
    private boolean mIsRecordWifiUpload = false;
    /**
     * The user agreed to install the extra bundle. The install prompt is then skipped, and the
     * network dialog shows the plain notice.
     */
    private boolean mIsAgreeInstallInWifi = false;
    /**
     * Single thread, so writes to the historical log file happen in order and never overlap.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    // update the view margins of the top level layout
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);
    // callback handler
    private Handler mHandler =
            new FeedbackLogHandler(FeedbackLogActivity.this);
    /**
     * Earlier log zips found by getRestLogs, at most seven. They are uploaded one after another
     * after a successful immediate upload.
     */
    private List<HistoricalLogInfo> mFileNames = new ArrayList<HistoricalLogInfo>(7);
    /**
     * One upload callback per entry of mFileNames, rebuilt by uploadRestLogs.
     */
    private List<IUploadLogCallback.Stub> mCallbacks = new ArrayList<IUploadLogCallback.Stub>(7);
    // worker handler for time-consuming tasks
    private Handler mTaskHandler;
    private HandlerThread mHandlerThread;
    private String[] mPatchFilePaths;
    private Bitmap[] mAttachmentPictures;
    /**
     * Size strings of the captured bundle and of the packed bundle, written into the historical
     * records.
     */
    private String mCaptSize;
    private String mUploadFileSize;
    /**
     * Index into mFileNames of the rest-log upload in progress.
     */
    private int mCount;
    /**
     * Package names for the three app slots. An entry becomes empty when its app is removed.
     */
    private ArrayList<String> mSelectedAppPackage = new ArrayList<String>() {
        {
            add(STRING_EMPTY);
            add(STRING_EMPTY);
            add(STRING_EMPTY);
        }
    };
    /**
     * Starts the upload picked in the network dialog on the worker thread. The first choice queues
     * it for Wi-Fi and the second sends it over mobile data now; after either, the progress roller
     * restarts.
     */
    private DialogInterface.OnClickListener mSubmitListener = (dialog, which) -> {
        Log.i(TAG, "the singleChoiceItem Id is " + mSingleChoiceId);
        if (mSingleChoiceId == DIALOG_FIRST_ITEMID) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_UTIL_WIFI;
            mNetworkDialog.dismiss();
            Message msgUploadWIFI = mTaskHandler.obtainMessage(MSG_UPLOADLOG,
                    UPLOAD_UTIL_WIFI);
            mTaskHandler.sendMessage(msgUploadWIFI);
        } else if (mSingleChoiceId == DIALOG_SECOND_ITEMID) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_MOBILE_DATA_NOW;
            mNetworkDialog.dismiss();
            Message msgUploadNow =
                    mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_NOW);
            mTaskHandler.sendMessage(msgUploadNow);
        } else {
            Log.i(TAG, "error");
        }
        setText(R.string.rd_data_feedback, GONE);
        mRoundProcess.reStartRoller();
    };

    /**
     * Before capture: agreeing empties the captlogs directory and starts a capture. The cancel
     * variant below does the same but leaves the agreement unset.
     */
    private DialogInterface.OnClickListener mHiViewTunnelListenerBeforeFeedback = (dialog, whichButton) -> {
        mIsAgreeInstallInWifi = true;
        File captLogsDir = new File(UPLOAD_FILE_PATH);
        // delete files in captlogs directory
        ZipFileUtil.deleteDir(captLogsDir, false);
        mTaskHandler.sendEmptyMessage(MSG_CAPTURELOG);
        mHiviewTunnelDialog.dismiss();
    };

    /**
     * After capture: agreeing starts the upload in the mode that fits the current network.
     */
    private DialogInterface.OnClickListener mHiViewTunnelListenerAfterFeedback = (dialog, whichButton) -> {
        mIsAgreeInstallInWifi = true;
        showUploadLogInWifi();
        mHiviewTunnelDialog.dismiss();
    };

    private DialogInterface.OnClickListener mCancelListenerBeforeFeedback = (dialog, whichButton) -> {
        mIsAgreeInstallInWifi = false;
        File captLogsDir = new File(UPLOAD_FILE_PATH);
        // delete files in captlogs directory
        ZipFileUtil.deleteDir(captLogsDir, false);
        mTaskHandler.sendEmptyMessage(MSG_CAPTURELOG);
        mHiviewTunnelDialog.dismiss();
    };

    //  cancel upload listener
    private DialogInterface.OnClickListener mCancelListener = (dialog, whichButton) -> {
        // Cancels the remote process, closes the install and network dialogs and ends the activity
        // together with its task.
        try {
            mLogCollectManager.cancelRdebugProcess();
        } catch (RemoteException use) {
            Log.e(TAG, "RemoteException ");
        }

        if (mHiviewTunnelDialog != null) {
            mHiviewTunnelDialog.dismiss();
        }

        if (mNetworkDialog != null) {
            mNetworkDialog.dismiss();
        }
        setText(GONE, GONE);
        finishAndRemoveTask();
    };

    private View.OnClickListener mSingleClickListener = (view) -> {
        // Keeps the two checked items mutually exclusive and records which one was chosen.
        if (view.getId() == R.id.checked_text1) {
            mSingleChoiceId = DIALOG_FIRST_ITEMID;
            mWifiCheckedTextView.setChecked(true);
            mDataCheckedTextView.setChecked(false);
        } else {
            mSingleChoiceId = DIALOG_SECOND_ITEMID;
            mWifiCheckedTextView.setChecked(false);
            mDataCheckedTextView.setChecked(true);
        }
    };
    // animation progress refresh listener
    private RollingView.OnNumberChangedListener mAnimatorUpdateListener =
            value -> {
                // Each new roller value redraws the circle view score.
                mCircleView.setCompleteStatus();
                mCircleView.updateScore(value, PROGRESS_SPEEK);
            }
            ;
    // The listener that listens for text changes of EditText
    private TextWatcher mTextWatch = new TextWatcher() {
        // Text after the latest change. onTextChanged stores it and afterTextChanged reads it.
        CharSequence temp;

        @Override
        public void onTextChanged(CharSequence textString, int start,
                                  int before, int count) {
            temp = textString;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int max = 0;
            // The counter shows the typed count and the 500 limit, in swapped order for
            // right-to-left layouts.
            boolean isRightLanguage = mFeedbackContext != null
                    && Utils.isRightToLeft(mFeedbackContext);
            int cur = max + temp.length();
            if (isRightLanguage) {
                mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new,
                        USER_REMARK_TEXT_MAX, cur));
            } else {
                mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new,
                        cur, USER_REMARK_TEXT_MAX));
            }
            // Above 500 characters this deletes the character before the cursor and any selection;
            // a 501st character typed at the end is removed again. It then shows the limit notice.
            if (temp.length() > USER_REMARK_TEXT_MAX) {
                editable.delete(mUserRemarkView.getSelectionStart() - 1,
                        mUserRemarkView.getSelectionEnd());
                mUserRemarkView.setText(editable);
                showRemarkOrAttachmentOverSize(
                        R.string.diagnosis_user_input_over_size_new, USER_REMARK_TEXT_MAX);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
    };
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(TAG, "connect service");
            // Only a ServerConnector binder is kept. Any other binder leaves mServerService null,
            // so server reports are skipped.
            if (service instanceof ConnectionService.ServerConnector) {
                mServerService = (ConnectionService.ServerConnector) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "disconnect service");
            mServerService = null;
        }
    };

    private IUploadLogCallback mUploadLogCallback = new IUploadLogCallback.Stub() {
        @Override
        public void onProgress(int progress) {
            Log.i(TAG, "the upload onProgress" + progress);
        }

        @Override
        public void onComplete(boolean isFeedbackSuccess) {
            Log.i(TAG, "the upload complete result from Hiview is :"
                    + isFeedbackSuccess);
            // Recorded first, so that a later showUploadTimeOutView does nothing.
            mIsUploadCompleteCallback = true;
            if (mHandler == null) {
                Log.e(TAG, "upload back handler is null");
                return;
            }
            // if timeout, do not process
            if (mIsFeedbackTimeOut) {
                mIsFeedbackTimeOut = false;
                return;
            }
            // In wait-for-Wi-Fi mode, success only means the upload was queued, so the wait view
            // is shown. In immediate mode, earlier zips are also sent when on Wi-Fi; otherwise the
            // success view follows.
            if (isFeedbackSuccess) {
                Log.i(TAG, "onComplete 100");
                if (mUploadType == UPLOAD_UTIL_WIFI) {
                    mLogFeedBackStatus = FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB;
                    mHandler.sendEmptyMessage(FEEDBACK_WAIT_WIFI_UPLOADLOG);
                } else {
                    getRestLogs();
                    if (Utils.getNetType(FeedbackLogActivity.this) == ConnectivityManager.TYPE_WIFI
                            && !mFileNames.isEmpty()) {
                        mCount = 0;
                        Message msgUploadRest = mTaskHandler.obtainMessage(MSG_UPLOAD_RESTLOG,
                                UPLOAD_NOW);
                        mTaskHandler.sendMessage(msgUploadRest);
                    } else {
                        mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
                    }
                }
            } else {
                mLogFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
                mLogFeedBackFailReason = FeedbackLogUtils.transitionWebCode(
                        INVALID_NET_TYPE,
                        TRANSITION_CODE_TYPE_UPLOAD_LOG);
                mHandler.sendEmptyMessage(FEEDBACK_FAIL);
            }
            // Sends the final status to the server and stops the timeout of an immediate upload.
            uploadLogState();
            removeUploadBeyondMessage();
        }
    };
    private ICaptureLogCallback mCaptureLogCallback = new ICaptureLogCallback.Stub() {
        @Override
        public void onProgress(int progress) {
            Log.i(TAG, "the capture onProgress " + progress);
        }

        @Override
        public void onComplete(String pathName, String fileName, int fileSize) {
            // The capture has ended either way, so leaving the screen no longer needs a cancel.
            mIsProcessing = false;
            if (mHandler == null) {
                Log.e(TAG, "cap back handler is null");
                return;
            }
            // Missing names or a negative size are rejected: the capture timeout is removed,
            // failure is shown and the fail status with its reason is reported.
            if (pathName == null || fileName == null || fileSize < 0) {
                Log.e(TAG, "the para from Hiview CaptureLogCallback is illegal");
                mHandler.removeMessages(CAPTURE_BEYONDTIME);
                mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                mLogCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
                mLogCaptureFailReason = FeedbackLogUtils.transitionWebCode(
                        INVALID_NET_TYPE,
                        TRANSITION_CODE_TYPE_CAPTURE_LOG);
                uploadCaptureLogStatus();
            } else {
                Log.i(TAG, "The pathName from HiView is:" + pathName);
                mPathString = pathName;

                Log.i(TAG, "The fileName from HiView is:" + fileName);
                mFileString = fileName;

                Log.i(TAG, "The fileSize from HiView is:" + fileSize);
                // The size string is taken from the file on disk, not from the fileSize argument.
                mCaptSize = ZipFileUtil.getFileSize(new File(pathName + File.separator
                        + fileName).length());
                mIsCaptureCompleteCallback = true;
                // A newly captured bundle has no attachments packed yet.
                mIsAddAttachment = false;
                //delete all the files and dir in tmp dir
                File logTempDir = new File(mContextPath + File.separator + LOG_TEMP);
                ZipFileUtil.deleteDir(logTempDir, true);
                // FEEDBACK_INIT opens the remark form. mLogCaptureStatus still holds the success
                // code set when the capture was accepted.
                mHandler.removeMessages(CAPTURE_BEYONDTIME);
                mHandler.sendEmptyMessage(FEEDBACK_INIT);
                uploadCaptureLogStatus();
            }
        }
    };

    /**
     * Handles the mHandler codes that FeedbackLogHandler's switch leaves to its default branch.
     */
    private void dealHandleItem(int what) {
        switch (what) {
            case OPEN_LOGSWITCH_INIT:
                doOpenSwitch();
                break;
            case OPEN_LOGSWITCH_SUCCESS:
                uploadOpenState();
                setLogSwitchStatusInformation();
                break;
            case FEEDBACK_INIT:
                syncFeedBackOpenState();
                initFeedback();
                break;
            case CAPTURE_LOG_STATUS_UPLOAD:
                uploadCaptureLogStatus();
                break;
            default:
                Log.w(TAG, "nothing to do !");
                break;
        }
    }

    private void doCaptureLogTimeOut() {
        // Runs five minutes after the capture was accepted. If no capture result arrived, it
        // reports the timeout reason, cancels the remote process and shows failure.
        if (!mIsCaptureCompleteCallback) {
            mLogCaptureFailReason = CAPTURE_LOG_FAIL_TIME_OUT_CODE;
            mLogCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
            uploadCaptureLogStatus();
            showFeedbackFailView(true);
        }
    }

    private void showResultView(boolean isSuccess) {
        // Ends an upload in the UI and appends a success or fail record that uses the packed size.
        if (isSuccess) {
            showSuccessView(R.string.rd_complete_feedback, true);
            resetUploadUi();
            recordLogState("success", true);
        } else {
            showFeedbackFailView(false);
            recordLogState("fail", true);
        }
    }

    private void resetUploadUi() {
        // Clears the remark and recreates both arrays, so every path slot, including the remark
        // and app slots, is emptied.
        if (mUserRemarkView != null) {
            mUserRemarkView.setText(STRING_EMPTY);
        }
        mAttachmentPictures = new Bitmap[ATTACHMENT_PICTURE_SIZE];
        mPatchFilePaths = new String[PATH_SIZE];
        setAttachmentIsFill(false, false, false);
        setAttachmentVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        setAttachmentDeleteVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        setAttachmentImage(mAttachmentPictures);
    }

    private void removeUploadBeyondMessage() {
        // Only an immediate upload has a pending timeout. It is removed and the mode falls back to
        // UPLOAD_UTIL_WIFI.
        if (mUploadType == UPLOAD_NOW) {
            mHandler.removeMessages(UPLOAD_BEYONGDTIME);
            mUploadType = UPLOAD_UTIL_WIFI;
        }
    }

    private void addAttachment(int attachmentIndex) {
        // Opens a picker for any openable file. The slot index is passed as the request code, so
        // onActivityResult knows which slot to fill.
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(SLASH_AND_ASTERISK);
            startActivityForResult(intent, attachmentIndex);
        } catch (ActivityNotFoundException anf) {
            Log.e(TAG, "activity not found");
        }
    }

    private void badZipFileAddAttachment(String unencryptDir,
                                         String unencryptFile, String[] paths) {
        // Used for a bundle that failed the unzip check. It zips the bundle into back.zip, writes
        // back.zip plus the attachments into a copy under unencrypt, copies that over the bundle
        // and deletes the copy.
        File logFile = new File(mPathString + mFileString);
        File zipFile = new File(unencryptDir, BAD_LOGFILE_BACK);
        // An old back.zip is removed first so that the new one starts empty.
        if (zipFile.exists()) {
            Log.i(TAG, "copy file delete " + zipFile.delete());
        }
        try {
            ZipFileUtil.createDirIfNotExist(unencryptDir);
            ZipFileUtil.zipFile(mPathString + mFileString, zipFile.getCanonicalPath(), mFileString);
            ZipFileUtil.isAddFilesToZip(zipFile.getCanonicalPath(),
                    unencryptFile, paths);
            ZipFileUtil.copyFileUsingStream(new File(unencryptFile), logFile);
            ZipFileUtil.deleteFile(unencryptFile);
        } catch (IOException io) {
            Log.i(TAG, "badZipFileAddAttachment io error");
        }
    }

    private void addAttachmentFile(Handler handler) {
        // Runs on the worker thread and needs a captured bundle; without one it posts
        // FEEDBACK_FAIL. Otherwise it adds the remark file and user files to the bundle and posts
        // FEEDBACK_UPLOADLOG with the bundle size in whole MB.
        if (mPathString == null || mFileString == null) {
            if (handler != null) {
                handler.sendEmptyMessage(FEEDBACK_FAIL);
            }
            return;
        }
        String logPathString = mPathString + mFileString;
        // Slot 3 names the remark file, which the MSG_WRITE_FILE task writes on the same worker
        // thread.
        if (mPatchFilePaths != null && mPatchFilePaths.length > 3) {
            mPatchFilePaths[ATTACHMENT_TEXT] = USER_REMARK_FILE;
        }
        // Attachments are first written into a copy at unencrypt/<name> next to the bundle, then
        // copied back over the bundle.
        String unencryptFile = mPathString + "unencrypt"
                + File.separator + mFileString;
        String unencryptDir = mPathString + "unencrypt";
        if (mIsViewLog) {
            Log.i(TAG, "compress decompressed and viewed files");
            //compress logTemp folder back into the log file.
            ZipFileUtil.zipFolder(mContextPath + File.separator
                    + LOG_TEMP
                    + File.separator, logPathString);
            addZipFileAttachment(unencryptDir, unencryptFile, mPatchFilePaths);
            //delete all the files and dir in tmp dir
            File logTempDir = new File(mContextPath + File.separator
                    + LOG_TEMP);
            ZipFileUtil.deleteDir(logTempDir, true);
            mIsViewLog = false;
        } else {
            // Checks whether the bundle can be unzipped; getBadZipFileTag then returns the result
            // of that check.
            ZipFileUtil.canUnZipLogFile(mPathString
                    + File.separator + mFileString);
            if (!ZipFileUtil.getBadZipFileTag()) {
                Log.i(TAG, "compress zip files");
                addZipFileAttachment(unencryptDir, unencryptFile, mPatchFilePaths);
            } else {
                Log.i(TAG, "compress bad zip file");
                badZipFileAddAttachment(unencryptDir, unencryptFile, mPatchFilePaths);
            }
        }
        File sizeFile = new File(logPathString);
        // Size in whole MB by shifting; for example, 30,000,000 bytes gives 28. showNetworkDialog
        // raises a total of 0 to 1.
        int logFileSize = (int) (sizeFile.length() >> BYTE_TO_MB);
        mUploadFileSize = ZipFileUtil.getFileSize(new File(logPathString).length());
        if (handler != null) {
            mIsAddAttachment = true;
            handler.sendMessage(handler.obtainMessage(FEEDBACK_UPLOADLOG, logFileSize));
        }
    }

    private void addZipFileAttachment(String unencryptDir, String unencryptFile, String[] paths) {
        String logPathString = mPathString + mFileString;
        // Writes the bundle plus attachments into the copy, copies it over the bundle and deletes
        // it, so the bundle path never changes.
        ZipFileUtil.createDirIfNotExist(unencryptDir);
        ZipFileUtil.isAddFilesToZip(logPathString,
                unencryptFile, paths);
        ZipFileUtil.copyFileUsingStream(new File(unencryptFile), new File(logPathString));
        ZipFileUtil.deleteFile(unencryptFile);
    }

    private void initializeThread() {
        // Creates the worker thread and its handler only once; later calls reuse them.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
        }
        if (mTaskHandler == null) {
            mTaskHandler = new TaskHandler(mHandlerThread.getLooper());
        }
    }

    private void showUploadTimeOutView() {
        // Upload timeout: with no result yet, it reports the timeout reason, shows the
        // wait-for-Wi-Fi view and sets the timeout flag so the late callback is dropped.
        if (!mIsUploadCompleteCallback) {
            mLogFeedBackFailReason = LOG_FEED_BACK_FAIL_TIME_OUT;
            mLogFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
            uploadLogState();
            showSelectWifiView();
            mIsFeedbackTimeOut = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: dialogs, the service binding unless finishAndRemoveTask already
        // released it, any running remote process, messages queued on both handlers, the worker
        // thread and finally the attachment bitmaps.
        super.onDestroy();
        dismissDialog();
        try {
            if (mServerService != null && !mIsServerConRelease) {
                unbindService(mServiceConnection);
            }
        } catch (IllegalArgumentException ill) {
            Log.e(TAG, "unbindService: ");
        }
        if (mIsProcessing) {
            cancelRdebugProcess();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        releaseBitmap();
    }

    private void dismissDialog() {
        if (mCloseDialog != null && mCloseDialog.isShowing()) {
            mCloseDialog.dismiss();
        }

        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }

        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
        }

        if (mFileSizeGtDialog != null && mFileSizeGtDialog.isShowing()) {
            mFileSizeGtDialog.dismiss();
        }

        if (mHiviewTunnelDialog != null && mHiviewTunnelDialog.isShowing()) {
            mHiviewTunnelDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // In repair mode no log manager or service is set up and only the fail view is shown. With
        // an uploadHis extra, it resumes that bundle from captlogs and asks for its upload after
        // 200 ms (1000 / 5). Otherwise it builds the form and starts the switch or capture flow.
        super.onCreate(savedInstanceState);
        initializeThread();
        mFeedbackContext = getApplicationContext();
        Log.i(TAG, "onCreate");
        if (FeedbackLogUtils.isRepairMode()) {
            mIsNeedOpenSwitch = false;
            showOpenFailView();
            setBottomArea(FLAG_SHOW_ONE_AREA_REPAIR);
            return;
        }
        mLogCollectManager = new LogCollectManager(this);
        mShare = getSharedPreferences("feedback", Context.MODE_PRIVATE);
        bindRemoteService();
        if (checkDetectDoingView()) {
            showDetectDoingView();
            mPathString = UPLOAD_FILE_PATH + File.separator;
            File sizeFile = new File(mPathString + mFileString);
            // Size in whole MB, which showUploadLog passes to the network dialog.
            int logFileSize = (int) (sizeFile.length() >> BYTE_TO_MB);
            Message msgAddAttachment = mHandler.obtainMessage(FEEDBACK_UPLOADLOG,
                    logFileSize);
            mHandler.sendMessageDelayed(msgAddAttachment, DELAY_MILLIS_ONE_THOUSAND / 5);
        } else {
            initView();
            // init the attachment path and picture arrays.
            mPatchFilePaths = new String[PATH_SIZE];
            mAttachmentPictures = new Bitmap[ATTACHMENT_PICTURE_SIZE];
            // Private files directory. Its logtemp subfolder holds logs extracted for viewing.
            mContextPath = CommonUtils.getAppDataDir(mFeedbackContext)
                    + "/files";
            mMarginsUpdateGroupViewList.add(findViewById(R.id.user_feedback));
            mMarginsUpdateGroupViewList.add(findViewById(R.id.middleLinearFeedBack));
        }
    }

    // check if feedback is doing
    private boolean checkDetectDoingView() {
        // Parses uploadHis as name#size; for example, log.zip#3M gives file log.zip and size 3M.
        // It then reads the transaction ID that was recorded under that name when the bundle was
        // queued for Wi-Fi.
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String uploadHis = intent.getStringExtra("uploadHis");
        if (TextUtils.isEmpty(uploadHis)) {
            return false;
        }
        String[] fileNamesAndSize = uploadHis.split(REAGEX_SPLIT);
        if (fileNamesAndSize.length < 2) {
            return false;
        }
        mFileString = fileNamesAndSize[0];
        mUploadFileSize = fileNamesAndSize[1];
        mTransactionId = getRecordTransId(mFileString);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the top-level margins after a fold or configuration change.
        FoldScreenUtils.updateViewListMargins(this, mMarginsUpdateGroupViewList);
    }

    private void initView() {
        // Reads the extras and shows the app row when the stored field list contains 907. It then
        // posts either the switch-opening step or the capture step to mHandler.
        getExtraInformation();
        try {
            // A non-string value under field throws ClassCastException, and the app row then stays
            // hidden.
            mIsAppCategory = mShare.getString(FIELD_ID, STRING_EMPTY).contains(APP_CATEGORY);
            if (mIsAppCategory) {
                showSelectAppView();
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "haven't string");
        }
        if (mHandler == null) {
            Log.e(TAG, "init mHandler is null");
            return;
        }
        if (mIsNeedOpenSwitch) {
            mHandler.sendEmptyMessage(OPEN_LOGSWITCH_INIT);
        } else {
            mHandler.sendEmptyMessage(FEEDBACK_CAPTURELOG);
        }
    }

    private void uploadLogState() {
        uploadRestLogState(mFileString, mLogFeedBackStatus, mLogFeedBackFailReason);
    }

    private void uploadRestLogState(String fileName, int result, int reason) {
        // Sends a result and reason map for one log file. Nothing is sent without a bound service,
        // a transaction ID or a file name.
        Map<String, Integer> feedbackStatus = new HashMap<String, Integer>(INITIAL_CAPACITY);
        feedbackStatus.put("result", result);
        feedbackStatus.put("reason", reason);
        if (mServerService != null && !NullUtil.isNull(mTransactionId)
                && !NullUtil.isNull(fileName)) {
            mServerService.uploadOpenSwitchLogSucc(mTransactionId, fileName, feedbackStatus,
                    null);
        }
    }

    private void notifyOpenSwitch(int result, int reason, ConnectorCallback callback) {
        if (mServerService != null && mTransactionId != null) {
            // Values 0 and -10 are sent unchanged, and any other result is sent as 1.
            if (result == OPEN_SWITCH_RESULT_BETA_PHONE || result == OPEN_SWITCH_RESULT_SUCC) {
                mServerService.notifyOpenSwitchSucceed(mTransactionId, result, reason, callback);
            } else {
                mServerService.notifyOpenSwitchSucceed(mTransactionId,
                        OPEN_SWITCH_RESULT_FAIL_FOR_UPLOAD, reason, callback);
            }
        }
    }

    private void uploadOpenState() {
        // Stores the transaction ID for the feedback launch that follows and clears the
        // offline-close flag. When online it reports the result now; when offline it stores the
        // result for syncFeedBackOpenState. Either way it then shows the switch-opened view and
        // moves to the feedback situation.
        if (mTransactionId != null && mShare != null) {
            mShare.edit().putString("transactionId", mTransactionId).apply();
            mShare.edit().putBoolean("closewithoutnet", false).apply();
            if (Utils.isNetworkConnected(mFeedbackContext)) {
                notifyOpenSwitch(mOpenSwitchResult, mLogSwitchOpenFailReason, null);
            } else {
                mShare.edit().putInt("openSwitchResultId",
                        mOpenSwitchResult).apply();
            }
        }
        showSuccessView(R.string.rd_dicgnostic_mode_opened, false);
        mIsNeedOpenSwitch = false;
        mSituation = STATE_FEEDBACK;
    }

    // Synchronize feedback status.
    private void syncFeedBackOpenState() {
        // Report an open switch result that was stored while offline.
        if (mShare == null || mServerService == null) {
            return;
        }
        // Only a stored success (0) is sent again; -1 means nothing is stored.
        int openSwitchResId = mShare.getInt(
                "openSwitchResultId", -1);
        if (Utils.isNetworkConnected(mFeedbackContext)
                && openSwitchResId == OPEN_SWITCH_RESULT_SUCC) {
            syncOpenSwitchState(openSwitchResId);
        }
    }

    private void syncOpenSwitchState(int openResultId) {
        // Clears the stored result only when the server answered without a network error, so a
        // failed report is tried again on the next FEEDBACK_INIT.
        ConnectorCallback callback = response -> {
            if (NullUtil.isNull(response) || response.contains("NetError")) {
                return;
            }
            Log.i(TAG, "set open feedback to open");
            mShare.edit().putInt("openSwitchResultId",
                    -1).apply();
        };
        notifyOpenSwitch(openResultId, mLogSwitchOpenFailReason, callback);
    }

    // init the capture log
    private void initCapture() {
        // Marks a capture run so updateTaskTime may ask for the task time. It also restores the
        // transaction ID stored when the switch was opened.
        mIsInit = true;
        if (mShare != null) {
            mTransactionId = mShare.getString("transactionId", null);
            Log.i(TAG, "the mTransactionId from sharepreference is" + mTransactionId);
        }
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        setProgressHint(R.string.rd_data_collect);
        mFeedbackArea.setVisibility(View.GONE);
        setBottomArea(FLAG_SHOW_NONE);
        mMiddleLinearArea.setVisibility(View.GONE);
        mMiddleLinearFeedBackArea.setVisibility(View.GONE);
        // If the extra bundle is needed and has not been agreed to, the dialog buttons start the
        // capture. Otherwise the worker starts it now.
        if (isNeedInstallHiViewTunnelInWifi(mFeedbackContext)
                && !mIsAgreeInstallInWifi) {
            // check if we should install HiviewTunnel
            showInstallHiViewTunnelDialog(true);
        } else {
            mTaskHandler.sendEmptyMessage(MSG_CAPTURELOG);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new launch restarts the flow only when nothing is running.
        if (!mIsProcessing) {
            initView();
        }
    }

    @Override
    protected void onDetectReady() {
        initFeedback();
    }

    private void initFeedback() {
        // Switches from the progress screen to the remark and attachment form with Exit and
        // Feedback buttons, and clears the retry and success flags.
        mLoadingProgressArea.setVisibility(View.GONE);
        setProgressHint(GONE);
        // monitor changes of the remark text
        mUserRemarkView.addTextChangedListener(mTextWatch);
        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mFeedbackArea.setVisibility(View.VISIBLE);
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        mMiddleLinearFeedBackArea.setVisibility(View.GONE);
        setTextClick();
        updateTaskTime();
        setBottomArea(FLAG_SHOW_TWO_AREA);
        setButtonText(R.string.rd_common_exit, R.string.rd_common_feedback);
        mIsFeedbackSuccess = false;
        mIsRetry = false;
        findViewById(R.id.time_out).setVisibility(View.GONE);
        findViewById(R.id.time_out_description).setVisibility(View.GONE);
    }

    /**
     * Set fields to click.
     */
    public void setTextClick() {
        String note = getResources().getString(R.string.rd_diagnostic_analysis_feedback_instruction_note);
        String logPath = getResources().getString(R.string.rd_diagnostic_analysis_feedback_log_view);
        // Formats the note with the link text and appends a space, then links the last occurrence
        // of the link text. The trailing space keeps end below the length, which
        // setClickableSpanForTextView requires.
        String fullNotice = String.format(Locale.ENGLISH, note, logPath) + STRING_SPACE;
        int start = fullNotice.lastIndexOf(logPath);
        int end = start + logPath.length();
        NoUnderLineClickSpan mClick = new NoUnderLineClickSpan();
        setClickableSpanForTextView(mAdviceTextViewFeedBack, mClick, fullNotice, start, end);
    }

    private void setClickableSpanForTextView(TextView view, ClickableSpan clickListener,
                                             String fullString, int start, int end) {
        // Falls back to plain text when the link text is not found (start -1), is empty (start
        // equals end) or reaches the last character.
        if (start < 0 || start >= end || end >= fullString.length()) {
            view.setText(fullString);
            return;
        }
        SpannableString spannableString = new SpannableString(fullString);
        spannableString.setSpan(clickListener, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
        // LinkMovementMethod passes taps to the span, while the view's own focus and click
        // handling are turned off.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setFocusable(false);
        view.setClickable(false);
        view.setLongClickable(false);
    }

    private void doOpenSwitch() {
        // Shows the opening animation, marks work in progress and hands the remote call to the
        // worker.
        mPromptScrollView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.VISIBLE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        mFeedbackArea.setVisibility(View.GONE);
        setBottomArea(FLAG_SHOW_NONE);
        setText(R.string.rd_dicgnostic_mode_opening, GONE);
        setImageRes(R.drawable.ic_diagnosis_open);
        mCircleView.setScanStatus();
        mIsProcessing = true;
        mTaskHandler.sendEmptyMessage(MSG_OPEN_LOGSWITCH);
    }

    private void openLogSwitch() {
        // Runs on the worker. It sends the JSON command when there is one; otherwise the last
        // result, -1 at first, is used. Each outcome is posted to mHandler after three seconds,
        // and a failing result also gets a mapped failure reason.
        try {
            if (mJsonString != null) {
                Log.i(TAG, "postRemoteDebugCmd jason " + mJsonString);
                mOpenSwitchResult = mLogCollectManager.postRemoteDebugCmd(mJsonString);
                Log.i(TAG, "mOpenSwitchResult " + mOpenSwitchResult);
            }
            if (mHandler == null) {
                return;
            }
            if (mOpenSwitchResult == OPEN_SWITCH_RESULT_SUCC) {
                Message msgOpenSwitch =
                        mHandler.obtainMessage(OPEN_LOGSWITCH_SUCCESS, mOpenSwitchResult);
                mHandler.sendMessageDelayed(msgOpenSwitch, DELAY_MILLIS_ONE_THOUSAND * 3);
            } else if (mOpenSwitchResult == OPEN_SWITCH_RESULT_BETA_PHONE) {
                Message msgOpenSwitch =
                        mHandler.obtainMessage(OPEN_LOGSWITCH_SUCCESS, mOpenSwitchResult);
                mHandler.sendMessageDelayed(msgOpenSwitch, DELAY_MILLIS_ONE_THOUSAND * 3);
                Log.i(TAG, "open fail ,this is beta phone!");
            } else {
                mLogSwitchOpenFailReason =
                        FeedbackLogUtils.transitionWebCode(mOpenSwitchResult,
                                TRANSITION_CODE_TYPE_OPEN_LOG);
                Message msgOpenSwitch =
                        mHandler.obtainMessage(OPEN_LOGSWITCH_FAIL, mOpenSwitchResult);
                mHandler.sendMessageDelayed(msgOpenSwitch, DELAY_MILLIS_ONE_THOUSAND * 3);
                Log.e(TAG, "error open result " + mOpenSwitchResult);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "remote call failed for ");
        }
    }

    private void showNotNetworkView() {
        // Switches to the no-network state only when there is no connection.
        if (!Utils.isNetworkConnected(mFeedbackContext)) {
            mIsWithoutNet = true;
            setState(DETECT_STATE_NO_NET);
        }
    }

    private void showTaskTime() {
        // Needs a task-time result and a network. One-unit text is used when either part is zero:
        // 120 gives 2 hours, 45 gives 45 minutes and 0 gives 0 minutes. A time of 125 uses the
        // two-unit text with 2 hours and 5 minutes.
        if (hasTaskTime() && !mIsWithoutNet) {
            String textHour = STRING_EMPTY;
            String textMin = STRING_EMPTY;
            if (mFeedbackContext != null) {
                textHour = mFeedbackContext.getResources().getQuantityString(
                        R.plurals.rd_feedback_hour,
                        mHour,
                        mHour);
                textMin = mFeedbackContext.getResources().getQuantityString(
                        R.plurals.rd_feedback_minute,
                        mMin,
                        mMin);
            }
            String feedbackTips;
            if (mHour == 0 || mMin == 0) {
                feedbackTips = String.format(
                        getString(R.string.rd_diagnostic_analysis_feedback_tip_new),
                        mHour != 0 ? textHour : textMin);
            } else {
                feedbackTips = String.format(
                        getString(R.string.rd_diagnostic_analysis_feedback_tip_new2),
                        textHour, textMin);
            }
            setLogNotice(getResources().getString(R.string.rd_diagnostic_analysis_feedback_tip_log));
            setNotice(feedbackTips);
        } else {
            Log.e(TAG, "Obtain time from Hiview failed!");
        }
    }

    private boolean isNeedInstallHiViewTunnel(Context context) {
        // Asks the provider whether the bundle must be installed. A missing answer or a provider
        // error counts as not needed.
        try {
            Uri uri = Uri.parse(DOWNLOAD_HIVIEWTUNNEL_URI);
            Bundle bundle = context.getContentResolver()
                    .call(uri, PARA_HIVIEWTUNNEL_BUNDLE, null, null);
            if (bundle != null) {
                return bundle.getBoolean(IS_NEED_INSTALL_HIVIEWTUNNEL, false);
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException ignored) {
            Log.e(TAG, "install hiviewtunnel err");
        }
        return false;
    }

    private int getHiViewTunnelBundleSize(Context context) {
        // Size of the bundle in KB from the provider, or 0 when it cannot be read.
        if (context == null) {
            return 0;
        }
        int ret = 0;
        try {
            Uri uri = Uri.parse(DOWNLOAD_HIVIEWTUNNEL_URI);
            Bundle bundle = context.getContentResolver()
                    .call(uri, PARA_HIVIEWTUNNEL_SIZE, null, null);
            if (bundle != null) {
                ret = bundle.getInt(HIVIEWTUNNEL_SIZE, 0);
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException ignored) {
            Log.e(TAG, "get hiviewtunnel size err");
        }
        Log.i(TAG, "hiviewtunnel size (KB)" + ret);
        return ret;
    }

    private void showUploadLogInWifi() {
        // On Wi-Fi the upload starts now, and with no network type it is queued for Wi-Fi. Any
        // other type is only logged and the UI stays as it is.
        int netType = Utils.getNetType(mFeedbackContext);
        if (netType == ConnectivityManager.TYPE_WIFI) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_WIFI_NOW;
            Message msgUploadWIFI =
                    mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_NOW);
            mTaskHandler.sendMessage(msgUploadWIFI);
            setText(R.string.rd_data_feedback, GONE);
            mRoundProcess.reStartRoller();
        } else if (netType == INVALID_NET_TYPE) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_UTIL_WIFI;
            Message msgUploadWIFI =
                    mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_UTIL_WIFI);
            mTaskHandler.sendMessage(msgUploadWIFI);
            setText(R.string.rd_data_feedback, GONE);
        } else {
            Log.i(TAG, "Network type is " + netType);
        }
    }

    private boolean isNeedInstallHiViewTunnelInWifi(Context context) {
        // True only when the bundle is needed and the network is Wi-Fi or has no type.
        if (!isNeedInstallHiViewTunnel(context)) {
            return false;
        }
        int netType = Utils.getNetType(context);
        Log.i(TAG, "check hiviewtunnel, the network is" + netType);

        // in wifi phase, we should install hiviewtunnel
        return netType == ConnectivityManager.TYPE_WIFI
                || netType == INVALID_NET_TYPE;
    }

    // upload log button click event to show select net dialog
    private void showUploadLog(Message msg) {
        // When offline, it records the capture as failed and shows the no-network state. When
        // online, a retry goes to retryFeedback, Wi-Fi may first show the install prompt, and
        // mobile data shows the network dialog with the size in MB from msg.obj.
        if (Utils.isNetworkConnected(mFeedbackContext)) {
            if (mIsRetry) {
                retryFeedback();
            } else {
                int netType = Utils.getNetType(mFeedbackContext);
                Log.i(TAG, "The network is " + netType);
                if (netType == ConnectivityManager.TYPE_WIFI
                        || netType == INVALID_NET_TYPE) {
                    if (isNeedInstallHiViewTunnel(mFeedbackContext) && !mIsAgreeInstallInWifi) {
                        // ask the user to agree to install the bundle
                        setText(GONE, GONE);
                        showInstallHiViewTunnelDialog(false);
                        return;
                    }
                    showUploadLogInWifi();
                } else {
                    setText(GONE, GONE);
                    showNetworkDialog(
                            (((msg.obj instanceof Integer)) ? ((Integer) msg.obj) : 0));
                }
            }
            mIsWithoutNet = false;
        } else {
            mIsWithoutNet = true;
            recordLogState("fail", false);
            setState(DETECT_STATE_NO_NET);
        }
    }

    private void showSelectWifiView() {
        this.stopAnimation(0, 0);
        setStateView(R.drawable.rd_ic_wait_wifi_auto_upload, true);
        // The pending record is written once per activity, even if this view is shown again.
        if (!mIsRecordWifiUpload) {
            recordLogState("pending", true);
            mIsRecordWifiUpload = true;
        }
        // On Wi-Fi the text says the upload is being held; otherwise it says the upload waits for
        // Wi-Fi.
        if (Utils.getNetType(mFeedbackContext) == ConnectivityManager.TYPE_WIFI) {
            showFinishView(R.string.rd_hold_wifi_auto_upload, true);
        } else {
            showFinishView(R.string.rd_wait_wifi_auto_upload, true);
        }
    }

    private void showFinishView(int tipId, boolean isMoreServiceShow) {
        // Ends processing and can offer More services. mIsFeedbackSuccess then makes button2 open
        // that screen.
        mIsProcessing = false;
        setText(R.string.rd_complete_feedback, GONE);
        setText(tipId, GONE);
        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        if (isMoreServiceShow) {
            setBottomArea(FLAG_SHOW_TWO_AREA);
            setButtonText(R.string.rd_common_exit, R.string.rd_more_services);
            mIsFeedbackSuccess = true;
        }
    }

    private void showSuccessView(int tipId, boolean isMoreServiceShow) {
        this.stopAnimation(100, 100);
        showFinishView(tipId, isMoreServiceShow);
        setStateView(R.drawable.ic_diagnosis_log_complete, false);
    }

    private void setLogSwitchStatusInformation() {
        // Whole hours of the timeout in the JSON command, using integer division; for example, 150
        // / 60 gives 2.
        int timeOut = FeedbackLogUtils.getTimeOut(mJsonString) / ONE_HOUR;
        TextView timeOutView = (TextView) findViewById(R.id.time_out);
        timeOutView.setText(getResources().getQuantityString(R.plurals.rd_open_log_switch_time_out,
                timeOut, timeOut));
        timeOutView.setVisibility(View.VISIBLE);
        findViewById(R.id.time_out_description).setVisibility(View.VISIBLE);
    }

    private void showOpenFailView() {
        this.stopAnimation(0, 0);
        mIsProcessing = false;
        setPromptView(R.drawable.ic_diagnosis_fail, R.string.rd_dicgnostic_mode_fail);
    }

    private void showFeedbackFailView(boolean cancelProcess) {
        // Can cancel the remote process first. It leaves Exit and Try again buttons and sets the
        // retry and fail flags.
        if (cancelProcess) {
            cancelRdebugProcess();
        }
        this.stopAnimation(0, 0);
        mLoadingProgressArea.setVisibility(View.GONE);
        setProgressHint(GONE);
        setBottomArea(FLAG_SHOW_TWO_AREA);
        setButtonText(R.string.rd_common_exit, R.string.rd_try_again);
        mIsFeedbackSuccess = false;
        mIsRetry = true;
        mIsProcessing = false;
        mIsFail = true;
        setPromptView(R.drawable.ic_diagnosis_fail, R.string.rd_feedback_fail);
    }

    /**
     * bind remote service
     */
    private void bindRemoteService() {
        // Binds with BIND_AUTO_CREATE. mServerService is only set later in onServiceConnected, so
        // reports made before that are skipped.
        try {
            Intent bindService = new Intent(this, ConnectionService.class);
            bindService(bindService,
                    mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException anf) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException arg) {
            Log.e(TAG, "service unregistered");
        }
    }

    @Override
    protected void getExtraInformation() {
        // Reads OPEN, transactionid and JSON from the extras once
        // FeedbackLogUtils.isIntentContainsKey accepts the bundle. Any parse or extras failure is
        // logged and keeps the fields set up to that point.
        try {
            Intent intent = this.getIntent();
            if (intent == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            if (!FeedbackLogUtils.isIntentContainsKey(bundle)) {
                Log.i(TAG, "bundle not contain key");
                return;
            }
            mIsNeedOpenSwitch = bundle.getBoolean("OPEN", false);
            if (!mIsNeedOpenSwitch) {
                mSituation = STATE_FEEDBACK;
                return;
            }
            mSituation = STATE_OPEN_LOG;
            mTransactionId = bundle.getString("transactionid");
            mJsonString = bundle.getString(KEY_JSON);
            Log.i(TAG, "the mTransactionId from Intent is "
                    + mTransactionId);
            if (mJsonString == null) {
                Log.e(TAG, "mJsonString is null");
                return;
            }
            getExtraInfoFromJson();
        } catch (JSONException json) {
            Log.e(TAG, "the json is illeagle");
        } catch (BadParcelableException bae) {
            Log.e(TAG, "the BadParcelable is illeagle");
        } catch (RuntimeException rte) {
            //the intent data is not trustable
            Log.e(TAG, "intent data error");
        }
    }

    private void getExtraInfoFromJson() throws JSONException, BadParcelableException {
        // Collects the field values from the extra array into a comma list and stores it under
        // field for initView. For example, values 907 and 12 give "907,12,".
        JSONObject contentJson = new JSONObject(mJsonString);
        String extra = contentJson.optString(KEY_EXTRA, STRING_EMPTY);
        if (extra.isEmpty()) {
            return;
        }
        JSONArray extraJson = new JSONArray(extra);
        StringBuilder temp = new StringBuilder(50);
        int len = extraJson.length();
        for (int i = 0; i < len; i++) {
            temp.append(extraJson.getJSONObject(i).getInt(FIELD_ID));
            temp.append(STRING_COMMA);
        }
        if (mShare != null) {
            mShare.edit().putString(FIELD_ID,
                    temp.toString()).apply();
        }
    }

    private void showDetectDoingView() {
        // Shows the circle progress. The roller is set to count towards 99 over DIATEST_PROGRESS
        // and is paused at once, until an upload path restarts it.
        mPromptScrollView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mCircleView.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.VISIBLE);
        setBottomArea(FLAG_SHOW_NONE);
        mFeedbackArea.setVisibility(View.GONE);
        setText(R.string.rd_data_collect, GONE);
        mPercentView.setVisibility(View.VISIBLE);
        mRoundProcess.setVisibility(View.VISIBLE);
        setImageRes(GONE);
        mRoundProcess.setOnNumberChangedListener(mAnimatorUpdateListener);
        mRoundProcess.setNumberByDuration(
                99, DIATEST_PROGRESS);
        mRoundProcess.pauseRoller();
    }

    @Override
    protected void onDetectDoing() {
        // Marks work in progress and has the worker pack the remark and files into the bundle.
        Log.i(TAG, "onShowDetectDoing ");
        mIsInit = false;
        mIsProcessing = true;
        showDetectDoingView();
        mTaskHandler.sendEmptyMessage(MSG_ADD_ATTACHMENT);
    }

    @Override
    protected void onDetectNoNet() {
        mIsInit = false;
        mIsProcessing = false;
        setText(GONE, GONE);
        if (mIsWithoutNet) {
            setNoNetworkView(R.string.rd_internet_no_connection);
        } else {
            setNoNetworkView(GONE);
        }
        setBottomArea(FLAG_SHOW_ONE_AREA);
        setButtonText(R.string.rd_set_network);
    }

    private void tryAgain() {
        // Ignored while busy. When online it reopens the switch if that is still needed, otherwise
        // it retries the feedback; when offline it shows the no-network state.
        if (mIsProcessing) {
            Log.i(TAG, "mIsProcessing");
            return;
        }
        mIsUploadCompleteCallback = false;
        if (Utils.isNetworkConnected(mFeedbackContext)) {
            mCircleView.setVisibility(View.VISIBLE);
            mPromptScrollView.setVisibility(View.GONE);
            if (mIsNeedOpenSwitch && mHandler != null) {
                mHandler.sendEmptyMessage(OPEN_LOGSWITCH_INIT);
            } else {
                retryFeedback();
            }
            mIsWithoutNet = false;
        } else {
            mIsWithoutNet = true;
            setState(DETECT_STATE_NO_NET);
        }
    }

    private void retryFeedback() {
        mIsFail = false;
        // Chooses what to redo from what exists: a captured bundle, a bundle queued for Wi-Fi, or
        // nothing at all.
        if (FeedbackLogUtils.hasCaptLogs(mPathString, mFileString)) {
            Log.d(TAG, "mIsAddAttachment = " + mIsAddAttachment);
            // If the attachments were not packed and the last try had no network, it goes back to
            // the doing state so they get packed.
            if (this.mIsWithoutNet && !mIsAddAttachment) {
                this.setState(DETECT_STATE_DOING);
            } else if (mHandler != null) {
                mIsInit = false;
                mIsProcessing = true;
                showDetectDoingView();

                // If the bundle is already packed, the same bundle is uploaded again with its size
                // in MB.
                File sizeFile = new File(mPathString + mFileString);
                int size = (int) (sizeFile.length() >> BYTE_TO_MB);
                Message msgAddAttachment =
                        mHandler.obtainMessage(FEEDBACK_UPLOADLOG, size);
                mHandler.sendMessage(msgAddAttachment);
            } else {
                Log.e(TAG, "handle is null");
            }
        } else if (FeedbackLogUtils.hasWifiAutoLogs(mFileString) && mHandler != null) {
            // A bundle queued for Wi-Fi only shows the wait view again.
            mIsInit = false;
            mIsProcessing = true;
            showDetectDoingView();
            removeUploadBeyondMessage();
            mHandler.sendEmptyMessage(FEEDBACK_WAIT_WIFI_UPLOADLOG);
        } else {
            if (mHandler != null) {
                // With no bundle at all, a new capture is started.
                mHandler.sendEmptyMessage(FEEDBACK_CAPTURELOG);
            } else {
                Log.e(TAG, "handle is null");
            }
        }
    }

    private void writeRemarkFile() {
        // The remark file text has four lines: the stored field list, 1, a space and the user's
        // remark. An int stored under field is used as text instead, and the worker writes the
        // file.
        final int testKinds = 1;
        String buff = STRING_SPACE;
        String productLine;
        try {
            productLine = mShare.getString(FIELD_ID, STRING_EMPTY);
        } catch (ClassCastException e) {
            Log.e(TAG, "haven't string");
            productLine = String.valueOf(mShare.getInt(FIELD_ID, 0));
        }
        final String newLine = System.lineSeparator();
        StringBuilder stringBuilder = new StringBuilder(USER_REMARK_TEXT_MAX);
        String remarkInf = stringBuilder.append(productLine).append(newLine).append(testKinds)
                .append(newLine).append(buff).append(newLine)
                .append(mUserRemarkView.getText().toString()).toString();
        Log.i(TAG, "the remark is " + remarkInf);
        if (mTaskHandler != null) {
            Message msgWriteFile = mTaskHandler.obtainMessage(MSG_WRITE_FILE
                    , remarkInf);
            mTaskHandler.sendMessage(msgWriteFile);
        }
    }

    private void responseButtonEvent() {
        // After a success this opens More services. Otherwise it writes the remark and moves to
        // the doing state, which packs and uploads.
        if (mIsFeedbackSuccess) {
            try {
                startActivity(Constants.formMoreServiceIntent());
            } catch (ActivityNotFoundException anf) {
                Log.e(TAG, "activity not found");
            }
        } else {
            mIsUploadCompleteCallback = false;
            writeRemarkFile();
            setState(DETECT_STATE_DOING);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // button1 asks to close, button2 submits or opens services and button3 opens wireless
        // settings; the prompt image or text retries. A filled attachment slot is cleared on tap
        // and an empty one opens the picker; tapping an app icon removes that app.
        if (viewId == R.id.button1) {
            showCloseDialog();
        } else if (viewId == R.id.button2) {
            responseButtonEvent();
        } else if (viewId == R.id.button3) {
            // WIFI_SETTINGS is static, so these calls change the shared intent each time.
            WIFI_SETTINGS.putExtra(USE_EMUI_UI, true);
            WIFI_SETTINGS.setPackage(COM_ANDROID_SETTINGS);
            startSecurityActivity(WIFI_SETTINGS);
        } else if (R.id.gray_prompt_text == viewId || R.id.prompt_image == viewId) {
            tryAgain();
        } else if (viewId == R.id.user_feedback_attachment_one) {
            if (mIsAttachmentOneFill) {
                deleteAttachment(ATTACHMENT_ONE);
            } else {
                addAttachment(ATTACHMENT_ONE);
            }
        } else if (viewId == R.id.user_feedback_attachment_two) {
            if (mIsAttachmentTwoFill) {
                deleteAttachment(ATTACHMENT_TWO);
            } else {
                addAttachment(ATTACHMENT_TWO);
            }
        } else if (viewId == R.id.user_feedback_attachment_three) {
            if (mIsAttachmentThreeFill) {
                deleteAttachment(ATTACHMENT_THREE);
            } else {
                addAttachment(ATTACHMENT_THREE);
            }
        } else if (viewId == R.id.user_feedback_app_add) {
            // Request code 3 marks the app picker in onActivityResult.
            Intent intent = new Intent(this, SelectAppActivity.class);
            intent.putStringArrayListExtra("select_app_package", mSelectedAppPackage);
            startActivityForResult(intent, 3);
        } else if (viewId == R.id.user_feedback_app_one) {
            // Shows the add button again and empties this app's path slot and package entry.
            mAppAddView.setVisibility(View.VISIBLE);
            mAppOneView.setVisibility(View.GONE);
            mPatchFilePaths[SELECT_APP_INDEX_ONE] = null;
            mSelectedAppPackage.set(0, STRING_EMPTY);
        } else if (viewId == R.id.user_feedback_app_two) {
            mAppAddView.setVisibility(View.VISIBLE);
            mAppTwoView.setVisibility(View.GONE);
            mPatchFilePaths[SELECT_APP_INDEX_TWO] = null;
            mSelectedAppPackage.set(1, STRING_EMPTY);
        } else if (viewId == R.id.user_feedback_app_three) {
            mAppAddView.setVisibility(View.VISIBLE);
            mAppThreeView.setVisibility(View.GONE);
            mPatchFilePaths[SELECT_APP_INDEX_THREE] = null;
            mSelectedAppPackage.set(2, STRING_EMPTY);
        } else {
            Log.e(TAG, "viewId is invalid.");
        }

    }

    private Bitmap getMediaBitmap(String path, int type) {
        // Type 1 gets an image thumbnail and type 2 a video thumbnail, both through the MediaStore
        // row ID for the path. The result is scaled to the measured size of the first attachment
        // view; other types give null.
        Bitmap thumbnail = null;
        if (type == 1) {
            long imageDbId = FeedbackLogUtils.getDbId(this, path, false);
            thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), imageDbId,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } else if (type == 2) {
            long videoDbId = FeedbackLogUtils.getDbId(this, path, true);
            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoDbId,
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);
        } else {
            Log.i(TAG, "type is unknow " + type);
        }
        if (thumbnail != null) {
            mAttachmentOneView.measure(0, 0);
            return Bitmap.createScaledBitmap(thumbnail, mAttachmentOneView.getMeasuredWidth(),
                    mAttachmentOneView.getMeasuredHeight(), true);
        }

        return null;
    }

    private void showSelectAppView() {
        // Resets the three package entries and shows only the add button of the app row.
        mSelectedAppPackage = new ArrayList<String>() {
            {
                add(STRING_EMPTY);
                add(STRING_EMPTY);
                add(STRING_EMPTY);
            }
        };
        mAppTitle.setVisibility(View.VISIBLE);
        mAppAddView.setVisibility(View.VISIBLE);
        mAppOneView.setVisibility(View.GONE);
        mAppTwoView.setVisibility(View.GONE);
        mAppThreeView.setVisibility(View.GONE);
    }

    private void processSelectAppResult(Intent data) {
        // Fills app slots 4, 5 and 6 in order from the returned packages. A package that is not
        // installed keeps the same slot and view for the next package. The add button hides once
        // the index passes 6, which means three apps were placed.
        mSelectedAppPackage = data.getStringArrayListExtra("select_app_package");
        if (mSelectedAppPackage == null || mSelectedAppPackage.isEmpty()) {
            return;
        }
        PackageManager pm = getPackageManager();
        mAppOneView.setVisibility(View.GONE);
        mAppTwoView.setVisibility(View.GONE);
        mAppThreeView.setVisibility(View.GONE);
        ImageView appView = null;
        int patchPathIndex = SELECT_APP_INDEX_ONE;
        for (String packageName : mSelectedAppPackage) {
            if (patchPathIndex == SELECT_APP_INDEX_ONE) {
                appView = mAppOneView;
            } else if (patchPathIndex == SELECT_APP_INDEX_TWO) {
                appView = mAppTwoView;
            } else if (patchPathIndex == SELECT_APP_INDEX_THREE) {
                appView = mAppThreeView;
            }
            if (appView == null) {
                continue;
            }
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                appView.measure(0, 0);
                setSelectAppView(appView, ai.loadIcon(pm), mAppAddView.getMeasuredWidth(),
                        mAppAddView.getMeasuredHeight());
                mPatchFilePaths[patchPathIndex++] = ai.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "app not fount NameNotFoundException " + e);
                e.printStackTrace();
            }
            Log.i(TAG, "mSelectedAppPackage " + packageName);
        }
        if (patchPathIndex > SELECT_APP_INDEX_THREE) {
            mAppAddView.setVisibility(View.GONE);
        } else {
            mAppAddView.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectAppView(ImageView view, Drawable icon, int width, int height) {
        // Draws the rounded icon and a 56 px close badge on one canvas 28 px larger each way, with
        // the badge over the top-right corner. For a 100 x 100 icon the canvas is 128 x 128, the
        // icon sits at (0, 28) and the badge at (72, 0).
        Bitmap zone = FeedbackLogUtils.getRoundedBitmap(drawableToBitmap(icon, width, height))
                .orElse(null);
        Drawable close = getDrawable(R.drawable.icon_svg_public_close);
        Bitmap closeRound = drawableToBitmap(close, SELECT_APP_CLOSE_ICON_WIDTH,
                SELECT_APP_CLOSE_ICON_WIDTH);
        Bitmap combined = Bitmap.createBitmap(width + SELECT_APP_CLOSE_ICON_WIDTH - 28,
                height + SELECT_APP_CLOSE_ICON_WIDTH - 28, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(zone, 0, SELECT_APP_CLOSE_ICON_WIDTH - 28, null);
        canvas.drawBitmap(closeRound, width - SELECT_APP_CLOSE_ICON_WIDTH + 28, 0, null);
        view.setImageBitmap(combined);
        view.setVisibility(View.VISIBLE);
    }

    private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Drawables that are not opaque get ARGB_8888 to keep transparency, and opaque ones use
        // RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the app picker. Any other code is the attachment slot index, used to
        // store the path and thumbnail after the size check. The fill flags and visibility then
        // expose the next empty slot.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 3) {
            processSelectAppResult(data);
            return;
        }
        if (data.getData() == null) {
            return;
        }
        String path = FeedbackLogUtils.getPath(this, data.getData());
        int type = FeedbackLogUtils.getContentType(this, path);
        Bitmap bitmap = FeedbackLogUtils.getDefaultBitmapId(this, getMediaBitmap(path, type), type);
        Bitmap mCurrentBitmap = FeedbackLogUtils.getRoundedBitmap(bitmap).orElse(null);
        if (NullUtil.isNull(path) && NullUtil.isNull(mCurrentBitmap)) {
            return;
        }
        if (!checkAttachmentSize(requestCode, path)) {
            return;
        }
        if (mAttachmentPictures != null && requestCode >= 0
                && requestCode < mAttachmentPictures.length) {
            mAttachmentPictures[requestCode] = mCurrentBitmap;
        }
        if (mPatchFilePaths != null && requestCode >= 0
                && requestCode < mPatchFilePaths.length) {
            mPatchFilePaths[requestCode] = path;
        }
        if (requestCode == ATTACHMENT_ONE) {
            setAttachmentIsFill(true, false, false);
            setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
            setAttachmentDeleteVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        } else if (requestCode == ATTACHMENT_TWO) {
            setAttachmentIsFill(true, true, false);
            setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        } else if (requestCode == ATTACHMENT_THREE) {
            setAttachmentIsFill(true, true, true);
            setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        } else {
            Log.i(TAG, "unknow choose");
        }
        setAttachmentImage(mAttachmentPictures);
    }

    private boolean checkAttachmentSize(int requestCode, String path) {
        // Rejects a missing path or a path that is not a file. A file over 25 MiB gets the
        // per-file notice. Otherwise the filled slots 0 to 2 other than the target are added, and
        // 10 + 12 + 5 MiB = 27 MiB gets the total-size notice.
        if (NullUtil.isNull(path)) {
            return false;
        }
        File zipFile = new File(path);
        if (zipFile.exists() && zipFile.isFile()) {
            long size = zipFile.length();
            if (size > ATTACHMENT_SIZE) {
                showRemarkOrAttachmentOverSize(R.string.diagnosis_user_input_over_size, ATTACHMENT_MAX_SIZE_FILE_MB);
                return false;
            }
            for (int i = 0; i < ATTACHMENT_PICTURE_SIZE; i++) {
                if (i != requestCode && !NullUtil.isNull(mPatchFilePaths[i])) {
                    File tempFile = new File(mPatchFilePaths[i]);
                    if (tempFile.exists() && tempFile.isFile()) {
                        size = size + tempFile.length();
                    }
                }
            }
            if (size > ATTACHMENT_SIZE) {
                showRemarkOrAttachmentOverSize(R.string.diagnosis_user_input_over_total_size, ATTACHMENT_MAX_SIZE_FILE_MB);
                return false;
            }
            return true;
        }
        return false;
    }

    private void deleteBitMap(int deletePos) {
        // Removes slot deletePos by shifting later slots left and clearing the last one; deleting
        // slot 0 from A, B, C gives B, C, empty. A slot moves only when both its picture and its
        // path are set.
        for (int i = deletePos; i < ATTACHMENT_PICTURE_SIZE; i++) {
            if (i < 2 && (!NullUtil.isNull(mAttachmentPictures[i + 1])
                    && !NullUtil.isNull(mPatchFilePaths[i + 1]))) {
                mAttachmentPictures[i] = mAttachmentPictures[i + 1];
                mPatchFilePaths[i] = mPatchFilePaths[i + 1];
            } else {
                mAttachmentPictures[i] = null;
                mPatchFilePaths[i] = null;
            }
        }
    }

    private void deleteAttachment(int pos) {
        // Lowers the fill flags by one: removing any slot from three filled ones leaves two filled
        // and the third shown empty. deleteBitMap then shifts the contents to match.
        if (pos == ATTACHMENT_ONE) {
            if (mIsAttachmentThreeFill && mIsAttachmentTwoFill) {
                setAttachmentIsFill(true, true, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
            } else if (!mIsAttachmentThreeFill && mIsAttachmentTwoFill) {
                setAttachmentIsFill(true, false, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
            } else {
                setAttachmentIsFill(false, false, false);
                setAttachmentVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                setAttachmentDeleteVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            }
        } else if (pos == ATTACHMENT_TWO) {
            if (mIsAttachmentThreeFill) {
                setAttachmentIsFill(true, true, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
            } else {
                setAttachmentIsFill(true, false, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
            }
        } else if (pos == ATTACHMENT_THREE) {
            setAttachmentIsFill(true, true, false);
            setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        } else {
            Log.i(TAG, "unknow choose attachment" + pos);
        }
        deleteBitMap(pos);
        setAttachmentImage(mAttachmentPictures);
    }

    private void setAttachmentIsFill(boolean isAttachmentOneFill, boolean isAttachmentTwoFill,
                                     boolean isAttachmentThreeFill) {
        this.mIsAttachmentOneFill = isAttachmentOneFill;
        this.mIsAttachmentTwoFill = isAttachmentTwoFill;
        this.mIsAttachmentThreeFill = isAttachmentThreeFill;
    }

    /**
     * start an activity, ignoring a missing target
     */
    private void startSecurityActivity(Intent intent) {
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException arg) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * Reads the task time from Hiview.
     *
     * @return - whether the time could be read
     */
    private boolean hasTaskTime() {
        // Splits the task time by 60; for example, 125 gives hour 2 and minute 5. A negative time
        // returns true without changing the fields, and only a remote failure returns false.
        try {
            long time = mLogCollectManager.getValueByType(GET_TASKTIME);
            Log.i(TAG, "the tasktime from Hiview is " + time);
            if (time < 0) {
                return true;
            }
            mHour = (int) (time / ONE_HOUR);
            mMin = (int) (time % ONE_HOUR);
            Log.i(TAG, "the mHour is " + String.valueOf(mHour)
                    + "; the mMin is " + String.valueOf(mMin));
            return true;
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException in time get");
        }
        return false;
    }

    // 采集日志
    private void sendCaptureLogCmd() {
        // Runs on the worker. It marks processing and stops the animation. If the capture is
        // accepted, it sets the success code and a five-minute (1000 * 60 * 5 ms) timeout. If it
        // is rejected, it maps the reason, shows failure and reports the status a second later
        // through CAPTURE_LOG_STATUS_UPLOAD.
        try {
            mIsProcessing = true;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(STOP_ANIMATION);
            }
            if (mLogCollectManager == null) {
                return;
            }
            Log.i(TAG, "captureRemoteDebugLog");
            int captureResult =
                    mLogCollectManager.captureRemoteDebugLog(mCaptureLogCallback);
            Log.i(TAG, "the captureResult from Hiview is "
                    + captureResult);
            Log.i(TAG, "getMaxSizeOfLogFile " + mLogCollectManager.getMaxSizeOfLogFile());
            if (captureResult == CAPTURE_LOG_SUCCESS) {
                mLogCaptureStatus = CAPTURE_LOG_SUCCESS_WEB;
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(CAPTURE_BEYONDTIME, DELAY_MILLIS_ONE_THOUSAND
                            * 60 * 5);
                }
            } else {
                mLogCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
                mLogCaptureFailReason = FeedbackLogUtils.transitionWebCode(captureResult,
                        TRANSITION_CODE_TYPE_CAPTURE_LOG);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                    mHandler.sendEmptyMessageDelayed(CAPTURE_LOG_STATUS_UPLOAD,
                            DELAY_MILLIS_ONE_THOUSAND);
                }
            }
        } catch (RemoteException exe) {
            Log.e(TAG, "remote exception for ");
        }
    }

    private void uploadCaptureLogStatus() {
        // Capture status and upload choice are reported only while the service is bound and a
        // transaction ID is known.
        if (mServerService != null && mTransactionId != null) {
            mServerService.uploadCatchLogStatus(mTransactionId,
                    mLogCaptureStatus,
                    mLogCaptureFailReason, null);
        }
    }

    private void uploadFeedbackLogType() {
        if (mServerService != null && mTransactionId != null) {
            mServerService.uploadFeedbackLogType(mTransactionId, mLogFeedBackType, null);
        }
    }

    // 反馈日志
    private void sendUploadLogCmd() {
        // Runs on the worker. Result 0 accepts the upload and drops any per-file transaction
        // record. Result 1 queues it for Wi-Fi and records the transaction ID under the file name
        // so a resumed upload can find it. Any other value reports the mapped failure and shows
        // it.
        if (mHandler == null) {
            return;
        }
        if (mFileString == null) {
            Log.e(TAG, "sendUploadLogCmd mFilename is null");
            mHandler.sendEmptyMessage(FEEDBACK_FAIL);
            return;
        }
        try {
            Log.i(TAG, "the uploadtime is " + mUploadType);
            // Cleared before each upload so that the coming callback is handled.
            mIsFeedbackTimeOut = false;
            int uploadResult = mLogCollectManager.uploadLogFile(mFileString,
                    ISREMOTE, mUploadType, mUploadLogCallback);

            switch (uploadResult) {
                case 0:
                    mLogFeedBackStatus = FEED_BACK_LOG_SUCCESS_WEB;
                    removeRecTransId();
                    break;
                case 1:
                    mLogFeedBackStatus = FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB;
                    recordTransId();
                    break;
                default:
                    mLogFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
                    mLogFeedBackFailReason = FeedbackLogUtils.transitionWebCode(uploadResult,
                            TRANSITION_CODE_TYPE_UPLOAD_LOG);
                    uploadLogState();
                    mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                    return;
            }
            Log.i(TAG, "uploadResult = " + uploadResult);
            // An immediate upload gets a 304000 ms (304 s) timeout, while a queued upload shows
            // the wait view after three seconds.
            if (mUploadType == UPLOAD_NOW) {
                mHandler.sendEmptyMessageDelayed(UPLOAD_BEYONGDTIME, 304000L);
            } else {
                mHandler.sendEmptyMessageDelayed(FEEDBACK_WAIT_WIFI_UPLOADLOG,
                        DELAY_MILLIS_ONE_THOUSAND * 3);
            }
        } catch (RemoteException rex) {
            Log.e(TAG, "remote exception for ");
        }
    }

    private void showInstallHiViewTunnelDialog(boolean isBeforeFeedback) {
        // Builds a prompt the user cannot dismiss. isBeforeFeedback picks the listener pair for
        // either the capture stage or the upload stage.
        if (!isFinishing() && !isDestroyed()) {
            View view = LayoutInflater.from(this).inflate(R.layout.rd_remote_hiview_dialog_layout, null,
                    false);
            TextView contentHiviewtunnelApk = view.findViewById(R.id.content);
            contentHiviewtunnelApk.setText(R.string.rd_hiviewtunnel_notice);
            mHiviewTunnelDialog = new AlertDialog.Builder(this).setTitle(
                    R.string.rd_diagnosis_dialog_title)
                    .setCancelable(false)
                    .setView(view)
                    .setPositiveButton(R.string.rd_common_agree_ok,
                            isBeforeFeedback ? mHiViewTunnelListenerBeforeFeedback
                                    : mHiViewTunnelListenerAfterFeedback)
                    .setNegativeButton(R.string.rd_common_cancel,
                            isBeforeFeedback ? mCancelListenerBeforeFeedback
                                    : mCancelListener)
                    .create();
            mHiviewTunnelDialog.show();
        } else {
            Log.w(TAG, "the activity is finish");
        }
    }

    private void showNetworkDialog(int size) {
        if (!isFinishing() && !isDestroyed()) {
            // Adds the bundle size when it must be installed: KB >> 10 with a minimum of 1, so
            // 1500 KB gives 1 and a 30 MB log shows 31. The total is at least 1, and Wi-Fi is
            // preselected.
            final boolean isNeedInstallHiViewTunnel = isNeedInstallHiViewTunnel(mFeedbackContext);
            int hiviewtunnelSize;
            if (isNeedInstallHiViewTunnel) {
                // need install hiviewtunnel
                hiviewtunnelSize = getHiViewTunnelBundleSize(mFeedbackContext) >> KB_TO_MB;
                if (hiviewtunnelSize < 1) {
                    hiviewtunnelSize = 1;
                }
            } else {
                hiviewtunnelSize = 0;
            }

            Log.i(TAG, "uploadFileSize is " + size);

            int totalSize = size + hiviewtunnelSize;
            if (totalSize < 1) {
                totalSize = 1;
            }
            View view = LayoutInflater.from(this).inflate(R.layout.rd_remote_single_dialog_layout,
                    null, false);
            TextView content = view.findViewById(R.id.content);
            mWifiCheckedTextView = view.findViewById(R.id.checked_text1);
            mDataCheckedTextView = view.findViewById(R.id.checked_text2);
            if (isNeedInstallHiViewTunnel && !mIsAgreeInstallInWifi) {
                content.setText(String.format(Locale.ENGLISH,
                        getString(R.string.rd_mobiledata_hiview_notice), totalSize));
            } else {
                content.setText(String.format(Locale.ENGLISH,
                        getString(R.string.rd_mobiledata_notice), totalSize));
            }
            mWifiCheckedTextView.setOnClickListener(mSingleClickListener);
            mDataCheckedTextView.setOnClickListener(mSingleClickListener);

            mWifiCheckedTextView.setText(R.string.rd_wifi_upload);
            mDataCheckedTextView.setText(R.string.rd_mobiledata_upload);
            mWifiCheckedTextView.setChecked(true);
            mSingleChoiceId = DIALOG_FIRST_ITEMID;

            mNetworkDialog =
                    new AlertDialog.Builder(this).setTitle(
                            R.string.rd_diagnosis_dialog_title)
                            .setCancelable(false)
                            .setView(view)
                            .setPositiveButton(R.string.rd_common_yes_ok, mSubmitListener)
                            .setNegativeButton(R.string.rd_common_cancel, mCancelListener).create();
            mNetworkDialog.show();
        } else {
            Log.w(TAG, "the activity is finish");
        }
    }

    private void showCloseDialog() {
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> closeDialog();
        DialogInterface.OnClickListener navigativeListener = (dialog, which) -> {
        };
        mCloseDialog =
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.rd_common_close_tip)
                        .setPositiveButton(R.string.rd_common_yes_new,
                                positiveListener)
                        .setNegativeButton(R.string.rd_common_no, navigativeListener).create();
        mCloseDialog.show();
    }

    // Quit feedback
    private void closeDialog() {
        // When online, it closes the server task and forgets the transaction ID; when offline, it
        // sets closewithoutnet. It then cancels a failed run, closes remote debug, finishes and
        // clears the records of logs not yet uploaded.
        try {
            Log.i(TAG, "closeRemoteDebug");
            if (Utils.isNetworkConnected(mFeedbackContext)) {
                if (mServerService != null) {
                    mServerService.closeSwitchTask(mTransactionId, null);
                }
                if (mShare != null) {
                    mShare.edit().putString("transactionId", null).apply();
                }
            } else {
                if (mShare != null) {
                    mShare.edit().putBoolean("closewithoutnet", true).apply();
                }
            }
            if (mLogCollectManager != null) {
                if (this.mIsFail) {
                    cancelRdebugProcess();
                }
                int closeResult = mLogCollectManager.closeRemoteDebug(CLOSE_FEEDBACK);
                Log.i(TAG, "the close Hiview result is " + closeResult);
            }
        } catch (RemoteException exe) {
            Log.e(TAG, "remote Ex : ");
        }
        mCloseDialog.dismiss();
        finishAndRemoveTask();
        FeedbackLogUtils.clearUnUploadLogRecord();
    }

    // cancel a ongoing feedback function
    private void cancelRdebugProcess() {
        try {
            // The log shows CLOSE_FEEDBACK when there is no manager to ask.
            int cancelResult = CLOSE_FEEDBACK;
            if (mLogCollectManager != null) {
                cancelResult = mLogCollectManager.cancelRdebugProcess();
            }
            Log.i(TAG, "the cancelResult from Hiview is " + cancelResult);
        } catch (RemoteException exe) {
            Log.e(TAG, "remote Ex : ");
        }
    }

    private void showCancelDialog() {
        // Confirming cancels the running operation and finishes; No does nothing.
        DialogInterface.OnClickListener cancelListener =
                (dialog, whichButton) -> {
                    cancelRdebugProcess();
                    mIsProcessing = false;
                    mCancelDialog.dismiss();
                    finishAndRemoveTask();
                }
                ;

        DialogInterface.OnClickListener navigativeListener = (dialog, whichButton) -> {
        };
        mCancelDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.rd_common_cancel_tip)
                .setPositiveButton(R.string.rd_common_yes_new, cancelListener)
                .setNegativeButton(R.string.rd_common_no, navigativeListener).create();
        mCancelDialog.show();
    }

    // show the over-size notice for the remark or the attachments
    private void showRemarkOrAttachmentOverSize(int textId, int maxSize) {
        // Formats the limit into the message, for example 500 characters or 25 MB.
        DialogInterface.OnClickListener knowListener = (dialog, which) -> mFileSizeGtDialog.dismiss();
        mFileSizeGtDialog = new AlertDialog.Builder(this)
                .setMessage(
                        String.format(
                                getString(textId), maxSize))
                .setPositiveButton(R.string.diagnosis_i_know, knowListener)
                .create();
        mFileSizeGtDialog.show();
    }

    // get the test time from hiview
    private void updateTaskTime() {
        // Asks for the task time only in the feedback situation, once a capture run has begun and
        // the log manager exists.
        if (mLogCollectManager != null
                && !mIsNeedOpenSwitch
                && mSituation == STATE_FEEDBACK
                && mIsInit
                && mHandler != null) {
            mHandler.sendEmptyMessage(OBTAIN_TASK_TIME);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "enter into onResume");
        super.onResume();
        // The terms status is true only while the activity is resumed.
        PhoneInfoUtils.setTermsStatus(true);
        this.updateTaskTime();
    }

    @Override
    protected void onPause() {
        PhoneInfoUtils.setTermsStatus(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finishAndRemoveTask() {
        // Unbinds and records that it did, clears the running flags, deletes the temp log folder,
        // then finishes.
        try {
            if (mServerService != null) {
                unbindService(mServiceConnection);
                this.mIsServerConRelease = true;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unbindService: ");
        }
        mIsInit = false;
        mIsProcessing = false;
        PhoneInfoUtils.setTermsStatus(false);
        String tmpPath = CommonUtils.getAppDataDir(getApplicationContext()) + "/files"
                + Constants.LOG_TEMP_DIR;
        ZipFileUtil.deleteDir(new File(tmpPath), true);
        super.finishAndRemoveTask();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back frees the bitmaps, then asks first while an operation is running and otherwise
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.releaseBitmap();
            if (mIsProcessing) {
                showCancelDialog();
            } else {
                finishAndRemoveTask();
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        // Home behaves like back: it frees the bitmaps, then confirms or finishes.
        if (item.getItemId() == android.R.id.home) {
            this.releaseBitmap();
            if (mIsProcessing) {
                showCancelDialog();
            } else {
                finishAndRemoveTask();
            }
        }
        return true;
    }

    private void releaseBitmap() {
        // Recycles the attachment thumbnails; the array entries themselves stay in place.
        if (mAttachmentPictures == null) {
            return;
        }
        for (Bitmap current : mAttachmentPictures) {
            if (current != null && !current.isRecycled()) {
                current.recycle();
            }
        }
    }

    /**
     * record upload state and capture info to file.
     *
     * @param state    - fail or pending or success
     * @param isUpload - capture or upload
     */
    public void recordLogState(String state, Boolean isUpload) {
        // Appends name#size#state#time on the executor. A capture record uses the capture size and
        // an upload record uses the packed size; nothing is written without a file name.
        mExecutor.execute(() -> {
            if (TextUtils.isEmpty(mFileString)) {
                return;
            }
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern(DATE_PATTERN);
            LocalDateTime nowTime = LocalDateTime.now();
            String time = fmt.format(nowTime);
            String logRecord;
            if (!isUpload) {
                logRecord = mFileString + REAGEX_SPLIT + mCaptSize + REAGEX_SPLIT + state
                        + REAGEX_SPLIT + time;
            } else {
                logRecord = mFileString + REAGEX_SPLIT + mUploadFileSize + REAGEX_SPLIT + state
                        + REAGEX_SPLIT + time;
            }

            ZipFileUtil.createDirIfNotExist(USER_HISTORICAL_LOG_DIR);
            ZipFileUtil.writeLineFile(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE, logRecord);
        });
    }

    /**
     * get the Hiview logs except the latest one.
     */
    public void getRestLogs() {
        // Adds up to seven zip files from captlogs other than the current bundle, in the order
        // listFileInOrder returns. Each gets its size in whole MB followed by M, and state fail
        // until it is uploaded.
        File logDir = new File(UPLOAD_FILE_PATH);
        File[] logFiles = FeedbackLogUtils.listFileInOrder(logDir.listFiles());
        if (logFiles == null) {
            return;
        }
        for (File file : logFiles) {
            if (file.isFile() && (file.getName().endsWith(".zip"))
                    && !file.getName().equals(mFileString) && mFileNames.size() < 7) {
                HistoricalLogInfo logInfo = new HistoricalLogInfo();
                logInfo.setFileName(file.getName());
                logInfo.setSize(((int) file.length() >> BYTE_TO_MB) + "M");
                logInfo.setState("fail");
                mFileNames.add(logInfo);
            }
        }
    }

    private void uploadRestLogs() {
        // Uploads the mCount-th earlier zip immediately with a fresh callback list. Result 1
        // reports it and marks it pending; any other nonzero result reports the mapped failure.
        if (mFileNames.isEmpty()) {
            return;
        }
        mCallbacks = createCallbacks(mFileNames.size());
        HistoricalLogInfo logInfo = mFileNames.get(mCount);
        try {
            int result = mLogCollectManager.uploadLogFile(
                    logInfo.getFileName(),
                    1,
                    UPLOAD_NOW,
                    mCallbacks.get(mCount));
            Log.i(TAG, "result of restLog[" + mCount + "] from hiView is " + result);
            if (result == 0) {
                Log.i(TAG, "upload succeed");
            } else if (result == 1) {
                uploadRestLogState(logInfo.getFileName(),
                        FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB, FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB);
                mFileNames.get(mCount).setState("pending");
            } else {
                int logFeedBackFailReason = FeedbackLogUtils.transitionWebCode(result,
                        TRANSITION_CODE_TYPE_UPLOAD_LOG);
                uploadRestLogState(logInfo.getFileName(), FEED_BACK_LOG_FAIL_WEB,
                        logFeedBackFailReason);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException when uploadRestLogs");
        }
    }

    private List<IUploadLogCallback.Stub> createCallbacks(int size) {
        // Each callback reports success for the current entry. At the last index it writes all
        // states and shows success; before that it advances mCount and queues the next upload, so
        // the chain moves only when a callback completes.
        List<IUploadLogCallback.Stub> callbacks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            callbacks.add(new IUploadLogCallback.Stub() {
                @Override
                public void onProgress(int progress) throws RemoteException {
                    Log.i(TAG, "restlog " + mCount + " callback onprogress " + progress);
                }

                @Override
                public void onComplete(boolean result) throws RemoteException {
                    Log.i(TAG, "restlog " + mCount + " callback oncompleted");
                    if (result) {
                        uploadRestLogState(mFileNames.get(mCount).getFileName(),
                                FEED_BACK_LOG_SUCCESS_WEB, FEED_BACK_LOG_SUCCESS_WEB);
                        mFileNames.get(mCount).setState("success");
                    }
                    if (mCount == mCallbacks.size() - 1) {
                        Log.i(TAG, "All rest logs are uploaded done");
                        FeedbackLogUtils.updateLogFile(mFileNames, mExecutor);
                        mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
                    } else {
                        mCount++;
                        if (mCount < mCallbacks.size()) {
                            Message msgUploadRest = mTaskHandler.obtainMessage(MSG_UPLOAD_RESTLOG,
                                    UPLOAD_NOW);
                            mTaskHandler.sendMessage(msgUploadRest);
                        }
                    }
                }
            });
        }
        return callbacks;
    }

    public void setTestParams(String testFileNames, String testSize) {
        // Overwrites the bundle name and the size string.
        mFileString = testFileNames;
        mUploadFileSize = testSize;
    }

    public List<Object> getTestParams() {
        // Returns a list holding the number of entries in mFileNames.
        List<Object> backups = new ArrayList<>(INITIAL_CAPACITY);
        backups.add(mFileNames.size());
        return backups;
    }

    private void recordTransId() {
        // Stores the transaction ID under the bundle file name, and checkDetectDoingView reads it
        // back when an upload is resumed.
        if (mShare != null) {
            mShare.edit().putString(mFileString, mTransactionId).apply();
            Log.i(TAG, "record TransId when utill-wifi : "
                    + mTransactionId);
        }
    }

    private String getRecordTransId(String key) {
        // A missing key gives null, and without preferences the result is an empty string.
        String transId = STRING_EMPTY;
        if (mShare != null) {
            transId = mShare.getString(key, null);
            Log.i(TAG, "get RecordTransId " + key + " : " + transId);
        }
        return transId;
    }

    private void removeRecTransId() {
        // Removes that record after the upload is accepted.
        if (mShare != null) {
            mShare.edit().remove(mFileString).apply();
            Log.i(TAG, "pending log upload succed,"
                    + "remove record transid in sharedpreference ");
        }
    }

    /*
     * inner class
     * the no underline click span
     */
    private class NoUnderLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ViewUtils.getColorByAttrId(FeedbackLogActivity.this, android.R.attr.textColorLink));
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            ds.setTypeface(typeface);
            // Remove the default underline
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick");
            // Opens the log viewer with the bundle path and name, and sets mIsViewLog so the
            // extracted files are zipped back before attaching.
            if (view instanceof TextView && !mIsTextClick) {
                mIsTextClick = true;
                mIsViewLog = true;
                Intent intent = new Intent();
                intent.setClass(FeedbackLogActivity.this, LogViewActivity.class);
                intent.putExtra(LOG_PATH, mPathString);
                intent.putExtra(LOG_NAME, mFileString);
                FeedbackLogActivity.this.startSecurityActivity(intent);
                mIsTextClick = false;
            }
        }
    }

    /**
     * inner class
     * work handler to solve the file time-consuming task.
     */
    private class TaskHandler extends Handler {
        TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Worker tasks run one at a time in send order, so file writes, packing and remote
            // calls never overlap each other.
            switch (msg.what) {
                case MSG_WRITE_FILE:
                    FeedbackLogUtils.writeFile((msg.obj instanceof String) ? (String) msg.obj : STRING_EMPTY);
                    break;
                case MSG_OPEN_LOGSWITCH:
                    openLogSwitch();
                    break;
                case MSG_ADD_ATTACHMENT:
                    addAttachmentFile(mHandler);
                    break;
                case MSG_UPLOADLOG:
                    uploadFeedbackLogType();
                    // obj carries the upload mode that the caller chose.
                    if (msg.obj instanceof Integer) {
                        mUploadType = (Integer) msg.obj;
                    }
                    sendUploadLogCmd();
                    break;
                case MSG_CAPTURELOG:
                    sendCaptureLogCmd();
                    break;
                case MSG_UPLOAD_RESTLOG:
                    uploadFeedbackLogType();
                    uploadRestLogs();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * inner class
     * static handler for message to callback the dialog start
     */
    private static class FeedbackLogHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a finished activity alive. Messages
         * that arrive after the activity is collected are dropped.
         */
        WeakReference<FeedbackLogActivity> mActivity;

        FeedbackLogHandler(FeedbackLogActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedbackLogActivity apt = mActivity.get();
            if (apt == null) {
                return;
            }
            // Main-thread UI steps. Any code not listed here goes to dealHandleItem.
            switch (msg.what) {
                case FEEDBACK_CAPTURELOG:
                    apt.initCapture();
                    break;
                case FEEDBACK_UPLOADLOG:
                    apt.showUploadLog(msg);
                    break;
                case FEEDBACK_FAIL:
                    apt.showResultView(false);
                    break;
                case FEEDBACK_SUCCESS:
                    apt.showResultView(true);
                    break;
                case OPEN_LOGSWITCH_FAIL:
                    apt.notifyOpenSwitch(apt.mOpenSwitchResult, apt.mLogSwitchOpenFailReason,
                            null);
                    apt.showOpenFailView();
                    break;
                case CAPTURE_BEYONDTIME:
                    apt.doCaptureLogTimeOut();
                    break;
                case OBTAIN_TASK_TIME:
                    apt.showTaskTime();
                    break;
                case UPLOAD_BEYONGDTIME:
                    apt.showUploadTimeOutView();
                    break;
                case FEEDBACK_NO_NET_NOTICE:
                    apt.showNotNetworkView();
                    break;
                case FEEDBACK_WAIT_WIFI_UPLOADLOG:
                    apt.showSelectWifiView();
                    break;
                case STOP_ANIMATION:
                    apt.stopAnimation(0, 0);
                    break;
                default:
                    apt.dealHandleItem(msg.what);
                    break;
            }
        }
    }
}

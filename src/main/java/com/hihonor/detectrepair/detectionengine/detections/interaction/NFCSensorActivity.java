/*
 * Runs an interactive NFC hardware check and records its outcome through DetectResultSaverFactory.
 * A pool thread waits for the "com.android.nfc" process and a default adapter, then the main
 * thread switches NFC on by reflection and listens for adapter state broadcasts. Once the adapter
 * reports on, it enables foreground dispatch and shows a dialog whose button starts a 15-second
 * countdown. A tag delivered back through onNewIntent ends in state 2 and the timeout ends in
 * state 3, while a handler thread checks the hisee channel status and can turn either ending into
 * a hisee failure. saveDdtResultSaver maps the final state to result and fault codes, and onStop
 * writes back the NFC state read before the test.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.android.nfc.NfcAdapterCustEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.nfc.NfcAdapterEx;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

/**
 * SensorActivity for nfc
 *
 */
public class NFCSensorActivity extends SensorStyleBaseActivity {

    private static final String TAG = "NFCSensorActivity";

    /**
     * Boolean system property read in startTestNfc, with a default of false; only when it is true
     * is tag read/write enabled before the countdown starts.
     */
    private static final String SYSTEM_PROPERTIES_NFC_CARD_READER = "ro.config.nfc_cardreader";

    private static final String ENABLE = "enable";

    private static final String DISABLE = "disable";

    /**
     * Method and class names invoked reflectively through CompatUtils in setPositionImage to read
     * the antenna area string.
     */
    private static final String GET_NFC_INFO_METHOD = "getNfcInfo";

    private static final String GET_NXP_NFC_ADAPTER_METHOD = "getNxpNfcAdapter";

    private static final String GET_NFC_INFO_PARAMETER = "antenna_area";

    private static final String NXP_NFC_ADAPTER_CLASS = "com.nxp.nfc.NxpNfcAdapter";

    private static final String NFC_INFO_HISEE_CHANNEL_STATUS = "hisee_channel_status";

    private static final String STRING_ZERO = "0";

    private static final String STRING_ONE = "1";

    private static final String STRING_TWO = "2";

    private static final String STRING_THREE = "3";

    private static final String STRING_FOUR = "4";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    private static final int MS_PER_SEC = 1000;

    /**
     * Starting value of mTestTime; timeRunnable counts it down once per second.
     */
    private static final int TEST_TIMES = 15;

    /**
     * Delay before mStopDetectionRunnable ends the test, which is 15 * 1000 = 15000 ms.
     */
    private static final int DELAY_MILLIS_THOUSAND_FIFTEEN = 15 * MS_PER_SEC;

    /**
     * Delay before handleNfcStateChanged runs when NFC was already on and no state broadcast will
     * arrive.
     */
    private static final int DELAY_TWO_SECONDS = 2 * MS_PER_SEC;

    private static final double VALUE_HALF = 0.5;

    /**
     * Used both as top padding in pixels for mPositionArea and as the two format arguments of the
     * NFC notice string.
     */
    private static final int INDEX_FIVE = 5;

    private static final int INDEX_TEN = 10;

    private static final int INDEX_FIFTEEN = 15;

    /**
     * Number of hisee status queries in startTestHisee; every one of them must read "false" for
     * the check to fail.
     */
    private static final int HISEE_FAIL_THRESHOLD = 2;

    /**
     * Dimensions in dp that initExtra subtracts from half the screen height for the top frame, 48
     * + 24 = 72 dp.
     */
    private static final int ACTIONBAR_HEIGHT = 48;

    private static final int STATUS_HEIGHT = 24;

    private static final int REPAIR_MODE_USER_ID = 127;

    private static final String PRODUCT_NAME_SPLIT = "_|-";

    private static final String PRODUCT_NAME_JAZZ = "JAZZ";

    private static final String PRODUCT_NAME_CRR = "CRR";

    private static final String PRODUCT_NAME_KNIGHT = "KNIGHT";

    private static final String PRODUCT_NAME_NXT = "NXT";

    private static final String PRODUCT_NAME_MHA = "MHA";

    private static final String PRODUCT_NAME_LON = "LON";

    private static final String PRODUCT_NAME_FDR = "FDR";

    private static final String PRODUCT_NAME_MILAN = "MILAN";

    private static final String PRODUCT_NAME_CANNES = "CANNES";

    private static final String PRODUCT_NAME_DUKE = "DUKE";

    private static final String PRODUCT_NAME_STF = "STF";

    private static final String PRODUCT_NAME_VTR = "VTR";

    private static final String PRODUCT_NAME_VKY = "VKY";

    private static final String PRODUCT_NAME_NEXT = "NEXT";

    private static final double VERSION_P = 9.0;

    private static final int MSG_TEST_HISEE = 1;

    /**
     * Sleep in ms between polls in waitForProcessInDetectMode, with at most TIMEOUT_THIRTY_SECONDS
     * polls.
     */
    private static final int TIME_TO_WAIT_ADAPTER = 1000;

    private static final int TIMEOUT_THIRTY_SECONDS = 30;

    private NfcAdapter mNfcAdapter = null;

    private PendingIntent mPendingIntent = null;

    /**
     * Set after the first STATE_ON handling so the start dialog is shown at most once, even if
     * STATE_ON arrives more than once.
     */
    private boolean mIsShowDialog = false;

    private PackageManager mPackageManager;

    private TextView mTvSensorWait;

    private LinearLayout mWaitFrame;

    private View mMainFrame;

    /**
     * Seconds left in the countdown; timeRunnable decrements it and getSpannableStringBuilder
     * displays it minus one.
     */
    private int mTestTime = TEST_TIMES;

    /**
     * Set once mNfcReceiver is registered, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean mIsRegister = false;

    /**
     * Last adapter state, written by mNfcReceiver or by isOpenNfc and read by
     * handleNfcStateChanged on the main thread.
     */
    private int mNewState;

    private String mNfcInfoHiseeChannelStatusStr;

    /**
     * Created during field initialisation on the main thread, so everything posted here (timers,
     * state handling) runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Cleared by startTestHisee when every status query returns "false"; onNewIntent and the
     * timeout then report state 3 with the hisee flag.
     */
    private boolean mIsHiseeOpenSuccess = true;

    /**
     * Chooses the HISEE_FAIL branch in saveDdtResultFail; it is set only together with a hisee
     * failure.
     */
    private boolean mIsSaveHiseeTest = false;

    private HandlerThread hiseeHandlerThread;

    private Handler hiseeHandler;

    private boolean mIsResumed;

    private AlertDialog mDialog;

    /**
     * Result of isOpenNfc; false sends saveDdtResultFail to OPEN_FAIL unless the hisee flag is
     * already set.
     */
    private boolean mIsOpenSuccess;

    /**
     * NFC state captured in startTestOpenNfc and written back in onStop; it keeps the default
     * false if that capture never ran.
     */
    private boolean mIsOriginalState = false;

    /**
     * Timeout posted by startTestNfc 15 s after the dialog button is pressed; it is cancelled when
     * a tag arrives through onNewIntent. It switches NFC off and fails the test, and a failed
     * hisee check also sets the flag that makes the stored fault HISEE_FAIL.
     */
    private Runnable mStopDetectionRunnable = () -> {
        isDisableNfc();
        setState(3);
        if (!mIsHiseeOpenSuccess) {
            mIsSaveHiseeTest = true;
            setState(3);
        }
    };

    @Override
    protected void setView() {
        setContentView(R.layout.dt_mmi_nfc_sensor_layout);
    }

    @Override
    protected void setRingBorder() {
        BorderUiUtils.setRingArea(findViewById(R.id.ll_wait_frame), this);
        BorderUiUtils.setRingArea(findViewById(R.id.position_area), this);
        BorderUiUtils.setRingArea(findViewById(R.id.ll_sensor_button), this);
        BorderUiUtils.setRingArea(findViewById(R.id.ll_main_frame), this);
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * Refreshes the countdown text every second and reschedules itself until mTestTime reaches 0.
     * onNewIntent and onDestroy remove it earlier.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows mTestTime - 1 before decrementing: the first run at 1 s with mTestTime 15
            // shows 14, and the fifteenth run shows 0, leaves mTestTime at 0 and stops
            // rescheduling.
            if ((mTestTime - 1) >= 0) {
                mSensorNotice.setText(getSpannableStringBuilder());
            }
            mTestTime -= 1;
            if (mTestTime > 0) {
                mHandler.postDelayed(timeRunnable, MS_PER_SEC);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        // Both fields stay null until handleAfterProcessRunning runs, so a resume during the
        // initial wait skips foreground dispatch.
        if (mNfcAdapter != null && mPendingIntent != null && mNfcAdapter.isEnabled()) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        // Foreground dispatch may only stay enabled while the activity is resumed. It is released
        // here and re-enabled in onResume, or through handleNfcStateChanged when mIsResumed is true.
        if (NfcAdapter.getDefaultAdapter(this) != null) {
            NfcAdapter.getDefaultAdapter(this).disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Stops the countdown so it does not touch views after destruction; unregistering can
        // throw if the receiver is already gone, and that is only logged.
        mHandler.removeCallbacks(timeRunnable);
        if (mIsRegister) {
            try {
                unregisterReceiver(mNfcReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unregisterReceiver exception");
            }
        }
        // Stops the hisee handler thread created by initHiseeHandler.
        ResourceReleaseUtils.releaseHandlerThread(hiseeHandlerThread, hiseeHandler);
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        // Puts NFC back to the state captured before the test switched it on.
        SystemOriginalState.setNfcState(mContext, mIsOriginalState);
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }
    @Override
    protected void onNewIntent(Intent mNewIntent) {
        super.onNewIntent(mNewIntent);
        // Foreground dispatch sends a detected tag here because the PendingIntent targets this
        // activity with FLAG_ACTIVITY_SINGLE_TOP. The timeout and countdown are cancelled first so
        // the timeout cannot later overwrite the state with 3.
        mHandler.removeCallbacks(mStopDetectionRunnable);
        mHandler.removeCallbacks(timeRunnable);
        isDisableNfc();
        // A failed hisee check outweighs a successful tag read, so the test still ends in state 3
        // with the hisee flag set.
        if (!mIsHiseeOpenSuccess) {
            mIsSaveHiseeTest = true;
            setState(3);
        } else {
            setState(2);
        }
    }

    private void setOpenSuccessView() {
        setSensorContent(R.drawable.dt_mmi_nfc, R.string.dt_mmi_nfc_desc);
        // The notice string gets 5 and 15 as its format arguments; the wait frame is then replaced
        // by the main frame that onDetectReady hid.
        mSensorNotice.setText(mContext.getString(R.string.dt_mmi_nfc_notice, INDEX_FIVE, INDEX_FIFTEEN));
        mSensorImage.setVisibility(View.VISIBLE);
        mWaitFrame.setVisibility(View.GONE);
        mMainFrame.setVisibility(View.VISIBLE);
    }

    private void handleNfcStateChanged() {
        Log.i(TAG, "handleNfcStateChanged, mNewState:" + mNewState);
        // Only STATE_ON does anything; other states, including the STATE_OFF default from a
        // broadcast with no extra, are only logged.
        switch (mNewState) {
            case NfcAdapter.STATE_ON:
                if (NullUtil.isNull(mNfcAdapter)) {
                    Log.e(TAG, "mNfcAdapter is null");
                    return;
                }
                // Foreground dispatch may only be enabled while resumed; in that case this event
                // returns early, without switching the view or showing the dialog.
                if (!mIsResumed) {
                    Log.i(TAG, "activity is not resumed, will not enable foreground dispatch");
                    return;
                }
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
                setOpenSuccessView();
                // The dialog's positive button calls startTestNfc, so the countdown starts only
                // after the user confirms.
                if (!mIsShowDialog) {
                    if (!NullUtil.isNull(mDialog) && !isFinishing()) {
                        mDialog.show();
                    }
                    mIsShowDialog = true;
                }
                break;
            default:
                Log.i(TAG, "default State:" + mNewState);
                break;
        }
    }
    @Override
    protected void initExtra() {
        findViewById();
        RelativeLayout vRingTopFrame = findViewById(R.id.rl_top_frame);
        if (vRingTopFrame != null) {
            ViewGroup.LayoutParams mRingTopFrameParams = vRingTopFrame.getLayoutParams();
            // Top frame height is half the screen minus 72 dp; on a 2400 px screen at density 3
            // that is 1200 - 216 = 984 px.
            mRingTopFrameParams.height = (int) (Utils.getScreenHeight(this) * VALUE_HALF
                - Utils.dip2px(getApplicationContext(), ACTIONBAR_HEIGHT + STATUS_HEIGHT));
            vRingTopFrame.setLayoutParams(mRingTopFrameParams);
        }
        // A device without the NFC feature goes straight to state -1, which saveDdtResultUndetect
        // records.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            Log.e(TAG, "do not have nfc feature");
            setState(-1);
            return;
        }
        if (getSystemService(Context.ACTIVITY_SERVICE) == null) {
            Log.e(TAG, "getSystemService is null");
            return;
        }
        if (getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager) {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Polling sleeps for up to about 30 s, so it runs on the thread pool instead of the UI
            // thread.
            ThreadPoolManager.getInstance().execute(() ->
                    waitForProcessInDetectMode(mActivityManager));
        } else {
            Log.e(TAG, "getActivityManager error");
        }
    }

    private void handleAfterProcessRunning() {
        // The PendingIntent reopens this same activity with SINGLE_TOP, so tags reach the running
        // instance through onNewIntent instead of creating a new one.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE);
        // mNfcAdapter is still null if the wait in waitForProcessInDetectMode ran out.
        if (NullUtil.isNull(mNfcAdapter)) {
            setState(-1);
            return;
        }
        if (CommonUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            setState(-1);
        } else {
            // The dialog must exist before startTestOpenNfc, because isOpenNfc can post
            // handleNfcStateChanged, which shows mDialog.
            createDialog();
            interceptDialogKeyEvent(mDialog);
            startTestOpenNfc();
            initHiseeHandler();
            // The hisee status check runs on its own thread, alongside the NFC open and tag test.
            Message mTestHiSeeMessage = hiseeHandler.obtainMessage(MSG_TEST_HISEE);
            hiseeHandler.sendMessage(mTestHiSeeMessage);
        }
    }

    private void initHiseeHandler() {
        // The thread and handler are created only once and are released together in onDestroy.
        if (hiseeHandlerThread == null) {
            hiseeHandlerThread = new HandlerThread(getClass().getSimpleName());
            hiseeHandlerThread.start();
            hiseeHandler = new ServiceHandler(hiseeHandlerThread.getLooper());
        }
    }

    private void findViewById() {
        mTvSensorWait = findViewById(R.id.tv_sensor_wait);
        mWaitFrame = findViewById(R.id.ll_wait_frame);
        mMainFrame = findViewById(R.id.ll_main_frame);
    }

    private void waitForProcessInDetectMode(ActivityManager activityManager) {
        // Polls once per second for at most 30 times and stops early once the process is listed
        // and a default adapter is returned. An interrupt is only logged and polling continues.
        for (int waitTime = 0; waitTime < TIMEOUT_THIRTY_SECONDS; waitTime++) {
            if (isProcessRunning(activityManager, "com.android.nfc")) {
                mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
                if (mNfcAdapter != null) {
                    break;
                }
            }
            try {
                Thread.sleep(TIME_TO_WAIT_ADAPTER);
            } catch (InterruptedException e) {
                Log.e(TAG, "exception occured while sleep to wait for adapter");
            }
        }
        // Always hands over to the main thread, whether or not an adapter was found;
        // handleAfterProcessRunning checks for null.
        mHandler.post(() -> handleAfterProcessRunning());
    }

    /**
     * Returns true only when a running process has exactly this name; a null manager or a null
     * process list gives false.
     */
    private static boolean isProcessRunning(ActivityManager activityManager, String processName) {
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                if (TextUtils.equals(appProcess.processName, processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void createDialog() {
        DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is the only button on the dialog; pressing it starts the timed tag test.
                startTestNfc();
            }
        };

        mDialog = new AlertDialog.Builder(this).setMessage(R.string.dt_mmi_nfc_ask_force).setPositiveButton(R.string
            .dt_mmi_nfc_start, mClickListener).create();
    }

    private void startTestNfc() {
        if (SystemPropertiesEx.getBoolean(SYSTEM_PROPERTIES_NFC_CARD_READER, false)) {
            Log.i(TAG, "start to Test NFC Open");
            try {
                // Runs only when the card-reader property is true; an IllegalArgumentException is
                // logged and the test goes on.
                NfcAdapterCustEx.enableTagRw(this);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "NfcAdapter enableTagRw error");
            }
        }
        Log.i(TAG, "checkScreenIsLocked" + CommonUtils.checkScreenIsLocked(mContext));
        setPositionImage();
        // Timeout and countdown both start now; the countdown ticks each second and the timeout
        // fires at 15 s.
        mHandler.postDelayed(mStopDetectionRunnable, DELAY_MILLIS_THOUSAND_FIFTEEN);
        mHandler.postDelayed(timeRunnable, MS_PER_SEC);
    }

    private void setPositionImage() {
        // The antenna area is read reflectively; an exception or a non-String result leaves it
        // null, and the product-name fallback is used.
        String mAntennaArea = null;
        try {
            Object mNxpNfcAdapter =
                CompatUtils.invokeMethod(GET_NXP_NFC_ADAPTER_METHOD, NXP_NFC_ADAPTER_CLASS, mNfcAdapter);
            Object mNfcInfo = CompatUtils.invokeMethod(GET_NFC_INFO_METHOD, mNxpNfcAdapter, GET_NFC_INFO_PARAMETER);
            if (mNfcInfo instanceof String) {
                mAntennaArea = (String) mNfcInfo;
            }
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "Fail to getNfcInfo!");
        }
        if (!TextUtils.isEmpty(mAntennaArea)) {
            int position = -1;
            // The area string maps to a position and then to a top padding in pixels. For example
            // "2" becomes position 3 and 15 px, and "3" becomes position 4 and 0 px. Any other
            // string gives -1 and uses the product-name fallback.
            switch (mAntennaArea) {
                case STRING_ZERO:
                    position = 0;
                    break;
                case STRING_ONE:
                    position = 1;
                    break;
                case STRING_TWO:
                    position = 3;
                    break;
                case STRING_THREE:
                    position = 4;
                    break;
                case STRING_FOUR:
                    position = 2;
                    break;
                default:
                    break;
            }
            switch (position) {
                case 0:
                    mPositionArea.setPadding(0, INDEX_FIVE, 0, 0);
                    break;
                case 1:
                    mPositionArea.setPadding(0, INDEX_TEN, 0, 0);
                    break;
                case 2:
                    mPositionArea.setPadding(0, INDEX_TEN, 0, 0);
                    break;
                case 3:
                    mPositionArea.setPadding(0, INDEX_FIFTEEN, 0, 0);
                    break;
                case 4:
                    mPositionArea.setPadding(0, 0, 0, 0);
                    break;
                default:
                    setProductNameImg();
                    break;
            }
        } else {
            setProductNameImg();
        }
    }

    private void setProductNameImg() {
        // An empty or missing name leaves the padding unchanged, as does a name that matches
        // neither list.
        String mProductName = getProductName().orElse(null);
        if (TextUtils.isEmpty(mProductName)) {
            return;
        }
        Log.i(TAG, "vProductName:" + mProductName);
        if (PRODUCT_NAME_JAZZ.equalsIgnoreCase(mProductName) || PRODUCT_NAME_CRR.equalsIgnoreCase(mProductName)
            || PRODUCT_NAME_KNIGHT.equalsIgnoreCase(mProductName)) {
            mPositionArea.setPadding(0, INDEX_FIFTEEN, 0, 0);
        } else if (isCasedProductName(mProductName)) {
            mPositionArea.setPadding(0, 0, 0, 0);
        } else {
            Log.i(TAG, "product not match");
        }
    }

    private boolean isCasedProductName(String productName) {
        // Matches the first product-name token against this list without regard to case; a match
        // means zero top padding.
        return productName.equalsIgnoreCase(PRODUCT_NAME_NEXT) || productName.equalsIgnoreCase(PRODUCT_NAME_NXT)
            || productName.equalsIgnoreCase(PRODUCT_NAME_MHA) || productName.equalsIgnoreCase(PRODUCT_NAME_LON)
            || productName.equalsIgnoreCase(PRODUCT_NAME_FDR) || productName.equalsIgnoreCase(PRODUCT_NAME_MILAN)
            || productName.equalsIgnoreCase(PRODUCT_NAME_CANNES) || productName.equalsIgnoreCase(PRODUCT_NAME_DUKE)
            || productName.equalsIgnoreCase(PRODUCT_NAME_STF) || productName.equalsIgnoreCase(PRODUCT_NAME_VTR)
            || productName.equalsIgnoreCase(PRODUCT_NAME_VKY);
    }

    private Optional<String> getProductName() {
        // Splits on underscore or hyphen and keeps the first token, so "ABC_L29" gives "ABC". An
        // empty property gives an empty token, which setProductNameImg ignores.
        String[] mProductNames = Utils.getRoProductName().split(PRODUCT_NAME_SPLIT);
        if (!NullUtil.isNull(mProductNames)) {
            return Optional.ofNullable(mProductNames[0]);
        }
        return Optional.empty();
    }

    private void startTestOpenNfc() {
        Log.i(TAG, "start test open NFC");
        // The original state must be captured before NFC is switched on, so that onStop can
        // restore it.
        mIsOriginalState = SystemOriginalState.getNfcState(mContext);
        IntentFilter mNfcFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        // The receiver is registered before NFC is switched on so the resulting STATE_ON broadcast
        // is not missed.
        registerReceiver(mNfcReceiver, mNfcFilter);
        mIsRegister = true;
        mIsOpenSuccess = isOpenNfc();
        // Failing to switch NFC on ends the test at once in state 3, with mIsOpenSuccess false.
        if (!mIsOpenSuccess) {
            setState(3);
        }
    }

    private boolean isOpenNfc() {
        Log.i(TAG, "start to open Nfc");
        // If NFC is off, success depends on the reflective enable call, and the later broadcast
        // drives the UI. If NFC is already on, no broadcast will come, so STATE_ON is set by hand
        // and handled after 2 s.
        if (!mNfcAdapter.isEnabled()) {
            if (!isEnableNfc()) {
                return false;
            }
        } else {
            mNewState = NfcAdapter.STATE_ON;
            mHandler.postDelayed(() -> handleNfcStateChanged(), DELAY_TWO_SECONDS);
        }
        return true;
    }

    /**
     * Returns false when NfcAdapter has no "enable" method, or when the invocation throws an
     * access or target exception.
     */
    private boolean isEnableNfc() {
        boolean isEnabled = false;
        try {
            Method mEnableMethod = CompatUtils.getMethod(NfcAdapter.class, ENABLE).orElse(null);
            if (mEnableMethod != null) {
                isEnabled = (boolean) mEnableMethod.invoke(mNfcAdapter);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "enable nfc error");
        }
        return isEnabled;
    }

    /**
     * Same reflective pattern with "disable"; callers ignore the result.
     */
    private boolean isDisableNfc() {
        boolean isDisabled = false;
        try {
            Method mEnableMethod = CompatUtils.getMethod(NfcAdapter.class, DISABLE).orElse(null);
            if (mEnableMethod != null) {
                isDisabled = (boolean) mEnableMethod.invoke(mNfcAdapter);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, " disable nfc error");
        }
        return isDisabled;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_nfc_test;
    }

    @Override
    protected void startDetect() {}

    @Override
    protected void stopDetect() {}

    @Override
    protected void onDetectReady() {
        // Shows the progress bar and wait frame, and hides the main frame until setOpenSuccessView
        // swaps them.
        mProgressBar.setVisibility(View.VISIBLE);
        mSensorButtonFrame.setVisibility(View.GONE);
        mSensorImage.setVisibility(View.INVISIBLE);
        mWaitFrame.setVisibility(View.VISIBLE);
        mMainFrame.setVisibility(View.GONE);
        mTvSensorWait.setText(R.string.dt_mmi_nfc_ready);
    }

    private final BroadcastReceiver mNfcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NullUtil.isNull(intent)) {
                Log.e(TAG, "intent is null");
                return;
            }
            String mAction = intent.getAction();
            Log.i(TAG, "action: " + mAction);
            if (NullUtil.isNull(mAction)) {
                Log.e(TAG, "action is null");
                return;
            }
            if (mAction.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                // A missing extra defaults to STATE_OFF, which handleNfcStateChanged ignores;
                // handling is posted to the main thread.
                mNewState = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                Log.i(TAG, "mNewState: " + mNewState);
                mHandler.post(() -> handleNfcStateChanged());
            } else {
                Log.i(TAG, "not to deal with this action");
            }
        }
    };

    private void saveDdtResultUndetect() {
        // Below Lollipop, and also on later versions unless repair mode is on with the NFC feature
        // present, the module is saved as NOT_EXISTS with the same fault id. In repair mode with
        // the feature, only a different fault id is recorded.
        if (CommonUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("nfc", -1);
            ModuleInfo.save(new ModuleInfo(null, "nfc", "NOT_EXISTS"));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultId("nfc", "832001001", 3);
        } else {
            mPackageManager = mContext.getPackageManager();
            if ("true".equals(CommonUtils.getRepairMode()) && mPackageManager != null
                && mPackageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId("nfc", "832001006", 3);
            } else {
                Log.i(TAG, "ERROR CODE : INSTRUMENTS_NFC_ADAPTER_NULL");
                ModuleInfo.save(new ModuleInfo(null, "nfc", "NOT_EXISTS"));
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId("nfc", "832001001", 3);
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("nfc", -1);
        }
    }

    private void saveDdtResultFail() {
        // Example: NFC failed to open and the hisee check also failed, so mIsSaveHiseeTest is
        // true, this branch is skipped and the HISEE_FAIL branch records the fault. NFC opened and
        // the hisee check passed but no tag arrived within 15 s, so the last branch is used.
        if (!mIsOpenSuccess && !mIsSaveHiseeTest) {
            Log.i(TAG, "ERROR CODE : INSTRUMENTS_NFC_OPEN_FAIL");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("nfc", 1);
            ModuleInfo.save(new ModuleInfo(null, "nfc", "OPEN_FAIL"));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("nfc", "832001007",
                "532001007", 1);
        } else if (!mIsHiseeOpenSuccess && mIsSaveHiseeTest) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("nfc", 1);
            ModuleInfo.save(new ModuleInfo(null, "nfc", "HISEE_FAIL"));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("nfc", "832001010",
                "532001010", 1);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("nfc", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("nfc", "832001008",
                "532001008", 1);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        // State 2 stores result 0 for "nfc", state 3 goes through saveDdtResultFail and state -1
        // through saveDdtResultUndetect; any other state stores nothing.
        switch (mState) {
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("nfc", 0);
                break;
            case 3:
                saveDdtResultFail();
                break;
            case -1:
                saveDdtResultUndetect();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initDdtResultSaver() {}

    /**
     * check if support force fail operation
     *
     * @return boolean is support force fail
     */
    @Override
    protected boolean isSupportForceFail() {
        return true;
    }

    /**
     * Runs on the hisee handler thread. It fails only when every one of the HISEE_FAIL_THRESHOLD
     * queries returns "false"; an exception partway leaves the count short, so the check counts as
     * passed. If NFC never opened, it sets state 3 itself, because no timeout or tag will follow.
     * Otherwise the cleared flag is applied later by onNewIntent or mStopDetectionRunnable.
     */
    private void startTestHisee() {
        Log.i(TAG, "start to Test Hisee");
        if (mNfcAdapter == null) {
            Log.i(TAG, "There is no NfcAdapter.");
            return;
        }
        int mStatusFailedCount = 0;
        NfcAdapterEx nfcAdapterEx;
        try {
            nfcAdapterEx = NfcAdapterEx.getNfcAdapterEx(mNfcAdapter);
            if (nfcAdapterEx == null) {
                Log.e(TAG, "Can not get nfcAdapterEx.");
                return;
            }
            for (int i = 0; i < HISEE_FAIL_THRESHOLD; i++) {
                if (FALSE.equals(nfcAdapterEx.getNfcInfo(NFC_INFO_HISEE_CHANNEL_STATUS))) {
                    mStatusFailedCount++;
                }
            }
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "NfcAdapterEx get fail, unsupported");
        } catch (IOException e) {
            Log.e(TAG, "NfcAdapterEx get io fail");
        }
        Log.i(TAG, "Hisee interface output: " + mNfcInfoHiseeChannelStatusStr);
        if (mStatusFailedCount == HISEE_FAIL_THRESHOLD) {
            mIsHiseeOpenSuccess = false;
            if (!mIsOpenSuccess) {
                mIsSaveHiseeTest = true;
                setState(3);
                Log.i(TAG, "Transmit HISEE result");
            }
        }
    }

    private SpannableStringBuilder getSpannableStringBuilder() {
        // Builds the countdown text for mTestTime - 1, for example 14, and picks the plural form
        // by that count. The formatted number is then coloured inside the text.
        int testTime = mTestTime - 1;
        String mPlurals = getResources().getQuantityString(R.plurals.dt_mmi_nfc_test_countdown,
            testTime, testTime);
        String mNumber = getResources().getString(R.string.dt_number, testTime);
        int mStart = mPlurals.indexOf(mNumber);
        int mEnd = mStart + mNumber.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(mPlurals);
        Drawable mDrawable = getResources().getDrawable(R.drawable.attr_text_color_secondary_activated,
                    getTheme());
        // The colour is applied only when the drawable is a ColorDrawable and the number was
        // found; indexOf returns -1 when it is absent, and the bounds check then skips the span.
        if (mDrawable instanceof ColorDrawable) {
            int mColor = ((ColorDrawable) mDrawable).getColor();
            if (mStart >= 0 && mEnd <= mPlurals.length()) {
                builder.setSpan(new ForegroundColorSpan(mColor), mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return builder;
    }

    /**
     * Runs startTestHisee on the HandlerThread looper it is given, keeping the status queries off
     * the UI thread; other message codes are ignored.
     */
    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TEST_HISEE) {
                startTestHisee();
            }
        }

    }
}

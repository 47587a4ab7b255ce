/*
 * Shows the start screen of field diagnosis, with four numbered precaution notes and a start
 * button that stays disabled until background loading has finished. At creation a dedicated thread
 * unpacks the fault-tree file and asks CalibrationLoader for calibration items. The loader
 * callback stores the items and posts SET_BUTTON_ENDABLED to UiHandler, which enables the button
 * on the UI thread. A click disables the button again and branches. With no calibration items it
 * opens FieldDetectActivity and finishes; otherwise it opens CalibrationActivity for a result and
 * starts the test when that activity returns. While shown, the screen is kept on at full
 * brightness, navigation is hidden and several hardware keys are swallowed.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationInfo;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.ShapeScreenUtil;
import com.hihonor.detectrepair.detectionengine.utils.MmiTestHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.FieldDetectActivity;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.ApkUtil;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.WifiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Entrance of detection
 * Show the start detection interface
 *
 */
@SuppressLint("StringFormatInvalid")
@RequiresApi(api = Build.VERSION_CODES.N)
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";

    private static final String WAKELOCK_TAG = TAG + ":bright";

    /**
     * Timeout in milliseconds handed to WakeLock.acquire in awakeScreen.
     */
    private static final int ACQUIRE_TIMEOUT = 5000;

    /**
     * Message.what value that UiHandler treats as the signal that loading finished and the detect
     * button may be enabled.
     */
    private static final int SET_BUTTON_ENDABLED = 0;

    private Context mContext;

    private Button mDetectButton;

    /**
     * Holds only the detect button; the same list is passed to ViewUtils for minimum width and to
     * FoldScreenUtils whenever the configuration changes.
     */
    private List<Button> mVerticalButtons;

    // The calibration item need to be tested
    private List<CalibrationInfo> mCalibrationItems;

    // Set when calibration has been started
    private boolean mIsStartTest = false;

    /**
     * Recorded on click and sent as the "ddt_test_start_time" extra; after calibration the same
     * value is reused, so the reported start time includes calibration time.
     */
    private long mStartTime;

    /**
     * Built while the activity is constructed, so the no-argument Handler binds to that thread's
     * looper and handleMessage runs on the UI thread.
     */
    private UiHandler mUiHandler = new UiHandler(this);

    /**
     * Order numbers passed as format arguments, so each precaution string receives its own
     * position, 1 to 4.
     */
    private static final int NOTE_ORDER_ONE = 1;

    private static final int NOTE_ORDER_TWO = 2;

    private static final int NOTE_ORDER_THREE = 3;

    private static final int NOTE_ORDER_FOUR = 4;

    private static final int PERCENT_ONE_HUNDRED = 100;

    // battery is fine above 90 percent
    private static final int BATTERY_RESET_THRESHOLD = 90;

    private static final int WINDOW_FLAG = 0x10000000;

    /**
     * Initial capacity matching the single button that init adds.
     */
    private static final int BUTTON_LIST_SIZE = 1;

    /**
     * run() is replaced, so this thread does the one-off loading instead of running a message
     * loop. It reads mContext, so it must be started only after init has set that field, as
     * onCreate does.
     */
    private HandlerThread mSendMsgThread = new HandlerThread(TAG) {
        @Override
        public void run() {
            Log.i(TAG, "begin decryFaultfile");
            final FaultTreeInstance faultTreeInstance = FaultTreeInstance.getInstance(mContext);
            // Decrypt and unzip the fault-tree file
            faultTreeInstance.unzipFaultTreeFile();
            Log.i(TAG, "end decryFaultfile");
            // Get Calibration Item and Start Detection
            CalibrationLoader.getInstance().getAllCalibrationItem(SplashActivity.this, calibrationInfos -> {
                mCalibrationItems = calibrationInfos;
                mUiHandler.sendMessage(mUiHandler.obtainMessage(SET_BUTTON_ENDABLED));
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.resetDefaultLanguage(this);
        setContentView(R.layout.field_activity_splash);
        initActionBar();
        // init must run before mSendMsgThread.start() on the following lines, because the thread
        // reads mContext, which init assigns.
        init();
        initSystemFirstly();
        resetCoulometer();
        mSendMsgThread.start();
        ApkUtil.initUitl(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DetectHelper.setFullBrightness(this);
        awakeScreen();
        // Cleared each time the activity returns to the foreground; only startTestOrCalibration
        // sets it, when calibration is launched.
        mIsStartTest = false;
        DetectHelper.setStatusBarStatus(this, 65536);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the button row width for the new configuration, for example after a fold
        // state change.
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.ll_detect_button), mVerticalButtons);
    }

    /**
     * Runs only during final test. Capacity is chargeFull * 100 / modified design capacity, with
     * integer division. For example, 2600 * 100 / 3000 = 86, which is below 90, so "hidl 1" is
     * written to the power calibration reset node. A modified design capacity of 0 skips the
     * division and takes the no-reset branch.
     */
    private void resetCoulometer() {
        if (DetectHelper.isFinalTest()) {
            final int chargeFullDesign = BatteryCheck.chargeFullDesign();
            final int chargeFullDesignModify = BatteryCheck.modifyFullDesign(chargeFullDesign);
            final int chargeFull = BatteryCheck.chargeFull();
            //battery is fine above 90 percent
            if (chargeFullDesignModify != 0 && (chargeFull * PERCENT_ONE_HUNDRED) / chargeFullDesignModify
                    < BATTERY_RESET_THRESHOLD) {
                Log.i(TAG, "battery is lower than 90");
                Utils.isWriteStrIntoFile("hidl 1", "/sys/class/hw_power/power_cali/reset");
            } else {
                Log.i(TAG, "no need to reset coulometer");
            }
        }
    }

    /**
     * Acts only when the screen is off. ACQUIRE_CAUSES_WAKEUP makes the acquire itself turn the
     * screen on, and the lock is released right after.
     */
    private void awakeScreen() {
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && !powerManager.isScreenOn()) {
            final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKELOCK_TAG);
            wakeLock.acquire(ACQUIRE_TIMEOUT);
            wakeLock.release();
        }
    }

    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "actionBar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(getTitle());
    }

    /**
     * The button is briefly enabled and given its listener, then disabled below. It stays disabled
     * until UiHandler gets SET_BUTTON_ENDABLED.
     */
    private void init() {
        mContext = this.getApplicationContext();
        mDetectButton = findViewById(R.id.detect_button);
        // start field-diagnosis button
        mDetectButton.setEnabled(true);
        mVerticalButtons = new ArrayList<>(BUTTON_LIST_SIZE);
        mVerticalButtons.add(mDetectButton);
        ViewUtils.setButtonMinWidth(mVerticalButtons);
        mDetectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling on click blocks a second tap from launching a second test or
                // calibration.
                mDetectButton.setEnabled(false);
                startTestOrCalibration();
            }
        });
        mDetectButton.setEnabled(false);
        Log.i(TAG, "set mDetectButton unenable");
        ((TextView) findViewById(R.id.note_one)).setText(
                getResources().getString(R.string.field_hw_precautions_one, NOTE_ORDER_ONE));
        ((TextView) findViewById(R.id.note_two)).setText(
                getResources().getString(R.string.field_hw_precautions_two, NOTE_ORDER_TWO));
        ((TextView) findViewById(R.id.note_three)).setText(
                getResources().getString(R.string.field_hw_precautions_three, NOTE_ORDER_THREE));
        ((TextView) findViewById(R.id.note_four)).setText(
                getResources().getString(R.string.field_hw_precautions_four, NOTE_ORDER_FOUR));
        addWindowFlags();
        WifiUtils.getInstance(mContext).closeWaitingActivity();
        hideNavigation();
    }

    private void initSystemFirstly() {
        Utils.startNfcServiceBroadcast(mContext);
    }

    /**
     * When there is no window, only the error is logged and none of the flags below are applied.
     */
    private void addWindowFlags() {
        final Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "ERROR CODE : KEY_ACTIVITY_WINDOW_NULL");
        } else {
            MmiTestHelper.handleKeyEvent(window);
            // Turn the screen on and keep it on
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WINDOW_FLAG);
            DetectHelper.addHwWindowFlag(window);
        }
    }

    /**
     * mStartTime is taken before branching, so both paths share one start time. When
     * NullUtil.isNull reports the item list as null, calibration is skipped and the test starts
     * directly.
     */
    private void startTestOrCalibration() {
        ShapeScreenUtil.setDeviceStatus(this);
        mStartTime = System.currentTimeMillis();
        if (NullUtil.isNull(mCalibrationItems)) {
            startTest();
        } else {
            startCalibration();
            mIsStartTest = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_POWER:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "back to splash:" + requestCode + " - " + resultCode);
        if (requestCode == 818005070) {
            startTest();
        }
    }

    /**
     * The calibration result saver is reset only outside final test. finish() removes this screen
     * after the launch. If the launch fails, the screen stays with the button still disabled.
     */
    private void startTest() {
        if (!DetectHelper.isFinalTest()) {
            CalibrationResultSaver.resetResultSaver();
        }
        try {
            final Intent intent = new Intent(SplashActivity.this, FieldDetectActivity.class);
            intent.putExtra("ddt_test_start_time", mStartTime);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    private void startCalibration() {
        try {
            final Intent intent = new Intent(SplashActivity.this, CalibrationActivity.class);
            // The request code must match the one checked in onActivityResult, or the test will
            // not start after calibration.
            startActivityForResult(intent, 818005070);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the setStatusBarStatus call in onResume, so that change applies only while
        // the activity is in the foreground.
        DetectHelper.setStatusBarStatus(this, 0);
    }

    /**
     * Static and holding a weak reference, so a queued message does not keep a finished activity
     * alive; messages that arrive after collection are dropped.
     */
    private static class UiHandler extends Handler {
        private WeakReference<SplashActivity> mReference;

        private UiHandler(SplashActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final SplashActivity activity = mReference.get();
            if (activity == null) {
                Log.e(TAG, "UiHandler WeakReference null");
                return;
            }
            switch (message.what) {
                case SET_BUTTON_ENDABLED:
                    Log.i(TAG, "set mDetectButton enable");
                    activity.mDetectButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * IMMERSIVE keeps the navigation bar hidden during interaction until the user swipes from the
     * screen edge.
     */
    protected void hideNavigation() {
        getWindow()
            .getDecorView()
            .setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide the navigation bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}

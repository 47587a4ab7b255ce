/*
 * Hosts one detection page and sets up its window, keys and returned results according to how it
 * was launched. getExtraInformation turns the launch extras into mDetectFlag: 0 for a self test, 1
 * for a remote or side test, 2 for a ddt test. It also reads the interaction list and the detect
 * mode. Most later decisions branch on that flag: orientation, window flags, key handling, gesture
 * navigation and the back confirmation. Results go through setResultForBack, which maps a
 * detection state to a result code. When a jobId extra is present, callBackSupportService also
 * reports the outcome as a local broadcast and finishes the activity.
 */
package com.hihonor.diagnosis.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.R;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.CommonUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonbase.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.MmiTestHelper;
import com.hihonor.hwdetectrepair.commonbase.utils.PhoneInfoUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.ViewUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class DetectBaseActivity extends Activity {
    /**
     * result code for a cancelled detection.
     */
    protected static final int RESULT_CANCEL = -3;

    private static final String ACTION_BROAD_CAST_RESULT = "com.hihonor.hwdetectrepair.manual_detect_result";
    /**
     * Passed to Utils.isOverEmuiVersion in addWindowFlagInternal; it gates the reflective key-flag
     * lookup.
     */
    private static final int BUILD_VERSION_O = 6;
    private static final String CANCEL = "cancel";
    private static final String CLASS_NAME_ABS_LAYOUT_PARAMS = "android.view.AbsLayoutParams";
    private static final String CLASS_NAME_HW_WINDOW_MANAGER = "com.huawei.android.view.HwWindowManager";
    private static final String DESTROY_ACTIVITY_ACTION = "destroyActivity";
    private static final String DESTROY_DIAGNOSIS_ACTIVITY = "destroy_result";
    private static final String FAIL = "fail";
    private static final String FALSE = "false";
    private static final String FINGER_CHECK_ACTIVITY = "FingerCheckActivity";
    private static final String FINGER_CHECK_SELFDETECT_ACTIVITY = "FingerCheckSelfDetectActivity";
    private static final String FINGER_PRINT_ACTIVITY = "FingerPrintActivity";
    private static final String FORCE_MIN_NAVIGATION_BAR = "forceMinNavigationBar";
    /**
     * Values for each screen edge given to the reflective setGestureNavMode call in
     * initGestureNavigation.
     */
    private static final int GESTURE_NAV_MODE_DEFAULT = 0;
    private static final int GESTURE_NAV_MODE_FORCE_DISABLE = 2;
    private static final int GESTURE_NAV_MODE_FORCE_ENABLE = 1;
    /**
     * Compared with CommonUtils.getEmuiVersion; on lower versions gesture navigation is left
     * untouched.
     */
    private static final double GESTURE_SUPPORT_EMUI_VERSION = 9.1;
    private static final String HUAWEI_NAVIGATION_BAR_STATUS_CHANGE = "com.huawei.navigationbar.statuschange";
    private static final String IMMERSIVE_GESTURE_ISOLATED = "SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED";
    private static final String JOB_ID = "jobId";
    private static final String KEY_EVENT_KASS_TO_USER_HOME = "FLAG_KEYEVENT_PASS_TO_USER_HOME";
    private static final String METHOD_SET_GESTURE_NAV_MODE = "setGestureNavMode";
    private static final String MIN_NAVIGATION_BAR = "minNavigationBar";
    private static final String MMI_TEST_PROPERTIES = "mmi.keyboard.handlesearch";
    private static final String RESULT = "result";
    private static final String SUCCESS = "success";
    private static final String SYSTEM_PROPERTIES_MMI = "sys.config.mmitest";
    private static final String TAG = "DetectBaseActivity";
    private static final String TRUE = "true";
    private static final String UNSUPPORT = "unsupport";
    /**
     * Added to the ddt window in addWindowFlagInternal, right after MmiTestHelper.handleKeyEvent.
     */
    private static final int WINDOW_FLAG = 268435456;

    /**
     * the application context.
     */
    protected Context mContext;

    /**
     * list of detection methods to be detect.
     */
    protected List<String> mInterItems = new ArrayList<>(5);

    /**
     * mark where we are in the list.
     */
    protected int mInterItemsListIndex = 0;

    /**
     * 1 for side detect.specify whether the activity be started from
     * man detect remote or sideKey multiple detect.
     */
    protected int mDetectFlag;

    /**
     * total items should be detected in the side detection.
     * help side detect calculate the progress of detection.
     */
    protected int mDetectionTotalLength;

    /**
     * the detect interaction id for side detect which start from
     * man detect side key.
     */
    protected String mTransactionId;

    /**
     * job id when the activity is started from the support service.
     */
    protected String mJobId;

    /**
     * specify the total detection number at once.
     */
    protected int mDetectSize = -1;

    /**
     * the count of remainder detect item.
     */
    protected int mRemainderCount;

    /**
     * whether need to suit mini shell.
     */
    protected boolean mIsSuitBorder = true;

    /**
     * declare the attribute of DetectionResult.
     */
    protected DetectionResult mDetectionResult = new DetectionResult();
    /**
     * Shared by both buttons of the back confirmation dialog. Yes tells listeners of the
     * permission-guarded destroy broadcast to close, reports a cancel to a support service job,
     * returns RESULT_CANCEL and finishes. No only dismisses the dialog.
     */
    private DialogInterface.OnClickListener mKeyBackListener =
            (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent();
                        intent.putExtra(DESTROY_DIAGNOSIS_ACTIVITY, true);
                        intent.setAction(DESTROY_ACTIVITY_ACTION);
                        // Only receivers holding this permission get the destroy request.
                        sendBroadcast(intent, "com.hihonor.ddtTest.permission.MY_BROADCAST");
                        setResult(RESULT_CANCEL);
                        if (isStartFromSupportService()) {
                            // The job receives "cancel", because callBackSupportService maps -1 to
                            // CANCEL.
                            callBackSupportService(-1);
                        }
                        finish();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            };
    /**
     * Holds the DETECT_MODE extra. getExtraInformation turns a missing extra into "", so
     * isQuickIntelligentDetection compares against a defined value.
     */
    private String mDetectMode;

    /**
     * init the detection page.
     *
     * @param savedInstanceState saved status data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field defaults to true, so a subclass has to clear it before super.onCreate runs to
        // skip the ring area.
        if (mIsSuitBorder) {
            BorderUiUtils.setRingArea(getWindow().getDecorView(), this);
        }
        mContext = getApplicationContext();
        if (!FoldScreenUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Must run before the steps below, because addWindowFlags, checkFeature and the ddt checks
        // all depend on mDetectFlag and the intent extras.
        getExtraInformation();
        initActionBar();
        addWindowFlags();

        // Default result code 2 stays in place if the page closes before setResultForBack records
        // another one.
        setResult(2);
        if (isStartFromSupportService()) {
            // For a support-service job, a missing feature is already reported inside checkFeature
            // through onNoFeature. A present feature with a total size of 0 is reported as an init
            // error instead. mDetectSize starts at -1, so this case needs a prior
            // setTotalDetectSize(0).
            if (checkFeature() && mDetectSize == 0) {
                onInitDetectError();
            }
        } else {
            // Outside a support job only the missing-feature path applies; the size check does
            // not.
            checkFeature();
        }
        if (isTestFromDdt()) {
            // disable expanding the status bar
            DetectHelper.setStatusBarStatus(this, 65536);
        }
    }

    /**
     * Subclasses override this. Returning false makes checkFeature call onNoFeature, and
     * DetectFragmentActivity then skips its fragment.
     */
    protected boolean hasFeature() {
        return true;
    }

    /**
     * set status of terms to show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PhoneInfoUtils.setTermsStatus(true);
        // On pre-Lollipop devices a ddt run folds the navigation bar while the page is visible;
        // onPause unfolds it again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isTestFromDdt()) {
            minNavigationBar(true);
        }

        if (isTestFromDdt()) {
            // Re-applied on every resume, so the property is set again after the page returns to
            // the foreground.
            SystemPropertiesEx.set(SYSTEM_PROPERTIES_MMI, TRUE);
        }
    }

    /**
     * set status of terms to hide.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PhoneInfoUtils.setTermsStatus(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isTestFromDdt()) {
            minNavigationBar(false);
        }
    }

    /**
     * if support landscape,auto adjust.
     *
     * @param newConfig Configuration changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same orientation rule as onCreate again after each configuration change.
        if (FoldScreenUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * set gesture navigation mode.
     *
     * @param hasFocus whether the window has focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time focus is gained, so the gesture mode is restored after dialogs or other
        // windows take focus.
        if (hasFocus) {
            initGestureNavigation();
        }
    }

    /**
     * get the extra data.
     */
    private void getExtraInformation() {
        Intent intent = getIntent();
        // A null intent leaves mDetectFlag at its field default of 0 and mDetectMode at null.
        if (intent == null) {
            return;
        }
        if (intent.getExtras() == null) {
            // An intent without extras counts as a self test.
            mDetectFlag = 0;
            return;
        }

        try {
            // When extras exist but "detctFlag" is missing, the default 2 makes this a ddt test.
            mDetectFlag = intent.getIntExtra("detctFlag", 2);
            // The interaction list is read only when all three keys are present; otherwise the
            // empty default list is kept.
            if (intent.hasExtra("interactionIndex") && intent.hasExtra("interactionBundle")
                    && intent.hasExtra("totalLength")) {
                mDetectionTotalLength = intent.getIntExtra("totalLength", 0);
                mTransactionId = intent.getStringExtra("transaction");
                mInterItemsListIndex = intent.getIntExtra("interactionIndex", 0);
                // The stored index counts the current item as done. For example, interactionIndex
                // 2 becomes 3, and sendProgressToServer compares that number with the list size.
                mInterItemsListIndex = mInterItemsListIndex + 1;
                Bundle bundle = intent.getBundleExtra("interactionBundle");
                if (bundle != null && bundle.containsKey("interactionList")) {
                    mInterItems = bundle.getStringArrayList("interactionList");
                } else {
                    Log.i(TAG, "No DetectItems!");
                }

            } else {
                Log.i(TAG, "No DetectItems!");
            }
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            Log.e(TAG, "Data error!");
        }
        mDetectMode = intent.getStringExtra("DETECT_MODE");
        if (mDetectMode == null) {
            mDetectMode = "";
        }
        // Sets the detect mode in DetectHelper: 1 for a quick self-detection, 0 otherwise.
        if (isQuickIntelligentDetection()) {
            DetectHelper.setDetectMode(1);
        } else {
            DetectHelper.setDetectMode(0);
        }
    }

    /**
     * Call the method abroad.
     */
    private void initActionBar() {
        ViewUtils.initActionBar(getActionBar(), getActionBarTitle());
    }

    /**
     * Supplies the action bar title resource that initActionBar passes to ViewUtils.
     */
    protected abstract int getActionBarTitle();

    /**
     * set result for back.
     *
     * @param state activity return value
     */
    protected void setResultForBack(int state) {
        // close activity when total detect items are detected completely from search page in HiCare.
        if (isStartFromSupportService()
                && (mRemainderCount <= 1 || state == -1)) {
            // callBackSupportService also calls finish, so reporting to the job closes the page
            // whichever state is passed.
            callBackSupportService(state);
        }

        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        // The launch intent itself is reused as the result intent. It carries the raw state and
        // the current DetectionResult.
        intent.putExtra("DETECTION_STATE", state);
        // put the detection result information into intent
        intent.putExtra("detection_result", mDetectionResult);
        // Maps state to result code. With -1, a remote or side test returns -1 and a local test
        // returns 2, and both finish. State 2 returns 0, 3 returns 1 and 4 returns 4. Any other
        // state, such as 5, only logs and keeps the code set earlier.
        switch (state) {
            case -1:
                if (isRemoteOrSideDetect()) {
                    // set Result for SDK
                    setResult(-1, intent);
                } else {
                    setResult(2, intent);
                }
                finish();
                break;
            case 2:
                setResult(0, intent);
                break;
            case 3:
                setResult(1, intent);
                break;
            case 4:
                setResult(4, intent);
                break;
            default:
                Log.i(TAG, "nothing be cased in set result for backward.");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button is handled like back, without the screen-on check.
        if (item.getItemId() == android.R.id.home) {
            if (isTestFromDdt()) {
                return true;
            }

            // Not reached for ddt, because that case returned above; the only remote flag left
            // here is 1, which gets the dialog instead of a callback.
            if (isStartFromSupportService() && !isRemoteOrSideDetect()) {
                callBackSupportService(-1);
            }

            Log.i(TAG, "custom your behave");
            if (isRemoteOrSideDetect()) {
                showKeyBackDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * handle the key event.
     *
     * @param keyCode Key code of the key event
     * @param event Key Press event
     * @return boolean whether processed it
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown , keyCode = " + keyCode);

        // Repeats of a held key are consumed, so a long press never reaches the handlers below or
        // the default behaviour.
        if (event.getRepeatCount() > 0) {
            Log.i(TAG, "Key is long pressed don't handle it");
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_POWER:
                // Consumed only while the screen is on during ddt; with the screen off the key
                // falls through to the default handling.
                if (isHandlePowerKeyDown()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (isHandleBackKeyDown()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                // When DdtTest start mmi test, search key will not work.
                if (TRUE.equals(MmiTestHelper.getMmiTestProperties(MMI_TEST_PROPERTIES, FALSE))
                        && isTestFromDdt()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_APP_SWITCH:
                // These keys are swallowed only during ddt; other modes pass them to the default
                // handling.
                if (isTestFromDdt()) {
                    return true;
                }
                break;
            default:
                Log.i(TAG, "nothing be cased in key down event.");
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean isHandlePowerKeyDown() {
        if (!isTestFromDdt()) {
            return false;
        }

        Log.i(TAG, "force failed");
        // While the screen is on, the power key is consumed. It forces a failure only when the
        // subclass enables isSupportForceFail.
        if (Utils.isScreenOn(mContext)) {
            if (isSupportForceFail()) {
                // force failed when only power key down in side key test.
                doForceFailed();
            }
            return true;
        }
        return false;
    }

    protected abstract void doForceFailed();

    private boolean isHandleBackKeyDown() {
        // disable back key when sidekey detect is under way.
        if (isTestFromDdt()) {
            return true;
        }
        // ask for confirmation when the screen is on during a remote detection.
        if (Utils.isScreenOn(mContext) && isRemoteOrSideDetect()) {
            // The Yes button of the dialog finishes the page; No keeps it open.
            showKeyBackDialog();
            return true;
        }

        if (isStartFromSupportService()) {
            // After the job is notified, false lets the default back handling run as well.
            callBackSupportService(-1);
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isTestFromDdt()) {
            // Resets the status bar value that onCreate set for the ddt run.
            DetectHelper.setStatusBarStatus(this, 0);
        }
    }

    /**
     * get the test from ddt.
     *
     * @return ddt from test or self(local) test.
     */
    protected boolean isTestFromDdt() {
        // mDetectFlag is 2 for ddt, 0 for self and 1 for remote or side, as set by
        // getExtraInformation.
        return mDetectFlag == 2;
    }

    /**
     * if start from the activity itself.
     *
     * @return true for a local test.
     */
    protected boolean isTestFromSelf() {
        return mDetectFlag == 0;
    }

    /**
     * check whether quick detection is performed.
     *
     * @return true intelligent quick detection type, otherwise not.
     */
    protected boolean isQuickIntelligentDetection() {
        // Quick mode applies only to self tests; a "QUICK" mode on a remote launch is ignored.
        return TextUtils.equals(mDetectMode, "QUICK") && isTestFromSelf();
    }

    /**
     * get the test flag, remote or side.
     *
     * @return true remote or side test
     */
    protected final boolean isRemoteOrSideDetect() {
        return mDetectFlag == 1 || mDetectFlag == 2;
    }

    /**
     * add window flags.
     */
    protected void addWindowFlags() {
        if (!(isTestFromDdt())) {
            return;
        }

        // Runs only for ddt, because the flags below keep the page over the keyguard and the
        // screen on.
        addWindowFlagInternal();
    }

    /**
     * add the window flags for the ddt test.
     */
    protected void addWindowFlagInternal() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        // show over the keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        /* handle key event by self.
         * Such as when we set FLAG_KEYEVENT_PASS_TO_USER_HOME and
         * the UI just finish. when we use physical key, the event may
         * pass to home, and this may cause key event confused
         */
        MmiTestHelper.handleKeyEvent(window);
        window.addFlags(WINDOW_FLAG);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setSystemUiVisibility replaces the whole visibility value, so any visibility bits set
        // earlier on the decor view are overwritten.
        window.getDecorView().setSystemUiVisibility(16777216);

        // add flag in charger, then it will never appear when mmi test is on.
        DetectHelper.addHwWindowFlag(window);

        // The ddt check is repeated because this protected method can be called without going
        // through addWindowFlags.
        if (Utils.isOverEmuiVersion(BUILD_VERSION_O) && isTestFromDdt()) {
            try {
                //get the class: class android.view.AbsLayoutParams
                Class<?> classType = Class.forName(CLASS_NAME_ABS_LAYOUT_PARAMS);
                Field flagKeyPassUserHome =
                        CompatUtils.getField(classType, KEY_EVENT_KASS_TO_USER_HOME).orElse(null);
                Field systemUiImmersiveGestureIsolated =
                        CompatUtils.getField(classType, IMMERSIVE_GESTURE_ISOLATED).orElse(null);
                // Both fields are required; if either one is missing, no extra key flags are
                // applied.
                if (flagKeyPassUserHome == null || systemUiImmersiveGestureIsolated == null) {
                    Log.e(TAG, "get AbsLayoutParams view field error!");
                    return;
                }
                // Both are static fields, so they are read with a null receiver and combined by OR
                // in the call below.
                int flagKeyPass = flagKeyPassUserHome.getInt(null);
                int systemUiFlag = systemUiImmersiveGestureIsolated.getInt(null);
                MmiTestHelper.handleKeyEvent(window, flagKeyPass | systemUiFlag);
            } catch (ClassNotFoundException classNotFoundException) {
                Log.e(TAG, "ClassNotFoundException get AbsLayoutParams view class!");
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.e(TAG, "IllegalArgumentException get value of instance field of type!");
            } catch (IllegalAccessException illegalAccessException) {
                Log.e(TAG, "IllegalAccessException get value of instance field of type!");
            }
        }
    }

    /**
     * Off by default; a subclass returns true so that a power key press during ddt triggers
     * doForceFailed.
     */
    protected boolean isSupportForceFail() {
        return false;
    }

    /**
     * hide capacitor navigation.
     */
    protected void hideNavigation() {
        // The immersive bit keeps the navigation hidden after a user swipe, until the next call to
        // setSystemUiVisibility.
        int systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    private void initGestureNavigation() {
        if (CommonUtils.getEmuiVersion() < GESTURE_SUPPORT_EMUI_VERSION) {
            return;
        }

        int bottom;
        // Self and remote tests force the bottom gesture on; ddt forces it off.
        if (mDetectFlag == 0 || mDetectFlag == 1) {
            bottom = GESTURE_NAV_MODE_FORCE_ENABLE;
        } else {
            bottom = GESTURE_NAV_MODE_FORCE_DISABLE;
        }
        // Fingerprint check pages disable every edge. For example, FingerCheckActivity in self
        // mode passes 2, 2, 2, while another self-test page passes 0 for left and right and 1 for
        // bottom.
        int left = TextUtils.equals(FINGER_CHECK_ACTIVITY, getClass().getSimpleName())
                || TextUtils.equals(FINGER_CHECK_SELFDETECT_ACTIVITY, getClass().getSimpleName())
                ? GESTURE_NAV_MODE_FORCE_DISABLE : GESTURE_NAV_MODE_DEFAULT;
        if (left == GESTURE_NAV_MODE_FORCE_DISABLE) {
            bottom = GESTURE_NAV_MODE_FORCE_DISABLE;
            left = GESTURE_NAV_MODE_FORCE_DISABLE;
        }
        int right = left;
        try {
            // The mode is set by invoking a static method reflectively; any lookup or invoke
            // failure is only logged.
            Class<?> forName = Class.forName(CLASS_NAME_HW_WINDOW_MANAGER);
            Method method = forName.getMethod(
                    METHOD_SET_GESTURE_NAV_MODE, Context.class, int.class, int.class,
                    int.class);
            method.invoke(null, mContext, left, right, bottom);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "initGestureNavigation: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "initGestureNavigation: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "initGestureNavigation: IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "initGestureNavigation: InvocationTargetException");
        }
    }

    /**
     * Fold the 3-button navigation bar.
     *
     * @param hide hide or not.
     */
    private void minNavigationBar(boolean hide) {
        Intent intent = new Intent(HUAWEI_NAVIGATION_BAR_STATUS_CHANGE);
        // Both extras carry the same value, so hiding and forced hiding are always set together.
        intent.putExtra(MIN_NAVIGATION_BAR, hide);
        intent.putExtra(FORCE_MIN_NAVIGATION_BAR, hide);
        sendBroadcast(intent, "com.hihonor.ddtTest.permission.MY_BROADCAST");
    }

    private void showKeyBackDialog() {
        // Both buttons share mKeyBackListener, which tells them apart by the button id.
        AlertDialog keyBackDialog =
                new AlertDialog.Builder(this)
                        .setMessage(R.string.dt_dialog_option_dialog)
                        .setPositiveButton(R.string.rd_common_yes_new, mKeyBackListener)
                        .setNegativeButton(R.string.dt_mmi_camera_cancel, mKeyBackListener)
                        .create();
        keyBackDialog.show();
    }

    /**
     * whether started from support server.
     *
     * @return whether in support server.
     */
    protected boolean isStartFromSupportService() {
        Intent intent = getIntent();
        if (intent != null) {
            // Reads jobId again on every call, refreshing mJobId for callBackSupportService. A
            // null intent keeps the previous value.
            mJobId = intent.getStringExtra(JOB_ID);
        }
        return mJobId != null;
    }

    private boolean checkFeature() {
        // A missing feature is reported through onNoFeature before false is returned, so callers
        // only decide on any further error handling.
        if (!hasFeature()) {
            onNoFeature();
            return false;
        }
        return true;
    }

    private void callBackSupportService(int result) {
        // Maps a state to a job result: -1 and 4 give "cancel", 2 gives "success", 3 gives "fail"
        // and 5 gives "unsupport". Other states send nothing, but the page still finishes.
        switch (result) {
            case -1:
                startNextManualTask(mJobId, CANCEL);
                break;
            case 2:
                startNextManualTask(mJobId, SUCCESS);
                break;
            case 3:
                startNextManualTask(mJobId, FAIL);
                break;
            case 4:
                startNextManualTask(mJobId, CANCEL);
                break;
            case 5:
                startNextManualTask(mJobId, UNSUPPORT);
                break;
            default:
                Log.i(TAG, "nothing be cased in callback HiCare.");
                break;
        }
        finish();
    }

    private void startNextManualTask(String jobId, String result) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROAD_CAST_RESULT);
        intent.putExtra(JOB_ID, jobId);
        intent.putExtra(RESULT, result);
        // A local broadcast only reaches receivers registered with LocalBroadcastManager in the
        // same process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onNoFeature() {
        // For a support job, state 5 reports "unsupport" while mRemainderCount is at most 1.
        // Otherwise -1 sets the not-supported result and finishes the page.
        if (isStartFromSupportService()) {
            setResultForBack(5);
        } else {
            setResultForBack(-1);
        }
    }

    /**
     * Read only in onCreate, where a value of 0 for a support job triggers onInitDetectError;
     * setting it later has no effect on that check.
     */
    public void setTotalDetectSize(int detectSize) {
        this.mDetectSize = detectSize;
    }

    protected void onInitDetectError() {
        // State 3 returns result code 1 and, for a support job, reports "fail".
        setResultForBack(3);
    }

}

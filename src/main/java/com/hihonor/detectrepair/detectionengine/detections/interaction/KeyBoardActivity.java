/*
 * Runs a hands-on hardware key test: the user presses the power, volume up, volume down and home
 * keys one at a time and rates each one with on-screen buttons. At startup the code checks which
 * keys the device has, builds an ordered list of keys to test and shows the first key. A matching
 * key press, or a screen-on broadcast for power, toggles the key's icon and switches from the
 * untested layout to the rating layout. Each rating button records a fault-advice code for the
 * current key and moves to the next key. Once no keys remain, the per-key pass flags decide the
 * overall keypad result. While home is tested, three navigation settings are captured, overwritten
 * and restored on stop, and screen-off broadcasts adjust the keyguard.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.diagnosis.ui.activity.CombineBaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.android.os.SystemPropertiesEx;

import huawei.widget.HwFloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KeyBoardActivity extends CombineBaseActivity {
    private static final String TAG = "KeyBoardActivity";

    /**
     * Device class under which every per-key fault advice and the overall result of this screen
     * are recorded.
     */
    private static final String DEVICE_CLASS = "keypad";
    private static final String HAREWARE_TYPE = "8440020";
    private static final String SOFTWARE_TYPE = "5440020";
    /**
     * Each result code is HAREWARE_TYPE followed by a two-digit suffix, e.g. POWER_KEY_PASS is
     * "8440020" + "04" = "844002004"; the save methods pair it with SOFTWARE_TYPE plus the same
     * suffix, "544002004".
     */
    private static final String POWER_KEY_PASS = HAREWARE_TYPE + "04";
    private static final String POWER_KEY_FAIL = HAREWARE_TYPE + "05";
    private static final String POWER_KEY_ERROR = HAREWARE_TYPE + "06";
    private static final String HOME_KEY_PASS = HAREWARE_TYPE + "07";
    private static final String HOME_KEY_FAIL = HAREWARE_TYPE + "08";
    private static final String HOME_KEY_ERROR = HAREWARE_TYPE + "09";
    private static final String VOLUME_UP_KEY_PASS = HAREWARE_TYPE + "10";
    private static final String VOLUME_UP_KEY_FAIL = HAREWARE_TYPE + "11";
    private static final String VOLUME_UP_KEY_ERROR = HAREWARE_TYPE + "12";
    private static final String VOLUME_DOWN_KEY_PASS = HAREWARE_TYPE + "13";
    private static final String VOLUME_DOWN_KEY_FAIL = HAREWARE_TYPE + "14";
    private static final String VOLUME_DOWN_KEY_ERROR = HAREWARE_TYPE + "15";
    /**
     * Boolean system property that, when true, adds the home key to the test list; it is read with
     * a default of false.
     */
    private static final String CONFIG_HOME_KEY = "ro.config.hw_front_fp_navi";
    private static final String CONFIG_VOLUME_KEY = "ro.config.hw_curved_side_disp";
    /**
     * A screen-on broadcast is handled as a power key press, and a screen-off broadcast drives
     * keyguard handling.
     */
    private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
    private static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    /**
     * Fraction of the screen height given to the key icon area before the bar heights are
     * subtracted.
     */
    private static final double VALUE_HALF = 0.5;
    private static final int EMUI_VERSION_11 = 11;
    /**
     * Class and method names called by reflection to read the side touch mode, which decides
     * whether the volume keys are tested.
     */
    private static final String INVOKE_HW_SIDE_TOUCH_MANAGER_EX =
            "com.huawei.android.hardware.input.HwSideTouchManagerEx";
    private static final String INVOKE_GET_INSTANCE = "getInstance";
    private static final String INVOKE_GET_SIDE_TOUCH_MODE = "getSideTouchMode";
    /**
     * Side touch modes 0 and 2 count as having volume keys; any other value does not.
     */
    private static final int SIDE_TOUCH_NONE = 0;
    private static final int SIDE_TOUCH_WITH_SOLID = 2;
    /**
     * Initial capacity of the key list only; initKeyBean adds at most four keys.
     */
    private static final int LIST_SIZE = 10;
    /**
     * Capacity of the list of buttons that share a common minimum width.
     */
    private static final int NUM_RESULT_BUTTON = 2;
    /**
     * Settings touched while the home key is tested: gesture navigation in Secure; nav bar, AI nav
     * bar and a gesture learn record in System.
     */
    private static final String AI_NAVIGATION_BAR = "ai_navigationbar";
    private static final String ENABLE_NAV_BAR = "enable_navbar";
    private static final String SECURE_GESTURE_NAVIGATION = "secure_gesture_navigation";
    private static final String HW_GESTURE_LEARN_RECORD = "hw_gesture_learn_record";
    private static final String VALUE_ALL_GESTURE_LEARN = "ALL";
    private static final String COMMA_STRING = ",";
    private static final String SEPARATOR_STRING = " / ";
    /**
     * A nav state string must split into exactly three comma-separated values, in the order
     * gesture, nav bar, AI nav.
     */
    private static final int NAV_SETTING_ARRAY_LENGTH = 3;
    private static final int AI_NAV_ARRAY_INDEX = 2;
    /**
     * Written when a home key exists, setting all three navigation values to 0 while the test
     * runs.
     */
    private static final String SYSTEM_NAV_STATE_HOME_KEY = "0,0,0";
    private static final int SIDE_TOUCH_WITHOUT_SOLID = 1;

    /**
     * Presence flags filled by initKeyExist; they must be set before initKeyBean reads them.
     */
    private boolean mIsHomeKeyExist = false;
    private boolean mIsVolumeKeyExist = false;

    private RelativeLayout mRelativeLayoutIcon;
    private HwFloatingActionButton mBtnIcon;
    private TextView mTvName;
    private TextView mTvIndex;
    private TextView mTvTip;
    private RelativeLayout mRlCheck;
    private Button mBtnError;
    private Button mBtnNormal;
    private RelativeLayout mRlUncheck;
    private Button mBtnFail;

    /**
     * Keys to test, in order: power, then volume up and down if tested, then home if present.
     */
    private List<KeyBean> mKeyBeanList;
    /**
     * Key currently on screen, set by switchKeyBean; the isCheck methods compare its name, so they
     * need switchKeyBean to have run first.
     */
    private KeyBean mCurrentKeyBean;
    private KeyBoardActivity mActivity;
    /**
     * Index of the next key to show, not the one on screen: switchKeyBean increments it right
     * after displaying a key.
     */
    private int mCurrentIndex = 0;

    /**
     * Per-key pass flags combined in saveAllResult; a key that is not tested is set to true so it
     * cannot fail the overall result.
     */
    private boolean mIsCheckPassPower = false;
    private boolean mIsCheckPassHome = false;
    private boolean mIsCheckPassVolumeUp = false;
    private boolean mIsCheckPassVolumeDown = false;
    /**
     * Icon toggle state per key, flipped on each matching press; on shows the on image with the
     * accent tint.
     */
    private boolean mIsStateOnPower = false;
    private boolean mIsStateOnHome = false;
    private boolean mIsStateOnVolumeUp = false;
    private boolean mIsStateOnVolumeDown = false;
    private KeyguardManager mKeyguardManager;
    /**
     * Created on the first screen-off and re-enabled in onDestroy.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * Navigation settings captured as "gesture,navBar,aiNav" before the home key test; it stays
     * null when there is no home key, so stopDetect restores nothing.
     */
    private String mOriginSystemNavState;

    @Override
    protected void initView() {
        setContentView(R.layout.dt_mmi_hardware_keyboard);
        mActivity = this;

        hideNavigation();
        // Order matters: initLayout fills the views that switchKeyBean writes, and initKeyExist
        // sets the flags that initKeyBean reads; switchKeyBean then shows the first key and sets
        // mCurrentKeyBean.
        initLayout();
        initKeyExist();
        initKeyBean();
        switchKeyBean();
        setButtonClick();
        // Registered last, after mCurrentKeyBean is set, because a screen-on broadcast calls
        // switchStatePower, which reads it.
        registerReceiver();
    }

    @Override
    protected void startDetect() {
        // 不做detect
    }

    @Override
    protected void stopDetect() {
        // Restores only when a home key was tested, since only then was the original state
        // captured; an empty string, returned for a null context, is skipped too.
        if (!TextUtils.isEmpty(mOriginSystemNavState)) {
            setSystemNavState(this, mOriginSystemNavState);
        }
    }

    @Override
    public void finish() {
        // Releases the screen receiver before the base finish runs; a second finish falls into the
        // IllegalArgumentException caught in unRegisterReceiver.
        unRegisterReceiver();
        super.finish();
    }

    /**
     * A keyguard that a screen-off disabled is enabled again when the test screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the screen never turned off during the test, in which case there is nothing to
        // re-enable.
        if (mKeyguardLock != null) {
            try {
                mKeyguardLock.reenableKeyguard();
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "KeyguardLock UnsupportedOperation Exception!");
            }
        }
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_key_title;
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void initDdtResultSaver() {
        // Marks the keypad item with -1 when the screen starts; saveAllResult later writes 0 or 1
        // for the same device class.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(DEVICE_CLASS, -1);
    }

    @Override
    protected void saveDdtResultSaver() {
        // 不做保存
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The four tested keys are always consumed here, even when a different key is current,
        // because each switchState method ignores a press that does not match the current key; all
        // other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                switchStateVolumeUp();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                switchStateVolumeDown();
                return true;
            case KeyEvent.KEYCODE_POWER:
                switchStatePower();
                return true;
            case KeyEvent.KEYCODE_HOME:
                switchStateHome();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initLayout() {
        mRelativeLayoutIcon = (RelativeLayout) findViewById(R.id.rl_key_icon);
        mBtnIcon = (HwFloatingActionButton) findViewById(R.id.btn_key_icon);
        mTvName = (TextView) findViewById(R.id.tv_key_name);
        mTvIndex = (TextView) findViewById(R.id.tv_key_index);
        mTvTip = (TextView) findViewById(R.id.tv_key_tip);

        mRlCheck = (RelativeLayout) findViewById(R.id.rl_key_check);
        mBtnError = (Button) findViewById(R.id.btn_key_error);
        mBtnNormal = (Button) findViewById(R.id.btn_key_normal);

        mRlUncheck = (RelativeLayout) findViewById(R.id.rl_key_uncheck);
        mBtnFail = (Button) findViewById(R.id.btn_key_fail);
        // Error and Normal get a shared minimum width; Fail is not included.
        List<Button> buttons = new ArrayList<Button>(NUM_RESULT_BUTTON);
        buttons.add(mBtnError);
        buttons.add(mBtnNormal);
        ViewUtils.setButtonMinWidth(buttons);
        setRootLayoutHeight();
    }

    private void setRootLayoutHeight() {
        // The icon area height is half the screen height minus the action and status bar height;
        // e.g. a 2400 px screen with 200 px of bars gives 1000 px, and the cast drops any
        // fraction.
        int actionAndStatusBarHeight = ViewUtils.getActionAndStatusBarHeight(this);
        ViewGroup.LayoutParams lp = mRelativeLayoutIcon.getLayoutParams();
        lp.height = (int) (Utils.getScreenHeight(this) * VALUE_HALF - actionAndStatusBarHeight);
        mRelativeLayoutIcon.setLayoutParams(lp);
    }

    private void initKeyBean() {
        // Each KeyBean holds its on and off drawables and its localized name; the name also
        // identifies the key in the isCheck methods.
        mKeyBeanList = new ArrayList<>(LIST_SIZE);

        // 开机键入资源
        KeyBean keyPower = new KeyBean();
        keyPower.setStateOnImg(R.drawable.dt_mmi_power_on);
        keyPower.setStateOffImg(R.drawable.dt_mmi_power_off);
        keyPower.setName(mActivity.getString(R.string.dt_mmi_key_power));

        // 音量加入资源
        KeyBean keyVolumeUp = new KeyBean();
        keyVolumeUp.setStateOnImg(R.drawable.dt_mmi_volume_up_on);
        keyVolumeUp.setStateOffImg(R.drawable.dt_mmi_volume_up_off);
        keyVolumeUp.setName(mActivity.getString(R.string.dt_mmi_key_volumn_up));

        // 音量减入资源
        KeyBean keyVolumeDown = new KeyBean();
        keyVolumeDown.setStateOnImg(R.drawable.dt_mmi_volume_down_on);
        keyVolumeDown.setStateOffImg(R.drawable.dt_mmi_volume_down_off);
        keyVolumeDown.setName(mActivity.getString(R.string.dt_mmi_key_volumn_down));

        // home键入资源
        KeyBean keyHome = new KeyBean();
        keyHome.setStateOnImg(R.drawable.dt_mmi_home_on);
        keyHome.setStateOffImg(R.drawable.dt_mmi_home_off);
        keyHome.setName(mActivity.getString(R.string.dt_mmi_key_home));

        // Power is always tested, and always first.
        mKeyBeanList.add(keyPower);
        // Volume keys are tested only when they exist and no screen reader is on; otherwise both
        // are marked passed so they do not fail the overall result.
        if (mIsVolumeKeyExist && !CommonUtils.isScreenReaderEnabled(this)) {
            mKeyBeanList.add(keyVolumeUp);
            mKeyBeanList.add(keyVolumeDown);
        } else {
            mIsCheckPassVolumeUp = true;
            mIsCheckPassVolumeDown = true;
        }

        // Home is tested last; its presence also triggers capturing the current navigation
        // settings and overwriting them with "0,0,0", which stopDetect undoes.
        if (mIsHomeKeyExist) {
            mKeyBeanList.add(keyHome);
            mOriginSystemNavState = getOriginSystemNavState(this);
            Log.i(TAG, "get system nav: " + mOriginSystemNavState);
            setSystemNavState(this, SYSTEM_NAV_STATE_HOME_KEY);
        } else {
            mIsCheckPassHome = true;
        }
    }

    private void initKeyExist() {
        checkHomeKeyExist();
        checkVolumeKeyExist();
    }

    private void checkHomeKeyExist() {
        // A missing property reads as false, so home is left out of the list and counted as
        // passed.
        mIsHomeKeyExist = SystemPropertiesEx.getBoolean(CONFIG_HOME_KEY, false);
    }

    private void checkVolumeKeyExist() {
        Log.i(TAG, "version is over emui11");
        try {
            // Gets the side touch manager instance by reflection, then its mode; only an Integer
            // result can change mIsVolumeKeyExist, so any other result or an
            // UnsupportedOperationException leaves it false.
            Object hwSideTouchManager = CompatUtils.invokeMethod(
                    INVOKE_GET_INSTANCE, INVOKE_HW_SIDE_TOUCH_MANAGER_EX, null);
            Object sideTouchMode = CompatUtils.invokeMethod(
                    INVOKE_GET_SIDE_TOUCH_MODE, hwSideTouchManager, null);
            if (sideTouchMode instanceof Integer) {
                int sideTouch = (int) sideTouchMode;
                Log.i(TAG, "sideTouchMode:" + sideTouch);
                // Mode 0 or 2 means volume keys exist; mode 1 or any other value leaves them
                // untested.
                mIsVolumeKeyExist = (sideTouch == SIDE_TOUCH_WITH_SOLID || sideTouch == SIDE_TOUCH_NONE);
            }
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "Fail to getSideTouchMode");
        }
    }

    private void setButtonClick() {
        // One listener serves all three rating buttons: each records a result for the current key,
        // then shows the next key or, when none remain, records the overall result.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_key_fail) {
                    saveResultFail();
                    switchKeyBean();
                } else if (id == R.id.btn_key_normal) {
                    saveResultNormal();
                    switchKeyBean();
                } else if (id == R.id.btn_key_error) {
                    saveResultError();
                    switchKeyBean();
                } else {
                    Log.i(TAG, "button onclick invalid");
                }
            }
        };
        mBtnFail.setOnClickListener(onClickListener);
        mBtnNormal.setOnClickListener(onClickListener);
        mBtnError.setOnClickListener(onClickListener);
    }

    /**
     * Records a pass for the current key with last argument 0 and sets its pass flag; e.g. for
     * volume up it stores "844002010" with "544002010"; the first branch whose name matches wins.
     */
    private void saveResultNormal() {
        if (isCheckPower()) {
            mIsCheckPassPower = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, POWER_KEY_PASS, SOFTWARE_TYPE + "04", 0);
        } else if (isCheckVolumeUp()) {
            mIsCheckPassVolumeUp = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, VOLUME_UP_KEY_PASS, SOFTWARE_TYPE + "10", 0);
        } else if (isCheckVolumeDown()) {
            mIsCheckPassVolumeDown = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, VOLUME_DOWN_KEY_PASS, SOFTWARE_TYPE + "13", 0);
        } else if (isCheckHome()) {
            mIsCheckPassHome = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, HOME_KEY_PASS, SOFTWARE_TYPE + "07", 0);
        }
    }

    /**
     * Records the Fail result (suffixes 05, 11, 14, 08) with last argument 1 and clears the
     * current key's pass flag.
     */
    private void saveResultFail() {
        if (isCheckPower()) {
            mIsCheckPassPower = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, POWER_KEY_FAIL, SOFTWARE_TYPE + "05", 1);
        } else if (isCheckVolumeUp()) {
            mIsCheckPassVolumeUp = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, VOLUME_UP_KEY_FAIL, SOFTWARE_TYPE + "11", 1);
        } else if (isCheckVolumeDown()) {
            mIsCheckPassVolumeDown = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, VOLUME_DOWN_KEY_FAIL, SOFTWARE_TYPE + "14", 1);
        } else if (isCheckHome()) {
            mIsCheckPassHome = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, HOME_KEY_FAIL, SOFTWARE_TYPE + "08", 1);

        }
    }

    /**
     * Same as saveResultFail but with the Error suffixes 06, 12, 15 and 09; both outcomes count
     * the key as not passed.
     */
    private void saveResultError() {
        if (isCheckPower()) {
            mIsCheckPassPower = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, POWER_KEY_ERROR, SOFTWARE_TYPE + "06", 1);
        } else if (isCheckVolumeUp()) {
            mIsCheckPassVolumeUp = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, VOLUME_UP_KEY_ERROR, SOFTWARE_TYPE + "12", 1);
        } else if (isCheckVolumeDown()) {
            mIsCheckPassVolumeDown = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, VOLUME_DOWN_KEY_ERROR, SOFTWARE_TYPE + "15", 1);
        } else if (isCheckHome()) {
            mIsCheckPassHome = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DEVICE_CLASS, HOME_KEY_ERROR, SOFTWARE_TYPE + "09", 1);
        }
    }

    /**
     * The overall result is 0 only when all four flags are true, with skipped keys counted as
     * passed; e.g. power normal, volume skipped and home error give 1 and state 3.
     */
    private void saveAllResult() {
        if (mIsCheckPassPower && mIsCheckPassVolumeUp && mIsCheckPassVolumeDown && mIsCheckPassHome) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(DEVICE_CLASS, 0, false);
            setState(2);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(DEVICE_CLASS, 1, false);
            setState(3);
        }
    }

    private void switchKeyBean() {
        // Once the list is exhausted, every later button click lands here again and records the
        // overall result again.
        if (mCurrentIndex >= mKeyBeanList.size()) {
            saveAllResult();
            return;
        }
        mCurrentKeyBean = mKeyBeanList.get(mCurrentIndex);
        // Each new key starts with its off image and the inverse tint, which matches its
        // mIsStateOn flag starting as false.
        mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
        mBtnIcon.setBackgroundTintList(ColorStateList.valueOf(
                BaseApplication.getAppResources().getColor(R.color.dt_common_color_foreground_inverse)));
        mTvName.setText(mCurrentKeyBean.getName());
        // Progress text is 1-based: with four keys the first shows "1 / 4", and mCurrentIndex then
        // becomes 1.
        String keyIndex = (mCurrentIndex + 1) + SEPARATOR_STRING + mKeyBeanList.size();
        mTvIndex.setText(keyIndex);
        mCurrentIndex++;
        // Shows the untested prompt and layout until the current key is pressed.
        showLayoutFail();
    }

    /**
     * Ignores the call unless power is current; otherwise it shows the rating layout and
     * alternates the icon between off with the inverse tint and on with the accent tint. Both the
     * power key and screen-on broadcasts reach here.
     */
    private void switchStatePower() {
        if (!isCheckPower()) {
            return;
        }

        showLayoutPass();
        if (mIsStateOnPower) {
            mIsStateOnPower = false;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
            mBtnIcon.setBackgroundTintList(ColorStateList.valueOf(
                    BaseApplication.getAppResources().getColor(R.color.dt_common_color_foreground_inverse)));
        } else {
            mIsStateOnPower = true;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOnImg());
            mBtnIcon.setBackgroundTintList(ColorStateList.valueOf(
                    BaseApplication.getAppResources().getColor(R.color.dt_common_color_accent)));
        }
    }

    /**
     * Same toggle as switchStatePower, acting only while volume up is the current key.
     */
    private void switchStateVolumeUp() {
        if (!isCheckVolumeUp()) {
            return;
        }

        showLayoutPass();
        if (mIsStateOnVolumeUp) {
            mIsStateOnVolumeUp = false;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
            mBtnIcon.setBackgroundTintList(ColorStateList.valueOf(
                    BaseApplication.getAppResources().getColor(R.color.dt_common_color_foreground_inverse)));
        } else {
            mIsStateOnVolumeUp = true;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOnImg());
            mBtnIcon.setBackgroundTintList(ColorStateList.valueOf(
                    BaseApplication.getAppResources().getColor(R.color.dt_common_color_accent)));
        }
    }

    /**
     * Same toggle as switchStatePower, acting only while volume down is the current key.
     */
    private void switchStateVolumeDown() {
        if (!isCheckVolumeDown()) {
            return;
        }

        showLayoutPass();
        if (mIsStateOnVolumeDown) {
            mIsStateOnVolumeDown = false;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
            mBtnIcon.setBackgroundTintList(ColorStateList.valueOf(
                    BaseApplication.getAppResources().getColor(R.color.dt_common_color_foreground_inverse)));
        } else {
            mIsStateOnVolumeDown = true;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOnImg());
            mBtnIcon.setBackgroundTintList(ColorStateList.valueOf(
                    BaseApplication.getAppResources().getColor(R.color.dt_common_color_accent)));
        }
    }

    /**
     * Same toggle as switchStatePower, acting only while home is the current key.
     */
    private void switchStateHome() {
        if (!isCheckHome()) {
            return;
        }

        showLayoutPass();
        if (mIsStateOnHome) {
            mIsStateOnHome = false;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOffImg());
            mBtnIcon.setBackgroundTintList(ColorStateList.valueOf(
                    BaseApplication.getAppResources().getColor(R.color.dt_common_color_foreground_inverse)));
        } else {
            mIsStateOnHome = true;
            mBtnIcon.setImageResource(mCurrentKeyBean.getStateOnImg());
            mBtnIcon.setBackgroundTintList(ColorStateList.valueOf(
                    BaseApplication.getAppResources().getColor(R.color.dt_common_color_accent)));
        }
    }

    /**
     * Sets the rating tip for the current key (each matching check overwrites the tip, so the last
     * match stands), then hides the untested layout and shows the rating layout.
     */
    private void showLayoutPass() {
        if (isCheckPower()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_power_check));
        }
        if (isCheckVolumeUp()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_volume_up_check));
        }
        if (isCheckVolumeDown()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_volume_down_check));
        }
        if (isCheckHome()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_home_check));
        }
        mRlUncheck.setVisibility(View.GONE);
        mRlCheck.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showLayoutPass: uses the test prompt strings, shows the untested layout and hides
     * the rating layout.
     */
    private void showLayoutFail() {
        if (isCheckPower()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_power_test));
        }
        if (isCheckVolumeUp()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_volume_up_test));
        }
        if (isCheckVolumeDown()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_volume_down_test));
        }
        if (isCheckHome()) {
            mTvTip.setText(mActivity.getString(R.string.dt_mmi_key_home_test));
        }
        mRlUncheck.setVisibility(View.VISIBLE);
        mRlCheck.setVisibility(View.GONE);
    }

    /**
     * Identifies the key by comparing the current key's name with the same string resource it was
     * built from; mCurrentKeyBean must be non-null.
     */
    private boolean isCheckPower() {
        return TextUtils.equals(mCurrentKeyBean.getName(), mActivity.getString(R.string.dt_mmi_key_power));
    }

    private boolean isCheckVolumeUp() {
        return TextUtils.equals(mCurrentKeyBean.getName(), mActivity.getString(R.string.dt_mmi_key_volumn_up));
    }

    private boolean isCheckVolumeDown() {
        return TextUtils.equals(mCurrentKeyBean.getName(), mActivity.getString(R.string.dt_mmi_key_volumn_down));
    }

    private boolean isCheckHome() {
        return TextUtils.equals(mCurrentKeyBean.getName(), mActivity.getString(R.string.dt_mmi_key_home));
    }

    private void registerReceiver() {
        // The same receiver is registered under two filters; a single unregisterReceiver call
        // removes both registrations.
        IntentFilter intentFilterScreenOn = new IntentFilter(ACTION_SCREEN_ON);
        registerReceiver(mScreenOnReceiver, intentFilterScreenOn);

        IntentFilter intentFilterScreenOff = new IntentFilter(ACTION_SCREEN_OFF);
        registerReceiver(mScreenOnReceiver, intentFilterScreenOff);
    }

    private void unRegisterReceiver() {
        // The catch covers a receiver that is no longer registered, such as on a repeated finish.
        if (mScreenOnReceiver != null) {
            try {
                unregisterReceiver(mScreenOnReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unRegisterReceiver exception");
            }
        }
    }

    /**
     * BroadcastReceiver
     */
    private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (NullUtil.isNull(action)) {
                return;
            }
            switch (action) {
                case ACTION_SCREEN_ON:
                    // Waking the screen toggles the power icon, but only while power is the
                    // current key.
                    switchStatePower();
                    break;
                case ACTION_SCREEN_OFF:
                    handleKeyguard();
                    break;
                default:
                    Log.i(TAG, "no something");
                    break;
            }
        }
    };

    /**
     * Mutable holder for one key's drawable ids and display name, filled in initKeyBean.
     */
    private class KeyBean {
        private int mStateOnImg;
        private int mStateOffImg;
        private String mName;

        private int getStateOnImg() {
            return mStateOnImg;
        }

        private void setStateOnImg(int stateOnImg) {
            mStateOnImg = stateOnImg;
        }

        private int getStateOffImg() {
            return mStateOffImg;
        }

        private void setStateOffImg(int stateOffImg) {
            mStateOffImg = stateOffImg;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }
    }

    /**
     * get size of mKeyBeanList
     *
     * @return size
     */
    public int getKeyBeanSize() {
        // Returns 0 before initView has built the list.
        if (mKeyBeanList != null) {
            return mKeyBeanList.size();
        }
        return 0;
    }

    /**
     * is null or empty for mKeyBeanList
     *
     * @return true if null or empty else return false
     */
    public boolean isKeyBeanNull() {
        return getKeyBeanSize() == 0;
    }

    /**
     * Reads gesture navigation from Secure, and nav bar and AI nav from System, putting -1 for any
     * missing setting; e.g. gesture 1, no nav bar setting and AI nav 0 give "1,-1,0".
     * Locale.ENGLISH keeps plain ASCII digits, which setSystemNavState can parse.
     */
    private String getOriginSystemNavState(Context context) {
        if (NullUtil.isNull(context)) {
            return "";
        }
        int gestureNav = -1;
        int navBar = -1;
        int aiNav = -1;
        try {
            gestureNav = Settings.Secure.getInt(context.getContentResolver(), SECURE_GESTURE_NAVIGATION);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "get setting not found");
        }

        try {
            navBar = Settings.System.getInt(context.getContentResolver(), ENABLE_NAV_BAR);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "get setting nav bar not found");
        }

        try {
            aiNav = Settings.System.getInt(context.getContentResolver(), AI_NAVIGATION_BAR);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "get setting ai nav not found");
        }
        return String.format(Locale.ENGLISH, "%1$d,%2$d,%3$d", gestureNav, navBar, aiNav);
    }

    private void setSystemNavState(Context context, String navStates) {
        // A null context or an empty string changes nothing, so an empty captured state is never
        // written back.
        if (NullUtil.isNull(context) || TextUtils.isEmpty(navStates)) {
            return;
        }
        // Any value that does not split into exactly three comma-separated parts, such as "0,0",
        // is rejected before any setting is changed.
        String[] navStateArray = navStates.split(COMMA_STRING);
        if (NullUtil.isNull(navStateArray) || navStateArray.length != NAV_SETTING_ARRAY_LENGTH) {
            Log.e(TAG, "setSystemNavState error:para not match ");
            return;
        }
        // The gesture learn record is saved first, set to ALL while the navigation values are
        // written, then set back to the saved value.
        String originSystemNavState =
                Settings.System.getString(context.getContentResolver(), HW_GESTURE_LEARN_RECORD);

        Settings.System.putString(context.getContentResolver(), HW_GESTURE_LEARN_RECORD, VALUE_ALL_GESTURE_LEARN);

        // parseInt accepts the signed values produced by getOriginSystemNavState, such as -1.
        int gestureNavState = Integer.parseInt(navStateArray[0]);
        int navBarState = Integer.parseInt(navStateArray[1]);
        int aiNavState = Integer.parseInt(navStateArray[AI_NAV_ARRAY_INDEX]);
        for (String state : navStateArray) {
            // Each -1 is skipped, so a setting that was missing at capture is not created on
            // restore; e.g. "1,-1,0" writes gesture 1 and AI nav 0 only.
            if (gestureNavState != -1) {
                Settings.Secure.putInt(context.getContentResolver(), SECURE_GESTURE_NAVIGATION, gestureNavState);
            }
            if (navBarState != -1) {
                Settings.System.putInt(context.getContentResolver(), ENABLE_NAV_BAR, navBarState);
            }
            if (aiNavState != -1) {
                Settings.System.putInt(context.getContentResolver(), AI_NAVIGATION_BAR, aiNavState);
            }
        }

        Settings.System.putString(context.getContentResolver(), HW_GESTURE_LEARN_RECORD,
                originSystemNavState);
    }

    /**
     * Disables the keyguard when the screen turns off, or re-enables it if the keyguard is secure
     */
    private void handleKeyguard() {
        // The manager and lock are obtained on the first screen-off only; if the service is not a
        // KeyguardManager, both stay null and nothing else happens.
        if (mKeyguardLock == null) {
            Object object = getSystemService(Context.KEYGUARD_SERVICE);
            if (object instanceof KeyguardManager) {
                mKeyguardManager = (KeyguardManager) object;
                mKeyguardLock = mKeyguardManager.newKeyguardLock(TAG);
            }
        }
        if (mKeyguardManager != null && mKeyguardLock != null) {
            try {
                // With a secure keyguard, the window drops the dismiss and show-when-locked flags
                // and the lock is re-enabled; otherwise the lock disables the keyguard until
                // onDestroy re-enables it.
                if (mKeyguardManager.isKeyguardSecure()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    mKeyguardLock.reenableKeyguard();
                } else {
                    mKeyguardLock.disableKeyguard();
                }
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "KeyguardLock UnsupportedOperation Exception!");
            }
        }
    }
}

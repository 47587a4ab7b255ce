/*
 * Runs an interactive wired-headset check. The check first looks at whether a headset is already
 * plugged in. If none is, it registers a HEADSET_PLUG receiver. When the receiver sees a plug
 * event, it posts to a weak-reference handler, which switches the screen to a prompt to press the
 * headset hook button. Button clicks and the hook or play/pause key record an outcome in
 * mDetectResult and move the state on. saveDdtResultSaver then turns that outcome into the
 * "earphone" item result and fault advice. When the side-detection flag is 4, hasFeature also
 * reads the audio fault tree to decide whether this product supports the test at all.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadsetActivity extends CommonStyleBaseActivity {
    private static final String TAG = "HeadsetActivity";

    private static final String HEADSET_PLUG_ACTION = "android.intent.action.HEADSET_PLUG";

    private static final String PLATFORM_KIRIN_710 = "kirin710";

    /**
     * Outcome codes 10 to 13 are stored in mDetectResult and picked apart in saveDdtResultSaver;
     * the value 0 there means the hook key was received.
     */
    private static final int NO_HOOK_DETECT_SAVE_RESULT = 10;

    // 耳机按钮无响应
    private static final int NO_RESPONE_DETECT_SAVE_RESULT = 11;

    private static final int IDENTIFY_DETECT_SAVE_RESULT = 12;

    private static final int INSERT_FAIL_DETECT_SAVE_RESULT = 13;

    /**
     * mDetectStage starts at 0; onKeyDown and startDetect only act once it equals
     * DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS.
     */
    private static final int DETECT_STAGE_WAIT_HEADSET_PLUG = 2;

    private static final int DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS = 3;

    private ImageView mHeadsetView;

    private RelativeLayout mHeadsetLayout;

    private Handler uiHandler;

    private BroadcastReceiver mBroadcastReceiver;

    private int mDetectStage = 0;

    /**
     * The initial 1 matches no case in saveDdtResultSaver, so saving before any outcome is set
     * only logs "error tag".
     */
    private int mDetectResult = 1;

    // 不支持检耳机的产品清单
    private String[] mNotProduct;

    // 支持检耳机的产品清单
    private String[] mSupportProduct;

    /**
     * Set once in initDdtResultSaver. When it is true, no handler or receiver is created, and the
     * receiver also ignores plug events while it is true.
     */
    private boolean isHeadsetInsertion;

    private static final String SUPPORT = "support_products";

    private static final String NOT_SUPPORT = "not_support_products";

    private static final String AUDIO_CONFIGURE_TREE_TAG = "Audio";

    /**
     * Returns early unless the alias or the fail code matches the insert-fail pair. If either
     * matches, it parses the rule JSON and splits both product keys on commas into the arrays read
     * by supportHeadsetTest. A missing key gives optString "", which splits into a one-element
     * array holding "". The returned value is false on every path, so its effect is only the
     * filled arrays.
     */
    private InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String changeRuleStr, String alias, String failCode) {
            boolean result = false;
            if (!"816005007".equals(alias) && !"516005007".equals(failCode)) {
                return result;
            }
            try {
                JSONObject jsonObject = new JSONObject(changeRuleStr);
                String notSupportProduct = jsonObject.optString(NOT_SUPPORT);
                String supportProduct = jsonObject.optString(SUPPORT);
                mNotProduct = notSupportProduct.split(",");
                mSupportProduct = supportProduct.split(",");
            } catch (JSONException e) {
                Log.e(TAG, "e:JSONException");
            }
            return result;
        }

        @Override
        public boolean validateFault(String changeRuleStr) {
            return false;
        }
    };

    /**
     * Static, and holding only a weak reference, so a queued message does not keep a finished
     * activity reachable; a cleared reference just logs and drops the message.
     */
    private static class UiHandler extends Handler {
        private WeakReference<HeadsetActivity> reference;

        UiHandler(HeadsetActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HeadsetActivity activity = reference.get();
            if (activity == null) {
                Log.e(TAG, "activity is null");
                return;
            }
            if (msg.what == DETECT_STAGE_WAIT_HEADSET_PLUG) {
                activity.showHeadSetAlreadyPlugedConfirmView();
            }
        }
    }

    private class HeadSetPlugBroadCastReceiver extends BroadcastReceiver {
        private static final String HEADSET_STATE_EXTRA = "state";

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the "state" extra is ignored, so the default 0 below is never
            // used.
            if (intent == null || !intent.hasExtra(HEADSET_STATE_EXTRA)) {
                Log.w(TAG, "intent is null");
                return;
            }
            int state = intent.getIntExtra(HEADSET_STATE_EXTRA, 0);
            // State 1 means plugged. uiHandler is non-null here because the receiver is only
            // registered in the branch that creates it.
            if (state == 1 && !HeadsetActivity.this.isHeadsetInsertion) {
                uiHandler.sendEmptyMessage(DETECT_STAGE_WAIT_HEADSET_PLUG);
            }
        }
    }

    @Override
    protected void initDdtResultSaver() {
        // If a headset is already present, the method returns early and mBroadcastReceiver stays
        // null, so unRegisterReceiver later skips the unregister call.
        isHeadsetInsertion = AudioUtils.getWiredHeadSet(mContext);
        if (isHeadsetInsertion) {
            return;
        }
        uiHandler = new UiHandler(this);
        mBroadcastReceiver = new HeadSetPlugBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HEADSET_PLUG_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected boolean hasFeature() {
        // Only under side-detection flag 4. A kirin710 board accepts the test without reading the
        // fault tree. Otherwise an unsupported product records INSERT_FAIL_DETECT_SAVE_RESULT and
        // state -1.
        if (Utils.getSideDetectionFlag() == 4) {
            String board = CommonUtils.getSystemPropertyString("ro.hardware", "");
            if (TextUtils.equals(board, PLATFORM_KIRIN_710)) {
                return true;
            }
            if (!fillAllHeadSetItem(mContext)) {
                mDetectResult = INSERT_FAIL_DETECT_SAVE_RESULT;
                setState(-1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.twobt_button6) {
            // The stage is set before setState, so a later startDetect call shows the hook prompt.
            // The headset is checked again at click time; if none is found, the outcome is
            // IDENTIFY_DETECT_SAVE_RESULT with state 3.
            mDetectStage = DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS;
            if (AudioUtils.getWiredHeadSet(mContext)) {
                setState(1);
            } else {
                mDetectResult = IDENTIFY_DETECT_SAVE_RESULT;
                setState(3);
            }
        } else if (viewId == R.id.twobt_button7) {
            // Outside flag 4, mDetectResult keeps whatever value it already had, so the save step
            // may fall to its default branch.
            if (Utils.getSideDetectionFlag() == 4) {
                mDetectResult = INSERT_FAIL_DETECT_SAVE_RESULT;
            }
            setState(-1);
        } else if (viewId == R.id.twobt_button8) {
            // Records the "no hook" outcome with state 2.
            mDetectResult = NO_HOOK_DETECT_SAVE_RESULT;
            setState(2);
        } else if (viewId == R.id.twobt_button9) {
            // Records the "no response" outcome with state 3.
            mDetectResult = NO_RESPONE_DETECT_SAVE_RESULT;
            setState(3);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        // The saver is chosen by mDetectFlag. Each case writes the item result and, except case 0,
        // a fault advice using the code pair tied to that outcome.
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        switch (mDetectResult) {
            // hook key press was received
            case 0:
                detectResultSaver.updateResultOfTestItem("earphone", 0);
                break;
            case IDENTIFY_DETECT_SAVE_RESULT:
                detectResultSaver.updateResultOfTestItem("earphone", 1);
                detectResultSaver.addFaultAdvice("earphone", "816005001", "516005001", 1);
                break;
            case NO_RESPONE_DETECT_SAVE_RESULT:
                detectResultSaver.updateResultOfTestItem("earphone", 1);
                detectResultSaver.addFaultAdvice("earphone", "816005003", "516005003", 1);
                break;
            case INSERT_FAIL_DETECT_SAVE_RESULT:
                detectResultSaver.updateResultOfTestItem("earphone", -1);
                detectResultSaver.addFaultAdvice("earphone", "816005007", "516005007", 3);
                break;
            // A headset without a hook button still records item result 0, with advice level 0.
            case NO_HOOK_DETECT_SAVE_RESULT:
                detectResultSaver.updateResultOfTestItem("earphone", 0);
                detectResultSaver.addFaultAdvice("earphone", "816005008", "516005008", 0);
                break;
            default:
                Log.e(TAG, "error tag");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses count only in the hook-wait stage. Either keycode gives outcome 0 and state
        // 2, and the event is still passed to super.
        if (mDetectStage == DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                mDetectResult = 0;
                setState(2);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * mHeadsetView must already be set by showHeadSetDetectionReadyView. This method is reached
     * from the handler message and from startDetect.
     */
    private void showHeadSetAlreadyPlugedConfirmView() {
        mDetectStage = DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS;
        mHeadsetView.setImageResource(R.drawable.dt_mmi_headset_hook);
        setText(R.string.dt_mmi_headset_hook_tip, 0);
        setHorizontalButton(0, 0, R.string.dt_mmi_headset_without_hook, R.string.dt_mmi_headset_no_response, 0);
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    protected void changeToReadyViewImp() {
        showHeadSetDetectionReadyView();
    }

    /**
     * Builds the start screen: centred tip text, hidden touch notice and detail text, and a
     * full-width image frame showing the main headset picture. It then offers start and ignore
     * buttons and hides the circle frame.
     */
    private void showHeadSetDetectionReadyView() {
        setText(R.string.dt_mmi_headset_start_tip, 0);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTouchNotice.setVisibility(View.GONE);
        View detail = findViewById(R.id.result_detail_text);
        if (detail != null && detail.getVisibility() == View.VISIBLE) {
            detail.setVisibility(View.GONE);
        }
        mHeadsetLayout = findViewById(R.id.rl_img_frame);
        mHeadsetLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        mHeadsetLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        mHeadsetView = findViewById(R.id.img_frame);
        mHeadsetView.setImageResource(R.drawable.dt_mmi_headset_main);
        mHeadsetView.setVisibility(View.VISIBLE);
        setHorizontalButton(R.string.start_check, R.string.ignore_check, 0, 0, 0);
        setBottomArea(1);
        mCircleFrame.setVisibility(View.GONE);
    }

    /**
     * The validator is attached only while getNormalDetectionResult runs, so its callbacks can
     * fill the product arrays. It is then detached, so later users of the instance do not call it.
     * Only after that are the arrays evaluated.
     */
    private boolean fillAllHeadSetItem(Context context) {
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(context);
        faultTreeInstance.parseFaultTreeConfig(AUDIO_CONFIGURE_TREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        faultTreeInstance.setInterfaceRuleValidator(mFaultTreeRuleValidator);
        faultTreeInstance.getNormalDetectionResult(AUDIO_CONFIGURE_TREE_TAG);
        faultTreeInstance.setInterfaceRuleValidator(null);
        return supportHeadsetTest();
    }

    /**
     * Decision order: if either list is null the result is true. An exact match in the
     * not-supported list gives false and wins over the supported list. A match in the supported
     * list gives true. Otherwise a HISI chip gives true unless the usbvoice property is true, and
     * any other chip gives true. Example: product "abc" listed in both arrays gives false.
     */
    private boolean supportHeadsetTest() {
        if (mSupportProduct == null || mNotProduct == null) {
            Log.e(TAG, "supportProduct is null");
            return true;
        }
        // The device name is lower-cased and trimmed; list entries are only lower-cased before the
        // equality check.
        String currDetectProduct = Utils.getProductNameShort().toLowerCase(Locale.ENGLISH).trim();
        for (String product : mNotProduct) {
            if (TextUtils.equals(currDetectProduct, product.toLowerCase(Locale.ENGLISH))) {
                return false;
            }
        }
        for (String product : mSupportProduct) {
            if (TextUtils.equals(currDetectProduct, product.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        if (PlatformUtils.getChipType().equals("HISI")) {
            boolean usbVoiceEnabled;
            try {
                usbVoiceEnabled = SystemPropertiesEx.getBoolean("persist.kirin.media.usbvoice.enable", false);
            } catch (IllegalArgumentException e) {
                // If the property read fails it counts as disabled, which makes the method return
                // true.
                usbVoiceEnabled = false;
                Log.e(TAG, "supportHeadsetTest: IllegalArgumentException");
            }
            return !usbVoiceEnabled;
        }
        return true;
    }

    @Override
    protected void changeToDetectingViewImp() {
    }

    @Override
    protected void changeToDetectSuccImp() {
        mTouchNotice.setVisibility(View.GONE);
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void startDetect() {
        // Redraws the hook prompt only when the stage already expects a hook press.
        if (mDetectStage == DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS) {
            showHeadSetAlreadyPlugedConfirmView();
        }
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_headset_headset_title;
    }

    @Override
    protected void onDestroy() {
        // The receiver is released before the base class is torn down.
        unRegisterReceiver();
        super.onDestroy();
    }

    private void unRegisterReceiver() {
        if (mBroadcastReceiver != null) {
            try {
                // An IllegalArgumentException here is caught and only logged.
                unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unregisterReceiver exception");
            }
        }
    }
}

/*
 * Runs an interactive charging check and records a coded result for it. When the test comes from
 * DDT, the user first picks wired repair, wired user or wireless repair mode; otherwise the wired
 * user mode is kept. The start button checks preconditions through ChargingUtil. About 10 s later,
 * ChargingHandler reads the sticky battery broadcast to confirm charging. It then polls every
 * second, for up to 10 s, for the plug to drop, and finally checks direct-charger support and
 * status. Each outcome is a result code passed to mmiDetectFinish, and saveDdtResultSaver later
 * maps it to a fault id, advice id and level, while a parallel 60-tick countdown ends as
 * undetected.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.detectionengine.detections.function.charge.InstrumentsCurrentDetection;
import com.hihonor.detectrepair.detectionengine.utils.ChargingUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Charging detection
 */
public class ChargingActivity extends CommonStyleBaseActivity {
    private static final String TAG = "ChargingActivity";

    /**
     * Fault ids are nine characters starting with "8"; turnAdviceId swaps that first character for
     * "5" to get the matching advice id.
     */
    private static final String FIRST_CHAR_FAULT = "8";
    private static final String FIRST_CHAR_ADVICE = "5";
    private static final int FAULT_CODE_LENGTH = 9;

    /**
     * Values of the quick_charge_status extra that count as direct charging, grouped by
     * getDirectChargingStatus into four lists depending on wired or wireless mode and on whether
     * ChargingUtil reports optimized quick charging.
     */
    private static final String CHARGE_STATUS_QUICK = "1";
    private static final String CHARGE_STATUS_QUICK_OPTIMIZED = "2";
    private static final String CHARGE_STATUS_SUPER = "2";
    private static final String CHARGE_STATUS_SUPER_OPTIMIZED = "3";

    /**
     * Wireless counterparts of the wired statuses above, used only when the wireless repair mode
     * is selected.
     */
    private static final String CHARGE_STATUS_WIRELESS_QUICK = "3";
    private static final String CHARGE_STATUS_WIRELESS_QUICK_OPTIMIZED = "5";
    private static final String CHARGE_STATUS_WIRELESS_SUPER = "4";
    private static final String CHARGE_STATUS_WIRELESS_SUPER_OPTIMIZED = "6";

    /**
     * the abbreviation of stop charging or discharging
     */
    private static final int CHARGING_INTERMIT = 0;
    /**
     * Wired, non-optimized accepted statuses {"1", "2"}; isDirectCharging passes only when the
     * broadcast status is one of these.
     */
    private static final ArrayList<String> DIRECT_CHARGE_STATUS = new ArrayList<String>(20) {
        {
            add(CHARGE_STATUS_QUICK);
            add(CHARGE_STATUS_SUPER);
        }
    };
    /**
     * Wired, optimized accepted statuses {"2", "3"}.
     */
    private static final ArrayList<String> DIRECT_CHARGE_STATUS_OPTIMIZED =
            new ArrayList<String>(20) {
                {
                    add(CHARGE_STATUS_QUICK_OPTIMIZED);
                    add(CHARGE_STATUS_SUPER_OPTIMIZED);
                }
            };
    /**
     * Wireless, non-optimized accepted statuses {"3", "4"}.
     */
    private static final ArrayList<String> DIRECT_CHARGE_WIRELESS_STATUS =
            new ArrayList<String>(20) {
                {
                    add(CHARGE_STATUS_WIRELESS_QUICK);
                    add(CHARGE_STATUS_WIRELESS_SUPER);
                }
            };
    /**
     * Wireless, optimized accepted statuses {"5", "6"}.
     */
    private static final ArrayList<String> DIRECT_CHARGE_WIRELESS_STATUS_OPTIMIZED =
            new ArrayList<String>(20) {
                {
                    add(CHARGE_STATUS_WIRELESS_QUICK_OPTIMIZED);
                    add(CHARGE_STATUS_WIRELESS_SUPER_OPTIMIZED);
                }
            };

    /**
     * Keys returned by ChargingUtil.getChargerAdapterType and looked up in CHARGER_ADAPTER_TYPE.
     */
    private static final String ADAPTER_TYPE0 = "0";
    private static final String ADAPTER_TYPE1 = "1";
    private static final String ADAPTER_TYPE2 = "2";
    private static final String ADAPTER_TYPE3 = "3";
    private static final String ADAPTER_TYPE4 = "4";
    private static final String ADAPTER_TYPE5 = "5";
    private static final String ADAPTER_TYPE6 = "6";
    private static final String ADAPTER_TYPE7 = "7";
    private static final String ADAPTER_TYPE8 = "8";
    private static final String ADAPTER_TYPE9 = "9";

    /**
     * Each text lists voltage and current pairs; getChargerAdapterExtra parses only the first
     * pair, e.g. "9V2A, 5V2A" yields "9" and "2".
     */
    private static final String ADAPTER_TYPE_MEANING0 = "9V2A";
    private static final String ADAPTER_TYPE_MEANING1 = "9V2A, 5V2A";
    private static final String ADAPTER_TYPE_MEANING2 = "5V4.5A, 4.5V5A, 5V2A";
    private static final String ADAPTER_TYPE_MEANING3 = "10V4A, 11V3A, 5V4.5A, 9V2A, 5V2A";
    private static final String ADAPTER_TYPE_MEANING4 = "10V2A, 9V2A, 5V2A";
    private static final String ADAPTER_TYPE_MEANING5 =
            "20V3.25A, 20V2A, 15V2.66A, 12V3A, 9V2A, 5V2A";
    private static final String ADAPTER_TYPE_MEANING6 = "20V3.25A, 15V3A, 12V2A, 9V2A, 5V2A";
    private static final String ADAPTER_TYPE_MEANING7 = "10V4A";
    private static final String ADAPTER_TYPE_MEANING8 = "10V4A";
    private static final String ADAPTER_TYPE_MEANING9 = "10V2.25A";

    /**
     * Minimum number of parsed parts (voltage and current) getSelfAdapterText needs before
     * building its text.
     */
    private static final int ADAPTER_TYPE_LENGTH = 2;
    /**
     * String extra of the quick-charge sticky broadcast that carries the direct charging status.
     */
    private static final String QUICK_CHARGE_STATUS = "quick_charge_status";
    /**
     * Result codes: 1 to 7 for wired outcomes, 21 to 25 for wireless ones and 40 when no verdict
     * was reached; each is a key of RESULT_FAULT_ID.
     */
    private static final int RESULT_WIRED_NORMAL = 1;
    private static final int RESULT_WIRED_NORMAL_DIRECT = 2;
    private static final int RESULT_WIRED_FAULT = 3;
    private static final int RESULT_WIRED_FAULT_PERIPHERAL = 4;
    private static final int RESULT_WIRED_FAULT_DIRECT = 5;
    private static final int RESULT_WIRED_FAULT_DIRECT_RESISTANCE = 6;
    private static final int RESULT_WIRED_FAULT_DIRECT_PERIPHERAL = 7;
    private static final int RESULT_UNDETECT = 40;
    private static final int RESULT_WIRELESS_UNSUPPORT = 21;
    private static final int RESULT_WIRELESS_NORMAL = 22;
    private static final int RESULT_WIRELESS_NORMAL_DIRECT = 23;
    private static final int RESULT_WIRELESS_FAULT = 24;
    private static final int RESULT_WIRELESS_FAULT_DIRECT = 25;
    private static final String HUAWEI_ACTION_BATTERY_QUICK_CHARGE =
            "huawei.intent.action.BATTERY_QUICK_CHARGE";
    /**
     * Message kinds handled by ChargingHandler; stopDetect and onDestroy remove them to stop
     * pending steps.
     */
    private static final int MSG_START_CHARGING_DETECT = 1;
    private static final int MSG_STOP_INTERMIT_DETECT = 2;
    private static final int MSG_GET_CHARGING_STATUS = 3;
    private static final int MSG_UPDATE_COUNTDOWN_VIEW = 4;
    private static final int MSG_WHOLE_DETECT_FINISH = 5;
    /**
     * Detection modes held in mChargingType; they choose the image, texts, accepted direct
     * statuses and which fault code each failure maps to.
     */
    private static final int TYPE_CHARGING_WIRED_REPAIR = 1;
    private static final int TYPE_CHARGING_WIRED_USER = 2;
    private static final int TYPE_CHARGING_WIRELESS_REPAIR = 11;
    private static final int INT_ERROR = -1;
    /**
     * Adapter type to rated output text; an unknown type yields null, which getChargerAdapterExtra
     * turns into an empty list.
     */
    private static final HashMap<String, String> CHARGER_ADAPTER_TYPE =
            new HashMap<String, String>(20) {
                {
                    put(ADAPTER_TYPE0, ADAPTER_TYPE_MEANING0);
                    put(ADAPTER_TYPE1, ADAPTER_TYPE_MEANING1);
                    put(ADAPTER_TYPE2, ADAPTER_TYPE_MEANING2);
                    put(ADAPTER_TYPE3, ADAPTER_TYPE_MEANING3);
                    put(ADAPTER_TYPE4, ADAPTER_TYPE_MEANING4);
                    put(ADAPTER_TYPE5, ADAPTER_TYPE_MEANING5);
                    put(ADAPTER_TYPE6, ADAPTER_TYPE_MEANING6);
                    put(ADAPTER_TYPE7, ADAPTER_TYPE_MEANING7);
                    put(ADAPTER_TYPE8, ADAPTER_TYPE_MEANING8);
                    put(ADAPTER_TYPE9, ADAPTER_TYPE_MEANING9);
                }
            };
    /**
     * Countdown start value; updateCountdownView shows 60 down to 1 and ends the run as undetected
     * on the call that shows 1.
     */
    private static final int TIME_DETECT_MAX = 60;
    /**
     * Delay between startDetect and the first charging check.
     */
    private static final long TIME_WAIT_CHARGING_STABLE = 10000L;

    /**
     * Window in which an unplug is watched for before the run moves on to the direct charging
     * checks.
     */
    private static final long TIME_WIRELESS_INTERMIT_COUNTDOWN = 10000L;

    /**
     * Interval between polls of the plugged state during that window.
     */
    private static final long TIME_GET_WIRELESS_CHARGE_STATUS = 1000L;
    /**
     * Top margin in dp given to the text area below the image.
     */
    private static final int MARGIN_TEXT_TO_TOP = 24;
    /**
     * Fraction of screen height given to the top frame in DDT mode, e.g. 2400 px becomes (int)
     * 799.2 = 799 px.
     */
    private static final double PERCENT_SCREEN_HEIGHT = 0.333;
    /**
     * Current effective threshold
     */
    public static final int CURRENT_EFFECTIVE_THRESHOLD = 200;
    /**
     * Voltage effective threshold
     */
    public static final int VOLTAGE_EFFECTIVE_THRESHOLD = 4000;
    /**
     * Unit letters whose first positions split an adapter text into voltage and current.
     */
    private static final String UNIT_CURRENT = "A";
    private static final String UNIT_VOLTAGE = "V";
    private static final String EMPTY_STRING = "";
    private static final double PERCENT_UNIT = 100;

    /**
     * Results treated as normal; unsupported wireless and undetected are included, so they also
     * give state 2 and a result state of 0.
     */
    private static final ArrayList<Integer> DETECTION_RESULT_NORMAL = new ArrayList<Integer>(20) {
        {
            add(RESULT_WIRED_NORMAL);
            add(RESULT_WIRED_NORMAL_DIRECT);
            add(RESULT_WIRELESS_NORMAL);
            add(RESULT_WIRELESS_NORMAL_DIRECT);
            add(RESULT_WIRELESS_UNSUPPORT);
            add(RESULT_UNDETECT);
        }
    };
    /**
     * Each result code maps to a nine-digit fault id starting with "8"; saveDdtResultSaver sends
     * it with the derived advice id.
     */
    private static final HashMap<Integer, String> RESULT_FAULT_ID =
            new HashMap<Integer, String>(20) {
                {
                    put(RESULT_WIRED_NORMAL, "820001096");
                    put(RESULT_WIRED_NORMAL_DIRECT, "820001095");
                    put(RESULT_WIRED_FAULT, "820001090");
                    put(RESULT_WIRED_FAULT_PERIPHERAL, "820001091");
                    put(RESULT_WIRED_FAULT_DIRECT, "820001093");
                    put(RESULT_WIRED_FAULT_DIRECT_RESISTANCE, "820001092");
                    put(RESULT_WIRED_FAULT_DIRECT_PERIPHERAL, "820001094");
                    put(RESULT_WIRELESS_UNSUPPORT, "820001100");
                    put(RESULT_WIRELESS_NORMAL, "820001101");
                    put(RESULT_WIRELESS_NORMAL_DIRECT, "820001099");
                    put(RESULT_WIRELESS_FAULT, "820001097");
                    put(RESULT_WIRELESS_FAULT_DIRECT, "820001098");
                    put(RESULT_UNDETECT, "820001102");
                }
            };

    /**
     * Module key under which results and fault advice are saved.
     */
    private String mDetectionModuleName = "charging_exception";
    private AlertDialog mTipDialog;
    private FrameLayout mTextScrollView;
    private TextView mDetectNoticeTv;
    private RelativeLayout mTopFrameLayout;
    private LinearLayout mBottomLayout;
    private LinearLayout mSelectTypeLayout;
    private LinearLayout mTypeLayout1;
    private LinearLayout mTypeLayout2;
    private LinearLayout mTypeLayout3;
    private LinearLayout mDetectLayout;
    private ImageView mDetectIv;
    private Button mStartDetectBtn;
    private IntentFilter mBatteryFilter;
    private ViewGroup mParentViewGroup;
    /**
     * Mode, last result, unplug flag, remaining countdown and adapter type; changeToReadyViewImp
     * resets all but the mode before each run.
     */
    private int mChargingType = TYPE_CHARGING_WIRED_USER;
    private int mChargingResult = RESULT_WIRED_NORMAL;
    private boolean mIsChargingIntermit = false;
    private int mDetectTime = TIME_DETECT_MAX;
    private ChargingHandler mChargingHandler;
    /**
     * Filled only on the wired direct-normal path and read when the "820001095" result is saved.
     */
    private String mChargerAdapterType = "";
    /**
     * Locale-formatted 3% and 95% texts, built in initExtra and inserted into the title and
     * precondition messages.
     */
    private String mCapacityMinPerText = "";
    private String mCapacityMaxPerText = "";

    /**
     * Serializes all timed steps on the creating thread; the weak reference lets the activity be
     * collected while messages are still queued, and messages arriving after that are dropped.
     */
    private static class ChargingHandler extends Handler {
        private WeakReference<ChargingActivity> mReference;

        private ChargingHandler(ChargingActivity activity) {
            mReference = new WeakReference<ChargingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A collected activity means no step can run, so the message is ignored.
            ChargingActivity activity = mReference.get();
            if (null == activity) {
                return;
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START_CHARGING_DETECT:
                    activity.detect();
                    break;
                case MSG_STOP_INTERMIT_DETECT:
                    // The window has elapsed: the pending poll is cancelled and the plugged state
                    // is read one last time before deciding.
                    removeMessages(MSG_GET_CHARGING_STATUS);
                    activity.mIsChargingIntermit = activity.isChargingIntermit();
                    activity.intermitDetectFinish();
                    break;
                case MSG_GET_CHARGING_STATUS:
                    // Removing pending polls first keeps a single poll chain alive even if this
                    // message was posted twice.
                    removeMessages(MSG_GET_CHARGING_STATUS);
                    activity.mIsChargingIntermit = activity.isChargingIntermit();
                    // An unplug ends the window early; cancelling the pending stop message keeps
                    // intermitDetectFinish from running a second time.
                    if (activity.mIsChargingIntermit) {
                        removeMessages(MSG_STOP_INTERMIT_DETECT);
                        activity.intermitDetectFinish();
                    } else {
                        sendEmptyMessageDelayed(MSG_GET_CHARGING_STATUS,
                                TIME_GET_WIRELESS_CHARGE_STATUS);
                    }
                    break;
                case MSG_UPDATE_COUNTDOWN_VIEW:
                    activity.updateCountdownView();
                    break;
                case MSG_WHOLE_DETECT_FINISH:
                    activity.setDetectionResult();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Quick intelligent detection uses its own title instead of the charging one.
     */
    @Override
    protected int getActionBarTitle() {
        if (isQuickIntelligentDetection()) {
            return R.string.quick_intelligent_detection_title;
        } else {
            return R.string.dt_mmi_charging_detection_title;
        }
    }

    /**
     * Returns true only for quick intelligent detection, the one case where detection starts
     * without the start button.
     */
    @Override
    protected boolean isStartImmediately() {
        if (isQuickIntelligentDetection()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The handler is created before super.onCreate, so it already exists when any overridden
        // method runs from within the base onCreate.
        mChargingHandler = new ChargingHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initExtra() {
        // Filter for the sticky ACTION_BATTERY_CHANGED broadcast read by isDeviceCharging and
        // isChargingIntermit.
        mBatteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Formats 0.03 and 0.95 as locale percentages, e.g. "3%" and "95%" in English.
        mCapacityMinPerText = NumberFormat.getPercentInstance().format(0.03);
        mCapacityMaxPerText = NumberFormat.getPercentInstance().format(0.95);
    }

    @Override
    protected void initView() {
        super.initView();
        mTopFrameLayout = (RelativeLayout) findViewById(R.id.rl_top_frame);
        ViewParent viewParent = mTopFrameLayout.getParent();
        // Without a parent there is nowhere to add the type selector, so the run is ended at once
        // as undetected.
        if (viewParent == null) {
            mmiDetectFinish(RESULT_UNDETECT);
            return;
        }
        // Only a LinearLayout parent is kept; otherwise mParentViewGroup stays null and
        // showSelectTypeView never builds the selector.
        if (viewParent instanceof LinearLayout) {
            mParentViewGroup = (LinearLayout) viewParent;
        }
        // The base layout's children in the top frame are hidden and replaced by the charging
        // image layout.
        hideChildView(mTopFrameLayout);
        View detectView = LayoutInflater.from(this).inflate(
                R.layout.dt_mmi_charging_top_layout, mTopFrameLayout, false);
        mDetectIv = detectView.findViewById(R.id.iv_detect);
        mDetectIv.setVisibility(View.VISIBLE);
        if (detectView instanceof LinearLayout) {
            mDetectLayout = (LinearLayout) detectView;
        }
        if (mDetectLayout != null) {
            mTopFrameLayout.addView(mDetectLayout);
        }
        mTextScrollView = (FrameLayout) findViewById(R.id.scrollTextView);
        ViewGroup.LayoutParams lp = mTextScrollView.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) lp;
            // Top margin of 24 dp converted to pixels for this screen density.
            linearLayoutParams.setMargins(0, Utils.dip2px(this, MARGIN_TEXT_TO_TOP), 0, 0);
            mTextScrollView.setLayoutParams(linearLayoutParams);
        }
        mTitleTextView.setFontFeatureSettings(
                getString(R.string.emui_text_font_family_regular));
        mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mDetectNoticeTv = (TextView) findViewById(R.id.result_detail_text);
        mDetectNoticeTv.setFontFeatureSettings(
                getString(R.string.emui_text_font_family_regular));
        mDetectNoticeTv.setGravity(Gravity.CENTER_HORIZONTAL);
        mAdviceTextView.setLineSpacing(0, 1);
        // The start button is inflated into the base bottom area; its clicks arrive in onClick as
        // bottom_button1.
        View bottomView = LayoutInflater.from(this).inflate(
                R.layout.dt_bottom_button_layout, mBottomArea, false);
        mStartDetectBtn = bottomView.findViewById(R.id.bottom_button1);
        mStartDetectBtn.setVisibility(View.VISIBLE);
        mStartDetectBtn.setOnClickListener(this);
        if (bottomView instanceof LinearLayout) {
            mBottomLayout = (LinearLayout) bottomView;
            mBottomArea.addView(mBottomLayout);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The top frame height is adjusted only for DDT tests, on focus and on configuration
        // changes, so it follows screen size after rotation.
        if (!isTestFromDdt()) {
            return;
        }
        updateTopFrameViewHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isTestFromDdt()) {
            return;
        }
        updateTopFrameViewHeight();
    }

    private void updateTopFrameViewHeight() {
        if (mTopFrameLayout != null) {
            ViewGroup.LayoutParams lp = mTopFrameLayout.getLayoutParams();
            // Height is a third of the screen height, truncated to whole pixels.
            lp.height = (int) (Utils.getScreenHeight(this) * PERCENT_SCREEN_HEIGHT);
            mTopFrameLayout.setLayoutParams(lp);
        }
    }

    @Override
    protected void changeToDetectSuccImp() {
    }

    @Override
    protected void changeToDetectFailImp() {
    }

    @Override
    protected void changeToReadyViewImp() {
        // Per-run state goes back to defaults so results from an earlier run cannot leak into the
        // next one.
        mChargingResult = RESULT_WIRED_NORMAL;
        mDetectTime = TIME_DETECT_MAX;
        mIsChargingIntermit = false;
        mChargerAdapterType = "";
        setDetectView();
        // The type selector is offered only in DDT mode; other callers keep the wired user mode.
        if (isTestFromDdt()) {
            showSelectTypeView();
        }
    }

    private void showSelectTypeView() {
        // The selector is inflated once and inserted at index 0 of the parent; later calls only
        // make it visible again.
        if (mSelectTypeLayout == null && mParentViewGroup != null) {
            View selectTypeView = LayoutInflater.from(this)
                    .inflate(R.layout.dt_mmi_charging_type_select_layout, mParentViewGroup, false);
            mTypeLayout1 = selectTypeView.findViewById(R.id.ll_type1);
            mTypeLayout2 = selectTypeView.findViewById(R.id.ll_type2);
            mTypeLayout3 = selectTypeView.findViewById(R.id.ll_type3);
            mTypeLayout1.setOnClickListener(this);
            mTypeLayout2.setOnClickListener(this);
            mTypeLayout3.setOnClickListener(this);
            if (selectTypeView instanceof LinearLayout) {
                mSelectTypeLayout = (LinearLayout) selectTypeView;
            }
            if (mSelectTypeLayout != null) {
                mParentViewGroup.addView(mSelectTypeLayout, 0);
            }
            // Scrolling is limited once the selector exists, after the layout pass.
            setSelectViewScroll();
        }
        if (mSelectTypeLayout != null) {
            mSelectTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after layout, when heights are known; if the select area fits in the scroll view, a
     * touch listener consuming every event stops the scroll view from scrolling, and if it is
     * taller, scrolling stays enabled.
     */
    private void setSelectViewScroll() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        LinearLayout selectLayout = (LinearLayout) findViewById(R.id.ll_select);
        if (scrollView != null && selectLayout != null) {
            selectLayout.post(() -> {
                if (selectLayout.getHeight() > scrollView.getHeight()) {
                    return;
                }
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        // Picking a type only sets the mode and refreshes the ready view; detection starts from
        // the start button.
        if (viewId == R.id.ll_type1) {
            mChargingType = TYPE_CHARGING_WIRED_REPAIR;
            setDetectView();
        } else if (viewId == R.id.ll_type2) {
            mChargingType = TYPE_CHARGING_WIRED_USER;
            setDetectView();
        } else if (viewId == R.id.ll_type3) {
            mChargingType = TYPE_CHARGING_WIRELESS_REPAIR;
            setDetectView();
        } else if (viewId == R.id.bottom_button1) {
            checkDetectEnable();
        } else {
            super.onClick(v);
        }
    }

    private void checkDetectEnable() {
        // A device without a wireless charger ends the wireless run at once with the unsupported
        // result, which counts as normal.
        if (isWirelessRepairDetection() && !ChargingUtil.isDeviceWirelessCharger()) {
            mmiDetectFinish(RESULT_WIRELESS_UNSUPPORT);
        } else if (!ChargingUtil.isTempFill() && !ChargingUtil.isCapacityFill(mContext)) {
            showTipDialog(getString(R.string.dt_mmi_charging_unfill, 10, 45,
                    mCapacityMinPerText, mCapacityMaxPerText));
        } else if (!ChargingUtil.isTempFill()) {
            showTipDialog(getString(R.string.dt_mmi_charging_temp_unfill, 10, 45));
        } else if (!ChargingUtil.isCapacityFill(mContext)) {
            showTipDialog(getString(
                    R.string.dt_mmi_charging_power_unfill, mCapacityMinPerText, mCapacityMaxPerText));
        } else {
            // State 1 is requested only here, after every precondition has passed.
            setState(1);
        }
    }

    private void setDetectView() {
        // Resets the top frame to the charging image, matching the mode, and hides the selector
        // and base notices.
        hideChildView(mTopFrameLayout);
        if (mSelectTypeLayout != null) {
            mSelectTypeLayout.setVisibility(View.GONE);
        }
        if (mDetectLayout != null) {
            mDetectLayout.setVisibility(View.VISIBLE);
        }
        mNoticeTextView.setVisibility(View.GONE);
        mTouchNotice.setVisibility(View.GONE);
        if (mDetectIv != null) {
            mDetectIv.setImageResource(isWirelessRepairDetection()
                    ? R.drawable.dt_mmi_wireless_charging : R.drawable.dt_mmi_wired_charging);
        }
        // Quick intelligent detection keeps its own title and skips the start button setup below.
        if (isQuickIntelligentDetection()) {
            return;
        }
        // The title text gets the literal numbers 10 and 45 plus the 3% and 95% texts as format
        // arguments.
        mTitleTextView.setText(getString(
                isWirelessRepairDetection() ? R.string.dt_mmi_charging_wireless_title
                        : R.string.dt_mmi_charging_wired_title, 10, 45,
                mCapacityMinPerText, mCapacityMaxPerText));
        mTitleTextView.setVisibility(View.VISIBLE);
        mStartDetectBtn.setText(getString(R.string.dt_mmi_start_check));
        mStartDetectBtn.setVisibility(View.VISIBLE);
        setBottomArea(View.VISIBLE);
    }

    @Override
    protected void changeToDetectingViewImp() {
        if (mSelectTypeLayout != null) {
            mSelectTypeLayout.setVisibility(View.GONE);
        }
        // Shows the mode-specific notice and starts the countdown, which reschedules itself every
        // second.
        mDetectNoticeTv.setText(getString(isWirelessRepairDetection()
                ? R.string.dt_mmi_charging_wireless_notice : R.string.dt_mmi_charging_wired_notice));
        updateCountdownView();
        mStartDetectBtn.setVisibility(View.GONE);
        mDetectNoticeTv.setVisibility(View.VISIBLE);
        if (mDetectLayout != null) {
            mDetectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetectSucc() {
        super.onDetectSucc();
        // Base result texts are hidden after success or failure so only the charging layout
        // remains.
        hideResultView();
    }

    @Override
    protected void onDetectFail() {
        super.onDetectFail();
        hideResultView();
    }

    private void hideResultView() {
        mTouchNotice.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mDetectNoticeTv.setVisibility(View.GONE);
    }

    /**
     * Shows the current value, then decrements; at 1 the value drops to 0, no further tick is
     * posted and the run ends as undetected, about 59 s after the first tick.
     */
    private void updateCountdownView() {
        mTitleTextView.setText(getSpannableStringBuilder(mDetectTime));
        mDetectTime--;
        if (mDetectTime > 0) {
            mChargingHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNTDOWN_VIEW, 1000L);
        } else {
            if (mChargingHandler.hasMessages(MSG_UPDATE_COUNTDOWN_VIEW)) {
                mChargingHandler.removeMessages(MSG_UPDATE_COUNTDOWN_VIEW);
            }
            mmiDetectFinish(RESULT_UNDETECT);
        }
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void startDetect() {
        // Waits 10 s for charging to settle before the first check.
        mChargingHandler.sendEmptyMessageDelayed(MSG_START_CHARGING_DETECT, TIME_WAIT_CHARGING_STABLE);
    }

    private void detect() {
        // When the device is not charging, isChargingDetectPass has already recorded a fault
        // result, so nothing more runs.
        if (!isChargingDetectPass()) {
            Log.w(TAG, "device is not charging");
            return;
        }
        startIntermitDetect();
    }

    private void startIntermitDetect() {
        // Both messages start together: the stop message closes the window after 10 s, and the
        // poll starts after 1 s and repeats each second.
        mChargingHandler.sendEmptyMessageDelayed(
                MSG_STOP_INTERMIT_DETECT, TIME_WIRELESS_INTERMIT_COUNTDOWN);
        mChargingHandler.sendEmptyMessageDelayed(MSG_GET_CHARGING_STATUS, TIME_GET_WIRELESS_CHARGE_STATUS);
    }

    private void intermitDetectFinish() {
        // Without an unplug, the run moves on to the direct-charger and direct-charging checks.
        if (!mIsChargingIntermit) {
            detectLeftover();
            return;
        }
        Log.i(TAG, "charing intermit");
        // An unplug during the window maps to the mode's charging fault: wireless, wired user
        // (peripheral) or wired repair.
        if (isWirelessRepairDetection()) {
            mmiDetectFinish(RESULT_WIRELESS_FAULT);
        } else if (isWiredUserDetection()) {
            mmiDetectFinish(RESULT_WIRED_FAULT_PERIPHERAL);
        } else {
            mmiDetectFinish(RESULT_WIRED_FAULT);
        }
    }

    private void detectLeftover() {
        // Each check records its own result before returning false, so returning here ends the
        // run.
        if (!isDirectChargerDetectPass()) {
            Log.w(TAG, "the device unsupport direct charging");
            return;
        }
        if (!isDirectChargingDetectPass()) {
            Log.w(TAG, "the device is not direct charging");
            return;
        }
        // Wireless passes straight to direct normal; only wired runs read and keep the adapter
        // type for the saved extra.
        if (isWirelessRepairDetection()) {
            mmiDetectFinish(RESULT_WIRELESS_NORMAL_DIRECT);
            return;
        }
        mChargerAdapterType = ChargingUtil.getChargerAdapterType();
        Log.i(TAG, "charger adapter type:" + mChargerAdapterType);
        mmiDetectFinish(RESULT_WIRED_NORMAL_DIRECT);
    }

    private boolean isChargingDetectPass() {
        // Charging or full counts as charging; any other status maps to the mode's plain fault
        // result.
        if (isDeviceCharging()) {
            return true;
        }
        if (isWirelessRepairDetection()) {
            mmiDetectFinish(RESULT_WIRELESS_FAULT);
        } else if (isWiredUserDetection()) {
            mmiDetectFinish(RESULT_WIRED_FAULT_PERIPHERAL);
        } else {
            mmiDetectFinish(RESULT_WIRED_FAULT);
        }
        return false;
    }

    private boolean isDirectChargerDetectPass() {
        // Wireless always passes this check; a wired device without a direct charger ends as plain
        // wired normal.
        if (isWirelessRepairDetection()) {
            return true;
        }
        if (ChargingUtil.isDeviceDirectCharger()) {
            return true;
        }
        mmiDetectFinish(RESULT_WIRED_NORMAL);
        return false;
    }

    private boolean isDirectChargingDetectPass() {
        // A status outside the accepted list maps to the mode's direct-charging fault.
        if (isDirectCharging()) {
            return true;
        }
        if (isWirelessRepairDetection()) {
            mmiDetectFinish(RESULT_WIRELESS_FAULT_DIRECT);
        } else if (isWiredUserDetection()) {
            mmiDetectFinish(RESULT_WIRED_FAULT_DIRECT_PERIPHERAL);
        } else {
            mmiDetectFinish(RESULT_WIRED_FAULT_DIRECT);
        }
        return false;
    }

    private void mmiDetectFinish(int result) {
        mChargingResult = result;
        // With flag 0 or in quick intelligent detection the state is set at once; otherwise the
        // instrument current check runs on a pool thread first.
        if (0 == mDetectFlag || isQuickIntelligentDetection()) {
            setDetectionResult();
        } else {
            DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(this::startAutoDetect);
        }
    }

    private void startAutoDetect() {
        // Runs on the pool thread; the finish message brings setDetectionResult back to the
        // handler's thread once the check returns.
        new InstrumentsCurrentDetection(mContext, mDetectFlag).startCheck(mDetectFlag);
        mChargingHandler.sendEmptyMessage(MSG_WHOLE_DETECT_FINISH);
    }

    private void setDetectionResult() {
        // State 2 for a result in the normal list, 3 for any other.
        setState(isDetectionNormal() ? 2 : 3);
    }

    @Override
    protected void saveDdtResultSaver() {
        // Level 0 for normal and 1 for fault, overridden to 3 for undetected even though
        // undetected is in the normal list.
        int faultLevel = isDetectionNormal() ? 0 : 1;

        if (mChargingResult == RESULT_UNDETECT) {
            faultLevel = 3;
        }
        // The advice id is derived before null ids are replaced, e.g. "820001095" gives
        // "520001095"; an id that is missing or malformed gives an empty advice id.
        String faultId = RESULT_FAULT_ID.get(mChargingResult);
        String adviceId = turnAdviceId(faultId);
        if (NullUtil.isNull(faultId)) {
            faultId = EMPTY_STRING;
        }
        if (NullUtil.isNull(adviceId)) {
            adviceId = EMPTY_STRING;
        }
        // Undetected and unsupported results are saved with state 0, like the normal ones.
        int resultState = isDetectionNormal() ? 0 : 1;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem(mDetectionModuleName, resultState);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultAdvice(mDetectionModuleName, faultId, adviceId, faultLevel);
        // Only the wired direct-normal result gets the adapter voltage and current as an extra
        // fault description.
        if ("820001095".equals(faultId)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
                mDetectionModuleName, faultId, getChargerAdapterExtra(mChargerAdapterType),
                faultLevel);
            // Quick intelligent detection also returns the adapter text to its caller through the
            // launching intent.
            if (isQuickIntelligentDetection()) {
                Intent intent = getIntent();
                if (intent != null) {
                    intent.putExtra("result_detail", getSelfAdapterText());
                }
            }
        }
    }

    private void showTipDialog(String text) {
        if (mTipDialog == null) {
            // The dialog is built once and reused; its button records an undetected result, and
            // outside touches and intercepted keys cannot dismiss it otherwise.
            mTipDialog = new AlertDialog.Builder(this).setPositiveButton(getString(R.string.dt_mmi_knew),
                    (dialog, which) -> setUnfillResult()).create();
            mTipDialog.setCanceledOnTouchOutside(false);
            interceptDialogKeyEvent(mTipDialog);
        }
        mTipDialog.setMessage(text);
        // Showing is skipped while the activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            mTipDialog.show();
        }
    }

    private void setUnfillResult() {
        mmiDetectFinish(RESULT_UNDETECT);
    }

    @Override
    protected void stopDetect() {
        // The countdown and any queued detection and poll messages are stopped.
        mChargingHandler.removeMessages(MSG_UPDATE_COUNTDOWN_VIEW);
        // Removing these ends the pending start delay, the unplug window and the poll chain.
        mChargingHandler.removeMessages(MSG_START_CHARGING_DETECT);
        mChargingHandler.removeMessages(MSG_STOP_INTERMIT_DETECT);
        mChargingHandler.removeMessages(MSG_GET_CHARGING_STATUS);
    }

    @Override
    protected boolean isSupportForceFail() {
        // Enables the base force-fail path, which ends the run through doForceFailed.
        return true;
    }

    @Override
    protected void doForceFailed() {
        // A forced failure is recorded as undetected, which gives fault level 3.
        mmiDetectFinish(RESULT_UNDETECT);
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press when no countdown is pending and the selector exists but is hidden returns to
        // the selector instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mChargingHandler.hasMessages(
                MSG_UPDATE_COUNTDOWN_VIEW) && mSelectTypeLayout != null
                && mSelectTypeLayout.getVisibility() == View.GONE) {
            showSelectTypeView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu or action bar item follows the same rule as the back key.
        if (!mChargingHandler.hasMessages(MSG_UPDATE_COUNTDOWN_VIEW)
                && mSelectTypeLayout != null && mSelectTypeLayout.getVisibility() == View.GONE) {
            showSelectTypeView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog and clearing every queued message keeps callbacks from reaching a
        // destroyed activity.
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
        mChargingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean isDeviceCharging() {
        // A null receiver returns the current sticky broadcast without registering anything.
        Intent batteryChangedIntent = registerReceiver(null,
                mBatteryFilter, "com.hihonor.hwdetectrepair.BROADCAST_ACCESS", null);
        if (batteryChangedIntent != null && Intent.ACTION_BATTERY_CHANGED.equals(batteryChangedIntent.getAction())) {
            // A missing status extra reads as -1 and counts as not charging.
            int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            Log.i(TAG, "current charging status:" + status);
            // BATTERY_STATUS_FULL also passes, so a full battery still on the charger is treated
            // as charging.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL) {
                return true;
            }
        }
        return false;
    }

    private boolean isChargingIntermit() {
        // Reads the sticky battery broadcast; a plugged value of 0 means the device runs on
        // battery, while a missing extra reads as -1 and does not count.
        Intent batteryChangedIntent = registerReceiver(null, mBatteryFilter,
                "com.hihonor.hwdetectrepair.BROADCAST_ACCESS", null);
        if (batteryChangedIntent != null && Intent.ACTION_BATTERY_CHANGED.equals(batteryChangedIntent.getAction())) {
            int plugged = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            Log.i(TAG, "current charging plugged:" + plugged);
            if (plugged == CHARGING_INTERMIT) {
                return true;
            }
        }
        return false;
    }

    private boolean isDirectCharging() {
        // The quick-charge broadcast is read the same way as the battery one; if no such sticky
        // broadcast exists, the result is false.
        IntentFilter filter = new IntentFilter(HUAWEI_ACTION_BATTERY_QUICK_CHARGE);
        Intent batteryChangedIntent = registerReceiver(null,
                filter, "com.hihonor.hwdetectrepair.BROADCAST_ACCESS", null);
        if (batteryChangedIntent != null && HUAWEI_ACTION_BATTERY_QUICK_CHARGE.equals(batteryChangedIntent.getAction())) {
            // Example: wired mode without optimization accepts "1" or "2"; a null status never
            // matches.
            String chargeStatus = batteryChangedIntent.getStringExtra(QUICK_CHARGE_STATUS);
            Log.i(TAG, "current direct status:" + chargeStatus);
            ArrayList<String> directCharges = getDirectChargingStatus();
            return directCharges != null && directCharges.contains(chargeStatus);
        }
        return false;
    }

    private ArrayList<String> getDirectChargingStatus() {
        // Picks one of four status lists by mode and optimization; e.g. wireless with optimization
        // accepts "5" or "6".
        boolean isQuickChargingOptimized = ChargingUtil.isQuickChargeOptimized();
        if (isWirelessRepairDetection()) {
            return isQuickChargingOptimized ? DIRECT_CHARGE_WIRELESS_STATUS_OPTIMIZED
                    : DIRECT_CHARGE_WIRELESS_STATUS;
        } else {
            return isQuickChargingOptimized ? DIRECT_CHARGE_STATUS_OPTIMIZED
                    : DIRECT_CHARGE_STATUS;
        }
    }

    private boolean isWirelessRepairDetection() {
        return mChargingType == TYPE_CHARGING_WIRELESS_REPAIR;
    }

    private boolean isWiredUserDetection() {
        return mChargingType == TYPE_CHARGING_WIRED_USER;
    }

    private boolean isDetectionNormal() {
        // Membership in DETECTION_RESULT_NORMAL decides state, result state and fault level.
        return DETECTION_RESULT_NORMAL.contains(mChargingResult);
    }

    private SpannableStringBuilder getSpannableStringBuilder(int time) {
        // Builds the plural countdown text, then finds the formatted number inside it so only that
        // part is coloured.
        String countdownStr = getResources().getQuantityString(
                R.plurals.dt_mmi_charging_countdown, time, time);
        String numberStr = getResources().getString(R.string.dt_number, time);
        int start = countdownStr.indexOf(numberStr);
        int end = start + numberStr.length();
        TypedValue attribute = new TypedValue();
        // Colour starts from the theme link colour and is replaced by the drawable's colour when
        // that drawable is a ColorDrawable.
        getTheme().resolveAttribute(android.R.attr.textColorLink, attribute, true);
        int defaultColor = getResources().getColor(attribute.resourceId);
        Drawable drawable = getResources().getDrawable(R.drawable.attr_text_color_secondary_activated, getTheme());
        if (drawable instanceof ColorDrawable) {
            defaultColor = ((ColorDrawable) drawable).getColor();
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(countdownStr);
        // When the number is not found, indexOf gives -1 and the text is returned without a span.
        if (start >= 0 && end <= countdownStr.length()) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(defaultColor),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    private void hideChildView(ViewGroup parentView) {
        // Hides each direct child only; the children stay in the layout.
        if (parentView == null || parentView.getChildCount() == 0) {
            return;
        }
        int childCount = parentView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childView = parentView.getChildAt(index);
            if (childView != null) {
                childView.setVisibility(View.GONE);
            }
        }
    }

    private String turnAdviceId(String faultId) {
        // Only a nine-character id starting with "8" converts; any other gives an empty string.
        if (faultId == null || faultId.length() != FAULT_CODE_LENGTH
                || !faultId.startsWith(FIRST_CHAR_FAULT)) {
            return EMPTY_STRING;
        }
        return FIRST_CHAR_ADVICE + faultId.substring(1);
    }

    private List<String> getChargerAdapterExtra(String adapterType) {
        List<String> chargerAdapterList = new ArrayList<>(FAULT_CODE_LENGTH);
        // Returns an empty list for unknown types or texts without both unit letters; otherwise
        // two parts, voltage then current.
        String chargerAdapterText = CHARGER_ADAPTER_TYPE.get(adapterType);
        if (!NullUtil.isNull(chargerAdapterText) && chargerAdapterText.contains(UNIT_VOLTAGE)
                && chargerAdapterText.contains(UNIT_CURRENT)) {
            int charIndexV = chargerAdapterText.indexOf(UNIT_VOLTAGE);
            int charIndexA = chargerAdapterText.indexOf(UNIT_CURRENT);
            // Both letters must follow at least one character, so the voltage part is never empty.
            if (charIndexV > 0 && charIndexA > 0) {
                // Splits on the first "V" and first "A", e.g. "20V3.25A, 20V2A" gives "20" and
                // "3.25".
                String extra0 = chargerAdapterText.substring(0, charIndexV);
                String extra1 = chargerAdapterText.substring(charIndexV + 1, charIndexA);
                chargerAdapterList.add(extra0);
                chargerAdapterList.add(extra1);
            }
        }
        return chargerAdapterList;
    }

    private String getSelfAdapterText() {
        List<String> chargerAdapterText = getChargerAdapterExtra(mChargerAdapterType);
        // Fewer than two parts means no adapter was parsed, so no text is produced.
        if (chargerAdapterText == null || chargerAdapterText.size() < ADAPTER_TYPE_LENGTH) {
            return EMPTY_STRING;
        }
        String adapterVText;
        String adapterAText;
        try {
            // Parsed values are reformatted with the default locale, e.g. "2.25" may become
            // "2,25".
            double adapterVDouble = Double.valueOf(chargerAdapterText.get(0));
            double adapterADouble = Double.valueOf(chargerAdapterText.get(1));
            adapterVText = NumberFormat.getInstance().format(adapterVDouble);
            adapterAText = NumberFormat.getInstance().format(adapterADouble);
        } catch (NumberFormatException numberFormatException) {
            return EMPTY_STRING;
        }
        if (NullUtil.isNull(adapterVText) || NullUtil.isNull(adapterAText)) {
            return EMPTY_STRING;
        }
        // Example: type "9" gives "10" and "2.25" as the arguments of the adapter text resource.
        return getString(R.string.dt_mmi_charging_charger_adatper_type, adapterVText, adapterAText);
    }

    /**
     * Check whether the current charging current is abnormal
     *
     * @return true if current abnormal else false
     */
    public static boolean isChargingCurrentAbnormal() {
        // Strictly below 200 is abnormal; exactly 200 is not.
        return ChargingUtil.getChargerCurrent() < CURRENT_EFFECTIVE_THRESHOLD;
    }

    /**
     * Check whether the current charging voltage is abnormal
     *
     * @return true if voltage abnormal else false
     */
    public static boolean isChargingVoltageAbnormal() {
        // At or below 4000 is abnormal, e.g. 4000 is abnormal while 4001 is not.
        return ChargingUtil.getChargerVoltage() <= VOLTAGE_EFFECTIVE_THRESHOLD;
    }
}

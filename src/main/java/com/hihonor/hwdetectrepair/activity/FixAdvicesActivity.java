/*
 * Shows repair advice for one fault code passed in the launching intent, filling one of three
 * ViewStub layouts (network, call/battery or audio) with formatted text. onCreate reads the code,
 * inflateView picks the title and the inflate method, and viewStubShow fades the chosen stub in
 * before the action bar copies the title. For network codes the signal value comes either from a
 * one-off background read posted back through FixAdvicesHandler or from a PhoneStateListener
 * registered in onResume and removed in onPause. Both paths end in invalidateUi, which needs the
 * TextViews that inflateNetWork stores in fields.
 */
package com.hihonor.hwdetectrepair.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Maintenance Suggestions UI
 */
public class FixAdvicesActivity extends BaseActivity {
    private static final String TAG = "FixAdvicesActivity";

    /**
     * Mode values for mSignalStrength: ONCE reads the signal a single time on a worker thread, and
     * REAL listens for live updates.
     */
    private static final int SIGNAL_STRENGTH_ONCE = 1;

    private static final int SIGNAL_STRENGTH_REAL = 0;

    /**
     * The Message.what sent by the worker thread and checked in FixAdvicesHandler.
     */
    private static final int SIGNAL_STRENGTH_MESSAGE = 1;

    private static final int SIM_1 = 1;

    private static final int SIM_2 = 2;

    private static final int DEFAULT_SIM = 0;

    private static final int DEFAULT_DURATION = 200;

    private static final int DEGREE_CELSIUS45 = 45;

    private static final int DEGREE_CELSIUS0 = 0;

    private static final int PERCENT50 = 50;

    private static final int MINUTE20 = 20;

    /**
     * SIM slot indexes passed to DetectUtil, which count from 0, unlike SIM_1 and SIM_2, which are
     * numbers shown in text.
     */
    private static final int TELEPHONY_SIM_1 = 0;

    private static final int TELEPHONY_SIM_2 = 1;

    private static final int DEFALUT_VALUE_2 = 2;

    private static final int ISSUE_LIST_SIZE4 = 4;

    private static final int ISSUE_PARAM_ZERO = 0;

    private static final int ISSUE_PARAM_ONE = 1;

    private static final int ISSUE_PARAM_TWO = 2;

    private static final int ISSUE_PARAM_THREE = 3;

    private static final int ISSUE_PARAM90 = 90;

    private static final int ISSUE_PARAM10 = 10;

    private static final int ISSUE_PARAM9 = 9;

    private String mToolbarTitle;

    private ViewStub mViewStub;

    /**
     * Default code, used when the intent has no extras, which selects the audio advice in
     * inflateView and is restored in onDestroy.
     */
    private String mFixAdviceType = "804003008";

    /**
     * Display defaults, shown by invalidateUi until DetectUtil or the listener replaces them.
     */
    private int mNetWorkSignal = 2;

    private String mNetWork = "2";

    private String mNetWorkType = "4G+";

    private int mIssueMainParam = 2;

    private int mIssueSubParam = 2;

    /**
     * Fixed at SIGNAL_STRENGTH_ONCE here, so inflateNetWork takes the getRssiFromPhone path and
     * the listener branches take their else paths.
     */
    private int mSignalStrength = SIGNAL_STRENGTH_ONCE;

    private TextView mTextViewMainTitle;

    private TextView mTextViewSubTitle;

    private TextView mTextViewMainInfo;

    private TextView mTextViewSubInfo;

    private AudioRecyclerAdapter mAudioAdapter;

    private TelephonyManager mTelephonyManager;

    private TelephonyPhoneStateListener mTelephonyPhoneStateListener;

    /**
     * Created while the activity is constructed on the main thread, so it takes that thread's
     * Looper, and messages from the worker thread run invalidateUi on the UI thread.
     */
    private Handler mHandler = new FixAdvicesHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_advice);
        // A present bundle without STRING_ID yields "", which skips initStubView, so no stub is
        // shown and the title stays at the activity default.
        getIntentInfo();
        if (mFixAdviceType != null && !mFixAdviceType.isEmpty()) {
            initStubView(mFixAdviceType);
        }
        // Runs after initStubView so that getTitle() in initActionBar returns the title set there.
        initActionBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding is recomputed on each configuration change, for example when a foldable screen
        // opens or closes.
        FoldScreenUtils.updateViewPadding(this, findViewById(R.id.view_scroller));
    }

    private void getIntentInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mFixAdviceType = bundle.getString("STRING_ID", "");
        }
    }

    /**
     * The null branch only sets the generic title; every non-null code goes through inflateView,
     * whose default case also falls back to that title.
     */
    private void initStubView(String type) {
        if (type != null) {
            inflateView(type);
        } else {
            mToolbarTitle = getResources().getString(R.string.self_fix_advices);
        }
        setTitle(mToolbarTitle);
        viewStubShow();
    }

    private void inflateView(String type) {
        // Each case inflates exactly one ViewStub; a ViewStub can be inflated only once, so
        // calling two inflate methods would fail on the second.
        switch (type) {
            case "804002007":
                mToolbarTitle = getResources().getString(R.string.fault_804002007);
                inflateNetWork("804002007");
                break;
            case "804003007":
                mToolbarTitle = getResources().getString(R.string.fault_804003007);
                // inflateCallPhone maps each 804003xxx code to the same issue index as its
                // 804002xxx network counterpart.
                inflateCallPhone("804003007");
                break;
            case "804002021":
                // The integer fills the format placeholder in the title string, 1 here and 2 for
                // the 804002026 and 804003024 codes.
                mToolbarTitle = String.format(getResources().getString(R.string.fault_804002021), 1);
                inflateNetWork("804002021");
                break;
            case "804003020":
                mToolbarTitle = String.format(getResources().getString(R.string.fault_804003020), 1);
                inflateCallPhone("804003020");
                break;
            case "804002026":
                mToolbarTitle = String.format(getResources().getString(R.string.fault_804002026), 2);
                inflateNetWork("804002026");
                break;
            case "804003024":
                mToolbarTitle = String.format(getResources().getString(R.string.fault_804003024), 2);
                inflateCallPhone("804003024");
                break;
            case "820002019":
                mToolbarTitle = getResources().getString(R.string.self_battery_performance_title);
                inflateBatteryAdvice(R.string.self_battery_performance_tips);
                break;
            case "820002020":
                mToolbarTitle = getResources().getString(R.string.self_battery_title);
                inflateBattery(R.string.self_battery_advice);
                break;
            case "804003008":
                mToolbarTitle = getResources().getString(R.string.self_fix_advices);
                inflateAudio();
                break;
            default:
                mToolbarTitle = getResources().getString(R.string.self_fix_advices);
        }
    }

    /**
     * The stub may be null when inflateView took its default case, and then nothing is shown; the
     * alpha animation runs over DEFAULT_DURATION, 200 ms.
     */
    private void viewStubShow() {
        if (mViewStub != null) {
            mViewStub.setVisibility(View.VISIBLE);
            mViewStub.animate().alpha(1f).setDuration(DEFAULT_DURATION);
        }
    }

    /**
     * Reuses the call layout stub, hiding its title row and placing one advice string in the info
     * field.
     */
    private void inflateBattery(int fixAdvice) {
        mViewStub = findViewById(R.id.vs_callPhone);
        View view = mViewStub.inflate();
        TextView tvTitle = view.findViewById(R.id.tv_Title1);
        TextView tvInfo = view.findViewById(R.id.tv_info1);

        tvTitle.setVisibility(View.GONE);
        tvInfo.setText(fixAdvice);
    }

    private void inflateBatteryAdvice(int fixAdviceStr) {
        mViewStub = findViewById(R.id.vs_callPhone);
        View view = mViewStub.inflate();
        TextView tvTitle = view.findViewById(R.id.tv_Title1);
        TextView tvInfo = view.findViewById(R.id.tv_info1);

        tvTitle.setVisibility(View.GONE);
        // Arguments are passed in the order 45, 0, 50, 20 and must match the placeholder order in
        // the tips string.
        tvInfo.setText(String.format(getResources().getString(fixAdviceStr), DEGREE_CELSIUS45,
                DEGREE_CELSIUS0, PERCENT50, MINUTE20));
    }

    private void inflateAudio() {
        mViewStub = findViewById(R.id.vs_audio);
        View view = mViewStub.inflate();
        RecyclerView gridView = view.findViewById(R.id.rcy_audio);
        // Two columns with the adapter's four items give a 2 by 2 grid.
        gridView.setLayoutManager(new GridLayoutManager(this, 2));
        if (mAudioAdapter == null) {
            mAudioAdapter = new AudioRecyclerAdapter();
        }
        gridView.setAdapter(mAudioAdapter);
        TextView tvTitle = view.findViewById(R.id.tv_Title1);
        TextView tvInfo1 = view.findViewById(R.id.tv_info1);
        TextView tvInfo2 = view.findViewById(R.id.tv_info2);
        tvTitle.setText(R.string.self_fix_advices_title);
        String str1 = String
                .format(getResources().getString(R.string.self_fix_advices_mes_1), SIM_1);
        String str2 = String
                .format(getResources().getString(R.string.self_fix_advices_mes_2), SIM_2);
        tvInfo1.setText(str1);
        tvInfo2.setText(str2);
        String info3 = String.format(getResources().getString(R.string.self_fix_advices_mes_3),
                SIM_1);
        // The third message is expected to hold exactly three lines, one per TextView; with any
        // other count those views and the icon keep their layout defaults.
        String[] problems = info3.split(System.lineSeparator());
        TextView tvInfo3 = view.findViewById(R.id.tv_info3);
        TextView tvInfo4 = view.findViewById(R.id.tv_info4);
        TextView tvInfo5 = view.findViewById(R.id.tv_info5);
        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        if (problems.length == 3) {
            tvInfo3.setText(problems[0]);
            tvInfo4.setText(problems[1]);
            tvInfo5.setText(problems[2]);
            ivIcon.setBackgroundResource(R.drawable.img_fixmic);
        } else {
            Log.e(TAG, "Invalid audio info length");
        }
    }

    /**
     * Stores the four network TextViews in fields because invalidateUi, called later from the
     * handler or listener, writes to them.
     */
    private void inflateNetWork(String type) {
        mViewStub = findViewById(R.id.vs_netWork);
        View view = mViewStub.inflate();
        mTextViewMainTitle = view.findViewById(R.id.tv_Title1);
        mTextViewSubTitle = view.findViewById(R.id.tv_Title2);
        mTextViewMainInfo = view.findViewById(R.id.tv_info1);
        mTextViewSubInfo = view.findViewById(R.id.tv_info2);

        mTextViewMainTitle.setText(R.string.advice_5040020xx_subtitle1);
        List<Integer> issues = null;
        switch (type) {
            case "804002007":
                // The first code reads operator and network type through the context overloads;
                // the other two pass a slot index, and their issue index is one above that slot (0
                // gives issues 1, 1 gives issues 2).
                mNetWork = DetectUtil.getNetworkOperatorName(this);
                mNetWorkType = DetectUtil.getRegNetworkType(this);
                issues = DetectUtil.getSigNetworkIssueParam(TELEPHONY_SIM_1);
                break;
            case "804002021":
                mNetWork = DetectUtil.getNetworkOperatorName(TELEPHONY_SIM_1);
                mNetWorkType = DetectUtil.getRegNetworkType(TELEPHONY_SIM_1);
                issues = DetectUtil.getSigNetworkIssueParam(TELEPHONY_SIM_2);
                break;
            case "804002026":
                mNetWork = DetectUtil.getNetworkOperatorName(TELEPHONY_SIM_2);
                mNetWorkType = DetectUtil.getRegNetworkType(TELEPHONY_SIM_2);
                issues = DetectUtil.getSigNetworkIssueParam(DEFALUT_VALUE_2);
                break;
            default:
                Log.i(TAG, "inflateNetWork....");
                break;
        }
        // A list that is null or not exactly two long leaves both issue values at their default of
        // 2.
        if (issues != null && issues.size() == DEFALUT_VALUE_2) {
            mIssueMainParam = issues.get(ISSUE_PARAM_ZERO);
            mIssueSubParam = issues.get(ISSUE_PARAM_ONE);
        } else {
            Log.i(TAG, "inflateNetWork() the issues size !=2");
        }
        // With the ONCE mode this always starts the background read; the second section's title
        // and text appear only when invalidateUi runs after that read.
        if (mSignalStrength == SIGNAL_STRENGTH_REAL) {
            getRealSignalStrength();
        } else {
            getRssiFromPhone(type);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume but registers the listener only for the three network codes in REAL
        // mode, and onPause undoes that registration.
        getRealSignalStrength();
    }

    private void getRealSignalStrength() {
        if ("804002007".equals(mFixAdviceType) || "804002021"
                .equals(mFixAdviceType) || "804002026"
                .equals(mFixAdviceType)) {
            if (mSignalStrength == SIGNAL_STRENGTH_REAL) {
                // The manager and listener are created lazily, and the same instances are reused
                // in onPause so the unregister call targets the listener registered here.
                if (mTelephonyManager == null) {
                    mTelephonyManager = Utils.safeTypeConvert(
                            getSystemService(Context.TELEPHONY_SERVICE),
                            TelephonyManager.class).orElse(null);
                }
                if (mTelephonyPhoneStateListener == null) {
                    mTelephonyPhoneStateListener = new TelephonyPhoneStateListener();
                }
                if (mTelephonyManager != null) {
                    mTelephonyManager.listen(mTelephonyPhoneStateListener,
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            } else {
                Log.i(TAG, "getRealSignalStrength() is once ");
            }
        } else {
            Log.i(TAG, "getRealSignalStrength() not network .....");
        }
    }

    /**
     * Called on the main thread from the handler or the listener; it relies on inflateNetWork
     * having set the TextView fields, which holds because both callers are started only for the
     * network codes.
     */
    private void invalidateUi() {
        mTextViewMainInfo.setText(
                String.format(getResources().getString(R.string.advice_5040020xx_subInfo1),
                        mNetWork, mNetWorkSignal + "", mNetWorkType));
        mTextViewSubTitle.setText(R.string.advice_5040020xx_subtitle2);
        mTextViewSubInfo.setText(
                String.format(getResources().getString(R.string.advice_5040020xx_subInfo2),
                        String.valueOf(mIssueMainParam), mIssueSubParam));
    }

    private void inflateCallPhone(String type) {
        mViewStub = findViewById(R.id.vs_callPhone);
        View view = mViewStub.inflate();
        TextView tvTitle = view.findViewById(R.id.tv_Title1);
        TextView tvInfo = view.findViewById(R.id.tv_info1);
        List<Integer> issues = null;
        switch (type) {
            case "804003007":
                issues = DetectUtil.getSigNetworkIssueParam(TELEPHONY_SIM_1);
                break;
            case "804003020":
                issues = DetectUtil.getSigNetworkIssueParam(TELEPHONY_SIM_2);
                break;
            case "804003024":
                issues = DetectUtil.getSigNetworkIssueParam(DEFALUT_VALUE_2);
                break;
            default:
                Log.i(TAG, "inflateCallPhone....");
                break;
        }
        tvTitle.setText(R.string.advice_5040030xx_subtitle);
        // Fallback values used when no four-element list is returned; mIssueMainParam then keeps
        // its earlier value, 2 by default.
        int spaceMin = ISSUE_PARAM10;
        int spaceMax = ISSUE_PARAM9;
        int interval = ISSUE_PARAM90;
        // The list is read positionally, for example [3, 5, 15, 60] gives main value 3, minimum 5,
        // maximum 15 and interval 60.
        if (issues != null && issues.size() == ISSUE_LIST_SIZE4) {
            mIssueMainParam = issues.get(ISSUE_PARAM_ZERO);
            spaceMin = issues.get(ISSUE_PARAM_ONE);
            spaceMax = issues.get(ISSUE_PARAM_TWO);
            interval = issues.get(ISSUE_PARAM_THREE);
        } else {
            Log.i(TAG, "inflateCallPhone(" + type
                    + ")  was null or issueParams size != 4");
        }
        tvInfo.setText(String.format(getResources().getString(R.string.advice_5040030xx_subinfo),
                String.valueOf(mIssueMainParam), spaceMin, spaceMax, interval));
    }

    /**
     * Reads the RSSI off the UI thread, then posts SIGNAL_STRENGTH_MESSAGE so the display update
     * runs on the main thread; the message is sent even for an unmatched flag, so the defaults are
     * shown.
     */
    private void getRssiFromPhone(final String flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (flag) {
                    case "804002007":
                        mNetWorkSignal = DetectUtil.getRssiFromPhone(FixAdvicesActivity.this);
                        break;
                    case "804002021":
                        mNetWorkSignal = DetectUtil.getRssiFromPhone(FixAdvicesActivity.this,
                                TELEPHONY_SIM_1);
                        break;
                    case "804002026":
                        mNetWorkSignal = DetectUtil.getRssiFromPhone(FixAdvicesActivity.this,
                                TELEPHONY_SIM_2);
                        break;
                    default:
                        Log.i(TAG, "getRssiFromPhone....");
                }
                mHandler.sendEmptyMessage(SIGNAL_STRENGTH_MESSAGE);
            }
        }).start();
    }

    /**
     * Static and holding only a WeakReference, so a queued message does not keep a destroyed
     * activity alive; if the activity has been collected the message is dropped.
     */
    private static class FixAdvicesHandler extends Handler {
        WeakReference<FixAdvicesActivity> mActivity;

        FixAdvicesHandler(FixAdvicesActivity fixAdvicesActivity) {
            mActivity = new WeakReference<>(fixAdvicesActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            FixAdvicesActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (msg.what == SIGNAL_STRENGTH_MESSAGE) {
                activity.invalidateUi();
            }
        }
    }

    /**
     * Inner, not static, because it writes mNetWorkSignal and calls invalidateUi on the enclosing
     * activity.
     */
    private class TelephonyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Signal strength changes
            mNetWorkSignal = signalStrength.getGsmSignalStrength();
            invalidateUi();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the conditions in getRealSignalStrength so that only a registration made there
        // is cancelled with LISTEN_NONE.
        if ("804002007".equals(mFixAdviceType) || "804002021"
                .equals(mFixAdviceType) || "804002026"
                .equals(mFixAdviceType)) {
            if (mSignalStrength == SIGNAL_STRENGTH_REAL) {
                if (mTelephonyManager == null) {
                    mTelephonyManager = Utils.safeTypeConvert(
                            getSystemService(Context.TELEPHONY_SERVICE),
                            TelephonyManager.class).orElse(null);
                }
                if (mTelephonyPhoneStateListener == null) {
                    mTelephonyPhoneStateListener = new TelephonyPhoneStateListener();
                }
                if (mTelephonyManager != null) {
                    mTelephonyManager.listen(mTelephonyPhoneStateListener,
                            PhoneStateListener.LISTEN_NONE);
                }
            } else {
                Log.i(TAG, "onPause() mSignalStrength is once");
            }
        } else {
            Log.i(TAG, "onPause() advice type is not network......");
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "mActionBar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as consumed because true is returned for all of them; only the
        // home item navigates back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            Log.i(TAG, "onOptionsItemSelected: item ID : " + item.getItemId());
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Resets the title, stub and type fields to their starting values and drops the adapter
        // before the base class teardown.
        mToolbarTitle = getResources().getString(R.string.self_fix_advices);
        mViewStub = null;
        mFixAdviceType = "804003008";
        if (mAudioAdapter != null) {
            mAudioAdapter = null;
        }
        super.onDestroy();
    }

    /**
     * Inner class so onBindViewHolder can reach the activity's getResources for colors.
     */
    public class AudioRecyclerAdapter extends RecyclerView.Adapter<AudioRecyclerAdapter.ViewHolder> {
        private int[] mStrArray = new int[] {
                R.string.self_fix_advices_item1,
                R.string.self_fix_advices_item2,
                R.string.self_fix_advices_item3,
                R.string.self_fix_advices_item4};

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fix_recycler_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Items are numbered from 1, so position 0 shows "1".
            holder.tvIcon.setText(String.valueOf(position + 1));
            holder.tvText.setText(mStrArray[position]);
            // Only the second item (position 1) gets the selected drawable and color; all other
            // positions get the plain style, which also resets recycled holders.
            if (position == 1) {
                holder.tvIcon.setBackgroundResource(R.drawable.fix_item_select_drawable);
                holder.tvIcon.setTextColor(getResources()
                        .getColor(R.color.fix_advice_item_select_color, null));
            } else {
                holder.tvIcon.setBackgroundResource(R.drawable.fix_item_drawable);
                holder.tvIcon.setTextColor(getResources().getColor(
                        R.color.fix_advice_item_border_bg, null));
            }
        }

        @Override
        public int getItemCount() {
            return mStrArray.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvIcon;

            TextView tvText;

            ViewHolder(View itemView) {
                super(itemView);
                tvIcon = itemView.findViewById(R.id.tv_icon);
                tvText = itemView.findViewById(R.id.tv_info);
            }
        }
    }
}

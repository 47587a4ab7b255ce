/*
 * Runs a quick hardware check and shows its progress as a percentage inside a circular indicator.
 * A tap on the start button resets the host activity's state, builds the automatic task list and
 * asks the presenter to start detection with "sim". Each result is handed back on the UI thread,
 * stamped with the host's status, forwarded to the host, and used to recompute the percentage.
 * When the host's last automatic task reports, CheckSimUtils shows a finish dialog. After items
 * load, the fragment messages the host's handler and, at most once per 168 hours (tracked in
 * SharedPreferences), requests a config update.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.activity.QuickIntelligentDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.hdc.SharedPreferencesUtil;
import com.hihonor.hwdetectrepair.commonlibrary.views.MainCircleProgressView;
import com.hihonor.hwdetectrepair.config.ConfigUpdateCallback;
import com.hihonor.hwdetectrepair.config.ConfigUpdateResult;
import com.hihonor.hwdetectrepair.config.SelfServiceConfigUpdate;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.hwdetectrepair.ui.MyListViewListener;
import com.hihonor.hwdetectrepair.ui.presenter.DmPresenter;
import com.hihonor.hwdetectrepair.utils.CheckSimUtils;
import com.hihonor.hwdetectrepair.utils.SelfDetectionTestItem;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.uikit.widget.HwColumnLinearLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Quick detection page
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class QuickDetectionFragment extends DetectionFragment {
    private static final String TAG = "QuickDetectionFragment";

    /**
     * Used only as an initial list capacity, not as a limit.
     */
    private static final int LIST_SIZE = 10;

    /**
     * The "what" value of the message posted to the host's handler; the loaded items travel as the
     * message object.
     */
    private static final int MSG_ITEM_LOAD_COMPLETE = 1;

    // Percentage unit
    private static final double PERCENT_UNIT = 100.0;

    /**
     * The top frame is sized to half the screen height minus the action and status bars.
     */
    private static final double VALUE_HALF = 0.5;

    /**
     * Scale for the integer percentage, so progress runs from 0 to 100.
     */
    private static final int PROGRESS = 100;

    /**
     * Shared by every instance; when true, filterDetectionsList drops three network items, and
     * each new run resets it to false.
     */
    private static boolean isNeedFilterList = false;

    /**
     * Static and shared. Each run replaces it with the host's generated list, and
     * filterDetectionsList edits that same list in place.
     */
    private static List<String> detectionLists = new ArrayList<>(LIST_SIZE);

    /**
     * Switched to scan status while a run is active and to complete status when idle or detached.
     */
    private MainCircleProgressView mCircleProgressView;

    private Button mDetectionButton;

    // on QuickIntelligentDetection transfer the Handle
    private Handler mHandler;

    // Quick Detection TopView
    private FrameLayout mTopFrame;

    private ImageView mDetectImageView;

    // Detection percentage display in the middle of the loading bar
    private TextView mPercentTextView;

    /**
     * Shadow copy of the percent label; it always receives the same string.
     */
    private TextView mPercentTextView_shadow;

    // Display the number of detection items in the middle of the loading bar
    private TextView mShowTextView;

    /**
     * Hidden until a run starts; it then replaces the icon and the start button.
     */
    private HwColumnLinearLayout mProgressHwLin;

    // Quick detection LinearLayout
    private HwColumnLinearLayout mQuickLin;

    /**
     * Created only when a run starts and the host supplied a handler; it shows the finish dialog
     * and is released in onDestroy.
     */
    private CheckSimUtils mUtils;

    /**
     * Set once the last task has reported, so a foldable configuration change can show the finish
     * dialog again.
     */
    private boolean mIsEnd;

    // Number of detection items
    private int mDetectCount;

    /**
     * Holds just the start button, in the list form that the width helpers expect.
     */
    private List<Button> mVerticalButtons;

    /**
     * The host activity, when it implements the listener; without it no run can start and results
     * are ignored.
     */
    private MyListViewListener myListViewListener;

    private Context mContext;

    // ActionBar + StatusBar height
    private int mActionAndStatusBarHeight;

    /**
     * Whether the detection list needs to be filtered
     *
     * @return boolean
     */
    public static boolean isNeedFilterList() {
        return isNeedFilterList;
    }

    /**
     * Set whether the detection list needs to be filtered
     *
     * @param isNeedFilterList flag
     */
    public static void setIsNeedFilterList(boolean isNeedFilterList) {
        QuickDetectionFragment.isNeedFilterList = isNeedFilterList;
    }

    /**
     * Only reset to false when a run starts; apart from that it is read and written through the
     * static accessors.
     */
    private static boolean isUpdatedPreDetections = false;

    /**
     * Whether the previous detections have been updated
     *
     * @return boolean
     */
    public static boolean isUpdatedPreDetections() {
        return isUpdatedPreDetections;
    }

    /**
     * Set whether the previous detections have been updated
     *
     * @param isUpdatedPreDetections flag
     */
    public static void setIsUpdatedPreDetections(boolean isUpdatedPreDetections) {
        QuickDetectionFragment.isUpdatedPreDetections = isUpdatedPreDetections;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // A host that does not implement MyListViewListener leaves this field null.
        if (mContext instanceof MyListViewListener) {
            myListViewListener = (MyListViewListener) mContext;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepares the log directory, saves system states and initialises all test items before
        // the view exists.
        ParametersUtils.getInstance().initLogFileDir(mContext);
        Utils.saveSystemStates(mContext);
        SelfDetectionTestItem.initAllItems();
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only a QuickIntelligentDetection host supplies a handler; otherwise mUtils is never
        // created and no finish dialog can appear.
        if (mContext instanceof QuickIntelligentDetection) {
            mHandler = ((QuickIntelligentDetection) mContext).getHandler();
        }
        // Marks this as a full run rather than a single-item test.
        PhoneAssistantSPUtil.setIsSingleTest(false);
        mIsEnd = false;
        mCircleProgressView = view.findViewById(R.id.circle_image);
        mProgressHwLin = view.findViewById(R.id.progressHwLin);
        mTopFrame = view.findViewById(R.id.frameLayout);
        mQuickLin = view.findViewById(R.id.quickLin);
        mShowTextView = view.findViewById(R.id.indicate_txt);
        mPercentTextView = view.findViewById(R.id.percent_txt);
        mPercentTextView_shadow = view.findViewById(R.id.percent_txt_shadow);
        mDetectImageView = view.findViewById(R.id.indicate_image);
        mDetectImageView.setImageResource(R.drawable.ic_icon_test);
        // Idle state: icon visible, progress area hidden, animation in complete status.
        mProgressHwLin.setVisibility(View.GONE);
        mDetectImageView.setVisibility(View.VISIBLE);
        pauseAnim();
        mDetectionButton = view.findViewById(R.id.start_detection_button);
        mDetectionButton.setVisibility(View.VISIBLE);
        mDetectionButton.setEnabled(true);
        // Built once per fragment instance; the field survives view recreation, so the minimum
        // width is applied only the first time.
        if (mVerticalButtons == null) {
            mVerticalButtons = new ArrayList<>(LIST_SIZE);
            mVerticalButtons.add(mDetectionButton);
            ViewUtils.setButtonMinWidth(mVerticalButtons);
        }

        startDetectListener();
        // Digit font for the counter text shown during a run.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "HWDigit_Regular.ttf");
        mShowTextView.setTypeface(typeface);
        mPercentTextView.setText(CountryUtils.getPercentString(mContext));
        mPercentTextView_shadow.setText(CountryUtils.getPercentString(mContext));
        super.onViewCreated(view, savedInstanceState);
        // An empty argument is passed to the presenter's item load; onItemsLoadComplete handles
        // the loaded items.
        if (mPresenter != null) {
            mPresenter.loadDetectItem("");
        }
        // Posted so the bar heights are measured on a later UI pass rather than during view
        // creation.
        mTopFrame.post(() -> {
            mActionAndStatusBarHeight = ViewUtils.getActionAndStatusBarHeight(getActivity());
            updateTopFrameViewHeight();
        });
    }

    private void startAnim() {
        if (mCircleProgressView != null) {
            mCircleProgressView.setScanStatus();
        }
    }

    private void pauseAnim() {
        if (mCircleProgressView != null) {
            mCircleProgressView.setCompleteStatus();
        }
    }

    private void startDetectListener() {
        if (mDetectionButton != null) {
            mDetectionButton.setText(getActivity().getResources().getString(
                    R.string.immediate_detecet));
            mDetectionButton.setOnClickListener(view -> startDetections());
        }
    }

    private void updateTopFrameViewHeight() {
        if (mTopFrame != null) {
            ViewGroup.LayoutParams layoutParams = mTopFrame.getLayoutParams();
            // Example: a 2400 px screen with 200 px of bars gives 2400 * 0.5 - 200 = 1000 px.
            layoutParams.height = (int) (Utils.getScreenHeight(getActivity())
                    * VALUE_HALF - mActionAndStatusBarHeight);
            mTopFrame.setLayoutParams(layoutParams);
        }

        if (mCircleProgressView != null) {
            // Re-applies the circle's own size percent so it resizes to the new frame height.
            mCircleProgressView.setCircleSizePercent(
                    mCircleProgressView.getCircleViewPercent());
        }
    }

    @Override
    public void attachPresenter(DmPresenter presenter) {
        super.attachPresenter(presenter);
        // Registers this fragment as the presenter's detection UI, so the presenter's callbacks
        // reach it.
        if (mPresenter != null) {
            mPresenter.attachDetectUi(this);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_auto_detect_fragment, container, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
        // On a foldable device, a configuration change after the run has ended shows the finish
        // dialog again.
        boolean isFinished = HwFoldScreenManagerEx.isFoldable() && mIsEnd && mUtils != null;
        if (isFinished) {
            mUtils.showAutoFinishDialog();
        }
    }

    private void updateLayout() {
        // Rebuilds the button list if it is missing, without reapplying the minimum width.
        if (mVerticalButtons == null) {
            mVerticalButtons = new ArrayList<>(LIST_SIZE);
            mVerticalButtons.add(mDetectionButton);
        }

        if (mCircleProgressView != null) {
            updateTopFrameViewHeight();
            mCircleProgressView.requestLayout();
        }

        if (mQuickLin != null) {
            FoldScreenUtils.updateButtonListViewWidth(mQuickLin, mVerticalButtons);
        }
    }

    /**
     * Start Detection
     */
    public void startDetections() {
        // Clears the user_feed_back flag in sp_self_detection before each run.
        SharedPreferencesUtil.setBoolean(
                "sp_self_detection", "user_feed_back", false);
        Log.i(TAG, "fragmentId : " + getId() + " fragmentTag : " + getTag());
        // Arabic locales show 0 as a formatted percentage, others as a plain number, the same way
        // updateItem formats progress.
        if (CountryUtils.isArabicLanguage(mContext)) {
            mShowTextView.setText(NumberFormat.getPercentInstance().format(0));
        } else {
            mShowTextView.setText(NumberFormat.getInstance().format(0));
        }

        if (myListViewListener != null) {
            myListViewListener.hideMenu();
        }

        // The menu is hidden first; with no host the run stops here.
        if (myListViewListener == null) {
            return;
        }

        // The total is captured at the start; updateItem uses it as the divisor.
        mDetectCount = myListViewListener.getDetectionCount();
        startDetectionsInner();
        startAnim();
    }

    /**
     * Update Detection Result
     *
     * @param taskId id.
     * @param record result record
     */
    @Override
    public void updateDetectionResult(String taskId, ResultRecord record) {
        // Results may arrive off the UI thread, so work is moved onto it; the result is dropped if
        // there is no host or activity.
        if (myListViewListener != null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // The host's status for this task replaces the record's status before the record
                // is forwarded.
                int status = myListViewListener.getCheckDetectStatus(taskId);
                record.setStatus(status);
                myListViewListener.onQuickDetectionFragmentResult(taskId, record);
                updateDetectRecord(taskId);
            });
        }
    }

    private void updateDetectRecord(String taskId) {
        // Tasks the host reports as removed do not advance the progress.
        if (myListViewListener != null && !myListViewListener.isRemove(taskId)) {
            updateItem(taskId);
        }
    }

    @Override
    public void onItemsLoadComplete(List<DetectionRecord> myItems) {
        // The handler is read again here; if the host is not a QuickIntelligentDetection, no
        // message is sent.
        if (mContext instanceof QuickIntelligentDetection) {
            mHandler = ((QuickIntelligentDetection) mContext).getHandler();
            Message message = mHandler.obtainMessage(MSG_ITEM_LOAD_COMPLETE, myItems);
            mHandler.sendMessage(message);
        }

        // 168 hours is seven days. The check also stores the current time whenever it returns
        // true.
        if (isCheckUpdateFrequency(168)) {
            Log.i(TAG, "going to update self detect white list config.");
            updateSelfDetectConfig();
        } else {
            Log.i(TAG, "no need for update self detect white list config.");
        }
    }

    // check whether reach the update frequency or not by comparing the intervals of
    // current time compared to the last update time.
    private boolean isCheckUpdateFrequency(int theUpdatePeriod) {
        // With no stored time, the current time is saved and true is returned. Otherwise true only
        // when DateUtil reports the period has passed, and then the time is refreshed. The time is
        // saved before the update runs, so a failed update must clear it.
        String lastUpdateTime = getLastUpdateTimeStr();
        String currentTime = DateUtil.getCurrentDateString();
        boolean isAfterCertainHours;
        // if there is no last update time,first update this config.
        if (null == lastUpdateTime) {
            recordCurrentTime(currentTime);
            isAfterCertainHours = true;
        } else {
            // only update if there is a specified hours from the last update time.
            isAfterCertainHours =
                    DateUtil.isAfterCertainHours(lastUpdateTime, currentTime, theUpdatePeriod);
            if (isAfterCertainHours) {
                Log.i(TAG, "self_config_update_time: later update");
                recordCurrentTime(currentTime);
            } else {
                Log.i(TAG, "self_config_update_time: frequency limit");
            }
        }
        return isAfterCertainHours;
    }

    private void recordCurrentTime(String time) {
        // Without a context nothing is stored, so getLastUpdateTimeStr returns null and every
        // check passes.
        if (null != mContext) {
            SharedPreferences pref = mContext.getSharedPreferences(
                    "self_config_update", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("self_config_update_time", time);
            editor.apply();
        }
    }

    private String getLastUpdateTimeStr() {
        if (null != mContext) {
            SharedPreferences pref =
                    mContext.getSharedPreferences("self_config_update",
                    Context.MODE_PRIVATE);
            // A null default means no update has been recorded yet.
            return pref.getString("self_config_update_time", null);
        } else {
            return null;
        }
    }

    // 更新本地配置文件
    private void updateSelfDetectConfig() {
        // Uses the application context, not the fragment's.
        Context context = BaseApplication.getAppContext();
        SelfServiceConfigUpdate.getInstance(context).baseUrl(CountryUtils.getUrl())
                .updateConfig(new SelfConfigUpdateCallback());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the scan animation when the fragment leaves its activity.
        pauseAnim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUtils != null) {
            // Releases the CheckSimUtils instance created when the run started.
            mUtils.onDestroy();
        }
    }

    @Override
    public void onDetectionFinish(List<SelfDetectResult> resultList) {
        // No operation at present
    }

    @Override
    public void onUploadDetectionResult() {
        // No operation at present
    }

    private void startDetectionsInner() {
        // A run needs both the host and the presenter; without either, the UI stays idle.
        if (myListViewListener == null || mPresenter == null) {
            return;
        }
        if (mHandler != null) {
            mUtils = CheckSimUtils.getInstance(mContext, mHandler);
        }
        // Swaps the idle UI for the progress UI and disables the button, so a second tap cannot
        // start another run.
        mProgressHwLin.setVisibility(View.VISIBLE);
        mDetectImageView.setVisibility(View.GONE);
        mDetectionButton.setVisibility(View.GONE);
        setDetectionButtonDisable(mDetectionButton);
        // The host's state is reset before it generates the new task list.
        myListViewListener.resetState();
        myListViewListener.setItemStatus();

        // Replaces the shared list and clears both static flags for the new run.
        detectionLists = myListViewListener.genericAutoTaskList();
        setIsNeedFilterList(false);
        setIsUpdatedPreDetections(false);
        // The same timestamp string goes to both the base fragment and the host, so their start
        // times match.
        String currentDate = DateUtil.getCurrentDateString();
        setStartTime(currentDate);
        myListViewListener.setStartTime(currentDate);
        mPresenter.startDetection("sim");
    }

    /**
     * Filter the detection list
     *
     * @return the detection list
     */
    public static List<String> filterDetectionsList() {
        // List.remove drops only the first match of each name. The shared list itself is returned,
        // so callers see any later change.
        if (isNeedFilterList) {
            detectionLists.remove("networkSignal");
            detectionLists.remove("call");
            detectionLists.remove("gprs");
        }
        return detectionLists;
    }

    private void setDetectionButtonDisable(Button target) {
        // A null button is logged and skipped rather than throwing.
        if (target == null) {
            Log.e(TAG, "target button is null");
            return;
        }
        target.setEnabled(false);
    }

    /**
     * Update display information
     *
     * @param taskId id.
     */
    private void updateItem(String taskId) {
        if (myListViewListener == null) {
            return;
        }
        int count = myListViewListener.getFinishCount();
        int percent;
        // A zero total is guarded to avoid division by zero. Example: 3 of 7 done gives 300 / 7 =
        // 42 with integer division.
        if (mDetectCount == 0) {
            percent = 0;
        } else {
            percent = count * PROGRESS / mDetectCount;
        }

        String showText;
        // Arabic locales format 42 / 100.0 = 0.42 as a locale percentage; other locales show plain
        // 42.
        if (CountryUtils.isArabicLanguage(mContext)) {
            showText = NumberFormat.getPercentInstance().format(percent / PERCENT_UNIT);
        } else {
            showText = NumberFormat.getInstance().format(percent);
        }
        mShowTextView.setText(showText);
        // The run counts as finished only when the reporting task is the host's last automatic
        // task and mUtils exists.
        boolean isDetectionFinish = taskId.equals(myListViewListener.getLastAutoTaskId())
                && mUtils != null;
        if (isDetectionFinish) {
            mIsEnd = true;
            mUtils.showAutoFinishDialog();
        }
    }

    /**
     * Handles the config update outcome. On failure, passing null to putString removes the stored
     * time, so the next item load updates again instead of waiting 168 hours.
     */
    class SelfConfigUpdateCallback implements ConfigUpdateCallback {
        @Override
        public void call(ConfigUpdateResult result) {
            if (!result.isSuccess()) {
                // clear the last time update record if failed.
                recordCurrentTime(null);
                Log.i(TAG, "update self detect white list config failed,will try next time.");
            } else {
                Log.i(TAG, "update self detect white list config success.");
            }
        }
    }
}

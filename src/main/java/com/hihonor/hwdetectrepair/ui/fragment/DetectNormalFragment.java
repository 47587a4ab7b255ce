/*
 * Runs one category of self-detection, shows each item's progress in a list under an animated
 * circle, and hands the final results to DetectResultActivity. Once the presenter has loaded the
 * items, onItemsLoadComplete may refresh the self-detect whitelist config, at most once per cycle.
 * Either way a MSG_UPDATE_CONFIG_FINISH message reaches MyHandler, which sets mIsUpdateConfig and
 * calls startDetections. For the communication-type categories, a SIM-only pre-detection runs
 * first, and its finish event goes to preDetections(list), which either starts the real item list
 * or waits on CheckSimUtils and the REPAIRCOMPLETE handler case. Presenter callbacks become
 * handler messages, and results that arrive while the fragment is in the background are kept and
 * sent from onResume.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.activity.DetectResultActivity;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.views.MainCircleProgressView;
import com.hihonor.hwdetectrepair.config.ConfigUpdateCallback;
import com.hihonor.hwdetectrepair.config.ConfigUpdateResult;
import com.hihonor.hwdetectrepair.config.SelfServiceConfigUpdate;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.ui.adapter.DetectionAdapter;
import com.hihonor.hwdetectrepair.ui.presenter.DmPresenter;
import com.hihonor.hwdetectrepair.utils.CheckSimUtils;
import com.hihonor.hwdetectrepair.whitelist.SelfDetectFilter;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairRemoteParams;
import com.huawei.android.fsm.HwFoldScreenManagerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Fragment For DDT typical detect
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class DetectNormalFragment extends DetectionFragment {
    private static final String TAG = "DetectNormalFragment";

    /**
     * Bundle key for the result list passed to DetectResultActivity, used both in onResume and in
     * jumpToDetectResultActivity.
     */
    private static final String RESULT_LIST = "resultList";

    private static final String TRANSACTION_ID = "transactionid";

    private static final String DETECT_CLASS = "detectClass";

    /**
     * Initial capacity for mRecordList and for the fallback result list in MSG_DETECT_FINISH; it
     * does not limit the size.
     */
    private static final int LIST_SIZE = 10;

    private static final String SYSTEM = "system";

    /**
     * COMMUNICATION, SIM, SIGNAL, CALL and GPRS form the group that gets the SIM pre-detection and
     * starts with item progress bars off; only SYSTEM gets ROOT_STATUS appended.
     */
    private static final String COMMUNICATION = "communication";

    private static final String SIM = "sim";

    private static final String SIGNAL = "networkSignal";

    private static final String CALL = "call";

    private static final String GPRS = "gprs";

    private static final String IS_START_FORM_SUPPORT_SERVICE = "isStartFromSupportService";

    private static final String SELF_CONFIG_UPDATE_TIME_FILE_NAME = "self_config_update";

    private static final String SELF_CONFIG_UPDATE_TIME_KEY = "self_config_update_time";

    /**
     * Extra item name appended only for the SYSTEM category, after mDetectionCount has been taken,
     * so it is not counted there.
     */
    private static final String ROOT_STATUS = "RootStatus";

    /**
     * Returned by updateDetectionRecord when no record has the reported name; such results do not
     * advance mCurrentDetection.
     */
    private static final int ERROR_INDEX = -1;

    private static final int ANIMATION_DURATION = 300;

    /**
     * self配置表升级周期7*24小时，对应升级周期一周
     */
    private static final int SELF_CONFIG_UPDATE_CYCLE_HOUR = 7 * 24;

    /**
     * Message codes handled in one switch in MyHandler; they must differ from each other and from
     * RepairRemoteParams.REPAIRCOMPLETE, or the switch will not compile.
     */
    private static final int MSG_NOTIFY_DATA_CHANGED = 1;

    private static final int MSG_DETECT_FINISH = 2;

    private static final int MSG_NOTIFY_RESTART_PRE_DETECTION = 1000;

    private static final int MSG_NOTIFY_FINISH_ACTIVITY = 1001;

    private static final int MSG_UPDATE_CONFIG_FINISH = 5;

    /**
     * Serializes the lookup and in-place update of records in findRecord and
     * updateDetectionRecord.
     */
    private final Object mRecordLock = new Object();

    /**
     * Number of item names taken from mRecordList when detection starts; compared with
     * mCurrentDetection to decide whether a result still triggers a list refresh.
     */
    private int mDetectionCount;

    /**
     * Results accepted since startDetections reset it to zero; SIM results and unknown names are
     * not counted.
     */
    private int mCurrentDetection;

    private TextView mTopChecking;

    private ImageView mIndicateImage;

    private DetectionAdapter mListAdapter;

    /**
     * Replaced by the presenter's list in onItemsLoadComplete unless that list is null.
     */
    private List<DetectionRecord> mRecordList = new ArrayList<>(LIST_SIZE);

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment; presenter callbacks post here to reach the UI.
     */
    private MyHandler mHandler = new MyHandler();

    /**
     * False until the SIM pre-check has passed or been skipped; while false, a finish event for a
     * communication category ends only the SIM-only run, not the whole detection.
     */
    private boolean mIsPreDetectionFinished = false;

    /**
     * True between onResume and onPause; finishDetect navigates at once only while this is set.
     */
    private boolean mIsFront = false;

    /**
     * Set when detection completes; onResume checks it to navigate with mSelfDetectResults if the
     * finish happened in the background.
     */
    private boolean mIsFinished = false;

    /**
     * Results kept by finishDetect when the fragment was not in front; otherwise it stays null.
     */
    private ArrayList<SelfDetectResult> mSelfDetectResults;

    private ListView mListView;

    private MainCircleProgressView mMainCircle;

    private FrameLayout mTopImage;

    /**
     * Category read from the arguments under DETECT_CLASS; it selects the icon, whether progress
     * bars start off, and the start path in startDetections.
     */
    private String mDetectClass;

    private boolean mIsStartFromSupportService;

    /**
     * Origin code read from the "from" argument and passed unchanged to DetectResultActivity.
     */
    private int mFrom;

    /**
     * Gate for startDetections: cleared when a config update begins and set by
     * MSG_UPDATE_CONFIG_FINISH, so detection starts only after the update attempt has ended.
     */
    private boolean mIsUpdateConfig;

    /**
     * Ratios for setTopFrameViewSize: the top area is half the screen height minus the bars, and
     * the circle is 64.5% of that height.
     */
    private static final float PERCENT_CIRCLE_WIDTH = 0.645f;

    private static final float PERCENT_FIFTY = 0.5f;

    private Context mContext;

    /**
     * Item names kept for the second phase of communication-category detection, which runs after
     * the SIM pre-check.
     */
    private List<String> mCommDetectList;

    /**
     * Created in preDetections(list) only when a SIM result list is checked; other methods
     * null-check it before using its dialog and in onDestroy.
     */
    private CheckSimUtils mUtils;

    /**
     * onCreate method
     *
     * @param savedInstanceState - savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mContext = getActivity();
        // The adapter starts with no data and gets the loaded records in onItemsLoadComplete; it
        // is created here so onCreateView can bind the list to it.
        mListAdapter = new DetectionAdapter(getActivity(), null);
    }

    /**
     * Registers this fragment as the presenter's detection UI, so loadDetectItem and the detection
     * callbacks come back here; nothing is registered without a presenter.
     */
    @Override
    public void attachPresenter(DmPresenter dmPresenter) {
        super.attachPresenter(dmPresenter);
        if (mPresenter != null) {
            mPresenter.attachDetectUi(this);
        }
    }

    /**
     * onCreateView
     *
     * @param inflater           - LayoutInflater
     * @param container          - ViewGroup
     * @param savedInstanceState - Bundle
     * @return View
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detection_normal_fragment, container, false);
        mListView = view.findViewById(R.id.list);
        mTopImage = view.findViewById(R.id.top_image);
        mMainCircle = view.findViewById(R.id.circle_image);
        // Sizing needs both mTopImage and mMainCircle, so it runs after both views are found.
        setTopFrameViewSize();
        mListView.setAdapter(mListAdapter);
        return view;
    }

    /**
     * @param view               view
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments supply the start time, category, support-service flag and origin; without
        // arguments mDetectClass stays null.
        Bundle savedBundle = getArguments();
        if (savedBundle != null) {
            setStartTime(savedBundle.getString("start_time", ""));
            mDetectClass = savedBundle.getString(DETECT_CLASS);
            mIsStartFromSupportService = savedBundle.getBoolean(IS_START_FORM_SUPPORT_SERVICE);
            mFrom = savedBundle.getInt("from");
        }

        // hideList reads mDetectClass, so it must run after the arguments are read.
        hideList();

        mTopChecking = view.findViewById(R.id.tv_top_checking);
        mIndicateImage = view.findViewById(R.id.indicate_image);
        setIndicateImage(mDetectClass);
        startAnim();
        PhoneAssistantSPUtil.setIsSingleTest(true);
        if (mListAdapter != null) {
            // Communication categories start with item progress bars off; setDetectItemAnim turns
            // them on once the SIM pre-check lets the main list run.
            if (COMMUNICATION.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
            if (SIM.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
            if (SIGNAL.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
            if (CALL.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
            if (GPRS.equals(mDetectClass)) {
                mListAdapter.setIsProgressBarStatus(false);
            }
        }

        // Loaded items come back through onItemsLoadComplete, which leads on to the config check
        // and then startDetections.
        if (mPresenter != null) {
            mPresenter.loadDetectItem(mDetectClass);
        }
    }

    /**
     * Hides the list only for the app_message category; INVISIBLE keeps the list's space in the
     * layout.
     */
    private void hideList() {
        if (mDetectClass.equals("app_message")) {
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        mIsFront = true;
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        // A finish that happened in the background is delivered here; this intent carries only the
        // result list and the support-service flag, and the host activity is finished after it
        // starts.
        if (mIsFinished) {
            try {
                Intent intent = new Intent(getActivity(), DetectResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(RESULT_LIST, mSelfDetectResults);
                bundle.putBoolean(IS_START_FORM_SUPPORT_SERVICE, mIsStartFromSupportService);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            }
        }
    }

    /**
     * pause lifecycle
     */
    @Override
    public void onPause() {
        super.onPause();
        // From here on, finishDetect stores results instead of navigating.
        mIsFront = false;
    }

    /**
     * Records one item result. SIM results are dropped here, so the SIM pre-detection never
     * changes the list or the counter. A matched result increments mCurrentDetection and posts a
     * refresh only while the count is below mDetectionCount: with 5 items, results 1 to 4 post
     * MSG_NOTIFY_DATA_CHANGED and result 5 does not.
     */
    @Override
    public void updateDetectionResult(String itemName, ResultRecord record) {
        if (SIM.equals(itemName)) {
            return;
        }
        int index = updateDetectionRecord(itemName, record);
        if (index != ERROR_INDEX) {
            mCurrentDetection++;
            Log.i(TAG, "mCurrentDetection:" + mCurrentDetection + "   mDetectionCount:"
                    + mDetectionCount);
            if (mCurrentDetection < mDetectionCount) {
                Message msg = mHandler.obtainMessage(MSG_NOTIFY_DATA_CHANGED);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * A null list keeps the current records. Both branches end with MSG_UPDATE_CONFIG_FINISH
     * reaching MyHandler, either directly through selfConfigNotNeedToUpdate or from
     * SelfConfigUpdateCallback after the update attempt.
     */
    @Override
    public void onItemsLoadComplete(List<DetectionRecord> recordList) {
        if (recordList != null) {
            mRecordList = recordList;
            if (mListAdapter != null) {
                mListAdapter.isSwapData(mRecordList);
            }
        }
        if (isCheckUpdateFrequency()) {
            Log.i(TAG, "going to update self detect white list config.");
            updateSelfDetectConfig();
        } else {
            selfConfigNotNeedToUpdate();
        }
    }

    private void setTopFrameViewSize() {
        if (mTopImage == null || mMainCircle == null) {
            Log.e(TAG, "mTopImage or mMinCircal is null");
            return;
        }
        // Example: a screen height of 2400 px with 200 px of bars gives 2400*0.5-200 = 1000 px for
        // the top frame and a circle size of (int)(1000*0.645) = 645.
        int circleHeight =
                (int) (Utils.getScreenHeight(getContext()) * PERCENT_FIFTY)
                        - ViewUtils.getActionAndStatusBarHeight(getActivity());
        ViewGroup.LayoutParams params = mTopImage.getLayoutParams();
        params.height = circleHeight;
        mTopImage.setLayoutParams(params);
        mMainCircle.setCircleSize((int) (circleHeight * PERCENT_CIRCLE_WIDTH));
    }

    /**
     * self配置表升级频度检查
     *
     * @return 是否需要更新
     */
    private boolean isCheckUpdateFrequency() {
        // Returns true, and stores now as the last update time, when no time is stored or
        // DateUtil.isAfterCertainHours reports that the cycle has passed. The time is written
        // before the update runs; a failed update clears it in SelfConfigUpdateCallback, so the
        // next load tries again. If mContext is null, nothing is read or stored and the answer is
        // always true.
        boolean isNeedUpdate = true;
        String lastUpdateTimeStr = getLastUpdateTimeStr();
        String nowDateStr = DateUtil.getCurrentDateString();
        if (lastUpdateTimeStr == null) {
            // 若上次更新记录为空：更新并记录当前时间
            recordCurrentTime(nowDateStr);
        } else {
            if (DateUtil.isAfterCertainHours(lastUpdateTimeStr, nowDateStr,
                    SELF_CONFIG_UPDATE_CYCLE_HOUR)) {
                // 若上次更新时间为给定的频率后：更新并记录现在的时间
                Log.i(TAG, "self_config_update_time: later update");
                recordCurrentTime(nowDateStr);
            } else {
                // 若上次更新未超过给定的频率：不予更新
                Log.e(TAG, "self_config_update_time: frequency limit");
                isNeedUpdate = false;
            }
        }
        return isNeedUpdate;
    }

    /**
     * Writes asynchronously with apply(). Passing null, as the failure callback does, removes the
     * key under SharedPreferences rules, so getLastUpdateTimeStr returns null next time.
     */
    private void recordCurrentTime(String currentTime) {
        if (mContext != null) {
            SharedPreferences sharedPreferences =
                    mContext.getSharedPreferences(SELF_CONFIG_UPDATE_TIME_FILE_NAME,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SELF_CONFIG_UPDATE_TIME_KEY, currentTime);
            editor.apply();
        }
    }

    /**
     * Returns null when no time is stored or mContext is unset; isCheckUpdateFrequency treats null
     * as due for an update.
     */
    private String getLastUpdateTimeStr() {
        String result = null;
        if (mContext != null) {
            SharedPreferences sharedPreferences =
                    mContext.getSharedPreferences(SELF_CONFIG_UPDATE_TIME_FILE_NAME,
                            Context.MODE_PRIVATE);
            result = sharedPreferences.getString(SELF_CONFIG_UPDATE_TIME_KEY, null);
        }
        return result;
    }

    private void updateSelfDetectConfig() {
        // Closing the gate first keeps startDetections from running until the callback posts
        // MSG_UPDATE_CONFIG_FINISH.
        mIsUpdateConfig = false;
        SelfServiceConfigUpdate.getInstance(BaseApplication.getAppContext())
                .baseUrl(CountryUtils.getUrl())
                .updateConfig(new SelfConfigUpdateCallback());
    }

    /**
     * Offline path of onUploadDetectionResult. It writes the current data bundle, with totalTime
     * forced to 0, to self_test_result.xml in the log directory, using the saver from factory slot
     * 0, the stored ddt_test_duration preference, and a predicate that checks each item name
     * against the SelfDetectFilter whitelist. It returns without saving when the factory result is
     * not a SelfResultSaver.
     */
    private void saveResultCache() {
        SelfResultSaver selfResultSaver = Utils.safeTypeConvert(
                        DetectResultSaverFactory.getDetectResultSaver(0),
                        SelfResultSaver.class)
                .orElse(null);
        if (NullUtil.isNull(selfResultSaver)) {
            return;
        }
        Bundle dataBundle = getDataBundle();
        dataBundle.putLong("totalTime", 0L);
        selfResultSaver.saveResultCache(dataBundle,
                ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "self_test_result.xml",
                Utils.getPreferenceLongValue(mContext, "current_preferences",
                        "ddt_test_duration"), mContext,
                itemName -> SelfDetectFilter.getInstance(mContext).isInWhitelist(itemName));
    }

    /**
     * Posting to mHandler makes finishDetect run in handleMessage instead of on the caller's
     * thread.
     */
    @Override
    public void onDetectionFinish(List<SelfDetectResult> selfDetectResults) {
        Log.i(TAG, "onDetectionFinish");
        Message msg = mHandler.obtainMessage(MSG_DETECT_FINISH, selfDetectResults);
        mHandler.sendMessage(msg);
    }

    /**
     * Stamps the end time, then uploads if a network is connected; otherwise it caches the result
     * locally through saveResultCache.
     */
    @Override
    public void onUploadDetectionResult() {
        setEndTime(DateUtil.getCurrentDateString());
        if (Utils.isNetworkConnected(mContext)) {
            uploadDetectResult("notiscomment", null);
        } else {
            saveResultCache();
        }
    }

    /**
     * Returns early until the config step has finished. Names are collected into a new list, so
     * appending ROOT_STATUS for SYSTEM does not touch the records, and mDetectionCount excludes
     * it. Communication categories store the names and run only the SIM check first; every other
     * category starts all its names at once.
     */
    private void startDetections() {
        if (!mIsUpdateConfig) {
            return;
        }
        List<String> detectionList =
                mRecordList.stream().map(DetectionRecord::getName).collect(Collectors.toList());
        mDetectionCount = detectionList.size();
        mCurrentDetection = 0;
        if (mDetectClass != null && (COMMUNICATION.equals(mDetectClass) || SIM.equals(mDetectClass)
                || CALL.equals(mDetectClass) || GPRS.equals(mDetectClass)
                || SIGNAL.equals(mDetectClass))) {
            mCommDetectList = detectionList;
            preDetections();
        } else if (SYSTEM.equals(mDetectClass)) {
            if (null != mPresenter) {
                detectionList.add(ROOT_STATUS);
                mPresenter.startDetections(detectionList);
            } else {
                Log.e(TAG, "presenter or detectList is empty");
            }
        } else {
            if (null != mPresenter) {
                mPresenter.startDetections(detectionList);
            } else {
                Log.e(TAG, "presenter or detectList is empty");
            }
        }
    }

    /**
     * Runs SIM detection alone. While mIsPreDetectionFinished is false, its finish event returns
     * through finishDetect to preDetections(list). MSG_NOTIFY_RESTART_PRE_DETECTION runs it again
     * after a successful repair.
     */
    private void preDetections() {
        mPresenter.startDetection(SIM);
    }

    /**
     * Second half of the pre-check. With no SIM results, or for the SIM category itself, the
     * stored item list starts at once with the animation, progress bars and checking text turned
     * on. Otherwise CheckSimUtils.checkItem decides: true starts the item list, and false stops
     * the circle at its complete state and hides the checking text.
     */
    private void preDetections(ArrayList<SelfDetectResult> resultList) {
        if (resultList == null || resultList.isEmpty() || SIM.equals(mDetectClass)) {
            Log.i(TAG, "preDetections: resultList is null ! start detect communication !");
            mIsPreDetectionFinished = true;
            mPresenter.startDetections(mCommDetectList);
            setTopAnimStatus(true);
            setDetectItemAnim(true);
            mTopChecking.setVisibility(View.VISIBLE);
            return;
        }

        Log.i(TAG, "preDetections: resultList size : " + resultList.size());

        // Gives CheckSimUtils this fragment's handler so it can post back; the REPAIRCOMPLETE case
        // in MyHandler is the path that can restart the check.
        mUtils = CheckSimUtils.getInstance(getContext(), mHandler);

        mIsPreDetectionFinished = mUtils.checkItem(resultList, getTransactionId());

        if (mIsPreDetectionFinished) {
            Log.i(TAG, "preDetections: preDetections isOK ! start detect communication !");
            mPresenter.startDetections(mCommDetectList);
            setDetectItemAnim(true);
        } else {
            setTopAnimStatus(false);
            mTopChecking.setVisibility(View.INVISIBLE);
            Log.i(TAG, "preDetections: preDetections mIsPreDetectoionFinished : false ");
        }
    }

    /**
     * Returns the matched record's position in mRecordList, or ERROR_INDEX when no record has that
     * name. Lookup and update are separate locked sections, so the index is taken again under the
     * lock just before the record is updated in place.
     */
    private int updateDetectionRecord(String itemName, ResultRecord record) {
        DetectionRecord itemRecord = findRecord(itemName).orElse(null);
        if (itemRecord == null) {
            return ERROR_INDEX;
        }
        int index;
        synchronized (mRecordLock) {
            index = mRecordList.indexOf(itemRecord);
            itemRecord.updateRecord(record);
        }
        return index;
    }

    /**
     * Linear search by exact name; if names repeat, the first match wins.
     */
    private Optional<DetectionRecord> findRecord(String itemName) {
        synchronized (mRecordLock) {
            for (DetectionRecord record : mRecordList) {
                if (record.getName().equals(itemName)) {
                    return Optional.ofNullable(record);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Routes a finish event. For communication categories before the pre-check is done, it closes
     * the SIM-only run and goes to preDetections(list). Otherwise it needs a live activity, marks
     * the run finished, and either navigates now or, when not in front, stores the results for
     * onResume.
     */
    private void finishDetect(ArrayList<SelfDetectResult> selfResultList) {
        Log.i(TAG, "finishDetect...");
        if (!mIsPreDetectionFinished
                && (COMMUNICATION.equals(mDetectClass) || SIM.equals(mDetectClass)
                || CALL.equals(mDetectClass) || SIGNAL.equals(mDetectClass)
                || GPRS.equals(mDetectClass))) {
            preDetections(selfResultList);
            return;
        }

        if (getActivity() == null) {
            Log.i(TAG, "activity is null");
            return;
        }

        mIsFinished = true;

        if (!mIsFront) {
            mSelfDetectResults = selfResultList;
            return;
        }

        jumpToDetectResultActivity(selfResultList);
    }

    /**
     * Sends the results with the transaction id, origin, support-service flag and category to
     * DetectResultActivity, limited to this app's package, then finishes the host activity. If the
     * activity cannot be resolved, only a log is written and this screen stays.
     */
    private void jumpToDetectResultActivity(ArrayList<SelfDetectResult> selfResultList) {
        try {
            Intent intent = new Intent(getActivity(), DetectResultActivity.class);
            intent.setPackage(BaseApplication.getAppContext().getPackageName());
            Bundle bundle = new Bundle();
            bundle.putSerializable(RESULT_LIST, selfResultList);
            bundle.putString(TRANSACTION_ID, getTransactionId());
            bundle.putInt("from", mFrom);
            bundle.putBoolean(IS_START_FORM_SUPPORT_SERVICE, mIsStartFromSupportService);
            bundle.putString(DETECT_CLASS, mDetectClass);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * Maps the category to its icon; CALL shares the COMMUNICATION icon, and a null or unknown
     * category leaves the image unchanged.
     */
    private void setIndicateImage(String detectClass) {
        if (detectClass == null || mIndicateImage == null) {
            return;
        }
        switch (detectClass) {
            case SYSTEM: {
                mIndicateImage.setImageResource(R.drawable.icon_system_check);
                break;
            }
            case COMMUNICATION: {
                mIndicateImage.setImageResource(R.drawable.icon_network_ckeck);
                break;
            }
            case SIM: {
                mIndicateImage.setImageResource(R.drawable.icon_sim_check);
                break;
            }
            case SIGNAL: {
                mIndicateImage.setImageResource(R.drawable.icon_signal_check);
                break;
            }
            case CALL: {
                mIndicateImage.setImageResource(R.drawable.icon_network_ckeck);
                break;
            }
            case GPRS: {
                mIndicateImage.setImageResource(R.drawable.icon_data_check);
                break;
            }
            case "power": {
                mIndicateImage.setImageResource(R.drawable.icon_battery_check);
                break;
            }
            case "app_message": {
                mIndicateImage.setImageResource(R.drawable.icon_app_msg_check);
                break;
            }
            default: {
                Log.i(TAG, "unknow flag:" + detectClass);
                break;
            }
        }
    }


    /**
     * true restarts the scanning rotation; false switches the circle to its completed look.
     */
    private void setTopAnimStatus(boolean isStart) {
        if (isStart) {
            startAnim();
        } else {
            pauseAnim();
        }
    }

    private void startAnim() {
        //开始旋转动画
        if (mMainCircle != null) {
            mMainCircle.setScanStatus();
        }
    }

    private void pauseAnim() {
        //中心圆停止旋转，显示打勾
        if (mMainCircle != null) {
            mMainCircle.setCompleteStatus();
        }
    }

    /**
     * Toggles the item progress bars and redraws the list so the change shows at once.
     */
    private void setDetectItemAnim(boolean isStart) {
        if (mListAdapter != null) {
            mListAdapter.setIsProgressBarStatus(isStart);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts instead of calling startDetections directly, so the start always goes through the same
     * handler case as the update callback.
     */
    private void selfConfigNotNeedToUpdate() {
        Message msg = mHandler.obtainMessage(MSG_UPDATE_CONFIG_FINISH);
        mHandler.sendMessage(msg);
    }

    /**
     * Handles a repair result carried as RemoteRepairData in msg.obj. For associatedItem, "succ"
     * closes the dialog and finishes the activity. For any other item, a result of "true" closes
     * the dialog and reruns the SIM pre-detection. Failures show a toast only while the fragment
     * is attached, because getResources needs an attached fragment.
     */
    private void detailResult(Message msg) {
        RemoteRepairData remoteRepairData = (RemoteRepairData) msg.obj;
        if ("associatedItem".equals(remoteRepairData.getAssociatedItem())) {
            if ("succ".equals(remoteRepairData.getRepairResultStr())) {
                if (mUtils != null) {
                    mUtils.dismissDialog();
                }
                mHandler.sendEmptyMessage(MSG_NOTIFY_FINISH_ACTIVITY);
            } else {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(),
                        getResources().getString(R.string.self_pre_sim_check_settings_fail),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            if (String.valueOf(true).equals(remoteRepairData.getRepairResultStr())) {
                if (mUtils != null) {
                    mUtils.dismissDialog();
                }
                mHandler.sendEmptyMessage(MSG_NOTIFY_RESTART_PRE_DETECTION);
            } else {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(),
                        getResources().getString(R.string.self_pre_sim_check_settings_fail),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets CheckSimUtils release its resources, if it was ever created.
        if (mUtils != null) {
            mUtils.onDestroy();
        }
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig - Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On foldable devices, an existing CheckSimUtils dialog is refreshed for the new screen.
        // After that, the circle area is resized from the new screen height and the list margins
        // are updated.
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (mUtils != null) {
                mUtils.updateDialog();
            }
        }
        super.onConfigurationChanged(newConfig);
        if (mMainCircle != null) {
            setTopFrameViewSize();
            mMainCircle.requestLayout();
        }

        if (mListAdapter != null) {
            FoldScreenUtils.updateViewListMargins(
                    getActivity(), mListAdapter.getMarginsUpdateGroupViewList());
        }
    }

    /**
     * Dispatches on msg.what on the handler's looper thread, so list refreshes, detection starts
     * and navigation triggered by callbacks run there.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_DATA_CHANGED: {
                    mListAdapter.notifyDataSetChanged();
                    break;
                }
                case MSG_UPDATE_CONFIG_FINISH: {
                    mIsUpdateConfig = true;
                    startDetections();
                    break;
                }
                case MSG_DETECT_FINISH: {
                    // Defaults to an empty list when obj is not an ArrayList, so finishDetect
                    // always gets a non-null list; for communication categories an empty list
                    // makes preDetections skip the SIM check.
                    ArrayList<SelfDetectResult> resultList = new ArrayList<>(LIST_SIZE);
                    if (msg.obj instanceof ArrayList) {
                        resultList = (ArrayList<SelfDetectResult>) msg.obj;
                    }
                    finishDetect(resultList);
                    break;
                }
                case MSG_NOTIFY_RESTART_PRE_DETECTION: {
                    // Restarts the circle animation and runs the SIM check again;
                    // mIsPreDetectionFinished is still false, so its finish returns to
                    // preDetections(list).
                    setTopAnimStatus(true);
                    preDetections();
                    break;
                }
                case MSG_NOTIFY_FINISH_ACTIVITY: {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                }
                // remote repair result carrying RemoteRepairData
                case RepairRemoteParams.REPAIRCOMPLETE:
                    detailResult(msg);
                    break;
                default: {
                    Log.i(TAG, "msg default");
                    break;
                }
            }
        }
    }

    /**
     * On failure, the stored update time is cleared so the next load retries. Either outcome posts
     * MSG_UPDATE_CONFIG_FINISH, so detection starts whether or not the update succeeded.
     */
    class SelfConfigUpdateCallback implements ConfigUpdateCallback {
        @Override
        public void call(ConfigUpdateResult result) {
            if (!result.isSuccess()) {
                recordCurrentTime(null);
                Log.i(TAG, "update self detect white list config failed,will try next time.");
            } else {
                Log.i(TAG, "update self detect white list config success.");
            }
            Message msg = mHandler.obtainMessage(MSG_UPDATE_CONFIG_FINISH);
            mHandler.sendMessage(msg);
        }
    }
}

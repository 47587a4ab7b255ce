/*
 * Runs one quick hardware detection session. The screen shows a list of detection items over a
 * QuickDetectionFragment, then swaps in one interactive detection fragment after another, taken
 * from a queue of task names. MyUiHandler delivers the loaded records, which fill the adapter and
 * build that queue. Every finished item raises a shared finish count that drives list trimming and
 * row height. Once the queue is empty, results are uploaded or cached, records are merged per
 * category and the result screen opens. The queue must be built, by onLoadComplete or
 * showNextFragment, before any interactive fragment reports a result.
 */
package com.hihonor.hwdetectrepair.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CombineBaseFragment;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.IFragmentState;
import com.hihonor.diagnosis.pluginsdk.ResultItem;
import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonbase.common.DetectResultListener;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.hdc.SharedPreferencesUtil;
import com.hihonor.hwdetectrepair.config.CommitResultEntity;
import com.hihonor.hwdetectrepair.config.CommitResultTask;
import com.hihonor.hwdetectrepair.fielddiagnosis.QrCodeScannerActivity;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.remotediagnosis.connection.RemoteStartService;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.hwdetectrepair.ui.MyListViewListener;
import com.hihonor.hwdetectrepair.ui.adapter.MyListViewAdapter;
import com.hihonor.hwdetectrepair.ui.fragment.QuickDetectionFragment;
import com.hihonor.hwdetectrepair.ui.presenter.DmPresenter;
import com.hihonor.hwdetectrepair.ui.presenter.QuickPresenter;
import com.hihonor.hwdetectrepair.utils.PhoneAssistantUtil;
import com.hihonor.hwdetectrepair.whitelist.SelfDetectFilter;
import com.hihonor.remoterepair.repairutil.MutualSettingUtil;
import com.huawei.uikit.widget.HwColumnFrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;

/**
 * intelligent detection activity
 */

@RequiresApi(api = Build.VERSION_CODES.N)
public class QuickIntelligentDetection extends BaseFragmentActivity implements MyListViewListener,
        DetectResultListener {
    private static final String TAG = "NewNewIntelligentDetection";

    /**
     * Message codes that MyUiHandler switches on; as case labels they must stay distinct.
     */
    private static final int MSG_NOTIFY_CHANGE_FRAGMENT = 1002;
    private static final int MSG_NOTIFY_DATA_CHANGED = 3;
    private static final int MSG_ALL_DETECTION_COMPLETE = 4;
    private static final int MSG_ITEM_LOAD_COMPLETE = 1;
    /**
     * Factor applied to the screen height in getListViewFreeSpace to get the half-screen area.
     */
    private static final float SCREEN_HALF = 0.5f;
    private static final int ACTIVITY_TYPE = 2;
    /**
     * Boolean intent extra; when true, detection starts as soon as the item list has loaded.
     */
    private static final String START_DETECT = "startDetect";
    /**
     * Origin titles that sort records into merged rows: performance, call and charge groups in
     * onDetectFragmentResult.
     */
    private static final String SYSTEM_PERFORMANCE_DETECT_TITLE = "auto_system_performance";
    private static final String CALL_DETECT_TITLE = "auto_communications_network";
    private static final String CHARGE_BATTERIES_DETECT_TITLE = "auto_charing_batteries";
    /**
     * Initial capacity of the working lists; it does not limit their size.
     */
    private static final int LIST_SIZE = 10;
    /**
     * Row count set when the list is tall enough for three rows; at this count, results do not
     * resize the first row.
     */
    private static final int LIST_VIEW_ROW_COUNT_THREE = 3;

    private MyListViewAdapter mListViewAdapter;
    private ExpandableListView mListView;
    private Handler mHandler = new MyUiHandler();
    private DmPresenter mPresenter = null;
    /**
     * Records delivered with MSG_ITEM_LOAD_COMPLETE; createFragment searches them by name to find
     * a fragment action.
     */
    private List<DetectionRecord> mDetectionRecords;
    private Menu mMenu;
    private String mTransactionId, mStartTime, mEndTime;
    private HwColumnFrameLayout mNormalFragment;
    private Context mContext;
    private QuickDetectionFragment mQuickDetectionFragment;
    /**
     * Names of the non-automatic tasks still to run. showNextFragment polls the head, and an empty
     * queue tells onDetectFragmentResult the session is over.
     */
    private Queue<String> mDetectFragmentNames;
    /**
     * Kept so that onDestroy can stop the remote diagnosis service started from the menu.
     */
    private Intent mRemoteService;
    private View mRootView;
    /**
     * Wall-clock millis set in setStartTime; uploadDetect subtracts it to get the test duration.
     */
    private long mDetectStartTime;
    private boolean mIsStartDetect;
    /**
     * Cache for getFragmentContentMaxHeight; 0 means not computed yet.
     */
    private int mFragmentContentMaxHeight = 0;
    /**
     * Either 3 or 1, set by setListViewHeight; it decides how results trim and resize the list.
     */
    private int mListViewRowCount;
    /**
     * Items finished so far, counted by both the quick-fragment and interactive-fragment result
     * paths.
     */
    private int mFinishCount;
    private boolean mIsFromPhoneAssistant = false;

    /**
     * constructor
     */
    public QuickIntelligentDetection() {
        // The activity is its own context for utilities and for the whitelist lambdas below.
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without a launching intent the method returns before setContentView, so no view, adapter
        // or fragment is set up.
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        SharedPreferencesUtil.setTidFromPhoneService(intent);
        // The language is applied before the layout is inflated. A BadParcelableException while
        // reading extras is only logged, so the screen is still built.
        try {
            getIntentLanguageExtra();
            parseIntent();
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illegal");
        }
        setContentView(R.layout.new_intelligent_detection);
        setRingBorder();
        mRootView = findViewById(R.id.root_view);
        mNormalFragment = findViewById(R.id.normal_fragment);
        // Hidden until initQuickDetectionFragment shows it again a few steps below.
        mNormalFragment.setVisibility(View.GONE);
        mListView = findViewById(R.id.detect_list);
        mListView.setGroupIndicator(null);
        mListView.setDivider(null);
        mListViewAdapter = getMyListViewAdapter();
        mListView.setAdapter(mListViewAdapter);
        // Returning true consumes every touch, so the user can neither scroll nor expand the list;
        // it only moves when results arrive.
        mListView.setOnTouchListener(((v, event) -> true));
        // Stays invisible until onLoadComplete has sized the list. onConfigurationChanged checks
        // this state to skip resizing before loading ends.
        mRootView.setVisibility(View.INVISIBLE);
        initActionBar();
        // Recorded before the fragment is created, because it is passed in the fragment's
        // arguments.
        mStartTime = DateUtil.getCurrentDateString();
        initQuickDetectionFragment();
        MutualSettingUtil.setPowerSavingDisabled(getApplicationContext());
    }

    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * get language from system setting or phone assistant
     */
    private void getIntentLanguageExtra() {
        try {
            Intent intent = getIntent();
            SharedPreferences sharedPreferences = getSharedPreferences("languageConfig", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (intent == null) {
                return;
            }
            String language = intent.getStringExtra("langCode");
            String languageCode = intent.getStringExtra("countryCode");

            // Both extras must be non-empty, for example langCode "en" and countryCode "GB", to
            // switch the locale. They are saved under the keys that clearCountryCode blanks in
            // onDestroy.
            if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(languageCode)) {
                LanguageUtil.changeLanguage(this, language, languageCode, null);
                editor.putString("langCode", language);
                editor.putString("countryCode", languageCode);
                editor.commit();
            } else if ((TextUtils.isEmpty(language)) || (TextUtils.isEmpty(languageCode))) {
                LanguageUtil.resetDefaultLanguage(this);
                editor.commit();
            } else {
                Log.i(TAG, "other language");
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (BadParcelableException e) {

            Log.e(TAG, "The BadParcelable is illeagle");
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mIsStartDetect = intent.getBooleanExtra(START_DETECT, false);
            // True only when the "from" extra equals this exact string. The value also chooses the
            // menu in onCreateOptionsMenu and is published through PhoneAssistantSPUtil.
            mIsFromPhoneAssistant =
                    "check_phone_assistant_device_right".equals(intent.getStringExtra("from"));
            PhoneAssistantSPUtil.setFromPhoneAssistant(mIsFromPhoneAssistant);
        }
    }

    private void initQuickDetectionFragment() {
        mNormalFragment.setVisibility(View.VISIBLE);
        // The presenter is created first and attached right after commit(). Platform fragment
        // commits are queued, so the instance has its presenter before the manager runs its
        // lifecycle.
        mPresenter = new QuickPresenter(this);
        mQuickDetectionFragment = new QuickDetectionFragment();
        Bundle bundle = new Bundle();
        // Tells the fragment to run the hardware class and passes the session start time as a date
        // string.
        bundle.putString("detectClass", "hardware");
        bundle.putString("start_time", mStartTime);
        mQuickDetectionFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.normal_fragment, mQuickDetectionFragment);
        transaction.commit();
        mQuickDetectionFragment.attachPresenter(mPresenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置wifi使用标志位为false
        WifiUtil.getInstance().setUsingWifiFlag(false);
        Log.i(TAG, "onResume " + System.currentTimeMillis());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu " + System.currentTimeMillis());
        // Only the main menu is stored in mMenu, so hideMenu has an effect only when the launch
        // did not come from the phone assistant.
        if (mIsFromPhoneAssistant) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        } else {
            mMenu = menu;
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    /**
     * Starts the given service; an ActivityNotFoundException is only logged.
     */
    private void startSecuritySerivce(Intent intent) {
        try {
            startService(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.scan_qrcode:
                Intent qrCodeIntent = new Intent(QuickIntelligentDetection.this,
                        QrCodeScannerActivity.class);
                startActivity(qrCodeIntent);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.remote_diagnose:
                // Stored in a field so onDestroy can stop the service; start_type 2 is passed
                // through to RemoteStartService.
                mRemoteService = new Intent(this, RemoteStartService.class);
                mRemoteService.putExtra("start_type", 2);
                startSecuritySerivce(mRemoteService);
                break;

            case R.id.phone_assistant_home:
                PhoneAssistantUtil.homeClick(this);
                break;

            default:
                Log.i(TAG, "enter defalut message id is:" + item.getItemId());
                break;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-pads the group and child views for fold screens, then waits for the next layout pass,
        // where the root has its new height, before recomputing the list height.
        super.onConfigurationChanged(newConfig);
        if (null == mListViewAdapter) {
            return;
        }
        FoldScreenUtils.updateViewListPadding(this, mListViewAdapter.getGroupList());
        FoldScreenUtils.updateViewListPadding(this, mListViewAdapter.getChildList());
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so it runs once per configuration change.
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Before loading finishes, the root is invisible or the queue is null;
                // getFragmentContentMaxHeight iterates that queue, so resizing is skipped.
                if (mRootView.getVisibility() == View.INVISIBLE || mDetectFragmentNames == null) {
                    Log.i(TAG, "ignore screen configuration changed before detect items load complete.");
                } else {
                    setListViewHeight();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the presenter makes the instanceof check in onDetectFragmentResult fail if a
        // result arrives later.
        mPresenter = null;
        if (mRemoteService != null) {
            stopService(mRemoteService);
        }
        // Blanks the detection class stored in the languageConfig preferences; clearCountryCode
        // below also blanks it together with the language codes.
        clearDetectClass("detectClass", "");
        clearCountryCode();
        MutualSettingUtil.setPowerSavingDisabled(getApplicationContext());
    }

    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        // The action bar can be absent; when present, the home-as-up arrow sends
        // android.R.id.home, which is handled as back.
        if (mActionBar == null) {
            Log.e(TAG, "mActionBar is not null");
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getTitle());
    }

    /**
     * clear detect class from xml
     */
    public void clearDetectClass(String tag, String value) {
        // Writes any key and value into the languageConfig file; commit() writes synchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("languageConfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    /**
     * clear country code from xml
     */
    public void clearCountryCode() {
        // Resets the language and detection-class keys written by getIntentLanguageExtra and the
        // detection flow to empty strings.
        SharedPreferences sharedPreferences = getSharedPreferences("languageConfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("langCode", "");
        editor.putString("countryCode", "");
        editor.putString("detectClass", "");
        editor.commit();
    }

    /**
     * returns the ui handler, or a new one when none is set
     */
    public MyUiHandler getHandler() {
        // The fallback handler is not stored in mHandler. Its messages still reach this activity's
        // handleMessage, but each fallback call makes a new instance.
        if (mHandler != null && mHandler instanceof MyUiHandler) {
            return (MyUiHandler) mHandler;
        }
        return (MyUiHandler) Optional.ofNullable(null).orElse(new MyUiHandler());
    }

    public MyListViewAdapter getMyListViewAdapter() {
        // Returns the existing adapter if there is one; onCreate calls it while the field is null,
        // so it creates the first adapter.
        return Optional.ofNullable(mListViewAdapter)
                .isPresent() ? mListViewAdapter : new MyListViewAdapter(this);
    }

    /**
     * Shows the list once all items are loaded and starts detection if requested.
     */
    private void onLoadComplete() {
        // Built from the adapter's non-automatic tasks, which requires the adapter to be filled
        // first, as MyUiHandler does.
        mDetectFragmentNames = new LinkedList<>(mListViewAdapter.genericNotAutoTaskList());
        // Posting defers sizing until the root has been laid out, so its getHeight() used in
        // getListViewFreeSpace is real.
        mRootView.post(() -> {
            setListViewHeight();
            mRootView.setVisibility(View.VISIBLE);
            if (mIsStartDetect) {
                mQuickDetectionFragment.startDetections();
            }
        });
    }

    /**
     * replace the fragment
     */
    private void showNextFragment() {
        // Built lazily in case this runs before onLoadComplete.
        if (mDetectFragmentNames == null) {
            mDetectFragmentNames = new LinkedList<>(mListViewAdapter.genericNotAutoTaskList());
        }

        // poll() removes the head, so each call shows the next task; the queue shrinks by one per
        // call.
        Fragment fragment = createFragment(mDetectFragmentNames.poll());
        android.app.FragmentManager manager = getFragmentManager();
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        // commitAllowingStateLoss lets the swap go through even after the activity state was
        // saved.
        transaction.replace(R.id.normal_fragment, fragment).commitAllowingStateLoss();
    }

    private ResultRecord generateResultRecord(DetectionResult detectionResult) {
        // The plugin's status string is parsed as an int, for example "2" becomes 2. Each result
        // item adds its fault description, repair suggestion and level to the type-0 saver under
        // the task name.
        ResultRecord resultRecord = new ResultRecord(detectionResult.getTaskName());
        resultRecord.setStatus(Integer.parseInt(detectionResult.getStatus()));
        List<ResultItem> resultItemList = detectionResult.getResultItems();
        if (!NullUtil.isNull(resultItemList)) {
            for (ResultItem resultItem : resultItemList) {
                DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(0);
                detectResultSaver.addFaultAdvice(detectionResult.getTaskName(), resultItem.getFaultDescriptionId(),
                        resultItem.getRepairSuggestionId(), resultItem.getLevel());
            }
        }
        return resultRecord;
    }

    private java.util.Optional<android.app.Fragment> loadFragmentFromPlugin(String title) {
        // Plugin results are converted to a ResultRecord and sent into onDetectFragmentResult, so
        // plugin and built-in fragments finish through the same path.
        com.hihonor.diagnosis.pluginsdk.DetectResultListener detectResultListener = (name, detectionResult,
                tid) -> {
            ResultRecord resultRecord = generateResultRecord(detectionResult);
            onDetectFragmentResult(name, resultRecord, tid);
        };
        return DetectTaskManager.getInstance().startDetectFragment(this, title,
                1, detectResultListener);
    }

    @Override
    public Resources getResources() {
        // Resources always come from the application context, so dimension lookups such as those
        // in setListViewHeight follow the application's configuration.
        return getApplicationContext().getResources();
    }

    private java.util.Optional<android.app.Fragment> createFromPlugin(String title) {
        // Detection mode 1 is set before the plugin is asked for a fragment.
        DetectHelper.setDetectMode(1);
        return loadFragmentFromPlugin(title);
    }

    @Nullable
    private Fragment createFragment(String title) {
        // plugin first!
        java.util.Optional<android.app.Fragment> fragment = createFromPlugin(title);
        if (fragment.isPresent()) {
            return fragment.get();
        }

        // Fallback: the title is matched against the loaded records, and the record's action names
        // a class in the interaction fragment package. Example: action "Foo" loads the class
        // ending ".fragment.Foo".
        if (mDetectionRecords == null) {
            return null;
        }
        String action = null;
        for (DetectionRecord detectionRecord : mDetectionRecords) {
            if (detectionRecord.getName().equals(title)) {
                action = detectionRecord.getAction();
                break;
            }
        }
        if (action == null) {
            return null;
        }
        String actionClassName = "com.hihonor.detectrepair.detectionengine.detections.interaction.fragment." + action;
        try {
            Class<?> actionClass = Class.forName(actionClassName);
            // Built through the no-argument constructor; the class must extend CombineBaseFragment
            // or the cast throws.
            CombineBaseFragment combineBaseFragment = (CombineBaseFragment) actionClass.newInstance();
            com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper.setDetectMode(1);
            // Init state 1, with this activity as the listener, sends the fragment's result to
            // onDetectFragmentResult.
            combineBaseFragment.setInitState(1);
            combineBaseFragment.setDetectResultListener(this);
            return combineBaseFragment;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFound");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccess");
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException");
        }
        // A title with no record, no action or a class that cannot be loaded yields null.
        return null;
    }

    @Override
    public int getFinishCount() {
        return mFinishCount;
    }

    @Override
    public void hideMenu() {
        // mMenu is set only for the main menu, so the phone-assistant menu is left as it is.
        if (mMenu != null) {
            mMenu.findItem(R.id.remote_diagnose).setVisible(false);
            mMenu.findItem(R.id.scan_qrcode).setVisible(false);
        }
    }

    @Override
    public int getCheckDetectStatus(String title) {
        // Maps the saver's stored result for this title to 2, 3 or -1.
        return updateDetectStatus(title);
    }

    @Override
    public void setStartTime(String startTime) {
        // Keeps both the date string for reports and the millis for the duration in uploadDetect.
        mStartTime = startTime;
        mDetectStartTime = System.currentTimeMillis();
    }

    @Override
    public int getDetectionCount() {
        if (mListViewAdapter == null) {
            return 0;
        }
        return mListViewAdapter.getDetectionCount();
    }

    @Override
    public boolean isRemove(String title) {
        if (mListViewAdapter == null) {
            return false;
        }
        return mListViewAdapter.isRemove(title);
    }

    /**
     * set detect task running
     *
     */
    @Override
    public void setItemStatus() {
        if (mListViewAdapter != null) {
            mListViewAdapter.setItemStatus();
        }
    }

    /**
     * reset detect task status
     *
     */
    @Override
    public void resetState() {
        if (mListViewAdapter != null) {
            mListViewAdapter.resetState();
        }
    }

    /**
     * get auto task list
     */
    @Override
    public List<String> genericAutoTaskList() {
        if (mListViewAdapter == null) {
            // With no adapter, an empty list is returned rather than null.
            return new ArrayList<>(LIST_SIZE);
        }
        return mListViewAdapter.genericAutoTaskList();
    }

    /**
     * get last detect task in quick detectiom
     *
     */
    @Override
    public String getLastAutoTaskId() {
        if (mListViewAdapter == null) {
            return "";
        }
        return mListViewAdapter.getLastAutoTaskId();
    }

    @Override
    public void onQuickDetectionFragmentResult(String title, ResultRecord resultRecord) {
        // The row for the title gets its result before the list is trimmed.
        mListViewAdapter.updateRecord(title, resultRecord);
        // a sim item is counted as finished when the list needs filtering, like any item not removed
        if ((("sim".equals(title) && QuickDetectionFragment.isNeedFilterList()) || !isRemove(title))) {
            mFinishCount++;
            // With a multi-row list, row 1 is highlighted and the top row is removed only from the
            // second finished item on. Example with three rows: the first result sets the count to
            // 1 with no removal; the second sets it to 2 and removes the first row. A one-row list
            // drops its top row at once.
            if (mListViewRowCount > 1) {
                mListViewAdapter.setHighLightRow(1);
                if (mFinishCount > 1) {
                    mListViewAdapter.removeFirst();
                }
            } else {
                mListViewAdapter.removeFirst();
            }
            // In three-row mode the list height is fixed; otherwise it follows the new first row's
            // measured height.
            if (mListViewRowCount != LIST_VIEW_ROW_COUNT_THREE) {
                setFirstItemHeight();
            }
        }
    }

    @Override
    public void onDetectFragmentResult(String title, ResultRecord result, String tid) {
        // The count goes up before the check below. Saver names map back to list names, for
        // example "tp" becomes "finger_touch".
        mFinishCount++;
        mListViewAdapter.updateRecord(changeSaverToXml(title), result);
        // The top row is removed only while items remain, so the last finished item stays visible
        // until the result screen opens.
        if (mFinishCount < getDetectionCount()) {
            mListViewAdapter.removeFirst();
            if (mListViewRowCount != LIST_VIEW_ROW_COUNT_THREE) {
                setFirstItemHeight();
            }
        }
        // Requires the queue to exist; it is empty once the last queued fragment has been polled.
        if (mDetectFragmentNames.isEmpty()) {
            // The transaction id from the last fragment, and the end time, must be set before
            // uploadDetect reads them.
            mTransactionId = tid;
            mEndTime = DateUtil.getCurrentDateString();
            uploadDetect();
            List<DetectionRecord> RecordList = mListViewAdapter.getRecordList();
            // update the statuses from the saved detection results
            checkDetectStatus(RecordList);
            List<DetectionRecord> performanceRecords = new ArrayList<>(LIST_SIZE);
            List<DetectionRecord> calltRecords = new ArrayList<>(LIST_SIZE);
            List<DetectionRecord> chargeRecords = new ArrayList<>(LIST_SIZE);
            List<DetectionRecord> noRecords = new ArrayList<>(LIST_SIZE);
            // Records are split by origin title; anything outside the three known groups is kept
            // as its own row.
            for (DetectionRecord record : RecordList) {
                if (record.getOriginTitle().equals(CHARGE_BATTERIES_DETECT_TITLE)) {
                    chargeRecords.add(record);
                } else if (record.getOriginTitle().equals(SYSTEM_PERFORMANCE_DETECT_TITLE)) {
                    performanceRecords.add(record);
                } else if (record.getOriginTitle().equals(CALL_DETECT_TITLE)) {
                    calltRecords.add(record);
                } else {
                    noRecords.add(record);
                }
            }
            // Without a SelfResultSaver, the method returns before the result screen and the
            // activity stays open.
            java.util.Optional<SelfResultSaver> optional = Utils.safeTypeConvert(
                    DetectResultSaverFactory.getDetectResultSaver(0), SelfResultSaver.class);
            SelfResultSaver selfResultSaver = optional.orElse(null);
            if (NullUtil.isNull(selfResultSaver)) {
                return;
            }
            List<SelfDetectResult> resultList = selfResultSaver.getSelfDetectionResult();
            List resultInfo = null;
            if (mPresenter instanceof QuickPresenter) {
                resultInfo = ((QuickPresenter) mPresenter).formatResult(resultList);
            }
            //详情页
            RecordList.clear();
            takeRecordData(chargeRecords, performanceRecords, calltRecords, noRecords, RecordList);
            IntelligentDetectResultActivity.skipNewDetectResultActivity(this, resultInfo, RecordList, mTransactionId);
            // The session ends here; the result activity takes over.
            finish();
        } else {
            showNextFragment();
        }
    }

    private void checkDetectStatus(List<DetectionRecord> detectionRecords) {
        java.util.Optional<SelfResultSaver> optional = Utils.safeTypeConvert(
                DetectResultSaverFactory.getDetectResultSaver(0), SelfResultSaver.class);
        SelfResultSaver selfResultSaver = optional.orElse(null);
        if (NullUtil.isNull(selfResultSaver)) {
            return;
        }
        for (DetectionRecord detectionRecord : detectionRecords) {
            // Items already marked -1 keep that status.
            if (detectionRecord.getStatus() == -1) {
                continue;
            }
            // The list name is converted to the saver's name and checked with the whitelist
            // filter. Only "-1", "2" and "3" change the record; any other string leaves it as it
            // is.
            String status = selfResultSaver.checkDetectResult(changeName(detectionRecord.getName()),
                    name -> SelfDetectFilter.getInstance(mContext).isInWhitelist(name));
            switch (status) {
                case "-1":
                    detectionRecord.setStatus(-1);
                    break;
                case "2":
                    detectionRecord.setStatus(2);
                    break;
                case "3":
                    detectionRecord.setStatus(3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * updateDetectStatus
     *
     * @param name String
     */
    private int updateDetectStatus(String name) {
        // 正常情况下不会为null，为防止异常导致结果不正确，null时也赋值为-1
        String status = "";
        // Status stays "" when the saver is not a SelfResultSaver, and the switch then returns -1.
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        if (detectResultSaver instanceof SelfResultSaver) {
            SelfResultSaver selfResultSaver = (SelfResultSaver) detectResultSaver;
            status = selfResultSaver.checkDetectResult(changeName(name),
                    names -> SelfDetectFilter.getInstance(mContext).isInWhitelist(names));
            if (TextUtils.isEmpty(status)) {
                status = "-1";
            }
        }
        // Example: "3" returns 3, while "" or any unknown code returns -1.
        switch (status) {
            case "2":
                return 2;
            case "3":
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Maps list item names to the names the result saver uses. Unknown names pass through
     * unchanged, and two list names can map to one saver name.
     */
    private String changeName(String name) {
        switch (name) {
            case "battery":
                return "battery_health_status";
            case "charging_mmi":
            case "charging":
                return "charging_exception";
            case "bluetooth":
                return "bt";
            case "gravity":
                return "gravity_sensor";
            case "proximity":
                return "proximity_sensor";
            case "light":
                return "light_sensor";
            case "finger_touch":
                return "tp";
            case "flash_light":
                return "flashlight";
            case "loud_speaker":
                return "speaker";
            case "telephone_receiver":
                return "receiver";
            default:
                return name;
        }
    }

    /**
     * Maps saver names back to list names for updateRecord. It is not a full inverse of
     * changeName: "speaker" and "receiver" pass through unchanged, and "charging_exception"
     * becomes "charging".
     */
    private String changeSaverToXml(String name) {
        switch (name) {
            case "tp":
                return "finger_touch";
            case "charging_exception":
                return "charging";
            case "battery_health_status":
                return "battery";
            case "bt":
                return "bluetooth";
            case "gravity_sensor":
                return "gravity";
            case "proximity_sensor":
                return "proximity";
            case "light_sensor":
                return "light";
            case "flashlight":
                return "flash_light";
            default:
                return name;
        }
    }

    /**
     * Output order is performance, call, charge, then the ungrouped records in their original
     * order.
     */
    private void takeRecordData(List<DetectionRecord> chargeRecords, List<DetectionRecord> performanceRecords,
                                List<DetectionRecord> callRecords, List<DetectionRecord> noRecords, List<DetectionRecord> recordList) {
        combineRecord(recordList, performanceRecords, "system_performance");
        combineRecord(recordList, callRecords, "call");
        combineRecord(recordList, chargeRecords, "charge");
        recordList.addAll(noRecords);
    }

    /**
     * Merges one group into a single row named by the given name, with title and origin title
     * taken from its first record. Status order is 3, then -1, then 2. Example: [2, -1, 2] gives
     * -1 and [2, 3, -1] gives 3. An empty group adds nothing.
     */
    private void combineRecord(List<DetectionRecord> recordList, List<DetectionRecord> records, String name) {
        if (records.size() > 0) {
            List<Integer> statusList = new ArrayList<>(LIST_SIZE);
            DetectionRecord detectionRecord = new DetectionRecord(name);
            detectionRecord.setOriginTitle(records.get(0).getOriginTitle());
            detectionRecord.setTitle(records.get(0).getTitle());
            for (DetectionRecord systemPerformanceRecord : records) {
                statusList.add(systemPerformanceRecord.getStatus());
            }
            if (statusList.contains(3)) {
                detectionRecord.setStatus(3);
            } else if (statusList.contains(-1)) {
                detectionRecord.setStatus(-1);
            } else {
                detectionRecord.setStatus(2);
            }
            recordList.add(detectionRecord);
        }
    }

    /**
     * upload detect result
     *
     */
    private void uploadDetect() {
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        if (detectResultSaver instanceof SelfResultSaver) {
            SelfResultSaver selfResultSaver = (SelfResultSaver) detectResultSaver;
            // Elapsed millis since setStartTime divided by Constants.RATIO_SECOND_TO_MILLS.
            long testTime = (System.currentTimeMillis() - mDetectStartTime) / Constants.RATIO_SECOND_TO_MILLS;
            //有网络 上报检测结果
            if (Utils.isNetworkConnected(mContext)) {
                // When online, the result XML is written with the pair of the stored ddt test
                // duration and this run's duration, then uploaded. When offline, the same data is
                // cached through saveResultCache.
                long ddtTime = Utils.getPreferenceLongValue(mContext,
                        "current_preferences", "ddt_test_duration");
                Pair<Long, Long> consumeTime = new Pair<>(ddtTime, testTime);
                selfResultSaver.saveResultXmlFile(ParametersUtils.getLogFileDir() + Constants.SEPARATOR
                                + "self_test_result.xml",
                        consumeTime,
                        mContext,
                        DetectResultSaver.DetectionType.SELF_DETECTION_TYPE,
                        name -> SelfDetectFilter.getInstance(mContext).isInWhitelist(name));
                uploadDetectResult("notiscomment", null);
            } else {
                saveResultCache(testTime);
            }
        }
    }

    /**
     * upload test result
     *
     */
    protected void uploadDetectResult(String tag, String mUserAdvice) {
        // When PlatformUtils.isTablet() is true and Utils.isChinaVersion() is false, no upload
        // entity is built.
        boolean loseData = PlatformUtils.isTablet() && !Utils.isChinaVersion();
        if (loseData) {
            Log.i(TAG, "uploadDetectResult: this is oversea table, no upload detect result");
            return;
        }
        CommitResultEntity entity = new CommitResultEntity();
        entity.setTag(tag);
        entity.setTransId(mTransactionId);
        Log.d(TAG, "transaction: " + mTransactionId);
        entity.setOperate("1");
        entity.setType("1");
        entity.setDetectionStartDate(mStartTime);
        entity.setDetectionEndDate(mEndTime);
        if ("iscomment".equalsIgnoreCase(tag) || mUserAdvice != null) {
            entity.setUseradvice(mUserAdvice);
        }
        // The "notiscomment" tag attaches the self_test_result.xml file that uploadDetect just
        // wrote.
        if ("notiscomment".equalsIgnoreCase(tag)) {
            entity.setFileName("self_test_result.xml");
            entity.setFilePath(ParametersUtils.getLogFileDir() + Constants.SEPARATOR
                    + "self_test_result.xml");
        }
        entity.setUseradvice(mUserAdvice);
        // The upload runs through CommitResultTask with the application context, not this
        // activity.
        CommitResultTask commit = new CommitResultTask(com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication.getAppContext());
        commit.commitResultUpload(entity);
    }

    /**
     * Offline path: the report fields from getDataBundle plus the total time are handed to the
     * saver, together with the ddt duration preference and the whitelist filter.
     */
    private void saveResultCache(long testTime) {
        java.util.Optional<SelfResultSaver> optional = Utils.safeTypeConvert(
                DetectResultSaverFactory.getDetectResultSaver(0), SelfResultSaver.class);
        SelfResultSaver selfResultSaver = optional.orElse(null);
        if (NullUtil.isNull(selfResultSaver)) {
            return;
        }
        Bundle data = getDataBundle();
        data.putLong("totalTime", testTime);
        long ddtTime = Utils.getPreferenceLongValue(mContext, "current_preferences",
                "ddt_test_duration");
        selfResultSaver.saveResultCache(data, ParametersUtils.getLogFileDir() + Constants.SEPARATOR
                        + "self_test_result.xml", ddtTime, mContext,
                name -> SelfDetectFilter.getInstance(mContext).isInWhitelist(name));
    }

    /**
     * Same transaction, type, operate, tag and file fields as the upload entity, under the key
     * names the cache expects.
     */
    protected Bundle getDataBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("TransactionId", mTransactionId);
        bundle.putString("type", "1");
        bundle.putString("operate", "1");
        bundle.putString("tag", "notiscomment");
        bundle.putString("filename", "self_test_result.xml");
        bundle.putString("FILE_PATH", ParametersUtils.getLogFileDir() + Constants.SEPARATOR
                + "self_test_result.xml");
        bundle.putString("UserAdvice", null);
        bundle.putInt("detect_type", 0);
        bundle.putString("DetectionDate", mStartTime);
        bundle.putString("DetCloseDate", mEndTime);
        return bundle;
    }

    /**
     * The value is cached after the first non-zero result. If every fragment reports 0, it is
     * recomputed on each call.
     */
    private int getFragmentContentMaxHeight() {
        if (mFragmentContentMaxHeight != 0) {
            return mFragmentContentMaxHeight;
        }
        for (String detectFragmentName : mDetectFragmentNames) {
            // Each queued task gets a fresh fragment made only to read its minimum content height.
            // createFragment also sets detection mode 1 on the way.
            Fragment fragment = createFragment(detectFragmentName);
            if (fragment == null) {
                continue;
            }
            if (fragment instanceof CombineBaseFragment) {
                mFragmentContentMaxHeight = Math.max(((CombineBaseFragment) fragment).
                        getContentMinHeight(this), mFragmentContentMaxHeight);
            } else if (fragment instanceof IFragmentState) {
                mFragmentContentMaxHeight = Math.max(((IFragmentState) fragment).
                        getContentMinHeight(this), mFragmentContentMaxHeight);
            } else {
                Log.i(TAG, "invalid fragment.");
            }
        }
        return mFragmentContentMaxHeight;
    }

    private int getListViewFreeSpace() {
        // half of the screen minus status bar and action bar height
        int listVisibleHeight = (int) (Utils.getScreenHeight(mContext) * SCREEN_HALF) - ViewUtils.getActionAndStatusBarHeight(this);
        // Example: root 2000 px, screen 2400 px and bars 200 px give 2000 - (1200 - 200) = 1000;
        // with a tallest fragment of 600 px, the free space is 400 px.
        return mRootView.getHeight() - listVisibleHeight - getFragmentContentMaxHeight();
    }

    private void setListViewHeight() {
        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        int itemViewHeight = getListItemViewHeight(0);
        // Three rows fit when the free space reaches list_three_height. Otherwise the list shows
        // one row, as tall as the first item or the standard item height, whichever is larger.
        if (getListViewFreeSpace() >= getResources().getDimensionPixelSize(R.dimen.list_three_height)) {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.list_three_height);
            mListViewRowCount = LIST_VIEW_ROW_COUNT_THREE;
        } else if (itemViewHeight > getResources().getDimensionPixelSize(R.dimen.detect_list_item_height)) {
            layoutParams.height = itemViewHeight;
            mListViewRowCount = 1;
        } else {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.detect_list_item_height);
            mListViewRowCount = 1;
        }
        mListView.setLayoutParams(layoutParams);
    }

    private void setFirstItemHeight() {
        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        // The first row's measured height, but never below the standard item height.
        layoutParams.height = Math.max(getListItemViewHeight(0),
                getResources().getDimensionPixelSize(R.dimen.detect_list_item_height));
        mListView.setLayoutParams(layoutParams);
    }

    private int getListItemViewHeight(int groupId) {
        // Width is limited to the display width with AT_MOST; height spec 0 is UNSPECIFIED, so the
        // row reports its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getWindowManager().getDefaultDisplay().getWidth(),
                View.MeasureSpec.AT_MOST);
        // A new group view is inflated with no convert view, only to be measured; it is never
        // attached.
        View mGroupView = mListViewAdapter.getGroupView(groupId, false, null, mListView);
        mGroupView.measure(widthSpec, 0);
        return mGroupView.getMeasuredHeight();
    }

    /**
     * Handler for ui messages
     */
    public class MyUiHandler extends Handler {
        private MyUiHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ITEM_LOAD_COMPLETE: {
                    // Messages whose obj is not a List are ignored. The adapter is filled before
                    // onLoadComplete because the task queue is built from it.
                    if (msg.obj instanceof List) {
                        mDetectionRecords = (List<DetectionRecord>) msg.obj;
                        mListViewAdapter.onLoadComplete(mDetectionRecords);
                        com.hihonor.hwdetectrepair.whitelist.SelfDetectFilter.getInstance(mContext).initCustomRepair();
                        QuickIntelligentDetection.this.onLoadComplete();
                    }
                    break;
                }
                case MSG_NOTIFY_DATA_CHANGED: {
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                }
                case MSG_ALL_DETECTION_COMPLETE: {
                    // Handled on purpose as a no-op; completion runs through
                    // onDetectFragmentResult.
                    break;
                }
                case MSG_NOTIFY_CHANGE_FRAGMENT:
                    // Moves from the quick fragment to the first queued interactive detection.
                    showNextFragment();
                    break;
                default: {
                    Log.i(TAG, "unrecognized message for keycode : " + msg.what);
                    break;
                }
            }
        }
    }
}

/*
 * Runs the automatic hardware detection page: it loads detection records, filters out the ones
 * this device cannot run, starts the run through the presenter, shows each item's progress and
 * result in an expandable list, and opens a repair or service page afterwards. Presenter callbacks
 * may arrive on any thread; list loading, run start, list refreshes and end-of-run handling are
 * posted as messages to one handler. Results are written into the adapter's records under a lock,
 * and a per-item completion flag decides when the whole run is over. After the run, the buttons
 * are re-enabled and the set of failed items collected while drawing rows drives the repair link.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.hwdetectrepair.ui.presenter.DmPresenter;
import com.hihonor.hwdetectrepair.utils.SelfDetectionTestItem;
import com.huawei.android.net.ConnectivityManagerEx;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Fragment that owns the detection buttons of the hosting activity and the list of automatic
 * detection items; the stream calls in the adapter need API level N.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class AutomaticFragment extends DetectionFragment {
    /**
     * Record name of the item whose group is expanded automatically after a result update.
     */
    public static final String WIFI = "wifi";

    private static final String TAG = "AutomaticFragment";

    /**
     * Bundle key that carries whether every item succeeded, from the adapter's completion check to
     * the handler.
     */
    private static final String TAG_DETECTION_RESULT = "result";

    /**
     * Compared against the ro.build.characteristics property; DEFAULT is returned when the
     * property is absent, so that device is never treated as a tablet.
     */
    private static final String TABLET = "tablet";

    private static final String DEFAULT = "default";

    /**
     * Returned by updateDetectionRecord when no record has the given name; no refresh message is
     * sent then.
     */
    private static final int ERROR_INDEX = -1;

    /**
     * Initial capacities only; the collections grow past them as needed.
     */
    private static final int MAP_SIZE = 10;

    private static final int LIST_SIZE = 10;

    private static final int STRING_BUILDER_SIZE = 16;

    private static final String RO_BUILD_CHARACTERISTICS = "ro.build.characteristics";

    private static final String NETWORK_CONNECTION_NAME = "network_connection";

    private static final int MSG_ITEM_LOAD_COMPLETE = 1;

    private static final int MSG_START_DETECTIONS = 2;

    private static final int MSG_NOTIFY_DATA_CHANGED = 3;

    private static final int MSG_ALL_DETECTION_COMPLETE = 4;

    private static final String SERVICE_PROTOCOL_STRING =
        "honorphoneservice://dispatchapp/repair?checkitem=";

    private static final String SPLICE_CHECK_ID_STRING = "&checkId=";

    private static final String NFC_NAME = "nfc_detection";

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructed the fragment.
     */
    private Handler mHandler = new MyUiHandler();

    private OnAutomaticListener mAutomaticListener;

    private Button mDetectionButton;

    private Button mMoreServiceButton;

    private List<Button> mVerticalButtons;

    private ExpandableListView mListView;

    private MyListViewAdapter mListViewAdapter;

    /**
     * Taken from the "detectClass" argument; when it is null or empty, the more-service button
     * opens the general service page instead of the repair link.
     */
    private String mDetectClass = "";

    /**
     * Failed records keyed by record name, so drawing the same failed row again does not add a
     * duplicate; startRepair reads it and each run start clears it.
     */
    private Map<String, DetectionRecord> mCollectErrorRecords = new HashMap<>(MAP_SIZE);

    /**
     * The proximity sensor name.
     */
    private static final String PROXIMITY = "proximity";

    /**
     * The gravity sensor name.
     */
    private static final String GRAVITY = "gravity";

    /**
     * The light sensor name.
     */
    private static final String LIGHT = "light";

    /**
     * Device capability flags; they keep these defaults until onLoadComplete sets them, and the
     * filtering there reads them.
     */
    private boolean mIsSimNetworkExist = true;

    private boolean mIsProximitySensorExist = true;

    private boolean mIsLightSensorExist = true;

    private boolean mIsNfcExist = true;

    /**
     * True only when ro.build.characteristics equals "tablet"; the sensor and network items are
     * hidden only on such devices.
     */
    private boolean mIsTablet = false;

    /**
     * Prepares the log directory, saves system states and sets up hardware items before any view
     * is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParametersUtils.getInstance().initLogFileDir(getContext());
        Utils.saveSystemStates(getContext());
        SelfDetectionTestItem.initHardwareItems();
        Log.i(TAG, "onCreate");
    }

    /**
     * Builds the list and wires the two buttons, which live in the activity layout, so the
     * activity view must already exist when this runs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The arguments bundle can be missing, and getString can return null; mDetectClass is only
        // ever checked with TextUtils.isEmpty.
        Bundle savedBundle = getArguments();
        if (savedBundle != null) {
            mDetectClass = savedBundle.getString("detectClass");
        }
        mListView = view.findViewById(R.id.auto_detect_list);
        mListView.setGroupIndicator(null);
        mListView.setDivider(null);
        mListViewAdapter = new MyListViewAdapter(getActivity());
        mListView.setAdapter(mListViewAdapter);

        // start or restart the detection
        mDetectionButton = getActivity().findViewById(R.id.intelligent_detection_button);
        mDetectionButton.setOnClickListener(view1 -> startDetections());

        // more service, or the repair page for the failed items
        mMoreServiceButton = getActivity().findViewById(R.id.more_service_button);
        // Passes the transaction id to the listener and uploads a "solved" comment before leaving
        // the page. With no detect class it opens the general service intent; otherwise it builds
        // a repair link from the failed items.
        mMoreServiceButton.setOnClickListener(clickedView -> {
            if (mAutomaticListener != null) {
                mAutomaticListener.setThankTransactionId(getTransactionId());
            }
            uploadDetectResult("iscomment", "solved");
            if (TextUtils.isEmpty(mDetectClass)) {
                try {
                    getActivity().startActivity(Constants.formMoreServiceIntent());
                } catch (ActivityNotFoundException exception) {
                    Log.e(TAG, "activity not found");
                }
            } else {
                startRepair(mCollectErrorRecords);
            }
        });
        // Applies ring-area borders to the result area and the bottom buttons; both are looked up
        // in the activity.
        setRingBorder();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Registers this fragment with the presenter, so load and result callbacks come back to
     * onItemsLoadComplete and updateDetectionResult.
     */
    @Override
    public void attachPresenter(DmPresenter presenter) {
        super.attachPresenter(presenter);
        if (mPresenter != null) {
            mPresenter.attachDetectUi(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.auto_detect_fragment, viewGroup, false);
    }

    private void setRingBorder() {
        Activity activity = getActivity();
        View detectResultView = activity.findViewById(R.id.detection_result);
        BorderUiUtils.setRingArea(detectResultView, activity);
        View buttonsView = activity.findViewById(R.id.bottom_buttons);
        BorderUiUtils.setRingArea(buttonsView, activity);
    }

    /**
     * Records the start time at once, but the actual start is posted to the handler.
     * startDetectionsInner returns early if the adapter or presenter is missing, so a tap at that
     * point only updates the start time.
     */
    private void startDetections() {
        Log.i(TAG, "fragmentId : " + getId() + " fragmentTag : " + getTag());
        setStartTime(DateUtil.getCurrentDateString());
        mHandler.sendEmptyMessage(MSG_START_DETECTIONS);
    }

    /**
     * Runs on the caller's thread; the record change is made under the adapter's lock, and the
     * list refresh is posted to the handler.
     */
    @Override
    public void updateDetectionResult(String id, ResultRecord record) {
        if (mListViewAdapter != null) {
            mListViewAdapter.updateRecord(id, record);
        }
    }

    @Override
    public void onDetectionFinish(List<SelfDetectResult> resultList) {
    }

    /**
     * Moves the loaded list onto the handler's thread, where the adapter filters it and starts the
     * run.
     */
    @Override
    public void onItemsLoadComplete(List<DetectionRecord> list) {
        Message message = mHandler.obtainMessage(MSG_ITEM_LOAD_COMPLETE, list);
        mHandler.sendMessage(message);
    }

    @Override
    public void onUploadDetectionResult() {

    }

    /**
     * Re-pads every row view built so far and resizes the bottom buttons for the new screen shape.
     * mVerticalButtons stays null until the first run has ended.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mListViewAdapter != null) {
            FoldScreenUtils.updateViewListPadding(
                    getActivity(), mListViewAdapter.mPaddingUpdateGroupViewList);
            FoldScreenUtils.updateViewListPadding(
                    getActivity(), mListViewAdapter.mPaddingUpdateChildViewList);
        }

        View bottomButtonsView = getActivity().findViewById(R.id.bottom_buttons);
        FoldScreenUtils.updateButtonListViewWidth(bottomButtonsView, mVerticalButtons);
    }

    /**
     * The listener is only used when the more-service button is tapped.
     */
    public void setOnDetectionFinishListener(OnAutomaticListener listener) {
        mAutomaticListener = listener;
    }

    /**
     * Cached views of one group row, kept in the row's tag so recycled rows skip the lookups.
     */
    private static class GroupHolder {
        View mView;

        TextView mTitle;

        ImageView mStatus;

        ImageView mIndicator;

        ProgressBar mProcessBar;
    }

    /**
     * Cached views of the single child row under each group.
     */
    private static class ChildHolder {
        View mView;

        TextView mChildTitle;

        TextView mAdvice;

        TextView mNotice;
    }

    /**
     * Serializes the four page events on one thread: load complete, start run, refresh after one
     * result, and end of run.
     */
    private class MyUiHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_ITEM_LOAD_COMPLETE:
                    // The load callback always posts a List<DetectionRecord>, so this cast holds.
                    List<DetectionRecord> list = (List<DetectionRecord>) message.obj;
                    mListViewAdapter.onLoadComplete(list);
                    break;
                case MSG_START_DETECTIONS:
                    startDetectionsInner();
                    break;
                case MSG_NOTIFY_DATA_CHANGED:
                    // The item index in arg1 is not read; the whole list is redrawn.
                    mListViewAdapter.notifyDataSetChanged();
                    // Only record 0 is checked. The list cannot be empty here, because this
                    // message is sent only after a record was found by name.
                    mListViewAdapter.setWifiDetectionExpand(mListViewAdapter.mRecordList.get(0));
                    break;
                case MSG_ALL_DETECTION_COMPLETE:
                    // The end time is stored before the buttons change, so it is set before the
                    // user can start another run.
                    setEndTime(DateUtil.getCurrentDateString());
                    updateButtonByResult(message.getData());
                    break;
                default:
                    Log.i(TAG, "unrecognized message for keycode : " + message.what);
            }
        }
    }

    /**
     * Per-item completion flag. The run counts as finished only when every flag in the adapter's
     * state map is true.
     */
    private static class DetectionState {
        boolean mIsDetectionComplete = false;

        public void reset() {
            mIsDetectionComplete = false;
        }
    }

    /**
     * Adapter that owns the filtered record list, a state per record name and the row views
     * needing re-padding; each group has exactly one child.
     */
    private class MyListViewAdapter extends BaseExpandableListAdapter {
        /**
         * Guards mRecordList during filtering, lookups, index queries and task-list copying, since
         * results can arrive off the handler's thread.
         */
        private final Object mRecordLock = new Object();

        private List<DetectionRecord> mRecordList = new ArrayList<>(LIST_SIZE);

        private Map<String, DetectionState> mStateMap = new HashMap<>(MAP_SIZE);

        /**
         * Row containers are added when a row is first inflated and never removed, so
         * onConfigurationChanged can re-pad every row built so far.
         */
        private List<View> mPaddingUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

        private List<View> mPaddingUpdateChildViewList = new ArrayList<>(LIST_SIZE);

        private Context mContext;

        MyListViewAdapter(Context context) {
            mContext = context;
        }

        /**
         * getChildrenCount is always 1, so childPosition is 0. Records with no items return their
         * origin value, and others return item 0.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            DetectionRecord record = mRecordList.get(groupPosition);
            int itemSize = record.getItemSize();
            if (itemSize == 0) {
                return record.getOriginValue(mContext);
            } else {
                return record.getItem(childPosition);
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Fills the one detail row of a group. Records with auto items show item 1, a failure text
         * and a remark; other records show only their origin value, and the advice and notice
         * lines are hidden.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
                                 ViewGroup viewGroup) {
            DetectionRecord record = mRecordList.get(groupPosition);
            ChildHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext)
                    .inflate(R.layout.auto_item_child_layout, viewGroup, false);
                holder = new ChildHolder();
                holder.mChildTitle = view.findViewById(R.id.auto_item_child_text);
                holder.mAdvice = view.findViewById(R.id.auto_item_advice);
                holder.mNotice = view.findViewById(R.id.auto_item_notice);
                holder.mView = view.findViewById(R.id.group_divider);
                view.setTag(holder);
                mPaddingUpdateChildViewList.add(view.findViewById(R.id.auto_item_child_layout));
                BorderUiUtils.setViewPadding(view);
            } else {
                holder = (ChildHolder) view.getTag();
            }

            // Hides the divider under the child of the last group, so the bottom of the list has
            // no trailing divider.
            if (groupPosition == mRecordList.size() - 1) {
                holder.mView.setVisibility(View.GONE);
            } else {
                holder.mView.setVisibility(View.VISIBLE);
            }

            if (record.getAutoItemSize() != 0) {
                String itemFailed = getFailedString(record, mContext);
                String itemRemark = getRemarkString(record, mContext);

                // setNotEmptyText hides any view given null or empty text, so missing strings
                // remove the line instead of leaving a blank one.
                setNotEmptyText(holder.mChildTitle, record.getItem(1));
                setNotEmptyText(holder.mAdvice, itemFailed);
                setNotEmptyText(holder.mNotice, itemRemark);
            } else {
                setNotEmptyText(holder.mChildTitle, record.getOriginValue(mContext));
                setNotEmptyText(holder.mAdvice, null);
                setNotEmptyText(holder.mNotice, null);
            }
            return view;
        }

        /**
         * Always one child, so expanding any group shows a single detail row.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mRecordList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mRecordList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Draws an item's title, its status icon or spinner, and an up or down arrow for its
         * expanded state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view,
                                 ViewGroup viewGroup) {
            GroupHolder groupHolder;
            if (view == null) {
                view = LayoutInflater.from(mContext)
                    .inflate(R.layout.auto_item_group_layout, viewGroup, false);
                groupHolder = new GroupHolder();
                groupHolder.mTitle = view.findViewById(R.id.auto_item_title);
                groupHolder.mStatus = view.findViewById(R.id.detect_status);
                groupHolder.mIndicator = view.findViewById(R.id.group_indicator);
                groupHolder.mProcessBar = view.findViewById(R.id.detect_progress_small_Inverse);
                groupHolder.mView = view.findViewById(R.id.group_divider);
                view.setTag(groupHolder);

                mPaddingUpdateGroupViewList.add(view.findViewById(R.id.item_info_container));
                BorderUiUtils.setViewPadding(view);
            } else {
                groupHolder = (GroupHolder) view.getTag();
            }
            // The last group drops its divider only while collapsed; when expanded, its child row
            // sits below it and hides its own divider.
            if (groupPosition == mRecordList.size() - 1 && !isExpanded) {
                groupHolder.mView.setVisibility(View.GONE);
            } else {
                groupHolder.mView.setVisibility(View.VISIBLE);
            }
            DetectionRecord detectionRecord = mRecordList.get(groupPosition);
            groupHolder.mTitle.setText(detectionRecord.getTitle());

            setDetectionStatus(groupHolder.mStatus, groupHolder.mProcessBar, detectionRecord);

            if (isExpanded) {
                groupHolder.mIndicator.setImageResource(R.drawable.ic_up);
            } else {
                groupHolder.mIndicator.setImageResource(R.drawable.ic_down);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Copies record names in list order under the lock, so the presenter gets a snapshot
         * unaffected by later list changes.
         */
        @TargetApi(Build.VERSION_CODES.N)
        List<String> genericTaskList() {
            List<String> taskList = new ArrayList<>(LIST_SIZE);
            synchronized (mRecordLock) {
                taskList.addAll(mRecordList.stream().map(DetectionRecord::getName)
                    .collect(Collectors.toList()));
                return taskList;
            }
        }

        /**
         * Probes the hardware first, because the isHide checks in the filter read these flags. It
         * then adds new auto-detection records, makes a fresh state for every record and starts a
         * run.
         */
        void onLoadComplete(List<DetectionRecord> list) {
            mIsProximitySensorExist = isProximitySensorExist();
            mIsSimNetworkExist = !isWifiOnly();
            mIsLightSensorExist = isLightSensorExist();
            mIsNfcExist = getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_NFC);
            mIsTablet = TABLET.equals(SystemPropertiesEx.get(RO_BUILD_CHARACTERISTICS, DEFAULT));
            // The contains check uses the records' equality, so loading the same list twice does
            // not duplicate rows. States are rebuilt for every record, so any earlier completion
            // flags are lost.
            synchronized (mRecordLock) {
                list.stream()
                    .filter(record -> record.isAutoDetectionItem()
                        && !mRecordList.contains(record)
                        && !isHideInTablet(record) && !isHideNfc(record))
                    .forEach(record -> mRecordList.add(record));
                for (DetectionRecord record : mRecordList) {
                    DetectionState state = new DetectionState();
                    mStateMap.put(record.getName(), state);
                }
            }
            // startDetections only posts a message, so the run begins after this refresh, on the
            // next handler turn.
            startDetections();
            mListViewAdapter.notifyDataSetChanged();
        }

        /**
         * Example: on a tablet without a proximity sensor the "proximity" item is hidden; on a
         * phone without one it stays.
         */
        private boolean isHideInTablet(DetectionRecord record) {
            boolean isHideItem = isHideProximitySensor(record) || isHideNetworkConnection(record)
                || isHideLightSensor(record);
            return mIsTablet && isHideItem;
        }

        /**
         * NFC is hidden on any device without the NFC feature, tablet or not.
         */
        private boolean isHideNfc(DetectionRecord record) {
            return record != null && NFC_NAME.equals(record.getName()) && !mIsNfcExist;
        }

        /**
         * Returns false when no sensor service is available, so a tablet hides the "light" item in
         * that case too.
         */
        private boolean isLightSensorExist() {
            SensorManager manager = Utils
                .safeTypeConvert(mContext.getSystemService(Context.SENSOR_SERVICE),
                    SensorManager.class)
                .orElse(null);
            if (NullUtil.isNull(manager)) {
                return false;
            }
            Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
            return !NullUtil.isNull(sensor);
        }

        private boolean isHideLightSensor(DetectionRecord record) {
            return record != null && LIGHT.equals(record.getName()) && !mIsLightSensorExist;
        }

        /**
         * A null context counts as "no sensor", which on a tablet hides the "proximity" item.
         */
        private boolean isProximitySensorExist() {
            if (getContext() == null) {
                Log.e(TAG, "ERROR CODE : CONTEXT_NULL");
                return false;
            }
            SensorManager manager = Utils
                .safeTypeConvert(
                    getContext().getSystemService(Context.SENSOR_SERVICE), SensorManager.class)
                .orElse(null);
            if (NullUtil.isNull(manager)) {
                return false;
            }
            Sensor senor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            return !NullUtil.isNull(senor);
        }

        private boolean isHideProximitySensor(DetectionRecord record) {
            return record != null && PROXIMITY.equals(record.getName()) && !mIsProximitySensorExist;
        }

        /**
         * Returns false, meaning mobile data is assumed, when the context or connectivity manager
         * is missing, so the network item is kept. It is true only when mobile networking is
         * reported as unsupported.
         */
        private boolean isWifiOnly() {
            Context context = getContext();
            ConnectivityManager connectManger;
            if (context == null) {
                Log.e(TAG, "ERROR CODE : CONTEXT_NULL");
                return false;
            } else {
                connectManger = Utils.safeTypeConvert(
                        AutomaticFragment.this.getContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE),
                        ConnectivityManager.class).orElse(null);
            }
            return connectManger != null
                    && !ConnectivityManagerEx.isNetworkSupported(
                            ConnectivityManager.TYPE_MOBILE, connectManger);
        }

        private boolean isHideNetworkConnection(DetectionRecord record) {
            return record != null && NETWORK_CONNECTION_NAME.equals(record.getName())
                && !mIsSimNetworkExist;
        }

        /**
         * Stores the result, posts a refresh if the id matched, then checks whether every state is
         * complete. An id with no record still runs the check, and once all flags are set each
         * later update posts the end message again until the next reset.
         */
        void updateRecord(String id, ResultRecord record) {
            int index = updateDetectionRecord(id, record);
            if (index != ERROR_INDEX) {
                Message message = mHandler.obtainMessage(MSG_NOTIFY_DATA_CHANGED, index, 0);
                mHandler.sendMessage(message);
            }
            // allMatch on an empty map is true, so with no records the run counts as finished, and
            // as fully successful, on the first update.
            if (mStateMap.values().stream().allMatch(state -> state.mIsDetectionComplete)) {
                // Success means every record has status 2, the status drawn with the success icon;
                // any failure or pending item makes it false.
                boolean isAllSucceeded = mRecordList.stream()
                    .allMatch(r -> r.getStatus() == 2);
                Bundle bundle = new Bundle();
                bundle.putBoolean(TAG_DETECTION_RESULT, isAllSucceeded);
                Message message = mHandler.obtainMessage(MSG_ALL_DETECTION_COMPLETE);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }

        /**
         * Calls startDetection on every record and redraws at once, so all rows show their
         * starting state before results come in.
         */
        public void setItemStatus() {
            mRecordList.forEach(DetectionRecord::startDetection);
            notifyDataSetChanged();
        }

        /**
         * Clears every completion flag, so the end check waits for a new result from each item.
         */
        public void resetState() {
            mStateMap.forEach((key, value) -> value.reset());
        }

        /**
         * Matches by record name; only the scan holds the lock, and updateDetectionRecord locks
         * again afterwards.
         */
        private Optional<DetectionRecord> findRecord(String id) {
            synchronized (mRecordLock) {
                for (DetectionRecord r : mRecordList) {
                    if (r.getName().equals(id)) {
                        return Optional.ofNullable(r);
                    }
                }
            }
            return Optional.empty();
        }

        /**
         * Returns the record's list position, or -1 if no name matches. The completion flag is set
         * only for names present in the state map.
         */
        private int updateDetectionRecord(String id, ResultRecord record) {
            DetectionRecord thisRecord = findRecord(id).orElse(null);
            if (thisRecord == null) {
                return -1;
            } else {
                synchronized (mRecordLock) {
                    int index = mRecordList.indexOf(thisRecord);
                    thisRecord.updateRecord(record);
                    if (mStateMap.containsKey(id)) {
                        mStateMap.get(id).mIsDetectionComplete = true;
                    } else {
                        Log.i(TAG, "received unknown task for id : " + id);
                    }
                    return index;
                }
            }
        }

        /**
         * Expands group 0 only when the first record is the wifi item and has auto items; other
         * records never auto-expand.
         */
        private void setWifiDetectionExpand(DetectionRecord record) {
            if (WIFI.equals(record.getName()) && record.getAutoItemSize() != 0) {
                mListView.expandGroup(0);
            }
        }

        /**
         * Status 1 shows the spinner, 2 the success icon, 3 the failure icon, and any other value
         * hides both views.
         */
        private void setDetectionStatus(ImageView imageView, ProgressBar progressBar,
                                            DetectionRecord item) {
            if (imageView == null) {
                Log.e(TAG, "imageView is null");
                return;
            }
            int status = item.getStatus();
            switch (status) {
                case 1:
                    handleDetecting(imageView, progressBar);
                    break;
                case 2:
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.detection_status_succeed);
                    imageView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.detection_status_failed);
                    imageView.setVisibility(View.VISIBLE);
                    // Failed items are only collected when their group row is drawn, and the set
                    // is cleared when a run starts. An item whose row was never bound is left out.
                    mCollectErrorRecords.put(item.getName(), item);
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    break;
            }
        }

        private void handleDetecting(ImageView imageView, ProgressBar progressBar) {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Null and empty strings hide the view rather than showing blank space.
         */
        private void setNotEmptyText(TextView textView, String str) {
            if (str == null || str.isEmpty()) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(str);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts one run: both buttons are disabled until the end message, states and collected
     * failures are cleared, rows show their starting state, and the item names go to the
     * presenter.
     */
    private void startDetectionsInner() {
        if (mListViewAdapter == null || mPresenter == null) {
            return;
        }
        setDetectionButtonDisable(mMoreServiceButton);
        setDetectionButtonDisable(mDetectionButton);
        mListViewAdapter.resetState();
        mCollectErrorRecords.clear();
        mListViewAdapter.setItemStatus();
        List<String> list = mListViewAdapter.genericTaskList();
        mPresenter.startDetections(list);
    }

    /**
     * A missing bundle is treated as a failed run, which shows the more-service button.
     */
    private void updateButtonByResult(Bundle bundle) {
        boolean result = false;
        if (bundle == null) {
            Log.e(TAG, "no bundle found, set result to false");
        } else {
            result = bundle.getBoolean(TAG_DETECTION_RESULT, false);
        }
        updateButtonByResult(result);
    }

    /**
     * Always relabels the detection button as "try again". On failure both buttons are shown; on
     * success only the more-service button is hidden, and the detection button's visibility is
     * left unchanged.
     */
    private void updateButtonByResult(boolean result) {
        if (mDetectionButton == null || mMoreServiceButton == null) {
            return;
        }
        mDetectionButton.setText(R.string.tryagain1);
        if (!result) {
            mMoreServiceButton.setVisibility(View.VISIBLE);
            mDetectionButton.setVisibility(View.VISIBLE);
        } else {
            mMoreServiceButton.setVisibility(View.GONE);
        }
        setDetectionButtonEnable();
    }

    private void setDetectionButtonDisable(Button button) {
        if (button == null) {
            Log.e(TAG, "target button is null");
            return;
        }
        button.setEnabled(false);
    }

    /**
     * Skips re-enabling when the fragment is no longer attached. Otherwise it also builds the
     * button list that onConfigurationChanged later uses to size the buttons.
     */
    private void setDetectionButtonEnable() {
        if (mMoreServiceButton == null || mDetectionButton == null || (!isAdded()
            || isRemoving() || isDetached())) {
            Log.e(TAG, "target button or context is null");
        } else {
            mDetectionButton.setEnabled(true);
            mMoreServiceButton.setEnabled(true);
            mVerticalButtons = new ArrayList<>(MAP_SIZE);
            mVerticalButtons.add(mDetectionButton);
            mVerticalButtons.add(mMoreServiceButton);
            ViewUtils.setButtonMinWidth(mVerticalButtons);
        }
    }

    /**
     * Turns each failed item name into fault ids and opens the repair link. Key order comes from a
     * HashMap, so the ids follow no set order.
     */
    private void startRepair(Map<String, DetectionRecord> errorItems) {
        ArrayList<String> faultsIdList = new ArrayList<>(MAP_SIZE);
        for (String key : errorItems.keySet()) {
            queryFaultsId(key, faultsIdList);
        }
        startRepair(generateFaultsUri(faultsIdList));
    }

    /**
     * Opens the link with ACTION_VIEW; if no app handles it, the error is logged and the page
     * stays.
     */
    private void startRepair(String uriString) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uriString));
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "startActivity error");
        }
    }

    private String generateCode(List<String> codes) {
        StringBuilder errors = new StringBuilder(STRING_BUILDER_SIZE);
        for (String faultsId : codes) {
            // indexOf returns the first match, so a duplicate of the first id also needs an empty
            // builder to skip the comma. For example, ["a","b","a"] gives "a,b,a". An empty list
            // gives "".
            int index = codes.indexOf(faultsId);
            if (index == 0 && errors.length() == 0) {
                errors.append(faultsId);
            } else {
                errors.append(",");
                errors.append(faultsId);
            }
        }
        return errors.toString();
    }

    /**
     * Example: ids ["x1","x2"] and transaction id T give the protocol prefix followed by
     * "x1,x2&checkId=T".
     */
    private String generateFaultsUri(List<String> codes) {
        StringBuilder errorString = new StringBuilder(STRING_BUILDER_SIZE);
        String errorContent = generateCode(codes);
        errorString.append(SERVICE_PROTOCOL_STRING).append(errorContent);
        errorString.append(SPLICE_CHECK_ID_STRING).append(getTransactionId());
        return errorString.toString();
    }

    /**
     * Maps item names to the module names used for fault lookup; "micro_phone" keeps its name, and
     * any unlisted name becomes "".
     */
    private String modifyModuleName(String moduleName) {
        switch (moduleName) {
            case "loud_speaker":
                moduleName = "speaker";
                break;
            case "telephone_receiver":
                moduleName = "receiver";
                break;
            case "micro_phone":
                moduleName = "micro_phone";
                break;
            case "flash_light":
                moduleName = "flashlight";
                break;
            case "finger_touch":
                moduleName = "tp";
                break;
            case "bluetooth":
                moduleName = "bt";
                break;
            case "gravity":
                moduleName = "gravity_sensor";
                break;
            case "proximity":
                moduleName = "proximity_sensor";
                break;
            case "light":
                moduleName = "light_sensor";
                break;
            default:
                moduleName = "";
                break;
        }
        return moduleName;
    }

    /**
     * Adds nothing when the saver returns null or an empty list, so items with no fault ids leave
     * no trace in the link.
     */
    private void queryFaultsId(String moduleName, ArrayList<String> faultsIdList) {
        String changedName = modifyModuleName(moduleName);
        Log.i(TAG, "changManualModuleName:" + changedName);
        List<String> faultsIds = DetectResultSaverFactory
            .getDetectResultSaver(0).getFaultIds(changedName);
        if (faultsIds != null && !faultsIds.isEmpty()) {
            faultsIdList.addAll(faultsIds);
        }
    }

    /**
     * Loads the failure text from the resource id in auto item 2. Auto item 4 decides the format
     * arguments: for example, 3 formats it with 1, 2, 3, while any value outside 2 to 4 leaves the
     * string unformatted.
     */
    private String getFailedString(DetectionRecord record, Context context) {
        String detectFailed = context.getString(record.getAutoItem(2));
        int indexSize = record.getAutoItem(4);
        if (indexSize == 2) {
            detectFailed = String.format(detectFailed, 1, 2);
        } else if (indexSize == 3) {
            detectFailed = String.format(detectFailed, 1, 2, 3);
        } else if (indexSize == 4) {
            detectFailed = String.format(detectFailed, 1, 2, 3, 4);
        } else {
            Log.i(TAG, "no format pamas");
        }
        return detectFailed;
    }

    /**
     * The remark is the string resource whose id is held in auto item 3.
     */
    private String getRemarkString(DetectionRecord record, Context context) {
        return context.getString(record.getAutoItem(3));
    }

    /**
     * Listener of the automatic detection page.
     *
     */
    public interface OnAutomaticListener {
        /**
         * Passes the transaction id of the current detection.
         *
         * @param transactionId transactionId
         */
        void setThankTransactionId(String transactionId);
    }
}

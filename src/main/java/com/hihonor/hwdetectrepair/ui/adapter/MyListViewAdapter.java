/*
 * Feeds the quick-detection screen's expandable list. onLoadComplete filters incoming
 * DetectionRecords by device capability and launch mode into a list of all records plus auto and
 * manual sublists. copyList then derives mOldList, the rows actually drawn, by dropping items that
 * are folded into another row. Results arrive through updateRecord, which writes the numeric
 * status into mStatusMaps, updates the matching record, marks its DetectionState complete and
 * redraws; once every state is complete, detectFinish posts a message to the hosting activity's
 * Handler. getGroupView paints each row from mStatusMaps, where the RootStatus, gprs and charging
 * rows combine several hidden items' statuses. The record lists are guarded by mRecordLock, while
 * the status and state maps are read and written without it.
 */
package com.hihonor.hwdetectrepair.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.activity.QuickIntelligentDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SensorUtils;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.ui.fragment.QuickDetectionFragment;
import com.huawei.android.net.ConnectivityManagerEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 快速检测 适配器
 */
public class MyListViewAdapter extends BaseExpandableListAdapter {
    /**
     * Communication items that addItem drops when the device has no mobile network
     * (mIsSimNetworkExist false); onLoadComplete copies them into filterCommunicationItemList.
     */
    private static final String[] FILTER_COMMUNICATION_ITEMS =
            new String[] {"sim", "networkSignal", "call", "gprs"};
    /**
     * Item names hidden by isHideInPhoneAssistant when
     * PhoneAssistantSPUtil.getFromPhoneAssistant() is true; call and gprs appear here as well as
     * in the communication filter.
     */
    private static final String[] FILTER_PHONE_ASSISTANT_ITEMS =
            new String[] {"performance", "LogDiagnostic", "RootStatus", "call", "gprs"};
    /**
     * Message what code that detectFinish posts to the QuickIntelligentDetection handler.
     */
    private static final int MSG_ALL_DETECTION_COMPLETE = 4;
    private static final int LIST_SIZE = 10;
    private static final int MAP_SIZE = 10;
    /**
     * Returned by updateDetectionRecord when no record has the task id, which makes updateRecord
     * skip the redraw.
     */
    private static final int ERROR_INDEX = -1;
    /**
     * Name of the record that isHideNetworkConnection hides on devices without mobile network
     * support.
     */
    private static final String NETWORK_CONNECTION_NAME = "network_connection";
    private static final String TAG = "MyListViewAdapter";
    private static final String PROXIMITY = "proximity";
    /**
     * Bundle key under which detectFinish stores the overall pass flag.
     */
    private static final String TAG_DETECTION_RESULT = "result";

    /**
     * Guards mRecordList, mAutoList, mNotAutoList and mOldList while they are filled, copied or
     * searched; mStatusMaps and mStateMap are not covered by it.
     */
    private final Object mRecordLock = new Object();
    private Context mContext;
    /**
     * Number of displayed rows, taken once at the end of onLoadComplete; removeFirst does not
     * update it.
     */
    private int mCount;
    /**
     * Status per task name: 0 after load and 1 after setItemStatus; 2 and 3 draw the succeed and
     * bad icons, -1 and 4 draw the status text, and any other value draws the plain row. Values
     * come from ResultRecord.getStatus() through updateState.
     */
    private Map<String, Integer> mStatusMaps = new HashMap<>(MAP_SIZE);
    /**
     * Set in onLoadComplete from isWifiOnly; when false, the communication items and the
     * network_connection record are left out.
     */
    private boolean mIsSimNetworkExist = true;
    /**
     * Set from SensorUtils in onLoadComplete before filtering; false hides the proximity record.
     */
    private boolean mIsProximitySensorExist = true;
    private boolean mIsLightSensorExist = true;
    /**
     * Every accepted record in insertion order, including ones that copyList keeps off screen; the
     * task lists, the completion check and the pass flag are built from it.
     */
    private List<DetectionRecord> mRecordList = new ArrayList<>(LIST_SIZE);
    /**
     * Accepted records whose isAutoDetectionItem() is true; the split into auto and manual happens
     * only at load time.
     */
    private List<DetectionRecord> mAutoList = new ArrayList<>(LIST_SIZE);
    private List<DetectionRecord> mNotAutoList = new ArrayList<>(LIST_SIZE);
    /**
     * Rows actually drawn: mRecordList minus the names for which isRemove is true. Each copyList
     * call replaces it with a new list.
     */
    private List<DetectionRecord> mOldList = new ArrayList<>(LIST_SIZE);
    /**
     * Starts empty and is set from FILTER_COMMUNICATION_ITEMS in onLoadComplete, before any
     * addItem call reads it.
     */
    private List<String> filterCommunicationItemList = new ArrayList<>(LIST_SIZE);
    /**
     * Completion flag per task name, created for every accepted record; detectFinish waits until
     * all of them are set.
     */
    private Map<String, DetectionState> mStateMap = new HashMap<>(MAP_SIZE);

    private List<View> mPaddingUpdateGroupViewList = new ArrayList<>(LIST_SIZE);
    /**
     * Row layout of every newly inflated group view, exposed through getChildList; recycled views
     * are not added again.
     */
    private List<View> mPaddingUpdateChildViewList = new ArrayList<>(LIST_SIZE);
    /**
     * Records drawn with status 3 in setStatusSecond, keyed by name; filled only as rows are
     * painted and never cleared here.
     */
    private Map<String, DetectionRecord> mCollectErrorRecords = new HashMap<>(MAP_SIZE);
    /**
     * Row whose layout gets the blue_detection background while it shows status 1; defaults to row
     * 0.
     */
    private int mHighLightRow;
    /**
     * Taken from the QuickIntelligentDetection context each time detectFinish fires.
     */
    private Handler mHandler;

    public MyListViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<DetectionRecord> getRecordList() {
        return mRecordList;
    }

    /**
     * Drops the first displayed row and redraws. It throws IndexOutOfBoundsException if nothing is
     * displayed, and it leaves mRecordList and mCount unchanged.
     */
    public void removeFirst() {
        mOldList.remove(0);
        notifyDataSetChanged();
    }

    public List<View> getGroupList() {
        return mPaddingUpdateGroupViewList;
    }

    public List<View> getChildList() {
        return mPaddingUpdateChildViewList;
    }

    /**
     * Snapshots the names of all accepted records under the lock, so later changes to mRecordList
     * don't reach the returned list; the snapshot includes items that are not displayed.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public List<String> genericTaskList() {
        List<String> taskList = new ArrayList<>(LIST_SIZE);
        synchronized (mRecordLock) {
            taskList.addAll(
                    mRecordList.stream()
                            .map(DetectionRecord::getName)
                            .collect(Collectors.toList()));
        }
        return taskList;
    }

    /**
     * Same snapshot as genericTaskList, but for the auto-detection sublist.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public List<String> genericAutoTaskList() {
        List<String> taskList = new ArrayList<>(LIST_SIZE);
        synchronized (mRecordLock) {
            taskList.addAll(
                    mAutoList.stream()
                            .map(DetectionRecord::getName)
                            .collect(Collectors.toList()));
        }
        return taskList;
    }

    /**
     * Same snapshot as genericTaskList, but for the manual sublist.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public List<String> genericNotAutoTaskList() {
        List<String> taskList = new ArrayList<>(LIST_SIZE);
        synchronized (mRecordLock) {
            taskList.addAll(
                    mNotAutoList.stream()
                            .map(DetectionRecord::getName)
                            .collect(Collectors.toList()));
        }
        return taskList;
    }

    /**
     * 当加载完成后调用，初始化列表信息
     *
     * @param allRecords all records
     */
    public void onLoadComplete(List<DetectionRecord> allRecords) {
        // 初始化距离传感器
        mIsProximitySensorExist = SensorUtils.isSupportProximitySensor();
        // 初始化SIM卡网络
        mIsSimNetworkExist = !isWifiOnly();
        // 初始化光感检查
        mIsLightSensorExist = SensorUtils.isSupportLightSensor();

        // The capability flags above and this filter list must be set before the stream below,
        // because isHideInTablet and addItem read them.
        filterCommunicationItemList = Arrays.asList(FILTER_COMMUNICATION_ITEMS);

        synchronized (mRecordLock) {
            // Records already in mRecordList (by equals) are skipped, so a repeated load adds only
            // new ones; each remaining record goes through addItem, which may still drop
            // communication items on wifi-only devices.
            allRecords.stream().filter(record -> !mRecordList
                    .contains(record) && !isHideInTablet(record) && !isHideInPhoneAssistant(record))
                            .forEach(validRecord -> addItem(validRecord));

            // Gives every accepted record, old or new, a fresh incomplete state and status 0, so a
            // repeated load also clears earlier progress.
            for (DetectionRecord detectionRecord : mRecordList) {
                DetectionState detectionState = new DetectionState();
                mStateMap.put(detectionRecord.getName(), detectionState);
                mStatusMaps.put(detectionRecord.getName(), 0);
            }
        }
        // The display list and count are derived only after the record list is final; copyList
        // always assigns mOldList, so mCount is its size.
        copyList();
        mCount = mOldList != null ? mOldList.size() : 0;
        notifyDataSetChanged();
    }

    /**
     * True only when PhoneAssistantSPUtil.getFromPhoneAssistant() is true and the record's name is
     * in FILTER_PHONE_ASSISTANT_ITEMS; a null record is not hidden.
     */
    private boolean isHideInPhoneAssistant(DetectionRecord detectionRecord) {
        if (!PhoneAssistantSPUtil.getFromPhoneAssistant()) {
            return false;
        }
        if (detectionRecord != null) {
            return Arrays.asList(FILTER_PHONE_ASSISTANT_ITEMS).contains(detectionRecord.getName());
        }
        return false;
    }

    /**
     * Without mobile network, sim, networkSignal, call and gprs are dropped. Every other record
     * lands in mRecordList and in exactly one of the auto or manual sublists, keeping input order.
     */
    private void addItem(DetectionRecord rec) {
        if (!mIsSimNetworkExist && filterCommunicationItemList.contains(rec.getName())) {
            return;
        }
        if (rec.isAutoDetectionItem()) {
            mAutoList.add(rec);
        } else {
            mNotAutoList.add(rec);
        }
        mRecordList.add(rec);
    }

    /**
     * Rebuilds mOldList as mRecordList minus hidden names; for example, [sim, gprs, wifi] becomes
     * [gprs, wifi] because isRemove("sim") is true.
     */
    private void copyList() {
        synchronized (mRecordLock) {
            mOldList = new ArrayList<>(LIST_SIZE);
            mOldList.addAll(mRecordList);

            for (DetectionRecord detectionRecord : mRecordList) {
                if (isRemove(detectionRecord.getName())) {
                    mOldList.remove(detectionRecord);
                }
            }
        }
    }

    /**
     * Any one of the three device checks hides the record; each compares the name and reads a flag
     * set in onLoadComplete.
     */
    private boolean isHideInTablet(DetectionRecord detectionRecord) {
        return isHideProximitySensor(detectionRecord)
                || isHideNetworkConnection(detectionRecord)
                || isHideLightSensor(detectionRecord);
    }

    private boolean isHideLightSensor(DetectionRecord detectionRecord) {
        return detectionRecord != null && "light".equals(detectionRecord.getName())
                && !mIsLightSensorExist;
    }

    private boolean isHideProximitySensor(DetectionRecord detectionRecord) {
        return detectionRecord != null
                && PROXIMITY.equals(detectionRecord.getName())
                && !mIsProximitySensorExist;
    }

    /**
     * True only when a ConnectivityManager is obtained and ConnectivityManagerEx reports
     * TYPE_MOBILE as unsupported; if the service is unavailable, the device is treated as having
     * mobile network.
     */
    private boolean isWifiOnly() {
        Object object = mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivityManager = null;
        if (object instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) object;
        }
        return connectivityManager != null
                && !ConnectivityManagerEx.isNetworkSupported(
                ConnectivityManager.TYPE_MOBILE, connectivityManager);
    }

    private boolean isHideNetworkConnection(DetectionRecord detectionRecord) {
        return detectionRecord != null
                && NETWORK_CONNECTION_NAME.equals(detectionRecord.getName())
                && !mIsSimNetworkExist;
    }

    /**
     * 更新检测项结果
     *
     * @param taskId     任务ID
     * @param resultInfo resultInfo
     */
    public void updateRecord(String taskId, ResultRecord resultInfo) {
        // The status is stored before the record lookup, so the redraw below paints the new value;
        // an unknown task id still gets an entry in mStatusMaps.
        updateState(taskId, resultInfo.getStatus());
        int index = updateDetectionRecord(taskId, resultInfo);
        // Results for items kept off screen update the maps but neither redraw nor check
        // completion; that check waits for a displayed item's result.
        if (!isRemove(taskId)) {
            // For a displayed but unknown task id, the redraw is skipped, though the completion
            // check still runs.
            boolean isValid = index != ERROR_INDEX;
            if (isValid) {
                notifyDataSetChanged();
            }
            detectFinish();
        }
    }

    /**
     * Fires only when every DetectionState is complete, which also holds when mStateMap is empty;
     * until resetState clears the flags, each further displayed result sends the message again.
     */
    private void detectFinish() {
        boolean isTasksCompleteExecute = mStateMap.values().stream()
                .allMatch(state -> state.mIsDetectionComplete);

        if (isTasksCompleteExecute) {
            Bundle bundle = new Bundle();
            // The run passes only if every record's own status is 2, hidden records included; for
            // example, one record at 3 makes the flag false.
            boolean isQuickDetectPass = mRecordList.stream()
                    .allMatch(item -> item.getStatus() == 2);
            bundle.putBoolean(TAG_DETECTION_RESULT, isQuickDetectPass);
            // Only a QuickIntelligentDetection host is told; with any other Context, the result is
            // computed and dropped.
            if (mContext instanceof QuickIntelligentDetection) {
                // 通知页面检测结束
                mHandler = ((QuickIntelligentDetection) mContext).getHandler();
                Message msg = mHandler.obtainMessage(MSG_ALL_DETECTION_COMPLETE);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mOldList.size();
    }

    @Override
    public Optional<DetectionRecord> getGroup(int groupPosition) {
        if (groupPosition < mOldList.size()) {
            return Optional.ofNullable(mOldList.get(groupPosition));
        }
        return Optional.empty();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        String itemValue = "";
        if (groupPosition < mOldList.size()) {
            DetectionRecord item = mOldList.get(groupPosition);
            if (item.getItemSize() == 0) {
                itemValue = item.getOriginValue(mContext);
            } else {
                itemValue = item.getItem(childPosition);
            }
        }
        return itemValue;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * A fresh view gets its holder built and tagged, and its row layout is recorded in
     * mPaddingUpdateChildViewList. A recycled view reuses the tagged holder, and a view whose tag
     * is not a GroupHolder is returned without being filled in.
     */
    @Override
    public View getGroupView(
            int groupPosition, boolean isExpandTag, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.new_detect_item_group_layout, parent, false);
            holder = new GroupHolder();
            holder.mItemIcon = convertView.findViewById(R.id.manual_item_icon);
            holder.mItemTitle = convertView.findViewById(R.id.manual_item_title);
            holder.mJumpText =  convertView.findViewById(R.id.manual_item_status);
            holder.mProcessBar = convertView.findViewById(R.id.detect_progress_small_Inverse);
            holder.mIndicator = convertView.findViewById(R.id.manual_group_indicator);
            holder.mView = convertView.findViewById(R.id.group_divider);
            convertView.setTag(holder);
            holder.mItemLin = convertView.findViewById(R.id.manual_detect_layout);
            mPaddingUpdateChildViewList.add(holder.mItemLin);
        } else if (convertView.getTag() instanceof GroupHolder) {
            holder = (GroupHolder) convertView.getTag();
        }

        // Rebinds the title, icon and status widgets from the record and mStatusMaps, because a
        // recycled view carries the previous row's settings.
        if (groupPosition < mOldList.size()) {
            DetectionRecord record = mOldList.get(groupPosition);
            if (null != holder) {
                holder.mItemTitle.setText(record.getTitle());
                setIndicateImage(holder.mItemIcon, record.getName());
                setDetectionStatus(holder, groupPosition, record);
            }
        }

        return convertView;
    }

    /**
     * 设置任务列表为检测中
     */
    public void setItemStatus() {
        // Marks every accepted record, displayed or not, as status 1 and starts it; completion
        // flags in mStateMap are left as they are.
        mRecordList.forEach(detectionRecord -> {
            mStatusMaps.put(detectionRecord.getName(), 1);
            detectionRecord.startDetection();
        });
        notifyDataSetChanged();
    }

    /**
     * reset
     */
    public void resetState() {
        // Clears the completion flags only; statuses in mStatusMaps keep their last values.
        mStateMap.forEach((s, detectionState) -> detectionState.reset());
    }

    /**
     * 更新检测项状态，SIM卡需过滤时将通信相关项置为-1
     *
     * @param taskId id
     * @param status status
     */
    public void updateState(String taskId, int status) {
        mStatusMaps.put(taskId, status);
        // When sim reports and the fragment asks for filtering, the other communication items are
        // forced to -1, and a later result for one of them writes over its -1. For example, with
        // sim at 2 and the other three at -1, getNetWorkStatus finds neither all 2 nor any 3, so
        // it returns gprs's -1, which is drawn as the status text.
        if ("sim".equals(taskId) && QuickDetectionFragment.isNeedFilterList()) {
            mStatusMaps.put("networkSignal", -1);
            mStatusMaps.put("call", -1);
            mStatusMaps.put("gprs", -1);
        }
    }

    /**
     * Linear search by name that returns the first match; the lock is released before the caller
     * uses the record.
     */
    private Optional<DetectionRecord> findRecord(String taskId) {
        synchronized (mRecordLock) {
            for (DetectionRecord record : mRecordList) {
                if (record.getName().equals(taskId)) {
                    return Optional.ofNullable(record);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The index is a position in mRecordList, not in the displayed mOldList; updateRecord only
     * compares it with ERROR_INDEX.
     */
    private int updateDetectionRecord(String taskId, ResultRecord resultInfo) {
        DetectionRecord record = findRecord(taskId).orElse(null);
        if (record == null) {
            return ERROR_INDEX;
        }
        synchronized (mRecordLock) {
            int index = mRecordList.indexOf(record);
            record.updateRecord(resultInfo);
            Log.i(TAG, "updateDetectionRecord : " + taskId);
            // A record found without a state would never count toward detectFinish, so that case
            // is only logged.
            if (mStateMap.containsKey(taskId)) {
                mStateMap.get(taskId).mIsDetectionComplete = true;
            } else {
                Log.i(TAG, "received unknown task for id : " + taskId);
            }
            return index;
        }
    }

    /**
     * Branches on the combined status from getStatus: 2 draws the succeed icon and 1 the detecting
     * look. Anything else goes to setStatusSecond, which looks the status up again.
     */
    private void setDetectionStatus(GroupHolder holder, int groupPosition,
                                    DetectionRecord detectionRecord) {
        int status = getStatus(detectionRecord.getName());
        switch (status) {
            case 2:
                hideBackground(holder);
                holder.mIndicator.setImageResource(R.drawable.detection_status_succeed);
                holder.mIndicator.setVisibility(View.VISIBLE);
                showLine(holder, groupPosition);
                break;
            case 1:
                hideBackground(holder);
                detectDetecting(groupPosition, holder);
                break;
            default:
                setStatusSecond(holder, groupPosition, detectionRecord);
                break;
        }
    }

    private void setStatusSecond(GroupHolder holder, int groupPosition,
                                 DetectionRecord detectionRecord) {
        int status = getStatus(detectionRecord.getName());
        switch (status) {
            case 3:
                hideBackground(holder);
                holder.mIndicator.setImageResource(R.drawable.icon_bad_list_test);
                holder.mIndicator.setVisibility(View.VISIBLE);
                // Bad rows are remembered by name as they are drawn.
                mCollectErrorRecords.put(detectionRecord.getName(), detectionRecord);
                showLine(holder, groupPosition);
                break;
            // -1 (communication items forced by updateState) and 4 show the status text, with the
            // divider and progress bar hidden.
            case -1:
            case 4:
                initItem(holder, groupPosition);
                holder.mJumpText.setVisibility(View.VISIBLE);
                holder.mView.setVisibility(View.GONE);
                holder.mProcessBar.setVisibility(View.GONE);
                showLine(holder, groupPosition);
                break;
            default:
                initItem(holder, groupPosition);
                break;
        }
    }

    public void setHighLightRow(int position) {
        mHighLightRow = position;
    }

    /**
     * Row 0 shows its progress bar, and row 1 shows its divider or progress bar depending on row
     * 0. The highlighted row gets the blue background, and other rows are cleared to 0 because the
     * view may be recycled.
     */
    private void detectDetecting(int groupPosition, GroupHolder holder) {
        if (groupPosition == 0) {
            holder.mProcessBar.setVisibility(View.VISIBLE);
        }
        if (groupPosition == 1) {
            detectDetectingSecond(holder);
        }
        if (mHighLightRow == groupPosition) {
            holder.mItemLin.setBackgroundColor(
                    mContext.getResources().getColor(R.color.blue_detection));
        } else {
            holder.mItemLin.setBackgroundColor(0);
        }
    }

    /**
     * Reads row 0's status, where a missing entry counts as still detecting. If row 0 is at 1,
     * this row shows its divider, otherwise its progress bar.
     */
    private void detectDetectingSecond(GroupHolder holder) {
        DetectionRecord recordFirst = mOldList.get(0);
        boolean firstState = (mStatusMaps.get(recordFirst.getName()) == null) ? true
                : (mStatusMaps.get(recordFirst.getName()) == 1);
        if (firstState) {
            holder.mView.setVisibility(View.VISIBLE);
        } else {
            holder.mProcessBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain look: the indicator is hidden, the progress bar is invisible but keeps its space, and
     * the divider shows on every row except position 2.
     */
    private void initItem(GroupHolder holder, int groupPosition) {
        holder.mView.setVisibility(View.GONE);
        holder.mIndicator.setVisibility(View.GONE);
        holder.mProcessBar.setVisibility(View.INVISIBLE);
        holder.mIndicator.setVisibility(View.GONE);
        if (groupPosition != 2) {
            holder.mView.setVisibility(View.VISIBLE);
        } else {
            holder.mView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every status widget and the highlight colour before a status-specific widget is
     * turned on.
     */
    private void hideBackground(GroupHolder holder) {
        holder.mIndicator.setVisibility(View.GONE);
        holder.mProcessBar.setVisibility(View.INVISIBLE);
        holder.mItemLin.setBackgroundColor(0);
        holder.mView.setVisibility(View.GONE);
        holder.mJumpText.setVisibility(View.GONE);
    }

    /**
     * Acts only when exactly two rows are displayed and this is row 0: the divider is hidden while
     * row 1 is at status 1 and shown otherwise. Row 1's status must be in mStatusMaps, since the
     * Integer is unboxed.
     */
    private void showLine(GroupHolder holder, int groupPosition) {
        boolean statesSec =
                (mOldList.size() == 2
                        && groupPosition == 0);
        if (statesSec) {
            DetectionRecord record = mOldList.get(1);
            boolean stateSec = (mStatusMaps.get(record.getName()) == 1);
            if (stateSec) {
                holder.mView.setVisibility(View.GONE);
            } else {
                holder.mView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Missing keys give 0. The RootStatus, gprs and charging rows report a combined status of
     * their hidden members, and other keys report their own value.
     */
    private int getStatus(String key) {
        if (mStatusMaps.get(key) == null) {
            return 0;
        }
        switch (key) {
            case "RootStatus":
                return getPerformance(key);
            default:
                return getStatusSecond(key);
        }
    }

    private int getStatusSecond(String key) {
        switch (key) {
            case "gprs":
                return getNetWorkStatus(key);
            case "charging":
                return getBatteryStatus(key);
            default:
                return mStatusMaps.get(key);
        }
    }

    /**
     * Combines performance, LogDiagnostic and RootStatus: all 2 gives 2, any 3 gives 3, and
     * otherwise RootStatus's own value is returned. For example, 2, 3, 1 gives 3, and 2, 2, 1
     * gives 1. Each lookup is unboxed, so all three keys must be present.
     */
    private int getPerformance(String key) {
        boolean isSuccess = (mStatusMaps.get("performance") == 2)
                && (mStatusMaps.get("LogDiagnostic") == 2)
                && (mStatusMaps.get("RootStatus") == 2);
        boolean isBad = (mStatusMaps.get("performance") == 3)
                || (mStatusMaps.get("LogDiagnostic") == 3)
                || (mStatusMaps.get("RootStatus") == 3);
        if (isSuccess) {
            return 2;
        }
        if (isBad) {
            return 3;
        }
        return mStatusMaps.get(key);
    }

    /**
     * Same rule over sim, networkSignal, call and gprs, falling back to gprs's own value.
     */
    private int getNetWorkStatus(String key) {
        boolean isSuccess = (mStatusMaps.get("sim") == 2)
                && (mStatusMaps.get("networkSignal") == 2)
                && (mStatusMaps.get("call") == 2)
                && (mStatusMaps.get("gprs") == 2);

        boolean isBad = (mStatusMaps.get("sim") == 3)
                || (mStatusMaps.get("networkSignal") == 3)
                || (mStatusMaps.get("call") == 3)
                || (mStatusMaps.get("gprs") == 3);
        if (isSuccess) {
            return 2;
        }
        if (isBad) {
            return 3;
        }
        return mStatusMaps.get(key);
    }

    /**
     * Same rule over consumption, temperature, battery and charging, falling back to charging's
     * own value.
     */
    private int getBatteryStatus(String key) {
        boolean isSuccess = (mStatusMaps.get("consumption") == 2)
                && (mStatusMaps.get("temperature") == 2)
                && (mStatusMaps.get("battery") == 2)
                && (mStatusMaps.get("charging") == 2);
        boolean isBad = (mStatusMaps.get("consumption") == 3)
                || (mStatusMaps.get("temperature") == 3)
                || (mStatusMaps.get("battery") == 3)
                || (mStatusMaps.get("charging") == 3);
        if (isSuccess) {
            return 2;
        }
        if (isBad) {
            return 3;
        }
        return mStatusMaps.get(key);
    }

    /**
     * Names that copyList keeps off screen and for which updateRecord skips the redraw;
     * networkSignal is displayed only when PhoneAssistantSPUtil.getFromPhoneAssistant() is true.
     */
    public boolean isRemove(String taskId) {
        switch (taskId) {
            case "performance":
            case "LogDiagnostic":
            case "sim":
            case "call":
            case "consumption":
            case "temperature":
            case "battery":
                return true;
            case "networkSignal":
                return !PhoneAssistantSPUtil.getFromPhoneAssistant();
            default:
                return false;
        }
    }

    public int getDetectionCount() {
        return mCount;
    }

    /**
     * Name of the last auto item in load order, or an empty string when NullUtil.isNull(mAutoList)
     * is true.
     */
    public String getLastAutoTaskId() {
        if (NullUtil.isNull(mAutoList)) {
            return "";
        } else {
            return mAutoList.get(mAutoList.size() - 1).getName();
        }
    }

    /**
     * The icon lookup is split across four switch methods; an id matched in none of them leaves
     * the ImageView's current image, which may come from a recycled row.
     */
    private void setIndicateImage(ImageView imageView, String id) {
        switch (id) {
            case "RootStatus":
                imageView.setImageResource(R.drawable.icon_list_system);
                break;
            case "networkSignal":
            case "gprs":
                imageView.setImageResource(R.drawable.icon_list_call);
                break;
            default:
                setImageSecond(imageView, id);
                break;
        }
    }

    private void setImageSecond(ImageView imageView, String id) {
        switch (id) {
            case "charging":
                imageView.setImageResource(R.drawable.icon_list_charge);
                break;
            case "bluetooth":
                imageView.setImageResource(R.drawable.icon_list_bluetooth);
                break;
            case "wifi":
                imageView.setImageResource(R.drawable.icon_list_wifi);
                break;
            default:
                setImageThree(imageView, id);
        }
    }

    private void setImageThree(ImageView imageView, String id) {
        switch (id) {
            case "gravity":
                imageView.setImageResource(R.drawable.icon_list_gravity);
                break;
            case PROXIMITY:
                imageView.setImageResource(R.drawable.icon_list_distance);
                break;
            case "light":
                imageView.setImageResource(R.drawable.icon_list_light);
                break;
            case "flash_light":
                imageView.setImageResource(R.drawable.icon_list_flash);
                break;
            default:
                setImageFour(imageView, id);
                break;
        }
    }

    private void setImageFour(ImageView imageView, String id) {
        switch (id) {
            case "telephone_receiver":
                imageView.setImageResource(R.drawable.icon_list_receiver);
                break;
            case "loud_speaker":
                imageView.setImageResource(R.drawable.icon_list_speaker);
                break;
            case "vibrator":
                imageView.setImageResource(R.drawable.icon_list_vibrator);
                break;
            case "rear_camera":
                imageView.setImageResource(R.drawable.icon_list_camera_rear_quick);
                break;
            case "front_camera":
                imageView.setImageResource(R.drawable.icon_list_camera_front_quick);
                break;
            case "micro_phone":
                imageView.setImageResource(R.drawable.icon_list_voice_quick);
                break;
            case "flash_light":
                imageView.setImageResource(R.drawable.ic_flash_light_gray);
                break;
            case "finger_touch":
                imageView.setImageResource(R.drawable.icon_list_fingertouch_quick);
                break;
            case "finger_print":
                imageView.setImageResource(R.drawable.icon_list_fingerprint);
                break;
            case "charging_mmi":
                imageView.setImageResource(R.drawable.icon_list_charging);
                break;
            default:
                break;
        }
    }

    /**
     * 检测状态.
     *
     */
    private static class DetectionState {
        /**
         * Set by updateDetectionRecord and cleared by reset; detectFinish needs every flag to be
         * true.
         */
        boolean mIsDetectionComplete = false;

        public void reset() {
            this.mIsDetectionComplete = false;
        }
    }

    /**
     * item
     */
    private static class GroupHolder {
        /**
         * View references found once per inflated row and cached in the view's tag, so recycled
         * rows skip findViewById.
         */
        ImageView mItemIcon;
        TextView mItemTitle;
        TextView mJumpText;
        ProgressBar mProcessBar;
        ImageView mIndicator;
        View mView;
        LinearLayout mItemLin;
    }
}

/*
 * Shows the manual, interactive detection items as an expandable list whose groups have no
 * children. A tap on a row starts that item's interactive detection, and the self-detection result
 * is saved after the fragment is destroyed. Loaded records arrive through onItemsLoadComplete and
 * results arrive through updateDetectionResult; both go through the fragment's handler, which
 * appends filtered records to mRecordList or asks the adapter to redraw. mRecordList is the state
 * shared by the click listener, findRecord and the adapter, and mItemMap supplies each row's icon
 * by item name. Saving writes an XML file and uploads it when the network is connected, and caches
 * the result otherwise.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.ui.presenter.DmPresenter;
import com.hihonor.hwdetectrepair.whitelist.SelfDetectFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;

/**
 * Manual detect fragment
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class ManualFragment extends DetectionFragment {
    private static final String TAG = "ManualFragment";

    private static final String SAVE_DETECT_RESULT_THREAD_NAME = "saveDetectResult";

    /**
     * Record name of the flashlight item; it is also its key in mItemMap and the name matched by
     * isHideFlashLight.
     */
    private static final String FLASH_LIGHT_NAME = "flash_light";

    /**
     * Record name of the earpiece item; it is also its key in mItemMap and the name matched by
     * isHideEarpiece.
     */
    private static final String EARPIECE_NAME = "telephone_receiver";

    /**
     * Message whose obj carries the loaded record list; the handler passes it to onLoadComplete.
     */
    private static final int MSG_LOAD_CONFIG_COMPLETE = 1;

    // notify UI status changed message
    private static final int MSG_NOTIFY_CHANGE = 2;

    /**
     * Initial capacity for the record list, the icon map and the adapter's padding list; it is not
     * a size limit.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Read in onLoadComplete with true as the fallback, so the earpiece counts as present unless
     * the property says otherwise.
     */
    private static final String EARPIECE_AVAILABLE = "ro.huawei.earpiece_available";

    /**
     * The device counts as a tablet only when this property equals TABLE; DEFAULT is the fallback
     * passed when the property is unset, and it never matches.
     */
    private static final String RO_BUILD_CHARACTERISTICS = "ro.build.characteristics";

    private static final String TABLE = "tablet";

    private static final String DEFAULT = "default";

    //基本功能
    private static final String FINGER_PRINT = "finger_print";
    /**
     * These names, like FINGER_PRINT, are mapped to the speaker icon in initMap.
     */
    private static final String PROXIMITY_MMI = "proximity_mmi";
    private static final String LIGHT_MMI = "light_mmi";
    private static final String KEYBOARD = "keyboard";
    private static final String LCD_DISPLAY = "lcd_display";
    private static final String NFC = "nfc";
    private static final String INDICATOR_LED = "indicator_led";

    /**
     * Divides the screen width to get the widest a row title may be (half the screen).
     */
    private static final int DIVIDER_OF_WINDOW_TWO = 2;

    /**
     * Divides the screen width to get the narrowest a status label may be (a third of the screen).
     */
    private static final int DIVIDER_OF_WINDOW_THREE = 3;

    private ExpandableListView mListView;

    /**
     * Rows in display order; onLoadComplete appends to it, nothing shown clears it, and a record
     * is added only if it is not already present by equals.
     */
    private List<DetectionRecord> mRecordList = new ArrayList<>(LIST_SIZE);

    /**
     * Maps an item name to its icon; initMap rebuilds it on each onCreateView.
     */
    private Map<String, ManualDetectionItem> mItemMap = new HashMap<String, ManualDetectionItem>(LIST_SIZE);

    private MyListViewAdapter mListAdapter;

    /**
     * Both load completion and result updates are posted here, so every addition to mRecordList
     * and every redraw runs on the thread that created the fragment.
     */
    private Handler mHandler = new MyHandler();

    /**
     * Captured in onCreateView and still used by saveDetectResult, which runs on a pool thread
     * after onDestroy.
     */
    private Context mContext;

    /**
     * Defaults to true and is refreshed in onLoadComplete before records are filtered.
     */
    private boolean mIsSupportFlashLight = true;

    /**
     * Defaults to true and is refreshed in onLoadComplete before records are filtered.
     */
    private boolean mIsSupportEarpiece = true;

    /**
     * The flashlight and earpiece checks hide rows only while this is true.
     */
    private boolean mIsTablet = false;

    // width of the screen - construct sub title
    private int mSubTitleMinWidth;

    /**
     * Set in onViewCreated; on a 1080 px wide screen the title gets at most 540 px and the status
     * at least 360 px.
     */
    private int mSubTitleMaxWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // construct default detection item list
        initMap();
        View root = inflater.inflate(R.layout.manual_detect_fragment, container, false);
        // Kept so that saveDetectResult still has a Context after the fragment is destroyed.
        mContext = getActivity();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments are optional; without them no start time is set here.
        if (bundle != null) {
            setStartTime(bundle.getString("start_time"));
        }
        // construct width of the screen
        int screenWidth = Utils.getScreenWidth(getContext());
        mSubTitleMinWidth = screenWidth / DIVIDER_OF_WINDOW_THREE;
        mSubTitleMaxWidth = screenWidth / DIVIDER_OF_WINDOW_TWO;

        mListView = view.findViewById(R.id.manual_detect_list);
        // Rows never expand, so the group arrow and the list dividers are removed and each row
        // draws its own divider view.
        mListView.setGroupIndicator(null);
        mListView.setDivider(null);
        mListAdapter = new MyListViewAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnGroupClickListener(
            (parent, view1, groupPosition, id) -> {
                // A click whose view is the indicator returns false, so the list's default
                // handling runs and no detection starts.
                if (view1.getId() == R.id.manual_group_indicator) {
                    Log.i(TAG, "indicator clicked, not start activity");
                    return false;
                }
                // Guards against a position that no longer matches mRecordList.
                if (groupPosition >= 0 && groupPosition < mRecordList.size()) {
                    DetectionRecord record = mRecordList.get(groupPosition);
                    String itemName = record.getName();
                    if (itemName != null) {
                        // Starts the interactive detection for this item name in the hosting
                        // activity, with 0 as the third argument.
                        DetectTaskManager.getInstance().startInteractionDetection(itemName, getActivity(), 0);
                    } else {
                        Log.e(TAG, "no action found by record : " + record.toString());
                    }
                }
                // Returning true consumes the click, so the group is never expanded.
                return true;
            });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mListAdapter != null) {
            // Reapplies fold-screen padding to every row layout the adapter has inflated; this is
            // skipped when the view was never created.
            FoldScreenUtils.updateViewListPadding(getActivity(), mListAdapter.mPaddingUpdateGroupViewList);
        }
    }

    private void initMap() {
        // construct item mDrawableRes
        mItemMap.clear();
        ManualDetectionItem itemSpeaker =
            new ManualDetectionItem(R.drawable.ic_speaker_gray, "loud_speaker".hashCode());
        ManualDetectionItem itemReceiver =
            new ManualDetectionItem(R.drawable.ic_receiver_gray, EARPIECE_NAME.hashCode());
        ManualDetectionItem itemMicroPhone =
            new ManualDetectionItem(R.drawable.ic_microphone_gray, "micro_phone".hashCode());
        ManualDetectionItem itemFingerTouch =
            new ManualDetectionItem(R.drawable.ic_click_gray, "finger_touch".hashCode());
        ManualDetectionItem itemFlashLight =
            new ManualDetectionItem(R.drawable.ic_flash_light_gray, FLASH_LIGHT_NAME.hashCode());
        ManualDetectionItem itemVibrate =
            new ManualDetectionItem(R.drawable.ic_vibration_gray, "vibrator".hashCode());
        ManualDetectionItem itemFrontCamera =
            new ManualDetectionItem(R.drawable.ic_frontcamera_gray, "front_camera".hashCode());
        ManualDetectionItem itemRearCamera =
            new ManualDetectionItem(R.drawable.ic_rearcamera_gray, "rear_camera".hashCode());
        ManualDetectionItem gpsMmi =
            new ManualDetectionItem(R.drawable.ic_gps_gray, "rear_camera".hashCode());
        mItemMap.put("loud_speaker", itemSpeaker);
        mItemMap.put(EARPIECE_NAME, itemReceiver);
        mItemMap.put("micro_phone", itemMicroPhone);
        mItemMap.put("finger_touch", itemFingerTouch);
        mItemMap.put(FLASH_LIGHT_NAME, itemFlashLight);
        mItemMap.put("vibrator", itemVibrate);
        mItemMap.put("front_camera", itemFrontCamera);
        mItemMap.put("rear_camera", itemRearCamera);
        mItemMap.put("gps_mmi", gpsMmi);

        // finger_print keyboard lcd_display nfc indicator_led
        ManualDetectionItem fingerPrint =
            new ManualDetectionItem(R.drawable.ic_speaker_gray, FINGER_PRINT.hashCode());
        mItemMap.put(FINGER_PRINT, fingerPrint);

        ManualDetectionItem proximityMmi =
            new ManualDetectionItem(R.drawable.ic_speaker_gray, PROXIMITY_MMI.hashCode());
        mItemMap.put(PROXIMITY_MMI, proximityMmi);

        ManualDetectionItem lightMmi =
            new ManualDetectionItem(R.drawable.ic_speaker_gray, LIGHT_MMI.hashCode());
        mItemMap.put(LIGHT_MMI, lightMmi);

        ManualDetectionItem keyboard =
            new ManualDetectionItem(R.drawable.ic_speaker_gray, KEYBOARD.hashCode());
        mItemMap.put(KEYBOARD, keyboard);

        ManualDetectionItem lcdDisplay =
            new ManualDetectionItem(R.drawable.ic_speaker_gray, LCD_DISPLAY.hashCode());
        mItemMap.put(LCD_DISPLAY, lcdDisplay);

        ManualDetectionItem nfc =
            new ManualDetectionItem(R.drawable.ic_speaker_gray, NFC.hashCode());
        mItemMap.put(NFC, nfc);

        ManualDetectionItem indicatorLed =
            new ManualDetectionItem(R.drawable.ic_speaker_gray, INDICATOR_LED.hashCode());
        mItemMap.put(INDICATOR_LED, indicatorLed);
    }

    /**
     * set view presenter
     *
     * @param presenter unified module instance for data processing, {@link DmPresenter} example:attach Presenter
     */
    @Override
    public void attachPresenter(DmPresenter presenter) {
        super.attachPresenter(presenter);
        // The fragment registers as the presenter's detection UI only when the superclass has set
        // mPresenter.
        if (mPresenter != null) {
            mPresenter.attachDetectUi(this);
        }
    }

    @Override
    public void updateDetectionResult(String itemId, ResultRecord resultRecord) {
        Log.i(TAG, "fragmentId : " + getId() + " fragmentTag : " + getTag());
        // The record is found by item name and updated in place on the caller's thread, while the
        // redraw is posted to the handler. Unknown names are logged and dropped.
        DetectionRecord record = findRecord(itemId).orElse(null);
        if (record == null) {
            Log.e(TAG, "unknown record matches id : " + itemId);
            return;
        }
        record.updateRecord(resultRecord);
        mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE);
    }

    @Override
    public void onDetectionFinish(List<SelfDetectResult> resultList) {
    }

    @Override
    public void onItemsLoadComplete(List<DetectionRecord> itemsList) {
        // Passes the list to the handler so that onLoadComplete runs on the handler's thread
        // rather than on the caller's.
        Message message = mHandler.obtainMessage(MSG_LOAD_CONFIG_COMPLETE, itemsList);
        mHandler.sendMessage(message);
    }

    @Override
    public void onUploadDetectionResult() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving is queued on the shared thread pool after destruction; if the pool rejects the
        // task, nothing is saved and only a log entry is written.
        try {
            ThreadPoolManager.getInstance()
                .execute(() -> saveDetectResult());
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
            e.printStackTrace();
        }
    }

    private void saveDetectResult() {
        // Gets saver type 0 and continues only if it converts to a SelfResultSaver. Both branches
        // write to self_test_result.xml under the log directory and pass each item name through
        // the whitelist check.
        SelfResultSaver resultSaver = Utils
            .safeTypeConvert(DetectResultSaverFactory
                .getDetectResultSaver(0), SelfResultSaver.class)
            .orElse(null);
        if (NullUtil.isNull(resultSaver)) {
            return;
        }
        // With a network connection the XML file is written with the stored test duration, the end
        // time is stamped after the write, and the result is uploaded. Without one, the data
        // bundle is cached with a total time of 0.
        if (Utils.isNetworkConnected(mContext)) {

            long detectDuration = Utils.getPreferenceLongValue(BaseApplication.getAppContext(),
                "current_preferences", "ddt_test_duration");
            // The first value is the stored duration and the second is fixed at 0.
            Pair<Long, Long> timeRecord = new Pair<>(detectDuration, 0L);
            resultSaver.saveResultXmlFile(ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "self_test_result.xml",
                timeRecord, BaseApplication.getAppContext(), DetectResultSaver.DetectionType.SELF_DETECTION_TYPE,
                itemName -> SelfDetectFilter.getInstance(BaseApplication.getAppContext()).isInWhitelist(itemName));
            setEndTime(DateUtil.getCurrentDateString());
            uploadDetectResult("notiscomment", null);
        } else {
            Bundle bundle = getDataBundle();
            bundle.putLong("totalTime", 0L);
            resultSaver.saveResultCache(bundle,
                ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "self_test_result.xml",
                Utils.getPreferenceLongValue(mContext, "current_preferences",
                    "ddt_test_duration"), mContext,
                itemName -> SelfDetectFilter.getInstance(mContext).isInWhitelist(itemName));
        }
    }

    public void startDetections() {
    }

    /**
     * A linear search where the first record with a matching name wins. Precondition: every record
     * in mRecordList has a non-null name, because equals is called on it.
     */
    private Optional<DetectionRecord> findRecord(String itemName) {
        for (DetectionRecord record : mRecordList) {
            if (record.getName().equals(itemName)) {
                return Optional.ofNullable(record);
            }
        }
        return Optional.empty();
    }

    private void onLoadComplete(List<DetectionRecord> recordList) {
        // Nothing is loaded while the fragment is detached or being removed, because getActivity()
        // is needed below. Those records are dropped, not kept for later.
        if (!isAdded() || isRemoving() || isDetached()) {
            return;
        }
        // Device capabilities are read before the stream runs, because isHideInTablet depends on
        // them.
        mIsSupportFlashLight = getActivity().getPackageManager()
                                            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        mIsSupportEarpiece = CommonUtils.getSystemPropertyBoolean(EARPIECE_AVAILABLE, true);
        mIsTablet = TABLE.equals(CommonUtils.getSystemPropertyString(RO_BUILD_CHARACTERISTICS, DEFAULT));
        // Keeps only manual items, skips records already listed, and on tablets drops an
        // unsupported flashlight or earpiece row, keeping the incoming order. Example: on a tablet
        // without a flash a flash_light record is left out, but on a phone it is shown either way.
        recordList.stream()
                  .filter(DetectionRecord::isManualDetectionItem)
                  .filter(record -> !mRecordList.contains(record))
                  .filter(record -> !isHideInTablet(record))
                  .forEach(record -> mRecordList.add(record));
        mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE);
    }


    /**
     * Determine if the record should be hidden on a tablet
     *
     * @param record record
     * @return true if the record is hidden on a tablet
     */
    private boolean isHideInTablet(DetectionRecord record) {
        // Always false on non-tablets, so unsupported items still appear there.
        return mIsTablet && (isHideFlashLight(record) || isHideEarpiece(record));
    }

    private boolean isHideFlashLight(DetectionRecord record) {
        return record != null && FLASH_LIGHT_NAME.equals(record.getName()) && !mIsSupportFlashLight;
    }

    private boolean isHideEarpiece(DetectionRecord record) {
        return record != null && EARPIECE_NAME.equals(record.getName()) && !mIsSupportEarpiece;
    }

    /**
     * Holds the icon resource for one item name.
     */
    private static class ManualDetectionItem {
        int mDrawableRes;

        /**
         * @param iconId    id of the icon
         * @param titleHash title hashcode
         */
        ManualDetectionItem(int iconId, int titleHash) {
            mDrawableRes = iconId;
        }
    }

    /**
     * Caches a row's views in the row's tag so that recycled rows skip findViewById; mView is the
     * divider under the row.
     */
    private static class GroupHolder {
        ImageView mItemIcon;

        TextView mItemTitle;
        TextView mItemStatus;

        View mView;
    }

    /**
     * Presents a flat list through an expandable list: one group per record and no children.
     */
    private class MyListViewAdapter extends BaseExpandableListAdapter {
        private static final int CHILD_COUNT = 0;
        /**
         * Collects each newly inflated row layout for padding updates on configuration change;
         * recycled rows are not added again.
         */
        private List<View> mPaddingUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

        @Override
        public int getGroupCount() {
            return mRecordList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return CHILD_COUNT;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mRecordList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mRecordList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is consistent with hasStableIds returning false.
            return groupPosition;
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupHolder holder;
            // A new row is inflated, its views are cached in a GroupHolder, and its padding is set
            // once. A recycled row reuses the holder from its tag.
            if (convertView == null) {
                convertView =
                    LayoutInflater.from(getActivity())
                                  .inflate(R.layout.manual_item_group_layout, parent, false);
                holder = new GroupHolder();
                holder.mItemIcon = convertView.findViewById(R.id.manual_item_icon);
                holder.mItemTitle = convertView.findViewById(R.id.manual_item_title);
                holder.mItemStatus = convertView.findViewById(R.id.manual_item_status);
                holder.mView = convertView.findViewById(R.id.group_divider);
                convertView.setTag(holder);
                mPaddingUpdateGroupViewList.add(convertView.findViewById(R.id.manual_detect_layout));
                BorderUiUtils.setViewPadding(convertView);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Recomputed on every bind, because a recycled view may have been the last row before.
            if (groupPosition == mRecordList.size() - 1) {
                holder.mView.setVisibility(View.GONE);
            } else {
                holder.mView.setVisibility(View.VISIBLE);
            }
            // Widths come from onViewCreated: the title is capped at half the screen and the
            // status is at least a third.
            holder.mItemTitle.setMaxWidth(mSubTitleMaxWidth);
            holder.mItemStatus.setMinWidth(mSubTitleMinWidth);
            DetectionRecord record = mRecordList.get(groupPosition);
            String itemName = record.getName();
            // A name with no entry in mItemMap leaves the icon view as it was.
            if (mItemMap.containsKey(itemName)) {
                int imageRes = mItemMap.get(itemName).mDrawableRes;
                holder.mItemIcon.setImageResource(imageRes);
            }
            holder.mItemTitle.setText(record.getTitle());
            updateDetectionStatus(holder.mItemStatus, record.getStatus());
            return convertView;
        }

        // status codes: 0 not started, 2 normal, 3 abnormal, 4 uncompleted
        private void updateDetectionStatus(TextView statusView, int mStatus) {
            // Any other status clears the text and hides the label, so a recycled row shows no old
            // status. Example: status 3 shows the abnormal text in the error style.
            switch (mStatus) {
                case 2:
                    statusView.setText(R.string.manual_initial_normal);
                    statusView.setTextAppearance(getContext(), R.style.self_text_secondary_nomal);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    statusView.setText(R.string.manual_initial_abnormal);
                    statusView.setTextAppearance(getContext(), R.style.self_text_secondary_erro);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    statusView.setTextAppearance(getContext(), R.style.self_text_secondary);
                    statusView.setText(R.string.manual_initial_no);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    statusView.setTextAppearance(getContext(), R.style.self_text_secondary);
                    statusView.setText(R.string.manual_initial_uncomplete);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                default:
                    statusView.setText("");
                    statusView.setVisibility(View.GONE);
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Not requested by the list, because getChildrenCount returns 0 for every group.
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Runs on the looper of the thread that created the fragment and serialises list loading with
     * redraws.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_CONFIG_COMPLETE:
                    // obj is the list placed there by onItemsLoadComplete.
                    List<DetectionRecord> recordList = (List<DetectionRecord>) msg.obj;
                    onLoadComplete(recordList);
                    break;
                case MSG_NOTIFY_CHANGE:
                    // Rebinds every visible row from the current records.
                    mListAdapter.notifyDataSetChanged();
                    break;
                default:
                    Log.i(TAG, "unknown message received : " + msg.what);
            }
        }
    }
}

/*
 * Turns history log records into a RecyclerView list with sub-headers. The constructor splits
 * records by state into a pending group followed by a success group, each led by a header entry,
 * and every other method reads that flattened list. getItemType feeds onCreateViewHolder, which
 * inflates a header layout for type 1 and an item layout for type 0. onBindViewHolder fills
 * headers with a localized state label and items with name, reformatted date and size. Pending
 * items get a feedback button that reports the record to the listener from setMyClickEvent.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.huawei.uikit.hwsubheader.widget.HwSubHeader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 远程诊断历史日志RecyclerView适配器
 */
public class HistoricalLogAdapter extends HwSubHeader.SubHeaderRecyclerAdapter {

    private static final String TAG = "HistoricalLogAdapter";

    /**
     * Returned for positions outside the list; onCreateViewHolder has no layout for it and returns
     * null.
     */
    private static final int ITEM_TYPE_ERROR = -1;
    /**
     * Size base used on releases after O_MR1; BYTE_NUM_VERSION_LOW is the 1024 base used up to and
     * including O_MR1.
     */
    private static final int BYTE_NUM_VERSION_HIGH = 1000;
    private static final int BYTE_NUM_VERSION_LOW = 1024;
    private static final int LIST_SIZE = 10;
    /**
     * Offset from the '.' to just past the second decimal digit, so substring(0, dot + 3) keeps
     * exactly two decimals.
     */
    private static final int NUM_END_INDEX = 3;
    /**
     * Undoes the shift from dropping the '.': two kept decimals mean the parsed number is 100
     * times the real value.
     */
    private static final int BYTE_SWITCH_RATIO = 100;

    private static final String FEEDBACK_PENDING = "pending";
    private static final String FEEDBACK_SUCCESS = "success";
    private static final String FEEDBACK_FAIL = "fail";

    private static final String STRING_SPACE = " ";
    /**
     * Grows by one card on every item bind, including rebinds of recycled holders, so it may hold
     * the same view more than once.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

    /**
     * Flattened display list: an optional pending header plus its records, then an optional
     * success header plus its records; positions index straight into it.
     */
    private List<HistoricalLogInfo> mHistoricalLogInfoLists;

    private static final String DATA_FORMAT_TYPE = "yy/MM/dd HH:mm";

    private Context mContext;

    private MyClickEvent mMyClickEvent;

    /**
     * @param ctx    context
     * @param logLis list of represents the history log
     */
    HistoricalLogAdapter(Context ctx, List<HistoricalLogInfo> logLis) {
        // 通过状态将history分成pending和success两种
        mContext = ctx;
        // Leading entries built from 1 and a state; bindHeaderView reads only the state to pick
        // the header text.
        HistoricalLogInfo pendingF = new HistoricalLogInfo(1, FEEDBACK_PENDING);
        HistoricalLogInfo successF = new HistoricalLogInfo(1, FEEDBACK_SUCCESS);
        List<HistoricalLogInfo> successL = new ArrayList<>(LIST_SIZE);
        List<HistoricalLogInfo> pendingL = new ArrayList<>(LIST_SIZE);
        successL.add(successF);
        pendingL.add(pendingF);
        // Records whose state is neither pending nor success are left out entirely, and getState
        // must not return null here.
        for (HistoricalLogInfo h : logLis) {
            if (h.getState().equals(FEEDBACK_PENDING)) {
                pendingL.add(h);
            }
            if (h.getState().equals(FEEDBACK_SUCCESS)) {
                successL.add(h);
            }
        }
        mHistoricalLogInfoLists = new ArrayList<>(LIST_SIZE);
        // Size 1 means only the header entry was added, so an empty group shows no header at all.
        if (pendingL.size() > 1) {
            mHistoricalLogInfoLists.addAll(pendingL);
        }
        if (successL.size() > 1) {
            mHistoricalLogInfoLists.addAll(successL);
        }
    }

    @Override
    public int getItemType(int position) {
        // 当position有效时才能返回
        if (position >= 0 && position < mHistoricalLogInfoLists.size()) {
            // For example, with one pending and two success records, position 0 and position 2 are
            // the two header entries.
            return mHistoricalLogInfoLists.get(position).getType();
        }
        return ITEM_TYPE_ERROR;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder ,viewType = " + viewType);
        // Type 1 gets the header layout, type 0 the card layout; any other type, including
        // ITEM_TYPE_ERROR, yields null.
        if (viewType == 1) {
            View header = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.his_subheader_header, null, false);
            Log.i(TAG, "onCreateViewHolder header");
            return new HeaderViewHolder(header);
        } else if (viewType == 0) {
            Log.i(TAG, "onCreateViewHolder item");
            View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.historical_log_list_item, null, false);
            return new ItemViewHolder(item);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder \uff0cthe position = " + position);
        // The holder class, fixed by the view type at creation, decides which binder runs for this
        // entry.
        HistoricalLogInfo hi = mHistoricalLogInfoLists.get(position);
        if (holder instanceof HeaderViewHolder) {
            Log.i(TAG, "onBindViewHolder for header");
            bindHeaderView((HeaderViewHolder) holder, hi);
        }
        if (holder instanceof ItemViewHolder) {
            Log.i(TAG, "onBindViewHolder for item");
            bindItemView((ItemViewHolder) holder, hi, position);
        }
    }

    /**
     * 绑定header数据
     */
    private void bindHeaderView(HeaderViewHolder viewHolder, HistoricalLogInfo hi) {
        // An unknown state falls through the switch and leaves the header text empty.
        String stateText = "";
        String state = hi.getState();
        switch (state) {
            case FEEDBACK_PENDING:
                stateText = mContext.getResources()
                    .getString(R.string.rd_state_feedback_log_pending);
                break;
            case FEEDBACK_SUCCESS:
                stateText = mContext.getResources()
                    .getString(R.string.rd_state_feedback_log_succeed);
                break;
            default:
                break;
        }
        // Visibility is set again on every bind because recycled holders keep whatever state they
        // last had.
        viewHolder.logStat.setText(stateText);
        viewHolder.logStat.setVisibility(View.VISIBLE);
        viewHolder.itemView.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定item数据
     *
     * @param viewHolder ItemViewHolder
     * @param hi         HistoricalLogInfo
     * @param pos        item位置
     */
    private void bindItemView(ItemViewHolder viewHolder, HistoricalLogInfo hi, int pos) {
        // 记录需要更新边距的卡片视图
        mMarginsUpdateGroupViewList.add(viewHolder.itemView.findViewById(R.id.item_card));
        // 获取文件名并显示
        viewHolder.logName.setText(hi.getFileName());
        // 获取时间戳和文件大小，调整格式，合并并显示
        String modifyDate = getLocalDate(hi.getDate());
        String fileSize = getLocalSize(hi.getSize());
        StringBuilder dsText = new StringBuilder();
        dsText.append(modifyDate);
        dsText.append(STRING_SPACE);
        dsText.append(fileSize);
        viewHolder.logDateSize.setText(dsText);
        // 设置反馈按钮事件
        if (hi.getState().equals(FEEDBACK_PENDING)) {
            // Button area and spacer are toggled as a pair so a recycled card never shows both.
            viewHolder.spaceArea.setVisibility(View.GONE);
            viewHolder.buttonArea.setVisibility(View.VISIBLE);
            viewHolder.feedbackBn.setVisibility(View.VISIBLE);
            // A new listener per bind replaces the previous one, so a recycled holder never
            // reports a stale position.
            viewHolder.feedbackBn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is the position at bind time; mMyClickEvent is read only when the click
                    // happens.
                    mMyClickEvent.onFeedBackPressed(mHistoricalLogInfoLists.get(pos));
                }
            });
        } else {
            viewHolder.buttonArea.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the spacer's height, so success cards keep their
            // layout without a button.
            viewHolder.spaceArea.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mHistoricalLogInfoLists.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an entry's id changes if the list order changes.
        return position;
    }

    /**
     * @param gmtDate Abbreviation of date, year, month, day, hour, and minute
     */
    private String getLocalDate(String gmtDate) {
        String localDate = "";
        if (TextUtils.isEmpty(gmtDate)) {
            return  localDate;
        }

        // Output uses the device locale's long date with short time; only the input pattern is
        // fixed.
        DateFormat dateFormat = DateFormat
                .getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
        // Input must match DATA_FORMAT_TYPE: two-digit year, month and day separated by '/', then
        // 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat(DATA_FORMAT_TYPE);
        try {
            Date changeDate = sdf.parse(gmtDate);
            localDate = dateFormat.format(changeDate);
            Log.i(TAG, "tagDate : " + localDate);
        } catch (ParseException e) {
            Log.e(TAG, "parse error !");
        }
        return localDate;
    }

    /**
     * @param size 带有计算单位的大小
     */
    private String getLocalSize(String size) {
        long longBytes;
        String num = "";
        String unit = "";
        String sizeString;

        // 获取计算单位并除去，得到数值，将数值转化为以byte为单位的数值，然后转化为合适的大小单位的大小并显示
        if (TextUtils.isEmpty(size)) {
            return "";
        }
        // Only the second decimal is checked as a digit; for "1.50MB" the dot is at 1, num becomes
        // "1.50" and unit "MB". Text before the dot must parse as a long later, or Long.valueOf
        // throws.
        if (size.contains(".") && size.length() >= size.indexOf(".") + NUM_END_INDEX
            && Character.isDigit(size.charAt(size.indexOf('.') + 2))) {
            num = size.substring(0, size.indexOf('.') + NUM_END_INDEX);
            unit = size.substring(size.indexOf('.') + NUM_END_INDEX);
        } else {
            // Strings without a dot or with fewer than two decimals, such as "15MB", are shown
            // unchanged.
            return size;
        }

        // Every string that reaches here has a '.' followed by two more characters. Removing the
        // '.' makes the two decimals part of an integer, so "1.50" becomes 150, which is divided
        // by 100 later. A null or empty size has already returned an empty string above.
        longBytes = toByteString(Long.valueOf(num.replace(".", "")), unit);
        // Formatter.formatFileSize turns the byte count back into a localized size string using
        // the platform's own units.
        sizeString = Formatter.formatFileSize(mContext, longBytes);
        Log.i(TAG, "num : " + size + " size : " + num + " unit : " + unit + " sizeString : " + sizeString);
        return sizeString;
    }

    // 基于OS版本将带单位的size大小转化为以byte为单位的真实大小
    private long toByteString(Long respondSize, String unit) {
        long resultSize;
        int baseByte;
        // OS P以前版本和OS P及以后版本需要使用不同的计算方法
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O_MR1) {
            // With this base, "1.50MB" gives 1024 * 1024 * 150 / 100 = 1572864 bytes; with 1000 it
            // gives 1500000.
            baseByte = BYTE_NUM_VERSION_LOW;
        } else {
            baseByte = BYTE_NUM_VERSION_HIGH;
        }
        Log.i(TAG, "baseByte : " + baseByte);

        // Only the first letter of the unit is compared, case-sensitively, so "kB" or "bytes" fall
        // through and are treated as plain bytes.
        if (unit.startsWith("G")) {
            resultSize = (long) baseByte * baseByte * baseByte * respondSize;
        } else if (unit.startsWith("M")) {
            resultSize = (long) baseByte * baseByte * respondSize;
        } else if (unit.startsWith("K")) {
            resultSize = (long) baseByte * respondSize;
        } else {
            resultSize = respondSize;
        }
        // The division below truncates, so a result of 12345 becomes 123 bytes.
        Log.i(TAG, "resultSize : " + resultSize);
        // 数值中保留了小数点后2位数，除以100还原为实际大小
        return resultSize / BYTE_SWITCH_RATIO;
    }

    @Override
    public View getHeaderViewAsPos(final int gridPosition, Context context) {
        // Always null; headers here come from the header entries in the list, not from this
        // callback.
        return null;
    }

    /**
     * 获取marginsUpdateGroupViewList.
     */
    public List<ViewGroup> getMarginsUpdateGroupViewList() {
        // Returns the live list itself, so the caller sees cards added by later binds.
        return mMarginsUpdateGroupViewList;
    }

    /**
     * 设置 MyClickEvent 的监听事件
     *
     * @param mMyClickEvent 注册MyClickEvent
     */
    void setMyClickEvent(MyClickEvent mMyClickEvent) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.mMyClickEvent = mMyClickEvent;
    }

    /**
     * HeaderViewHolder, used to create HeaderViewHolder
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header label that bindHeaderView fills with the pending or succeeded state text.
         */
        private TextView logStat;

        public HeaderViewHolder(@NonNull View headerView) {
            super(headerView);
            logStat = headerView.findViewById(R.id.log_state);
        }
    }

    /**
     * ItemViewHolder, used to create  ItemViewHolder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cardView;

        private TextView logName;

        private TextView logDateSize;

        private LinearLayout buttonArea;
        private LinearLayout spaceArea;

        private TextView feedbackBn;

        /**
         * Views are looked up once per holder so each bind only sets text and visibility.
         */
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.item_card);
            logName = itemView.findViewById(R.id.log_file_name);
            logDateSize = itemView.findViewById(R.id.dateAndsize);
            buttonArea = itemView.findViewById(R.id.bt_area);
            feedbackBn = itemView.findViewById(R.id.feedback_click);
            spaceArea = itemView.findViewById(R.id.space_area);
        }
    }

    /**
     * MyClickEvent
     */
    public interface MyClickEvent {
        /**
         * 反馈前的按钮事件
         *
         * @param hi 历史日志对象
         */
        void onFeedBackPressed(HistoricalLogInfo hi);
    }
}

/*
 * Builds the XML tree for communication status and call statistic tables, one rowData child of
 * this node per table added. Callers hand over data through the setters and then call the add
 * methods: the two status tables read the StatusItem list, and the call table reads the call
 * statistic list. Column headers are localized strings joined by ";" and stored in a colTitle
 * attribute on the colData node. addTableTitle puts a title attribute on this node itself.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCallCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.StatusItem;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.List;

/**
 * 封装xml文件里面的信息
 *
 */
public class XmlNodeUtil extends XmlNode {
    private static final String TAG = XmlNodeUtil.class.getSimpleName();
    private static final String TAG_ROW_DATA = "rowData";
    private static final String TAG_COL_DATA = "colData";
    private static final String TAG_ITEM = "item";
    private static final String TAG_TITLE = "title";
    private static final String ATTRIBUTE_SIM1 = "SIM1";
    private static final String ATTRIBUTE_SIM2 = "SIM2";
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_STATUS = "status";
    private static final String ATTRIBUTE_NOTICE = "notice";
    private static final String ATTRIBUTE_TAG = "tag";
    private static final String ATTRIBUTE_COL_TITLE = "colTitle";
    private static final String ATTRIBUTE_DETECTITEM = "detectItem";
    private static final String ATTRIBUTE_TOTAL = "totalValue";
    private static final String ATTRIBUTE_ABNORMAL = "abnormalValue";
    private static final String ATTRIBUTE_REGION = "regionInfo";
    private static final String ATTRIBUTE_ORGIN = "orgin";
    private static final String ATTRIBUTE_REV = "rev";
    private static final String ATTRIBUTE_START_DATE = "startDate";
    private static final String ATTRIBUTE_END_DATE = "endDate";
    private static final String ATTRIBUTE_PLATFORM = "platform";
    /**
     * Rows for both status tables. It stays null until setRecords runs, and the add methods call
     * size() on it without a check, so building a status table first throws NullPointerException.
     */
    private List<StatusItem> mRecrods;

    /**
     * Rows for addCallStatisticTable, which has the same need for the setter to run first.
     */
    private List<ChrCallCheck.CallStatisticInfo> mCallRecrods;

    /**
     * Used only to resolve the string resources for titles and headers.
     */
    private Context mContext;
    /**
     * Subscription ids 0 and 1 fill the SIM1 and SIM2 columns. The slot numbers 1 and 2 are only
     * formatted into the header text, so the "slot 1" column shows sub id 0.
     */
    private static final int SUB_ID_0 = 0;
    private static final int SUB_ID_1 = 1;
    private static final int SLOT_ID_1 = 1;
    private static final int SLOT_ID_2 = 2;

    public XmlNodeUtil(String name, Context context) {
        super(name);
        mContext = context;
    }

    /**
     * Keeps the list reference as given, so changes the caller makes to the list before a table is
     * built are seen by that table.
     */
    public void setRecords(List<StatusItem> records) {
        mRecrods = records;
    }

    public void setCallInfoRecords(List<ChrCallCheck.CallStatisticInfo> callRecords) {
        mCallRecrods = callRecords;
    }

    /**
     * 设置表的Title 属性
     */
    public void addTableTitle() {
        addAttribute(TAG_TITLE, mContext.getString(R.string.devices_status_showing));
    }

    /**
     * The three headers follow the attribute order of each item: name, status, notice.
     */
    private String getSimLessTableTitle() {
        return mContext.getString(R.string.status_name) + ";" +
            mContext.getString(R.string.current_status) + ";" +
            mContext.getString(R.string.table_notice);
    }

    /**
     * Four headers: name, sim_index_status formatted with 1, then with 2, then notice, giving the
     * columns name, SIM1, SIM2 and notice.
     */
    private String getSimRelateTableTitle() {
        return mContext.getString(R.string.status_name) + ";" +
            mContext.getString(R.string.sim_index_status, SLOT_ID_1) + ";" +
            mContext.getString(R.string.sim_index_status, SLOT_ID_2) + ";" +
            mContext.getString(R.string.table_notice);
    }

    /**
     * 设置设备信息表，设备状态
     */
    public void addSimlessTable() {
        XmlNode colData = new XmlNode(TAG_COL_DATA);
        colData.addAttribute(ATTRIBUTE_COL_TITLE, getSimLessTableTitle());
        int count = mRecrods.size();
        for (int index = 0; index < count; index++) {
            StatusItem item = mRecrods.get(index);
            // A record with a null name, result or notice is logged and left out, so the table can
            // have fewer items than records. An empty list still adds an empty colData.
            if (item.getStatusNameString() != null
                && item.getStatusResult() != null
                && item.getStatusNotice() != null) {
                XmlNode child = new XmlNode(TAG_ITEM);
                child.addAttribute(ATTRIBUTE_NAME, item.getStatusNameString());
                child.addAttribute(ATTRIBUTE_STATUS, item.getStatusResult());
                child.addAttribute(ATTRIBUTE_NOTICE, item.getStatusNotice());
                // The tag attribute is written as an empty string on every item.
                child.addAttribute(ATTRIBUTE_TAG, "");
                Log.i(TAG, child.toString());
                colData.addChild(child);
            } else {
                Log.i(TAG, "record null");
            }
        }
        // Wrapping colData in rowData makes each call add one table. Calling the method twice adds
        // two tables.
        XmlNode rowData = new XmlNode(TAG_ROW_DATA);
        rowData.addChild(colData);
        addChild(rowData);

    }

    /**
     * 设置设备状态，sim槽的信息
     */
    public void addSimRelateTable() {
        XmlNode colData = new XmlNode(TAG_COL_DATA);
        colData.addAttribute(ATTRIBUTE_COL_TITLE, getSimRelateTableTitle());
        int size = mRecrods.size();
        for (int index = 0; index < size; index++) {
            StatusItem item = mRecrods.get(index);
            // Unlike the sim-less table, no record is filtered out here.
            XmlNode child = new XmlNode(TAG_ITEM);
            child.addAttribute(ATTRIBUTE_NAME, item.getStatusNameString());
            child.addAttribute(ATTRIBUTE_SIM1, item.getSimStatusResult(SUB_ID_0));
            child.addAttribute(ATTRIBUTE_SIM2, item.getSimStatusResult(SUB_ID_1));
            child.addAttribute(ATTRIBUTE_NOTICE, item.getStatusNotice());
            child.addAttribute(ATTRIBUTE_TAG, "");
            colData.addChild(child);
            Log.i(TAG, item.toString());
        }
        XmlNode rowData = new XmlNode(TAG_ROW_DATA);
        rowData.addChild(colData);
        addChild(rowData);
    }

    /**
     * 设置通话统计信息表
     */
    public void addCallStatisticTable(String startDate, String endDate) {
        // Items go straight under rowData with no colData or colTitle. The date range and the chip
        // type are attributes of the row.
        XmlNode rowData = new XmlNode(TAG_ROW_DATA);
        rowData.addAttribute(ATTRIBUTE_START_DATE, startDate);
        rowData.addAttribute(ATTRIBUTE_END_DATE, endDate);
        rowData.addAttribute(ATTRIBUTE_PLATFORM, PlatformUtils.getChipType());
        int size = mCallRecrods.size();
        for (int index = 0; index < size; index++) {
            ChrCallCheck.CallStatisticInfo item = mCallRecrods.get(index);
            XmlNode child = new XmlNode(TAG_ITEM);
            child.addAttribute(ATTRIBUTE_DETECTITEM, item.getDetectItem());
            child.addAttribute(ATTRIBUTE_ABNORMAL, item.getAbnormalNum());
            child.addAttribute(ATTRIBUTE_TOTAL, item.getTotalNum());
            child.addAttribute(ATTRIBUTE_REGION, item.getRegionInfo());
            child.addAttribute(ATTRIBUTE_ORGIN, item.getOrgin());
            // rev is always written empty.
            child.addAttribute(ATTRIBUTE_REV, "");
            rowData.addChild(child);
        }
        addChild(rowData);
    }

    public void setTips() {
    }

    private String getText(int src) {
        return mContext.getString(src);
    }
}

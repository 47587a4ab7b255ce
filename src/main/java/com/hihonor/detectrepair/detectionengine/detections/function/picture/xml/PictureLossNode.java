/*
 * Builds an XML node for a picture-loss history report from a list of lost-file records, taking
 * all visible text from the string resources of the given Context. adapt() sets a title attribute,
 * appends a fixed tips subtree of three tip items, then calls adaptRowData() to append a
 * rowData/colData table with one item child per record. Tips are always added before rowData, so
 * anything reading children in order sees the tips first. Each table item is filled by small
 * helpers that turn a record's package name, delete time and file type into display strings.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture.xml;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.PictureLostRecord;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PictureLossNode extends XmlNode {
    private static final String TAG = "PictureLossNode";

    private static final String TAG_TITLE = "title";
    private static final String TAG_TIPS = "tips";
    private static final String TAG_TIP_ITEM = "tipItem";
    private static final String TAG_TIP_ITEM_DETAIL = "tipItemDetail";
    private static final String TAG_ROW_DATA = "rowData";
    private static final String TAG_COL_DATA = "colData";
    private static final String TAG_ITEM = "item";

    private static final String ATTRIBUTE_TITLE = "title";
    private static final String ATTRIBUTE_DESCRIBE = "descripe";
    private static final String ATTRIBUTE_DETAIL = "detail";
    private static final String ATTRIBUTE_TIME = "time";
    private static final String ATTRIBUTE_TYPE = "type";
    private static final String ATTRIBUTE_FILE_TYPE = "fileType";
    private static final String ATTRIBUTE_APPLY = "apply";
    private static final String ATTRIBUTE_COL_TITLE = "colTitle";

    /**
     * Every getText call reads resources through this Context, so it must be non-null before
     * adapt() runs.
     */
    private Context mContext;
    /**
     * The table rows follow this list's order; the list is only read here and must be non-null
     * when adapt() runs.
     */
    private List<PictureLostRecord> mRecrods;

    /**
     * PictureLossNode
     *
     * @param tag tag
     * @param context mContext
     * @param records record
     */
    public PictureLossNode(String tag, Context context, List<PictureLostRecord> records) {
        super(tag);
        mContext = context;
        mRecrods = records;
    }

    @Override
    public void adapt() {
        addAttribute(ATTRIBUTE_TITLE,
                getText(R.string.pic_lost_history));

        // The first tip item gets three detail children, while the second and third tips carry
        // only a title and a description.
        XmlNode itemA = new XmlNode(TAG_TIP_ITEM);
        itemA.addAttribute(ATTRIBUTE_TITLE, getText(R.string.pic_lost_type_a));
        itemA.addAttribute(ATTRIBUTE_DESCRIBE,
                getText(R.string.pic_lost_type_a_describe));
        XmlNode itemDetailA01 = new XmlNode(TAG_TIP_ITEM_DETAIL);
        itemDetailA01.addAttribute(ATTRIBUTE_DETAIL,
                getText(R.string.pic_lost_type_a_detail_1));
        itemA.addChild(itemDetailA01);

        XmlNode itemDetailA02 = new XmlNode(TAG_TIP_ITEM_DETAIL);
        itemDetailA02.addAttribute(ATTRIBUTE_DETAIL,
                getText(R.string.pic_lost_type_a_detail_2));
        itemA.addChild(itemDetailA02);

        XmlNode itemDetailA03 = new XmlNode(TAG_TIP_ITEM_DETAIL);
        itemDetailA03.addAttribute(ATTRIBUTE_DETAIL,
                getText(R.string.pic_lost_type_a_detail_3));
        itemA.addChild(itemDetailA03);

        XmlNode tips = new XmlNode(TAG_TIPS);
        tips.addChild(itemA);

        XmlNode itemB = new XmlNode(TAG_TIP_ITEM);
        itemB.addAttribute(ATTRIBUTE_TITLE,
                getText(R.string.pic_lost_type_b));
        itemB.addAttribute(ATTRIBUTE_DESCRIBE,
                getText(R.string.pic_lost_type_b_describe));
        tips.addChild(itemB);

        XmlNode itemC = new XmlNode(TAG_TIP_ITEM);
        itemC.addAttribute(ATTRIBUTE_TITLE,
                getText(R.string.pic_lost_type_c));
        itemC.addAttribute(ATTRIBUTE_DESCRIBE,
                getText(R.string.pic_lost_type_c_describe));
        tips.addChild(itemC);
        this.addChild(tips);

        adaptRowData();
    }

    private void adaptRowData() {
        XmlNode cloData = new XmlNode(TAG_COL_DATA);
        cloData.addAttribute(ATTRIBUTE_COL_TITLE,
                getText(R.string.pic_lost_table_header));
        // Only the newest 500 records are written, in their original order: with 620 records
        // startIndex becomes 120 and indices 120 to 619 are emitted, and with 500 or fewer every
        // record is emitted.
        int size = mRecrods.size();
        int startIndex = 0;
        // Limited to 500
        if (size > 500) {
            startIndex = size - 500;
        }
        for (int index = startIndex; index < size; index++) {
            PictureLostRecord record = mRecrods.get(index);
            XmlNode item = new XmlNode(TAG_ITEM);
            item.addAttribute(ATTRIBUTE_TIME, getTimeStr(record));
            item.addAttribute(ATTRIBUTE_TYPE, getType(record));
            item.addAttribute(ATTRIBUTE_FILE_TYPE, getFileType(record));
            item.addAttribute(ATTRIBUTE_APPLY, getApply(record));
            cloData.addChild(item);
        }
        XmlNode rowData = new XmlNode(TAG_ROW_DATA);
        rowData.addChild(cloData);
        this.addChild(rowData);
    }

    /**
     * Classifies by exact package name. The three listed names give the type A short label and the
     * literal "rm" gives type C. Anything else gives type B, including null, because equals is
     * called on the constant.
     */
    private String getType(PictureLostRecord record) {
        String fullPkgName = record.getFullPackageName();
        if ("com.hihonor.photos".equals(fullPkgName)
                || "com.android.gallery3d".equals(fullPkgName)
                || "com.huawei.hidisk".equals(fullPkgName)) {
            return getText(R.string.pic_lost_type_a_short);
        } else if ("rm".equals(fullPkgName)) {
            return getText(R.string.pic_lost_type_c_short);
        } else {
            return getText(R.string.pic_lost_type_b_short);
        }
    }

    /**
     * For "rm" records the apply column shows "rm" itself instead of an app name; otherwise the
     * record's app name is used as is.
     */
    private String getApply(PictureLostRecord record) {
        if ("rm".equals(record.getFullPackageName())) {
            return "rm";
        }
        return record.getAppName();
    }

    private String getTimeStr(PictureLostRecord record) {
        // The delete time is stored in seconds and is scaled to milliseconds, so a value of 60
        // becomes 60000 ms; the multiplication uses long arithmetic.
        long millisecons = record.getDeleteTime() * 1000L;
        // SimpleDateFormat uses the device's default time zone and locale, so the same record can
        // print differently on differently configured devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date startDate = new Date();
        startDate.setTime(millisecons);
        return sdf.format(startDate);
    }

    /**
     * Codes 1 and 2 map to their resource strings, and any other code leaves the column empty
     * instead of failing.
     */
    private String getFileType(PictureLostRecord record) {
        switch (record.getFileType()) {
            case 1:
                return getText(R.string.pic_lost_file_type_pic);
            case 2:
                return getText(R.string.pic_lost_file_type_video);
            default:
                return "";
        }
    }

    private String getText(int resId) {
        return mContext.getString(resId);
    }
}

/*
 * Top-level container for a chart that spans several days: a list of DayData in date order plus
 * display settings filled in by the processor's subclasses. initData creates one DayData per day,
 * and AbstractDataProcessor looks days up by date string with findByDayStr to file records.
 * serial() hands the whole object to a static writer shared by every instance and returns null
 * while none is set.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SomeDaysData extends SerializableChartData {
    private static final int CAPACITY_SIZE = 50;

    private String mTitle;
    private String mHorizontalLabel;
    private String mLabel;
    private String mHorizontalTitle;
    private int mStandLine;
    private boolean mIsRoundFlag;
    private String mVerticalTitle;
    private String mSubTitle;
    /**
     * The list is null until the first addData call; findByDayStr handles that case, but callers
     * of getDayDataList receive null.
     */
    private List<DayData> mDayDataList;
    private boolean mIsTips;
    private String mType;
    private String mLegend;

    /**
     * This writer is static; AbstractDataProcessor.process sets it before calling initData.
     */
    private static SerialWriterInterface sWriter;

    public SomeDaysData(Context context) {
        super(context);
    }

    public void initData(int days) {
        // Counts down so the list runs from the oldest date to the date for 0 days ago; with days
        // = 3 it calls getDaysAgo with 2, 1 and then 0. Zero or negative days add nothing and
        // leave the list null.
        for (int i = days - 1; i >= 0; i--) {
            DayData dayData = new DayData(mContext);
            // Dates use yyyy/MM/dd so they equal the day strings that process() cuts from each
            // record's time.
            dayData.setDate(DateUtil.getDaysAgo(i, "yyyy/MM/dd"));
            addData(dayData);
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getHorizontalLabel() {
        return mHorizontalLabel;
    }

    public void setHorizontalLabel(String horizontalLabel) {
        mHorizontalLabel = horizontalLabel;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public int getStandLine() {
        return mStandLine;
    }

    public void setStandLine(int standLine) {
        mStandLine = standLine;
    }

    public boolean isRoundFlag() {
        return mIsRoundFlag;
    }

    public void setRoundFlag(boolean roundFlag) {
        mIsRoundFlag = roundFlag;
    }

    public String getVerticalTitle() {
        return mVerticalTitle;
    }

    public void setVerticalTitle(String verticalTitle) {
        mVerticalTitle = verticalTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public boolean isTips() {
        return mIsTips;
    }

    public void setTips(boolean tips) {
        mIsTips = tips;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getLegend() {
        return mLegend;
    }

    public void setLegend(String legend) {
        mLegend = legend;
    }

    public List<DayData> getDayDataList() {
        return mDayDataList;
    }

    public String getHorizontalTitle() {
        return mHorizontalTitle;
    }

    public void setHorizontalTitle(String horizontalTitle) {
        mHorizontalTitle = horizontalTitle;
    }


    /**
     * Matches the date string exactly and returns the first equal entry; an empty or null list
     * gives an empty Optional. str must not be null, since equals is called on it.
     */
    public Optional<DayData> findByDayStr(String str) {
        if (mDayDataList == null || mDayDataList.isEmpty()) {
            return Optional.empty();
        }
        for (DayData item : mDayDataList) {
            if (str.equals(item.getDate())) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }

    /**
     * Appends without checking for a duplicate date, in which case findByDayStr only ever returns
     * the first entry.
     */
    public void addData(DayData item) {
        if (mDayDataList == null) {
            mDayDataList = new ArrayList<>(CAPACITY_SIZE);
        }
        mDayDataList.add(item);
    }

    @Override
    public Object serial() {
        if (sWriter == null) {
            return null;
        }
        return sWriter.serial(this);
    }

    public static void setWriter(SerialWriterInterface writer) {
        sWriter = writer;
    }
}

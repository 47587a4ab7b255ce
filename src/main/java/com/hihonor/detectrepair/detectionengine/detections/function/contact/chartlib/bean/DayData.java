/*
 * Holds one day of chart data: its date string, display settings that the processor's subclasses
 * fill in, and 24 HourData slots numbered 1 to 24 that are created up front. addData files a
 * record into the slot with the matching hour and keeps a total for the day. serial() hands the
 * object to a writer shared by every DayData.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

import java.util.ArrayList;
import java.util.List;

public class DayData extends SerializableChartData {
    private static final int CAPACITY_SIZE = 24;

    private String mDate;
    private String mData;
    private String mTitle;
    private String mHorizontalLabel;
    private String mLabel;
    private String mHorizontalTitle;
    private int mStandLine;
    private boolean mIsRoundFlag;
    private String mVerticalTitle;
    private String mSubTitle;
    private List<HourData> mHourDataList = new ArrayList<>(CAPACITY_SIZE);
    /**
     * This is the number of records added through addData across all hours; setCount can overwrite
     * it.
     */
    private int mCount;
    private boolean mIsTips;
    private String mType;
    private String mLegend;
    /**
     * The writer is static, so one writer serializes every DayData; AbstractDataProcessor.process
     * sets it.
     */
    private static SerialWriterInterface sWriter;

    public DayData(Context context) {
        super(context);
        // The constructor fills exactly 24 slots, in hour order from 1 to 24.
        for (int i = 1; i <= 24; i++) {
            HourData hourData = new HourData(context);
            hourData.setHour(i);
            mHourDataList.add(hourData);
        }
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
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

    public String getHorizontalTitle() {
        return mHorizontalTitle;
    }

    public void setHorizontalTitle(String horizontalTitle) {
        mHorizontalTitle = horizontalTitle;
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

    public List<HourData> getHourDataList() {
        return mHourDataList;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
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

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    private void incCount() {
        mCount++;
    }

    /**
     * Searches the slots linearly. On a match it raises that slot's count, stores the record and
     * raises the day total, so the slot and day counts move together. An hour outside 1 to 24
     * matches nothing and the record is dropped without notice.
     */
    public void addData(int hour, TimingRecord item) {
        for (HourData hourData : mHourDataList) {
            // getHour returns an Integer, and comparing it with the int hour unboxes it, so this
            // compares values.
            if (hourData.getHour() == hour) {
                hourData.incCount();
                hourData.getRecordList().add(item);
                incCount();
                return;
            }
        }
    }

    @Override
    public Object serial() {
        // Returns null until setWriter has been called with a non-null writer.
        if (sWriter == null) {
            return null;
        }
        return sWriter.serial(this);
    }

    public static void setWriter(SerialWriterInterface writer) {
        sWriter = writer;
    }
}

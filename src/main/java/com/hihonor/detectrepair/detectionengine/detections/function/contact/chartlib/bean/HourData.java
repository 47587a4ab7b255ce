/*
 * Represents one hour slot of a day: the records filed into it, their count, and a rank list that
 * the static RankCreator fills. DayData.addData appends records and counts. makeRankList and
 * serial delegate to a static creator and writer shared by every HourData, and they do nothing or
 * return null while those are unset.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

import java.util.ArrayList;
import java.util.List;

public class HourData extends SerializableChartData {
    private static final int CAPACITY_SIZE = 50;

    private List<RankInfo> mRankList = new ArrayList<>(CAPACITY_SIZE);
    private List<TimingRecord> mRecordList = new ArrayList<>(CAPACITY_SIZE);
    /**
     * The hour stays -1 until the DayData constructor assigns a value from 1 to 24.
     */
    private int mHour = -1;
    /**
     * DayData.addData keeps this equal to the size of mRecordList; setCount can change it
     * independently.
     */
    private int mCount;

    private static RankCreator sCreator;
    private static SerialWriterInterface sWriter;

    public static void setCreator(RankCreator creator) {
        sCreator = creator;
    }

    public HourData(Context context) {
        super(context);
    }

    public List<TimingRecord> getRecordList() {
        return mRecordList;
    }

    public Integer getHour() {
        return mHour;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public List<RankInfo> getRankList() {
        return mRankList;
    }

    public void incCount() {
        mCount++;
    }

    public void makeRankList() {
        if (sCreator != null) {
            sCreator.create(this);
        }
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

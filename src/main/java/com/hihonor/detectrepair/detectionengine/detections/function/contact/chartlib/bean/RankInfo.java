/*
 * A plain holder for one rank entry that has no serial format of its own. serial hands the whole
 * entry to whatever SerialWriterInterface was set last, so the output reflects the field values at
 * the moment serial is called.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

/**
 * One entry of an hour's rank list: its place, title, name and count.
 */
public class RankInfo extends SerializableChartData {
    private int mRankIndex;
    private String mTitle;
    private String mName;
    private int mCount;
    /**
     * Null until setWriter is called; a later setWriter call replaces the earlier writer.
     */
    private SerialWriterInterface mWriter;

    public RankInfo(Context context) {
        super(context);
    }

    public int getRankIndex() {
        return mRankIndex;
    }

    public void setRankIndex(int rankIndex) {
        mRankIndex = rankIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setWriter(SerialWriterInterface writer) {
        mWriter = writer;
    }

    /**
     * Serialize through the writer set on this entry; without one there is nothing to write.
     *
     * @return the serialized entry, or null
     */
    @Override
    public Object serial() {
        if (mWriter == null) {
            return null;
        }
        // The writer reads this entry's current fields, so setter calls made after setWriter still
        // show in the result.
        return mWriter.serial(this);
    }
}

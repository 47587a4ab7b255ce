/*
 * Holds the fields of one historical log entry: file name, date and size as strings, an int type
 * and a string state, all set and read through plain accessors.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.been;

public class HistoricalLogInfo {
    private String mFileName;

    private String mDate;

    private String mSize;

    private int mType = 0;

    private String mState;

    public HistoricalLogInfo(int type, String state) {
        mType = type;
        mState = state;
    }

    /**
     * The no-argument form gives type 0 and an empty state, and leaves name, date and size null.
     */
    public HistoricalLogInfo() {
        this(0, "");
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}

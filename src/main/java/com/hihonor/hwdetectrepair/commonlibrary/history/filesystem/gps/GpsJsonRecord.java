/*
 * Holds the fields of one entry from a GPS JSON file's CN0_day array: a CN0 value array, a month,
 * a day and a time. Missing numeric keys read as 0 through optInt, and a missing array stays null.
 * A null object leaves every field at its default. The two public key names are used by
 * HandleGpsJsonRecord to read the top-level object.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.filesystem.gps;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地 GPS .json 数据记录
 *
 */
class GpsJsonRecord {
    private static final String TIME = "mTime";
    private static final String MONTH = "mMonth";
    /**
     * The day is read from the key "data", not from a key named after the day.
     */
    private static final String DAY = "data";
    private static final String CN0 = "mCn0";
    public static final String GPS_REQ_CNT = "GpsReqCnt";
    public static final String CN0_DAY = "CN0_day";
    private static final String SPEED = "speed";

    private int mDay = 0;
    private int mMonth = 0;
    private int mTime = 0;
    private JSONArray mCn0 = null;

    GpsJsonRecord(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        mCn0 = jsonObject.optJSONArray(CN0);
        mDay = jsonObject.optInt(DAY);
        mMonth = jsonObject.optInt(MONTH);
        mTime = jsonObject.optInt(TIME);
    }

    public JSONArray getCn0() {
        return mCn0;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int mDay) {
        this.mDay = mDay;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int mTime) {
        this.mTime = mTime;
    }
}

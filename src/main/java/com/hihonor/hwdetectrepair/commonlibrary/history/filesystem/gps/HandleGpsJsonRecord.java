/*
 * Parses the GPS JSON files once, when the singleton is created. It sums the request counts and
 * builds one chart entry per day, holding the highest CN0 value seen, from the lines that
 * ObtainGps returns. Each line is parsed as a JSON object: its GpsReqCnt is added to the usage
 * total, and each entry of its CN0_day array goes through handleGpsChartInfo. That method uses the
 * shared mMonth and mDay fields to decide whether an entry extends the current day or starts a new
 * one. The collected days are then sorted newest first and cut to ten.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.filesystem.gps;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * gps .json 内具体记录信息读取类
 *
 */
public class HandleGpsJsonRecord {
    private static final String TAG = "HandleGpsJsonRecord";
    private static final String STRING_TEMP = "/";
    private static final int INDEX_TWO = 2;
    private static final int INDEX_TEN = 10;
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Records whose time is below 180 are ignored; the unit is whatever the files store.
     */
    private static final int USE_TIME_MIN = 3 * 60;
    private static final int INDEX_ERROR_CODE = -1;
    private static volatile HandleGpsJsonRecord sHandleGpsJsonRecord = null;
    /**
     * mMonth and mDay hold the date of the last appended chart entry. They persist across lines
     * and files, so same-day merging crosses file boundaries.
     */
    private int mMonth = 0;
    private int mDay = 0;
    private int mUseTotalDays = 0;
    private int mUseTotalTimes = 0;
    private int mMaxGpsCn0 = 0;
    private List<GpsJsonInfo.GpsChartInfo> mGpsChartInfoList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * All parsing happens here, so the values never change after the first getInstance call.
     */
    private HandleGpsJsonRecord() {
        handleGpsJsonRecord();
    }

    public int getUseTotalDays() {
        return mUseTotalDays;
    }

    public int getUseTotalTimes() {
        return mUseTotalTimes;
    }

    public int getMaxGpsCn0() {
        return mMaxGpsCn0;
    }

    public List<GpsJsonInfo.GpsChartInfo> getGpsChartInfoList() {
        return mGpsChartInfoList;
    }

    /**
     * 单例模式
     *
     * @return 单例实例
     */
    public static HandleGpsJsonRecord getInstance() {
        if (sHandleGpsJsonRecord == null) {
            synchronized (HandleGpsJsonRecord.class) {
                if (sHandleGpsJsonRecord == null) {
                    sHandleGpsJsonRecord = new HandleGpsJsonRecord();
                }
            }
        }
        return sHandleGpsJsonRecord;
    }

    /**
     * 读取 gps json 里面的数据
     */
    private void handleGpsJsonRecord() {
        List<String> gpsContentList = ObtainGps.getContentFromFileList();
        if (NullUtil.isNull(gpsContentList)) {
            return;
        }
        List<GpsJsonInfo.GpsChartInfo> fileChartInfoList = new ArrayList<>(INIT_LIST_SIZE);

        for (String gpsContent : gpsContentList) {
            try {
                JSONObject jsonObject = new JSONObject(gpsContent);
                // Every parsed line adds its count, even lines without a CN0_day array; a missing
                // key adds 0.
                mUseTotalTimes += jsonObject.optLong(GpsJsonRecord.GPS_REQ_CNT);
                JSONArray chartJsonArray = jsonObject.optJSONArray(GpsJsonRecord.CN0_DAY);
                if (chartJsonArray == null) {
                    continue;
                }
                handleGpsChartJsonArray(chartJsonArray, fileChartInfoList);
            } catch (JSONException e) {
                Log.e(TAG, "[getGpsInfoTxtList] JSONException");
            }
        }

        mGpsChartInfoList = getTenDaysList(fileChartInfoList);
    }

    /**
     * 读取每天 gps 数据集合
     *
     * @param chartJsonArray 每天记录
     */
    private void handleGpsChartJsonArray(JSONArray chartJsonArray, List<GpsJsonInfo.GpsChartInfo> chartInfoList)
            throws JSONException {
        for (int index = 0, length = chartJsonArray.length(); index < length; index++) {
            JSONObject chartObject = chartJsonArray.optJSONObject(index);
            if (chartObject != null) {
                // 取出每条 gps 记录
                handleGpsChartInfo(chartObject, chartInfoList);
            }
        }
    }

    /**
     * 封装每条 gps 信号检查记录
     *
     * @param chartObject    gps 信号检查记录
     * @param chartInfoList 获取的 gps 记录集合
     */
    private void handleGpsChartInfo(JSONObject chartObject, List<GpsJsonInfo.GpsChartInfo> chartInfoList)
            throws JSONException {
        if (chartObject == null) {
            return;
        }
        GpsJsonRecord jsonRecord = new GpsJsonRecord(chartObject);
        JSONArray jsonArray = jsonRecord.getCn0();
        if (jsonArray == null) {
            return;
        }

        // 为多弧段报数需要存储的数据赋值
        if (jsonRecord.getTime() < USE_TIME_MIN || (jsonArray.optInt(0) <= 0 && jsonArray.optInt(1) <= 0 && jsonArray
                .optInt(INDEX_TWO) <= 0)) {
            return;
        }
        // 此处应只存储每条记录的多弧段最高值
        mMaxGpsCn0 = jsonArray.optInt(0);
        if (jsonArray.optInt(1) > mMaxGpsCn0) {
            mMaxGpsCn0 = jsonArray.optInt(1);
        }

        if (jsonArray.optInt(INDEX_TWO) > mMaxGpsCn0) {
            mMaxGpsCn0 = jsonArray.optInt(INDEX_TWO);
        }
        // 新建一个用来存放指定日期之内的最高值的对象 只存一天的最高值
        int maxValue = mMaxGpsCn0;
        GpsJsonInfo.GpsChartInfo chartInfo = new GpsJsonInfo.GpsChartInfo();
        // Only the last list element is checked. A date that comes back after a different date
        // therefore gets a second entry and counts again in mUseTotalDays.
        if (mMonth == jsonRecord.getMonth() && mDay == jsonRecord.getDay()) {
            // This can only happen when the entry's date equals the starting 0/0, because every
            // other path that sets the date also appends; the entry is then dropped.
            if (NullUtil.isNull(chartInfoList)) {
                return;
            }
            int lastIndex = chartInfoList.size() - 1;
            GpsJsonInfo.GpsChartInfo lastChartInfo = chartInfoList.get(lastIndex);
            if (lastChartInfo == null) {
                return;
            }
            // 同一天 list 中保存最高值
            if (maxValue > lastChartInfo.getMaxCn0()) {
                chartInfo.setDay(jsonRecord.getDay());
                chartInfo.setMonth(jsonRecord.getMonth());
                chartInfo.setMaxCn0(maxValue);
                chartInfo.setDate(jsonRecord.getMonth() + STRING_TEMP + jsonRecord.getDay());
                chartInfoList.remove(lastIndex);
                chartInfoList.add(chartInfo);
            }
        } else {
            // 如果日期发生变动,也就是新的一天的数据,放入新的列表中
            mUseTotalDays++;
            mMonth = jsonRecord.getMonth();
            mDay = jsonRecord.getDay();
            chartInfo.setDay(mDay);
            chartInfo.setMonth(mMonth);
            chartInfo.setMaxCn0(maxValue);
            chartInfo.setDate(mMonth + STRING_TEMP + mDay);
            chartInfoList.add(chartInfo);
        }
    }

    /**
     * 将文件列表中近十天的数据放入集合中
     *
     * @param chartInfoList 近十天的列表
     */
    private List<GpsJsonInfo.GpsChartInfo> getTenDaysList(List<GpsJsonInfo.GpsChartInfo> chartInfoList) {
        List<GpsJsonInfo.GpsChartInfo> tenDaysInfoList = new ArrayList<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(chartInfoList)) {
            return tenDaysInfoList;
        }
        // 按月日降序排列
        Collections.sort(chartInfoList, new DateComparator());
        for (GpsJsonInfo.GpsChartInfo chartInfo : chartInfoList) {
            // 放入近十天的 GpsJson
            tenDaysInfoList.add(chartInfo);
            // Stops at ten entries; fewer days give a shorter list.
            if (tenDaysInfoList.size() >= INDEX_TEN) {
                break;
            }
        }
        return tenDaysInfoList;
    }

    /**
     * 按月日降序排列
     */
    private class DateComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            if (obj1 instanceof GpsJsonInfo.GpsChartInfo && obj2 instanceof GpsJsonInfo.GpsChartInfo) {
                GpsJsonInfo.GpsChartInfo chart1 = (GpsJsonInfo.GpsChartInfo) obj1;
                GpsJsonInfo.GpsChartInfo chart2 = (GpsJsonInfo.GpsChartInfo) obj2;
                // Returns -1 when chart1 is later, so later dates come first. With no year
                // involved, December sorts ahead of January. Objects that are not chart entries
                // also compare as -1.
                if (chart2.getMonth() < chart1.getMonth()) {
                    return INDEX_ERROR_CODE;
                } else if (chart2.getMonth() > chart1.getMonth()) {
                    return 1;
                } else {
                    if (chart2.getDay() > chart1.getDay()) {
                        return 1;
                    } else if (chart2.getDay() < chart1.getDay()) {
                        return INDEX_ERROR_CODE;
                    } else {
                        return 0;
                    }
                }
            }
            return INDEX_ERROR_CODE;
        }
    }
}

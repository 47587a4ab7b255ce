/*
 * Turns a DayData into an "ItemChild" chart. Titles, labels and the stand line are copied from the
 * data. Then one point per hour of the day is added to a single ChartItem. Every hour with a
 * positive count also contributes a sub-chart, built by that HourData's own serial(). Hours 1 to
 * 23 are labelled with their number and hour 24 is labelled "0". Any input that is not a DayData
 * yields null.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.consts.ChartConstants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * DaySerialWriter  处理DayData的序列化
 *
 */
public class DaySerialWriter implements SerialWriterInterface {
    private static final String TAG = DaySerialWriter.class.getName();

    private static final int MIN_START_COUNT = 0;

    @Override
    public Object serial(SerializableChartData dataChart) {
        if (!(dataChart instanceof DayData)) {
            return null;
        }
        DayData data = (DayData) dataChart;
        DdtChartOther chartOther = new DdtChartOther("ItemChild");
        String subTitle = data.getSubTitle();
        chartOther.setCommonData(data.getLabel(), data.getTitle(), data.getHorizontalTitle(), data.getVerticalTitle(),
            String.valueOf(data.getStandLine()));
        chartOther.setSubTitleAndRoundFlag(subTitle, String.valueOf(data.isRoundFlag()));
        DdtChartOther.ChartItem itemData = new DdtChartOther.ChartItem();
        itemData.setData("legend", data.getVerticalTitle())
            .setData("type", data.getType())
            .setData("tips", String.valueOf(data.isTips()));
        chartOther.addCommonxLabel(data.getHorizontalLabel());
        final List<HourData> hourDataList = data.getHourDataList();
        // 横坐标是从1-24   竖坐标是从0到N
        for (int i = 1; i <= ChartConstants.HOUR_24; i++) {
            // Hour i reads slot i-1, so the list must hold at least 24 entries or get throws
            // IndexOutOfBoundsException; a null entry is treated as count 0.
            final HourData hourData = hourDataList.get(i - 1);
            int count = NullUtil.isNull(hourData) ? MIN_START_COUNT : hourData.getCount();
            // Counts below CONTACT_LOSS_THRESHOLD get status 0 and the rest get 3: a count of 1
            // gives 0, a count of 2 gives 3.
            int status = count < ChartConstants.CONTACT_LOSS_THRESHOLD ? 0 : 3;
            if (hourData != null && count > MIN_START_COUNT) {
                // 生成二级图标
                addSubChart(chartOther, hourData);
            }
            // Hours with count 0 add no point at all rather than a zero bar; at i = 24 with count
            // 5 the point is x 24, label "0", value "5", and the loop ends.
            if (i != ChartConstants.HOUR_24) {
                if (count > 0) {
                    itemData.addItemData(i, i + "", status, count + "");
                }
            } else {  // 最后加上0
                if (count > 0) {
                    itemData.addItemData(i, "0", status, count + "");
                }
                break; // 循环结束
            }
        }
        chartOther.addItemDataList(itemData);
        return chartOther;
    }

    /**
     * A null or non-DdtChartOther result from the hour's serial() is dropped without adding
     * anything.
     */
    private void addSubChart(DdtChartOther chartOther, HourData hourData) {
        Object dataObject = hourData.serial();
        if (dataObject == null) {
            return;
        }
        if (dataObject instanceof DdtChartOther) {
            DdtChartOther subChart = (DdtChartOther) dataObject;
            if (!NullUtil.isNull(subChart)) {
                chartOther.addSubChart(subChart);
            }
        }
    }
}

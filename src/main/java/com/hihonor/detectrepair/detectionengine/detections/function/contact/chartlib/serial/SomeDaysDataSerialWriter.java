/*
 * Turns a SomeDaysData spanning several days into an "ItemParent" chart. Titles, labels and legend
 * are copied over, and one point per dated day is added to a single ChartItem. Days with a
 * positive count also add a sub-chart from their own serial() and get status 0 or 3 against the
 * loss threshold. Days without a date are skipped but still advance the x position. The series is
 * attached only when at least one day had a positive count.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.AbstractDataProcessor;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SomeDaysData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.consts.ChartConstants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * SomeDaysDataSerialWriter  处理SomeDaysData的序列化
 *
 */
public class SomeDaysDataSerialWriter implements SerialWriterInterface {
    private static final String ORDINATE_VALUE = "0";

    private static final int MIN_START_ITEM_COUNT = 0;

    private static final int MIN_START_COUNT = 0;

    private static final int MAX_START_COUNT = 0;

    @Override
    public Object serial(SerializableChartData dataChart) {
        if (!(dataChart instanceof SomeDaysData)) {
            return null;
        }
        SomeDaysData data = (SomeDaysData) dataChart;
        DdtChartOther chartOther = new DdtChartOther("ItemParent");
        String subTitle = data.getSubTitle();
        chartOther.setCommonData(data.getLabel(), data.getTitle(), data.getHorizontalTitle(), data.getVerticalTitle(),
            String.valueOf(data.getStandLine()));
        chartOther.setSubTitleAndRoundFlag(subTitle, String.valueOf(data.isRoundFlag()));

        // 创建横坐标元素
        ChartItem itemData = new ChartItem();
        itemData.setData("legend", data.getLegend())
            .setData("type", data.getType())
            .setData("tips", String.valueOf(data.isTips()));
        chartOther.addCommonxLabel(data.getHorizontalLabel());
        int validDate = 0;
        int xValue = 0;
        for (DayData dayData : data.getDayDataList()) {
            // xValue grows before the date check, so positions follow list order: with days A,
            // undated B and C, the points for A and C sit at x 1 and 3.
            xValue++;
            if (NullUtil.isNull(dayData.getDate())) { // 跳过没有日期的数据
                continue;
            }
            final String xAxisLabel = AbstractDataProcessor.getLabel(dayData);
            final int count = dayData.getCount();
            final boolean hasItemData = count > MIN_START_COUNT;
            int status = count < ChartConstants.CONTACT_LOSS_THRESHOLD ? 0 : 3;
            // Counts of zero or below, including negatives, are plotted as "0" with status 0 and
            // do not raise validDate.
            if (!hasItemData) {
                itemData.addItemData(xValue, xAxisLabel, MIN_START_ITEM_COUNT, ORDINATE_VALUE);
                continue;
            }
            // 生成二级图标
            if (hasItemData) {
                final Object subDataObject = dayData.serial();
                if (subDataObject != null && subDataObject instanceof DdtChartOther) {
                    chartOther.addSubChart((DdtChartOther) subDataObject);
                }
            }
            itemData.addItemData(xValue, xAxisLabel, status, count + "");

            if (hasItemData) {
                validDate++;
            }
        }
        // If every dated day had count 0, the zero points are dropped and the chart holds only its
        // titles and sub-charts.
        if (itemData.hasData() && validDate > 0) {
            chartOther.addItemDataList(itemData);
        }
        return chartOther;
    }
}

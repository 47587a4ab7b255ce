/*
 * Builds an "ItemData" chart for one hour, whose common data is the hour number with 24 shown as
 * 0. Each RankInfo in the hour's rank list is serialized into a ChartItem, and the "data" values
 * of those items are joined one per line. The joined text is added to the last item, and that item
 * is the only one placed in the chart. A null rank list, or any rank that serializes to null,
 * makes the whole result null.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankInfo;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.consts.ChartConstants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;

import java.util.List;

public class HourDataSerialWriter implements SerialWriterInterface {

    private static final int MIN_START_HOUR = 0;

    @Override
    public Object serial(SerializableChartData dataChart) {
        if (!(dataChart instanceof HourData)) {
            return null;
        }
        HourData data = (HourData) dataChart;
        return serialRankInfoList(data);
    }

    private Object serialRankInfoList(HourData hourData) {
        int index = hourData.getHour();
        index = index == ChartConstants.HOUR_24 ? MIN_START_HOUR : index;
        DdtChartOther chartOther = new DdtChartOther("ItemData");
        chartOther.setCommonData(index + "");
        StringBuffer buffer = new StringBuffer();
        ChartItem itemData = null;
        List<RankInfo> rankList = hourData.getRankList();
        if (rankList == null) {
            return null;
        }
        for (RankInfo rankInfo : rankList) {
            Object dataObject = rankInfo.serial();
            if (dataObject == null) {
                return null;
            }
            if (dataObject instanceof ChartItem) {
                itemData = (ChartItem) dataObject;
                buffer.append(((ChartItem) dataObject).getMap().get("data"))
                    .append(System.lineSeparator());
            }
        }
        // With an empty rank list itemData stays null, so the chart is returned carrying only its
        // hour label.
        if (itemData != null) {
            itemData.addItemData(buffer.toString());
            chartOther.addItemDataList(itemData);
        }
        return chartOther;
    }
}

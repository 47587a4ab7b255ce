/*
 * Serializes one RankInfo into a ChartItem carrying the rank's title and one text entry built from
 * its name and count.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankInfo;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;

import java.util.Locale;

public class RankInfoSerialWriter implements SerialWriterInterface {

    private static final String CONTACT_DELETE_COUNT = "-1";

    @Override
    public Object serial(SerializableChartData dataChart) {
        if (!(dataChart instanceof RankInfo)) {
            return null;
        }
        final RankInfo info = (RankInfo) dataChart;
        ChartItem itemData = new ChartItem();
        itemData.setData("title", info.getTitle());
        String name = info.getName();
        // A name holding "-1" has it replaced by the count, so "-1 removed" with count 4 gives "4
        // removed". Any other name is used as a format pattern with the count as its argument, so
        // "%d calls" with 3 gives "3 calls".
        if (name.contains(CONTACT_DELETE_COUNT)) {
            name = name.replace(CONTACT_DELETE_COUNT, info.getCount() + "");
        } else {
            name = String.format(Locale.ROOT, name, info.getCount());
        }
        itemData.addItemData(name);
        return itemData;
    }
}

/*
 * Contract for the chart writers: each shown writer turns a SerializableChartData into a chart
 * object and returns null for types it does not handle.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;

public interface SerialWriterInterface {
    Object serial(SerializableChartData dataChart);
}

/*
 * Base class for records that the charts group by time; getTime supplies the timestamp.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

public abstract class TimingRecord {
    public abstract long getTime();
}

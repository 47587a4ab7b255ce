/*
 * Callback that fills an HourData's rank list; HourData.makeRankList invokes it.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

public interface RankCreator {
    void create(HourData hourData);
}

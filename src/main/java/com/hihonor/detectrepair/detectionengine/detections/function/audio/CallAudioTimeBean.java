/*
 * Carries one call record's time, converted from the Call table's TimeStamp column.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio;

public class CallAudioTimeBean {
    private long mTime;

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }
}

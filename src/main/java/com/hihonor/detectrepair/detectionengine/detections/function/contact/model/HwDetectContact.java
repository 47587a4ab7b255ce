/*
 * Record of one contact event holding an action code, a delete time, a sync value and a delete
 * package name, each with a getter and setter. getTime is overridden to return the delete time, so
 * code working through TimingRecord sees that value as the record's time.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.model;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.TimingRecord;

public class HwDetectContact extends TimingRecord {
    private int mAction;

    private long mDeleteTime;

    private int mSync1;

    private String mDeletePackage;

    public int getmAction() {
        return mAction;
    }

    public void setmAction(int mAction) {
        this.mAction = mAction;
    }

    public long getmDeleteTime() {
        return mDeleteTime;
    }

    public void setmDeleteTime(long mDeleteTime) {
        this.mDeleteTime = mDeleteTime;
    }

    public int getmSync1() {
        return mSync1;
    }

    public void setmSync1(int mSync1) {
        this.mSync1 = mSync1;
    }

    public String getmDeletePackage() {
        return mDeletePackage;
    }

    public void setmDeletePackage(String mDeletePackage) {
        this.mDeletePackage = mDeletePackage;
    }

    @Override
    public long getTime() {
        return mDeleteTime;
    }
}

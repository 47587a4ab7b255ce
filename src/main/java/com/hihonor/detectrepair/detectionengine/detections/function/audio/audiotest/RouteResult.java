/*
 * Collects the results of one route's detection: on/off values, a pass flag, and raw audio byte
 * buffers. The setters for both lists append rather than replace, so the data builds up across
 * calls.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest;

import java.util.ArrayList;

/**
 * detection results
 */
public class RouteResult {
    private ArrayList<Float> mOnOffDatas = new ArrayList<>(16);

    private boolean mIsOnOffResultPass = false;

    private ArrayList<byte[]> mOriginAudioData = new ArrayList<>(16);

    public RouteResult() {
    }

    /**
     * getOnOffData
     *
     * @return the arraylist
     */
    public ArrayList<Float> getOnOffData() {
        return mOnOffDatas;
    }

    /**
     * setOnOffData
     *
     * @param onOffData onOffData
     */
    public void setOnOffData(ArrayList<Float> onOffData) {
        // Appends every element of onOffData, so repeated calls accumulate; a null argument would
        // throw.
        mOnOffDatas.addAll(onOffData);
    }

    /**
     * isOnOffResultPass
     *
     * @return the boolean
     */
    public boolean isOnOffResultPass() {
        return mIsOnOffResultPass;
    }

    /**
     * setOnOffResult
     *
     * @param isOnOffResultPass isOnOffResultPass
     */
    public void setOnOffResult(boolean isOnOffResultPass) {
        mIsOnOffResultPass = isOnOffResultPass;
    }

    /**
     * getOriginAudioData
     *
     * @return the arraylist
     */
    public ArrayList<byte[]> getOriginAudioData() {
        // Returns the live internal list, so callers' changes affect this result.
        return mOriginAudioData;
    }

    /**
     * setOriginAudioData
     *
     * @param originAudioData originAudioData
     */
    public void setOriginAudioData(byte[] originAudioData) {
        // Adds the array reference itself; later changes to the array show up here.
        this.mOriginAudioData.add(originAudioData);
    }
}

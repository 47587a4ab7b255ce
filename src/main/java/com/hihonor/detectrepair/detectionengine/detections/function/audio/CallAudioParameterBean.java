/*
 * Holds one parsed hiview audio event: its occurrence time and fourteen integer counters read from
 * a JSON object. integrateBean builds a bean from the nested parameter object and the event, and
 * two static checks classify it for CallAudioDetection.checkDaySatisfied. checkParameterOverZero
 * asks whether any counter is positive, and checkParameterBeanThreshold asks whether every counter
 * lies within 0 to FIELD_MAXIMUM. An event counts toward the daily ratio only when both checks
 * return true.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import org.json.JSONObject;

public class CallAudioParameterBean {
    private static final String JSON_KEY_UWMICSTEM = "UWMICSTEM";

    private static final String JSON_KEY_TOP_HANDSET = "TOP_HANDSET";

    private static final String JSON_KEY_TOP_HANDFREE = "TOP_HANDFREE";

    private static final String JSON_KEY_RIGHT_HANDSET = "RIGHT_HANDSET";

    private static final String JSON_KEY_RIGHT_HANDFREE = "RIGHT_HANDFREE";

    private static final String JSON_KEY_LEFT_HANDSET = "LEFT_HANDSET";

    private static final String JSON_KEY_LEFT_HANDFREE = "LEFT_HANDFREE";

    private static final String JSON_KEY_HEAD_HANDSET = "HEAD_HANDSET";

    private static final String JSON_KEY_HEAD_HANDFREE = "HEAD_HANDFREE";

    private static final String JSON_KEY_MIC_ERR = "MIC_ERR";

    private static final String JSON_KEY_TOP_DIS_HANDSET = "TOP_DIS_HANDSET";

    private static final String JSON_KEY_RIGHT_DIS_HANDSET = "RIGHT_DIS_HANDSET";

    private static final String JSON_KEY_LEFT_DIS_HANDSET = "LEFT_DIS_HANDSET";

    private static final String JSON_KEY_HEAD_DIS_HANDSET = "HEAD_DIS_HANDSET";

    /**
     * Inclusive upper limit for every counter: 300 is in range, 301 is not.
     */
    private static final int FIELD_MAXIMUM = 300;

    private static final int CONSTANT_ZERO = 0;

    private static final String TAG = "CallAudioParameterBean";

    /**
     * Occurrence time from DateUtil.dateToStamp, compared against the day windows built in
     * CallAudioDetection.
     */
    private long mTime;

    /**
     * This and the thirteen fields below mirror the JSON keys of the same name; each stays 0 when
     * its key is absent.
     */
    private int mUwmicstem;

    private int mTopHandset;

    private int mTopHandfree;

    private int mRightHandset;

    private int mRightHandfree;

    private int mLeftHandset;

    private int mLeftHandfree;

    private int mHeadHandset;

    private int mHeadHandfree;

    private int mMicErr;

    private int mTopDisHandset;

    private int mRightDisHandset;

    private int mLeftDisHandset;

    private int mHeadDisHandset;

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public int getUwmicstem() {
        return mUwmicstem;
    }

    public void setUwmicstem(int uwmicstem) {
        this.mUwmicstem = uwmicstem;
    }

    public int getTopHandset() {
        return mTopHandset;
    }

    public void setTopHandset(int topHandset) {
        this.mTopHandset = topHandset;
    }

    public int getTopHandfree() {
        return mTopHandfree;
    }

    public void setTopHandfree(int topHandfree) {
        this.mTopHandfree = topHandfree;
    }

    public int getRightHandset() {
        return mRightHandset;
    }

    public void setRightHandset(int rightHandset) {
        this.mRightHandset = rightHandset;
    }

    public int getRightHandfree() {
        return mRightHandfree;
    }

    public void setRightHandfree(int rightHandfree) {
        this.mRightHandfree = rightHandfree;
    }

    public int getLeftHandset() {
        return mLeftHandset;
    }

    public void setLeftHandset(int leftHandset) {
        this.mLeftHandset = leftHandset;
    }

    public int getLeftHandfree() {
        return mLeftHandfree;
    }

    public void setLeftHandfree(int leftHandfree) {
        this.mLeftHandfree = leftHandfree;
    }

    public int getHeadHandset() {
        return mHeadHandset;
    }

    public void setHeadHandset(int headHandset) {
        this.mHeadHandset = headHandset;
    }

    public int getHeadHandfree() {
        return mHeadHandfree;
    }

    public void setHeadHandfree(int headHandfree) {
        this.mHeadHandfree = headHandfree;
    }

    public int getMicErr() {
        return mMicErr;
    }

    public void setMicErr(int micErr) {
        this.mMicErr = micErr;
    }

    public int getTopDisHandset() {
        return mTopDisHandset;
    }

    public void setTopDisHandset(int topDisHandset) {
        this.mTopDisHandset = topDisHandset;
    }

    public int getRightDisHandset() {
        return mRightDisHandset;
    }

    public void setRightDisHandset(int rightDisHandset) {
        this.mRightDisHandset = rightDisHandset;
    }

    public int getLeftDisHandset() {
        return mLeftDisHandset;
    }

    public void setLeftDisHandset(int leftDisHandset) {
        this.mLeftDisHandset = leftDisHandset;
    }

    public int getHeadDisHandset() {
        return mHeadDisHandset;
    }

    public void setHeadDisHandset(int headDisHandset) {
        this.mHeadDisHandset = headDisHandset;
    }

    @Override
    public String toString() {
        return "CallAudioParameterBean{" +
                "mTime=" + mTime +
                ", mUwmicstem=" + mUwmicstem +
                ", mTopHandset=" + mTopHandset +
                ", mTopHandfree=" + mTopHandfree +
                ", mRightHandset=" + mRightHandset +
                ", mRightHandfree=" + mRightHandfree +
                ", mLeftHandset=" + mLeftHandset +
                ", mLeftHandfree=" + mLeftHandfree +
                ", mHeadHandset=" + mHeadHandset +
                ", mHeadHandfree=" + mHeadHandfree +
                ", mMicErr=" + mMicErr +
                ", mTopDisHandset=" + mTopDisHandset +
                ", mRightDisHandset=" + mRightDisHandset +
                ", mLeftDisHandset=" + mLeftDisHandset +
                ", mHeadDisHandset=" + mHeadDisHandset +
                '}';
    }

    /**
     * Returns a bean even for null input: with null parameters or event every field, the time
     * included, stays 0. optInt yields 0 for a key that is missing or not convertible to a number,
     * so a partial object still gives a full bean. The time is set first inside the try, so a
     * NumberFormatException from that conversion skips every later setter and leaves all counters
     * at 0 too.
     */
    public static CallAudioParameterBean integrateBean(JSONObject parameters, Event event) {
        CallAudioParameterBean callxmlParameterBean;
        callxmlParameterBean = new CallAudioParameterBean();
        if (parameters == null || event == null) {
            return callxmlParameterBean;
        }
        String time = event.getOccurrenceTime();
        int uwmicstem = parameters.optInt(JSON_KEY_UWMICSTEM);
        int topHandset = parameters.optInt(JSON_KEY_TOP_HANDSET);
        int topHandfree = parameters.optInt(JSON_KEY_TOP_HANDFREE);
        int rightHandset = parameters.optInt(JSON_KEY_RIGHT_HANDSET);
        int rightHandfree = parameters.optInt(JSON_KEY_RIGHT_HANDFREE);
        int leftHandset = parameters.optInt(JSON_KEY_LEFT_HANDSET);
        int leftHandfree = parameters.optInt(JSON_KEY_LEFT_HANDFREE);
        int headHandset = parameters.optInt(JSON_KEY_HEAD_HANDSET);
        int headHandfree = parameters.optInt(JSON_KEY_HEAD_HANDFREE);
        int micErr = parameters.optInt(JSON_KEY_MIC_ERR);
        int topDisHandset = parameters.optInt(JSON_KEY_TOP_DIS_HANDSET);
        int rightDisHandset = parameters.optInt(JSON_KEY_RIGHT_DIS_HANDSET);
        int leftDisHandset = parameters.optInt(JSON_KEY_LEFT_DIS_HANDSET);
        int headDisHandset = parameters.optInt(JSON_KEY_HEAD_DIS_HANDSET);
        try {
            callxmlParameterBean.setTime(DateUtil.dateToStamp(time));
            callxmlParameterBean.setUwmicstem(uwmicstem);
            callxmlParameterBean.setTopHandset(topHandset);
            callxmlParameterBean.setTopHandfree(topHandfree);
            callxmlParameterBean.setRightHandset(rightHandset);
            callxmlParameterBean.setRightHandfree(rightHandfree);
            callxmlParameterBean.setLeftHandset(leftHandset);
            callxmlParameterBean.setLeftHandfree(leftHandfree);
            callxmlParameterBean.setHeadHandset(headHandset);
            callxmlParameterBean.setHeadHandfree(headHandfree);
            callxmlParameterBean.setMicErr(micErr);
            callxmlParameterBean.setTopDisHandset(topDisHandset);
            callxmlParameterBean.setRightDisHandset(rightDisHandset);
            callxmlParameterBean.setLeftDisHandset(leftDisHandset);
            callxmlParameterBean.setHeadDisHandset(headDisHandset);
        } catch (NumberFormatException e) {
            Log.e(TAG, "CallAudioParameterBean error");
        }
        return callxmlParameterBean;
    }

    /**
     * Returns true as soon as one of the fourteen counters is above 0; the first seven are tested
     * here and the other seven in checkParameterOverZeroSecond. Null or an all-zero bean gives
     * false.
     */
    public static boolean checkParameterOverZero(CallAudioParameterBean bean) {
        if (bean == null) {
            return false;
        }
        if (bean.getUwmicstem() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getTopHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getTopHandfree() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getRightHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getRightHandfree() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getLeftHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getLeftHandfree() > CONSTANT_ZERO) {
            return true;
        }
        if (checkParameterOverZeroSecond(bean)) {
            return true;
        }
        return false;
    }

    /**
     * Only reached from checkParameterOverZero, which has already rejected null.
     */
    private static boolean checkParameterOverZeroSecond(CallAudioParameterBean bean) {
        if (bean.getHeadHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getHeadHandfree() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getMicErr() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getTopDisHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getRightDisHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getLeftDisHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (bean.getHeadDisHandset() > CONSTANT_ZERO) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when every counter lies within 0 to FIELD_MAXIMUM inclusive; the first one
     * out of range returns false. Example: micErr of 301 or topHandset of -1 gives false, while
     * all counters at 0 gives true, which is why CallAudioDetection pairs this with
     * checkParameterOverZero to leave out empty beans.
     */
    public static boolean checkParameterBeanThreshold(CallAudioParameterBean bean) {
        if (bean == null) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getUwmicstem())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getTopHandset())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getTopHandfree())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getRightHandset())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getRightHandfree())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getLeftHandset())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getLeftHandfree())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getHeadHandset())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getHeadHandfree())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getMicErr())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getTopDisHandset())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getRightDisHandset())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getLeftDisHandset())) {
            return false;
        }

        if (checkParameterValueThreshold(bean.getHeadDisHandset())) {
            return false;
        }

        return true;
    }

    /**
     * True means out of range: -1 and 301 are out, 0 and 300 are in.
     */
    private static boolean checkParameterValueThreshold(int value) {
        if (value < CONSTANT_ZERO || value > FIELD_MAXIMUM) {
            return true;
        }
        return false;
    }
}

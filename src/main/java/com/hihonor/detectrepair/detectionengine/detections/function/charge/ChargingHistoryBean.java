/*
 * Holds two values from one JSON charging-history record: the integer under CHTP and the string
 * under LIMCUR. integrateBean builds each instance and fills it only when the record's CAPFCC
 * value is positive.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.charge;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import org.json.JSONObject;

@SuppressWarnings("DeclarationOrder")
class ChargingHistoryBean {
    private static final String TAG = "ChargingHistoryBean";
    private static final String JSON_KEY_CHTP = "CHTP";
    private static final String JSON_KEY_CAPFCC = "CAPFCC";
    private static final String JSON_KEY_LIMCUR = "LIMCUR";
    private int mChtp;

    public int getChtp() {
        return mChtp;
    }

    public void setChtp(int chtp) {
        mChtp = chtp;
    }

    public String getLimcur() {
        return mLimcur;
    }

    public void setLimcur(String limcur) {
        mLimcur = limcur;
    }

    private String mLimcur;

    /**
     * assemble instance form json object
     *
     * @param jsonObject jsonObject
     * @return ChargingHistoryBean ChargingHistoryBean instance
     */
    public static ChargingHistoryBean integrateBean(JSONObject jsonObject) {
        ChargingHistoryBean bean = new ChargingHistoryBean();
        // jsonObject is null
        if (NullUtil.isNull(jsonObject)) {
            // An empty bean comes back here rather than null, so callers can read the getters
            // without a null check.
            return bean;
        }
        // optInt returns 0 for a missing or non-numeric CAPFCC, so such records also stay
        // unfilled, with mChtp 0 and mLimcur null.
        if (jsonObject.optInt(JSON_KEY_CAPFCC) <= 0) {
            return bean;
        }
        try {
            bean.setChtp(jsonObject.optInt(JSON_KEY_CHTP));
            bean.setLimcur(jsonObject.optString(JSON_KEY_LIMCUR));
        } catch (NumberFormatException e) {
            Log.e(TAG, "ChargingHistoryBean error");
        }
        return bean;
    }
}

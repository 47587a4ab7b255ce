/*
 * Holds the four values read from one HiView event's parameter JSON under the BatteryUtil key
 * names: BATCAP, CAPFCC, CHCYC and the CHINT timestamp text. Missing keys become 0 or an empty
 * string through optInt and optString.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class BatteryEventRecord {
    private int mBatCap;
    private int mCapFcc;
    private int mChCyc;
    private String mChint;

    public BatteryEventRecord(@NonNull JSONObject parmaJson) {

        // A null JSON object leaves the int fields at 0 and mChint null, not the empty string that
        // optString gives for a missing key.
        if (parmaJson != null) {
            this.mBatCap = parmaJson.optInt(BatteryUtil.FIELD_BAT_CAP);
            this.mCapFcc = parmaJson.optInt(BatteryUtil.FIELD_CAP_FCC);
            this.mChCyc = parmaJson.optInt(BatteryUtil.FIELD_CHCYC);
            this.mChint = parmaJson.optString(BatteryUtil.FIELD_CHINT);
        }
    }

    public int getBatCap() {
        return mBatCap;
    }

    public int getCapFcc() {
        return mCapFcc;
    }

    public int getChCyc() {
        return mChCyc;
    }

    public String getChint() {
        return mChint;
    }

    @Override
    public String toString() {
        return "BatteryEventRecord{" +
            "batCap=" + mBatCap +
            ", capFcc=" + mCapFcc +
            ", chCyc=" + mChCyc +
            ", chint='" + mChint + '\'' +
            '}';
    }
}

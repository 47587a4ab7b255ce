/*
 * Builds a peak-capacity record from an event: its occurrence time is parsed from a "yyyy-MM-dd
 * HH:mm:ss" string, and two integers are read from the event's parameter JSON under the keys
 * "TrigCond" and "USERSET". Any part that is missing keeps its default.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.battery.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for peak capacity record.
 *
 */
public class PeakCapacityRecord {
    private static final String TAG = "PeakCapacityRecord";
    private static final String JSON_KEY_TRIG_COND = "TrigCond";
    private static final String JSON_KEY_USER_SET = "USERSET";
    /**
     * Stays 0 when the event is null or its time string is null or empty.
     */
    private long mOccurrenceTime = 0L;
    /**
     * Stays -1 when the event is null or has no parameter JSON.
     */
    private int mTrigCond = -1;
    private int mUserSet = -1;

    public PeakCapacityRecord(Event event) {
        if (event == null) {
            return;
        }

        if (!NullUtil.isNull(event.getOccurrenceTime())) {
            mOccurrenceTime = DateUtil.dateStr2Lng(event.getOccurrenceTime(),
                    "yyyy-MM-dd HH:mm:ss");
        }

        Optional<JSONObject> jsonOptional = event.getParamJson();
        if (!jsonOptional.isPresent()) {
            return;
        }

        JSONObject paramJson = jsonOptional.get();

        mTrigCond = getJsonInt(paramJson, JSON_KEY_TRIG_COND);
        mUserSet = getJsonInt(paramJson, JSON_KEY_USER_SET);
    }

    public long getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public int getTrigCond() {
        return mTrigCond;
    }

    public int getUserSet() {
        return mUserSet;
    }

    /**
     * A -1 result can mean the key is missing, the JSON is null, the value is not an int, or the
     * JSON really holds -1.
     */
    private int getJsonInt(JSONObject paramJson, String key) {
        if (paramJson ==  null || NullUtil.isNull(key)) {
            return -1;
        }

        try {
            if (paramJson.has(key)) {
                // JSONObject.getInt also converts numeric strings, so "3" gives 3.
                return paramJson.getInt(key);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getJson Exception");
        }

        return -1;
    }
}

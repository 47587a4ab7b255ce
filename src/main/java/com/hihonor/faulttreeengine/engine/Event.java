/*
 * Mutable holder for a scene event's id, occurrence time and raw parameter string, which
 * getParamJson parses into JSON on request.
 */
package com.hihonor.faulttreeengine.engine;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务场景事件
 *
 */
public class Event {
    private static final String TAG = "Event";

    private int mEventId;

    private String mOccurrenceTime;

    private String mParam;

    public Event(int eventId, String occurrenceTime, String param) {
        mEventId = eventId;
        mOccurrenceTime = occurrenceTime;
        mParam = param;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        mOccurrenceTime = occurrenceTime;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public Optional<JSONObject> getParamJson() {
        // A null or empty parameter gives an empty Optional without trying to parse.
        if (TextUtils.isEmpty(mParam)) {
            return Optional.empty();
        }

        JSONObject json = null;
        try {
            // A new JSONObject is built on each call, so editing the result does not change
            // mParam; malformed text is logged and also yields an empty Optional.
            json = new JSONObject(mParam);
        } catch (JSONException e) {
            Log.e(TAG, "json error.");
        }
        return Optional.ofNullable(json);
    }
}

/*
 * Represents one fault tree event as an id, an occurrence time string and a parameter string, with
 * getParamJson parsing the parameter on demand into an org.json object.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faulttree;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class Event of fault tree
 */
public class Event {
    private static final String TAG = "Event";

    private int mEventId;
    private String mOccurrenceTime;
    private String mParam;

    public Event(int eventId, @NonNull String occurrenceTime, @NonNull String param) {
        mEventId = eventId;
        mOccurrenceTime = occurrenceTime;
        mParam = param;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }

    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        this.mOccurrenceTime = occurrenceTime;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        this.mParam = param;
    }

    /**
     * Parses mParam afresh on every call, with nothing cached. It returns empty when the string is
     * null or empty and also when parsing fails after logging, so callers cannot tell a missing
     * parameter from a malformed one.
     */
    public Optional<JSONObject> getParamJson() {
        if (TextUtils.isEmpty(mParam)) {
            return Optional.empty();
        }
        JSONObject json = null;
        try {
            json = new JSONObject(mParam);
        } catch (JSONException jex) {
            Log.e(TAG, "json error.");
        }
        return Optional.ofNullable(json);
    }
}

package com.hihonor.faulttreeengine.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The occurrence event of a monitoring point in Hiview.
 *
 */
public class HiviewEvent {
    /**
     * Tag
     */
    private static final String TAG = "Event";

    /**
     The ID of the event.
     */
    private int mEventId;

    /**
     Occurrence time.
     */
    private String mOccurrenceTime;

    /**
     The event extraction parameters.
     */
    private String mParam;

    /**
     * Constructor with params id
     *
     * @param mEventId id of the monitoring point.
     * @param mOccurrenceTime occurrence time of the event.
     * @param mParam Event extraction parameters.
     */
    public HiviewEvent(int mEventId, String mOccurrenceTime, String mParam) {
        this.mEventId = mEventId;
        this.mOccurrenceTime = mOccurrenceTime;
        this.mParam = mParam;
    }

    /**
     * Getter.
     *
     * @return id of the event.
     */
    public int getEventId() {
        return mEventId;
    }

    /**
     * Setter.
     *
     * @param eventId id of the event.
     */
    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }

    /**
     * Getter
     *
     * @return occurrence time of the event.
     */
    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    /**
     * Setter.
     *
     * @param occurrenceTime Set occurrence time of the event.
     */
    public void setOccurrenceTime(String occurrenceTime) {
        this.mOccurrenceTime = occurrenceTime;
    }

    /**
     * Getter.
     *
     * @return Event extraction parameters.
     */
    public String getParam() {
        return mParam;
    }

    /**
     * Setter
     *
     * @param param Event extraction parameters.
     */
    public void setParam(String param) {
        this.mParam = param;
    }

    /**
     * Get Param JSON obj
     *
     * @return Optional of JSONObject
     */
    public Optional<JSONObject> getParamJson() {
        // A null or empty parameter string gives an empty result without attempting a parse.
        if (TextUtils.isEmpty(mParam)) {
            return Optional.empty();
        }
        // Stays null when parsing fails, so malformed JSON also yields an empty Optional rather
        // than an exception.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(mParam);
        } catch (JSONException jsonException) {
            // Only the exception type is logged, not the parameter text.
            Log.e(TAG, "[getParamJSON] JSONException");
        }

        // Callers cannot tell "no parameters" apart from "unparsable parameters"; both come back
        // empty.
        return Optional.ofNullable(jsonObj);
    }
}

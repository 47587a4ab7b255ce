package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hiview data，record time, param, event id
 *
 */
public class Event {
    private static final String TAG = "Event";
    /**
     * event id
     */
    private int mEventId;
    /**
     * occurrence time
     */
    private String mOccurrenceTime;
    /**
     * param
     */
    private String mParam;

    /**
     * construction method
     *
     * @param eventId event id
     * @param occurTime time
     * @param param param
     */
    public Event(int eventId, String occurTime, String param) {
        // Values are stored as given; no check is made for a null time or param here.
        mEventId = eventId;
        mOccurrenceTime = occurTime;
        mParam = param;
    }

    /**
     * get event id
     *
     * @return event id
     */
    public int getEventId() {
        return mEventId;
    }

    /**
     * set event id
     *
     * @param eventId event id
     */
    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    /**
     * get occurrence time
     *
     * @return occurrence time
     */
    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    /**
     * set occurrence time
     *
     * @param occurrenceTime occurrence time
     */
    public void setOccurrenceTime(String occurrenceTime) {
        mOccurrenceTime = occurrenceTime;
    }

    /**
     * get param
     *
     * @return param
     */
    public String getParam() {
        return mParam;
    }

    /**
     * set param
     *
     * @param param param
     */
    public void setParam(String param) {
        mParam = param;
    }

    /**
     * Get param as JSONObject; avoid JSONException and null
     *
     * @return JSONObject of param result; will be present if param can be parsed into JSONObject
     */
    public Optional<JSONObject> getParamJson() {
        // A null or empty param yields an empty Optional without trying to parse, so callers never
        // see a JSONException.
        if (TextUtils.isEmpty(mParam)) {
            return Optional.empty();
        }
        // Stays null when parsing fails, so ofNullable turns a malformed param into an empty
        // Optional instead of throwing.
        JSONObject json = null;
        try {
            json = new JSONObject(mParam);
        } catch (JSONException e) {
            Log.e(TAG, "[getParamJson] JSONException");
        }
        return Optional.ofNullable(json);
    }
}

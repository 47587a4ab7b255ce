/*
 * Holds one security chip event as an occurrence time, a category and an error code, read from an
 * Event's date string and its parameter JSON. Fields that cannot be read stay at 0 or -1, which
 * SecurityChipDetection.isRecordInvalid treats as invalid.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.securitychip.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * securityChip record
 */
public class SecurityChipRecord {
    private static final String TAG = "SecurityChipRecord";
    private static final String JSON_KEY_CATEGORY = "CATEGORY";
    private static final String JSON_KEY_ERROR_CODE = "ERRCODE";

    private JSONObject mJsonObject;
    private long mOccurrenceTime = 0;
    private int mCategory = -1;
    private long mErrorCode = -1;

    /**
     * securityChip record construction
     *
     * @param occurrenceTime occurrenceTime
     * @param category       category
     * @param errorCode      errorCode
     */
    public SecurityChipRecord(long occurrenceTime, int category, long errorCode) {
        this.mOccurrenceTime = occurrenceTime;
        this.mCategory = category;
        this.mErrorCode = errorCode;
    }

    /**
     * SecurityChip record construction
     *
     * @param event event
     */
    public SecurityChipRecord(Event event) {
        // A null event leaves the defaults 0, -1 and -1, so the record is rejected as invalid.
        if (event == null) {
            return;
        }
        if (!NullUtil.isNull(event.getOccurrenceTime())) {
            mOccurrenceTime = DateUtil.dateStr2Lng(event.getOccurrenceTime(),
                    "yyyy-MM-dd HH:mm:ss");
        }
        Optional<JSONObject> paramJson = event.getParamJson();
        mJsonObject = paramJson.orElse(null);
        // The long is narrowed to int; a missing CATEGORY gives -1 either way.
        mCategory = (int) getJsonLong(mJsonObject, JSON_KEY_CATEGORY);
        mErrorCode = getJsonLong(mJsonObject, JSON_KEY_ERROR_CODE);
    }

    /**
     * Returns the value under key as a long, or -1 when the object or key is null, the key is
     * absent, or the value cannot be read as a number.
     */
    private long getJsonLong(JSONObject object, String key) {
        if (object == null || NullUtil.isNull(key)) {
            return -1L;
        }
        try {
            if (object.has(key)) {
                return object.getLong(key);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getJson Exception");
        }
        return -1L;
    }

    public long getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public int getCategory() {
        return mCategory;
    }

    public long getErrorCode() {
        return mErrorCode;
    }
}

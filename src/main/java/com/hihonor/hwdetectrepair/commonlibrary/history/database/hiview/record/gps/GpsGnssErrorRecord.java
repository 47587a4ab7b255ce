/*
 * Wraps one HiView GPS error event and keeps only its error code; a null object or a missing key
 * yields 0, which GpsUtil.isGpsErrCode never counts.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import org.json.JSONObject;

/*
 * HiView GPS error event, parses the ERRORCODE field.
 */
class GpsGnssErrorRecord {
    private static final String GPS_JSON_ERROR_CODE = "ERRORCODE";

    private int mErrCode = 0;

    GpsGnssErrorRecord(JSONObject obj) {
        if (obj != null) {
            mErrCode = obj.optInt(GPS_JSON_ERROR_CODE);
        }
    }

    int getErrCode() {
        return mErrCode;
    }
}

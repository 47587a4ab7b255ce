/*
 * Wraps one HiView GPS event and keeps only its request count, which HandleGpsGnssRecord sums into
 * the total connect count; a null object or a missing key gives 0 and adds nothing.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/*
 * HiView GPS event, parses the GPSREQCNT field.
 */
public class GpsGnssRecord {
    private static final String GPS_JSON_REQUEST_COUNT = "GPSREQCNT";

    private int mGpsReqCnt = 0;

    public GpsGnssRecord(@NonNull JSONObject obj) {
        if (obj != null) {
            mGpsReqCnt = obj.optInt(GPS_JSON_REQUEST_COUNT);
        }
    }

    public int getGpsReqCnt() {
        return mGpsReqCnt;
    }
}

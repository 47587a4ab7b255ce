/*
 * Holds one camera event's app name, taken from the PNAME entry of its parameter JSON, and its
 * occurrence time as given. A null JSON leaves the app name null, and a missing PNAME entry yields
 * an empty string through optString.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class CameraEventRecord {
    private String mAppName;

    private String mHappenTime;

    public CameraEventRecord(@NonNull JSONObject json, String occurrenceTime) {
        if (json != null) {
            mAppName = json.optString(CameraEventUtil.APP_NAME);
        }
        mHappenTime = occurrenceTime;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getHappenTime() {
        return mHappenTime;
    }

    @Override
    public String toString() {
        return "CameraEventRecord{"
                + "mAppName='" + mAppName + '\'' + ", mHappenTime='" + mHappenTime + '\'' + '}';
    }
}

/*
 * Reads a bluetooth device's success and total connection counts from the top level of a JSON
 * object, and its name from a nested common-info object, so missing data leaves zero counts and an
 * empty name.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import org.json.JSONObject;

/**
 * Bluetooth device information record parsed from a JSON object.
 *
 */
public class BtDeviceInformationRecord {
    private static final String TAG = "BtDeviceInformationRecord";

    private static final String BT_JSON_TOTAL_CONNECTION_COUNT = "TOTALCONNCOUNT";

    private static final String BT_JSON_SUCCESS_CONNECTION_COUNT = "SUCCCONNCOUNT";

    private static final String BT_JSON_COMMON_INFO = "BT_COMMON";

    private static final String BT_JSON_DEVICE_NAME = "BTDEVICENAME";

    private String mBtDevName = "";

    private int mSucCount = 0;

    private int mTotalCount = 0;

    public BtDeviceInformationRecord(JSONObject json) {
        JSONObject commonArray;
        // A null JSON object skips all parsing, so the record keeps its field defaults: 0, 0 and
        // "".
        if (json != null) {
            mSucCount = json.optInt(BT_JSON_SUCCESS_CONNECTION_COUNT);
            mTotalCount = json.optInt(BT_JSON_TOTAL_CONNECTION_COUNT);
            // optJSONObject gives null when the key is absent or not an object, which is why the
            // device name read is guarded.
            commonArray = json.optJSONObject(BT_JSON_COMMON_INFO);
            if (commonArray != null) {
                mBtDevName = commonArray.optString(BT_JSON_DEVICE_NAME);
            }
        }
    }
}

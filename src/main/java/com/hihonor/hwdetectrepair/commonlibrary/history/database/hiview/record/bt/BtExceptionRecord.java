package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Bluetooth exception record parsed from a JSON object.
 *
 */
public class BtExceptionRecord {
    private static final String BT_ERROR_CODE = "BTERRCODE";

    private static final String BT_SUB_ERROR_CODE = "BTSUBERRCODE";

    /**
     * This key has no underscore, unlike the key that device information records use for the same
     * nested object.
     */
    private static final String BT_COMMON = "BTCOMMON";

    private static final String BT_DEVICE_NAME = "BTDEVICENAME";

    private String mBtDevName = "";

    private int mBtErrCode = 0;

    private int mBtSubErrCode = 0;

    /**
     * Reads the error code, sub error code and device name of a bluetooth exception.
     *
     * @param json param
     */
    public BtExceptionRecord(@NonNull JSONObject json) {
        // A null argument leaves both codes at 0 and the name empty; the nested lookup is skipped
        // because commonArray stays null.
        JSONObject commonArray = null;
        if (json != null) {
            mBtErrCode = json.optInt(BT_ERROR_CODE);
            mBtSubErrCode = json.optInt(BT_SUB_ERROR_CODE);
            commonArray = json.optJSONObject(BT_COMMON);
        }
        if (commonArray != null) {
            mBtDevName = commonArray.optString(BT_DEVICE_NAME);
        }
    }

    public String getBtDevName() {
        return mBtDevName;
    }

    public int getBtErrCode() {
        return mBtErrCode;
    }

    public int getBtSubErrCode() {
        return mBtSubErrCode;
    }
}

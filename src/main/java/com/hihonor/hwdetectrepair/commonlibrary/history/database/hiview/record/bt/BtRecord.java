/*
 * Holds bluetooth connection statistics read from one JSON object: overall connection attempts and
 * successes, A2DP and HFP attempts and successes, and a bluetooth open count. The constructor
 * reads every value at once and the getters only return what it stored. Any key that is absent or
 * not numeric becomes 0 through optInt. The same holds when the whole object is null.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import org.json.JSONObject;

/**
 * Bluetooth connection statistics record parsed from a JSON object.
 *
 */
public class BtRecord {
    /**
     * These key strings must match the JSON field names exactly; a misspelt key silently yields 0
     * rather than an error.
     */
    private static final String CONNECT_SUCC_IN_DB = "TOTALSUCCCONNECTIONCOUNT";

    private static final String CONNECT_COUNT_IN_DB = "TOTALCONNECTIONCOUNT";

    private static final String A2DP_ALL_IN_DB = "A2DPALL";

    private static final String A2DP_SUCC_IN_DB = "A2DPSUCCESS";

    private static final String HFP_ALL_IN_DB = "HFPALL";

    private static final String HFP_SUCC_IN_DB = "HFPSUCCESS";

    private static final String BT_OPEN_COUNT_IN_DB = "BTOPENTOTALCNT";

    private int mConnectSuccCount = 0;

    private int mConnectCount = 0;

    private int mA2dpAllCount = 0;

    private int mA2dpSuccCount = 0;

    private int mHfpAllCount = 0;

    private int mHfpSuccCount = 0;

    private int mBtSuccSwitchCount = 0;

    private int mBtSwitchTotalCount = 0;

    /**
     * Reads the connection, A2DP, HFP and switch counts.
     *
     * @param json param
     */
    public BtRecord(JSONObject json) {
        // With a null object every count stays 0, so callers that divide by these totals must
        // guard against zero.
        if (json != null) {
            mConnectSuccCount = json.optInt(CONNECT_SUCC_IN_DB);
            mConnectCount = json.optInt(CONNECT_COUNT_IN_DB);
            mA2dpAllCount = json.optInt(A2DP_ALL_IN_DB);
            mA2dpSuccCount = json.optInt(A2DP_SUCC_IN_DB);
            mHfpAllCount = json.optInt(HFP_ALL_IN_DB);
            mHfpSuccCount = json.optInt(HFP_SUCC_IN_DB);
            // The bluetooth open total is stored as the switch total, and the switch-rate code
            // elsewhere divides by it.
            mBtSwitchTotalCount = json.optInt(BT_OPEN_COUNT_IN_DB);
        }
    }

    public int getA2dpAllCount() {
        return mA2dpAllCount;
    }

    public int getA2dpSuccCount() {
        return mA2dpSuccCount;
    }

    public int getHfpSuccCount() {
        return mHfpSuccCount;
    }

    public int getHfpAllCount() {
        return mHfpAllCount;
    }

    public int getBtSwitchTotalCount() {
        return mBtSwitchTotalCount;
    }

    public int getBtSuccSwitchCount() {
        return mBtSuccSwitchCount;
    }

    /**
     * Returns the count read from TOTALSUCCCONNECTIONCOUNT; the getter name is spelt as it stands.
     */
    public int getConnetSuccCount() {
        return mConnectSuccCount;
    }

    public int getConnectCount() {
        return mConnectCount;
    }
}

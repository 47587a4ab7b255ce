/*
 * Parses one HiView Wi-Fi connection event's JSON into an SSID, a key management value, five
 * connection counters and a 10-row table of RSSI level and duration. Missing values keep their
 * defaults: empty strings, 0 counters and zero rows. HandleWifiRecord sums these records per SSID.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过从hiview 拿到的jsonObject拿到数据放入wifirecord容器内
 */
public class WifiRecord {
    private static final String TAG = "wifiRecord";

    private static final String AP_INFO = "AP_INFO";

    private static final String SSID = "SSID";

    private static final String KEY_MGMT = "KEYMGMT";

    private static final String RSSID_URATION = "RSSIDURATION";

    private static final String RSSI = "RSSI";

    private static final String DURA = "DURA";

    private static final String CONNECT_EDCNT = "CONNECTEDCNT";

    private static final String CONNECT_TOTAL_CNT = "CONNECTTOTALCNT";

    private static final String AB_DISCONNCNT = "ABDISCONNCNT";

    private static final String CONNECT_EDDURA = "CONNECTEDDURA";

    private static final String ACC_WEB_FAIL_CNT = "ACCWEBFAILCNT";

    private static final String NULL_STRING = "";

    /**
     * The RSSIDURATION array must have exactly this many entries to be read; HandleWifiRecord
     * reads the first five rows of the table.
     */
    public static final int RSSI_DURATION_INFO_ARRAY_SIZE = 10;

    /**
     * Row i holds {RSSI, duration} for entry i of RSSIDURATION; getRssiDuration returns this array
     * itself, not a copy.
     */
    private long[][] mRssiDurationInfo = {
            {0L, 0L}, {0L, 0L}, {0L, 0L}, {0L, 0L}, {0L, 0L},
            {0L, 0L}, {0L, 0L}, {0L, 0L}, {0L, 0L}, {0L, 0L}
    };

    private String mSsid = NULL_STRING;

    private String mKeyMgmt = NULL_STRING;

    private long mConnectedCnt = 0;

    private long mConnectTotalCnt = 0;

    private long mAbDisconnCnt = 0;

    private long mConnectedDura = 0;

    private long mAccWebFailCnt = 0;

    public WifiRecord(@NonNull JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // 通过jsonObject求出APINFO的值
        try {
            // getJSONObject throws when AP_INFO is absent or not an object, so the catch clears
            // SSID and key management and the RSSI table stays all zero.
            JSONObject apInfoJsonObject = jsonObject.getJSONObject(AP_INFO);
            if (apInfoJsonObject == null) {
                return;
            }
            // 求出apInfoJsonObject的SSID和KEYMGMT
            mSsid = apInfoJsonObject.optString(SSID);
            mKeyMgmt = apInfoJsonObject.optString(KEY_MGMT);

            JSONArray apRssiDurationInfoArray = jsonObject.optJSONArray(RSSID_URATION);
            // An array of any other length is swapped for an empty one, leaving every row at zero.
            if (apRssiDurationInfoArray == null || apRssiDurationInfoArray.length() != RSSI_DURATION_INFO_ARRAY_SIZE) {
                apRssiDurationInfoArray = new JSONArray();
            }
            int rssiInfoArrayItemCount = apRssiDurationInfoArray.length();
            for (int i = 0; i < rssiInfoArrayItemCount; i++) {
                JSONObject rssiDurationInfoItem = apRssiDurationInfoArray.optJSONObject(i);
                if (rssiDurationInfoItem == null) {
                    Log.e(TAG, "apRssiDurationInfoArray invalid value.");
                    // Entries after the first one that is not an object are not read, so their
                    // rows stay zero.
                    break;
                }
                mRssiDurationInfo[i][0] = rssiDurationInfoItem.optLong(RSSI);
                mRssiDurationInfo[i][1] = rssiDurationInfoItem.optLong(DURA);
            }
        } catch (JSONException e) {
            mSsid = NULL_STRING;
            mKeyMgmt = NULL_STRING;
            Log.e(TAG, "occur json exception when entering wifirecord:JSONException");
        }
        // These are read outside the try block, so the counters are filled even when AP_INFO is
        // missing; optLong gives 0 for an absent key.
        mConnectedCnt = jsonObject.optLong(CONNECT_EDCNT);
        mConnectTotalCnt = jsonObject.optLong(CONNECT_TOTAL_CNT);
        mAbDisconnCnt = jsonObject.optLong(AB_DISCONNCNT);
        mConnectedDura = jsonObject.optLong(CONNECT_EDDURA);
        mAccWebFailCnt = jsonObject.optLong(ACC_WEB_FAIL_CNT);
    }

    public String getSsid() {
        return mSsid;
    }

    public String getKeyMgmt() {
        return mKeyMgmt;
    }

    public long getConnectedCnt() {
        return mConnectedCnt;
    }

    public long getConnectTotalCnt() {
        return mConnectTotalCnt;
    }

    public long getAbDisconnCnt() {
        return mAbDisconnCnt;
    }

    public long getConnectedDura() {
        return mConnectedDura;
    }

    public long getAccWebFailCnt() {
        return mAccWebFailCnt;
    }

    public long[][] getRssiDuration() {
        return mRssiDurationInfo;
    }

    /**
     * The RSSI table is left out of this text.
     */
    @Override
    public String toString() {
        return "WifiNFFInfo{"
                + "mSsid='" + mSsid + '\''
                + ", mKeyMgmt='" + mKeyMgmt + '\''
                + ", mConnectedCnt=" + mConnectedCnt
                + ", mConnectTotalCnt=" + mConnectTotalCnt
                + ", mAbDisconnCnt=" + mAbDisconnCnt
                + ", mConnectedDura=" + mConnectedDura
                + ", mAccWebFailCnt=" + mAccWebFailCnt
                + '}';
    }
}

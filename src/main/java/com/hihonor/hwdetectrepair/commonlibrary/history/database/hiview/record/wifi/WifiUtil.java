/*
 * Holds the shared keys and thresholds for HandleWifiRecord's rate maps, plus a process-wide
 * singleton that carries one flag.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

public class WifiUtil {
    public static final String KEY_CONNECT_SUCCESS_RATE = "connectSuccRate";

    public static final String KEY_ABNORMAL_DISCONNECT_RATE = "abDisconnRate";

    public static final String KEY_ACCESS_WEB_FAIL_RATE = "accWebFailRate";

    /**
     * connectTimesRecord needs at least this many attempts before it computes rates.
     */
    public static final int MIN_CONNECT_TIMES = 10;

    /**
     * In seconds; HandleWifiRecord multiplies it by 1000 to compare it with connected duration.
     */
    public static final int MIN_CONNECT_DURATION = 7200; // 2 hour  by second

    public static final int HOUR_IN_SECOND = 3600;

    private static volatile WifiUtil sWifiUtilInstance;

    /**
     * Starts false; set only by setUsingWifiFlag and read by isQrCodeUsingWifi.
     */
    private boolean mIsQrCodeUsing = false;

    private WifiUtil() {
    }

    public static WifiUtil getInstance() {
        if (sWifiUtilInstance == null) {
            synchronized (WifiUtil.class) {
                if (sWifiUtilInstance == null) {
                    sWifiUtilInstance = new WifiUtil();
                }
            }
        }
        return sWifiUtilInstance;
    }

    public void setUsingWifiFlag(boolean isUsing) {
        mIsQrCodeUsing = isUsing;
    }

    public boolean isQrCodeUsingWifi() {
        return mIsQrCodeUsing;
    }
}

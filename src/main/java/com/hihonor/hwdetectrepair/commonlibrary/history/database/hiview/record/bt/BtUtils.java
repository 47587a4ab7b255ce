package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

/**
 * The bluetooth util class.
 *
 */
public class BtUtils {
    /**
     * The BT_SERVICE_ERROR_CODE.
     */
    public static final int BT_SERVICE_ERROR_CODE = 1;

    /**
     * The A2DP_ERROR_CODE.
     */
    public static final int A2DP_ERROR_CODE = 2;

    /**
     * The HFP_ERROR_CODE.
     */
    public static final int HFP_ERROR_CODE = 3;

    /**
     * The STACK_ERROR_CODE.
     */
    public static final int STACK_ERROR_CODE = 5;

    /**
     * The STACK_ERROR_TYPE_DEV_DISCONNECT.
     */
    public static final int STACK_ERROR_TYPE_DEV_DISCONNECT = 2;

    /**
     * The UNBOND_REASON_AUTH_REJECTED_SUB_ERROR_CODE.
     */
    public static final int UNBOND_REASON_AUTH_REJECTED_SUB_ERROR_CODE = 2;

    /**
     * The CONNECT_TIMEOUT_SUB_ERROR_CODE.
     */
    public static final int CONNECT_TIMEOUT_SUB_ERROR_CODE = 201;

    /**
     * The UNBOND_REASON_REMOTE_DEVICE_DOWN_SUB_ERROR_CODE.
     */
    public static final int UNBOND_REASON_REMOTE_DEVICE_DOWN_SUB_ERROR_CODE = 4;

    /**
     * The UNBOND_REASON_AUTH_TIMEOUT_SUB_ERROR_CODE.
     */
    public static final int UNBOND_REASON_AUTH_TIMEOUT_SUB_ERROR_CODE = 6;

    /**
     * The BT_BREDR_START_TIMEOUT.
     */
    public static final int BT_BREDR_START_TIMEOUT = 25;

    /**
     * The BT_ENABLE_TIMEOUT.
     */
    public static final int BT_ENABLE_TIMEOUT = 26;

    /**
     * Key value related to the number of device connections.
     */
    public static final String KEY_CONNECT_TOTAL_COUNT = "connectTotalTimes";

    /**
     * Key value related to the number of successfully connected devices.
     */
    public static final String KEY_CONNECT_SUCCESS_COUNT = "connectSuccTimes";

    /**
     * Holds constants only and is never instantiated.
     */
    private BtUtils() {
    }
}

/*
 * Stand-in for the vendor's telephony connection extension. DisconnectCause lists the causes in
 * the order of AOSP android.telephony.DisconnectCause, so that ordinal() equals the AOSP value
 * that PreciseCallState.getDisconnectCause() reports.
 */
package com.huawei.internal.telephony;

public final class ConnectionEx {
    private ConnectionEx() {
    }

    /**
     * Call disconnect causes; ordinal() == android.telephony.DisconnectCause value.
     */
    public enum DisconnectCause {
        NOT_DISCONNECTED,
        INCOMING_MISSED,
        NORMAL,
        LOCAL,
        BUSY,
        CONGESTION,
        MMI,
        INVALID_NUMBER,
        NUMBER_UNREACHABLE,
        SERVER_UNREACHABLE,
        INVALID_CREDENTIALS,
        OUT_OF_NETWORK,
        SERVER_ERROR,
        TIMED_OUT,
        LOST_SIGNAL,
        LIMIT_EXCEEDED,
        INCOMING_REJECTED,
        POWER_OFF
    }
}

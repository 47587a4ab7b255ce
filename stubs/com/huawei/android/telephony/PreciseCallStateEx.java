/*
 * Stand-in for the vendor's precise call state wrapper; hands on to AOSP PreciseCallState.
 */
package com.huawei.android.telephony;

import android.telephony.PreciseCallState;

/**
 * Static getters read the wrapped AOSP PreciseCallState, answering not-valid when the wrapper or
 * its state is null.
 */
public class PreciseCallStateEx {
    private static final int NOT_VALID = -1;

    private final PreciseCallState mState;

    PreciseCallStateEx(PreciseCallState state) {
        mState = state;
    }

    public static int getDisconnectCause(PreciseCallStateEx callState) {
        if (callState == null || callState.mState == null) {
            return NOT_VALID;
        }
        return callState.mState.getDisconnectCause();
    }

    public static int getPreciseDisconnectCause(PreciseCallStateEx callState) {
        if (callState == null || callState.mState == null) {
            return NOT_VALID;
        }
        return callState.mState.getPreciseDisconnectCause();
    }

    public static int getForegroundCallState(PreciseCallStateEx callState) {
        if (callState == null || callState.mState == null) {
            return PreciseCallState.PRECISE_CALL_STATE_NOT_VALID;
        }
        return callState.mState.getForegroundCallState();
    }
}

/*
 * Stand-in for the vendor's phone state listener extension; a plain AOSP PhoneStateListener that
 * passes precise call states on to onPreciseCallStateChangedCallBack.
 */
package com.huawei.android.telephony;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.PreciseCallState;

public class PhoneStateListenerEx extends PhoneStateListener {
    public PhoneStateListenerEx(int subId) {
        super(Integer.valueOf(subId));
    }

    /**
     * A listener for the given subscription whose callbacks run on the given looper.
     */
    public PhoneStateListenerEx(int subId, Looper looper) {
        super(Integer.valueOf(subId), looper);
    }

    @Override
    public void onPreciseCallStateChanged(PreciseCallState callState) {
        onPreciseCallStateChangedCallBack(new PreciseCallStateEx(callState));
    }

    /**
     * Called for every precise call state change; subclasses override it.
     */
    public void onPreciseCallStateChangedCallBack(PreciseCallStateEx callState) {
    }
}

/*
 * Stand-in for the vendor's signal strength extension; hands on to AOSP SignalStrength (hidden
 * getters).
 */
package com.huawei.android.telephony;

import android.telephony.SignalStrength;

public final class SignalStrengthEx {
    private SignalStrengthEx() {
    }

    public static int getWcdmaRscp(SignalStrength signalStrength) {
        return signalStrength.getWcdmaRscp();
    }

    public static int getLteRsrp(SignalStrength signalStrength) {
        return signalStrength.getLteRsrp();
    }
}

/*
 * Stand-in for the vendor's multi-SIM SMS manager extension; hands on to AOSP SmsManager.
 */
package com.huawei.android.telephony;

import android.telephony.SmsManager;

public final class MSimSmsManagerEx {
    private MSimSmsManagerEx() {
    }

    public static String getSmscAddrOnSubscription(int subId) {
        return SmsManager.getSmsManagerForSubscriptionId(subId).getSmscAddress();
    }
}

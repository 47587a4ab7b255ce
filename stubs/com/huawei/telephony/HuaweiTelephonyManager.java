/*
 * Stand-in for the vendor's telephony manager; hands on to AOSP SubscriptionManager through
 * TelephonyManagerEx. The "default 4G slot" is the slot of the default data subscription.
 */
package com.huawei.telephony;

import android.os.Message;

import com.huawei.android.telephony.TelephonyManagerEx;

public class HuaweiTelephonyManager {
    private static final HuaweiTelephonyManager INSTANCE = new HuaweiTelephonyManager();

    private HuaweiTelephonyManager() {
    }

    public static HuaweiTelephonyManager getDefault() {
        return INSTANCE;
    }

    public int getDefault4GSlotId() {
        return TelephonyManagerEx.getDefault4GSlotId();
    }

    public void setDefault4GSlotId(int slotId, Message response) {
        TelephonyManagerEx.setDefault4GSlotId(slotId, response);
    }
}

/*
 * Stand-in for the vendor's telephony manager extension; hands on to AOSP TelephonyManager and
 * SubscriptionManager. The "default 4G slot" is the slot of the default data subscription.
 */
package com.huawei.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public final class TelephonyManagerEx {
    private TelephonyManagerEx() {
    }

    public static String getSubscriberId(TelephonyManager telephonyManager, int subId) {
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getSubscriberId(subId);
    }

    public static void setDataEnabled(TelephonyManager telephonyManager, boolean enable) {
        if (telephonyManager != null) {
            telephonyManager.setDataEnabled(enable);
        }
    }

    public static boolean endCall(TelephonyManager telephonyManager) {
        return telephonyManager != null && telephonyManager.endCall();
    }

    public static int getDefault4GSlotId() {
        return SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
    }

    /**
     * Makes the subscription in the slot the default data subscription; the message, if any, is
     * sent once the request has been handed on.
     */
    public static void setDefault4GSlotId(int slotId, Message response) {
        int[] subIds = SubscriptionManager.getSubId(slotId);
        Context context = ActivityThread.currentApplication();
        if (subIds != null && subIds.length > 0 && context != null) {
            SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
            if (manager != null) {
                manager.setDefaultDataSubId(subIds[0]);
            }
        }
        if (response != null) {
            response.sendToTarget();
        }
    }

    public static int getPhoneType(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return TelephonyManager.PHONE_TYPE_NONE;
        }
        return telephonyManager.getPhoneType();
    }

    public static boolean isMultiSimEnabled(TelephonyManager telephonyManager) {
        return telephonyManager != null && telephonyManager.isMultiSimEnabled();
    }
}

/*
 * Stand-in for the vendor's subscription manager extension; hands on to AOSP SubscriptionManager.
 */
package com.huawei.android.telephony;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.Collections;
import java.util.List;

/**
 * Passes straight to AOSP SubscriptionManager; a null context or missing service gives an empty
 * subscription list.
 */
public final class SubscriptionManagerEx {
    private SubscriptionManagerEx() {
    }

    public static int getSlotIndex(int subId) {
        return SubscriptionManager.getSlotIndex(subId);
    }

    public static int[] getSubId(int slotIndex) {
        return SubscriptionManager.getSubId(slotIndex);
    }

    public static List<SubscriptionInfo> getAllSubscriptionInfoList(Context context) {
        SubscriptionManager manager =
                context == null ? null : context.getSystemService(SubscriptionManager.class);
        if (manager == null) {
            return Collections.emptyList();
        }
        return manager.getAllSubscriptionInfoList();
    }
}

/*
 * Stand-in for the vendor's IMS manager extension; hands on to AOSP ImsMmTelManager: the user's
 * "enhanced 4G LTE" setting is the advanced calling setting of the active subscription in the
 * slot. A slot without one answers false.
 */
package com.android.ims;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.ims.ImsMmTelManager;

public final class HwImsManager {
    private HwImsManager() {
    }

    public static boolean isEnhanced4gLteModeSettingEnabledByUser(Context context, int slotId) {
        int subId = SubscriptionManager.getSubscriptionId(slotId);
        if (!SubscriptionManager.isValidSubscriptionId(subId)) {
            return false;
        }
        return ImsMmTelManager.createForSubscriptionId(subId).isAdvancedCallingSettingEnabled();
    }
}

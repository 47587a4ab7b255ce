/*
 * Stand-in for the vendor's SIM phonebook provider URIs; hands on to the AOSP icc provider, which
 * serves each subscription's phonebook at content://icc/adn/subId/<id>. A slot without an active
 * subscription has no entry.
 */
package com.huawei.android.provider;

import android.net.Uri;
import android.telephony.SubscriptionManager;

import java.util.HashMap;
import java.util.Map;

public final class IccProviderUtilsEx {
    private static final String FIRST_SIM_KEY = "sFirstSimProviderUri";
    private static final String SECOND_SIM_KEY = "sSecondSimProviderUri";
    private static final String ADN_BY_SUB_ID = "content://icc/adn/subId/";

    private IccProviderUtilsEx() {
    }

    public static Map<String, Uri> getSimProviderUri() {
        Map<String, Uri> uris = new HashMap<>();
        putSlotUri(uris, FIRST_SIM_KEY, 0);
        putSlotUri(uris, SECOND_SIM_KEY, 1);
        return uris;
    }

    private static void putSlotUri(Map<String, Uri> uris, String key, int slotId) {
        int subId = SubscriptionManager.getSubscriptionId(slotId);
        if (SubscriptionManager.isValidSubscriptionId(subId)) {
            uris.put(key, Uri.parse(ADN_BY_SUB_ID + subId));
        }
    }
}

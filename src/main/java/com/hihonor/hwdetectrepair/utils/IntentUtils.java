package com.hihonor.hwdetectrepair.utils;

import android.content.Intent;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.telephony.SubscriptionManagerEx;

/**
 * sets intent control method
 *
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * First SIM Slot
     */
    public static final int SLOT_ID_1 = 0;

    /**
     * Second SIM Slot
     */
    public static final int SLOT_ID_2 = 1;

    /**
     * Subscription key
     */
    public static final String SUBSCRIPTION_KEY = "subscription";

    private static final String EXTRA_SETTING_KEY = "extra_setting_key";

    private static final String PICK_UP_VALUE = "2";

    private IntentUtils() {
    }

    /**
     * Obtains extra data of intent.
     *
     * @param faultId The fault ID
     * @param intent  Intent
     */
    public static void getIntentExtr(String faultId, Intent intent) {
        if (faultId == null || intent == null) {
            return;
        }
        // Faults 804002004 and 804002018 target SIM slot 1 and 804002023 targets slot 2; other ids
        // leave the intent unchanged.
        if ("804002004".equals(faultId) || "804002018".equals(faultId)) {
            putIntentSubIdBySlotId(SLOT_ID_1, intent);
        } else if ("804002023".equals(faultId)) {
            putIntentSubIdBySlotId(SLOT_ID_2, intent);
        } else {
            Log.i(TAG, "no extra data");
        }
    }

    /**
     * Pass in the subscription id for intent according to the slot id
     *
     * @param slotId slot id
     * @param intent intent
     */
    private static void putIntentSubIdBySlotId(int slotId, Intent intent) {
        int[] subIdBySlotId = new int[0];
        try {
            subIdBySlotId = SubscriptionManagerEx.getSubId(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sub id array error.");
        }

        // pass subscription id to Intent
        if (subIdBySlotId != null && subIdBySlotId.length > 0) {
            // Only the first subscription id for the slot is passed.
            intent.putExtra(SUBSCRIPTION_KEY, subIdBySlotId[0]);
        }
    }
}

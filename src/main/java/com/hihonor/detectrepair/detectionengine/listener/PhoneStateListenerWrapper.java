/*
 * Gives a PhoneStateListenerEx a subscription id by writing it straight into a private field of
 * PhoneStateListener through reflection, and reads that field back from any listener. The field is
 * looked up once, when the class loads: "mSubId" on SDK 21 and later, otherwise "mSubscription".
 * The constructor and getSubscription share that single Field, and both throw
 * UnsupportedOperationException when the lookup found nothing. On SDK 21 exactly the value is
 * stored and read as a long; on every other level it is an int.
 */
package com.hihonor.detectrepair.detectionengine.listener;

import android.os.Build;
import android.os.Looper;
import android.telephony.PhoneStateListener;

import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.android.telephony.PhoneStateListenerEx;

import java.lang.reflect.Field;

/**
 * description This is a compatibility class because from API 21 on PhoneStateListener keeps the
 * subscription in mSubId instead of mSubscription
 *
 *
 */
public class PhoneStateListenerWrapper extends PhoneStateListenerEx {
    private static final String PHONE_STATE_LISTENER_FIELD1 = "mSubId";
    private static final String PHONE_STATE_LISTENER_FIELD2 = "mSubscription";

    private static Field sFieldSubscription;

    static {
        // The SDK level picks the field name, e.g. SDK 23 gives "mSubId" and SDK 19 gives
        // "mSubscription".
        String fieldName =
                Build.VERSION.SDK_INT >= 21 ? PHONE_STATE_LISTENER_FIELD1 : PHONE_STATE_LISTENER_FIELD2;
        sFieldSubscription =
                CompatUtils.getDeclaredField(PhoneStateListener.class, fieldName).orElse(null);
    }

    /**
     * description Creates a listener and writes the subscription id into the listener's field
     *
     * @param subId subId
     * @param looper looper
     */
    public PhoneStateListenerWrapper(int subId, Looper looper) {
        super(subId, looper);
        // The superclass constructor has already run, so a missing field fails only after that
        // call.
        if (sFieldSubscription == null) {
            throw new UnsupportedOperationException();
        }
        if (!sFieldSubscription.isAccessible()) {
            sFieldSubscription.setAccessible(true);
        }
        // Only SDK 21 needs the widened long; writing an int there would not match the field's
        // type.
        if (Build.VERSION.SDK_INT == 21) {
            CompatUtils.setFieldValue(this, sFieldSubscription, (long) subId);
        } else {
            CompatUtils.setFieldValue(this, sFieldSubscription, subId);
        }
    }

    /**
     * getSubscription 获取Subscription
     *
     * @param phoneStateListener PhoneStateListener
     * @return Subscription
     */
    public static int getSubscription(PhoneStateListener phoneStateListener) {
        if (sFieldSubscription == null) {
            throw new UnsupportedOperationException();
        }
        if (!sFieldSubscription.isAccessible()) {
            sFieldSubscription.setAccessible(true);
        }
        if (Build.VERSION.SDK_INT == 21) {
            // On SDK 21 the stored long is narrowed back to int with intValue, matching the
            // widening done in the constructor.
            return Long.valueOf(
                            CompatUtils.objectToLong(
                                    CompatUtils.getFieldValue(phoneStateListener, sFieldSubscription)
                                            .orElse(null)))
                    .intValue();
        } else {
            return Integer.valueOf(
                    CompatUtils.objectToInt(
                            CompatUtils.getFieldValue(phoneStateListener, sFieldSubscription)
                                    .orElse(null)));
        }
    }
}

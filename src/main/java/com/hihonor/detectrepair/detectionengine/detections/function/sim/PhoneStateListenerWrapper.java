/*
 * Ties a PhoneStateListener to a given subscription by writing, through reflection, the private
 * field that holds it, and reads that field back from any listener. The field is looked up once in
 * the static block: mSubId from Lollipop on, mSubscription before it.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sim;

import android.os.Build;
import android.telephony.PhoneStateListener;

import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.lang.reflect.Field;

/**
 * PhoneStateListener Wrapper
 *
 */
public class PhoneStateListenerWrapper extends PhoneStateListener {
    private static final String FIELD_SUB_ID = "mSubId";

    private static final String FIELD_SUB_SCRIPTION = "mSubscription";

    /**
     * Null when the field is not found; the constructor and getSubscription then throw
     * UnsupportedOperationException.
     */
    private static final Field FIELD_SUBSCRIPTION;

    static {
        final String fieldName = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? FIELD_SUB_ID : FIELD_SUB_SCRIPTION;
        FIELD_SUBSCRIPTION = CompatUtils.getDeclaredField(
                PhoneStateListener.class, fieldName).orElse(null);
    }

    public PhoneStateListenerWrapper(int subscription) {
        super();
        if (FIELD_SUBSCRIPTION == null) {
            throw new UnsupportedOperationException();
        }
        if (!FIELD_SUBSCRIPTION.isAccessible()) {
            FIELD_SUBSCRIPTION.setAccessible(true);
        }
        // On exactly Lollipop the field is written as a long, so the int is widened; other
        // versions take the int as is.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            CompatUtils.setFieldValue(this, FIELD_SUBSCRIPTION, (long) subscription);
        } else {
            CompatUtils.setFieldValue(this, FIELD_SUBSCRIPTION, subscription);
        }
    }

    public static int getSubscription(PhoneStateListener listener) {
        if (FIELD_SUBSCRIPTION == null) {
            throw new UnsupportedOperationException();
        }
        if (!FIELD_SUBSCRIPTION.isAccessible()) {
            FIELD_SUBSCRIPTION.setAccessible(true);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            long result = CompatUtils
                    .objectToLong(CompatUtils.getFieldValue(listener, FIELD_SUBSCRIPTION)
                            .orElse(null));
            // Narrows back to int; a stored value outside the int range would wrap.
            return new Long(result).intValue();
        }
        return CompatUtils.objectToInt(CompatUtils.getFieldValue(listener, FIELD_SUBSCRIPTION)
                .orElse(null));
    }
}

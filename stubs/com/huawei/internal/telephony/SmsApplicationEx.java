/*
 * Stand-in for the vendor's SMS application helper; hands on to AOSP's internal SmsApplication.
 */
package com.huawei.internal.telephony;

import android.content.ComponentName;
import android.content.Context;

import com.android.internal.telephony.SmsApplication;

public final class SmsApplicationEx {
    private SmsApplicationEx() {
    }

    public static ComponentName getDefaultMmsApplication(Context context, boolean updateIfNeeded) {
        return SmsApplication.getDefaultMmsApplication(context, updateIfNeeded);
    }
}

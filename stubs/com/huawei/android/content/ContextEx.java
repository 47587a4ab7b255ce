/*
 * Stand-in for the vendor's context extension; hands on to AOSP Context.getUserId.
 */
package com.huawei.android.content;

import android.content.Context;
import android.os.UserHandle;

public final class ContextEx {
    private ContextEx() {
    }

    public static int getUserId(Context context) {
        return context == null ? UserHandle.myUserId() : context.getUserId();
    }
}

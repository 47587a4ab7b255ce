/*
 * Stand-in for the vendor's intent flag extension. AOSP intents carry no vendor window flags, so
 * adding one leaves the intent unchanged.
 */
package com.huawei.android.content;

import android.content.Intent;

public final class IntentExEx {
    private IntentExEx() {
    }

    public static void addHwFlags(Intent intent, int flags) {
    }
}

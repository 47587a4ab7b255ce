/*
 * Stand-in for the vendor's NFC card-reader switch. AOSP has no separate tag read/write switch,
 * so there is nothing to enable.
 */
package com.huawei.android.nfc;

import android.content.Context;

public final class NfcAdapterCustEx {
    private NfcAdapterCustEx() {
    }

    public static void enableTagRw(Context context) {
    }
}

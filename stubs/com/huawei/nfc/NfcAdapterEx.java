/*
 * Stand-in for the vendor's NFC adapter extension; enable/disable hand on to AOSP NfcAdapter
 * (hidden). AOSP has no vendor NFC info channel, so no extension instance is available.
 */
package com.huawei.nfc;

import android.nfc.NfcAdapter;

import java.io.IOException;

public class NfcAdapterEx {
    private NfcAdapterEx() {
    }

    public static boolean enable(NfcAdapter adapter) {
        return adapter != null && adapter.enable();
    }

    public static boolean disable(NfcAdapter adapter) {
        return adapter != null && adapter.disable();
    }

    public static NfcAdapterEx getNfcAdapterEx(NfcAdapter adapter) {
        return null;
    }

    public String getNfcInfo(String key) throws IOException {
        return null;
    }
}

/*
 * Stand-in for the vendor's telemetry reporter. There is no telemetry service here, so reported
 * events are only logged.
 */
package com.huawei.android.app;

import android.util.Log;

public final class HiView {
    private static final String TAG = "HiView";

    private HiView() {
    }

    public static void report(HiEvent event) {
        if (event != null) {
            Log.i(TAG, "no telemetry service, event " + event.getEventId() + " not sent");
        }
    }
}

/*
 * Stand-in for the vendor's telemetry event. There is no telemetry service here, so the event
 * only keeps its id and values.
 */
package com.huawei.android.app;

import android.os.Bundle;

public class HiEvent {
    private final int mEventId;
    private final Bundle mValues = new Bundle();

    public HiEvent(int eventId) {
        mEventId = eventId;
    }

    public HiEvent putInt(String key, int value) {
        mValues.putInt(key, value);
        return this;
    }

    public HiEvent putString(String key, String value) {
        mValues.putString(key, value);
        return this;
    }

    int getEventId() {
        return mEventId;
    }
}

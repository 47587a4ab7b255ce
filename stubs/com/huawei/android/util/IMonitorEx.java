/*
 * Stand-in for the vendor's iMonitor telemetry client. AOSP has no iMonitor service, so no event
 * stream can be opened: openEventStream answers null and nothing is ever sent.
 */
package com.huawei.android.util;

public final class IMonitorEx {
    private IMonitorEx() {
    }

    public static EventStreamEx openEventStream(int eventId) {
        return null;
    }

    public static void closeEventStream(EventStreamEx eventStream) {
    }

    public static boolean sendEvent(EventStreamEx eventStream) {
        return false;
    }

    /**
     * An open event stream; never handed out by this stand-in.
     */
    public static class EventStreamEx {
        private EventStreamEx() {
        }

        public void setParam(EventStreamEx eventStream, String key, String value) {
        }

        public void setParam(EventStreamEx eventStream, String key, int value) {
        }
    }
}

/*
 * Combines child results as an OR with a third, unknown outcome.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

/**
 * OrGate
 *
 */
public class OrGate extends Gate {
    private static final long SERIAL_VERSION_UID = 1L;

    @Override
    public EventStatus check() {
        // Every child is checked before any result is read.
        for (Event event : getEvents()) {
            event.check();
        }
        boolean isPresent = true;
        for (Event event : getEvents()) {
            EventStatus result = event.getResult();
            // Any error child gives TRUE at once. Otherwise a single UNKNOWN child gives UNKNOWN.
            // No children gives FALSE.
            if (result.isError()) {
                return EventStatus.TRUE;
            }
            if (result == EventStatus.UNKNOWN) {
                isPresent = false;
            }
        }
        if (isPresent) {
            return EventStatus.FALSE;
        }
        return EventStatus.UNKNOWN;
    }
}

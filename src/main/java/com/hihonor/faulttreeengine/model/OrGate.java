package com.hihonor.faulttreeengine.model;

/**
 *
 * Child class for Gates
 * The gate which connects event nodes with the OR Logic
 *
 */
public class OrGate extends Gate {

    /**
     * SerialVersion ID
     */
    private static final long SERIAL_VERSION_UID = 1L;

    /**
     * Evaluates every child before reading any result, so each subtree is checked even when an
     * early child is already an error.
     */
    @Override
    public EventStatus check() {
        for (Event event : getEvents()) {
            event.check();
        }
        // stays true only while no child result is unknown
        boolean allUnknown = true;
        for (Event event : getEvents()) {
            EventStatus result = event.getResult();
            // Any child in an error state makes the gate TRUE immediately.
            if (result.isError()) {
                return EventStatus.TRUE;
            }
            if (result == EventStatus.UNKNOWN) {
                allUnknown = false;
            }
        }
        // If no child was UNKNOWN (this includes a gate with no children), the result is FALSE.
        // Otherwise it is UNKNOWN.
        if (allUnknown) {
            return EventStatus.FALSE;
        }
        return EventStatus.UNKNOWN;

    }

}

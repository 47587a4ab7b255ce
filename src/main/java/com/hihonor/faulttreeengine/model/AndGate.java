package com.hihonor.faulttreeengine.model;

import java.util.List;

/**
 * This is the AndGate class, extends from {@link Gate} class.
 */
public class AndGate extends Gate {
    private static final long serialVersionUID = 1;

    @Override
    public EventStatus check() {
        // Every child is checked before any result is read, so each child's status is up to date
        // even when an early child decides the outcome.
        List<Event> events = getEvents();

        for (Event event : events) {
            event.check();
        }

        // Any FALSE child makes the gate FALSE wherever it stands in the list; otherwise an
        // UNKNOWN child gives UNKNOWN. An empty list gives TRUE.
        boolean hasUnknown = false;
        for (Event event : events) {
            EventStatus result = event.getResult();
            if (result == EventStatus.FALSE) {
                return EventStatus.FALSE;
            }
            if (result == EventStatus.UNKNOWN) {
                hasUnknown = true;
            }
        }
        return hasUnknown ? EventStatus.UNKNOWN : EventStatus.TRUE;
    }
}

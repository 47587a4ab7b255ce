package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * Evaluates every child before reading any result, so each child's state is refreshed even when an
 * early child already decides the outcome.
 */
public class AndGate extends Gate {
    private static final long serialVersionUID = 1L;

    @Override
    public EventStatus check() {
        List<Event> events = getEvents();
        for (Event e : events) {
            e.check();
        }
        // Any FALSE child makes the gate FALSE, so children [UNKNOWN, FALSE] give FALSE; otherwise
        // an UNKNOWN child gives UNKNOWN. An empty event list gives TRUE.
        boolean hasUnknown = false;
        for (Event e : events) {
            EventStatus r = e.getResult();

            if (r == EventStatus.FALSE) {
                return EventStatus.FALSE;
            }
            if (r == EventStatus.UNKNOWN) {
                hasUnknown = true;
            }
        }
        return hasUnknown ? EventStatus.UNKNOWN : EventStatus.TRUE;
    }
}

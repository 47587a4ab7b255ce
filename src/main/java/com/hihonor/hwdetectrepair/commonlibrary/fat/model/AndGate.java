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
        // The first FALSE or UNKNOWN in list order wins. For children [UNKNOWN, FALSE] the gate
        // gives UNKNOWN. An empty event list gives TRUE.
        for (Event e : events) {
            EventStatus r = e.getResult();

            if (r == EventStatus.FALSE) {
                return EventStatus.FALSE;
            }
            if (r == EventStatus.UNKNOWN) {
                return EventStatus.UNKNOWN;
            }
        }
        return EventStatus.TRUE;
    }
}

package com.hihonor.faulttreeengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Abstract Class which acts as a gate node
 *
 */
public abstract class Gate implements Serializable {

    /**
     * SerialVersion ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initial event capacity.
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * List of Event entity.
     */
    private List<Event> mEvents = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Get List of Events
     *
     * @return List of event entity.
     */
    public List<Event> getEvents() {
        // Returns the live list, so events added through it become children of this gate.
        return mEvents;
    }

    /**
     * Add event to the gate
     *
     * @param event : Event entity
     *
     */
    public void addEvent(Event event) {
        // Children are kept in insertion order. Duplicates and null are not rejected, and
        // subclasses visit them in this order.
        mEvents.add(event);
    }

    /**
     *
     * Check the events connected to this gate and combine their results.
     *
     * @return the deduced status of the gate
     */
    public abstract EventStatus check();

    /**
     * Reset the result of children node.
     */
    public void reset() {
        // The list is created at construction and has no setter, so this guard only matters if a
        // subclass replaces it.
        if (mEvents != null) {
            for (Event event : mEvents) {
                // Each child resets its own subtree, so one call clears the whole branch below
                // this gate.
                event.reset();
            }
        }
    }

}

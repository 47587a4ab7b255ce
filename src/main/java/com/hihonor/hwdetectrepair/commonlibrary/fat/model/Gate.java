package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gate
 *
 */
public abstract class Gate implements Serializable {
    /**
     * Initial capacity of the child event list only, not a limit.
     */
    private static final int INIT_LIST_SIZE = 10;

    private static final long serialVersionUID = 1L;

    /**
     * Created here and never replaced inside this class, so getEvents() is never null.
     */
    private List<Event> mEvents = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Check the status of {@link Gate}
     *
     * @return EventStatus
     */
    public abstract EventStatus check();

    /**
     * get fault event list in {@link Gate}
     *
     * @return fault event list
     */
    public List<Event> getEvents() {
        // Returns the live list, so callers can change the gate's children directly.
        return mEvents;
    }

    /**
     * add fault event to {@link Gate}
     *
     * @param event fault event
     */
    public void addEvent(Event event) {
        mEvents.add(event);
    }

    /**
     * reset fault event
     */
    public void reset() {
        // mEvents is never null in this class; the check does nothing.
        if (mEvents != null) {
            for (Event event : mEvents) {
                // Clears each child, which recurses down the subtree.
                event.reset();
            }
        }
    }
}

package com.hihonor.faulttreeengine.model;

/**
 * Child class of Event. The end nodes of the fault tree, which is not developed into deeper layers
 * Description: Undeveloped Events
 */
public class UndevelopedEvent extends Event {

    /**
     * Undeveloped events start UNKNOWN and have no children to derive a result from.
     */
    public UndevelopedEvent() {
        mResult = EventStatus.UNKNOWN;
    }

    /**
     * Intentionally does nothing; the result changes only through outside setters or reset.
     */
    @Override
    public void check() {
    }

    @Override
    public void reset() {
        // Resets to UNKNOWN, unlike intermediate events, which reset to FALSE.
        mResult = EventStatus.UNKNOWN;
    }

}

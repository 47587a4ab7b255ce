package com.hihonor.faulttreeengine.model;

/**
 * This class is used when only a single result is received.
 *
 */
public class BasicEvent extends Event {

    public BasicEvent() {
        // A basic event starts FALSE and reset returns it to FALSE; its result is set from
        // outside, so check does nothing.
        mResult = EventStatus.FALSE;
    }

    @Override
    public void reset() {
        mResult = EventStatus.FALSE;
    }

    @Override
    public void check() {
    }
}

/*
 * A leaf whose result is always UNKNOWN: check does nothing, and reset restores UNKNOWN.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

/**
 * UndevelopedEvent
 *
 */
public class UndevelopedEvent extends Event {
    public UndevelopedEvent() {
        mResult = EventStatus.UNKNOWN;
    }

    @Override
    public void check() {}

    @Override
    public void reset() {
        mResult = EventStatus.UNKNOWN;
    }
}

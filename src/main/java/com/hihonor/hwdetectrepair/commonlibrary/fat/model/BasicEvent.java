/*
 * A leaf event whose result starts FALSE, stays unchanged on check, and returns to FALSE on reset.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

public class BasicEvent extends Event {
    public BasicEvent() {
        super();
        mResult = EventStatus.FALSE;
    }

    @Override
    public void check() {
        return;
    }

    @Override
    public void reset() {
        mResult = EventStatus.FALSE;
    }
}

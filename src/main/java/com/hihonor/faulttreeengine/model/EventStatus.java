/*
 * Four-state result of an event; isError reports true for TRUE and INTERMEDIATE_TRUE and false for
 * FALSE and UNKNOWN.
 */
package com.hihonor.faulttreeengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Event的结果的状态用枚举值来表示，主要分为4类，分别是真、假、P第一次调用为真、未知
 *
 */
public enum EventStatus {
    TRUE,
    FALSE,
    INTERMEDIATE_TRUE,
    UNKNOWN;

    private static final int INIT_LIST_SIZE = 10;

    private static List<EventStatus> sErrorList = null;

    static {
        // The static block runs after the constants exist, so the list can hold them.
        initErrorList();
    }

    public boolean isError() {
        return sErrorList.contains(this);
    }

    private static void initErrorList() {
        sErrorList = new ArrayList<EventStatus>(INIT_LIST_SIZE);
        sErrorList.add(TRUE);
        sErrorList.add(INTERMEDIATE_TRUE);
    }
}

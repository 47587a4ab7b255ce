package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic event and intermediate event's status
 *
 */
public enum EventStatus {
    /**
     * True
     */
    TRUE,

    /**
     * False
     */
    FALSE,

    /**
     * true because of calculate by children
     */
    INTERMEDIATE_TRUE,

    /**
     * when rule or event developed incompletely
     */
    UNKNOWN;
    /**
     * Initial capacity for the error list; only two statuses are ever added, so the size has no
     * other effect.
     */
    private static final int INIT_LIST_SIZE = 10;

    private static List<EventStatus> sErrorList = null;

    static {
        // Runs once when the enum class loads, so isError() always finds a filled list.
        initErrorList();
    }

    /**
     * judge whether an event's status is error
     *
     * @return True if event's status is error; False if event's status is normal.
     */
    public boolean isError() {
        // TRUE and INTERMEDIATE_TRUE count as error; FALSE and UNKNOWN do not.
        return sErrorList.contains(this);
    }

    private static void initErrorList() {
        sErrorList = new ArrayList<>(INIT_LIST_SIZE);
        sErrorList.add(EventStatus.TRUE);
        sErrorList.add(EventStatus.INTERMEDIATE_TRUE);
    }
}

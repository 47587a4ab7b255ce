package com.hihonor.hwdetectrepair.commonlibrary.reporter;

/**
 * Event constants defined
 */
public class HiEventId {
    /**
     * maximum event id
     */
    public static final int MAX_EVENT_ID = 990021999;

    /**
     * minimum event id
     */
    public static final int MIN_EVENT_ID = 990021000;

    /**
     * remote repair cancel
     */
    public static final int REMOTE_REPAIR_CANCEL = 990021000;

    /**
     * remote repair exit
     */
    public static final int REMOTE_REPAIR_EXIT = 990021001;

    /**
     * remote repair and report
     */
    public static final int REMOTE_REPAIR_REPAIR = 990021002;

    /**
     * remote repair more app
     */
    public static final int REMOTE_REPAIR_MORE = 990021003;
}

/*
 * The id is a random UUID fixed at construction. cancel only sets a volatile flag, which
 * subclasses check through isCancelled before acting on results that arrive later.
 */
package com.hihonor.hwdetectrepair.support;

import java.util.UUID;

/**
 * A job that DetectionSupportService runs for another app: it has an id the caller follows it
 * by, it can be started once and cancelled.
 */
public abstract class ExternalJob {
    private final String mId = UUID.randomUUID().toString();

    private volatile boolean mIsCancelled;

    /**
     * Starts the job.
     *
     * @return false when the job has nothing to run
     */
    public abstract boolean start();

    public String getId() {
        return mId;
    }

    /**
     * Stops the job; results that still arrive are dropped.
     */
    public void cancel() {
        mIsCancelled = true;
    }

    protected boolean isCancelled() {
        return mIsCancelled;
    }
}

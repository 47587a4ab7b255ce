/*
 * Clears a handler's queued work and then ends its HandlerThread when the owner goes away,
 * accepting null for either argument so it can be called after partial setup.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Releases threads and handlers when their owner is destroyed.
 */
public final class ResourceReleaseUtils {
    private ResourceReleaseUtils() {
    }

    /**
     * Drops the handler's pending messages and quits its thread safely.
     *
     * @param handlerThread the thread, may be null
     * @param handler the handler on that thread, may be null
     */
    public static void releaseHandlerThread(HandlerThread handlerThread, Handler handler) {
        if (handler != null) {
            // A null token removes every pending callback and message, whatever token it was
            // posted with.
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            // Runs after the queue is emptied, so quitSafely has nothing left to deliver except a
            // message already in progress.
            handlerThread.quitSafely();
        }
    }
}

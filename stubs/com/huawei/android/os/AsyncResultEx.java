/*
 * Stand-in for the vendor's wrapper of the AOSP AsyncResult carried in telephony reply messages;
 * hands on to android.os.AsyncResult.
 */
package com.huawei.android.os;

import android.os.AsyncResult;

public class AsyncResultEx {
    private final AsyncResult mResult;

    private AsyncResultEx(AsyncResult result) {
        mResult = result;
    }

    /**
     * Wraps the object if it is an AsyncResult (or already a wrapper), otherwise null.
     */
    public static AsyncResultEx from(Object object) {
        if (object instanceof AsyncResultEx) {
            return (AsyncResultEx) object;
        }
        return object instanceof AsyncResult ? new AsyncResultEx((AsyncResult) object) : null;
    }

    public Throwable getException() {
        return mResult.exception;
    }

    public Object getResult() {
        return mResult.result;
    }
}

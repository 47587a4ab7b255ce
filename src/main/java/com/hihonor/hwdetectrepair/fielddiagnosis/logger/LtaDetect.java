/*
 * Starts the log collection service from the field-test flow. Calls with no context are refused,
 * and a start the system rejects is logged instead of thrown.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.logger;

import android.content.Context;
import android.content.Intent;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.service.LogCollectionService;

/**
 * The log collection step at the end of a field test: starts the common library's
 * LogCollectionService, which collects, compresses and encrypts the device logs and then tells
 * the field presenter through the local "ltaCompressFinish" broadcast.
 */
public class LtaDetect {
    private static final String TAG = "LtaDetect";

    private final Context mContext;

    public LtaDetect(Context context) {
        mContext = context;
    }

    /**
     * Starts collecting the logs.
     */
    public void onStartLoad() {
        if (mContext == null) {
            // Without a context no intent can be built, so the step is skipped after logging.
            Log.e(TAG, "context is null");
            return;
        }
        Intent intent = new Intent(mContext, LogCollectionService.class);
        try {
            mContext.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Log.e(TAG, "log collection not started");
        }
    }
}

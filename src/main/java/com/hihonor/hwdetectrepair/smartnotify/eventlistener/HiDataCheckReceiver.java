/*
 * Turns a HI_DATA_CHECK broadcast into a start request for SmartNotifyService. onReceive filters
 * on the action, and invokeSmartNotifyService reads the blocking type and lets only the serious
 * value 1 through. modifyIntent then builds the service intent: it wraps the broadcast's extras in
 * an InstantMessage and picks a broadcast type from FAULT_STAT. Every other blocking value is only
 * logged.
 */
package com.hihonor.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * HiData检测广播接收器
 *
 */
public class HiDataCheckReceiver extends BroadcastReceiver {
    private static final String TAG = "HiDataCheckReceiver";
    private static final String ACTION_NAME = "huawei.intent.action.HI_DATA_CHECK";

    // 拦截类型缺省值
    private static final int DEFAULT_VALUE = -1;
    private static final String EXTRA_BLOCKING_TYPE = "extra_blocking_type";

    // 拦截类型，0：轻微，1：严重，-1：异常
    private static final int BLOCKING_TYPE_ERROR = -1;
    private static final int BLOCKING_TYPE_SERIOUS = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }
        Log.i(TAG, "hidata receiver");
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_NAME)) {
            invokeSmartNotifyService(context, intent);
        }
    }

    private void invokeSmartNotifyService(Context context, Intent intent) {
        try {
            // A missing extra yields DEFAULT_VALUE, which equals BLOCKING_TYPE_ERROR, so an absent
            // blocking type is treated as an error and dropped.
            int blockingType = intent.getIntExtra(EXTRA_BLOCKING_TYPE, DEFAULT_VALUE);
            if (blockingType == BLOCKING_TYPE_ERROR) {
                Log.e(TAG, "blocking type error");
                return;
            }
            if (blockingType == BLOCKING_TYPE_SERIOUS) {
                Log.i(TAG, "blocking type = 1 (serious)");
                context.startService(modifyIntent(context, intent));
                return;
            }
            // Every value other than -1 and 1 lands here, not only 0: for example 2 is logged as
            // tiny and no service is started.
            Log.i(TAG, "blocking type = 0 (tiny)");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (BadParcelableException e1) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (RuntimeException e2) {
            Log.e(TAG, "intent data error");
        }
    }

    private Intent modifyIntent(Context context, Intent intent) {
        Intent startIntent = new Intent(context, SmartNotifyService.class);
        startIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
        startIntent.putExtra("FLAG_BROADCAST_NOTITY_DATA", InstantMessage.getInstantMessage(intent));
        // FAULT_STAT 0 maps to broadcast type 3, the value USBLiquidReceiver sends for repairs;
        // any other value, including a missing extra read as -1, maps to 1.
        if (intent.getIntExtra("FAULT_STAT", DEFAULT_VALUE) == 0) {
            startIntent.putExtra("FLAG_BROADCAST_TYPE", 3);
        } else {
            startIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
        }
        return startIntent;
    }
}

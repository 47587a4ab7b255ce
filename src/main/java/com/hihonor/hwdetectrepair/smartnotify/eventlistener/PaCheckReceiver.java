/*
 * Relays a PA_CHECK broadcast to SmartNotifyService as a type-1 request that carries the action
 * name and no fault data. A null intent is logged and dropped, while any other action is ignored
 * without a further log line.
 */
package com.hihonor.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * Power amplifier(PA) check receiver
 *
 */

public class PaCheckReceiver extends BroadcastReceiver {
    private static final String TAG = "PaCheckReceiver";
    private static final String ACTION_NAME = "huawei.intent.action.PA_CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }

        // This line logs for every non-null intent, before the action is checked, so it appears
        // even for actions that are then ignored.
        Log.i(TAG, "pa check receiver");
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_NAME)) {
            try {
                Intent service = new Intent(context, SmartNotifyService.class);
                service.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
                service.putExtra("FLAG_BROADCAST_TYPE", 1);
                context.startService(service);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "service not found");
            }
        }
    }
}

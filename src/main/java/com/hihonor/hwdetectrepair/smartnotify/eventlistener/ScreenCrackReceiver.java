/*
 * Relays a SCREEN_CRACK broadcast to SmartNotifyService as a type-1 request carrying only the
 * action name. A null intent or any other action returns without logging, and a failed start is
 * logged.
 */
package com.hihonor.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * 屏幕裂痕广播接收器
 *
 */
public class ScreenCrackReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenCrackReceiver";
    private static final String ACTION_NAME = "huawei.intent.action.SCREEN_CRACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_NAME)) {
            Log.i(TAG, "get screen crack receiver");
            try {
                // The service intent is built from scratch, so none of the received broadcast's
                // extras reach the service.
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

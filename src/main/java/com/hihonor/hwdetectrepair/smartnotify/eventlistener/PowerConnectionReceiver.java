/*
 * Starts SmartNotifyService with broadcast type 1 and the action name whenever the platform's
 * power-connected broadcast arrives. Nothing from the incoming intent is forwarded, and a null
 * intent or any other action is ignored without logging.
 */
package com.hihonor.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * 充电器连接广播接收器
 *
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "PowerConnectionReceiver";
    /**
     * The action is the platform constant, and the same value is passed on to the service as the
     * message name, so matching and forwarding both use it.
     */
    private static final String ACTION_NAME = Intent.ACTION_POWER_CONNECTED;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_NAME)) {
            Log.i(TAG, "PowerConnectionReceiver");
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

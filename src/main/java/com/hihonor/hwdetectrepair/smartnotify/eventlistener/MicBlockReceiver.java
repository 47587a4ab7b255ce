/*
 * Relays a MIC_BLOCK broadcast to SmartNotifyService as a type-1 request carrying only the action
 * name, with no fault data attached. A null intent or any other action is ignored, and a failed
 * start is only logged.
 */
package com.hihonor.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * MIC孔拦截广播接收器
 */
public class MicBlockReceiver extends BroadcastReceiver {
    private static final String TAG = "MICBlockReceiver";
    private static final String ACTION_NAME = "huawei.intent.action.MIC_BLOCK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_NAME)) {
            Log.i(TAG, "get MIC block receiver");
            try {
                // No FLAG_BROADCAST_NOTITY_DATA extra is added, so the service receives just the
                // action name and the type.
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

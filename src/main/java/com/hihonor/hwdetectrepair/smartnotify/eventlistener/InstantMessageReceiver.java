/*
 * Forwards SMART_NOTIFY_FAULT broadcasts to SmartNotifyService. onReceive checks the action and
 * wraps the extras with InstantMessage.getInstantMessage. It then hands both the message and the
 * original intent to invokeSmartNotifyService, which picks the broadcast type from FAULT_STAT and
 * starts the service.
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
 * 及时消息接收器
 *
 */
public class InstantMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "InstantMessageReceiver";

    private static final String ACTION_NAME = "huawei.intent.action.SMART_NOTIFY_FAULT";
    // 默认值
    private static final int DEFAULT_VALUE = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }
        // Building the message reads parcelled extras, so bad data raises an exception inside this
        // block; both catches keep it from leaving onReceive.
        try {
            String action = intent.getAction();
            if (action != null && ACTION_NAME.equals(action)) {
                Log.i(TAG, "receive instant broadcast");
                invokeSmartNotifyService(context, InstantMessage
                        .getInstantMessage(intent), intent);
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (RuntimeException e) {
            Log.e(TAG, "intent data error");
        }

    }

    private void invokeSmartNotifyService(Context context, InstantMessage instantMessage, Intent
            intent) {
        try {
            Intent startIntent = new Intent(context, SmartNotifyService.class);
            // FAULT_STAT 0 gives type 3; any other value, or none (-1), gives type 0, where
            // HiDataCheckReceiver uses 1 instead.
            if (intent.getIntExtra("FAULT_STAT", DEFAULT_VALUE) == 0) {
                startIntent.putExtra("FLAG_BROADCAST_TYPE", 3);
            } else {
                startIntent.putExtra("FLAG_BROADCAST_TYPE", 0);
            }
            startIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
            startIntent.putExtra("FLAG_BROADCAST_NOTITY_DATA", instantMessage);
            context.startService(startIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        }
    }
}

/*
 * Stand-in for the phone-service app's PushNotificationService, which the smart notify code binds
 * by the action "com.hihonor.phoneservice.connection.PushNotificationService" in the package
 * com.hihonor.phoneservice and calls through IPushNotificationConnector. The phone-service app is
 * another program; this stand-in shows each notice it is given as a system notification keyed by
 * the fault code, and takes a notice away again when the payload carries a fault state (a repair)
 * or lists the fault code under "auto_remove".
 */
package com.hihonor.phoneservice.connection;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.connection.IPushNotificationConnector;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationService extends Service {
    /**
     * Tag of every notice this service shows; the id is the fault code's hash.
     */
    public static final String NOTIFY_TAG = "smart_notify";

    private static final String CHANNEL_ID = "smart_notify";

    private final IPushNotificationConnector.Stub mBinder = new IPushNotificationConnector.Stub() {
        @Override
        public void pushSmartNotification(String title, String content, String faultCode,
                String faultId, List<String> repairIds, String transId, String handleType,
                String extraInfo) {
            show(title, content, faultCode, extraInfo);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void show(String title, String content, String faultCode, String extraInfo) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager == null || faultCode == null) {
            return;
        }
        JSONObject extra;
        try {
            extra = TextUtils.isEmpty(extraInfo) ? new JSONObject() : new JSONObject(extraInfo);
        } catch (JSONException e) {
            extra = new JSONObject();
        }
        JSONArray autoRemove = extra.optJSONArray("auto_remove");
        if (autoRemove != null) {
            for (int i = 0; i < autoRemove.length(); i++) {
                manager.cancel(NOTIFY_TAG, autoRemove.optString(i).hashCode());
            }
        }
        if (extra.has("fault_stat") || TextUtils.isEmpty(title)) {
            manager.cancel(NOTIFY_TAG, faultCode.hashCode());
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(title)
                .setContentText(content)
                .build();
        manager.notify(NOTIFY_TAG, faultCode.hashCode(), notification);
    }

}

/*
 * Stand-in for the HMS push message service base class: a plain Service. There is no HMS push
 * service here, so no message or token is ever delivered and it cannot be bound.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}

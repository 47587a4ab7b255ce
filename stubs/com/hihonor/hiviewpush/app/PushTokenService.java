/*
 * Stand-in for the push app (package com.hihonor.hiviewpush), which HiviewPushSdk binds by the
 * action "pushtopken_request_from_sdk" and asks for a push token through IPushKitHandler. The
 * push app is another program; this stand-in gives each app id a token of its own, made once
 * from a random UUID and kept in its preferences, and hands it to the caller's PushCallBack.
 */
package com.hihonor.hiviewpush.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.hiviewpush.IPushKitHandler;
import com.hihonor.hiviewpush.PushCallBack;

import java.util.UUID;

public class PushTokenService extends Service {
    private static final String PREFERENCES = "hiviewpush_tokens";

    private final IPushKitHandler.Stub mBinder = new IPushKitHandler.Stub() {
        @Override
        public void getToken(int callType, String callName, PushCallBack pushCallBack)
                throws RemoteException {
            if (pushCallBack == null || callName == null) {
                return;
            }
            pushCallBack.onPushToken(tokenOf(callType + ":" + callName));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private synchronized String tokenOf(String key) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}

/*
 * Binds to a service of the com.hihonor.hiviewpush package and forwards one token request to it
 * over an AIDL interface. initApp records the flag, app id and callback, checks that the package
 * is installed, and starts the bind. When the service connects, onServiceConnected stores the
 * remote handler in a static field and calls getToken with the recorded values. It then calls
 * removeApp, which unbinds and clears the singleton. A one-slot queue keeps a new initApp from
 * starting until removeApp or an early failure return has released the previous request.
 * Missing-package and bind failures are reported as HiView events.
 */
package com.hihonor.pushtoken;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.hiviewpush.IPushKitHandler;
import com.hihonor.hiviewpush.PushCallBack;
import com.huawei.android.app.HiEvent;
import com.huawei.android.app.HiView;

import java.util.concurrent.ArrayBlockingQueue;

public class HiviewPushSdk {
    private static final String CLIENT_CONNECT_TIME_OUT = "client connect time out";

    private static final String DUBAI_APPID = "101";

    private static final String HIVIEW_PUSH_APK = "com.hihonor.hiviewpush";

    private static final int HIVIEW_PUSH_APK_CONNECTION_DEFULT = 1;

    private static final int HIVIEW_PUSH_APK_CONNECTION_FAIL = -2;

    private static final int HIVIEW_PUSH_APK_CONNECTION_SUCCESS = 0;

    private static final int HIVIEW_PUSH_APK_NOT_EXIST = -1;

    private static final int KEY_EVENT_V907233000 = 907233000;

    private static final String PUSH_APK_NOT_EXIST = "push apk not exist";

    private static final String TAG = "HiviewPushSdk";

    private static final String V907233000_CLIENTID_INT = "clientId";

    private static final String V907233000_FAILREASON_INT = "failReason";

    /**
     * Static and left set after removeApp, so it outlives the singleton; getToken quietly does
     * nothing while it is null.
     */
    private static IPushKitHandler remotePushTokenAidlInterface;

    /**
     * Cleared by removeApp, so after each connected request getInstance builds a new object with
     * its own empty queue.
     */
    private static HiviewPushSdk sInstance;

    private String mAppId;

    /**
     * Capacity one: off the main thread initApp blocks on put until the previous request's
     * removeApp has taken the item; on the main thread it returns instead of waiting. Only one
     * request is in flight at a time.
     */
    private ArrayBlockingQueue<Object> blockingQueue = new ArrayBlockingQueue<>(1);

    private Context mApplication;

    private PushCallBack mGetTokenCallback;

    /**
     * mFlag, mAppId and mGetTokenCallback are written by initApp and read later in the connection
     * callback; a second request cannot overwrite them meanwhile because the queue slot stays
     * taken until removeApp.
     */
    private int mFlag;

    private boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName == null");
            return false;
        }
        try {
            // Only a missing package counts as absent.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "com.hihonor.hiviewpush not exist");
            return false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(HiviewPushSdk.TAG, "connect push app success");
            HiviewPushSdk.remotePushTokenAidlInterface = IPushKitHandler.Stub.asInterface(service);
            // With no callback the token request is skipped, but the connection is still released
            // below.
            if (HiviewPushSdk.this.mGetTokenCallback != null) {
                try {
                    HiviewPushSdk.this.getToken(HiviewPushSdk.this.mFlag, HiviewPushSdk.this.mAppId, HiviewPushSdk.this.mGetTokenCallback);
                } catch (RemoteException e) {
                    Log.e(HiviewPushSdk.TAG, "mGetTokenCallback is null");
                }
            }
            // Runs whether or not getToken threw, so every completed connection unbinds and frees
            // the queue slot.
            HiviewPushSdk.this.removeApp();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnection only logs; it neither frees the queue slot nor clears the remote
            // handler.
            Log.e(HiviewPushSdk.TAG, "Service connect disconnected");
        }
    };

    private HiviewPushSdk() {
    }

    public static synchronized HiviewPushSdk getInstance() {
        if (sInstance == null) {
            sInstance = new HiviewPushSdk();
        }
        return sInstance;
    }

    /**
     * Returns 1 when the bind has started, -1 when the push app is missing, and -2 when the bind
     * fails or, on the main thread, another request is still pending. The early returns free the
     * queue item again, since no connection will free it.
     */
    public int initApp(Context application, int flag, String appId, PushCallBack mCallback) throws InterruptedException {
        Log.i(TAG, "initapp in");
        // On the main thread offer is used so the UI thread never waits; other threads block in
        // put until removeApp takes the pending item.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!this.blockingQueue.offer("appid")) {
                Log.e(TAG, "initApp request pending");
                return HIVIEW_PUSH_APK_CONNECTION_FAIL;
            }
        } else {
            this.blockingQueue.put("appid");
        }
        this.mGetTokenCallback = mCallback;
        this.mFlag = flag;
        this.mAppId = appId;
        Intent intent = new Intent("pushtopken_request_from_sdk");
        intent.setPackage(HIVIEW_PUSH_APK);
        this.mApplication = application;
        // The package check uses the application context, while the bind below goes through the
        // object passed in.
        if (!checkApkExist(application.getApplicationContext(), HIVIEW_PUSH_APK)) {
            Log.e(TAG, "com.hihonor.hiviewpush not exist");
            HiEvent event = new HiEvent(KEY_EVENT_V907233000);
            // The client id is the string constant parsed to the int 101.
            event.putInt(V907233000_CLIENTID_INT, Integer.parseInt(DUBAI_APPID));
            event.putString(V907233000_FAILREASON_INT, PUSH_APK_NOT_EXIST);
            HiView.report(event);
            this.blockingQueue.poll();
            return HIVIEW_PUSH_APK_NOT_EXIST;
        }
        if (!this.mApplication.bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "initApp bindService fail");
            HiEvent event2 = new HiEvent(KEY_EVENT_V907233000);
            event2.putInt(V907233000_CLIENTID_INT, Integer.parseInt(DUBAI_APPID));
            event2.putString(V907233000_FAILREASON_INT, CLIENT_CONNECT_TIME_OUT);
            HiView.report(event2);
            this.blockingQueue.poll();
            return HIVIEW_PUSH_APK_CONNECTION_FAIL;
        }
        // A return of 1 only means the bind started; the token arrives later through the callback,
        // once onServiceConnected runs.
        return HIVIEW_PUSH_APK_CONNECTION_DEFULT;
    }

    private void removeApp() {
        // initApp sets mApplication before binding, so it is non-null when this is reached from
        // onServiceConnected.
        this.mApplication.unbindService(this.mConnection);
        this.mApplication = null;
        sInstance = null;
        try {
            // take releases the slot that a waiting put is blocked on; if interrupted, the item
            // stays, and later main-thread initApp calls on this object return -2.
            this.blockingQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "service revome app");
    }

    private void getToken(int flag, String appId, PushCallBack listener) throws RemoteException {
        // Reads the static field once into a local, so the null check and the call use the same
        // handler.
        IPushKitHandler iPushKitHandler = remotePushTokenAidlInterface;
        if (iPushKitHandler != null) {
            iPushKitHandler.getToken(flag, appId, listener);
        }
    }
}

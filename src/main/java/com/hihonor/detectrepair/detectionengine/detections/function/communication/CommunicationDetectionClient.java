/*
 * Binds to a service in the app's own package by action and talks to it through Messengers.
 * Requests are posted as SEND_MSG_EVENT to a private HandlerThread, which forwards them to the
 * service once connected, or otherwise queues them in mPendingMessages until
 * SERVICE_CONNECTED_EVENT flushes the queue. Replies arrive on the same thread and wake callers
 * blocked on mAsyncLock in getRssiFromPhone or isUserDataRoamingEnabled, each waiting up to 60
 * seconds. Create the client, issue requests, then call closeService to unbind. The blocking
 * queries must not be called on the client's own handler thread, since the reply could then never
 * be handled.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Working with CommunicationDetectionService Class
 *
 */
public class CommunicationDetectionClient {
    // This Action needs to be consistent with the 'service' Android Name element in the manifest.xml file
    private static final String ACTION_NAME_COMMUNICATION_DETECTION_SERVICE =
        "detections.communication.CommunicationDetectionService";
    private static final String TAG = "CommDetectionClient";
    private static final String KEY_NAME_RESULT = "result";
    /**
     * Reply codes from the service: a boolean under "result" and an int under "RSSI".
     */
    private static final int MSG_DETECT = 1;
    private static final int MSG_RSSI_DETECT = 2;
    /**
     * Request codes sent to the service.
     */
    private static final int RECONNECT_DATA = 3;
    private static final int REATTACH = 4;
    private static final int IS_DATA_ROAMING_ENABLE = 5;
    private static final int GET_RSSI_FROM_PHONE = 6;
    /**
     * Internal codes handled only by mHandle and never sent to the service.
     */
    private static final int SEND_MSG_EVENT = 7;
    private static final int SERVICE_CONNECTED_EVENT = 8;
    private static final String TYPE_STR = "type";
    private static final String KEY_NAME_RSSI = "RSSI";

    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final long WAIT_TIME_OUT = 60 * 1000;
    /**
     * Guards mIsResult, mResultInt and mIsReplied between the handler thread and a waiting caller.
     */
    private final Object mAsyncLock;
    // helper class to handle connect to service
    private Messenger mService;
    private Context mCtx;
    private boolean mIsResult;
    private int mResultInt;
    // Set by a reply, so that a reply that comes before the caller waits is not lost
    private boolean mIsReplied;
    private HandlerThread mHandlerThread;
    /**
     * Set true on the handler thread, set false in onServiceDisconnected, and read by isConnected
     * from any thread, hence volatile.
     */
    private volatile boolean mIsConn;
    private Handler mHandle;
    // collect messages as long as you can't sent to server due to state is not connected
    private List<Message> mPendingMessages;
    /**
     * Reply address sent as replyTo so that the service's answers reach mHandle.
     */
    private Messenger mMessenger;
    private boolean mIsTimeOut;

    /**
     * CommunicationDetectionClient Construction
     *
     * @param context : context
     */
    public CommunicationDetectionClient(Context context) {
        this.mAsyncLock = new Object();
        this.mHandlerThread = new HandlerThread(TAG);
        this.mPendingMessages = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        this.mIsTimeOut = false;
        // store context for binding to service
        this.mCtx = context;
        // start handler thread to be able to receive delayed results from CommunicationDetectionService
        this.mHandlerThread.start();
        // Runs every send, flush and reply on mHandlerThread, so mPendingMessages is only touched
        // by one thread.
        this.mHandle = new Handler(this.mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_DETECT:
                        Bundle dataResult = message.getData();
                        boolean result = dataResult.getBoolean(KEY_NAME_RESULT);
                        // This boolean reply is the value that isUserDataRoamingEnabled returns.
                        notifyResult(result);
                        break;
                    case MSG_RSSI_DETECT:
                        Bundle dataRSSI = message.getData();
                        int rssi = dataRSSI.getInt(KEY_NAME_RSSI);
                        notifyResult(rssi);
                        break;
                    case SEND_MSG_EVENT:
                        sendMessages(message);
                        break;
                    case SERVICE_CONNECTED_EVENT:
                        mIsConn = true;
                        handlePendingMessages();
                        break;
                    default:
                        Log.d(TAG, "No corresponding information index");
                        break;
                }
            }
        };
        this.mMessenger = new Messenger(this.mHandle);
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_NAME_COMMUNICATION_DETECTION_SERVICE);
            // Setting the package makes the intent explicit for bindService. A failed bind is only
            // logged, and requests then stay queued.
            intent.setPackage(this.mCtx.getPackageName());
            this.mCtx.bindService(intent, this.mConn, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "bindService invoked !");
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "service unregistered");
        }
    }

    // Is called when time to send messages
    private void sendMessages(Message message) {
        Message sendMessage;
        // A non-Message obj becomes null, which is queued the same way and then dropped by the
        // null check in sendMessageToServer.
        if (message.obj instanceof Message) {
            sendMessage = (Message) message.obj;
        } else {
            sendMessage = null;
        }
        if (this.mIsConn) {
            this.sendMessageToServer(sendMessage);
        } else {
            // Later sends keep their order because both this path and the flush run on
            // mHandlerThread.
            this.mPendingMessages.add(sendMessage);
        }
    }

    private void sendMessageToServer(Message message) {
        if (message == null) {
            // wrong message
            return;
        }
        try {
            // A RemoteException is logged and the message is dropped without a retry.
            this.mService.send(message);
        } catch (RemoteException e) {
            // service disconnected
            Log.e(TAG, "RemoteException");
        }
    }

    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // indicate in a state variable that bond is up
            Log.i(TAG, "onServiceConnected");
            // Connection callbacks run off the handler thread. Posting SERVICE_CONNECTED_EVENT
            // moves the connected flag and the queue flush onto mHandlerThread, behind any
            // SEND_MSG_EVENT already posted, so those earlier requests are queued first and then
            // flushed in order.
            CommunicationDetectionClient.this.mService = new Messenger(service);
            CommunicationDetectionClient.this.mHandle.sendEmptyMessage(SERVICE_CONNECTED_EVENT);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // service is unbound, only way to be able to recover from this scenario is re-bind to
            // CommunicationDetectionService
            Log.i(TAG, "onServiceDisconnected");
            // From here on, sends queue in mPendingMessages until onServiceConnected runs again.
            CommunicationDetectionClient.this.mService = null;
            CommunicationDetectionClient.this.mIsConn = false;
        }
    };

    private void handlePendingMessages() {
        if (!this.mPendingMessages.isEmpty()) {
            for (Message message : this.mPendingMessages) {
                this.sendMessageToServer(message);
            }
            // Cleared after the loop, so every queued message is attempted once.
            this.mPendingMessages.clear();
        }
    }

    /**
     * Called on mHandlerThread; stores the answer and wakes any thread waiting in the blocking
     * queries.
     */
    private void notifyResult(boolean params) {
        synchronized (this.mAsyncLock) {
            this.mIsResult = params;
            this.mIsReplied = true;
            this.mAsyncLock.notifyAll();
        }
    }

    private void notifyResult(int rssi) {
        synchronized (this.mAsyncLock) {
            this.mResultInt = rssi;
            this.mIsReplied = true;
            this.mAsyncLock.notifyAll();
        }
    }

    /**
     * for detect the rssi value
     *
     * @param detectCount : detectCount
     * @return result the rssi value
     */
    public int getRssiFromPhone(int detectCount) {
        Log.i(TAG, "getRssiFromPhone");
        // arg1 carries detectCount, and the "type" entry names the RSSI request.
        Message msg = Message.obtain(null, GET_RSSI_FROM_PHONE);
        msg.arg1 = detectCount;
        Bundle data = new Bundle();
        data.putString(TYPE_STR, KEY_NAME_RSSI);
        msg.setData(data);
        msg.replyTo = this.mMessenger;
        // Cleared before sending so that an earlier reply does not satisfy this call.
        this.mIsReplied = false;
        this.sendMsgToServer(msg);
        // A reply that arrives before the wait starts is kept in mIsReplied, and the call does
        // not wait. A timeout returns an RSSI of 0.
        mIsTimeOut = false;
        try {
            synchronized (this.mAsyncLock) {
                long curTime = System.currentTimeMillis();
                if (!this.mIsReplied) {
                    this.mAsyncLock.wait(WAIT_TIME_OUT);
                }
                // Example: with no reply, the wait returns after about 60000 ms; once more than
                // 60000 ms have passed, 0 is returned.
                if (System.currentTimeMillis() > curTime + WAIT_TIME_OUT) {
                    Log.d(TAG, "wait timeout for detection : getRssiFromPhone");
                    this.mResultInt = 0;
                    mIsTimeOut = true;
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted : InterruptedException");
        }
        Log.d(TAG, "getRssiFromPhone rssi:" + this.mResultInt);
        return this.mResultInt;
    }

    /**
     * isConnected
     *
     * @return boolean whether the service has been connected
     */
    public boolean isConnected() {
        return this.mIsConn;
    }

    /**
     * reconnect_data
     */
    public void reConnectData() {
        // Fire-and-forget: no reply is awaited.
        Message msg = Message.obtain(null, RECONNECT_DATA);
        msg.replyTo = this.mMessenger;
        this.sendMsgToServer(msg);
    }

    /**
     * reAttach
     */
    public void reAttach() {
        Message msg = Message.obtain(null, REATTACH);
        msg.replyTo = this.mMessenger;
        sendMsgToServer(msg);
    }

    /**
     * isUserDataRoamingEnabled
     *
     * @return boolean
     */
    public boolean isUserDataRoamingEnabled() {
        Message msg = Message.obtain(null, IS_DATA_ROAMING_ENABLE);
        msg.replyTo = this.mMessenger;
        // Reset before sending, as in getRssiFromPhone; the answer comes back as an MSG_DETECT
        // reply.
        this.mIsReplied = false;
        sendMsgToServer(msg);

        mIsTimeOut = false;
        try {
            synchronized (this.mAsyncLock) {
                long ll = System.currentTimeMillis();
                if (!this.mIsReplied) {
                    this.mAsyncLock.wait(WAIT_TIME_OUT);
                }
                // A timeout returns false, the same value as a disabled switch.
                if (System.currentTimeMillis() > ll + WAIT_TIME_OUT) {
                    Log.d(TAG, "wait timeout for detection : DataRoamingEnabled");
                    this.mIsResult = false;
                    mIsTimeOut = true;
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted : InterruptedException");
        }
        return this.mIsResult;
    }

    private void sendMsgToServer(Message message) {
        // Requests always pass through the handler, so the connection state is checked on
        // mHandlerThread.
        Message msg = this.mHandle.obtainMessage(SEND_MSG_EVENT, message);
        this.mHandle.sendMessage(msg);
    }

    /**
     * Unbind the connection of CommDetectionClient and the service
     */
    public void closeService() {
        if (this.mCtx != null) {
            try {
                // Unbinding a connection that is not bound throws IllegalArgumentException, which
                // is only logged.
                this.mCtx.unbindService(this.mConn);
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "service unregistered");
            }
        }
    }
}

/*
 * Runs phone checks for a bound client over a Messenger. Each incoming Message is handled in turn
 * on one background HandlerThread, and its what code picks a call-barring, call-forward, data
 * reconnect, reattach, data-roaming or RSSI action. The barring, forward and roaming cases store a
 * boolean in mIsResult. After every case except RSSI, the handler replies to msg.replyTo with a
 * MSG_DETECT message that holds that value under "result". The RSSI case builds and sends its own
 * MSG_RSSI_DETECT reply and returns early. mIsResult, mSubId, mFacility and mCallDetection are
 * shared by all requests and keep the values of the last one.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.telephony.SubscriptionManagerEx;

/**
 * Communication detection service
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class CommunicationDetectionService extends Service {
    private static final String TAG = "CommDetectionService";

    private static final String KEY_NAME_RSSI = "RSSI";

    private static final String KEY_NAME_RESULT = "result";

    private static final String KEY_NAME_TYPE = "type";

    private static final int INVALID_VALUE = -1;

    /**
     * What code of the boolean reply sent by sendMsg; clients tell it apart from the RSSI reply by
     * this value.
     */
    private static final int MSG_DETECT = 1;

    private static final int MSG_RSSI_DETECT = 2;

    /**
     * Request codes read from msg.what in handleMessage; any other value falls to the default
     * case.
     */
    private static final int IS_CALL_BARRING_OPEN = 1;

    private static final int IS_CALL_FORWARD_OPEN = 2;

    private static final int RECONNECT_DATA = 3;

    private static final int REATTACH = 4;

    private static final int IS_DATA_ROAMING_ENABLE = 5;

    private static final int GET_RSSI_FROM_PHONE = 6;

    private Messenger mMessenger;

    /**
     * Shared result of the last boolean check. Cases that do not assign it (reconnect, reattach,
     * unknown codes, or a request with no bundle) reply with the value left by an earlier request.
     */
    private boolean mIsResult = false;

    private CallDetection mCallDetection;

    private String mFacility;

    private int mSubId;

    private Context mContext = this;

    /**
     * Created with the service but only started in onCreate, so its Looper exists before the
     * Handler below is built.
     */
    private HandlerThread mHandlerThread = new HandlerThread(TAG);

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // mMessenger is assigned in onCreate, which Android runs before onBind.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        mHandlerThread.start();
        // Because all requests share one Looper thread, they run strictly one after another and
        // never touch the shared fields at the same time.
        mMessenger = new Messenger(new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "msg.what = " + msg.what);
                switch (msg.what) {
                    case IS_CALL_BARRING_OPEN:
                        callBarringOpen(msg);
                        break;
                    case IS_CALL_FORWARD_OPEN:
                        callForwardOpen(msg);
                        break;
                    case RECONNECT_DATA:
                        DetectUtil.reConnectData(mContext);
                        break;
                    case REATTACH:
                        DetectUtil.reAttach(mContext);
                        break;
                    case GET_RSSI_FROM_PHONE:
                        sendMessageToClient(msg);
                        // Returns instead of breaking, because sendMessageToClient has already
                        // replied; falling through to sendMsg would send a second, boolean reply.
                        return;
                    case IS_DATA_ROAMING_ENABLE:
                        // The value from getDefaultDataSlotId is passed through getSlotIndex
                        // before the roaming lookup, so a missing vendor method gives -1 here.
                        mSubId = DetectUtil.getDefaultDataSlotId(mContext);
                        mIsResult = DetectUtil.isDataRoamingOn(getSlotIndex(mSubId));
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
                // Needs msg.replyTo to be set by the client. Only RemoteException is caught in
                // sendMsg, so a null replyTo ends in a NullPointerException on the handler thread.
                sendMsg(msg);
            }
        });
        super.onCreate();
    }

    private void callBarringOpen(Message msg) {
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, "msg is null or getData () returns null.");
            return;
        }
        mFacility = msg.getData().getString(KEY_NAME_TYPE);
        mSubId = msg.arg1;
        // A fresh CallDetection is built per request and released as soon as the query returns.
        // The field keeps the last one so that onDestroy can release it again.
        mCallDetection = new CallDetection(mContext, mSubId, mFacility);
        mIsResult = mCallDetection.isCallbarringOpen();
        mCallDetection.releaseHandlerThread();
        Log.d(TAG, "mResult =  " + mIsResult);
    }

    private void callForwardOpen(Message msg) {
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, "msg is null or getData () returns null.");
            return;
        }
        mFacility = msg.getData().getString(KEY_NAME_TYPE);
        mSubId = msg.arg1;
        mCallDetection = new CallDetection(mContext, mSubId, mFacility);
        mIsResult = mCallDetection.isCallForwardOpen();
        mCallDetection.releaseHandlerThread();
        Log.d(TAG, "mResult =  " + mIsResult);
    }

    /**
     * send msg
     *
     * @param msg Message type
     */
    private void sendMsg(Message msg) {
        try {
            Message actionMsg = Message.obtain(null, MSG_DETECT);
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_NAME_RESULT, mIsResult);
            actionMsg.setData(bundle);
            msg.replyTo.send(actionMsg);
        } catch (RemoteException e) {
            Log.e(TAG, "thread interrupted : RemoteException");
        }
    }

    private void sendMessageToClient(Message msg) {
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, "msg is null or getData () returns null.");
            return;
        }
        // For RSSI requests, the string under the "RSSI" key is passed where the facility type
        // goes for the call checks.
        mFacility = msg.getData().getString(KEY_NAME_RSSI);
        mSubId = msg.arg1;
        mCallDetection = new CallDetection(mContext, mSubId, mFacility);
        int rssi = mCallDetection.getRssiForSubid();
        mCallDetection.releaseHandlerThread();
        Log.d(TAG, "rssi =  " + rssi);
        try {
            Message actionMsg = Message.obtain(null, MSG_RSSI_DETECT);
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_NAME_RSSI, rssi);
            actionMsg.setData(bundle);
            msg.replyTo.send(actionMsg);
        } catch (RemoteException e) {
            Log.e(TAG, "thread interrupted : RemoteException");
        }
    }

    private int getSlotIndex(int subId) {
        int slotIndex = INVALID_VALUE;
        try {
            // SubscriptionManagerEx is a vendor class. If it or the method is absent at run time,
            // the error is caught and -1 is returned.
            slotIndex = SubscriptionManagerEx.getSlotIndex(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get slot index error.");
        }
        return slotIndex;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until the first call-barring, call-forward or RSSI request has been handled.
        if (mCallDetection != null) {
            mCallDetection.releaseHandlerThread();
        }
    }
}

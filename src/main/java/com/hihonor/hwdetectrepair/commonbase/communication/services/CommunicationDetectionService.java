/*
 * Runs a bound Android service that takes telephony requests over a Messenger and answers each one
 * through the request's replyTo. onCreate starts a HandlerThread and builds the Messenger on that
 * thread's Looper, so every request runs one at a time on that thread, in arrival order. Call
 * barring, call forwarding and RSSI queries go to a new CallOperationExecution for the
 * subscription id in arg1. Data reconnect, network re-registration and the data-roaming check
 * reach hidden telephony classes through reflection, on the slot derived from the default data
 * subscription setting. Boolean outcomes are kept in mIsResult and sent back with what 1, while
 * the RSSI reply carries an int with what 2.
 */
package com.hihonor.hwdetectrepair.commonbase.communication.services;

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
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.utils.CommonUtils;
import com.huawei.android.telephony.SubscriptionManagerEx;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class for CommunicationDetectionService
 */
@RequiresApi(api = android.os.Build.VERSION_CODES.N)
public class CommunicationDetectionService extends Service {
    /**
     * Request codes the handler switches on; the values 1 and 2 are reused as the what of replies,
     * 1 for the boolean result and 2 for the RSSI.
     */
    private static final int MSG_DETECT = 1;

    private static final int MSG_RSSI_DETECT = 2;

    private static final int IS_CALL_BARRING_OPEN = 1;

    private static final int IS_CALL_FORWARD_OPEN = 2;

    /**
     * Codes 3 to 6 are handled directly in the switch: reconnect, reattach, roaming check and RSSI
     * query.
     */
    private static final int RECONNECT_DATA = 3;

    private static final int REATTACH = 4;

    private static final int IS_DATA_ROAMING_ENABLE = 5;

    private static final int GET_RSSI_FROM_PHONE = 6;

    /**
     * Slot index returned when SubscriptionManagerEx cannot be used at runtime.
     */
    private static final int INVALID_VALUE = -1;

    private static final String TAG = "CommDetectionService";

    private static final String KEY_NAME_RESULT = "result";

    private static final String KEY_NAME_TYPE = "type";

    private static final String KEY_NAME_RESULT_RSSI = "RSSI";

    /**
     * Settings.Global key read to find the default data subscription.
     */
    private static final String MULTI_SIM_DATA_CALL_SUBSCRIPTION = "multi_sim_data_call";

    /**
     * Hidden telephony class names resolved by reflection at runtime; a missing class ends as a
     * logged ClassNotFoundException.
     */
    private static final String CLASS_NAME_TELEPHONY_PHONEFACTORY = "com.android.internal.telephony.PhoneFactory";

    private static final String CLASS_NAME_TELEPHONY_PHONE = "com.android.internal.telephony.Phone";

    private static final String CLASS_NAME_DATACONNECTION_DCTRACKER = "com.android.internal.telephony."
            + "dataconnection.DcTracker";

    private static final String CLASS_NAME_TELEPHONY_SERVICE_STATE_TRACKER = "com.android.internal.telephony"
            + ".ServiceStateTracker";

    private static final String ERROR_MSG_EMPTY = "msg is null or getData () returns null.";

    private static final String FIELD_NAME_DCTRACKER = "mDcTracker";

    /**
     * Passed as the String argument of cleanUpAllConnections; it is not read as a field.
     */
    private static final String FIELD_NAME_RESET = "pdpReset";

    private static final String METHOD_NAME_PHONE = "getPhone";

    private static final String METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS = "cleanUpAllConnections";

    private static final String METHOD_NAME_REREGISTER_NETWORK = "reRegisterNetwork";

    private static final String METHOD_NAME_DATA_ROAMING_ENABLED = "getDataRoamingEnabled";

    private static final String METHOD_NAME_SERVICE_STATE_TRACKER = "getServiceStateTracker";

    /**
     * Started in onCreate; every request is handled on this thread.
     */
    private HandlerThread mHandlerThread = new HandlerThread(TAG);

    private Messenger mMessenger;

    /**
     * Boolean outcome of the latest request that set it. It is kept between requests and sent back
     * by sendMsg.
     */
    private boolean mIsResult = false;

    /**
     * The service itself serves as the Context for settings reads and for CallOperationExecution.
     */
    private Context mContext = this;

    /**
     * mSubId and mFacility are overwritten by each request on the handler thread.
     */
    private int mSubId;

    private String mFacility;

    private CallOperationExecution mCallOperationExecution;


    /**
     * onBind
     *
     * @param intent intent
     * @return IBinder
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // mMessenger is only assigned in onCreate, which the framework runs before any bind.
        return mMessenger.getBinder();
    }

    /**
     * onCreate
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onCreate() {
        // getLooper returns null for a thread that was never started, so start must come first.
        mHandlerThread.start();
        mMessenger = new Messenger(new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "msg.what = " + msg.what);
                // MSG_DETECT runs the barring check and MSG_RSSI_DETECT runs the forwarding check.
                switch (msg.what) {
                    case MSG_DETECT:
                        callBarringOpen(msg);
                        break;
                    case MSG_RSSI_DETECT:
                        callForwardOpen(msg);
                        break;
                    // Reconnect and reattach leave mIsResult unchanged, so the reply sent after
                    // the switch carries the value left by an earlier request, or false before any
                    // check.
                    case RECONNECT_DATA:
                        reConnectData(mContext);
                        break;
                    case REATTACH:
                        reAttach(mContext);
                        break;
                    case IS_DATA_ROAMING_ENABLE:
                        // If the slot lookup gives -1 or the reflection fails, isDataRoamingOn
                        // keeps its default and stores true.
                        mSubId = getDefaultDataSlotId(mContext);
                        mIsResult = isDataRoamingOn(getSlotIndex(mSubId));
                        break;
                    case GET_RSSI_FROM_PHONE:
                        sendMessageToClient(msg);
                        // Returns instead of breaking because sendMessageToClient has already
                        // replied. Falling through to sendMsg would send a second, boolean reply.
                        return;
                    default:
                        super.handleMessage(msg);
                        break;
                }
                // Every code except GET_RSSI_FROM_PHONE gets a reply here, including unknown codes
                // and requests with no bundle.
                sendMsg(msg);
            }
        });
        super.onCreate();
    }

    /**
     * Reads the facility from the type key and the subscription id from arg1, then asks a new
     * CallOperationExecution whether barring is open. releaseHandlerThread is called right after
     * that single query.
     */
    private void callBarringOpen(Message msg) {
        // A null message or bundle leaves all fields untouched, so mIsResult keeps its earlier
        // value for the reply.
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, ERROR_MSG_EMPTY);
            return;
        }
        mFacility = msg.getData().getString(KEY_NAME_TYPE);
        mSubId = msg.arg1;
        mCallOperationExecution = new CallOperationExecution(mContext,
                mSubId, mFacility);
        mIsResult = mCallOperationExecution.isCallbarringOpen();
        mCallOperationExecution.releaseHandlerThread();
        Log.d(TAG, "mResult =  " + mIsResult);
    }

    /**
     * Follows the same flow as callBarringOpen, but queries call forwarding.
     */
    private void callForwardOpen(Message msg) {
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, ERROR_MSG_EMPTY);
            return;
        }
        mFacility = msg.getData().getString(KEY_NAME_TYPE);
        mSubId = msg.arg1;
        mCallOperationExecution = new CallOperationExecution(mContext,
                mSubId, mFacility);
        mIsResult = mCallOperationExecution.isCallForwardOpen();
        mCallOperationExecution.releaseHandlerThread();
        Log.d(TAG, "mResult =  " + mIsResult);
    }

    /**
     * Send msg
     *
     * @param msg msg
     */
    private void sendMsg(Message msg) {
        try {
            // The reply always uses what MSG_DETECT with the boolean under result, whatever
            // request code came in.
            Message backMsg = Message.obtain(null, MSG_DETECT);
            Bundle backBundle = new Bundle();
            backBundle.putBoolean(KEY_NAME_RESULT, mIsResult);
            backMsg.setData(backBundle);
            // If the client process is gone, the RemoteException is logged and the reply is
            // dropped.
            msg.replyTo.send(backMsg);
        } catch (RemoteException e) {
            Log.e(TAG, "thread interrupted : RemoteException");
        }
    }

    /**
     * The string under the RSSI key becomes the facility and arg1 the subscription id. The int
     * from getRssiForSubid goes back under the same key with what MSG_RSSI_DETECT. A null message
     * or bundle returns with no reply at all.
     */
    private void sendMessageToClient(Message msg) {
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, ERROR_MSG_EMPTY);
            return;
        }
        mFacility = msg.getData().getString(KEY_NAME_RESULT_RSSI);
        mSubId = msg.arg1;
        mCallOperationExecution = new CallOperationExecution(mContext,
                mSubId, mFacility);
        int rssi = mCallOperationExecution.getRssiForSubid();
        mCallOperationExecution.releaseHandlerThread();
        Log.d(TAG, "rssi =  " + rssi);
        try {
            Message backMsg = Message.obtain(null, MSG_RSSI_DETECT);
            Bundle backBundle = new Bundle();
            backBundle.putInt(KEY_NAME_RESULT_RSSI, rssi);
            backMsg.setData(backBundle);
            msg.replyTo.send(backMsg);
        } catch (RemoteException e) {
            Log.e(TAG, "thread interrupted : RemoteException");
        }
    }

    /**
     * Get slot index
     *
     * @param subId sub id
     * @return slot index
     */
    private int getSlotIndex(int subId) {
        int slotIdx;
        // Catching these errors lets the service run where SubscriptionManagerEx or its method is
        // absent at runtime; callers then get -1.
        try {
            slotIdx = SubscriptionManagerEx.getSlotIndex(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError ncde) {
            Log.e(TAG, "get slot index error.");
            slotIdx = INVALID_VALUE;
        }
        return slotIdx;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void reConnectData(Context context) {
        // The data subscription setting is turned into the slot index that getPhone takes.
        int slotIndex = getSlotIndex(getDefaultDataSlotId(context));
        try {
            Class<?> phoneFactoryClass = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method getPhoneMethod = phoneFactoryClass.getMethod(METHOD_NAME_PHONE, int.class);
            // getPhone is static, so invoke ignores the class object passed as the receiver.
            Object phone = getPhoneMethod.invoke(phoneFactoryClass, slotIndex);

            Class<?> phoneClass = Class.forName(CLASS_NAME_TELEPHONY_PHONE);
            // getField finds only public fields; a non-public mDcTracker ends as a logged
            // NoSuchFieldException.
            Field dcTracker = phoneClass.getField(FIELD_NAME_DCTRACKER);

            Class<?> dcTrackerClass = Class.forName(CLASS_NAME_DATACONNECTION_DCTRACKER);
            Method cleanUpAllConnections = dcTrackerClass.getMethod(METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS, String.class);
            // Every failure is logged and nothing is returned, so the caller cannot tell whether
            // the connections were cleaned up.
            cleanUpAllConnections.invoke(dcTracker.get(phone), FIELD_NAME_RESET);
        } catch (ClassNotFoundException ce) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException ne) {
            Log.e(TAG, "NoSuchFieldException");
        } catch (NoSuchFieldException ne) {
            Log.e(TAG, "NoSuchFieldError");
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException ie) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException ie) {
            Log.e(TAG, "InvocationTargetException");
        } catch (NullPointerException ne) {
            Log.e(TAG, "NullPointerException");
        }
    }

    /**
     * A null context and an unset key both give 0.
     */
    private int getDefaultDataSlotId(Context context) {
        if (context == null) {
            return 0;
        }
        CommonUtils.isSupportNewVersion();
        return Settings.Global.getInt(context.getContentResolver(),
                MULTI_SIM_DATA_CALL_SUBSCRIPTION, 0);
    }

    /**
     * Asks the ServiceStateTracker of the phone on the default data slot to re-register with the
     * network, through the same reflective steps as reConnectData.
     */
    private void reAttach(Context context) {
        int slotIndex = getSlotIndex(getDefaultDataSlotId(context));
        try {
            Class<?> phoneFactoryClass = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method getPhoneMethod = phoneFactoryClass.getMethod(METHOD_NAME_PHONE, int.class);
            Object phone = getPhoneMethod.invoke(phoneFactoryClass, slotIndex);

            Class<?> phoneClass = Class.forName(CLASS_NAME_TELEPHONY_PHONE);
            Method getServiceStateTracker = phoneClass.getMethod(METHOD_NAME_SERVICE_STATE_TRACKER);
            Object serviceStateTracker = getServiceStateTracker.invoke(phone);

            Class<?> serviceStateTrackerClass = Class.forName(CLASS_NAME_TELEPHONY_SERVICE_STATE_TRACKER);
            Method reRegisterNetwork = serviceStateTrackerClass.getMethod(METHOD_NAME_REREGISTER_NETWORK, Message.class);
            // Wrapping null in an array passes one null Message. A bare null would reach invoke as
            // a null argument list, meaning zero arguments, and the one-parameter call would fail
            // with IllegalArgumentException.
            reRegisterNetwork.invoke(serviceStateTracker, new Object[]{null});
        } catch (ClassNotFoundException ce) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException ne) {
            Log.e(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException ie) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException ie) {
            Log.e(TAG, "InvocationTargetException");
        } catch (NullPointerException ne) {
            Log.e(TAG, "NullPointerException");
        }
    }

    /**
     * To determine whether the data roaming is open.
     *
     * @param slotId slotId
     * @return boolean.
     */
    private boolean isDataRoamingOn(int slotId) {
        Class<?> mCls;
        // Starts as true and is replaced only by a Boolean result. For example,
        // getDataRoamingEnabled returning false gives false, while any caught failure gives true.
        boolean isRoamingOn = true;
        try {
            mCls = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method method = mCls.getMethod(METHOD_NAME_PHONE, int.class);
            Object obj = method.invoke(mCls, slotId);
            // The method is looked up on the runtime class of the returned phone. A null phone
            // throws NullPointerException here, which is caught below.
            Method method1 = obj.getClass().getMethod(METHOD_NAME_DATA_ROAMING_ENABLED);
            Object obj1 = method1.invoke(obj);
            if (obj1 instanceof Boolean) {
                isRoamingOn = (boolean) obj1;
            }
        } catch (ClassNotFoundException ee) {
            Log.e(TAG, "ClassNotFoundException happened");
        } catch (NoSuchMethodException ee) {
            Log.e(TAG, "NoSuchFieldException happened");
        } catch (IllegalArgumentException ee) {
            Log.e(TAG, "IllegalArgumentException happened");
        } catch (IllegalAccessException ee) {
            Log.e(TAG, "IllegalAccessException happened");
        } catch (InvocationTargetException ee) {
            Log.e(TAG, "InvocationTargetException happened");
        } catch (NullPointerException ee) {
            Log.e(TAG, "NullPointerException happened");
        }
        return isRoamingOn;
    }

}

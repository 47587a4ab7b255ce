/*
 * Checks whether a pending SN task exists on the remote server and reports the answer to one
 * listener. startQuire binds to ConnectionService and then calls queryAppUpgrade, either at once
 * or from onServiceConnected. The upgrade answer becomes a "true"/"false" string passed to
 * inquireSnTask, and a successful task answer is saved to SharedPreferences before EXIST_SN_TASK
 * is reported. All results and the timeout go through one Handler, so listener callbacks run on
 * the thread whose Looper created the manager.
 */
package com.hihonor.hwdetectrepair.remotediagnosis;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService.ServerConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.AppPackageUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * inquire sn task manager
 */
public class InquireSnTaskManager {
    private static final String TAG = "InquireSnTaskManager";

    private static final String EMPTY_STRING = "";

    /**
     * message for start query sn task
     */
    private static final int MSG_START_QUIRE_SN_TASK = 0;

    /**
     * result when no sn task exists
     */
    public static final int NOT_EXIST_SN_TASK = 0;

    /**
     * result when an sn task exists
     */
    public static final int EXIST_SN_TASK = 1;

    /**
     * Message codes share numbers with the listener result codes (NOT_EXIST_SN_TASK,
     * EXIST_SN_TASK), but they are separate value spaces: these are Message.what values, the
     * others are listener arguments.
     */
    private static final int MSG_NOT_EXIST_SN_TASK = 1;

    private static final int MSG_REMOTE_ENABLE = 2;

    /**
     * time that control 5s to continue query
     */
    public static final int REMOTE_QUIRE_TIME = 5000;

    /**
     * time that control 60s to get query
     */
    public static final int LOCAL_QUIRE_ITEM = 60000;

    private static final String STRING_NULL = "null";

    private static final String STRING_TRUE = "true";

    private static final String STRING_FALSE = "false";

    public static final String SN_TASK_FILE_NAME = "sn_task_preferences";

    public static final String SN_TASK_KEY_NAME = "sn_task_preferences";

    private static final String APP_NAME = "HwDetectRepair";

    /**
     * Created lazily under the class lock in getInstance; it holds the Context from the first call
     * for the life of the process.
     */
    private static InquireSnTaskManager sInquireSnTaskManager;

    private ServerConnector mConnectionService;

    private ServiceConnection mConnection;

    private Context mContext;

    private InquireSnHandler mHandler;

    private OnInquireSnTaskListener mSnTaskListener;

    // inquire Sn task time interval
    private int mQuireTime;

    private InquireSnTaskManager(Context context) {
        this.mContext = context;
        // The no-argument Handler constructor binds to the calling thread's Looper, so the first
        // getInstance call must come from a thread that has one, such as the main thread.
        mHandler = new InquireSnHandler(this);
    }

    /**
     * method to new an instance
     *
     * @param context context
     * @return instance
     */
    public static InquireSnTaskManager getInstance(@NonNull Context context) {
        // Later calls return the existing instance and ignore their context argument.
        synchronized (InquireSnTaskManager.class) {
            if (sInquireSnTaskManager == null) {
                sInquireSnTaskManager = new InquireSnTaskManager(context);
            }
            return sInquireSnTaskManager;
        }
    }

    // start inquire sn task
    private void startQuireSnTask(String info) {
        if (mConnectionService != null) {
            mConnectionService.inquireSnTask(info, new QuireTaskCallBack());
        }
    }

    private void noExistSnTask() {
        if (mSnTaskListener != null) {
            mSnTaskListener.isHaveSnTask(NOT_EXIST_SN_TASK);
        }
    }
    public void setOnInquireSnTaskListener(OnInquireSnTaskListener listener) {
        this.mSnTaskListener = listener;
    }

    /**
     * wanted method
     *
     * @param time time
     */
    public void startQuire(int time) {
        // The interval is stored before binding because queryAppUpgrade reads it to schedule the
        // timeout.
        this.mQuireTime = time;
        bindRemoteService();
    }

    private void bindRemoteService() {
        // A non-null binder means an earlier bind is still live, so the query is sent without
        // binding again.
        if (mConnectionService != null) {
            queryAppUpgrade();
        } else {
            initConnection();
            try {
                Intent intent = new Intent(mContext, ConnectionService.class);
                // Starting the service as well as binding to it keeps it running past an unbind.
                mContext.startService(intent);
                mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "service not found");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
    }

    /**
     * init connect to service
     */
    private void initConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof ServerConnector) {
                    mConnectionService = (ServerConnector) service;
                }
                // Runs even when the binder is not a ServerConnector; queryAppUpgrade then skips
                // the request but still schedules the timeout, so the listener still gets
                // NOT_EXIST_SN_TASK.
                queryAppUpgrade();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the binder makes the next startQuire take the bind branch again.
                mConnectionService = null;
            }
        };
    }

    /**
     * unbind remote service
     */
    public void unBindRemoteService() {
        if (mConnection != null) {
            try {
                // unbindService throws IllegalArgumentException when this connection is not
                // currently bound, which is caught here.
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
        // Both fields are cleared so the next startQuire creates a fresh connection and binds
        // again.
        mConnectionService = null;
        mConnection = null;
    }

    class QuireTaskCallBack implements ConnectorCallback {
        @Override
        public void onServerResponse(String resultStr) {
            // An empty answer leaves the pending timeout in place, so NOT_EXIST_SN_TASK is still
            // reported after mQuireTime.
            if (resultStr == null || resultStr.isEmpty()) {
                Log.e(TAG, "receive empty message from server...");
                return;
            }
            // Cancels the pending timeout so it cannot report "no task" after a real answer; the
            // failure branches below post their own immediate message instead.
            mHandler.removeMessages(MSG_NOT_EXIST_SN_TASK);
            try {
                // resultStr maybe json or String
                JSONObject jsonObj = new JSONObject(resultStr);
                /* Status information */
                String mResultStatus = jsonObj.optString("status", "");
                if ("Succ".equalsIgnoreCase(mResultStatus)) {
                    Log.i(TAG, "remote Service enabled");
                    // getJSONObject throws when "data" is missing, which is caught below and
                    // reported to the listener as no SN task.
                    String dataMsg = jsonObj.getJSONObject("data").toString();
                    // The data string is handed to the Handler so that saving and the listener
                    // call happen on the Handler thread.
                    Message msg = mHandler.obtainMessage(MSG_REMOTE_ENABLE, dataMsg);
                    mHandler.sendMessage(msg);
                } else if ("Fail".equalsIgnoreCase(mResultStatus)) {
                    JSONObject errorObj = jsonObj.optJSONObject("error");
                    Log.e(TAG, "errorMsg = " + (errorObj != null ? errorObj.optString("errorMsg") : ""));
                    mHandler.sendEmptyMessage(MSG_NOT_EXIST_SN_TASK);
                } else {
                    Log.e(TAG, "errorCode = " + jsonObj.optString("error_code", ""));
                    mHandler.sendEmptyMessage(MSG_NOT_EXIST_SN_TASK);
                }
            } catch (JSONException e) {
                Log.e(TAG, "json exception : ");
                mHandler.sendEmptyMessage(MSG_NOT_EXIST_SN_TASK);
            }
        }
    }

    private static class InquireSnHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the manager alive; if it has been
         * collected, handleMessage drops the message.
         */
        WeakReference<InquireSnTaskManager> taskManager;

        InquireSnHandler(InquireSnTaskManager manager) {
            taskManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            InquireSnTaskManager inquireSnTaskManager = taskManager.get();
            if (inquireSnTaskManager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START_QUIRE_SN_TASK:
                    // obj is the "true"/"false" string built by AppUpgradeServerCallback and is
                    // forwarded unchanged to inquireSnTask.
                    inquireSnTaskManager.startQuireSnTask((String) msg.obj);
                    break;
                case MSG_NOT_EXIST_SN_TASK:
                    inquireSnTaskManager.noExistSnTask();
                    break;
                case MSG_REMOTE_ENABLE:
                    if (msg.obj instanceof String) {
                        inquireSnTaskManager.parseJson((String) msg.obj);
                    }
                    break;
                default:
                    Log.e(TAG, "The message is out of range,do not support the message");
                    break;
            }
        }
    }

    /**
     * The saved JSON replaces any earlier value under SN_TASK_KEY_NAME; apply writes
     * asynchronously, so the listener is called before the write is known to reach disk.
     */
    private void parseJson(String json) {
        SharedPreferences snTaskPreferences =
                mContext.getSharedPreferences(SN_TASK_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = snTaskPreferences.edit();
        editor.putString(SN_TASK_KEY_NAME, json);
        editor.apply();
        if (mSnTaskListener != null) {
            mSnTaskListener.isHaveSnTask(EXIST_SN_TASK);
        }
    }

    /**
     * Query upgrade
     */
    private void queryAppUpgrade() {
        // Request fields: appType names this app, and curApkVersion and curApkVersionMark carry
        // the installed version name and code.
        if (mConnectionService != null) {
            Bundle bundle = new Bundle();
            bundle.putString("appType", APP_NAME);
            bundle.putString("keyType", EMPTY_STRING);
            bundle.putString("curApkVersion", AppPackageUtils.packageVersionName(mContext));
            bundle.putString("curApkVersionMark", AppPackageUtils.packageVersionCode(mContext));
            mConnectionService.queryAppUpgrade(bundle, new AppUpgradeServerCallback());
        }

        // Timeout for the whole exchange. QuireTaskCallBack removes it on any non-empty answer;
        // otherwise the listener gets NOT_EXIST_SN_TASK after mQuireTime milliseconds.
        mHandler.sendEmptyMessageDelayed(MSG_NOT_EXIST_SN_TASK, mQuireTime);
    }

    class AppUpgradeServerCallback implements ConnectorCallback {

        @Override
        public void onServerResponse(String response) {
            if (response == null || response.isEmpty()) {
                Log.e(TAG, "receive empty message from server...");
                return;
            }
            String hasResolve;
            try {
                // A malformed answer is treated as "true", so the SN task query still goes ahead.
                hasResolve = hasResolveJson(response);
            } catch (JSONException e) {
                Log.e(TAG, "json exception ");
                hasResolve = STRING_TRUE;
            }
            Message message = mHandler.obtainMessage(MSG_START_QUIRE_SN_TASK);
            message.obj = hasResolve;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Returns "false" when some entry in responseData.appUpgrade has appType equal to APP_NAME and
     * a targetApkVersionMark other than the text "null"; otherwise it returns "true". For example,
     * [{"appType":"HwDetectRepair","targetApkVersionMark":"120"}] gives "false". A missing mark
     * reads as "" and also gives "false".
     */
    private String hasResolveJson(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        // Any responseDesc other than "success", ignoring case, skips parsing and gives "true".
        boolean isSuccess = "success".equalsIgnoreCase(jsonObj.optString("responseDesc"));
        if (isSuccess) {
            String data = jsonObj.optString("responseData");
            JSONObject jsonDataObj = new JSONObject(data);
            String appInfos = jsonDataObj.optString("appUpgrade");
            // appUpgrade is itself a JSON string; if it is not a valid array, the JSONException
            // reaches the caller, which uses "true".
            JSONArray appUpArray = new JSONArray(appInfos);
            String hasResolve = STRING_TRUE;
            int dataCount = appUpArray.length();
            // The loop does not stop at the first match, so any one matching entry decides the
            // result as "false".
            for (int i = 0; i < dataCount; i++) {
                JSONObject appInfo = appUpArray.optJSONObject(i);
                if (APP_NAME.equals(appInfo.optString("appType"))
                        && !STRING_NULL.equals(appInfo.optString("targetApkVersionMark"))) {
                    hasResolve = STRING_FALSE;
                }
            }
            return hasResolve;
        } else {
            return STRING_TRUE;
        }
    }

    /**
     * listener for update
     */
    public interface OnInquireSnTaskListener {
        /**
         * inquire result
         *
         * @param message message
         */
        void isHaveSnTask(int message);
    }
}

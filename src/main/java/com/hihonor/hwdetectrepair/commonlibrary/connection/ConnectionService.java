/*
 * Bound Android service that turns client requests into HTTPS calls to a fault-check server, plus
 * an app-upgrade query and an app-store query. Callers bind, get the ServerConnector binder, and
 * call its methods; each method packs its arguments into a Bundle or a map and posts a Message to
 * mHandler. ServiceHandler runs those messages one at a time on a private HandlerThread and routes
 * them by msg.what to an inner method. That method builds a string parameter map, often URL-safe
 * Base64 of JSON, and sends it through mNetworkConnector; the response or error JSON is handed to
 * the caller's callback. onCreate must run before any binder call, because every binder method
 * uses mHandler; resetThread and onBind can swap mHandler and mNetworkConnector later.
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallbackOffline;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.ShaUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.hihonor.hwdetectrepair.commonlibrary.utils.HashMapSerializable;
import com.hihonor.hwdetectrepair.commonlibrary.utils.HttpErrorUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.RemoteParams;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionService extends Service {
    /**
     * Key under which commitDetectResult stores its CommitDetectResultParams in the HashMap sent
     * as msg.obj; handleMessageSetDetectionResult reads it back with the same key, so the two must
     * stay equal.
     */
    private static final String COMMIT_RESULT_PARAMS = "result_params";

    /**
     * Key for the ConnectorCallback in that same msg.obj HashMap, used for the one message whose
     * obj is not the callback itself.
     */
    private static final String CALL_BACK = "call_back";

    /**
     * Message put into the error JSON that isContinue sends to the callback when it refuses a
     * request.
     */
    private static final String TOAST_ERROR = "cust and site are inconsistent";

    /**
     * Message codes are the msg.what keys switched on in serviceHandlerMessageType,
     * handleMessageOpenSwitch and handlerNoCallbackMessage; they are not declared in numeric
     * order, so a new code must be checked against all of them to stay unique.
     */
    private static final int MSG_IS_REMOTE_ENABLE = 1;

    private static final int MSG_SET_SECRET_STAT = 2;

    private static final int MSG_SET_FAULT_CHECK_RESULT = 3;

    private static final int MSG_CLOSE_SWITCH_TASK = 5;

    private static final int MSG_UPLOAD_OPEN_LOG_SUCC = 6;

    private static final int MSG_SET_OPEN_SWITCH_SUCC = 4;

    private static final int MSG_GET_OPEN_SWITCH_TASK_STATUS = 8;

    private static final int MSG_SET_DETECTION_RESULT = 7;

    private static final int MSG_SET_COMMIT_RESULT = 9;

    private static final int MSG_SET_CANCEL_CHECK_RESULT = 10;

    private static final int MSG_QUERY_APP_UPGRADE = 11;

    private static final int MSG_IS_REMOTE_ENABLE_APP_UPGRADE = 12;

    private static final int MSG_OFFLINE_JOB_SERVICE = 14;

    private static final int MSG_UPLOAD_DELETE_SCHEDULE = 13;

    private static final int MSG_CHECK_APP_COMPATIBILITY = 15;

    private static final int MSG_CHECK_APP_STORE = 16;

    private static final int MSG_INQUIRE_SN_TASK = 17;

    private static final int MSG_SET_FAULT_CHECK_CANCEL = 18;

    private static final int MSG_SET_FAULT_CHECK_CATCH_LOG_STATUS = 19;

    private static final int MSG_SET_FAULT_CHECK_UPLOAD_TYPE = 20;

    private static final String NOT_SUPPORT_THE_ENCODING_UTF_8 = "not support the encoding : utf-8";

    private static final String TAG_NOT_IS_COMMENT = "notiscomment";

    private static final String TAG_IS_COMMENT = "iscomment";

    private static final String TAG = "ConnectionService";

    /**
     * Default for the int "status" and "result" Bundle entries when the caller did not set them.
     */
    private static final int DEFAULT_KEY_STATUS_FAIL = 0;

    /**
     * Status value for which setSecretStatusInner adds CPU, RAM, free space and temperature to the
     * content JSON.
     */
    private static final int SECRET_STATUS = 1;

    /**
     * Default for the string "status" entry in the two cancel requests.
     */
    private static final String DEFAULT_KEY_STATUS = "-1";

    /**
     * Default for "detection_type" in onBind and "type" in setSecretStatusInner; neither method
     * treats -1 as a valid value.
     */
    private static final int DEFAULT_INT_VALUE = -1;

    /**
     * Status value for which setSecretStatusInner leaves apkVer out of the content JSON.
     */
    private static final int NO_POP_DIALOG = -2;

    private static final String EMPTY_STRING = "";

    private static final String RO_VERSION_EMUI = "ro.build.version.emui";
    /**
     * Result value for which setOpenSwitchSuccInner also sends "reason". The catch-log and
     * log-upload paths add "reason" on result 0 instead.
     */
    private static final int OPEN_LOG_SWITCH_FAIL = 1;
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * The key and value SN_TYPE ("2") form the only field of the "extra" JSON in
     * inquireSnTaskStatus.
     */
    private static final String QUIRE_SN_TYPE = "type";
    /**
     * The INITIAL_* and capacity constants only set the starting size of each HashMap. They do not
     * limit how many entries a map may hold.
     */
    private static final int INITIAL_FEED_BACK_TYPE_PARAMS_NUM = 2;
    private static final int INITIAL_CATCH_LOG_PARAMS_NUM = 3;
    private static final String SN_TYPE = "2";

    /**
     * Worker thread that runs every queued request; resetThread replaces it and exitThread ends
     * it.
     */
    private HandlerThread mHandlerThread;

    /**
     * Handler bound to mHandlerThread's looper. Binder methods read this field on every call, so
     * after resetThread their messages go to the new thread.
     */
    private Handler mHandler;

    /**
     * Last formatted battery temperature. It stays "N/A" until the first ACTION_BATTERY_CHANGED
     * broadcast arrives. The receiver writes it and the handler thread reads it in
     * setSecretStatusInner.
     */
    private String mResultTemp = "N/A";

    private static final String SOCKET_TIMEOUT = "Socket Timeout";

    private static final int INITIAL_CAPACITY_FIVE = 5;

    private static final int INITIAL_CAPACITY_THREE = 3;

    private static final int INITIAL_CAPACITY_SIX = 6;

    private static final int DEFAULT_INITIAL_CAPACITY = 16;

    private static final String OFFLINE_FILE_PATH = "offline_filePath";

    private static final String OFFLINE_SERVICE_MAP = "offline_data";

    /**
     * The one ServerConnector instance; onBind returns it to every client.
     */
    private Binder mConnector;

    /**
     * Connector used by every request method. onBind replaces it for detection type 3 and
     * resetThread replaces it again, so the instance in use depends on the last bind or reset.
     */
    private HttpsNetworkConnector mNetworkConnector;

    private static final String TAG_TABLET = "TABLET";

    private static final String TAG_PHONE = "PHONE";

    /**
     * Application context captured in onCreate; isContinue, queryAppUpgradeInner and
     * checkCompatibleVersionInAppStore test it for null before using it.
     */
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // The binder, connector, thread and receiver are all set up here, before any client can
        // bind and post messages.
        mConnector = new ServerConnector();
        mNetworkConnector = new HttpsNetworkConnector(getApplicationContext());
        initializeThread();
        // Registers for battery broadcasts so mResultTemp gets a real value before any status
        // report reads it.
        startBroadCast();
    }

    /**
     * 初始化线程
     */
    private void initializeThread() {
        // The guard keeps a second call from starting another thread; resetThread skips this guard
        // and always makes a new thread.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * 退出线程
     */
    private void exitThread() {
        // The HandlerThread and the handler share one looper, so both quit calls stop the same
        // loop. Looper.quit drops messages still queued, and their callbacks are never called.
        if (mHandler != null) {
            mHandlerThread.quit();
            mHandler.getLooper().quit();
        }
    }

    /**
     * 重置线程
     */
    private void resetThread() {
        // The old connector is closed first, then the old thread is quit. Requests still queued on
        // it are discarded without a reply.
        if (mNetworkConnector != null) {
            mNetworkConnector.closeConnection();
        }
        exitThread();

        // A new connector and a new thread are made together, so requests posted after the reset
        // use a fresh connection and a fresh queue.
        mNetworkConnector = new HttpsNetworkConnector(getApplicationContext());

        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new ServiceHandler(mHandlerThread.getLooper());
        Log.i(TAG, "resetThread.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "service bind by : " + intent.getPackage());
        // Only detection type 3 swaps in a connector built with the type. For any other value, or
        // no extra (-1), the current connector is kept, including one made by an earlier type-3
        // bind.
        int detectType = intent.getIntExtra("detection_type", DEFAULT_INT_VALUE);
        Log.d(TAG, "onBind mDetectionType = " + detectType);
        if (detectType == 3) {
            mNetworkConnector = new HttpsNetworkConnector(getApplicationContext(), detectType);
        }
        return mConnector;
    }

    @Override
    public void onDestroy() {
        // Stops the worker thread and unregisters the battery receiver that onCreate registered,
        // in that order.
        super.onDestroy();
        exitThread();
        stopBroadCast();
    }

    /**
     * Serves both uploadDetectSchedule and uploadDetectScheduleToWeb, which post the same message
     * code and differ only in whether "schedule" or "content" is filled.
     */
    private void uploadDetectSchedule(Bundle bundle, ConnectorCallback call) {
        if (bundle == null) {
            return;
        }
        // transactionid is always sent, as an empty string if missing. schedule and content are
        // added only when non-empty.
        String transactionid = bundle.getString("transactionid", EMPTY_STRING);
        String schedule = bundle.getString("schedule", EMPTY_STRING);
        String content = bundle.getString("content", EMPTY_STRING);
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
        params.put("transactionid", transactionid);
        if (!TextUtils.isEmpty(schedule)) {
            params.put("schedule", schedule);
        }
        if (!TextUtils.isEmpty(content)) {
            // content is sent as URL-safe Base64 with no line breaks and no padding. Example: "ab"
            // becomes "YWI" instead of "YWI=".
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            byte[] temp = Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            params.put("content", new String(temp, StandardCharsets.UTF_8));
        }

        connectServer("/faultcheck/setFaultCheckSchedule", params, call);
    }

    /**
     * A missing bundle or imei ends the request with no network call and no callback, so the
     * caller gets no reply at all.
     */
    private void isRemoteServiceEnable(Bundle bundle, ConnectorCallback call) {
        if (bundle == null || bundle.getString("imei") == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
        // The IMEI is never sent in clear: encodeImeiByte turns it into a digest and then
        // Base64-encodes that. countryCode arrives already encoded by the binder method.
        String imei = encodeImeiByte(bundle.getString("imei", EMPTY_STRING));
        String countryCode = bundle.getString("countryCode", EMPTY_STRING);
        // isLatestApp is empty when the two-argument isRemoteEnable was used, because that
        // overload does not put the key in the Bundle.
        String isLatestApp = bundle.getString("isLatestApp", EMPTY_STRING);
        params.put("imei", imei);
        params.put("countryCode", countryCode);
        params.put("isLatestApp", isLatestApp);
        connectServer("/faultcheck/getTask", params, call);
    }

    /**
     * Same getTask endpoint as isRemoteServiceEnable, plus isAppNewVer. The Bundle comes straight
     * from the caller, so countryCode is sent exactly as the caller put it.
     */
    private void isRemoteServiceEnableAppUpgrade(Bundle bundle, ConnectorCallback call) {
        if (bundle == null || bundle.getString("imei") == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_SIX);
        String imei = encodeImeiByte(bundle.getString("imei", EMPTY_STRING));
        String isAppNewVer = bundle.getString("isAppNewVer", EMPTY_STRING);

        String countryCode = bundle.getString("countryCode", EMPTY_STRING);
        String isLatestApp = bundle.getString("isLatestApp", EMPTY_STRING);
        params.put("imei", imei);
        params.put("isAppNewVer", isAppNewVer);
        params.put("countryCode", countryCode);
        params.put("isLatestApp", isLatestApp);
        connectServer("/faultcheck/getTask", params, call);
    }

    /**
     * Returns ShaUtils.shaBase64 of the input, encoded again as URL-safe Base64 with no padding.
     * If NullUtil reports the digest as null it is returned unchanged. If UTF-8 encoding fails,
     * the digest is returned without the second encoding.
     */
    private String encodeImeiByte(String imeiStr) {
        String strSha = ShaUtils.shaBase64(imeiStr);
        if (!NullUtil.isNull(strSha)) {
            byte[] bytes;
            try {
                bytes = strSha.getBytes(DEFAULT_CHARSET);
                byte[] temp = Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
                strSha = new String(temp, DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
            }
        }
        return strSha;
    }

    /**
     * Asks getTask for a task by device serial number instead of IMEI. The serial is read from the
     * device, not from the Bundle.
     */
    private void inquireSnTaskStatus(Bundle bundle, ConnectorCallback call) {
        if (bundle == null) {
            Log.e(TAG, "inquireSnTaskStatus bundle is null");
            return;
        }
        String sn = CommonUtils.getPropSn();
        String contentJSon = null;
        // The "extra" JSON {"type":"2"} is built and encoded only when a serial was found;
        // otherwise "extra" is put into the map as null.
        if (!NullUtil.isNull(sn)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(QUIRE_SN_TYPE, SN_TYPE);
                byte[] bytes = jsonObject.toString().getBytes(DEFAULT_CHARSET);
                byte[] temp = Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
                contentJSon = new String(temp, DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException");
            }
        }

        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_SIX);
        String isAppNewVer = bundle.getString("isAppNewVer");
        // The serial goes through the same digest-and-encode step as an IMEI and is sent under the
        // "imei" key.
        params.put("imei", encodeImeiByte(sn));
        params.put("extra", contentJSon);
        params.put("isAppNewVer", isAppNewVer);
        connectServer("/faultcheck/getTask", params, call);
    }

    /**
     * Reports a secret/consent status. The content JSON depends on status, and the endpoint and
     * whether the callback is used depend on the "type" entry.
     */
    private void setSecretStatusInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            Log.e(TAG, "setSecretStatusInner bundle is null");
            return;
        }
        // Called before any parameters are built, so it runs on every report with a non-null
        // Bundle, including types that are later rejected.
        AndroidUtils.setAppTrafficStats(mContext);
        String taskId = bundle.getString("transactionid", "");
        int status = bundle.getInt("status", DEFAULT_KEY_STATUS_FAIL);
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_SIX);
        params.put("transactionid", taskId);
        params.put("status", status + "");
        // status is 1, need add cpu, ram, availableSpace
        String contentJSon = null;
        // With status -2 the object stays empty, "{}" is encoded as "e30", and content is still
        // sent. With status 1 it carries the device metrics and apkVer. Any other status carries
        // only apkVer.
        JSONObject jsonObject = new JSONObject();
        try {
            if (status == SECRET_STATUS) {
                jsonObject.put("cpu", DevicesInfoUtils.getCpuUsageRate());
                jsonObject.put("ram", DevicesInfoUtils.getAvailableRam(mContext));
                jsonObject.put("availableSpace", DevicesInfoUtils.getAvailableRom(mContext));
                // Sends the last temperature seen by the battery receiver, or "N/A" if no
                // broadcast has arrived yet.
                jsonObject.put("phoneTemperature", mResultTemp);
            }
            if (status != NO_POP_DIALOG) {
                jsonObject.put("apkVer", AndroidUtils.getAppVersion());
            }
            byte[] bytes = jsonObject.toString().getBytes(DEFAULT_CHARSET);
            byte[] temp = Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            contentJSon = new String(temp, DEFAULT_CHARSET);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
        }
        // content is missing only when JSON building or encoding threw; in that case the request
        // is sent with just transactionid and status.
        if (contentJSon != null) {
            params.put("content", contentJSon);
        }

        // Types 1 and 9 use the secret-status endpoint with the callback; 3 uses the repair-status
        // endpoint; 2 uses the secret-status endpoint with no callback. Any other type, including
        // the -1 default, sends nothing and never calls the callback.
        int reportType = bundle.getInt("type", DEFAULT_INT_VALUE);
        if (reportType == 1
                || reportType == 9) {
            // 带result回调返回结果
            connectServer("/faultcheck/setFaultCheckSecretStatus", params, callback);
        } else if (reportType == 3) {
            connectServer("/faultcheck/setRepairStatus", params, callback);
        } else if (reportType == 2) {
            // 不回调，不需要返回值
            connectServer("/faultcheck/setFaultCheckSecretStatus", params, null);
        } else {
            Log.i(TAG, "the type is abnormal!");
        }
    }

    /**
     * Reports the result of log capture. A result of 0, which is also the default when the key is
     * missing, adds "reason" (itself 0 if absent), so a Bundle without "result" is reported as a
     * failure.
     */
    private void setCatchLogStatusInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            return;
        }
        String taskId = bundle.getString("transactionid", EMPTY_STRING);
        int result = bundle.getInt("result", DEFAULT_KEY_STATUS_FAIL);
        Map<String, String> params = new HashMap<>(INITIAL_CATCH_LOG_PARAMS_NUM);
        params.put("transactionid", taskId);
        params.put("result", String.valueOf(result));
        if (result == 0) {
            int reason = bundle.getInt("reason");
            params.put("reason", String.valueOf(reason));
            Log.i(TAG, "reqReason : " + reason + " function : " + "/faultcheck/setCatchLogSucc");
        }
        Log.i(TAG, "result : " + result + " function : " + "/faultcheck/setCatchLogSucc");
        connectServer("/faultcheck/setCatchLogSucc", params, callback);
    }

    /**
     * The "result" entry carries the upload type that uploadFeedbackLogType stored under that key;
     * the request has only two fields, hence the capacity of 2.
     */
    private void setFeedbackLogTypeInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            return;
        }
        String taskId = bundle.getString("transactionid", EMPTY_STRING);
        int result = bundle.getInt("result", DEFAULT_KEY_STATUS_FAIL);
        Log.i(TAG, "result: " + result + " function : " + "/faultcheck/setUploadType");
        Map<String, String> params = new HashMap<>(INITIAL_FEED_BACK_TYPE_PARAMS_NUM);
        params.put("transactionid", taskId);
        params.put("result", String.valueOf(result));
        connectServer("/faultcheck/setUploadType", params, callback);
    }

    /**
     * Sends the repair-cancel status as a string, "-1" when missing, to the repair cancel
     * endpoint. setFaultCheckCancelInner sends the same fields to the fault-check cancel endpoint.
     */
    private void setCancelStatusInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            return;
        }

        String transactionId = bundle.getString("transactionid", EMPTY_STRING);
        String status = bundle.getString("status", DEFAULT_KEY_STATUS);

        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
        params.put("transactionid", transactionId);
        params.put("status", status);

        connectServer("/faultcheck/setRepairCancelStatus", params, callback);
    }

    private void setOpenSwitchSuccInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            return;
        }
        String taskId = bundle.getString("transactionid", EMPTY_STRING);
        // result defaults to 0 when absent. "reason" is added only for OPEN_LOG_SWITCH_FAIL (1),
        // so for a success the failedCause given to notifyOpenSwitchSucceed is ignored.
        int result = bundle.getInt("result");

        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
        params.put("transactionid", taskId);
        params.put("result", String.valueOf(result));
        if (result == OPEN_LOG_SWITCH_FAIL) {
            int reason = bundle.getInt("reason");
            params.put("reason", String.valueOf(reason));
            Log.i(TAG, "reason : " + reason + " function : " + "/faultcheck/setOpenSwitchSucc");
        }
        Log.i(TAG, "result : " + result + " function : " + "/faultcheck/setOpenSwitchSucc");
        connectServer("/faultcheck/setOpenSwitchSucc", params, callback);
    }

    private void getOpenSwitchTaskStatus(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            return;
        }
        String taskId = bundle.getString("transactionid", EMPTY_STRING);
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
        params.put("transactionid", taskId);
        connectServer("/faultcheck/getOpenSwitchTaskStatus", params, callback);
    }

    /**
     * Closes the log-switch task with the fixed reason "-3"; the caller cannot choose the reason.
     */
    private void closeOpenSwitchTaskInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            return;
        }
        String taskId = bundle.getString("transactionid", EMPTY_STRING);
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
        params.put("transactionid", taskId);
        params.put("reason", "-3");
        connectServer("/faultcheck/closeOpenSwitchTask", params, callback);
    }

    private void uploadOpenSwitchLogSuccInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            return;
        }
        // The file name is sent URL-safe Base64 encoded. If UTF-8 encoding fails, the raw name is
        // sent instead.
        String fileName = bundle.getString("filename", EMPTY_STRING);
        try {
            byte[] bytes = fileName.getBytes(DEFAULT_CHARSET);
            byte[] temp = Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            fileName = new String(temp, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
        }
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
        // result is -1 when the binder method got a null results map. "reason" is added only when
        // result is 0, and the same local variable is reused to hold it.
        int temp = bundle.getInt("result");
        params.put("result", String.valueOf(temp));
        Log.i(TAG, "result : " + temp + " function : " + "/faultcheck/uploadOpenSwitchLogSucc");
        if (temp == 0) {
            temp = bundle.getInt("reason");
            params.put("reason", String.valueOf(temp));
            Log.i(TAG, "reason : " + temp + " function : " + "/faultcheck/uploadOpenSwitchLogSucc");
        }
        params.put("transactionid", bundle.getString("transactionid", EMPTY_STRING));
        params.put("filename", fileName);
        connectServer("/faultcheck/uploadOpenSwitchLogSucc", params, callback);
    }

    private void setFaultCheckCancelInner(Bundle bundle, ConnectorCallback callback) {
        if (bundle == null) {
            return;
        }
        String taskId = bundle.getString("transactionid", EMPTY_STRING);
        String status = bundle.getString("status", DEFAULT_KEY_STATUS);
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_FIVE);
        params.put("transactionid", taskId);
        params.put("status", status);
        connectServer("/faultcheck/setFaultCheckCancelStatus", params, callback);
    }

    /**
     * Decides whether a detection result may be sent. It proceeds when there is no context, when
     * detectType is neither 0 nor 3, or when CountryUtils.isSameUrl agrees. Otherwise it sends the
     * callback an error JSON with code 1 on the handler thread and returns false. Example:
     * detectType 3 with isSameUrl false gives no request and one error callback.
     */
    private boolean isContinue(int detectType, ConnectorCallback call) {
        boolean continueNext;
        if (mContext == null) {
            continueNext = true;
        } else if (detectType != 3 &&
                detectType != 0) {
            continueNext = true;
        } else if (CountryUtils.isSameUrl(mContext)) {
            continueNext = true;
        } else {
            if (call != null) {
                NetError netError = new NetError();
                netError.setErrorCode(1);
                netError.setMsg(TOAST_ERROR);
                String responseJson = HttpErrorUtil.getErrorForJson(netError);
                call.onServerResponse(responseJson);
            }
            Log.e(TAG, "cust and site aren't same");
            continueNext = false;
        }
        return continueNext;
    }

    /**
     * Sends a check or repair result file. The same content is Base64-encoded twice: first with
     * Base64.DEFAULT (line-wrapped and padded) into the "result" field, then the whole JSON is
     * encoded URL-safe. isContinue is not consulted on this path.
     */
    private void commitCheckResultInner(Bundle bundle, ConnectorCallback call) {
        if (bundle == null) {
            Log.e(TAG, "commitResultInnerTemp bundle is null !");
            return;
        }
        String fileName = bundle.getString("filename", EMPTY_STRING);
        // When the caller gives no result_filename, the fixed path RemoteParams.RESULT_FILE_PATH
        // is read.
        final String resultFileName = bundle.getString("result_filename", RemoteParams.RESULT_FILE_PATH);
        String content = FileOpenHelper.readFile(resultFileName);
        String encodeContent = content;

        try {
            byte[] bytes = content.getBytes(DEFAULT_CHARSET);
            byte[] temp = Base64.encode(bytes, Base64.DEFAULT);
            encodeContent = new String(temp, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("filename", fileName);
            jsonObj.put("result", encodeContent);
        } catch (JSONException e) {
            Log.e(TAG, "can not form json");
        }
        String resultContent = jsonObj.toString();

        String contentJSon = null;
        // Stays 0 if the outer encoding fails; totalFlow then counts only the traffic difference
        // and contentJSon is sent as null.
        long contentJsonLength = 0;
        try {
            byte[] bytes = resultContent.getBytes(DEFAULT_CHARSET);
            byte[] temp = Base64
                    .encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            contentJSon = new String(temp, DEFAULT_CHARSET);
            contentJsonLength = (long) temp.length;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
        }

        long start = DevicesInfoUtils.getTrafficStats();
        long end = DevicesInfoUtils.getMobileTrafficStats(mContext);
        String logPrefix = "get start save trafficStats:"
                + start + ","
                + "end trafficStats:"
                + end + ","
                + "contentJsonLength:"
                + contentJsonLength;
        Log.i(TAG, logPrefix);
        // totalFlow = (mobile traffic - overall traffic stats) + encoded payload length. Example:
        // start 1000, end 5000, payload 200 gives 4200, which is formatted by formetFileSize
        // before sending.
        long totalTraffic = end - start;
        totalTraffic += contentJsonLength;

        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_SIX);
        params.put("transactionid", bundle.getString("transactionid", EMPTY_STRING));
        params.put("result_content", contentJSon);
        params.put("totalFlow", DevicesInfoUtils.formetFileSize(mContext, totalTraffic));

        // Type 1 goes to the fault-check result endpoint and 3 to the repair result endpoint. Any
        // other type, including the 0 default, is only logged and the callback is never called.
        int type = bundle.getInt("type");
        if (type == 1) {
            connectServer("/faultcheck/setFaultCheckResult", params, call);
        } else if (type == 3) {
            connectServer("/faultcheck/setRepairResult", params, call);
        } else {
            Log.w(TAG, "the type is abnormal!");
        }
    }

    /**
     * Builds the detection-result JSON from CommitDetectResultParams, then passes it on for
     * encoding and sending. isContinue runs first and may end the request with an error callback.
     */
    private void commitDetectResultInner(CommitDetectResultParams params, ConnectorCallback call) {
        if (params == null) {
            Log.e(TAG, "CommitDetectResultParams is null");
            return;
        }
        int detectType = params.getDetectType();
        if (!isContinue(detectType, call)) {
            return;
        }
        String fileName = params.getFileName();
        // Unlike commitCheckResultInner, the file content goes into "result" as plain text; it is
        // encoded only once, as part of the whole JSON.
        String content = FileOpenHelper.readFile(params.getUploadFilePath());
        String sn = DeviceInfo.getShaSerialNumber();
        JSONObject jsonObj = new JSONObject();
        String operate = params.getOperate();
        try {
            JSONObject result = new JSONObject();
            result.put("filename", fileName);
            result.put("result", content);
            // operate "1" stores the result and dates under detection keys and "2" under repair
            // keys. Any other value leaves out the result and dates, but the rest of the JSON is
            // still built and sent.
            if ("1".equals(operate)) {
                jsonObj.put("DetResults", result);
                jsonObj.put("DetectionDate", params.getStartTime());
                jsonObj.put("DetCloseDate", params.getCloseTime());
            } else if ("2".equals(operate)) {
                jsonObj.put("RepairResults", result);
                jsonObj.put("RepairDate", params.getStartTime());
                jsonObj.put("RepCloseDate", params.getCloseTime());
            } else {
                Log.e(TAG, "error type");
            }

            jsonObj.put("Product", Build.PRODUCT);
            jsonObj.put("Version", DeviceInfo.getSystemVersionEx());
            jsonObj.put("type", params.getType());
            jsonObj.put("operate", operate);
            jsonObj.put("CreateDate", DateUtil.getCurrentDateString());

            String transactionId = params.getTransId();
            Log.d(TAG, "transaction id = " + transactionId);
            jsonObj.put("TransactionId", transactionId);
            // The hashed serial is added only when CountryUtils.isGlobal says false for this
            // detect type; with no context it is left out.
            if (mContext != null && !CountryUtils.isGlobal(mContext, detectType)) {
                jsonObj.put("Sn", sn);
            }

            // Params type "2" also sends faultCode and handleType.
            if ("2".equals(params.getType())) {
                jsonObj.put("faultCode", params.getFaultCode());
                jsonObj.put("handleType", params.getHandleType());
            }
        } catch (JSONException e) {
            Log.e(TAG, "can not form json");
        }
        commitDetectResultInnerTemp(jsonObj, detectType, call);
    }

    /**
     * Detect type 3 goes to the remind-detection endpoint and all other types to the normal
     * detection endpoint. result_content is null if encoding failed.
     */
    private void commitDetectResultInnerTemp(JSONObject jsonObj, int detectType, ConnectorCallback call) {
        String contentJSon = encodeContentJsonByte(jsonObj);

        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
        params.put("result_content", contentJSon);
        if (detectType == 3) {
            connectServer("/faultcheck/setRemindDetectionResult", params, call);
        } else {
            connectServer("/faultcheck/setDetectionResult", params, call);
        }
    }

    /**
     * Builds a result or a user comment from a caller-supplied Bundle, gated by isContinue on
     * detect_type (0 when absent). The "tag" entry picks the body: "notiscomment" reads the file
     * at FILE_PATH, "iscomment" sends UserAdvice. Any other tag sends only the common fields added
     * next.
     */
    private void commitResultInner(Bundle data, ConnectorCallback call) {
        if (data == null) {
            Log.e(TAG, "Bundle object data is null.");
            return;
        }
        int detectType = data.getInt("detect_type");
        if (!isContinue(detectType, call)) {
            return;
        }
        JSONObject jsonObj = new JSONObject();

        try {
            String tag = data.getString("tag", EMPTY_STRING);
            if (TAG_NOT_IS_COMMENT.equals(tag)) {
                String fileName = data.getString("filename", EMPTY_STRING);
                String operate = data.getString("operate", EMPTY_STRING);
                String content = FileOpenHelper.readFile(data.getString("FILE_PATH"));

                JSONObject result = new JSONObject();
                result.put("filename", fileName);
                result.put("result", content);
                // As in commitDetectResultInner, operate "1" or "2" picks the key for the file
                // result. Here the dates are read from the Bundle later instead of being set per
                // operate.
                if ("1".equals(operate)) {
                    jsonObj.put("DetResults", result);
                } else if ("2".equals(operate)) {
                    jsonObj.put("RepairResults", result);
                } else {
                    Log.e(TAG, "error operate");
                }
            } else if (TAG_IS_COMMENT.equals(tag)) {
                jsonObj.put("UserAdvice", data.getString("UserAdvice"));
            } else {
                Log.e(TAG, "error tag");
            }
        } catch (JSONException e) {
            Log.e(TAG, "can not form data 0");
        }
        commitResultInnerTemp(data, jsonObj, call);
    }

    /**
     * Adds the common fields and always posts to the normal detection endpoint, even for detect
     * type 3.
     */
    private void commitResultInnerTemp(Bundle data, JSONObject jsonObj, ConnectorCallback call) {
        if (data == null) {
            Log.e(TAG, "data is null.");
            return;
        }
        int detectType = data.getInt("detect_type");
        String transactionId = data.getString("TransactionId", EMPTY_STRING);
        // Sn is always present in this JSON but empty when the context is null or the region
        // counts as global; commitDetectResultInner leaves the key out instead.
        String sn = EMPTY_STRING;
        if (mContext != null && !CountryUtils.isGlobal(mContext, detectType)) {
            sn = DeviceInfo.getShaSerialNumber();
        }

        String type = data.getString("type", EMPTY_STRING);
        String operate = data.getString("operate", EMPTY_STRING);
        String product = Build.PRODUCT;
        String version = DeviceInfo.getSystemVersionEx();
        final String detDate = data.getString("DetectionDate", EMPTY_STRING);
        final String detCloseDate = data.getString("DetCloseDate", EMPTY_STRING);
        String currentDate = DateUtil.getCurrentDateString();
        try {
            jsonObj.put("TransactionId", transactionId);
            jsonObj.put("Sn", sn);
            jsonObj.put("type", type);
            jsonObj.put("operate", operate);

            jsonObj.put("Product", product);
            jsonObj.put("Version", version);
            jsonObj.put("CreateDate", currentDate);
            jsonObj.put("DetectionDate", detDate);
            jsonObj.put("DetCloseDate", detCloseDate);
        } catch (JSONException e) {
            Log.e(TAG, "can not form data 1");
        }

        String contentJSon = encodeContentJsonByte(jsonObj);

        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
        params.put("result_content", contentJSon);
        connectServer("/faultcheck/setDetectionResult", params, call);
    }

    /**
     * Shared encoder for result_content: the JSON text as URL-safe, unpadded, unwrapped Base64, or
     * null if UTF-8 is unavailable.
     */
    private String encodeContentJsonByte(JSONObject jsonObj) {
        String result;
        try {
            byte[] bytes = jsonObj.toString().getBytes(DEFAULT_CHARSET);
            byte[] tmp = Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            result = new String(tmp, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            result = null;
            Log.e(TAG, NOT_SUPPORT_THE_ENCODING_UTF_8);
        }
        return result;
    }

    /**
     * Queries the app-upgrade server. The body is plain JSON, not Base64: device fields plus a
     * one-element "apps" array describing the app being checked.
     */
    private void queryAppUpgradeInner(Bundle data, final ConnectorCallback call) {
        if (mContext == null || data == null) {
            Log.e(TAG, "mContext or data is null, return");
            return;
        }

        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject apps = new JSONObject();
            apps.put("appType", data.getString("appType", EMPTY_STRING));
            apps.put("keyType", data.getString("keyType", EMPTY_STRING));
            apps.put("curApkVersion", data.getString("curApkVersion", EMPTY_STRING));
            apps.put("curApkVersionMark", data.getString("curApkVersionMark", EMPTY_STRING));

            JSONArray array = new JSONArray();
            array.put(apps);

            String sn = EMPTY_STRING;
            // Uses the no-argument CountryUtils.isGlobal, unlike the result paths, which pass the
            // context and detect type.
            if (!CountryUtils.isGlobal()) {
                sn = DeviceInfo.getShaSerialNumber();
            }

            jsonObj.put("sn", sn);
            jsonObj.put("langCode", Locale.getDefault().getLanguage());
            jsonObj.put("deviceModel", Build.MODEL);
            jsonObj.put("emuiVersion", SystemPropertiesEx.get(RO_VERSION_EMUI));
            jsonObj.put("adaptDevice", Utils.isPad() ? TAG_TABLET : TAG_PHONE);
            jsonObj.put("androidVersion", Build.VERSION.RELEASE);
            jsonObj.put("offeringCode", EMPTY_STRING);
            jsonObj.put("apps", array);
        } catch (JSONException e) {
            Log.e(TAG, "can not form data");
        }

        final String params = jsonObj.toString();
        // An empty configured URL falls back to a fixed base; the service path is appended to the
        // base as is.
        String url = Utils.readAppUpgradeServerUrlFromXml();
        if (url.isEmpty()) {
            url = "https://app-upgrade.example";
        }
        connectServerToAppUpgrade(url + "ccpcmd/services/dispatch/secured/CCPC/EN/ccpc/queryAppUpgradeV2/1",
                params, call);
    }

    /**
     * Sends through syncUploadAppUpgrade. Success and failure both reach the callback, but a
     * SocketTimeoutException is only logged, so the caller then gets no reply.
     */
    private void connectServerToAppUpgrade(String url, String params, final ConnectorCallback call) {
        try {
            mNetworkConnector.syncUploadAppUpgrade(url, params, new HttpCallBack() {

                @Override
                public void succ(String result) {
                    postCallbackIfNeeded(result, call);
                }

                @Override
                public void fail(NetError netError) {
                    String responseJson = HttpErrorUtil.getErrorForJson(netError);
                    postCallbackIfNeeded(responseJson, call);
                }
            });
        } catch (SocketTimeoutException ste) {
            Log.e(TAG, SOCKET_TIMEOUT);
        }
    }

    /**
     * The "content" entry is sent exactly as the caller supplied it; no encoding is done here.
     */
    private void checkThirdAppCompatibilityInner(Bundle data, ConnectorCallback call) {
        if (data == null) {
            return;
        }
        String contentJsonAfterBase64 = data.getString("content", EMPTY_STRING);
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
        params.put("content", contentJsonAfterBase64);
        connectServer("/thirdData/getThirdData", params, call);
    }

    private void checkCompatibleVersionInAppStore(Bundle data, ConnectorCallback call) {
        if (mContext == null) {
            Log.e(TAG, "mContext is null ,return");
            return;
        }
        String url = "http://app-store.example/aqvService/api/aqvApi";
        // If "appData" is missing or not a HashMapSerializable, safeTypeConvert yields null and an
        // empty parameter map is sent.
        Serializable serializable = data.getSerializable("appData");
        HashMapSerializable appData = Utils.safeTypeConvert(serializable, HashMapSerializable.class)
                .orElse(null);
        Map<String, String> params = appData != null
                ? appData.getAppParamsMap()
                : new HashMap<>(DEFAULT_INITIAL_CAPACITY);
        if (!TextUtils.isEmpty(url)) {
            mNetworkConnector.queryAppFromStore(url, params, new HttpCallBack() {

                @Override
                public void succ(String result) {
                    postCallbackIfNeeded(result, call);
                }

                @Override
                public void fail(NetError netError) {
                    String responseJson = HttpErrorUtil.getErrorForJson(netError);
                    postCallbackIfNeeded(responseJson, call);
                }
            });
        }
    }

    /**
     * Most request methods use this overload, which sends no separate content JSON.
     */
    private void connectServer(String fun, Map<String, String> params, final ConnectorCallback call) {
        connectServer(fun, params, null, call);
    }

    /**
     * syncUpload blocks the handler thread, so queued messages are processed strictly one after
     * another. A SocketTimeoutException is logged and reported to the callback as an error.
     */
    private void connectServer(String fun, Map<String, String> params, String contentJson,
            final ConnectorCallback call) {
        try {
            mNetworkConnector.syncUpload(fun, params, contentJson, new HttpCallBack() {
                @Override
                public void succ(String result) {
                    Log.d(TAG, "succ result: " + result);
                    postCallbackIfNeeded(result, call);
                }

                @Override
                public void fail(NetError netError) {
                    String responseJson = HttpErrorUtil.getErrorForJson(netError);
                    postCallbackIfNeeded(responseJson, call);
                }
            });
        } catch (SocketTimeoutException ste) {
            // On timeout the callback still gets an error JSON whose message is "Socket Timeout"
            // and whose other fields keep NetError's defaults.
            Log.e(TAG, SOCKET_TIMEOUT);
            NetError netError = new NetError();
            netError.setMsg(SOCKET_TIMEOUT);
            postCallbackIfNeeded(HttpErrorUtil.getErrorForJson(netError), call);
        }
    }

    /**
     * Offline variant used for job-service uploads: the same upload call, but the file path is
     * returned with the response so the caller can tell which stored record it belongs to.
     */
    private void connectServer(
            final String filePath, String fun, Map<String, String> params,
            final ConnectorCallbackOffline call) {
        connectServer(filePath, fun, params, null, call);
    }

    private void connectServer(final String filePath, String fun, Map<String, String> params, String contentJson,
            final ConnectorCallbackOffline call) {
        try {
            mNetworkConnector.syncUpload(fun, params, contentJson, new HttpCallBack() {

                @Override
                public void succ(String result) {
                    Log.d(TAG, "succ result: " + result);
                    postCallbackIfNeeded(filePath, result, call);
                }

                @Override
                public void fail(NetError netError) {
                    String responseJson = HttpErrorUtil.getErrorForJson(netError);
                    postCallbackIfNeeded(filePath, responseJson, call);
                }
            });
        } catch (SocketTimeoutException ste) {
            // Unlike the online variant, a timeout here is only logged and the offline callback is
            // not called.
            Log.e(TAG, SOCKET_TIMEOUT);
        }
    }

    /**
     * A null callback makes the request one-way: the response is thrown away.
     */
    private void postCallbackIfNeeded(String result, ConnectorCallback call) {
        if (call != null) {
            call.onServerResponse(result);
        }
    }

    private void postCallbackIfNeeded(String filePath, String result, ConnectorCallbackOffline call) {
        if (call != null) {
            call.onServerResponse(filePath, result);
        }
    }

    /**
     * 服务绑定类，继承自Binder，用于其他类绑定
     */
    public class ServerConnector extends Binder {
        /**
         * 重置工作线程
         */
        public void resetWorkThread() {
            // Calls made after this go to the new thread; requests still queued on the old one are
            // dropped without a callback.
            Log.i(TAG, "resetWorkThread");
            ConnectionService.this.resetThread();
        }

        /**
         * query is remoteService enable
         *
         * @param imei
         *            : imei
         * @param connectorCallback
         *            : callback
         */
        public void isRemoteEnable(String imei, ConnectorCallback connectorCallback) {
            // The country code is Base64-encoded here, before queuing. Example: "US" is sent as
            // "VVM". isLatestApp is not set, so it goes out empty.
            Bundle bundle = new Bundle();
            bundle.putString("imei", imei);
            byte[] bytes = CountryUtils.getCountryCode(ConnectionService.this.mContext)
                    .getBytes(StandardCharsets.UTF_8);
            byte[] base64Bytes = Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            bundle.putString("countryCode", new String(base64Bytes, StandardCharsets.UTF_8));
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_IS_REMOTE_ENABLE, connectorCallback);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * query is remoteService enable
         *
         * @param imei
         *            : imei
         * @param connectorCallback
         *            : callback
         */
        public void isRemoteEnable(String imei, boolean isLatestApp, ConnectorCallback connectorCallback) {
            Bundle bundle = new Bundle();
            bundle.putString("imei", imei);
            byte[] bytes = CountryUtils.getCountryCode(ConnectionService.this.mContext)
                    .getBytes(StandardCharsets.UTF_8);
            byte[] base64Bytes = Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            bundle.putString("countryCode", new String(base64Bytes, StandardCharsets.UTF_8));
            // The flag is sent as the string "true" or "false", not as a boolean.
            bundle.putString("isLatestApp", isLatestApp ? "true" : "false");
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_IS_REMOTE_ENABLE, connectorCallback);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 上传检测结果
         */
        public void commitCheckResult(String transactionId, String fileName, String resultFileName, int type,
                ConnectorCallback connectCallback) {
            // type must be 1 (fault check) or 3 (repair) for the request to be sent;
            // result_filename may be null to use the default result file.
            Bundle data = new Bundle();
            data.putString("transactionid", transactionId);
            data.putString("filename", fileName);
            data.putString("result_filename", resultFileName);
            data.putInt("type", type);
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_SET_FAULT_CHECK_RESULT,
                    connectCallback);
            message.setData(data);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 取消检修任务回报
         */
        public void commitCancelResult(String transactionId, String status, ConnectorCallback connectCallback) {
            Bundle data = new Bundle();
            data.putString("transactionid", transactionId);
            data.putString("status", status);
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_SET_CANCEL_CHECK_RESULT,
                    connectCallback);
            message.setData(data);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * type selects the endpoint in setSecretStatusInner: 1 or 9 with the callback, 3 for
         * repair, 2 without the callback. Any other value sends nothing.
         */
        public void setFaultCheckSecretStatus(String transactionId, int status, int type,
                ConnectorCallback connectCallback) {
            Bundle data = new Bundle();
            data.putString("transactionid", transactionId);
            data.putInt("status", status);
            data.putInt("type", type);
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_SET_SECRET_STAT, connectCallback);
            message.setData(data);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        public void notifyOpenSwitchSucceed(
                String taskId, int result, int failedCause, @Nullable ConnectorCallback connectorCallback) {
            // failedCause is always stored, but it is sent only when result equals
            // OPEN_LOG_SWITCH_FAIL (1).
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_SET_OPEN_SWITCH_SUCC,
                    connectorCallback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", taskId);
            bundle.putInt("result", result);
            bundle.putInt("reason", failedCause);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 查询任务状态
         *
         * @param taskId
         *            : detection task transactionId
         * @param connectCallback
         *            : callback
         */
        public void getOpenSwitchTaskStatus(String taskId, ConnectorCallback connectCallback) {
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_GET_OPEN_SWITCH_TASK_STATUS,
                    connectCallback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", taskId);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 关闭日志开关
         *
         * @param taskId
         *            : detection task transactionId
         * @param connectCallback
         *            : callback
         */
        public void closeSwitchTask(String taskId, ConnectorCallback connectCallback) {
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_CLOSE_SWITCH_TASK, connectCallback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", taskId);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        public void uploadCatchLogStatus(
                String taskId, int result, int failedCause, @Nullable ConnectorCallback connectorCallback) {
            // failedCause is sent only when result is 0, the opposite of notifyOpenSwitchSucceed.
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_SET_FAULT_CHECK_CATCH_LOG_STATUS,
                    connectorCallback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", taskId);
            bundle.putInt("result", result);
            bundle.putInt("reason", failedCause);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        public void uploadFeedbackLogType(String taskId, int type, @Nullable ConnectorCallback connectorCallback) {
            // The type is stored under "result" because setFeedbackLogTypeInner sends that key.
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_SET_FAULT_CHECK_UPLOAD_TYPE,
                    connectorCallback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", taskId);
            bundle.putInt("result", type);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        public void uploadOpenSwitchLogSucc(String taskId, String fileName, @Nullable Map<String, Integer> results,
                ConnectorCallback connectCallback) {
            final Bundle bundle = new Bundle();
            bundle.putString("transactionid", taskId);
            bundle.putString("filename", fileName);
            final int defaultInt = -1;
            int result = defaultInt;
            // A non-null results map must contain both "result" and "reason"; a missing entry is
            // unboxed from null and throws NullPointerException on the caller's thread.
            if (results != null) {
                result = results.get("result");
                bundle.putInt("reason", results.get("reason"));
            }
            bundle.putInt("result", result);
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_UPLOAD_OPEN_LOG_SUCC, connectCallback);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 参数使用CommitDetectResultParams封装
         */
        public void commitDetectResult(CommitDetectResultParams params, ConnectorCallback call) {
            // The params and callback travel together in a HashMap in msg.obj rather than a
            // Bundle. Because obj is then not a ConnectorCallback, serviceHandlerMessageType sends
            // it to handlerNoCallbackMessage.
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_SET_DETECTION_RESULT);
            HashMap<String, Object> hashMap = new HashMap<>(INITIAL_CAPACITY_THREE);
            hashMap.put(COMMIT_RESULT_PARAMS, params);
            hashMap.put(CALL_BACK, call);
            message.obj = hashMap;
            ConnectionService.this.mHandler.sendMessage(message);
        }

        public void commitResult(Bundle bundle, ConnectorCallback connectCallback) {
            // The Bundle is used as given; commitResultInner expects detect_type, tag, operate,
            // type, TransactionId and the date keys, plus FILE_PATH and filename or UserAdvice
            // depending on tag.
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_SET_COMMIT_RESULT, connectCallback);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * query app upgrade
         *
         * @param data
         *            : data
         * @param connectCallback
         *            : callback
         */
        public void queryAppUpgrade(Bundle data, ConnectorCallback connectCallback) {
            // The Bundle should hold appType, keyType, curApkVersion and curApkVersionMark;
            // missing entries are sent as empty strings.
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_QUERY_APP_UPGRADE, connectCallback);
            message.setData(data);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        public void isRemoteEnableAppUpgrade(Bundle bundle, ConnectorCallback connectorCallback) {
            // The caller's Bundle must contain "imei" or the request is dropped without a reply.
            // countryCode is not encoded for this path.
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_IS_REMOTE_ENABLE_APP_UPGRADE,
                    connectorCallback);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 通过jobSevice提交任务接口
         *
         * @param filePath
         *            : 文件路径
         * @param jobService
         *            : 任务数据
         * @param connectorCallback
         *            : 回调
         */
        public void jobServiceCommit(String filePath, String jobService, ConnectorCallbackOffline connectorCallback) {
            Log.i(TAG, "jobServiceCommit");
            Bundle bundle = new Bundle();
            bundle.putString(OFFLINE_SERVICE_MAP, jobService);
            bundle.putString(OFFLINE_FILE_PATH, filePath);
            // The obj is a ConnectorCallbackOffline; handleMessageOfflineJobService casts it back
            // and passes filePath through to the response.
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_OFFLINE_JOB_SERVICE, connectorCallback);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 上传检测进度接口
         */
        public void uploadDetectSchedule(String taskId, String jsonString, ConnectorCallback callback) {
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_UPLOAD_DELETE_SCHEDULE, callback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", taskId);
            bundle.putString("schedule", jsonString);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * Posts the same message code as uploadDetectSchedule but fills "content", which the
         * handler Base64-encodes, instead of the raw "schedule".
         */
        public void uploadDetectScheduleToWeb(String taskId, String jsonString, ConnectorCallback callback) {
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_UPLOAD_DELETE_SCHEDULE, callback);
            Bundle bundle = new Bundle();
            bundle.putString("transactionid", taskId);
            bundle.putString("content", jsonString);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 检测第三方合规性
         */
        public void checkThirdAppCompatibility(Bundle data, ConnectorCallback connectCallback) {
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_CHECK_APP_COMPATIBILITY,
                    connectCallback);
            message.setData(data);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 检测应用市场合规性
         */
        public void checkAppStore(Bundle data, ConnectorCallback connectCallback) {
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_CHECK_APP_STORE, connectCallback);
            message.setData(data);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 查询sn任务
         */
        public void inquireSnTask(String isAppNewVer, ConnectorCallback connectCallback) {
            // Only isAppNewVer comes from the caller; the serial number is read on the handler
            // thread.
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_INQUIRE_SN_TASK, connectCallback);
            Bundle bundle = new Bundle();
            bundle.putString("isAppNewVer", isAppNewVer);
            message.setData(bundle);
            ConnectionService.this.mHandler.sendMessage(message);
        }

        /**
         * 取消检测任务回报
         */
        public void setFaultCheckCancel(String transactionId, String status, ConnectorCallback connectCallback) {
            Bundle data = new Bundle();
            data.putString("transactionid", transactionId);
            data.putString("status", status);
            Message message = ConnectionService.this.mHandler.obtainMessage(MSG_SET_FAULT_CHECK_CANCEL,
                    connectCallback);
            message.setData(data);
            ConnectionService.this.mHandler.sendMessage(message);
        }
    }

    /**
     * Takes the callback from msg.obj when it is a ConnectorCallback. Any other non-null obj is
     * handled by handlerNoCallbackMessage, after which the switch below still runs and codes 7 and
     * 14 end in handleMessageOpenSwitch's default warning. A null obj leaves call null, so the
     * request is still sent with no reply.
     */
    private void serviceHandlerMessageType(Message msg, Bundle data) {
        ConnectorCallback call = null;
        if (msg.obj != null) {
            if (msg.obj instanceof ConnectorCallback) {
                call = (ConnectorCallback) msg.obj;
            } else {
                handlerNoCallbackMessage(msg);
            }
        }

        // Codes not listed here, such as the log-switch, app-store, serial and cancel requests,
        // are passed to handleMessageOpenSwitch with the same callback.
        switch (msg.what) {
            case MSG_IS_REMOTE_ENABLE:
                isRemoteServiceEnable(data, call);
                break;
            case MSG_SET_SECRET_STAT:
                setSecretStatusInner(data, call);
                break;
            case MSG_SET_FAULT_CHECK_RESULT:
                commitCheckResultInner(data, call);
                break;
            case MSG_SET_COMMIT_RESULT:
                commitResultInner(data, call);
                break;
            case MSG_SET_CANCEL_CHECK_RESULT:
                setCancelStatusInner(data, call);
                break;
            case MSG_QUERY_APP_UPGRADE:
                queryAppUpgradeInner(data, call);
                break;
            case MSG_IS_REMOTE_ENABLE_APP_UPGRADE:
                isRemoteServiceEnableAppUpgrade(data, call);
                break;
            case MSG_UPLOAD_DELETE_SCHEDULE:
                uploadDetectSchedule(data, call);
                break;
            case MSG_CHECK_APP_COMPATIBILITY:
                checkThirdAppCompatibilityInner(data, call);
                break;
            default:
                handleMessageOpenSwitch(msg, call);
                break;
        }
    }

    private void handlerNoCallbackMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_DETECTION_RESULT:
                handleMessageSetDetectionResult(msg);
                break;
            case MSG_OFFLINE_JOB_SERVICE:
                handleMessageOfflineJobService(msg);
                break;
            default:
                Log.w(TAG, "nothing be matched !");
                break;
        }
    }

    /**
     * Unpacks the HashMap built by commitDetectResult; entries of the wrong type become null, and
     * a null params is logged and dropped by commitDetectResultInner.
     */
    private void handleMessageSetDetectionResult(Message msg) {
        if (msg.obj instanceof HashMap) {
            HashMap<String, Object> messageObj = (HashMap<String, Object>) msg.obj;
            Object commitDetectResultParamsObj = messageObj.get(COMMIT_RESULT_PARAMS);
            CommitDetectResultParams params = Utils
                    .safeTypeConvert(commitDetectResultParamsObj, CommitDetectResultParams.class)
                    .orElse(null);
            ConnectorCallback call = Utils
                    .safeTypeConvert(messageObj.get(CALL_BACK), ConnectorCallback.class)
                    .orElse(null);
            commitDetectResultInner(params, call);
        }
    }

    /**
     * A missing Bundle or offline callback drops the upload silently. The job-service string is
     * sent unchanged as result_content to the remind-detection endpoint.
     */
    private void handleMessageOfflineJobService(Message msg) {
        Bundle data = msg.getData();
        ConnectorCallbackOffline callbackOffline = (ConnectorCallbackOffline) msg.obj;
        if (data == null || callbackOffline == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
        params.put("result_content", data.getString(OFFLINE_SERVICE_MAP));
        connectServer(data.getString(OFFLINE_FILE_PATH, ""), "/faultcheck/setRemindDetectionResult",
                params, callbackOffline);
    }

    /**
     * Reads the Bundle from the message again; it is the same object serviceHandlerMessageType
     * already got.
     */
    private void handleMessageOpenSwitch(Message msg, ConnectorCallback call) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case MSG_SET_OPEN_SWITCH_SUCC:
                setOpenSwitchSuccInner(data, call);
                break;
            case MSG_CLOSE_SWITCH_TASK:
                closeOpenSwitchTaskInner(data, call);
                break;
            case MSG_UPLOAD_OPEN_LOG_SUCC:
                uploadOpenSwitchLogSuccInner(data, call);
                break;
            case MSG_GET_OPEN_SWITCH_TASK_STATUS:
                getOpenSwitchTaskStatus(data, call);
                break;
            case MSG_CHECK_APP_STORE:
                checkCompatibleVersionInAppStore(data, call);
                break;
            case MSG_INQUIRE_SN_TASK:
                inquireSnTaskStatus(data, call);
                break;
            case MSG_SET_FAULT_CHECK_CANCEL:
                setFaultCheckCancelInner(data, call);
                break;
            case MSG_SET_FAULT_CHECK_CATCH_LOG_STATUS:
                setCatchLogStatusInner(data, call);
                break;
            case MSG_SET_FAULT_CHECK_UPLOAD_TYPE:
                setFeedbackLogTypeInner(data, call);
                break;
            default:
                Log.w(TAG, "no this message");
                break;
        }
    }

    /**
     * Runs on mHandlerThread's looper, so requests are handled one at a time in the order they
     * were posted, off the main thread.
     */
    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "message received : " + msg.what);
            Bundle data = msg.getData();
            serviceHandlerMessageType(msg, data);
        }
    }

    /**
     * Keeps mResultTemp up to date. ACTION_BATTERY_CHANGED is a sticky broadcast, so the current
     * value is delivered as soon as the receiver is registered. The temperature extra is in tenths
     * of a degree Celsius, and -1 is passed on when it is missing.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                mResultTemp = DevicesInfoUtils.formatTemperature(temperature);
            }
        }
    };

    /**
     * Registered on the service context in onCreate and removed in onDestroy via stopBroadCast;
     * the two calls must stay paired.
     */
    private void startBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void stopBroadCast() {
        unregisterReceiver(mBroadcastReceiver);
    }
}

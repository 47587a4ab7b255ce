/*
 * A one-shot background thread that either fetches or deletes the push token, chosen by the
 * MethodType given to the constructor. run() dispatches once to getToken or deleteToken, and does
 * nothing when the context is null. Both calls read the app id from the AppGallery Connect config
 * and use the "HCM" scope. A successful fetch does not keep the token; it only records the current
 * time under "get_token_time" through DetectNotifyCheck.
 */
package com.hihonor.hwdetectrepair.smartnotify.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

/**
 * 华为推送获取或者删除TOKEN线程
 *
 */
public class HmsPushTokenOperationThread extends Thread {
    private static final String THREAD_NAME_GET_DEL_TOKEN = "thread_name_get_delete_Token";

    private static final String TAG = "HmsPushTokenOperatorThread";

    /**
     * AppGallery Connect中配置的client/app_id
     */
    private static final String CLIENT_APP_ID = "client/app_id";

    /**
     * 华为Push SDK，通过HCM扩展方式集成。
     */
    private static final String HCM = "HCM";

    /**
     * 定义某一定method类型
     */
    private MethodType mMethodType;
    /**
     * Context对象
     */
    private Context mContext;

    /**
     * HmsPushTokenOperationThread构造方法
     *
     * @param context 上下文
     * @param methodType 方法类型
     */
    protected HmsPushTokenOperationThread(Context context, MethodType methodType) {
        // The thread name is fixed, so every instance carries the same name whichever operation it
        // runs.
        super(THREAD_NAME_GET_DEL_TOKEN);
        this.mMethodType = methodType;
        this.mContext = context;
    }

    /**
     * 线程运行的入口
     */
    @Override
    public void run() {
        // Both operations need a context for the config lookup and the push instance, so a null
        // context ends the thread without logging.
        if (mContext == null) {
            return;
        }

        switch (mMethodType) {
            case OPERATE_METHOD_GET:
                getToken();
                break;
            case OPERATE_METHOD_DELETE:
                deleteToken();
                break;
            default:
                Log.i(TAG, "the methodType is invalid.");
                break;
        }
    }

    /**
     * 获取华为推送token 成功后在thread中时间写入配置文件
     */
    public void getToken() {
        // Only fetching checks connectivity first. Deletion below is attempted without this check.
        if (!Utils.isNetworkConnected(mContext)) {
            Log.e(TAG, "network is not connected");
            return;
        }
        try {
            Log.i(TAG, "GetPushToken");
            String appId = AGConnectServicesConfig.fromContext(mContext).getString(CLIENT_APP_ID);
            // The token is requested for the configured app id under the "HCM" scope. The call
            // runs on this worker thread, not on the caller's.
            String token = HmsInstanceId.getInstance(mContext).getToken(appId, HCM);
            // An empty or null token is treated as a failure, so the stored timestamp is left
            // unchanged.
            if (TextUtils.isEmpty(token)) {
                Log.e(TAG, "get token is null ");
                return;
            }
            Log.i(TAG, "get token success. ");
            String currentTime = DateUtil.getCurrentDateString();
            DetectNotifyCheck smartCheck =
                new DetectNotifyCheck(mContext, "last_update_time");
            // The same "get_token_time" key in the "last_update_time" record is also written by
            // the message service's onNewToken, so either path refreshes it.
            smartCheck.recordUpdateCurrentTime("get_token_time",
                currentTime);
            Log.i(TAG, "update get token time. ");
        } catch (ApiException e) {
            // Only the status code is logged; the timestamp is not touched on failure.
            Log.e(TAG, "get token failed, " + e.getStatusCode());
        }
    }

    /**
     * 删除华为推送token
     */
    public void deleteToken() {
        try {
            String appId = AGConnectServicesConfig.fromContext(mContext).getString(CLIENT_APP_ID);
            // A failure surfaces as an ApiException and is only logged.
            HmsInstanceId.getInstance(mContext).deleteToken(appId, HCM);
            Log.i(TAG, "deleteToken success.");
        } catch (ApiException e) {
            Log.e(TAG, "deleteToken failed, " + e.getStatusCode());
        }
    }

    /**
     * 定义操作方法类型，有获取Token和删除Token
     */
    public enum MethodType {
        OPERATE_METHOD_GET, OPERATE_METHOD_DELETE
    }
}

/*
 * Runs on a named background thread and registers app id "102" with the push SDK. A successful
 * token callback records the current date-time under "get_token_time". Nothing happens when the
 * context is null or the network is down.
 */
package com.hihonor.hwdetectrepair.smartnotify.service;

import android.content.Context;
import android.util.Log;

import com.hihonor.hiviewpush.PushCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;
import com.hihonor.pushtoken.HiviewPushSdk;

/**
 * Thread that registers for a push token.
 *
 */
public class PushTokenThread extends Thread {
    private static final String TAG = "PushTokenThread";
    private static final String THREAD_NAME_GET_DEL_TOKEN = "thread_name_get_delete_Token";
    private static final String DETECT_REPAIR_APP_ID = "102";
    private Context mContext;

    protected PushTokenThread(Context context) {
        super(THREAD_NAME_GET_DEL_TOKEN);
        this.mContext = context;
    }

    public void run() {
        // Guards against a null context before any SDK or network call.
        if (mContext == null) {
            return;
        }
        getToken();
    }

    public void getToken() {
        // Registration is skipped outright when offline; no retry is scheduled here.
        boolean isNetworkConnected = Utils.isNetworkConnected(mContext);
        if (!isNetworkConnected) {
            Log.e(TAG, "network is not connected");
            return;
        }
        int regType;
        // Registration type 0 is used on the China build and 1 everywhere else.
        if (Utils.isChinaVersion()) {
            regType = 0;
        } else {
            regType = 1;
        }
        try {
            // The returned status is only logged; the token itself arrives later through callback.
            int ret = HiviewPushSdk.getInstance().initApp(mContext, regType, DETECT_REPAIR_APP_ID,
                    callback);
            Log.i(TAG, "GetPushToken initStatus = " + ret);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the SDK delivers a token. It stores only the time of success, through a
     * DetectNotifyCheck named "last_update_time", and reads the same mContext the thread was built
     * with.
     */
    PushCallBack callback = new PushCallBack.Stub() {
        @Override
        public void onPushToken(String token) {
            Log.i(TAG, "get token success. ");
            String getTokenTime = DateUtil.getCurrentDateString();
            // 注册刷新token成功记录时间
            DetectNotifyCheck mDetectNotifyCheck = new DetectNotifyCheck(mContext,
                    "last_update_time");
            mDetectNotifyCheck
                    .recordUpdateCurrentTime("get_token_time", getTokenTime);
            Log.i(TAG, "update get token time = " + getTokenTime);
        }
    };
}

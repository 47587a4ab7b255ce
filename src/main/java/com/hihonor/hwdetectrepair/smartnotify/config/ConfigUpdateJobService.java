/*
 * A scheduled job that refreshes the smart-notify configuration off the main thread. onStartJob
 * stores the job parameters and posts MSG_UPDATE_CONFIG to a HandlerThread created in onCreate.
 * The handler checks the network, initialises GRS and asks it asynchronously for the configuration
 * server's base URL. On success NotifyConfigUpdate downloads the fault-tree configuration into the
 * files directory, and its completion callback finishes the job without rescheduling. The GRS
 * failure callback also finishes the job that way.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.framework.network.grs.GrsApi;
import com.hihonor.framework.network.grs.GrsBaseInfo;
import com.hihonor.framework.network.grs.IQueryUrlCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.DeviceVersionInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.smartnotify.utils.Constants;

/**
 * Description:Timed task class <br>
 *
 */
public class ConfigUpdateJobService extends JobService {
    private static final int MSG_UPDATE_CONFIG = 0;
    private static final String TAG = "ConfigUpdateJobService";
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private Context mContext = null;
    /**
     * Written by onStartJob and read by both callbacks to finish the job, so a later onStartJob
     * replaces the parameters an earlier run will finish.
     */
    private JobParameters mJobParameters = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        initThread();
    }

    private void initThread() {
        // Creates the thread and handler only once per service instance, and onDestroy tears them
        // down.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob");
        mJobParameters = params;
        // onStartJob runs on the main thread, so the network check and GRS setup are moved to the
        // handler thread.
        Message msg = mHandler.obtainMessage(MSG_UPDATE_CONFIG);
        mHandler.sendMessage(msg);
        // Returning true keeps the job running after this method returns, until jobFinished is
        // called. Here jobFinished is called only from the GRS failure callback and the update
        // completion callback.
        return true;
    }

    private void updateConfig() {
        GrsBaseInfo baseInfo = new GrsBaseInfo();
        baseInfo.setAppName(Constants.APP_NAME);
        baseInfo.setSerCountry(CountryUtils.getCurrentCountry(mContext));
        // GRS is initialised again on every run with the app name and the current country before
        // the URL query.
        GrsApi.grsSdkInit(mContext, baseInfo);
        final String serviceName = "com.hihonor.configserver";
        final String urlPath = "ROOT";
        IQueryUrlCallBack callBack =
                new IQueryUrlCallBack() {
                    @Override
                    public void onCallBackSuccess(String urlBase) {
                        callBackSuccessMethod(urlBase);
                    }

                    @Override
                    public void onCallBackFail(int errorCode) {
                        Log.e(TAG, "GRS call error: " + errorCode);
                        if (mJobParameters != null) {
                            // Finish the job without rescheduling it.
                            jobFinished(mJobParameters, false);
                        }
                    }
                };
        GrsApi.ayncGetGrsUrl(serviceName, urlPath, callBack);
    }

    private void callBackSuccessMethod(String urlBase) {
        // An empty base URL ends the run here with no download.
        if (!TextUtils.isEmpty(urlBase)) {
            RequestEntity entity =
                    new RequestEntity(urlBase, ConfigParams.CONFIG_METHOD, ConfigParams.TYPE_POST);
            entity.setUrlWithRules(DeviceVersionInfo.getInstance(mContext));
            NotifyConfigUpdate dataConfig =
                    new NotifyConfigUpdate(
                            mContext,
                            mContext.getFilesDir() + ConfigParams.CONFIG_FILE_PATH,
                            ConfigParams.CONFIG_FILE_NAME,
                            entity);
            // The lambda runs when the update completes and releases the job without asking for a
            // reschedule.
            dataConfig.updateConfig(
                    ConfigParams.FAULT_TREE_CONFIG_FILE_ID,
                    true,
                    () -> {
                        if (mJobParameters != null) {
                            jobFinished(mJobParameters, false);
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Quits the worker thread's looper, drops any pending messages, and clears the handler
        // reference.
        if (mHandler != null) {
            mHandlerThread.quit();
            mHandler.getLooper().quit();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        // Returning false tells the scheduler not to retry a job it stops early.
        return false;
    }

    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_UPDATE_CONFIG:
                    // Network is checked when the message is handled, not when the job starts;
                    // with no network the run only logs.
                    if (mContext != null && Utils.isNetworkConnected(mContext)) {
                        updateConfig();
                    } else {
                        Log.e(TAG, "no network available");
                    }
                    break;
                default:
                    Log.w(TAG, "message invalid");
                    break;
            }
        }
    }
}

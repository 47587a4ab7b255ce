/*
 * Uploads the repair result file at RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH through
 * ConnectionService and then removes that file. Callers set the detect type, transaction id and
 * times with the chained setters and then call commitResult. The first call only binds the service
 * and returns. RepairServiceConnection stores the binder in mConnector and calls commitResult
 * again, which sends the request. Both RepairServerCallback and the no-network branch end with
 * closeServer and deleting the file, whatever the outcome.
 */
package com.hihonor.hwdetectrepair.taskmanager.repair.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.commonlibrary.utils.RemoteParams;

import java.io.File;

/**
 * 上传修复结果
 */
public class CommitUtils {
    private static final String TAG = "CommitUtils";

    /**
     * Non-null from the bind request until closeServer; it stops commitResult from binding twice.
     */
    private RepairServiceConnection mConnectionService;
    /**
     * Set only in onServiceConnected and cleared on disconnect; while null, commitResult binds
     * instead of uploading.
     */
    private ConnectionService.ServerConnector mConnector;
    private Context mAppContext;
    /**
     * Stays 0 when detectType is never called.
     */
    private int mDetectType = 0;
    private String mTransactionId;
    private String mRepairStartData;
    private String mRepairCloseData;

    public CommitUtils(Context appContext) {
        this.mAppContext = appContext;
    }

    public CommitUtils detectType(int detectType) {
        this.mDetectType = detectType;
        return this;
    }

    public CommitUtils transactionId(String transID) {
        this.mTransactionId = transID;
        return this;
    }

    /**
     * Both strings are stored unchanged and passed to setStartTime and setCloseTime.
     */
    public CommitUtils time(String start, String end) {
        this.mRepairStartData = start;
        this.mRepairCloseData = end;
        return this;
    }

    /**
     * 上传修复结果
     */
    public void commitResult() {
        // When mConnector is not yet set, the service is bound first and the upload runs once connected.
        if (Utils.isNetworkConnected(mAppContext)) {
            // If the binder was not a ServerConnector, the repeat call from onServiceConnected
            // still finds mConnector null and mConnectionService set, so it returns without
            // uploading.
            if (this.mConnector == null) {
                if (mConnectionService == null) {
                    mConnectionService = new RepairServiceConnection();
                    Intent intent = new Intent(mAppContext, ConnectionService.class);
                    mAppContext.bindService(intent, mConnectionService, Context.BIND_AUTO_CREATE);
                }
                return;
            }
            // The file name, type "1" and operate "2" are fixed; only the transaction id, times
            // and detect type vary.
            CommitDetectResultParams resultParams = new CommitDetectResultParams(this.mTransactionId);
            resultParams.setStartTime(this.mRepairStartData);
            resultParams.setCloseTime(this.mRepairCloseData);
            resultParams.setFileName("self_detection_repair_result.xml");
            resultParams.setUploadFilePath(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
            resultParams.setType("1");
            resultParams.setDetectType(this.mDetectType);
            resultParams.setOperate("2");
            this.mConnector.commitDetectResult(resultParams, new RepairServerCallback());
        } else {
            // Without a network, no upload is tried and the pending result file is discarded.
            closeServer();
            deleteFile(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
        }
    }

    /**
     * 关闭服务
     */
    public void closeServer() {
        // Does nothing when no binding is recorded; unbindService throws IllegalArgumentException
        // for an unregistered connection, which is logged and swallowed, and mConnector is left as
        // it was.
        if (mConnectionService != null) {
            try {
                mAppContext.unbindService(mConnectionService);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
            mConnectionService = null;
            Log.i(TAG, "onDestroyServer");
        }
    }

    private void deleteFile(String filePath) {
        File deleteFile = new File(filePath);
        Utils.deleteFiles(deleteFile);
    }

    /**
     * 上传结果回调
     */
    protected class RepairServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String response) {
            // Success is judged only by the response containing "Succ", and null counts as
            // failure; the file is deleted either way.
            if (response != null && response.contains("Succ")) {
                Log.i(TAG, "Upload Succ");
            } else {
                Log.e(TAG, "Upload Fail");
            }
            closeServer();
            deleteFile(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
        }
    }

    /**
     * 连接服务
     */
    private class RepairServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "connect service");
            if (service instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) service;
            }
            // Runs even when the cast failed, so the outcome depends on mConnector as set above.
            commitResult();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "disconnect service");
            // After a disconnect, a later commitResult returns without uploading while
            // mConnectionService is still set.
            mConnector = null;
        }
    }
}

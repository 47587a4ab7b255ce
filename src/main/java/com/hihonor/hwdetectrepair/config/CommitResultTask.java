/*
 * Uploads one detection result by binding to ConnectionService and, once the binder arrives,
 * copying the CommitResultEntity fields into a Bundle for commitResult. commitResultUpload stores
 * the entity and then binds; the entity is read only later, in onServiceConnected. The response
 * callback logs the outcome, deletes the result file and unbinds. closeService clears the context,
 * so after it runs a later commitResultUpload on the same instance binds nothing.
 */
package com.hihonor.hwdetectrepair.config;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;

/**
 * CommitResultTask
 *
 */
public class CommitResultTask {
    private static final String TAG = "CommitResultTask";
    private Context mContext;
    private ConnectionService.ServerConnector mConnectionService;
    private ServiceConnection mConnection = null;
    private CommitResultEntity mCommitentity;
    private String mSelfTestResultPath = null;
    /**
     * Runs once per commit; the file and binding are dropped whether the upload succeeded or not.
     */
    private ConnectorCallback mCommitCallback = new ConnectorCallback() {
        @Override
        public void onServerResponse(String answer) {
            // A null answer or one without the substring "Succ" counts as failure.
            if (answer != null && answer.contains("Succ")) {
                Log.i(TAG, "commit result success");
            } else {
                Log.i(TAG, "commit result fail");
            }
            // The path was saved when the Bundle was built, so this deletes the file that was
            // uploaded.
            Utils.deleteXmlFile(mSelfTestResultPath);
            closeService();
        }
    };

    /**
     * CommitResultTask
     *
     * @param context context
     */
    public CommitResultTask(Context context) {
        mContext = context;
    }

    /**
     * commitResultUpload
     *
     * @param entity entity
     */
    public void commitResultUpload(CommitResultEntity entity) {
        Log.i(TAG, "CommitResultTask commitResultUpload");
        mCommitentity = entity;
        // The entity must be set first, since the connection callback reads it once the service is
        // connected.
        bindRemoteService();
    }

    private void bindRemoteService() {
        // After closeService sets mContext to null, this does nothing.
        if (mContext != null) {
            Log.i(TAG, "CommitResultTask bindRemoteService");
            // Creates mConnection before bindService needs it.
            commitResultConnection();
            try {
                Intent intent = new Intent(mContext, ConnectionService.class);
                mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "service not found");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
    }

    private void commitResultConnection() {
        // Keeps the existing connection so repeated binds share one ServiceConnection.
        if (mConnection != null) {
            return;
        }
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Ignores a second connection while one binder is held, and any binder of another
                // type.
                if (mConnectionService != null || !(service instanceof ConnectionService.ServerConnector)) {
                    return;
                }
                mConnectionService = (ConnectionService.ServerConnector) service;
                // With no network nothing is committed, the callback never runs, and the service
                // stays bound until closeService is called.
                if (Utils.isNetworkConnected(mContext)) {
                    Bundle entity = new Bundle();
                    entity.putString("TransactionId", mCommitentity.getTransId());
                    entity.putString("type", mCommitentity.getType());
                    entity.putString("operate", mCommitentity.getOperate());
                    entity.putString("tag", mCommitentity.getTag());
                    entity.putString("filename", mCommitentity.getFileName());
                    // Saved in a field so the response callback can delete this file.
                    mSelfTestResultPath = mCommitentity.getFilePath();
                    entity.putString("FILE_PATH", mSelfTestResultPath);
                    entity.putString("UserAdvice", mCommitentity.getUseradvice());
                    // detect_type is always sent as 0.
                    entity.putInt("detect_type", 0);
                    entity.putString("DetectionDate", mCommitentity.getDetectionStartDate());
                    entity.putString("DetCloseDate", mCommitentity.getDetectionEndDate());
                    mConnectionService.commitResult(entity, mCommitCallback);
                    Log.i(TAG, "Commit result");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing it lets the next onServiceConnected accept a new binder.
                mConnectionService = null;
            }
        };
    }

    /**
     * closeService
     */
    public void closeService() {
        Log.i(TAG, "closing service");
        try {
            // Both nulls are set together below, so a second call does not unbind twice.
            if (mContext != null && mConnection != null) {
                mContext.unbindService(mConnection);
                mConnection = null;
                mContext = null;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }
}

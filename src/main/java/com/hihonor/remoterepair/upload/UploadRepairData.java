/*
 * Saves a remote repair result to an XML file and then either uploads it through a bound
 * ConnectionService or, when offline, caches it. startUploadData records the start time, total
 * time and transaction id, parses detect type, fault code and handle type from JSON, and binds the
 * service. The upload runs only after the binding callback delivers a ServerConnector. uploadData
 * writes the XML first, then commits online or caches offline for detect type 3, and closeServer
 * unbinds and clears the RepairResultSaver result map. Each start call overwrites the stored
 * values that the pending upload reads.
 */
package com.hihonor.remoterepair.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程维修结果上传类
 *
 */

public class UploadRepairData {
    private static final String TAG = "UploadRepairData";

    private Context mContext;
    /**
     * Set only when the bound service hands back a ServerConnector, and cleared on disconnect or
     * after unbinding; closeServer treats a non-null value as the sign that the service is still
     * bound.
     */
    private ConnectionService.ServerConnector mConnector;


    private String mStartTime;
    private String mFaultCode;
    private String mEndTime;
    private String mHandleType;
    private String mTransactionId;
    /**
     * Directory of the result file, read once in the constructor; the same path is used for saving
     * the XML, for the offline cache and as the upload file path.
     */
    private String mRemoteRepairResultPath;
    private long mRepairTotalTime;

    /**
     * Parsed from the detect_type JSON field; uploadData commits or caches only when it equals 3,
     * and otherwise it only writes the XML file.
     */
    private int mDetectType;


    /**
     * Callback for the bind in startUploadData; the upload starts here rather than in
     * startUploadData because the connector exists only once the service is connected.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "connect service");
            if (service instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) service;
                uploadData();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "disconnect service");
            mConnector = null;
        }
    };

    /**
     * If the saved result path is empty, the log directories are set up first so that a path can
     * be read; the parameter shadows the field, hence the explicit this.
     */
    public UploadRepairData(Context mContext) {
        this.mContext = mContext;
        if (TextUtils.isEmpty(ParametersUtils.getRemoteRepairResultPath())) {
            ParametersUtils.initLogFileDir(mContext);
        }
        mRemoteRepairResultPath = ParametersUtils.getRemoteRepairResultPath();
    }


    /**
     * Start upload result.
     *
     * @param startTime   the startTime
     * @param repairTime  the repairTime
     * @param transaction the id
     * @param jsonString  the content
     */
    public synchronized void startUploadData(String startTime, long repairTime, String transaction,
                                             String jsonString) {
        Log.i(TAG, "initService");
        if (mContext == null) {
            return;
        }

        this.mTransactionId = transaction;
        this.mStartTime = startTime;
        this.mRepairTotalTime = repairTime;
        // Parsed before binding so that detect type, fault code and handle type are ready when the
        // connection callback calls uploadData.
        initJsonUploadData(jsonString);

        Intent intent = new Intent(mContext, ConnectionService.class);
        intent.putExtra("detection_type", 3);
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stamps the end time and writes the XML result file before choosing between online commit and
     * offline cache, so both paths point at the file just written.
     */
    private void uploadData() {
        mEndTime = DateUtil.getCurrentDateString();
        RepairResultSaver.getInstance().setDetectType(mDetectType);
        RepairResultSaver.getInstance().saveResultXmlFile(mContext, mRemoteRepairResultPath,
                Utils.getPreferenceLongValue(mContext, "current_preferences",
                        "ddt_test_duration"), mRepairTotalTime,
                DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE);
        Log.i(TAG, "uploadData..");
        if (mDetectType == 3) {
            if (Utils.isNetworkConnected(mContext)) {
                commitResult();

            } else {
                // Offline: the same parameters an upload would send, plus the total time, are
                // cached, and the service is unbound at once since no server call will follow.
                CommitDetectResultParams cacheParams = initCommitParams();
                cacheParams.setTotalTime(mRepairTotalTime);

                RepairResultSaver.getInstance().saveResultCache(cacheParams,
                        mRemoteRepairResultPath, Utils.getPreferenceLongValue(mContext,
                                "current_preferences", "ddt_test_duration"),
                        mContext, DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE);
                closeServer();
            }
        }
    }

    private void commitResult() {
        // Network is checked again here; if it is gone, the service is unbound and nothing is
        // committed.
        if (Utils.isNetworkConnected(mContext)) {
            if (mDetectType == 3) {
                if (mConnector != null) {
                    CommitDetectResultParams params = initCommitParams();
                    mConnector.commitDetectResult(params, new RepairServerCallback());
                } else {
                    Log.e(TAG, "mConnector is null");
                }
            }
        } else {
            closeServer();
            Log.i(TAG, "commitResult: NetworkConnected is false");
        }
    }

    private void closeServer() {
        // After one unbind the connector field is null, so later calls skip the unbind but still
        // clear the result map.
        if (mConnector != null && mServiceConnection != null) {
            try {
                mContext.unbindService(mServiceConnection);
                mConnector = null;
                Log.i(TAG,"closeServer");
            } catch (IllegalArgumentException ie) {
                Log.e(TAG, "ConnectionService unregistered");
            }
        }
        RepairResultSaver.getInstance().clearResultMap();
    }

    private void initJsonUploadData(String jsonString) {
        try {
            JSONObject jsonObject;
            // For {"detect_type":"3","faultCode":"F","handleType":"H"} the detect type becomes 3.
            // For an empty string, optString gives an empty value and parseInt throws
            // NumberFormatException, so fault code and handle type stay unassigned because they
            // are read after it, and mDetectType keeps its previous value.
            if (TextUtils.isEmpty(jsonString)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonString);
            }
            mDetectType = Integer.parseInt(jsonObject.optString("detect_type"));
            mFaultCode = jsonObject.optString("faultCode");
            mHandleType = jsonObject.optString("handleType");
        } catch (JSONException ee) {
            Log.e(TAG, "jsonException");
        } catch (NumberFormatException nfException) {
            Log.e(TAG, "numberFormatException");
        }
    }

    /**
     * File name, type, detect type and operate are fixed, so only the stored times, transaction
     * id, fault code and handle type differ between requests.
     */
    private CommitDetectResultParams initCommitParams() {
        CommitDetectResultParams params = new CommitDetectResultParams(
                this.mTransactionId);
        params.setStartTime(this.mStartTime);
        params.setCloseTime(this.mEndTime);
        params.setFileName("remote_repair_result.xml");
        params.setUploadFilePath(mRemoteRepairResultPath);
        params.setType("2");
        params.setDetectType(3);
        params.setOperate("2");
        params.setFaultCode(this.mFaultCode);
        params.setHandleType(this.mHandleType);
        return params;
    }

    protected class RepairServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String jsonString) {
            Log.i(TAG, "commit repair Result callback : " + jsonString);
            // Any response containing Succ counts as success, but success and failure are only
            // logged; in both cases the service is unbound and the result map cleared.
            if (jsonString != null && jsonString.contains("Succ")) {
                Log.i(TAG, "commit data response:  " + jsonString);
            } else {
                Log.e(TAG, "commit Result fail");
            }
            closeServer();
        }
    }
}

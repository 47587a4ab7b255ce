/*
 * Writes the smart-notify detection results to an XML file, then binds ConnectionService and
 * submits that file as one upload. uploadDetectResult stores the callback and appends the
 * entities, and saveResult writes the XML. bindRemoteService then starts an asynchronous bind, and
 * onServiceConnected hands the binder to connectionService. That method builds
 * CommitDetectResultParams from the first entity and commits with mUploadCallback. The response
 * handler deletes the XML and calls closeService, which unbinds, fires onUploadComplete and clears
 * mContext and mConnection.
 */
package com.hihonor.hwdetectrepair.smartnotify.upload;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.hihonor.hwdetectrepair.smartnotify.local.data.NotificationEntity;
import com.hihonor.hwdetectrepair.smartnotify.push.NotifyPushCallback;
import com.hihonor.hwdetectrepair.smartnotify.utils.Constants;
import com.hihonor.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * DetectResultUploadTask
 *
 */
public class DetectResultUploadTask {
    /**
     * Index of the only entry whose trans id, dates, handle type and fault code go into the upload
     * params; the other entries reach the server only through the XML file.
     */
    private static final int FIRST_FAULT_ID = 0;

    private static final String TAG = "DetectResultUploadTask";

    /**
     * Initial capacity only; addAll grows the list past 10 entries as needed.
     */
    private static final int LIST_SIZE = 10;

    private Context mContext;

    private ServiceConnection mConnection = null;

    private List<NotificationEntity> mEntityList;

    /**
     * Written by saveResult, sent as the upload file, and deleted by the response handler.
     */
    private String mDetectResultPath = null;

    private ConnectionService.ServerConnector mConnectionService;

    private NotifyPushCallback mNotifyPushCallback = null;

    /**
     * Starts true, so closeService does nothing until a binder has been accepted;
     * connectionService sets it false and onServiceDisconnected sets it back.
     */
    private boolean mIsConnectionClosed = true;

    private ConnectorCallback mUploadCallback = new ConnectorCallback() {

        @Override
        public void onServerResponse(String result) {
            // Success means the response contains "Succ" anywhere; null or any other text only
            // logs a warning, and both cases go on to delete and close.
            if (result != null && result.contains("Succ")) {
                ReportDataUtils.getInstance(mContext).addSuccCounts(
                    "/faultcheck/setDetectionResult");
                Log.i(TAG, "Fault Check Result: success");
            } else {
                Log.w(TAG, "upload detect result fail");
            }
            // Deleted whatever the outcome, so a failed upload keeps no copy of its file.
            Utils.deleteXmlFile(mDetectResultPath);
            closeService();
        }
    };

    /**
     * Constructor
     *
     * @param context context
     */
    public DetectResultUploadTask(@NonNull Context context) {
        mContext = context;
        // Nothing in this class clears the list, so repeated uploadDetectResult calls keep
        // appending to it.
        mEntityList = new ArrayList<>(LIST_SIZE);
        // Resolves to the app data dir + "/hwdetectrepair/smartnotify_detect_result.xml".
        mDetectResultPath = AndroidUtils.getAppDataDir(mContext)
            + Constants.DETECT_RESULT_FILE_NAME_PARENT + File.separator + Constants.DETECT_RESULT_FILE_NAME;
    }

    private void bindRemoteService() {
        initConnection();
        try {
            Intent intent = new Intent(mContext, ConnectionService.class);
            // The same value 3 is used for setDetectType and for the saver factory.
            intent.putExtra("detection_type", 3);
            // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
            // onServiceConnected, not in this call.
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "service unregistered");
        }
    }

    private void initConnection() {
        // Reuses the existing connection object; closeService nulls it, so the next bind gets a
        // fresh one.
        if (mConnection == null) {
            mConnection = new ServiceConnection() {
                /**
                 * onServiceConnected
                 *
                 * @param name ComponentName
                 * @param iBinder IBinder
                 */
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    connectionService(iBinder);
                }

                /**
                 * onServiceDisconnected
                 *
                 * @param name ComponentName
                 */
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Marking the connection closed makes a later closeService skip unbinding and
                    // skip onUploadComplete.
                    mIsConnectionClosed = true;
                    mConnectionService = null;
                }
            };
        }
    }

    /**
     * With no network or no entities nothing is uploaded; closeService runs at once, so the
     * service is unbound and onUploadComplete fires on that path too.
     */
    private void connectionService(IBinder iBinder) {
        // The instanceof check stands in for a cast that could throw ClassCastException, which is
        // what the log message names.
        if (!(iBinder instanceof ConnectionService.ServerConnector)) {
            Log.i(TAG, "ClassCastException");
            return;
        }
        mConnectionService = (ConnectionService.ServerConnector) iBinder;
        // Must be cleared before the else branch, or that branch's closeService call would be
        // skipped by its guard.
        mIsConnectionClosed = false;
        if (Utils.isNetworkConnected(mContext) && !mEntityList.isEmpty()) {
            Log.d(TAG, "uploading detect result");
            // When the first entry has a command, its fault id array needs at least one element,
            // or this throws.
            CommitDetectResultParams params = new CommitDetectResultParams(mEntityList.get(FIRST_FAULT_ID).getTransId());
            params.setStartTime(mEntityList.get(FIRST_FAULT_ID).getDetectionStartDate());
            params.setCloseTime(mEntityList.get(FIRST_FAULT_ID).getDetectionEndDate());
            params.setFileName(Constants.DETECT_RESULT_FILE_NAME);
            params.setUploadFilePath(mDetectResultPath);
            params.setType(Constants.TYPE_SMART_NOTIFY);
            params.setDetectType(3);
            params.setOperate("1");
            DetectionCommand command = mEntityList.get(FIRST_FAULT_ID).getDetectionCommand();
            if (command != null) {
                params.setHandleType(command.getHandleType());
                params.setFaultCode(command.getFaultId()[0]);
            }
            // Records a pending call for this interface path before the commit; the response
            // handler adds the success count for the same path.
            ReportDataUtils.getInstance(mContext).saveBufferData(
                "/faultcheck/setDetectionResult", "interface");
            // Asynchronous; the upload callback later deletes the file and closes the service.
            mConnectionService.commitDetectResult(params, mUploadCallback);
        } else {
            closeService();
        }
    }

    private void saveResult(List<NotificationEntity> faultResultList) {
        // On null or empty input no XML is written; the bind still happens, and connectionService
        // then finds the list empty and closes at once.
        if (faultResultList == null || faultResultList.isEmpty()) {
            Log.e(TAG, "detection result null");
            return;
        }
        // First pass gathers the fault type of each entry that has a command, so the saver is
        // reset with every item before any result is recorded.
        List<String> idList = new ArrayList<>(faultResultList.size());
        for (NotificationEntity entry : faultResultList) {
            DetectionCommand command = entry.getDetectionCommand();
            if (command != null) {
                idList.add(command.getFaultType());
            }
        }
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(3);
        saver.resetResultSaver(idList);
        boolean isSave = false;
        for (NotificationEntity entry : faultResultList) {
            DetectionCommand command = entry.getDetectionCommand();
            DetectionResult result = entry.getDetectionResult();
            // Entries without a command, a result or a fault type are skipped entirely.
            if (command == null || result == null || command.getFaultType() == null) {
                continue;
            }
            String faultType = command.getFaultType();
            String faultDescriptionId = result.getFaultDescriptionId();
            String suggestionId = result.getSuggestionId();
            if (faultDescriptionId != null && faultType != null && suggestionId != null) {
                saver.updateResultOfTestItem(faultType, 1);
                saver.addFaultAdvice(faultType, faultDescriptionId, suggestionId, 1);
                isSave = true;
            }
        }
        // The XML is written only if at least one entry had both description and suggestion ids;
        // otherwise this call leaves the file at mDetectResultPath untouched.
        if (isSave) {
            saver.saveResultXmlFile(
                mDetectResultPath, 0, 0, mContext, DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE);
        } else {
            Log.e(TAG, "xml save failed");
        }
    }

    /**
     * close service
     */
    public void closeService() {
        // After one successful close mConnection and mContext are null, so repeated calls fall
        // through without unbinding or notifying twice.
        if (mContext != null && mConnection != null && !mIsConnectionClosed) {
            Log.i(TAG, "closing upload service");
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound.
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "service unregistered");
            }
            mConnection = null;
            mNotifyPushCallback.onUploadComplete();
            // Clearing the context means a later bind on this instance has no context to use.
            mContext = null;
        }
    }

    /**
     * upload detect result
     *
     * @param detectResult detect result
     * @param notifyPushCallback callback for upload
     */
    public void uploadDetectResult(@NonNull List<NotificationEntity> detectResult,
        @NonNull NotifyPushCallback notifyPushCallback) {
        mNotifyPushCallback = notifyPushCallback;
        // The entities are stored before saveResult and bindRemoteService run, because
        // connectionService reads them once the binder arrives.
        mEntityList.addAll(detectResult);
        // The XML is written before the bind starts, so the file exists by the time
        // connectionService submits it.
        saveResult(detectResult);
        bindRemoteService();
    }
}

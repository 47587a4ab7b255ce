/*
 * Fills a CameraEventInfo with how many dump and ANR events came from the camera package.
 * setCameraInfo guards against a null target and delegates to handleCameraInfo, which reads both
 * lists from the HandleCameraEventRecord singleton and counts matching app names. Because that
 * singleton loads only once, repeated calls with another context or index count the same data.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.history.model.CameraEventInfo;

import java.util.List;

public class HandleCameraInfo {
    private static final String TAG = "HandleCameraInfo";

    private static volatile HandleCameraInfo sHandleCameraInfo;

    private HandleCameraInfo() {
    }

    public static HandleCameraInfo getInstance() {
        if (sHandleCameraInfo == null) {
            synchronized (HandleCameraInfo.class) {
                if (sHandleCameraInfo == null) {
                    sHandleCameraInfo = new HandleCameraInfo();
                }
            }
        }
        return sHandleCameraInfo;
    }

    /**
     * Fills the camera dump and ANR counts into the given info
     *
     * @param context              context
     * @param index                index
     * @param cameraHistoryRecords info to fill
     */
    public void setCameraInfo(Context context, int index,
                              CameraEventInfo cameraHistoryRecords) {
        if (cameraHistoryRecords == null) {
            return;
        }

        handleCameraInfo(context, index, cameraHistoryRecords);
    }

    /**
     * Both counts are always written, so a target holding earlier values gets zeros when no event
     * matches.
     */
    private void handleCameraInfo(Context context, int index,
                                  CameraEventInfo cameraHistoryRecords) {
        HandleCameraEventRecord handleCameraEventRecord =
                HandleCameraEventRecord.getInstance(context, index);

        List<CameraEventRecord> dumpRecordList
                = handleCameraEventRecord.getCameraDumpEventRecordList();

        List<CameraEventRecord> anrRecordList =
                handleCameraEventRecord.getCameraAnrEventRecordList();

        int dumpCount = 0;
        // Only records whose app name equals CAMERA_PROCESS count, and null entries are skipped.
        // For example, four dump records with two from that package give dumpCount 2.
        for (CameraEventRecord dumpEvent : dumpRecordList) {
            if (dumpEvent == null) {
                continue;
            }
            if (TextUtils.equals(dumpEvent.getAppName(), CameraEventUtil.CAMERA_PROCESS)) {
                dumpCount++;
            }
        }

        int anrCount = 0;
        for (CameraEventRecord anrEvent : anrRecordList) {
            if (anrEvent == null) {
                continue;
            }
            if (TextUtils.equals(anrEvent.getAppName(), CameraEventUtil.CAMERA_PROCESS)) {
                anrCount++;
            }
        }
        cameraHistoryRecords.setErrDumpCount(dumpCount);
        cameraHistoryRecords.setErrAnrCount(anrCount);
    }
}

/*
 * Holds the camera package name and the JSON key used to read and filter camera events, plus a
 * helper that drops records sharing a happen time.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraEventUtil {
    public static final String CAMERA_PROCESS = "com.huawei.camera";

    public static final String APP_NAME = "PNAME";

    private static final String TAG = "CameraEventUtil";

    private CameraEventUtil() {
    }

    /**
     * Removes records whose happen time repeats later in the list, keeping the last one.
     *
     * @param cameraEventRecords records to clean in place
     */
    public static void cleanRepeatData(@NonNull List<CameraEventRecord> cameraEventRecords) {
        if (NullUtil.isNull(cameraEventRecords)) {
            return;
        }

        List<CameraEventRecord> tempCameraEventRecords = new ArrayList<>(30);
        int size = cameraEventRecords.size();
        // Example with happen times A, B, A, A: index 0 matches index 2 and index 2 matches index
        // 3, so both are collected, and removeAll leaves B and the final A. TextUtils.equals also
        // treats two null times as equal.
        for (int i = 0; i < size; i++) {
            CameraEventRecord tmp = cameraEventRecords.get(i);
            for (int j = i + 1; j < size; j++) {
                CameraEventRecord tmp1 =  cameraEventRecords.get(j);
                if (TextUtils.equals(tmp.getHappenTime(), tmp1.getHappenTime())) {
                    tempCameraEventRecords.add(tmp);
                    break;
                }
            }
        }
        cameraEventRecords.removeAll(tempCameraEventRecords);
    }
}

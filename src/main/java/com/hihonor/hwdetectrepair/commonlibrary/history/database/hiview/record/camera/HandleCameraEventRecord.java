/*
 * Loads camera events once through ObtainDataFromHiView and keeps two lists of CameraEventRecord,
 * one for the dump event id and one for the ANR event id. ObtainCameraEventRecord has already
 * removed repeated happen times from each list. The private constructor does all the work and is
 * reached only through getInstance, so the lists reflect the context and index of the first call.
 * The getters hand out the stored lists themselves.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HandleCameraEventRecord {
    private static volatile HandleCameraEventRecord sHandleCameraEventRecord;

    private List<CameraEventRecord> mCameraDumpEventRecordList = new ArrayList<>(30);

    private List<CameraEventRecord> mCameraAnrEventRecordList = new ArrayList<>(30);

    /**
     * If no HiView data object is returned, the constructor stops and both lists stay empty rather
     * than null, so HandleCameraInfo can iterate them without checks.
     */
    private HandleCameraEventRecord(Context context, int index) {
        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView.getInstance(context,
                HiViewModuleType.CAMERA.ordinal(), index);
        if (NullUtil.isNull(obtainDataFromHiView)) {
            return;
        }

        Map<Integer, List<Event>> listEvents = obtainDataFromHiView.getListEvents();

        // dump event id
        List<CameraEventRecord> tempCameraDumpEventRecordList =
                ObtainCameraEventRecord.getCameraEventRecord(listEvents, 901001001);

        // ANR event id
        List<CameraEventRecord> tempCameraAnrEventRecordList =
                ObtainCameraEventRecord.getCameraEventRecord(listEvents, 901001000);

        // Copying into the fields' own lists keeps them non-null even when a lookup yields null.
        if (!NullUtil.isNull(tempCameraDumpEventRecordList)) {
            mCameraDumpEventRecordList.addAll(tempCameraDumpEventRecordList);
        }

        if (!NullUtil.isNull(tempCameraAnrEventRecordList)) {
            mCameraAnrEventRecordList.addAll(tempCameraAnrEventRecordList);
        }
    }

    public static HandleCameraEventRecord getInstance(@Nullable Context context, int index) {
        if (sHandleCameraEventRecord == null) {
            synchronized (HandleCameraEventRecord.class) {
                if (sHandleCameraEventRecord == null) {
                    sHandleCameraEventRecord = new HandleCameraEventRecord(context, index);
                }
            }
        }
        return sHandleCameraEventRecord;
    }

    public List<CameraEventRecord> getCameraDumpEventRecordList() {
        return mCameraDumpEventRecordList;
    }

    public List<CameraEventRecord> getCameraAnrEventRecordList() {
        return mCameraAnrEventRecordList;
    }
}

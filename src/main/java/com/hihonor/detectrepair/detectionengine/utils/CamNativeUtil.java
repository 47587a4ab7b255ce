/*
 * Exposes four camera factory HIDL transactions: the camera id list, serial number, status and an
 * OEM info write. Each goes through HidlUtil.callHidlMethod. Every Impl method fills a
 * HidlCallArgs with a request action and a reply action. The request action writes the arguments
 * into the parcel through reflective writeInt32 or writeString calls. The reply action reads a
 * leading int32 error code before any payload and stores its result in a HidlReturn or list, which
 * is read after the call returns. The public wrappers catch ClassCastException and
 * UnsupportedOperationException and fall back to an empty list, an empty Optional or -1.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Wraps calls to the native camera factory interface made through HIDL.
 */
public class CamNativeUtil {
    private static final int DEFAULT_SIZE = 4;
    private static final String TAG = "CamNativeUtil";
    private static final String CAMERA_SERVICE_NAME =
            "vendor.huawei.hardware.camera.factory@1.1::ICameraFactory";
    private static final int GET_CAMERA_ID_LIST_TRANS_ID = 5;
    private static final int GET_CAMERA_SN_TRANS_ID = 6;
    private static final int GET_CAMERA_STATUS_TRANS_ID = 7;
    private static final int WRITE_CAMERA_OEMINFO_TRANS_ID = 8;

    /**
     * Writes cameraId then type, in that order. The serial string is read only when the reply's
     * error code is 0, so the result is "" unless the call returned 0 and a String was stored.
     */
    private static String getCameraSnImpl(int cameraId, int type) {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(data -> {
            CompatUtils.invokeMethod("writeInt32", data, cameraId);
            CompatUtils.invokeMethod("writeInt32", data, type);
        });

        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        hidlArgs.setReplyAction(data -> {
            Object errCode = CompatUtils.invokeMethod("readInt32", data);
            if (errCode instanceof Integer && (int)errCode == 0) {
                hidlReturn.setReturnObj(CompatUtils.invokeMethod("readString", data));
            }
        });
        int ret = HidlUtil.callHidlMethod(
                CAMERA_SERVICE_NAME, GET_CAMERA_SN_TRANS_ID, 0, hidlArgs);
        String sn = "";
        if (ret == 0 && hidlReturn.getReturnObj() instanceof String) {
            sn = hidlReturn.getReturnObj().toString();
        }
        return sn;
    }

    private static List<Integer> getCameraPositionIdsImpl() {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        // Ids are added to this list from inside the reply action. The call's return code is not
        // checked, so a failed call yields an empty list unless the reply added ids.
        List<Integer> idsList = new ArrayList<>(DEFAULT_SIZE);
        hidlArgs.setReplyAction(data -> {
            Object errCode = CompatUtils.invokeMethod("readInt32", data);
            if (errCode instanceof Integer && (int)errCode == 0) {
                Object result = CompatUtils.invokeMethod("readInt32Vector", data);
                // Only an ArrayList result is copied; any other type leaves the list empty.
                if (result instanceof ArrayList) {
                    idsList.addAll((ArrayList<Integer>)result);
                }
            }
        });
        HidlUtil.callHidlMethod(
                CAMERA_SERVICE_NAME, GET_CAMERA_ID_LIST_TRANS_ID, 0, hidlArgs);
        return idsList;
    }

    private static int getCameraStatusImpl(int cameraId, int item) {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(data -> {
            CompatUtils.invokeMethod("writeInt32", data, cameraId);
            CompatUtils.invokeMethod("writeInt32", data, item);
        });

        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        hidlArgs.setReplyAction(data -> {
            Object errCode = CompatUtils.invokeMethod("readInt32", data);
            if (errCode instanceof Integer && (int)errCode == 0) {
                hidlReturn.setReturnObj(CompatUtils.invokeMethod("readInt32", data));
            } else {
                // A non-zero or non-Integer error code stores -1, so a device-side error and a
                // failed call both surface as -1.
                hidlReturn.setReturnObj(-1);
            }
        });
        int ret = HidlUtil.callHidlMethod(
                CAMERA_SERVICE_NAME, GET_CAMERA_STATUS_TRANS_ID, 0, hidlArgs);
        int status = -1;
        if (ret == 0) {
            // A stored value that is not an Integer fails this cast with ClassCastException, which
            // getCameraStatus turns into -1.
            status = (int) hidlReturn.getReturnObj();
        }
        return status;
    }

    private static int writeCameraOeminfoImpl(int cameraId, int item, String key, String value) {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(data -> {
            CompatUtils.invokeMethod("writeInt32", data, cameraId);
            CompatUtils.invokeMethod("writeInt32", data, item);
            CompatUtils.invokeMethod("writeString", data, key);
            CompatUtils.invokeMethod("writeString", data, value);
        });

        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        hidlArgs.setReplyAction(data -> {
            Object errCode = CompatUtils.invokeMethod("readInt32", data);
            // Unlike the other readers, this one passes any Integer error code to the caller,
            // including non-zero ones; only a non-Integer becomes -1.
            if (errCode instanceof Integer) {
                hidlReturn.setReturnObj(errCode);
            } else {
                hidlReturn.setReturnObj(-1);
            }
        });
        int ret = HidlUtil.callHidlMethod(
                CAMERA_SERVICE_NAME, WRITE_CAMERA_OEMINFO_TRANS_ID, 0, hidlArgs);
        int errorCode = -1;
        if (ret == 0) {
            errorCode = (int) hidlReturn.getReturnObj();
        }
        return errorCode;
    }

    /**
     * get camera position ids
     *
     * @return List of camera position ID.
     */
    public static List<Integer> getCameraPositionIds() {
        try {
            return getCameraPositionIdsImpl();
        } catch (ClassCastException | UnsupportedOperationException except) {
            Log.e(TAG, "invoke getCameraPositionIdsImpl failed");
        }
        // A fresh empty list is returned when reflection or a cast fails.
        return new ArrayList<>(DEFAULT_SIZE);
    }

    /**
     * get camera sn
     *
     * @param cameraId camera id
     * @param type sn type
     * @return camera sn.
     */
    public static Optional<String> getCameraSn(int cameraId, int type) {
        try {
            String sn = getCameraSnImpl(cameraId, type);
            // getCameraSnImpl returns "" rather than null when the call fails, so the Optional is
            // present but empty-string in that case. An empty Optional comes only from the caught
            // exceptions.
            return Optional.ofNullable(sn);
        } catch (ClassCastException | UnsupportedOperationException except) {
            Log.e(TAG, "invoke getCameraSnImpl failed");
        }
        return Optional.empty();
    }

    /**
     * get camera status
     *
     * @param cameraId camera id.
     * @param item status item
     * @return camera status.
     */
    public static int getCameraStatus(int cameraId, int item) {
        try {
            return getCameraStatusImpl(cameraId, item);
        } catch (ClassCastException | UnsupportedOperationException except) {
            Log.e(TAG, "invoke getCameraStatusImpl failed");
        }
        // camera status as -1 indicates that the call failed.
        return -1;
    }

    /**
     * write camera oeminfo
     *
     * @param cameraId camera id
     * @param item oeminfo item
     * @param key oeminfo key
     * @param value oeminfo value
     * @return error code.
     */
    public static int writeCameraOeminfo(int cameraId, int item, String key, String value) {
        try {
            return writeCameraOeminfoImpl(cameraId, item, key, value);
        } catch (ClassCastException | UnsupportedOperationException except) {
            Log.e(TAG, "invoke writeCameraOeminfoImpl failed");
        }
        // -1 indicates that the call failed.
        return -1;
    }
}

/*
 * One shared instance wraps CamNativeUtil for camera OTP. startCameraOtpCal checks each camera's
 * OTP status on a worker thread and leaves -1, 0 or 1 in a volatile field that getCalResult reads.
 * getCameraCheckResult reports each camera's id, serial and status as JSON. writeCameraOtpBundle
 * parses a JSON array and writes its entries in order.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.camera;

import com.hihonor.detectrepair.detectionengine.utils.CamNativeUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Camera OTP (one-time programmed calibration data) handling over the camera factory service:
 * checks the OTP status of every camera, reports it as a JSON bundle and writes a bundle of OTP
 * values back.
 */
public class CamOtpHandler {
    private static final String TAG = "CamOtpHandler";
    private static final int STATUS_ITEM_OTP = 0;
    private static final int SN_TYPE_MODULE = 0;
    private static final int STATUS_OK = 0;
    private static final int RESULT_NONE = -1;
    private static final int RESULT_PASS = 0;
    private static final int RESULT_FAIL = 1;
    private static final String KEY_CAMERA_ID = "cameraId";
    private static final String KEY_SN = "sn";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ITEM = "item";
    private static final String KEY_KEY = "key";
    private static final String KEY_VALUE = "value";

    private static CamOtpHandler sInstance;

    /**
     * volatile, so a value written by the worker thread is seen by the thread that calls
     * getCalResult.
     */
    private volatile int mCalResult = RESULT_NONE;

    private CamOtpHandler() {
    }

    /**
     * Get the instance.
     *
     * @return instance
     */
    public static synchronized CamOtpHandler getInstance() {
        // Created lazily under the class lock, so concurrent first calls all get the same
        // instance.
        if (sInstance == null) {
            sInstance = new CamOtpHandler();
        }
        return sInstance;
    }

    /**
     * Check the OTP status of every camera on a worker thread; getCalResult gives the outcome.
     */
    public void startCameraOtpCal() {
        // Reset before the worker starts, so a read during the check gives -1 rather than the
        // previous result. -1 is also the final value when no camera is found, so the two cases
        // look the same.
        mCalResult = RESULT_NONE;
        new Thread(() -> mCalResult = checkOtp(), TAG).start();
    }

    /**
     * Result of the last OTP check.
     *
     * @return -1 if there is none, 0 if every camera's OTP is fine, 1 if one is not
     */
    public int getCalResult() {
        return mCalResult;
    }

    /**
     * Serial number and OTP status of every camera as a JSON array.
     *
     * @return JSON text, "[]" when no camera answers
     */
    public String getCameraCheckResult() {
        JSONArray cameras = new JSONArray();
        for (Integer cameraId : CamNativeUtil.getCameraPositionIds()) {
            JSONObject camera = new JSONObject();
            try {
                camera.put(KEY_CAMERA_ID, cameraId);
                // A camera without a module serial number reports an empty string.
                camera.put(KEY_SN, CamNativeUtil.getCameraSn(cameraId, SN_TYPE_MODULE).orElse(""));
                camera.put(KEY_STATUS, CamNativeUtil.getCameraStatus(cameraId, STATUS_ITEM_OTP));
            } catch (JSONException e) {
                Log.e(TAG, "camera result json error");
            }
            cameras.put(camera);
        }
        return cameras.toString();
    }

    /**
     * Write a bundle of OTP values: a JSON array of objects with cameraId, item, key and value.
     *
     * @param otpBundle JSON text
     * @return true if the bundle held values and every write succeeded
     */
    public boolean writeCameraOtpBundle(String otpBundle) {
        if (otpBundle == null) {
            return false;
        }
        try {
            JSONArray entries = new JSONArray(otpBundle);
            if (entries.length() == 0) {
                return false;
            }
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int errorCode = CamNativeUtil.writeCameraOeminfo(entry.getInt(KEY_CAMERA_ID),
                        entry.getInt(KEY_ITEM), entry.getString(KEY_KEY), entry.getString(KEY_VALUE));
                // Stops at the first nonzero code; entries written before it stay written.
                if (errorCode != STATUS_OK) {
                    Log.e(TAG, "write otp failed, code " + errorCode);
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            // Also reached when an entry lacks cameraId, item, key or value, or holds a
            // non-integer id or item, since getInt and getString throw JSONException.
            Log.e(TAG, "otp bundle is not valid json");
        }
        return false;
    }

    private int checkOtp() {
        List<Integer> cameraIds = CamNativeUtil.getCameraPositionIds();
        if (cameraIds.isEmpty()) {
            return RESULT_NONE;
        }
        for (Integer cameraId : cameraIds) {
            // The first camera whose status is not STATUS_OK fails the whole check, and later
            // cameras are not queried.
            if (CamNativeUtil.getCameraStatus(cameraId, STATUS_ITEM_OTP) != STATUS_OK) {
                return RESULT_FAIL;
            }
        }
        return RESULT_PASS;
    }
}

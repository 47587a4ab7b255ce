/*
 * Checks why a picture lacks location data: location services switched off, no network connection,
 * or no GPS coordinates in the chosen image's EXIF tags, saving a fault with advice for each. The
 * work runs on a private HandlerThread started in the constructor. startDetection posts a gallery
 * query to that thread, which either starts detection at once for an empty gallery or asks the UI
 * handler to show a picker. The picker's result comes back through sendMessageToDetection, which
 * posts the path to the same thread. The run ends with result 0 and a finish message to the UI
 * handler, and releaseHandlerThread hands the thread and handler to ResourceReleaseUtils.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PictureLocationDetection extends PictureDetection {
    private static final String TAG = "PictureLocationDetection";

    private static final int MSG_WHAT_QUERY_GALLERY = 1;

    private static final int MSG_WHAT_START_DETECTION = 2;

    private static final String FAULT_ID_LOCATION_SWITCH = "849002010";

    private static final String FAULT_ID_PARSE_GPS_INFO = "849002011";

    private static final String FAULT_ID_NETWORK_SWITCH = "849002012";

    private static final String ADVICE_ID_LOCATION_SWITCH = "549002010";

    private static final String ADVICE_ID_PARSE_GPS_INFO = "549002011";

    private static final String ADVICE_ID_NETWORK_SWITCH = "549002012";

    private Handler mUiHandler;

    /**
     * Created once from the constructor; the null check in initThread keeps a repeated call from
     * starting a second thread.
     */
    private HandlerThread mHandlerThread;

    /**
     * Runs on mHandlerThread's looper and holds this object only weakly, so queued messages are
     * ignored once the detection has been garbage-collected.
     */
    private PictureLocationHandler mHandler;

    public PictureLocationDetection(Context context, Handler handler, int detectFlag) {
        super(context, detectFlag);
        this.mUiHandler = handler;
        this.mModule = "PictureLocation";
        initThread();
    }

    private void initThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new PictureLocationHandler(this, mHandlerThread.getLooper());
        }
    }

    public void releaseHandlerThread() {
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mHandler);
    }

    @Override
    public void startDetection() {
        mHandler.sendEmptyMessage(MSG_WHAT_QUERY_GALLERY);
    }

    /**
     * Only enqueues, so it can be called from the UI side; msg.obj carries the picked path, or
     * null when the gallery is empty.
     */
    public void sendMessageToDetection(String str) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_WHAT_START_DETECTION;
        msg.obj = str;
        mHandler.sendMessage(msg);
    }

    private void startPictureDetection(String imagePath) {
        if (!isOpenGPS()) {
            saveFaultAndAdvice(FAULT_ID_LOCATION_SWITCH, ADVICE_ID_LOCATION_SWITCH, 3);
        }
        if (!Utils.isNetworkConnected(mContext)) {
            saveFaultAndAdvice(FAULT_ID_NETWORK_SWITCH, ADVICE_ID_NETWORK_SWITCH, 3);
        }
        // A missing image file counts as having GPS data (see isContainGPS), so when no image was
        // picked only the two switch checks can save faults.
        if (!isContainGPS(imagePath)) {
            saveFaultAndAdvice(FAULT_ID_PARSE_GPS_INFO, ADVICE_ID_PARSE_GPS_INFO, 3);
        }
        updateResult(0);
        mUiHandler.sendEmptyMessage(MSG_WHAT_UI_FINISH);
    }

    public boolean isOpenGPS() {
        // If the setting is absent, the default LOCATION_MODE_OFF applies, so an unknown mode is
        // treated as location off.
        int mode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE,
            Settings.Secure.LOCATION_MODE_OFF);
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    public boolean isContainGPS(String imagePath) {
        if (!Utils.isFileExists(imagePath)) {
            return true;
        }
        // Both the latitude and the longitude tags must be present; an IOException while reading
        // returns false, which saves the parse fault.
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            return latitude != null && longitude != null;
        } catch (IOException e) {
            Log.e(TAG, "gps info loss");
        }
        return false;
    }

    private static class PictureLocationHandler extends Handler {
        WeakReference<PictureLocationDetection> mWeakReference;

        PictureLocationHandler(PictureLocationDetection mDetection, Looper looper) {
            super(looper);
            mWeakReference = new WeakReference<>(mDetection);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PictureLocationDetection detection = mWeakReference.get();
            if (detection == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_QUERY_GALLERY:
                    // MSG_WHAT_PICK_IMAGE asks the UI to show the picker; its choice comes back
                    // through sendMessageToDetection.
                    if (detection.isGalleryEmpty()) {
                        Log.i(TAG, "media image is empty , start the detection directly");
                        detection.sendMessageToDetection(null);
                    } else {
                        detection.mUiHandler.sendEmptyMessage(MSG_WHAT_PICK_IMAGE);
                    }
                    break;
                case MSG_WHAT_START_DETECTION:
                    // String.valueOf turns a null obj into the text "null", and that text is the
                    // path the existence checks receive for an empty gallery.
                    detection.startPictureDetection(String.valueOf(msg.obj));
                default:
                    break;
            }
        }
    }
}

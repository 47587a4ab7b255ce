/*
 * Checks whether a gallery video can be decoded and saves a fault when it cannot, passing messages
 * between a private worker thread and the caller's UI handler. startDetection makes the worker
 * call isVideoEmpty, which tells mUiHandler either to pick a video or that checking is done. The
 * caller then passes a path to sendMessageToDetection; the worker runs startDetectVideo and
 * reports done. saveDetectResultSaver turns the flags the worker left behind into a fault and a
 * result, and recycleHandlerThread ends the worker.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.DetectConstants;
import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.IOException;

import java.lang.ref.WeakReference;

/**
 * video play detect
 *
 */
public class VideoPlayDetection extends PictureDetection {
    private static final String TAG = "VideoPlayDetection";

    /**
     * Codes 1 and 2 in this pair are handled only by VideoHandler. The same numbers are reused
     * below for messages sent to mUiHandler, so the two sets must not go to the same handler.
     */
    private static final int MSG_WHAT_QUERY_VIDEOS_FROM_GALLERY = 1;

    private static final int MSG_WHAT_CHECK_VIDEOS_FILE = 2;

    /**
     * videos found, a video has to be picked
     */
    private static final int MSG_WHAT_PICK_VIDEO = 1;

    private static final int MSG_WHAT_CHECK_VIDEO_DONE = 2;

    private static final String FAULT_ID_VIDEO_FILE_CORRUPTED = "849002019";

    private static final String ADVICE_ID_VIDEO_FILES_CORRUPTED = "549002019";

    private static final String FAULT_ID_VIDEO_FORMAT_NOT_SUPPORTED = "849002020";

    private static final String ADVICE_ID_VIDEO_FORMAT_NOT_SUPPORTED = "549002020";

    /**
     * A negative time makes getFrameAtTime ignore the position and return any frame the platform
     * treats as representative, so one decodable frame is enough to pass.
     */
    private static final int VIDEO_FIRST_FRAME = -1;

    private Handler mVideoHandler;
    private HandlerThread mVideoHandlerThread;
    /**
     * Written on the worker thread and read by saveDetectResultSaver. mIsVideoEmpty starts true,
     * so a result saved before any query reports no fault.
     */
    private boolean mIsVideoCanPlayed = false;
    private boolean mIsDefaultInSd = false;
    private Handler mUiHandler;
    private boolean mIsVideoEmpty = true;

    /**
     * VideoPlayDetection's construction
     * @param context the detect context
     * @param handler the ui handler
     * @param method the detect method
     */
    public VideoPlayDetection(Context context, Handler handler, int method) {
        super(context, method);
        mUiHandler = handler;
        mContext = context;
        mModule = "VideoPlay";
        initHandler();
    }

    /**
     * getLooper waits until the started thread has its looper, so the handler is bound to the
     * worker thread.
     */
    private void initHandler() {
        if (mVideoHandlerThread == null) {
            mVideoHandlerThread = new HandlerThread(TAG);
            mVideoHandlerThread.start();
            mVideoHandler = new VideoHandler(this, mVideoHandlerThread.getLooper());
        }
    }

    /**
     * Holds the detection only weakly, so queued messages do not keep it alive; a message is
     * dropped once it has been collected.
     */
    private static class VideoHandler extends Handler {
        WeakReference<VideoPlayDetection> mVideoPlayDetection;
        VideoHandler(VideoPlayDetection videoPlayDetection, Looper looper) {
            super(looper);
            mVideoPlayDetection = new WeakReference<>(videoPlayDetection);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayDetection videoPlayDetection = mVideoPlayDetection.get();
            if (videoPlayDetection == null) {
                return;
            }
            Log.i(TAG, "VideoHandler handleMessage msg.what :" + msg.what);
            switch (msg.what) {
                case MSG_WHAT_QUERY_VIDEOS_FROM_GALLERY:
                    videoPlayDetection.mIsVideoEmpty = videoPlayDetection.isVideoEmpty();
                    if (videoPlayDetection.mIsVideoEmpty) {
                        videoPlayDetection.mUiHandler.sendEmptyMessage(MSG_WHAT_CHECK_VIDEO_DONE);
                    } else {
                        videoPlayDetection.mUiHandler.sendEmptyMessage(MSG_WHAT_PICK_VIDEO);
                    }
                    break;
                case MSG_WHAT_CHECK_VIDEOS_FILE:
                    // A payload that is not a String, including a null path, is ignored and no
                    // done message reaches mUiHandler.
                    if (msg.obj instanceof String) {
                        videoPlayDetection.startDetectVideo(String.valueOf(msg.obj));
                        videoPlayDetection.mUiHandler.sendEmptyMessage(MSG_WHAT_CHECK_VIDEO_DONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * sendMessageToDetection to create new thread detection
     * @param filePath path of the video to check
     */
    public void sendMessageToDetection(String filePath) {
        Message msg = mVideoHandler.obtainMessage(MSG_WHAT_CHECK_VIDEOS_FILE, filePath);
        mVideoHandler.sendMessage(msg);
    }

    /**
     * startDetection detection
     */
    @Override
    public void startDetection() {
        mVideoHandler.sendEmptyMessage(MSG_WHAT_QUERY_VIDEOS_FROM_GALLERY);
    }

    /**
     * save result of detecting
     */
    public void saveDetectResultSaver() {
        // Reports 0 unless a non-empty gallery had no playable video. Example: mIsVideoEmpty
        // false, mIsVideoCanPlayed false, mIsDefaultInSd false saves the corrupted-file fault with
        // argument 1 and reports DETECT_RESULT_1. With mIsDefaultInSd true it saves the format
        // fault with argument 3 but still reports 0.
        boolean exceptions = true;
        if (!mIsVideoCanPlayed && !mIsVideoEmpty) {
            if (!mIsDefaultInSd) {
                exceptions = false;
                saveFaultAndAdvice(FAULT_ID_VIDEO_FILE_CORRUPTED, ADVICE_ID_VIDEO_FILES_CORRUPTED, 1);
            } else {
                saveFaultAndAdvice(FAULT_ID_VIDEO_FORMAT_NOT_SUPPORTED, ADVICE_ID_VIDEO_FORMAT_NOT_SUPPORTED, 3);
            }
        }
        updateResult(exceptions ? 0 : DetectConstants.DETECT_RESULT_1);
    }

    /**
     * follow steps to check video
     * 1. get metadata retriever
     * 2. parse video
     * 3. close retriever
     */
    public boolean startDetectVideo(String filePath) {
        Log.i(TAG, "check video start");
        // An empty path counts as unplayable and sets mIsDefaultInSd, so the format fault is saved
        // instead of the corrupted-file one.
        if (TextUtils.isEmpty(filePath)) {
            Log.i(TAG, "check video filePath is empty");
            mIsVideoCanPlayed = false;
            mIsDefaultInSd = true;
            return false;
        }
        mIsDefaultInSd = PictureDetectionUtil
                .isExistInternalSd(PictureDetectionUtil.getStorageRootPath(mContext), filePath);
        Log.i(TAG, "mIsDefaultInSd: " + mIsDefaultInSd);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            Bitmap bitmap = retriever.getFrameAtTime(VIDEO_FIRST_FRAME);
            // A null frame and a RuntimeException both lead to false. mIsVideoCanPlayed is set
            // only here, on success, and a later failure with a non-empty path does not clear it.
            if (bitmap != null) {
                mIsVideoCanPlayed = true;
                return true;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "check video first frame exception");
        } finally {
            // Runs on every exit, including the early return of true.
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "release retriever exception");
            }
        }
        Log.i(TAG, "check video end");
        return false;
    }

    /**
     * quitSafely lets messages that are already due run, then stops the looper. mVideoHandler
     * still points at that looper and initHandler is not called again, so later messages are not
     * handled.
     */
    public void recycleHandlerThread() {
        if (mVideoHandlerThread != null) {
            mVideoHandlerThread.getLooper().quitSafely();
            mVideoHandlerThread = null;
        }
    }
}

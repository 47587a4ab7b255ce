/*
 * Screen fragment for the video playback check. A click on the start button or the circle image
 * marks the check as in progress and starts the detection object. That object was built with the
 * main-thread handler, and the handler reacts to two codes: one opens a gallery picker for video
 * types, the other moves the state to 2. The picked video's URI is turned into a file path through
 * the content resolver's DATA column, and the path goes back to the detection with state 1; a
 * failed pick or a null URI resets the state to 0. initData must run first, because it builds both
 * the handler and the detection object.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.VideoPlayDetection;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.VideoDetectView;
import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.lang.ref.WeakReference;

public class VideoDetectFragment extends CommonStyleBaseFragment {
    private static final String TAG = "VideoDetectFragment";
    /**
     * Message code that makes the handler open the gallery picker; the handler ignores codes other
     * than this one and MSG_WHAT_CHECK_VIDEO_DONE.
     */
    private static final int MSG_WHAT_PICK_VIDEO = 1;

    private static final int MSG_WHAT_CHECK_VIDEO_DONE = 2;

    private static final String EMPTY_STRING = "";

    private static final int ERROR_INDEX = -1;

    private Handler mUiHandler;

    private int mUiType;

    private VideoPlayDetection mVideoDetection;

    @Override
    protected void initData() {
        // Built on the main looper, so handleMessage runs on the UI thread, where setState and
        // starting the picker activity can run.
        mUiHandler = new VideoDetectHandler(this, Looper.getMainLooper());
        mUiType = 2;
        setModule("VideoPlay");
        // Receives mUiHandler, so the handler has to be created on the line before this one.
        mVideoDetection = new VideoPlayDetection(mContext, mUiHandler, mDetectFlag);
        super.initData();
    }

    @Override
    protected void startDetect() {
        //video no need
    }

    @Override
    protected void stopDetect() {
        //video no need
    }

    @Override
    protected void initDdtResultSaver() {
        //video do not need
    }

    @Override
    protected void saveDdtResultSaver() {
        // The null check lets onDetectFinish still run when no detection object was created.
        if (mVideoDetection != null) {
            mVideoDetection.saveDetectResultSaver();
        }
        onDetectFinish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Either view starts the check; mVideoDetection is used without a null check here, so
        // initData must have run.
        if (id == R.id.twobt_button6 || id == R.id.circle_image) {
            onDetectDoing();
            mVideoDetection.startDetection();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every queued message and callback, so nothing reaches this fragment
        // after it is destroyed.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mVideoDetection != null) {
            mVideoDetection.recycleHandlerThread();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any pick that isn't a valid gallery result resets the state to 0 and skips the path
        // lookup.
        if (!PictureDetectionUtil.isGalleryResult(requestCode, resultCode, data)) {
            Log.i(TAG, "select video fail");
            setState(0);
            return;
        }
        Log.i(TAG, "onActivityResult: select video success");
        Uri videoUri = data.getData();
        if (videoUri == null) {
            Log.i(TAG, "onActivityResult select video uri is null");
            setState(0);
            return;
        }
        // The projection asks only for the DATA column, which holds the file path.
        String[] videoPath = {MediaStore.Video.Media.DATA};
        Cursor videoCursor = null;
        String realPath = EMPTY_STRING;
        try {
            videoCursor = mContext.getContentResolver().query(videoUri, videoPath, null, null, null);
            // moveToFirst: move to the first row of the result
            if ((videoCursor != null) && videoCursor.moveToFirst()) {
                /*
                返回给定列名的从零开始的列索引 否则返回-1
                 * video full path,example:/storage/emulated/0/DCIM/Camera/xxx.mp4
                 */
                int realPathIndex = videoCursor.getColumnIndex(videoPath[0]);
                if (realPathIndex != ERROR_INDEX) {
                    realPath = videoCursor.getString(realPathIndex);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "select Video result query exception!");
        } finally {
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
        // getString can return null for a NULL column. Every failed lookup ends as an empty
        // string, so the detection still gets a non-null path and the state still becomes 1.
        realPath = realPath == null ? EMPTY_STRING : realPath;
        mVideoDetection.sendMessageToDetection(realPath);
        setState(1);

    }

    @Override
    protected DetectView getDetectView() {
        return new VideoDetectView(mContext);
    }

    /**
     * Static, holding the fragment through a weak reference, so queued messages don't keep a
     * destroyed fragment in memory.
     */
    private static class VideoDetectHandler extends Handler {

        WeakReference<VideoDetectFragment> fragmentWeakReference;

        VideoDetectHandler(VideoDetectFragment fragment, Looper loop) {
            super(loop);
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoDetectFragment fragment = fragmentWeakReference.get();
            // Once the fragment has been collected, the message is dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_PICK_VIDEO:
                    fragment.mVideoDetection.startGallery(fragment, "video/*");
                    break;
                case MSG_WHAT_CHECK_VIDEO_DONE:
                    fragment.setState(2);
                    break;
            }
        }
    }
}

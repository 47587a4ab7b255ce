/*
 * Drives a damaged-picture check whose work is done by PictureDamagedDetection, while this
 * fragment relays that object's messages onto the UI. initData creates a main-looper handler, then
 * the detection object, then runs the base setup. With mUiType 1, onDetectReady moves to state 1
 * and startDetect calls selectBeforeJob. The detection posts messages back that show the picture
 * selection page and reset state 0, open the gallery, or set state 2. A returned picture path is
 * passed back with state 1. onDestroy drops queued messages and releases the detection's handler
 * thread.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.PictureDamagedDetection;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.PictureDamagedView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.lang.ref.WeakReference;

/**
 * Picture Damaged Fragment
 *
 */

public class PictureDamagedFragment extends PictureFragment {
    private static final String TAG = "PictureDamagedFragment";

    // define ui state
    private int mUiType;

    // Handle thread message
    private Handler mUiHandler;

    // picture damaged detection
    private PictureDamagedDetection mDamagedDetection;

    @Override
    protected void initData() {
        // The handler is created first because the detection constructor receives it for posting
        // UI messages.
        mUiHandler = new PictureHandler(this, Looper.getMainLooper());
        // Initial UI type; a select-picture message with a non-zero arg1 can replace it.
        mUiType = 1;
        setModule("PictureDamaged");
        mDamagedDetection = new PictureDamagedDetection(mContext, mUiHandler, mDetectFlag);
        super.initData();
    }

    @Override
    protected DetectView getDetectView() {
        return new PictureDamagedView(mContext, mUiType);
    }

    @Override
    protected void saveDdtResultSaver() {
        mDamagedDetection.saveDdtResultSaver();
        onDetectFinish();
    }

    @Override
    protected void onDetectReady() {
        super.onDetectReady();
        if (mUiType == 1) {
            setState(1);
        }

    }

    @Override
    protected void startDetect() {
        Log.i(TAG, "startDetect uiType=" + mUiType);
        if (mUiType == 1) {
            mDamagedDetection.selectBeforeJob();
        }
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped first, so none reaches the fragment while it is torn down.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mDamagedDetection != null) {
            mDamagedDetection.releaseHandlerThread();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both twobt_button6 and the circle image start detection; every other id goes to the base
        // handler.
        if (id == R.id.twobt_button6 || id == R.id.circle_image) {
            // 开始检测
            onDetectDoing();
            mDamagedDetection.startDetection();
        } else {
            super.onClick(view);
        }
    }

    /**
     * ui回调转发
     */
    private static class PictureHandler extends Handler {
        /**
         * Holds the fragment weakly so a queued message does not keep it alive; once the reference
         * is cleared, messages are dropped.
         */
        WeakReference<PictureDamagedFragment> mPictureDamagedFragment;

        PictureHandler(PictureDamagedFragment fragment, Looper looper) {
            super(looper);
            mPictureDamagedFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureDamagedFragment fragment = mPictureDamagedFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case PictureDamagedDetection.MSG_WHAT_SHOW_SELECT_PICTURE_PAGE:
                    // arg1 of 0 keeps the current UI type; for example, arg1 2 changes mUiType to
                    // 2 before the page is shown.
                    fragment.mUiType = (msg.arg1 == 0) ? fragment.mUiType : msg.arg1;
                    fragment.showSelectPicturePage();
                    break;
                case PictureDamagedDetection.MSG_WHAT_PICK_IMAGE:
                    fragment.mDamagedDetection.startGallery(fragment);
                    break;
                case PictureDamagedDetection.MSG_WHAT_UI_FINISH:
                    // The finish message sets state 2.
                    fragment.setState(2);
                    break;
                default:
                    Log.i(TAG, "no something");
            }
        }
    }

    /**
     * The view is handed to the detection only when it is a PictureDamagedView; any other view
     * still gets state 0 and this fragment as its click handler.
     */
    private void showSelectPicturePage() {
        Log.i(TAG, "show select picture view");
        mDetectView.stopAnimation();
        if (mDetectView instanceof PictureDamagedView) {
            PictureDamagedView pictureDamagedView = (PictureDamagedView) mDetectView;
            mDamagedDetection.setView(pictureDamagedView);
        }
        // 恢复未开始状态
        setState(0);
        mDetectView.setClickHandler(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned activity result is forwarded, whatever its request code, and the state
        // returns to 1 afterwards.
        String path = getSelectPicturePath(requestCode, resultCode, data);
        mDamagedDetection.processSelectResult(path);
        setState(1);
    }
}

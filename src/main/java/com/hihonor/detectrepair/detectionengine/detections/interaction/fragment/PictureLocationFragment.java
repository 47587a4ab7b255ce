/*
 * Runs the picture-location check with the same message pattern as the add check, with two
 * differences. Its handler is bound explicitly to the main looper, and onDestroy calls
 * releaseHandlerThread on the detection. Choosing a local picture sets state 1, and startDetect
 * starts PictureLocationDetection. The detection posts MSG_WHAT_PICK_IMAGE to open the gallery and
 * MSG_WHAT_UI_FINISH to reach state 2. The picked path is passed back through
 * sendMessageToDetection.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.PictureLocationDetection;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.PictureDetectView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.lang.ref.WeakReference;

/**
 * 图片定位类
 *
 */
public class PictureLocationFragment extends PictureFragment {
    private static final String TAG = "PictureLocationFragment";

    private PictureHandler mUiHandler;

    private PictureLocationDetection mLocationDetection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("PictureLocation");
    }

    @Override
    protected void initData() {
        super.initData();
        // Passing the main looper makes setState and startGallery run on the UI thread, whatever
        // thread the detection posts from.
        mUiHandler = new PictureHandler(this, Looper.getMainLooper());
        // The handler is built first because the detection receives it as the target for its
        // messages.
        mLocationDetection = new PictureLocationDetection(mContext,
                mUiHandler, mDetectFlag);
    }

    @Override
    protected DetectView getDetectView() {
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new PictureDetectView(mContext,
                PictureDetectView.DetectTypeEnum.PICTURE_LOCATION);
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        mLocationDetection.startDetection();
    }

    @Override
    public void onClick(View v) {
        // This only sets state 1. The gallery opens later, when the detection posts
        // MSG_WHAT_PICK_IMAGE.
        if (v.getId() == R.id.twobt_button6 /*选择本地图片*/) {
            setState(1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty string reaches the detection when the pick failed or no path was found.
        mLocationDetection.sendMessageToDetection(
                getSelectPicturePath(requestCode, resultCode, data));
    }

    @Override
    public void onDestroy() {
        // Both fields are null-checked because onDestroy may run before initData has set them.
        // Pending UI messages are dropped before the detection's thread is released.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        if (mLocationDetection != null) {
            mLocationDetection.releaseHandlerThread();
        }
        super.onDestroy();
    }

    /**
     * Holds the fragment weakly so that posted messages never extend its life. If the fragment has
     * been collected, handleMessage returns at once.
     */
    private static class PictureHandler extends Handler {
        WeakReference<PictureLocationFragment> mWeakReference;

        PictureHandler(PictureLocationFragment mPictureLocationFragment, Looper mainLooper) {
            super(mainLooper);
            this.mWeakReference = new WeakReference<>(mPictureLocationFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureLocationFragment fragment = mWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // Open the gallery, or, once the detection has finished, move to state 2.
                case PictureLocationDetection.MSG_WHAT_PICK_IMAGE: {
                    fragment.mLocationDetection.startGallery(fragment);
                    break;
                }
                case PictureLocationDetection.MSG_WHAT_UI_FINISH: {
                    fragment.setState(2);
                    break;
                }
                default: {
                    Log.i(TAG, "no something");
                    break;
                }
            }
        }
    }
}

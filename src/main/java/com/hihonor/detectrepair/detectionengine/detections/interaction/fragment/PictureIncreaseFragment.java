/*
 * Drives the picture-add check through messages. initData builds a PictureHandler and a
 * PictureIncreaseDetection that posts to it. Pressing choose-local-picture sets state 1, and
 * startDetect starts the detection. The handler opens the gallery on MSG_WHAT_PICK_IMAGE and sets
 * state 2 on MSG_WHAT_UI_FINISH. The path picked through the base helper goes back to the
 * detection via startPictureDetection.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.PictureIncreaseDetection;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.PictureDetectView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.lang.ref.WeakReference;

/**
 * 图片增加检测
 *
 */
public class PictureIncreaseFragment extends PictureFragment {
    private static final String TAG = "PictureIncreasesFragment";

    private PictureIncreaseDetection mIncreasesDetection;

    /**
     * Created in initData with no Looper argument, so it binds to the looper of the thread that
     * runs initData.
     */
    private Handler mUiHandler;

    @Override
    protected void initData() {
        super.initData();
        // Created before the detection, which needs it to post its pick-image and finish messages.
        mUiHandler = new PictureHandler(this);
        mIncreasesDetection =
            new PictureIncreaseDetection(mContext, mUiHandler, mDetectFlag);
        setModule("PictureIncrease");
    }

    @Override
    protected DetectView getDetectView() {
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new PictureDetectView(mContext,
            PictureDetectView.DetectTypeEnum.PICTURE_INCREASE);
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        mIncreasesDetection.startDetection();
    }

    @Override
    public void onDestroy() {
        // Dropping every pending message stops the handler from calling into a destroyed fragment.
        // This line relies on initData having already set mUiHandler.
        mUiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.twobt_button6 /*选择本地图片*/) {
            // State 1 starts detection; the detection later posts MSG_WHAT_PICK_IMAGE to open the gallery.
            setState(1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The path is forwarded even when it is empty, so the detection receives every pick
        // result, failed or not.
        mIncreasesDetection
            .startPictureDetection(getSelectPicturePath(requestCode, resultCode, data));
    }

    /**
     * Static, with a weak fragment reference, so queued messages do not keep a destroyed fragment
     * alive. Messages that arrive after the fragment is collected are dropped.
     */
    private static class PictureHandler extends Handler {
        WeakReference<PictureIncreaseFragment> mPictureIncreasesFragment;

        PictureHandler(PictureIncreaseFragment mPictureIncreasesFragment) {
            this.mPictureIncreasesFragment = new WeakReference<>(mPictureIncreasesFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureIncreaseFragment fragment = mPictureIncreasesFragment.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                // Detection complete, move to state 2.
                case PictureIncreaseDetection.MSG_WHAT_UI_FINISH: {
                    fragment.setState(2);
                    break;
                }
                // The detection asks the fragment to launch the gallery.
                case PictureIncreaseDetection.MSG_WHAT_PICK_IMAGE: {
                    fragment.mIncreasesDetection.startGallery(fragment);
                    break;
                }
                // Other message codes are only logged.
                default: {
                    Log.i(TAG, "no something");
                    break;
                }
            }
        }
    }
}

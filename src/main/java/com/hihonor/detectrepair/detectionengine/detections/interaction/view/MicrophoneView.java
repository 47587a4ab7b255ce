/*
 * Builds the microphone check's ready screen: start and ignore buttons, a tip text chosen by
 * AudioUtils.isDeviceSupportAutoMicDetect(), and a new MicAutoDetectView placed in the top frame.
 * When auto detection is supported, it plays one-time animations in a chain: each listener starts
 * the next animation only after the previous one ends, and the reported mic count sets the chain's
 * length. mMicAutoDetectView exists only after changeToReadyViewImp has run, so clearMicAnimation
 * needs that call first. The other state hooks are empty.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.hihonor.detectrepair.detectionengine.detections.interaction.mic.MicAutoDetectView;
import com.hihonor.detectrepair.detectionengine.view.AutoDetectView;

/**
 * Microphone ui view
 *
 */
public class MicrophoneView extends DetectView {
    private static final String TAG = "MicrophoneView";

    /**
     * Mic-count thresholds for the chained animations. A count above 3 allows a fourth animation,
     * and a count above 2 allows a third.
     */
    private static final int MIC_NUMBER_THREE = 3;

    private static final int MIC_NUMBER_TWO = 2;

    /**
     * Replaced by a new instance on every call to changeToReadyViewImp. It stays null until the
     * first call.
     */
    private MicAutoDetectView mMicAutoDetectView;

    /**
     * Both constructors leave the context in DetectView's mContext, which the ready view uses to
     * build its animation view.
     */
    public MicrophoneView(Context context) {
        super(context);
    }

    public MicrophoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(2);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        TextView touchTip = findViewById(R.id.tv_touch_notice);
        touchTip.setVisibility(View.GONE);
        setText(AudioUtils.isDeviceSupportAutoMicDetect() ? R.string.dt_mmi_manual_microphone_start_self_mic_detect_tip
                : R.string.dt_mmi_manual_microphone_start_normal_self_mic_detect_tip, View.GONE);
        RelativeLayout mFrameContainer = findViewById(R.id.rl_top_frame);
        // Clearing the frame first keeps repeated ready calls from stacking several animation
        // views in the same container.
        mFrameContainer.removeAllViews();
        mMicAutoDetectView = new MicAutoDetectView(mContext);
        mFrameContainer.addView(mMicAutoDetectView);
        mMicAutoDetectView.setCurrentAnimation(-1);
        mMicAutoDetectView.setAnimationType(2);
        // Read once and captured by the listeners below, so the whole chain uses the count taken
        // at this moment.
        final int micNumber = AudioUtils.getMicNumber(mContext);
        if (AudioUtils.isDeviceSupportAutoMicDetect()) {
            AutoDetectView.AnimationListener noiseAnimationListener = () -> {
                if (micNumber > MIC_NUMBER_THREE) {
                    mMicAutoDetectView.startOneTimeAnimation(1, null);
                }
            };
            AutoDetectView.AnimationListener micTwoAnimationListener = () -> {
                if (micNumber > MIC_NUMBER_TWO) {
                    mMicAutoDetectView.startOneTimeAnimation(0, noiseAnimationListener);
                }
            };
            // Each step passes the next listener along. With micNumber 1 only animation 0 plays.
            // With 2 the order is 0, 1. With 3 it is 0, 1, 0. With 4 or more it is 0, 1, 0, 1, and
            // the last step gets a null listener.
            mMicAutoDetectView.startOneTimeAnimation(0,
                    () -> {
                        if (micNumber > 1) {
                            mMicAutoDetectView.startOneTimeAnimation(1, micTwoAnimationListener);
                        }
                    }
            );
        }
    }

    /**
     * Clears the microphone animation
     */
    public void clearMicAnimation() {
        // Throws NullPointerException if changeToReadyViewImp has not yet created
        // mMicAutoDetectView.
        mMicAutoDetectView.clearAutoAnimation();
    }

    @Override
    protected void changeToDetectSuccImp() {

    }

    @Override
    protected void changeToDetectFailImp() {

    }

    @Override
    protected void changeToDetectingViewImp() {

    }

    @Override
    protected void setResultButtonContent() {

    }
}

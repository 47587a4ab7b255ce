/*
 * Plays a charging animation in a loop: about one second of frames, then two seconds on a still
 * frame. startAnimation plays the frames and posts a stop message. The handler's stop branch shows
 * the still frame and posts a start message, and the start branch plays the frames again. The
 * cycle keeps running through the handler's queue until stopAnimation clears it, and every cycle
 * reuses the one AnimationDrawable.
 */
package com.hihonor.detectrepair.detectionengine.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hihonor.detectrepair.detectionengine.R;

import java.lang.ref.WeakReference;

/**
 * 充电动画
 */
public class ChargingAnimView extends LinearLayout {
    private static final int MSG_STOP_ANIMATION = 1;
    private static final int MSG_START_ANIMATION = 2;

    /**
     * Play time before the pause. At 90 ms per frame, frames 0 to 11 begin within this second
     * (frame 11 at 990 ms), and then the pause shows frame 12 as a still image.
     */
    private static final long TIME_ANIMATION_PLAY = 1_000L;
    /**
     * Length of the still pause before the frames play again, so one full cycle takes about three
     * seconds.
     */
    private static final long TIME_ANIMATION_PLAY_INTERVAL = 2_000L;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * builds the view.
     */
    private ChargingAnimHandler mHandler;
    private ImageView mAnimIv;
    private LinearLayout mAnimLayout;
    private AnimationDrawable mAnimationDrawable = new AnimationDrawable();
    /**
     * Display time of each frame in milliseconds; thirteen frames make a full pass of 1170 ms.
     */
    private static final int ANIMATION_DURATION = 90;

    private Context mContext;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public ChargingAnimView(Context context) {
        super(context);
        mContext = context;
        // Created before anything else so every later method can post or clear messages on it.
        mHandler = new ChargingAnimHandler(this);
        LayoutInflater.from(context).inflate(R.layout.dt_mmi_charging_top_layout, this);
        mAnimLayout = findViewById(R.id.ll_anim);
        mAnimIv = findViewById(R.id.iv_anim_detct);
        mAnimLayout.setVisibility(VISIBLE);
        init();
    }

    /**
     * Loads the thirteen charging frames in order into the single AnimationDrawable that every
     * cycle reuses.
     */
    private void init() {
        Resources resource = getResources();
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_00), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_01), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_02), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_03), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_04), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_05), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_06), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_07), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_08), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_09), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_10), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_11), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(resource.getDrawable(R.drawable.dt_mmi_anim_charging_12), ANIMATION_DURATION);
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        setResumeAnimation();
    }

    /**
     * Pause half of the cycle, run by the handler's stop message; it schedules the next resume
     * itself.
     */
    private void setPauseAnimation() {
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        mAnimIv.setImageResource(R.drawable.dt_mmi_anim_charging_12);
        mHandler.sendEmptyMessageDelayed(MSG_START_ANIMATION, TIME_ANIMATION_PLAY_INTERVAL);
    }

    /**
     * Play half of the cycle, called by startAnimation and by the handler's start message.
     */
    private void setResumeAnimation() {
        // 关闭已有消息，避免动画多次播放混乱
        mHandler.removeCallbacksAndMessages(null);
        // Puts the drawable back on the ImageView, because the pause and stopAnimation replace it
        // with a plain image.
        mAnimIv.setImageDrawable(mAnimationDrawable);
        // Stopping first makes start begin again from the first frame rather than continue a
        // running pass.
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        // Posted before the frames start, so the pause arrives one second after this call.
        mHandler.sendEmptyMessageDelayed(MSG_STOP_ANIMATION, TIME_ANIMATION_PLAY);
        mAnimationDrawable.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // Clearing the queue breaks the start/stop chain, so no pending message can restart the
        // frames later.
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        mAnimIv.setImageResource(R.drawable.dt_mmi_anim_charging_12);
    }

    /**
     * Holds the view only weakly, so pending delayed messages do not keep it alive; a message that
     * arrives after the view is collected is dropped.
     */
    private static class ChargingAnimHandler extends Handler {
        private WeakReference<ChargingAnimView> mChargingAnimViewWeakReference;

        ChargingAnimHandler(ChargingAnimView chargingAnimView) {
            mChargingAnimViewWeakReference = new WeakReference<>(chargingAnimView);
        }

        @Override
        public void handleMessage(Message msg) {
            ChargingAnimView chargingAnimView = mChargingAnimViewWeakReference.get();
            if (chargingAnimView == null) {
                return;
            }
            // A start message resumes the frames and a stop message pauses them; any other code is
            // ignored.
            switch (msg.what) {
                case MSG_START_ANIMATION:
                    chargingAnimView.setResumeAnimation();
                    break;
                case MSG_STOP_ANIMATION:
                    chargingAnimView.setPauseAnimation();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}

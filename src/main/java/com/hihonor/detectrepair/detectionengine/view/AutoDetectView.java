/*
 * Custom layout that plays microphone detection animations on a top, bottom or whole-phone image,
 * then shows a normal or faulty result. Start methods first clear pending work. They then queue
 * messages on a per-view handler, with delays computed as frame count times 60 ms. The handler
 * posts runnables that swap frame animations on mCurrentAnimationImageView. External type plays
 * in, circle and, for one-time runs, out, then hides the image and calls the listener. Internal
 * type plays a record animation. An image view must be chosen first, because each runnable returns
 * early while it is null.
 */
package com.hihonor.detectrepair.detectionengine.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.ref.WeakReference;

/**
 * 自动测试麦克风动画界面
 */
public class AutoDetectView extends RelativeLayout {
    private static final String TAG = "AutoDetectView";

    private static final int MSG_PLAY_IN_ANIMATION = 101;

    private static final int MSG_PLAY_CIRCLE_ANIMATION = 102;

    private static final int MSG_PLAY_OUT_ANIMATION = 103;

    private static final int MSG_ON_ANIMATION_STOP = 104;

    private static final int MSG_INTERNAL_PLAY_CIRCLE_ANIMATION = 105;

    private static final int MSG_INTERNAL_PLAY_STOP = 106;

    /**
     * Milliseconds allotted per frame when computing phase delays; for example, a 10-frame
     * in-animation delays the circle phase by 10 × 60 = 600 ms.
     */
    private static final int ANIMATION_DURATION = 60;

    private Context mContext;

    private LinearLayout mCurrentViewContainer;

    /**
     * Empty placeholders that init replaces when the drawable resources resolve to
     * AnimationDrawable; a placeholder that stays has zero frames, which makes its phase delay
     * zero.
     */
    private AnimationDrawable mAnimationDrawableIn = new AnimationDrawable();

    private AnimationDrawable mAnimationDrawableCircle = new AnimationDrawable();

    private AnimationDrawable mAnimationDrawableOut = new AnimationDrawable();

    private AnimationDrawable mAnimationDrawableRecord = new AnimationDrawable();

    /**
     * Target of every animation runnable; it is set by showTopAnimation, showBottomAnimation or
     * startOneTimeAnimation(int, AnimationListener) and is null until then.
     */
    private ImageView mCurrentAnimationImageView;

    /**
     * Per view, so each view's messages are dispatched to that view.
     */
    private Handler mAnimationHandler;

    /**
     * Called once a one-time sequence reaches its stop message; startSustainablyAnimation clears
     * it.
     */
    private AnimationListener mAnimationListener;

    public static final int EXTERNAL_ANIMATION_TYPE = 1;  // 外放动画

    public static final int INTERNAL_ANIMATION_TYPE = 2;  // 录制动画

    /**
     * Read at each start call to choose between the external in/circle/out chain and the internal
     * record animation.
     */
    private int mAnimationType = EXTERNAL_ANIMATION_TYPE;

    /**
     * slotNo value that selects the bottom whole-phone image; any other value selects the top one.
     */
    private static final int BOTTOM_WAVE_ANIMATION = 0;

    /**
     * Holds the view weakly so delayed messages still queued do not keep a discarded view alive;
     * messages that arrive after the view is collected are dropped.
     */
    private static class DetectAnimationHandler extends Handler {
        private WeakReference<AutoDetectView> mMicAutoDetectViewWeakReference;

        DetectAnimationHandler(AutoDetectView micAutoDetectView) {
            mMicAutoDetectViewWeakReference = new WeakReference<>(micAutoDetectView);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoDetectView micAutoDetectView = mMicAutoDetectViewWeakReference.get();
            if (micAutoDetectView == null) {
                return;
            }

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PLAY_IN_ANIMATION:
                    // Each phase is posted as a runnable rather than run inline, so
                    // clearAutoAnimation can still remove it with removeCallbacks before it runs.
                    post(micAutoDetectView.mInAnimationRunnable);
                    break;
                case MSG_PLAY_CIRCLE_ANIMATION:
                    post(micAutoDetectView.mCircleAnimationRunnable);
                    break;
                case MSG_INTERNAL_PLAY_CIRCLE_ANIMATION:
                    post(micAutoDetectView.mInternalCircleAnimationRunnable);
                    break;
                case MSG_PLAY_OUT_ANIMATION:
                    post(micAutoDetectView.mOutAnimationRunnable);
                    // The stop is scheduled one frame short of the full out-animation: with 8
                    // frames it fires 7 × 60 = 420 ms after the out phase is posted.
                    sendEmptyMessageDelayed(MSG_ON_ANIMATION_STOP,
                        (micAutoDetectView.mAnimationDrawableOut.getNumberOfFrames() - 1)
                            * ANIMATION_DURATION);
                    break;
                // Ends the external chain: stops the out drawable, hides the image and tells the
                // listener that playback is done.
                case MSG_ON_ANIMATION_STOP:
                    // 停止动画
                    micAutoDetectView.mAnimationDrawableOut.stop();
                    if (micAutoDetectView.mCurrentAnimationImageView != null) {
                        micAutoDetectView.mCurrentAnimationImageView.setVisibility(View.INVISIBLE);
                    }

                    if (micAutoDetectView.mAnimationListener != null) {
                        micAutoDetectView.mAnimationListener.onFinish();
                    }
                    break;
                // Same ending for the internal record animation, queued by the one-time internal
                // branch.
                case MSG_INTERNAL_PLAY_STOP:
                    // 停止动画
                    micAutoDetectView.mAnimationDrawableRecord.stop();
                    if (micAutoDetectView.mCurrentAnimationImageView != null) {
                        micAutoDetectView.mCurrentAnimationImageView.setVisibility(View.INVISIBLE);
                    }

                    if (micAutoDetectView.mAnimationListener != null) {
                        micAutoDetectView.mAnimationListener.onFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * First external phase: makes the image visible, because a finished run leaves it INVISIBLE,
     * then starts the in-animation.
     */
    private Runnable mInAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }
        mCurrentAnimationImageView.setVisibility(View.VISIBLE);
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableIn);
        mAnimationDrawableIn.start();
    };

    /**
     * Stops the in-animation before the drawable is swapped, so only the circle animation runs on
     * the image.
     */
    private Runnable mCircleAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }
        mAnimationDrawableIn.stop();
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableCircle);
        mAnimationDrawableCircle.start();
    };

    private Runnable mOutAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }
        // Stops the circle animation, which keeps playing until the out phase replaces it.
        mAnimationDrawableCircle.stop();
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableOut);
        mAnimationDrawableOut.start();
    };

    /**
     * Stops and clears before restarting. Setting null first keeps the next setImageDrawable from
     * being skipped as the same drawable being set again, so the record animation restarts on a
     * visible image.
     */
    private Runnable mInternalCircleAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }
        mAnimationDrawableRecord.stop();
        mCurrentAnimationImageView.clearAnimation();
        mCurrentAnimationImageView.setVisibility(View.VISIBLE);
        mCurrentAnimationImageView.setImageDrawable(null);
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableRecord);
        mAnimationDrawableRecord.start();
    };

    public AutoDetectView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * These two constructors also run init(), so the handler and layout are set up.
     */
    public AutoDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public AutoDetectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Creates the handler before any start call can use it, inflates the layout into this view,
     * and makes the whole-phone group the default container. It then loads the four animation
     * drawables, keeping a placeholder whenever a resource is not an AnimationDrawable.
     */
    private void init() {
        mAnimationHandler = new DetectAnimationHandler(this);
        LayoutInflater.from(mContext).inflate(R.layout.mic_auto_play_view_layout_, this);
        mCurrentViewContainer = findViewById(R.id.mic_detect_layout_rl_indicate_all_phone);

        Drawable drawableIn = ContextCompat.getDrawable(mContext, R.drawable.anim_external_wave_in);
        if (drawableIn instanceof AnimationDrawable) {
            mAnimationDrawableIn = (AnimationDrawable) drawableIn;
        }

        Drawable drawableCircle = ContextCompat.getDrawable(mContext, R.drawable.anim_external_wave_circle);
        if (drawableCircle instanceof AnimationDrawable) {
            mAnimationDrawableCircle = (AnimationDrawable) drawableCircle;
        }

        Drawable drawableOut = ContextCompat.getDrawable(mContext, R.drawable.anim_external_wave_out);
        if (drawableOut instanceof AnimationDrawable) {
            mAnimationDrawableOut = (AnimationDrawable) drawableOut;
        }

        Drawable drawableRecord = ContextCompat.getDrawable(mContext, R.drawable.anim_internal_wave_circle);
        if (drawableRecord instanceof AnimationDrawable) {
            mAnimationDrawableRecord = (AnimationDrawable) drawableRecord;
        }
    }

    /**
     * Switches to the top-phone group: hides the whole-phone group, shows the top group, hides the
     * bottom group, and makes the top image the target of later runnables.
     */
    public void showTopAnimation() {
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(View.GONE);
        mCurrentViewContainer =
            findViewById(R.id.mic_detect_layout_rl_indicate_top_phone);
        mCurrentViewContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(View.INVISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_bottom_phone).setVisibility(View.INVISIBLE);

        mCurrentAnimationImageView =
            findViewById(R.id.img_mic_animation_top_phone);
    }

    /**
     * Mirror of showTopAnimation for the bottom-phone group and its image.
     */
    public void showBottomAnimation() {
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(View.GONE);
        mCurrentViewContainer =
            findViewById(R.id.mic_detect_layout_rl_indicate_bottom_phone);
        mCurrentViewContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(View.INVISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_top_phone).setVisibility(View.INVISIBLE);

        mCurrentAnimationImageView =
            findViewById(R.id.img_mic_animation_bottom_phone);
    }

    /**
     * Stops all four drawables but leaves queued messages and runnables in place;
     * clearAutoAnimation removes those.
     */
    public void stopAnimation() {
        mAnimationDrawableIn.stop();
        mAnimationDrawableCircle.stop();
        mAnimationDrawableOut.stop();
        mAnimationDrawableRecord.stop();
    }

    /**
     * 持续播放
     */
    public void startSustainablyAnimation() {
        // Clears the listener, since sustained play queues no stop message that would call it.
        mAnimationListener = null;
        clearAutoAnimation();
        if (mAnimationType == EXTERNAL_ANIMATION_TYPE) {
            mAnimationHandler.sendEmptyMessage(MSG_PLAY_IN_ANIMATION);
            // The circle phase starts once the in-animation's frames have elapsed; the circle then
            // keeps running until another call stops or replaces it.
            mAnimationHandler.sendEmptyMessageDelayed(MSG_PLAY_CIRCLE_ANIMATION,
                (mAnimationDrawableIn.getNumberOfFrames()) * ANIMATION_DURATION);
        } else {
            mAnimationHandler.sendEmptyMessage(MSG_INTERNAL_PLAY_CIRCLE_ANIMATION);
        }
    }

    /**
     * 播放一次
     */
    private void startOneTimeAnimation() {
        // Clears earlier work so two sequences never interleave on the same image.
        clearAutoAnimation();

        if (mAnimationType == EXTERNAL_ANIMATION_TYPE) {
            mAnimationHandler.sendEmptyMessage(MSG_PLAY_IN_ANIMATION);
            mAnimationHandler.sendEmptyMessageDelayed(MSG_PLAY_CIRCLE_ANIMATION,
                (mAnimationDrawableIn.getNumberOfFrames()) * ANIMATION_DURATION);
            // The out phase starts after the in and circle frames have both elapsed: with 10 and
            // 20 frames that is 30 × 60 = 1800 ms. The handler then schedules the stop message.
            mAnimationHandler.sendEmptyMessageDelayed(MSG_PLAY_OUT_ANIMATION,
                (mAnimationDrawableIn.getNumberOfFrames()
                    + mAnimationDrawableCircle.getNumberOfFrames()) * ANIMATION_DURATION);
        } else {
            mAnimationHandler.sendEmptyMessage(MSG_INTERNAL_PLAY_CIRCLE_ANIMATION);
            // The internal record animation is stopped after its own frame count: 12 frames give
            // 12 × 60 = 720 ms.
            mAnimationHandler.sendEmptyMessageDelayed(
                MSG_INTERNAL_PLAY_STOP,
                mAnimationDrawableRecord.getNumberOfFrames() * ANIMATION_DURATION);
        }
    }

    /**
     * Stores the listener, picks the bottom whole-phone image for slot 0 and the top one
     * otherwise, and hides the other image. The chosen image is made visible right after queuing;
     * the queued messages only run later on the handler.
     */
    public void startOneTimeAnimation(int slotNo, AnimationListener animationListener) {
        mAnimationListener = animationListener;
        mCurrentAnimationImageView = null;
        if (slotNo == BOTTOM_WAVE_ANIMATION) {
            mCurrentAnimationImageView =
                findViewById(R.id.img_mic_animation_all_phone_bottom);
            findViewById(R.id.img_mic_animation_all_phone_top).setVisibility(View.INVISIBLE);
        } else {
            mCurrentAnimationImageView =
                findViewById(R.id.img_mic_animation_all_phone_top);
            findViewById(R.id.img_mic_animation_all_phone_bottom).setVisibility(View.INVISIBLE);
        }

        startOneTimeAnimation();
        mCurrentAnimationImageView.setVisibility(View.VISIBLE);
    }

    /**
     * External type jumps straight to the out phase and its stop message. Internal type has only
     * its pending work cleared and plays nothing.
     */
    public void playStopAnimation() {
        clearAutoAnimation();

        if (mAnimationType == EXTERNAL_ANIMATION_TYPE) {
            mAnimationHandler.sendEmptyMessage(MSG_PLAY_OUT_ANIMATION);
        }
    }

    /**
     * Cancels queued runnables and messages so a new sequence does not overlap the old one; the
     * drawables themselves keep running until stopAnimation.
     */
    public void clearAutoAnimation() {
        mAnimationHandler.removeCallbacks(mInAnimationRunnable);
        mAnimationHandler.removeCallbacks(mCircleAnimationRunnable);
        mAnimationHandler.removeCallbacks(mOutAnimationRunnable);
        mAnimationHandler.removeCallbacks(mInternalCircleAnimationRunnable);

        mAnimationHandler.removeMessages(MSG_PLAY_IN_ANIMATION);
        mAnimationHandler.removeMessages(MSG_PLAY_OUT_ANIMATION);
        mAnimationHandler.removeMessages(MSG_ON_ANIMATION_STOP);
        mAnimationHandler.removeMessages(MSG_INTERNAL_PLAY_CIRCLE_ANIMATION);
        mAnimationHandler.removeMessages(MSG_INTERNAL_PLAY_STOP);
    }

    /**
     * Hides all three animation groups and shows the result area. Tag 0 gets the normal icon and
     * any other tag the faulty icon, with the text shown below it.
     */
    public void displayResult(int tag, String result) {
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(View.GONE);
        findViewById(R.id.mic_detect_layout_rl_indicate_top_phone).setVisibility(View.GONE);
        findViewById(R.id.mic_detect_layout_rl_indicate_bottom_phone).setVisibility(View.GONE);
        findViewById(R.id.mic_detect_layout_rl_result).setVisibility(View.VISIBLE);

        ImageView imgDetectResult = findViewById(R.id.img_mic_auto_play_detect_result);
        if (tag == 0) {
            imgDetectResult.setImageResource(R.drawable.detect_result_ic_normal);
        } else {
            imgDetectResult.setImageResource(R.drawable.detect_result_ic_faulty);
        }
        TextView resultTxtRl = findViewById(R.id.mic_detect_txt_result);
        resultTxtRl.setVisibility(View.VISIBLE);
        resultTxtRl.setText(result);
    }

    /**
     * 设置动画类型，目前支持外放和录制动画
     *
     * @param animationType 外放动画：1，录制动画：2
     */
    public void setAnimationType(int animationType) {
        // Read only when a sequence starts, so a change affects later start calls, not one already
        // queued.
        mAnimationType = animationType;
    }

    /**
     * Callback for the end of a one-time sequence; it runs on the handler's thread after the image
     * is hidden.
     */
    public interface AnimationListener {
        /**
         * 当前动画播放完成后的回调
         */
        void onFinish();
    }
}

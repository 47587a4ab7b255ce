/*
 * Sets up the speaker check's ready screen and plays a chain of wave animations, up to four, based
 * on the speaker count. The count is read once at construction from the audio parameter
 * "speaker_test_content", split on commas. It stays 1 if the audio service or the value is
 * missing. The first wave is top or bottom depending on Utils.isTopSpeaker(), and each further
 * wave starts from the previous one's listener. The class declares its own private mContext, which
 * hides DetectView's field of that name inside this class.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.speaker.SpeakerAutoDetectView;
import com.hihonor.detectrepair.detectionengine.view.AutoDetectView;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * Speaker ui view
 *
 */
public class SpeakerView extends DetectView {
    private static final String TAG = "SpeakerView";

    /**
     * -1 is passed as both indices of setSpeakerCurrentAnimation before the chain starts.
     */
    private static final int DEFAULT_SPEAKER_INDEX = -1;

    private static final int TOP_WAVE_ANIMATION = 1;

    private static final int BOTTOM_WAVE_ANIMATION = 0;

    private static final int DEFAULT_SPEAKER_COUNT = -1;

    private static final String SPEAKER_TEST_CONTENT = "speaker_test_content";

    private static final int SPEAKER_NUMBER_ONW = 1;

    private static final int SPEAKER_NUMBER_TWO = 2;

    private static final String COMMA_SEPARATOR = ",";

    private static final int SPEAKER_NUMBER_THREE = 3;

    /**
     * Used when the audio parameter gives no value, so at least one wave always plays.
     */
    private int mSpeakerCount = SPEAKER_NUMBER_ONW;

    private Context mContext;

    private AudioManager mAudioManager;

    private SpeakerAutoDetectView mSpeakAnimationView;

    public SpeakerView(Context context) {
        super(context);
        // Assigned before init(), which reads it to fetch the audio service.
        mContext = context;
        init();
    }

    private void init() {
        Object systemService = mContext.getSystemService(Context.AUDIO_SERVICE);
        // A null service or one of another type also returns here, leaving mAudioManager null and
        // the count at 1.
        if (!(systemService instanceof AudioManager)) {
            return;
        }
        mAudioManager = (AudioManager) systemService;
        String getValue = mAudioManager.getParameters(SPEAKER_TEST_CONTENT);
        if (!NullUtil.isNull(getValue)) {
            // The count is the number of comma-separated parts. For example, a value of "x,y,z"
            // gives 3.
            String[] speakerCount = getValue.split(COMMA_SEPARATOR);
            mSpeakerCount = speakerCount.length;
        }
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(2);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        TextView touchTip = findViewById(R.id.tv_touch_notice);
        touchTip.setVisibility(View.GONE);
        setText(R.string.dt_mmi_manual_speaker_start_detect_tip, View.GONE);
        // Centres the title after the tip text is set.
        mTitleTextView.setGravity(Gravity.CENTER);
        RelativeLayout mFrameContainer = findViewById(R.id.rl_top_frame);
        // Clearing the frame first keeps repeated ready calls from stacking several animation
        // views.
        mFrameContainer.removeAllViews();
        mSpeakAnimationView = new SpeakerAutoDetectView(mContext);
        mFrameContainer.addView(mSpeakAnimationView);
        mSpeakAnimationView.setSpeakerCurrentAnimation(DEFAULT_SPEAKER_INDEX, DEFAULT_SPEAKER_INDEX);
        AutoDetectView.AnimationListener bottomAnimationListener = () -> {
            if (mSpeakerCount > SPEAKER_NUMBER_THREE) {
                mSpeakAnimationView.startOneTimeAnimation(TOP_WAVE_ANIMATION, null);
            }
        };
        AutoDetectView.AnimationListener bottomTwoAnimationListener = () -> {
            if (mSpeakerCount > SPEAKER_NUMBER_TWO) {
                mSpeakAnimationView.startOneTimeAnimation(BOTTOM_WAVE_ANIMATION, bottomAnimationListener);
            }
        };
        // Only the first wave depends on the speaker position. Later waves follow the fixed order
        // below.
        int playType = BOTTOM_WAVE_ANIMATION;
        if (Utils.isTopSpeaker()) {
            playType = TOP_WAVE_ANIMATION;
        }
        // Trace by count: 1 plays only playType. 2 plays playType, then top. 3 adds bottom. 4 or
        // more adds a final top, whose listener is null.
        mSpeakAnimationView.startOneTimeAnimation(playType,
            () -> {
                if (mSpeakerCount > SPEAKER_NUMBER_ONW) {
                    mSpeakAnimationView.startOneTimeAnimation(TOP_WAVE_ANIMATION, bottomTwoAnimationListener);
                }
            }
        );
    }

    /**
     * Clears the speaker animation
     */
    public void clearSpeakerAnimation() {
        // Throws NullPointerException if changeToReadyViewImp has not yet created
        // mSpeakAnimationView.
        mSpeakAnimationView.clearAutoAnimation();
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

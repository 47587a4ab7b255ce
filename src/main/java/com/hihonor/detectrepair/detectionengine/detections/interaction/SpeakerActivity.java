/*
 * Runs an interactive speaker check that plays a looping tone through each speaker in turn while
 * the user grades it. getDetectItemList queries the audio parameter "speaker_test_content" for a
 * comma-separated list of speaker keys. It matches those keys against a template map to build the
 * ordered mSpeakerList and loads a fault map keyed by result code plus speaker key. For each
 * speaker, changeToDetectingViewImp advances mCurrentDetectIndex and playAudio routes output to
 * that key, sets normal mode and maximum music volume, and starts looping playback. Base-class
 * state changes record each speaker's result and state, which are later saved per speaker or as
 * one aggregate. onPause restores the saved mode and volume, switches the test parameter off and
 * abandons audio focus.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.hihonor.detectrepair.detectionengine.detections.interaction.speaker.FaultBean;
import com.hihonor.detectrepair.detectionengine.detections.interaction.speaker.SpeakerAutoDetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.speaker.SpeakerBean;
import com.hihonor.detectrepair.detectionengine.view.AutoDetectView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扬声器测试
 */
public class SpeakerActivity extends CommonStyleBaseActivity {
    private static final String TAG = SpeakerActivity.class.getSimpleName();
    private static final String COMMA_SEPARATOR = ",";
    private static final int STRING_INDEX_ONE = 1;
    private static final int STRING_INDEX_TOW = 2;

    /**
     * 波形动画位置：底部、顶部
     */
    private static final int BOTTOM_WAVE_ANIMATION = 0;
    private static final int TOP_WAVE_ANIMATION = 1;

    // 单扬声器的键
    private static final String TEST_CONTENT_SPEAKER = "speaker";

    // 各扬声器的键及查询参数名
    private static final String MAIN_LEFT_SPEAKER = "main_left_speaker";
    private static final String MAIN_RIGHT_SPEAKER = "main_right_speaker";
    private static final String SEC_LEFT_SPEAKER = "sec_left_speaker";
    private static final String SEC_RIGHT_SPEAKER = "sec_right_speaker";
    private static final String LEFT_SPEAKER = "leftspeaker";
    private static final String RIGHT_SPEAKER = "rightspeaker";
    private static final String SUB_RIGHT_SPEAKER = "subrightspeaker";
    private static final String SUB_LEFT_SPEAKER = "subleftspeaker";
    /**
     * Query key passed to AudioManager.getParameters; the reply is split on commas, and each field
     * is matched against the speaker keys above.
     */
    private static final String SPEAKER_TEST_CONTENT = "speaker_test_content";

    // 扬声器数量
    private static final int NULL_SPEAKER_COUNT = 0;
    private static final int ONE_SPEAKER_COUNT = 1;
    private static final int TWO_SPEAKER_COUNT = 2;
    private static final int THREE_SPEAKER_COUNT = 3;
    private static final int FOUR_SPEAKER_COUNT = 4;
    /**
     * Passed together with DEFAULT_SPEAKER_INDEX to the animation view while no speaker is
     * selected in the ready screen.
     */
    private static final int DEFAULT_SPEAKER_COUNT = -1;

    // 扬声器控制序列
    private static final String ONE_SPEAKER_SEQUENCE = "1";

    /**
     * Sequence strings become the sort value of each SpeakerBean, so Collections.sort in
     * addDetectSpeakerBean works on them; in the four-speaker map, each value is shared by two
     * alternative keys.
     */
    private static final String TWO_SPEAKER_SEQUENCE = "2";
    private static final String THREE_SPEAKER_SEQUENCE = "3";
    private static final String FOUR_SPEAKER_SEQUENCE = "4";
    private static final String EMPTY_STRING = "";
    private static final int RESULT_NORMAL = 1;
    /**
     * Result codes double as keys into mResultStrings and as prefixes of mFaultMap keys;
     * RESULT_NOISE has the same value, 3, as THREE_SPEAKER_COUNT, which the fault map uses as its
     * prefix.
     */
    private static final int RESULT_NOISE = 3;
    private static final int RESULT_TOO_LOW_VOICE = 6;
    private static final int RESULT_NO_VOICE = 4;
    /**
     * Written as the test item result when the activity ended in state -1.
     */
    private static final int SPEAKER_UNDETECT = -1;

    private static final String SINGLE_SPACE = " ";
    /**
     * -1 means no speaker is selected; changeToDetectingViewImp increments the index to 0 for the
     * first speaker, and every index read is guarded against this value and against the list size.
     */
    private static final int DEFAULT_DETECT_INDEX = -1;
    private static final int DEFAULT_SPEAKER_INDEX = -1;
    /**
     * Initial capacity for the speaker list and both maps.
     */
    private static final int LIST_SIZE = 10;
    private static final int RESULT_STRING_BUILD_CAPACITY = 30;
    /**
     * Formatted through the default locale's NumberFormat into the suffix strings that number a
     * speaker when there are more than two.
     */
    private static final int SPEAKER_DISPLAY_NAME_SUFFIX_ONE = 1;
    private static final int SPEAKER_DISPLAY_NAME_SUFFIX_TWO = 2;
    // 音频播放
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * 扬声器数量
     */
    private int mSpeakCount = 1;
    /**
     * Bean most recently fetched by playAudio, changeToDetectingViewImp or getCancelTipContent;
     * each of them overwrites it.
     */
    private SpeakerBean mSpeakerBean;
    /**
     * Speakers under test, in sorted order, and indexed by mCurrentDetectIndex.
     */
    private List<SpeakerBean> mSpeakerList = new ArrayList<SpeakerBean>(LIST_SIZE);
    /**
     * Template beans keyed by speaker key, holding the display title and sequence; only reply
     * fields found here get into mSpeakerList.
     */
    private Map<String, SpeakerBean> mSpeakerMaps = new HashMap<String, SpeakerBean>(LIST_SIZE);
    /**
     * Fault and advice ids keyed by result code followed by speaker key, for example
     * "4main_left_speaker".
     */
    private HashMap<String, FaultBean> mFaultMap = new HashMap<String, FaultBean>(LIST_SIZE);
    private int mCurrentDetectIndex = DEFAULT_DETECT_INDEX;
    /**
     * All delayed steps (start, play and bottom-area switch) are posted here, so stopDetect can
     * drop them together with removeCallbacksAndMessages(null).
     */
    private Handler mSpeakerTestHandler = new Handler();
    /**
     * Set by startDetect and cleared by resetDetectState or resetStartDetectValue; while it is
     * set, back and menu navigation ask for confirmation and a later onResume resets the run.
     */
    private boolean mIsStartDetect = false;
    private SpeakerAutoDetectView mSpeakAnimationView;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private AlertDialog mBackAlertDialog;
    /**
     * Cleared by isPhonyInUsing when the audio mode is not normal, so onPause then leaves mode and
     * volume untouched.
     */
    private boolean mIsNeedResetParam = true;
    private String mSpeakerDisplayNameSuffixOne;
    private String mSpeakerDisplayNameSuffixTwo;
    /**
     * Starts true; saveSideDetectionResult sets it false when any speaker has a failing result
     * code.
     */
    private boolean mIsSuccessResult = true;
    /** 原音量 */
    private int mPreMediaVolume;
    /** 原模式 */
    private int mPreMode;
    /**
     * 初始化音频管理和显示名称后缀
     */
    @Override
    protected void initExtra() {
        // The service object is cast only after an instanceof check, so a null or unexpected
        // object leaves mAudioManager null.
        Object object = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (object instanceof AudioManager) {
            mAudioManager = (AudioManager) object;
        }
        if (!NullUtil.isNull(mAudioManager)) {
            // Registered with every focus request in this class and abandoned in
            // resetAudioManager; a permanent loss moves the run to state -1.
            mAudioFocusChangeListener = (int focusChange) -> {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // 扬声器测试应具备独占性，失去焦点时立即结束此次检测
                    setState(-1);
                }
            };
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // Volume and mode are read after focus is requested and before playAudio changes them,
            // giving onPause the values to restore.
            mPreMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mPreMode = mAudioManager.getMode();
            Log.i(TAG, "init data,vol:" + mPreMediaVolume + ",mode:" + mPreMode);
        } else {
            // Without an AudioManager no routing or playback is possible, so the run ends in state
            // -1 at once.
            setState(-1);
        }
        // Locale-formatted digits for the numbered speaker titles, for example the text for 2 in
        // the default locale's digits.
        mSpeakerDisplayNameSuffixTwo = NumberFormat.getInstance().format(SPEAKER_DISPLAY_NAME_SUFFIX_TWO);
        mSpeakerDisplayNameSuffixOne = NumberFormat.getInstance().format(SPEAKER_DISPLAY_NAME_SUFFIX_ONE);
        super.initExtra();
    }

    /**
     * Pairs result codes 1, 3, 6 and 4 with their labels, then reads mResultStrings by those codes
     * to label the four result buttons; getDisplayResult later looks labels up by the same codes.
     */
    @Override
    protected void setResultButtonContent() {
        setResourceAlight(1, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
        setResourceAlight(2, RESULT_NOISE, R.string.dt_mmi_manual_noisy);
        setResourceAlight(3, RESULT_TOO_LOW_VOICE, R.string.dt_mmi_manual_too_small);
        setResourceAlight(4, RESULT_NO_VOICE, R.string.dt_mmi_manual_nosound);
        setDetectResultButton(mResultStrings.get(RESULT_NORMAL), mResultStrings.get(RESULT_NOISE),
                mResultStrings.get(RESULT_TOO_LOW_VOICE), mResultStrings.get(RESULT_NO_VOICE), 0);
    }

    /**
     * Quick intelligent detection keeps its own screen, so the base pass view is applied only
     * outside that mode.
     */
    @Override
    protected void changeToPassView() {
        if (!isQuickIntelligentDetection()) {
            super.changeToPassView();
        }
    }

    /**
     * Same rule as changeToPassView: the base fail view is skipped in quick intelligent detection.
     */
    @Override
    protected void changeToFailView() {
        if (!isQuickIntelligentDetection()) {
            super.changeToFailView();
        }
    }

    /**
     * The base notice text is skipped in quick intelligent detection.
     */
    @Override
    protected void changeNoticeText() {
        if (!isQuickIntelligentDetection()) {
            super.changeNoticeText();
        }
    }

    /**
     * True for the DDT flow and for self detection (mDetectFlag 0); it drives isFinishImmediately,
     * isStartImmediately and the reset in onResume.
     */
    private boolean isAutoPlayDetect() {
        return isTestFromDdt() || isSelfDetect();
    }

    /**
     * Refuses to play while the audio mode is not normal, showing a toast instead; isPhonyInUsing
     * also clears mIsNeedResetParam in that case.
     */
    private void startDetectInner() {
        // 音频模式非正常时不进行检测
        if (isPhonyInUsing()) {
            Toast.makeText(mContext, R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        playAudio();
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        // Releases any earlier player first, so a retry or the next speaker never leaves two tones
        // looping.
        stopPlayAudio();
        if (NullUtil.isNull(mAudioManager)) {
            setState(-1);
            return;
        }
        // No speaker is selected yet (-1) or the index ran past the list, so nothing is routed or
        // played.
        if (mCurrentDetectIndex >= mSpeakerList.size() || mCurrentDetectIndex == DEFAULT_DETECT_INDEX) {
            return;
        }
        Log.i(TAG, "set spk parameter");
        // 设置当前扬声器的测试参数
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mSpeakerBean = mSpeakerList.get(mCurrentDetectIndex);
        if (NullUtil.isNull(mSpeakerBean)) {
            return;
        }
        // Sends the bean's command, "mmi_test=on;output_device=" plus its key as built in
        // addDetectSpeakerBean, to route output to that speaker.
        mAudioManager.setParameters(mSpeakerBean.getParameter());

        // 设置音量,默认音量调到最大
        int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.i(TAG, "max volume=" + maxVol + " mPreMediaVolume=" + mPreMediaVolume);
        // 将音频模式设为normal模式
        setAudioMode(AudioManager.MODE_NORMAL);

        // 默认全部调成最大
        setAudioVolume(maxVol);

        // 延时开始播放
        mSpeakerTestHandler.postDelayed(() -> startPlayAudio(), 400);
    }

    /**
     * Null-guarded, because onPause calls it even when initExtra never obtained a manager.
     */
    private void setAudioMode(int mode) {
        if (mAudioManager != null) {
            mAudioManager.setMode(mode);
        }
    }

    private void setAudioVolume(int vol) {
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Safe to call repeatedly: it stops and releases only an existing player and then clears the
     * field.
     */
    private void stopPlayAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Plays the raw speaker_test resource on the music stream and loops it until stopPlayAudio
     * runs; if MediaPlayer.create fails and returns null, the method returns silently.
     */
    private void startPlayAudio() {
        stopPlayAudio();
        int detectValue = R.raw.speaker_test;
        mMediaPlayer = MediaPlayer.create(mContext, detectValue);
        if (NullUtil.isNull(mMediaPlayer)) {
            return;
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    private boolean isSelfDetect() {
        return mDetectFlag == 0;
    }

    /**
     * On a resume after the first, in auto-play flows and with a run already started, the run is
     * reset to state 0 and the index goes back to -1, so testing restarts from the first speaker.
     */
    @Override
    protected void onResume() {
        // 非首次恢复且检测已开始时，重置检测状态
        if (!mIsFirstResume && isAutoPlayDetect()) {
            if (mIsStartDetect) {
                setState(0);
                resetDetectState();
            }
        }
        // 通话中时结束检测
        if (isPhoneInUse(this)) {
            setState(-1);
        }
        super.onResume();
    }

    /**
     * Reports true for CALL_STATE_OFFHOOK or CALL_STATE_RINGING, and false when the telephony
     * service is unavailable.
     */
    private boolean isPhoneInUse(Context context) {
        // 通话中或来电时返回true
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephonyManager = null;
        if (object instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) object;
        }
        if (telephonyManager != null) {
            int state = telephonyManager.getCallState();
            Log.i(TAG, "call stat:" + state);
            return (state == TelephonyManager.CALL_STATE_OFFHOOK) || (state == TelephonyManager.CALL_STATE_RINGING);
        } else {
            Log.i(TAG, "telephony manager is null");
            return false;
        }
    }

    /**
     * Manual flows finish at once, while DDT and self detection stay open.
     */
    @Override
    protected boolean isFinishImmediately() {
        return !isAutoPlayDetect();
    }

    /**
     * Auto-start happens only in an auto-play flow that is also quick intelligent detection and
     * was not launched from the support service.
     */
    @Override
    protected boolean isStartImmediately() {
        return isAutoPlayDetect() && isQuickIntelligentDetection() && !isStartFromSupportService();
    }

    /**
     * State 0 resets the run, and states 2 and 3 first write the current speaker's result and
     * state into its bean.
     */
    @Override
    protected void onStateChanged() {
        switch (mState) {
            case 0:
                resetDetectState();
                break;
            case 2:
                saveSpeakStateAndResult(mState);
                // On the last speaker, a state 2 becomes 3 when any bean holds state 3. For
                // example, with beans [3, 2] and mRemainderCount 1, getAllItemState meets the 3 at
                // index 0, so setState(3) is called and this pass returns before
                // super.onStateChanged.
                if (isLastItem() && getAllItemState() == 3) {
                    setState(3);
                    return;
                }
                break;
            case 3:
                saveSpeakStateAndResult(mState);
                break;
            default:
                Log.i(TAG, "nothing be cased: " + mState);
                break;
        }
        super.onStateChanged();
    }

    /**
     * mRemainderCount is kept by the base class; resetDetectState resets it to mDetectSize.
     */
    private boolean isLastItem() {
        return mRemainderCount <= 1;
    }

    /**
     * Copies the base class's mCurrentResult and the given state onto the bean at
     * mCurrentDetectIndex, then attaches fault ids; an invalid index or a null bean writes
     * nothing.
     */
    private void saveSpeakStateAndResult(int state) {
        if (mCurrentDetectIndex >= mSpeakerList.size() || mCurrentDetectIndex == DEFAULT_DETECT_INDEX) {
            return;
        }
        SpeakerBean speakerBean = mSpeakerList.get(mCurrentDetectIndex);
        if (NullUtil.isNull(speakerBean)) {
            return;
        }
        speakerBean.setDetectResult(mCurrentResult);
        speakerBean.setSpeakerState(state);
        saveFaultAndAdvice(speakerBean);
        Log.i(TAG, "saveSpeakStateAndResult: " + state);
    }

    /**
     * Looks up mCurrentResult followed by the speaker key; for example, result 6 on "rightspeaker"
     * reads "6rightspeaker". Result 1 has no entries, so the bean's ids stay as they were.
     */
    private void saveFaultAndAdvice(SpeakerBean speakerBean) {
        String speakerName = speakerBean.getSpeakerStr();
        if (NullUtil.isNull(mFaultMap)) {
            return;
        }
        FaultBean bean = mFaultMap.get(mCurrentResult + speakerName);
        if (NullUtil.isNull(bean)) {
            return;
        }
        speakerBean.setFaultId(bean.getFaultId());
        speakerBean.setAdviceId(bean.getAdviceId());
    }

    /**
     * Returns the remaining count to the full item count and the index to -1, and hides a showing
     * exit dialog so it cannot act on the old run.
     */
    private void resetDetectState() {
        mRemainderCount = mDetectSize;
        mCurrentDetectIndex = DEFAULT_DETECT_INDEX;
        mIsStartDetect = false;
        if (!NullUtil.isNull(mBackAlertDialog) && mBackAlertDialog.isShowing()) {
            mBackAlertDialog.hide();
        }
    }

    /**
     * 初始化测试项列表
     */
    @Override
    protected int getDetectItemList() {
        // The returned list size becomes the number of items to detect; 0 comes back when there is
        // no manager or the audio mode is not normal, and the latter also calls errorExit.
        Log.i(TAG, "getDetectItemList");
        if (NullUtil.isNull(mAudioManager)) {
            return 0;
        }

        // 查询设备支持的扬声器列表
        String speakerkNumStr = mAudioManager.getParameters(SPEAKER_TEST_CONTENT);
        Log.i(TAG, "speakerkNumStr:" + speakerkNumStr);

        // 音频模式非正常时退出
        if (isPhonyInUsing()) {
            Toast.makeText(mContext, R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
            errorExit();
            return 0;
        }

        // 开启时初始化参数
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // The list is cleared so that a repeat call does not append a second copy of every
        // speaker.
        mSpeakerList.clear();
        // Order matters here: the template map must exist before addDetectSpeakerBean looks keys
        // up, and initFaultMap switches on the finished list size.
        initSpeakerMap(speakerkNumStr);
        addDetectSpeakerBean(speakerkNumStr);
        initFaultMap();
        return mSpeakerList.size();
    }

    /**
     * Chooses the fault table by mSpeakerList size rather than by reply count. For example, two
     * matched keys select the two-speaker table, while sizes 1, 3 or any other count select the
     * one-speaker table.
     */
    private void initFaultMap() {
        // 按扬声器数量初始化故障映射
        int speakCount = mSpeakerList.size();
        switch (speakCount) {
            case FOUR_SPEAKER_COUNT:
                initFourSpeakerFaultMap();
                break;
            case TWO_SPEAKER_COUNT:
                initTwoSpeakerFaultMap();
                break;
            default:
                initOneSpeakerFaultMap();
                break;
        }
    }

    private void initFourSpeakerFaultMap() {
        // The THREE_SPEAKER_COUNT prefix equals RESULT_NOISE, so these entries are what a noise
        // result finds; keys cover both the main_/sec_ names and the plain names added below.
        mFaultMap.put(THREE_SPEAKER_COUNT + MAIN_LEFT_SPEAKER, new FaultBean("816001040", "516001040"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MAIN_LEFT_SPEAKER, new FaultBean("816001027", "516001027"));
        mFaultMap.put(RESULT_NO_VOICE + MAIN_LEFT_SPEAKER, new FaultBean("816001028", "516001028"));
        mFaultMap.put(THREE_SPEAKER_COUNT + MAIN_RIGHT_SPEAKER, new FaultBean("816001039", "516001039"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MAIN_RIGHT_SPEAKER, new FaultBean("816001025", "516001025"));
        mFaultMap.put(RESULT_NO_VOICE + MAIN_RIGHT_SPEAKER, new FaultBean("816001026", "516001026"));
        mFaultMap.put(THREE_SPEAKER_COUNT + SEC_LEFT_SPEAKER, new FaultBean("816001042", "516001042"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + SEC_LEFT_SPEAKER, new FaultBean("816001031", "516001031"));
        mFaultMap.put(RESULT_NO_VOICE + SEC_LEFT_SPEAKER, new FaultBean("816001032", "516001032"));
        mFaultMap.put(THREE_SPEAKER_COUNT + SEC_RIGHT_SPEAKER, new FaultBean("816001041", "516001041"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + SEC_RIGHT_SPEAKER, new FaultBean("816001029", "516001029"));
        mFaultMap.put(RESULT_NO_VOICE + SEC_RIGHT_SPEAKER, new FaultBean("816001030", "516001030"));
        addFourSpeakerFaultMap();
    }

    /**
     * Gives the alternative key names the same ids as their counterparts: leftspeaker as
     * main_left_speaker, subleftspeaker as sec_left_speaker, rightspeaker as main_right_speaker,
     * and subrightspeaker as sec_right_speaker.
     */
    private void addFourSpeakerFaultMap() {
        mFaultMap.put(THREE_SPEAKER_COUNT + LEFT_SPEAKER, new FaultBean("816001040", "516001040"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + LEFT_SPEAKER, new FaultBean("816001027", "516001027"));
        mFaultMap.put(RESULT_NO_VOICE + LEFT_SPEAKER, new FaultBean("816001028", "516001028"));
        mFaultMap.put(THREE_SPEAKER_COUNT + SUB_LEFT_SPEAKER, new FaultBean("816001042", "516001042"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + SUB_LEFT_SPEAKER, new FaultBean("816001031", "516001031"));
        mFaultMap.put(RESULT_NO_VOICE + SUB_LEFT_SPEAKER, new FaultBean("816001032", "516001032"));
        mFaultMap.put(THREE_SPEAKER_COUNT + RIGHT_SPEAKER, new FaultBean("816001039", "516001039"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + RIGHT_SPEAKER, new FaultBean("816001025", "516001025"));
        mFaultMap.put(RESULT_NO_VOICE + RIGHT_SPEAKER, new FaultBean("816001026", "516001026"));
        mFaultMap.put(THREE_SPEAKER_COUNT + SUB_RIGHT_SPEAKER, new FaultBean("816001041", "516001041"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + SUB_RIGHT_SPEAKER, new FaultBean("816001029", "516001029"));
        mFaultMap.put(RESULT_NO_VOICE + SUB_RIGHT_SPEAKER, new FaultBean("816001030", "516001030"));
    }

    /**
     * Tablet variant: the left keys take the ids that the phone table gives the right keys, and
     * the reverse. This matches initDoubleSpeakerMap, where tablet left keys carry the top title.
     */
    private void initTableTwoSpeakerFaultMap() {
        mFaultMap.put(THREE_SPEAKER_COUNT + MAIN_LEFT_SPEAKER, new FaultBean("816001038", "516001038"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MAIN_LEFT_SPEAKER, new FaultBean("816001023", "516001023"));
        mFaultMap.put(RESULT_NO_VOICE + MAIN_LEFT_SPEAKER, new FaultBean("816001024", "516001024"));
        mFaultMap.put(THREE_SPEAKER_COUNT + MAIN_RIGHT_SPEAKER, new FaultBean("816001037", "516001037"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MAIN_RIGHT_SPEAKER, new FaultBean("816001021", "516001021"));
        mFaultMap.put(RESULT_NO_VOICE + MAIN_RIGHT_SPEAKER, new FaultBean("816001022", "516001022"));
        mFaultMap.put(THREE_SPEAKER_COUNT + LEFT_SPEAKER, new FaultBean("816001038", "516001038"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + LEFT_SPEAKER, new FaultBean("816001023", "516001023"));
        mFaultMap.put(RESULT_NO_VOICE + LEFT_SPEAKER, new FaultBean("816001024", "516001024"));
        mFaultMap.put(THREE_SPEAKER_COUNT + RIGHT_SPEAKER, new FaultBean("816001037", "516001037"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + RIGHT_SPEAKER, new FaultBean("816001021", "516001021"));
        mFaultMap.put(RESULT_NO_VOICE + RIGHT_SPEAKER, new FaultBean("816001022", "516001022"));
    }

    /**
     * On a phone, the right keys carry the top title and get the same ids the single top speaker
     * uses in initOneSpeakerFaultMap.
     */
    private void initTwoSpeakerFaultMap() {
        // 平板的左右扬声器故障码映射与手机不同
        if (PlatformUtils.isTablet()) {
            initTableTwoSpeakerFaultMap();
        } else {
            mFaultMap.put(THREE_SPEAKER_COUNT + MAIN_LEFT_SPEAKER, new FaultBean("816001037", "516001037"));
            mFaultMap.put(RESULT_TOO_LOW_VOICE + MAIN_LEFT_SPEAKER, new FaultBean("816001021", "516001021"));
            mFaultMap.put(RESULT_NO_VOICE + MAIN_LEFT_SPEAKER, new FaultBean("816001022", "516001022"));
            mFaultMap.put(THREE_SPEAKER_COUNT + MAIN_RIGHT_SPEAKER, new FaultBean("816001038", "516001038"));
            mFaultMap.put(RESULT_TOO_LOW_VOICE + MAIN_RIGHT_SPEAKER, new FaultBean("816001023", "516001023"));
            mFaultMap.put(RESULT_NO_VOICE + MAIN_RIGHT_SPEAKER, new FaultBean("816001024", "516001024"));
            mFaultMap.put(THREE_SPEAKER_COUNT + LEFT_SPEAKER, new FaultBean("816001037", "516001037"));
            mFaultMap.put(RESULT_TOO_LOW_VOICE + LEFT_SPEAKER, new FaultBean("816001021", "516001021"));
            mFaultMap.put(RESULT_NO_VOICE + LEFT_SPEAKER, new FaultBean("816001022", "516001022"));
            mFaultMap.put(THREE_SPEAKER_COUNT + RIGHT_SPEAKER, new FaultBean("816001038", "516001038"));
            mFaultMap.put(RESULT_TOO_LOW_VOICE + RIGHT_SPEAKER, new FaultBean("816001023", "516001023"));
            mFaultMap.put(RESULT_NO_VOICE + RIGHT_SPEAKER, new FaultBean("816001024", "516001024"));
        }
    }

    /**
     * Entries sit under the fallback key "speaker", which is the only key in the single-speaker
     * template map.
     */
    private void initOneSpeakerFaultMap() {
        // 单扬声器按顶部或底部区分故障码
        if (Utils.isTopSpeaker()) {
            mFaultMap.put(THREE_SPEAKER_COUNT + TEST_CONTENT_SPEAKER, new FaultBean("816001038", "516001038"));
            mFaultMap.put(RESULT_TOO_LOW_VOICE + TEST_CONTENT_SPEAKER, new FaultBean("816001023", "516001023"));
            mFaultMap.put(RESULT_NO_VOICE + TEST_CONTENT_SPEAKER, new FaultBean("816001024", "516001024"));
        } else {
            mFaultMap.put(THREE_SPEAKER_COUNT + TEST_CONTENT_SPEAKER, new FaultBean("816001037", "516001037"));
            mFaultMap.put(RESULT_TOO_LOW_VOICE + TEST_CONTENT_SPEAKER, new FaultBean("816001021", "516001021"));
            mFaultMap.put(RESULT_NO_VOICE + TEST_CONTENT_SPEAKER, new FaultBean("816001022", "516001022"));
        }
    }

    /**
     * Ends the run in state -1; the activity finishes only outside quick intelligent detection,
     * which uses the static DetectHelper check here.
     */
    private void errorExit() {
        setState(-1);
        if (!DetectHelper.isQuickIntelligentDetection()) {
            finish();
        }
    }

    /**
     * Each reply field found in the template map becomes a bean with the template's title and
     * sequence and the command "mmi_test=on;output_device=" plus that field. Fields not in the map
     * are dropped, and a field that appears twice produces two beans.
     */
    private void addDetectSpeakerBean(String speakerkNumStr) {
        String[] splitText = speakerkNumStr.split(COMMA_SEPARATOR);
        String commond = "mmi_test=on;output_device=";
        for (String str : splitText) {
            Log.i(TAG, "initPara: " + str);
            if (mSpeakerMaps.containsKey(str)) {
                SpeakerBean speakerBean = mSpeakerMaps.get(str);
                if (!NullUtil.isNull(speakerBean)) {
                    mSpeakerList.add(new SpeakerBean(speakerBean.getSpeakerName(), commond + str, str,
                            speakerBean.getSort()));
                }
            }
        }

        // 未获取到扬声器列表时，按单扬声器检测
        if (TextUtils.isEmpty(speakerkNumStr) && NullUtil.isNull(mSpeakerList)) {
            String tipTitle =
                    Utils.isTopSpeaker()
                            ? getString(R.string.dt_mmi_manual_single_speaker_top_title)
                            : getString(R.string.dt_mmi_manual_single_speaker_bottom_title);
            mSpeakerList.add(new SpeakerBean(tipTitle, commond + TEST_CONTENT_SPEAKER, TEST_CONTENT_SPEAKER,
                    ONE_SPEAKER_SEQUENCE));
        }
        // Ordering comes from SpeakerBean's natural ordering, so the test runs in that order and
        // not in reply order.
        Collections.sort(mSpeakerList);
    }

    /**
     * Counts the comma fields of the reply. String.split drops trailing empty fields, so "a,b,"
     * counts 2 and an empty reply counts 1. Counts 2 and 4 get their own maps, and every other
     * count gets the single "speaker" template.
     */
    private void initSpeakerMap(String speakerkNumStr) {
        mSpeakCount = speakerkNumStr.split(COMMA_SEPARATOR).length;
        switch (mSpeakCount) {
            case TWO_SPEAKER_COUNT:
                initDoubleSpeakerMap();
                break;
            case FOUR_SPEAKER_COUNT:
                initFourSpeakerMap();
                break;
            default:
                initDefaultSpeakerMap();
                break;
        }
    }

    /**
     * Registers only the "speaker" key, so with one or three reply fields only a field named
     * exactly "speaker" is tested.
     */
    private void initDefaultSpeakerMap() {
        if (Utils.isTopSpeaker()) {
            addSingleSpeakBean(TEST_CONTENT_SPEAKER, R.string.dt_mmi_manual_single_speaker_top_title,
                    ONE_SPEAKER_SEQUENCE);
        } else {
            addSingleSpeakBean(TEST_CONTENT_SPEAKER, R.string.dt_mmi_manual_single_speaker_bottom_title,
                    ONE_SPEAKER_SEQUENCE);
        }
    }

    /**
     * Registers both naming schemes for four speakers; titles are the top or bottom title
     * formatted with a numeric suffix, and sequences 1 to 4 go to the left, second-left, right and
     * second-right keys.
     */
    private void initFourSpeakerMap() {
        addMultipleSpeakBean(LEFT_SPEAKER, R.string.dt_mmi_manual_speaker_top_title, ONE_SPEAKER_SEQUENCE,
                mSpeakerDisplayNameSuffixTwo);
        addMultipleSpeakBean(RIGHT_SPEAKER, R.string.dt_mmi_manual_speaker_bottom_title, THREE_SPEAKER_SEQUENCE,
                mSpeakerDisplayNameSuffixTwo);
        addMultipleSpeakBean(SUB_LEFT_SPEAKER, R.string.dt_mmi_manual_speaker_top_title, TWO_SPEAKER_SEQUENCE,
                mSpeakerDisplayNameSuffixOne);
        addMultipleSpeakBean(SUB_RIGHT_SPEAKER, R.string.dt_mmi_manual_speaker_bottom_title, FOUR_SPEAKER_SEQUENCE,
                mSpeakerDisplayNameSuffixOne);
        addMultipleSpeakBean(MAIN_LEFT_SPEAKER, R.string.dt_mmi_manual_speaker_top_title, ONE_SPEAKER_SEQUENCE,
                mSpeakerDisplayNameSuffixOne);
        addMultipleSpeakBean(MAIN_RIGHT_SPEAKER, R.string.dt_mmi_manual_speaker_bottom_title, THREE_SPEAKER_SEQUENCE,
                mSpeakerDisplayNameSuffixOne);
        addMultipleSpeakBean(SEC_LEFT_SPEAKER, R.string.dt_mmi_manual_speaker_top_title, TWO_SPEAKER_SEQUENCE,
                mSpeakerDisplayNameSuffixTwo);
        addMultipleSpeakBean(SEC_RIGHT_SPEAKER, R.string.dt_mmi_manual_speaker_bottom_title, FOUR_SPEAKER_SEQUENCE,
                mSpeakerDisplayNameSuffixTwo);
    }

    /**
     * On a tablet, the left keys get the top title and the right keys the bottom title; on a phone
     * it is the reverse. Left keys get sequence 1 and right keys sequence 2.
     */
    private void initDoubleSpeakerMap() {
        addSingleSpeakBean(MAIN_LEFT_SPEAKER,
                PlatformUtils.isTablet()
                        ? R.string.dt_mmi_manual_single_speaker_top_title
                        : R.string.dt_mmi_manual_single_speaker_bottom_title, ONE_SPEAKER_SEQUENCE);
        addSingleSpeakBean(MAIN_RIGHT_SPEAKER,
                PlatformUtils.isTablet()
                        ? R.string.dt_mmi_manual_single_speaker_bottom_title
                        : R.string.dt_mmi_manual_single_speaker_top_title, TWO_SPEAKER_SEQUENCE);
        addSingleSpeakBean(LEFT_SPEAKER,
                PlatformUtils.isTablet()
                        ? R.string.dt_mmi_manual_single_speaker_top_title
                        : R.string.dt_mmi_manual_single_speaker_bottom_title, ONE_SPEAKER_SEQUENCE);
        addSingleSpeakBean(RIGHT_SPEAKER,
                PlatformUtils.isTablet()
                        ? R.string.dt_mmi_manual_single_speaker_bottom_title
                        : R.string.dt_mmi_manual_single_speaker_top_title, TWO_SPEAKER_SEQUENCE);
    }

    /**
     * Stores an unnumbered title; any existing template with the same key is replaced.
     */
    private void addSingleSpeakBean(String speakerStr, int speakerTipResId, String speakerSequence) {
        String tipTitle = getString(speakerTipResId);
        mSpeakerMaps.put(speakerStr, new SpeakerBean(tipTitle, speakerSequence));
    }

    /**
     * Formats the title resource with the locale-formatted suffix argument.
     */
    private void addMultipleSpeakBean(
            String speakerStr, int speakerTipResId, String speakerSequence, String speakerDisplayNameSuffix) {
        String tipTitle = getString(speakerTipResId, speakerDisplayNameSuffix);
        mSpeakerMaps.put(speakerStr, new SpeakerBean(tipTitle, speakerSequence));
    }

    /**
     * Besides answering, this marks that onPause must not restore mode and volume, because this
     * run never changed them.
     */
    private boolean isPhonyInUsing() {
        if (mAudioManager != null && mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
            // 在检测异常退出时，不应该去重置
            mIsNeedResetParam = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * DDT runs save per-speaker faults, and other runs save one aggregate fault.
     */
    @Override
    protected void saveDdtResultSaver() {
        if (isTestFromDdt()) {
            // 保存检测结果
            saveSideDetectionResult();
        } else {
            // 保存检测结果
            saveSelfDetectionResult();
        }
    }

    /**
     * A run that ended in state -1 is saved as not detected. Otherwise, every speaker with result
     * 3, 4 or 6 marks the item failed and adds its own fault and advice ids, and the item is
     * marked 0 only if none failed and the list is not empty.
     */
    private void saveSideDetectionResult() {
        if (mState == -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("speaker", SPEAKER_UNDETECT);
            return;
        }
        // 避免主动传入null
        if (NullUtil.isNull(mSpeakerList)) {
            return;
        }
        for (SpeakerBean bean : mSpeakerList) {
            if (bean.getDetectResult() == RESULT_TOO_LOW_VOICE || bean.getDetectResult() == RESULT_NO_VOICE
                    || bean.getDetectResult() == RESULT_NOISE) {
                // 顶部或两个扬声器时，只要有一个发生异常，整个测试项就判为异常
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("speaker", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(
                                "speaker",
                                bean.getFaultId(),
                                bean.getAdviceId(),
                                1);
                mIsSuccessResult = false;
            }
        }
        int speakerCount = mSpeakerList.size();
        if (mIsSuccessResult && speakerCount > 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("speaker", 0);
        }
    }

    /**
     * Only a failing aggregate code writes anything: the item is marked failed with one fixed
     * fault and advice pair. A normal aggregate just logs a warning.
     */
    private void saveSelfDetectionResult() {
        int detectResult = getSelfDetectionResult();
        switch (detectResult) {
            case RESULT_TOO_LOW_VOICE:
            case RESULT_NO_VOICE:
            case RESULT_NOISE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("speaker", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("speaker", "816001003", "516001003", 1);
                break;
            default:
                Log.w(TAG, "quick detect result error: " + detectResult);
                break;
        }
    }

    /**
     * Folds speaker results in list order. A 4 is always taken, a 3 always overrides, and a 6 is
     * taken unless the current code is 4. So [4, 6] gives 4, [4, 3] gives 3 and [3, 6] gives 6. An
     * empty list falls back to mCurrentResult.
     */
    private int getSelfDetectionResult() {
        if (mSpeakerList == null || mSpeakerList.isEmpty()) {
            return mCurrentResult;
        }
        int resultCode = RESULT_NORMAL;
        for (SpeakerBean speakerBean : mSpeakerList) {
            if (speakerBean.getDetectResult() == RESULT_TOO_LOW_VOICE && resultCode != RESULT_NO_VOICE) {
                resultCode = RESULT_TOO_LOW_VOICE;
                continue;
            }
            if (speakerBean.getDetectResult() == RESULT_NO_VOICE) {
                resultCode = RESULT_NO_VOICE;
                continue;
            }

            if (speakerBean.getDetectResult() == RESULT_NOISE) {
                resultCode = RESULT_NOISE;
                continue;
            }
            Log.i(TAG, "ignore result: " + speakerBean.getDetectResult());
        }
        return resultCode;
    }

    @Override
    protected void changeToReadyViewImp() {
        changeDetectionReadyView();
    }

    /**
     * Rebuilds the ready screen: it hides the result detail text, the circle frame and every
     * existing child of rl_img_frame, then adds a new SpeakerAutoDetectView on each call.
     */
    private void changeDetectionReadyView() {
        showNoticeTextView();
        View viewResultText = findViewById(R.id.result_detail_text);
        if (viewResultText != null) {
            if (viewResultText.getVisibility() == View.VISIBLE) {
                viewResultText.setVisibility(View.GONE);
            }
        }

        mCircleFrame.setVisibility(View.GONE);
        RelativeLayout layoutImageFrame = (RelativeLayout) findViewById(R.id.rl_img_frame);
        int layoutImageFrameChildren = layoutImageFrame.getChildCount();
        for (int i = 0; i < layoutImageFrameChildren; i++) {
            View viewChild = layoutImageFrame.getChildAt(i);
            viewChild.setVisibility(View.GONE);
        }
        mSpeakAnimationView = new SpeakerAutoDetectView(this);
        layoutImageFrame.addView(mSpeakAnimationView);
        // In an auto-started quick intelligent run on first resume, the current speaker's
        // continuous animation is shown instead; with no valid index, it returns leaving only the
        // blank new view.
        if (isQuickIntelligentDetection() && mIsFirstResume && !isStartFromSupportService()) {
            if (mCurrentDetectIndex >= mSpeakerList.size() || mCurrentDetectIndex == DEFAULT_DETECT_INDEX) {
                return;
            }
            mSpeakAnimationView.setSpeakerCurrentAnimation(mCurrentDetectIndex, mSpeakCount);
            mSpeakAnimationView.startSustainablyAnimation();
            return;
        }
        mSpeakAnimationView.setSpeakerCurrentAnimation(DEFAULT_SPEAKER_INDEX, DEFAULT_SPEAKER_COUNT);
        // Chained one-shot waves play one per speaker. For example, with four speakers and a
        // bottom speaker, the order is bottom, top, bottom, top; with two it is first wave then
        // top, and with one it is a single wave.
        AutoDetectView.AnimationListener animat3 = () -> {
            if (mSpeakCount > THREE_SPEAKER_COUNT) {
                mSpeakAnimationView.startOneTimeAnimation(TOP_WAVE_ANIMATION, null);
            }
        };
        AutoDetectView.AnimationListener animat2 = () -> {
            if (mSpeakCount > TWO_SPEAKER_COUNT) {
                mSpeakAnimationView.startOneTimeAnimation(BOTTOM_WAVE_ANIMATION, animat3);
            }
        };
        int isTopSpeaker = Utils.isTopSpeaker() ? TOP_WAVE_ANIMATION : BOTTOM_WAVE_ANIMATION;
        mSpeakAnimationView.startOneTimeAnimation(isTopSpeaker, () -> {
            if (mSpeakCount > ONE_SPEAKER_COUNT) {
                mSpeakAnimationView.startOneTimeAnimation(TOP_WAVE_ANIMATION, animat2);
            }
        });

        // Ready-screen tip and start button.
        setText(R.string.dt_mmi_manual_speaker_start_detect_tip, 0);
        mTitleTextView.setGravity(Gravity.CENTER);
        setHorizontalButton(0, 0, 0, 0, R.string.start_check);
        setBottomArea(1);
        mTouchNotice.setVisibility(View.GONE);
    }

    private void showNoticeTextView() {
        mNoticeTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setGravity(Gravity.CENTER);
        mNoticeTextView.setText(R.string.dt_mmi_manual_speaker_notice);
    }

    @Override
    protected void changeToDetectingViewImp() {
        // Each detecting phase moves to the next speaker, from -1 to 0 on the first call; past the
        // end, the view is left unchanged.
        mCurrentDetectIndex = mCurrentDetectIndex + 1;
        if (mCurrentDetectIndex >= mSpeakerList.size() || mCurrentDetectIndex == DEFAULT_DETECT_INDEX) {
            return;
        }
        mSpeakerBean = mSpeakerList.get(mCurrentDetectIndex);
        if (NullUtil.isNull(mSpeakerBean)) {
            return;
        }

        // 显示当前检测扬声器的提示
        String displayStr = getSpeakerDisplayTitle(mSpeakerBean.getSpeakerStr());
        mTitleTextView.setGravity(Gravity.CENTER);
        setText(mTitleTextView, displayStr);
        showNoticeTextView();
        setBottomArea(0);
        // Bottom area 0 shows at once and switches to area 2 after 2000 ms; the switch is posted
        // on the handler and is dropped by stopDetect.
        mSpeakerTestHandler.postDelayed(() -> setBottomArea(2), 2000);

        mSpeakAnimationView.setSpeakerCurrentAnimation(mCurrentDetectIndex, mSpeakCount);
        mSpeakAnimationView.startSustainablyAnimation();
    }

    /**
     * Maps the key pairs to top or bottom wording, swapped on a tablet as in initDoubleSpeakerMap.
     * Unknown keys, including "speaker", use the single top or bottom tip depending on
     * Utils.isTopSpeaker.
     */
    private String getSpeakerDisplayTitle(String speakerName) {
        int speakerTip = R.string.dt_mmi_manual_speaker_bottom_title_tip;
        Log.i(TAG, "getSpeakerDisplayTitle speaker =" + speakerName);
        switch (speakerName) {
            case MAIN_LEFT_SPEAKER:
            case LEFT_SPEAKER:
                return PlatformUtils.isTablet()
                        ? getTopDisplayTitle()
                        : getBottomDisplayTitle();
            case MAIN_RIGHT_SPEAKER:
            case RIGHT_SPEAKER:
                return PlatformUtils.isTablet()
                        ? getBottomDisplayTitle()
                        : getTopDisplayTitle();
            case SEC_LEFT_SPEAKER:
            case SUB_LEFT_SPEAKER:
                return PlatformUtils.isTablet()
                        ? getTop2DisplayTitle()
                        : getBottom2DisplayTitle();
            case SEC_RIGHT_SPEAKER:
            case SUB_RIGHT_SPEAKER:
                return PlatformUtils.isTablet()
                        ? getBottom2DisplayTitle()
                        : getTop2DisplayTitle();
            default:
                return Utils.isTopSpeaker()
                        ? getString(R.string.dt_mmi_manual_speaker_top_title_tip)
                        : getString(speakerTip);
        }
    }

    /**
     * With exactly two reply fields it returns the plain bottom tip, and otherwise the numbered
     * tip with suffix one.
     */
    private String getBottomDisplayTitle() {
        return isDoubleSpeaker()
                ? getString(R.string.dt_mmi_manual_speaker_bottom_title_tip)
                : getString(R.string.dt_mmi_manual_speaker_bottom_title_tip_1, mSpeakerDisplayNameSuffixOne);
    }

    private String getTopDisplayTitle() {
        return isDoubleSpeaker()
                ? getString(R.string.dt_mmi_manual_speaker_top_title_tip)
                : getString(R.string.dt_mmi_manual_speaker_top_title_tip_1, mSpeakerDisplayNameSuffixOne);
    }

    /**
     * In the two-field case, the second-bottom and second-top helpers return the opposite plain
     * tip, and otherwise the numbered tip with suffix two.
     */
    private String getBottom2DisplayTitle() {
        return isDoubleSpeaker()
                ? getString(R.string.dt_mmi_manual_speaker_top_title_tip)
                : getString(R.string.dt_mmi_manual_speaker_bottom_title_tip_1, mSpeakerDisplayNameSuffixTwo);
    }

    private String getTop2DisplayTitle() {
        return isDoubleSpeaker()
                ? getString(R.string.dt_mmi_manual_speaker_bottom_title_tip)
                : getString(R.string.dt_mmi_manual_speaker_top_title_tip_1, mSpeakerDisplayNameSuffixTwo);
    }

    /**
     * Based on the reply field count, not on how many beans matched.
     */
    private boolean isDoubleSpeaker() {
        return mSpeakCount == TWO_SPEAKER_COUNT;
    }

    /**
     * Quick and DDT runs show no success screen. Self detection shows the result in the animation
     * view and hides mResultText, and other runs show the no-problem image; both offer retry.
     */
    @Override
    protected void changeToDetectSuccImp() {
        // 快速检测或DDT检测时不展示结果界面
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            return;
        }
        if (isSelfDetect()) {
            mSpeakAnimationView.displayResult(0, getString(R.string.dt_mmi_manual_finish_normal));
            mResultText.setVisibility(View.GONE);
            setBottomArea(1);
            setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
            setText(0, R.string.dt_mmi_remarks);
            setImageRes(R.drawable.dt_ic_noproplem);
            return;
        }
        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(1);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
        setText(0, R.string.dt_mmi_remarks);
    }

    /**
     * Quick and DDT runs only change the result text. Self detection also lists every speaker's
     * result through getDisplayResult and offers retry and more services.
     */
    @Override
    protected void changeToDetectFailImp() {
        // 快速检测或DDT检测时只更新结果文字
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            mResultText.setText(R.string.dt_mmi_manual_finish_faulty);
            return;
        }
        if (isSelfDetect()) {
            mSpeakAnimationView.displayResult(1, getString(R.string.dt_mmi_manual_finish_faulty));
            mResultText.setVisibility(View.GONE);
            setText((TextView) findViewById(R.id.result_detail_text), getDisplayResult());
            mCircleFrame.setVisibility(View.GONE);
            setBottomArea(1);
            setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
            setAdvice(String.format(getString(R.string.dt_mmi_fail), 1, 2));
            return;
        }
        setImageRes(R.drawable.dt_ic_caveat);
        setBottomArea(1);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
        setText(0, R.string.dt_mmi_remarks);
        setAdvice(String.format(getString(R.string.dt_mmi_fail), 1, 2));
    }

    /**
     * Builds one line per speaker from its title and the label that mResultStrings holds for its
     * result code, each followed by the platform line separator.
     */
    private String getDisplayResult() {
        if (NullUtil.isNull(mSpeakerList)) {
            return EMPTY_STRING;
        }
        StringBuilder displayBuilder = new StringBuilder(RESULT_STRING_BUILD_CAPACITY);
        for (SpeakerBean bean : mSpeakerList) {
            String result = getString(R.string.dt_mmi_manual_common_colons, bean.getSpeakerName(),
                    getString(mResultStrings.get(bean.getDetectResult())));
            displayBuilder.append(result);
            displayBuilder.append(System.lineSeparator());
        }
        return displayBuilder.toString();
    }

    @Override
    protected void initDdtResultSaver() {
        Log.i(TAG, "initDdtResultSaver");
    }

    /**
     * Stops any earlier recording and, when this flag requires it, starts one named after the
     * current index; playback follows 200 ms later through the handler and checks the audio mode
     * first.
     */
    @Override
    protected void startDetect() {
        stopRecording();
        if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
            RecordHelper.getInstance().start(RecordHelper.getSpeakerRecordFileName(mCurrentDetectIndex));
        }
        mIsStartDetect = true;
        mSpeakerTestHandler.postDelayed(() -> startDetectInner(), 200);
    }

    /**
     * Cancels every pending handler task (start, play and bottom-area switch) after stopping the
     * player and recording. The start flag is kept when the flow auto-starts.
     */
    @Override
    protected void stopDetect() {
        stopPlayAudio();
        if (!isStartImmediately()) {
            resetStartDetectValue();
        }
        stopRecording();
        if (mSpeakerTestHandler != null) {
            mSpeakerTestHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs after super.onDestroy, so the player, recording and pending tasks are stopped even
        // if nothing paused them.
        super.onDestroy();
        stopDetect();
    }

    private void stopRecording() {
        if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
            Log.i(TAG, "stopRecording");
            RecordHelper.getInstance().stopRecord();
        }
    }

    private void resetStartDetectValue() {
        // 重置开始检测标志
        mIsStartDetect = false;
    }

    @Override
    protected int getActionBarTitle() {
        return isQuickIntelligentDetection()
                ? R.string.quick_intelligent_detection_title
                : R.string.dt_mmi_manual_title_speaker;
    }

    /**
     * Restores mode and volume unless isPhonyInUsing blocked it, then blocks this thread for 300
     * ms before turning test routing off and abandoning focus.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayAudio();

        // 恢复检测前的音频模式和音量
        if (mIsNeedResetParam) {
            setAudioMode(mPreMode);
            setAudioVolume(mPreMediaVolume);
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        resetAudioManager();
    }

    /**
     * Sends "mmi_test=off" to end the routing that playAudio enabled, and abandons the same
     * listener's focus.
     */
    private void resetAudioManager() {
        if (mAudioManager != null) {
            Log.i(TAG, "reset spk audio parameter");
            mAudioManager.setParameters("mmi_test=off");
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        } else {
            Log.w(TAG, "reset audio parameter fail");
        }
    }

    /**
     * Outside DDT, leaving a started run asks for confirmation first and consumes the menu event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isTestFromDdt() && mIsStartDetect) {
            mBackAlertDialog = createBackTipDialog(this);
            mBackAlertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 重写返回键事件
     *
     * @param keyCode int
     * @param event KeyEvent
     * @return onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key gets the same confirmation as the menu item under the same conditions.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isTestFromDdt() && mIsStartDetect) {
            mBackAlertDialog = createBackTipDialog(this);
            mBackAlertDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private AlertDialog createBackTipDialog(Context context) {
        // The message names the speaker at the current index. Continue only closes the dialog,
        // quit runs selectCancelDetect, and the dialog cannot be dismissed by touch or by back.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(getCancelTipContent(mCurrentDetectIndex))
                .setPositiveButton(getString(R.string.dt_mmi_manual_touch_button_continue), (dialog, which) -> {})
                .setNegativeButton(getString(R.string.dt_mmi_manual_touch_button_quit), (dialog, which) -> {
                    Log.i(TAG, "cancel detect");
                    selectCancelDetect();
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Maps the aggregate state to the value handed back. 2 gives 2; 3 saves the self-detection
     * result and gives 3; 10 gives 4 except in quick intelligent detection, where it stays -1;
     * anything else gives -1.
     */
    private void selectCancelDetect() {
        int allItemState = getAllItemState();
        int result = -1;
        switch (allItemState) {
            case 2:
                result = 2;
                break;
            case 3:
                saveSelfDetectionResult();
                result = 3;
                break;
            case 10:
                if (!isQuickIntelligentDetection()) {
                    result = 4;
                }
                break;
            default:
                break;
        }
        Log.i(TAG, "selectCancelDetect: " + allItemState + " " + result);
        // The remaining count is forced to 1 before the result is handed back and the activity
        // finishes.
        mRemainderCount = 1;
        setResultForBack(result);
        finish();
    }

    /**
     * Scans from the last bean back to the first: any state 3 returns 3 at once, all beans in
     * state 2 give 2, and otherwise the first bean decides. For example, [2, 2, 0] gives 10 and
     * [0, 0, 0] gives -1; an empty list gives -1.
     */
    private int getAllItemState() {
        int passCount = 0;
        int result = -1;
        for (int listIndex = mSpeakerList.size() - 1; listIndex >= 0; listIndex--) {
            SpeakerBean bean = mSpeakerList.get(listIndex);
            if (NullUtil.isNull(bean)) {
                continue;
            }
            int state = bean.getSpeakerState();
            if (state == 3) {
                return 3;
            }
            if (state == 2) {
                ++passCount;
                if (passCount == mSpeakerList.size()) {
                    result = 2;
                }
            } else if (listIndex == 0 && state == 0) {
                result = -1;
            } else {
                result = 10;
            }
        }
        return result;
    }

    /**
     * Empty text when no speaker is selected; otherwise it records the bean in mSpeakerBean and
     * words the tip by its key.
     */
    private String getCancelTipContent(int listIndex) {
        if (listIndex >= mSpeakerList.size() || listIndex == DEFAULT_DETECT_INDEX) {
            return EMPTY_STRING;
        }
        mSpeakerBean = mSpeakerList.get(listIndex);
        if (NullUtil.isNull(mSpeakerBean)) {
            return EMPTY_STRING;
        }
        return getCancelTipContent(mSpeakerBean.getSpeakerStr());
    }

    /**
     * Uses the same key-to-position mapping and tablet swap as getSpeakerDisplayTitle, with
     * exit-tip resources.
     */
    private String getCancelTipContent(String speakerStr) {
        int speakerTip = R.string.dt_mmi_manual_bottom_speaker_undone_exit_tip;
        switch (speakerStr) {
            case MAIN_LEFT_SPEAKER:
            case LEFT_SPEAKER:
                return PlatformUtils.isTablet()
                        ? getTopDialogContent()
                        : getBottomDialogContent();
            case MAIN_RIGHT_SPEAKER:
            case RIGHT_SPEAKER:
                return PlatformUtils.isTablet()
                        ? getBottomDialogContent()
                        : getTopDialogContent();
            case SEC_LEFT_SPEAKER:
            case SUB_LEFT_SPEAKER:
                return PlatformUtils.isTablet()
                        ? getTop2DialogContent()
                        : getBottom2DialogContent();
            case SEC_RIGHT_SPEAKER:
            case SUB_RIGHT_SPEAKER:
                return PlatformUtils.isTablet()
                        ? getBottom2DialogContent()
                        : getTop2DialogContent();
            default:
                return Utils.isTopSpeaker()
                        ? getString(R.string.dt_mmi_manual_top_speaker_undone_exit_tip)
                        : getString(speakerTip);
        }
    }

    /**
     * Same two-field rule as the display titles: the plain tip for two fields, and otherwise the
     * numbered tip.
     */
    private String getBottomDialogContent() {
        return isDoubleSpeaker()
                ? getString(R.string.dt_mmi_manual_bottom_speaker_undone_exit_tip)
                : getString(R.string.dt_mmi_manual_bottom_speaker_undone_exit_tip_1, mSpeakerDisplayNameSuffixOne);
    }

    private String getTopDialogContent() {
        return isDoubleSpeaker()
                ? getString(R.string.dt_mmi_manual_top_speaker_undone_exit_tip)
                : getString(R.string.dt_mmi_manual_top_speaker_undone_exit_tip_1, mSpeakerDisplayNameSuffixOne);
    }

    /**
     * In the two-field case, the second-position helpers return the opposite plain exit tip, and
     * otherwise the numbered tip with suffix two.
     */
    private String getBottom2DialogContent() {
        return isDoubleSpeaker()
                ? getString(R.string.dt_mmi_manual_top_speaker_undone_exit_tip)
                : getString(R.string.dt_mmi_manual_bottom_speaker_undone_exit_tip_1, mSpeakerDisplayNameSuffixTwo);
    }

    private String getTop2DialogContent() {
        return isDoubleSpeaker()
                ? getString(R.string.dt_mmi_manual_bottom_speaker_undone_exit_tip)
                : getString(R.string.dt_mmi_manual_top_speaker_undone_exit_tip_1, mSpeakerDisplayNameSuffixTwo);
    }
}

/*
 * Runs the earpiece (receiver) listening test. initData saves the voice-call volume and audio mode
 * and takes transient audio focus. getDetectItemList then builds a one-item list, or ends the test
 * early when there is no audio manager, no receiver, a non-normal audio mode, or a side-detect
 * switch that is off. startDetect stops any recording and, 200 ms later, routes output to the
 * receiver, sets communication mode at maximum voice-call volume and loops a language-specific
 * clip. The user's verdict in mCurrentResult is written to the result saver; onPause puts the
 * volume back, and the mode and speakerphone too unless a call was detected.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RawRes;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.ReceiverView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * receiver interaction detection fragment
 *
 */
public class ReceiverFragment extends CommonStyleBaseFragment {
    private static final String TAG = "ReceiverFragment";

    // detect list size
    private static final int LIST_SIZE = 10;

    // detect item: receiver
    private static final int DETECT_ITEM_RECEIVER = 11;

    // normal
    private static final int NORMAL = 0;

    // No voice fault
    private static final int NO_VOICE = 1;

    // low voice fault
    private static final int LOW_VOICE = 2;

    // noise fault
    private static final int NOISE = 3;

    // force set a detect item fail
    private static final int FORCE_FAIL = 4;

    /**
     * Created in startPlay and released and set to null in stopPlay, so a non-null value means a
     * clip is playing.
     */
    private MediaPlayer mPlayer;

    // voice call volume before detection
    private int mPreMediaVolume;

    // index of the receiver detection item, used for the recording file name
    private int mReceiverDetectionIndex = 0;

    /**
     * Rebuilt on each getDetectItemList call and holds at most DETECT_ITEM_RECEIVER. The current
     * item is size minus mRemainderCount: size 1 with remainder 1 gives index 0, and remainder 0
     * gives 1, which is out of range.
     */
    private ArrayList<Integer> mDetectItemList;

    private ReceiverView mReceiverView;

    private AudioManager mAudioManager; // audio manager

    private int mPreMode; // Original audio mode

    /**
     * Captured in startDetectInner before startPlay forces the speaker off, so onPause restores
     * the user's setting; it stays false if detection never started.
     */
    private boolean isSpeakOn; // original loudspeaker switch

    // Whether onPause() should restore the original audio mode and loudspeaker switch.
    // Set to false when the phone is already in use.
    private boolean mIsNeedResetParam = true;

    /**
     * Every focus change is logged, but only a permanent AUDIOFOCUS_LOSS marks the test undetected
     * (-1); transient losses leave playback running.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = (focusChange) -> {
        Log.i(TAG, "lost audio focus" + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            setState(-1);
        }
    };
    /**
     * stopDetect clears every pending post on this handler, so a delayed startDetectInner cannot
     * run after the test is stopped.
     */
    private Handler mReceiverTestHandler = new Handler();

    @Override
    protected DetectView getDetectView() {
        mReceiverView = new ReceiverView(mContext);
        return mReceiverView;
    }

    @Override
    protected void initData() {
        setModule("receiver");
        // support quick intelligent detection
        if (DetectHelper.isQuickIntelligentDetection()) {
            // In quick intelligent detection the result goes under telephone_receiver and the
            // result page is hidden.
            setModule("telephone_receiver");
            setIsShowResult(false);
        }
        Object audioService = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioService instanceof AudioManager) {
            mAudioManager = (AudioManager) audioService;
        }
        // These values are read before anything is changed, so onPause can restore them. Without
        // an audio manager they stay 0.
        if (!NullUtil.isNull(mAudioManager)) {
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mPreMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            mPreMode = mAudioManager.getMode();
            Log.i(TAG, "initial data,vol:" + mPreMediaVolume + ",mode:" + mPreMode);
        }
        super.initData();
    }

    @Override
    protected int getDetectItemList() {
        mDetectItemList = new ArrayList<>(LIST_SIZE);
        // Without an audio manager the test cannot play, so a no-voice fault is stored at once,
        // state 3 is set and the list stays empty.
        if (mAudioManager == null) {
            setNoVoiceFault();
            setState(3);
            return 0;
        }
        if (!AudioUtils.isReceiverExists()) {
            Log.i(TAG, "no receiver");
            errorExit();
            return 0;
        }
        // isPhonyInUsing also clears mIsNeedResetParam, so onPause will not touch the mode or
        // speaker of the ongoing call.
        if (isPhonyInUsing()) {
            Toast.makeText(mContext, R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
            errorExit();
            return 0;
        }
        // In side detection the test runs only when the MMIReceiverTestSwitch parameter is ok;
        // otherwise state 3 is set and no items are returned.
        if (isSideDetect()) {
            boolean isAuto = ParametersUtils.isItemValueOk("MMIReceiverTestSwitch");
            if (!isAuto) {
                Log.i(TAG, "detected in auto audio test");
                setState(3);
                return 0;
            }
        }
        mDetectItemList.add(DETECT_ITEM_RECEIVER);
        return mDetectItemList.size();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPhonyInUsing()) {
            setState(-1);
        }
    }

    @Override
    protected void startDetect() {
        // Any earlier recording is stopped before a new one may start, and playback begins 200 ms
        // later.
        stopRecording();
        mReceiverTestHandler.postDelayed(() -> startDetectInner(), 200L);
    }

    private void startDetectInner() {
        stopPlay();
        if (NullUtil.isNull(mDetectItemList)) {
            return;
        }
        int index = mDetectItemList.size() - mRemainderCount;
        if (index >= mDetectItemList.size() || index < 0) {
            Log.e(TAG, "detect index is out of bounds");
            return;
        }
        mReceiverDetectionIndex = index;
        int currentDetectItem = mDetectItemList.get(index);
        // Saved before startPlay turns the speaker off.
        if (mAudioManager != null) {
            isSpeakOn = mAudioManager.isSpeakerphoneOn();
        }
        if (currentDetectItem == DETECT_ITEM_RECEIVER) {
            if (mAudioManager != null) {
                // Turns the test mode on with the receiver as output; resetAudioParameter turns it
                // off again.
                mAudioManager.setParameters("mmi_test=on;output_device=receiver");
            }
            int audioFile = getAudioFile();
            startPlay(audioFile);
        } else {
            Log.i(TAG, "currentDetectItem : " + currentDetectItem);
        }
    }

    private void startPlay(@RawRes int audioFile) {
        if (mAudioManager == null) {
            return;
        }
        Log.i(TAG, "Enter into startPlay");
        AssetFileDescriptor inputStream = null;
        // Speaker off plus MODE_IN_COMMUNICATION makes the STREAM_VOICE_CALL clip come out of the
        // earpiece rather than the loudspeaker.
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // This guard runs after the mode is already changed. If the remaining count is out of
        // range it returns before the volume is set or the player is created.
        if (NullUtil.isNull(mDetectItemList) || mRemainderCount <= 0
                || mRemainderCount > mDetectItemList.size()) {
            return;
        }
        setAudioVolume(max);
        Log.i(TAG, "Mode:" + mAudioManager.getMode() + " Vol:"
                + mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            inputStream = getResources().openRawResourceFd(audioFile);
            mPlayer.setDataSource(inputStream.getFileDescriptor(), inputStream.getStartOffset(),
                    inputStream.getLength());
            // Loops until stopPlay; the user must judge the sound and set the result.
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
            if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
                // The recording file name depends on the item index set in startDetectInner.
                RecordHelper.getInstance().start(RecordHelper.getReceiverRecordFileName(
                        mReceiverDetectionIndex));
            }
        } catch (IllegalArgumentException e) {
            // On failure mPlayer is set to null, so stopPlay has nothing to stop. The descriptor
            // is closed in finally on every path.
            mPlayer = null;
        } catch (IOException e) {
            mPlayer = null;
            Log.e(TAG, "inputStream error");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "inputStream close fail");
                }
            }
        }
    }

    /**
     * Does nothing when no player exists, so onPause, stopDetect and startDetectInner can all call
     * it.
     */
    private void stopPlay() {
        Log.i(TAG, "ReceiverActivity stopPlay");
        if (mPlayer == null) {
            return;
        }
        mPlayer.setLooping(false);
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    /**
     * In normal mode the language comes from the langCode preference, falling back to the system
     * locale when it is empty. Side detection always uses the locale. Only "zh" selects the
     * Chinese clip; "en", "fr" or an empty string give the English one.
     */
    private int getAudioFile() {
        String language;
        if (!isSideDetect()) {
            SharedPreferences sp = mContext.getSharedPreferences("languageConfig", 0);
            if (sp != null) {
                language = sp.getString("langCode", "");
                if (TextUtils.isEmpty(language)) {
                    language = Locale.getDefault().getLanguage();
                }
            } else {
                language = Locale.getDefault().getLanguage();
            }
        } else {
            language = Locale.getDefault().getLanguage();
        }
        if (!TextUtils.isEmpty(language) && "zh".equals(language)) {
            return R.raw.receiver_test_zh;
        } else {
            return R.raw.receiver_test_en;
        }
    }

    private void setAudioVolume(int volume) {
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    private void setAudioMode(int mode) {
        if (mAudioManager != null) {
            mAudioManager.setMode(mode);
        }
    }

    private void setSpeakerphoneOn(boolean isSpeakerOn) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(isSpeakerOn);
        }
    }

    /**
     * Turns test mode off and gives up the focus taken in initData and startPlay.
     */
    private void resetAudioParameter() {
        if (mAudioManager != null) {
            mAudioManager.setParameters("mmi_test=off");
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        } else {
            Log.w(TAG, "setAudioParameter fail");
        }
    }

    /**
     * Recomputes the current index the same way startDetectInner does. An out-of-range index
     * returns before onDetectFinish is called.
     */
    @Override
    protected void saveDdtResultSaver() {
        if (mDetectItemList != null && !mDetectItemList.isEmpty()) {
            int index = mDetectItemList.size() - mRemainderCount;
            if (index >= mDetectItemList.size() || index < 0) {
                Log.e(TAG, "detect index is out of bounds");
                return;
            }
            int itemDetect = mDetectItemList.get(index);
            if (itemDetect == DETECT_ITEM_RECEIVER) {
                saveCasedResult("receiver");
            }
        }
        onDetectFinish();
    }

    /**
     * NORMAL stores a pass unless getTimesOfFailItem returns -3. NO_VOICE, LOW_VOICE and NOISE
     * store fault advice, a fail and a ModuleInfo status. FORCE_FAIL stores advice and a fail
     * only. -1 (undetected) stores just a fail.
     */
    private void saveCasedResult(String moduleName) {
        if (mCurrentResult == NORMAL) {
            if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .getTimesOfFailItem(moduleName) != -3) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(moduleName, 0);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId(moduleName, "816002007", 0);
            }
        } else if (mCurrentResult == NO_VOICE) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(moduleName,
                    "816002003", "516002003", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    moduleName, 1);
            mFaultCode = "816002002";
            ModuleInfo.save(new ModuleInfo(null, moduleName, "HW_FAIL"));
        } else if (mCurrentResult == LOW_VOICE) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(moduleName,
                    "816002002", "516002002", 1);
            mFaultCode = "816002002";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    moduleName, 1);
            ModuleInfo.save(new ModuleInfo(null, moduleName, "HW_LOW_VOICE"));
        } else if (mCurrentResult == NOISE) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(moduleName,
                    "816002001", "516002001", 1);
            mFaultCode = "816002002";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    moduleName, 1);
            ModuleInfo.save(new ModuleInfo(null, moduleName, "HW_NOISE"));
        } else if (mCurrentResult == FORCE_FAIL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(moduleName,
                    "816002009", "516002009", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    moduleName, 1);
        } else if (mCurrentResult == -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    moduleName, 1);
        } else {
            Log.i(TAG, "currentResult : nothing be cased !");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
        // The volume is always restored. Mode and speaker are restored only when no call was
        // detected.
        setAudioVolume(mPreMediaVolume);
        if (mIsNeedResetParam) {
            Log.i(TAG, "onPause: reset mPreMode = " + mPreMode
                + ", SpeakerphoneOn = " + isSpeakOn);
            setAudioMode(mPreMode);
            setSpeakerphoneOn(isSpeakOn);
        }
        // Runs even when a call is active, so test mode and audio focus are always released.
        resetAudioParameter();
    }

    @Override
    protected void stopDetect() {
        // Cancels a startDetectInner that is still waiting for its 200 ms delay.
        mReceiverTestHandler.removeCallbacksAndMessages(null);
        stopPlay();
        stopRecording();
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecording();
    }

    private void stopRecording() {
        if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
            RecordHelper.getInstance().stopRecord();
        }
    }

    /**
     * Any mode other than MODE_NORMAL counts as in use. It also clears mIsNeedResetParam for the
     * rest of this fragment's life.
     */
    private boolean isPhonyInUsing() {
        boolean isNeedCancel = false;
        if (mAudioManager != null && mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
            isNeedCancel = true;
            mIsNeedResetParam = false;
        }
        return isNeedCancel;
    }

    /**
     * Marks the test undetected. Outside quick intelligent detection it also finishes the host
     * activity if it is still alive.
     */
    private void errorExit() {
        setState(-1);
        if (!DetectHelper.isQuickIntelligentDetection()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    /**
     * Stores the same no-voice outcome that saveCasedResult writes for NO_VOICE, for the case
     * where playback is impossible.
     */
    private void setNoVoiceFault() {
        mCurrentResult = NO_VOICE;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("receiver",
                "816002003", "516002003", 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "receiver", 1);
        mFaultCode = "816002003";
        ModuleInfo.save(new ModuleInfo(null, "receiver", "HW_FAIL"));
    }
}

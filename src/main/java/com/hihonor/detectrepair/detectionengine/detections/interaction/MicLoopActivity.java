/*
 * Runs the microphone loop test. Each selected mic is recorded into a temporary AMR file and the
 * recording is then played back so the user can judge it. getDetectItemList builds mNeedTestList
 * as MicBean items, in the order 0, 2, 1, 3 by mic type. The onStateChanged switch then drives
 * each item through recording (state 4), playback (1), pause (5), pass (2) and fail (3), using the
 * shared mCurrentDetectIndex, mCurrentMicId and mRecordStartTime. In auto-play mode, startRecord
 * runs first and playAudioSource second, because startRecord's stopDetect releases the prompt
 * player. Results go to DetectResultSaver per mic module, or as one micro_phone fault in quick
 * intelligent detection.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.mic.BsdCheck;
import com.hihonor.detectrepair.detectionengine.detections.interaction.mic.MicAutoDetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.mic.MicBean;
import com.hihonor.detectrepair.detectionengine.detections.interaction.speaker.FaultBean;
import com.hihonor.detectrepair.detectionengine.view.AutoDetectView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.android.media.AudioSystemEx;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * mic func test
 *
 */
public class MicLoopActivity extends CommonStyleBaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "MicLoopActivity";

    /**
     * Subdirectory of external storage that holds the temporary recordings.
     * createRecordingDirectory creates it, and clearTemp empties and deletes it.
     */
    private static final String SAMPLE_FILE_DIR = "MMIRecordings";

    private static final String AUDIO_SYSTEM_CLASS_NAME = "android.media.AudioSystem";

    private static final String FIELD_FORCE_SPEAKER = "FORCE_SPEAKER";

    private static final String SET_FORCE_USE_CLS_NAME = "setForceUse";

    /**
     * Device mic-count thresholds. Each one gates whether the next mic type is added to the test
     * list and which display string or tip variant is chosen.
     */
    private static final int MIC_NUM_TOW = 2;

    private static final int MIC_NUM_THREE = 3;

    private static final int MIC_NUM_FOUR = 4;

    /**
     * Steps subtracted from the music stream maximum in playAudioSource while a bottom mic (id 0
     * or 1) is recorded in auto-play mode. The four-mic value applies when mMicNumber is at least
     * four.
     */
    private static final int MAIN_MIC_PLAY_SOURCE_REDUCE_VOL_NORMAL = 3;

    private static final int MAIN_MIC_PLAY_SOURCE_REDUCE_VOL_FOUR_MIC = 8;

    /**
     * Steps subtracted in setPlayMediaVolume for the same bottom-mic case. The four-mic value
     * again applies from four mics upward.
     */
    private static final int BOTTOM_MIC_PLAY_RECORD_REDUCE_VOL_NORMAL = 3;

    private static final int BOTTOM_MIC_PLAY_RECORD_REDUCE_VOL_FOUR_MIC = 5;

    /**
     * Volume used instead of the stream maximum when mCurrentMicId is 4, the mic id that
     * getSampleFilePrefix maps to the headset prefix.
     */
    private static final int MAX_VOLUME_NINE = 9;

    private static final int MIC_PLAY_RECORD_REDUCE_VOL_TWO = 2;

    private static final String FIELD_FOR_MEDIA = "FOR_MEDIA";
    /**
     * Sent by freeMicChannel when the chip reports the error-mic parameter as true and dual mic is
     * not enabled.
     */
    private static final String PARAMETER_FORCE_AUD_DEV = "force_auddev=fend";

    /**
     * Temp-file prefixes chosen by getSampleFilePrefix from mCurrentMicId, so each recording's
     * name shows which mic produced it.
     */
    private static final String PREFIX_MAIN_MIC = "MainMicRecord";

    private static final String PREFIX_SLAVE_MAIN = "SlaveMainMicRecord";

    private static final String PREFIX_AUXILIARY = "AuxiliaryMicRecord";

    private static final String PREFIX_SLAVE_AUXILIARY = "SlaveAuxiliaryMicRecord";

    private static final String PREFIX_HEADSET = "HeadsetMicRecord";

    private static final String AUDIO_MANAGER_NULL = "mAudioManager is null";

    private static final String RECORD_FILE_SUFFIX_AMR = ".amr";

    /**
     * Initial capacity for the item list, fault map and name array, matching the four mic types 0
     * to 3.
     */
    private static final int LIST_SIZE = 4;

    private static final int MIC_DISPLAY_NAME_SUFFIX_ONE = 1;

    private static final int MIC_DISPLAY_NAME_SUFFIX_TWO = 2;

    private static final int MIC_DISPLAY_NAME_SUFFIX_THREE = 3;

    private static final String LANGUAGE_ZH = "zh";
    /**
     * Saver module keys that setAllMicNoSoundFault marks as failed when no AudioManager could be
     * obtained.
     */
    private static final String[] ALL_MIC_MODULES = {"main_mic", "sub_mic", "main_mic_2", "sub_mic_2", "micro_phone"};

    private static final int NEED_TEST_SIZE_TOW = 2;

    private static final int STRING_INDEX_TOW = 2;

    private static final String EMPTY_STRING = "";

    /**
     * Sentinel meaning that no mic has been chosen yet. onClick and onItemClick test it before
     * picking a mic.
     */
    private static final int MIC_INDEX_DEFAULT_VALUE = -1;

    private static final int RESULT_STRING_BUILD_CAPACITY = 30;

    /**
     * Joins a result code and a mic type into a mFaultMap key; for example, RESULT_NO_VOICE and
     * mic 0 give "4#0".
     */
    private static final String MIC_DELIMITER = "#";

    /**
     * Result codes stored in MicBean and used as keys into mResultStrings by setResourceAlight.
     * RESULT_LOW_VOICE is treated like RESULT_TOO_LOW_VOICE when results are merged.
     */
    private static final int RESULT_NORMAL = 1;

    private static final int RESULT_LOW_VOICE = 2;

    private static final int RESULT_AUDIO_NOISE = 3;

    private static final int RESULT_TOO_LOW_VOICE = 6;

    private static final int RESULT_NO_VOICE = 4;

    /**
     * Static recorder slot. startRecord replaces it, and stopRecording stops, releases and nulls
     * it.
     */
    private static MediaRecorder sRecorder = null;

    /**
     * Product short names for which needSetParameter returns false, so the speaker output routing
     * parameter is skipped.
     */
    private final String[] mSpecialSingleSpeaker = {"ELZ", "TNA"};

    /**
     * Updates mIsHeadsetOn on headset plug events. It is registered in initTestParameter and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new HeadsetBroadcastReceiver();

    /**
     * Wired headset state. The receiver refreshes it, and so does each stopPlayback call;
     * isHeadsetStateNormal reads it.
     */
    private boolean mIsHeadsetOn = false;

    /**
     * stopTestItem returns early once this is true. onStateChangeToRecord also sets it, so after
     * any recording starts stopTestItem does no cleanup.
     */
    private boolean mIsShouldStopTest = false;

    private AudioManager mAudioManager = null;

    private MediaPlayer mPlayer = null;

    /**
     * Recording start time in milliseconds, or 0 when no recording is active. startRecord sets it
     * only after the recorder starts; stopRecording and startDetect clear it. It steers
     * onStateChanged case 1 and the animation chain.
     */
    private long mRecordStartTime;

    /**
     * Current temporary recording. deleteTempFile deletes it and nulls it before each new
     * recording.
     */
    private File mSampleFile = null;

    private File mSampleFileDirectory = null;

    // current test mic ID
    private int mCurrentMicId = MIC_INDEX_DEFAULT_VALUE;

    // current media volume
    private int mCurrentVolume = 0;

    /**
     * Non-cancelable headset warning. isHeadsetStateNormal rewrites its message depending on
     * whether a headset is required or forbidden.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * Quit-confirmation dialog, rebuilt on every back press or menu selection while an auto-play
     * test is running.
     */
    private AlertDialog mBackAlertDialog;

    // item list
    private ArrayList<MicBean> mNeedTestList = new ArrayList<>(LIST_SIZE);

    private IntentFilter mFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

    /**
     * Animated mic view. changeToSelfDetectionReadyView creates it, so auto-play view methods rely
     * on that having run first.
     */
    private MicAutoDetectView mMicAutoDetectView;

    /**
     * Maps "result#micType" keys to fault and advice ids for field detection. It is filled only
     * when isTestFromDdt is true.
     */
    private HashMap<String, FaultBean> mFaultMap = new HashMap<>(LIST_SIZE);

    /**
     * Plays the bundled voice prompt during auto-play recording. stopAudioSourcePlay releases it
     * and nulls it, so playAudioSource recreates it as needed.
     */
    private MediaPlayer mAutoPlayMediaPlayer;

    // mic number
    private int mMicNumber;

    /**
     * Field-detection display names keyed by mic type. Type 0 is absent, so lookups for it return
     * the default main-mic string.
     */
    private SparseArray<String> mFieldDetectMicNameArray;

    /**
     * Set by onItemClick. While true, a click on a different mic type than mCurrentMicId is
     * ignored.
     */
    private boolean mIsHasItemDetectDoing;

    /**
     * Index into mNeedTestList of the item being tested. In auto-play mode it starts at -1 so the
     * first advance lands on 0.
     */
    private int mCurrentDetectIndex;
    private boolean mIsReceiverIsRegister = false;
    /**
     * Only a permanent focus loss ends the test with setState(-1); transient losses are just
     * logged.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
            focusChange -> {
                Log.i(TAG, "lost audio focus" + focusChange);
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    setState(-1);
                }
            };

    @Override
    protected boolean isStartImmediately() {
        // Starts without waiting for the user only for auto-play quick intelligent detection that
        // was not launched from the support service.
        return isAutoPlayDetect() && isQuickIntelligentDetection() && !isStartFromSupportService();
    }

    @Override
    protected boolean isFinishImmediately() {
        // Manual-mode tests are finished immediately by the base class. Auto-play tests stay open.
        return !isAutoPlayDetect();
    }

    @Override
    protected void initExtra() {
        super.initExtra();
        if (!initTestParameter()) {
            Log.i(TAG, "init test parameter fail");
            if (mAudioManager == null) {
                setAllMicNoSoundFault();
                setState(3);
            } else {
                if (isStartFromSupportService()) {
                    setResultForBack(3);
                }
                setState(-1);
            }
            finish();
            return;
        }
        if (isTestFromDdt()) {
            initFieldDetectData();
            initFaultAndAdviceMap();
        }
        mCircleMoreItemFrame.setOnItemClickListener(this);
    }

    private void initFaultAndAdviceMap() {
        // key: detect result + delimiter + mic type
        mFaultMap.put(RESULT_NO_VOICE + MIC_DELIMITER + 0,
                new FaultBean("816003009", "516003009"));
        mFaultMap.put(RESULT_NO_VOICE + MIC_DELIMITER + 1,
                new FaultBean("816003013", "516003013"));
        mFaultMap.put(RESULT_NO_VOICE + MIC_DELIMITER + 2,
                new FaultBean("816003011", "516003011"));
        mFaultMap.put(RESULT_NO_VOICE + MIC_DELIMITER + 3,
                new FaultBean("816003015", "516003015"));

        mFaultMap.put(RESULT_TOO_LOW_VOICE + MIC_DELIMITER + 0,
                new FaultBean("816003008", "516003008"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MIC_DELIMITER + 1,
                new FaultBean("816003012", "516003012"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MIC_DELIMITER + 2,
                new FaultBean("816003010", "516003010"));
        mFaultMap.put(RESULT_TOO_LOW_VOICE + MIC_DELIMITER + 3,
                new FaultBean("816003014", "516003014"));

        mFaultMap.put(RESULT_AUDIO_NOISE + MIC_DELIMITER + 0,
                new FaultBean("816003017", "516003017"));
        mFaultMap.put(RESULT_AUDIO_NOISE + MIC_DELIMITER + 1,
                new FaultBean("816003019", "516003019"));
        mFaultMap.put(RESULT_AUDIO_NOISE + MIC_DELIMITER + 2,
                new FaultBean("816003018", "516003018"));
        mFaultMap.put(RESULT_AUDIO_NOISE + MIC_DELIMITER + 3,
                new FaultBean("816003020", "516003020"));
    }

    private void initFieldDetectData() {
        // Keys are mic types. Key 2 gets the sub-mic name, and keys 1 and 3 get the second main
        // and second sub mic names formatted with 2.
        mFieldDetectMicNameArray = new SparseArray<>(LIST_SIZE);
        mFieldDetectMicNameArray.put(MIC_NUM_TOW, getString(R.string.dt_mmi_sub_mic_test));
        mFieldDetectMicNameArray.put(MIC_DISPLAY_NAME_SUFFIX_ONE,
                getString(R.string.dt_mmi_main_mic2_test, MIC_DISPLAY_NAME_SUFFIX_TWO));
        mFieldDetectMicNameArray.put(MIC_DISPLAY_NAME_SUFFIX_THREE,
                getString(R.string.dt_mmi_sub_mic2_test, MIC_DISPLAY_NAME_SUFFIX_TWO));
    }

    private void setAllMicNoSoundFault() {
        // Marks each module in ALL_MIC_MODULES as failed with the same fault and advice pair. Used
        // when no audio service is available to test with.
        for (String micModule : ALL_MIC_MODULES) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(micModule, 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    micModule, "816003005", "516003005", 1);
        }
    }

    private void setKeepScreenOnStatus(boolean isKeepScreenOn) {
        // Toggles FLAG_KEEP_SCREEN_ON. Does nothing if the window is not yet available.
        Window window = getWindow();
        if (window != null) {
            if (isKeepScreenOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private boolean initTestParameter() {
        // Setup order: get the AudioManager, request transient focus, and save the current music
        // volume for onPause to restore. Then build the headset dialog, ensure the recording
        // directory, and register the permission-guarded headset receiver. The registration flag
        // tells onDestroy whether to unregister. A false return stops initExtra.
        Log.i(TAG, "initTestParameter");
        mAudioManager = Utils.safeTypeConvert(getSystemService(Context.AUDIO_SERVICE), AudioManager.class).orElse(null);
        if (mAudioManager == null) {
            Log.e(TAG, MicLoopActivity.AUDIO_MANAGER_NULL);
            return false;
        }
        mAudioManager.requestAudioFocus(this.mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        initDialog();
        if (!createRecordingDirectory()) {
            Log.i(TAG, "create recording directory fail");
            return false;
        }
        registerReceiver(mReceiver, mFilter, "com.hihonor.ddtTest.permission.MY_BROADCAST", null);
        mIsReceiverIsRegister = true;
        return true;
    }

    private void initDialog() {
        // The positive button has no listener, so pressing it just dismisses. Blocking cancel and
        // outside touches keeps the warning up until it is acknowledged.
        mAlertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.dt_mmi_alert_dialog_warning))
                .setMessage(getString(R.string.dt_mmi_headset_inserted))
                .setPositiveButton(getString(R.string.dt_mmi_alert_dialog_ok),
                        null)
                .setNegativeButton(null, null).create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(false);
    }

    private AlertDialog createBackTipDialog(Context context) {
        // Continue closes the dialog and the test keeps running. Quit saves partial results
        // through selectCancelDetect and finishes.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(getCancelTipContent())
                .setPositiveButton(getString(R.string.dt_mmi_manual_touch_button_continue), (dialog1, which) -> {
                    // continue detecting, do nothing
                }).setNegativeButton(getString(R.string.dt_mmi_manual_touch_button_quit), (dialog12, which) -> {
                    Log.i(TAG, "cancel detect");
                    selectCancelDetect();
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    private String getCancelTipContent() {
        // Picks a quit tip naming the mic under test. Numbers are formatted with the default
        // locale. For example, mic 0 on a three-mic device uses the main-mic tip with "1", while
        // on a two-mic device it uses the bottom tip.
        String contentTextOne = NumberFormat.getInstance().format(1L);
        String contentTextTwo = NumberFormat.getInstance().format(2L);
        String exitTipContent;
        switch (mCurrentMicId) {
            case 0: // bottom mic
                exitTipContent = mMicNumber >= MIC_NUM_THREE
                        ? getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_mainmic, contentTextOne)
                        : getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_bottom);
                break;
            case 1:
                exitTipContent = getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_mainmic,
                        contentTextTwo);
                break;
            case 2:
                exitTipContent = mMicNumber >= MIC_NUM_FOUR
                        ? getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_submic, contentTextOne)
                        : getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_top);
                break;
            case 3:
                exitTipContent = getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_submic, contentTextTwo);
                break;
            default:
                exitTipContent = getString(R.string.dt_mmi_manual_microhpone_undone_exit_tip_bottom);
                Log.i(TAG, "not support this mic id, use default value");
                break;
        }
        return exitTipContent;
    }

    private void selectCancelDetect() {
        // Maps getAllItemState to the back result: 2 stays 2; 3 saves the quick-detection fault
        // and returns 3; 10 gives 4 outside quick detection. Anything else returns -1.
        // mRemainderCount is forced to 1 so isLastItem is true for any save the base class runs
        // afterwards.
        int stateResult = getAllItemState();
        int finalResult = -1;
        switch (stateResult) {
            case 2:
                finalResult = 2;
                break;
            case 3:
                saveQuickIntelligentDetectionResult();
                finalResult = 3;
                break;
            case 10:
                // some items are finished, mark the rest as undetected
                if (!isQuickIntelligentDetection()) {
                    finalResult = 4;
                }
                break;
            default:
                break;
        }
        Log.i(TAG, "selectCancelDetect state:" + stateResult + "/result:" + finalResult);
        mRemainderCount = 1;
        setResultForBack(finalResult);
        finish();
    }

    private boolean createRecordingDirectory() {
        // Returns true when the directory already exists. startRecord calls this again because
        // clearTemp deletes the directory.
        String sampleDir =
                Environment.getExternalStorageDirectory().getPath() + File.separator + MicLoopActivity.SAMPLE_FILE_DIR;
        mSampleFileDirectory = new File(sampleDir);
        if (!mSampleFileDirectory.exists()) {
            if (!mSampleFileDirectory.mkdirs()) {
                Log.i(TAG, "create mSampleFileDirectory failed");
                return false;
            }
        }
        return true;
    }

    private int getCurrentMicId() {
        // An empty list yields mic type 0. A -1 or out-of-range index is reset to 0, so the first
        // auto-play advance from -1 reads item 0.
        if (mNeedTestList == null || mNeedTestList.isEmpty()) {
            return 0;
        }
        if (mCurrentDetectIndex == -1 || mCurrentDetectIndex >= mNeedTestList.size()) {
            Log.i(TAG, "reset mic index");
            mCurrentDetectIndex = 0;
        }
        return mNeedTestList.get(mCurrentDetectIndex).getMicType();
    }

    private String getMicDisplayName(int micFlag) {
        // Field detection uses the SparseArray names. Otherwise names depend on mic count; for
        // example, mic 2 is sub mic 1 on a four-mic device but the plain second sub mic below
        // that.
        if (isTestFromDdt()) {
            return getMicDisplayNameInFieldDetect(micFlag);
        }
        switch (micFlag) {
            case 1:
                return getString(R.string.dt_mmi_manual_microhpone_name_main_mic, MIC_DISPLAY_NAME_SUFFIX_TWO);
            case 2:
                return mMicNumber >= MIC_NUM_FOUR
                        ? getString(R.string.dt_mmi_manual_microhpone_name_sub_mic, MIC_DISPLAY_NAME_SUFFIX_ONE)
                        : getString(R.string.dt_mmi_manual_microhpone_name_sub_mic_2);
            case 3:
                return getString(R.string.dt_mmi_manual_microhpone_name_sub_mic, MIC_DISPLAY_NAME_SUFFIX_TWO);
            default: // bottom mic
                return mMicNumber >= MIC_NUM_THREE
                        ? getString(R.string.dt_mmi_manual_microhpone_name_main_mic, MIC_DISPLAY_NAME_SUFFIX_ONE)
                        : getString(R.string.dt_mmi_manual_microhpone_name_main_mic_2);
        }
    }

    private String getMicDisplayNameInFieldDetect(int micFlag) {
        return mFieldDetectMicNameArray.get(micFlag, getString(R.string.dt_mmi_main_mic_test));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isTestFromDdt() && isAutoPlayDetectInProgress()) {
            mBackAlertDialog = createBackTipDialog(this);
            mBackAlertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same guard as the menu path, for the hardware back key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !isTestFromDdt() && isAutoPlayDetectInProgress()) {
            mBackAlertDialog = createBackTipDialog(this);
            mBackAlertDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isAutoPlayDetectInProgress() {
        if (!isAutoPlayDetect()) {
            return false;
        }
        return isDetectInProgress();
    }

    private boolean isDetectInProgress() {
        // Scans from the last item down. The test counts as in progress once item 0 has left state
        // 0 and any later item is neither passed (2) nor failed (3). Item 0 is never itself the
        // deciding item, and a null item means not in progress. For example, states [4, 0] return
        // true.
        if (mNeedTestList == null || mNeedTestList.size() == 0) {
            return false;
        }
        if (mNeedTestList.get(0).getMicState() == 0) {
            // first item is not started, nothing in progress
            return false;
        }
        int listSize = mNeedTestList.size();
        for (int i = listSize - 1; i >= 0; i--) {
            MicBean micBean = mNeedTestList.get(i);
            if (micBean == null) {
                return false;
            }
            if (micBean.getMicState() != 3 && micBean.getMicState() != 2 && i != 0) {
                Log.i(TAG, "detecting mic : " + micBean.getMicType() + " : " + micBean.getMicState());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // circle button controls the single mic record and playback
        if (view.getId() == R.id.circle_image) {
            if (isPhoneInUse()) {
                Toast.makeText(getApplicationContext(), R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mState == 0) {
                // start testing
                if (mCurrentMicId == MIC_INDEX_DEFAULT_VALUE) {
                    mCurrentMicId = getCurrentMicId();
                }
                setState(4);
            } else if (mState == 4) {
                handleSingleMicRecord();
            } else if (mState == 1) {
                if (!isAutoPlayDetect()) {
                    setState(5);
                }
            } else if (mState == 5) {
                setState(1);
            } else {
                Log.i(TAG, "ignore view");
            }
            return;
        }
        // The BSD check runs only for button 1 while mic 0 is selected, with a nonzero detect flag
        // and outside final test. A failed check writes -3 to main_mic before the base click
        // handling runs.
        boolean isCircleTwoButton = view.getId() == R.id.fourbt_button1 && mCurrentMicId == 0;
        boolean isBsdEnable = mDetectFlag != 0 && !DetectHelper.isFinalTest();

        // select button 1, about to start BSD check
        if (isCircleTwoButton && isBsdEnable) {
            Log.i(TAG, "start BSD check");
            BsdCheck bsdCheck = new BsdCheck(mContext, mDetectFlag);
            if (!bsdCheck.startCheckMic()) {
                Log.i(TAG, "BSD check find errors");
                // check fail, update result of BSD
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("main_mic", -3);
            }
        }
        super.onClick(view);
    }

    private void handleSingleMicRecord() {
        // Ignores taps within 500 ms of the recording start. This gives the recording a minimum
        // length before playback.
        long clickInterval = System.currentTimeMillis() - mRecordStartTime;
        if (clickInterval < 500) {
            Log.i(TAG, "fast click,ignore");
            return;
        }
        setState(1);
    }

    private int getAllItemState() {
        // Walks from the last item down. Any failed item returns 3 at once. Result 2 needs every
        // item passed; otherwise the value left from the lowest index decides. For example, [2, 0]
        // gives 10, because index 0 counts as finished, while [0, 2] gives -1, because index 0 is
        // unstarted.
        int index = mNeedTestList.size() - 1;
        int stateResult = -1;
        int finishedCount = 0;
        for (; index >= 0; index--) {
            int itemState = mNeedTestList.get(index).getMicState();
            if (itemState == 3) {
                return 3;
            }
            if (itemState == 2) {
                finishedCount++;
                // all items passed
                if (finishedCount == mNeedTestList.size()) {
                    stateResult = 2;
                }
            } else {
                if (index == 0 && itemState == 0) {
                    stateResult = -1;
                } else {
                    stateResult = 10;
                }
            }
        }
        return stateResult;
    }

    private void setCurrentMicState(int state) {
        // An out-of-range index, including -1 before the first auto-play advance, is logged and
        // ignored. Pass or fail also marks the item finished, so onItemClick stops responding to
        // it.
        if (mCurrentDetectIndex < 0 || mNeedTestList == null || mCurrentDetectIndex >= mNeedTestList.size()) {
            Log.w(TAG, "setCurrentMicState index error: " + mCurrentDetectIndex);
            return;
        }
        MicBean micBean = mNeedTestList.get(mCurrentDetectIndex);
        micBean.setMicState(state);
        Log.i(TAG, "setCurrentMicState: " + micBean.getMicType() + " " + micBean.getMicState());
        // pass or fail finishes the item
        if (state == 2 || state == 3) {
            micBean.setFinishDetect(true);
        }
    }

    private void resetDetectState() {
        // Restores the remaining-item count. Auto-play starts the index at -1 so state 1 advances
        // to item 0. Every item is reset to unstarted, and its saved module result is cleared.
        mRemainderCount = mDetectSize;
        mCurrentDetectIndex = isAutoPlayDetect() ? -1 : 0;
        if (mNeedTestList != null && mNeedTestList.size() > 0) {
            for (MicBean bean : mNeedTestList) {
                bean.setMicState(0);
                bean.setFinishDetect(false);
                // reset result of each mic module
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).clearModuleResult(bean.getPrefName());
            }
        }
    }

    private void saveMicStateAndResult(int state) {
        // The state is stored before the result, and both go to the same item at
        // mCurrentDetectIndex.
        setCurrentMicState(state);
        saveMicBeanResult();
    }

    @Override
    protected void onStateChanged() {
        switch (mState) {
            case 0:
                // reset before detect
                resetDetectState();
                break;
            case 1:
                if (isAutoPlayDetect()) {
                    if (mRecordStartTime != 0) {
                        changeToPlayView();
                    } else {
                        mCurrentDetectIndex++;
                        mCurrentMicId = getCurrentMicId();
                        // detect next item, update state
                        setCurrentMicState(mState);
                        setState(4);
                    }
                } else {
                    // single module state update
                    setCurrentMicState(1);
                }
                break;
            case 5:
                // single module state update
                setCurrentMicState(mState);
                if (!isAutoPlayDetect()) {
                    changeToPauseViewImpl();
                }
                break;
            case 4:
                // start recording the current item
                onStateChangeToRecord();
                break;
            case 2:
                // current item passed, save mic state
                saveMicStateAndResult(mState);
                if (isLastItem() && getAllItemState() == 3) {
                    setState(3);
                    return;
                }
                break;
            case 3:
                // current item failed, save mic state
                saveMicStateAndResult(mState);
                break;
            default:
                Log.i(TAG, "nothing be cased: " + mState);
                break;
        }
        // call parent method
        super.onStateChanged();
    }

    private void onStateChangeToRecord() {
        // phone is in use, unable to record
        if (isPhoneInUse()) {
            Toast.makeText(getApplicationContext(), R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        mIsShouldStopTest = true;
        setPlayMediaVolume();
        if (!isAutoPlayDetect()) {
            changeToRecordView();
            startRecord();
        } else {
            // set keep screen on before play source
            if (mDetectFlag == 0) {
                setKeepScreenOnStatus(true);
                mHandler.postDelayed(() -> {
                    // stop keeping the screen on after 20 seconds
                    setKeepScreenOnStatus(false);
                }, 20000L);
            }
            startRecord();
            changeToPlayAndRecordingView();
            playAudioSource();
        }

        setCurrentMicState(mState);
    }

    private void saveMmiLoopTestSwitch() {
        // Adds bottom mic 0 unconditionally and bumps the main_mic test count. The stored fail
        // result is reset to -1 unless it is already -3, so a BSD failure survives.
        mNeedTestList.add(new MicBean(0, 0));
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfTestItem("main_mic");
        if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getTimesOfFailItem("main_mic")
                != -3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).setTimesOfFailItem(
                    "main_mic",
                    -1);
        }
    }

    private int getSideTestItemList() {
        // Each item needs both its parameter switch and enough mics. The list order is 0, 2, 1, 3.
        // For example, with all switches on and two mics, the list is [0, 2]. The second-mic
        // modules are reset to -1 even when skipped. Two items get a balanced horizontal padding.
        mNeedTestList.clear();
        int micNum = AudioUtils.getMicNumber(mContext);
        mMicNumber = micNum;
        boolean isBottomMicNormalSupport = ParametersUtils.isItemValueOk("MMIMicLoopTestSwitch");
        if (isBottomMicNormalSupport) {
            saveMmiLoopTestSwitch();
        }

        boolean isTopMicSupport = ParametersUtils.isItemValueOk("MMISubMicLoopTestSwitch");
        if (isTopMicSupport) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfTestItem("sub_mic");
            if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getTimesOfFailItem("sub_mic")
                    != -3) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).setTimesOfFailItem("sub_mic",
                        -1);
            }
            // if item supported and the device has at least 2 mics, add to test list
            if (micNum >= MIC_NUM_TOW) {
                mNeedTestList.add(new MicBean(2, 0));
            }
        }
        if (ParametersUtils.isItemValueOk("MMIMicLoop2TestSwitch")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("main_mic_2",
                    -1);
            if (micNum >= MIC_NUM_THREE) {
                mNeedTestList.add(new MicBean(1, 0));
            }
        }
        if (ParametersUtils.isItemValueOk("MMISubMicLoop2TestSwitch")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("sub_mic_2",
                    -1);
            if (micNum >= MIC_NUM_FOUR) {
                mNeedTestList.add(new MicBean(3, 0));
            }
        }
        if (mNeedTestList.size() == NEED_TEST_SIZE_TOW) {
            int paddingRight = getResources().getDimensionPixelSize(R.dimen.dt_mmi_padding_m);
            mCircleMoreItemFrame.setPadding(paddingRight, mCircleMoreItemFrame.getPaddingTop(), paddingRight,
                    mCircleMoreItemFrame.getPaddingBottom());
        }

        return mNeedTestList.size();
    }

    @Override
    protected int getDetectItemList() {
        // the audioManager is null, return
        if (mAudioManager == null) {
            return 0;
        }

        // the phone is in use, unable to detect the mic, show toast
        if (isPhoneInUse()) {
            Toast.makeText(mContext, R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
            errorExit();
            return 0;
        }

        if (isSelfDetectAndAutoPlay()) {
            return getSelfItemList();
        } else {
            if (!isTestFromDdt()) {
                // single mic only needs to detect general mic
                mNeedTestList.add(new MicBean(0, 0));
                return mNeedTestList.size();
            }
            return getSideTestItemList();
        }
    }

    private void errorExit() {
        // Inside quick intelligent detection the activity stays open after the -1 state.
        setState(-1);
        if (!DetectHelper.isQuickIntelligentDetection()) {
            finish();
        }
    }

    private boolean isAutoPlayDetect() {
        // Auto-play covers field detection and self detection on devices that support automatic
        // mic detection.
        return isTestFromDdt() || isSelfDetectAndAutoPlay();
    }

    private boolean isSelfDetectAndAutoPlay() {
        return mDetectFlag == 0 && AudioUtils.isDeviceSupportAutoMicDetect();
    }

    private int getSelfItemList() {
        // clear array
        mNeedTestList.clear();
        int micNum = AudioUtils.getMicNumber(mContext);
        mMicNumber = micNum;

        // mic bottom, required to detect
        mNeedTestList.add(new MicBean(0, 0));
        if (PlatformUtils.isTablet()) {
            return 1;
        }

        // at least 2 mics
        if (mMicNumber >= MIC_NUM_TOW) {
            mNeedTestList.add(new MicBean(2, 0));
        }
        // at least 3 mics
        if (mMicNumber >= MIC_NUM_THREE) {
            mNeedTestList.add(new MicBean(1, 0));
        }
        // at least 4 mics
        if (mMicNumber >= MIC_NUM_FOUR) {
            mNeedTestList.add(new MicBean(3, 0));
        }

        return mNeedTestList.size();
    }

    @Override
    protected void stopDetect() {
        stopRecording();
        stopAudioSourcePlay();
        stopPlayback();
    }

    @Override
    protected boolean isSingleDetectItem() {
        return mDetectSize <= 1;
    }

    private void saveMicBeanResult() {
        // Copies mCurrentResult onto the current item, which getQuickDetectionResult and
        // field-detection saving read later.
        if (mCurrentDetectIndex < 0 || mNeedTestList == null || mCurrentDetectIndex >= mNeedTestList.size()) {
            Log.w(TAG, "saveMicBeanResult fail :" + mCurrentDetectIndex + " " + mCurrentResult);
            return;
        }
        MicBean micBean = mNeedTestList.get(mCurrentDetectIndex);
        micBean.setDetectResult(mCurrentResult);
    }

    /**
     * Quick intelligent testing logic:
     * no voice outranks too low voice (low voice counts as too low), which outranks noise, which outranks normal
     *
     * @return int: result
     */
    private int getQuickDetectionResult() {
        // Merges all item results by severity. For example, [3, 6, 1] gives 6, with noise replaced
        // by too low and normal ignored. [4, 3] stays 4, because noise cannot override an error
        // result. An empty list falls back to mCurrentResult.
        if (mNeedTestList == null || mNeedTestList.isEmpty()) {
            return mCurrentResult;
        }
        int currentResult = RESULT_NORMAL;
        for (MicBean mic : mNeedTestList) {
            if ((mic.getDetectResult() == RESULT_TOO_LOW_VOICE || mic.getDetectResult() == RESULT_LOW_VOICE)
                    && currentResult != RESULT_NO_VOICE) {
                currentResult = RESULT_TOO_LOW_VOICE;
            } else if (mic.getDetectResult() == RESULT_NO_VOICE) {
                currentResult = RESULT_NO_VOICE;
            } else if (mic.getDetectResult() == RESULT_AUDIO_NOISE && !isErrorResult(currentResult)) {
                currentResult = RESULT_AUDIO_NOISE;
            } else {
                Log.i(TAG, "ignore result: " + mic.getMicType() + " " + mic.getDetectResult());
            }
        }
        return currentResult;
    }

    private void saveQuickIntelligentDetectionResult() {
        // Only failure results write a fault. A normal merge result is logged and writes nothing.
        int result = getQuickDetectionResult();
        Log.i(TAG, "saveDdtResultSaver: " + result);
        if (result == RESULT_TOO_LOW_VOICE) {
            saveFaultAndAdvice("816003006", "516003006");
        } else if (result == RESULT_NO_VOICE) {
            saveFaultAndAdvice("816003005", "516003005");
        } else if (result == RESULT_AUDIO_NOISE) {
            saveFaultAndAdvice("816003007", "516003007");
        } else {
            Log.w(TAG, "quick detect result error: " + result);
        }
    }

    private void saveFaultAndAdvice(String faultId, String adviceId) {
        // All quick-detection faults go to the single micro_phone module, marked failed.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("micro_phone", 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("micro_phone", faultId, adviceId,
                        1);
    }

    private void saveResult() {
        // Manual-mode save for the current item only. Result -1 marks the module failed without
        // fault codes, and normal passes unless the module already holds -3. The three failure
        // results share one mFaultCode but write different fault entries: low voice and no voice
        // add fault and advice, while noise adds only a fault id.
        if (mCurrentDetectIndex < 0 || mCurrentDetectIndex >= mNeedTestList.size()) {
            return;
        }
        MicBean micBean = mNeedTestList.get(mCurrentDetectIndex);
        micBean.saveModuleInfo();
        String prefName = micBean.getPrefName();

        switch (mCurrentResult) {
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(prefName,
                        1, false);
                break;

            case RESULT_NO_VOICE:
                // save the fault information
                mFaultCode = "816003006";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(prefName,
                        1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(prefName, "816003005", "516003005", 1);
                break;

            case RESULT_LOW_VOICE:
                // save the fault information
                mFaultCode = "816003006";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(prefName,
                        1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(prefName, "816003006", "516003006", 1);
                break;

            case RESULT_AUDIO_NOISE:
                // save the fault information
                mFaultCode = "816003006";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(prefName,
                        1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId(prefName, "816003007", 1);
                break;

            case RESULT_NORMAL:
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getResultOfTestItem(prefName)
                        != -3) {
                    // the test passed, update the result
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(prefName,
                            0, false);
                }
                break;

            default:
                Log.i(TAG, "currentResult : nothing be cased !" + mCurrentResult);
                break;
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        if (isQuickIntelligentDetection()) {
            if (isLastItem()) {
                saveQuickIntelligentDetectionResult();
            }
        } else {
            if (isTestFromDdt()) {
                saveResultInFieldDetect();
            } else {
                saveResult();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the phone is in use, unable to detect the mic, show toast
        if (isPhoneInUse()) {
            Toast.makeText(getApplicationContext(), R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        if (position >= mNeedTestList.size()) {
            Log.e(TAG, "Array index out of range. position:" + position
                    + " and array size:" + mNeedTestList.size());
            return;
        }
        MicBean bean = mNeedTestList.get(position);
        if (bean == null || bean.isFinishDetect()) {
            // null or this item is finish detect, no response
            return;
        }

        int micType = bean.getMicType();
        // another item is being detected, ignore the click
        if (mCurrentMicId != MIC_INDEX_DEFAULT_VALUE && mCurrentMicId != micType && mIsHasItemDetectDoing) {
            return;
        }
        mCurrentDetectIndex = position;
        mIsHasItemDetectDoing = true;
        mCurrentMicId = micType;
        int state = bean.getMicState();
        Log.i(TAG, "startMicTest, mCurrentMicId: " + mCurrentMicId + "and micState : " + state);
        switch (state) {
            case 0:
                // not started, start recording
                setState(4);
                break;
            case 1:
                // playing, pause
                setState(5);
                break;
            case 4:
            case 5:
                // recording or paused, play the record
                setState(1);
                break;
            default:
                Log.i(TAG, "nothing be case");
                break;
        }
    }

    private void caseMainMic(AudioManager mAudioManager) {
        // The dualmic_type parameter is sent only on the one chip type checked here, and the
        // mmi_test routing on any known chip type. The speaker is forced on for loopback.
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            mAudioManager.setParameters("dualmic_type=masterMic");
        }
        if (!"UNKNOWN".equals(PlatformUtils.getChipType())) {
            mAudioManager.setParameters("mmi_test=on;input_device=mainmic");
        }
        setForceUserSpeaker(true);
    }

    private void setAuxiliaryMic(AudioManager mAudioManager) {
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            mAudioManager.setParameters("dualmic_type=secondMic");
        }
        mAudioManager.setParameters("mmi_test=on;input_device=submic");
        setForceUserSpeaker(true);
    }

    private void setAudioParameters(int micId) {
        // Routes recording input to the chosen mic through a freshly fetched AudioManager. Mic id
        // 4 selects the headset mic and headphone output, except on the chip type that uses
        // dualmic_type instead. Unknown ids leave routing unchanged.
        Log.i(TAG, "setAudioParameters, mCurrentMicId:" + micId);
        Object objectService = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (!(objectService instanceof AudioManager)) {
            return;
        }
        AudioManager localAudioManager = (AudioManager) objectService;
        switch (micId) {
            case 0: // bottom mic
                caseMainMic(localAudioManager);
                break;
            case 2:
                setAuxiliaryMic(localAudioManager);
                break;
            case 1:
                localAudioManager.setParameters("mmi_test=on;input_device=mainmic2");
                break;
            case 3:
                mAudioManager.setParameters("mmi_test=on;input_device=submic2");
                break;
            case 4:
                if (CommonUtils.isQcomm()) {
                    mAudioManager.setParameters("dualmic_type=masterMic");
                } else {
                    mAudioManager.setParameters("mmi_test=on;input_device=hsmic");
                    mAudioManager.setParameters("mmi_test=on;output_device=headphone");
                }
                break;
            default:
                Log.i(TAG, "not support this mic id, use default value");
                break;
        }
    }

    private void setForceUserSpeaker(boolean isOn) {
        // Catching NoSuchMethodError lets devices without this platform method continue without
        // forcing the speaker.
        int forUse = isOn ? 1 : 0;
        try {
            AudioSystemEx.setForceUse(1, forUse);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError while set force user speaker!");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while set force user speaker!");
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "UnsupportedOperationException while set force user speaker!");
        }
    }

    private void startRecord() {
        // Deletes the previous file and stops all audio before routing the mic, so only one
        // recorder and file exist. mRecordStartTime is set only after start succeeds; any prepare
        // or start failure releases the recorder and leaves the time at 0.
        if (isPhoneInUse()) {
            Toast.makeText(getApplicationContext(), R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        deleteTempFile();
        Log.i(TAG, "startRecording");
        stopDetect();
        setAudioParameters(mCurrentMicId);
        try {
            String sampleFilePrefix = getSampleFilePrefix();
            if (!createRecordingDirectory()) {
                Log.i(TAG, "IOException: create temp file fail");
                return;
            }
            mSampleFile =
                    File.createTempFile(sampleFilePrefix, RECORD_FILE_SUFFIX_AMR, mSampleFileDirectory);
        } catch (IOException e) {
            Log.e(TAG, "IOException: create temp file fail");
            return;
        }

        sRecorder = new MediaRecorder();
        sRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        sRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            String outputFilePath = mSampleFile.getCanonicalPath();
            sRecorder.setOutputFile(outputFilePath);
            sRecorder.prepare();
            sRecorder.start();
            mRecordStartTime = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e(TAG, "IOException: prepare record fail");
            stopRecording();
        } catch (RuntimeException e) {
            Log.e(TAG, "prepare or start record fail");
            stopRecording();
        }
    }

    private String getSampleFilePrefix() {
        // Unknown ids fall back to the main-mic prefix.
        switch (mCurrentMicId) {
            case 0:
                return PREFIX_MAIN_MIC;
            case 1:
                return PREFIX_SLAVE_MAIN;
            case 2:
                return PREFIX_AUXILIARY;
            case 3:
                return PREFIX_SLAVE_AUXILIARY;
            case 4:
                return PREFIX_HEADSET;
            default:
                return PREFIX_MAIN_MIC;
        }
    }

    /**
     * check phone is in use
     *
     * @return boolean current phone in use state
     */
    public boolean isPhoneInUse() {
        // Any mode other than MODE_NORMAL, such as an active call or ringtone, counts as in use.
        // Without an AudioManager this returns false.
        return mAudioManager != null && mAudioManager.getMode() != AudioManager.MODE_NORMAL;
    }

    @Override
    protected void startDetect() {
        // check phone in use before start play source
        if (isPhoneInUse()) {
            Toast.makeText(getApplicationContext(), R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        mRecordStartTime = 0;
        // play audio
        setPlayMediaVolume();
        startPlayback();
    }

    private void playMusic() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    private void pauseMusic() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Start play back
     */
    public void startPlayback() {
        // cur state is pause view, continue play music
        if (mState == 5) {
            playMusic();
            return;
        }

        // stop other audio source
        stopDetect();

        if (mSampleFile == null) {
            Log.e(TAG, "mSampleFile is null");
            return;
        }

        // route the output to the speaker
        if (mAudioManager != null && needSetParameter()) {
            mAudioManager.setParameters("mmi_test=on;output_device=speaker");
        }

        if (mAudioManager != null) {
            // get the max stream volume and minus 2
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            maxVolume -= 2;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                    AudioManager.FLAG_PLAY_SOUND);
        }

        mPlayer = new MediaPlayer();
        try {
            String filePath = mSampleFile.getCanonicalPath();
            mPlayer.setDataSource(filePath);
            mPlayer.setOnCompletionListener(mp -> {
                if (mMicAutoDetectView != null && mRecordStartTime == 0) {
                    mMicAutoDetectView.playStopAnimation();
                }
                stopDetect();
                setState(5);
            });

            mPlayer.setOnErrorListener((mp, what, extra) -> {
                if (mMicAutoDetectView != null) {
                    mMicAutoDetectView.playStopAnimation();
                }

                stopDetect();
                Log.i(TAG, "unable to access sd card");
                return true;
            });

            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException: prepare or start media player");
            mPlayer = null;
        } catch (IOException e) {
            Log.e(TAG, "IOException: prepare or start media player");
            mPlayer = null;
        }
    }

    private boolean isDetectingBottomMic() {
        // Mic ids 0 and 1 both count as bottom mics for volume reduction.
        return mCurrentMicId == 1 || mCurrentMicId == 0;
    }

    private void playAudioSource() {
        // Example: with a music maximum of 15 on a four-mic device recording mic 0, the prompt
        // plays at 7. The prompt language comes from the saved langCode, falling back to the
        // system locale, and only "zh" selects the Chinese file.
        if (mAudioManager != null) {
            if (needSetParameter()) {
                mAudioManager.setParameters("mmi_test=on;output_device=speaker");
            }

            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            if (isAutoPlayDetect() && isDetectingBottomMic()) {
                // lower the source volume while recording a bottom mic
                int reduceNum =
                        mMicNumber >= MIC_NUM_FOUR ? MAIN_MIC_PLAY_SOURCE_REDUCE_VOL_FOUR_MIC
                                : MAIN_MIC_PLAY_SOURCE_REDUCE_VOL_NORMAL;
                maxVolume -= reduceNum;
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                    AudioManager.FLAG_PLAY_SOUND);
        }

        int resId;
        SharedPreferences pref = getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        String language = EMPTY_STRING;
        if (pref != null) {
            language = pref.getString("langCode", EMPTY_STRING);
        }
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        if (LANGUAGE_ZH.equals(language)) {
            resId = R.raw.receiver_test_zh;
        } else {
            resId = R.raw.receiver_test_en;
        }

        if (mAutoPlayMediaPlayer == null) {
            mAutoPlayMediaPlayer = MediaPlayer.create(this, resId);
        }
        mAutoPlayMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAutoPlayMediaPlayer.setLooping(false);
        mAutoPlayMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "play error in mic detect:" + mCurrentMicId);
            return true;
        });
        // The listener removes itself before setState(1), so one prompt completion advances the
        // test only once.
        mAutoPlayMediaPlayer.setOnCompletionListener(mp -> {
            Log.i(TAG, "onCompletion");
            mAutoPlayMediaPlayer.setOnCompletionListener(null);
            setState(1);
        });

        mAutoPlayMediaPlayer.start();
    }

    @Override
    protected void setResultButtonContent() {
        setResourceAlight(1, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
        setResourceAlight(2, RESULT_AUDIO_NOISE, R.string.dt_mmi_manual_noisy);
        if (isAutoPlayDetect()) {
            setResourceAlight(3, RESULT_TOO_LOW_VOICE, R.string.dt_mmi_manual_too_small);
        } else if (isQuickIntelligentDetection()) {
            setResourceAlight(3, RESULT_TOO_LOW_VOICE, R.string.dt_mmi_manual_too_small);
        } else {
            setResourceAlight(3, RESULT_LOW_VOICE, R.string.dt_mmi_manual_small);
        }
        setResourceAlight(4, RESULT_NO_VOICE, R.string.dt_mmi_manual_nosound);
        setDetectResultButton(mResultStrings.get(RESULT_NORMAL),
                mResultStrings.get(RESULT_AUDIO_NOISE),
                isAutoPlayDetect() || isQuickIntelligentDetection() ? mResultStrings.get(RESULT_TOO_LOW_VOICE)
                        : mResultStrings.get(RESULT_LOW_VOICE),
                mResultStrings.get(RESULT_NO_VOICE), 0);
    }

    @Override
    protected int getActionBarTitle() {
        if (isQuickIntelligentDetection()) {
            return R.string.quick_intelligent_detection_title;
        }
        return R.string.dt_mmi_manual_initial_microphone;
    }

    @Override
    protected void onResume() {
        if (!mIsFirstResume && isDetectInProgress()) {
            setState(0);
        }
        if (isPhoneInUse()) {
            setState(-1);
        }
        super.onResume();
    }

    @Override
    protected void changeToReadyViewImp() {
        if (isAutoPlayDetect()) {
            changeToSelfDetectionReadyView();
            return;
        }
        if (!isSingleDetectItem()) {
            return;
        }
        // single mic module
        setImageRes(R.drawable.dt_ic_microphone);
        mCircleFrame.setVisibility(View.VISIBLE);
        mCircleMoreItemFrame.setVisibility(View.INVISIBLE);
        mCircleMoreItemLayout.setVisibility(View.INVISIBLE);
        setBottomArea(0);
        setText(R.string.dt_mmi_manual_microphone_start, R.string.dt_mmi_manual_note);
    }

    private void changeToSelfDetectionReadyView() {
        // Hides every child of the image frame and adds a new MicAutoDetectView. On the first
        // resume of quick detection outside the support service, the view stays invisible and no
        // start prompt is shown.
        mCircleFrame.setVisibility(View.GONE);
        mTouchNotice.setVisibility(View.GONE);
        // hide status tips label
        View resultText = findViewById(R.id.result_detail_text);
        if (resultText != null && resultText.getVisibility() == View.VISIBLE) {
            resultText.setVisibility(View.GONE);
        }

        RelativeLayout imgFrame = (RelativeLayout) findViewById(R.id.rl_img_frame);
        final int count = imgFrame.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = imgFrame.getChildAt(i);
            view.setVisibility(View.GONE);
        }

        mMicAutoDetectView = new MicAutoDetectView(this);
        imgFrame.addView(mMicAutoDetectView);

        // quick intelligent detection, return
        if (isQuickIntelligentDetection()) {
            if (mIsFirstResume && !isStartFromSupportService()) {
                mMicAutoDetectView.setVisibility(View.INVISIBLE);
                findViewById(R.id.mic_detect_txt_result).setVisibility(View.GONE);
                return;
            }
        }

        findViewById(R.id.mic_detect_txt_result).setVisibility(View.GONE);
        mMicAutoDetectView.setCurrentAnimation(-1);

        boolean isAutoMicDetect = AudioUtils.isDeviceSupportAutoMicDetect() || isTestFromDdt();
        int noticeResId = isAutoMicDetect
                ? R.string.dt_mmi_manual_microphone_start_self_mic_detect_tip
                : R.string.dt_mmi_manual_microphone_start_normal_self_mic_detect_tip;
        if (isAutoMicDetect) {
            startMicAutoDetectAnimation();
        }
        setText(noticeResId, 0);
        setHorizontalButton(0, 0, 0, 0, R.string.start_check);
        setBottomArea(1);
    }

    private void startMicAutoDetectAnimation() {
        // Chains one-time animations that alternate 0, 1, 0, 1, one step per planned item up to
        // four. The chain stops early once a recording has started.
        mMicAutoDetectView.setAnimationType(2);
        // animate the mics one after another while no recording has started
        mMicAutoDetectView.startOneTimeAnimation(0,
                () -> {
                    if (mDetectSize > 1) {
                        if (mRecordStartTime == 0) {
                            mMicAutoDetectView.startOneTimeAnimation(1,
                                    () -> {
                                        if (mDetectSize > 2) {
                                            if (mRecordStartTime == 0) {
                                                mMicAutoDetectView.startOneTimeAnimation(0,
                                                        () -> {
                                                            if (mDetectSize > 3) {
                                                                if (mRecordStartTime == 0) {
                                                                    mMicAutoDetectView.startOneTimeAnimation(
                                                                            1, null);
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    private void changeToPlayView() {
        // Shows the playback tip with a mic-specific attention message, and animates the current
        // mic in mode 1.
        setText(R.string.dt_mmi_manual_microhpone_play_record_tip,
                R.string.dt_mmi_manual_microhpone_ambientt_noise_hint);
        mNoticeTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setText(getAttentionPromptMessage());
        startSustainablyAnimation(1);
    }

    /**
     * get the current mic
     *
     * @return current mic id
     */
    public int getCurrentMic() {
        return mCurrentMicId;
    }

    /**
     * get the attention prompt message of different mic
     *
     * @return String microphone attention prompt message
     */
    public String getAttentionPromptMessage() {
        String messageContent = EMPTY_STRING;
        int messageResidMainBottom = R.string.dt_mmi_manual_microhpone_ambientt_noise_hint;
        int messageResidMainTop = R.string.dt_mmi_manual_microhpone_top_attention_prompt_message;
        int messageResidMainLoop = R.string.dt_mmi_manual_microhpone_sub_attention_prompt_message;
        switch (mCurrentMicId) {
            case 0:
            case 1:
                messageContent = getString(messageResidMainBottom);
                break;
            case 2:
                // second mic auto detect
                if (mMicNumber > MIC_NUM_THREE && mDetectFlag == 0) {
                    messageContent = NumberFormat.getInstance().format(1L);
                }
                messageContent = getMicPromptMessage(messageResidMainTop, messageResidMainLoop, messageContent);
                break;
            case 3:
                messageContent = getMicPromptMessage(messageResidMainTop, messageResidMainLoop,
                        NumberFormat.getInstance().format(2L));
                break;
            case 4:
                messageContent = getMicPromptMessage(messageResidMainTop, messageResidMainLoop,
                        NumberFormat.getInstance().format(3L));
                break;
            default:
                Log.i(TAG, "not support this mic id, use default value");
                break;
        }

        return messageContent;
    }

    private String getMicPromptMessage(int top, int loop, String messageContent) {
        // Flag 0 uses the top string and flag 2 the loop string. Other flags produce an empty
        // message.
        switch (mDetectFlag) {
            case 0:
                return getString(top, messageContent);
            case 2:
                return getString(loop, messageContent);
            default:
                return EMPTY_STRING;
        }
    }

    private void changeToPauseViewImpl() {
        // Pauses the playback player without releasing it, so startPlayback can resume from state
        // 5.
        Log.i(TAG, "change to pause view imp");
        mTouchNotice.setVisibility(View.GONE);
        setImageRes(R.drawable.dt_ic_play);
        stopAnimation();
        pauseMusic();
    }

    private void changeToPlayAndRecordingView() {
        // Animation mode 2 shows playing and recording together. The title names the mic, and the
        // notice asks for quiet.
        startSustainablyAnimation(2);
        mAdviceTextView.setVisibility(View.GONE);
        setText(mTitleTextView, getMicrophonePlayRecordTip());
        setText(mNoticeTextView, getString(R.string.dt_mmi_manual_microphone_keep_quite));
        mNoticeTextView.setVisibility(View.VISIBLE);
        setBottomArea(0);
    }

    private String getMicrophonePlayRecordTip() {
        switch (mDetectFlag) {
            case 0:
                return getSelfMicrophonePlayRecordTip();
            case 2:
                return getSideMicrophonePlayRecordTip();
            default:
                return EMPTY_STRING;
        }
    }

    private String getSelfMicrophonePlayRecordTip() {
        // Self-detection tips numbered by mic count. For example, mic 2 uses the numbered top tip
        // only when four or more mics exist.
        String contentTextOne = NumberFormat.getInstance().format(1L);
        String contentTextTwo = NumberFormat.getInstance().format(2L);
        String autoPlayRecodTip;
        switch (mCurrentMicId) {
            case 0:
                autoPlayRecodTip = mMicNumber >= MIC_NUM_THREE ? getString(
                        R.string.dt_mmi_manual_microhpone_auto_play_record_tip_bottom_1, contentTextOne) : getString(
                        R.string.dt_mmi_manual_microhpone_auto_play_record_tip_bottom);
                break;
            case 1:
                autoPlayRecodTip = getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_bottom_1,
                        contentTextTwo);
                break;
            case 2:
                autoPlayRecodTip = mMicNumber >= MIC_NUM_FOUR
                        ? getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_top_1, contentTextOne)
                        : getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_top);
                break;
            case 3:
                autoPlayRecodTip = getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_top_1,
                        contentTextTwo);
                break;
            default:
                autoPlayRecodTip = getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_bottom);
                Log.i(TAG, "not support this mic id, use default value");
                break;
        }
        return autoPlayRecodTip;
    }

    private String getSideMicrophonePlayRecordTip() {
        // Field-detection tips. The second mics (1 and 3) add the number 2.
        String contentTextTwo = NumberFormat.getInstance().format(2L);
        String autoPlayRecordTip;
        switch (mCurrentMicId) {
            case 0:
                autoPlayRecordTip = getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_main);
                break;
            case 1:
                autoPlayRecordTip = getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_main_1,
                        contentTextTwo);
                break;
            case 2:
                autoPlayRecordTip = getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_sub);
                break;
            case 3:
                autoPlayRecordTip = getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_sub_1,
                        contentTextTwo);
                break;
            default:
                autoPlayRecordTip = getString(R.string.dt_mmi_manual_microhpone_auto_play_record_tip_main);
                Log.i(TAG, "not support this mic id, use default value");
                break;
        }
        return autoPlayRecordTip;
    }

    private void startSustainablyAnimation(int playAndRec) {
        // Animates the mic at the current index, not mCurrentMicId; getCurrentMicId may reset an
        // out-of-range index to 0.
        mMicAutoDetectView.setVisibility(View.VISIBLE);
        mMicAutoDetectView.setCurrentAnimation(getCurrentMicId());
        mMicAutoDetectView.setAnimationType(playAndRec);
        mMicAutoDetectView.startSustainablyAnimation();
    }

    private void changeToRecordView() {
        mTouchNotice.setVisibility(View.GONE);
        startAnimation();
        setImageRes(R.drawable.dt_ic_microphone);
        setBottomArea(0);
    }

    @Override
    protected void changeToDetectingViewImp() {
        Log.i(TAG, "change to detecting view imp");
        setBottomArea(2);
        if (isAutoPlayDetect()) {
            changeToPlayView();
            return;
        }
        setImageRes(R.drawable.dt_ic_pause);
    }

    private boolean isLastItem() {
        // True when at most one item remains. selectCancelDetect forces this by setting
        // mRemainderCount to 1.
        return mRemainderCount <= 1;
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            return;
        }
        if (isSelfDetectAndAutoPlay()) {
            if (isLastItem()) {
                mMicAutoDetectView.displayResult(0,
                        getString(R.string.dt_mmi_manual_finish_normal));
                mResultText.setVisibility(View.GONE);
                setBottomArea(1);
                setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
                setText(0, R.string.dt_mmi_remarks);
                setImageRes(R.drawable.dt_ic_noproplem);
            } else {
                mResultText.setVisibility(View.GONE);
            }
            return;
        }

        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(1);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
        setText(0, R.string.dt_mmi_remarks);
    }

    private String getDisplayResult() {
        // With several items, it writes one "name: result" line per mic, using mResultStrings to
        // map stored results to labels. A single item is always labelled with the main-mic name.
        // Trailing separators are trimmed.
        if (mNeedTestList == null || mNeedTestList.size() <= 0) {
            return EMPTY_STRING;
        }
        StringBuilder strBuilder = new StringBuilder(RESULT_STRING_BUILD_CAPACITY);
        // show the micro result by mic item id
        if (mNeedTestList.size() > 1) {
            for (MicBean bean : mNeedTestList) {
                String displayInfo = getMicDisplayName(bean.getMicType());
                int resId = mResultStrings.get(bean.getDetectResult());
                strBuilder.append(getString(R.string.dt_mmi_manual_common_colons, displayInfo, getString(resId)));
                strBuilder.append(System.lineSeparator());
            }
        } else {
            int resultId = mResultStrings.get(mNeedTestList.get(0).getDetectResult());
            strBuilder.append(
                    getString(R.string.dt_mmi_manual_common_colons,
                            getString(R.string.dt_mmi_manual_microhpone_name_main_mic_2), getString(resultId)));
        }
        return strBuilder.toString().trim();
    }

    private void saveResultInFieldDetect() {
        // Saves every item in one pass, so field detection records all mics together.
        if (mNeedTestList == null || mNeedTestList.isEmpty()) {
            return;
        }
        for (MicBean bean : mNeedTestList) {
            bean.saveModuleInfo();
            dealWithFieldDetectResult(bean.getMicType(), bean.getDetectResult(), bean.getPrefName());
        }
    }

    private void dealWithFieldDetectResult(int micType, int result, String prefName) {
        // count this test run
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateTimesOfTestItem(prefName);
        switch (result) {
            case RESULT_NORMAL:
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getResultOfTestItem(prefName)
                        != -3) {
                    // the test passed, update the result
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                            prefName,
                            0, false);
                }
                break;
            case RESULT_TOO_LOW_VOICE:
            case RESULT_AUDIO_NOISE:
            case RESULT_NO_VOICE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(prefName,
                        1, false);
                setFaultAdvice(micType, prefName, result);
                break;
            default:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(prefName, -1);
                Log.i(TAG, "currentResult : nothing be cased !" + mCurrentResult);
                break;
        }
    }

    private void setFaultAdvice(int currentIndex, String prefName, int mCurrentResult) {
        // Looks up the fault pair by "result#micType". A missing entry writes nothing. Mic types 1
        // and 3 add the extra description "2", marking them as the second mic of their kind.
        if (NullUtil.isNull(mFaultMap)) {
            return;
        }
        // key: detect result + delimiter + mic type
        FaultBean bean = mFaultMap.get(mCurrentResult + MIC_DELIMITER + currentIndex);
        if (NullUtil.isNull(bean)) {
            return;
        }
        List<String> list = null;

        if (currentIndex == 1 || currentIndex == 3) {
            list = new ArrayList<>(1);
            list.add(String.valueOf(MIC_NUM_TOW));
        }

        addFaultAdvice(prefName, bean.getFaultId(), bean.getAdviceId(), list);
    }

    private void addFaultAdvice(String prefName, String faultId, String adviceId, List<String> descList) {
        // The extra description is written only when a non-empty list is given.
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        detectResultSaver.addFaultAdvice(prefName, faultId, adviceId, 1);
        if (descList != null && !descList.isEmpty()) {
            detectResultSaver.addFaultDescExtra(prefName, faultId, descList, 1);
        }
    }

    @Override
    protected void changeToPassView() {
        // not quick intelligent detection, set pass view
        if (!isQuickIntelligentDetection()) {
            super.changeToPassView();
        }
    }

    @Override
    protected void changeToFailView() {
        // not quick intelligent detection, set fail view
        if (!isQuickIntelligentDetection()) {
            super.changeToFailView();
        }
    }

    @Override
    protected void changeNoticeText() {
        // not quick intelligent detection, change notice text
        if (!isQuickIntelligentDetection()) {
            super.changeNoticeText();
        }
    }

    @Override
    protected void changeToDetectFailImp() {
        if (isQuickIntelligentDetection() || isTestFromDdt()) {
            return;
        }
        if (isSelfDetectAndAutoPlay()) {
            mMicAutoDetectView.displayResult(1,
                    getString(R.string.dt_mmi_manual_finish_faulty));
            mResultText.setVisibility(View.GONE);
            TextView showResult = (TextView) findViewById(R.id.result_detail_text);
            setText(showResult, getDisplayResult());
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

    private boolean isHeadsetStateNormal() {
        // Mic id 4 requires a headset, and all other mics require none. A mismatch shows the
        // warning and returns false. A match hides it and resets the playback volume.
        if (mAlertDialog == null) {
            Log.e(TAG, "mAlertDialog is null");
            return false;
        }
        if (mCurrentMicId == 4) {
            if (!mIsHeadsetOn) {
                mAlertDialog.setMessage(getString(R.string.dt_mmi_headset_removed));
                showDialog(true);
                return false;
            }
            showDialog(false);
            // set the play the volume
            setPlayMediaVolume();
        } else {
            // headset must not be inserted
            if (mIsHeadsetOn) {
                mAlertDialog.setMessage(getString(R.string.dt_mmi_headset_inserted));
                showDialog(true);
                return false;
            }

            showDialog(false);
            // set the play the volume
            setPlayMediaVolume();
        }
        return true;
    }

    private void setPlayMediaVolume() {
        // Example: with a maximum of 15, auto-play on mic 0 of a four-mic device sets 10. Mic 4
        // uses 9 instead, with no reduction since it is not a bottom mic. The mode is forced back
        // to normal before the volume is set.
        if (mAudioManager == null) {
            Log.e(TAG, AUDIO_MANAGER_NULL);
            return;
        }
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (mCurrentMicId == 4) {
            maxVolume = MAX_VOLUME_NINE;
        }

        if (isAutoPlayDetect() && isDetectingBottomMic()) {
            // lower the volume while a bottom mic is detected
            int reduceNum =
                    mMicNumber >= MIC_NUM_FOUR ? BOTTOM_MIC_PLAY_RECORD_REDUCE_VOL_FOUR_MIC
                            : BOTTOM_MIC_PLAY_RECORD_REDUCE_VOL_NORMAL;
            maxVolume -= reduceNum;
        }

        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager
                .setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
    }

    private void stopRecording() {
        // Zeroed before the null check, so the time is cleared even with no recorder. A failed
        // stop, for example after a very short recording, is caught so release can still run.
        mRecordStartTime = 0;
        if (sRecorder != null) {
            try {
                sRecorder.stop();
                sRecorder.reset();
                sRecorder.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopRecording error");
            }
            sRecorder = null;
        }
    }

    /**
     * Stop playing the recording
     */
    public void stopPlayback() {
        // Also refreshes mIsHeadsetOn, so the headset state is current after each stop.
        if (mAudioManager != null) {
            mIsHeadsetOn = mAudioManager.isWiredHeadsetOn();
        }

        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopPlayback error");
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void stopAudioSourcePlay() {
        // The completion listener is cleared first, so stopping never triggers the setState(1)
        // advance.
        if (mAutoPlayMediaPlayer != null) {
            mAutoPlayMediaPlayer.setOnCompletionListener(null);
            try {
                mAutoPlayMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopAudioSourcePlay error");
            }
            mAutoPlayMediaPlayer.release();
            mAutoPlayMediaPlayer = null;
        }
    }

    private void showDialog(boolean isShow) {
        // Shows or hides the headset warning without repeating a show or dismiss already in
        // effect.
        Log.i(TAG, "showDialog");
        if (mAlertDialog == null) {
            Log.e(TAG, "dialog is null");
            return;
        }

        if (isShow) {
            if (mAlertDialog.isShowing()) {
                Log.e(TAG, "dialog has shown already");
            } else {
                mAlertDialog.show();
            }
        } else {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            } else {
                Log.e(TAG, "dialog has dismissed already");
            }
        }
        if (!isShow && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    // release the mic channel
    private void freeMicChannel() {
        // Re-fetches the AudioManager if needed and drops audio focus. On the checked chip type it
        // restores dual-mic or error-mic routing. After a 300 ms sleep on the calling thread it
        // turns mmi_test off, and the forced speaker is released in any case.
        if (mAudioManager == null) {
            Log.i(TAG, MicLoopActivity.AUDIO_MANAGER_NULL);
            Object audioObj = getSystemService(Context.AUDIO_SERVICE);
            if (audioObj instanceof AudioManager) {
                mAudioManager = (AudioManager) audioObj;
            }
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this.mAudioFocusChangeListener);
            if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
                if ("dualmic_enabled=true".equals(mAudioManager.getParameters("dualmic_enabled"))) {
                    Log.i(TAG, "setParameters dualmic_type=dualMic");
                    mAudioManager.setParameters("dualmic_type=dualMic");
                } else if ("huawei_error_mic_exist=true".equals(mAudioManager.getParameters("huawei_error_mic_exist"))) {
                    Log.i(TAG, "setParameters " + MicLoopActivity.PARAMETER_FORCE_AUD_DEV);
                    mAudioManager.setParameters(MicLoopActivity.PARAMETER_FORCE_AUD_DEV);
                } else {
                    Log.i(TAG, "freeMicChannel : qualcomm not match ");
                }
            }
            // wait before turning the mmi test mode off
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mAudioManager.setParameters("mmi_test=off");
        }
        setForceUserSpeaker(false);
    }

    protected void stopTestItem() {
        // The mIsShouldStopTest guard makes repeated calls clean up at most once.
        if (mIsShouldStopTest) {
            Log.i(TAG, "stopTestItem has been called, just return");
            return;
        }
        mIsShouldStopTest = true;
        stopDetect();
        clearTemp();
    }

    private void clearTemp() {
        // Deletes the current file, then the directory contents, then the directory itself.
        // startRecord therefore recreates the directory.
        deleteTempFile();
        Utils.deleteFiles(mSampleFileDirectory);
        if (!NullUtil.isNull(mSampleFileDirectory)) {
            if (!mSampleFileDirectory.delete()) {
                Log.i(TAG, "delete error!");
            }
        }
    }

    /**
     * delete temp file
     */
    public void deleteTempFile() {
        // The reference is nulled even when deletion fails, so a later call never retries the same
        // file.
        if (mSampleFile != null) {
            if (mSampleFile.delete()) {
                Log.i(TAG, "delete mSampleFile success");
            } else {
                Log.i(TAG, "delete mSampleFile fail");
            }
        }
        mSampleFile = null;
    }

    @Override
    protected void initView() {
        super.initView();
        mNoticeTextViewFail.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onPause() {
        // Teardown order: stop audio, remove recordings, restore the music volume saved in
        // initTestParameter, then release mic routing and focus.
        super.onPause();
        Log.i(TAG, "onPause");
        stopDetect();
        clearTemp();
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        freeMicChannel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        stopDetect();
        // Unregisters only if initTestParameter completed registration. IllegalArgumentException
        // is caught for a receiver already gone.
        if (!NullUtil.isNull(mReceiver)) {
            if (mIsReceiverIsRegister) {
                try {
                    unregisterReceiver(mReceiver);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "unregisterReceiver exception");
                }
            }
        }
    }

    @Override
    protected void doForceFailed() {
        Log.i(TAG, "pressPowerKeyDown");
        stopDetect();
        if (isTestFromDdt() && mNeedTestList != null) {
            if (mCurrentDetectIndex >= 0 && mCurrentDetectIndex < mNeedTestList.size()) {
                MicBean micBean;
                int size = mNeedTestList.size();
                if (mNeedTestList.get(mCurrentDetectIndex).isFinishDetect()) {
                    for (int i = 0; i < size; i++) {
                        if (!mNeedTestList.get(i).isFinishDetect()) {
                            micBean = mNeedTestList.get(i);
                            mCurrentMicId = micBean.getMicType();
                            mCurrentDetectIndex = i;
                            break;
                        }
                    }
                    setState(3);
                    return;
                }

                setState(3);
                for (int i = 0; i < size; i++) {
                    if (!mNeedTestList.get(i).isFinishDetect()) {
                        micBean = mNeedTestList.get(i);
                        mCurrentMicId = micBean.getMicType();
                        mCurrentDetectIndex = i;
                        break;
                    }
                }
            } else {
                Log.i(TAG, "detect index out of bounds");
            }
        }
    }

    private boolean needSetParameter() {
        // False for the product short names in mSpecialSingleSpeaker, which skip the speaker
        // output parameter.
        List<String> tempListReceiver = Arrays.asList(mSpecialSingleSpeaker);
        return !tempListReceiver.contains(Utils.getProductNameShort());
    }

    private boolean isErrorResult(int result) {
        // Failure results that outrank noise in getQuickDetectionResult.
        return result == RESULT_TOO_LOW_VOICE
                || result == RESULT_LOW_VOICE
                || result == RESULT_NO_VOICE;
    }

    @Override
    protected void initDdtResultSaver() {
        // nothing to initialize
    }

    /**
     * Receives headset plug events
     */
    class HeadsetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "intent is null");
                return;
            }

            String action = intent.getAction();
            Log.i(TAG, "action:" + action);
            if (action == null) {
                Log.e(TAG, "action is null");
                return;
            }

            // analyze the different action
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                mIsHeadsetOn = mAudioManager.isWiredHeadsetOn();
                boolean isHeadsetState = isHeadsetStateNormal();
                Log.i(TAG, "mIsHeadsetOn:" + mIsHeadsetOn + ", isHeadsetState:" + isHeadsetState);
            }
        }
    }
}

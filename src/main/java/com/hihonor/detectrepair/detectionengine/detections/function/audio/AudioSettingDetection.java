/*
 * Checks audio-related phone settings and reports each problem to the result saver chosen by the
 * detect flag. startDetection resets the shared state and fetches the AudioManager.
 * audioSettingCheck then runs these checks in order: do-not-disturb, then airplane mode or the
 * per-slot ringtone, then the notification tone, then volume. Each check sets mResult to 1 when it
 * finds a fault. saveResult finally writes one overall result for the module, so mResult and
 * mSimNameBuilder must be freshly set by startDetection on every call.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频设置项目的检测，包括免打扰、sim卡铃声、飞行模式、提示音调、音量
 *
 */
public class AudioSettingDetection {
    private static final String AIRPLANE_MODE = "airplane_mode_on";
    private static final int STATE_SWITCH_ON = 1;
    private static final String INDEX_START = " (";
    private static final String INDEX_MID = "-";
    private static final String INDEX_END = ")";
    private static final String SIM_1_NAME = "SIM1"; // 卡槽名称
    private static final String SIM_2_NAME = "SIM2"; // 卡槽名称
    private static final int SIM_1 = 0;
    private static final int SIM_2 = 1;
    private static final int NAME_SIZE = 10;
    private static final int INVALID_VALUE = -1;
    private static final int RINGTONG_SIZE_ZERO = 0;
    private static final int EMPTY_CARD = 0;
    private static final int SIM_SIZE = 2;

    private static final String TAG = AudioSettingDetection.class.getSimpleName();
    /**
     * Module key under which every fault, extra and final result of this class is stored.
     */
    private String mModuleName = "AudioSetting";
    private String mFaultInfo = "";
    private String mAdviceInfo = "";
    private Context mContext;
    /**
     * 检测结果 成功：0;失败：1；有异常：-1
     */
    private int mResult;
    /**
     * Selects which saver DetectResultSaverFactory returns; every record call here passes it.
     */
    private int mDetectFlag;
    private AudioManager mAudioManager;
    /**
     * Collects the slot names whose ringtone is missing; it is rebuilt per run so names from an
     * earlier call are not carried over.
     */
    private StringBuilder mSimNameBuilder;

    /**
     * 开始检测
     *
     * @param context 上下文
     * @param detectFlag 检测模式
     * @return 检测项结果 0成功 1失败 -1异常
     */
    public int startDetection(Context context, int detectFlag) {
        // Without a context no setting can be read, so -1 is returned and nothing is saved.
        if (context == null) {
            return -1;
        }
        mContext = context;
        mDetectFlag = detectFlag;
        mResult = 0;
        // If the service is not an AudioManager, mAudioManager keeps its previous value (null on a
        // first run), and checkAudioVolume then sets the result to -1.
        Object service = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (service instanceof AudioManager) {
            mAudioManager = (AudioManager) service;
        }
        // Fresh builder per run; isRingtoneNone appends to it and the ringtone fault reads it.
        mSimNameBuilder = new StringBuilder(SIM_SIZE);
        audioSettingCheck();
        saveResult();
        return mResult;
    }

    private void audioSettingCheck() {
        // The checks are independent, so one run may record several faults; mFaultInfo and
        // mAdviceInfo end up holding the codes of the last one.
        if (CommonDetectUtil.isOpenNotDisturb(mContext)) {
            mResult = 1;
            mFaultInfo = "847001013";
            mAdviceInfo = "547001013";
            int adviceLevel = 3;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(mModuleName, mFaultInfo, mAdviceInfo, adviceLevel);
            // 免打扰只需要统计是否打开；无需打印val和range；
        }

        // The ringtone check runs only when airplane mode is off, so with airplane mode on no
        // ringtone fault is reported and mSimNameBuilder stays empty.
        if (isAirMode(mContext)) {
            mResult = 1;
            mFaultInfo = "816001018";
            mAdviceInfo = "516001018";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, mFaultInfo,
                    mAdviceInfo, 3);
            // 飞行模式只需要统计是否打开；无需打印val和range；
        } else if (isRingtoneNone()) {
            mResult = 1;
            mFaultInfo = "816001016";
            mAdviceInfo = "516001016";
            // All missing slot names go in as one extra entry, taken from the builder after SIM1
            // and or SIM2 were appended.
            List<String> faultAdviceExtras = new ArrayList<>(SIM_SIZE);
            faultAdviceExtras.add(mSimNameBuilder.toString());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, mFaultInfo,
            mAdviceInfo, 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModuleName,
                mFaultInfo, faultAdviceExtras, 3);
        }
        // 校验提示音调是否为none，若为none则报空；
        if (isDefaultNotificationToneNone()) {
            mResult = 1;
            mFaultInfo = "816001019";
            mAdviceInfo = "516001019";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, mFaultInfo,
            mAdviceInfo, 1);
        }

        // Runs last, so a missing AudioManager turns any earlier result of 1 into -1.
        checkAudioVolume();
    }

    /**
     * A slot counts only if isSimCardEnable reports its card present and active, and only then is
     * a null default ringtone URI treated as no ringtone. Returns true when at least one slot name
     * was appended.
     */
    private boolean isRingtoneNone() {
        if (isSimCardEnable(mContext, SIM_1) && RingtoneManager.getActualDefaultRingtoneUri(mContext,
            RingtoneManager.TYPE_RINGTONE) == null) {
            Utils.appendMethod(mSimNameBuilder, SIM_1_NAME);
        }
        // 8 为第二张卡的铃声类型
        if (isSimCardEnable(mContext, SIM_2) && RingtoneManager.getActualDefaultRingtoneUri(mContext,
            8) == null) {
            Utils.appendMethod(mSimNameBuilder, SIM_2_NAME);
        }
        return mSimNameBuilder.length() > RINGTONG_SIZE_ZERO;
    }

    private boolean isSimCardEnable(Context context, int simIndex) {
        int simState;
        try {
            // When the HwTelephonyManager class or method is missing at runtime, the state becomes
            // -1 and the slot is treated as not enabled.
            simState = HwTelephonyManager.getDefault().getSubState(simIndex);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            simState = INVALID_VALUE;
            Log.e(TAG, "get sub state error.");
        }
        // Needs both a non-empty subscriber id and a sub state of exactly 1.
        return isSimInsert(simIndex, context) && (simState == STATE_SWITCH_ON);
    }

    private boolean isAirMode(Context context) {
        int defaultAirplaneMode = 0;
        // An unset setting reads as 0 (off); only the value 1 counts as on.
        return Settings.Global.getInt(context.getContentResolver(), AIRPLANE_MODE, defaultAirplaneMode) == 1;
    }

    /**
     * A card counts as inserted only when a non-empty subscriber id is read for the slot. A
     * missing TelephonyManager, a null id or a missing HwTelephonyManager class each leave the id
     * empty or null, and the method returns false.
     */
    private boolean isSimInsert(int simIndex, Context context) {
        TelephonyManager telephonyManager = null;
        Object telservice = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telservice instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        String subscriberId = "";
        try {
            HwTelephonyManager hwTelephonyManager = HwTelephonyManager.getDefault();
            if (telephonyManager != null) {
                subscriberId = hwTelephonyManager.getSubscriberId(telephonyManager, simIndex);
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get subscriber id error.");
        }

        return subscriberId != null && subscriberId.length() > RINGTONG_SIZE_ZERO;
    }

    private boolean isDefaultNotificationToneNone() {
        // A null default notification URI means the tone is set to none; this fault is recorded
        // with advice level 1 rather than 3.
        if (RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION) == null) {
            Log.e(TAG, "notificationTone is null");
            return true;
        }
        return false;
    }

    private void checkAudioVolume() {
        // Without an AudioManager no volume can be read, so the result becomes -1 and no volume
        // record is written.
        if (mAudioManager == null) {
            mResult = -1;
            return;
        }
        StringBuilder alertVolumeResult = new StringBuilder(2);
        // 提示音调音量为0静音；
        int alertVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        // The ring-stream text, such as "0 (0-15)", becomes the alert entry; when the ringer is
        // also in silent mode, a localized silent-mode string is appended after it.
        alertVolumeResult.append(appendVolumeString(alertVolume, AudioManager.STREAM_RING)); // append alertVolume + 范围
        // 静音模式；
        if (alertVolume == RINGTONG_SIZE_ZERO
                && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            String silent = mContext.getResources().getString(R.string.audio_silent_mode);
            alertVolumeResult.append(silent);
        }
        // 四个条件映射到一个code上；
        int musicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int alamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int callVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL); // 通话音量

        // A volume of 0 on any one of the ring, music, alarm or voice-call streams marks the run
        // failed.
        boolean failVolume = (alertVolume == RINGTONG_SIZE_ZERO) || (musicVolume == RINGTONG_SIZE_ZERO)
                || (alamVolume == RINGTONG_SIZE_ZERO)
                || (callVolume == RINGTONG_SIZE_ZERO);
        if (failVolume) {
            mResult = 1;
        }
        // The volume advice and its four extras are recorded on every run; only mResult depends on
        // failVolume.
        mFaultInfo = "816001020";
        mAdviceInfo = "516001020";

        // The extras are added in this order: music, alert, alarm, call.
        List<String> faultAdviceExtras = new ArrayList<>(SIM_SIZE);
        faultAdviceExtras.add(appendVolumeString(musicVolume, AudioManager.STREAM_MUSIC));
        faultAdviceExtras.add(alertVolumeResult.toString()); // 提示音调
        faultAdviceExtras.add(appendVolumeString(alamVolume, AudioManager.STREAM_ALARM));
        faultAdviceExtras.add(appendVolumeString(callVolume, AudioManager.STREAM_VOICE_CALL));

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, mFaultInfo,
            mAdviceInfo, 3);

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModuleName,
            mFaultInfo, faultAdviceExtras, 3);
    }

    /**
     * Builds "volume (min-max)" for the given stream; for example, volume 5 with a range of 0 to
     * 15 gives "5 (0-15)". It relies on mAudioManager being non-null, which checkAudioVolume
     * ensures.
     */
    private String appendVolumeString(int volume, int audioType) {
        int minVolume;
        int maxVolume;

        StringBuilder volumeStringBuilder = new StringBuilder(NAME_SIZE);
        volumeStringBuilder.append(Integer.toString(volume)); // append 音量值
        minVolume = mAudioManager.getStreamMinVolume(audioType);
        maxVolume = mAudioManager.getStreamMaxVolume(audioType);
        volumeStringBuilder.append(INDEX_START); // append 音量值后面的（
        volumeStringBuilder.append(Integer.toString(minVolume)); // append 最小值
        volumeStringBuilder.append(INDEX_MID); // append -
        volumeStringBuilder.append(Integer.toString(maxVolume)); // append 最大值
        volumeStringBuilder.append(INDEX_END); // append 结束）
        return volumeStringBuilder.toString();
    }

    private void saveResult() {
        // The stored value is -1 or 0 when mResult holds that value, and 1 for anything else.
        if (mResult == INVALID_VALUE) {
            Log.i(TAG, "the audio setting manager is null");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName,
                mResult);
            return;
        }
        if (mResult == 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName,
                mResult);
            return;
        }
        Log.i(TAG, "the audio setting detection is FAILED");
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName, 1);
    }
}

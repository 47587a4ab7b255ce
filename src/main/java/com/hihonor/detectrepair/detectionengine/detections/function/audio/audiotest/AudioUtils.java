/*
 * Works out how many microphones the device has, and answers a few other audio hardware questions
 * for the audio test. getMicNumber first checks a list of single-mic products. It then picks a
 * reader by chip type, and each reader queries AudioManager parameters and parses the mic count as
 * hexadecimal. When the platform is unknown, it takes the largest count from all three readers.
 * All methods are static and keep no state. The exception is setUseReceiverInFoldScreen, which
 * keeps a fold-screen tip value in a global setting and in a private preferences file.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MicrophoneInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class AudioUtils {
    private static final String TAG = "AudioUtils";

    private static final int QUALCOMM_MIC_INFO_EXTRA_INDEX_SUB = 2;

    // AudioParameters
    private static final String HISI_AUDIO_PARAMETERS_MIC_NUM_O = "hardware_info#mic_num";

    /**
     * The '#' keys are used by getMicNumberHisiPlatform from API 26 on, and by the MTK and
     * Qualcomm readers at any API level.
     */
    private static final String HISI_AUDIO_PARAMETERS_MIC_TYPE_O = "hardware_info#mic_type";

    // hsidl AudioParameter key value String for api level < 26
    private static final String HISI_AUDIO_PARAMETERS_MIC_NUM = "hardware_info=mic_num";

    /**
     * The '=' keys are used by getMicNumberHisiPlatform only below API 26.
     */
    private static final String HISI_AUDIO_PARAMETERS_MIC_TYPE = "hardware_info=mic_type";

    /**
     * Short product names compared case-insensitively by isSingleMic; a match makes getMicNumber
     * return 1 before any platform query.
     */
    private static final String[] SINGLE_MIC_PRODUCTS = {"BTV", "Beethoven", "HDN", "Haydn", "CMR", "Cameron", "SHT",
            "Schubert", "CPN", "Chopin"};

    private static final int MIC_NUMBER_DUAL_MIC = 2;

    private static final int MIC_NUMBER_SINGLE_MIC = 1;

    private static final int MIC_NUMBER_TRI_MIC = 3;

    private static final int MIC_NUMBER_QUAD_MIC = 4;

    /**
     * Mic-number strings are parsed as hexadecimal, so "2" gives 2 and "10" gives 16.
     */
    private static final int MIC_NUMBER_RADIX = 16;

    /**
     * Returned by getMicNumberHisiPlatform only when the context or AudioManager is missing; empty
     * parameter strings give 1 instead.
     */
    private static final int MIC_NUMBER_HISI_DEFAULT_VALUE = 2;

    private static final int QUALCOMM_MIC_INFO_EXTRA_LENGTH = 8;

    private static final String MIC_NUMBER_EXTRA_ERR_VALUE = "NA";

    private static final char FLAG_SINGLE_MIC = '1';

    private static final char FLAG_DUAL_MIC = '3';

    private static final char FLAG_TRI_MIC = '7';

    private static final char FLAG_QUAD_MIC = 'f';

    /**
     * Written to the global tip record by setUseReceiverInFoldScreen whenever it is not restoring
     * a saved value.
     */
    private static final int NO_NEED_TIP_COUNT = 3;

    private static final String MIC_NUMBER_EXTRA_DUAL_MIC = "1";

    private AudioUtils() {
    }

    /**
     * getMicNumber
     *
     * @param context context
     * @return the int
     */
    public static int getMicNumber(Context context) {
        // A null context returns 1 without checking the product list or the platform.
        if (null == context) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        if (isSingleMic()) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        switch (PlatformUtils.getChipType()) {
            case "HISI":
                int micNumberHuawei = getMicNumberHisiPlatform(context);
                // a single mic reported by HISI is treated as dual mic
                if (micNumberHuawei == MIC_NUMBER_SINGLE_MIC) {
                    micNumberHuawei = MIC_NUMBER_DUAL_MIC;
                }
                // Only exactly 1 is raised to 2; a 0 from an unparsable HISI value is returned as
                // 0.
                return micNumberHuawei;
            case "MTK":
                return getMicNumberMtkPlatform(context);
            case "QUALCOMM":
                return getMicNumberQualcomm(context);
            default:
                // unknown platform,choose maximum value
                int micNumberQualcomm = getMicNumberQualcomm(context);
                int micNumberMtk = getMicNumberMtkPlatform(context);
                int micNumberHisi = getMicNumberHisiPlatform(context);
                // For example, Qualcomm 1, MTK 1 and HISI 4 give 4. The HISI 1-to-2 raise is not
                // applied here, so a HISI 1 stays 1.
                return Math.max(Math.max(micNumberHisi, micNumberQualcomm), micNumberMtk);
        }
    }

    /**
     * getMicNumberMtkPlatform
     *
     * @param context context
     * @return the int
     */
    public static int getMicNumberMtkPlatform(Context context) {
        if (NullUtil.isNull(context)) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        // 先通过ro里面的属性判断是双麦设备还是单麦设备
        String dualMicSupport = CommonUtils.getSystemPropertyString("ro.vendor.mtk_dual_mic_support", "NA");
        // fall back to the non-vendor property when the vendor one is not set
        dualMicSupport = dualMicSupport.contentEquals("NA")
                ? CommonUtils.getSystemPropertyString("ro.mtk_dual_mic_support", "NA")
                : dualMicSupport;
        // Only the exact string "1" short-cuts to dual mic; any other value, including the "NA"
        // default, falls through to the AudioManager query.
        if (dualMicSupport.equals("1")) {
            return MIC_NUMBER_DUAL_MIC;
        }
        Optional<AudioManager> opAudioManager = Utils.safeTypeConvert(context.getSystemService(Context.AUDIO_SERVICE),
                AudioManager.class);
        AudioManager audioManager = opAudioManager.orElse(null);
        if (NullUtil.isNull(audioManager)) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        // Both queries use the '#' keys whatever the API level.
        String micNumber = audioManager.getParameters(HISI_AUDIO_PARAMETERS_MIC_NUM_O);
        String micType = audioManager.getParameters(HISI_AUDIO_PARAMETERS_MIC_TYPE_O);
        Log.i(TAG, "Mic num:" + micNumber + " Mic type:" + micType);
        // Both strings must be non-null, but only the number is parsed; the type is only logged.
        if (!NullUtil.isNull(micNumber) && !NullUtil.isNull(micType)) {
            int micNum = MIC_NUMBER_SINGLE_MIC;
            try {
                // For example, "3" gives 3; an unparsable value leaves micNum at 1.
                micNum = Integer.valueOf(micNumber, MIC_NUMBER_RADIX);
            } catch (NumberFormatException ex) {
                Log.e(TAG, "parse mic number error.");
            }
            return micNum;
        }
        return MIC_NUMBER_SINGLE_MIC;
    }

    /**
     * getMicNumberQualcomm
     *
     * @param context context
     * @return the int
     */
    public static int getMicNumberQualcomm(Context context) {
        // Same AudioManager query and parsing as the MTK reader, without the system-property
        // short-cut.
        if (NullUtil.isNull(context)) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        Optional<AudioManager> opAudioManager = Utils.safeTypeConvert(context.getSystemService(Context.AUDIO_SERVICE),
                AudioManager.class);
        AudioManager audioManager = opAudioManager.orElse(null);
        if (NullUtil.isNull(audioManager)) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        String micNumber = audioManager.getParameters(HISI_AUDIO_PARAMETERS_MIC_NUM_O);
        String micType = audioManager.getParameters(HISI_AUDIO_PARAMETERS_MIC_TYPE_O);
        Log.i(TAG, "Mic num:" + micNumber + " Mic type:" + micType);
        if (!NullUtil.isNull(micNumber) && !NullUtil.isNull(micType)) {
            int micNum = MIC_NUMBER_SINGLE_MIC;
            try {
                micNum = Integer.valueOf(micNumber, MIC_NUMBER_RADIX);
            } catch (NumberFormatException ex) {
                Log.e(TAG, "parse mic number error.");
            }
            return micNum;
        }
        return MIC_NUMBER_SINGLE_MIC;
    }

    /**
     * getMicNumberHisiPlatform
     *
     * @param context context
     * @return the int
     */
    public static int getMicNumberHisiPlatform(Context context) {
        if (context == null) {
            return MIC_NUMBER_HISI_DEFAULT_VALUE;
        }
        // Direct cast: any non-null service object other than an AudioManager would throw here
        // rather than fall back to the default.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return MIC_NUMBER_HISI_DEFAULT_VALUE;
        }

        String micNumber = "";
        String micType = "";
        // The key format depends on the API level: '#' from API 26 (O), '=' below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            micNumber = audioManager.getParameters(HISI_AUDIO_PARAMETERS_MIC_NUM_O);
            micType = audioManager.getParameters(HISI_AUDIO_PARAMETERS_MIC_TYPE_O);
        } else {
            micNumber = audioManager.getParameters(HISI_AUDIO_PARAMETERS_MIC_NUM);
            micType = audioManager.getParameters(HISI_AUDIO_PARAMETERS_MIC_TYPE);
        }
        Log.i(TAG, "Mic num:" + micNumber + " Mic type:" + micType);
        int micNum = 0;
        // Empty number or type strings give 1, not the HISI default of 2.
        if (micNumber.isEmpty() || micType.isEmpty()) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        try {
            // If parsing fails, micNum stays at its initial 0, so this reader can return 0.
            micNum = Integer.valueOf(micNumber, MIC_NUMBER_RADIX);
        } catch (NumberFormatException ex) {
            Log.e(TAG, "parse mic number error.");
        }
        return micNum;
    }

    /**
     * getAudioMicrophones
     *
     * @param context context
     * @return the int
     */
    public static int getAudioMicrophones(Context context) {
        // AudioManager.getMicrophones exists only from API 28, so API 27 and below return -1; -1
        // also marks a missing context, AudioManager or list.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            return -1;
        }
        if (context == null) {
            return -1;
        }

        AudioManager audioManager =
                context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager
                        ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE)
                        : null;
        if (audioManager == null) {
            return -1;
        }

        List<MicrophoneInfo> audioMicrophoneInfoList;
        try {
            // An IOException is logged and treated like a null list, giving -1.
            audioMicrophoneInfoList = audioManager.getMicrophones();
        } catch (IOException e) {
            audioMicrophoneInfoList = null;
            Log.e(TAG, "getMicrophones IOException");
        }
        if (audioMicrophoneInfoList == null) {
            Log.d(TAG, "microphoneInfoList is null");
            return -1;
        }

        // Removing through the iterator filters the returned list in place without a
        // ConcurrentModificationException.
        Iterator<MicrophoneInfo> iterator = audioMicrophoneInfoList.iterator();
        while (iterator.hasNext()) {
            MicrophoneInfo microphoneInfo = iterator.next();
            if (microphoneInfo.getType() != AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                iterator.remove();
            }
        }

        // Counts built-in microphones only: three entries with one external give 2, and a list
        // with no built-in mic gives 0.
        return audioMicrophoneInfoList.size();
    }

    /**
     * Checks whether the current product is listed as a single mic product.
     *
     * @return the boolean
     */
    private static boolean isSingleMic() {
        // Both sides are upper-cased with Locale.ENGLISH, so the match ignores case and does not
        // depend on the device locale.
        String productName = Utils.getProductNameShort().toUpperCase(Locale.ENGLISH);
        boolean isNeed = false;
        for (String product : SINGLE_MIC_PRODUCTS) {
            if (TextUtils.equals(productName, product.toUpperCase(Locale.ENGLISH))) {
                isNeed = true;
                break;
            }
        }
        return isNeed;
    }

    /**
     * isReceiverExists
     *
     * @return the boolean
     */
    public static boolean isReceiverExists() {
        // If the property is unset, the receiver is assumed to exist.
        return CommonUtils.getSystemPropertyBoolean("ro.huawei.earpiece_available", true);
    }

    /**
     * isDeviceSupportAutoMicDetect
     *
     * @return the boolean
     */
    public static boolean isDeviceSupportAutoMicDetect() {
        // False on tablets and on foldable devices.
        return !PlatformUtils.isTablet() && !FoldScreenUtils.isFoldable();
    }

    /**
     * getWiredHeadSet
     *
     * @param context context
     * @return the boolean
     */
    public static boolean getWiredHeadSet(Context context) {
        // Requires a non-null context; a service object that is not an AudioManager yields false.
        Object obj = context.getSystemService(Context.AUDIO_SERVICE);
        if (obj instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) obj;
            return audioManager.isWiredHeadsetOn();
        }
        return false;
    }

    /**
     * Restores the saved fold screen tip record value, or saves the current one and sets it to the no-tip count.
     *
     * @param context    context
     * @param needChange needChange
     */
    public static void setUseReceiverInFoldScreen(Context context, boolean needChange) {
        // Defaults to -1 when the global setting is absent; any negative value makes the whole
        // method do nothing.
        int mode =
                CommonUtils.getGlobalIntSetting(context, "FoldScreen_Tip_Record_X", -1);
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (mode >= 0 && !NullUtil.isNull(sharedPreferences)) {
            // A private-preferences copy of the original setting; -1 means none has been saved
            // yet.
            int tempEar = sharedPreferences.getInt("FoldScreen_Tip_Record_X", -1);
            // Restore path: put the saved original back into the global setting. If needChange is
            // true but nothing was saved, the else branch runs instead and saves the current
            // value.
            if (needChange && tempEar >= 0) {
                Settings.Global
                        .putInt(context.getContentResolver(), "FoldScreen_Tip_Record_X",
                                tempEar);
            } else {
                // Saves only when no copy exists, so repeated calls do not overwrite the original
                // with 3.
                if (tempEar < 0) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("FoldScreen_Tip_Record_X", mode);
                    editor.commit();
                }
                // Runs after the save, so the value overwritten here can be restored later.
                Settings.Global.putInt(context.getContentResolver(), "FoldScreen_Tip_Record_X",
                        NO_NEED_TIP_COUNT);
            }
        }
    }
}

/*
 * Switches the ringer between vibrate and silent, but only when the phone is already out of normal
 * ringing mode. enableVibrateWhenSilent stores the AudioManager in a static field that the private
 * helpers then read, so they depend on that call running first. The current mode is read through
 * AudioManagerEx.getRingerModeInternal. It is written through AudioManager's setRingerModeInternal
 * by reflection from the threshold SDK level up, and through the public setRingerMode below it.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.media.AudioManagerEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 对静音模式下震动属性的修改
 */
public class SilentVibrationUtil {
    private static final String TAG = SilentVibrationUtil.class.getSimpleName();

    private static final String SET_RINGER_MODE_INTERNAL = "setRingerModeInternal";

    /**
     * SDK level from which the internal setter is tried by reflection. Below this level the public
     * setRingerMode is used.
     */
    private static final int RINGER_MODE_INTERNALSDK_VERSION = 22;

    /**
     * Cached by the last enableVibrateWhenSilent call. If the system service is not an
     * AudioManager, the previous value, possibly null, is kept.
     */
    private static AudioManager sAudioManager;

    private SilentVibrationUtil() {

    }

    /**
     * 根据当前模式来修改对应的震动属性
     *
     * @param context 上下文
     * @param vibration 是否开启震动
     */
    public static void enableVibrateWhenSilent(Context context, boolean vibration) {
        if (context == null) {
            return;
        }

        Object audioManagerStr = context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManagerStr instanceof AudioManager) {
            sAudioManager = (AudioManager) audioManagerStr;
        }
        // Normal ring mode is left alone, so this only toggles between vibrate and silent. For
        // example, a phone in silent mode with vibration true moves to vibrate.
        if (isRingVolumeSilent()) {
            changeVibrateMode(vibration);
        }
    }

    /**
     * 判断当前是否为静音模式
     *
     * @return true:静音模式
     */
    private static boolean isRingVolumeSilent() {
        // Both vibrate and silent count as silent here, because any mode other than normal returns
        // true.
        return getRingerMode(sAudioManager) != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * 获取当前模式
     *
     * @param audioManager 音频管理者
     * @return integer 数值
     */
    private static int getRingerMode(AudioManager audioManager) {
        return AudioManagerEx.getRingerModeInternal(audioManager);
    }

    /**
     * 修改当前震动属性
     *
     * @param vibrationOpen 是否开启震动
     */
    private static void changeVibrateMode(boolean vibrationOpen) {
        if (vibrationOpen) {
            setRingerMode(sAudioManager, AudioManager.RINGER_MODE_VIBRATE);
        } else {
            setRingerMode(sAudioManager, AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * 设置当前模式
     *
     * @param audioManager 音频管理者
     * @param mode 模式
     */
    private static void setRingerMode(AudioManager audioManager, int mode) {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= RINGER_MODE_INTERNALSDK_VERSION) {
            try {
                Method setRingerModeInternal = AudioManager.class.getMethod(
                        SET_RINGER_MODE_INTERNAL, int.class);
                // Reflection failures are only logged, and the mode stays as it was. The public
                // setter is not tried after a failure.
                setRingerModeInternal.invoke(audioManager, mode);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "NoSuchMethodException");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "InvocationTargetException");
            }
        } else {
            audioManager.setRingerMode(mode);
        }
    }

}

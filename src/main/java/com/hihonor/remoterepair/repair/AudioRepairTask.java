/*
 * Sets the ring, music or alarm stream volume to a fraction of its maximum chosen by the repair
 * state. The field name for the repair id is uppercased and mapped to a stream type. The state (0,
 * 1 or 2) is mapped to tenths (3, 5 or 9), and the target is max * tenths / 10 using integer
 * division. The volume is written only when it differs from the target and is then read back. The
 * run returns "true" if the volume matches either before or after the write, and a fail result
 * otherwise. mAudioManager is fetched at the start of each run and used by every helper.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *
 * 标准声音，修复步骤为：
 * 1、根据fieldName 获取相应的音量流类型
 * 2、根据repairState 获取音量流类型的相应百分比
 * 3、音量流类型 * 百分比 得到要设定的音量值
 * 4、设定音量
 *
 */
public class AudioRepairTask extends RepairTask {
    private static final String TAG = AudioRepairTask.class.getSimpleName();
    private static final int DEFAULT_MAP_SIZE = 64;

    private static final int VOLUME_LOW = 0;
    private static final int VOLUME_MID = 1;
    private static final int VOLUME_HIG = 2;
    private static final int VOLUME_30_PERCENT = 3;
    private static final int VOLUME_50_PERCENT = 5;
    private static final int VOLUME_90_PERCENT = 9;
    private static final int VOLUME_100_PERCENT = 10;

    private AudioManager mAudioManager;
    /**
     * Uppercased field name to AudioManager stream type; only these three names are mapped.
     */
    private Map<String, Integer> mStreamTypeMap;
    /**
     * Repair state to target volume in tenths of the stream's maximum.
     */
    private Map<Integer, Integer> mPercentMap;
    private ParseRepairTask mParseRepairTask;

    /**
     * Constructor
     *
     * @param context Context
     * @param data Database info parsed from the server
     */
    public AudioRepairTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
        initMap();
    }

    private void initMap() {
        mStreamTypeMap = new HashMap<>(DEFAULT_MAP_SIZE);
        mStreamTypeMap.put("REPAIR_SETTING_SOUND", AudioManager.STREAM_RING);
        mStreamTypeMap.put("REPAIR_SETTING_SOUND_MUSIC", AudioManager.STREAM_MUSIC);
        mStreamTypeMap.put("REPAIR_SETTING_SOUND_ALARM", AudioManager.STREAM_ALARM);

        mPercentMap = new HashMap<>(DEFAULT_MAP_SIZE);
        mPercentMap.put(VOLUME_LOW, VOLUME_30_PERCENT);
        mPercentMap.put(VOLUME_MID, VOLUME_50_PERCENT);
        mPercentMap.put(VOLUME_HIG, VOLUME_90_PERCENT);
        mParseRepairTask = ParseRepairTask.getInstances();
    }

    @Override
    protected String performRepairTaskResult() {
        // The service is fetched on every run; if it is not an AudioManager, the field keeps any
        // earlier value and is null on a first run.
        Object objectService = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (objectService instanceof AudioManager) {
            mAudioManager = (AudioManager) objectService;
        }
        if (mAudioManager == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }

        // Uppercasing with Locale.ENGLISH makes the name match the map keys whatever case the
        // server uses and whatever the device locale is.
        String tempFieldName = mParseRepairTask.getFieldName(mData.getRepairId()).toUpperCase(Locale.ENGLISH);
        int newValue = getNewVolume(tempFieldName);
        int getStreamValue = getStreamVolume(tempFieldName);
        // A write happens only on a mismatch, and the stream is read again afterwards so that
        // "true" is returned only when the device now reports the target value.
        if (getNewVolume(tempFieldName) != getStreamVolume(tempFieldName)) {
            setStreamVolume(tempFieldName);
            if (getNewVolume(tempFieldName) == getStreamVolume(tempFieldName)) {
                return String.valueOf(true);
            } else {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
            }
        }

        return String.valueOf(true);
    }

    /**
     * Calculate volume value based on percentage of volume stream type
     *
     * @param tempFieldName fildName
     * @return volume value
     */
    private int getNewVolume(String tempFieldName) {
        Integer streamType = mStreamTypeMap.get(tempFieldName);
        Integer percent = mPercentMap.get(mData.getState());
        // Multiplying before dividing keeps precision: with a maximum of 15 and state 1, 15 * 5 /
        // 10 = 7, because 7.5 is truncated.
        return mAudioManager.getStreamMaxVolume(streamType) * percent / VOLUME_100_PERCENT;
    }

    private void setStreamVolume(String tempFieldName) {
        Integer streamType = mStreamTypeMap.get(tempFieldName);
        Integer percent = mPercentMap.get(mData.getState());
        // Uses the same formula as getNewVolume, so the check after the write compares like with
        // like.
        int newVolume = mAudioManager.getStreamMaxVolume(streamType) * percent / VOLUME_100_PERCENT;
        // FLAG_PLAY_SOUND makes the system play its feedback sound for the volume change.
        mAudioManager.setStreamVolume(streamType, newVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    private int getStreamVolume(String tempFieldName) {
        // The Integer from the map is unboxed into an int here.
        int streamType = mStreamTypeMap.get(tempFieldName);
        return mAudioManager.getStreamVolume(streamType);
    }

}

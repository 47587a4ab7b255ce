/*
 * Stores and reads one time string per fault id in a private SharedPreferences file whose name is
 * fixed at construction. The three public record methods all write through recordCurrentTime and
 * differ only in how they filter by type. Detect times skip the InstantMessage type, result times
 * accept only that type, and update times are always written. Because all three write the same
 * fault-id key in the same file, the latest write replaces the earlier one.
 */
package com.hihonor.hwdetectrepair.smartnotify.detect;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
* 记录并读取故障项对应的检测时间
*
*
*/
public class DetectNotifyCheck {
    private static final String TAG = "DetectResultManager";
    private static final String INSTANT_MESSAGE_TYPE = "InstantMessage";

    private Context mContext;
    private String mConfigFileName;

    /**
     * 构造方法
     *
     * @param context context
     * @param configFileName configFileName
     */
    public DetectNotifyCheck(@NonNull Context context, @NonNull String configFileName) {
        mContext = context;
        this.mConfigFileName = configFileName;
    }

    /**
     * 获取故障项对应上一次的检测时间
     *
     * @param faultId 故障id
     * @return string
     */
    public String getLastDetectTimeStr(@NonNull String faultId) {
        // 获取故障项对应上次检测时间
        String lastDetectTime = null;
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mConfigFileName, Context.MODE_PRIVATE);
            // Null when no time has been recorded for this fault id.
            lastDetectTime = sharedPreferences.getString(faultId, null);
        }
        return lastDetectTime;
    }

    /**
     * 记录故障id和对应的检测时间
     *
     * @param faultId 故障id
     * @param type 故障类型
     * @param currentTime 当前时间
     */
    public void recordDetectCurrentTime(@NonNull String faultId, @NonNull String type, @NonNull String currentTime) {
        // For example type "InstantMessage" writes nothing here; recordResultCurrentTime covers
        // that type instead.
        if (mContext != null && !INSTANT_MESSAGE_TYPE.equals(type)) {
            recordCurrentTime(faultId, currentTime);
        }
    }

    /**
     * 记录故障id和对应的检测结果同步时间
     *
     * @param faultId 故障id
     * @param type 故障类型
     * @param currentTime 当前时间
     */
    public void recordResultCurrentTime(@NonNull String faultId, @NonNull String type, @NonNull String currentTime) {
        if (mContext != null && INSTANT_MESSAGE_TYPE.equals(type)) {
            recordCurrentTime(faultId, currentTime);
        }
    }

    /**
     * 记录故障id和对应的检测配置的更新时间
     *
     * @param faultId 故障id
     * @param currentTime 当前时间
     */
    public void recordUpdateCurrentTime(@NonNull String faultId, @NonNull String currentTime) {
        if (mContext != null) {
            recordCurrentTime(faultId, currentTime);
        }
    }

    // 通用记录方法
    private void recordCurrentTime(String faultId, String currentTime) {
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mConfigFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(faultId, currentTime);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following getLastDetectTimeStr already sees the new value.
            editor.apply();
        }
    }
}

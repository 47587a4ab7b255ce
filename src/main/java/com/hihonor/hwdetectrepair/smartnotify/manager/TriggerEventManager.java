/*
 * Reads trigger-event rules from NotifyRules.xml under the app files directory, once, when the
 * single instance is built. It then answers whether a trigger may report data now by comparing the
 * last update time stored under a key with that trigger's update cycle. The rules are never
 * reloaded afterwards. isTimeToUpdate only reads the stored time; nothing here writes a new one.
 */
package com.hihonor.hwdetectrepair.smartnotify.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.smartnotify.config.TriggerEventEntity;
import com.hihonor.hwdetectrepair.smartnotify.config.XmlSaxParser;
import com.hihonor.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 读取NotifyRules.xml中的触发事件配置，管理数据更新频率
 */
public class TriggerEventManager {
    private static final String TAG = "TriggerEventManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private volatile static TriggerEventManager sTriggerEventManager;
    private Context mContext = null;

    /**
     * 触发事件列表
     */
    private List<TriggerEventEntity> mTriggerEventList = new CopyOnWriteArrayList<>();
    private DetectNotifyCheck mDetectNotifyCheck = null;

    private TriggerEventManager(Context context) {
        mContext = context;

        XmlSaxParser xmlSaxParser = new XmlSaxParser(mContext);
        String path = mContext.getFilesDir() + "/" + "smartnotify_faulttree";
        // Replaces the initial empty list with the parse result; isTimeToUpdate guards against
        // this result being null.
        mTriggerEventList = xmlSaxParser.parseTriggerEvent(path, "NotifyRules.xml");

        mDetectNotifyCheck = new DetectNotifyCheck(mContext, "last_update_time");
    }

    /**
     * get trigger manager
     * 用于获取收到通知时对应的云侧触发规则
     *
     * @param context 需要传递application的context
     * @return TriggerEventManager
     */
    public static TriggerEventManager getInstance(@NonNull Context context) {
        if (sTriggerEventManager == null) {
            synchronized (TriggerEventManager.class) {
                if (sTriggerEventManager == null) {
                    sTriggerEventManager = new TriggerEventManager(context);
                }
            }
        }
        return sTriggerEventManager;
    }

    /**
     * 获取本地存储的更新频率，判断当前时间是否能走数据上报
     *
     * @param triggerId 场景id
     * @param updateKey 更新时间的存储键
     * @return 频率是否允许上报
     **/
    public boolean isTimeToUpdate(@NonNull String triggerId, @NonNull String updateKey) {
        if (mTriggerEventList == null) {
            return false;
        }

        // 遍历triggerId，判断是否需要上报
        boolean isUpdate = false;
        // The loop does not stop at the first match, so with duplicate ids the last matching rule
        // decides. With no matching id the answer stays false.
        for (TriggerEventEntity entity : mTriggerEventList) {
            if (entity == null) {
                continue;
            }
            String nodesSourceId = entity.getId();
            if (nodesSourceId != null && nodesSourceId.equals(triggerId)) {
                isUpdate = checkUpdateFrequency(updateKey, entity.getUpdateCycle());
            }
        }

        return isUpdate;
    }

    /**
     * 获取本地存储的最新更新时间，若果没有就代表是第一次请求
     **/
    private boolean checkUpdateFrequency(String updateKey, int updateCycle) {
        // A null key never allows an update.
        if (updateKey == null) {
            return false;
        }
        boolean isUpdate = true;

        // 获取上次更新时间
        String lastDetectTime = mDetectNotifyCheck.getLastDetectTimeStr(updateKey);
        String currentTime = DateUtil.getCurrentDateString();

        // 如果返回值为空，说明是第一次请求，直接上报，否则判断时间间隔
        if (lastDetectTime == null) {
            Log.e(TAG, updateKey + ": first update");
            isUpdate = true;
        } else {
            // True only when DateUtil.isAfterCertainHours reports that the rule's cycle has passed
            // between the stored time and now; otherwise reporting is held back by the frequency
            // limit.
            if (DateUtil.isAfterCertainHours(lastDetectTime, currentTime, updateCycle)) {
                Log.i(TAG, updateKey + ": later update");
                isUpdate = true;
            } else {
                Log.i(TAG, updateKey + ": frequency limit");
                isUpdate = false;
            }
        }
        return isUpdate;
    }
}

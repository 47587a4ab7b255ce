/*
 * Diagnoses why WeChat messages may not arrive or alert by running a fixed series of system and
 * per-app setting checks, recording a fault for each one that fails. startDetection writes result
 * 0 and stops when the package is absent. Otherwise every check reports through setFaultItem,
 * which appends an entry to mFoundAbnormalList. finishTest must run afterwards: saveResult turns
 * each collected entry into a ResultItem for mModule and then writes the overall result. The
 * notification channel checks run only on Android O and later.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.hihonor.detectrepair.detectionengine.utils.ThirdPartyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信消息异常诊断
 */
public class WeChatMsgDetection extends AbstractDetection {
    private static final String TAG = "WeChatMsgDetection";
    /**
     * Compared with NotificationChannel.getLockscreenVisibility(); -1 is
     * Notification.VISIBILITY_SECRET, so a match means message content is hidden on the lock
     * screen.
     */
    private static final int LOCK_SCREEN_ON_VISIBILITY = -1;
    /**
     * Equals NotificationManager.IMPORTANCE_DEFAULT; a channel at this importance is reported as a
     * fault.
     */
    private static final int BANNERS_NUMBER = 3;
    /**
     * Equals NotificationManager.IMPORTANCE_LOW, the silent level.
     */
    private static final int SILENT_NUMBER = 2;
    private static final int DEFAULI_SIZE = 10;
    private static final int ENUI_VERSION_9_X = 9;
    private static final String WECHATPKG = "com.tencent.mm";
    /**
     * Channel ids inspected in WeChat's notification channel list; any other channel is ignored.
     */
    private static final String MESSAGE_CHANNEL_ID = "message_channel_new_id";
    private static final String VOIP_NOTIFY_CHANNEL_NEW_ID = "voip_notify_channel_new_id";

    /**
     * Filled only by setFaultItem during startDetection and read by saveResult. Entries accumulate
     * if startDetection runs more than once on the same instance.
     */
    private List<AppResult> mFoundAbnormalList = new ArrayList<>(DEFAULI_SIZE);
    private int mResult;

    public WeChatMsgDetection(Context context, int flag) {
        super(context, flag);
        mModule = "app_message";
        mDetectFlag = flag;
        mFoundAbnormalList.clear();
    }

    @Override
    public void startDetection() {
        // A missing app is not a fault: the module result is written as 0 directly, the list stays
        // empty and no check runs.
        if (!ThirdPartyUtil.isPkgInstalled(mContext, WECHATPKG)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, 0);
            return;
        }
        // The call order fixes the order of entries in mFoundAbnormalList, and so the order in
        // which saveResult adds faults to the saver.
        networkSettingsCheck();
        wechatSettingsCheck();
        checkPowerSaving();
        checkMeteredNetworkAccess();
        pulseEnabledCheck();
        checkNotificationEnable();
        checkRingtongSize();
        checkDisturb();
        checkWifiSleep();
        checkCloseScreenNotification();
        checkFaceRecognition();
        checkAboutNotification();
    }

    /**
     * Looks up WeChat's uid, then lists its channels through HwNotificationManagerEx and checks
     * each one. Every exception caught here is only logged, so a failed lookup just skips the
     * channel checks.
     */
    private void checkAboutNotification() {
        PackageManager packageManager = mContext.getPackageManager();
        // Notification channels exist only from Android O onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(WECHATPKG,
                PackageManager.GET_META_DATA);
            List<NotificationChannel> channels = HwNotificationManagerEx.getNotificationManager().
                getNotificationChannelsForPackage(WECHATPKG, appInfo.uid, false);
            if (NullUtil.isNull(channels)) {
                return;
            }
            for (NotificationChannel channel : channels) {
                addChannelError(channel);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "the channels is error");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "the app not fount");
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "the class not fount");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void addChannelError(NotificationChannel channel) {
        if (MESSAGE_CHANNEL_ID.equals(channel.getId())) {
            setMessageChannelError(channel);
        }
        // 语音通知
        if (VOIP_NOTIFY_CHANNEL_NEW_ID.equals(channel.getId())) {
            setVoipNotifyChannelError(channel);
        }
    }

    /**
     * Importance 2 gives fault 847001070 and importance 3 gives 847001071. Any other value, such
     * as 1 or 4, adds no importance fault. The lock-screen check runs regardless of importance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setVoipNotifyChannelError(NotificationChannel channel) {
        // 重要性,1:无声不弹出，2：无声弹出，3:响铃；4：横幅
        int importance = channel.getImportance();
        switch (importance) {
            case SILENT_NUMBER:
                // 语音通知关闭声音
                setFaultItem("847001070", "547001070");
                break;
            case BANNERS_NUMBER:
                setFaultItem("847001071", "547001071");
                break;
            default: // 都不走
                break;
        }
        // 锁屏不显示通知内容
        if (channel.getLockscreenVisibility() == LOCK_SCREEN_ON_VISIBILITY) {
            // Passed with an empty advice id, which saveResult still copies onto the ResultItem.
            setFaultItem("847001073", "");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setMessageChannelError(NotificationChannel channel) {
        // Uses the same importance mapping as the VoIP channel, but with fault ids 847001066
        // (importance 2) and 847001067 (importance 3).
        int importance = channel.getImportance();
        switch (importance) {
            // 微信消息通知关闭声音
            case SILENT_NUMBER:
                setFaultItem("847001066", "547001066");
                break;
            // 微信消息通知使横幅
            case BANNERS_NUMBER:
                setFaultItem("847001067", "547001067");
                break;
            default: // 都不走
                break;
        }
        // 微信消息内容锁屏不显示
        if (channel.getLockscreenVisibility() == LOCK_SCREEN_ON_VISIBILITY) {
            setFaultItem("847001069", "");
        }
    }

    private void checkFaceRecognition() {
        if (AppMsgReceiveUtil.isOpenFaceRecognition(mContext)) {
            setFaultItem("847001063", "547001063");
        }
    }

    private void checkCloseScreenNotification() {
        if (!AppMsgReceiveUtil.isOpenLockedScreenNotify(mContext)) {
            setFaultItem("847001062", "547001062");
        }
    }

    private void networkSettingsCheck() {
        // Mobile data being off counts as a fault only when a SIM card is present.
        if (!AppMsgReceiveUtil.isAutoConnMobileData(mContext) && AppMsgReceiveUtil.hasSimCard(mContext)) {
            setFaultItem("847001002", "547001002");
        }
    }

    private void wechatSettingsCheck() {
        if (!AppMsgReceiveUtil.hasBackgroundDataAccess(mContext, WECHATPKG)) {
            setFaultItem("847001003", "547001003");
        }
    }

    private void checkPowerSaving() {
        if (AppMsgReceiveUtil.isPowerSavingMode(mContext)) {
            // When the first power-saving check is true, CommonUtils decides which fault is
            // recorded: 847001006 if it also reports power-saving mode, otherwise 847001074.
            if (CommonUtils.isPowerSavingMode()) {
                setFaultItem("847001006", "547001006");
            } else {
                setFaultItem("847001074", "547001074");
            }
        }
    }

    private void checkMeteredNetworkAccess() {
        if (!AppMsgReceiveUtil.hasMeteredNetworkAccess(mContext, WECHATPKG)) {
            setFaultItem("847001007", "547001007");
        }
    }

    private void pulseEnabledCheck() {
        if (!AppMsgReceiveUtil.getPulseEnabled(mContext)) {
            setFaultItem("847001009", "547001009");
        }
    }

    private void checkNotificationEnable() {
        if (!CommonUtils.isNotificationEnable(mContext, WECHATPKG)) {
            setFaultItem("847001010", "547001010");
        }
    }

    private void checkRingtongSize() {
        if (AppMsgReceiveUtil.isRingtongSizeIsZero(mContext)) {
            setFaultItem("847001012", "547001012");
        }
    }

    private void checkDisturb() {
        if (!AppMsgReceiveUtil.isMsgDoNotDisturbDisable(mContext)) {
            setFaultItem("847001014", "547001014");
        }
    }

    private void checkWifiSleep() {
        if (!AppMsgReceiveUtil.isWifiSleepPolicyDisableSelf(mContext)) {
            addAbnormalByEmuiVersion();
        }
    }

    /**
     * Records the Wi-Fi sleep fault 847001017 without consulting any version.
     */
    private void addAbnormalByEmuiVersion() {
        setFaultItem("847001017", "547001017");
    }

    /**
     * Each call appends a new AppResult with level 3, so calling it twice with the same id gives
     * two entries. The repair id comes from RepairIdMap, keyed by the fault id.
     */
    private void setFaultItem(String fauId, String adviceId) {
        AppResult appResult = new AppResult(fauId, adviceId, 3);
        appResult.setRepairId(RepairIdMap.getRepairId(fauId));
        mFoundAbnormalList.add(appResult);
    }

    /**
     * Must be called after startDetection; otherwise the list is empty and only result 0 is
     * written.
     */
    public void finishTest() {
        saveResult();
    }

    private void saveResult() {
        // Reset on each save. The overall result becomes 1 only if some entry has level 1.
        mResult = 0;
        if (NullUtil.isNull(mFoundAbnormalList)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
            return;
        }
        for (AppResult appResult : mFoundAbnormalList) {
            String faultId = appResult.getFaultId();
            String adviceId = appResult.getAdviceId();
            int level = appResult.getLevel();
            if (level == 1) {
                // 一级故障并且出现过,本项最终结果为故障
                mResult = 1;
            }
            ResultItem resultItem = new ResultItem(faultId);
            resultItem.setAdviceId(adviceId);
            resultItem.setLevel(level);
            String repairId = appResult.getRepairId();
            // Repair advice is attached only when the mapping produced an id.
            if (!NullUtil.isNull(repairId)) {
                resultItem.addRepairAdvice(repairId, "");
            }
            List<String> faultExtras = appResult.getFaultExtras();
            if (!NullUtil.isNull(faultExtras)) {
                // 处理故障扩展参数
                resultItem.setFaultExtraParas(faultExtras);
            }
            List<String> adviceExtras = appResult.getAdviceExtras();
            if (!NullUtil.isNull(adviceExtras)) {
                // 处理建议扩展参数
                resultItem.addAdviceExtra(adviceId, adviceExtras);
            }
            // Each entry is added to the saver individually; the overall result is written only
            // after the loop has finished.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, resultItem);
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
    }
}

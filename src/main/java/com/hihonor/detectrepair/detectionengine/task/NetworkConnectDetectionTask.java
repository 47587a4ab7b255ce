/*
 * Checks mobile data settings after a short sleep and reports problems in two places. Fault advice
 * and repair descriptions go to the saver chosen by mDetectFlag. The returned ResultRecord only
 * gets an item and status 3 for the roaming and data-switch faults. The checks run in this order:
 * auto connect, roaming, data switch, then always-on, and each reports on its own, so one run can
 * report several faults. Runs with a null context or when PlatformUtils.isDraPlatform() is true
 * return the bare record.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * 移动数据网络状态检测任务
 */
public class NetworkConnectDetectionTask extends DetectionTask {
    private static final String DETECT_MODULE = "NetworkConnectDetectionTask";

    /**
     * The Settings.System key read by isAutoConnMobileData.
     */
    private static final String WIFI_TO_PDP = "wifi_to_pdp";

    private static final int WIFI_TO_PDP_AUTO = 1;

    /**
     * Fetched once in the constructor and reused by the auto-connect check.
     */
    private ContentResolver mResolver;

    public NetworkConnectDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mResolver = mContext.getContentResolver();
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The sleep comes before the skip checks, so skipped runs also wait.
        DetectUtil.threadSleepSecs();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (mContext == null) {
            return resultRecord;
        } else if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }

        // 未开启自动连接移动数据时，增加提示信息
        if (!isAutoConnMobileData(mResolver)) {
            // Only the saver is told here and resultRecord is not touched, so this fault alone
            // leaves the record's status unset.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                DETECT_MODULE, "804104004",
                "504104004", 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(
                DETECT_MODULE, "804104004",
                "REPAIR_SETTING_WLAN_UNAVAILABLE_VALUE2", "", 3);
        }

        // 1、联网开关检查确认;
        boolean mDataSwitch = DetectUtil.isUserDataEnabled(mContext);

        // 2、数据漫游开关检测确认;
        boolean dataRoaming = DetectUtil.isUserDataRoamingEnabled(mContext);

        boolean isRoaming = DetectUtil.isRoaming(mContext);

        // The same string resource is used as the item text for both faults below.
        String resultStr = mContext.getResources().getString(R.string.dt_auto_fail_battery);

        // Example: data on, device roaming and roaming switch off give the item, status 3 and
        // fault 804004003. With data off this branch is skipped.
        if (mDataSwitch && isRoaming && !dataRoaming) {
            resultRecord.addItem(resultStr, 2);
            resultRecord.setStatus(3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                "804004003",
                "504004003", 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(
                DETECT_MODULE, "804004003",
                "REPAIR_SETTING_DATA_ROAMING_SWITCH_ON", "", 3);
        }

        // This branch and the roaming branch cannot both run, because the roaming one needs
        // mDataSwitch to be true. The record therefore gets at most one item.
        if (!mDataSwitch) {
            resultRecord.addItem(resultStr, 2);
            resultRecord.setStatus(3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                "804004001",
                "504004001", 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(
                DETECT_MODULE, "804004001",
                "REPAIR_SETTING_DATACON_SWITCH_ON", "", 3);
        }
        // Runs on every path that is not skipped and reports only to the saver.
        detectDataAlwaysOnItem();
        return resultRecord;
    }

    // 自动连接检测
    private boolean isAutoConnMobileData(ContentResolver resolver) {
        // An absent setting returns the default 1 and counts as enabled. Any other stored value,
        // such as 0, gives false.
        return Settings.System.getInt(resolver, WIFI_TO_PDP, WIFI_TO_PDP_AUTO)
            == WIFI_TO_PDP_AUTO;
    }

    private void detectDataAlwaysOnItem() {
        // 后台移动数据连接开关未开启时，按系统版本上报不同的故障项
        if (!DetectUtil.isDataAlwaysOn(mContext)) {
            // Example: SDK 27 is below P (28) and reports 804004002; SDK 28 or later reports
            // 804004009.
            if (CommonUtils.getSdkVersion()
                < Build.VERSION_CODES.P) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    DETECT_MODULE, "804004002",
                    "504004002",
                    3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(
                    DETECT_MODULE, "804004002",
                    "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH_ON", "",
                    3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    DETECT_MODULE, "804004009",
                    "504004009", 3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(
                    DETECT_MODULE, "804004009",
                    "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH_ON", "",
                    3);
            }

        }
    }
}

/*
 * Checks the mobile data settings and records faults for them. It reads the user data switch, the
 * data roaming switch and the current roaming state. On a DRA platform it returns an empty record
 * and does nothing else. Otherwise it files fault advice and repair descriptions under the "gprs"
 * module in the result saver chosen by mDetectFlag, then checks the always-on setting. Last, it
 * runs a packet check against a database opened through ChrCheck and closes that database before
 * returning.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrPacketCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * Check the 4G data switch.
 *
 */

public class DataDetectionTask extends DetectionTask {

    private static final String TAG = "DataDetectionTask";

    /**
     * Module key under which every fault advice and repair description from this task is filed;
     * the base class maps this same string, "gprs", to the GPS fault-tree category.
     */
    private static final String DETECT_MODULE = "gprs";

    /**
     * Constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public DataDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // All three settings are read before the platform branch, so they are queried even on the
        // DRA path, where none of them is used.
        boolean dataConnEnabled = DetectUtil.isUserDataEnabled(mContext);
        boolean roamingSettingEnable = DetectUtil.isUserDataRoamingEnabled(mContext);
        boolean isRoaming = DetectUtil.isRoaming(mContext);
        // DRA不判断数据开关
        String item = mContext.getResources().getString(R.string.dt_auto_fail_battery);
        // On DRA the record goes back with no items and no status set here, and neither the
        // always-on check nor the packet check runs.
        if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        } else {
            // Roaming fault: data is on and the device is roaming, but the roaming switch is off.
            // Fault 804004003 pairs with repair 504004003.
            if (dataConnEnabled && isRoaming && !roamingSettingEnable) {// 漫游拨号总开关开，漫游状态下，数据开关关
                resultRecord.addItem(item, 2);
                resultRecord.setStatus(3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(
                        DETECT_MODULE, "804004003", "504004003", 3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairDesc(DETECT_MODULE, "804004003",
                        "REPAIR_SETTING_DATA_ROAMING_SWITCH_ON", "", 3);
            }
            // This branch and the roaming one above cannot both fire, because the roaming case
            // needs data enabled. So at most one item is added to the record.
            if (!dataConnEnabled) {// 拨号总开关开关
                resultRecord.addItem(item, 2);
                resultRecord.setStatus(3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(
                        DETECT_MODULE, "804004001", "504004001", 3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairDesc(DETECT_MODULE, "804004001",
                        "REPAIR_SETTING_DATACON_SWITCH_ON", "", 3);
            }
            // The always-on check writes only to the result saver. It never touches resultRecord,
            // so it cannot change the returned status.
            detectDataAlwaysOnItem();

            ChrCheck chrObj = new ChrCheck(mDetectFlag);
            // This may be null. The packet check is then skipped and only the failure log below
            // records it.
            DbUtil hwRepairHelperDb = chrObj.getOpenHwRepairHelperDb();

            Log.i(TAG, "start Data ChrPacketCheck");
            ChrPacketCheck packetCheckObj = new ChrPacketCheck(mDetectFlag);
            // A failed or skipped packet check is only logged and does not change the returned
            // record.
            if ((hwRepairHelperDb == null) || (!packetCheckObj
                .packetCheck(mContext, hwRepairHelperDb))) {
                Log.e(TAG, "Packet check Failed!");
            }

            // Closed after the packet check whatever its outcome; the null guard covers the case
            // where no database was opened.
            if (hwRepairHelperDb != null) {
                hwRepairHelperDb.closeDb();
            }
            return resultRecord;
        }
    }


    /**
     * When data always-on is off, the fault id depends on the SDK level. Below Android P it is
     * 804004002 with REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH_ON. On P and above it is 804004009 with
     * REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH_ON.
     */
    private void detectDataAlwaysOnItem() {
        boolean isDataAlwaysOnSwitchOn = DetectUtil.isDataAlwaysOn(mContext);
        if (!isDataAlwaysOnSwitchOn) {
            int sdkVersion = CommonUtils.getSdkVersion();
            if (sdkVersion < Build.VERSION_CODES.P) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DETECT_MODULE, "804004002", "504004002", 3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairDesc(DETECT_MODULE, "804004002",
                        "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH_ON", "", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DETECT_MODULE, "804004009", "504004009", 3);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairDesc(DETECT_MODULE, "804004009",
                        "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH_ON",
                        "", 3);
            }
        }

    }
}

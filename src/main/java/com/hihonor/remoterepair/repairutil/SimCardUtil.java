/*
 * Maps abstract SIM labels to display strings and answers two capability checks for SIM-related
 * repairs. getSimGlobalString turns "SIM1" and "SIM2" labels into the first and second entries of
 * a string-array resource. isSupportVolteHd requires a ready SIM whose operator in the default 4G
 * slot is one of the three carriers DetectUtil recognizes. isSupportApnResetToDefault requires
 * that a SIM named in the repair's associated items is enabled.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.R;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import java.util.ArrayList;
import java.util.List;

/**
 * sim卡工具类
 */
public class SimCardUtil {
    private static final String TAG = "SimCardUtil";

    private SimCardUtil(){

    }

    /**
     * 根据认知里的Sim1、Sim2卡标识，得到real sim卡
     *
     * @param context 上下文
     * @param cogSims 认知的sim卡
     * @return List sim卡
     */
    public static List<String> getSimGlobalString(Context context, List<String> cogSims) {
        // Unrecognized labels are skipped, so the result can be shorter than the input, or empty.
        List<String> realSim = new ArrayList<>(2);
        if (context == null || cogSims == null) {
            return realSim;
        }
        String[] activitySims = context.getResources()
            .getStringArray(R.array.rr_default_data_conn);
        int size = activitySims.length;
        for (String cogSim : cogSims) {
            // Labels are matched by substring, so "SIM1" anywhere in a label selects the first
            // array entry. For example, ["SIM2"] with a two-entry array gives the second entry.
            // The size checks skip a label whose entry is absent from the array.
            if (cogSim.contains("SIM1") && size > 0) {
                realSim.add(activitySims[0]);
                continue;
            }
            if (cogSim.contains("SIM2") && size > 1) {
                realSim.add(activitySims[1]);
                continue;
            }
            Log.e(TAG, "sim name error");
        }
        return realSim;
    }

    /**
     * SIM卡是否支持VoLTE业务
     *
     * @param context 上下文
     * @return SIM卡是否支持VoLTE业务
     */
    public static boolean isSupportVolteHd(Context context) {
        TelephonyManager telMgr = SimCardUtils.getSystemTelephonyManager(context).orElse(null);
        if (telMgr == null) {
            return false;
        }
        // A SIM state other than ready returns false before any operator lookup.
        if (telMgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        String operatorCode = "";
        try {
            // Missing telephony extension classes or methods are caught as linkage errors. In that
            // case operatorCode stays empty and is passed to the carrier checks as it is.
            operatorCode = HwTelephonyManager.getSimOperator(
                HwTelephonyManager.getDefault().getDefault4GSlotId());
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "operate API from HwTelephonyManager error.");
        }
        boolean isCMCC = DetectUtil.isCmccCard(operatorCode);
        boolean isCT = DetectUtil.isChinaTelcomCard(operatorCode);
        boolean isCU = DetectUtil.isChinaUnicomCard(operatorCode);
        return isCMCC || isCT || isCU;

    }

    /**
     * APN是否支持重置为系统默认值
     *
     * @param context 上下文
     * @param data rrp的指令传的数据
     * @return ture：支持重置为系统默认值
     */
    public static boolean isSupportApnResetToDefault(Context context, RemoteRepairData data) {
        boolean isSim1Enable = false;
        boolean isSim2Enable = false;
        if (context == null || data == null) {
            return false;
        }
        List<String> repairAssociates = data.getAssociatedItems();
        // Slots 0 and 1 correspond to the "SIM1" and "SIM2" labels in the associated items.
        isSim1Enable = SimCardUtils.isSimCardEnable(context, 0);
        isSim2Enable = SimCardUtils.isSimCardEnable(context, 1);
        if (!NullUtil.isNull(repairAssociates)) {
            // Either SIM is enough. For example, associates ["SIM2"] with slot 1 enabled return
            // true, while ["SIM1"] with slot 0 disabled return false. Here labels must equal a
            // list element exactly, unlike the substring match in getSimGlobalString.
            boolean isAssociatesSim1 = repairAssociates.contains("SIM1") && isSim1Enable;
            boolean isAssociatesSim2 = repairAssociates.contains("SIM2") && isSim2Enable;
            return isAssociatesSim1 || isAssociatesSim2;
        }
        return false;
    }

}

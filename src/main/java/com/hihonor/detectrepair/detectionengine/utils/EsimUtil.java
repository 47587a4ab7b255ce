/*
 * Reads the device's eSIM hardware type from a system property and classifies it. Restores the
 * slot mapping through HwTelephonyManager and logs eSIM usage state. Vendor API calls are wrapped
 * in catches for NoClassDefFoundError and NoSuchMethodError. Devices without those classes or
 * methods therefore only log an error instead of crashing.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.SubscriptionInfo;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.android.telephony.SubscriptionManagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * EsimUtil
 * esim状态恢复和获取的工具类
 *
 */
public class EsimUtil {

    private static final String TAG = "EsimUtil";
    private static final String EUICC_PROVISIONED = "euicc_provisioned";
    private static final String RO_RIL_ESIM_TYPE = "ro.ril.esim_type";
    /**
     * Values of the esim_type property. Type 1 is not counted as eSIM hardware; 2 and 3 are.
     */
    private static final int SIM_TYPE_MAIN_SIM = 1;
    private static final int SIM_TYPE_SUB_ESIM = 2;
    private static final int SIM_TYPE_SUB_SWITCH = 3;
    private static final int LIST_INIT_SIZE = 10;
    /**
     * Slot arrays passed to HwTelephonyManager.switchSlots. restoreEsimState uses the OFF pair.
     */
    public static final int[] SWITCH_ESIM_ON = {1, 1};
    public static final int[] SWITCH_ESIM_OFF = {0, 0};

    private EsimUtil() {
    }

    public static int getEsimType() {
        // Falls back to 0 when the property is unset, which none of the eSIM checks accept.
        return CommonUtils.getSystemPropertyInt(RO_RIL_ESIM_TYPE, 0);
    }

    /**
     * 判断产品是否有esim卡槽
     *
     * @param esimType esimType
     * @return boolean
     */
    public static boolean isHasEsimHardWare(int esimType) {
        // True only for types 2 and 3. Type 1, 0 or any other value returns false.
        return isSubEsimType(esimType) || isSubSwitchType(esimType);
    }

    /**
     * 判断产品是否是SubEsimType
     *
     * @param esimType esimType
     * @return boolean
     */
    public static boolean isSubEsimType(int esimType) {
        return esimType == SIM_TYPE_SUB_ESIM;
    }

    /**
     * 判断产品是否是SubSwitchType
     *
     * @param esimType esimType
     * @return boolean
     */
    public static boolean isSubSwitchType(int esimType) {
        return esimType == SIM_TYPE_SUB_SWITCH;
    }

    /**
     * 设置esim状态
     *
     * @param mHwTelephonyManager HwTelephonyManager
     */
    public static void restoreEsimState(HwTelephonyManager mHwTelephonyManager) {
        if (mHwTelephonyManager == null) {
            return;
        }
        try {
            // Passing {0, 0} returns both slots to the non-eSIM mapping used as the restored
            // state.
            mHwTelephonyManager.switchSlots(SWITCH_ESIM_OFF);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "switch slots error.");
        }
    }

    /**
     * check esim info
     *
     * @param context context
     */
    public static void checkEsimInfo(Context context) {
        if (context == null) {
            Log.e(TAG, "checkEsimInfo context null error");
            return;
        }

        List<SubscriptionInfo> eulist = new ArrayList<>(LIST_INIT_SIZE);
        try {
            SubscriptionManagerEx.getAllSubscriptionInfoList(context);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get subscription info error");
        }
        Log.i(TAG, "eulist.size:" + eulist.size());
        if (eulist.size() > 0) {
            Log.i(TAG, "user is use esim");
        }
        ContentResolver localContentResolver = context.getContentResolver();
        // The global setting counts as provisioned only when it equals exactly 1. If the setting
        // is absent it defaults to 0, which means not used.
        boolean isUsed = Settings.Global.getInt(localContentResolver, EUICC_PROVISIONED, 0) == 1;
        Log.i(TAG, "esim isUsed:" + isUsed);
        if (eulist.size() == 0 && isUsed) {
            Log.i(TAG, "esim is used");
        }
    }
}

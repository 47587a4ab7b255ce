/*
 * Decides whether either SIM slot is on a CDMA-family network, including LTE that the device or
 * SIM operator marks as a telecom CDMA carrier. haveCdmaNetwork queries slots 0 and 1. Each slot
 * reads its network type through the vendor telephony managers and requires a present SIM. Pure
 * CDMA and EVDO types are accepted directly; any other type falls back to the LTE check, which
 * combines a system setting, device properties and the SIM operator code. Missing vendor classes
 * or methods are logged and leave the type at -1, which matches no network type.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.NoExtAPIException;

import java.util.HashSet;
import java.util.Set;

/**
 * 判断是否为CDMA网络<br>
 *
 */
public class CdmaNetwork {
    private static final String TAG = CdmaNetwork.class.getSimpleName();

    /**
     * Values of the "ct_lte_mode" setting that make an LTE slot count as not CDMA.
     */
    private static final int MODE_LTE_AND_DATA = 2;

    private static final int MODE_DATA_ONLY = 3;
    private static final int DEFAULT_VALUE = -1;
    private static final int DEFAULT_MAP_SIZE = 64;
    private static final String CHINA_AREA = "156";

    /**
     * cdma vendor, china telecom area
     */
    private static final String CHINA_TELECOM_AREA = "92";
    private static final String DEFAULT_CONFIG_VALUE = "0";
    private static final String OPTA_CONFIG = "ro.config.hw_opta";
    private static final String OPTB_CONFIG = "ro.config.hw_optb";
    private static final String STRING_TELECOM46003 = "46003";
    private static final String STRING_TELECOM46005 = "46005";
    private static final String STRING_TELECOM46011 = "46011";
    private static final String EMPTY_STRING = "";

    /**
     * Created lazily in the synchronized getInstance, so it is created at most once.
     */
    private static CdmaNetwork sNetworkInstance;

    private CdmaNetwork() {
    }

    /**
     * getInstance
     *
     * @return CdmaNetwork
     */
    public static synchronized CdmaNetwork getInstance() {
        if (sNetworkInstance == null) {
            sNetworkInstance = new CdmaNetwork();
        }
        return sNetworkInstance;
    }

    /**
     * 是否包含CDMA网络
     *
     * @param context 上下文
     * @return {@code true}表示包含
     * {@code false}表示不包含
     */
    public boolean haveCdmaNetwork(Context context) {
        if (context == null) {
            Log.e(TAG, "isCdmaNetworkExist context = null");
            return false;
        }
        boolean cdmaNetwork0 = isCdmaNetwork(context, 0);
        // Both slots are queried before the results are combined, so slot 1 is checked even when
        // slot 0 already matched.
        boolean cdmaNetwork1 = isCdmaNetwork(context, 1);
        return cdmaNetwork0 || cdmaNetwork1;
    }

    private boolean isCdmaNetwork(Context context, int slot) {
        if (context == null) {
            Log.e(TAG, "isCdmaNetwork context = null");
            return false;
        }
        int type = DEFAULT_VALUE;
        try {
            if (slot == 0) {
                // drive slot 0
                if (MSimTelephonyManager.getDefault().isMultiSimEnabled()) {
                    // With multi-SIM enabled, slot 0 is read through MSimTelephonyManager;
                    // otherwise it is read through HwTelephonyManager.
                    type = MSimTelephonyManager.getDefault().getNetworkType(0);
                } else {
                    type = HwTelephonyManager.getDefault().getNetworkType(slot);
                }
            } else if (slot == 1) {
                // drive slot 1
                type = MSimTelephonyManager.getDefault().getNetworkType(1);
            } else {
                // error slot
                return false;
            }
        } catch (NoClassDefFoundError error) {
            Log.e(TAG, "NoClassDefFoundError while operate .");
        } catch (NoSuchMethodError noSuchMethodError) {
            Log.e(TAG, "NoSuchMethodError while operate API from EMUI addons.");
        }

        // there is no sim card,return false
        if (!isSimCardPresent(context)) {
            return false;
        }
        boolean isCdmaOnly = (type == TelephonyManager.NETWORK_TYPE_CDMA)
            || (type == TelephonyManager.NETWORK_TYPE_EVDO_0)
            || (type == TelephonyManager.NETWORK_TYPE_EVDO_A) || (type == TelephonyManager.NETWORK_TYPE_EVDO_B)
            || (type == TelephonyManager.NETWORK_TYPE_EHRPD) || (type == TelephonyManager.NETWORK_TYPE_1xRTT);
        if (isCdmaOnly) {
            return true;
        }
        return isCdmaLteNetwork(context, type, slot);
    }

    private boolean isSimCardPresent(Context context) {
        if (context == null) {
            return false;
        }
        TelephonyManager telephonyManager = null;
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) object;
        }
        if (telephonyManager != null) {
            return telephonyManager.hasIccCard();
        }
        // Fallback for when no TelephonyManager is available: a SIM in either slot counts as
        // present.
        return isSimCardPresent(0) || isSimCardPresent(1);
    }

    private static boolean isSimCardPresent(int slot) {
        try {
            int simState = MSimTelephonyManager.getDefault().getSimState(slot);
            // Absent, unknown and card-IO-error states mean no SIM; any other state, such as ready
            // or locked, counts as present. An unimplemented vendor API gives false.
            return !((simState == TelephonyManager.SIM_STATE_ABSENT) || (simState == TelephonyManager.SIM_STATE_UNKNOWN)
                || (simState == TelephonyManager.SIM_STATE_CARD_IO_ERROR));
        } catch (NoExtAPIException noExtApiException) {
            Log.e(TAG, "MSimTelephonyManager.getDefault().getSimState is not realized!");
        }
        return false;
    }

    private static boolean isCdmaLteNetwork(Context context, int type, int slot) {
        if (context == null) {
            return false;
        }
        Set<String> cdmaOperators = new HashSet<String>(DEFAULT_MAP_SIZE);
        cdmaOperators.add(STRING_TELECOM46003);
        cdmaOperators.add(STRING_TELECOM46005);
        cdmaOperators.add(STRING_TELECOM46011);

        // Read before the type check, with -1 when the setting is absent. Since -1 is neither 2
        // nor 3, an unset mode lets the operator checks run.
        int simOperatorInt =
            Settings.System.getInt(context.getContentResolver(), "ct_lte_mode", DEFAULT_VALUE);
        if (type != TelephonyManager.NETWORK_TYPE_LTE) {
            return false;
        }
        if ((simOperatorInt != MODE_LTE_AND_DATA) && (simOperatorInt != MODE_DATA_ONLY)) {
            String simOperator = EMPTY_STRING;
            try {
                simOperator = HwTelephonyManager.getDefault().getSimOperator(slot);
            } catch (NoClassDefFoundError | NoSuchMethodError error) {
                Log.e(TAG, "get sim operator error.");
            }
            // True when the device properties mark a China telecom area, or when the slot's
            // operator code is one of the three in the set. A failed operator lookup leaves the
            // empty string, which the set never contains.
            return isChinaTelecomArea() || cdmaOperators.contains(simOperator);
        }
        return false;
    }

    private static boolean isChinaTelecomArea() {
        String optAConfig = SystemPropertiesEx.get(OPTA_CONFIG, DEFAULT_CONFIG_VALUE);
        // Both properties must match. Each defaults to "0", so an unset property gives false.
        return CHINA_TELECOM_AREA.equals(optAConfig) && isChinaArea();
    }

    private static boolean isChinaArea() {
        String optB = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_CONFIG_VALUE);
        return CHINA_AREA.equals(optB);
    }
}

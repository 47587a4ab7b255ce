/*
 * Static helpers that the communication and SIM detection cases use to read radio, SIM and
 * settings state, and to record fault advice for what they find. Reads go through
 * TelephonyManager, Settings, system properties and HwTelephonyManager, and use reflection on
 * internal telephony classes where there is no public API. When a lookup fails they return a
 * fallback such as -1, false, 0 or an unknown label instead of throwing. The detect*Item methods
 * read class-level state: initializationParameters must run first to set the context, module name,
 * detection flag and cause list they use. The SIM-state routines instead call
 * getDetectionTypeIdentifier, which sets the module string they pass to the result saver. Findings
 * are written through DetectResultSaverFactory as advice, description and repair entries keyed by
 * code strings, and the code chosen depends on the card count and the slot.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrSimCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionClient;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase.DetectCase;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.ServiceStateEx;
import com.huawei.android.telephony.SignalStrengthEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.android.util.NoExtAPIException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * Every member except toString is static, so callers never need an instance; the mutable static
 * fields below are shared by all callers in the process.
 */
public class DetectUtil {
    public static final int DEFAULT_SIMCARD_SLOTID_WISE_MODE = -1;
    private static final double SUPPORT_EMUI_VERSION = 9.11;
    /**
     * Cause codes that detectSimCardFeeItem looks up in sCauses, one per card slot;
     * SIM_CARD2_ARREARS_CODE belongs to the second card.
     */
    private static final int SIM_CARD1_ARREARS_CODE = 10004;
    private static final int SIM_CARD2_ARREARS_CODE = 10005;
    /**
     * Exclusive upper bound used by isModemIdValid, so modem ids 0, 1 and 2 are accepted and every
     * other value is rejected.
     */
    private static final int SUB_NUM = 3;
    private static final int SUB_1 = 1;
    private static final int SUB_2 = 2;
    /**
     * Sentinel -1, returned or compared when a value could not be read: an unknown card type, an
     * unknown signal bucket, an unexpected SIM state object or no default call slot.
     */
    private static final int INITIAL_VALUE = -1;
    private static final String UNKNOW_UP_STR = "UNKNOW";
    private static final String DETECTION_TYPE_COMMUNICATION = "communication";
    private static final String DETECTION_TYPE_SIM = "sim";
    private static final String DETECTION_TYPE_CALLTEST = "CallTest";
    /**
     * Milliseconds passed to Thread.sleep by threadSleepSecs.
     */
    private static final int SLEEP_TIME = 300;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    /**
     * Raw NR option values from HwTelephonyManager.getNrOptionMode; getNrModeName maps them to the
     * three label strings below.
     */
    private static final int NR_MODE_OPTION3 = 1;
    private static final int NR_MODE_OPTION2 = 2;
    private static final int NR_MODE_OPTION_FIX = 3;
    private static final String NR_MODE_OPTION3_STR = "NSA";
    private static final String NR_MODE_OPTION2_STR = "SA";
    private static final String NR_MODE_OPTION_FIX_STR = "SA+NSA";
    /**
     * Cause code that detectNetIssueItem looks for in sCauses.
     */
    private static final int NET_ISSUE_CODE = 10002;
    /**
     * Class, field and method names that are resolved by reflection at call time; if one does not
     * exist on the device, the caller gets ClassNotFoundException, NoSuchMethodException or
     * NoSuchFieldException, which it logs and absorbs.
     */
    private static final String CLASS_NAME_SERVICE_STATE = "android.telephony.ServiceState";
    private static final String CLASS_NAME_TELEPHONY_PHONE = "com.android.internal.telephony.Phone";
    private static final String CLASS_NAME_TELEPHONY_SERVICE_STATE_TRACKER = "com.android.internal.telephony.ServiceStateTracker";
    private static final String CLASS_NAME_TELEPHONY_PHONEFACTORY = "com.android.internal.telephony.PhoneFactory";
    private static final String CLASS_NAME_DATACONNECTION_DCTRACKER = "com.android.internal.telephony.dataconnection.DcTracker";
    private static final String FIELD_NAME_DCTRACKER = "mDcTracker";
    private static final String FIELD_NAME_RESET = "pdpReset";
    private static final String METHOD_NAME_REREGISTER_NETWORK = "reRegisterNetwork";
    private static final String METHOD_NAME_SIM_STATE = "getSimState";
    private static final String METHOD_NAME_CALL_BARRING_OPTION = "getCallbarringOption";
    private static final String METHOD_NAME_CALL_FORWARDING_OPTION = "getCallForwardingOption";
    private static final String METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS = "cleanUpAllConnections";
    private static final String METHOD_NAME_NETWORK_SUPPORTED = "isNetworkSupported";
    private static final String METHOD_NAME_PHONE = "getPhone";
    private static final String METHOD_NAME_SERVICE_STATE_SUBSCRIBER = "getServiceStateForSubscriber";
    private static final String METHOD_NAME_SPEC_CARD_TYPE = "getSpecCardType";
    private static final String METHOD_NAME_USER_SELECTED_OUTGOING_PHONE_ACCOUNT = "getUserSelectedOutgoingPhoneAccount";
    private static final String METHOD_NAME_VOICE_NETWORK_TYPE = "getVoiceNetworkType";
    private static final int LTERSRP_OR_WCDMA = Integer.MAX_VALUE;
    /**
     * Sentinel dBm value that getRssiForSubid returns when it cannot obtain a SignalStrength or a
     * dBm reading.
     */
    private static final int RSSI_DBM = -255;
    private static final String PHONE_TYPE_GSM = "GSM";
    private static final String PHONE_TYPE_WCDMA = "WCDMA";
    private static final String PHONE_TYPE_TDS = "TDS";
    private static final String PHONE_TYPE_LTE = "LTE";
    private static final String PHONE_TYPE_CDMA = "CDMA";
    private static final String PHONE_TYPE_HDR = "HDR";
    private static final String METHOD_NAME_LTE_RSRP = "getLteRsrp";
    private static final String METHOD_NAME_WCDMA_RSCP = "getWcdmaRscp";
    private static final String METHOD_NAME_DBM = "getDbm";
    private static final String METHOD_NAME_SIGNAL_STRENGTH = "getSignalStrength";
    private static final String METHOD_NAME_SERVICE_STATE_TRACKER = "getServiceStateTracker";
    private static final String METHOD_NAME_DATA_ROAMING_ENABLED = "getDataRoamingEnabled";
    private static final String UNKNOWN_STR = "unknown";
    private static final String UNKNOWN_NETWORK_OPERATOR_NAME = "unknown network operator name";
    private static final String EMPTY_STRING = "";
    private static final String NULL_STR = "null";
    /**
     * isOverSeaUser compares the OPTB_KEY property with CHINA_MCC and uses INVALID_MCC as the
     * default when the property is not set.
     */
    private static final int CHINA_MCC = 156;
    private static final int INVALID_MCC = 999;
    /**
     * Internal radio technology buckets produced by getNetworkType and consumed by getNetworkName,
     * getSignalStrength and the sWeakSignals keys; RADIO_TECH_UNKNOW (0) is the catch-all and has
     * no weak-signal threshold.
     */
    private static final int RADIO_TECH_UNKNOW = 0;
    private static final int RADIO_TECH_CDMA = 5;
    private static final int RADIO_TECH_LTE = 4;
    /**
     * Network ID constant.
     */
    private static final int NETWORK_TYPE_LTE_CA = 19;
    /**
     * Network ID constant.
     */
    private static final int NETWORK_TYPE_DCHSPAP = 30;
    private static final int RADIO_TECH_HDR = 6;
    private static final int RADIO_TECH_WCDMA = 2;
    private static final int RADIO_TECH_TDS = 3;
    private static final int RADIO_TECH_GSM = 1;
    /**
     * Exact-match PLMN lists used by isChinaTelcomCard, isCmccCard and isChinaUnicomCard; a PLMN
     * with extra or missing digits matches none of them.
     */
    private static final String[] CHINA_TELECOM_PLMNS = {"46003", "46005", "46011"};
    private static final String[] CHINA_CMCC_PLMNS = {"46000", "46002", "46007", "46008"};
    private static final String[] CHINA_UNICOM_PLMNS = {"46001", "46006", "46009"};
    /**
     * LTE.
     */
    private static final int RADIO_TECH_LTE_INITIAL_VALUE = -115;
    /**
     * 3G.
     */
    private static final int RADIO_TECH_WCDMA_AND_TDS_INITIAL_VALUE = -105;
    /**
     * 2G.
     */
    private static final int RADIO_TECH_GSM_INITIAL_VALUE = -103;
    /**
     * 1x.
     */
    private static final int RADIO_TECH_CDMA_AND_HDR_INITIAL_VALUE = -106;
    /**
     * VoLTE user switch settings.
     */
    private static final String[] HW_VOLTE_USER_SWITCH_DUALIMS = {
        "hw_volte_user_switch", "hw_volte_user_switch_0", "hw_volte_user_switch_1"
    };
    /**
     * Power saving.
     */
    private static final String POWER_SAVING_KEY = "ro.config.hw_power_saving";
    /**
     * System setting that isDataAlwaysOn reads, but only when the POWER_SAVING_KEY property allows
     * it.
     */
    private static final String POWER_SAVING_ON_NAME = "power_saving_on";
    /**
     * Enumeration constant.
     */
    private static final int SERVICE_TYPE_LTE = 0;
    /**
     * Service type arguments for HwTelephonyManager.getServiceAbility: SERVICE_TYPE_LTE is used by
     * is4gAbilityOn(int) and this one by is5gAbilitiOn.
     */
    private static final int SERVICE_TYPE_NR = 1;
    /**
     * Global setting read by both getDefaultDataSlotId and getDefaultDataSubId; both default to 0
     * when it is unset.
     */
    private static final String MULTI_SIM_DATA_CALL_SUBSCRIPTION = "multi_sim_data_call";
    private static final String BLACKLIST_VIEW = "vBlacklist";
    private static final String AUTH = "com.huawei.systemmanager.HarassmentInterceptionDBProvider";
    /**
     * System property holding a numeric code that isOverSeaUser reads.
     */
    private static final String OPTB_KEY = "ro.config.hw_optb";
    /**
     * Log tag.
     */
    private static final String LOG_TAG = "DetectUtil";
    /**
     * Service existence status.
     */
    private static final int SERVICE_ON = 1;
    private static final int SERVICE_OFF = 0;
    /**
     * Max phone count of dual sim.
     */
    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;
    private static final int PLATFORM_HISI = 1;
    private static final int PLATFORM_MTK = 5;
    private static final int PLATFORM_QCOM = 2;
    private static final String START_STRING_HI = "hi";
    private static final String START_STRING_K3 = "k3";
    private static final String START_STRING_KITANIUM = "titanium";
    private static final String START_STRING_MSM = "msm";
    private static final String START_STRING_MT = "mt";
    private static final String START_STRING_QSC = "qsc";
    /**
     * Secure setting read by isSetPowerEndCall; only the value INCALL_POWER_BUTTON_BEHAVIOR_HANGUP
     * counts as set.
     */
    private static final String INCALL_POWER_BUTTON_BEHAVIOR = "incall_power_button_behavior";
    private static final int DEFAULT_CSIM_CARD_TYPE = 2;
    /**
     * Value that the extracted CSIM bit must equal in isCsimCard.
     */
    private static final int DEFAULT_CSIM_CARD_MOBILE = 1;
    private static final int DEFAULT_UICC_CARD_TYPE = 0xf0;
    private static final int DEFAULT_UICC_CARD_MOBILE = 4;
    /**
     * 在通话界面按下开关键时，系统默认行为为关闭屏幕
     */
    public static final int INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT = 1;
    /**
     * 在通话界面按下开关键时，系统默认行为为挂断电话
     */
    public static final int INCALL_POWER_BUTTON_BEHAVIOR_HANGUP = 2;
    public static final int INCALL_POWER_BUTTON_BEHAVIOR_SCREEN_OFF = 1;
    /**
     * System setting read by isDoRecovery; any non-zero value counts as on.
     */
    private static final String RECOVERY_ACTION_NAME = "radio.data.stall.recovery.action";
    /**
     * Separator between the tokens of the string that getIccATR returns.
     */
    private static final String SPLIT_STRING = ",";
    /**
     * Initial capacity for the lists created here; it does not limit their size.
     */
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final int ARRAY_SUBSCRIPT = 2;
    private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;
    /**
     * Global setting that getDefCallSetting reads on its lower-SDK branch.
     */
    private static final String DB_KEY_DEFAULT_SIMCARD_SLOTID = "default_simcard_slotid";
    // 记录检测到的网络问题原因
    private static List<Integer> sCauses = new ArrayList<Integer>(COLLECTION_DEFAULT_LENGTH);
    /**
     * sContext, sDetectFlag and sDetectModule are set by initializationParameters and read by the
     * detect*Item methods, so those methods see whatever the last initialization stored.
     */
    private static Context sContext;
    private static int sDetectFlag;
    private static String sDetectModule = "";
    /**
     * Per-card lists handed out by getSigNetworkIssueParam; callers receive the field itself, so
     * any change they make is visible to later callers.
     */
    private static List<Integer> sSigNetworkIssueParams = new ArrayList<Integer>(COLLECTION_DEFAULT_LENGTH);
    private static List<Integer> sSub1SigNetworkIssueParams = new ArrayList<Integer>(COLLECTION_DEFAULT_LENGTH);
    private static List<Integer> sSub2SigNetworkIssueParams = new ArrayList<Integer>(COLLECTION_DEFAULT_LENGTH);
    // number of phone
    private static int sPhoneCount = MSimTelephonyManager.getDefault().getPhoneCount();
    /**
     * Module name written by getDetectionTypeIdentifier and read by the SIM-state routines when
     * they add advice; it is a separate field from sDetectModule.
     */
    private static String sDetectModuleStr = "";
    /**
     * Weak-signal thresholds keyed by radio bucket; a reading below the threshold counts as weak
     * in isWeakVoiceSignal and isWeakDataSignal.
     */
    private static HashMap<Integer, Integer> sWeakSignals = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
    static {
        // GSM -103, WCDMA and TDS -105, LTE -115, CDMA and HDR -106; RADIO_TECH_UNKNOW has no
        // entry, so an unknown network type is never reported as weak.
        sWeakSignals.put(RADIO_TECH_GSM, RADIO_TECH_GSM_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_WCDMA, RADIO_TECH_WCDMA_AND_TDS_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_TDS, RADIO_TECH_WCDMA_AND_TDS_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_LTE, RADIO_TECH_LTE_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_CDMA, RADIO_TECH_CDMA_AND_HDR_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_HDR, RADIO_TECH_CDMA_AND_HDR_INITIAL_VALUE);
    }
    private static final Uri BLACKLIST_VIEW_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTH), BLACKLIST_VIEW);
    /**
     * Reads Settings.Global.AIRPLANE_MODE_ON with a default of 0; any non-zero value means on, and
     * a null context gives false instead of throwing.
     */
    public static boolean isAirplaneModeOn(Context context) {
        if (context == null) {
            Log.d(LOG_TAG, "context is null");
            return false;
        }
        int isAirplaneModeOn = 0;
        isAirplaneModeOn = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        return isAirplaneModeOn != 0;
    }
    /**
     * Calls ConnectivityManager.isNetworkSupported(TYPE_MOBILE) by reflection and reports the
     * device as Wi-Fi only when mobile networking is not supported.
     */
    public static boolean isWifiOnly(Context context) {
        if (context == null) {
            Log.d(LOG_TAG, "In the method isWifiOnly, the context is null");
            return false;
        }
        Object connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager instanceof ConnectivityManager) {
            ConnectivityManager ct = (ConnectivityManager) connectivityManager;
            boolean isMobileNetworksSupported = false;
            try {
                Method method =
                    ct.getClass().getMethod(METHOD_NAME_NETWORK_SUPPORTED, int.class);
                Object type = method.invoke(ct, ConnectivityManager.TYPE_MOBILE);
                // A result that is not a Boolean is taken to mean mobile networking is supported.
                isMobileNetworksSupported = type instanceof Boolean ? (Boolean) type : true;
            } catch (NoSuchMethodException e) {
                Log.e(LOG_TAG, "NoSuchMethodException happened");
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "SecurityException happened");
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "IllegalAccessException happened");
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "IllegalArgumentException happened");
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "InvocationTargetException happened");
            }
            // If the reflective call failed, the flag is still false, so the device is reported as
            // Wi-Fi only.
            return !isMobileNetworksSupported;
        }
        // A missing or unexpected connectivity service gives false, the same as a null context
        // does above.
        return false;
    }
    /**
     * Get Rssi of network.
     *
     * @param context save device context
     * @return int rssi of network
     */
    public static int getRssiFromPhone(Context context) {
        // Takes the slot from the multi_sim_data_call setting and passes it to the two-argument
        // overload.
        int simSlot = getDefaultDataSlotId(context);
        return getRssiFromPhone(context, simSlot);
    }
    /**
     * Get Rssi of network.
     *
     * @param context save device context
     * @param simSlot slot id
     * @return int rssi of network
     */
    public static int getRssiFromPhone(Context context, int simSlot) {
        Log.d(LOG_TAG, "getRssi rssiFromPhone");
        // A new client is created on every call.
        CommunicationDetectionClient mDetectionClient = new CommunicationDetectionClient(context);
        // Loops on isConnected without sleeping and without a timeout; the method returns only
        // after the client reports a connection.
        while (!mDetectionClient.isConnected()) {
        }
        int rssiFromPhone = mDetectionClient.getRssiFromPhone(simSlot);
        Log.d(LOG_TAG, "getRssi rssiFromPhone:" + rssiFromPhone);
        return rssiFromPhone;
    }
    /**
     * Get Rssi of network.
     *
     * @param subId subId
     * @return int rssi of network
     */
    public static int getRssiForSubid(int subId) {
        // Starts at RSSI_DBM (-255), which stays the result if reflection fails or getDbm returns
        // something other than an Integer.
        int rssi = RSSI_DBM;
        try {
            // PhoneFactory.getPhone is static, so Method.invoke ignores the class object passed as
            // the receiver, and subId is used as the phone id.
            Class<?> class1 = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method method2 = class1.getMethod(METHOD_NAME_PHONE, int.class);
            Object obj = method2.invoke(class1, subId);
            // Phone.getSignalStrength and then SignalStrength.getDbm are each looked up on the
            // runtime class of the object returned by the previous step.
            method2 = obj.getClass().getMethod(METHOD_NAME_SIGNAL_STRENGTH);
            obj = method2.invoke(obj);
            if (obj != null && obj instanceof SignalStrength) {
                SignalStrength signalStrength = (SignalStrength) obj;
                method2 = signalStrength.getClass().getMethod(METHOD_NAME_DBM);
                obj = method2.invoke(signalStrength);
                if (obj instanceof Integer) {
                    rssi = (int) obj;
                }
            } else {
                Log.e(LOG_TAG, "signalStrength is null");
                // A null or unexpected signal object returns the sentinel at once.
                return RSSI_DBM;
            }
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException happened");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException happened");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException happened");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException happened");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException happened");
        }
        return rssi;
    }
    /**
     * is Csim Card
     *
     * @return boolean
     */
    public static boolean isCsimCard(int simSlot) {
        // Asks HwTelephonyManager for getSpecCardType through invokerHwTelMgrMethod; a null or
        // non-Integer answer leaves -1, and the card is then not treated as CSIM.
        int specCardType = INITIAL_VALUE;
        Object objType = invokerHwTelMgrMethod(METHOD_NAME_SPEC_CARD_TYPE, simSlot);
        if (objType instanceof Integer) {
            specCardType = (int) objType;
        }
        if (specCardType == INITIAL_VALUE) {
            return false;
        }
        // Bit 1 of the spec card type is tested: for 0x12, (0x12 & 0x2) >> 1 = 1, which equals
        // DEFAULT_CSIM_CARD_MOBILE, so the result is true; for 0x10 the bit is 0 and the result is
        // false.
        int cardType = (specCardType & 0x00000002) >> 1;
        return cardType == DetectUtil.DEFAULT_CSIM_CARD_MOBILE;
    }
    /**
     * Get NetworkName。
     *
     * @param context save device context
     * @return registerNetworkType
     */
    public static String getRegNetworkType(Context context) {
        // Passes the default TelephonyManager's network type through getNetworkType and turns the
        // bucket into a label such as LTE; a missing telephony service gives unknown, and the
        // context must not be null.
        String registerNetworkType = "";
        Object obj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (obj != null && obj instanceof TelephonyManager) {
            int resultNetWorkType = ((TelephonyManager) obj).getNetworkType();
            registerNetworkType = getNetworkName(getNetworkType(resultNetWorkType));
        } else {
            registerNetworkType = UNKNOWN_STR;
            Log.d(LOG_TAG, "telephonyManager is null");
        }
        return registerNetworkType;
    }
    /**
     * Get NetworkName。
     *
     * @param simSlot save sim slot id
     * @return registerNetworkType
     */
    public static String getRegNetworkType(int simSlot) {
        int resultNetWorkType = 0;
        try {
            // If the extension API is missing, the type stays 0, which getNetworkType turns into
            // RADIO_TECH_UNKNOW and the label UNKNOW.
            resultNetWorkType = HwTelephonyManager.getDefault().getNetworkType(simSlot);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get network type error.");
        }
        return getNetworkName(getNetworkType(resultNetWorkType));
    }
    /**
     * Get NetworkName。
     *
     * @param rawNetWorkType raw network type
     * @return networkType
     */
    public static int getNetworkType(int rawNetWorkType) {
        // Collapses TelephonyManager network types into the RADIO_TECH_* buckets; for example
        // NETWORK_TYPE_LTE_CA (19) becomes RADIO_TECH_LTE (4), NETWORK_TYPE_DCHSPAP (30) becomes
        // RADIO_TECH_WCDMA (2), and any value not listed becomes RADIO_TECH_UNKNOW (0).
        switch (rawNetWorkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return RADIO_TECH_GSM;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return RADIO_TECH_LTE;
            case NETWORK_TYPE_LTE_CA:
                return RADIO_TECH_LTE;
            case NETWORK_TYPE_DCHSPAP:
                return RADIO_TECH_WCDMA;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return RADIO_TECH_HDR;
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return RADIO_TECH_WCDMA;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return RADIO_TECH_TDS;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return RADIO_TECH_HDR;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return RADIO_TECH_CDMA;
            default:
                return RADIO_TECH_UNKNOW;
        }
    }
    /**
     * Get NetworkName。
     *
     * @param networkName operator name
     * @return networkName
     */
    public static String getNetworkName(int networkName) {
        // There are two unknown labels: RADIO_TECH_UNKNOW gives UNKNOW, while a value outside the
        // bucket set, such as 7, gives unknown. Callers that compare labels must allow for both.
        String retNetworkName = "";
        switch (networkName) {
            case RADIO_TECH_GSM:
                retNetworkName = PHONE_TYPE_GSM;
                break;
            case RADIO_TECH_WCDMA:
                retNetworkName = PHONE_TYPE_WCDMA;
                break;
            case RADIO_TECH_TDS:
                retNetworkName = PHONE_TYPE_TDS;
                break;
            case RADIO_TECH_LTE:
                retNetworkName = PHONE_TYPE_LTE;
                break;
            case RADIO_TECH_CDMA:
                retNetworkName = PHONE_TYPE_CDMA;
                break;
            case RADIO_TECH_HDR:
                retNetworkName = PHONE_TYPE_HDR;
                break;
            case RADIO_TECH_UNKNOW:
                retNetworkName = UNKNOW_UP_STR;
                break;
            default:
                retNetworkName = UNKNOWN_STR;
                break;
        }
        return retNetworkName;
    }
    /**
     * Get NetworkName。
     *
     * @param context save device context
     * @return networkName
     */
    public static String getNetworkOperatorName(Context context) {
        // Returns the operator name from the default TelephonyManager, or a fixed unknown string
        // when the service is missing; the context must not be null.
        String networkName = "";
        Object obj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (obj != null && obj instanceof TelephonyManager) {
            TelephonyManager tm = (TelephonyManager) obj;
            networkName = tm.getNetworkOperatorName();
        } else {
            networkName = UNKNOWN_NETWORK_OPERATOR_NAME;
            Log.d(LOG_TAG, "telephonyManager is null");
        }
        return networkName;
    }
    public static String getNetworkOperatorName(int simSlot) {
        // Per-slot variant that asks MSimTelephonyManager directly and has no fallback.
        return MSimTelephonyManager.getDefault().getNetworkOperatorName(simSlot);
    }
    /**
     * Get SimState。
     *
     * @param context Context
     * @param invokerMethod Method need invoke
     * @return obj information of method
     */
    private static Object getSimByMethod(Context context, String invokerMethod, int simSlot) {
        // Looks up a public method that takes one int on the TelephonyManager's runtime class and
        // calls it with simSlot; a missing telephony service or any reflection failure gives null.
        Object object = null;
        Object tmObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmObj instanceof TelephonyManager) {
            TelephonyManager tm = (TelephonyManager) tmObj;
            try {
                // Class.forName on the object's own class name gives the same class as
                // tm.getClass().
                Class clazz = Class.forName(tm.getClass().getName());
                Method mtd = clazz.getMethod(invokerMethod, int.class);
                object = mtd.invoke(tm, simSlot);
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "[getSimByMethod] ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e(LOG_TAG, "[getSimByMethod] NoSuchMethodException");
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "[getSimByMethod] SecurityException");
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "[getSimByMethod] IllegalAccessException");
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "[getSimByMethod] IllegalArgumentException");
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "[getSimByMethod] InvocationTargetException");
            }
        }
        return object;
    }
    /**
     * Gets whether the network operator is set.
     *
     * @param context Save device context
     * @param simSlot  Slot id
     * @return boolean Whether network operator is set
     */
    public static boolean isManualSelection(Context context, int simSlot) {
        // A slot is queried only when its SIM is in SIM_STATE_READY and has at least one
        // subscription id; otherwise the result stays false.
        boolean isManualStatus = false;
        int[] subIds = null;
        boolean isSimReady = MSimTelephonyManager.getDefault().getSimState(simSlot)
            == TelephonyManager.SIM_STATE_READY;
        try {
            subIds = SubscriptionManagerEx.getSubId(simSlot);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get sub id array error.");
        }
        if (isSimReady && subIds != null && !(subIds.length == 0)) {
            // The slot's first subscription id is passed to getServiceStateForSubscriber, and the
            // ServiceState it returns reports whether the network was selected manually.
            Object object = getSimByMethod(context, METHOD_NAME_SERVICE_STATE_SUBSCRIBER, subIds[0]);
            if (object != null && object instanceof ServiceState) {
                ServiceState serviceState = (ServiceState) object;
                isManualStatus = serviceState.getIsManualSelection();
            }
        }
        return isManualStatus;
    }
    /**
     * isSupportRemoteChart
     *
     * @return boolean
     */
    public static boolean isSupportRemoteChart(int simSlot) {
        // Returns true only when isOverSeaUser is false, that is, when the OPTB_KEY property
        // equals CHINA_MCC.
        return !DetectUtil.isOverSeaUser();
    }
    /**
     * is Uicc Card
     *
     * @return boolean
     */
    public static boolean isUiccCard(int simSlot) {
        // Uses the same lookup as isCsimCard but reads bits 4 to 7: for 0x21, (0x21 & 0xf0) >> 4 =
        // 2, so the card counts as UICC; 0x10 gives 1 and false, and a failed lookup gives false.
        int cardType = INITIAL_VALUE;
        Object objTypes = invokerHwTelMgrMethod(METHOD_NAME_SPEC_CARD_TYPE, simSlot);
        if (objTypes instanceof Integer) {
            cardType = (int) objTypes;
        }
        if (cardType == INITIAL_VALUE) {
            return false;
        }
        int type = (cardType & 0x000000f0) >> 4;
        return type == 2;
    }
    /**
     * invoke Hw Telephony Manager Method
     *
     * @return result of the invoked method
     */
    private static Object invokerHwTelMgrMethod(String invokerMethod, int simSlot) {
        // Builds a new instance of the runtime class of the HwTelephonyManager default through its
        // no-argument constructor, then calls the named method on it with the slot;
        // NoExtAPIException is logged and gives null.
        Object mObj = null;
        Constructor<?> constructor = null;
        try {
            constructor =
                CompatUtils.getConstructor(HwTelephonyManager.getDefault().getClass()).orElse(null);
            Optional<Object> hwTelMgrObj = CompatUtils.newInstance(constructor);
            if (!hwTelMgrObj.isPresent()) {
                // orElse(null) on an empty Optional is null, so this branch always returns null.
                mObj = hwTelMgrObj.orElse(null);
                return mObj;
            }
            mObj = CompatUtils.invokeMethod(invokerMethod, hwTelMgrObj.get(), new Object[] {simSlot});
        } catch (NoExtAPIException e) {
            Log.e(LOG_TAG, "[invokerHwTelMgrMethod] NoExtAPIException");
        }
        return mObj;
    }
    /**
     * a multi-card method is invoked by reflection
     *
     * @param invokerMethod Executed reflection method
     * @param context Save device context
     * @param simSlot  Slot id
     * @return multi-card information of method
     */
    public static Object invokerMultiSimMethod(String invokerMethod, Context context, int simSlot) {
        // Follows the same pattern as invokerHwTelMgrMethod but builds a new TelephonyManager of
        // the runtime class through its Context constructor. A missing telephony service, a failed
        // construction or a ClassCastException all give null, which getSimState takes as the
        // signal to fall back.
        Constructor<?> constructor;
        Object object = null;
        Object tmObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmObj != null && tmObj instanceof TelephonyManager) {
            TelephonyManager tm = (TelephonyManager) tmObj;
            try {
                constructor =
                    CompatUtils.getConstructor(tm.getClass(), Context.class).orElse(null);
                Optional<Object> multi = CompatUtils.newInstance(constructor, context);
                if (!multi.isPresent()) {
                    object = multi.orElse(null);
                    return object;
                }
                object = CompatUtils.invokeMethod(invokerMethod, multi.get(), new Object[] {simSlot});
            } catch (ClassCastException e) {
                Log.d(LOG_TAG, "ClassCastException");
            }
        }
        return object;
    }
    /**
     * Returns Object's default text; the class keeps no instance state to show.
     */
    @Override
    public String toString() {
        return super.toString();
    }
    /**
     * Check whether the EMUI SDK version supports the check.
     *
     * @return boolean
     */
    public static boolean isSupportHwCheck() {
        // True when BuildEx.VERSION.EMUI_SDK_INT is at least 11.
        return BuildEx.VERSION.EMUI_SDK_INT >= 11;
    }
    /**
     * get ICC ATR.
     *
     * @param sub index of the ATR token
     * @return string
     */
    public static String getIccAtr(int sub) {
        // Splits the comma-separated ATR string and returns the token at index sub: with a,b and
        // sub 1 the result is b, and with sub 2 it is the empty string. A missing API or a null
        // string also gives the empty string.
        String iccTokens = null;
        try {
            iccTokens = HwTelephonyManager.getDefault().getIccATR();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get Icc ATR error.");
        }
        if (iccTokens == null) {
            return "";
        }
        String[] token = iccTokens.split(SPLIT_STRING);
        if (sub < token.length) {
            return token[sub];
        } else {
            return "";
        }
    }
    /**
     * Validity inspection.
     *
     * @param str String to be verified
     * @return boolean
     */
    public static boolean isEmpty(String str) {
        // Besides null and the empty string, the four-letter string null also counts as empty.
        return str == null || str.isEmpty() || "null".equals(str);
    }
    /**
     * Get default data slot id.
     *
     * @param context Save device context
     * @return int Default data slot id
     */
    public static int getDefaultDataSlotId(Context context) {
        // Returns 0 for a null context or when the setting is absent.
        int defaultDataPhoneId = 0;
        if (null != context) {
            defaultDataPhoneId =
                Settings.Global.getInt(context.getContentResolver(), MULTI_SIM_DATA_CALL_SUBSCRIPTION, 0);
        }
        return defaultDataPhoneId;
    }
    /**
     * Whether telecom card.
     *
     * @param plmn Plmn ro be obtained
     * @return boolean Whether telecom card
     */
    public static boolean isChinaTelcomCard(String plmn) {
        // Scans CHINA_TELECOM_PLMNS for an exact match; a null plmn never matches, because equals
        // is called on the list entry and not on the argument.
        boolean bTelecom = false;
        String[] plmns = CHINA_TELECOM_PLMNS;
        for (String str : plmns) {
            if (str.equals(plmn)) {
                bTelecom = true;
                break;
            }
        }
        return bTelecom;
    }
    /**
     * Whether cmcc card.
     *
     * @param plmn Plmn ro be obtained
     * @return boolean Whether cmcc card
     */
    public static boolean isCmccCard(String plmn) {
        // Same exact-match scan over CHINA_CMCC_PLMNS; a null plmn gives false.
        boolean bCMCC = false;
        String[] plmns = CHINA_CMCC_PLMNS;
        for (String str : plmns) {
            if (str.equals(plmn)) {
                bCMCC = true;
                break;
            }
        }
        return bCMCC;
    }
    /**
     * Whether CHINA UNICOM CARD.
     *
     * @param plmn Plmn ro be obtained
     * @return boolean Whether CHINA UNICOM CARD
     */
    public static boolean isChinaUnicomCard(String plmn) {
        // Same exact-match scan over CHINA_UNICOM_PLMNS; a null plmn gives false.
        boolean bUnicom = false;
        String[] plmns = CHINA_UNICOM_PLMNS;
        for (String str : plmns) {
            if (str.equals(plmn)) {
                bUnicom = true;
                break;
            }
        }
        return bUnicom;
    }
    /**
     * Get Signal Strength according to network type.
     *
     * @param networkType Different network types
     * @param signalStrength Network signal
     * @return int signal strength
     */
    public static int getSignalStrength(int networkType, SignalStrength signalStrength) {
        // Picks the reading that matches the bucket: GSM signal strength, WCDMA RSCP or LTE RSRP
        // through SignalStrengthEx, or CDMA or EVDO dBm. An unknown bucket gives -1, and
        // signalStrength must be non-null for every known bucket.
        int sigalStrength = 0;
        switch (networkType) {
            case RADIO_TECH_GSM:
                sigalStrength = signalStrength.getGsmSignalStrength();
                break;
            case RADIO_TECH_WCDMA:
            case RADIO_TECH_TDS:
                sigalStrength = SignalStrengthEx.getWcdmaRscp(signalStrength);

                break;
            case RADIO_TECH_LTE:
                sigalStrength = SignalStrengthEx.getLteRsrp(signalStrength);
                break;
            case RADIO_TECH_CDMA:
                sigalStrength = signalStrength.getCdmaDbm();
                break;
            case RADIO_TECH_HDR:
                sigalStrength = signalStrength.getEvdoDbm();
                break;
            default:
                sigalStrength = INITIAL_VALUE;
                break;
        }
        return sigalStrength;
    }
    /**
     * Weak signal.
     *
     * @param serviceState service state
     * @param signalStrength signal trength
     * @return boolean
     */
    public static boolean isWeakVoiceSignal(ServiceState serviceState,
        SignalStrength signalStrength) {
        // Both arguments must be non-null; otherwise the result is false.
        if (serviceState != null && signalStrength != null) {
            // The voice network type from ServiceStateEx is bucketed, the matching reading is
            // taken from signalStrength, and it is compared with that bucket's threshold. For LTE,
            // an RSRP of -120 is below -115 and counts as weak, while -110 does not; a reading
            // equal to the threshold is not weak.
            int voiceNetType = getNetworkType(ServiceStateEx.getVoiceNetworkType(serviceState));
            int signalValue = getSignalStrength(voiceNetType, signalStrength);
            if (sWeakSignals.containsKey(voiceNetType)) {
                int rxlev = sWeakSignals.get(voiceNetType);
                if (rxlev > signalValue) {
                    return true;
                }
            }
        }
        return false;
    }
    public static boolean isWeakDataSignal(TelephonyManager tm, SignalStrength signalStrength,
        int subId) {
        // Same test as isWeakVoiceSignal but on the data network type of subId; if the extension
        // call is missing, the type stays 0 and the result is false.
        if (tm != null && signalStrength != null) {
            int resultNetWorkType = 0;
            try {
                resultNetWorkType = HwTelephonyManager.getDataNetworkType(tm, subId);
            } catch (NoClassDefFoundError | NoSuchMethodError error) {
                Log.e(LOG_TAG, "get default 4G slot id error.");
            }
            int dataNetType = getNetworkType(resultNetWorkType);
            int signalValue = getSignalStrength(dataNetType, signalStrength);
            if (sWeakSignals.containsKey(dataNetType)) {
                int rxlev = sWeakSignals.get(dataNetType);
                if (rxlev > signalValue) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Volte status.
     *
     * @param context Save device context
     * @return boolean Volte status
     */
    public static boolean isVolteEnabled(Context context) {
        if (null == context) {
            return false;
        }
        // The three settings keys are indexed as SLOT_0 + SUB_1 = 1, SLOT_0 + SUB_2 = 2 and SLOT_0
        // = 0; VoLTE counts as on when any of them is non-zero, so one enabled card is enough.
        boolean isVolteSub1Status = false;
        boolean isVolteSub2Status = false;
        boolean isVolteSingle = false;
        isVolteSub1Status =
            Settings.System.getInt(context.getContentResolver(),
                HW_VOLTE_USER_SWITCH_DUALIMS[SLOT_0 + SUB_1], 0) != 0;
        isVolteSub2Status =
            Settings.System.getInt(context.getContentResolver(),
                HW_VOLTE_USER_SWITCH_DUALIMS[SLOT_0 + SUB_2], 0) != 0;
        isVolteSingle =
            Settings.System.getInt(context.getContentResolver(),
                HW_VOLTE_USER_SWITCH_DUALIMS[SLOT_0], 0) != 0;
        return isVolteSub1Status || isVolteSub2Status || isVolteSingle;
    }
    /**
     * Is data enable.
     *
     * @param context Save device context
     * @return boolean 默认数据状态
     */
    public static boolean isUserDataEnabled(Context context) {
        if (null == context) {
            return false;
        }
        // Reads the global mobile_data setting; the default of 0 means off.
        int isEnabled = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0);
        return isEnabled != 0;
    }
    /**
     * Get default data sub id.
     *
     * @param context Save device context
     * @return int 数据卡
     */
    public static int getDefaultDataSubId(Context context) {
        // Reads the same multi_sim_data_call setting as getDefaultDataSlotId, with the same
        // default of 0 and the same handling of a null context.
        int defaultDataPhoneId = 0;
        if (context != null) {
            defaultDataPhoneId = Settings.Global.getInt(context.getContentResolver(),
                MULTI_SIM_DATA_CALL_SUBSCRIPTION, 0);
        }
        return defaultDataPhoneId;
    }
    /**
     * 省电设置开关状态。
     *
     * @param context
     *            // Save device context
     * @return isPowerSavingOn
     *            // 省电设置开关状态
     */
    public static boolean isDataAlwaysOn(Context context) {
        boolean isPowerSavingOn = false;
        // The POWER_SAVING_KEY property defaults to true; the power_saving_on setting is read only
        // when the property is true and a context is given.
        boolean isInit = SystemPropertiesEx.getBoolean(POWER_SAVING_KEY, true);
        if (isInit && null != context) {
            int isPowerSaving = Settings.System.getInt(context.getContentResolver(),
                POWER_SAVING_ON_NAME, 0);
            isPowerSavingOn = isPowerSaving != 0;
        } else {
            // When the property is false or the context is null, power saving is treated as on, so
            // the method returns false.
            isPowerSavingOn = true;
        }
        // 获取省电开关状态后，需要将逻辑求反
        return !isPowerSavingOn;
    }
    /**
     * Get Simx State。
     *
     * @param context  Save device context
     * @param simslot Slot id
     * @return state SIM state
     */
    public static int getSimState(Context context, int simslot) {
        // First tries getSimState(int) on a new TelephonyManager instance. A null result falls
        // back to MSimTelephonyManager, an Integer is used as it is, and any other type gives -1.
        int statesend = 0;
        Object state = invokerMultiSimMethod(DetectUtil.METHOD_NAME_SIM_STATE, context, simslot);
        if (state == null) {
            statesend = MSimTelephonyManager.getDefault().getSimState(simslot);
        } else if (state instanceof Integer) {
            statesend = (int) state;
        } else {
            statesend = INITIAL_VALUE;
        }
        return statesend;
    }
    /**
     * Whether sim state is ready.
     *
     * @param context  Save device context
     * @param simslot Slot id
     * @return boolean Whether sim state is ready
     */
    public static boolean isSimStateReady(Context context, int simslot) {
        // Relies on getSimState, so a failed lookup (-1) counts as not ready.
        return getSimState(context, simslot) == TelephonyManager.SIM_STATE_READY;
    }
    /**
     * Ddata roaming status.
     *
     * @return boolean 数据漫游状态
     */
    public static boolean isDataRoamingOn(int subId) {
        // Starts at true, so a missing Phone (the caught NullPointerException), a reflection
        // failure or a non-Boolean answer all report data roaming as on.
        boolean isDataRoamingOn = true;
        try {
            Class<?> class1 = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method method2 = class1.getMethod(METHOD_NAME_PHONE, int.class);
            Object obj = method2.invoke(class1, subId);
            method2 = obj.getClass().getMethod(METHOD_NAME_DATA_ROAMING_ENABLED);
            obj = method2.invoke(obj);
            if (obj instanceof Boolean) {
                isDataRoamingOn = (boolean) obj;
            }
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException happened");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException happened");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException happened");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException happened");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException happened");
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "NullPointerException happened");
        }
        return isDataRoamingOn;
    }
    /**
     * 4G能力是否开启
     *
     * @return 4G能力是否开启。
     */
    public static boolean is4gAbilityOn() {
        // Only a value of exactly 1 from getLteServiceAbility counts as on; if the API is missing,
        // the value stays 0.
        int hasEnable4G = 0;
        try {
            hasEnable4G = HwTelephonyManager.getDefault().getLteServiceAbility();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get lte service ability error.");
        }
        return hasEnable4G == 1;
    }
    /**
     * 4G能力是否开启
     *
     * @return 4G能力是否开启。
     */
    public static boolean is4gAbilityOn(int simSlot) {
        // Per-slot form that calls getServiceAbility with SERVICE_TYPE_LTE; only SERVICE_ON (1)
        // counts as on.
        int hasEnable4G = 0;
        try {
            hasEnable4G = HwTelephonyManager.getDefault().getServiceAbility(simSlot, SERVICE_TYPE_LTE);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get service ability error.");
        }
        return hasEnable4G == SERVICE_ON;
    }
    /**
     * 是否支持5g。
     *
     * @return 是否支持5g。
     */
    public static boolean isSupport5G() {
        // Gives false when the extension API is missing.
        boolean isSuport5G = false;
        try {
            isSuport5G = HwTelephonyManager.getDefault().isNrSupported();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get is nr supported error.");
        }
        return isSuport5G;
    }
    /**
     * 5G能力是否开启
     *
     * @return 5G能力是否开启。
     */
    public static boolean is5gAbilitiOn(int simSlot) {
        // Per-slot NR ability; as in is4gAbilityOn(int), only SERVICE_ON counts, and a missing API
        // gives false.
        int hasEnable5G = 0;
        try {
            hasEnable5G = HwTelephonyManager.getDefault().getServiceAbility(simSlot, SERVICE_TYPE_NR);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get 5g service ability error.");
        }
        return hasEnable5G == SERVICE_ON;
    }
    /**
     * 获取NR组网模式
     *
     * @return NR组网模式。
     */
    public static String getNrOptionMode() {
        // If the API is missing, the mode stays 0, which getNrModeName maps to unknown.
        int retMode = 0;
        try {
            retMode = HwTelephonyManager.getDefault().getNrOptionMode();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get nr option mode error.");
        }
        return getNrModeName(retMode);
    }
    /**
     * 获取NR组网模式名称
     *
     * @param mode NR组网模式
     * @return NR组网模式名称。
     */
    public static String getNrModeName(int mode) {
        // 1 gives NSA, 2 gives SA, 3 gives SA+NSA, and anything else gives unknown.
        String modeName = "";
        switch (mode) {
            case NR_MODE_OPTION3:
                modeName = NR_MODE_OPTION3_STR;
                break;
            case NR_MODE_OPTION2:
                modeName = NR_MODE_OPTION2_STR;
                break;
            case NR_MODE_OPTION_FIX:
                modeName = NR_MODE_OPTION_FIX_STR;
                break;
            default:
                modeName = UNKNOWN_STR;
                break;
        }
        return modeName;
    }
    /**
     * Asks the internal Phone for phoneId to query call forwarding for phType. The answer arrives
     * later through the given Message, not as a return value, and reflection failures are only
     * logged.
     */
    public static void getCallForward(Context context, int phoneId, int phType, Message obj) {
        try {
            Class<?> class1 = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method method2 = class1.getMethod(METHOD_NAME_PHONE, int.class);
            Object phone = method2.invoke(class1, phoneId);
            method2 = phone.getClass().getMethod(METHOD_NAME_CALL_FORWARDING_OPTION, int.class,
                Message.class);
            method2.invoke(phone, phType, obj);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Capture ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Capture NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Capture IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Capture IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "Capture InvocationTargetException");
        }
    }
    /**
     * Asks the internal Phone for the call barring status of facility, passing an empty string as
     * the second String argument; the result is delivered through obj.
     */
    public static void getCallbarringOption(Context context, int phoneId, String facility,
        Message obj) {
        try {
            Class<?> class1 = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method method = class1.getMethod(METHOD_NAME_PHONE, int.class);
            Object phone = method.invoke(class1, phoneId);
            method = phone.getClass().getMethod(METHOD_NAME_CALL_BARRING_OPTION,
                String.class, String.class, Message.class);
            method.invoke(phone, facility, "", obj);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Capture ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Capture NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Capture IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Capture IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "Capture InvocationTargetException");
        }
    }
    /**
     * Returns the slot of the default outgoing call account, or -1 when it cannot be determined or
     * the context is null.
     */
    public static int getDefCallSetting(Context context) {
        if (context == null) {
            return INITIAL_VALUE;
        }
        // When EMUI_SDK_INT is below LOLLIPOP, the slot is read directly from the
        // default_simcard_slotid global setting, which defaults to -1.
        if (BuildEx.VERSION.EMUI_SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Settings.Global.getInt(context.getContentResolver(),
                DB_KEY_DEFAULT_SIMCARD_SLOTID, INITIAL_VALUE);
        } else {
            Object telecommObj = context.getSystemService(Context.TELECOM_SERVICE);
            if (telecommObj != null && telecommObj instanceof TelecomManager) {
                TelecomManager telecomMgr = (TelecomManager) telecommObj;
                // getUserSelectedOutgoingPhoneAccount is called through CompatUtils with no
                // arguments; the handle it returns is turned into a PhoneAccount, then a
                // subscription id, then a slot index.
                Object telecomAccount = CompatUtils.invokeMethod(
                    METHOD_NAME_USER_SELECTED_OUTGOING_PHONE_ACCOUNT, telecomMgr,
                    (Object[]) null);
                if (telecomAccount != null && telecomAccount instanceof PhoneAccountHandle) {
                    PhoneAccount phoneAccount =
                        telecomMgr.getPhoneAccount((PhoneAccountHandle) telecomAccount);
                    int subId = INITIAL_VALUE;
                    try {
                        subId = HwTelephonyManager.getSubIdForPhoneAccount(phoneAccount);
                        return SubscriptionManagerEx.getSlotIndex(subId);
                    } catch (NoClassDefFoundError | NoSuchMethodError error) {
                        Log.e(LOG_TAG, "get slot index error.");
                    }
                }
                // Reached when there is no selected account or the extension calls are missing.
                return INITIAL_VALUE;
            } else {
                Log.d(LOG_TAG, "telecomManager is null");
                return INITIAL_VALUE;
            }
        }
    }
    /**
     * 获取黑名单中联系人数
     *
     * @param context context
     * @return 黑名单中的联系人数
     */
    public static int getBlackListCount(Context context) {
        // Counts the rows of the blacklist view, asking only for the _id column. A null cursor or
        // an SQLException gives 0, and the finally block closes the cursor whenever one was
        // opened.
        int blackListCount = 0;
        Cursor cursor = null;
        String[] projection = new String[] {
            "_id"
        };
        try {
            cursor = context.getContentResolver()
                .query(BLACKLIST_VIEW_URI, projection, null, null, null);
            if (cursor == null) {
                Log.e(LOG_TAG, "getBlackListCount cursor is null!");
                return 0;
            } else {
                blackListCount = cursor.getCount();
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Failed to get database data");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blackListCount;
    }
    /**
     * 通话时按电源键是否结束通话
     *
     * @param context context
     * @return boolean
     */
    public static boolean isSetPowerEndCall(Context context) {
        // A null context gives false. An unset value defaults to
        // INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT (1), so only an explicit 2 means the power key ends
        // calls.
        boolean isSetting = false;
        if (context == null) {
            return isSetting;
        }
        int setting = Settings.Secure.getInt(context.getContentResolver(),
            INCALL_POWER_BUTTON_BEHAVIOR,
            DetectUtil.INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT);
        isSetting = setting == DetectUtil.INCALL_POWER_BUTTON_BEHAVIOR_HANGUP;
        return isSetting;
    }
    /**
     * Check platform.
     *
     * @return chip type
     */
    public static boolean isHisiPlatform() {
        // Each platform check compares PlatformUtils.getChipType with one fixed label, so at most
        // one of the four is true for a given chip type.
        return "HISI".equals(PlatformUtils.getChipType());
    }
    public static boolean isMtkPlatform() {
        return "MTK".equals(PlatformUtils.getChipType());
    }
    public static boolean isSprdPlatform() {
        return "SPRD".equals(PlatformUtils.getChipType());
    }
    public static boolean isQcomPlatform() {
        return "QUALCOMM".equals(PlatformUtils.getChipType());
    }
    /**
     * Whether China users.
     *
     * @return boolean
     */
    public static boolean isOverSeaUser() {
        // An unset property reads as INVALID_MCC (999), which differs from CHINA_MCC (156), so a
        // device without the property counts as overseas.
        return SystemPropertiesEx.getInt(OPTB_KEY, INVALID_MCC) != CHINA_MCC;
    }
    /**
     * get sub state
     *
     * @param subId subid
     * @return boolean
     */
    public static boolean isSubActive(int subId) {
        // Only a sub state of exactly 1 counts as active; a missing API or a NoExtAPIException
        // gives false.
        boolean result = false;
        try {
            result = HwTelephonyManager.getDefault().getSubState(subId) == 1;
        } catch (NoExtAPIException e) {
            Log.e(LOG_TAG, "NoExtAPIException!");
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get sub state error.");
        }
        return result;
    }
    /**
     * Single-card SIM check that records at most one fault group, in this order of precedence:
     * airplane mode, an inactive card, a missing or unknown card, then a PIN or PUK lock.
     */
    public static void simStateDetect(Context context, int detectionFlag) {
        Log.i(LOG_TAG, "simStateDetect in");
        int pinState = getSimState(context, SLOT_0);
        // Must run before any advice is added, because the checks below pass sDetectModuleStr to
        // the saver.
        getDetectionTypeIdentifier(detectionFlag);
        // Check whether flight mode is opened
        if (flightModeStatusDetection(context, detectionFlag)) {
            return;
        }
        // The slot index is passed as the id to isSubActive; an absent card is never reported as
        // inactive.
        if (simCardNotActive(SLOT_0, pinState, detectionFlag, "804001004", "504001004")) {
            return;
        }
        // Any other state, READY for example, adds nothing.
        if (pinState == TelephonyManager.SIM_STATE_UNKNOWN
            || pinState == TelephonyManager.SIM_STATE_ABSENT) {
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).addFaultAdvice(
                sDetectModuleStr, "804001002", "504001002", 3);
        } else if (pinState == TelephonyManager.SIM_STATE_PIN_REQUIRED
            || pinState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).addFaultAdvice(
                sDetectModuleStr, "804001006", "504001006", 3);
        }
    }
    /**
     * Dual-card version of simStateDetect. It returns after the first fault it finds, checking
     * airplane mode, then card 1 inactive, card 2 inactive, both cards absent, and finally the
     * locks.
     */
    public static void mutlSimStateDetect(Context context, int detectionFlag) {
        Log.i(LOG_TAG, "mutlSimStateDetect detectFlag:" + detectionFlag);
        getDetectionTypeIdentifier(detectionFlag);
        // Check whether flight mode is opened
        if (flightModeStatusDetection(context, detectionFlag)) {
            return;
        }
        int sim1State = getSimState(context, SLOT_0);
        int sim2State = getSimState(context, SLOT_1);
        if (simCardNotActive(SLOT_0, sim1State, detectionFlag, "804001018", "504001018")) {
            return;
        }
        if (simCardNotActive(SLOT_1, sim2State, detectionFlag, "804001024", "504001024")) {
            return;
        }
        // Two absent cards are reported as one combined fault, so the per-card lock checks are
        // skipped.
        if (sim1State == TelephonyManager.SIM_STATE_ABSENT
            && sim2State == TelephonyManager.SIM_STATE_ABSENT) {
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).addFaultAdvice(
                sDetectModuleStr, "804001002", "504001002", 3);
            return;
        }
        // The second card is only checked for a lock when the first one is ready, absent or unknown
        if ((sim1State == TelephonyManager.SIM_STATE_READY
                || sim1State == TelephonyManager.SIM_STATE_ABSENT
                || sim1State == TelephonyManager.SIM_STATE_UNKNOWN)
            && simStateIsLocked(sim2State, detectionFlag, "804001026", "504001026")) {
            return;
        }
        // Card 1's lock is checked only when card 2 is ready, absent or unknown. For example, card
        // 1 in PIN_REQUIRED with card 2 READY records the card-1 lock codes, but when both cards
        // are locked neither condition holds and no lock advice is added.
        if (sim2State == TelephonyManager.SIM_STATE_READY
            || sim2State == TelephonyManager.SIM_STATE_ABSENT
            || sim2State == TelephonyManager.SIM_STATE_UNKNOWN) {
            simStateIsLocked(sim1State, detectionFlag, "804001020", "504001020");
        }
    }
    /**
     * Maps flag 1, 0 and 2 to the communication, sim and CallTest module names; any other flag
     * keeps the previous sDetectModuleStr.
     */
    public static void getDetectionTypeIdentifier(int detectionFlag) {
        switch (detectionFlag) {
            case 1:
                sDetectModuleStr = DETECTION_TYPE_COMMUNICATION;
                break;
            case 0:
                sDetectModuleStr = DETECTION_TYPE_SIM;
                break;
            case 2:
                sDetectModuleStr = DETECTION_TYPE_CALLTEST;
                break;
            default:
                Log.i(LOG_TAG, "Detection type identifier does not match");
                break;
        }
    }
    /**
     * When airplane mode is on, records the airplane advice and the
     * REPAIR_SETTING_AIRPLANE_MODE_OFF repair description, then returns true so the caller stops.
     */
    public static boolean flightModeStatusDetection(Context context, int detectionFlag) {
        if (isAirplaneModeOn(context)) {
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).addFaultAdvice(
                sDetectModuleStr, "804001001", "504001001", 3);
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).addFaultRepairDesc(
                sDetectModuleStr, "804001001", "REPAIR_SETTING_AIRPLANE_MODE_OFF", "", 3);
            return true;
        }
        return false;
    }
    /**
     * Reports a card whose subscription is not active although a card is present; flag 1 gets the
     * REPAIR_SETTINGS_ACTIVE_SIMCARD repair text, and every other flag gets the _ON variant.
     */
    public static boolean simCardNotActive(int subID, int simState, int detectionFlag,
        String output, String outputCode) {
        if (!isSubActive(subID) && simState != TelephonyManager.SIM_STATE_ABSENT) {
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).addFaultAdvice(
                sDetectModuleStr, output, outputCode, 3);
            if (detectionFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(detectionFlag).addFaultRepairDesc(
                    sDetectModuleStr, output, "REPAIR_SETTINGS_ACTIVE_SIMCARD", "", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(detectionFlag).addFaultRepairDesc(
                    sDetectModuleStr, output, "REPAIR_SETTINGS_ACTIVE_SIMCARD_ON", "", 3);
            }
            return true;
        }
        return false;
    }
    /**
     * Only PIN_REQUIRED and PUK_REQUIRED count as locked; in that case the caller's codes are
     * recorded and true is returned.
     */
    public static boolean simStateIsLocked(int simState, int detectionFlag, String output,
        String outputCode) {
        if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
            || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
            DetectResultSaverFactory.getDetectResultSaver(detectionFlag).addFaultAdvice(
                sDetectModuleStr, output, outputCode, 3);
            return true;
        }
        return false;
    }
    /**
     * Used to start other detection.
     *
     * @param context Save device context
     * @param item detect item
     * @return DetectResult
     */
    public static DetectResult handleDetectEvent(Context context, DetectItem item) {
        // Picks the case for the item and runs its lifecycle in order: onCreate, setUp on the
        // looper of the detection handler thread, detect, then tearDown.
        DetectCase detectCase = DetectCase.get(item);
        DetectResult result = new DetectResult(item);
        try {
            Log.i(LOG_TAG, "Run detect for:" + detectCase.getClass().getSimpleName());
            detectCase.onCreate(context, result);
            detectCase.setUp(DetectTaskManager.getInstance().getDetectionHandlerThreadLooper());
            result.setRunResult(detectCase.detect(), false);
            detectCase.tearDown();
        } catch (RuntimeException e) {
            Log.i(LOG_TAG, "handleDetectEvent RuntimeException");
        }
        return result;
    }
    /**
     * Detect if the network is roaming.
     *
     * @param context Save device context
     * @return boolean Whether roaming
     */
    public static boolean isRoaming(Context context) {
        // Uses the default TelephonyManager's isNetworkRoaming; a null context or a missing
        // service gives false.
        boolean isRoaming = false;
        if (context == null) {
            Log.d(LOG_TAG, "context is null");
            return isRoaming;
        }
        Object tmObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmObj != null && tmObj instanceof TelephonyManager) {
            TelephonyManager tm = (TelephonyManager) tmObj;
            isRoaming = tm.isNetworkRoaming();
        } else {
            Log.d(LOG_TAG, "The telephonyManager in method isRoaming() is null");
        }
        return isRoaming;
    }
    /**
     * 数据漫游设置是否开启。
     *
     * @param context
     * // Save device context
     * @return isUserDataRoamingEnabled
     */
    public static boolean isUserDataRoamingEnabled(Context context) {
        if (null == context) {
            Log.e(LOG_TAG, "context is invalid.");
            return false;
        }
        // The multi_sim_data_call value is passed to getSlotIndex as a subscription id. When the
        // slot comes back as 1, the key data_roaming_sim2 is read instead of data_roaming; a
        // missing API leaves -1 and the base key is used.
        int phoneDefaultDataSubId = getDefaultDataSubId(context);
        int phoneDefaultDataSlotId = -1;
        try {
            phoneDefaultDataSlotId = SubscriptionManagerEx.getSlotIndex(phoneDefaultDataSubId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get slot index error.");
        }
        String settingDataRoaming = Settings.Global.DATA_ROAMING;
        if (phoneDefaultDataSlotId == SLOT_1) {
            settingDataRoaming += "_sim2";
        }
        return Settings.Global.getInt(context.getContentResolver(), settingDataRoaming, 0) != 0;
    }
    /**
     * 数据连接是否连上。
     *
     * @param context
     * // Save device context
     * @return isDataConnected
     */
    public static boolean isDataConnected(Context context) {
        // Connected only when getDataState equals DATA_CONNECTED; a missing telephony service
        // gives false, and the context must not be null.
        boolean isDataConnected = false;
        Object tmObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmObj instanceof TelephonyManager) {
            TelephonyManager tm = (TelephonyManager) tmObj;
            isDataConnected = (tm.getDataState() == TelephonyManager.DATA_CONNECTED) ? true : false;
        } else {
            Log.d(LOG_TAG, "The telephonyManager in method isDataConnected() is null");
        }
        return isDataConnected;
    }
    /**
     * 即时数据是否开启。
     *
     * @param context  Save device context
     * @return isDoRecovery
     *
     */
    public static boolean isDoRecovery(Context context) {
        if (context == null) {
            return false;
        }
        // Any non-zero value of the recovery system setting counts as on; a null context gives
        // false.
        int isDoRecovery = Settings.System.getInt(context.getContentResolver(),
            RECOVERY_ACTION_NAME, 0);
        return isDoRecovery != 0;
    }
    /**
     * 通话是否空闲。
     *
     * @param context
     *            // Save device context
     * @return isCallStateIdle
     *
     */
    public static boolean isCallStateIdle(Context context) {
        // Idle only when getCallState equals CALL_STATE_IDLE; a missing telephony service gives
        // false, and the context must not be null.
        boolean isCallStateIdle = false;
        Object tmObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmObj instanceof TelephonyManager) {
            TelephonyManager tm = (TelephonyManager) tmObj;
            isCallStateIdle = (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) ? true
                : false;
        } else {
            Log.d(LOG_TAG, "The telephonyManager in method isCallStateIdle() is null");
        }
        return isCallStateIdle;
    }
    /**
     * Drops all data connections of the default data phone by calling
     * DcTracker.cleanUpAllConnections with the reason pdpReset on the Phone's public mDcTracker
     * field; every listed failure is logged and swallowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void reConnectData(Context context) {
        int defaultDataSubId = getDefaultDataSlotId(context);
        // The default data subscription from settings is turned into the slot index that
        // PhoneFactory takes as the phone id.
        try {
            Class<?> class1 = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method method = class1.getMethod(METHOD_NAME_PHONE, int.class);
            Object phone = method.invoke(class1, SubscriptionManagerEx.getSlotIndex(defaultDataSubId));
            Class<?> class2 = Class.forName(CLASS_NAME_TELEPHONY_PHONE);
            Field field = class2.getField(FIELD_NAME_DCTRACKER);
            Class<?> class3 = Class.forName(CLASS_NAME_DATACONNECTION_DCTRACKER);
            method = class3.getMethod(METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS, String.class);
            // field.get(phone) reads the tracker from this Phone instance; a null phone makes it
            // throw NullPointerException, which is caught below.
            method.invoke(field.get(phone), FIELD_NAME_RESET);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException");
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "NoSuchFieldError");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException");
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get slot index error.");
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "NullPointerException");
        }
    }
    /**
     * Asks the ServiceStateTracker of the default data phone to re-register with the network
     * through reRegisterNetwork; reflection and API failures are logged and swallowed.
     */
    public static void reAttach(Context context) {
        int defaultDataSubId = getDefaultDataSlotId(context);
        try {
            Class<?> class1 = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method method = class1.getMethod(METHOD_NAME_PHONE, int.class);
            Object phone = method.invoke(class1, SubscriptionManagerEx.getSlotIndex(defaultDataSubId));
            class1 = Class.forName(CLASS_NAME_TELEPHONY_PHONE);
            method = class1.getMethod(METHOD_NAME_SERVICE_STATE_TRACKER);
            Object serviceStateTracker = method.invoke(phone);
            class1 = Class.forName(CLASS_NAME_TELEPHONY_SERVICE_STATE_TRACKER);
            method = class1.getMethod(METHOD_NAME_REREGISTER_NETWORK, Message.class);
            // Wrapping null in an Object array passes a single null Message; a bare null array
            // would be taken as no arguments and would fail the call to the one-parameter method.
            method.invoke(serviceStateTracker, new Object[] {
                null
            });
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException");
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get slot index error.");
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "NullPointerException");
        }
    }
    /**
     * get SigNetworkIssueParam
     *
     * @param simCardSlot
     * // 卡槽id
     * @return boolean
     */
    public static List<Integer> getSigNetworkIssueParam(int simCardSlot) {
        // Values 1 and 2 select the per-card lists; 0 and every other value get the shared list.
        switch (simCardSlot) {
            case SUB_1:
                return sSub1SigNetworkIssueParams;
            case SUB_2:
                return sSub2SigNetworkIssueParams;
            default:
                return sSigNetworkIssueParams;
        }
    }
    /**
     * enhance NetworkCompatibility
     *
     * @param context
     * // context
     * @return boolean
     */
    public static boolean enhanceNetworkCompatibility(Context context) {
        // True whenever airplane mode is off; a null context counts as off and gives true.
        return !isAirplaneModeOn(context);
    }
    /**
     * store detect result
     *
     * @param detectFlag
     *
     */
    public static void storeDetectResult(int detectFlag, String detectModule, String output,
        String code) {
        // Always records the advice; only communication (1) and sim (0) detections also get the
        // carrier switch repair result.
        DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultAdvice(
            detectModule, output, code, 3);
        // communication (1) or sim (0) detection
        if (detectFlag == 1 || detectFlag == 0) {
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultRepairResult(
                detectModule, output, "REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH_ON",
                "", 3);
        }
    }
    /**
     * initialization Parameters
     *
     * @param context
     * // input by caller
     * @param causes
     * // input by caller
     * @param detectModule
     * // input by caller
     * @param detectFlag
     * // input by caller
     * @return void
     */
    public static void initializationParameters(Context context, List<Integer> causes,
        String detectModule, int detectFlag) {
        // Must be called before the detect*Item methods, which read these fields; the causes list
        // is kept by reference, not copied.
        DetectUtil.sCauses = causes;
        DetectUtil.sContext = context;
        DetectUtil.sDetectModule = detectModule;
        DetectUtil.sDetectFlag = detectFlag;
    }
    /**
     * initialization Parameters
     *
     * @param context
     * // input by caller
     * @param detectModule
     * // input by caller
     * @param detectFlag
     * // input by caller
     * @return void
     */
    public static void initializationParameters(Context context, String detectModule,
        int detectFlag) {
        // Leaves sCauses as it was, so detectNetIssueItem and detectSimCardFeeItem see either the
        // initial empty list or a list stored by an earlier call.
        DetectUtil.sContext = context;
        DetectUtil.sDetectModule = detectModule;
        DetectUtil.sDetectFlag = detectFlag;
    }
    /**
     * Record detection committee items
     *
     * @return void
     */
    public static void detectNetIssueItem() {
        // Adds the net issue advice when NET_ISSUE_CODE (10002) is among the stored causes.
        if (sCauses.contains(NET_ISSUE_CODE)) {
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                sDetectModule, "804005002", "504005002", 3);
        }
    }
    /**
     * 检测5g开关状态项
     *
     * @return void
     */
    public static void detect5gSwitchStatusItem() {
        // Any phone count other than 2 is handled as single card; on a dual-card phone the advice
        // is added only when neither slot has NR ability.
        if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
            // single card
            if (!is5gAbilitiOn(SLOT_0)) {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                    sDetectModule, "804002033", "504002033", 3);
            }
        } else {
            // double card
            if (!is5gAbilitiOn(SLOT_0) && !is5gAbilitiOn(SLOT_1)) {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                    sDetectModule, "804002033", "504002033", 3);
            }
        }
    }
    /**
     * 检测apn匹配项
     *
     * @return void
     */
    public static void detectApnSettingsItem() {
        DataDetectCase dataDetectCase = new DataDetectCase();
        // The settings value is used both as the subscription id for the default APN list and,
        // through getSlotIndex, to decide which card's codes apply.
        int phoneDefaultDataSubId = getDefaultDataSubId(sContext);
        int phoneDefaultDataSlotId = -1;
        try {
            phoneDefaultDataSlotId = SubscriptionManagerEx.getSlotIndex(phoneDefaultDataSubId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get slot index error.");
        }
        String selApn = DataDetectCase.getSelectedApn(sContext);
        final List<String> defaultApnList = dataDetectCase.getDefaultApnList(sContext,
            phoneDefaultDataSubId);
        // There are three outcomes. If the selected APN is not among the defaults and mobile data
        // is on, advice is recorded. Otherwise, a non-null selection with a non-empty default list
        // is only logged, and in every remaining case the default APN is restored. For example,
        // with data off, a selection x and defaults a, the method only logs; with data off and no
        // default APNs, it restores.
        if (!defaultApnList.contains(selApn) && DetectUtil.isUserDataEnabled(sContext)) {
            if (sPhoneCount != DetectUtil.MAX_PHONE_COUNT_DUAL_SIM) {
                // 单卡
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                    sDetectModule, "804002004", "504002004", 3);
            } else {
                // 双卡
                if (phoneDefaultDataSlotId == SLOT_0) {
                    DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                        sDetectModule, "804002018", "504002018", 3);
                } else {
                    // Any slot other than 0, including the -1 left by a failed lookup, records the
                    // second card's codes.
                    DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                        sDetectModule, "804002023", "504002023", 3);
                }
            }
        } else if (selApn != null && defaultApnList.size() != 0) {
            Log.d(LOG_TAG, "APN setting is abnormal");
        } else {
            dataDetectCase.restoreDefaultApn(phoneDefaultDataSubId);
        }
    }
    /**
     * 欠费信息提示项
     *
     * @return void
     */
    public static void detectSimCardFeeItem(int result) {
        // Card 1 is reported when its cause code is stored, when DbUtil flags slot 0, or when
        // result equals 0. The codes depend on whether the phone has two slots, and here that is
        // read fresh from MSimTelephonyManager instead of from sPhoneCount.
        if (sCauses.contains(SIM_CARD1_ARREARS_CODE) || DbUtil.isSimCardFee(SLOT_0)
            || result == SLOT_0) {
            if (MSimTelephonyManager.getDefault().getPhoneCount() == DetectUtil.MAX_PHONE_COUNT_DUAL_SIM) {
                DetectResultSaverFactory
                    .getDetectResultSaver(sDetectFlag).addFaultAdvice(sDetectModule,
                    "804002020", "504002020", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                    sDetectModule, "804002006", "504002006", 3);
            }
        }
        // Card 2 uses the same three triggers with slot 1, so result 1 alone is enough; both cards
        // can be reported in one call.
        if (sCauses.contains(SIM_CARD2_ARREARS_CODE) || DbUtil.isSimCardFee(SLOT_1)
            || result == SLOT_1) {
            DetectResultSaverFactory
                .getDetectResultSaver(sDetectFlag).addFaultAdvice(sDetectModule,
                "804002025", "504002025", 3);
        }
    }
    /**
     * 检测sim卡状态配置项项
     *
     * @return void
     */
    public static void detectSimStateItem() {
        // Only a phone count of exactly 1 takes the single-card path. Every other count, 0
        // included, goes through mutlSimStateDetect and checks both slots for manual network
        // selection.
        if (sPhoneCount == DetectUtil.SUB_1) {
            // 单卡
            simStateDetect(sContext, sDetectFlag);
            boolean isManualSelect = isManualSelection(sContext, SLOT_0);
            if (isManualSelect) {
                storeDetectResult(sDetectFlag, sDetectModule, "804002029", "504002029");
            }
        } else {
            // 双卡
            mutlSimStateDetect(sContext, sDetectFlag);
            boolean isManualSelectFirstSim = isManualSelection(sContext, SLOT_0);
            if (isManualSelectFirstSim) {
                storeDetectResult(sDetectFlag, sDetectModule, "804002030", "504002030");
            }
            boolean isManualSelectDouble = isManualSelection(sContext, SLOT_1);
            if (isManualSelectDouble) {
                storeDetectResult(sDetectFlag, sDetectModule, "804002031", "504002031");
            }
        }
    }
    /**
     * 检测4g开关状态项
     *
     * @return void
     */
    public static void detectLteSwitchStatusItem() {
        // Uses the slot-less LTE ability check. When it is off, communication detection (1) gets a
        // repair result and every other flag gets a repair description.
        if (!DetectUtil.is4gAbilityOn()) {
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                sDetectModule, "804002001", "504002001", 3);
            // communication detection
            if (sDetectFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultRepairResult(
                    sDetectModule, "804002001", "REPAIR_SETTING_ENABLE_4G_SWITCH", "", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultRepairDesc(
                    sDetectModule, "804002001", "REPAIR_SETTING_ENABLE_4G_SWITCH_ON", "", 3);
            }
        }
    }
    /**
     * 检测默认拨号配置项项
     *
     * @return void
     */
    public static void detectDefaultDialerSettingsItem() {
        // Runs only when a default call slot is known and both cards are ready.
        int defaultSlot = DetectUtil.getDefCallSetting(sContext);
        if (defaultSlot != DetectUtil.INITIAL_VALUE) {
            boolean isSimStateReady1 = isSimStateReady(sContext, DetectUtil.SLOT_0);
            boolean isSimStateReady2 = isSimStateReady(sContext, DetectUtil.SLOT_1);
            if (isSimStateReady1 && isSimStateReady2) {
                List<String> extraInfo = new ArrayList<String>(COLLECTION_DEFAULT_LENGTH);
                // Slots are shown one-based. With default slot 0, the description extras hold 1;
                // the same list then gains 2 for the other slot before the advice call, so the
                // advice extras read 1 and 2.
                extraInfo.add(String.valueOf(defaultSlot + 1));
                DetectResultSaverFactory
                    .getDetectResultSaver(sDetectFlag).addFaultDescExtra(sDetectModule,
                    "804003003", extraInfo, 3);
                extraInfo.add(String.valueOf(((defaultSlot == DetectUtil.SLOT_0)
                    ? DetectUtil.SLOT_1 : DetectUtil.SLOT_0) + 1));
                DetectResultSaverFactory
                    .getDetectResultSaver(sDetectFlag).addFaultAdviceExtra(sDetectModule,
                    "804003003", "504003003", extraInfo, 3);
            }
        }
    }
    /**
     * 检测sim卡磨损项
     *
     * @return void
     */
    public static void detectSimAbrasionItem() {
        // Skips the check when EMUI_SDK_INT is below LOLLIPOP.
        if (BuildEx.VERSION.EMUI_SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d(LOG_TAG, "The current version is lower");
            return;
        }
        ChrSimCheck simAbrasionDeal = new ChrSimCheck(sDetectFlag);
        // The slot 0 codes depend on the card count; slot 1 is checked on every device.
        if (simAbrasionDeal.isSimAbrasion(SLOT_0)) {
            if (sPhoneCount != DetectUtil.MAX_PHONE_COUNT_DUAL_SIM) {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                    sDetectModule, "804001003", "504001003", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                    sDetectModule, "804001013", "504001013", 3);
            }
        }
        if (simAbrasionDeal.isSimAbrasion(SLOT_1)) {
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                sDetectModule, "804001014", "504001014", 3);
        }
    }
    /**
     * 空闲时检测双卡4G
     *
     * @return boolean whether both cards are ready CT cards and not roaming
     */
    public static boolean isDualCtSimCard() {
        // Passes only on a two-slot phone with dual IMS support, both cards ready, both slots
        // reported by isCTSimCard, and no roaming; each failing condition logs and returns false.
        if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
            Log.e(LOG_TAG, "isn't dual cards phone");
            return false;
        }
        try {
            if (!HwTelephonyManager.getDefault().isDualImsSupported()) {
                Log.e(LOG_TAG, "isn't dual 4G phone");
                return false;
            }
            if (getSimState(sContext, DetectUtil.SLOT_0) != TelephonyManager.SIM_STATE_READY
                || getSimState(sContext, DetectUtil.SLOT_1) != TelephonyManager.SIM_STATE_READY) {
                Log.e(LOG_TAG, "dual cards state aren't READY");
                return false;
            }
            boolean isDualCtSimCard = HwTelephonyManager.getDefault()
                .isCTSimCard(DetectUtil.SLOT_0) && HwTelephonyManager.getDefault()
                .isCTSimCard(DetectUtil.SLOT_1);
            if (!isDualCtSimCard) {
                Log.e(LOG_TAG, "isn't dual CTSimCard");
                return false;
            }
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "operate API from HwTelephonyManager error.");
            return false;
        }
        if (isRoaming(sContext)) {
            Log.e(LOG_TAG, "roaming, don't detect");
            return false;
        }
        return true;
    }
    /**
     * 双卡同开不能提示检测
     *
     * @return void
     */
    public static void detectDualCtSimCard(int simCardSlot) {
        // DbUtil decides whether the slot qualifies; the slot is shown one-based in the
        // description extras.
        if (DbUtil.isSatisfiedIms(simCardSlot)) {
            List<String> extraInfo = new ArrayList<String>(COLLECTION_DEFAULT_LENGTH);
            extraInfo.add(String.valueOf(simCardSlot + 1));
            DetectResultSaverFactory
                .getDetectResultSaver(sDetectFlag).addFaultDescExtra(sDetectModule,
                "804003030", extraInfo, 3);
            DetectResultSaverFactory
                .getDetectResultSaver(sDetectFlag).addFaultAdvice(sDetectModule,
                "804003030", "504003030", 3);
        }
    }
    /**
     * get SlotId ByModemId
     *
     * @param modemId
     * Modem ID
     * @return slotId
     * 卡槽ID
     */
    public static int getSlotIdByModemId(int modemId) {
        // Modem ids outside 0 to 2 fall back to slot 0.
        if (!isModemIdValid(modemId)) {
            Log.e(LOG_TAG, "getSubId: modemId is invalid!");
            return SLOT_0;
        }
        int mainSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        // The modem that matches the default 4G slot maps to slot 0 and any other modem to slot 1;
        // with main slot 1, modem 1 gives 0 and modem 0 gives 1.
        int slotId = (modemId == mainSlotId ? SLOT_0 : SLOT_1);
        Log.e(LOG_TAG,
            "getSlotId: mainSlotId:" + mainSlotId + ", slotId:" + slotId + ", modemId:" + modemId);
        return slotId;
    }
    /**
     * check is ModemId Valid
     *
     * @param modemId
     * Modem ID
     * @return boolean
     * 是否支持该MODEM
     */
    private static boolean isModemIdValid(int modemId) {
        return modemId >= 0 && modemId < SUB_NUM;
    }
    /**
     * threadSleepSecs
     *
     * @return void
     */
    public static void threadSleepSecs() {
        try {
            // Sleeps for SLEEP_TIME (300 ms); an interrupt ends the sleep early and is only
            // logged.
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "InterruptedException");
        }
    }
}

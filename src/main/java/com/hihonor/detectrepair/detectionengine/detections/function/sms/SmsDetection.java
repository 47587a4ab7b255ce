/*
 * Runs the SMS checks for detect flags 1 and 2 and records each problem through the parent's
 * saveFaultAndAdvice and addFaultRepairResult. startDetection first checks the default SMS app,
 * then returns with result 0 when no slot holds an active card. Otherwise it runs the per-slot SMS
 * center check, the RCS send-failure check, and the privacy user, block list, network policy and
 * data saver checks. Slot helpers turn a slot index into a subscription id and an operator string,
 * and fall back quietly when platform classes are missing. Only the SMS center and RCS checks
 * decide the result code and the success flag that getDetectResult returns.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sms;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.detectrepair.detectionengine.utils.PrivacyUtil;
import com.hihonor.detectrepair.detectionengine.utils.SmsRepairUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.android.telephony.MSimSmsManagerEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.internal.telephony.SmsApplicationEx;
import com.huawei.systemmanager.netassistant.HwNetworkManager;
import com.huawei.systemmanager.netassistant.IHwNetworkPolicyManager;
import com.huawei.systemmanager.netassistant.INetworkPolicyManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * 获取短信详细信息
 *
 */
public class SmsDetection extends AbstractDetection {

    /**
     * SmsDetection TAG
     */
    private static final String TAG = SmsDetection.class.getSimpleName();

    /**
     * 默认短信的包名
     */
    private static final String DEFAULT_SMS_PACKAGE = "com.hihonor.mms";

    /**
     * 默认短信修复项
     */
    private static final String REPAIR_SETTING_DEFAULT_APPS_MMS = "REPAIR_SETTING_DEFAULT_APPS_MMS";

    /**
     * Initial size for building a slot list such as "1/2/"; the builder grows if more slots fail.
     */
    private static final int DEFAULT_STRING_BUFFER_CAPACITY = 5;

    private static final String EMPTY_STRING = "";

    /**
     * 卡片手机号为空故障项
     */
    private static final String FAULT_ID_SIM_CARD_NUMBER_EMPTY = "849003001";

    /**
     * 卡片手机号为空建议项
     */
    private static final String ADVICE_ID_SIM_CARD_NUMBER_EMPTY = "549003001";

    /**
     * rcs不能更新飞信故障项
     */
    private static final String FAULT_ID_SIM_RCS = "849003002";

    /**
     * rcs不能更新飞信建议项
     */
    private static final String ADVICE_ID_RCS = "549003002";

    /**
     * 默认短信故障项
     */
    private static final String FAULT_ID_DEFAULT_SMS_APP = "849003003";

    /**
     * 默认短信建议项
     */
    private static final String ADVICE_ID_DEFAULT_SMS_APP = "549003003";

    /**
     * 使用隐私用户故障项
     */
    private static final String FAULT_ID_PRIVACY_USER = "849003008";

    /**
     * 使用隐私用户建议项
     */
    private static final String ADVICE_ID_PRIVACY_USER = "549003008";

    private static final String FAULT_ID_BLOCK_ITEM = "849003010";

    private static final String ADVICE_ID_BLOCK_ITEM = "549003010";

    private static final String HARASSMENT_INTERCEPTION_SERVICE = "com.huawei.harassmentinterception.service.HarassmentInterceptionService";

    private static final String ANDROID_APP_IHARASSMENTINTERCEPTIONSERVICE_STUB = "com.huawei.harassmentinterception.service.IHarassmentInterceptionService$Stub";

    private static final String GET_SERVICE = "getService";

    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final String QUERY_PHONE_NUMBER_BLOCK_ITEM = "queryPhoneNumberBlockItem";

    private static final String AS_INTERFACE = "asInterface";

    /**
     * 前3天内的短信
     */
    private static final long MILL_SECOND_BEFORE = 3 * 24 * 3600 * 1000L;

    /**
     * 流量是否受限故障项
     */
    private static final String FAULT_ID_SMS_NETWORK_DISABLE = "849003011";

    /**
     * 流量是否受限建议项
     */
    private static final String ADVICE_ID_SMS_NETWORK_DISABLE = "549003011";

    /**
     * Size for the single format argument that carries the slot list into the SMS center fault
     * text.
     */
    private static final int DEFAULT_LIST_CAPACITY = 1;

    private static final String HW_NETEORK_POLICY_MANAGER = "android.net.HwNetworkPolicyManager";

    private static final String METHOD_NAME_GET_HW_UID_POLICY = "getHwUidPolicy";

    private static final String METHOD_NAME_FROM = "from";

    private static final String METHOD_NAME_GET_UID_POLICY = "getUidPolicy";

    private static final String GET_RESTRICT_BACKGROUND = "getRestrictBackground";

    /**
     * 省省省流量开关打开故障项
     */
    private static final String FAULT_ID_DATA_SAVE_OPEN = "849003012";

    /**
     * 省省省流量开关打开建议项
     */
    private static final String ADVICE_ID_DATA_SAVE_OPEN = "549003012";

    /**
     * 省省省流量
     */
    private static final String REPAIR_SETTING_DATA_SAVER_SWITCH = "REPAIR_SETTING_DATA_SAVER_SWITCH";

    /**
     * 限制移动网络与wifi
     */
    private static final int POLICY_HW_RESTRICT_MOBILE_AND_WIFI = 3;

    /**
     * Uid value treated as unknown; both network policy checks skip their query for it and report
     * no problem.
     */
    private static final int INITIAL_UID = -1;

    /**
     * 未开启省省省流量
     */
    private static final int POLICY_ALLOW_METERED_BACKGROUND = 4;

    /**
     * 使用限制
     */
    private static final int POLICY_HW_RESTRICT_MOBILE = 1;

    /**
     * Marks an RCS switch value that is absent or unreadable, both in the secure setting and in
     * the carrier config fallback.
     */
    private static final int RCS_SWITCHER_STATUS_NULL = -1;

    private static final int RCS_SWITCHER_STATUS_OPEN = 1;

    /**
     * Assigned only at the end of a full startDetection run, so it stays true when the flag is
     * rejected or every slot is empty.
     */
    private boolean mIsDetectSuccess = true;

    public SmsDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "SMSDetection";
    }

    /**
     * 默认短信应用检测，单卡和双卡手机卡片手机号检测，同时查询数据库rcs设置
     */
    public void startDetection() {
        // Flags other than 1 and 2 return before any fault or result is recorded.
        if (mDetectFlag != 1
                && mDetectFlag != 2) {
            return;
        }

        if (!isDefaultSmsApp()) {
            saveFaultAndAdvice(FAULT_ID_DEFAULT_SMS_APP, ADVICE_ID_DEFAULT_SMS_APP,
                    3);
            addFaultRepairResult(FAULT_ID_DEFAULT_SMS_APP, REPAIR_SETTING_DEFAULT_APPS_MMS,
                    3);
        }

        // With no active card, the SIM, RCS, privacy, block and network checks are skipped, but a
        // default-app fault saved above is kept.
        if (isAllSlotEmpty()) {
            updateResult(0);
            return;
        }
        boolean isFaultExist = false;
        // Each check runs and its result is ORed in, so the SMS center and RCS faults can both be
        // recorded in one run.
        isFaultExist = isSimCardNumberEmpty() | isFaultExist;

        isFaultExist = isRcs() | isFaultExist;
        // The privacy, block list, network and data saver faults below are saved but never set
        // isFaultExist, so they leave the result code unchanged.
        if (isPrivacyUser()) {
            saveFaultAndAdvice(FAULT_ID_PRIVACY_USER,
                    ADVICE_ID_PRIVACY_USER, 3);
        }
        if (hasBlockItem()) {
            saveFaultAndAdvice(FAULT_ID_BLOCK_ITEM, ADVICE_ID_BLOCK_ITEM,
                    3);
        }
        // Both network checks share this uid; if it equals INITIAL_UID, each returns its no-fault
        // value without querying a manager.
        int uid = DevicesInfoUtils.getUidByPackageName(mContext, SmsRepairUtil.getSmsPkgName());
        if (!isSmsNetworkEnable(mContext, uid)) {
            saveFaultAndAdvice(FAULT_ID_SMS_NETWORK_DISABLE,
                    ADVICE_ID_SMS_NETWORK_DISABLE, 3);
        }
        if (isDataSaveOpen(mContext, uid)) {
            saveFaultAndAdvice(FAULT_ID_DATA_SAVE_OPEN, ADVICE_ID_DATA_SAVE_OPEN,
                    3);
            addFaultRepairResult(FAULT_ID_DATA_SAVE_OPEN,
                    REPAIR_SETTING_DATA_SAVER_SWITCH, 3);
        }
        // Example: only an empty SMS center on slot 2 gives result 1 and getDetectResult false,
        // while only a data saver fault gives result 0 and true.
        if (isFaultExist) {
            updateResult(1);
            mIsDetectSuccess = false;
        } else {
            updateResult(0);
            mIsDetectSuccess = true;
        }
    }

    /**
     * 提供给外部调用者获取SmsDetection详细检测是否成功
     */
    public boolean getDetectResult() {
        return this.mIsDetectSuccess;
    }

    /**
     * Returns true when the default MMS component can't be resolved, whether it is null or the
     * class is missing at runtime, so such devices raise no fault. Otherwise it compares the
     * component's package with DEFAULT_SMS_PACKAGE.
     */
    protected boolean isDefaultSmsApp() {
        ComponentName smsComponent = null;
        try {
            smsComponent = SmsApplicationEx
                    .getDefaultMmsApplication(mContext.getApplicationContext(), false);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            Log.e(TAG, "NoClassDefFoundError while get default sms application.");
        }
        if (smsComponent == null) {
            return true;
        }
        return DEFAULT_SMS_PACKAGE.equals(smsComponent.getPackageName());
    }

    /**
     * Returns true unless some slot is both active and not SIM_STATE_ABSENT. A card count of zero
     * leaves it true, so startDetection stops early.
     */
    private boolean isAllSlotEmpty() {
        boolean isSloteEmpty = true;
        int cardCount = TelephonyUtil.getSimCount(mContext);
        for (int i = 0; i < cardCount; i++) {
            int cardState = DetectUtil.getSimState(mContext, i);
            if (DetectUtil.isSubActive(i)
                    && cardState != TelephonyManager.SIM_STATE_ABSENT) {
                isSloteEmpty = false;
            }
        }
        return isSloteEmpty;
    }

    /**
     * 卡片手机号为空检测，需要展示卡槽信息
     */
    public boolean isSimCardNumberEmpty() {
        // The code flags a slot when its SMS center address is empty. Slots that are inactive,
        // absent, or matched by isChinaTelcomCard are skipped and never reported.
        boolean isFaultExist = false;
        int cardCount = TelephonyUtil.getSimCount(mContext);
        StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUFFER_CAPACITY);
        for (int i = 0; i < cardCount; i++) {
            int cardState = DetectUtil.getSimState(mContext, i);
            String simOperator = getSimOperator(i);
            if (!DetectUtil.isSubActive(i)
                    || cardState == TelephonyManager.SIM_STATE_ABSENT
                    || DetectUtil.isChinaTelcomCard(simOperator)) {
                continue;
            }
            int subId = getSubIdBySlotId(i);
            String smsCenter = MSimSmsManagerEx.getSmscAddrOnSubscription(subId);
            if (TextUtils.isEmpty(smsCenter)) {
                // Slot numbers are shown 1-based, each followed by a slash, so both slots failing
                // builds "1/2/".
                sb.append(String.valueOf(i + 1));
                sb.append("/");
            }
        }
        String slotString = sb.toString();
        if (!TextUtils.isEmpty(slotString)) {
            // Dropping the trailing slash gives "1/2" or "2". That string is the only format
            // argument for both the fault description and the advice, each saved with 1.
            slotString = slotString.substring(0, slotString.length() - 1);
            List<String> fmtArgs = new ArrayList<String>(DEFAULT_LIST_CAPACITY);
            fmtArgs.add(slotString);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                    FAULT_ID_SIM_CARD_NUMBER_EMPTY, fmtArgs, 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdviceExtra(mModule,
                    FAULT_ID_SIM_CARD_NUMBER_EMPTY, ADVICE_ID_SIM_CARD_NUMBER_EMPTY,
                    fmtArgs, 1);
            isFaultExist = true;
        }
        return isFaultExist;
    }

    /**
     * rcs是否更新检测项 前置条件，判断是否有移动卡，并且rcs开启，才进入异常检测 检测前3天内是否有发送失败的短信，是则告警
     */
    public boolean isRcs() {
        // hasMobileCard is set only when a slot matched by isCmccCard also has RCS switched on.
        // The loop stops at the first such slot.
        boolean hasMobileCard = false;
        boolean isFaultExist = false;
        int cardCount = TelephonyUtil.getSimCount(mContext);
        for (int i = 0; i < cardCount; i++) {
            String simOperator = getSimOperator(i);
            if (DetectUtil.isCmccCard(simOperator)) {
                if (isRcsOpen(i)) {
                    hasMobileCard = true;
                    break;
                }
            }
        }

        // The fault is recorded only when such a slot exists and a failed entry dated within the
        // last three days is found.
        if (hasMobileCard && hasSmsSendFailLatestThreeDays()) {
            saveFaultAndAdvice(FAULT_ID_SIM_RCS, ADVICE_ID_RCS, 1);
            isFaultExist = true;
        }
        return isFaultExist;
    }

    private boolean isRcsOpen(int slotNbr) {
        // The global secure setting takes priority and does not depend on the slot. Only when it
        // is absent does the slot's carrier config value decide.
        int rcsValue = Settings.Secure.getInt(mContext.getContentResolver(),
                "huawei_rcs_switcher", RCS_SWITCHER_STATUS_NULL);
        if (rcsValue == RCS_SWITCHER_STATUS_NULL) {
            return getFromConfig("huawei_rcs_switcher", slotNbr) == RCS_SWITCHER_STATUS_OPEN;
        }

        return rcsValue == RCS_SWITCHER_STATUS_OPEN;
    }

    private int getFromConfig(String key, int slotNbr) {
        // Carrier config is read only above API level 23; older releases report the value as
        // absent.
        if ((Build.VERSION.SDK_INT) <= Build.VERSION_CODES.M) {
            return RCS_SWITCHER_STATUS_NULL;
        }
        Object service = mContext.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        if (!(service instanceof CarrierConfigManager)) {
            return RCS_SWITCHER_STATUS_NULL;
        }
        CarrierConfigManager carrierConfig = (CarrierConfigManager) service;
        PersistableBundle config = null;
        try {
            // A SecurityException leaves config null, which gives the absent value.
            config = carrierConfig.getConfigForSubId(getSubIdBySlotId(slotNbr));
        } catch (SecurityException securityException) {
            Log.e(TAG, "getConfig error, SecurityException.");
        }
        if (null == config) {
            return RCS_SWITCHER_STATUS_NULL;
        }

        // A missing key gives null, which parseInt rejects with NumberFormatException, so it also
        // maps to the absent value.
        String isFetureSupport = config.getString(key);
        try {
            return Integer.parseInt(isFetureSupport);
        } catch (NumberFormatException numberFormatException) {
            Log.i(TAG, "NumberFormatException, value:" + isFetureSupport);
            return RCS_SWITCHER_STATUS_NULL;
        }
    }

    /**
     * Returns the first subscription id for the slot. When the lookup fails or returns nothing, it
     * falls back to the slot index itself, so slot 1 gives 1.
     */
    private int getSubIdBySlotId(int slotNum) {
        int[] subIds = null;
        try {
            subIds = SubscriptionManagerEx.getSubId(slotNum);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get sub id array error.");
        }
        if (subIds != null && subIds.length > 0) {
            return subIds[0];
        }
        return slotNum;
    }

    private boolean hasSmsSendFailLatestThreeDays() {
        Date curDate = new Date();
        // The window starts at the current time minus 259,200,000 ms, which is three days.
        long before3Day = curDate.getTime() - MILL_SECOND_BEFORE;
        String[] projection = new String[] {"date"};
        // Selects rows whose type column equals 5 and reads only their date column, unsorted.
        String selection = "type" + "=" + 5;
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://rcsim/chat"),
                    projection, selection, null, sortOrder);
            if (cursor == null) {
                Log.e(TAG, "cursor is null");
                return false;
            }

            while (cursor.moveToNext()) {
                String date = cursor.getString(0);
                try {
                    long longDate = Long.parseLong(date);
                    // Both bounds are exclusive, so a date exactly at the window start or later
                    // than now is ignored. The first match returns true.
                    if (longDate > before3Day && longDate < curDate.getTime()) {
                        return true;
                    }
                } catch (NumberFormatException exception) {
                    // A row whose date is not a decimal long is skipped; the scan goes on.
                    Log.e(TAG, "NumberFormatException");
                }
            }
        } finally {
            // Runs on every exit, including the early true return, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private String getSimOperator(int slotNum) {
        try {
            return HwTelephonyManager.getSimOperator(slotNum);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get sim operator error.");
        }
        // An empty string is returned when the platform class or method is missing, so callers
        // always get a non-null operator.
        return "";
    }

    private boolean isPrivacyUser() {
        return PrivacyUtil.isExitPrivacyUser(mContext);
    }

    /**
     * 检测方式  通过接口与方式与反诈模块交互
     */
    public boolean hasBlockItem() {
        boolean hasBlockItem = false;
        try {
            Object blockItem = null;
            // ServiceManager and the service's Stub class are resolved by reflection; if either is
            // missing, the check reports no block items.
            Class<?> serviceManagerClass = CompatUtils.getClass(ANDROID_OS_SERVICE_MANAGER)
                    .orElse(null);
            if (serviceManagerClass == null) {
                return hasBlockItem;
            }
            Object stub = CompatUtils.getClass(ANDROID_APP_IHARASSMENTINTERCEPTIONSERVICE_STUB)
                    .orElse(null);
            if (stub == null) {
                return hasBlockItem;
            }
            // ServiceManager.getService(name) returns the binder, Stub.asInterface wraps it, and
            // queryPhoneNumberBlockItem is then called with no arguments.
            Object iBinder = CompatUtils.invokeMethod(GET_SERVICE, serviceManagerClass,
                    new Object[] {HARASSMENT_INTERCEPTION_SERVICE});
            Object service =
                    CompatUtils.invokeMethod(AS_INTERFACE, stub, new Object[] {iBinder});
            Object blockItemRes = CompatUtils
                    .invokeMethod(QUERY_PHONE_NUMBER_BLOCK_ITEM, service, null);
            // Only a non-empty String[] result counts. Null or any other type means no block
            // items.
            if (blockItemRes instanceof String[]) {
                blockItem = (String[]) blockItemRes;
            }
            if (blockItem != null && ((String[]) blockItem).length > 0) {
                hasBlockItem = true;
            }
        } catch (UnsupportedOperationException exception) {
            // An UnsupportedOperationException from any reflective step gives false.
            Log.e(TAG, "query block item error");
        }
        return hasBlockItem;
    }

    /**
     * 短信网络是否可用
     */
    public boolean isSmsNetworkEnable(Context context, int uid) {
        // A missing context, an unknown uid or an unavailable manager all count as enabled, so no
        // fault is raised.
        if (!isValidContextAndUid(context, uid)) {
            return true;
        }

        IHwNetworkPolicyManager iHwNetworkPolicyManager = HwNetworkManager
                .getHwNetworkPolicyManager(context);
        if (iHwNetworkPolicyManager == null) {
            return true;
        }

        int policyMask = iHwNetworkPolicyManager.getHwUidPolicy(uid);
        // The whole mask is compared, not single bits. Exactly 1 (mobile restricted) or 3 (mobile
        // and wifi) means disabled; any other value, such as 0, means enabled.
        return !((policyMask == POLICY_HW_RESTRICT_MOBILE) || (policyMask
                == POLICY_HW_RESTRICT_MOBILE_AND_WIFI));
    }

    private boolean isValidContextAndUid(Context context, int uid) {
        return (context != null) && (uid != INITIAL_UID);
    }

    /**
     * 省省省流量开关是否打开
     */
    public boolean isDataSaveOpen(Context context, int uid) {
        // Invalid input or a missing manager reports data saver as off.
        if (!isValidContextAndUid(context, uid)) {
            return false;
        }
        INetworkPolicyManager iNetworkPolicyManager = HwNetworkManager
                .getNetworkPolicyManager(context);
        if (iNetworkPolicyManager == null) {
            return false;
        }
        // Data saver must be on globally. The app then counts as restricted unless its uid policy
        // is exactly 4; for example, restriction on with policy 0 gives true.
        if (!iNetworkPolicyManager.getRestrictBackground()) {
            return false;
        }
        int policyMask = iNetworkPolicyManager.getUidPolicy(uid);
        return policyMask != POLICY_ALLOW_METERED_BACKGROUND;
    }

    /**
     * Calls from(context) on the network policy manager class by reflection, then the named method
     * on what it returns. The result is empty when the class, the manager or the result is
     * missing, or on UnsupportedOperationException.
     */
    private Optional<Object> getMethodResult(Context context, String methodName,
            Object[] methodParams) {
        try {
            Class<?> hwNetworkPolicyManager = CompatUtils
                    .getClass(HW_NETEORK_POLICY_MANAGER).orElse(null);
            if (hwNetworkPolicyManager == null) {
                return Optional.empty();
            }
            Object iHwNetworkPolicyManager = CompatUtils.invokeMethod(METHOD_NAME_FROM,
                    hwNetworkPolicyManager, new Object[] {context});
            if (iHwNetworkPolicyManager == null) {
                return Optional.empty();
            }
            Object result = CompatUtils
                    .invokeMethod(methodName, iHwNetworkPolicyManager, methodParams);
            return Optional.ofNullable(result);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get method result error");
            return Optional.empty();
        }
    }
}

/*
 * Runs a diagnosis of whether third-party apps can receive messages: it collects faults about
 * per-app settings and system settings into mFoundAbnormalList, then turns them into saved result
 * items. After initAppMsgDetection supplies the listener and resolver, startAppMsgDetection walks
 * the fault tree with a validator that routes four fault ids to per-app checks, then runs fixed
 * checks on one hard-coded package and on network, power, notification and ring settings. With
 * mDetectFlag 0 the run reports completion at once through the listener. Otherwise a broadcast
 * receiver and an 11-second timer race to end a NAT heartbeat check. finishTest unregisters the
 * receiver when one was registered and saves the collected results.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.hihonor.detectrepair.detectionengine.utils.ThirdPartyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方APP消息接收检测专项
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class AppMsgDetection {
    /**
     * Extra keys read from the reply broadcast; each holds a string list, and the two lists are
     * matched up by index in checkNatTime.
     */
    private static final String ALL_NETINFO_NETINFO = "netInfo";
    private static final String ALL_NETINFO_NETNAME = "netName";
    private static final String TAG = "AppMsgDetection";
    private static final String TREE_TAG = "Application";
    private static final String SUPER_POWER_MODE = "sys.super_power_save";
    private static final String WECHATPKG = "com.tencent.mm";
    private static final String MAGAZINE_UNLOCK_ENABLE = "magazine_unlock_enabled";
    private static final String ACTION_REPLYNAT = "com.huawei.android.push.intent.REPLY_NAT";
    private static final String NETTYPE_WIFI = "wifi";
    private static final String NETTYPE_DATA = "data";
    private static final String NETTYPE_BASTET = "bastet";
    private static final String TRUE_STRING = "true";
    /**
     * Positions inside one netInfo entry after it is split on "|": field 0 is a time stamp, field
     * 1 a flag compared with TRUE_STRING, field 3 a number graded by checkBestHb.
     */
    private static final int HASFINDBESTHB_INDEX = 1;
    private static final int BESTHB_INDEX = 3;
    private static final int LASTBESTHBTIME_INDEX = 0;
    /**
     * A netInfo entry is examined only when it splits into exactly four or five fields.
     */
    private static final int NETINFO_LEGALLENGTH_FOUR = 4;
    private static final int NETINFO_LEGALLENGTH_FIVE = 5;
    private static final int DEFAULT_INT_VALUE = -1;
    private static final int ZEN_MODE_OFF = 0;
    private static final int MOBILE_DATA_ON = 0;
    private static final int MOBILE_DATA_OFF = 1;
    private static final int ENUI_VERSION_8_X = 8;
    private static final int ENUI_VERSION_9_X = 9;
    private static final int WIFI_COUNT = 100;
    private static final int DEFAULTDAYDISTANCE = 15;
    /**
     * Matches digits only, and also the empty string, so callers reject empty input before using
     * it.
     */
    private static final String PATTERN_NUM = "^[0-9]*$";
    /**
     * Filled with a digit count through String.format, e.g. 13 gives the pattern ^\d{13}$.
     */
    private static final String PATTERN_LENGTH = "^\\d{%s}$";
    private static final int STAMP_LEGALLENGTH_THIRTEEN = 13;
    private static final int STAMP_LEGALLENGTH_TEN = 10;
    /**
     * Appended to a 10-digit stamp so that it is read as milliseconds, e.g. 1234567890 becomes
     * 1234567890000.
     */
    private static final String STAMP_TYPE = "000";
    /**
     * Return values of checkBestHb; -1 (DEFAULT_INT_VALUE) means the field could not be read.
     */
    private static final int BESTHBSTATUS_INTIME = 1;
    private static final int BESTHBSTATUS_OUTOFTIME = 2;
    /**
     * Heartbeat values above this limit count as in time; values up to and including it count as
     * out of time.
     */
    private static final int NAT_TIME_MAX_VALUE = 300000;
    private static final int COMPARE_TO_LESS = -1;
    private static final String COM_HUAWEI_PUSHAGENT_PERMISSION_REPLY_NAT =
        "com.huawei.pushagent.permission.REPLY_NAT";
    /**
     * Delay in milliseconds passed to Timer.schedule, after which the NAT check gives up waiting
     * for the reply broadcast.
     */
    private static final long RECEIVE_BROADCAST_TIMEOUT = 11000L;
    private static final String APP_LOCK_LIST = "app_lock_list";

    private static final String UN_SUPPORT_LOCK_STYLE = "D-MAG";
    private static final String MAGAZINE_LOCK_STYLE = "ro.feature.systemui.lockstyle";
    private static final String ENABLE_MAGAZINE_LOCK_FEATURE = "enable_magazinelock_feature";
    private static final String JSON_PKG_NAMES = "pkgNames";
    private static final String JSON_PKG_NAME = "pkgName";
    private static final String POWER_SAVING_ON = "power_saving_on";

    /**
     * Only these fault ids are handled by the validator; each maps to one per-app check in
     * checkAppMsgReceive.
     */
    private static final String[] FAULT_ID_ITEMS = new String[]{
        "847001039",
        "847001040",
        "847001041",
        "847001065"
    };
    /**
     * Multiplied together in isDateValid to get milliseconds per day: 24 * 60 * 60 * 1000 =
     * 86,400,000.
     */
    private static final int THOUSAND = 1000;
    private static final int TWENTYFOUR = 24;
    private static final int SIXTY = 60;
    private static final double VERSION_9_1_1 = 9.11;
    /**
     * Values of the global setting read by isOtherScreenMagazine; the setting defaults to 1 when
     * absent, so only an explicit 0 reports a fault.
     */
    private static final int OTHER_SCREEN_MAGAZINE = 0;
    private static final int DEFAULT_SCREEN_MAGAZINE = 1;

    private static final int LIST_INIT_SIZE = 16;

    /**
     * Static, so these lists are shared by every instance; the receiver appends to them and only
     * finishTest clears them, and only after a NAT check was started.
     */
    private static List<String> sNetNames = new ArrayList<>(WIFI_COUNT);
    private static List<String> sNetInfos = new ArrayList<>(WIFI_COUNT);
    /**
     * True from the moment the receiver is registered; finishTest unregisters the receiver and
     * resets both flags only when this is set.
     */
    private volatile boolean mIsNetworkNatChecked = false;
    /**
     * Set by the timer task so that a reply arriving after the timeout is ignored instead of
     * ending the test a second time.
     */
    private volatile boolean mIsReceiveNatCheckTimeout = false;
    private ContentResolver mResolver;
    private Context mContext;
    /**
     * 0 selects the shorter run with extra per-app checks and mapped repair ids; any other value
     * adds fixed repair ids, the message-receive checks and the NAT check.
     */
    private int mDetectFlag;
    private TaskListenerInterface mListener = null;
    /**
     * Every check appends here; saveResult turns each entry into one saved fault item.
     */
    private List<AppResult> mFoundAbnormalList = new ArrayList<>(LIST_INIT_SIZE);
    private IntentFilter mFilter;
    /**
     * Cancelled by the receiver when a reply arrives; a cancelled Timer rejects later schedule
     * calls, so one instance can run the NAT wait once after a reply.
     */
    private Timer mTimer = new Timer();
    private FaultTreeInstance mFtInstance;
    /**
     * 0 unless saveResult finds an entry with level 1, which sets it to 1.
     */
    private int mResult;
    private String mModule;

    /**
     * Installed on the fault tree only while startAppMsgDetection evaluates it; for the ids in
     * FAULT_ID_ITEMS the result is whether the matching per-app check found a fault.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String codeRuleJsonObj, String faultId, String associateFaultId) {
            if (Arrays.asList(FAULT_ID_ITEMS).contains(faultId)) {
                return checkAppMsgReceive(codeRuleJsonObj, faultId, associateFaultId);
            }
            return false;
        }

        @Override
        public boolean validateFault(String associateFaultId) {
            // The single-argument form reports no fault for any id.
            return false;
        }
    };
    /**
     * Handles the NAT reply: it copies the name and info lists into the static lists and grades
     * them in checkNatTime, or ends the test early on a missing or unreadable extra.
     */
    private BroadcastReceiver mGetNatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "intent is null");
                return;
            }
            Log.i(TAG, "Receive nat info.");
            // The timer already ended the test, so reading this late reply would report completion
            // twice.
            if (mIsReceiveNatCheckTimeout) {
                Log.d(TAG, "Network NAT check has set timeout by timer, do nothing.");
                return;
            }
            // Stops the pending timeout so the timer task cannot end the test again after this
            // reply.
            mTimer.cancel();
            try {
                ArrayList<String> arrStatuss = null;
                ArrayList<String> netNames = null;
                try {
                    arrStatuss = intent.getStringArrayListExtra(ALL_NETINFO_NETINFO);
                    netNames = intent.getStringArrayListExtra(ALL_NETINFO_NETNAME);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "netInfo or netName error");
                    setTestOver(true);
                    return;
                }
                // Both lists are needed, because checkNatTime pairs each info entry with the name
                // at the same index.
                if (netNames == null
                    || arrStatuss == null) {
                    Log.e(TAG, "the intent not contain the key:netNameor netInfo");
                    setTestOver(true);
                    return;
                }
                for (String name : netNames) {
                    sNetNames.add(name);
                }
                for (String status : arrStatuss) {
                    sNetInfos.add(status);
                }
                // Reports completion through setTestOver on every path, whether or not faults were
                // added.
                checkNatTime();
            } catch (BadParcelableException e) {
                Log.e(TAG, "the intent get BadParcelableException!");
                setTestOver(true);
            }
        }
    };

    /**
     * Only stores its arguments; mResolver and mListener stay null until initAppMsgDetection runs.
     */
    public AppMsgDetection(Context context, int detectFlag, FaultTreeInstance ftInstance) {
        mFtInstance = ftInstance;
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = "ThirdPartyApp";
    }

    /**
     * Must be called before startAppMsgDetection, since the checks read mResolver and the
     * finishing path calls mListener; it also drops results from an earlier run.
     */
    public void initAppMsgDetection(TaskListenerInterface listener) {
        mListener = listener;
        mResolver = mContext.getContentResolver();
        mFoundAbnormalList.clear();
    }

    /**
     * The fault-tree pass runs first, so per-app faults it finds are added to mFoundAbnormalList
     * before the fixed checks append theirs.
     */
    public void startAppMsgDetection() {
        if (null != mFtInstance) {
            // The validator is set only for this one evaluation and removed afterwards, so later
            // fault-tree use by other code does not route into this object.
            mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mFtInstance.getNormalDetectionResult(TREE_TAG);
            mFtInstance.setInterfaceRuleValidator(null);
        }
        wechatSettingsCheck();
        systemSettingsCheck();
    }

    /**
     * Check if the third party app message could be received.
     *
     * @param json        --item extra info from fault tree
     * @param faultId     --fault id
     * @param adviceId    --advice id
     * @return            --the detection result
     */
    public boolean checkAppMsgReceive(String json, String faultId, String adviceId) {
        // Collects the installed packages named in the rule JSON, then runs the one check chosen
        // by faultId over them.
        Log.d(TAG, "json=" + json + ", faultId=" + faultId + ", adviceId=" + adviceId);

        List<String> pkgList = new ArrayList<>(LIST_INIT_SIZE);
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Rule JSON without a package array means there is nothing to check, so no fault.
            if (!jsonObj.has(JSON_PKG_NAMES)) {
                return false;
            }

            // Expected shape: {"pkgNames":[{"pkgName":"a.b"},{"pkgName":"c.d"}]}; packages that
            // are not installed are skipped.
            JSONArray jsonArray = jsonObj.optJSONArray(JSON_PKG_NAMES);
            final int appNum = jsonArray.length();
            if (appNum <= 0) {
                return false;
            }

            for (int i = 0; i < appNum; i++) {
                JSONObject appJsonObj = jsonArray.optJSONObject(i);
                String pkg = appJsonObj.optString(JSON_PKG_NAME);
                if (ThirdPartyUtil.isPkgInstalled(mContext, pkg)) {
                    pkgList.add(pkg);
                }
            }
        } catch (JSONException exception) {
            Log.e(TAG, "checkAppMsgReceive JSONException");
        }

        // With no installed package to check, no fault is reported for this id.
        if (pkgList.size() <= 0) {
            Log.d(TAG, "None third app installed in fat codeRule json obj.");
            return false;
        }

        // Each id selects one check, and that check's boolean becomes the fault-tree verdict; any
        // other id reports no fault.
        if ("847001039".equals(faultId)) {
            return checkAppBatteryOptimization(pkgList, faultId, adviceId);
        } else if ("847001040".equals(faultId)) {
            return checkAppDataUsageRestriction(pkgList, faultId, adviceId);
        } else if ("847001041".equals(faultId)) {
            return checkAppNotificationTurnOff(pkgList, faultId, adviceId);
        } else if ("847001065".equals(faultId)) {
            return checkAppLock(pkgList, faultId, adviceId);
        }
        return false;
    }


    /**
     * Check if the app has lock
     *
     * @param fatPkgList  -- installed app pkg list extract from fat json obj
     * @param faultId     -- detected fault id
     * @param adviceId    -- detected corresponding advice id
     * @return            -- detection result
     */
    public boolean checkAppLock(List<String> fatPkgList, String faultId, String adviceId) {
        // Flags each listed package whose name occurs in the secure app_lock_list setting string;
        // a missing setting means no fault.
        if (NullUtil.isNull(fatPkgList)) {
            return false;
        }
        boolean isAbnormal = false;
        String appLockList = Settings.Secure.getString(mResolver, APP_LOCK_LIST);
        if(NullUtil.isNull(appLockList)){
            return false;
        }
        for (String pkg : fatPkgList) {
            // This is a substring test on the raw setting text, not a parsed list match.
            if (appLockList.contains(pkg)) {
                String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkg);
                // A package whose display name cannot be found is skipped, since the result needs
                // the name as its extra.
                if (TextUtils.isEmpty(appName)) {
                    continue;
                }
                // Level 3, so this fault alone leaves mResult at 0 in saveResult.
                AppResult result = new AppResult(faultId, adviceId, 3);
                result.addFaultExtra(appName);
                result.addAdviceExtra(appName);
                mFoundAbnormalList.add(result);
                isAbnormal = true;
            }
        }
        return isAbnormal;
    }


    /**
     * Check if the app has set battery usage optimization
     *
     * @param fatPkgList  -- installed app pkg list extract from fat json obj
     * @param faultId     -- detected fault id
     * @param adviceId    -- detected corresponding advice id
     * @return            -- detection result
     */
    public boolean checkAppBatteryOptimization(List<String> fatPkgList, String faultId, String adviceId) {
        // Flags each package that is not exempt from battery optimization; the result is true if
        // at least one result entry was added.
        if (NullUtil.isNull(fatPkgList)) {
            return false;
        }
        boolean isAbnormal = false;
        for (String pkg : fatPkgList) {
            if (!AppMsgReceiveUtil.isIgnoringBatteryOptimizations(mContext, pkg)) {
                String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkg);
                if (TextUtils.isEmpty(appName)) {
                    Log.e(TAG, "Battery opt can't get app name from pkgName:" + pkg);
                    continue;
                }
                // Level 1, so any such fault makes saveResult set mResult to 1.
                AppResult result = new AppResult(faultId, adviceId, 1);
                result.addFaultExtra(appName);
                // The app name is passed twice, as two advice parameters.
                result.addAdviceList(Arrays.asList(appName, appName));
                mFoundAbnormalList.add(result);
                Log.d(TAG, "Add battery opt fault for app:" + appName);
                isAbnormal = true;
            }
        }
        return isAbnormal;
    }

    /**
     * Check if the app is restricted from using unlimited network
     *
     * @param fatPkgList -- installed app pkg list extract from fat json obj
     * @param faultId    -- detected fault id
     * @param adviceId   -- detected corresponding advice id
     * @return -- detection result
     */
    public boolean checkAppDataUsageRestriction(List<String> fatPkgList, String faultId, String adviceId) {
        // Flags each package that lacks metered-network access, recording one level 3 result per
        // app whose name resolves.
        if (NullUtil.isNull(fatPkgList)) {
            return false;
        }
        boolean isAbnormal = false;
        for (String pkg : fatPkgList) {
            if (!AppMsgReceiveUtil.hasMeteredNetworkAccess(mContext, pkg)) {
                String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkg);
                if (TextUtils.isEmpty(appName)) {
                    Log.e(TAG, "Metered network access can't get app name from pkgName:" + pkg);
                    continue;
                }
                AppResult result = new AppResult(faultId, adviceId, 3);
                result.addFaultExtra(appName);
                result.addAdviceList(Arrays.asList(appName, appName));
                mFoundAbnormalList.add(result);
                Log.d(TAG, "Add Metered network access fault for app:" + appName);
                isAbnormal = true;
            }
        }
        return isAbnormal;
    }

    /**
     * Check if the app notification is turn off
     *
     * @param fatPkgList -- installed app pkg list extract from fat json obj
     * @param faultId    -- detected fault id
     * @param adviceId   -- detected corresponding advice id
     * @return -- detection result
     */
    public boolean checkAppNotificationTurnOff(List<String> fatPkgList, String faultId, String adviceId) {
        // Flags each package whose notifications are off, recording one level 1 result per app
        // whose name resolves.
        if (NullUtil.isNull(fatPkgList)) {
            return false;
        }
        boolean isAbnormal = false;
        for (String pkg : fatPkgList) {
            if (!isNotificationEnable(pkg)) {
                String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkg);
                if (TextUtils.isEmpty(appName)) {
                    Log.e(TAG, "Notification can't get app name from pkgName:" + pkg);
                    continue;
                }
                AppResult result = new AppResult(faultId, adviceId, 1);
                result.addFaultExtra(appName);
                result.addAdviceList(Arrays.asList(appName, appName));
                mFoundAbnormalList.add(result);
                Log.d(TAG, "Add notification fault for app:" + appName);
                isAbnormal = true;
            }
        }
        return isAbnormal;
    }

    // CHECKSTYLE IGNORE JavancssCheck FOR 1 NEXT LINE
    private void wechatSettingsCheck() {
        // Runs only when the package in WECHATPKG is installed; two of its checks carry repair ids
        // only when mDetectFlag is nonzero.
        if (ThirdPartyUtil.isPkgInstalled(mContext, WECHATPKG)) {
            if (AppMsgReceiveUtil.hasBackgroundDataAccess(mContext, WECHATPKG) == false) {
                Log.d(TAG, "hasBackgroundDataAccess false");
                AppResult result = new AppResult("847001003", "547001003", 1);
                if (mDetectFlag != 0) {
                    result.setRepairId("REPAIR_SETTING_NETWORKED_APPS_SWITCH");
                }
                mFoundAbnormalList.add(result);
            }
            // A true answer here means the package is under automatic start management, which is
            // recorded as a level 3 fault.
            if (AutomaticManagerUtils.isAutomaticStartManager(WECHATPKG)) {
                Log.d(TAG, "app startup is true");
                AppResult result = new AppResult("847001008", "547001008", 3);
                if (mDetectFlag != 0) {
                    result.setRepairId("REPAIR_SETTING_LAUNCH_APPS_SWITCH");
                }
                mFoundAbnormalList.add(result);
            }
            // Adds battery, metered-network and notification faults for the same package, but only
            // when mDetectFlag is 0.
            selfDetectionWechatCheck();
        }
    }

    private void selfDetectionWechatCheck() {
        // With a nonzero flag these three checks are skipped here.
        if (mDetectFlag == 0) {
            if (!AppMsgReceiveUtil.isIgnoringBatteryOptimizations(mContext, WECHATPKG)) {
                mFoundAbnormalList.add(new AppResult("847001004",
                        "547001004", 1));
                Log.d(TAG, "Self detection, Add battery opt fault for wechat.");
            }
            if (!AppMsgReceiveUtil.hasMeteredNetworkAccess(mContext, WECHATPKG)) {
                mFoundAbnormalList.add(new AppResult("847001007",
                        "547001007", 3));
                Log.d(TAG, "Self detection, Add Metered network access fault for wechat.");
            }
            if (!isNotificationEnable(WECHATPKG)) {
                mFoundAbnormalList.add(new AppResult("847001010",
                        "547001010", 1));
                Log.d(TAG, "Self detection, Add notification fault for wechat.");
            }
        }
    }

    /**
     * Order matters: the three shared checks run first, then flag 0 ends the test at once, while
     * other flags add message-receive checks and start the asynchronous NAT check, which ends the
     * test later.
     */
    private void systemSettingsCheck() {
        networkSettingsCheck();
        performanceCheck();
        notificationCheck();
        if (mDetectFlag == 0) {
            setTestOver(true);
            return;
        }

        msgReceiveCheck();
        networkNatCheck();
    }

    private void networkSettingsCheck() {
        // Reported only when mobile data does not auto-connect and a SIM card is present, so a
        // device without a SIM card gets no fault from this check.
        if (!AppMsgReceiveUtil.isAutoConnMobileData(mContext) && AppMsgReceiveUtil.hasSimCard(mContext)) {
            Log.d(TAG, "isAutoConnMobileData false");
            AppResult result = new AppResult("847001002",
                    "547001002", 3);
            if (mDetectFlag != 0) {
                result.setRepairId("REPAIR_SETTING_WLAN_UNAVAILABLE");
            }
            mFoundAbnormalList.add(result);
        }
    }

    private void performanceCheck() {
        // Two power-saving sources are read: AppMsgReceiveUtil decides whether to report at all,
        // and CommonUtils picks which of two fault ids is used.
        if (AppMsgReceiveUtil.isPowerSavingMode(mContext)) {
            AppResult result;
            if (CommonUtils.isPowerSavingMode()) {
                result = new AppResult("847001006", "547001006",
                        3);
            } else {
                result = new AppResult("847001074", "547001074",
                        3);
            }
            // Flag 0 takes the repair id from RepairIdMap for the chosen fault id; other flags use
            // one fixed repair id for both cases.
            if (mDetectFlag == 0) {
                if (CommonUtils.isPowerSavingMode()) {
                    result.setRepairId(RepairIdMap.getRepairId("847001006"));
                } else {
                    result.setRepairId(RepairIdMap.getRepairId("847001074"));
                }
            } else {
                result.setRepairId("REPAIR_SETTING_BATTSAVE_SWITCH");
            }
            mFoundAbnormalList.add(result);
            Log.d(TAG, "isPowerSavingMode true");
        }
        if (isSuperSaveingMode()) {
            Log.d(TAG, "isSuperSaveingMode true");
            mFoundAbnormalList.add(new AppResult("847001005",
                    "547001005", 1));
        }
    }

    /**
     * Writes every collected entry as a ResultItem under mModule, then records the overall result,
     * which is 1 if any entry has level 1 and 0 otherwise.
     */
    private void saveResult() {
        mResult = 0;
        if (mFoundAbnormalList != null && mFoundAbnormalList.size() > 0) {
            String faultId;
            String suggestId;
            int level;

            for (AppResult result : mFoundAbnormalList) {
                faultId = result.getFaultId();
                suggestId = result.getAdviceId();
                level = result.getLevel();
                if (level == 1) {
                    mResult = 1;
                }
                ResultItem resultItem = new ResultItem(faultId);
                resultItem.setAdviceId(suggestId);
                resultItem.setLevel(level);
                String repairID = result.getRepairId();
                // Repair advice and both extra lists are attached only when present, so entries
                // created without them save only id, advice id and level.
                if (!NullUtil.isNull(repairID)) {
                    resultItem.addRepairAdvice(repairID, "");
                }

                List<String> faultExtras = result.getFaultExtras();
                if (!NullUtil.isNull(faultExtras)) {
                    resultItem.setFaultExtraParas(faultExtras);
                }

                List<String> adviceExtras = result.getAdviceExtras();
                if (!NullUtil.isNull(adviceExtras)) {
                    resultItem.addAdviceExtra(suggestId, adviceExtras);
                }

                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, resultItem);
            }
            // Both branches record the overall result, so an empty list still saves result 0 for
            // the module.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        }
    }

    private void notificationCheck() {
        boolean isPulseEnable = AppMsgReceiveUtil.getPulseEnabled(mContext);
        // A disabled pulse setting adds a level 3 fault, with the repair id chosen by mDetectFlag
        // the same way as in performanceCheck.
        if (!isPulseEnable) {
            AppResult result = new AppResult("847001009", "547001009",
                    3);
            if (mDetectFlag == 0) {
                result.setRepairId(RepairIdMap.getRepairId("847001009"));
            } else {
                result.setRepairId("REPAIR_SETTING_NOTEBARLIGHT_SWITCH");
            }
            mFoundAbnormalList.add(result);
        }
    }

    /**
     * Reads a boolean system property, taking false when it is absent.
     */
    private boolean isSuperSaveingMode() {
        return SystemPropertiesEx.getBoolean(SUPER_POWER_MODE, false);
    }

    private boolean isNotificationEnable(String pkg) {
        return CommonUtils.isNotificationEnable(mContext, pkg);
    }

    private void msgReceiveCheck() {
        // Each condition adds its own fault, so several faults can come from one call; only the
        // do-not-disturb fault has level 1.
        if (AppMsgReceiveUtil.isRingtongSizeIsZero(mContext)) {
            mFoundAbnormalList.add(
                    new AppResult("847001012", "547001012", 3));
        }
        // Do not disturb counts as on whenever the zen mode setting differs from 0.
        if (!isDoNotDisturbDisable()) {
            mFoundAbnormalList.add(
                    new AppResult("847001013", "547001013",
                            1));
        }
        if (!AppMsgReceiveUtil.isMsgDoNotDisturbDisable(mContext)) {
            mFoundAbnormalList.add(
                    new AppResult("847001014",
                            "547001014", 3));
        }
        // The fault is added through addAbnormalByEmuiVersion, which adds the same entry
        // regardless of any version.
        if (!AppMsgReceiveUtil.isWifiSleepPolicyDisable(mContext)) {
            addAbnormalByEmuiVersion();
        }
        if (isMobileDataAlwaysOnDisable()) {
            mFoundAbnormalList.add(
                    new AppResult("847001016", "547001016",
                            3));
        }
        if (!AppMsgReceiveUtil.isOpenLockedScreenNotify(mContext)) {
            mFoundAbnormalList.add(
                    new AppResult("847001062",
                            "547001062", 3));
        }
        if (AppMsgReceiveUtil.isOpenFaceRecognition(mContext)) {
            mFoundAbnormalList.add(
                    new AppResult("847001063",
                            "547001063", 3));
        }
        if (isOtherScreenMagazine()) {
            mFoundAbnormalList.add(
                    new AppResult("847001064", "547001064",
                            3));
        }

    }

    /**
     * True only when the magazine lock setting is 0 and the lock style property does not contain
     * UN_SUPPORT_LOCK_STYLE; e.g. setting 0 with a style lacking that text gives true.
     */
    private boolean isOtherScreenMagazine() {
        String lockStyle = SystemPropertiesEx.get(MAGAZINE_LOCK_STYLE);
        boolean isSupportLockStyle = !lockStyle.contains(UN_SUPPORT_LOCK_STYLE);
        int screenMagazine = Settings.Global.getInt(mResolver, ENABLE_MAGAZINE_LOCK_FEATURE, DEFAULT_SCREEN_MAGAZINE);
        return screenMagazine == OTHER_SCREEN_MAGAZINE && isSupportLockStyle;
    }

    private void addAbnormalByEmuiVersion() {
        mFoundAbnormalList.add(
                new AppResult("847001017", "547001017",
                        3));
    }

    /**
     * Reads the zen mode setting, using SettingsEx's off value as the default when absent, and
     * compares it with 0.
     */
    private boolean isDoNotDisturbDisable() {
        return Settings.Global.getInt(mContext.getContentResolver(), SettingsEx.Global.getZen_Mode(),
                SettingsEx.Global.getZenModeOff()) == ZEN_MODE_OFF ? true : false;
    }

    private boolean isMobileDataAlwaysOnDisable() {
        TelephonyManager mTelephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE)
                instanceof TelephonyManager ? (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)
                : null;
        if (mTelephonyManager != null) {
            mTelephonyManager.getSimState();
        }
        return false;
    }

    private void networkNatCheck() {
        // Set before registering so finishTest knows it must unregister the receiver and clear the
        // shared lists.
        mIsNetworkNatChecked = true;
        mFilter = new IntentFilter();
        mFilter.addAction(ACTION_REPLYNAT);
        // Only senders holding the given permission can deliver the reply to this receiver.
        mContext.registerReceiver(mGetNatInfoReceiver, mFilter, COM_HUAWEI_PUSHAGENT_PERMISSION_REPLY_NAT, null);
        // The receiver is registered before the request is sent so that a quick reply is not
        // missed.
        AppMsgReceiveUtil.sendNotificationToHwpush(mContext);
        // Starts the timeout after the request; whichever of the reply and the timer comes first
        // ends the test.
        stopDetectionWhenNatCheckTimeOut();
    }

    /**
     * Schedules a one-shot task on the Timer's own thread; it marks the check as timed out and
     * reports completion without NAT results.
     */
    private void stopDetectionWhenNatCheckTimeOut() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "Stop detection after receive broadcast from hwpush timeout.");
                mIsReceiveNatCheckTimeout = true;
                setTestOver(true);
            }
        };
        mTimer.schedule(timerTask, RECEIVE_BROADCAST_TIMEOUT);
    }

    /**
     * Grades each paired info entry and adds a level 2 fault per matching entry, chosen by the
     * name prefix, then reports completion.
     */
    private void checkNatTime() {
        String netName;
        int netInfoSize = sNetInfos.size();
        int netNameSize = sNetNames.size();
        // Names and infos are paired by index, so unequal counts end the test with no NAT faults.
        if (netInfoSize != netNameSize) {
            Log.e(TAG, "NAT net info number not equals name number.");
            setTestOver(true);
            return;
        }
        for (int i = 0; i < netInfoSize; i++) {
            String netInfo = sNetInfos.get(i);
            if (TextUtils.isEmpty(netInfo)) {
                continue;
            }
            // Regex for a literal "|", since split takes a pattern.
            String pattern = ("\\|");
            String[] patterns = netInfo.split(pattern);
            if ((patterns.length == NETINFO_LEGALLENGTH_FOUR || patterns.length == NETINFO_LEGALLENGTH_FIVE)
                    && patterns.length > BESTHB_INDEX) {
                Date date;
                // Fault condition: a readable recent stamp in field 0, "true" in field 1, and a
                // numeric field 3 no greater than NAT_TIME_MAX_VALUE; e.g.
                // "1234567890|true|x|200000" passes if the stamp lies within the day window.
                if ((date = convertStampToDate(patterns[LASTBESTHBTIME_INDEX])) != null
                    && checkBestHb(patterns[BESTHB_INDEX]) != -1
                    && isDateValid(date)
                    && checkhasfindBestHb(patterns[HASFINDBESTHB_INDEX])
                    && checkBestHb(patterns[BESTHB_INDEX]) == BESTHBSTATUS_OUTOFTIME) {
                    netName = sNetNames.get(i);
                    if (TextUtils.isEmpty(netName)) {
                        // An empty name stops the loop, so entries after it are not graded.
                        break;
                    }
                    // A name starting with NETTYPE_WIFI gives one fault id; one starting with
                    // NETTYPE_DATA or NETTYPE_BASTET gives the other; any other name gives none.
                    if (netName.startsWith(NETTYPE_WIFI)) {
                        AppResult result = new AppResult("847001024",
                                "547001024", 2);
                        mFoundAbnormalList.add(result);
                    }
                    if (netName.startsWith(NETTYPE_DATA) || netName.startsWith(NETTYPE_BASTET)) {
                        AppResult result = new AppResult("847001023"
                                , "547001023", 2);
                        mFoundAbnormalList.add(result);
                    }
                }
            }
        }
        Log.d(TAG, "Check NAT finish, set test over.");
        setTestOver(true);
    }

    /**
     * Accepts a date not in the future and fewer than DEFAULTDAYDISTANCE whole days old.
     */
    private boolean isDateValid(Date date) {
        Date now = new Date();
        long time = date.getTime();
        long nowtime = now.getTime();
        long btwntime = nowtime - time;
        // Integer division drops the fraction, so an age of 14.9 days counts as 14 days and is
        // valid, while 15.0 days is not.
        long day = btwntime / ((long) TWENTYFOUR * SIXTY * SIXTY * THOUSAND);
        boolean isDateValidParma = false;
        if ((int) day < DEFAULTDAYDISTANCE) {
            isDateValidParma = true;
        }
        // A stamp later than now is rejected even though its negative day count passes the check
        // above.
        if (time > nowtime) {
            isDateValidParma = false;
        }
        return isDateValidParma;
    }

    /**
     * Turns a 13-digit millisecond stamp or a 10-digit second stamp into a Date; any other length,
     * a non-digit or empty input gives null.
     */
    private Date convertStampToDate(String stamp) {
        if (stamp == null || "".equals(stamp)) {
            return null;
        }
        String patternStr = PATTERN_NUM;
        String patternStr13 = String.format(PATTERN_LENGTH, STAMP_LEGALLENGTH_THIRTEEN);
        String patternStr10 = String.format(PATTERN_LENGTH, STAMP_LEGALLENGTH_TEN);
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(stamp);
        Matcher matcher13 = Pattern.compile(patternStr13).matcher(stamp);
        Matcher matcher10 = Pattern.compile(patternStr10).matcher(stamp);
        if (matcher.matches() && (matcher13.matches() || matcher10.matches())) {
            // A 10-digit stamp gets three zeros appended so both lengths are parsed as
            // milliseconds.
            String str = matcher10.matches() ? (stamp + STAMP_TYPE) : stamp;
            Long time = new Long(str);
            return new Date(time);
        }
        return null;
    }

    /**
     * True only for the text "true" in any letter case; null, empty or other text gives false.
     */
    private boolean checkhasfindBestHb(String hasfindbesthb) {
        boolean checkhasfindBestHbParma = false;
        if (TextUtils.isEmpty(hasfindbesthb)) {
            checkhasfindBestHbParma = false;
        } else {
            if (hasfindbesthb.toLowerCase(Locale.ENGLISH).equals(TRUE_STRING)) {
                checkhasfindBestHbParma = true;
            }
        }
        return checkhasfindBestHbParma;
    }

    /**
     * Grades field 3: -1 if empty, non-numeric or too large for an int, 1 if above
     * NAT_TIME_MAX_VALUE, 2 otherwise; e.g. "300000" gives 2 and "300001" gives 1.
     */
    private int checkBestHb(String besthb) {
        int checkBestHbParma = DEFAULT_INT_VALUE;
        if (TextUtils.isEmpty(besthb)) {
            return checkBestHbParma;
        }

        String patternStr = PATTERN_NUM;
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(besthb);
        if (!matcher.matches()) {
            return checkBestHbParma;
        }
        int hb;
        try {
            // parseInt throws for digit strings beyond the int range, which turns into -1 rather
            // than a grade.
            hb = Integer.parseInt(besthb.trim());
        } catch (NumberFormatException nfe) {
            return checkBestHbParma;
        }

        if (hb > NAT_TIME_MAX_VALUE) {
            checkBestHbParma = BESTHBSTATUS_INTIME;
        } else {
            checkBestHbParma = BESTHBSTATUS_OUTOFTIME;
        }
        return checkBestHbParma;
    }

    /**
     * Must follow the completion report; it releases the NAT receiver and shared lists only if a
     * NAT check was started, then saves results in every case.
     */
    public void finishTest() {
        if (mIsNetworkNatChecked) {
            sNetInfos.clear();
            sNetNames.clear();
            mContext.unregisterReceiver(mGetNatInfoReceiver);
            mIsNetworkNatChecked = false;
            mIsReceiveNatCheckTimeout = false;
        }
        saveResult();
    }

    /**
     * Requires initAppMsgDetection to have set mListener; it is called from the main path, the
     * receiver and the timer thread.
     */
    private void setTestOver(boolean isTestOver) {
        mListener.onTestComplete(isTestOver);
    }

    /**
     * Holds the overall result computed by the last saveResult, 0 before finishTest has run.
     */
    public int getStatusDetection() {
        return mResult;
    }
}

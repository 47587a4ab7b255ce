/*
 * Static checks and repairs for device settings that decide whether an app's messages get through.
 * These settings cover network policy, SIM presence, battery and power modes, sound,
 * do-not-disturb, lock-screen notifications, Wi-Fi sleep and a smart notification key. Check
 * methods read Settings.System, Secure or Global values (each with a default) or query a system
 * service, then compare the value with a constant. The repair methods write the wanted values and
 * return true only if every write succeeded. Every public method checks for a null context first
 * and returns a fixed answer, which differs from method to method.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.systemmanager.netassistant.HwNetworkManager;

import java.lang.reflect.Field;
import java.util.Optional;

/**
 * App message receive util
 */
public class AppMsgReceiveUtil {
    private static final String TAG = "AppMsgReceiveUtil";
    private static final String METHOD_NAME_FROM = "from";
    private static final String LOW_POWER_MODE = "SmartModeStatus";
    private static final String NOTIFICATION_LIGHT_PULSE = "notification_light_pulse";
    private static final String SMART_NOTIFICATION_KEY = "smart_notification_key";
    private static final String LOCK_SCREEN_SHOW_NOTIFICATION = "lock_screen_show_notifications";
    private static final String LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS =
            "lock_screen_allow_private_notifications";
    private static final String WIFI_TO_PDP = "wifi_to_pdp";
    private static final String POWER_SAVING_ON = "power_saving_on";
    private static final String USERID_STRING = "userId";
    private static final String HWPUSH_PACKAGE = "android";
    private static final String ACTION_QUERYNAT =
            "com.huawei.android.push.intent.QUERY_NAT";
    private static final String PERMISSION_QUERYNAT =
            "com.huawei.pushagent.permission.GET_NAT";
    private static final String METHOD_NAME_GET_HW_UID_POLICY =
            "getHwUidPolicy";
    private static final String METHOD_NAME_GET_HW_POLICY = "getUidPolicy";
    /**
     * Compared by exact equality in hasMeteredNetworkAccess, not as a bit mask.
     */
    private static final int POLICY_ALLOW_METERED_BACKGROUND = 4;
    /**
     * Value 0, reused as the default and the "off" value for several settings beyond game mode.
     */
    private static final int GAME_MODE_DEFAULT = 0;
    private static final int STATE_VALUE1 = 0;
    private static final int STATE_VALUE2 = 1;
    private static final int STATE_VALUE3 = 2;
    private static final int WLAN_ALWAYS_CONNECT = 2;
    private static final int WIFI_TO_PDP_AUTO = 1;
    private static final int WIFI_SLEEP_POLICY_STATE = 2;
    private static final int POWER_SAVING_ON_STATE = 0;
    private static final String GAME_DND_MODE = "game_dnd_mode";
    private static final String GAMEASSISTANTPKG = "com.huawei.gameassistant";
    private static final int DISTURB_MODE_OFF = 2;
    private static final int POWER_SAVING_MODE = 4;
    private static final int DEFAULT_LOCK_SCREEN_STATUS = 1;
    private static final int DEFAULT_SMART_NOTIFICATION_KEY = 0;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int DISABLED = 0;
    private static final int MOBILE_DATA_ON = 0;
    private static final int MOBILE_DATA_OFF = 1;
    private static final int RINGTONG_SIZE_ZERO = 0;
    private static final int ENUI_VERSION_8_X = 8;
    private static final int ENUI_VERSION_9_X = 9;
    private static final int DEFAULT_INT_VALUE = -1;
    private static final String HW_NETEORK_POLICY_MANAGER =
            "android.net.HwNetworkPolicyManager";

    private AppMsgReceiveUtil() {
    }

    /**
     * whether is auto connect mobile data
     */
    public static boolean isAutoConnMobileData(Context context) {
        // A null context counts as auto-connect. An unset key defaults to WIFI_TO_PDP_AUTO, so it
        // also yields true.
        if (context == null) {
            return true;
        }
        int isMobileNetWorkOpen = Settings.System.getInt(context.getContentResolver(),
                WIFI_TO_PDP, WIFI_TO_PDP_AUTO);
        return isMobileNetWorkOpen == WIFI_TO_PDP_AUTO;
    }

    /**
     * whether has a sim card
     */
    public static boolean hasSimCard(Context context) {
        if (null == context) {
            return false;
        }
        // Both slots are read. The result is true unless both report SIM_STATE_ABSENT, so any
        // other state, such as unknown or locked, counts as having a card.
        int state0 = DetectUtil.getSimState(context, SLOT_0);
        int state1 = DetectUtil.getSimState(context, SLOT_1);
        return !(state0 == TelephonyManager.SIM_STATE_ABSENT
                && state1 == TelephonyManager.SIM_STATE_ABSENT);
    }

    /**
     * whether the app has background data access
     */
    public static boolean hasBackgroundDataAccess(Context context, String packageName) {
        // A null context or empty package name is treated as access allowed; otherwise the direct
        // policy-manager path decides.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return true;
        }
        return isBackgroundDataAccessNewVersion(context, packageName);
    }

    /**
     * Reflection path. It loads the policy manager class, gets an instance through its static
     * "from" method and reads the uid policy. It then reads the restrict-wifi and restrict-mobile
     * masks from static fields. A missing class or field, or a caught lookup exception, yields
     * false. Otherwise access is granted only when neither mask shares a bit with the policy.
     */
    @SuppressLint("WrongConstant")
    private static boolean isBackgroundDataAccessOldVersion(Context context, String packageName) {
        boolean isBackgroundDataAccess = false;
        try {
            int uid = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_ACTIVITIES).uid;
            String fromMethod = METHOD_NAME_FROM;
            Optional<Class<?>> clazzOptional = CompatUtils.getClass(HW_NETEORK_POLICY_MANAGER);
            Class clazz = null;
            if (clazzOptional.isPresent()) {
                clazz = clazzOptional.get();
            }
            if (clazz == null) {
                return isBackgroundDataAccess;
            }
            Object instance = CompatUtils.invokeMethod(fromMethod, clazz, context);
            String methodNameGetHwPolicy = METHOD_NAME_GET_HW_UID_POLICY;
            Object policyValueObj = CompatUtils.invokeMethod(methodNameGetHwPolicy,
                    instance, uid);
            int policyValue = (int) policyValueObj;
            Optional<Field> policyWifiFieldOpt =
                    CompatUtils.getField(clazz, "POLICY_HW_RESTRICT_WIFI");
            Field policyWifiField = null;
            if (policyWifiFieldOpt.isPresent()) {
                policyWifiField = policyWifiFieldOpt.get();
            }
            Optional<Field> policyMobileFieldOpt =
                    CompatUtils.getField(clazz, "POLICY_HW_RESTRICT_MOBILE");
            Field policyMobileField = null;
            if (policyMobileFieldOpt.isPresent()) {
                policyMobileField = policyMobileFieldOpt.get();
            }
            if (policyWifiField == null || policyMobileField == null) {
                return false;
            }

            // Each mask is ANDed with the policy value; any overlapping bit means that network is
            // restricted for the app.
            int policyWifi = (int) policyWifiField.get(clazz) & policyValue;
            boolean isAllowWifi;
            isAllowWifi = policyWifi == 0;
            int policyMoile = (int) policyMobileField.get(clazz) & policyValue;
            boolean isAllowMoblie;
            isAllowMoblie = policyMoile == 0;
            isBackgroundDataAccess = isAllowWifi && isAllowMoblie;
        } catch (PackageManager.NameNotFoundException notFoundException) {
            Log.e(TAG, packageName + "Back ground data access not found");
        } catch (IllegalAccessException exception) {
            Log.e(TAG, "IllegalAccessException");
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "unSupported operation");
        }
        return isBackgroundDataAccess;
    }

    @SuppressLint("WrongConstant")
    private static boolean isBackgroundDataAccessNewVersion(Context context, String packageName) {
        int uid;
        try {
            uid = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException notFoundException) {
            Log.e(TAG, packageName + "Back ground data access not found");
            // An unknown package returns false here, unlike the null or empty input in
            // hasBackgroundDataAccess, which returns true.
            return false;
        }
        int policyValue = HwNetworkManager.getHwNetworkPolicyManager(context).getHwUidPolicy(uid);
        // bit 2 restricts wifi, bit 1 restricts mobile data
        int policyWifi = 2 & policyValue;
        boolean isAllowWifi;
        isAllowWifi = policyWifi == 0;
        int policyMobile = 1 & policyValue;
        boolean isAllowMobile;
        isAllowMobile = policyMobile == 0;
        // Example: policy 0 gives true; policy 2 (wifi restricted) gives false; policy 3 gives
        // false.
        return isAllowWifi && isAllowMobile;
    }

    /**
     * whether is ignoring battery optimization
     */
    public static boolean isIgnoringBatteryOptimizations(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return true;
        }
        PowerManager pm = null;
        if (context.getSystemService(Context.POWER_SERVICE) instanceof PowerManager) {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        // If the power service is missing or is not a PowerManager, pm stays null and the app is
        // reported as ignoring optimisations.
        return pm == null || pm.isIgnoringBatteryOptimizations(pkgName);
    }

    /**
     * whether is power saving mode
     */
    public static boolean isPowerSavingMode(Context context) {
        if (context == null) {
            return false;
        }
        // An unset key reads as 0, so only an explicit stored value of POWER_SAVING_MODE (4)
        // counts as power saving.
        int powerMode = Settings.System.getInt(context.getContentResolver(),
                LOW_POWER_MODE, GAME_MODE_DEFAULT);
        return powerMode == POWER_SAVING_MODE;
    }

    /**
     * whether has metered network access
     */
    @SuppressLint("WrongConstant")
    public static boolean hasMeteredNetworkAccess(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return true;
        }
        int uid;
        try {
            uid = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException notFoundException) {
            Log.e(TAG, packageName + "not found");
            // An unknown package is treated as allowed, the same as a null context or empty name.
            return true;
        }
        int policyValue = HwNetworkManager.getNetworkPolicyManager(context).getUidPolicy(uid);
        // Exact match: the policy must be exactly 4. For example, policy 5 (4 plus another bit)
        // returns false.
        return policyValue == POLICY_ALLOW_METERED_BACKGROUND;
    }

    /**
     * whether get pulse enabled
     */
    public static boolean getPulseEnabled(Context context) {
        if (context == null) {
            return true;
        }
        // A device whose ro.config.hw_support_led property is false always passes. If the property
        // is absent it defaults to true, so the pulse setting decides. That setting must be
        // non-zero, and an unset key reads as 0 and fails.
        return !SystemPropertiesEx.getBoolean("ro.config.hw_support_led", true)
                || Settings.System.getInt(context.getContentResolver(),
                NOTIFICATION_LIGHT_PULSE, GAME_MODE_DEFAULT) != 0;
    }

    /**
     * whether the ringtone volume is zero
     */
    public static boolean isRingtongSizeIsZero(Context context) {
        if (context == null) {
            return false;
        }
        AudioManager audioManager = null;
        if (context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // A missing or wrongly typed audio service returns false, so "not zero" is the answer when
        // the volume cannot be read.
        return audioManager != null
                && audioManager.getStreamVolume(AudioManager.STREAM_RING)
                == RINGTONG_SIZE_ZERO;
    }

    /**
     * whether message is not disturb disable
     */
    public static boolean isMsgDoNotDisturbDisable(Context context) {
        if (context == null) {
            return true;
        }
        // Passes only when both the game-assistant do-not-disturb and the system zen mode are off.
        return isGameDisturbClose(context) && isDoNotDisturbDisable(context);
    }

    private static boolean isGameDisturbClose(Context context) {
        // Without the game assistant package, game do-not-disturb counts as closed. When the
        // package is installed, an unset key reads as 0, which is not DISTURB_MODE_OFF (2), so it
        // counts as on.
        if (ThirdPartyUtil.isPkgInstalled(context, GAMEASSISTANTPKG)) {
            int disturb = Settings.Secure.getInt(context.getContentResolver(),
                    GAME_DND_MODE, GAME_MODE_DEFAULT);
            return disturb == DISTURB_MODE_OFF;
        }
        return true;
    }

    private static boolean isDoNotDisturbDisable(Context context) {
        // The zen mode key and its default both come from SettingsEx. The check passes only when
        // the stored value equals 0.
        int disturb = Settings.Global.getInt(context.getContentResolver(),
                SettingsEx.Global.getZen_Mode(), SettingsEx.Global.getZenModeOff());
        return disturb == DISABLED;
    }

    /**
     *  Get the setting not to disturb mode
     */
    public static boolean getCloseDoNotDisturbDisableResult(Context context) {
        if (context == null) {
            return false;
        }
        // Writes game do-not-disturb off even when the game assistant is not installed, then
        // clears system do-not-disturb. Both steps run before the results are combined, so the
        // second step runs even if the first write fails.
        boolean isCloseGameDisturb =
                Settings.Secure.putInt(context.getContentResolver(),
                        GAME_DND_MODE, DISTURB_MODE_OFF);
        boolean isCloseDoNotDisturb =
                onPreferenceClose(context);
        return isCloseGameDisturb && isCloseDoNotDisturb;
    }

    private static boolean onPreferenceClose(Context context) {
        boolean result = false;
        NotificationManager mNotificationManager = getNotificationManager(context);
        if (null == mNotificationManager) {
            return result;
        }
        // Changing the interruption filter needs notification policy access. Without it, the
        // access settings screen is opened and false is returned, so a later call can succeed once
        // access is granted.
        if (mNotificationManager.isNotificationPolicyAccessGranted()) {
            int currentFilter = NotificationManager.INTERRUPTION_FILTER_ALL;
            mNotificationManager.setInterruptionFilter(currentFilter);
            result = true;
        } else {
            context.startActivity(
                    new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
        return result;
    }

    /**
     * Returns null when the notification service is missing or of another type; callers treat that
     * as failure.
     */
    private static NotificationManager getNotificationManager(Context context) {
        Object obj = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (obj instanceof NotificationManager) {
            return (NotificationManager)obj;
        }
        return null;
    }

    /**
     * whether is open locked screen notify
     */
    public static boolean isOpenLockedScreenNotify(Context context) {
        if (context == null) {
            return true;
        }
        // Both keys default to 1, so unset values count as enabled; both must equal 1 to pass.
        int lockShow = Settings.Secure.getInt(context.getContentResolver(),
                LOCK_SCREEN_SHOW_NOTIFICATION, DEFAULT_LOCK_SCREEN_STATUS);
        int lockPrivate = Settings.Secure.getInt(context.getContentResolver(),
                LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS, DEFAULT_LOCK_SCREEN_STATUS);
        return lockShow == DEFAULT_LOCK_SCREEN_STATUS
                && lockPrivate == DEFAULT_LOCK_SCREEN_STATUS;
    }

    /**
     * Get the result of the open locked screen notify setting
     */
    public static boolean getOpenLockedScreenNotifyResult(Context context, int mode) {
        if (context == null) {
            return false;
        }
        // Mode 1 (STATE_VALUE2) writes 0 to both keys. Mode 2 (STATE_VALUE3) writes 1 to show and
        // 0 to private. Any other mode, for example 0, writes 1 to both. Both writes always run,
        // and both must succeed.
        int lockShow = DEFAULT_LOCK_SCREEN_STATUS;
        int lockPrivate = DEFAULT_LOCK_SCREEN_STATUS;
        if (mode == STATE_VALUE2) {
            lockShow = GAME_MODE_DEFAULT;
            lockPrivate = GAME_MODE_DEFAULT;
        } else if (mode == STATE_VALUE3) {
            lockPrivate = GAME_MODE_DEFAULT;
        }
        boolean result1 = Settings.Secure.putInt(context.getContentResolver(),
                LOCK_SCREEN_SHOW_NOTIFICATION, lockShow);
        boolean result2 = Settings.Secure.putInt(context.getContentResolver(),
                LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS, lockPrivate);
        return result1 && result2;
    }

    /**
     * whether wifi sleep policy disable
     */
    public static boolean isWifiSleepPolicyDisable(Context context) {
        if (context == null) {
            return true;
        }
        // An unset key defaults to WLAN_ALWAYS_CONNECT (2), so it returns false; only a stored 0
        // passes.
        int result = Settings.System.getInt(context.getContentResolver(),
                POWER_SAVING_ON, WLAN_ALWAYS_CONNECT);
        return result == POWER_SAVING_ON_STATE;
    }

    /**
     * whether wifi sleep policy disable self
     */
    public static boolean isWifiSleepPolicyDisableSelf(Context context) {
        if (context == null) {
            return true;
        }
        // Applies the same key, default and comparison as isWifiSleepPolicyDisable.
        int result = Settings.System.getInt(context.getContentResolver(),
                POWER_SAVING_ON, WLAN_ALWAYS_CONNECT);
        return result == POWER_SAVING_ON_STATE;
    }

    /**
     * Get repair wifi result
     */
    public static boolean getRepairWifiResult(Context context) {
        if (context == null) {
            return false;
        }
        // Writes 0 to POWER_SAVING_ON, the value the two checks above accept. It then sets the
        // platform Wi-Fi sleep policy to 2, which the platform defines as never sleeping.
        boolean result1 = Settings.System.putInt(context.getContentResolver(),
                POWER_SAVING_ON, POWER_SAVING_ON_STATE);
        boolean result2 = Settings.Global.putInt(context.getContentResolver(),
                Settings.Global.WIFI_SLEEP_POLICY, WIFI_SLEEP_POLICY_STATE);
        return result1 && result2;
    }

    /**
     * Get repair screen smart result
     */
    public static boolean getRepairScreenSmartResult(Context context, int type) {
        // A type of -1 means there is nothing to write and returns false; any other value is
        // stored as given.
        if (context == null || type == -1) {
            return false;
        }
        return Settings.Secure.putInt(context.getContentResolver(),
                SMART_NOTIFICATION_KEY, type);
    }

    /**
     * Whether to open the bright screen intelligent key
     */
    public static boolean isOpenFaceRecognition(Context context) {
        if (context == null) {
            return false;
        }
        // An unset key reads as 0 (off); any non-zero stored value counts as on.
        int value = Settings.Secure.getInt(context.getContentResolver(),
                SMART_NOTIFICATION_KEY, DEFAULT_SMART_NOTIFICATION_KEY);
        return value != DISABLED;
    }

    /**
     * Send notification to hwpush
     */
    public static void sendNotificationToHwpush(Context mContext) {
        if (mContext == null) {
            return;
        }
        // Builds a broadcast carrying the current user id, addressed to the "android" package.
        // Only receivers that hold PERMISSION_QUERYNAT receive it.
        Intent i = new Intent(ACTION_QUERYNAT);
        i.putExtra(USERID_STRING, UserHandleEx.myUserId());
        i.setPackage(HWPUSH_PACKAGE);
        mContext.sendBroadcast(i, PERMISSION_QUERYNAT);
    }
}

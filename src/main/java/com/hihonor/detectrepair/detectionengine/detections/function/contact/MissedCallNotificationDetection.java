/*
 * Checks the missed-call notification settings of the contacts package. It resolves the package
 * uid, reads the package's notification channels through IHwNotificationManager, and asks the
 * launcher badge provider how unread badges are shown. startDetection acts only for detect flags 1
 * and 2 and hands off to saveResult. saveResult records a fault with advice when the missed-call
 * channel is low importance, when it is not shown on the lock screen, or when the package's badge
 * is off. Notification state is read either through IHwNotificationManager or by reflection on the
 * platform notification service, and each reader falls back to "enabled" when the lookup fails.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** 联系人模块通知检测
 *
 */
public class MissedCallNotificationDetection extends AbstractDetection {
    private static final String TAG = "MissedCallNotificationDetection";
    private static final String GET_SERVICE = "getService";
    private static final String AS_INTERFACE = "asInterface";
    private static final int INVALID_VALUE = -1;
    /**
     * Same value as NotificationManager.IMPORTANCE_LOW; a channel at or below it is treated as a
     * gentle notification.
     */
    private static final int IMPORTANT_LOW = 2;
    private static final int DEFAULT_SIZE = 16;
    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";
    private static final String ANDROID_APP_INOTIFICATION_MANAGER_STUB =
            "android.app.INotificationManager$Stub";
    private static final String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE =
            "areNotificationsEnabledForPackage";
    private static final String GET_NOTIFICATION_CHANNEL_FOR_PACKAGE =
            "getNotificationChannelForPackage";
    private static final String HW_LAUNCHER_PROVIDER_CALL_GET_ALL = "callGetAllUnreadStates";
    private static final String HWLAUCHERPROVIDER_CALL_GET_SELECTOR = "callGetBadgeState";
    /**
     * Same value as Notification.VISIBILITY_SECRET, the lock screen visibility that hides the
     * notification completely.
     */
    private static final int LOCK_SCREEN_NOTIFICATION_OFF = -1;
    private static final String LAUNCHER_RETURN_VALUE = "value";
    private static final String CAN_SHOW_BADGE_FOR_PACKAGE = "canShowBadge";
    private static final String CONTACT_IS_OPEN_BADGE_ADV = "549001016";
    private static final String CONTACT_IS_OPEN_BADGE_FAULT = "849001016";
    private static final String CONTACT_IS_OPEN_GENTLE_NOTIFICATION_ADV = "549001014";
    private static final String CONTACT_IS_OPEN_GENTLE_NOTIFICATION_FAULT = "849001014";
    private static final String CONTACT_IS_OPEN_LOCK_SCREEN_NOTIFICATION_ADV = "549001015";
    private static final String CONTACT_IS_OPEN_LOCK_SCREEN_NOTIFICATION_FAULT = "849001015";
    private static final String CONTACT_IS_OPEN_NOTIFICATION_ADV = "549001013";
    private static final String CONTACT_IS_OPEN_NOTIFICATION_FAULT = "849001013";
    private static final String REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH =
            "REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH";
    /**
     * Declared here, so it hides the base-class flag inside this class; startDetection reads this
     * copy.
     */
    private int mDetectFlag;
    private static final String CONTACT_PACKAGE_NAME = "com.hihonor.contacts";
    /**
     * Id of the missed-call channel that the gentle and lock screen checks look for among the
     * package's channels.
     */
    private static final String SOUND_NOTIFICATION_ID = "NC_ID_MISSEDCALL";
    private static final String PACKAGE_NAME = "packageName";
    private static final int PACKAGE_INFO_FLAG = 0;
    /**
     * Launcher provider endpoint queried with ContentResolver.call for the badge mode and for the
     * map of all unread badge states.
     */
    private static final Uri HW_LAUNCHER_PROVIDER_URI =
            Uri.parse("content://com.huawei.android.launcher.settings/badge/");
    /**
     * Hides the base-class context inside this class; every read here uses this copy, set in the
     * constructor.
     */
    private Context mContext;

    public MissedCallNotificationDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        this.mContext = context;
        this.mModule = "MISSEDCALL_NOTIFICATION";
        this.mDetectFlag = detectFlag;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void startDetection() {
        // Any other detect flag ends the run without saving faults or reporting a result.
        if (mDetectFlag != 1 && mDetectFlag != 2) {
            return;
        }
        saveResult();
    }

    /**
     * 检测通知数据
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void saveResult() {
        int uid = getUid(mContext, CONTACT_PACKAGE_NAME);
        // Without the contacts package there is no uid for any check, so 0 is reported and nothing
        // else runs.
        if (uid == INVALID_VALUE) {
            updateResult(0);
            return;
        }
        int result = 0;
        // A missed-call channel at importance 2 or lower trips this check, and the same channel
        // also makes isOpenLockScreenNotification return false; e.g. importance 2 saves both
        // faults and result becomes 1.
        if (isOpenGentleNotification(CONTACT_PACKAGE_NAME, uid)) {
            saveFaultAndAdvice(
                    CONTACT_IS_OPEN_GENTLE_NOTIFICATION_FAULT,
                    CONTACT_IS_OPEN_GENTLE_NOTIFICATION_ADV,
                    1);
            result = 1;
        }
        // Fails when the missed-call channel is missing, is low importance, or is hidden on the
        // lock screen; e.g. importance 3 with visibility -1 saves fault 849001015.
        if (!isOpenLockScreenNotification(CONTACT_PACKAGE_NAME, uid)) {
            saveFaultAndAdvice(
                    CONTACT_IS_OPEN_LOCK_SCREEN_NOTIFICATION_FAULT,
                    CONTACT_IS_OPEN_LOCK_SCREEN_NOTIFICATION_ADV,
                    1);
            result = 1;
        }
        // true sends the badge check through canShowBadge; false sends it through the launcher's
        // unread-state map.
        boolean isNumberBadge = getBadgeType();
        // && binds tighter than ||, so this reads (number badge and badge not allowed) or (not
        // number badge and unread switch off).
        if (isNumberBadge && !getDotBadgeStatus(CONTACT_PACKAGE_NAME, uid)
                || !isNumberBadge && !checkBadge()) {
            // Saved at level 3 and, unlike the two checks above, leaves result unchanged.
            saveFaultAndAdvice(
                    CONTACT_IS_OPEN_BADGE_FAULT, CONTACT_IS_OPEN_BADGE_ADV, 3);
        }
        // Reports 1 when either channel check failed, else 0; a badge fault alone still reports 0.
        updateResult(result);
    }

    private int getUid(Context context, String packageName) {
        int uid = INVALID_VALUE;
        try {
            // Flag 0 requests no extra package info; a missing package is logged and leaves
            // INVALID_VALUE (-1).
            uid = context.getPackageManager().getApplicationInfo(packageName, PACKAGE_INFO_FLAG).uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "packageName not found");
        }
        return uid;
    }

    /**
     * Reaches the notification service by reflection. It fetches the binder through
     * ServiceManager.getService("notification"), converts it with
     * INotificationManager.Stub.asInterface, then invokes functionName with args. If either class
     * cannot be loaded the result is empty.
     */
    private Optional<Object> getMethodResult(String functionName, Object args[]) {
        Object result = null;
        Optional<Class<?>> managerOptional = CompatUtils.getClass(ANDROID_OS_SERVICE_MANAGER);
        Class<?> manager = managerOptional.orElse(null);
        if (manager != null) {
            Object serviceManager =
                    CompatUtils.invokeMethod(GET_SERVICE, manager, new Object[] {Context.NOTIFICATION_SERVICE});
            Optional<Class<?>> sendMessageStubOptional =
                    CompatUtils.getClass(ANDROID_APP_INOTIFICATION_MANAGER_STUB);
            Class<?> sendMessageStub = sendMessageStubOptional.orElse(null);
            if (sendMessageStub != null) {
                Object notificationInterface =
                        CompatUtils.invokeMethod(AS_INTERFACE, sendMessageStub, new Object[] {serviceManager});
                result = CompatUtils.invokeMethod(functionName, notificationInterface, args);
            }
        }
        return Optional.ofNullable(result);
    }

    /**
     * 检测联系人通知开关
     *
     * @param packageName 包名
     * @param uid 应用uid
     */
    public boolean getNotificationStatus(String packageName, int uid) {
        // Starts as enabled; only a Boolean reply can turn it off, so an empty or non-Boolean
        // reflective result reads as on.
        boolean isNotificationOn = true;
        Object args[] = new Object[] {packageName, uid};
        Object status =
                getMethodResult(ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE, args).orElse(null);
        if (status instanceof Boolean) {
            isNotificationOn = (boolean) status;
        }
        return isNotificationOn;
    }

    /**
     * 检测联系人锁屏通知开关
     *
     * @param packageName 包名
     * @param uid 应用uid
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean getLockScreenNotificationStatus(String packageName, int uid) {
        boolean isLockScreenOn = true;
        // Asks for the package's default channel, not the missed-call channel used by the checks
        // in saveResult.
        Object[] args =
                new Object[] {
                    packageName,
                    uid,
                    NotificationChannel.DEFAULT_CHANNEL_ID,
                    true
                };
        Object channels =
                getMethodResult(GET_NOTIFICATION_CHANNEL_FOR_PACKAGE, args).orElse(null);
        // Only a returned channel with lock screen visibility -1 turns the result to false; any
        // other reply keeps true.
        if (channels instanceof NotificationChannel) {
            NotificationChannel channelInfo =
                    (NotificationChannel) channels;
            int lockScreenNotification = channelInfo.getLockscreenVisibility();
            if (lockScreenNotification == LOCK_SCREEN_NOTIFICATION_OFF) {
                isLockScreenOn = false;
            }
        }
        return isLockScreenOn;
    }

    /**
     * 检测联系人通知开关
     *
     * @param _package 包名
     * @param uid 应用uid
     */
    public boolean isOpenContactNotification(String _package, int uid) {
        IHwNotificationManager notificationManager =
                HwNotificationManagerEx.getNotificationManager();
        // Starts true, so a RemoteException reads as notifications on.
        boolean contactMessageNotificationStatus = true;
        try {
            contactMessageNotificationStatus =
                    notificationManager.areNotificationsEnabledForPackage(_package, uid);
        } catch (RemoteException e) {
            Log.e(TAG, "get contact notification status error");
        }
        return contactMessageNotificationStatus;
    }

    /**
     * 获取联系人notification channel
     *
     * @param _package 包名
     * @param uid 应用uid
     */
    private List<NotificationChannel> checkNotificationChannel(String _package, int uid) {
        // This empty list, sized for 16, is returned when the remote call throws; otherwise the
        // remote result replaces it, and callers guard that result with NullUtil.isNull.
        List<NotificationChannel> allChannelNotificationStatus = new ArrayList<>(DEFAULT_SIZE);
        IHwNotificationManager notificationManager =
                HwNotificationManagerEx.getNotificationManager();
        try {
            allChannelNotificationStatus =
                    notificationManager.getNotificationChannelsForPackage(_package, uid, true);
        } catch (RemoteException e) {
            Log.e(TAG, "get contact gentle notification status error");
        }
        return allChannelNotificationStatus;
    }

    /**
     * 检测联系人特定通知开关
     *
     * @param _package 包名
     * @param uid 应用uid
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isOpenGentleNotification(String _package, int uid) {
        List<NotificationChannel> allChannelNotificationStatus =
                checkNotificationChannel(_package, uid);
        if (!NullUtil.isNull(allChannelNotificationStatus)) {
            for (NotificationChannel channel : allChannelNotificationStatus) {
                // Only the missed-call channel counts; importance 2 or below is treated as gentle,
                // e.g. 2 returns true and 3 does not.
                if (channel.getId().equals(SOUND_NOTIFICATION_ID)
                        && channel.getImportance() <= IMPORTANT_LOW) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测联系人锁屏通知开关
     *
     * @param _package 包名
     * @param uid 应用uid
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isOpenLockScreenNotification(String _package, int uid) {
        List<NotificationChannel> allChannelNotificationStatus =
                checkNotificationChannel(_package, uid);
        if (!NullUtil.isNull(allChannelNotificationStatus)) {
            for (NotificationChannel channel : allChannelNotificationStatus) {
                // Needs the missed-call channel above importance 2 and not hidden on the lock
                // screen; an absent channel or an empty list gives false, which saveResult treats
                // as a fault.
                if (channel.getId().equals(SOUND_NOTIFICATION_ID)
                        && channel.getImportance() > IMPORTANT_LOW
                        && channel.getLockscreenVisibility() != LOCK_SCREEN_NOTIFICATION_OFF) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测未读数字
     *
     */
    public boolean checkBadge() {
        Bundle extras =
                mContext.getContentResolver()
                        .call(HW_LAUNCHER_PROVIDER_URI, HW_LAUNCHER_PROVIDER_CALL_GET_ALL, null, null);
        // No reply from the launcher provider counts as the badge being on, so no fault is raised.
        if (extras == null) {
            return true;
        }
        // Maps each package, keyed either by a Bundle carrying packageName or by a plain String,
        // to its unread-badge switch; a value of another type gives null here.
        Map badgeMapKey = Utils.safeTypeConvert(
                extras.getSerializable(LAUNCHER_RETURN_VALUE), Map.class).orElse(null);
        if (badgeMapKey == null) {
            return true;
        }
        for (Object entry : badgeMapKey.entrySet()) {
            Object key = ((Map.Entry) entry).getKey();
            // Bundle keys are matched by their packageName entry; keys without one are skipped.
            if (key instanceof Bundle) {
                String strName = ((Bundle) key).getString(PACKAGE_NAME);
                if (TextUtils.isEmpty(strName)) {
                    continue;
                }
                // 获取联系人通知未读数开关状态
                if (strName.equals(CONTACT_PACKAGE_NAME)) {
                    // The first entry for the contacts package decides, and its value is cast
                    // directly to boolean.
                    return ((boolean) ((Map.Entry) entry).getValue());
                }
            } else if (key instanceof String) {
                if (CONTACT_PACKAGE_NAME.equals((String) key)) {
                    return ((boolean) ((Map.Entry) entry).getValue());
                }
            } else {
                Log.i(TAG, "not match");
            }
        }
        // A map with no entry for the contacts package is treated as on.
        return true;
    }

    /**
     * 检测角标开关
     *
     * @param _package 包名
     * @param uid 应用uid
     */
    private boolean getDotBadgeStatus(String _package, int uid) {
        IHwNotificationManager notificationManager = HwNotificationManagerEx
                .getNotificationManager();
        // Defaults to true so a RemoteException does not raise the badge fault.
        boolean status = true;
        try {
            status = notificationManager.canShowBadge(_package, uid);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        }
        return status;
    }

    private boolean getBadgeType() {
        boolean isNumberBadge = true;
        Bundle extras =
                mContext.getContentResolver()
                        .call(HW_LAUNCHER_PROVIDER_URI, HWLAUCHERPROVIDER_CALL_GET_SELECTOR, null, null);
        // No reply keeps the number-badge path; a reply without the value key gives false, because
        // Bundle.getBoolean defaults to false.
        if (extras == null) {
            return isNumberBadge;
        }
        isNumberBadge = extras.getBoolean(LAUNCHER_RETURN_VALUE);
        return isNumberBadge;
    }
}

/*
 * Decides whether the dual-clock setting can be offered, using three checks. The device must
 * support mobile networks. The lock screen must not be both insecure and disabled. Some activity
 * must handle the home-city action. Lock-screen state comes from hand-built Binder transactions to
 * the lock_settings service, which is fetched once at class load. Each transaction writes the
 * ILockSettings interface token and its arguments in a fixed order, then reads the exception
 * header before the value. The user id is derived from the process uid.
 */
package com.hihonor.remoterepair.repairutil;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.net.ConnectivityManagerEx;
import com.huawei.android.os.ServiceManagerEx;

import java.util.List;

public class DualClocksUtil {
    /**
     * Fetched once when the class loads and shared by every transaction in this class.
     */
    private static IBinder sLockSettingService = ServiceManagerEx
            .getService("lock_settings");

    private static final String TAG = DualClocksUtil.class.getSimpleName();

    // action of the home city setting page
    private static final String ACTION_SET_HOME_CITY = "com.huawei.android.action.SET_HOME_CITY";

    // ILockSettings portal
    private static final String INTERNAL_WIDGET_ILOCKSETTINGS =
            "com.android.internal.widget.ILockSettings";

    // define const flag use for communication service interface
    private static final int SECURE_SETTING_FLAG = 4;
    // lock disable flag common
    private static final String DISABLE_LOCKSCREEN_KEY = "lockscreen.disabled";
    // define const flag use for communication service interface
    private static final int SECURE_FLAG = 5;
    // lock password type common
    private static final String LOCKSCREEN_TYPE_KEY = "lockscreen.password_type";

    /**
     * Transaction codes sent to lock_settings, used in the same way as SECURE_SETTING_FLAG and
     * SECURE_FLAG.
     */
    private static final int SAVED_PATTERN_EXISTS_FLAG = 13;
    private static final int SAVED_PASSWORD_EXISTS_FLAG = 14;

    /**
     * An extra password quality accepted alongside the DevicePolicyManager constants in
     * isLockPasswordEnabled.
     */
    private static final int PASSWORD_QUALITY_DEFINE = 0x80000;

    /**
     * Size of each user's uid range, used to turn a uid into a user id.
     */
    private static final int USERID_MAX_NUM = 100000;

    private DualClocksUtil() {
    }

    /**
     * 双时钟是否可设置：锁屏未被禁用（或有锁屏密码）且存在设置主城市的界面
     *
     * @return 是否可设置
     */
    public static boolean isSupport(Context context) {
        boolean isSupport = true;

        if (context == null) {
            return false;
        }

        if (isWifiOnly(context)) {
            return false;
        }

        // Reports false when the lock screen has no saved pattern or password and is flagged as
        // disabled. Both checks use the user id derived from this process's uid.
        if (!isSecure(getUserId(Process.myUid()))
                && isLockScreenDisabled(getUserId(Process.myUid()))) {
            isSupport = false;
        }

        // Also requires at least one activity that resolves ACTION_SET_HOME_CITY. A lock-screen
        // failure already recorded keeps the result false.
        isSupport &= hasIntentActivity(context.getPackageManager(), ACTION_SET_HOME_CITY);
        return isSupport;
    }

    /**
     * 判断是否仅有WiFi
     *
     * @param context 上下文环境
     * @return 是否仅有WiFi
     */
    private static boolean isWifiOnly(Context context) {
        if (context == null) {
            return false;
        }
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivityManager = null;
        if (object instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) object;
        }
        // Wifi-only means a ConnectivityManager exists but reports the mobile network type
        // unsupported; having no manager gives false.
        return connectivityManager != null
                && !ConnectivityManagerEx.isNetworkSupported
                (ConnectivityManager.TYPE_MOBILE, connectivityManager);
    }

    /**
     * 获取当前访问进程的用户ID
     *
     * @param uid 用户uid
     * @return 用户id
     */
    private static int getUserId(int uid) {
        // Integer division by 100000; for example, uid 1010123 gives user 10 and uid 10123 gives
        // user 0.
        return uid / USERID_MAX_NUM;
    }

    private static boolean isSecure(int userId) {
        // The quality comes from lockscreen.password_type, defaulting to 0. A pattern counts only
        // with quality SOMETHING and a saved pattern; a password counts only with one of the
        // listed qualities and a saved password.
        int mode = getKeyguardStoredPasswordQuality(userId);
        return isLockPatternEnabled(mode, userId) || isLockPasswordEnabled(mode, userId);
    }

    private static boolean hasIntentActivity(PackageManager pManager, final String action) {
        if (pManager == null) {
            return false;
        }

        Intent intent = new Intent(action);
        return hasIntentActivity(pManager, intent);
    }

    private static boolean hasIntentActivity(PackageManager pManager, Intent intent) {
        if (pManager == null || intent == null) {
            return false;
        }

        List<ResolveInfo> list = pManager.queryIntentActivities(intent, 0);
        // Flags 0 query all matching activities; a null or empty list means no handler.
        return list != null && list.size() != 0;
    }

    /**
     * 锁屏是否禁止，无密
     *
     * @return 锁屏是否禁止
     */
    private static boolean isLockScreenDisabled(int userId) {
        // Rechecks isSecure, so a secure user is never reported as disabled even when the flag is
        // set.
        return !isSecure(userId) && getBooleanExtra(DISABLE_LOCKSCREEN_KEY, userId);
    }

    private static boolean isLockPasswordEnabled(int mode, int userId) {
        boolean passwordEnabled = mode == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
                || mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC
                || mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC
                || mode == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX
                || mode == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX
                || mode == PASSWORD_QUALITY_DEFINE;
        return passwordEnabled && savedPasswordExists(userId);
    }

    /**
     * 当前密码是否存在
     *
     * @param usedId userId
     * @return 密码是否存在
     */
    private static boolean savedPasswordExists(int usedId) {
        return hasTypeNum(SAVED_PASSWORD_EXISTS_FLAG, usedId);
    }

    /**
     * 是否存在锁屏模式
     *
     * @param mode   锁屏类型
     * @param usedId usedId
     * @return 是否存在锁屏模式
     */
    private static boolean isLockPatternEnabled(int mode, int usedId) {
        return mode == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING
                && savedPatternExists(usedId);
    }

    /**
     * 当前模板是否存在
     *
     * @param userId userId
     * @return 当前模板是否存在
     */
    private static boolean savedPatternExists(int userId) {
        return hasTypeNum(SAVED_PATTERN_EXISTS_FLAG, userId);
    }

    /**
     * 获取当前锁屏类型
     *
     * @param userId userId
     * @return 当前锁屏类型
     */
    private static int getKeyguardStoredPasswordQuality(int userId) {
        // Narrows the stored long to int to compare it with the DevicePolicyManager quality
        // constants.
        return (int) (getLong(LOCKSCREEN_TYPE_KEY, 0, userId));
    }

    /**
     * 获得Boolean类型的Extra参数
     *
     * @param key    键值对key
     * @param userId 用户ID
     * @return 当前Extra参数
     */
    private static boolean getBooleanExtra(String key, int userId) {
        return getBoolean(key, userId);
    }

    private static boolean hasTypeNum(int type, int userId) {
        // Both parcels come from the pool and are recycled in finally. The token and userId must
        // be written in the order the service reads them for the given transaction code.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERNAL_WIDGET_ILOCKSETTINGS);
            data.writeInt(userId);
            try {
                sLockSettingService.transact(type, data, reply, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "hasTypeNum RemoteException");
            }
            // readException rethrows a remote failure recorded in the reply before the int is
            // read; a nonzero int means the saved credential exists.
            reply.readException();
            int result = reply.readInt();
            return result != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * 通过调用后台服务获取一个long值
     *
     * @param key          需要关键字
     * @param defaultValue 默认值
     * @param userId       用户ID
     * @return 该Key关联的值，没有即为默认值
     */
    private static long getLong(String key, long defaultValue, int userId) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERNAL_WIDGET_ILOCKSETTINGS);
            // Arguments are written as key, default value, then user id; the reply long is the
            // stored value, or the default when none is stored.
            data.writeString(key);
            data.writeLong(defaultValue);
            data.writeInt(userId);
            try {
                sLockSettingService.transact(SECURE_FLAG, data, reply, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "getLong RemoteException");
            }
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean getBoolean(String key, int userId) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERNAL_WIDGET_ILOCKSETTINGS);
            data.writeString(key);
            // The 0 written after the key is the default value false, sent as an int.
            data.writeInt(0);
            data.writeInt(userId);
            try {
                sLockSettingService.transact(SECURE_SETTING_FLAG, data, reply, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException");
            }
            reply.readException();
            int result = reply.readInt();
            return result != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

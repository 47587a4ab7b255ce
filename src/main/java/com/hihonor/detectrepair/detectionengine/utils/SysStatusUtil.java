/*
 * Reads device state from system sources: two content-provider queries tell whether an account is
 * signed in and whether cloud backup is switched off, and a secure setting and a framework
 * dimension resource serve navigation-bar layout. Each query asks for a single column and reads
 * only its first row. Each query closes its cursor through closeCursor in a finally block, so the
 * cursor is released on every return path. A null context, a null cursor, an empty result or an
 * IllegalStateException all give false.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 外部系统信息工具类
 */
public class SysStatusUtil {
    private static final String TAG = "SysStatusUtil";

    // cursor查询接口第2个入参(Projection)
    private static final String COLUMN_ACCOUNTNAME = "accountName";

    // 系统的包名，用于资源获取
    private static final String ANDROID = "android";

    // 资源名
    private static final String NAVIGATION_BAR = "navigation_bar_height";

    // 资源类型
    private static final String DIMEN = "dimen";

    // 安全手势模式字段
    private static final String SECURE_NAVIGATION = "secure_gesture_navigation";

    // 云服务开关关闭状态
    private static final int HW_CLOUD_SERVICE_SWITCH_STATUS_OFF = 0;

    // 状态开关
    private static final String SWITCH_STATUS_FIELD = "switch_status";

    // 手势导航默认关闭
    private static final int NAVIGATION_DEF = 0;

    // 列不存在时的索引
    private static final int NULL_INDEX = -1;

    private SysStatusUtil() {
    }

    /**
     * 判断是否登录账号
     *
     * @param context 上下文
     * @return 是否登录账号
     */
    public static boolean isLoginHwAccount(Context context) {
        // A null context cannot reach the content resolver, so it is logged and reported as not
        // signed in.
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        // Only the accountName column is requested; no selection or sort is passed, so the
        // provider decides which row comes first.
        Uri cursorUri =
            Uri.parse("content://com.huawei.android.hicloud.loginProvider/login_user");
        // The query result is decided by isAccountNameEmpty; an IllegalStateException from the
        // query or the read is logged and gives false, and the finally block still closes the
        // cursor.
        try {
            cursor = contentResolver.query(
                cursorUri, new String[]{COLUMN_ACCOUNTNAME}, null, null, null);
            return isAccountNameEmpty(cursor);
        } catch (IllegalStateException e) {
            Log.e(TAG, "isLoginHwAccount IllegalStateException happens.");
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns true only when the cursor has a first row whose accountName value is non-empty;
     * isLoginHwAccount passes this straight back as signed in.
     */
    private static boolean isAccountNameEmpty(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            String accountName = "";
            int columnIndex = cursor.getColumnIndex(COLUMN_ACCOUNTNAME);
            // If the column is missing, the index is -1 and the name stays empty, so the result is
            // false rather than a failed read.
            if (columnIndex != NULL_INDEX) {
                accountName = cursor.getString(columnIndex);
            }

            // 判断accountName是否为空
            return !TextUtils.isEmpty(accountName);
        }

        return false;
    }

    /**
     * Accepts null and skips cursors that are already closed, so finally blocks can call it
     * whatever the query outcome was.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 判断云备份开关是否关闭
     *
     * @param context 上下文
     * @return 云备份开关是否关闭
     */
    public static boolean isCloudBackupFault(Context context) {
        boolean isBackupOff = false;
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }

        Cursor cursor = null;
        Uri cursorUri =
            Uri.parse("content://com.huawei.android.hicloud.SwitchStatusProvider/backup");
        try {
            cursor = context.getContentResolver().query(
                cursorUri, new String[]{SWITCH_STATUS_FIELD}, null, null, null);
            if (cursor == null) {
                return false;
            }

            // Only the first row is read; an empty result counts as backup not switched off.
            if (!cursor.moveToNext()) {
                return false;
            }

            int index = cursor.getColumnIndex(SWITCH_STATUS_FIELD);
            int switchStatus = cursor.getInt(index);
            // A status of 0 means the switch is off and gives true; any other value gives false.
            return switchStatus == HW_CLOUD_SERVICE_SWITCH_STATUS_OFF;
        } catch (IllegalStateException e) {
            Log.e(TAG, "isActivatedCloudBackup IllegalStateException happens.");
        } finally {
            closeCursor(cursor);
        }
        // Reached only after an IllegalStateException, when the flag is still false.
        return isBackupOff;
    }

    /**
     * 获取Navigation Bar的高度
     *
     * @param context Context
     * @return navigation bar的高度
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework dimension by name in the android package; the id that
        // getIdentifier returns is turned into a pixel size.
        int resourceId = resources.getIdentifier(NAVIGATION_BAR, DIMEN, ANDROID);
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 判断是否展示底部navigation bar
     *
     * @param context 上下文
     * @return 是否展示navigation bar
     */
    public static boolean isShowNavigationBar(Context context) {
        // The setting defaults to 0 when absent, so the bar counts as shown unless the secure
        // gesture setting holds a non-zero value.
        return (Settings.Secure.getInt(
            context.getContentResolver(), SECURE_NAVIGATION, NAVIGATION_DEF) == NAVIGATION_DEF);
    }
}

/*
 * Checks whether the installed calendar app can deliver audible reminders, and saves a fault and
 * advice pair for each problem it finds. startDetection picks the calendar package and reads its
 * notification switch and main channel settings through IHwNotificationManager. When
 * mIsLaterEmui10 is false it re-reads the sound setting from a notification config content
 * provider, and it reads the do-not-disturb state last. Results live in instance flags whose
 * defaults mean no problem, so any skipped or failed read leaves that check passing. finishTest
 * must run after startDetection, because saveResult only turns those flags into saved faults.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.calendar;

import android.app.NotificationChannel;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.util.List;

public class CalendarDetection extends AbstractDetection {
    /**
     * Advice and fault ids are paired by their shared suffix, and saveResult always saves each
     * fault together with its matching advice id.
     */
    private static final String ADVICE_ID_CHANNEL_NO_OPEN = "549006006";

    private static final String ADVICE_ID_DISTURB = "549006003";

    private static final String ADVICE_ID_NOTIFY_CHANNEL_NO_OPEN = "549006001";

    private static final String ADVICE_ID_NOTIFY_NO_OPEN = "549006005";

    private static final String ADVICE_ID_NO_SOUND_VIBRATE = "549006004";

    private static final String ADVICE_ID_SILENCE = "549006002";

    /**
     * Only the channel with this id is inspected, both among the framework channels and in the
     * provider rows.
     */
    private static final String CALENDAR_CHANNEL_ID = "calendar_notification_main_channel_id";

    private static final String CALENDAR_PACKAGE_ANDROID = "com.android.calendar";

    private static final String CALENDAR_PACKAGE_HUAWEI = "com.hihonor.calendar";

    private static final String COLUMN_CHANNEL_ID = "channelid";

    /**
     * This is the value Cursor.getColumnIndex returns when a column is absent.
     */
    private static final int COLUMN_INDEX_NO_EXIST = -1;

    private static final String COLUMN_PACKAGE_NAME = "packageName";

    private static final String COLUMN_SOUND_VIBRATE = "sound_vibrate";

    private static final String FAULT_ID_CHANNEL_NO_OPEN = "849006006";

    private static final String FAULT_ID_DISTURB = "849006003";

    private static final String FAULT_ID_NOTIFY_CHANNEL_NO_OPEN = "849006001";

    private static final String FAULT_ID_NOTIFY_NO_OPEN = "849006005";

    private static final String FAULT_ID_NO_SOUND_VIBRATE = "849006004";

    private static final String FAULT_ID_SILENCE = "849006002";

    private static final String NOTIFICATION_CONFIG_URI = "content://com.huawei.systemmanager.NotificationDBProvider/notificationCfg";

    /**
     * Compared with NotificationChannel.getImportance, where 0 means the channel is closed and 2
     * is treated as silent; saveResult also passes it to updateResult.
     */
    private static final int STATE_NOTIFICATION_CLOSE = 0;

    /**
     * Bit mask for the sound bit of the sound_vibrate column: for example 3 & 1 = 1 means sound is
     * on, while 2 & 1 = 0 means it is off.
     */
    private static final int STATE_NOTIFICATION_HAS_SOUND = 1;

    private static final int STATE_NOTIFICATION_SILENCE = 2;

    private static final String TAG = "CalendarDetection";

    /**
     * Set by startDetection and used as the key for both the framework lookup and the provider
     * rows; an empty value means no calendar app was found.
     */
    private String mCalendarPackageName;

    // 具体到某个通知类型通知开关
    private boolean mIsCalendarChannelAllow = true;

    // 日程提醒通知总开关
    private boolean mIsCalendarNotificationAllow = true;

    // 是否可以绕过免打扰
    private boolean mIsCalendarCanBypassDnd = true;

    // 是否静默
    private boolean mIsCalendarSilence = false;

    // 具体到某个通知类型的声音开关
    private boolean mIsCalendarSoundAllow = true;

    // 具体到某个通知类型的震动开关
    private boolean mIsCalendarVibrateAllow = true;

    // EMUI版本大于或等于emui 10
    private boolean mIsLaterEmui10 = true;

    // 是否开启了全局静音/物理静音/免打扰
    private boolean mIsVoiceAndVibrateDisturb = false;

    public CalendarDetection(Context context, int faultId) {
        super(context, faultId);
        mModule = "Calendar";
    }

    /**
     * Must be called after startDetection, because saveResult only reads the flags that detection
     * filled in.
     */
    public void finishTest() {
        saveResult();
    }

    @Override
    public void startDetection() {
        // With no calendar installed the method returns here, leaving every flag at its no-problem
        // default.
        mCalendarPackageName = getCalendarPackageName();
        if (TextUtils.isEmpty(mCalendarPackageName)) {
            Log.w(TAG, "Calendar packageName null!");
            return;
        }

        calendarNotificationCheck();
        // Runs after the channel check, so on this path the provider value replaces the sound flag
        // taken from the channel.
        if (!mIsLaterEmui10) {
            mIsCalendarSoundAllow = checkNotificationSoundForEmui9();
        }
        mIsVoiceAndVibrateDisturb = CommonDetectUtil.isOpenNotDisturb(mContext);
    }

    /**
     * The three checks after saveNotifyAllow are independent, so one run can save up to four
     * faults. For example, a channel with importance 2, no sound and no vibration yields both the
     * silence fault (when mIsLaterEmui10 is set) and the no-sound-vibrate fault.
     */
    private void saveResult() {
        saveNotifyAllow();
        if (isEmui10Silence()) {
            saveFaultAndAdvice(FAULT_ID_SILENCE, ADVICE_ID_SILENCE, 3);
        }
        if (isNoSoundAndVibrate()) {
            saveFaultAndAdvice(FAULT_ID_NO_SOUND_VIBRATE, ADVICE_ID_NO_SOUND_VIBRATE, 3);
        }
        if (isNotCanBypassAndDisturb()) {
            saveFaultAndAdvice(FAULT_ID_DISTURB, ADVICE_ID_DISTURB, 3);
        }
        updateResult(STATE_NOTIFICATION_CLOSE);
    }

    private void saveNotifyAllow() {
        // The else-if order reports at most one switch fault: with both switches off, only the
        // combined fault is saved, not the two single ones.
        if (isNotificationAndChannelNotAllow()) {
            saveFaultAndAdvice(FAULT_ID_NOTIFY_CHANNEL_NO_OPEN, ADVICE_ID_NOTIFY_CHANNEL_NO_OPEN, 3);
        } else if (!mIsCalendarNotificationAllow) {
            saveFaultAndAdvice(FAULT_ID_NOTIFY_NO_OPEN, ADVICE_ID_NOTIFY_NO_OPEN, 3);
        } else if (!mIsCalendarChannelAllow) {
            saveFaultAndAdvice(FAULT_ID_CHANNEL_NO_OPEN, ADVICE_ID_CHANNEL_NO_OPEN, 3);
        } else {
            // Reached when both switches are on, so no switch fault is saved.
            Log.e(TAG, "no something!");
        }
    }

    /**
     * 通知总开关和具体通知类型开关都关了
     *
     * @return result
     */
    public boolean isNotificationAndChannelNotAllow() {
        return !mIsCalendarNotificationAllow && !mIsCalendarChannelAllow;
    }

    /**
     * 只有通知关了
     *
     * @return 通知关了为true
     */
    public boolean isOnlyNotificationNotAllow() {
        return !mIsCalendarNotificationAllow && mIsCalendarChannelAllow;
    }

    /**
     * 只有具体的类型关了
     *
     * @return 具体的类型关了为true
     */
    public boolean isOnlyChannelNotAllow() {
        return !mIsCalendarChannelAllow && mIsCalendarNotificationAllow;
    }

    /**
     * 是否是静音
     *
     * @return 静音为true
     */
    public boolean isEmui10Silence() {
        return mIsLaterEmui10 && mIsCalendarSilence;
    }

    /**
     * 是否声音震动都没开
     *
     * @return 声音震动都没开为true
     */
    public boolean isNoSoundAndVibrate() {
        return !mIsCalendarSoundAllow && !mIsCalendarVibrateAllow;
    }

    /**
     * 判断开启了免打扰，而且不能绕过免打扰
     *
     * @return 开启了免打扰，而且不能绕过免打扰 则为true
     */
    public boolean isNotCanBypassAndDisturb() {
        // This counts as a problem only while do-not-disturb is on; a channel that cannot bypass
        // it is fine otherwise.
        return !mIsCalendarCanBypassDnd && mIsVoiceAndVibrateDisturb;
    }

    /**
     * 获取packageName
     *
     * @return 获取packageName
     */
    public String getCalendarPackageName() {
        // CALENDAR_PACKAGE_HUAWEI wins when both packages are installed; the empty string tells
        // startDetection to stop.
        if (Utils.isAppInstalled(mContext, CALENDAR_PACKAGE_HUAWEI)) {
            return CALENDAR_PACKAGE_HUAWEI;
        } else if (Utils.isAppInstalled(mContext, CALENDAR_PACKAGE_ANDROID)) {
            return CALENDAR_PACKAGE_ANDROID;
        } else {
            return "";
        }
    }

    /**
     * NotificationChannel needs API level 26.
     */
    @RequiresApi(api = 26)
    private void calendarNotificationCheck() {
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo applicationInfo =
                    pm.getApplicationInfo(mCalendarPackageName, 1);
            IHwNotificationManager noti =
                    HwNotificationManagerEx.getNotificationManager();
            // Returning here leaves even the package-wide switch at its default of true.
            if (noti == null) {
                Log.i(TAG, "notificationManager is null !");
                return;
            }

            // The package-wide switch, looked up by package name and uid.
            mIsCalendarNotificationAllow =
                    noti.areNotificationsEnabledForPackage(mCalendarPackageName,
                            applicationInfo.uid);
            List<NotificationChannel> channels =
                    noti.getNotificationChannelsForPackage(mCalendarPackageName,
                            applicationInfo.uid, false);
            // With no channels, the package switch is kept but every channel flag stays at its
            // default.
            if (channels == null || channels.size() == 0) {
                Log.i(TAG, "channels is null !");
                return;
            }
            // Only the first non-null channel whose id equals CALENDAR_CHANNEL_ID is read; if none
            // matches, the channel flags keep their defaults.
            for (NotificationChannel channel : channels) {
                if (channel == null || !CALENDAR_CHANNEL_ID.equals(channel.getId())) {
                    continue;
                }

                // For example, importance 2 marks the channel as allowed and silent, while
                // importance 0 marks it as not allowed. Sound counts as on whenever the channel
                // has any sound Uri.
                int importance = channel.getImportance();
                Log.i(TAG, "importance " + importance);
                // 不为0的表示开了
                mIsCalendarChannelAllow = (importance != STATE_NOTIFICATION_CLOSE);
                // 表示是静默
                mIsCalendarSilence = (importance == STATE_NOTIFICATION_SILENCE);
                // 震动情况
                mIsCalendarVibrateAllow = channel.shouldVibrate();
                // 声音情况
                mIsCalendarSoundAllow = (channel.getSound() != null);
                // 免打扰
                mIsCalendarCanBypassDnd = channel.canBypassDnd();
                break;
            }
        } catch (PackageManager.NameNotFoundException | RemoteException e) {
            // A missing package or a failed remote call keeps any flags already set and leaves the
            // rest at their defaults.
            Log.e(TAG, mCalendarPackageName + " exception !");
        }
    }

    private boolean checkNotificationSoundForEmui9() {
        // 先置为可以接受提示音
        boolean result = true;
        // result starts as true, so a missing provider, an empty table, an absent column or no
        // matching row all count as sound allowed.
        Uri uri = Uri.parse(NOTIFICATION_CONFIG_URI);
        ContentResolver resolver = mContext.getContentResolver();
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                Log.i(TAG, "cursor is null ! ");
                return result;
            }

            int packageNameCursor = cursor.getColumnIndex(COLUMN_PACKAGE_NAME);
            int soundVibrateCursor = cursor.getColumnIndex(COLUMN_SOUND_VIBRATE);
            int channeleIdCursor = cursor.getColumnIndex(COLUMN_CHANNEL_ID);
            if (packageNameCursor == COLUMN_INDEX_NO_EXIST || soundVibrateCursor == COLUMN_INDEX_NO_EXIST
                    || channeleIdCursor == COLUMN_INDEX_NO_EXIST) {
                Log.i(TAG, "column index no exist !");
                return result;
            }

            // Scans rows in order and stops at the first row for this package and channel.
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(packageNameCursor);
                String channelId = cursor.getString(channeleIdCursor);
                if (packageName.equals(mCalendarPackageName) && CALENDAR_CHANNEL_ID.equals(channelId)) {
                    int soudeAndVibrateAllow = cursor.getInt(soundVibrateCursor);
                    Log.i(TAG, "EMUI 9 notification cfg :" + soudeAndVibrateAllow);
                    // Only the lowest bit is tested, so the other bits of the stored value are
                    // ignored.
                    result = ((soudeAndVibrateAllow & STATE_NOTIFICATION_HAS_SOUND) == STATE_NOTIFICATION_HAS_SOUND);
                    break;
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException happens.");
            // Returns true here, since result changes only just before the loop breaks.
            return result;
        }
        return result;
    }
}

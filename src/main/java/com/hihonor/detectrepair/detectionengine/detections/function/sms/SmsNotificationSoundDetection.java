/*
 * Checks why SMS notifications may go unheard and records faults with repair items. It looks at
 * system do-not-disturb, notifications disabled for the SMS package, ring stream volume at zero,
 * and an empty message ringtone for a slot. The do-not-disturb fault is saved but does not affect
 * the result, while each of the other three sets the result to 1. The ringtone check runs only on
 * devices that are not wifi-only and whose SMS package equals DEFAULT_SMS_PACKAGE; it reads one
 * system setting per slot.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.detectrepair.detectionengine.utils.SmsRepairUtil;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

/**
 * 短信/彩信通知声音检测项
 */
public class SmsNotificationSoundDetection extends AbstractDetection {

    private static final String DEFAULT_SMS_PACKAGE = "com.hihonor.mms";

    /**
     * 短信通知声音故障项
     */
    private static final String MMS_RINGTONE_NULL_FAULT = "849003005";
    /**
     * 短信通知声音建议项
     */
    private static final String MMS_RINGTONE_NULL_ADVICE = "549003005";

    /**
     * 短信通知故障项
     */
    private static final String MMS_NOTIFICATIONS_SWITCH_FAULT = "849003004";
    /**
     * 短信通知建议项
     */
    private static final String MMS_NOTIFICATIONS_SWITCH_ADVICE = "549003004";

    /**
     * 允许短信通知
     */
    private static final String REPAIR_SETTING_ALLOW_MMS_NOTIFICATIONS_SWITCH
            = "REPAIR_SETTING_ALLOW_MMS_NOTIFICATIONS_SWITCH";

    /**
     * 系统免打扰模式故障项
     */
    private static final String MMS_NOT_DISTURB_FAULT = "849004001";
    /**
     * 系统免打扰模式建议项
     */
    private static final String MMS_NOT_DISTURB_ADVICE = "549004001";

    /**
     * 是否开启系统的免打扰模式
     */
    private static final String REPAIR_SETTING_NOT_DISTURB = "REPAIR_SETTING_NOT_DISTURB";

    /**
     * 短信通知声音和震动故障项
     */
    private static final String MMS_NOTIFICATIONS_MUTED_FAULT
            = "849004002";
    /**
     * 短信通知声音和震动建议项
     */
    private static final String MMS_NOTIFICATIONS_MUTED_ADVICE
            = "549004002";
    /**
     * 声音和震动设置修复项
     */
    private static final String REPAIR_SETTING_SOUND = "REPAIR_SETTING_SOUND";

    /**
     * SIM卡卡槽1
     */
    private static final int SIM_1 = 0;
    /**
     * SIM卡卡槽2
     */
    private static final int SIM_2 = 1;

    /**
     * System setting keys for the message ringtone: the first is read for slot 0, the second for
     * slot 1.
     */
    private static final String MESSAGE_RINGTONE_URI = "message";
    private static final String MESSAGE_RINGTONE_URI_SUB1 = "messageSub1";

    public SmsNotificationSoundDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "SMS_NOTIFICATION_SOUND";
    }

    /**
     * 检查免打扰和震动状态检查、消息提醒、铃声检查：1判断是否静音免打扰模式；2判断短信通知声音是否为空；3判断是否开启通知，
     */
    public void startDetection() {
        // 判断否静音免打扰模式
        if (isSystemDoNotDisturbEnabled()) {
            // Saved with a repair item, but isFaultExist is only declared after this, so
            // do-not-disturb alone leaves the result at 0.
            saveFaultAndAdvice(MMS_NOT_DISTURB_FAULT, MMS_NOT_DISTURB_ADVICE,
                    3);
            addFaultRepairResult(MMS_NOT_DISTURB_FAULT, REPAIR_SETTING_NOT_DISTURB,
                    3);
        }
        boolean isFaultExist = false;
        if (!isMessageNotificationEnabled()) {
            // 判断是否开启通知
            saveFaultAndAdvice(MMS_NOTIFICATIONS_SWITCH_FAULT,
                    MMS_NOTIFICATIONS_SWITCH_ADVICE, 1);
            addFaultRepairResult(MMS_NOTIFICATIONS_SWITCH_FAULT,
                    REPAIR_SETTING_ALLOW_MMS_NOTIFICATIONS_SWITCH, 1);
            isFaultExist = true;
        }

        // 判断提醒音量是否为零
        if (isRingVolumeZero()) {
            saveFaultAndAdvice(MMS_NOTIFICATIONS_MUTED_FAULT,
                    MMS_NOTIFICATIONS_MUTED_ADVICE, 1);
            addFaultRepairResult(MMS_NOTIFICATIONS_MUTED_FAULT,
                    REPAIR_SETTING_SOUND, 1);
            isFaultExist = true;
        }

        // A missing ringtone is looked for only when isCheckMessageRingtoneNone allows it;
        // otherwise it is never reported.
        if (isCheckMessageRingtoneNone()) {
            // 判断短信通知声音是否为空
            if (isMessageRingtoneNone()) {
                saveFaultAndAdvice(MMS_RINGTONE_NULL_FAULT,
                        MMS_RINGTONE_NULL_ADVICE, 1);
                isFaultExist = true;
            }
        }
        // Example: notifications on, ring volume 0 and a ringtone set gives result 1.
        updateResult(isFaultExist ? 1 : 0);
    }

    /**
     * 判断否静音免打扰模式
     */
    public boolean isSystemDoNotDisturbEnabled() {
        return CommonDetectUtil.isOpenNotDisturb(mContext);
    }

    /**
     * 判断短信是否开启通知
     */
    public boolean isMessageNotificationEnabled() {
        // Asks about the package that SmsRepairUtil reports, which the ringtone gate below
        // compares with DEFAULT_SMS_PACKAGE.
        String packageName = SmsRepairUtil.getSmsPkgName();
        return CommonUtils.isNotificationEnable(mContext, packageName);
    }

    /**
     * 短信铃声是否为音量零
     */
    public boolean isRingVolumeZero() {
        Object object = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (object instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) object;
            // Reads the ring stream volume. If the service is not an AudioManager, the method
            // returns false and no fault is raised.
            int value = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            return value == 0;
        }
        return false;
    }

    /**
     * 判断是否需要检查短信通知声音
     */
    private boolean isCheckMessageRingtoneNone() {
        if (DetectUtil.isWifiOnly(mContext)) {
            return false;
        }
        String packageName = SmsRepairUtil.getSmsPkgName();
        // Any other SMS package skips the ringtone check entirely.
        if (!DEFAULT_SMS_PACKAGE.equals(packageName)) {
            return false;
        }
        return true;
    }

    /**
     * 判断短信通知声音是否为空
     */
    public boolean isMessageRingtoneNone() {
        int cardCount = TelephonyUtil.getSimCount(mContext);

        // Returns on the first slot whose ringtone string is null or empty; with zero slots it
        // returns false.
        for (int i = SIM_1; i < cardCount; i++) {
            String ringtoneUriStr = getMessageNotificationRingtone(i);
            if (TextUtils.isEmpty(ringtoneUriStr)) {
                return true;
            }
        }
        return false;
    }

    private String getMessageNotificationRingtone(int slot) {
        ContentResolver resolver = mContext.getContentResolver();
        if (slot == SIM_1) {
            return Settings.System.getString(resolver, MESSAGE_RINGTONE_URI);
        } else if (slot == SIM_2) {
            return Settings.System.getString(resolver, MESSAGE_RINGTONE_URI_SUB1);
        } else {
            // Slots past the second have no key and return an empty string, which the caller
            // treats as a missing ringtone.
            return "";
        }
    }
}

/*
 * Maps the task's repair type code to one notification-related fix and returns "true" or "false".
 * Codes 110–117 change a notification channel of package WECHATPKG through a content provider
 * call. That call either sets the channel's silent flag or sets one typed option to STATE_ON.
 * Codes 118–121 delegate to AppMsgReceiveUtil. Both provider helpers build a Bundle with the
 * package name, the package's uid from AppInstalledSingle, and the channel id. They invoke a
 * method on NOTIFICATION_URI and count the call as successful only when the returned "result" is
 * 0.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;

/**
 * 微信消息
 *
 */
public class WeChatMsgRepairTask extends RepairTask {
    private static final String TAG = WeChatMsgRepairTask.class.getSimpleName();

    /**
     * Target package whose channels are changed; its uid is looked up on every provider call.
     */
    private static final String WECHATPKG = "com.tencent.mm";
    /**
     * Channel ids: MESSAGE_CHANNEL_ID serves codes 110–113 and VOIP_NOTIFY_CHANNEL_NEW_ID serves
     * 114–117.
     */
    private static final String MESSAGE_CHANNEL_ID = "message_channel_new_id";
    private static final String VOIP_NOTIFY_CHANNEL_NEW_ID = "voip_notify_channel_new_id";

    /**
     * Provider authority and path used by both helpers; the method name passed to call() selects
     * the operation.
     */
    private static final String NOTIFICATION_URI = "content://com.huawei.systemmanager.NotificationDBProvider/notificationCfg/";
    /**
     * SETTINGS_STATE_SILENT is called by getRepairSilentResult and SETTINGS_STATE_PREFERENCE by
     * getRepairNotificationResult.
     */
    private static final String SETTINGS_STATE_SILENT = "setAppNotificationSilent";
    private static final String SETTINGS_STATE_PREFERENCE = "updateChannel";
    private static final String KEY_SILENT = "silent";
    /**
     * Key read from the returned Bundle; the value 0 means success.
     */
    private static final String KEY_METHOD_RESULT = "result";
    private static final String BUNDLE_KEY_UID_NOTIFICATION_ITEM = "uid";
    private static final String BUNDLE_KEY_CHANNEL_ID = "channelId";
    private static final String BUNDLE_KEY_PACKAGE_NAME = "package_name";
    private static final String BUNDLE_KEY_TYPE = "type";
    private static final String HEAD_UP_TYPE_KEY = "headUpType";
    private static final String LOCK_SCREEN_TYPE_KEY = "lockScreenType";
    private static final String VIBRATE_TYPE_KEY = "vibrateType";

    /**
     * Sent under BUNDLE_KEY_TYPE; the matching *_TYPE_KEY entry carries the desired value, which
     * is always STATE_ON here.
     */
    private static final int HEAD_UP_TYPE = 3;
    private static final int VIBRATE_TYPE = 6;
    private static final int LOCK_SCREEN_TYPE = 4;
    private static final int STATE_ON = 1;

    /**
     * Both groups, 110–113 and 114–117, run in the same order: silent, banner, vibrate, lock
     * screen.
     */
    private static final int TYPE_REPAIR_MANUAL_NEW_MSG_SILENT = 110;
    private static final int TYPE_REPAIR_MANUAL_NEW_MSG_BANNER = 111;
    private static final int TYPE_REPAIR_MANUAL_NEW_MSG_VIBRATE = 112;
    private static final int TYPE_REPAIR_MANUAL_NEW_MSG_LOCK_SCREEN = 113;

    private static final int TYPE_REPAIR_MANUAL_CALL_MSG_SILENT = 114;
    private static final int TYPE_REPAIR_MANUAL_CALL_MSG_BANNER = 115;
    private static final int TYPE_REPAIR_MANUAL_CALL_MSG_VIBRATE = 116;
    private static final int TYPE_REPAIR_MANUAL_CALL_MSG_LOCK_SCREEN = 117;

    //免打扰
    private static final int TYPE_REPAIR_MANUAL_DO_NOT_DISTURB = 118;
    //锁屏wifi
    private static final int TYPE_REPAIR_MANUAL_WIFI_SLEEP_POLICY = 119;
    //关屏通知
    private static final int TYPE_REPAIR_MANUAL_CLOSE_SCREEN_NOTIFY = 120;
    //智能亮灭屏
    private static final int TYPE_REPAIR_MANUAL_INTELLECT_CLOSE_SCREEN_NOTIFY = 121;

    /**
     * 构造函数
     */
    public WeChatMsgRepairTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // Starts false, so a type code with no case returns "false" without changing anything.
        boolean repairResult = false;
        int repairType = mData.getType();
        switch (repairType) {
            case TYPE_REPAIR_MANUAL_NEW_MSG_SILENT:
                // Silent cases pass 0 under KEY_SILENT for the chosen channel.
                repairResult = getRepairSilentResult(MESSAGE_CHANNEL_ID, 0);
                break;
            case TYPE_REPAIR_MANUAL_NEW_MSG_BANNER:
                repairResult = getRepairNotificationResult(MESSAGE_CHANNEL_ID, HEAD_UP_TYPE, HEAD_UP_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_NEW_MSG_VIBRATE:
                repairResult = getRepairNotificationResult(MESSAGE_CHANNEL_ID, VIBRATE_TYPE, VIBRATE_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_NEW_MSG_LOCK_SCREEN:
                repairResult = getRepairNotificationResult(MESSAGE_CHANNEL_ID, LOCK_SCREEN_TYPE, LOCK_SCREEN_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_CALL_MSG_SILENT:
                repairResult = getRepairSilentResult(VOIP_NOTIFY_CHANNEL_NEW_ID, 0);
                break;
            case TYPE_REPAIR_MANUAL_CALL_MSG_BANNER:
                repairResult = getRepairNotificationResult(VOIP_NOTIFY_CHANNEL_NEW_ID, HEAD_UP_TYPE, HEAD_UP_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_CALL_MSG_VIBRATE:
                repairResult = getRepairNotificationResult(VOIP_NOTIFY_CHANNEL_NEW_ID, VIBRATE_TYPE, VIBRATE_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_CALL_MSG_LOCK_SCREEN:
                repairResult = getRepairNotificationResult(VOIP_NOTIFY_CHANNEL_NEW_ID, LOCK_SCREEN_TYPE, LOCK_SCREEN_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_CLOSE_SCREEN_NOTIFY:
                // This case forwards the task's prop value, while 121 forwards the task state; 118
                // and 119 need only the context.
                repairResult = AppMsgReceiveUtil.getOpenLockedScreenNotifyResult(mContext, mData.getPropValue());
                break;
            case TYPE_REPAIR_MANUAL_DO_NOT_DISTURB:
                repairResult = AppMsgReceiveUtil.getCloseDoNotDisturbDisableResult(mContext);
                break;
            case TYPE_REPAIR_MANUAL_WIFI_SLEEP_POLICY:
                repairResult = AppMsgReceiveUtil.getRepairWifiResult(mContext);
                break;
            case TYPE_REPAIR_MANUAL_INTELLECT_CLOSE_SCREEN_NOTIFY:
                repairResult = AppMsgReceiveUtil.getRepairScreenSmartResult(mContext, mData.getState());
                break;
            default:
                break;
        }
        // The result is a plain "true"/"false" string, not a JSON result.
        return String.valueOf(repairResult);
    }

    /**
     * Example: type 112 sends package_name, uid, channelId message_channel_new_id, type 6 and
     * vibrateType 1 to method updateChannel.
     */
    private boolean getRepairNotificationResult(String channelId, int type, String typeKey, int typeExpectValue) {
        Bundle arg = new Bundle();
        arg.putString(BUNDLE_KEY_PACKAGE_NAME, WECHATPKG);
        arg.putInt(BUNDLE_KEY_UID_NOTIFICATION_ITEM, AppInstalledSingle.getInstance().getUid(getPackageName(), WECHATPKG));
        arg.putString(BUNDLE_KEY_CHANNEL_ID, channelId);
        arg.putInt(BUNDLE_KEY_TYPE, type);
        // typeKey is used as the Bundle key itself, so each option type carries its value under
        // its own name.
        arg.putInt(typeKey, typeExpectValue);

        Uri uri = Uri.parse(NOTIFICATION_URI);
        Bundle resultBundle = mContext.getContentResolver().call(uri, SETTINGS_STATE_PREFERENCE, null, arg);
        // a missing result bundle counts as failure
        int result = 1;
        if (resultBundle != null) {
            // Bundle.get returns Object and is cast to int; any value other than 0 is reported as
            // failure.
            result = (int) resultBundle.get(KEY_METHOD_RESULT);
        }
        return result == 0;
    }

    /**
     * Same request shape as getRepairNotificationResult, but it carries only KEY_SILENT and calls
     * setAppNotificationSilent.
     */
    private boolean getRepairSilentResult(String channelId, int typeExpectValue) {
        Bundle arg = new Bundle();
        arg.putString(BUNDLE_KEY_PACKAGE_NAME, WECHATPKG);
        arg.putInt(BUNDLE_KEY_UID_NOTIFICATION_ITEM, AppInstalledSingle.getInstance().getUid(getPackageName(), WECHATPKG));
        arg.putString(BUNDLE_KEY_CHANNEL_ID, channelId);
        arg.putInt(KEY_SILENT, typeExpectValue);

        Uri uri = Uri.parse(NOTIFICATION_URI);
        Bundle resultBundle = mContext.getContentResolver().call(uri, SETTINGS_STATE_SILENT, null, arg);
        // a missing result bundle counts as failure
        int result = 1;
        if (resultBundle != null) {
            result = (int) resultBundle.get(KEY_METHOD_RESULT);
        }
        return result == 0;
    }

    /**
     * Returns the context's PackageManager despite the name; it is passed to getUid together with
     * WECHATPKG.
     */
    private PackageManager getPackageName() {
        return mContext.getPackageManager();
    }
}

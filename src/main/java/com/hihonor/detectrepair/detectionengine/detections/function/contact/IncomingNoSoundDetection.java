/*
 * Diagnoses why incoming calls make no sound. It runs independent boolean checks, each tagged with
 * @Detect advice and fault ids, and a check returns true when it finds a condition that can
 * silence a call. The checks cover: do-not-disturb, the ringer mode, a motions-provider row for
 * flip-to-mute, the default ringtone of each SIM slot, contacts whose custom ringtone is "-1", and
 * the game do-not-disturb secure setting. They share only the base-class context and keep no state
 * between calls. None of them calls another, and getRingtone is their only helper.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.Detect;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.android.app.ActivityManagerEx;

import java.util.List;
import java.util.Optional;

public class IncomingNoSoundDetection extends AbstractDetection {
    private static final String ENABLE = "enable";
    private static final String CUST_RINGTONE = "custom_ringtone";
    private static final String MINUS_ONE = "-1";
    private static final String MOTION_FLIP_MUTE_CALL = "motion_flip_mute_call";
    private static final String GAME_DND_MODE = "game_dnd_mode";
    private static final String SELECTION_ONE = "name = ?";
    private static final String SELECTION_TWO = "custom_ringtone = ?";
    private static final int SIM_1 = 0;
    private static final int SIM_2 = 1;
    private static final int TWO = 2;
    private static final Uri HWMOTIONS_CONTENT_URI = Uri.parse("content://com.huawei.providers.motions/hwmotions");
    private static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    /**
     * IncomingNoSoundDetection constructor.
     *
     * @param context Context
     * @param detectFlag 检测项的 detectFlag
     */
    public IncomingNoSoundDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        // Module name for this detection, assigned after super so this value replaces whatever the
        // base constructor set.
        mModule = "INCOMING_NO_SOUND";
    }

    /** 检测“休息时间”、“勿扰模式”、“智能勿扰模式”是否打开 */
    @Detect(
            adviceId = "549004001",
            faultId = "849004001",
            repairId = "REPAIR_SETTING_NOT_DISTURB")
    private boolean isOpenNotDisturb() {
        return CommonDetectUtil.isOpenNotDisturb(mContext);
    }

    /** 检测铃声模式是否为静音或振动 */
    @Detect(adviceId = "549004005", faultId = "849004005")
    private boolean isSilentOrVibrate() {
        Object audio = mContext.getSystemService(Context.AUDIO_SERVICE);
        // Any mode other than normal (silent or vibrate) counts as a fault; if the service is not
        // an AudioManager the check returns false rather than throwing.
        return audio instanceof AudioManager
                && ((AudioManager) audio).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /** 检测翻转静音功能是否开启 */
    @Detect(adviceId = "549004006", faultId = "849004006")
    private boolean isFlipMuteEnabled() {
        // Queries only the enable column of the row whose name is motion_flip_mute_call;
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor =
                mContext.getContentResolver()
                        .query(HWMOTIONS_CONTENT_URI, new String[] {ENABLE},
                                SELECTION_ONE, new String[] {MOTION_FLIP_MUTE_CALL}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is read and only the value 1 means enabled; a null
                // cursor or no row falls through to false.
                return (cursor.getInt(0) == 1);
            }
        }
        return false;
    }

    /** 检测是否有sim卡来电铃声为“无” */
    @Detect(adviceId = "549004007", faultId = "849004007")
    private boolean isRingtoneNone() {
        // Walks slots 0 to simCount-1; with zero SIMs the loop is skipped and the result is false.
        int simCount = TelephonyUtil.getSimCount(mContext);
        for (int i = 0; i < simCount; i++) {
            Optional<Uri> ringtone = getRingtone(i);
            // The first slot without a default ringtone URI is enough to report a fault; later
            // slots are not checked.
            if (!ringtone.isPresent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a slot index to its default ringtone URI, wrapping a null URI as empty so the caller
     * reads it as no ringtone.
     */
    private Optional<Uri> getRingtone(int i) {
        if (i == SIM_1) {
            return Optional.ofNullable(RingtoneManager.getActualDefaultRingtoneUri(
                    mContext, RingtoneManager.TYPE_RINGTONE));
        } else if (i == SIM_2) {
            // 卡2来电铃声类型
            return Optional.ofNullable(RingtoneManager.getActualDefaultRingtoneUri(
                    mContext, 8));
        }
        // Any index other than 0 or 1 yields empty, so with three or more slots isRingtoneNone
        // returns true once it reaches index 2.
        return Optional.empty();
    }

    /** 检测联系人单独设置的来电铃声是否为“无” */
    @Detect(adviceId = "549004008", faultId = "849004008")
    private boolean isCustomRingtoneNone() {
        // Selects contacts whose custom_ringtone column holds the string "-1", which this check
        // takes to mean a ringtone set to none.
        try (Cursor cursor =
                mContext.getContentResolver()
                        .query(CONTACTS_URI, new String[] {CUST_RINGTONE},
                                SELECTION_TWO, new String[] {MINUS_ONE}, null)) {
            if (cursor != null) {
                // A single matching contact is enough to report a fault; a null cursor gives
                // false.
                return (cursor.getCount() > 0);
            }
        }
        return false;
    }

    /** 检测游戏勿扰开关是否处于开启状态 */
    @Detect(adviceId = "549004009",
            faultId = "849004009")
    private boolean isGameDoNotDisturbEnabled() {
        // An unset setting returns the default 2, which is not 1, so a missing switch never counts
        // as enabled.
        int gameNotDisturbMode = Settings.Secure.getInt(
                mContext.getContentResolver(), GAME_DND_MODE, TWO);
        List<String> gameList = ActivityManagerEx.getGameList();
        // Both conditions must hold: the switch is 1 and NullUtil.isNull does not judge the game
        // list null; e.g. mode 1 with no game list gives false.
        return gameNotDisturbMode == 1 && !NullUtil.isNull(gameList);
    }
}

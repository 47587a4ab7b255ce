/*
 * Chooses which detection commands to issue from a list of notify-config entries.
 * getCommandsToDetect loads the service app's ability map once, then for each entry runs the skip
 * checks in isContinue (device enabled, switch, service ability, ignore state from a content
 * provider, notify count limit, instant-message fault match). It may then rewrite the handle type
 * for service apps without the new one, and finally applies a per-fault frequency limit using
 * detect times kept by DetectNotifyCheck. Accepted commands are appended to mDetectCommands, which
 * is created once and never cleared in this class, so repeated calls on one instance add to
 * earlier results.
 */
package com.hihonor.hwdetectrepair.smartnotify.detect;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.utils.AbilitySetHelper;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyConfigEntity;
import com.hihonor.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.hihonor.hwdetectrepair.smartnotify.manager.NotifyDeviceInfoManager;
import com.hihonor.hwdetectrepair.smartnotify.utils.CompatibleConstants;
import com.hihonor.hwdetectrepair.smartnotify.utils.DbHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 检测命令管理模块，决策最终要下发的检测命令
*
*/
public class DetectCommandManager {
// stringFinal
    private static final String STRING_IGNORE_URL = "content://com.hihonor.phoneservice.smart_provider/hicarestate/";

    private static final String STRING_COLUMN_ADVICE = "UserAdvice";
    private static final String STRING_COLUMN_FAULT_NAME = "faultname";
    private static final String STRING_CURSOR_WHERE = "=?";
    private static final String TAG = "DetectCommandManager";
    private static final String SWITCH_OFF = "Off";
    private static final String COMMA = ",";
    private static final String IGNORE_STATE = "3";
    private static final int LIST_SIZE = 10;
    private static final int INIT_MAP_SIZE = 16;
    /**
     * Value that Cursor.getColumnIndex returns for a column that does not exist.
     */
    private static final int NULL_INDEX = -1;

    /**
     * Shared result list returned by both getCommandsToDetect and getDetectCommands.
     */
    private List<DetectionCommand> mDetectCommands = null;
    private Context mContext = null;
    private DetectNotifyCheck mDetectNotifyCheck = null;

    /**
     * 构造函数
     *
     * @param context context
     */
    public DetectCommandManager(Context context) {
        mContext = context;
        mDetectCommands = new ArrayList<>(LIST_SIZE);
        // Detect times go to the last_detect_time preferences file, keyed by fault id.
        mDetectNotifyCheck = new DetectNotifyCheck(mContext,
                "last_detect_time");
    }

    private int getNotifiedCount(String faultId) {
        int count = 0;
        // 获取通知的次数
        if (mContext != null) {
            // The count comes from the notified_count preferences file and is 0 when none was
            // recorded or there is no context.
            count = mContext.getSharedPreferences
                    ("notified_count", Context.MODE_PRIVATE).getInt(faultId, 0);
        }
        return count;
    }

    /**
     * 通过服务app查询故障的忽略状态
     *
     * @param faultId 故障ID
     * @return true 可以通知
     */
    private boolean isNotify(String faultId) {
        String eps = null;
        boolean isNotify = true;
        DbHelper dbHelper = new DbHelper(mContext);
        Uri uri = Uri.parse(STRING_IGNORE_URL + faultId);
        Cursor cursor = null;
        try {
            cursor = dbHelper.query(uri, null, STRING_COLUMN_FAULT_NAME + STRING_CURSOR_WHERE, new String[] {faultId}, null);
            // A missing provider or no matching rows allows the notification; the finally block
            // still closes a non-null cursor.
            if (cursor == null || cursor.getCount() == 0) {
                Log.e(TAG, "cursor null, can not get notify state");
                return true;
            }
            while (cursor.moveToNext()) {
                // eps is overwritten for each row, so only the last row decides, and a last row
                // whose faultname differs resets it to null.
                eps = cursorMethod(cursor, faultId);
            }
        } catch (SQLException e) {
            Log.e(TAG, "sql exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only an advice value of "3" blocks; an SQL error leaves eps null and allows the
        // notification.
        if (IGNORE_STATE.equals(eps)) {
            isNotify = false;
        }
        return isNotify;
    }

    private String cursorMethod(Cursor cursor, String faultId) {
        String faultname = cursor.getString(cursor.getColumnIndex(STRING_COLUMN_FAULT_NAME));
        // Rows are filtered by faultname in the query, and the name is checked again here before
        // UserAdvice is read.
        if (faultname != null && faultname.equals(faultId)) {
            return cursor.getString(cursor.getColumnIndex(STRING_COLUMN_ADVICE));
        }
        return null;
    }

    private boolean exceedMaxNotify(String faultId, String maxNotifyTime) {
        boolean isExceedNotify = false;
        // 判断通知的次数是否超过阈值
        if (maxNotifyTime != null) {
            // A null limit or "UNLIMITED" never blocks; for example maxNotify "3" with 3 recorded
            // notifications blocks.
            if (!"UNLIMITED".equals(maxNotifyTime)
                    && getNotifiedCount(faultId) >= ParseUtils.intValueOf(maxNotifyTime)) {
                isExceedNotify = true;
            }
        }
        return isExceedNotify;
    }

    /**
     * 获取需要下发的检测命令
     *
     * @param domainTask domainTask
     * @param instantMessage instantMessage
     * @return domainTask List
     */
    public List<DetectionCommand> getCommandsToDetect(List<NotifyConfigEntity> domainTask, InstantMessage instantMessage) {
        // A null domainTask leaves the list unchanged and returns it.
        if (domainTask != null) {
            NotifyDeviceInfoManager notifyDeviceInfoManager = NotifyDeviceInfoManager.getInstance(mContext);
            if (notifyDeviceInfoManager == null) {
                Log.e(TAG, "error occur: notifyDeviceInfoManager is null");
                return mDetectCommands;
            }
            commandsToDetect(domainTask, notifyDeviceInfoManager, instantMessage);
        }
        return mDetectCommands;
    }

    /**
     * 筛选配置项并记录要下发的检测命令
     *
     * @param domainTask domainTask
     * @param notifyDeviceInfoManager notifyDeviceInfoManager
     * @param instantMessage instantMessage
     */
    private void commandsToDetect(List<NotifyConfigEntity> domainTask, NotifyDeviceInfoManager notifyDeviceInfoManager, @NonNull InstantMessage instantMessage) {
        Map<String, String> abilitySet = getAbilityMap();
        for (NotifyConfigEntity configuationItem : domainTask) {
            // Only the first fault id is used for the checks and for stored times; an entry with
            // an empty id array throws ArrayIndexOutOfBoundsException.
            String faultId = configuationItem.getDetectionCommand().getFaultId()[0];
            Log.d(TAG, "origin fault id: " + faultId);
            if (isContinue(instantMessage, notifyDeviceInfoManager, configuationItem, abilitySet)) {
                continue;
            }
            // The lookup gives null both when the ability map is empty and when it has no column
            // for this fault.
            if (isHandleTypeCompatible(abilitySet.get(faultId), faultId)) {
                Log.d(TAG, "fault id：" + faultId + " service app is not suuport new handletype");
                String handleType = CompatibleConstants.HANDLETYPE_COMPATIBLE_MAP.get(faultId);
                // This changes the entry's own DetectionCommand object, so the rewrite persists in
                // the caller's config list.
                configuationItem.getDetectionCommand().setHandleType(handleType);
            }

            String lastDetectTime = mDetectNotifyCheck.getLastDetectTimeStr(faultId);
            String currentTime = DateUtil.getCurrentDateString();
            // A fault with no stored time is issued at once and gets the current time recorded;
            // recordDetectCurrentTime stores nothing for InstantMessage-type commands.
            if (lastDetectTime == null) {
                Log.d(TAG, faultId + ": never been detected");
                mDetectCommands.add(configuationItem.getDetectionCommand());
                mDetectNotifyCheck.recordDetectCurrentTime(faultId,
                configuationItem.getDetectionCommand().getType(), currentTime);
                continue;
            }

            // Otherwise the command is issued only when DateUtil.isAfterCertainHours accepts the
            // gap between the stored time and now for the entry's frequency.
            if (DateUtil.isAfterCertainHours(lastDetectTime, currentTime, configuationItem.getFrequency())) {
                Log.d(TAG, "time to detect: " + faultId);
                mDetectCommands.add(configuationItem.getDetectionCommand());
                mDetectNotifyCheck.recordDetectCurrentTime(faultId,
                        configuationItem.getDetectionCommand().getType(), currentTime);
                continue;
            }
            Log.d(TAG, faultId + ": frequency limit");
        }
    }

    /**
     * Returns true to skip the entry. The checks run in order and stop at the first hit, so the
     * provider query in isNotify runs only for faults that pass the device, switch and ability
     * checks.
     */
    private boolean isContinue(InstantMessage instantMessage, NotifyDeviceInfoManager notifyDeviceInfoManager, NotifyConfigEntity configuationItem, Map<String, String> abilitySet) {
        String[] faultIds = configuationItem.getDetectionCommand().getFaultId();
        String faultId = faultIds[0];
        boolean isEnableForDevice = notifyDeviceInfoManager.isNotifyEnableForDevice(configuationItem.getNotifyDeviceInfo());
        if (!isEnableForDevice) {
            Log.i(TAG, "device not enabled");
            return true;
        }
        if (SWITCH_OFF.equals(configuationItem.getSwitch())) {
            Log.i(TAG, "switch off");
            return true;
        }
        if (!isFaultNotifyCompatible(faultId, abilitySet)) {
            Log.i(TAG, "not notify for service ability");
            return true;
        }
        if (!isNotify(faultId)) {
            Log.i(TAG, "not notify again");
            return true;
        }

        if (exceedMaxNotify(faultId, configuationItem.getMaxNotify())) {
            Log.i(TAG, "exceed notify max count");
            return true;
        }

        if (isCommunicationCompatible(instantMessage, faultIds)) {
            Log.i(TAG, "instantMessage faultId is inconsistent with origin faultId");
            return true;
        }
        return false;
    }

    private boolean isCommunicationCompatible(InstantMessage instantMessage, String[] faultIds) {
        // Skips only when the message carries a fault description id that is not among the entry's
        // ids; for example ids {A, B} with message id C gives true. A missing message, result or
        // id never skips.
        return instantMessage != null
        && instantMessage.getDetectionResult() != null
        && instantMessage.getDetectionResult().getFaultDescriptionId() != null
        && !Arrays.asList(faultIds).contains(instantMessage.getDetectionResult().getFaultDescriptionId());
    }

    private boolean isFaultNotifyCompatible(String faultId, Map<String, String> abilitySet) {
        // With no ability data, or no column for this fault, the fault is allowed unless it is
        // listed in DEPENDENCE_SERVICE_FAULT_ID_LIST.
        if (abilitySet.isEmpty()) {
            return !CompatibleConstants.DEPENDENCE_SERVICE_FAULT_ID_LIST.contains(faultId);
        }

        String value = abilitySet.get(faultId);
        if (value == null) {
            return !CompatibleConstants.DEPENDENCE_SERVICE_FAULT_ID_LIST.contains(faultId);
        }
        // The value is a comma-separated ability list; for example "base,handleType:6" passes and
        // "handleType:6" fails.
        List<String> abilityList = Arrays.asList(value.split(COMMA));
        return abilityList.contains("base");
    }

    private boolean isHandleTypeCompatible(String value, String faultId) {
        // A rewrite applies only to faults in the compatibility map, and then when ability data is
        // missing or lacks handleType:6; for example "base" gives true and "base,handleType:6"
        // gives false.
        if (!CompatibleConstants.HANDLETYPE_COMPATIBLE_MAP.containsKey(faultId)) {
            return false;
        }
        if (value == null) {
            return true;
        }
        List<String> abilityList = Arrays.asList(value.split(COMMA));
        return !abilityList.contains("handleType:6");
    }

    private Map<String, String> getAbilityMap() {
        AbilitySetHelper abilitySetHelper = new AbilitySetHelper(mContext);
        // An empty Optional becomes null and yields an empty map, which makes the later checks use
        // their no-ability-data branches.
        Cursor cursor = abilitySetHelper.getAbilitySet(null).orElse(null);
        Map<String, String> map = new HashMap<>(INIT_MAP_SIZE);
        if (cursor == null) {
            Log.e(TAG, "cursor is null");
            return map;
        }
        try {
            String[] columnName = cursor.getColumnNames();
            if (columnName == null || columnName.length == 0) {
                Log.e(TAG, "columnNames is null");
                return map;
            }

            if (!cursor.moveToFirst()) {
                Log.e(TAG, "cursor is empty");
                return map;
            }

            // Only the first row is read: each column name becomes a key mapped to that row's
            // string value, and callers look values up by fault id.
            for (String name : columnName) {
                if (cursor.getColumnIndex(name) != NULL_INDEX) {
                    map.put(name, cursor.getString(cursor.getColumnIndex(name)));
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "read data from Cursor error!");
        } finally {
            // Runs after the early returns as well, so the cursor is always closed once it has
            // been obtained.
            cursor.close();
        }
        return map;
    }

    public List<DetectionCommand> getDetectCommands() {
        return mDetectCommands;
    }
}

/*
 * Queries the stored event provider for one event id over the last 180 days and turns matching
 * rows into occurrence times in milliseconds. Each row's extra JSON is checked for hardware
 * attribution, which marks the bound FaultRecord. For ANR-type records, rows are grouped into
 * AnrFaultInfo entries in the record's map. Otherwise rows are kept only when compareName matches
 * event-specific JSON fields. Call setFaultRecord before getFaultTimesList, because both the ANR
 * handling and the hardware marking read the bound record.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultTimesList {
    private static final String TAG = "FaultTimesList";

    private static final int COLLECTION_INIT_SIZE = 20;

    /**
     * A compareName of exactly one space accepts any row whose extra parses as JSON.
     */
    private static final String EMPTY = " ";
    private static final String CAMERA_NAME_ON = "CameraDaemon";

    private static final String TRUE = "true";

    private static final String EVENT_ID = "event_id";

    private static final String OCCURRENCE_TIME = "occurrence_time";

    private static final int EVENT_BOOT_FAIL = 901005000;

    private static final int EVENT_VM_REBOOT = 901000000;

    private static final int EVENT_VM_WATCH_DOG = 901000001;

    private static final int EVENT_PANIC = 901000002;

    private static final int EVENT_HW_WATCH_DOG = 901000003;

    private static final int EVENT_UN_KNOW = 901000004;

    private static final int EVENT_HARD_WARE = 901000005;

    private static final int EVENT_BOOTLOADER = 901000006;

    private static final int EVENT_LPM3 = 901000007;

    private static final int EVENT_TRUST_ZONE = 901000008;

    private static final int EVENT_MODEM = 901000009;

    private static final int EVENT_HUNG = 901004000;

    private static final int EVENT_SERVICE_DIE = 901004003;

    private static final int EVENT_APP_EYE = 901004005;

    private static final String EXTRA = "extra";

    private static final String SYS_VM_TYPE = "SYSVMTYPE";

    private static final String BOOT_ERROR_NO = "BOOTERRORNO";

    private static final String P_NAME = "PNAME";

    private static final String H_NAME = "HNAME";

    private static final String NAME = "NAME";

    private static final String APP_VERSION = "APPVERSION";

    private static final String FG = "FG";

    private static final String POWER_KEY = "powerkey";

    private static final String REASON = "REASON";

    private static final String MEDIA_SERVER = "mediaserver";

    private static final String ATTRIBUTE = "MICATTRIBUTE";

    private static final String ATTRIBUTE_HARDWARE = "hardware";

    private static final String ATTRIBUTE_HW = "hw";

    private static final String CORE_APP_ANR = "CoreAPP_ANR";
    private static final String COMMON_APP_ANR = "CommonApp_ANR";

    /**
     * For ANR records this is replaced by the record's own map, so rows are added straight into
     * it.
     */
    Map<String, FaultRecord.AnrFaultInfo> mAnrFaultInfoMap = new LinkedHashMap<>(COLLECTION_INIT_SIZE);
    private List<Long> mFaultTimeList;
    private FaultRecord mFaultRecord;
    protected Context mContext;

    public FaultTimesList(Context context) {
        mFaultTimeList = new ArrayList<>(COLLECTION_INIT_SIZE);
        mContext = context;
    }

    /**
     * 根据具体的eventId及故障名去数据库获取数据及故障出现时间点 并统计故障次数
     *
     * @param eventId eventId
     * @param compareName eventid对应的故障名
     * @return List<Long> 当前故障在近180天内发生的时间数据列表
     */
    public List<Long> getFaultTimesList(int eventId, String compareName) {
        // The field itself is returned, so clearing it also empties any list this instance
        // returned earlier.
        mFaultTimeList.clear();
        if (!NullUtil.isNull(mFaultRecord) && mFaultRecord.isAnr()) {
            mAnrFaultInfoMap = mFaultRecord.getAnrFaultRecordMap();
        }
        if (mContext == null) {
            Log.e(TAG, "getFaultTimesList : mContext is null !");
            return Collections.emptyList();
        }
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        Uri uri = ObtainEvent.EVENT_INFO_FLOW_URI;
        String maintenanceModel = CommonUtils.getRepairMode();
        // Repair mode "true" switches the query to the maintenance-mode event URI.
        if (TRUE.equals(maintenanceModel)) {
            uri = ObtainEvent.MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
        }
        try {
            // Selection is null and the args carry the event id and the 180-days-ago value; the
            // provider decides how to apply them.
            String timePeriod = DateUtil.getDaysAgo(180);
            String[] selectionArgs = new String[] {
                String.valueOf(eventId), timePeriod};
            cursor = resolver.query(uri, null, null, selectionArgs, null);
            if (cursor == null) {
                Log.e(TAG, "query db error");
                return Collections.emptyList();
            }
            if (cursor.getCount() > 0) {
                getFaultTimes(cursor, compareName);
            }
        } catch (StaleDataException e) {
            Log.e(TAG, "StaleDataException error");
            return Collections.emptyList();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException error");
            return Collections.emptyList();
        } finally {
            // Runs on every exit, including the early returns, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Stores the same map object back; the call matters only if the record's map was not taken
        // at the start.
        if (!NullUtil.isNull(mFaultRecord) && mFaultRecord.isAnr()) {
            mFaultRecord.setAnrFaultInfoMap(mAnrFaultInfoMap);
        }
        return mFaultTimeList;
    }

    private void getFaultTimes(Cursor cursor, String compareName) {
        while (cursor.moveToNext()) {
            int eventId = cursor.getInt(cursor.getColumnIndex(EVENT_ID));
            // s--->ms
            long faultTime = cursor.getLong(cursor.getColumnIndex(OCCURRENCE_TIME)) * 1000;
            String extra = cursor.getString(cursor.getColumnIndex(EXTRA));
            // Runs for every row, ANR or not. Without mFaultRecord a hardware-like attribution is
            // ignored.
            parseJson(extra);
            if (!NullUtil.isNull(mFaultRecord) && mFaultRecord.isAnr()) {
                // A fresh entry is built per row; rows that parserExtra rejects are skipped
                // entirely.
                FaultRecord.AnrFaultInfo anrInfo = mFaultRecord.getAnrFaultInfoInstance();
                if (!parserExtra(anrInfo, extra)) {
                    continue;
                }

                // For CoreAPP_ANR and CommonApp_ANR records with a non-empty compareName, only
                // rows whose package equals it are kept; the plain ANR type keeps every valid row.
                if (isCoreApplication() && !TextUtils.isEmpty(compareName) && !compareName.equals(anrInfo.getPackageName())) {
                    continue;
                }
                List<Long> anrTimeList = new ArrayList<>(COLLECTION_INIT_SIZE);
                // Rows with the same key share one entry, so two rows from one package, version
                // and foreground value give one entry with two times.
                if (mAnrFaultInfoMap.containsKey(anrInfo.getKey())) {
                    mAnrFaultInfoMap.get(anrInfo.getKey()).addTime(faultTime);
                } else {
                    anrTimeList.add(faultTime);
                    anrInfo.setTimeList(anrTimeList);
                    mAnrFaultInfoMap.put(anrInfo.getKey(), anrInfo);
                }
            } else {
                // A null compareName counts every non-ANR row without looking at the extra JSON.
                if (compareName == null) {
                    mFaultTimeList.add(faultTime);
                } else {
                    if (isQueryStabilityEventOk(eventId, compareName, extra)) {
                        mFaultTimeList.add(faultTime);
                    } else {
                        Log.i(TAG, "unknown eventId!");
                    }
                }
            }
        }
    }

    private boolean isHardwareValue(String attr) {
        if (NullUtil.isNull(attr)) {
            return false;
        }
        // For example "hw_x" and "hardware-x" are hardware, while "hardware-powerkey" and
        // "software" are not.
        return attr.startsWith(ATTRIBUTE_HW)
            || (attr.startsWith(ATTRIBUTE_HARDWARE) && !attr.contains(POWER_KEY));
    }

    private void parseJson(String extra) {
        // A missing MICATTRIBUTE makes getString throw; that is logged and the record is left as
        // it was. Once marked as hardware, nothing here resets the record.
        try {
            if (extra != null) {
                JSONObject extraJson = new JSONObject(extra);
                String attr = extraJson.getString(ATTRIBUTE);
                if (isHardwareValue(attr) && !NullUtil.isNull(mFaultRecord)) {
                    // 归因状态为|hw|为硬件模块 归因状态为|hardware|但不为|hardware-powerkey|为硬件模块
                    mFaultRecord.setAttribute("-1");
                    mFaultRecord.setHardwareFromDb(true);
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException");
        }
    }

    private boolean isCoreApplication() {
        // Dereferences mFaultRecord, but it is called only from the ANR branch, where the record
        // was checked non-null.
        return CORE_APP_ANR.equals(mFaultRecord.getEventType())
				|| COMMON_APP_ANR.equals(mFaultRecord.getEventType());
    }

    private boolean isQueryStabilityEventOk(int eventId, String compareName, String extra) {
        // A row is rejected when its extra is empty or not valid JSON, before compareName is
        // looked at.
        if (TextUtils.isEmpty(extra)) {
            return false;
        }
        JSONObject extraJson = null;
        try {
            extraJson = new JSONObject(extra);
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException");
        }
        if (extraJson == null) {
            return false;
        }
        if (EMPTY.equals(compareName)) // 判断是否为空，空则加入次数，进行次数统计。
        {
            return true;
        }
        // VM reboot compares SYSVMTYPE and boot failure compares BOOTERRORNO. A VM watchdog is
        // always accepted, the listed ids check several name fields, and any other id is rejected.
        switch (eventId) {
            case EVENT_VM_REBOOT:
                return isStabilityEventCaseOk(extraJson, compareName, SYS_VM_TYPE);
            case EVENT_VM_WATCH_DOG:
                return true;
            case EVENT_BOOT_FAIL:
                return isStabilityEventCaseOk(extraJson, compareName, BOOT_ERROR_NO);
            case EVENT_PANIC:
            case EVENT_UN_KNOW:
            case EVENT_HW_WATCH_DOG:
            case EVENT_HUNG:
            case EVENT_APP_EYE:
            case EVENT_BOOTLOADER:
            case EVENT_LPM3:
            case EVENT_TRUST_ZONE:
            case EVENT_MODEM:
            case EVENT_HARD_WARE:
            case EVENT_SERVICE_DIE:
                if (isStabilityEventCaseMoreOk(compareName, extraJson)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isStabilityEventCaseMoreOk(String compareName, JSONObject json) {
        // On a QUALCOMM chip every row is accepted. Otherwise compareName must equal REASON,
        // PNAME, NAME or HNAME, tried in that order, and a missing field reads as "".
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            return true;
        }
        String tempStr = getStringToJson(json, REASON);
        if (tempStr != null && tempStr.equals(compareName)) {
            return true;
        }
        tempStr = getStringToJson(json, P_NAME);
        if (tempStr != null && tempStr.equals(compareName)) {
            return true;
        }
        tempStr = getStringToJson(json, NAME);
        if (tempStr != null && tempStr.equals(compareName)) {
            return true;
        }
        tempStr = getStringToJson(json, H_NAME);
        if (tempStr != null && tempStr.equals(compareName)) {
            return true;
        }
        return false;
    }

    private boolean isStabilityEventCaseOk(JSONObject json, String compareName, String str) {
        try {
            // Matches only when the field is present and its string form equals compareName.
            if (json.has(str)) {
                String tempStr = json.getString(str);
                if (tempStr != null && tempStr.equals(compareName)) {
                    return true;
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "JSON ERROR");
        }
        return false;
    }

    /**
     * 设置FaultRecord
     *
     * @param faultRecord FaultRecord
     */
    public void setFaultRecord(FaultRecord faultRecord) {
        mFaultRecord = faultRecord;
    }

    private String getStringToJson(JSONObject json, String key) {
        return json.optString(key, "");
    }

    /**
     * If parsing fails the fields stay null, so a non-camera row is then rejected by
     * isEffectiveApp.
     */
    private boolean parserExtra(FaultRecord.AnrFaultInfo anrInfo, String extra) {
        if (NullUtil.isNull(extra)) {
            return false;
        }
        try {
            JSONObject extraJson = new JSONObject(extra);
            anrInfo.setPackageName(getStringToJson(extraJson, P_NAME));
            anrInfo.setVersionName(getStringToJson(extraJson, APP_VERSION));
            anrInfo.setFrontBgApp(getStringToJson(extraJson, FG));
            anrInfo.setReason(getStringToJson(extraJson, REASON));
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException");
        }
        // The camera daemon and mediaserver skip the installed-version check and need only a
        // foreground value.
        if (CAMERA_NAME_ON.equals(anrInfo.getPackageName()) || MEDIA_SERVER.equals(anrInfo.getPackageName())) {
            if (anrInfo.isHaveFrontBg()) {
                // 进程是cameraDaemon或者是mediaServer，且有前台状态信息即为有效故障
                return true;
            }
            return false;
        } else {
            // 升级后ANR不计入故障次数
            return anrInfo.isEffectiveApp() && isEffectiveFault(anrInfo.getPackageName(), anrInfo.getVersionName());
        }
    }

    /**
     * storedVersion holds the stored app version string. It matches either the
     * installed version name or the numeric version code as text, so an ANR from an older version
     * is not counted, and an uninstalled package is never counted.
     */
    private boolean isEffectiveFault(String packageName, String storedVersion) {
        PackageManager packageManager;
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            return false;
        }
        packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "packageManager is null");
            return false;
        }
        try {
            // The version code is compared as decimal text, so a stored "120" matches versionCode
            // 120.
            String runningVersionName = packageManager.getPackageInfo(packageName, 0).versionName;
            int runningVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            if (storedVersion.equals(runningVersionName) || storedVersion.equals(String.valueOf(runningVersionCode))) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package name is not find" + packageName);
        }
        return false;
    }
}

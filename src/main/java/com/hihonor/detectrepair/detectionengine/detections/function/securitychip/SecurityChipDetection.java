/*
 * Decides a security chip test result from system event history. startDetection checks the
 * platform SDK level, and queryRecords turns 30 days of weaver events into SecurityChipRecord
 * objects. getRecordResult then scans those records newest first for a fault logged after a normal
 * initialization. If none is found, it searches for a secure-flash software exception near the
 * latest initialization. saveResult writes the verdict, the fault and advice ids and any collected
 * error codes through the DetectResultSaver chosen by detectFlag. mLatestInitialTime and
 * mErrorCodeStrBuilder are filled by getRecordResult and never cleared, so a second call on the
 * same object builds on the first.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.securitychip;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.securitychip.model.SecurityChipRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.android.os.BuildEx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.json.JSONObject;

/**
 * security chip detection
 */
public class SecurityChipDetection {
    private static final String TAG = "SecurityChipDetection";
    private static final String EMPTY_STRING = "";
    /**
     * Initialization error codes that count as a working chip; the two NO_CHIP codes below instead
     * make the item unsupported.
     */
    private static final long ERROR_CODE_INIT_NORMAL = -352321536L;
    private static final long ERROR_CODE_CHIP_NXP = -369098746L;

    private static final long ERROR_CODE_NO_CHIP_05 = -369098747L;
    private static final long ERROR_CODE_NO_CHIP_10 = -369098736L;

    /**
     * Record CATEGORY values the scan acts on; records with any other category are skipped.
     */
    private static final int CATEGORY_INITIALIZED = 0;
    private static final int CATEGORY_FAULT = 6;
    private static final int QUERY_DAYS = 30;

    private static final int EVENT_ID_SECURITY_WEAVER = 940010001;
    private static final int EVENT_ID_SECURITY_FLASH = 901002004;
    /**
     * Margin in milliseconds subtracted from the latest initialization time before flash events
     * are searched.
     */
    private static final long TIME_THIRTY_SECONDS = 30 * 1000;
    private static final String JSON_KEY_SUBTYPE = "SUBTYPE";
    private static final String JSON_VALUE_SUBTYPE = "EXC_SECFLASH_SW";
    private static final int COUNT_RECORD_DEFAULT = 20;

    /**
     * Last saved verdict: 0 pass, 1 fault, -1 unsupported; it stays -1 until saveResult runs.
     */
    private int mResult = -1;
    private String mModuleName = "Security_chip_test";
    /**
     * Space-separated fault error codes gathered by getRecordResult, attached only to a result of
     * 1.
     */
    private StringBuilder mErrorCodeStrBuilder = new StringBuilder(10);
    private Context mContext;
    private List<SecurityChipRecord> mSecurityChipRecordList;
    /**
     * Newest occurrence time among normal initialization records; 0 means none has been seen.
     */
    private long mLatestInitialTime = 0;
    private int mDetectFlag;

    /**
     * SecurityChip detection construction
     *
     * @param context    context
     * @param detectFlag detectFlag
     */
    public SecurityChipDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * start security chip detection
     *
     * @return result
     */
    public int startDetection() {
        Log.d(TAG, "SecurityChipDetection start");
        // Platforms below EMUI SDK 23 are reported as unsupported (-1) without reading any events.
        if (BuildEx.VERSION.EMUI_SDK_INT < 23) {
            saveResult(-1);
            return mResult;
        }
        // A fresh list is made on each run, because queryRecords adds nothing unless the list is
        // non-null.
        mSecurityChipRecordList = new ArrayList<>(COUNT_RECORD_DEFAULT);
        queryRecords();
        // Having no valid weaver record in the window counts as a pass.
        if (NullUtil.isNull(mSecurityChipRecordList)) {
            Log.d(TAG, "mSecurityChipRecordList is empty, detect pass");
            saveResult(0);
            return mResult;
        }
        checkRecords();
        return mResult;
    }

    private void queryRecords() {
        // Only events from QUERY_DAYS (30) days back onward are requested, with the boundary
        // passed as a formatted date-time string.
        String endTime = DateUtil.getDaysAgoStart(QUERY_DAYS, "yyyy-MM-dd HH:mm:ss");
        List<Event> eventList = ObtainEvent.getEventList(mContext, EVENT_ID_SECURITY_WEAVER, endTime);
        if (!NullUtil.isNull(eventList) && mSecurityChipRecordList != null) {
            for (Event event : eventList) {
                SecurityChipRecord record = new SecurityChipRecord(event);
                // Records whose category, error code or time could not be read are dropped here.
                if (isRecordInvalid(record)) {
                    continue;
                }
                mSecurityChipRecordList.add(record);
            }
        }
    }

    private void checkRecords() {
        saveResult(getRecordResult(mSecurityChipRecordList));
    }

    /**
     * getRecordResult
     *
     * @param list list
     * @return result
     */
    public int getRecordResult(List<SecurityChipRecord> list) {
        if (NullUtil.isNull(list)) {
            return 0;
        }
        // Sorting newest first makes each flag below mean "seen in a newer record" at every step.
        sortByTimeDesc(list);
        boolean isInitializedExist = false;
        boolean isFaultExist = false;
        for (SecurityChipRecord record : list) {
            int category = record.getCategory();
            long errorCode = record.getErrorCode();
            if (category != CATEGORY_FAULT && category != CATEGORY_INITIALIZED) {
                continue;
            }
            // A fault clears isInitializedExist, so only an initialization older than a fault can
            // pair with it.
            if (category == CATEGORY_FAULT) {
                if (!mErrorCodeStrBuilder.toString().contains(String.valueOf(errorCode))) {
                    mErrorCodeStrBuilder.append(errorCode).append(" ");
                }
                isFaultExist = true;
                isInitializedExist = false;
                continue;
            } else {
                // A no-chip code returns -1 at once, even if faults were already collected.
                if (errorCode == ERROR_CODE_NO_CHIP_05 || errorCode == ERROR_CODE_NO_CHIP_10) {
                    Log.d(TAG, "do not support detect:" + errorCode);
                    return -1;
                }
                if ((errorCode == ERROR_CODE_INIT_NORMAL
                        || errorCode == ERROR_CODE_CHIP_NXP)) {
                    if (record.getOccurrenceTime() > mLatestInitialTime) {
                        mLatestInitialTime = record.getOccurrenceTime();
                    }
                    Log.d(TAG, "getRecordResult:mLatestInitialTime= " + mLatestInitialTime);
                    // Example, newest first: init at T3, fault at T2, init at T1. T3 sets the time
                    // and the flag, the fault clears the flag, and T1 finds a fault and breaks, so
                    // the method returns 1.
                    if (isFaultExist) {
                        isInitializedExist = true;
                        break;
                    } else {
                        isInitializedExist = true;
                        continue;
                    }
                }
            }
        }
        if (isInitializedExist && isFaultExist) {
            return 1;
        }
        // With no normal initialization record there is nothing to compare against, so the result
        // is a pass.
        if (mLatestInitialTime == 0) {
            return 0;
        }
        // Example: a latest initialization at 10:00:30 means flash events are fetched from
        // 10:00:00 onward.
        if (isSecurityFlashFaultExist(mLatestInitialTime - TIME_THIRTY_SECONDS)) {
            Log.d(TAG, "isSecurityFlashFaultExist is true");
            return 1;
        } else {
            Log.d(TAG, "isSecurityFlashFaultExist is false");
            return 0;
        }
    }

    /**
     * Returns true as soon as any flash event's parameter JSON has SUBTYPE equal to
     * EXC_SECFLASH_SW; events without JSON are passed over.
     */
    private boolean isSecurityFlashFaultExist(Long time) {
        String str = DateUtil.getDateString(time);
        List<Event> eventList = ObtainEvent.getEventList(mContext, EVENT_ID_SECURITY_FLASH, str);
        if (NullUtil.isNull(eventList)) {
            return false;
        }
        for (Event event : eventList) {
            Optional<JSONObject> optionalJSONObject = event.getParamJson();
            JSONObject jsonObject = optionalJSONObject.orElse(null);
            if (jsonObject != null
                    && jsonObject.optString(JSON_KEY_SUBTYPE).equals(JSON_VALUE_SUBTYPE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getLatestInitialTime
     *
     * @return latest time
     */
    public long getLatestInitialTime() {
        return mLatestInitialTime;
    }

    private void saveResult(int result) {
        mResult = result;
        String faultId = EMPTY_STRING;
        String adviceId = EMPTY_STRING;
        // Level 3 stays for -1; case 1 lowers it to 1.
        int faultLevel = 3;
        switch (result) {
            case 1:
                faultId = "845007001";
                adviceId = "545007001";
                // Collected error codes are attached only for a fault result, and only when at
                // least one was recorded.
                if (mErrorCodeStrBuilder != null && mErrorCodeStrBuilder.length() != 0) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(
                            mModuleName, mErrorCodeStrBuilder.toString().trim());
                }
                faultLevel = 1;
                break;
            case -1:
                faultId = "845007002";
                adviceId = "545007002";
                break;
            default:
                break;
        }
        // The test-item result is recorded for every outcome; the fault/advice pair below is added
        // only when case 1 or -1 has set faultId.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName, mResult);
        if (NullUtil.isNull(faultId)) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                mModuleName, faultId, adviceId, faultLevel);
    }

    /**
     * isRecordInvalid
     *
     * @param record security record
     * @return result
     */
    public boolean isRecordInvalid(SecurityChipRecord record) {
        if (record == null) {
            return true;
        }
        // The -1 and 0 values match the defaults SecurityChipRecord keeps when a field is missing
        // or unreadable, so a record whose real error code is -1 is dropped as well.
        return record.getCategory() == -1
                || record.getErrorCode() == -1
                || record.getOccurrenceTime() == 0L;
    }

    /**
     * sortByTimeDesc
     *
     * @param list list
     */
    public void sortByTimeDesc(List<SecurityChipRecord> list) {
        if (NullUtil.isNull(list)) {
            return;
        }
        list.sort(new Comparator<SecurityChipRecord>() {
            @Override
            public int compare(SecurityChipRecord a, SecurityChipRecord b) {
                // A null entry compares as equal to anything, so it has no defined place in the
                // order.
                if (a == null || b == null) {
                    return 0;
                }
                // The arguments are swapped so that larger, newer times sort first.
                return Long.compare(b.getOccurrenceTime(), a.getOccurrenceTime());
            }
        });
    }
}

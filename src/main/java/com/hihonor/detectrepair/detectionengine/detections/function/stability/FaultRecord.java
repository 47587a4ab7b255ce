/*
 * Holds one detected stability fault: its ids, attribution, weight, suggestion and repair ids,
 * occurrence count and timestamps. initFaultRecord fills the fields from a JSON string, then binds
 * a new FaultTimesList to this record and queries it. That query writes back the timestamps and
 * any hardware attribution. For ANR-type records it also fills a map of per-app entries. Non-ANR
 * records take their count from the number of timestamps returned, while ANR records keep the
 * count they already held. setSuggestionId(List) reads the fault type and repaired flag, so set
 * both before calling it.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultRecord {
    private static final String ATTRIBUTE = "MICATTRIBUTE";
    private static final String EVENT_ID = "Eventid";
    private static final String WEIGHT = "Weight";
    private static final String PARAM = "Param";
    private static final String CORRELATION = "CorrelationID";
    private static final String TYPE = "Type";
    private static final String TAG = "FaultRecord";
    private static final int COLLECTION_INIT_SIZE = 20;
    private static final String ANR = "ANR";
    private static final String CORE_APP_ANR = "CoreAPP_ANR";
    private static final String COMMON_APP_ANR = "CommonApp_ANR";
    /**
     * Insertion-ordered and keyed by AnrFaultInfo.getKey(). FaultTimesList adds entries to this
     * same object and then stores it back, so ANR rows from repeated initFaultRecord calls pile up
     * here unless the map is replaced.
     */
    Map<String, AnrFaultInfo> mAnrFaultInfoMap = new LinkedHashMap<>(COLLECTION_INIT_SIZE);
    private String mFaultId;
    private String mAttribute;
    private List<String> mRepairIds;
    private String mSuggestionId;
    private int mEventId;
    private double mResult;
    private List<Long> mTimeStampList;
    private double mWeight;
    private int mFaultTimes;
    private boolean mIsHardwareFromDb;
    private int mFaultType;
    private boolean mIsRepairedFlag;
    private String mCompareName;
    private String mCorrelationId;
    private boolean mIsContinuity = false;
    private String mEventType;
    private boolean mIsUpload = false;

    /**
     * Count starts at 1, attribution at "0" and event type at "", so isAnr stays false until a
     * parsed Type names an ANR kind.
     */
    public FaultRecord(String faultId) {
        mTimeStampList = new ArrayList<>(COLLECTION_INIT_SIZE);
        mFaultId = faultId;
        mResult = 0;
        mFaultTimes = 1;
        mAttribute = "0";
        mIsRepairedFlag = false;
        mEventType = "";
    }

    /**
     * 功能描述
     *
     * @return int 产品线定义的故障eventId
     */
    public int getEventId() {
        return mEventId;
    }

    /**
     * 功能描述
     *
     * @param eventId 产品线定义的故障Id
     */
    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    /**
     * 功能描述:获取检测动作中发生的故障次数
     *
     * @return int
     */
    public int getCount() {
        return mFaultTimes;
    }

    /**
     * 功能描述：设置故障次数
     *
     * @param count
     *            故障次数
     */
    public void setCount(int count) {
        mFaultTimes = count;
    }

    /**
     * 功能描述:获取检测结果
     *
     * @return double
     */
    public double getResult() {
        return mResult;
    }

    /**
     * 功能描述
     *
     * @param result
     *            检测结果
     */
    public void setResult(double result) {
        mResult = result;
    }

    /**
     * 从数据库中读取到的故障信息是否为硬件故障
     *
     * @param isHardware
     *            标志为
     */
    public void setHardwareFromDb(boolean isHardware) {
        mIsHardwareFromDb = isHardware;
    }

    public boolean isHardwareFromDb() {
        return mIsHardwareFromDb;
    }

    /**
     * 功能描述：获取故障产生归因
     *
     * @return 每个item的MICATTRIBUTE属性值
     */
    public String getAttribute() {
        return mAttribute;
    }

    /**
     * 功能描述
     *
     * @param attr
     *            设置MICATTRIBUTE归因属性
     */
    public void setAttribute(String attr) {
        mAttribute = attr;
    }

    public void setFaultType(int faultType) {
        mFaultType = faultType;
    }

    public int getFaultType() {
        return mFaultType;
    }

    public void setRepairedFlag(boolean repaired) {
        mIsRepairedFlag = repaired;
    }

    public void setSuggestionId(List<String> advList) {
        // Fault type 0 ignores advList and picks one of two fixed ids by the repaired flag, so
        // setRepairedFlag must run first.
        if (mFaultType == 0) {
            if (mIsRepairedFlag) {
                mSuggestionId = "501000000";
            } else {
                mSuggestionId = "501000001";
            }
            return;
        }
        // When NullUtil judges the list null, the previous suggestion id is kept.
        if (NullUtil.isNull(advList)) {
            Log.e(TAG, "setSuggestionId : advList is null");
            return;
        }
        // With two or more entries, types 1 and 2 take index 0 and types 3 to 5 take index 1; for
        // example type 4 with ["a", "b"] gives "b". Any other type leaves the suggestion
        // unchanged.
        if (advList.size() > 1) {
            switch (mFaultType) {
                case 1:
                case 2:
                    mSuggestionId = advList.get(0);
                    break;
                case 3:
                case 4:
                case 5:
                    mSuggestionId = advList.get(1);
                    break;
                default:
                    Log.i(TAG, "nothing be cased");
                    break;
            }
        } else {
            // With a single entry, that entry is used whatever the fault type.
            mSuggestionId = advList.get(0);
        }
    }

    /**
     * 功能描述：设置数据库建议id
     *
     * @param advId
     *            对应故障结论ID
     */
    public void setSuggestionId(String advId) {
        mSuggestionId = advId;
    }

    public String getCorrelationModule() {
        return mCorrelationId;
    }

    /**
     * 功能描述
     *
     * @return double 故障权重
     */
    public double getWeight() {
        return mWeight;
    }

    /**
     * 功能描述
     *
     * @return list 对应的故障发生时间
     */
    public List<Long> getTimeList() {
        return mTimeStampList;
    }

    /**
     * 功能描述：设置mTimeList 故障发生时间
     *
     * @param timeList 故障发生时间
     */
    public void setTimeList(List<Long> timeList) {
        mTimeStampList = timeList;
    }

    /**
     * 功能描述:获取故障id
     *
     * @return String
     */
    public String getFaultId() {
        return mFaultId;
    }

    /**
     * 功能描述:设置故障id
     *
     * @param faultId 故障id
     */
    public void setFaultId(String faultId) {
        mFaultId = faultId;
    }

    /**
     * 功能描述:获取故障结论id
     *
     * @return String
     */
    public String getSuggestionId() {
        return mSuggestionId;
    }

    /**
     * 功能描述:获取修复方案Id列表
     *
     * @return List<String>
     */
    public List<String> getRepairId() {
        return mRepairIds;
    }

    public void setRepairId(List<String> repairIds) {
        this.mRepairIds = repairIds;
    }

    public void initFaultRecord(String userDefinedData, Context context) {
        // Empty data or a failed parse returns early, leaving timestamps and count as they were.
        if (TextUtils.isEmpty(userDefinedData)) {
            Log.e(TAG, "userDefined is empty or null!");
            return;
        }

        if (!parseUserDefined(userDefinedData)) {
            Log.e(TAG, "parseUserDefined fail!");
            return;
        }
        // The record is bound before the query so the query can mark hardware attribution and fill
        // the ANR map on this record.
        FaultTimesList faultTimesObj = new FaultTimesList(context);
        faultTimesObj.setFaultRecord(this);
        // 获取稳定性相同异常的时间列表，用于判断原则规则
        mTimeStampList = faultTimesObj.getFaultTimesList(mEventId, mCompareName);
        // ANR rows go into per-app map entries, not the returned list, so an ANR count is left
        // alone. For others, for example three matching rows set the count to 3, and a failed
        // query, which returns an empty list, sets it to 0.
        if (mTimeStampList != null && !isAnr()) {
            mFaultTimes = mTimeStampList.size();
        }
    }

    /**
     * Every key is optional, and a missing key keeps the field's previous value. A wrong-typed
     * value, such as a non-numeric Eventid, throws JSONException and returns false, but fields
     * assigned before that key keep their new values.
     */
    private boolean parseUserDefined(String userDefinedData) {
        try {
            JSONObject defined = new JSONObject(userDefinedData);
            if (defined.has(EVENT_ID)) {
                mEventId = defined.getInt(EVENT_ID);
            }
            if (defined.has(ATTRIBUTE)) {
                mAttribute = defined.getString(ATTRIBUTE);
            }
            if (defined.has(WEIGHT)) {
                mWeight = defined.getDouble(WEIGHT);
            }
            if (defined.has(PARAM)) {
                mCompareName = defined.getString(PARAM);
            }
            if (defined.has(CORRELATION)) {
                mCorrelationId = defined.getString(CORRELATION);
            }
            if (defined.has(TYPE)) {
                mEventType = defined.getString(TYPE);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "json error.");
            return false;
        }
        return true;
    }

    public boolean isContinuity() {
        return mIsContinuity;
    }

    public void setContinuity(boolean continuity) {
        mIsContinuity = continuity;
    }

    public String getEventType() {
        return mEventType;
    }

    /**
     * The comparison ignores case, so "anr" and "coreapp_anr" both count. isCoreApplication in
     * FaultTimesList compares the same names with case.
     */
    public boolean isAnr() {
        if (NullUtil.isNull(mEventType)) {
            return false;
        }
        return (mEventType.equalsIgnoreCase(ANR) || mEventType.equalsIgnoreCase(CORE_APP_ANR) ||
                mEventType.equalsIgnoreCase(COMMON_APP_ANR));
    }

    public boolean isUpload() {
        return mIsUpload;
    }

    public void setUpload(boolean uploadFlag) {
        this.mIsUpload = uploadFlag;
    }

    public Map<String, AnrFaultInfo> getAnrFaultRecordMap() {
        return mAnrFaultInfoMap;
    }

    public void setAnrFaultInfoMap(Map<String, AnrFaultInfo> anrFaultInfoMap) {
        this.mAnrFaultInfoMap = anrFaultInfoMap;
    }

    /**
     * Returns a fresh instance tagged with the current fault id; it is not put into the map.
     */
    public AnrFaultInfo getAnrFaultInfoInstance() {
        return new AnrFaultInfo(mFaultId);
    }

    /**
     * One app's ANR occurrences for this fault, grouped by package, version and foreground value.
     */
    static class AnrFaultInfo {
        private List<Long> mAnrTimeStampList;
        private String mFrontBg;
        private String mVersionName;
        private String mPackageName;
        private String mFaultIdOfAnr;
        private String mReason;

        AnrFaultInfo(String faultIdOfAnr) {
            // FaultTimesList swaps this list for its own one-element list when the entry is first
            // inserted.
            mAnrTimeStampList = new ArrayList<>(FaultRecord.COLLECTION_INIT_SIZE);
            mFaultIdOfAnr = faultIdOfAnr;
        }

        public String getmFaultIdOfAnr() {
            return mFaultIdOfAnr;
        }

        public String getReason() {
            return mReason;
        }

        public void setReason(String reason) {
            mReason = reason;
        }

        public void setPackageName(String mPackageName) {
            this.mPackageName = mPackageName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getVersionName() {
            return mVersionName;
        }

        public void setVersionName(String versionName) {
            this.mVersionName = versionName;
        }

        public String getFrontBgApp() {
            return mFrontBg;
        }

        public void setFrontBgApp(String frontBgApp) {
            this.mFrontBg = frontBgApp;
        }

        public List<Long> getTimeList() {
            return mAnrTimeStampList;
        }

        public void setTimeList(List<Long> timeList) {
            mAnrTimeStampList = timeList;
        }

        public void addTime(long time) {
            mAnrTimeStampList.add(time);
        }

        public boolean isEffectiveApp() {
            // All three fields must pass NullUtil's null check; FaultTimesList uses this to decide
            // whether an ANR row counts.
            return !NullUtil.isNull(mPackageName) && !NullUtil.isNull(mVersionName)
                    && !NullUtil.isNull(mFrontBg);
        }

        public boolean isHaveFrontBg() {
            return !NullUtil.isNull(mFrontBg);
        }

        public String getKey() {
            // Joins fault id, package, version and foreground value with "-", for example
            // "F1-pkg-2.0-1". A null field appears as "null", and rows with equal keys share one
            // map entry.
            StringBuffer keyBuffer = new StringBuffer(COLLECTION_INIT_SIZE);
            keyBuffer.append(mFaultIdOfAnr).append("-").append(mPackageName)
                    .append("-").append(mVersionName).append("-").append(mFrontBg);
            return keyBuffer.toString();
        }
    }
}

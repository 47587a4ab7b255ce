/*
 * Mutable holder for one application crash: its name, version, package and occurrence count, plus
 * integer fault and advice ids. toString prints every field in one labelled line.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

/**
 * Holds information about an application crash.
 */

public class AppCrashBean {
    /**
     * Pieces used by toString; the label text and quote placement are part of the printed format.
     */
    private static final char SINGLE_QUOTE = '\'';
    private static final char CURLY_BRACE = '}';
    private static final String APP_CRASH_UTIL = "AppCrashUtil{";
    private static final String APP_NAME = "appName='";
    private static final String APP_VERSION = ", appVersion='";
    private static final String OCCURRED_TIMES = ", occurredTimes=";
    private static final String FAULT_ID = ", faultId='";
    private static final String ADVICE_ID = ", adviceId='";
    private static final String PACKAGENAME = ", packageName='";
    private String mAppName;
    private String mAppVersion;
    /**
     * Stays 0 until setOccurredTimes is called.
     */
    private int mOccurredTimes;
    private int mFaultId;
    private int mAdviceId;
    private String mPackageName;

    /**
     * Only the two ids are set here; name, version and package stay null until their setters are
     * called.
     */
    public AppCrashBean(int faultId, int adviceId) {
        mFaultId = faultId;
        mAdviceId = adviceId;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public int getOccurredTimes() {
        return mOccurredTimes;
    }

    public void setOccurredTimes(int occurredTimes) {
        mOccurredTimes = occurredTimes;
    }

    public int getFaultId() {
        return mFaultId;
    }

    public void setFaultId(int faultId) {
        mFaultId = faultId;
    }

    public int getAdviceId() {
        return mAdviceId;
    }

    public void setAdviceId(int adviceId) {
        mAdviceId = adviceId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Fields that were never set print as "null"; for example, fault id 12 appears as ",
     * faultId='12'".
     */
    @Override
    public String toString() {
        return APP_CRASH_UTIL
                + APP_NAME + mAppName + SINGLE_QUOTE
                + APP_VERSION + mAppVersion + SINGLE_QUOTE
                + OCCURRED_TIMES + mOccurredTimes
                + FAULT_ID + mFaultId + SINGLE_QUOTE
                + ADVICE_ID + mAdviceId
                + PACKAGENAME + mPackageName + SINGLE_QUOTE
                + CURLY_BRACE;
    }
}

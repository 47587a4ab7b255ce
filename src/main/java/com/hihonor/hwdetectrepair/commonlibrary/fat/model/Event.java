/*
 * Abstract base for events, each with an id, name, value, user-defined text, detect mode, an
 * observable flag and a tri-state EventStatus result. Subclasses implement check to update the
 * result and reset to restore it. mResult is protected so they can write it directly.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

public abstract class Event {
    private static final String INFO_ID = "mID=";
    private static final String INFO_NAME = ",mName=";
    private static final String INFO_VALUE = ",mValue=";
    private static final String INFO_OBSERVABLE = ",mObservable=";
    private static final String INFO_RESULT = ",result=";

    protected boolean mIsObservable;
    protected EventStatus mResult;
    private String mName;
    private String mId;
    private String mValue;
    private String mUserDefined;
    private String mDetectMode;

    /**
     * New events are observable with an UNKNOWN result; subclasses such as BasicEvent may replace
     * that starting value.
     */
    public Event() {
        mIsObservable = true;
        mResult = EventStatus.UNKNOWN;
    }

    public String getDetectMode() {
        return mDetectMode;
    }

    public void setDetectMode(String detectMode) {
        this.mDetectMode = detectMode;
    }

    public abstract void check();

    public abstract void reset();

    /**
     * Only the id, name, value, observable flag and result are printed; user-defined text and
     * detect mode are left out.
     */
    @Override
    public String toString() {
        return INFO_ID + mId + INFO_NAME + mName + INFO_VALUE + mValue + INFO_OBSERVABLE
                + mIsObservable + INFO_RESULT
                + mResult;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isObservable() {
        return mIsObservable;
    }

    public void setObservable(boolean observable) {
        this.mIsObservable = observable;
    }

    public EventStatus getResult() {
        return mResult;
    }

    public void setResult(EventStatus result) {
        this.mResult = result;
    }

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String userDefined) {
        this.mUserDefined = userDefined;
    }

    /**
     * Sets five fields in one call and returns this for chaining. The id is trimmed, so " E1 " is
     * stored as "E1", and a null id stays null.
     */
    public Event fillEventInfo(String value, String id, String name, String userDefined,
                               String detectMode) {
        setValue(value);
        setId(id == null ? null : id.trim());
        setName(name);
        setUserDefined(userDefined);
        setDetectMode(detectMode);
        return this;
    }
}

/*
 * Abstract base for fault-tree nodes that stores id, value, name, user-defined text, detect mode,
 * an observable flag and the node's EventStatus. fillEventInfo sets five of these in one chained
 * call, and subclasses supply check and reset.
 */
package com.hihonor.faulttreeengine.model;

/**
 * Event的实体类，对应的是<booleanExpressions>，<basicEvent>等元素
 *
 */
public abstract class Event {
    private static final String INFO_ID = "mID=";
    private static final String INFO_NAME = ",mName=";
    private static final String INFO_VALUE = ",mValue=";
    private static final String INFO_OBSERVABLE = ",mObservable=";
    private static final String INFO_RESULT = ",result=";

    /**
     * Protected so that subclasses can set the flag and the result directly; the constructor
     * starts them as observable and UNKNOWN.
     */
    protected boolean mIsObservable;
    protected EventStatus mResult;
    // event在xml中id字段的内容
    private String mId;
    // event在xml中value字段的内容
    private String mValue;
    private String mName;
    private String mUserDefined;
    private String mDetectMode;

    public Event() {
        mIsObservable = true;
        mResult = EventStatus.UNKNOWN;
    }

    public String getDetectMode() {
        return mDetectMode;
    }

    public void setDetectMode(String mDetectMode) {
        this.mDetectMode = mDetectMode;
    }

    @Override
    public String toString() {
        // Produces text such as mID=a,mName=b,mValue=c,mObservable=true,result=UNKNOWN; null
        // fields print as null.
        String id = INFO_ID + mId;
        String name = INFO_NAME + mName;
        String value = INFO_VALUE + mValue;
        String observable = INFO_OBSERVABLE + mIsObservable;
        String result = INFO_RESULT + mResult;
        return id + name + value + observable + result;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public boolean isObservable() {
        return mIsObservable;
    }

    public void setObservable(boolean observable) {
        mIsObservable = observable;
    }

    public EventStatus getResult() {
        return mResult;
    }

    public void setResult(EventStatus result) {
        mResult = result;
    }

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String mUserDefined) {
        this.mUserDefined = mUserDefined;
    }

    /**
     * 为当前Event设置以下属性:
     * value, id, name, detectmode, userDefined
     *
     * @param value       节点的value值
     * @param id          节点id
     * @param name        节点的name
     * @param detectMode  节点的detectmode字段，有手动，自动，数据库三种类型
     * @param userDefined 节点的自定义字段值，现在只支持str1
     * @return 设置完属性后的事件节点
     */
    public Event fillEventInfo(String value, String id, String name, String userDefined, String detectMode) {
        // event在xml中value字段的内容
        setValue(value);
        // event在xml中id字段的内容
        setId(id == null ? null : id.trim());
        // Parameters come in the order value, id, name, userDefined, detectMode, which differs
        // from the Javadoc listing, so callers must pass the user-defined text before the detect
        // mode. The id is trimmed, a null id stays null, and the name is stored as given.
        setName(name);
        setUserDefined(userDefined);
        setDetectMode(detectMode);
        // Returning this lets a new subclass instance be created and filled in one expression.
        return this;
    }

    public abstract void check();

    public abstract void reset();
}

/*
 * A serializable command record that names a detection by name, type and module, optionally with
 * fault ids, a fault type, a handle type and a user-defined string. Every field is a String or a
 * String array, so instances serialize without custom code.
 */
package com.hihonor.faulttreeengine.model;

import java.io.Serializable;

/**
 * DetectionCommand
 *
 */
public class DetectionCommand implements Serializable {
    private String mName;
    private String mType;
    private String mModule;
    private String[] mFaultIds;
    private String mFaultType;
    private String mHandleType;
    private String mUserDefined;

    /**
     * Sets every field to null explicitly, which is the same as Java's default for reference
     * fields.
     */
    public DetectionCommand() {
        mFaultIds = null;
        mName = null;
        mType = null;
        mModule = null;
        mFaultType = null;
        mHandleType = null;
        mUserDefined = null;
    }

    /**
     * Fields not passed in, including mFaultIds, stay null.
     */
    public DetectionCommand(String name, String type, String module) {
        mName = name;
        mType = type;
        mModule = module;
    }

    public DetectionCommand(String name, String type, String module, String[] faultIds) {
        mName = name;
        mType = type;
        mModule = module;
        mFaultIds = faultIds;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getModule() {
        return mModule;
    }

    public void setModule(String mModule) {
        this.mModule = mModule;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    /**
     * Returns the stored array itself, so a caller's writes into it change this command.
     */
    public String[] getFaultId() {
        return mFaultIds;
    }

    /**
     * Keeps the caller's array rather than a copy.
     */
    public void setFaultId(String[] mFaultIds) {
        this.mFaultIds = mFaultIds;
    }

    public String getFaultType() {
        return mFaultType;
    }

    public void setFaultType(String mFaultType) {
        this.mFaultType = mFaultType;
    }

    public String getHandleType() {
        return mHandleType;
    }

    public void setHandleType(String mHandleType) {
        this.mHandleType = mHandleType;
    }

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String mUserDefined) {
        this.mUserDefined = mUserDefined;
    }
}

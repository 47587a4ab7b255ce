package com.hihonor.hwdetectrepair.commonlibrary.fat;

import java.io.Serializable;

/**
 * Description the result of command
 */
public class DetectionCommand implements Serializable {
    private String mName = null;
    private String mType = null;
    /**
     * Holds null unless a fault id array was passed in or set.
     */
    private String[] mFaultIds = null;
    private String mModule = null;
    /**
     * Fault type, handle type and user-defined text are set only through setters and stay null
     * otherwise.
     */
    private String mFaultType = null;
    private String mHandleType = null;
    private String mUserDefined = null;

    /**
     * Constructor
     *
     * @param name    name
     * @param type    type
     * @param module  module
     * @param faultId faultId
     */
    public DetectionCommand(String name, String type, String module, String[] faultId) {
        this.mName = name;
        this.mType = type;
        this.mModule = module;
        // The array is stored by reference, so later changes the caller makes to it show through
        // getFaultId.
        this.mFaultIds = faultId;
    }

    /**
     * Constructor
     */
    public DetectionCommand() {
        // All fields start null; the four-argument constructor is the single place that assigns
        // them.
        this(null, null, null);
    }

    /**
     * Constructor
     *
     * @param name   name
     * @param type   type
     * @param module module
     */
    public DetectionCommand(String name, String type, String module) {
        this(name, type, module, null);
    }

    /**
     * get mName
     *
     * @return mName
     */
    public String getName() {
        return mName;
    }

    /**
     * set mName
     *
     * @param name name
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * get mModule
     *
     * @return mModule
     */
    public String getModule() {
        return mModule;
    }

    /**
     * set mModule
     *
     * @param module module
     */
    public void setModule(String module) {
        this.mModule = module;
    }

    /**
     * get mType
     *
     * @return mType
     */
    public String getType() {
        return mType;
    }

    /**
     * set mType
     *
     * @param type type
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * get mFaultIds
     *
     * @return mFaultIds
     */
    public String[] getFaultId() {
        // Returns the stored array itself, not a copy, and may return null.
        return mFaultIds;
    }

    /**
     * set mFaultIds
     *
     * @param faultId faultId
     */
    public void setFaultId(String[] faultId) {
        this.mFaultIds = faultId;
    }

    /**
     * get mFaultType
     *
     * @return mFaultType
     */
    public String getFaultType() {
        return mFaultType;
    }

    /**
     * set mFaultType
     *
     * @param faultType faultType
     */
    public void setFaultType(String faultType) {
        this.mFaultType = faultType;
    }

    /**
     * get mHandleType
     *
     * @return mHandleType
     */
    public String getHandleType() {
        return mHandleType;
    }

    /**
     * set mHandleType
     *
     * @param handleType handleType
     */
    public void setHandleType(String handleType) {
        this.mHandleType = handleType;
    }

    /**
     * get mUserDefined
     *
     * @return mUserDefined
     */
    public String getUserDefined() {
        return mUserDefined;
    }

    /**
     * set UserDefined
     *
     * @param userDefined userDefined
     */
    public void setUserDefined(String userDefined) {
        this.mUserDefined = userDefined;
    }
}

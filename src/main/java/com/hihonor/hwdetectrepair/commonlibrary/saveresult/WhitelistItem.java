package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;

import java.io.Serializable;

/**
 * Whitelist item.
 *
 */
public class WhitelistItem extends DetectionResult implements Serializable {
    /**
     * Serializable: changing these field names or types affects objects that were serialized
     * earlier.
     */
    protected String mHandleType;

    protected String mHandleAction;

    protected String mClickMore;

    public WhitelistItem() {
        // Every field starts as null; the fault id lives in the inherited mFaultDescriptionId.
        this(null, null, null, null);
    }

    /**
     * Invokes the WhitelistItem construction method.
     *
     * @param faultId Fault ID
     * @param handleType Handling type
     * @param handleAction Handling action
     * @param clickMore Click more operation
     */
    public WhitelistItem(String faultId, String handleType, String handleAction, String clickMore) {
        mFaultDescriptionId = faultId;
        mHandleType = handleType;
        mHandleAction = handleAction;
        mClickMore = clickMore;
    }

    /**
     * Obtains the ID for fault detection.
     *
     * @return String fault ID
     */
    public String getId() {
        // getId and setId read and write the inherited fault description id, the same field that
        // subclasses print as faultId.
        return mFaultDescriptionId;
    }

    /**
     * Sets the ID for fault detection.
     *
     * @param id Fault ID
     */
    public void setId(String id) {
        this.mFaultDescriptionId = id;
    }

    /**
     * Obtains the handling type.
     *
     * @return String
     */
    public String getHandleType() {
        return mHandleType;
    }

    /**
     * Sets the handling type.
     *
     * @param handleType Handling method
     */
    public void setHandleType(String handleType) {
        this.mHandleType = handleType;
    }

    /**
     * Obtains the handling action.
     *
     * @return String
     */
    public String getHandleAction() {
        return mHandleAction;
    }

    /**
     * Sets the handling action.
     *
     * @param handleAction Handling action
     */
    public void setHandleAction(String handleAction) {
        this.mHandleAction = handleAction;
    }

    /**
     * Get more.
     *
     * @return String
     */
    public String getClickMore() {
        return mClickMore;
    }

    /**
     * Sets more.
     *
     * @param clickMore More
     */
    public void setClickMore(String clickMore) {
        this.mClickMore = clickMore;
    }
}

package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Corresponds to a Fault tree node in XML file.
 *
 */
public class FaultTree implements Serializable {
    /**
     * Attribute names read from the fault tree element; they must match the XML.
     */
    private static final String ID_KEY = "id";
    private static final String VERSION_KEY = "version";
    private static final String TYPE_KEY = "type";
    private String mType;
    private String mVersion;
    private String mId;
    private IntermediateEvent mIntermediateEvent;
    /**
     * Starts false for every new tree and changes only through setResult.
     */
    private boolean mIsResult = false;

    /**
     * Fault tree constructor
     *
     * @param faultTreeEle fault tree element, may be null
     */
    public FaultTree(Element faultTreeEle) {
        // With a null element all three fields stay null. An element without an attribute yields
        // the empty string from getAttribute, not null.
        String id = null;
        String version = null;
        String type = null;
        if (faultTreeEle != null) {
            id = faultTreeEle.getAttribute(ID_KEY);
            version = faultTreeEle.getAttribute(VERSION_KEY);
            type = faultTreeEle.getAttribute(TYPE_KEY);
        }
        this.mId = id;
        this.mVersion = version;
        this.mType = type;
    }

    /**
     * Builds a tree with null id, version and type, to be filled through the setters.
     */
    public FaultTree() {
        this(null);
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * Check the leaf node. When an event is a leaf event, the corresponding result is determined before calling.
     */
    public void check() {
        // Throws NullPointerException if no root intermediate event has been set.
        mIntermediateEvent.check();
    }

    /**
     * Reset the attribute value of {@link Event} recursively from the root node.
     */
    public void reset() {
        // Also needs the root event set first. Call it before a new check so results from an
        // earlier run do not carry over.
        mIntermediateEvent.reset();
    }

    /**
     * Get the fault tree Id.
     *
     * @return Fault tree id.
     */
    public String getId() {
        return mId;
    }

    /**
     * Set the fault tree id.
     */
    public void setId(String id) {
        this.mId = id;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public IntermediateEvent getIntermediateEvent() {
        return mIntermediateEvent;
    }

    public void setIntermediateEvent(IntermediateEvent intermediateEvent) {
        this.mIntermediateEvent = intermediateEvent;
    }

    public boolean isResult() {
        return mIsResult;
    }

    public void setResult(boolean isResult) {
        this.mIsResult = isResult;
    }
}

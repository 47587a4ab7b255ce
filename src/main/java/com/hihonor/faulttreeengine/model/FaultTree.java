/*
 * Root of a parsed fault tree that keeps the tree's id, version and type, the top
 * IntermediateEvent and a result flag. check and reset go straight to that intermediate event, so
 * setIntermediateEvent must run before either is called.
 */
package com.hihonor.faulttreeengine.model;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * fault-tree元素的实体类
 *
 */
public class FaultTree implements Serializable {
    private static final String ID_KEY = "id";
    private static final String VERSION_KEY = "version";
    private static final String TYPE_KEY = "type";

    private IntermediateEvent mIntermediateEvent;
    private String mId;
    private String mVersion;
    private String mType;
    /**
     * Starts false and changes only through setResult.
     */
    private boolean mIsResult = false;

    public FaultTree() {

    }

    /**
     * A null element leaves id, version and type all null; otherwise each is read from the element
     * attribute of the same name.
     */
    public FaultTree(Element element) {
        String id = null;
        String version = null;
        String type = null;
        if (element != null) {
            id = element.getAttribute(ID_KEY);
            version = element.getAttribute(VERSION_KEY);
            type = element.getAttribute(TYPE_KEY);
        }
        mId = id;
        mVersion = version;
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * FaultTree中的check方法，只对mIntermediateEvent元素检查
     */
    public void check() {
        mIntermediateEvent.check();
    }

    public void reset() {
        mIntermediateEvent.reset();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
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
        mIntermediateEvent = intermediateEvent;
    }

    public boolean isResult() {
        return mIsResult;
    }

    public void setResult(boolean result) {
        mIsResult = result;
    }
}

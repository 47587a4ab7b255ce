/*
 * Plain serializable bean with no checks: every field starts null, and the setters store values
 * exactly as given.
 */
package com.hihonor.faulttreeengine.model;

import java.io.Serializable;

/**
 * A node file read by a node rule: the id of the param that takes its content, the file path and
 * the value type.
 */
public class NodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mParam;

    private String mPath;

    /**
     * The type stays plain text; nothing here parses or validates it.
     */
    private String mType;

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}

/*
 * Carries three plain strings set through setters with no checks; all three are null in a new
 * object. The fixed serialVersionUID keeps serialized objects readable as long as the fields stay
 * the same.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.io.Serializable;

/**
 * Where a rule reads its value: the node path, the parameter and the value type.
 */
public class NodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mPath;

    private String mParam;

    private String mType;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}

/*
 * A serializable pair of an id and a name for a fault tree node, set through setters and null
 * until set. No equality is defined, so two nodes match only when they are the same object.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items;

import java.io.Serializable;

/**
 * A fault tree node of a detection result: its id and name.
 */
public class FaultTreeNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;

    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}

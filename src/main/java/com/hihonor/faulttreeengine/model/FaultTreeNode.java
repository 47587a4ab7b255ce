package com.hihonor.faulttreeengine.model;

import java.io.Serializable;

/**
 * An event of a fault tree found as a root cause: its id, name and user-defined data.
 */
public class FaultTreeNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;

    private String mName;

    private String mUserDefined;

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

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String userDefined) {
        mUserDefined = userDefined;
    }
}

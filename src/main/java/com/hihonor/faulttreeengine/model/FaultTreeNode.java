/*
 * Adds only the event's user-defined text to the shared library node, so these nodes can go
 * anywhere the library type is expected.
 */
package com.hihonor.faulttreeengine.model;

/**
 * An event of a fault tree found as a root cause: the result's fault tree node (id and name) with
 * the event's user-defined data.
 */
public class FaultTreeNode extends com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeNode {
    private static final long serialVersionUID = 1L;

    private String mUserDefined;

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String userDefined) {
        mUserDefined = userDefined;
    }
}

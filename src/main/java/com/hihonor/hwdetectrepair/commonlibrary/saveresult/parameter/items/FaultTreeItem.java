/*
 * Holds a fault tree's id and its result as two strings; both stay null until set, and
 * FaultTreeDetails.toString reads them.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items;

/**
 * FaultTreeItem bean
 */

public class FaultTreeItem {
    private String mTreeId;

    private String mResult;

    public String getTreeId() {
        return mTreeId;
    }

    public void setTreeId(String treeId) {
        mTreeId = treeId;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }
}

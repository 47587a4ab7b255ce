/*
 * Pairs one FaultTreeItem with a list of FaultTreeNode entries and renders both into a single
 * string in toString. The item supplies the tree id and result, and each node contributes its id
 * and name.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items;

import java.util.List;

/**
 * FaultTreeDetails bean
 */

public class FaultTreeDetails {
    private static final int STRING_BUFFER_SIZE = 10;

    private static final String FAULT_TREE_DETAILS_TAG = "FaultTreeDetails{";
    private static final String FAULT_TREE_NODE_LIST_TAG = ", faultTreeNodeList";
    private static final String FAULT_TREE_ITEM_TAG = "faultTreeItem=";
    private static final String WITH_TAG = "&";
    private static final char BRACKETS_TAG = '}';
    private static final String STRING_ID = "id:";
    private static final String STRING_NAME = "& name:";
    private static final String STRING_SIGN = ",";
    private FaultTreeItem mFaultTreeItem;
    private List<FaultTreeNode> mFaultTreeNodeList;

    public FaultTreeItem getFaultTreeItem() {
        return mFaultTreeItem;
    }

    public void setFaultTreeItem(FaultTreeItem faultTreeItem) {
        mFaultTreeItem = faultTreeItem;
    }

    public List<FaultTreeNode> getFaultTreeNodeList() {
        return mFaultTreeNodeList;
    }

    public void setFaultTreeNodeList(List<FaultTreeNode> faultTreeNodeList) {
        mFaultTreeNodeList = faultTreeNodeList;
    }

    @Override
    public String toString() {
        // Starts at capacity 10 and grows as node entries are appended.
        StringBuffer faultTreeNodeList = new StringBuffer(STRING_BUFFER_SIZE);
        // A null node list leaves the node section empty instead of failing, and an empty list
        // does the same.
        if (mFaultTreeNodeList != null) {
            int size = mFaultTreeNodeList.size();
            for (int i = 0; i < size; i++) {
                // Each node adds "id:<id>& name:<name>,", so a non-empty section always ends with
                // a comma; nodes (1, "a") and (2, "b") give "id:1& name:a,id:2& name:b,".
                faultTreeNodeList.append(STRING_ID)
                        .append(mFaultTreeNodeList.get(i).getId())
                        .append(STRING_NAME)
                        .append(mFaultTreeNodeList.get(i).getName())
                        .append(STRING_SIGN);
            }
        }
        // Unlike the node list, mFaultTreeItem is not null-checked, so setFaultTreeItem must be
        // called before toString. With tree id "T1", result "ok" and no nodes, the output is
        // "FaultTreeDetails{faultTreeItem=T1&ok, faultTreeNodeList}".
        return FAULT_TREE_DETAILS_TAG
                + FAULT_TREE_ITEM_TAG
                + mFaultTreeItem.getTreeId()
                + WITH_TAG
                + mFaultTreeItem.getResult()
                + FAULT_TREE_NODE_LIST_TAG
                + faultTreeNodeList.toString()
                + BRACKETS_TAG;
    }
}

/*
 * Holds the outcome for one fault tree: its id, whether a fault was found, and a list of root
 * causes. Each root cause pairs a tree node with a fault id, suggestion ids and repair ids.
 * getTreeNodes derives a node list from the root causes, which is separate from the node list
 * stored through setFaultTreeNodeList. The class is Serializable so that whole results can be
 * serialized together with their nested root causes.
 */
package com.hihonor.faulttreeengine;

import com.hihonor.faulttreeengine.model.FaultTreeNode;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FaultTreeResult
 *
 */
public class FaultTreeResult implements Serializable {
    private static final String WITH_TAG = "&";
    private static final String STRING_ID = "id:";
    private static final String STRING_NAME = "& name:";
    private static final String FAULT_TREE_DETAILS_TAG = "FaultTreeDetails{";
    private static final String FAULT_TREE_ITEM_TAG = "faultTreeItem=";
    private static final String FAULT_TREE_NODE_LIST_TAG = ", faultTreeNodeList";
    private static final char BRACKETS_TAG = '}';
    private static final String STRING_SIGN = ",";
    private String mTreeId;
    private boolean mIsFault;
    /**
     * Starts empty so addRootCauseResult works without a prior set call.
     */
    private List<RootCauseResult> mRootCauseResultList = new ArrayList<>();
    private List<FaultTreeNode> faultTreeNodeList;

    public FaultTreeResult(String treeId) {
        this.mTreeId = treeId;
    }

    public String getTreeId() {
        return mTreeId;
    }

    public void setTreeId(String treeId) {
        this.mTreeId = treeId;
    }

    public boolean isFault() {
        return mIsFault;
    }

    public void setIsFault(boolean isFault) {
        this.mIsFault = isFault;
    }

    public List<RootCauseResult> getRootCauseResultList() {
        return mRootCauseResultList;
    }

    /**
     * Stores the reference given, so later adds write into the caller's list.
     */
    public void setRootCauseResultList(List<RootCauseResult> rootCauseResultList) {
        this.mRootCauseResultList = rootCauseResultList;
    }

    public void addRootCauseResult(RootCauseResult rootCauseResult) {
        this.mRootCauseResultList.add(rootCauseResult);
    }

    /**
     * Builds a fresh list on each call, with one node per root cause in order, including null
     * nodes. Returns an empty list when there are no root causes.
     */
    public List<FaultTreeNode> getTreeNodes() {
        if (NullUtil.isNull(this.mRootCauseResultList)) {
            return Collections.emptyList();
        }
        List<FaultTreeNode> treeNodeList = new ArrayList<>();
        for (RootCauseResult rootCauseResult : this.mRootCauseResultList) {
            treeNodeList.add(rootCauseResult.getFaultTreeNode());
        }
        return treeNodeList;
    }

    /**
     * Independent of the root-cause list and null until set.
     */
    public List<FaultTreeNode> getFaultTreeNodeList() {
        return faultTreeNodeList;
    }

    public void setFaultTreeNodeList(List<FaultTreeNode> faultTreeNodeList) {
        this.faultTreeNodeList = faultTreeNodeList;
    }

    /**
     * RootCauseResult
     *
     */
    public static class RootCauseResult implements Serializable {
        private String mFaultId = "";
        private List<String> mSuggestionIds = new ArrayList<>();
        private List<String> mRepairIds = new ArrayList<>();
        private FaultTreeNode mFaultTreeNode;

        public RootCauseResult(FaultTreeNode faultTreeNode) {
            this.mFaultTreeNode = faultTreeNode;
        }

        public FaultTreeNode getFaultTreeNode() {
            return mFaultTreeNode;
        }

        public void setFaultTreeNode(FaultTreeNode mFaultTreeNode) {
            this.mFaultTreeNode = mFaultTreeNode;
        }

        public String getFaultId() {
            return mFaultId;
        }

        public void setFaultId(String faultId) {
            this.mFaultId = faultId;
        }

        public List<String> getSuggestionIds() {
            return mSuggestionIds;
        }

        public void setSuggestionIds(List<String> suggestionIds) {
            this.mSuggestionIds = suggestionIds;
        }

        public List<String> getRepairIds() {
            return mRepairIds;
        }

        public void setRepairIds(List<String> repairIds) {
            this.mRepairIds = repairIds;
        }
    }
}

/*
 * Turns a list of fault-tree results into a faultTrees element. Each result becomes a
 * faultTreeDetails child holding one item element, with the tree id and fault flag, followed by
 * one node element for each root cause, with that cause's id and name. DetectItemResultNode
 * creates this only for a list that NullUtil accepts.
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult.node;

import com.hihonor.diagnosis.pluginsdk.XmlNode;
import com.hihonor.faulttreeengine.FaultTreeResult;

import java.util.List;

/**
 * This is the node that contain the FaultTrees result
 *
 */
public class FaultTreesNode extends XmlNode {
    private static final String TAG = "FaultTreesNode";

    private static final String ROOT_TAG = "faultTrees";

    private static final String TAG_FAULT_TREE_DETAILS = "faultTreeDetails";

    private static final String TAG_TREE_ITEM = "item";

    private static final String TAG_NODE = "node";

    private static final String ATTRIBUTE_NAME = "name";

    private static final String ATTRIBUTE_ID = "id";

    private static final String ATTRIBUTE_RESULT = "result";

    private static final String ATTRIBUTE_TREE_ID = "treeId";

    private List<FaultTreeResult> mFaultTreeResults;

    /**
     * constructor of faulttress result node
     *
     * @param faultTreeResults the node's result list
     */
    public FaultTreesNode(List<FaultTreeResult> faultTreeResults) {
        super(ROOT_TAG);
        mFaultTreeResults = faultTreeResults;
    }

    /**
     * The list is iterated directly, so it must not be null. For example, a faulty tree with two
     * root causes gives a faultTreeDetails containing an item with result "true" and two node
     * elements.
     */
    @Override
    public void adapt() {
        for (FaultTreeResult it : mFaultTreeResults) {
            XmlNode faultTreeNode = new XmlNode(TAG_FAULT_TREE_DETAILS);
            XmlNode itemNode = new XmlNode(TAG_TREE_ITEM);
            itemNode.addAttribute(ATTRIBUTE_TREE_ID, it.getTreeId());
            itemNode.addAttribute(ATTRIBUTE_RESULT, String.valueOf(it.isFault()));
            faultTreeNode.addChild(itemNode);
            List<FaultTreeResult.RootCauseResult> rootCauseResultList =
                    it.getRootCauseResultList();
            // A tree with no root-cause list gets only its item element.
            if (rootCauseResultList != null) {
                for (FaultTreeResult.RootCauseResult causeResult : rootCauseResultList) {
                    XmlNode xmlNode = new XmlNode(TAG_NODE);
                    xmlNode.addAttribute(ATTRIBUTE_ID, causeResult.getFaultTreeNode().getId());
                    xmlNode.addAttribute(ATTRIBUTE_NAME, causeResult.getFaultTreeNode().getName());
                    faultTreeNode.addChild(xmlNode);
                }
            }
            addChild(faultTreeNode);
        }
    }
}

/*
 * Turns one DetectionResult into a testItem element. Its adapt() sets the extra string, total and
 * fail counts and task name as attributes. It then appends child nodes for fault-tree details,
 * repair advice and any chart data the result supplies. DetectionResultNode creates one of these
 * for each non-null result.
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult.node;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.IxmlNodeData;
import com.hihonor.diagnosis.pluginsdk.XmlNode;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.List;

/**
 * This is the node of the item that contains the detection result
 *
 */
public class DetectItemResultNode extends XmlNode {

    private static final String TAG = "DetectItemResultNode";

    private static final String ROOT_TAG = "testItem";

    private static final String ATTRIBUTE_EXTRA = "extraString";

    private static final String ATTRIBUTE_TOTAL_TIMES = "totalTimes";

    private static final String ATTRIBUTE_FAIL_TIMES = "failTimes";

    private static final String ATTRIBUTE_ITEM_KEY_NAME = "itemKeyName";

    private DetectionResult mDetectionResult;

    /**
     * constructor of result node
     *
     * @param result the node's item
     */
    public DetectItemResultNode(DetectionResult result) {
        super(ROOT_TAG);
        mDetectionResult = result;
    }

    /**
     * Children are added in a fixed order: the optional faultTrees node, then repairAdv (always
     * present, though it may hold no items), then one node for each chart entry, built by that
     * entry's own adapt().
     */
    @Override
    public void adapt() {
        addAttribute(ATTRIBUTE_EXTRA, mDetectionResult.getExtraString());
        addAttribute(ATTRIBUTE_TOTAL_TIMES, String.valueOf(mDetectionResult.getTestTimes()));
        addAttribute(ATTRIBUTE_FAIL_TIMES, String.valueOf(mDetectionResult.getFailTimes()));
        addAttribute(ATTRIBUTE_ITEM_KEY_NAME, mDetectionResult.getTaskName());
        // Fault trees are added only when the result asks for details and NullUtil does not report
        // the list null, which also keeps FaultTreesNode from iterating a null list.
        if (mDetectionResult.isShowFaultTreeDetails() && !NullUtil.isNull(
                mDetectionResult.getFaultTreeResults())) {
            addChild(new FaultTreesNode(mDetectionResult.getFaultTreeResults()));
        }
        addChild(new RepairAdviceNode(mDetectionResult.getResultItems()));
        List<IxmlNodeData> ixmlNode = mDetectionResult.getDetectionCharts();
        if (!NullUtil.isNull(ixmlNode)) {
            for (IxmlNodeData data : ixmlNode) {
                addChild(data.adapt());
            }
        }
    }
}

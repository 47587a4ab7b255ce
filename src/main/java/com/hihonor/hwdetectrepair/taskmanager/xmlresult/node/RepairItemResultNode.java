/*
 * Builds a testItem XML node for one repair task: adapt() writes fixed attributes plus the task
 * name, then nests a single repairAdv child with one RepairItemNode for each repair item of the
 * RepairResult. The result is stored by the constructor and read only in adapt(), so it must be
 * non-null by then because getTaskName() is called on it.
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult.node;

import com.hihonor.diagnosis.pluginsdk.RepairItem;
import com.hihonor.diagnosis.pluginsdk.RepairResult;
import com.hihonor.diagnosis.pluginsdk.XmlNode;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.List;

/**
 * 修复结果Item的节点
 *
 */
public class RepairItemResultNode extends XmlNode {
    private static final String TAG = "RepairItemResultNode";
    private static final String ROOT_TAG = "testItem";
    private static final String ATTRIBUTE_EXTRA = "extraString";
    private static final String ATTRIBUTE_TOTAL_TIMES = "totalTimes";
    private static final String ATTRIBUTE_FAIL_TIMES = "failTimes";
    private static final String ATTRIBUTE_ITEM_KEY_NAME = "itemKeyName";
    private static final String REAPIR_ADV_TAG = "repairAdv";

    private RepairResult mRepairResult;

    public RepairItemResultNode(RepairResult result) {
        super(ROOT_TAG);
        mRepairResult = result;
    }

    @Override
    public void adapt() {
        // The extra string and total count are fixed values and are not taken from the result.
        addAttribute(ATTRIBUTE_EXTRA,"");
        addAttribute(ATTRIBUTE_TOTAL_TIMES,"0");
        // 和检测的结果保存不同，修复建议保存时，故障次数都填为0
        addAttribute(ATTRIBUTE_FAIL_TIMES,"0");
        addAttribute(ATTRIBUTE_ITEM_KEY_NAME,mRepairResult.getTaskName());
        List<RepairItem> recordListBeanList = mRepairResult.getRepairItems();
        // The repairAdv node is added even when the item list is null or empty, so every testItem
        // carries it, possibly with no children.
        XmlNode repairXmlNode = new XmlNode(REAPIR_ADV_TAG);
        if (!NullUtil.isNull(recordListBeanList)) {
            for (RepairItem repairItem : recordListBeanList) {
                RepairItemNode repairRecordNode = new RepairItemNode(repairItem);
                repairXmlNode.addChild(repairRecordNode);
            }
        }
        addChild(repairXmlNode);
    }
}

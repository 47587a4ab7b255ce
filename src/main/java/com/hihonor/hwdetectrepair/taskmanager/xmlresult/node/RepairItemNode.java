/*
 * Represents one RepairItem as an item element with result, repairid and repair attributes.
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult.node;

import com.hihonor.diagnosis.pluginsdk.RepairItem;
import com.hihonor.diagnosis.pluginsdk.XmlNode;

/**
 * This is the node of repair item node
 *
 */
public class RepairItemNode extends XmlNode {

    private static final String TAG = "RepairItemNode";

    private static final String ROOT_TAG = "item";

    private static final String ATTRIBUTE_RESULT = "result";

    private static final String ATTRIBUTE_REPAIRID = "repairid";

    private static final String ATTRIBUTE_REPAIR = "repair";

    private RepairItem mRepairItem;

    /**
     * constructor of repair node
     *
     * @param result the node's item
     */
    public RepairItemNode(RepairItem result) {
        super(ROOT_TAG);
        mRepairItem = result;
    }

    /**
     * Copies the three values straight from the RepairItem; the item passed to the constructor
     * must be non-null before adapt runs.
     */
    @Override
    public void adapt() {
        addAttribute(ATTRIBUTE_RESULT, mRepairItem.getRepairResult());
        addAttribute(ATTRIBUTE_REPAIRID, mRepairItem.getRepairId());
        addAttribute(ATTRIBUTE_REPAIR, mRepairItem.getRepairDescription());
    }
}

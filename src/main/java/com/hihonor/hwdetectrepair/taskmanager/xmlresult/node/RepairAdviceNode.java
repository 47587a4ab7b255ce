/*
 * Turns a detection result's items into a repairAdv element, with one item child for each
 * ResultItem. Each child carries the level plus repair, advice and fault identifiers, contents and
 * parameters as attributes. DetectItemResultNode always adds this node, so it may end up with no
 * children.
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult.node;

import com.hihonor.diagnosis.pluginsdk.ResultItem;
import com.hihonor.diagnosis.pluginsdk.XmlNode;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.List;

/**
 * This is the node of result and advice node
 *
 */
public class RepairAdviceNode extends XmlNode {

    private static final String TAG = "RepairAdviceNode";

    private static final String ROOT_TAG = "repairAdv";

    private static final String TAG_ITEM = "item";

    private static final String ATTRIBUTE_LEVEL = "level";

    private static final String ATTRIBUTE_REPAIRRESULT = "repairresult";

    private static final String ATTRIBUTE_REPAIRID = "repairid";

    private static final String ATTRIBUTE_ADVICEPARA = "advicepara";

    private static final String ATTRIBUTE_ADVICE = "advice";

    private static final String ATTRIBUTE_ADVICEID = "adviceid";

    private static final String ATTRIBUTE_FAULTPARA = "faultpara";

    private static final String ATTRIBUTE_FAULT = "fault";

    private static final String ATTRIBUTE_FAULTID = "faultid";

    /**
     * Passed to the getters that take a connector, which build multi-value attributes such as
     * repairid and faultpara as single strings.
     */
    private static final String CHAR_CONNECTOR = ";";

    private List<ResultItem> mResultItems;

    /**
     * constructor of result node
     *
     * @param resultItems the node's result items
     */
    public RepairAdviceNode(List<ResultItem> resultItems) {
        super(ROOT_TAG);
        mResultItems = resultItems;
    }

    @Override
    public void adapt() {
        // When NullUtil reports the list null, no items are added and the element is left with
        // only its tag.
        if (NullUtil.isNull(mResultItems)) {
            return;
        }
        // Each item gets nine attributes in a fixed order: level, then the repair result and id,
        // then the advice parameters, content and id, then the fault parameters, content and id.
        for (ResultItem resultItem : mResultItems) {
            XmlNode childNode = new XmlNode(TAG_ITEM);
            childNode.addAttribute(ATTRIBUTE_LEVEL, String.valueOf(resultItem.getLevel()));
            childNode.addAttribute(ATTRIBUTE_REPAIRRESULT,
                    resultItem.getRepairItemResultStr(CHAR_CONNECTOR));
            childNode.addAttribute(ATTRIBUTE_REPAIRID, resultItem.getRepairItemIdStr(CHAR_CONNECTOR));
            childNode.addAttribute(ATTRIBUTE_ADVICEPARA,
                    resultItem.getRepairSuggestionExtraParamStr(CHAR_CONNECTOR));
            childNode.addAttribute(ATTRIBUTE_ADVICE, resultItem.getRepairSuggestionContent());
            childNode.addAttribute(ATTRIBUTE_ADVICEID, resultItem.getRepairSuggestionId());
            childNode.addAttribute(ATTRIBUTE_FAULTPARA,
                    resultItem.getFaultDescriptionExtraParamStr(CHAR_CONNECTOR));
            childNode.addAttribute(ATTRIBUTE_FAULT, resultItem.getFaultContent());
            childNode.addAttribute(ATTRIBUTE_FAULTID, resultItem.getFaultDescriptionId());
            addChild(childNode);
        }
    }
}

/*
 * Turns a fault tree into its minimal cut sets. The recursive builder walks gates down from the
 * tree's intermediate event and names each event by its "/"-joined id path from the root. It
 * returns one string per cut set, with members joined by "&", and getMcs splits each string into a
 * CutSet. OR gates add each child's sets as separate entries, while AND gates combine them so that
 * every set holds one choice from each child. For example, root R with an AND gate over leaves A
 * and B yields "R/A&R/B", one CutSet of two ids; an OR gate yields two sets.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CutSet;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Event;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Gate;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IntermediateEvent;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Mcs;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.OrGate;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

/**
 * Description: 解析MCS
 */
class McsParser {
    private static final String RULE_DELIMITER = "&";
    private static final String EVENT_FLAG = "event";
    private static final String EMPTY_STRING = "";
    private static final String SLASH_DELIMITER = "/";

    private McsParser() {
    }

    /**
     * make mcs by fault tree
     * @param faultTree 故障树
     * @return 最小割集
     */
    public static Mcs getMcs(FaultTree faultTree) {
        Mcs mcs = new Mcs();

        if (faultTree == null) {
            return mcs;
        }

        Vector<String> mcsDetails = makeMinimalCutSetsDetails(faultTree.getIntermediateEvent());
        for (String detail : mcsDetails) {
            CutSet cs = new CutSet();
            for (String mcsID : detail.split(RULE_DELIMITER)) {
                cs.add(mcsID);
            }
            mcs.add(cs);
        }
        return mcs;
    }

    /**
     * The root event is cast to IntermediateEvent, and its id starts every path.
     */
    private static Vector<String> makeMinimalCutSetsDetails(Event event) {
        Vector<String> details = new Vector<>();
        return makeMinimalCutSetsDetails((IntermediateEvent) event, event.getId());
    }

    /**
     * Returns an empty list when the event or its gate is null.
     */
    private static Vector<String> makeMinimalCutSetsDetails(IntermediateEvent event, String upStr) {
        Vector<String> details = new Vector<>();

        Optional<Gate> gateOptional = Optional.ofNullable(event).map(IntermediateEvent::getGate);
        if (!gateOptional.isPresent()) {
            return details;
        }
        boolean isOr = gateOptional.get() instanceof OrGate;
        List<Event> events = gateOptional.map(Gate::getEvents).orElse(Collections.emptyList());
        for (Event value : events) {
            String element = upStr + SLASH_DELIMITER + value.getId();
            if (value instanceof IntermediateEvent) {
                Vector<String> elementDetails = makeMinimalCutSetsDetails((IntermediateEvent) value, element);
                // Under AND, each existing set is joined with each set of the child, a cross
                // product: ["R/A"] with ["R/C/D","R/C/E"] gives ["R/A&R/C/D","R/A&R/C/E"]. The
                // first child of an AND, and any child of an OR, is simply appended.
                if (!isOr && !details.isEmpty()) {
                    Vector<String> tmpDetails = new Vector<>();
                    for (String upper : details) {
                        for (String lower : elementDetails) {
                            tmpDetails.add(upper + RULE_DELIMITER + lower);
                        }
                    }
                    details = tmpDetails;
                } else {
                    details.addAll(elementDetails);
                }
            } else {
                if (isOr) {
                    details.add(element);
                } else { // and
                    // AND leaf elements are appended to every existing entry with the "&"
                    // delimiter. A leaf with an empty id is replaced by the literal "event".
                    if ("".equals(value.getId())) {
                        element = EVENT_FLAG;
                    }
                    // The first AND leaf starts a set, and later leaves are added to every set
                    // already built.
                    if (details.isEmpty()) {
                        details.add(element);
                    } else {
                        final int size = details.size();
                        for (int i = 0; i < size; i++) {
                            details.set(i, details.get(i) + RULE_DELIMITER + element);
                        }
                    }
                }
            }
        }

        return details;
    }
}

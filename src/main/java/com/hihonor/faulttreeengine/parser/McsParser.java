/*
 * Converts a fault tree into an Mcs by walking from the tree's intermediate event down through its
 * gates. Each cut set is built as a string of slash-joined event paths separated by "&", then
 * split back into a CutSet. OR gates place their children's sets side by side, while AND gates
 * combine them as a cross product.
 */
package com.hihonor.faulttreeengine.parser;

import com.hihonor.faulttreeengine.model.CutSet;
import com.hihonor.faulttreeengine.model.Event;
import com.hihonor.faulttreeengine.model.FaultTree;
import com.hihonor.faulttreeengine.model.Gate;
import com.hihonor.faulttreeengine.model.IntermediateEvent;
import com.hihonor.faulttreeengine.model.Mcs;
import com.hihonor.faulttreeengine.model.OrGate;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

public class McsParser {
    private static final String EMPTY_STRING = "";

    private static final String RULE_DELIMITER = "&";

    private static final String SLASH_DELIMITER = "/";

    private static final String EVENT_FLAG = "event";

    /**
     * getMcs
     *
     * @param faultTree faultTree
     * @return Mcs
     * @decription parse fault tree to mcs
     * @see Mcs
     */
    public static Mcs getMcs(FaultTree faultTree) {
        // A null tree yields an empty Mcs.
        Mcs mcs = new Mcs();
        if (faultTree == null) {
            return mcs;
        }
        Vector<String> minimalCutSets = makeMinimalCutSetsDetails(faultTree.getIntermediateEvent());
        for (String rule : minimalCutSets) {
            // Each piece is one event path such as "T/A"; a single-event set has no "&" and gives
            // one piece.
            String[] cutsets = rule.split(RULE_DELIMITER);
            CutSet cutSet = new CutSet();
            for (String str : cutsets) {
                cutSet.add(str);
            }
            mcs.add(cutSet);
        }
        return mcs;
    }

    /**
     * makeMinimalCutSetsDetails
     *
     * @param event event
     * @return minimal cutsets String array
     * @see Event
     * @see IntermediateEvent
     */
    private static Vector<String> makeMinimalCutSetsDetails(Event event) {
        // A non-IntermediateEvent argument throws ClassCastException here.
        return makeMinimalCutSetsDetails((IntermediateEvent) event, event.getId());
    }

    /**
     * makeMinimalCutSetsDetails
     *
     * @param event event
     * @param id    event Id
     * @return minimal cutsets string vector
     */
    private static Vector<String> makeMinimalCutSetsDetails(IntermediateEvent event, String id) {
        Vector<String> current = new Vector<>();
        // A null event or an event without a gate contributes no cut sets.
        Optional<IntermediateEvent> eventOpt = Optional.ofNullable(event);
        Optional<Gate> eleOpt = eventOpt.map(IntermediateEvent::getGate);
        if (!eleOpt.isPresent()) {
            return current;
        }
        Gate ele = eleOpt.get();
        boolean isOrGate = false;
        if (ele instanceof OrGate) {
            isOrGate = true;
        }
        List<Event> eventList = eleOpt.map(Gate::getEvents).orElse(Collections.emptyList());
        Iterator<Event> it = eventList.iterator();
        while (it.hasNext()) {
            Event iteratorEvent = it.next();
            // Paths accumulate from the root down: root "T" with child "A" gives "T/A", and a
            // child "B" under "A" gives "T/A/B".
            String splice_id = id + SLASH_DELIMITER + iteratorEvent.getId();
            if (iteratorEvent instanceof IntermediateEvent) {
                Vector<String> currentMcsList = makeMinimalCutSetsDetails((IntermediateEvent) iteratorEvent, splice_id);
                // Under an OR gate, or for the first child of an AND gate, the child's sets are
                // appended as they are.
                if (isOrGate || current.isEmpty()) {
                    current.addAll(currentMcsList);
                } else {
                    // AND cross product: {"T/A"} combined with {"T/C/x","T/C/y"} gives
                    // {"T/A&T/C/x","T/A&T/C/y"}; a child that returns no sets empties current.
                    Vector<String> tmpCurrent = new Vector<>();
                    for (String currentStr : current) {
                        for (String currentMcsStr : currentMcsList) {
                            tmpCurrent.add(currentStr + RULE_DELIMITER + currentMcsStr);
                        }
                    }
                    current = tmpCurrent;
                }
            } else if (isOrGate) {
                // Under an OR gate, each basic event forms its own single-event cut set.
                current.add(splice_id);
            } else {
                if (EMPTY_STRING.equals(iteratorEvent.getId())) {
                    // A basic event with an empty id under an AND gate is recorded as "event"
                    // instead of its path.
                    splice_id = EVENT_FLAG;
                }
                if (current.isEmpty()) {
                    current.add(splice_id);
                } else {
                    // The size is read once because set() only replaces elements and never changes
                    // the length.
                    int vectorSize = current.size();
                    for (int i = 0; i < vectorSize; i++) {
                        String mced = current.get(i);
                        // Under an AND gate, basic events are joined with "&" onto every
                        // existing set. So "T/A" followed by "T/B" becomes "T/A&T/B".
                        mced += RULE_DELIMITER + splice_id;
                        current.set(i, mced);
                    }
                }
            }
        }
        return current;
    }
}

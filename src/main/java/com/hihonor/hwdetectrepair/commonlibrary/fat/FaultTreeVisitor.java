/*
 * Walks a parsed FaultTree, flattens its events into a list and an id-keyed map, and drives
 * evaluation against a RuleBundle. The constructor and reset collect events depth-first from the
 * root intermediate event. markObservable, then runRules set observability and results on the
 * collected events, and runRules needs a RuleEngine from setRuleEngine first. The outputs
 * toString, toLog and getHistory report the events whose result is not FALSE.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.BasicEvent;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Event;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.EventStatus;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTreeHistory;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IntermediateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fault tree visitor
 */
public class FaultTreeVisitor {
    private static final String TAG = "FaultTreeVisitor";
    private static final String FAULT_TREE = "Fault tree--";
    private static final String RESULT = " result: ";
    private static final String DIVIDE_IDENTIFICATION = "+++++++++++++++++++++++++++++  ";
    private static final String LEFT_BRACKET = "(";
    private static final String RIGHT_BRACKET = ")";
    private static final String EQUAL = " = ";
    private static final String VERTICAL = "|";
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Events in pre-order: each intermediate event comes before the events of its gate, in the
     * order they appeared in the XML.
     */
    private List<Event> mAllEventList = new ArrayList<>(INIT_LIST_SIZE);
    /**
     * Keyed by event id; if two events share an id the later one in traversal order replaces the
     * earlier, while the list keeps both.
     */
    private Map<String, Event> mEventMap = new HashMap<>(INIT_LIST_SIZE);
    private FaultTree mFaultTree;
    private RuleBundle mBundle;
    private RuleEngine mEngine;

    /**
     * Constructor.
     *
     * @param faultTree the tree to be visited
     * @param bundle    bundle
     */
    public FaultTreeVisitor(FaultTree faultTree, RuleBundle bundle) {
        // The tree must be non-null, because the constructor immediately reads its root event.
        this.mFaultTree = faultTree;
        this.mBundle = bundle;
        // fetch basic event and intermediate event
        fetchEvent(mFaultTree.getIntermediateEvent());
    }

    public FaultTree getFaultTree() {
        return mFaultTree;
    }

    /**
     * Do the check for fault tree.
     */
    public void check() {
        mFaultTree.check();
    }

    /**
     * Recursive pre-order collection; an intermediate event without a gate is still recorded but
     * its subtree is not walked.
     */
    private void fetchEvent(Event event) {
        if (event instanceof IntermediateEvent) {
            mAllEventList.add(event);
            mEventMap.put(event.getId(), event);
            IntermediateEvent ie = (IntermediateEvent) event;
            if (ie.getGate() == null) {
                Log.e(TAG, "IntermediateEvent " + event.getId()
                        + " missing gate element");
                return;
            } else {
                for (Event e : ie.getGate().getEvents()) {
                    fetchEvent(e);
                }
            }
        } else {
            // Basic and undeveloped events are leaves and are added without recursion.
            mAllEventList.add(event);
            mEventMap.put(event.getId(), event);
        }
    }

    /**
     * Mark events as observable: intermediate events only when the bundle contains them.
     */
    public void markObservable() {
        // With a null bundle nothing changes; otherwise leaf events are always observable and an
        // intermediate event is observable only if the bundle contains its id.
        if (mBundle != null) {
            for (Event e : mAllEventList) {
                if (e instanceof IntermediateEvent) {
                    e.setObservable(mBundle.isContains(e.getId()));
                } else {
                    e.setObservable(true);
                }
            }
        }
    }

    /**
     * Run the rules for check.
     */
    public void runRules() {
        // mEngine is used without a null check, so setRuleEngine must have been called before
        // runRules whenever a bundle is present.
        if (mBundle == null) {
            return;
        }
        for (Event e : mAllEventList) {
            if (mBundle.isContains(e.getId())) {
                // Results are only ever raised to TRUE here; events whose rule does not match keep
                // whatever result they already had, so reset is needed before a fresh run.
                if (mEngine.isCheckResult(e)) {
                    e.setResult(EventStatus.TRUE);
                }
            }
        }
    }

    public List<Event> getAllEventList() {
        return mAllEventList;
    }

    public Map<String, Event> getEventMap() {
        return mEventMap;
    }

    /**
     * Return the result of the check.
     *
     * @return the result
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(INIT_LIST_SIZE);
        sb.append(FAULT_TREE);
        sb.append(mFaultTree.getId());
        sb.append(RESULT);
        sb.append(System.lineSeparator());
        sb.append(DIVIDE_IDENTIFICATION);
        sb.append(System.lineSeparator());
        for (Event anAllEventList : mAllEventList) {
            // Every event type is listed, tagged with its class simple name, for example
            // "(BasicEvent)name = TRUE".
            if (anAllEventList.getResult() != EventStatus.FALSE) {
                sb.append(LEFT_BRACKET);
                sb.append(anAllEventList.getClass().getSimpleName());
                sb.append(RIGHT_BRACKET);
                sb.append(anAllEventList.getName());
                sb.append(EQUAL);
                sb.append(anAllEventList.getResult());
                sb.append(System.lineSeparator());
            }
        }
        sb.append(DIVIDE_IDENTIFICATION);
        sb.append(System.lineSeparator());
        return sb.toString();
    }

    /**
     * toLog
     *
     * @return String
     */
    public String toLog() {
        StringBuffer sb = new StringBuffer(INIT_LIST_SIZE);
        sb.append(FAULT_TREE);
        sb.append(mFaultTree.getId());
        sb.append(RESULT);
        sb.append(System.lineSeparator());
        for (Event anAllEventList : mAllEventList) {
            // Unlike toString, only basic events are written, as "name = result" entries each
            // ended by "|", on one line after the header.
            if (anAllEventList.getResult() != EventStatus.FALSE
                    && anAllEventList instanceof BasicEvent) {
                sb.append(anAllEventList.getName());
                sb.append(EQUAL);
                sb.append(anAllEventList.getResult());
                sb.append(VERTICAL);
            }
        }
        return sb.toString();
    }

    /**
     * Return the result of the check.
     *
     * @return the result FaultTreeHistory
     */
    public FaultTreeHistory getHistory() {
        FaultTreeHistory history = new FaultTreeHistory();
        List<Event> events = new ArrayList<>(INIT_LIST_SIZE);
        history.setFaultTreeId(mFaultTree.getId());
        // The tree's own result comes from the tree itself; the list holds the same basic events
        // that toLog would print.
        history.setResult(mFaultTree.isResult());
        for (Event anAllEventList : mAllEventList) {
            if (anAllEventList.getResult() != EventStatus.FALSE
                    && anAllEventList instanceof BasicEvent) {
                events.add(anAllEventList);
            }
        }
        history.setFaultEvent(events);
        return history;
    }

    /**
     * Reset the fault tree
     */
    public void reset() {
        // After the tree resets its own state, the list and map are cleared and rebuilt from the
        // root, so they match the tree again.
        mAllEventList.clear();
        mEventMap.clear();
        mFaultTree.reset();
        fetchEvent(mFaultTree.getIntermediateEvent());
    }

    public void setRuleEngine(RuleEngine engine) {
        this.mEngine = engine;
    }
}

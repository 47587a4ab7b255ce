/*
 * Flattens a fault tree into a list and an id map by walking down from its top intermediate event,
 * then uses a RuleBundle and a RuleEngine to mark events observable and set their results to TRUE.
 * check hands evaluation to the tree itself. toString, toLog and getHistory report the events
 * whose result is not FALSE. reset clears both collections, resets the tree and walks it again.
 * setRuleEngine must be called before runRules.
 */
package com.hihonor.faulttreeengine.engine;

import com.hihonor.faulttreeengine.model.BasicEvent;
import com.hihonor.faulttreeengine.model.Event;
import com.hihonor.faulttreeengine.model.EventStatus;
import com.hihonor.faulttreeengine.model.FaultTree;
import com.hihonor.faulttreeengine.model.FaultTreeHistory;
import com.hihonor.faulttreeengine.model.IntermediateEvent;
import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FaultTree访问者
 *
 */
public class FaultTreeVisitor {
    private static final String TAG = "FaultTreeVisitor";

    private static final String EQUAL = " = ";

    private static final String FAULT_TREE = "Fault tree--";

    private static final String RESULT = " result: ";

    private static final String DIVIDE_IDENTIFICATION = "+++++++++++++++++++++++++++++  ";

    private static final String LEFT_BRACKET = "(";

    private static final String RIGHT_BRACKET = ")";

    private static final String VERTICAL = "|";

    private static final int INIT_LIST_SIZE = 10;

    private FaultTree mFaultTree;

    private List<Event> mAllEventList = new ArrayList<>(INIT_LIST_SIZE);

    private Map<String, Event> mEventMap = new HashMap<>(INIT_LIST_SIZE);

    private RuleEngine mEngine;

    private RuleBundle mBundle;

    /**
     * 默认构造方法
     *
     * @param fault {@link FaultTree}
     * @param bundle {@link RuleBundle}
     */
    public FaultTreeVisitor(FaultTree fault, RuleBundle bundle) {
        super();
        mFaultTree = fault;
        mBundle = bundle;
        // The walk runs at construction, so the fault tree must be non-null.
        this.fetchEvent(mFaultTree.getIntermediateEvent());
    }

    public FaultTree getFaultTree() {
        return mFaultTree;
    }

    public void check() {
        mFaultTree.check();
    }

    private void fetchEvent(Event event) {
        // Pre-order walk: an intermediate event is stored before its children. One without a gate
        // is logged and treated as a leaf.
        if (event instanceof IntermediateEvent) {
            mAllEventList.add(event);
            mEventMap.put(event.getId(), event);
            IntermediateEvent middle = (IntermediateEvent) event;
            if (middle.getGate() == null) {
                Log.e(TAG, "IntermediateEvent " + event.getId() + " missing gate element");
            } else {
                for (Event item : middle.getGate().getEvents()) {
                    // An event reached through two gates is added to the list twice, while the map
                    // keeps a single entry per id, holding the last one put.
                    this.fetchEvent(item);
                }
            }
        } else {
            mAllEventList.add(event);
            mEventMap.put(event.getId(), event);
        }
    }

    public void markObservable() {
        // Without a bundle, observable flags are left as they are.
        if (mBundle != null) {
            for (Event event : mAllEventList) {
                if (event instanceof IntermediateEvent) {
                    // An intermediate event is observable only if the bundle has a rule for its
                    // id; every other event is always observable.
                    event.setObservable(mBundle.isContains(event.getId()));
                } else {
                    event.setObservable(true);
                }
            }
        }
    }

    public void runRules() {
        if (mBundle == null) {
            return;
        }
        for (Event event : mAllEventList) {
            // Only events with a rule in the bundle are checked; a false engine result leaves the
            // event's result unchanged rather than setting it to FALSE.
            if (mBundle.isContains(event.getId())) {
                // mEngine is null until setRuleEngine is called, and here it is dereferenced for
                // each event that has a rule.
                if (mEngine.isCheckResult(event)) {
                    event.setResult(EventStatus.TRUE);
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

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(INIT_LIST_SIZE);
        buffer.append(FAULT_TREE);
        buffer.append(mFaultTree.getId());
        buffer.append(RESULT);
        buffer.append(System.lineSeparator());
        buffer.append(DIVIDE_IDENTIFICATION);
        buffer.append(System.lineSeparator());
        for (Event event : mAllEventList) {
            // Every result other than FALSE is printed, along with the event's class name, one
            // event per line.
            if (event.getResult() != EventStatus.FALSE) {
                buffer.append(LEFT_BRACKET);
                buffer.append(event.getClass().getSimpleName());
                buffer.append(RIGHT_BRACKET);
                buffer.append(event.getName());
                buffer.append(EQUAL);
                buffer.append(event.getResult());
                buffer.append(System.lineSeparator());
            }
        }
        buffer.append(DIVIDE_IDENTIFICATION);
        buffer.append(System.lineSeparator());
        return buffer.toString();
    }

    /**
     * 打印故障树推导结果
     *
     * @return String
     */
    public String toLog() {
        StringBuffer buffer = new StringBuffer(INIT_LIST_SIZE);
        buffer.append(FAULT_TREE);
        buffer.append(mFaultTree.getId());
        buffer.append(RESULT);
        buffer.append(System.lineSeparator());
        for (Event event : mAllEventList) {
            // Only basic events with a non-FALSE result are written, each as "name = result|", so
            // the text ends with a trailing bar.
            if (event.getResult() != EventStatus.FALSE && event instanceof BasicEvent) {
                buffer.append(event.getName());
                buffer.append(EQUAL);
                buffer.append(event.getResult());
                buffer.append(VERTICAL);
            }
        }
        return buffer.toString();
    }

    public FaultTreeHistory getHistory() {
        FaultTreeHistory history = new FaultTreeHistory();
        List<Event> ls = new ArrayList<>(INIT_LIST_SIZE);
        history.setFaultTreeId(mFaultTree.getId());
        // The history takes its overall result from the tree and keeps only the non-FALSE basic
        // events, the same set that toLog prints.
        history.setResult(mFaultTree.isResult());
        for (Event event : mAllEventList) {
            if (event.getResult() != EventStatus.FALSE) {
                if (event instanceof BasicEvent) {
                    ls.add(event);
                }
            }
        }
        history.setFaultEvent(ls);
        return history;
    }

    public void reset() {
        // Both collections are cleared before the walk, otherwise every event would be added
        // again.
        mAllEventList.clear();
        mEventMap.clear();
        // The tree is reset before the walk, so the new lists refer to events in their reset
        // state.
        mFaultTree.reset();
        this.fetchEvent(mFaultTree.getIntermediateEvent());
    }

    /**
     * 设置故障树规则处理引擎
     *
     * @param engine {@link RuleEngine}
     */
    public void setRuleEngine(RuleEngine engine) {
        mEngine = engine;
    }

}

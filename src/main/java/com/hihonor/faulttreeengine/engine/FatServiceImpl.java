/*
 * Runs one fault-tree analysis. The constructor takes the id, cut set and suggestions from a Fat
 * and builds a FaultTreeVisitor over its tree. runRules passes a RuleEngine to the visitor, marks
 * which events are observable and sets rule results; run or deduce then checks the tree and
 * matches the results against the cut set to find root causes. init clears the per-run lists,
 * status and logs, and resets the visitor, so one instance can be reused across runs.
 */
package com.hihonor.faulttreeengine.engine;

import com.hihonor.faulttreeengine.model.Event;
import com.hihonor.faulttreeengine.model.FatSuggestion;
import com.hihonor.faulttreeengine.model.FaultItem;
import com.hihonor.faulttreeengine.model.FaultTree;
import com.hihonor.faulttreeengine.model.FaultTreeNode;
import com.hihonor.faulttreeengine.model.Mcs;
import com.hihonor.faulttreeengine.model.RootCause;
import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fault Analysis Tree Service
 *
 */
public class FatServiceImpl {
    private static final String TAG = "FatServiceImpl";

    private static final String FAULT_ID = "faultId";

    private static final String MCS = "mcs";

    private static final String RULE_B = "ruleBundle";

    private static final String FAT_SUGGESTION = "fatSuggestion";

    private static final String EMPTY_STRING = "";

    private String mTreeType;

    protected String mFaultId;

    private Mcs mMcs;

    private FaultTreeVisitor mFaultTreeVisitor;

    private RuleEngine mRuleEngine;

    private List<RootCause> mRootCauseList = new ArrayList<>();

    private Set<String> mTrueStatusUnknownEvents = new HashSet<>();

    private List<FaultItem> mSuggestList = new ArrayList<>();

    private FatSuggestion mFatSuggestion;

    private StringBuffer mExecutionLogs = new StringBuffer();

    private List<FaultTreeNode> mFaultTreeNodes = new ArrayList<>();

    private boolean isStatus;

    private String mFailureCause;

    /**
     * With a null Fat or a null tree, mFaultTreeVisitor stays null, and init, runRules and deduce
     * all dereference it; so a Fat with a tree is required.
     */
    public FatServiceImpl(Fat fat) {
        if (fat != null) {
            mFaultId = fat.getId();
            mMcs = fat.getMcs();
            FaultTree faultTree = fat.getFaultTree();
            if (faultTree != null) {
                mTreeType = faultTree.getType();
                mFaultTreeVisitor = new FaultTreeVisitor(faultTree, fat.getRuleBundle());
            }
            mFatSuggestion = fat.getFatSuggestion();
        }
    }

    public void runRules(RuleEngine engine) {
        mRuleEngine = engine;
        // The engine must be in place first, because the visitor's runRules calls it for every
        // event that has a rule.
        mFaultTreeVisitor.setRuleEngine(mRuleEngine);
        // Observability is marked before results are set, so both come from the same event list.
        mFaultTreeVisitor.markObservable();
        mFaultTreeVisitor.runRules();
    }

    /**
     * mFaultTreeNodes is cleared here too, so nodes from earlier runs do not accumulate.
     */
    public void init() {
        mFaultTreeVisitor.reset();
        mRootCauseList.clear();
        mFaultTreeNodes.clear();
        mTrueStatusUnknownEvents.clear();
        mSuggestList.clear();
        isStatus = false;
        mFailureCause = EMPTY_STRING;
        // The log buffer is emptied in place rather than replaced.
        mExecutionLogs.delete(0, mExecutionLogs.length());
    }

    public void run() {
        Log.d(TAG, "Deducing fault tree...");
        this.deduce();
        Log.d(TAG, mFaultId + ": completed run() ");
    }

    /**
     * 推导故障树并分析根因，找到根因时状态为true
     */
    public void deduce() {
        mFaultTreeVisitor.check();
        Log.d(TAG, mFaultTreeVisitor.toString());
        this.analyzeRootCause();
    }

    private void analyzeRootCause() {
        RootCauseLocator rcl = new RootCauseLocator();
        try {
            // On IllegalArgumentException the method returns early, so status and the lists keep
            // the values they had, which after init are false and empty.
            mRootCauseList = rcl.findRootCause(mFaultTreeVisitor, mMcs);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return;
        }
        // Status is true exactly when at least one root cause was found.
        if (mRootCauseList.size() > 0) {
            isStatus = true;
        } else {
            isStatus = false;
        }
        Log.i(TAG, "status=" + isStatus);
        Log.i(TAG, "mRootCauseList size=" + mRootCauseList.size());
        for (RootCause rc : mRootCauseList) {
            // Only the first leaf event of each root cause is used for the node and the suggestion
            // lookup.
            Event event = rc.getLeaf().get(0);
            FaultTreeNode node = new FaultTreeNode();
            node.setId(event.getId());
            node.setName(event.getName());
            node.setUserDefined(event.getUserDefined());
            mFaultTreeNodes.add(node);
            FaultItem item = null;
            if (mFatSuggestion != null) {
                item = mFatSuggestion.getFaultItemById(event.getId()).orElse(null);
            }
            // A root cause with no matching suggestion, or no suggestion set at all, still adds a
            // node but adds no FaultItem.
            if (item != null) {
                item.setTreeId(mFaultId);
                item.setTreeType(mTreeType);
                item.setUserDefined(event.getUserDefined());
                mSuggestList.add(item);
            }
        }
    }

    /**
     * Returns the suggestion items gathered in analyzeRootCause, not RootCause objects; it is the
     * live list that init clears.
     */
    public List<FaultItem> getRootCauseList() {
        return mSuggestList;
    }

    /**
     * @return the faultTreeVisitor
     */
    public FaultTreeVisitor getFaultTreeVisitor() {
        return mFaultTreeVisitor;
    }

    /**
     * @return the status
     */
    public boolean getStatus() {
        return isStatus;
    }

    /**
     * @return the faultId
     */
    public String getFaultId() {
        return mFaultId;
    }

    public List<FaultTreeNode> getFaultTreeNodes() {
        return mFaultTreeNodes;
    }

}

/*
 * Runs one fault analysis tree and collects its results. The constructor takes the tree's id, Mcs,
 * type and suggestion table from a Fat and wraps the tree in a FaultTreeVisitor. runRules then
 * gives the visitor a RuleEngine and evaluates its rules, and run or deduce checks the leaves and
 * asks a RootCauseLocator for root causes. Each root cause's first leaf becomes a FaultTreeNode,
 * and it also becomes a FaultItem tagged with this tree when the suggestion table has an item with
 * that event id. Results accumulate in lists that only init empties, so init belongs before each
 * new run; every method that uses the visitor needs a Fat that had a fault tree.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Event;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultItem;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Mcs;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.RootCause;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Start executing failure analysis tree
 *
 */
public class FatServiceImpl {
    private static final String TAG = "FatServiceImpl";

    private static final String EMPTY_STRING = "";

    private static final String MCS = "mcs";

    private static final String FAT_SUGGESTION = "fatSuggestion";

    private static final String RULE_BUNDLE_STR = "ruleBundle";

    private static final String FAULT_ID = "faultId";

    /**
     * Initial capacity of ten for the result collections; it does not cap their size.
     */
    private static final int INIT_LIST_SIZE = 0xa;

    private Mcs mMcs;

    private String mFaultId;

    private String mTreeType;

    private FaultTreeVisitor mFaultTreeVisitor;

    private FatSuggestion mFatSuggestion;

    /**
     * True only when the last successful root-cause search returned at least one root cause; left
     * unchanged when the search throws.
     */
    private boolean isStatus;

    private String mFailureCause;

    private List<RootCause> mRootCauseList = new ArrayList<>(INIT_LIST_SIZE);

    private Set<String> mTrueStatusUnknownEvents = new HashSet<>(INIT_LIST_SIZE);

    private List<FaultItem> mSuggestList = new ArrayList<>(INIT_LIST_SIZE);

    private StringBuffer mExecutionLogs = new StringBuffer(INIT_LIST_SIZE);

    private List<FaultTreeNode> mFaultTreeNodes = new ArrayList<>(INIT_LIST_SIZE);

    private RuleEngine mRuleEngine;

    /**
     * Construction method
     *
     * @param fat fat
     */
    public FatServiceImpl(Fat fat) {
        if (fat != null) {
            this.mFaultId = fat.getId();
            this.mMcs = fat.getMcs();
            FaultTree faultTree = fat.getFaultTree();
            if (faultTree != null) {
                mTreeType = faultTree.getType();
                // Without a fault tree the visitor stays null, and runRules, init and deduce would
                // fail on it.
                mFaultTreeVisitor = new FaultTreeVisitor(faultTree, fat.getRuleBundle());
            }
            mFatSuggestion = fat.getFatSuggestion();
        }
    }

    /**
     * set running rules
     *
     * @param ruleEngine ruleEngine
     */
    public void runRules(RuleEngine ruleEngine) {
        this.mRuleEngine = ruleEngine;
        // The engine is set on the visitor before the visitor's markObservable and runRules calls
        // below.
        mFaultTreeVisitor.setRuleEngine(mRuleEngine);
        mFaultTreeVisitor.markObservable();
        mFaultTreeVisitor.runRules();
    }

    /**
     * init function
     */
    public void init() {
        // Resets the visitor and all collected results, mFaultTreeNodes included.
        mFaultTreeVisitor.reset();
        mRootCauseList.clear();
        mFaultTreeNodes.clear();
        mTrueStatusUnknownEvents.clear();
        mSuggestList.clear();
        isStatus = false;
        mFailureCause = EMPTY_STRING;
        mExecutionLogs.delete(0x0, mExecutionLogs.length());
    }

    /**
     * executor of RootCauseLocator
     */
    public void run() {
        Log.d(TAG, "Deducing fault tree...");

        deduce();

        Log.d(TAG, mFaultId + ": completed run() ");
    }

    public void deduce() {

        // run over all of the leaf nodes checking rules to observe
        mFaultTreeVisitor.check();

        Log.d(TAG, mFaultTreeVisitor.toString());

        // compute fault logic according to observations
        analyzeRootCause();
    }

    private void analyzeRootCause() {
        RootCauseLocator locator = new RootCauseLocator();
        try {
            // The locator's list replaces mRootCauseList; on IllegalArgumentException the previous
            // list and status are kept and no nodes or suggestions are added.
            mRootCauseList = locator.findRootCause(mFaultTreeVisitor, mMcs);
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "IllegalArgumentException");
            return;
        }
        if (mRootCauseList.size() > 0x0) {
            isStatus = true;
        } else {
            isStatus = false;
        }
        for (RootCause rootCause : mRootCauseList) {
            // Only the first leaf of each root cause is used.
            Event event = rootCause.getLeaf().get(0x0);
            FaultTreeNode faultTreeNode = new FaultTreeNode();
            faultTreeNode.setId(event.getId());
            faultTreeNode.setName(event.getName());
            mFaultTreeNodes.add(faultTreeNode);
            FaultItem fatSuggest = null;
            if (mFatSuggestion != null) {
                // Looks up the suggestion whose fault item id equals the leaf event id; with no
                // match nothing is added to mSuggestList, though the FaultTreeNode was already
                // recorded.
                fatSuggest = mFatSuggestion.getFaultItemById(event.getId()).orElse(null);
            }
            if (fatSuggest != null) {
                // These setters change the FaultItem object held in the suggestion table, which
                // getFaultItemById returns directly, so the tags are also seen through
                // mFatSuggestion.
                fatSuggest.setTreeId(mFaultId);
                fatSuggest.setTreeType(mTreeType);
                fatSuggest.setUserDefined(event.getUserDefined());
                mSuggestList.add(fatSuggest);
            }
        }
    }

    /**
     * Returns the suggestion items matched to root causes, not the RootCause objects themselves.
     */
    public List<FaultItem> getRootCauseList() {
        return mSuggestList;
    }

    public FaultTreeVisitor getFaultTreeVisitor() {
        return mFaultTreeVisitor;
    }

    public boolean getStatus() {
        return isStatus;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public List<FaultTreeNode> getFaultTreeNodes() {
        return mFaultTreeNodes;
    }

}

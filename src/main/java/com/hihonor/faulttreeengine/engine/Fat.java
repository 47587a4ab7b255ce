/*
 * Bundles one fault tree with its rule bundle and suggestion set and works out the tree's minimal
 * cut set once, in the constructor. FatServiceImpl reads these parts through the package-private
 * getters.
 */
package com.hihonor.faulttreeengine.engine;

import com.hihonor.faulttreeengine.model.FatSuggestion;
import com.hihonor.faulttreeengine.model.FaultInfo;
import com.hihonor.faulttreeengine.model.FaultTree;
import com.hihonor.faulttreeengine.model.Mcs;

import java.io.File;

/**
 * Tree, Rules 和 Suggestion 的封装类.
 *
 */
public class Fat implements FaultInfo {

    private static final String EMPTY = "";

    private String mType;

    private String mFaultId;

    private File mRuleFile;

    private File mFaultTreeFile;

    private FatSuggestion mFatSuggestion;

    private RuleBundle mRuleBundle;

    private FaultTree mFaultTree;

    private Mcs mMcs;

    public Fat(String type, FaultTree faultTree, RuleBundle ruleBundle,
               FatSuggestion fatSuggestion) {
        mType = type;
        // With a null tree the id keeps its default of null.
        mFaultId = faultTree == null ? mFaultId : faultTree.getId();
        mFaultTree = faultTree;
        mFatSuggestion = fatSuggestion;
        mRuleBundle = ruleBundle;
        // McsService is built even for a null tree; its getMcs swaps a null parser result for an
        // empty Mcs, so mMcs is never null.
        mMcs = new McsService(mFaultTree).getMcs();
    }

    @Override
    public FaultTree getFaultTree() {
        return mFaultTree;
    }

    public String getType() {
        return mType;
    }

    RuleBundle getRuleBundle() {
        return mRuleBundle;
    }

    FatSuggestion getFatSuggestion() {
        return mFatSuggestion;
    }

    @Override
    public String getId() {
        return mFaultId;
    }

    Mcs getMcs() {
        return mMcs;
    }

    @Override
    public String getName() {
        // Reads the id from the tree itself, so it needs a non-null tree.
        return mFaultTree.getId();
    }

    @Override
    public String getVersion() {
        String version = mFaultTree.getVersion();
        // A missing version is reported as an empty string.
        return version == null ? EMPTY : version;
    }
}

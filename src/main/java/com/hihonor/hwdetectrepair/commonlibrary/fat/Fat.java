package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultInfo;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Mcs;

import java.io.File;

/**
 * Fat
 */

public class Fat implements FaultInfo {
    private static final String EMPTY = "";

    private FaultTree mFaultTree;
    private FatSuggestion mFatSuggestion;
    private RuleBundle mRuleBundle;
    private String mFaultId;
    private File mFaultTreeFile;
    private File mRuleFile;
    /**
     * mType holds the type passed to the constructor.
     */
    private String mType;
    private Mcs mMcs;

    /**
     * Constructor
     *
     * @param type type
     * @param faultTree faultTree
     * @param ruleBundle ruleBundle
     * @param fatSuggestion fatSuggestion
     */
    public Fat(String type, FaultTree faultTree, RuleBundle ruleBundle,
               FatSuggestion fatSuggestion) {
        // With a null tree the id stays null, although McsService still gets the null tree.
        mFaultId = faultTree == null ? mFaultId : faultTree.getId();
        mFaultTree = faultTree;
        mType = type;
        mFatSuggestion = fatSuggestion;
        mRuleBundle = ruleBundle;
        // The minimum cut set is worked out once, at construction, from the tree given here.
        mMcs = new McsService(faultTree).getMcs();
    }

    /**
     * get FaultTree
     *
     * @return FaultTree
     */
    @Override
    public FaultTree getFaultTree() {
        return mFaultTree;
    }

    /**
     * get type
     *
     * @return type
     */
    public String getType() {
        return mType;
    }

    /**
     * get getRuleBundle
     *
     * @return getRuleBundle
     */
    RuleBundle getRuleBundle() {
        return mRuleBundle;
    }

    /**
     * get FatSuggestion
     *
     * @return FatSuggestion
     */
    FatSuggestion getFatSuggestion() {
        return mFatSuggestion;
    }

    /**
     * get mFaultId
     *
     * @return mFaultId
     */
    @Override
    public String getId() {
        return mFaultId;
    }

    /**
     * get the Mcs
     * Transfer the fault tree to calculate the fault minimum cut set
     *
     * @return minimum cut set
     */
    Mcs getMcs() {
        return mMcs;
    }

    /**
     * get name
     *
     * @return mFaultTree getId
     */
    @Override
    public String getName() {
        // Throws NullPointerException if the Fat was built with a null tree.
        return mFaultTree.getId();
    }

    /**
     * get version
     *
     * @return version
     */
    @Override
    public String getVersion() {
        String version = mFaultTree.getVersion();
        // A missing version is reported as an empty string, not null.
        return null == version ? EMPTY : version;
    }
}

/*
 * Runs one named fault tree and turns its findings into result items for the detection result
 * saver. startDetection() lets the subclass build a rule validator and installs it on the shared
 * FaultTreeInstance only while the tree is evaluated. It records the tree details under the input
 * key and, when event data is available, converts each reported result into an abnormal
 * ResultItem. mResult and mFoundAbnormalList carry this outcome to the subclass's saveResult(),
 * which runs at the end of every startDetection() whether or not the tree was evaluated.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * FaultTreeDetection
 *
 */
public abstract class FaultTreeDetection {
    private static final String EMPTY_STRING = "";

    private static final String TAG = "FaultTreeDetection";

    private static final int INIT_ARRAY_CAPACITY = 10;

    protected Context mContext;

    /**
     * Selects which saver from DetectResultSaverFactory receives this run's output; every save
     * call in this hierarchy passes it.
     */
    protected final int mDetectFlag;

    /**
     * rule validator handed to the fault tree instance
     */
    protected InterfaceRuleValidator mInterfaceRuleValidator;

    /**
     * save data model name
     */
    protected String mModule;

    /**
     * 0: ok; 1: abnormal; -1: run fail
     */
    protected int mResult;

    /**
     * abnormal items found
     */
    protected List<ResultItem> mFoundAbnormalList = new ArrayList<>(INIT_ARRAY_CAPACITY);

    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(INIT_ARRAY_CAPACITY);

    private String mInputKey;

    private String mTreeTag;

    private IncludeTreeInfoResult mIncludeTreeInfoResult;

    private FaultTreeInstance mFaultTreeInstance;

    /**
     * constructor, get data manager
     *
     * @param detectFlag the detect work flag
     * @param context context
     * @param treeTag treeTag
     * @param inputKey key
     * @param instance Fault tree instance
     */
    public FaultTreeDetection(Context context, int detectFlag, String treeTag, String inputKey,
                              FaultTreeInstance instance) {
        mDetectFlag = detectFlag;
        mContext = context;
        mTreeTag = treeTag;
        mInputKey = inputKey;
        mFaultTreeInstance = instance;
    }

    /**
     * interface judge whether has data flow.
     *
     * @return whether event db data exists
     */
    public boolean isHasDbData() {
        return ObtainEvent.isCheckEventDb(mContext);
    }

    /**
     * start fault tree detection
     */
    public void startDetection() {
        if (mFaultTreeInstance != null) {
            // The subclass hook has to run first so that the next line hands the instance the
            // validator just assigned.
            setInterfaceRuleValidator();
            mFaultTreeInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mIncludeTreeInfoResult = mFaultTreeInstance.getNormalDetectionResult(mTreeTag);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails(mInputKey,
                    mIncludeTreeInfoResult.getFaultTrees());
            // Without event data the tree details are still recorded, but no items are built and
            // the run counts as failed (-1).
            if (isHasDbData()) {
                Log.d(TAG, "Enter into Imonitor");
                initFtaMap();
                startFtaCheck();
            } else {
                mResult = -1;
            }
            // Clearing the validator afterwards stops later evaluations on the same shared
            // instance from reusing this detection's rules.
            mFaultTreeInstance.setInterfaceRuleValidator(null);
        } else {
            // Fault tree task exception.
            mResult = -1;
        }
        // result of fault tree include root and update.
        saveResult();
    }

    /**
     * test result
     *
     * @return result mResult
     */
    public int getResult() {
        return mResult;
    }

    private void initFtaMap() {
        mFoundAbnormalList.clear();
        mFtaResultList.clear();
    }

    private void startFtaCheck() {
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        saveFtaResult();
    }

    /**
     * Each reported result becomes one ResultItem at level 1, keyed by its default id, with the
     * first suggestion id as advice (empty when there is none) and every repair id added with
     * empty text. Any item sets mResult to 1, and an empty item list sets it to 0. When NullUtil
     * reports the input list as null, the method returns early and leaves mResult unchanged.
     */
    private void saveFtaResult() {
        mFoundAbnormalList.clear();
        if (NullUtil.isNull(mFtaResultList)) {
            Log.d(TAG, "result list is empty.");
            return;
        }
        Log.d(TAG, "suggestlist NO: " + mFtaResultList.size());
        for (DetectionNormalResult ruleResult : mFtaResultList) {
            String defaultId = ruleResult.getDefaultId();
            List<String> suggestionIdList = ruleResult.getSuggestionIds();
            List<String> repairIdList = ruleResult.getRepairIds();
            ResultItem resultItem = new ResultItem(defaultId);
            resultItem.setLevel(1);
            String suggestionId = EMPTY_STRING;
            if (!NullUtil.isNull(suggestionIdList)) {
                suggestionId = suggestionIdList.get(0);
            }
            resultItem.setAdviceId(suggestionId);
            if (!NullUtil.isNull(repairIdList)) {
                for (String repairId : repairIdList) {
                    resultItem.addRepairAdvice(repairId, EMPTY_STRING);
                }
            }
            mFoundAbnormalList.add(resultItem);
            mResult = 1;
        }
        if (NullUtil.isNull(mFoundAbnormalList)) {
            mResult = 0;
        }
    }

    /**
     * For FaultTreeDetection, messages returned to detection engine materials included in root and update.
     */
    protected abstract void saveResult();

    /**
     * Subclasses assign mInterfaceRuleValidator here; it is called just before the validator is
     * handed to the fault tree instance.
     */
    protected abstract void setInterfaceRuleValidator();
}

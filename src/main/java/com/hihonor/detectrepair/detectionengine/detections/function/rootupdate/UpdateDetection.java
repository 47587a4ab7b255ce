/*
 * Runs the fault tree tagged "App-SystemUpdate" and reports under the module "upgrade":
 * saveResult() stores the module result and each abnormal item, without advice entries. Whether
 * event data exists is decided by the base class check.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

/**
 * System update details detection.
 *
 */
public class UpdateDetection extends FaultTreeDetection {
    private static final String TAG = "UpdateDetection";

    private static final String TREE_TAG = "App-SystemUpdate";

    private static final String INPUT_KEY = "upgrade";

    public UpdateDetection(Context context, int detectFlag, FaultTreeInstance instance) {
        super(context, detectFlag, TREE_TAG, INPUT_KEY, instance);
        mModule = INPUT_KEY;
    }

    @Override
    protected void saveResult() {
        // save result of module
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        for (ResultItem resultItem : mFoundAbnormalList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, resultItem);
        }
    }

    /**
     * Leaves mInterfaceRuleValidator unassigned, so the base class hands the fault tree instance
     * whatever the field holds, which is null since nothing in this class sets it.
     */
    @Override
    protected void setInterfaceRuleValidator() {
        return;
    }
}

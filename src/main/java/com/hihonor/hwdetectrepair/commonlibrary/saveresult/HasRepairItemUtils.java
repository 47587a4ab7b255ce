/*
 * Reports whether any module result of a detect type carries repair advice with a non-empty repair
 * id. analysisDetectResultMap fetches the saver from DetectResultSaverFactory, walks each module's
 * DdtResult, and hands its err, info, nff and pass advice maps to analysisResultMap.
 * analysisResultMap then scans the repair advice of every ResultItem in the map it is given. The
 * first non-empty id ends both loops with true, and an empty saver map yields false.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

import java.util.Map;
import java.util.Set;

/**
 * HasRepaireItemUtils
 *
 */
public class HasRepairItemUtils {
    private static final String TAG = "HasRepaireItemUtils";
    private static HasRepairItemUtils sHasRepairItemUtils;

    /**
     * HasRepaireItemUtils
     *
     * @return HasRepaireItemUtils
     */
    public static synchronized HasRepairItemUtils getInstance() {
        if (sHasRepairItemUtils == null) {
            sHasRepairItemUtils = new HasRepairItemUtils();
        }
        return sHasRepairItemUtils;
    }

    /**
     * Checks whether any detect result carries a repair item with a repair id.
     *
     * @param detectType detect type
     * @return boolean
     */
    public boolean analysisDetectResultMap(int detectType) {
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(detectType);
        Map<String, DdtResult> ddtResultMap = detectResultSaver.getDdtResult();
        Log.d(TAG, "ddtResultMap:" + ddtResultMap.size());
        Set<String> keySet = ddtResultMap.keySet();
        boolean errRepaireItem;
        boolean infoRepaireItem;
        boolean nffRepaireItem;
        boolean passRepaireItem;
        // All four advice maps of a module are scanned before the test, so a hit in the err map
        // still costs the other three scans. The loop then returns at the first module that has a
        // hit.
        for (String key : keySet) {
            DdtResult ddtResult = ddtResultMap.get(key);
            Map<String, ResultItem> errFaultAdvice = ddtResult.getErrFaultAdvice();
            errRepaireItem = analysisResultMap(errFaultAdvice);
            Map<String, ResultItem> infoFaultAdvice = ddtResult.getInfoFaultAdvice();
            infoRepaireItem = analysisResultMap(infoFaultAdvice);
            Map<String, ResultItem> nffFaultAdvice = ddtResult.getNffFaultAdvice();
            nffRepaireItem = analysisResultMap(nffFaultAdvice);
            Map<String, ResultItem> passFaultAdvice = ddtResult.getPassFaultAdvice();
            passRepaireItem = analysisResultMap(passFaultAdvice);
            if (errRepaireItem || infoRepaireItem || nffRepaireItem || passRepaireItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects non-null maps and entries: a null ResultItem, repair advice map or RepairItem throws
     * NullPointerException.
     */
    private boolean analysisResultMap(Map<String, ResultItem> faultAdviceMap) {
        for (String statusKey : faultAdviceMap.keySet()) {
            ResultItem statusResultItem = faultAdviceMap.get(statusKey);
            Map<String, RepairItem> repairAdviceMap = statusResultItem.getRepairAdvice();
            for (String repkey : repairAdviceMap.keySet()) {
                RepairItem repairItem = repairAdviceMap.get(repkey);
                String repaireId = repairItem.getRepairId();
                // TextUtils.isEmpty counts both null and zero-length ids as absent, so only an id
                // with at least one character returns true.
                if (!TextUtils.isEmpty(repaireId)) {
                    return true;
                }
            }
        }
        return false;
    }
}

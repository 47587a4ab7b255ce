/*
 * Turns each FTA detection result into a FaultRecord, scores it, and picks one record as the final
 * answer. detectInit loads the rule list, time ranges, fault rule data and correlation map through
 * ParserInstance. For each result with a non-zero fault count it calls runAlgorithm, which may run
 * correlation detection and then routes the record either to the hung rating path, filling
 * mHungFaultRecordList, or to the weight algorithm, filling mFaultRecordList.
 * getDetectAlgorithmResult sorts mFaultRecordList and chooses from it, so it only sees records
 * after detectInit has run; neither list is cleared between calls.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultRuleData;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.RuleDataUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.RulesCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FileParse;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * algorithm results
 *
 */
public class DetectAlgorithmResult {
    private static final int DEFAULT_LIST_SIZE = 5;

    /**
     * Tree IDs ending with this suffix take the hung rating path in runAlgorithm.
     */
    private static final String FAULT_TREE_HUNG = "1318";

    private static final int NEGATIVE_CODE_ONE = -1;

    private static final String TAG = "DetectAlgorithmResult";
    private FaultRuleData mFaultRuleData;
    /**
     * Non-hung records, kept in the order runAlgorithm added them until getDetectAlgorithmResult
     * sorts this list in place.
     */
    private List<FaultRecord> mFaultRecordList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private List<FaultRecord> mHungFaultRecordList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private WeightAlgorithm mWeightAlgorithm;

    /**
     * set the list
     *
     * @param faultRecordList List<FaultRecord>
     */
    public void setFaultRecordList(List<FaultRecord> faultRecordList) {
        // The given list becomes the working list itself, so records added later by runAlgorithm
        // appear in the caller's list.
        this.mFaultRecordList = faultRecordList;
    }

    /**
     * get list
     *
     * @return List<FaultRecord>
     */
    public List<FaultRecord> getFaultRecordList() {
        return mFaultRecordList;
    }

    public List<FaultRecord> getHungFaultRecordList() {
        return mHungFaultRecordList;
    }

    /**
     * algorithm initialization
     * weight algorithm and correlation algorithm
     *
     * @param ftaAdvList List<DetectionNormalResult>
     * @param context    Context
     * @param version    version
     * @param rangeType  computing result scope
     */
    public void detectInit(List<DetectionNormalResult> ftaAdvList, Context context,
                           String version, int rangeType) {
        if (context == null) {
            return;
        }
        FileParse fileParse = new FileParse();
        fileParse.parseLogService();
        long updateTime = FileParse.getUpdateTime();
        long resetTime = FileParse.getResetTime();
        ParserInstance parseInstance = new ParserInstance(context);
        List<FaultLevelRule> ruleList = parseInstance.parseAlgorithmConfig(version,
                rangeType);
        List<TimeRange> timeRangeList = parseInstance.getTimeRangeList();
        // Returning here leaves mWeightAlgorithm, mFaultRuleData and both lists as they were
        // before this call.
        if (ruleList == null || ruleList.isEmpty() || timeRangeList == null
            || timeRangeList.isEmpty()) {
            Log.e(TAG, "ruleList or timeRangeList is empty");
            return;
        }
        mWeightAlgorithm = new WeightAlgorithm(updateTime, resetTime);
        mFaultRuleData = parseInstance.parseConfigFiles(version, rangeType);
        CorrelationDetection correlationDetection = new CorrelationDetection(context);
        correlationDetection.initCorrelationDetection(parseInstance.getCorrelationInfoMap());
        // The null check on the input list comes only after all configuration has been loaded and
        // the fields assigned.
        if (ftaAdvList == null) {
            Log.e(TAG, "detectInit : ftaAdvList is null !");
            return;
        }
        int size = ftaAdvList.size();
        RulesCheck rulesCheck = new RulesCheck(ruleList, timeRangeList);
        for (int index = 0; index < size; index++) {
            DetectionNormalResult advice = ftaAdvList.get(index);
            if (advice == null) {
                Log.e(TAG, "detectionResult is null");
                continue;
            }
            String function = advice.getUserDefined();
            String advice_id = advice.getDefaultId();
            List<String> adviceList = advice.getRepairIds();
            FaultRecord data = new FaultRecord(advice_id);
            data.initFaultRecord(function, context);
            data.setRepairId(adviceList);
            mWeightAlgorithm.initWeightAlgorithm(data, rulesCheck);
            if (data.getCount() == 0) {
                // skip records without any counted fault
                continue;
            }
            runAlgorithm(data, correlationDetection, advice);
        }
    }

    /**
     * run algorithm
     *
     * @param record              faultRecord
     * @param correlationDetectio CorrelationDetection
     * @param advice              DetectionNormalResult
     */
    private void runAlgorithm(FaultRecord record, CorrelationDetection correlationDetectio,
                              DetectionNormalResult advice) {
        // Since && binds tighter than ||, correlation runs when isHardwareFromDb is false and the
        // attribute is either "0", or "-1" with fault type 3 or less; a "-1" record of type 5
        // skips it.
        boolean flag = record.isHardwareFromDb();
        if (!flag && ("0".equals(record.getAttribute()) || "-1".equals(record.getAttribute())
            && record.getFaultType() <= 3)) {
            correlationDetectio.runCorrelationDetection(record);
        }
        String treeId = advice.getTreeId();
        Log.i(TAG, "treeId: " + treeId);
        if (treeId.endsWith(FAULT_TREE_HUNG)) {
            Log.i(TAG, "isHung " + advice.getDefaultId());
            RuleDataUtils ruleData = new RuleDataUtils(mFaultRuleData);
            // The time ranges come from AlgorithmRulesParse's static list, not from the list
            // checked in detectInit.
            List<TimeRange> timeRangeList = AlgorithmRulesParse.getTimeRangeList();
            FaultToleranceRatingAlgorithm hungAlgorithm = new FaultToleranceRatingAlgorithm(
                timeRangeList);
            hungAlgorithm.runHungWeightResult(ruleData, record, advice.getSuggestionIds());
            // Hung records are kept only when marked for upload, whereas every other record is
            // added to mFaultRecordList.
            if (record.isUpload()) {
                mHungFaultRecordList.add(record);
            }
        } else {
            mWeightAlgorithm.runWeightResult(record, advice.getSuggestionIds());
            mFaultRecordList.add(record);
        }
    }

    /**
     * sort the list to get the result
     *
     * @return Optional<FaultRecord>
     */
    public Optional<FaultRecord> getDetectAlgorithmResult() {
        Log.d(TAG, "getDetectAlgorithmResult sort the list to get the result");
        if (mFaultRecordList == null || mFaultRecordList.isEmpty()) {
            return Optional.empty();
        }
        // Ascending by result; on ties differing attributes order ascending, otherwise the newest
        // time decides, and the attribute's sign flips that order, so "0" collapses the tie to equal.
        Collections.sort(mFaultRecordList, new Comparator<FaultRecord>() {
            @Override
            public int compare(FaultRecord record1, FaultRecord record2) {
                if (record1.getResult() > record2.getResult()) {
                    return 1;
                } else if (record1.getResult() == record2.getResult()) {
                    int attribute1 = ParseUtils.parseInt(record1.getAttribute());
                    int attribute2 = ParseUtils.parseInt(record2.getAttribute());
                    if (attribute1 != attribute2) {
                        return Integer.compare(attribute1, attribute2);
                    }
                    // The compared time is the entry at index count minus one of each time list,
                    // so count must be at least one; detectInit ensures this by skipping
                    // zero-count records. Example: with equal results, both attributes "1" and
                    // record1's time larger, signum 1 times 1 gives 1, so record1 sorts after
                    // record2; with both attributes "-1", record1 sorts first.
                    int orderBit = Integer.signum(record1.getTimeList().get(record1.getCount() - 1)
                        .compareTo(record2.getTimeList().get(record2.getCount() - 1)));
                    return orderBit * attribute1;
                }
                // Reached when record1's result is lower, giving ascending order by result.
                return NEGATIVE_CODE_ONE;
            }
        });
        // If the lowest-result record has attribute "-1" it is the answer; otherwise the
        // highest-result record is. Example: results 2 and 7, both with attribute "1", return the
        // record with 7.
        if (mFaultRecordList.get(0).getAttribute().equals("-1")) {
            return Optional.of(mFaultRecordList.get(0));
        }
        return Optional.of(mFaultRecordList.get(mFaultRecordList.size() - 1));
    }
}

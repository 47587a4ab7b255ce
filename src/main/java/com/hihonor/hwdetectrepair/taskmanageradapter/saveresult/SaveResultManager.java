/*
 * Singleton that keeps result persistence in step across three stores: the DetectResultSaver that
 * DetectResultSaverFactory picks by save-result type, XmlResultManager, and the DetectionResult
 * lists held by DetectTaskManager. Call the chained setters totalTime and filePath before saveXml,
 * because saveXml reads mTotalTime and mFilePath from this shared instance. The other methods
 * write each change (serial numbers, config version, fault entries, fail counts, unsupported
 * items) both to the saver and to XmlResultManager or the task manager's lists, so that whichever
 * writer saveXml picks sees the same data.
 */
package com.hihonor.hwdetectrepair.taskmanageradapter.saveresult;

import android.content.Context;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.ResultItem;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.taskmanager.detect.DetectTaskManager;
import com.hihonor.hwdetectrepair.taskmanager.xmlresult.XmlResultManager;

import java.util.Arrays;
import java.util.List;

public class SaveResultManager {
    private static final String TAG = "SaveResultManager";
    /**
     * There is one eager instance, so values set through totalTime and filePath stay in place for
     * every later caller until they are set again.
     */
    private static SaveResultManager sInstance = new SaveResultManager();
    private long mTotalTime;
    private String mFilePath;

    public static SaveResultManager getInstance() {
        return sInstance;
    }

    /**
     * Returns this so calls can chain, as in getInstance().totalTime(t).filePath(p).saveXml(...).
     */
    public SaveResultManager totalTime(long mTotalTime) {
        this.mTotalTime = mTotalTime;
        return this;
    }

    public SaveResultManager filePath(String mFilePath) {
        this.mFilePath = mFilePath;
        return this;
    }

    /**
     * Save each item result
     *
     * @param context        context
     * @param saveResultType saveResultType
     * @param detectionType  detectionType
     */
    public void saveXml(Context context, int saveResultType, DetectResultSaver.DetectionType detectionType) {
        List<DetectionResult> detectionResults = DetectTaskManager.getInstance().getAllDetectionResults();
        Log.i(TAG, "saveXml detection size:" + detectionResults.size());

        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(saveResultType);
        // The listener later serializes these same results into the saver's file as extra XML
        // nodes.
        detectResultSaver.setOnAddExtraXmlResultListener(new OnAddDetectionResultListListener(detectionResults, detectResultSaver));
        // Each gathered result's task name is removed from the saver, so the saver keeps only its
        // own entries and no item is written twice; null entries are skipped.
        for (DetectionResult detectionResult : detectionResults) {
            if (detectionResult == null) {
                continue;
            }
            detectResultSaver.removeResult(detectionResult.getTaskName());
        }

        Log.i(TAG, "saver empty:" + detectResultSaver.isEmpty());
        // If nothing is left in the saver and results exist, XmlResultManager writes the whole
        // file from the results; otherwise the saver writes its leftover entries and the listener
        // adds the gathered ones.
        if (detectResultSaver.isEmpty() && !NullUtil.isNull(detectionResults)) {
            XmlResultManager.on().detect(saveResultType).file(mFilePath).writeDetectionResult(detectionResults);
        } else {
            // The test duration is read from the "ddt_test_duration" long in the
            // "current_preferences" store, and the total time comes from totalTime.
            detectResultSaver
                    .saveResultXmlFile(mFilePath,
                            Utils.getPreferenceLongValue(context, "current_preferences",
                                "ddt_test_duration"), mTotalTime, context, detectionType);
            // Clearing the listener after writing stops a later save on the same cached saver from
            // adding this run's results again.
            detectResultSaver.setOnAddExtraXmlResultListener(null);
        }
    }

    /**
     * saveSn
     *
     * @param saveResultType saveResultType
     * @param tpLcdSn        tpLcdSn
     * @param batterySn      batterySn
     */
    public void saveSn(int saveResultType, String tpLcdSn, String batterySn) {
        // The serial numbers go to both writers, so whichever one saveXml picks includes them.
        DetectResultSaverFactory.getDetectResultSaver(saveResultType).addDeviceSn(tpLcdSn, batterySn);
        XmlResultManager.on().detect(saveResultType).setTpLcdSn(tpLcdSn).setBatterySn(batterySn);
    }

    /**
     * saveLockDetectConfigVer
     *
     * @param saveResultType      saveResultType
     * @param lockDetectConfigVer lockDetectConfigVer
     */
    public void saveLockDetectConfigVer(int saveResultType, String lockDetectConfigVer) {
        DetectResultSaverFactory.getDetectResultSaver(saveResultType).addLockDetectConfigVer(lockDetectConfigVer);
        XmlResultManager.on().detect(saveResultType).lockConfigVersion(lockDetectConfigVer);
    }

    /**
     * Add an auto task result
     *
     * @param taskName   taskName
     * @param faultCode  faultCode
     * @param level      level
     * @param detectTime detectTime
     */
    public void addDetectionResult(final String taskName, final String faultCode, final int level, final int detectTime) {
        // This always uses save-result type 2, whatever the caller's type, for both the fault id
        // and the fail count.
        DetectResultSaverFactory.getDetectResultSaver(2).addFaultId(taskName, faultCode, level);
        DetectResultSaverFactory.getDetectResultSaver(2).updateResultOfTestItem(taskName, detectTime);
        // This mirrors the saver entry as a result with one ResultItem; for example ("task", "F1",
        // 2, 1) gives testTimes 1, failTimes 1, and an item with level 2 and fault "F1".
        DetectionResult detectionResult = new DetectionResult();
        detectionResult.setTaskName(taskName);
        ResultItem resultItem = new ResultItem();
        resultItem.setFaultDescriptionId(faultCode);
        resultItem.setLevel(level);
        detectionResult.getResultItems().add(resultItem);
        detectionResult.setTestTimes(1);
        detectionResult.setFailTimes(detectTime);
        DetectTaskManager.getInstance().getDetectionResults().add(detectionResult);
    }

    /**
     * clearUp
     *
     * @param resultType resultType
     */
    public void clearUp(int resultType) {
        final DetectTaskManager detectTaskManager = DetectTaskManager.getInstance();
        // Detection results are cleared before the saver fields are reset, so the next run starts
        // with both stores empty.
        detectTaskManager.clearDetectionResults();
        DetectResultSaverFactory.getDetectResultSaver(resultType).resetFieldInit();
    }

    /**
     * changeDetectItemResult
     *
     * @param resultType resultType
     * @param taskName   taskName
     * @param detectTime detectTime
     */
    public void changeDetectItemResult(int resultType, String taskName, int detectTime) {
        // The saver is updated first, then every result with a matching name in the regular and
        // the interaction lists gets the same fail count.
        DetectResultSaverFactory.getDetectResultSaver(resultType).updateResultOfTestItem(taskName, detectTime);
        for (DetectionResult detectionResult : DetectTaskManager.getInstance().getDetectionResults()) {
            if (detectionResult.getTaskName().equals(taskName)) {
                detectionResult.setFailTimes(detectTime);
            }
        }
        for (DetectionResult detectionResult : DetectTaskManager.getInstance().getInterationDetectionResults()) {
            if (detectionResult.getTaskName().equals(taskName)) {
                detectionResult.setFailTimes(detectTime);
            }
        }
    }

    /**
     * resetResultSaver
     *
     * @param resultType resultType
     * @param removeItem removeItem
     */
    public void resetResultSaver(int resultType, String[] removeItem) {
        // A null array leaves the saver unchanged.
        if (removeItem == null) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(resultType).resetResultSaver(Arrays.asList(removeItem));
    }

    /**
     * setRemoteDiagnosisUnsupportItems
     *
     * @param resultType    resultType
     * @param unSupportList unSupportList
     */
    public void setRemoteDiagnosisUnsupportItems(int resultType, List<String> unSupportList) {
        // The method returns early when NullUtil.isNull flags the list, so neither store records
        // anything.
        if (NullUtil.isNull(unSupportList)) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(resultType).setRemoteDiagnosisUnsupportItems(unSupportList);

        // Each unsupported item becomes a placeholder result with testTimes 0 and failTimes -1, so
        // it shows in the results as untested.
        for (String unSupportItem : unSupportList) {
            DetectionResult detectionResult = new DetectionResult();
            detectionResult.setTaskName(unSupportItem);
            detectionResult.setFailTimes(-1);
            detectionResult.setTestTimes(0);
            DetectTaskManager.getInstance().getDetectionResults().add(detectionResult);
        }
    }
}

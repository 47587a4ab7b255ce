/*
 * Collects detection results per module in memory and writes them out as an XML report and as
 * Base64-encoded JSON upload cache files. Each recording method looks up a DdtResult in
 * mResultSaves, which initModule seeds once from ParametersUtils.getResultItemArray(), so data for
 * modules outside that list is dropped. saveResultXmlFile writes header info, one testItem per
 * module with its fault trees, advice items and charts, optional listener and remote placeholder
 * items, then info items. saveResultCache writes the report in size-limited chunks, turns each
 * chunk into a cache file and schedules an upload job. The XML path, the cache path and the
 * chunking share mFileOutputStream, mXmlStrBuf, mStartKey and mIsWriteFile.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.hihonor.hwdetectrepair.commonlibrary.connection.OfflineUploadService;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.AdviceItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeDetails;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeNode;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * class for save detect result to local file
 *
 */
public class DetectResultSaver {
    /**
     * the code if the result is pass
     */
    public static final int LVL_PASS = 0;

    /**
     * the code if the result is error
     */
    public static final int LVL_ERR = 1;

    /**
     * the code if the result is NFF
     */
    public static final int LVL_NFF = 2;

    /**
     * the code of information item
     */
    public static final int LVL_INFO = 3;

    /**
     * the code of unsure item
     */
    public static final int LVL_UNSURE = 4;

    /**
     * first key
     */
    private static final String STRING_START = "start";

    private static final String TAG = "DetectResultSaver";

    private static final String STRING_UTF8 = "UTF-8";

    private static final String TAG_INFOITEM = "infoItem";

    /**
     * Upper bound checked against mCount in saveDetectItem; once a module reaches it, the current
     * level map's loop stops, and each later map's loop for that module stops on its first entry.
     */
    private static final int RESULT_ITEM_MAX = 50;

    /**
     * Value of the Bundle "tag" key for which getResultJson(Bundle, ...) adds only the UserAdvice
     * field.
     */
    private static final String TAG_ISCOMMENT = "iscomment";

    /**
     * Value of the Bundle "tag" key for which getResultJson(Bundle, ...) attaches the result file
     * through handleTagIsNotisComment.
     */
    private static final String TAG_NOTISCOMMENT = "notiscomment";

    /**
     * Initial value of mIsRoot, so RootStatus is written as NA until setRootState is called.
     */
    private static final String NOT_SUPPORT = "NA";

    private static final String EMPTY_STRING = "";

    private static final String SPECE_STRING = " ";

    private static final String COMMA_STRING = ", ";

    /**
     * Fail-count code for a module with no usable result. getResultOfTestItem also returns it for
     * any combination it does not recognise, such as a stored fail count of -4.
     */
    private static final int DETECTION_ITEM_NA = -1;

    /**
     * Constant value 128
     */
    private static final int DEFAULT_SIZE = 128;

    private static final int DEFAULT_CAPACITY = 10;

    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * Held only through getInstance, which always creates a plain DetectResultSaver.
     */
    private static DetectResultSaver sDetectResultSaver;

    /**
     * Set by addDeviceSn together with mBatterySn, and written as TpLcdSN only by FieldResultSaver
     * instances outside global builds.
     */
    private String mTpLcdSn;

    private String mBatterySn;

    /**
     * Written as lockDetectConfig in the header only while LockDetection reports that lock
     * detection is active.
     */
    private String mConfigVersion;

    /**
     * Per-module results keyed by module id. Its key set decides which modules the add methods
     * accept, and its iteration order decides the testItem order and where saveResultInner cuts
     * chunks.
     */
    protected Map<String, DdtResult> mResultSaves = new ConcurrentHashMap<>(DEFAULT_SIZE);

    /**
     * Fault trees per module, read by saveFaultTrees and cleared only after a report has been
     * fully written and flushed; insertion order is kept.
     */
    protected Map<String, FaultTrees> mTreeInfos = new LinkedHashMap<>(DEFAULT_SIZE);

    /**
     * Set by initModule after seeding and cleared only by resetFieldInit, so a module removed with
     * removeResult is not re-added by later recording calls.
     */
    protected boolean mIsInited = false;

    /**
     * Rough size counter for the report being written: the tag helpers append tag names, keys and
     * values without any XML syntax, and saveResultInner compares its length with 5120. createXml
     * replaces it for each new file.
     */
    private StringBuffer mXmlStrBuf = new StringBuffer(1000);

    /**
     * Written through String.valueOf, so a null passed to setRootState appears in the report as
     * the text null.
     */
    private String mIsRoot = NOT_SUPPORT;

    /**
     * Items written for the current module; reset by saveResultItemInner and compared with
     * RESULT_ITEM_MAX in saveDetectItem.
     */
    private int mCount = 0;

    /**
     * One output stream shared by createXml and getCacheStream. Each write path closes it in its
     * own finally block, and the next open replaces the reference.
     */
    private FileOutputStream mFileOutputStream = null;

    /**
     * Looked up on the first setJobInfo call and kept for later calls.
     */
    private JobScheduler mJobScheduler = null;

    /**
     * Module ids written as placeholder testItem entries (fail -1, test 0) in
     * REMOTE_DETECTION_TYPE reports; the setter stores the caller's list reference, so later
     * changes to that list show up in the next remote report.
     */
    private List<String> mRemoteDiagnosisUnsupportItems = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * Chunking flag: false while saverResultItem is skipping modules before mStartKey, true once
     * that key is reached, and set back to false by saveResultInner when it cuts a chunk.
     */
    private boolean mIsWriteFile = false;

    /**
     * Module id at which the next chunk starts, or the sentinel "start" before the first chunk of
     * a saveResultCache run; saveResultCache restores the sentinel at the end of a run.
     */
    private String mStartKey = STRING_START;

    /**
     * Written as CalibrationAllResult in every header; a null value becomes an empty attribute
     * through addInfo.
     */
    private String mCalibrationAllResult;

    /**
     * OnAddExtraXmlResultListener
     */
    private OnAddExtraXmlResultListener mOnAddExtraXmlResultListener;

    /**
     * type of detection
     */
    public enum DetectionType {
        /**
         * detection type
         */
        SELF_DETECTION_TYPE,
        /**
         * detection type
         */
        REMOTE_DETECTION_TYPE,
        /**
         * side detection type
         */
        SIDE_DETECTION_TYPE,
        /**
         * detection type
         */
        SMART_NOTIFY_TYPE,
        /**
         * remote repair type
         */
        REMOTE_REPAIR_TYPE,
        /**
         * self detection repair type
         */
        SELF_DETECTION_REPAIR_TYPE
    }

    /**
     * DetectResultSaver
     */
    protected DetectResultSaver() {
    }

    /**
     * Lazily creates the shared instance while holding the class lock, the same lock the Bundle
     * variant of saveResultCache takes for its loop.
     */
    protected static synchronized DetectResultSaver getInstance() {
        if (sDetectResultSaver == null) {
            sDetectResultSaver = new DetectResultSaver();
        }
        return sDetectResultSaver;
    }

    /**
     * add lockDetected config version
     */
    public void addLockDetectConfigVer(String configVersion) {
        mConfigVersion = configVersion;
    }

    /**
     * set remote diagnosis unsupport items
     */
    public void setRemoteDiagnosisUnsupportItems(List<String> unsupportItems) {
        mRemoteDiagnosisUnsupportItems = unsupportItems;
    }

    /**
     * Seeds one empty DdtResult per id of the parameter result item array, on the first call only;
     * duplicate ids end up as one entry. The per-module update, get and add methods call it first,
     * while addChart(DdtChart), addExtraChart, hasTestResult and getFaultIds do not and see an
     * empty map until something else has seeded it.
     */
    private void initModule() {
        if (!mIsInited) {
            ParametersUtils.initResultItemArray();
            Log.d(TAG, "ResultItemArray size:" + ParametersUtils.getResultItemArray().size());
            int resultSize = ParametersUtils.getResultItemArray().size();
            for (int resultIndex = 0; resultIndex < resultSize; resultIndex++) {
                String moduleId = ParametersUtils.getResultItemArray().get(resultIndex);
                DdtResult ddtResult = new DdtResult();
                mResultSaves.put(moduleId, ddtResult);
            }
            mIsInited = true;
        }
    }

    /**
     * True before initModule has run or after resetFieldInit, because the map is only filled
     * lazily.
     */
    public boolean isEmpty() {
        return mResultSaves.isEmpty();
    }

    /**
     * remove a module's result
     */
    public void removeResult(String module) {
        // The removal lasts until resetFieldInit, because initModule does not reseed while
        // mIsInited stays true.
        if (mResultSaves != null) {
            mResultSaves.remove(module);
        }
    }

    /**
     * Counts one more run of the module and marks its fail count as not available (-1), except
     * that a stored -3 is left unchanged.
     */
    public static void initTestTimes(String module) {
        getInstance().updateTimesOfTestItem(module);
        if (getInstance().getTimesOfFailItem(module) != -3) {
            getInstance().setTimesOfFailItem(module, DETECTION_ITEM_NA);
        }
    }

    /**
     * updateTimesOfItem
     */
    public void updateTimesOfTestItem(String module) {
        // Counts one run; a module absent from the map is ignored, so ids outside the seeded list
        // are never counted.
        if (module == null) {
            Log.e(TAG, "updateTimesOfTestItem input is null");
            return;
        }
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult != null) {
            ddtResult.setTestTimes(ddtResult.getTestTimes() + 1);
            mResultSaves.put(module, ddtResult);
        }
    }

    /**
     * getTimesOfTestItem
     */
    private int getTimesOfTestItem(String module) {
        // Returns 0 for unknown modules, which getResultOfTestItem treats as never tested.
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult != null) {
            return ddtResult.getTestTimes();
        }
        return 0;
    }

    /**
     * updateTimesOfItem
     */
    public void updateTimesOfFailItem(String module) {
        if (module == null) {
            Log.w(TAG, "updateTimesOfFailItem input is null");
            return;
        }
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult != null) {
            // Adds one to whatever is stored, including the negative codes: a stored -1 becomes 0.
            ddtResult.setFailTimes(ddtResult.getFailTimes() + 1);
            mResultSaves.put(module, ddtResult);
        }
    }

    /**
     * setTimesOfFailItem
     */
    public void setTimesOfFailItem(String module, int failTimes) {
        if (module == null) {
            Log.w(TAG, "setTimesOfFailItem input is null");
            return;
        }
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult != null) {
            // Overwrites the stored value, which may be a count or one of the codes -4, -3 or -1
            // that updateResultOfTestItem writes.
            ddtResult.setFailTimes(failTimes);
            mResultSaves.put(module, ddtResult);
        }
    }

    /**
     * getTimesOfFailItem
     */
    public int getTimesOfFailItem(String module) {
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult != null) {
            return ddtResult.getFailTimes();
        } else {
            return 0;
        }
    }

    // 记录模块检测结果
    public void updateResultOfTestItem(String module, int result, boolean needUpdate) {
        // When needUpdate is true the run is counted before the result is stored, so a failure
        // copies the new total: with 2 earlier runs, a failure stores 3 fails out of 3 runs.
        if (needUpdate) {
            updateTimesOfTestItem(module);
        }
        // Maps the result onto the fail count: -4, -3 and -1 are stored as they are, 0 stores 0
        // and 1 stores the current test count, which getResultOfTestItem reads back as a failure.
        // Any other value leaves the fail count unchanged.
        switch (result) {
            case -4:
                setTimesOfFailItem(module, -4);
                break;
            case -3:
                setTimesOfFailItem(module, -3);
                break;
            case DETECTION_ITEM_NA:
                setTimesOfFailItem(module, DETECTION_ITEM_NA);
                break;
            case 1:
                // fail
                setTimesOfFailItem(module, getTimesOfTestItem(module));
                break;
            case 0:
                setTimesOfFailItem(module, 0);
                break;
            default:
                break;
        }
    }

    /**
     * update result
     */
    public void updateResultOfTestItem(String module, int result) {
        updateResultOfTestItem(module, result, true);
    }

    // 获取模块检测结果
    public int getResultOfTestItem(String module) {
        int testTimes = getTimesOfTestItem(module);
        int testFailTimes = getTimesOfFailItem(module);
        // Fail times equal to test times means the last update was a failure: case 1 of
        // updateResultOfTestItem copies the current test count into the fail count. For example,
        // with 3 tests and a fail count of 3 the result is 1. A fail count below the test count,
        // 0 included, gives 0.
        if ((testFailTimes == testTimes) && (testTimes > 0)) {
            return 1;
        } else if ((testFailTimes == -3)) {
            // A stored -3 is returned as it is, while -4 and -1 fall through to the last branch
            // and give -1.
            return -3;
        } else if ((testFailTimes < testTimes && testTimes > 0 && testFailTimes >= 0)) {
            return 0;
        } else {
            // Also covers a module that was never run (0 runs) and a fail count above the run
            // count, such as 4 fails after 3 runs.
            return DETECTION_ITEM_NA;
        }
    }

    // 判断模块是否有检测记录
    public boolean hasTestResult(String module) {
        // Does not call initModule, so before the map is seeded every module reports false; a
        // module counts as tested once updateTimesOfTestItem has run for it.
        DdtResult ddtResult = mResultSaves.get(module);
        return ddtResult != null && ddtResult.getTestTimes() != 0;
    }

    // 添加模块额外信息
    public void addExtraStr(String module, String string) {
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult == null || string == null) {
            return;
        }
        String extraStr;
        // Joins with a single space: an existing "a" plus "b" gives "a b". A null string has
        // already been ignored by the check above.
        if (!ddtResult.getExtraStr().isEmpty()) {
            extraStr = ddtResult.getExtraStr() + SPECE_STRING + string;
        } else {
            extraStr = string;
        }
        ddtResult.setExtraStr(extraStr);
        mResultSaves.put(module, ddtResult);
    }

    // set root state
    public void setRootState(String isRoot) {
        mIsRoot = isRoot;
    }

    // get root state
    public String getRootState() {
        return mIsRoot;
    }

    /**
     * 结果
     */
    public void addFaultAdvice(String module, String faultId, String advice,
                               int level) {
        // Fault ids that isCustomRepair reports are dropped before any other check, so they never
        // reach the result map.
        if (PhoneAssistantSPUtil.isCustomRepair(faultId)) {
            return;
        }
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult == null) {
            return;
        }
        if (faultId == null) {
            Log.e(TAG, "module = " + module + " faultId is null");
            return;
        }
        // Null or empty advice is stored as an empty string rather than rejected.
        advice = replaceNull(advice);

        // LVL_UNSURE and any other unknown level are logged and recorded nowhere, but the module
        // entry is still put back.
        switch (level) {
            case LVL_PASS:
                ddtResult.addPassFaultAdvice(faultId, advice);
                break;
            case LVL_ERR:
                ddtResult.addErrFaultAdvice(faultId, advice);
                break;
            case LVL_NFF:
                ddtResult.addNffFaultAdvice(faultId, advice);
                break;
            case LVL_INFO:
                ddtResult.addInfoFaultAdvice(faultId, advice);
                break;
            default:
                Log.e(TAG, "level error");
                break;
        }
        mResultSaves.put(module, ddtResult);
    }

    /**
     * addFaultAdviceExtra
     */
    public void addFaultAdviceExtra(String module, String faultId, String advice,
                                    List<String> paras, int level) {
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult == null) {
            return;
        }
        // Unlike addFaultAdvice, a null advice drops the whole call instead of becoming empty, and
        // no custom-repair filter is applied.
        if (faultId == null || advice == null || paras == null) {
            return;
        }
        switch (level) {
            case LVL_PASS:
                ddtResult.addPassFaultAdviceExtra(faultId, advice, paras);
                break;
            case LVL_ERR:
                ddtResult.addErrFaultAdviceExtra(faultId, advice, paras);
                break;
            case LVL_NFF:
                ddtResult.addNffFaultAdviceExtra(faultId, advice, paras);
                break;
            case LVL_INFO:
                ddtResult.addInfoFaultAdviceExtra(faultId, advice, paras);
                break;
            default:
                break;
        }
        mResultSaves.put(module, ddtResult);
    }

    /**
     * 故障点数量
     */
    public void addFaultId(String module, String faultId, int level) {
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (faultId == null || ddtResult == null) {
            return;
        }
        // Records only the fault id in the chosen level's collection; LVL_UNSURE and other unknown
        // levels are ignored.
        switch (level) {
            case LVL_PASS:
                ddtResult.addPassFaultId(faultId);
                break;
            case LVL_ERR:
                ddtResult.addErrFaultId(faultId);
                break;
            case LVL_NFF:
                ddtResult.addNffFaultId(faultId);
                break;
            case LVL_INFO:
                ddtResult.addInfoFaultId(faultId);
                break;
            default:
                break;
        }
        mResultSaves.put(module, ddtResult);
    }

    /**
     * addFaultDescExtra
     */
    public void addFaultDescExtra(String module, String faultId, List<String> paras,
                                  int level) {
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult == null) {
            return;
        }
        // Both the fault id and the parameter list are required; either being null drops the call.
        if (faultId == null || paras == null) {
            return;
        }
        switch (level) {
            case LVL_PASS:
                ddtResult.addPassFaultDescExtra(faultId, paras);
                break;
            case LVL_ERR:
                ddtResult.addErrFaultDescExtra(faultId, paras);
                break;
            case LVL_NFF:
                ddtResult.addNffFaultDescExtra(faultId, paras);
                break;
            case LVL_INFO:
                ddtResult.addInfoFaultDescExtra(faultId, paras);
                break;
            default:
                break;
        }
        mResultSaves.put(module, ddtResult);
    }

    /**
     * 维修方案结果
     */
    public void addFaultRepairResult(@Nullable String module, String faultId,
                                     String result, String extraStr, int level) {
        initModule();
        DdtResult item = mResultSaves.get(module);
        if (item == null) {
            return;
        }
        if (faultId == null || result == null) {
            return;
        }
        // Only the extra string is normalised to empty; a null result has already dropped the
        // call.
        extraStr = replaceNull(extraStr);
        switch (level) {
            case LVL_PASS:
                item.addPassFaultRepairResult(faultId, result, extraStr);
                break;
            case LVL_ERR:
                item.addErrFaultRepairResult(faultId, result, extraStr);
                break;
            case LVL_NFF:
                item.addNffFaultRepairResult(faultId, result, extraStr);
                break;
            case LVL_INFO:
                item.addInfoFaultRepairResult(faultId, result, extraStr);
                break;
            default:
                break;
        }
        mResultSaves.put(module, item);
    }

    /**
     * 维修方案文字描述
     */
    public void addFaultRepairDesc(@Nullable String module, String faultId,
                                   String result, String desc, int level) {
        // Same custom-repair filter as addFaultAdvice, applied to faultId before the module
        // lookup.
        if (PhoneAssistantSPUtil.isCustomRepair(faultId)) {
            return;
        }

        initModule();
        DdtResult saver = mResultSaves.get(module);
        if (saver == null) {
            Log.e(TAG, "mResultSavers is null");
            return;
        }
        if (faultId == null || result == null) {
            Log.e(TAG, "module = " + module + " parameter is null");
            return;
        }
        // A null or empty description is stored as an empty string.
        desc = replaceNull(desc);
        switch (level) {
            case LVL_PASS:
                saver.addPassFaultRepairDesc(faultId, result, desc);
                break;
            case LVL_ERR:
                saver.addErrFaultRepairDesc(faultId, result, desc);
                break;
            case LVL_NFF:
                saver.addNffFaultRepairDesc(faultId, result, desc);
                break;
            case LVL_INFO:
                saver.addInfoFaultRepairDesc(faultId, result, desc);
                break;
            default:
                Log.i(TAG, "level error");
                break;
        }
        mResultSaves.put(module, saver);
    }

    /**
     * 维修方案结构化ResultItem
     */
    public void addFaultItem(@Nullable String module, ResultItem item) {
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        // A module with no entry or a null item is dropped without logging.
        if (ddtResult != null && item != null) {
            ddtResult.addFaultItem(item);
        }
    }

    /**
     * get unstructured detection results
     *
     * @return detection results
     */
    public Map<String, DdtResult> getDdtResult() {
        // Returns the live map, not a copy, so callers see later changes and can change the stored
        // results.
        return mResultSaves;
    }

    // 图表
    public void addChart(String module, DdtChart chart) {
        // Does not call initModule, so a chart added before any other recording call has seeded
        // the map is dropped.
        if (mResultSaves.containsKey(module)) {
            mResultSaves.get(module).addChart(chart);
        }
    }

    /**
     * 图表
     */
    public void addChart(String module, DdtChartOther ddtChartOther) {
        // This overload seeds the map first, unlike the DdtChart overload.
        initModule();
        if (mResultSaves.containsKey(module)) {
            mResultSaves.get(module).addChart(ddtChartOther);
        }
    }

    // 图表
    public void addExtraChart(String module, XmlNode node) {
        // Nodes added here are written by saveExtraData after the chart data of the module; like
        // the DdtChart overload this does not seed the map.
        if (mResultSaves.containsKey(module)) {
            mResultSaves.get(module).addExtraChart(node);
        }
    }

    // 初始化xml
    private Optional<XmlSerializer> createXml(String fileStorePath) {
        File xmlFile = new File(fileStorePath);

        // Any old report at the path is deleted first and the size counter reset; if the file
        // still exists afterwards, the report is abandoned rather than appended to.
        Utils.deleteFiles(xmlFile);
        mXmlStrBuf = new StringBuffer(1000);
        if (xmlFile.exists()) {
            Log.e(TAG, "xml file is exists");
            return Optional.empty();
        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            boolean flag = xmlFile.createNewFile();
            if (!flag) {
                Log.e(TAG, "create error!");
                return Optional.empty();
            }
            // The stream is kept in the shared field so the caller's finally block can close it
            // once the document is written.
            mFileOutputStream = new FileOutputStream(xmlFile);
            serializer.setOutput(mFileOutputStream, STRING_UTF8);
            // Writes the XML declaration with standalone set to true, leaving the encoding to the
            // UTF-8 given to setOutput.
            serializer.startDocument(null, true);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
            return Optional.empty();
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : xmlFile createNewFile exception");
            return Optional.empty();
        }

        return Optional.ofNullable(serializer);
    }

    /**
     * Turns null and empty strings into an empty string; other values pass through unchanged.
     */
    private String replaceNull(String str) {
        if (TextUtils.isEmpty(str)) {
            str = EMPTY_STRING;
        }
        return str;
    }

    /**
     * Writes one item element per entry of a level map, carrying the fault, advice, repair and
     * level attributes of its ResultItem.
     */
    private void saveDetectItem(XmlSerializer serializer, Map<String, ResultItem> map)
            throws IOException {
        for (Map.Entry<String, ResultItem> item : map.entrySet()) {
            // mCount is shared across all four level maps of one module and is reset only per
            // module by saveResultItemInner, so at most 50 items in total are written for a
            // module. Err items are written first and pass items last, so pass items are the first
            // to be dropped.
            mCount++;
            if (mCount > RESULT_ITEM_MAX) {
                break;
            }
            // Entries with a null ResultItem are skipped without ending the loop, but they still
            // count toward the 50-item cap because mCount was already raised.
            if (NullUtil.isNull(item.getValue())) {
                continue;
            }
            if (NullUtil.isNull(item)) {
                Log.d(TAG, "item is null");
                return;
            }
            ResultItem resultItem = item.getValue();
            if (NullUtil.isNull(resultItem)) {
                Log.d(TAG, "item is null -> key: " + item.getKey());
                return;
            }
            // item
            addStartTag(serializer, "item");
            addAttribute(serializer, "faultid", resultItem.getFaultItemId());
            addAttribute(serializer, "fault", resultItem.getFaultItemName());
            addAttribute(serializer, "faultpara", resultItem.getFaultExtraParasStr());
            addAttribute(serializer, "adviceid", resultItem.getAdviceIdStr());
            addAttribute(serializer, "advice", resultItem.getAdviceStr());
            addAttribute(serializer, "advicepara", resultItem.getAdviceParasStr());
            addAttribute(serializer, "repairid", resultItem.getRepairIdStr());
            addAttribute(serializer, "repairresult", resultItem.getRepairResultStr());
            // Concatenating with an empty string turns the numeric level into text, so level 1 is
            // written as "1".
            addAttribute(serializer, "level", EMPTY_STRING + resultItem.getLevel());
            addEndTag(serializer, "item");
        }
    }

    /**
     * Writes one element with no content whose only attribute is value, for example a platform
     * element holding the chip type; null becomes an empty attribute.
     */
    private void addInfo(XmlSerializer serializer, String tag, String value)
            throws IOException {
        addStartTag(serializer, tag);
        value = replaceNull(value);
        addAttribute(serializer, "value", value);
        addEndTag(serializer, tag);
    }

    /**
     * Writes the report header as a series of addInfo elements directly inside result: device and
     * build details, detection type, root state, timing, fault tree version, repair mode and lock
     * detection config.
     */
    private void saveXmlTitle(XmlSerializer serializer, long testTime, long totalTime, Context context,
                              DetectionType detectType) throws IOException {
        addInfo(serializer, "platform", PlatformUtils.getChipType());

        addInfo(serializer, "boardName", Utils.getProductNameToLower());

        // The serial element is left out for global builds and when no context is given; side
        // detection writes Build.getSerial() directly, every other type writes
        // DeviceInfo.getShaSerialNumber().
        if (!CountryUtils.isGlobal(context, detectType) && context != null) {
            String serialNumber;
            if (detectType == DetectionType.SIDE_DETECTION_TYPE) {
                serialNumber = Build.getSerial();
            } else {
                serialNumber = DeviceInfo.getShaSerialNumber();
            }
            addInfo(serializer, "snInfo", serialNumber);
        }
        // Component serials appear only when the running object is a FieldResultSaver and the
        // build is not global.
        if (!CountryUtils.isGlobal() && this instanceof FieldResultSaver) {
            addInfo(serializer, "TpLcdSN", mTpLcdSn);
            addInfo(serializer, "BatterySN", mBatterySn);
            addInfo(serializer, "BoardSN", DevicesInfoUtils.getIsbnOrSn(0));
        }
        addInfo(serializer, "CalibrationAllResult", mCalibrationAllResult);
        // 检测类型
        addInfo(serializer, "detectType", detectType.toString());
        addInfo(serializer, "productName", Build.PRODUCT);
        addInfo(serializer, "buildNumber", DeviceInfo.getSystemVersionEx());
        addInfo(serializer, "RootStatus", String.valueOf(mIsRoot));
        addInfo(serializer, "uiVersion", DeviceInfo.getSystemUiVersion());
        addInfo(serializer, "appVersion", context == null ? EMPTY_STRING
                : PlatformUtils.getAppVersionName(context));
        // Root状态
        addInfo(serializer, "RootStatus", String.valueOf(mIsRoot));
        // Only self detection and smart notify reports carry the country code, which CountryUtils
        // writes through the same serializer and size counter.
        if (detectType == DetectionType.SELF_DETECTION_TYPE
                || detectType == DetectionType.SMART_NOTIFY_TYPE) {
            // 国家码
            CountryUtils.addCountryCode(context, serializer, mXmlStrBuf);
        }
        // testTime and totalTime are written as plain numbers in whatever unit the caller passes.
        addInfo(serializer, "testDurationTime", String.valueOf(testTime));

        addInfo(serializer, "totalTime", String.valueOf(totalTime));
        // The fault tree version element is left out when FaultTreeInstance reports an empty or
        // null version.
        if (!TextUtils
                .isEmpty(FaultTreeInstance.getInstance(context).getFaultTreeVersion())) {
            addInfo(serializer, "faultTreeVersion",
                    FaultTreeInstance.getInstance(context).getFaultTreeVersion());
        }
        // 维修模式
        addInfo(serializer, "repairMode", String.valueOf(CommonUtils.isRepairMode()));
        // add lockdetect version
        if (LockDetection.getIsLockDetection()) {
            addInfo(serializer, "lockDetectConfig", mConfigVersion);
        }

    }

    /**
     * Adds the module attributes to the testItem start tag just opened; XmlSerializer accepts
     * attributes only before any child content, so this must run before saveFaultTrees writes its
     * elements.
     */
    private void saveItemTile(XmlSerializer serializer, String module, DdtResult item)
            throws IOException {
        addAttribute(serializer, "itemKeyName", module);
        // The fail count is written raw, so the codes -4, -3 and -1 appear as negative numbers
        // next to totalTimes.
        addAttribute(serializer, "failTimes", item.getFailTimes() + EMPTY_STRING);
        addAttribute(serializer, "totalTimes", item.getTestTimes() + EMPTY_STRING);
        addAttribute(serializer, "extraString", item.getExtraStr());
    }

    /**
     * Lets each XmlNode write its own subtree; a null list writes nothing and only logs.
     */
    private void saveExtraData(XmlSerializer serializer, DdtResult item)
            throws IOException {
        List<XmlNode> chartOtherList = item.getExtraCharts();
        if (chartOtherList == null) {
            Log.w(TAG, "saveExtraData, data is null");
            return;
        }
        for (XmlNode xmlNode : chartOtherList) {
            xmlNode.serial(serializer);
        }
    }

    /**
     * Wraps every DdtChartOther of the module in one chartData element; when NullUtil reports the
     * list null, no chartData element is written at all.
     */
    private void saveCharItem(XmlSerializer serializer, DdtResult item)
            throws IOException {
        if (NullUtil.isNull(item.getChartOthers())) {
            Log.w(TAG, "char data is null");
            return;
        }
        addStartTag(serializer, "chartData");
        for (DdtChartOther other : item.getChartOthers()) {
            other.writeChartData(serializer);
        }
        addEndTag(serializer, "chartData");
    }

    /**
     * Writes each non-null value as an attribute, named by its key, on the infoItem element the
     * caller just opened, and appends every value followed by ", " to strings, where a null value
     * appears as the text null.
     */
    private void saveTestItem(XmlSerializer serializer, Map<String, String> map, StringBuilder strings)
            throws IOException {
        if (NullUtil.isNull(map)) {
            Log.w(TAG, "item is null");
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            strings.append(entry.getValue()).append(COMMA_STRING);
            if (entry.getValue() != null) {
                addAttribute(serializer, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * addDeviceSn
     */
    public void addDeviceSn(String tpSn, String batterySn) {
        mTpLcdSn = tpSn;
        mBatterySn = batterySn;
    }

    /**
     * set calibration all result
     */
    public void addCalibrationAllResult(String allResult) {
        mCalibrationAllResult = allResult;
    }

    /**
     * reset result saver
     */
    public void resetResultSaver(List<String> detectionItems) {
    }

    /**
     * Writes one infoItem element per entry of ParametersUtils.getInfoItemsMap(), looking entries
     * up by the keys 0 to size-1. If a key in that range is absent, saveTestItem receives null and
     * the element is written with no attributes.
     */
    private void saveInfoItems(@NonNull XmlSerializer serializer)
            throws IOException {
        Map<Integer, Map<String, String>> infoItemsMap = ParametersUtils.getInfoItemsMap();
        if (NullUtil.isNull(infoItemsMap)) {
            Log.d(TAG, "Test item info data is null");
            return;
        }
        int infoItemsNum = infoItemsMap.size();
        for (int itemNo = 0; itemNo < infoItemsNum; itemNo++) {
            StringBuilder strings = new StringBuilder(128);
            addStartTag(serializer, TAG_INFOITEM);
            saveTestItem(serializer, infoItemsMap.get(itemNo), strings);
            addEndTag(serializer, TAG_INFOITEM);
        }

        if (NullUtil.isNull(infoItemsMap)) {
            Log.w(TAG, "Test item info data is null");
        }
    }

    /**
     * Writes the module's trees as one faultTrees element holding a faultTreeDetails per tree: an
     * item with result and treeId, then one node element per FaultTreeNode. A module with no
     * trees, or with a null or empty details list, gets no faultTrees element.
     */
    private void saveFaultTrees(@NonNull XmlSerializer serializer, @NonNull String module)
            throws IOException {
        FaultTrees faultTrees = mTreeInfos.get(module);
        if (faultTrees == null) {
            Log.w(TAG, "faultTrees is null,module is " + module);
            return;
        }
        if (faultTrees.getFaultTreeDetailsList() == null || faultTrees.getFaultTreeDetailsList().size() == 0) {
            Log.w(TAG, "faultTrees details is null or empty,module is "
                    + module);
            return;
        }
        int treeSize = faultTrees.getFaultTreeDetailsList().size();
        // start Number of fault Tree
        addStartTag(serializer, "faultTrees");
        for (int i = 0; i < treeSize; i++) {
            final FaultTreeDetails details = faultTrees.getFaultTreeDetailsList().get(i);
            // start a fault Tree
            addStartTag(serializer, "faultTreeDetails");
            // start a tree item
            addStartTag(serializer, "item");

            // it is a tree item
            addAttribute(serializer, "result", details.getFaultTreeItem().getResult());
            addAttribute(serializer, "treeId", details.getFaultTreeItem().getTreeId());
            // end a tree item
            addEndTag(serializer, "item");

            // smart notify maybe has more nodes in one treeId
            List<FaultTreeNode> dataList = faultTrees
                    .getFaultTreeDetailsList()
                    .get(i)
                    .getFaultTreeNodeList();
            // A tree without nodes still gets its item element inside faultTreeDetails.
            if (dataList != null && dataList.size() > 0) {
                // it is a node item
                int dataListSize = dataList.size();
                for (int j = 0; j < dataListSize; j++) {
                    FaultTreeNode faultTreeNode = dataList.get(j);
                    addStartTag(serializer, "node");
                    addAttribute(serializer, "name", faultTreeNode.getName());
                    addAttribute(serializer, "id", faultTreeNode.getId());
                    addEndTag(serializer, "node");
                }
            }

            // end a fault Tree
            addEndTag(serializer, "faultTreeDetails");
        }
        // end Number of fault Tree
        addEndTag(serializer, "faultTrees");
    }

    /**
     * 保存结果xml文件
     */
    public void saveResultXmlFile(String filePath, long testTime, long totalTime, Context context,
                                  DetectionType detectType) {
        // Writes the whole report in one pass with no size limit, every module of mResultSaves in
        // map order.
        if (NullUtil.isNull(filePath)) {
            return;
        }

        // If the file cannot be recreated, nothing is written and the stored results are left
        // untouched.
        Optional<XmlSerializer> serial = createXml(filePath);
        if (!serial.isPresent()) {
            Log.w(TAG, "save resilt error");
            return;
        }
        XmlSerializer serializer = serial.get();
        try {
            addStartTag(serializer, "result");
            saveXmlTitle(serializer, testTime, totalTime, context, detectType);
            // Fault trees are cleared only after the document is flushed, so an exception while
            // writing leaves them in place for the next report.
            if (!NullUtil.isNull(mResultSaves)) {
                for (Map.Entry<String, DdtResult> item : mResultSaves.entrySet()) {
                    String key = item.getKey();
                    DdtResult ddtResult = item.getValue();
                    saveResultItemInner(serializer, key, ddtResult);
                }
                // The listener writes into the open result element after all module items and
                // before the remote placeholders and info items.
                if (mOnAddExtraXmlResultListener != null) {
                    mOnAddExtraXmlResultListener.onAddExtraResult(serializer);
                }

                // Remote reports also list the unsupported modules as placeholder items.
                if (detectType == DetectionType.REMOTE_DETECTION_TYPE) {
                    setDdtResultData(serializer);
                }

                saveInfoItems(serializer);
                addEndTag(serializer, "result");
                serializer.endDocument();
                serializer.flush();
                mTreeInfos.clear();
                Log.d(TAG, "xml write tail success");
            }
        } catch (IOException exp) {
            Log.e(TAG, "saveResultXmlFile IOException");
        } catch (IllegalArgumentException arg) {
            Log.e(TAG, "saveResultXmlFile IllegalArgumentException");
        } catch (IllegalStateException | ConcurrentModificationException state) {
            Log.e(TAG, "saveResultXmlFile IllegalStateException or ConcurrentModificationException");
        } finally {
            // Closes the stream opened by createXml whether or not writing succeeded.
            FileUtil.closeStream(mFileOutputStream);
        }
    }

    /**
     * Each unsupported module is written from a fresh DdtResult with fail count -1 and test count
     * 0; these objects are not stored in mResultSaves.
     */
    private void setDdtResultData(XmlSerializer serializer) {
        DdtResult ddtResult;
        for (String moduleName : mRemoteDiagnosisUnsupportItems) {
            ddtResult = new DdtResult();
            ddtResult.setFailTimes(-1);
            ddtResult.setTestTimes(0);
            saveResultItemInner(serializer, moduleName, ddtResult);
        }
    }

    /**
     * Writes one chunk of the report to filePath, replacing the previous chunk. It skips modules
     * until mStartKey is reached (see saverResultItem) and stops at the first module met once the
     * size counter exceeds 5120 characters, saving that module id in mStartKey for the next chunk.
     * Every chunk gets its own header and info items.
     */
    private void saveResultInner(String filePath, long testTime, long totalTime, Context context,
                                 DetectionType detectType) {
        if (NullUtil.isNull(filePath) || NullUtil.isNull(mResultSaves)) {
            return;
        }
        Optional<XmlSerializer> serial = createXml(filePath);
        if (!serial.isPresent()) {
            return;
        }
        XmlSerializer serializer = serial.get();
        try {
            addStartTag(serializer, "result");
            saveXmlTitle(serializer, testTime, totalTime, context, detectType);
            if (NullUtil.isNull(mResultSaves)) {
                Log.e(TAG, "no data in mResultSaver");
                return;
            }
            for (Map.Entry<String, DdtResult> item : mResultSaves.entrySet()) {
                String key = item.getKey();
                DdtResult saver = item.getValue();
                // Checked before each module, including those still being skipped. For example, if
                // the header plus modules A and B take the counter to 5300, C is not written,
                // mStartKey becomes C and the chunk is closed with A and B only.
                if (mXmlStrBuf.length() > 5120) {
                    mIsWriteFile = false;
                    mStartKey = key;
                    break;
                }
                saverResultItem(serializer, key, saver);
            }
            saveInfoItems(serializer);
            addEndTag(serializer, "result");
            serializer.endDocument();
            serializer.flush();
            mTreeInfos.clear();
        } catch (IOException exp) {
            Log.e(TAG, "error creating xml file IOException");
        } catch (IllegalArgumentException arg) {
            Log.e(TAG, "error creating xml file IllegalArgumentException");
        } catch (IllegalStateException | ConcurrentModificationException state) {
            Log.e(TAG, "error creating xml file IllegalStateException or ConcurrentModificationException");
        } finally {
            new File(filePath);
            FileUtil.closeStream(mFileOutputStream);
        }
    }

    /**
     * Turns writing on when the loop reaches mStartKey and leaves it on for the rest of the chunk,
     * so each chunk starts exactly at the module where the previous one was cut.
     */
    private void saverResultItem(XmlSerializer serializer, String key, DdtResult saver) {
        if (!mIsWriteFile && mStartKey.equals(key)) {
            mIsWriteFile = true;
        }
        if (mIsWriteFile) {
            saveResultItemInner(serializer, key, saver);
        }
    }

    /**
     * Writes one testItem element for a module: attributes, fault trees, a repairAdv element with
     * the err, NFF, info and pass items in that order, then chart and extra data. Exceptions are
     * caught here, so an error in one module is logged and the caller goes on with the next module
     * on the same serializer.
     */
    private void saveResultItemInner(XmlSerializer serializer, String key, DdtResult saver) {
        mCount = 0;
        // module
        try {
            // start a test module
            addStartTag(serializer, "testItem");
            saveItemTile(serializer, key, saver);
            // 每一个故障项的信息
            Log.d(TAG, "saveFaultTrees module is " + key);
            saveFaultTrees(serializer, key);
            // start a test detail
            addStartTag(serializer, "repairAdv");
            // 保存故障和建议的值
            // error
            Map<String, ResultItem> errFaultAdvice = saver.getErrFaultAdvice();
            if (!NullUtil.isNull(errFaultAdvice)) {
                saveDetectItem(serializer, errFaultAdvice);
            }

            // NFF
            Map<String, ResultItem> nffFaultAdvice = saver.getNffFaultAdvice();
            if (!NullUtil.isNull(nffFaultAdvice)) {
                saveDetectItem(serializer, nffFaultAdvice);
            }

            // info
            Map<String, ResultItem> infoFaultAdvice = saver.getInfoFaultAdvice();
            if (!NullUtil.isNull(infoFaultAdvice)) {
                saveDetectItem(serializer, infoFaultAdvice);
            }

            // pass
            Map<String, ResultItem> passFaultAdvice = saver.getPassFaultAdvice();
            if (!NullUtil.isNull(passFaultAdvice)) {
                saveDetectItem(serializer, passFaultAdvice);
            }
            // end a test detail
            addEndTag(serializer, "repairAdv");
            // 保存图表数据
            saveCharItem(serializer, saver);
            saveExtraData(serializer, saver);
            // end a test module
            addEndTag(serializer, "testItem");
        } catch (IOException exp) {
            Log.e(TAG, "error creating xml file IOException");
        } catch (IllegalArgumentException arg) {
            Log.e(TAG, "error creating xml file IllegalArgumentException");
        } catch (IllegalStateException state) {
            Log.e(TAG, "error creating xml file IllegalStateException");
        }
    }

    /**
     * Produces the report and its upload cache files in chunks. The first map entry writes the
     * first chunk; when a chunk is cut, the loop later reaches the cut module (mStartKey) and
     * writes the next chunk from there, each followed by its own cache file. With modules A, B, C,
     * D and a cut before C, entry A writes A and B, and entry C writes from C on. This loop and
     * saveResultInner must walk the map in the same order.
     */
    public void saveResultCache(CommitDetectResultParams commitDetectResultParams, String filePath,
                                long testTime, Context context, DetectionType detectType) {
        try {
            for (Map.Entry<String, DdtResult> item : mResultSaves.entrySet()) {
                String key = item.getKey();
                // The sentinel means no chunk has been written yet in this run.
                if (STRING_START.equals(mStartKey)) {
                    mStartKey = item.getKey();
                    saveResultInner(filePath, testTime,
                            commitDetectResultParams.getTotalTime(), context, detectType);
                    saveResultCacheFile(commitDetectResultParams, context);
                } else if (!mIsWriteFile && mStartKey.equals(key)) {
                    saveResultInner(filePath, testTime, commitDetectResultParams.getTotalTime(), context, detectType);
                    saveResultCacheFile(commitDetectResultParams, context);
                } else {
                    Log.e(TAG, "saveResultCache");
                }
            }
            // Restores the sentinel state for the next run and schedules the upload job, even when
            // no cache file was written.
            mStartKey = STRING_START;
            mIsWriteFile = false;
            setJobInfo();
        } catch (ConcurrentModificationException cme) {
            // A concurrent change to the map during iteration ends the run here, skipping the
            // state reset and the job scheduling.
            Log.e(TAG, "saveResultCache exception");
        }
    }

    /**
     * Same chunking as the CommitDetectResultParams variant, with total time, detection type and
     * JSON content taken from the Bundle; the loop runs under the class lock, while the reset and
     * scheduling after it do not.
     */
    void saveResultCache(Bundle bundle, String filePath, long testTime, Context context, DetectionType detectType) {
        Log.d(TAG, "saveResultCache(Bundle");
        synchronized (DetectResultSaver.class) {
            for (Map.Entry<String, DdtResult> item : mResultSaves.entrySet()) {
                String key = item.getKey();
                Log.d(TAG, "saveResultCache mStartKey:" + mStartKey);
                // total time read from the bundle
                final long totalSpentTime = bundle.getLong("totalTime", 0L);
                if (STRING_START.equals(mStartKey)) {
                    mStartKey = item.getKey();
                    saveResultInner(filePath, testTime, totalSpentTime, context, detectType);
                    saveResultCacheFile(bundle, context);
                } else if (!mIsWriteFile && mStartKey.equals(key)) {
                    saveResultInner(filePath, testTime, totalSpentTime, context, detectType);
                    saveResultCacheFile(bundle, context);
                } else {
                    Log.e(TAG, "saveResultCache");
                }
            }
        }
        mStartKey = STRING_START;
        mIsWriteFile = false;
        setJobInfo();
    }

    /**
     * Schedules OfflineUploadService with job id 0, needing any network connection.
     * JobScheduler.schedule replaces a job with the same id, so repeated saves leave one pending
     * upload job.
     */
    private void setJobInfo() {
        Log.d(TAG, "setJobInfo()");

        if (mJobScheduler == null) {
            // "jobscheduler" is the service name behind Context.JOB_SCHEDULER_SERVICE; if the
            // lookup yields another type, nothing is scheduled.
            Object object = BaseApplication.getAppContext()
                    .getSystemService("jobscheduler");
            if (object instanceof JobScheduler) {
                mJobScheduler = (JobScheduler) object;
            } else {
                Log.e(TAG, "JobScheduler set error");
                return;
            }
        }
        ComponentName componentName = new ComponentName(BaseApplication.getAppContext(),
                OfflineUploadService.class.getName());
        JobInfo jobInfo = new JobInfo.Builder(0, componentName).setRequiredNetworkType(
                JobInfo.NETWORK_TYPE_ANY).build();
        mJobScheduler.schedule(jobInfo);
    }

    /**
     * Builds the upload JSON from the parameters, encodes it as Base64 and writes it to a new
     * timestamped file in the upload cache, then trims the cache to its ten newest files.
     */
    private void saveResultCacheFile(CommitDetectResultParams commitDetectResultParams, final Context context) {
        if (commitDetectResultParams == null) {
            Log.e(TAG, "CommitDetectResultParams is null");
            return;
        }

        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        int detectType = commitDetectResultParams.getDetectType();
        // Detect types 3 and 0 are cached only when CountryUtils.isSameUrl agrees for this
        // context; other types are always cached.
        if ((detectType == 3
                || detectType == 0)
                && !CountryUtils.isSameUrl(context)) {
            Log.e(TAG, "cust and site aren't same");
            return;
        }

        // Opens the shared stream on a new cache file; saveResultInner has already closed the XML
        // stream in its finally block.
        getCacheStream(context);

        JSONObject commentJson = getResultJson(commitDetectResultParams, context);
        String result = null;
        try {
            // Base64.DEFAULT is 0, so the flags mean no trailing '=', '-' and '_' in place of '+'
            // and '/', and no line breaks. The two bytes "ab" encode as "YWI" instead of "YWI=".
            byte[] byteEncode = Base64.encode(commentJson.toString().getBytes(STRING_UTF8),
                    Base64.DEFAULT | Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
            result = new String(byteEncode, STRING_UTF8);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "not support the encoding : utf-8");
        }
        try {
            if (mFileOutputStream != null && result != null) {
                mFileOutputStream.write(result.getBytes(STRING_UTF8));
            }
        } catch (IOException e) {
            Log.e(TAG, "write cache file failed");
        } finally {
            if (mFileOutputStream != null) {
                FileUtil.closeStream(mFileOutputStream);
            }
        }
        // Pruning runs even when nothing was written to the new file.
        deleteOldCacheFileToTenFiles(getCacheDir(context));
    }

    /**
     * Same flow as the parameter variant, with the detection type read from the Bundle key
     * detect_type, which is 0 when absent and then triggers the same-URL check.
     */
    private void saveResultCacheFile(Bundle data, final Context context) {
        if (data == null) {
            Log.e(TAG, "data is null");
            return;
        }

        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        int detectType = data.getInt("detect_type");
        if ((detectType == 3
                || detectType == 0)
                && !CountryUtils.isSameUrl(context)) {
            Log.e(TAG, "cust and site aren't same");
            return;
        }

        getCacheStream(context);

        JSONObject commentJson = getResultJson(data, context, detectType);
        String result = null;
        try {
            if (!TextUtils.isEmpty(commentJson.toString())) {
                byte[] byteEncode = Base64.encode(
                        commentJson.toString().getBytes(STRING_UTF8),
                        Base64.DEFAULT | Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
                result = new String(byteEncode, STRING_UTF8);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "not support the encoding : utf-8");
        }
        try {
            if (mFileOutputStream != null && result != null) {
                mFileOutputStream.write(result.getBytes(STRING_UTF8));
            }
        } catch (IOException e) {
            Log.e(TAG, "write cache file failed");
        } finally {
            FileUtil.closeStream(mFileOutputStream);
        }
        deleteOldCacheFileToTenFiles(getCacheDir(context));
    }

    /**
     * Fills the common fields from Bundle strings, each defaulting to empty, plus product, build
     * version and the current date. Sn stays empty for global builds or when no context is given.
     * The tag value then picks the payload: notiscomment attaches the result file, iscomment the
     * user's advice text, anything else only logs.
     */
    private JSONObject getResultJson(Bundle data, final Context context, final int detectType) {
        JSONObject commentJson = new JSONObject();
        if (data == null) {
            Log.e(TAG, "Bundle data is null.");
            return commentJson;
        }
        final String transId = data.getString("TransactionId", "");
        Log.d(TAG, "transaction id = " + transId);
        String productSn = "";
        if (context != null) {
            if (!CountryUtils.isGlobal(context, detectType)) {
                productSn = DeviceInfo.getShaSerialNumber();
            }
        }
        final String type = data.getString("type", "");
        final String operator = data.getString("operate", "");
        final String product = Build.PRODUCT;
        final String version = DeviceInfo.getSystemVersionEx();
        final String detStartTime = data.getString("DetectionDate", "");
        final String detEndTime = data.getString("DetCloseDate", "");
        final String createDate = DateUtil.getCurrentDateString();

        try {
            commentJson.put("TransactionId", transId);
            commentJson.put("Sn", productSn);
            commentJson.put("type", type);
            commentJson.put("operate", operator);
            commentJson.put("Product", product);
            commentJson.put("Version", version);
            commentJson.put("CreateDate", createDate);
            commentJson.put("DetectionDate", detStartTime);
            commentJson.put("DetCloseDate", detEndTime);

            String tag = data.getString("tag", "");
            if (TAG_NOTISCOMMENT.equals(tag)) {
                handleTagIsNotisComment(data, commentJson, operator);
            } else if (TAG_ISCOMMENT.equals(tag)) {
                // getString without a default returns null for a missing key, and JSONObject.put
                // with a null value removes the key, so UserAdvice is then left out of the JSON.
                commentJson.put("UserAdvice", data.getString("UserAdvice"));
            } else {
                Log.e(TAG, "error tag");
            }
        } catch (JSONException e) {
            Log.e(TAG, "can not form data");
        }
        return commentJson;
    }

    /**
     * Reads the file named by FILE_PATH and wraps its text with the file name; operate "1" stores
     * it as DetResults, "2" as RepairResults, and any other value drops it.
     */
    private void handleTagIsNotisComment(Bundle data, JSONObject commentJson, String operator)
            throws JSONException {
        if (data == null || commentJson == null) {
            return;
        }

        String fileName = data.getString("filename", "");
        String filePath = data.getString("FILE_PATH", "");
        String showResult = FileOpenHelper.readFile(filePath);

        JSONObject mobileNum = new JSONObject();
        mobileNum.put("filename", fileName);
        mobileNum.put("result", showResult);

        if ("1".equals(operator)) {
            commentJson.put("DetResults", mobileNum);
        } else if ("2".equals(operator)) {
            commentJson.put("RepairResults", mobileNum);
        } else {
            Log.e(TAG, "error operate");
        }
    }

    /**
     * Resolves to the app's files directory plus /upload_cache/ with a trailing separator, so file
     * names can be appended directly.
     */
    private String getCacheDir(Context context) {
        return context.getFilesDir() + "/upload_cache" + File.separator;
    }

    /**
     * Creates the cache directory when needed and opens the shared stream on
     * selfservice_upload_cache_ followed by the current time in milliseconds. A failed mkdirs or
     * createNewFile is only logged; FileOutputStream then tries to create the file itself.
     */
    private void getCacheStream(Context context) {
        String pathDir = getCacheDir(context);
        File cacheDir = new File(pathDir);
        String cacheFileName = pathDir + "selfservice_upload_cache_"
                + Long.toString(System.currentTimeMillis());
        File cacheFile = new File(cacheFileName);
        Log.d(TAG, "cacheFileName = " + cacheFileName);
        try {
            boolean flag = cacheDir.exists();
            if (!flag) {
                flag = cacheDir.mkdirs();
            }
            if (!flag) {
                Log.e(TAG, "make cache dir failed!");
            }
            Log.d(TAG, "cacheFile.getName:" + cacheFile.getName() + " cacheFile.getPath:" + cacheFile.getPath());
            flag = cacheFile.createNewFile();
            if (!flag) {
                Log.e(TAG, "create error!");
            }
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : cacheFile createNewFile exception");
        }
        try {
            mFileOutputStream = new FileOutputStream(cacheFile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }
    }

    /**
     * Builds the commit JSON: the upload file's name and text under DetResults or RepairResults
     * for operate "1" or "2", with matching start and close date keys, then product, version,
     * type, operate, creation date and transaction id. Sn is added only with a context outside
     * global builds, and detect type 3 adds faultCode and handleType.
     */
    private JSONObject getResultJson(CommitDetectResultParams commitDetectResultParams, Context context) {
        String transId = commitDetectResultParams.getTransId();
        Log.d(TAG, "transaction id = " + transId);
        String filename = commitDetectResultParams.getFileName();
        String filePath = commitDetectResultParams.getUploadFilePath();
        // The whole upload file is read into memory as text and embedded in the JSON, before any
        // field is added.
        String showResult = FileOpenHelper.readFile(filePath);
        String productSn = DeviceInfo.getShaSerialNumber();

        JSONObject commentJson = new JSONObject();
        String operate = commitDetectResultParams.getOperate();
        try {
            JSONObject mobileNum = new JSONObject();
            mobileNum.put("filename", filename);
            mobileNum.put("result", showResult);

            if ("1".equals(operate)) {
                commentJson.put("DetResults", mobileNum);
                commentJson.put("DetectionDate", commitDetectResultParams.getStartTime());
                commentJson.put("DetCloseDate", commitDetectResultParams.getCloseTime());
            } else if ("2".equals(operate)) {
                commentJson.put("RepairResults", mobileNum);
                commentJson.put("RepairDate", commitDetectResultParams.getStartTime());
                commentJson.put("RepCloseDate", commitDetectResultParams.getCloseTime());
            } else {
                Log.e(TAG, "error type");
            }

            commentJson.put("Product", Build.PRODUCT);
            commentJson.put("Version", DeviceInfo.getSystemVersionEx());
            commentJson.put("type", commitDetectResultParams.getType());
            commentJson.put("operate", operate);
            commentJson.put("CreateDate", DateUtil.getCurrentDateString());
            commentJson.put("TransactionId", transId);

            final int detectType = commitDetectResultParams.getDetectType();
            if (context != null) {
                if (!CountryUtils.isGlobal(context, detectType)) {
                    commentJson.put("Sn", productSn);
                }
            }
            if (detectType == 3) {
                commentJson.put("faultCode", commitDetectResultParams.getFaultCode());
                commentJson.put("handleType", commitDetectResultParams.getHandleType());
            }
        } catch (JSONException e) {
            Log.e(TAG, "can not form json");
        }

        return commentJson;
    }

    /**
     * delete more than ten files
     *
     * @param path       dir string path .
     */
    private void deleteOldCacheFileToTenFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }
        // Only judge file
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File arg0) {
                // Subdirectories are neither counted nor deleted.
                return arg0.isFile();
            }
        });

        // If there are more than 10 files, delete them from the tenth on
        if (files != null && files.length > 10) {
            // sort files by last modified time, newest first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file0, File file1) {
                    // Arguments are reversed so newer files sort first; files with equal times
                    // keep the unspecified order listFiles gave them.
                    return Long.compare(file1.lastModified(), file0.lastModified());
                }

                @Override
                public int hashCode() {
                    return super.hashCode();
                }

                @Override
                public boolean equals(Object obj) {
                    return false;
                }
            }
            );

            // delete the files beyond the newest ten
            final int filesLength = files.length;
            // Indexes 10 and up hold the oldest files; with 13 files the three oldest are deleted.
            // A failed delete is logged and the loop continues.
            for (int i = 10; i < filesLength; i++) {
                if (!files[i].delete()) {
                    Log.w(TAG, "not delete cache file " + i);
                }
            }
        }
    }

    /**
     * @return self detection results
     */
    public List<SelfDetectResult> getSelfDetectionResult() {
        // Flattens every module's advice maps into one list, err, NFF, info then pass for each
        // module, one SelfDetectResult per fault id entry; module ids are not kept in the result.
        List<SelfDetectResult> listRest = new ArrayList<>(DEFAULT_SIZE);

        for (Map.Entry<String, DdtResult> items : mResultSaves.entrySet()) {
            DdtResult ddtResult = items.getValue();
            addFaultToDetectResult(listRest, ddtResult.getErrFaultAdvice());
            addFaultToDetectResult(listRest, ddtResult.getNffFaultAdvice());
            addFaultToDetectResult(listRest, ddtResult.getInfoFaultAdvice());
            addFaultToDetectResult(listRest, ddtResult.getPassFaultAdvice());
        }

        return listRest;
    }

    /**
     * @param listRest:list for restult
     * @param map:map for fault result
     */
    private void addFaultToDetectResult(List<SelfDetectResult> listRest,
                                        Map<String, ResultItem> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, ResultItem> item : map.entrySet()) {
            addFaultToDetectResult(listRest, item);
        }
    }

    /**
     * @param listRest: list to return;
     * @param item:element being parsed
     */

    private void addFaultToDetectResult(List<SelfDetectResult> listRest,
                                        Map.Entry<String, ResultItem> item) {
        // Repair ids come from the keys of the item's repair advice; when none are usable, the
        // list holds just the value RepairIdMap gives for the fault id.
        SelfDetectResult selfDetectResult = new SelfDetectResult();
        String faultId = item.getKey();
        ResultItem resultItem = item.getValue();

        selfDetectResult.setFaultDescriptionId(faultId);
        Map<String, RepairItem> repairAdvice = resultItem.getRepairAdvice();
        if (repairAdvice != null) {
            for (Map.Entry<String, RepairItem> temp : repairAdvice.entrySet()) {
                setSelfDetectResultRepairId(selfDetectResult, temp.getKey());
            }
        }

        // add repair id
        String repairId = RepairIdMap.getRepairId(faultId);
        setRepairId(selfDetectResult);
        setRepairIdData(selfDetectResult, repairId);

        setSuggestionId(selfDetectResult, resultItem);
        // Added to the list before its extra data is set; the same object is filled in afterwards,
        // so the list sees the final values.
        listRest.add(selfDetectResult);
        // fault extra
        addExtraData(selfDetectResult, resultItem);
        // Promotion extra
        addAdviceExtraData(selfDetectResult, faultId, resultItem);
    }

    /**
     * @param pcResultSaver：the return result
     * @param key：hsa added key
     */
    private void setSelfDetectResultRepairId(SelfDetectResult pcResultSaver, String key) {
        // Null or empty keys are skipped, so an advice map with only such keys falls back to the
        // RepairIdMap value.
        if (key != null && (key.length() > 0)) {
            if (pcResultSaver.getRepairId() == null) {
                pcResultSaver.setRepairId(new ArrayList<>(DEFAULT_SIZE));
            }
            pcResultSaver.getRepairId().add(key);
        }
    }

    /**
     * @param pcResultSaver： result to fill
     */
    private void setRepairId(SelfDetectResult pcResultSaver) {
        if (pcResultSaver.getRepairId() == null) {
            pcResultSaver.setRepairId(new ArrayList<>(DEFAULT_SIZE));
        }
    }

    /**
     * @param pcResultSaver：to fill result
     * @param repairId：repair suggestion id
     */
    private void setRepairIdData(SelfDetectResult pcResultSaver, String repairId) {
        // Adds the fallback only when no repair advice key was added.
        if (pcResultSaver.getRepairId().size() == 0) {
            pcResultSaver.getRepairId().add(repairId);
        }
    }

    /**
     * @param pcResultSaver: result to be added
     * @param resultItem:value of element
     */
    private void setSuggestionId(SelfDetectResult pcResultSaver, ResultItem resultItem) {
        // The suggestion id stays unset when the item has no advice.
        AdviceItem advice = resultItem.getAdvice();
        if (advice != null) {
            pcResultSaver.setSuggestionId(advice.getAdviceId());
        }
    }

    /**
     * @param pcResultSaver: result to be added
     * @param resultItem:value of element
     */
    private void addExtraData(SelfDetectResult pcResultSaver, ResultItem resultItem) {
        List<String> exParas = resultItem.getFaultExtraParas();
        if (exParas != null) {
            pcResultSaver.setFaultExtraData(exParas);
        }
    }

    /**
     * @param pcResultSaver:result to be added
     * @param key：key to promotion
     * @param resultItem:value of element
     */
    private void addAdviceExtraData(SelfDetectResult pcResultSaver, String key,
                                    ResultItem resultItem) {
        List<String> advParas = resultItem.getAdviceParas();
        if (advParas != null) {
            pcResultSaver.setAdviceExtraData(advParas);
        }
    }

    /**
     * clear single module result
     *
     * @param module module whose result is cleared
     */
    public void clearModuleResult(String module) {
        // Replaces the module's data with a new DdtResult, discarding counts, faults and charts
        // recorded so far; ids not already in the map are not added.
        initModule();
        DdtResult ddtResult = mResultSaves.get(module);
        if (ddtResult == null) {
            Log.e(TAG, "mResultSavers is null");
            return;
        }

        ddtResult = new DdtResult();
        mResultSaves.put(module, ddtResult);
    }


    /**
     * 保存模块的故障树信息，生成xml报告时使用
     *
     * @param module     current test module
     * @param faultTrees current module fault tree all info
     */
    public void addFaultTreeDetails(String module, FaultTrees faultTrees) {
        // Replaces any trees stored earlier for the module; they stay until a report has been
        // fully written.
        mTreeInfos.put(module, faultTrees);
    }


    /**
     * add smart notify fault tree details
     */
    public void addSmartNotifyFaultTreeDetails(String module, FaultTrees faultTrees) {
        // Merges into the existing list, then keeps only the first tree per treeId: existing [T1,
        // T2] plus new [T2, T3] becomes [T1, T2, T3] with the older T2 kept. The existing object's
        // list is extended in place before the deduplicated copy replaces it.
        FaultTrees data = mTreeInfos.get(module);
        if (data != null) {
            data.getFaultTreeDetailsList().addAll(faultTrees.getFaultTreeDetailsList());
            mTreeInfos.put(module, getDiffFaultTreeDetails(data));
        } else {
            mTreeInfos.put(module, faultTrees);
        }
    }

    /**
     * Returns a new FaultTrees whose list is set only when at least one tree was kept.
     */
    private FaultTrees getDiffFaultTreeDetails(FaultTrees faultTrees) {
        List<FaultTreeDetails> faultTreeDetailsList = new ArrayList<>(DEFAULT_SIZE);
        FaultTrees faultTreesDiff = new FaultTrees();
        Set<String> treeIdKeySet = new HashSet<>(DEFAULT_SIZE);
        for (FaultTreeDetails faultTreeDetails : faultTrees.getFaultTreeDetailsList()) {
            if (!treeIdKeySet.contains(faultTreeDetails.getFaultTreeItem().getTreeId())) {
                treeIdKeySet.add(faultTreeDetails.getFaultTreeItem().getTreeId());
                faultTreeDetailsList.add(faultTreeDetails);
            }
        }
        if (faultTreeDetailsList.size() > 0) {
            faultTreesDiff.setFaultTreeDetailsList(faultTreeDetailsList);
        }
        return faultTreesDiff;
    }


    /**
     * get all  fault id in ddtResult
     *
     * @param module current module
     * @return all faultId list
     */
    public ArrayList<String> getFaultIds(String module) {
        // Collects the module's fault id keys in err, info, NFF, pass order, which differs from
        // the XML report order; a null or empty module name or an unknown module gives an empty
        // list. Does not call initModule.
        ArrayList<String> faultIdList = new ArrayList<>(DEFAULT_CAPACITY);
        if (module != null && module.length() != 0) {
            DdtResult ddtResult = mResultSaves.get(module);
            if (ddtResult == null) {
                return faultIdList;
            }
            getFaultIds(faultIdList, ddtResult.getErrFaultAdvice());
            getFaultIds(faultIdList, ddtResult.getInfoFaultAdvice());
            getFaultIds(faultIdList, ddtResult.getNffFaultAdvice());
            getFaultIds(faultIdList, ddtResult.getPassFaultAdvice());
        }

        return faultIdList;
    }

    private void getFaultIds(List<String> listRest, Map<String, ResultItem> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, ResultItem> item : map.entrySet()) {
            String faultId = item.getKey();
            if (faultId != null && (faultId.length() > 0)) {
                listRest.add(faultId);
            }
        }
    }

    /**
     * Clears every module result and lets the next recording call reseed the map from the
     * parameter list; fault trees, chunking state and header values are left as they are.
     */
    public void resetFieldInit() {
        mIsInited = false;
        mResultSaves.clear();
    }

    /**
     * Each tag helper writes through the serializer and appends the same text to mXmlStrBuf, the
     * size counter saveResultInner checks: adding the attribute level with value "1" adds the 6
     * characters "level1".
     */
    private void addStartTag(XmlSerializer serializer, String tag) throws IOException {
        serializer.startTag(null, tag);
        mXmlStrBuf.append(tag);
    }

    private void addAttribute(XmlSerializer serializer, String key, String value) throws IOException {
        serializer.attribute(null, key, value);
        mXmlStrBuf.append(key).append(value);
    }

    private void addEndTag(XmlSerializer serializer, String tag) throws IOException {
        serializer.endTag(null, tag);
        mXmlStrBuf.append(tag);
    }

    /**
     * Hook for writing extra elements into the report, called by saveResultXmlFile inside the open
     * result element after all module items; saveResultInner does not call it.
     */
    public interface OnAddExtraXmlResultListener {
        /**
         * add xml result
         */
        void onAddExtraResult(XmlSerializer xmlSerializer);
    }

    /**
     * setOnAddExtraXmlResultListener
     */
    public void setOnAddExtraXmlResultListener(OnAddExtraXmlResultListener onAddExtraXmlResultListener) {
        // Only one listener is kept: a new one replaces the previous one, and null turns the hook
        // off.
        mOnAddExtraXmlResultListener = onAddExtraXmlResultListener;
    }
}

/*
 * Runs the device stability (log diagnostic) check and records its verdict under the
 * "LogDiagnostic" test item, using the result saver chosen by the detect flag. When the event
 * monitor database has data, fault-tree results for the "Reliability" tree are reduced to fault
 * records. Otherwise events from the event store are mapped to predefined abnormal descriptions.
 * When that path finds nothing, history and reset_stats files and the LogService directories, zip
 * contents included, are scanned. Findings collect in mFoundAbnormalList, and saveCheckResult
 * turns them into advice, description extras and per-name module info. The 0/1 verdict is read
 * through getStatusDetection, and a fault-tree rule validator installed first adds a memory-leak
 * check driven by user-defined thresholds.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.utils.ThirdPartyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * stability check
 *
 */
public class StabilityDetection {
    /**
     * db path
     */
    private static final String DB_PATH = "/data/log/log.db";
    /**
     * Passed to DetectAlgorithmResult.detectInit; startTestStability queries the fault tree with
     * the same literal "Reliability".
     */
    private static final String TREE_TAG = "Reliability";
    /**
     * A fault-tree result with this tree id is reported as information (result type 3) with recent
     * occurrence times when it is the only result, and is removed from the list when other results
     * are present.
     */
    private static final String LONG_PRESS_TREE_ID = "Reliability_LongPressKey_1301";
    private static final String TAG = "StabilityCheck";
    private static final String NAME = "NAME";
    private static final String PNAME = "PNAME";
    private static final String HNAME = "HNAME";
    private static final String F1NAME = "F1NAME";
    private static final String COMMA = ",";
    /**
     * Holds one space, not an empty string: it separates date and time, splits dropbox file names,
     * replaces the trailing comma of the leaky-app list and stands in for a missing long-press
     * suggestion.
     */
    private static final String STRING_NULL = " ";
    private static final String UNDERLINE = "_";
    private static final String FILE_NAME_CONTAINS_CHAR = "@";
    private static final String REGEX_S = "\\s+";
    private static final String REPLACEMENT_EMPTY = "";
    private static final String REGEX_CONTAIN = "[@.]";
    private static final char INDEX_START = '[';
    private static final char INDEX_END = ']';
    private static final String TARGET_START = "[";
    private static final String TARGET_END = "]";
    private static final char INDEX_REDUCE = '-';
    private static final String TIME = "time";
    private static final String REASON = "reason";
    private static final double EMUI_VERSION_5 = 5.0;
    /**
     * parseStabilityAbnormal tries these three files in the order QCOM, QCOM1, HISI, and the path
     * that exists chooses the line parser.
     */
    private static final String STABILITY_FILENAME_HISI = "/data/hisi_logs/history.log";
    private static final String STABILITY_FILENAME_QCOM = "/log/reset_stats";
    private static final String STABILITY_FILENAME_QCOM1 = "/log/history_log/reset_stats";
    private static final String SYSTEM_TOMBSTONE = "system_tombstone";
    private static final String APP_NATIVE_CRASH = "app_native_crash";
    private static final String TIME_STAMP = "time_stamp";
    /**
     * occurrence time
     */
    private static final String OCCURRENCE_TIME = "occurrence_time";
    /**
     * bug type
     */
    private static final String BUG_TYPE = "bug_type";
    private static final String COMMON_APP_SW_ERROR = "COMMON_APP_SW_ERROR";
    private static final String COMMON_HW_ERROR = "COMMON_HW_ERROR";
    private static final String COMMON_SYS_SW_ERROR = "COMMON_SYS_SW_ERROR";
    private static final String QC00 = "QC00";
    private static final String QC02 = "QC02";
    private static final String QC04 = "QC04";
    /**
     * parseLine takes the text between STARTIDX and ENDIDX on a line as a process name.
     */
    private static final String ENDIDX = "<<<";
    private static final String STARTIDX = ">>>";
    private static final String ADVISE_ADD_CHAR = " -> ";
    /**
     * Zip entries whose names contain either of these are skipped before they are counted or read.
     */
    private static final String COMMAND_DOUBLE_POINT_DRC = "../";
    private static final String COMMAND_DOUBLE_POINT = "..";
    private static final String DEFAULT_ENCODING_TYPE = "UTF-8";
    /**
     * startLogCheck scans these directories recursively in the order 2, 901, 0, dropbox.
     */
    private static final String HISI_RAW_LOG_PATH_2 = "/log/LogService/2";
    private static final String HISI_RAW_LOG_PATH_901 = "/log/LogService/901";
    private static final String HISI_RAW_LOG_PATH_DROPBOX = "/log/LogService/dropbox";
    private static final String HISI_RAW_LOG_PATH_0 = "/log/LogService/0";
    /**
     * parseZipContent stops after 64 non-directory entries, and handleZipEntry stops an entry once
     * the UTF-8 byte length of its lines read so far passes 100 MiB; line terminators are not
     * counted.
     */
    private static final int ZIP_FILE_NUM_THRESHOLD = 64;
    private static final int ZIP_FILE_SIZE_THRESHOLD = 100 * 1024 * 1024;
    private static final int EVENT_ID_0000 = 901000000;
    private static final int EVENT_ID_0001 = 901000001;
    private static final int EVENT_ID_0002 = 901000002;
    private static final int EVENT_ID_0003 = 901000003;
    private static final int EVENT_ID_0004 = 901000004;
    private static final int EVENT_ID_0005 = 901000005;
    private static final int EVENT_ID_0010 = 901000010;
    private static final int EVENT_ID_1002 = 901001002;
    private final static int INDEX_FIVE = 5;
    private final static int INDEX_FOUR = 4;
    private final static int INDEX_TOW = 2;
    /**
     * addError drops any nonzero event id that is not in this list, while callers passing 0 skip
     * the check; EVENT_ID_0010 and EVENT_ID_1002 are not included.
     */
    private static List<Integer> sEventIds
            = Arrays.asList(new Integer[]{EVENT_ID_0000, EVENT_ID_0001, EVENT_ID_0002, EVENT_ID_0003,
        EVENT_ID_0004, EVENT_ID_0005});
    private static final int NO_LOST_LINE_SPLIT_THRESHOLD = 2;
    /**
     * A reset_stats line needs at least three whitespace-separated tokens: date, time and reason
     * name.
     */
    private static final int QCOM_RESET_STATS_LINE_SPLIT_THRESHOLD = 2;
    /**
     * Stabilization zip names must split on '_' into exactly seven parts, with the time at index 4
     * and the source name at index 5.
     */
    private static final int STABILIZATION_ZIP_LINE_SPLIT_THRESHOLD = 7;
    /**
     * Eventid zip names need at least six '_' parts, since parts[4] holds the time and parts[5]
     * the event id.
     */
    private static final int EVENT_ID_ZIP_LINE_SPLIT_THRESHOLD = 5;
    private static final int THOUSAND = 1000;
    private static final int LONG_PRESS_PARAM_LIST_SIZE = 3;
    private static final int TIME_STAMP_LIST_SIZE = 5;
    private static final int DEFAULT_LIST_SIZE = 10;
    /**
     * Used only by the first branch of saveCheckResult, for the smpl description.
     */
    private static final int POWER_OFF_ABNORMALLY_TIME_THRESHOLD = 5;
    /**
     * Thirty days in seconds (30 × 86400); the long-press query only counts occurrences newer than
     * now minus this.
     */
    private static final int MONTH_TIME = 2592000;
    /**
     * Values passed to updateResultOfTestItem; only the final-test skip in startDetection writes
     * -1 instead.
     */
    private static final int NORMAL = 0;
    private static final int ABNORMAL = 1;
    /**
     * Set once by initTestStability; true selects the fault-tree path, false the event-store and
     * log-file path.
     */
    private boolean mIsDbData = false;
    private Context mContext;
    /**
     * One StabilityStat per description, merged by putIntoAbnormalList and turned into results by
     * saveCheckResult.
     */
    private List<StabilityStat> mFoundAbnormalList = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * Event id to predefined name; filled only on the non-monitor path, so lookups for ids not put
     * here return null.
     */
    private SparseArray<String> mDefaultEventDesc = new SparseArray<>(DEFAULT_LIST_SIZE);
    /**
     * Selects the result saver for every write; only flag 1 runs during final test, and module
     * info is persisted only when the flag is not 1.
     */
    private int mDetectFlag;
    // Detection result
    private int mStabilityResult;
    // log detect result save in hi view
    private List<ModuleInfo> mLogDiagnosisInfoList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private FaultTreeInstance mFtInstance;
    /**
     * Starts as an empty list, so startFtaCheck falls through to the log check when no fault-tree
     * result object exists.
     */
    private List<DetectionNormalResult> mFtaAdvList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private IncludeTreeInfoResult mIncludeTreeInfoResult = null;
    /**
     * Stays empty unless initAbnormalList runs, in which case getAbnormalDesc matches nothing and
     * no finding is recorded.
     */
    private List<StabilityDesc.AbnormalDesc> mPredefAbnormalList = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * Filled by startTestStability and iterated by both chip-specific query methods; those are
     * only reached after it is known to be non-empty.
     */
    private List<Event> mEventListOpt = null;
    /**
     * Returned by the memory-leak validator; it stays false unless getLeakAppTop5 names at least
     * one app.
     */
    private boolean mLeakRes;
    /**
     * Counts qualifying packages across calls to getLeakAppTop5 and is never reset here.
     */
    private int mLeakCount = 0;
    private String mLeakAdviceId;
    private String mLeakFaultId;
    private MemoryLeakBean mUserDefined;

    /**
     * StabilityDetection constructor
     *
     * @param context context
     * @param detectFlag DetectFlag
     * @param ftInstance FaultTreeInstance
     */
    public StabilityDetection(Context context, int detectFlag, FaultTreeInstance ftInstance) {
        // Only stores the arguments; nothing is read or queried until startDetection.
        mContext = context;
        mDetectFlag = detectFlag;
        mFtInstance = ftInstance;
    }

    /**
     * start Detection
     */
    public void startDetection() {
        // Installed before startTestStability queries the fault tree, so the validator is already
        // in place for that query.
        setMemoryLeakCallback();
        // During final test every flag other than 1 records -1 for the item and skips the whole
        // check.
        if (DetectHelper.isFinalTest()) {
            // in final test only detect flag 1 runs this item
            if (mDetectFlag != 1) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("LogDiagnostic", -1);
                return;
            }
        }
        // initTestStability must run first: it sets mIsDbData and, on the non-monitor path, loads
        // the description tables that addError needs.
        initTestStability();
        startTestStability();
    }

    /**
     * Chooses the data source and prepares lookups for it.
     */
    private void initTestStability() {
        // 0 : check event db Exist or Event Not exist.
        // if there are some data in db, use db search
        mIsDbData = ObtainEvent.isCheckEventDb(mContext);
        Log.d(TAG, "use monitor check is " + mIsDbData);
        if (mIsDbData) {
            Log.d(TAG, "Enter into Imonitor");
        } else {
            Log.d(TAG, "Can't check this by Imonitor, and use LogCheck");
            // Both tables are needed only by addError, which runs solely on the event-store and
            // log-file paths.
            initAbnormalList(); // read predefined desc
            initDefaultDesc(); // init default desc
        }
    }

    /**
     * Registers the fault-tree details, then runs exactly one of the fault-tree, event-store or
     * log-file checks.
     */
    private void startTestStability() {
        // initialize and get fta advice cach list
        if (mFtInstance != null) {
            // The fault-tree results are kept in mIncludeTreeInfoResult for startFtaCheck; when
            // there is no instance they stay null.
            mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult("Reliability");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultTreeDetails("LogDiagnostic", mIncludeTreeInfoResult.getFaultTrees());
        }
        //finish fta advise obtaining
        Log.d(TAG, "start to Test StabilityDetect");
        // 1:check if there is any abnormal data in db
        if (mIsDbData) {
            startFtaCheck();
        } else {
            // The event store is queried with EVENT_ID_0000 as the argument, yet the chip handlers
            // still switch on several ids for each event.
            mEventListOpt = ObtainEvent.obtainEventList(mContext, EVENT_ID_0000);
            // An empty or null event list goes straight to the log-file check.
            if (!NullUtil.isNull(mEventListOpt)) {
                startDbCheck();
            } else {
                startLogCheck();
            }
        }
    }

    /**
     * start to check with the fault tree results
     */
    private void startFtaCheck() {
        // With fault-tree results present, saveDetectResult writes the verdict first. If the
        // result list is empty, it records NORMAL, and the log check then runs as well and may
        // overwrite the item result.
        if (mIncludeTreeInfoResult != null) {
            mFtaAdvList = mIncludeTreeInfoResult.getDetectionNormalResults();
            saveDetectResult();
        }
        if (NullUtil.isNull(mFtaAdvList)) {
            startLogCheck();
        }
    }

    /**
     * The validator removes itself on its first three-argument call, so the memory-leak check runs
     * at most once per installation.
     */
    private void setMemoryLeakCallback() {
        InterfaceRuleValidatorWithFaultId result = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String treeId, String faultId, String suggestionId) {
                // Cleared before any work, so a failing leak check is not retried by later
                // validations.
                mFtInstance.setInterfaceRuleValidator(null);
                mLeakFaultId = faultId;
                mLeakAdviceId = suggestionId;
                getUserDefined(treeId);
                return mLeakRes;
            }

            @Override
            public boolean validateFault(String treeId) {
                // The tree-id-only form never reports a fault.
                return false;
            }
        };
        mFtInstance.setInterfaceRuleValidator(result);
    }

    /**
     * When MemoryLeakBean has no thresholds for the tree, nothing is checked and mLeakRes keeps
     * its current value.
     */
    private void getUserDefined(String treeId) {
        MemoryLeakBean memoryLeakBean = new MemoryLeakBean();
        if (memoryLeakBean.getUserDefined(treeId).isPresent()) {
            mUserDefined = memoryLeakBean.getUserDefined(treeId).get();
            filterMemoryLeakData();
        }
    }

    /**
     * Reads events of the configured id within the configured period. There must be at least the
     * configured count of them. Only events are kept whose F1name differs from the configured one,
     * whose device total memory is below the threshold and whose memory footprint ratio is above
     * it. At least count kept events are then required before per-package counts are ranked.
     */
    private void filterMemoryLeakData() {
        List<Event> eventList = ObtainEvent
                .getEventListAll(mContext, Integer.parseInt(mUserDefined.getEventId()), mUserDefined.getPeriod());
        if (eventList.size() < mUserDefined.getCount()) {
            return;
        }
        Map<String, Integer> pNameMap = new HashMap<>();
        List<MemoryLeakBean> memoryList = new ArrayList<>();
        for (Event event : eventList) {
            // Events without parameter JSON are skipped and never counted.
            Optional<JSONObject> optionalJson = event.getParamJson();
            if (optionalJson.isPresent()) {
                MemoryLeakBean memoryLeakBean = new MemoryLeakBean(optionalJson.get());
                if (!memoryLeakBean.getF1name().equals(mUserDefined.getF1name()) &&
                        memoryLeakBean.getDeviceTotalMem() < mUserDefined.getDeviceTotalMem() &&
                        memoryLeakBean.getMemFootprintRatio() > mUserDefined.getMemFootprintRatio()) {
                    String pName = memoryLeakBean.getPName();
                    // Counts kept events per package name; the same name seen three times ends
                    // with value 3.
                    if (pNameMap.containsKey(pName)) {
                        pNameMap.replace(pName, pNameMap.get(pName) + 1);
                    } else {
                        pNameMap.put(pName, 1);
                    }
                    memoryList.add(memoryLeakBean);
                }
            }
        }
        if (memoryList.size() < mUserDefined.getCount()) {
            return;
        }
        getLeakAppTop5(pNameMap);
    }

    /**
     * Names the apps whose own event count reaches the configured count, adds their names as a
     * fault description extra and advice with result type 3, and sets mLeakRes. For example, with
     * count 3, show count 5 and counts {a=4, b=2}, only a qualifies, giving "AppA," and then "AppA
     * ".
     */
    private void getLeakAppTop5(Map<String, Integer> pNameMap) {
        SortHashMap.sortMapByValue(pNameMap, true);
        List<String> leakAppInfoList = new ArrayList<>(mUserDefined.getShowCount());
        StringBuilder appName = new StringBuilder();
        pNameMap.forEach((pkgName, count) -> {
            if (count >= mUserDefined.getCount()) {
                mLeakCount++;
                // Packages beyond the show count are still counted in mLeakCount but not named;
                // return leaves only this lambda call, not the forEach.
                if (mLeakCount > mUserDefined.getShowCount()) {
                    return;
                }
                String name = ThirdPartyUtil.getAppNameByPkgName(mContext, pkgName);
                // Packages without a resolvable app name are counted but leave no text, and if
                // none resolve the result is false.
                if (!TextUtils.isEmpty(name)) {
                    appName.append(name).append(COMMA);
                }
            }
        });
        if (TextUtils.isEmpty(appName)) {
            mLeakRes = false;
            return;
        }
        // Replaces the final comma with a space; appName is known to be non-empty here.
        appName.replace(appName.length() - 1, appName.length(), STRING_NULL);
        leakAppInfoList.add(appName.toString());
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra("LogDiagnostic", mLeakFaultId,
                leakAppInfoList, 3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("LogDiagnostic",
                mLeakFaultId, mLeakAdviceId, 3);
        mLeakRes = true;
    }

    /**
     * Writes advice and a description extra with result type 1 for each hung record. It returns
     * true when at least one exists, which forces ABNORMAL in setStabilityResult; a null or empty
     * list returns false.
     */
    private boolean saveHungDetectResult(List<FaultRecord> hungFaultRecordList) {
        Log.d(TAG, "saveHungDetectResult");
        if (NullUtil.isNull(hungFaultRecordList)) {
            return false;
        }
        int size = hungFaultRecordList.size();
        for (int i = 0; i < size; i++) {
            String faultId = hungFaultRecordList.get(i).getFaultId();
            String suggestIds = hungFaultRecordList.get(i).getSuggestionId();
            Log.i(TAG, "faultID:" + faultId + " suggestList id: " + suggestIds);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("LogDiagnostic", faultId, suggestIds, 1);
            List<String> descExtra = getFaultFaultDescExtras(hungFaultRecordList.get(i));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra("LogDiagnostic", faultId, descExtra, 1);
        }
        return true;
    }

    /**
     * Builds a two-item extra list: the issue description text, which is empty when there is no
     * context, followed by the record's count.
     */
    private List<String> getFaultFaultDescExtras(FaultRecord hungFaultRecord) {
        int count = hungFaultRecord.getCount();
        Log.i(TAG, "count:" + count);
        List<String> descExtra = new ArrayList<>(DEFAULT_LIST_SIZE);
        descExtra.add(mContext == null ? "" : mContext.getString(R.string.des_issue));
        descExtra.add(String.valueOf(count));
        return descExtra;
    }

    /**
     * save detect result
     */
    private void saveDetectResult() {
        // An empty advice list means NORMAL; otherwise the long-press handling runs before the
        // algorithm, so a long-press record in a mixed list never reaches detectInit.
        Log.d(TAG, "saveDetectResult");
        if (NullUtil.isNull(mFtaAdvList)) {
            mStabilityResult = NORMAL;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("LogDiagnostic", mStabilityResult);
            return;
        }
        setLongPressStabilityResult();
        DetectAlgorithmResult detectAlgorithmResult = new DetectAlgorithmResult();
        detectAlgorithmResult.detectInit(mFtaAdvList, mContext, TREE_TAG, mDetectFlag);
        List<FaultRecord> hungFaultRecordList = detectAlgorithmResult.getHungFaultRecordList();
        // No fault records leaves NORMAL. Otherwise the algorithm's chosen record decides, and an
        // empty Optional passes null, leaving mStabilityResult unchanged.
        if (NullUtil.isNull(detectAlgorithmResult.getFaultRecordList())) {
            mStabilityResult = NORMAL;
        } else {
            FaultRecord faultRecord = detectAlgorithmResult.getDetectAlgorithmResult().orElse(null);
            setFaultRecord(faultRecord);
        }
        // Hung records are written, and the final verdict saved, in every non-empty case.
        setStabilityResult(hungFaultRecordList);
    }

    /**
     * A fault type of 0 is written as information (type 3) and keeps NORMAL, while any other type
     * is written as a fault (type 1) and sets ABNORMAL. The same type is used for the advice,
     * every repair entry and the description extra. A null record leaves everything unchanged.
     */
    private void setFaultRecord(FaultRecord faultRecords) {
        if (faultRecords == null) {
            return;
        }
        String faultID = faultRecords.getFaultId();
        String suggestIds = faultRecords.getSuggestionId();
        int resultType;
        if (faultRecords.getFaultType() == 0) {
            mStabilityResult = NORMAL;
            resultType = 3;
        } else {
            mStabilityResult = ABNORMAL;
            resultType = 1;
        }
        Log.i(TAG, "faultID:" + faultID + " suggestlist id: " + suggestIds);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("LogDiagnostic", faultID, NullUtil.isNull(suggestIds)
                        ? REPLACEMENT_EMPTY : suggestIds, resultType);
        List<String> repairIds = faultRecords.getRepairId();
        if (!NullUtil.isNull(repairIds)) {
            for (String repairid : repairIds) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultRepairDesc("LogDiagnostic", faultID, repairid, REPLACEMENT_EMPTY, resultType);
            }
        }
        List<String> descExtra = getFaultFaultDescExtras(faultRecords);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra("LogDiagnostic", faultID, descExtra, resultType);
    }

    /**
     * Runs only on a non-empty list. A single long-press result sets NORMAL and writes its
     * occurrence data, a single other result is left alone, and two or more results lose their
     * long-press entry.
     */
    private void setLongPressStabilityResult() {
        if (mFtaAdvList.size() == 1) {
            if (mFtaAdvList.get(0) != null) {
                if (LONG_PRESS_TREE_ID.equals((mFtaAdvList.get(0)).getTreeId())) {
                    mStabilityResult = NORMAL;
                    buildLongPressData((mFtaAdvList.get(0)).getDefaultId(), mFtaAdvList.get(0).getSuggestionIds(),
                            mFtaAdvList.get(0).getUserDefined());
                }
            }
        } else {
            removeLongPressRecord();
        }
    }

    /**
     * Reads the "Param" value from the result's user-defined JSON. It then queries EVENT_ID_0010
     * occurrences from the last thirty days whose extra contains that value and whose version name
     * lacks "-BD", newest first. The total row count, the number of times taken (at most five) and
     * the formatted times are saved as type 3 information. An unopened database, bad JSON or zero
     * rows writes nothing.
     */
    private void buildLongPressData(String faultId, List<String> suggestIds, String userDefined) {
        DbUtil dbUtil = new DbUtil(DB_PATH);
        if (!dbUtil.isOpenDb()) {
            return;
        }
        String paramValue;
        try {
            JSONObject jsonObject = new JSONObject(userDefined);
            paramValue = jsonObject.optString("Param");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The database time is in seconds, as getTimeBuilder multiplies it by 1000, so the cutoff
        // is now/1000 minus 2592000.
        long today = System.currentTimeMillis() / THOUSAND - MONTH_TIME;
        List<String> cache = new ArrayList<String>(LONG_PRESS_PARAM_LIST_SIZE);
        String finalSql = "select event_info_flow.occurrence_time from event_info left join event_info_flow on "
                + "event_info_flow.EVENT_PID = event_info._ID left join event_version on event_info.version_id = "
                + "event_version._ID where event_info.EVENT_ID = ? and event_version.VERSION_NAME not like '%-BD%' "
                + "and event_info_flow.occurrence_time >= ? and event_info.extra like ? "
                + "order by event_info_flow.OCCURRENCE_TIME desc";
        String[] whereArgs = new String[]{String.valueOf(EVENT_ID_0010), String.valueOf(today),
            "%" + paramValue + "%"};
        // try-with-resources closes the cursor, and the finally block closes the database on every
        // exit after it was opened.
        try (Cursor cursor = dbUtil.query(finalSql, whereArgs);) {
            if (cursor == null || cursor.getCount() == 0) {
                Log.e(TAG, "cursor is null");
                return;
            }
            List<Long> timeList = new ArrayList<Long>(TIME_STAMP_LIST_SIZE);
            int count = 0;
            while (cursor.moveToNext() && count < TIME_STAMP_LIST_SIZE) {
                long time = cursor.getLong(cursor.getColumnIndex(OCCURRENCE_TIME));
                timeList.add(time);
                count++;
            }
            StringBuilder timeStringBuilder = getTimeBuilder(timeList);
            // For seven matching rows this gives ["7", "5", "t1, t2, t3, t4, t5"]. The substring
            // drops the final ", ", and at least one time is present because the row count is
            // positive.
            cache.add(String.valueOf(cursor.getCount()));
            cache.add(String.valueOf(count));
            cache.add(timeStringBuilder.substring(0, timeStringBuilder.length() - 2));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra("LogDiagnostic", faultId, cache, 3);
            // Only the first suggestion id is used, and a single space when there is none.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("LogDiagnostic", faultId, NullUtil.isNull(suggestIds)
                            ? STRING_NULL : suggestIds.get(0), 3);
        } catch (SQLException e) {
            Log.e(TAG, "SQLException occur");
        } finally {
            dbUtil.closeDb();
        }
    }

    /**
     * Each entry is seconds × 1000, formatted as "yyyy-MM-dd HH:mm:ss" and followed by ", ".
     */
    private StringBuilder getTimeBuilder(List<Long> timeList) {
        StringBuilder timeStringBuilder = new StringBuilder();
        for (Long time : timeList) {
            timeStringBuilder.append(DateUtil.dateLng2Str(time * THOUSAND, "yyyy-MM-dd HH:mm:ss")).append(COMMA)
                    .append(STRING_NULL);
        }
        return timeStringBuilder;
    }

    /**
     * Removes only the first entry with the long-press tree id.
     */
    private void removeLongPressRecord() {
        DetectionNormalResult result = null;
        for (DetectionNormalResult result1 : mFtaAdvList) {
            if (LONG_PRESS_TREE_ID.equals(result1.getTreeId())) {
                result = result1;
                break;
            }
        }
        if (result != null) {
            mFtaAdvList.remove(result);
            Log.i(TAG, "remove success");
        }
    }

    /**
     * The verdict is ABNORMAL if the fault record already set it or if any hung record was
     * written; otherwise it is NORMAL.
     */
    private void setStabilityResult(List<FaultRecord> hungFaultRecordList) {
        boolean isHungResult = saveHungDetectResult(hungFaultRecordList);
        if (mStabilityResult == NORMAL && !isHungResult) {
            mStabilityResult = NORMAL;
        } else {
            mStabilityResult = ABNORMAL;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("LogDiagnostic", mStabilityResult);
    }

    /**
     * obtain DetectionResult
     *
     * @return Integer
     */
    public int getStatusDetection() {
        // Holds 0 (NORMAL) until a check sets 1; the final-test skip does not change it.
        return mStabilityResult;
    }

    /**
     * save check result
     */
    private void saveCheckResult() {
        // Writes each finding and derives the verdict. The power_key description is written as
        // type 3 and never makes the result ABNORMAL. Every other description, smpl included, is
        // written as type 1 and sets ABNORMAL. Each name counted in a finding becomes one
        // ModuleInfo carrying that finding's latest timestamp.
        int size = mFoundAbnormalList.size();
        for (int i = 0; i < size; i++) {
            StabilityStat item = mFoundAbnormalList.get(i);
            List<String> descExtra = new ArrayList<>(DEFAULT_LIST_SIZE);
            descExtra.add("" + item.mCount);
            // mContext must be non-null here, since getString is called on it directly for every
            // finding.
            if (item.mDescription.equals(mContext.getString(R.string.smpl)) && item.mCount < POWER_OFF_ABNORMALLY_TIME_THRESHOLD) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("LogDiagnostic", item.mFaultId, item.mAdviseId, 1);
                List<String> descExtra1 = new ArrayList<>(DEFAULT_LIST_SIZE);
                descExtra1.add("" + item.mCount);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra("LogDiagnostic", item.mFaultId, descExtra1, 1);
            } else if (item.mDescription.equals(mContext.getString(R.string.power_key))) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("LogDiagnostic", item.mFaultId, item.mAdviseId, 3);
                List<String> descExtra1 = new ArrayList<>(DEFAULT_LIST_SIZE);
                descExtra1.add(String.valueOf(item.mCount));
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra("LogDiagnostic", item.mFaultId, descExtra1, 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("LogDiagnostic", item.mFaultId, item.mAdviseId, 1);
                List<String> descExtra1 = new ArrayList<>(DEFAULT_LIST_SIZE);
                descExtra1.add("" + item.mCount);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra("LogDiagnostic", item.mFaultId, descExtra1, 1);
            }
            if (!item.mDescription.equals(mContext.getString(R.string.power_key))) {
                mStabilityResult = ABNORMAL;
            }
            // With counts {A=2, B=1}, two ModuleInfo rows are added with values "2" and "1".
            for (Map.Entry<String, Integer> entry : item.mNameCountMap.entrySet()) {
                ModuleInfo medule =
                        new ModuleInfo(item.mTimeStamp, "LogDiagnostic", entry.getKey(), ("" + entry.getValue()));
                mLogDiagnosisInfoList.add(medule);
            }
        }
        // With no findings this records NORMAL, unless an earlier fault-tree step already set
        // ABNORMAL.
        if (mStabilityResult == NORMAL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("LogDiagnostic", NORMAL);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("LogDiagnostic", ABNORMAL);
        }
        // Module info is collected for every flag but saved only when the flag is not 1.
        if (mDetectFlag != 1) {
            ModuleInfo.save(mLogDiagnosisInfoList);
        }
    }

    /**
     * Maps event ids to generic names that getAbnormalDesc then looks up. An id not mapped here,
     * such as 0 or EVENT_ID_0010, yields null, and getAbnormalDesc(null) matches nothing, so the
     * event is ignored.
     */
    private void initDefaultDesc() {
        mDefaultEventDesc.put(EVENT_ID_0000, COMMON_APP_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0001, COMMON_APP_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0002, COMMON_SYS_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0003, COMMON_SYS_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0004, COMMON_HW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_0005, COMMON_SYS_SW_ERROR);
        mDefaultEventDesc.put(EVENT_ID_1002, COMMON_APP_SW_ERROR);
    }

    /**
     * Loads the predefined descriptions that every addError call matches against.
     */
    private void initAbnormalList() {
        StabilityDesc stabilityDesc = new StabilityDesc();
        mPredefAbnormalList = stabilityDesc.initAbnormalList(mContext);
    }

    /**
     * Findings from the event store are saved directly; when there are none, the log files are
     * checked instead.
     */
    private void startDbCheck() {
        Log.i(TAG, "Enter into DbCheck");
        try {
            queryStabilityEvent(); // begin to read database of Event Table
        } catch (JSONException e) {
            Log.e(TAG, "query failed");
        }
        if (mFoundAbnormalList != null) {
            Log.i(TAG, "Abnormal count from Db: " + mFoundAbnormalList.size());
        }
        // An empty list means nothing matched in the event store.
        if (NullUtil.isNull(mFoundAbnormalList)) {
            startLogCheck(); // nothing found in db, check the log files
        } else {
            saveCheckResult();
        }
    }

    /**
     * query Stability Event
     */
    public void queryStabilityEvent() throws JSONException {
        // Chips other than HISI and QUALCOMM record nothing, which leads startDbCheck on to the
        // log check.
        if ("HISI".equals(PlatformUtils.getChipType())) {
            queryStabilityEventOfHisi();
        } else if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            queryStabilityEventOfQualcomm();
        } else {
            Log.i(TAG, "nothing to do !");
            return;
        }
    }

    /**
     * EVENT_ID_0000 and EVENT_ID_0001 use their default name and real id, and both pass the
     * sEventIds check. EVENT_ID_0002 to EVENT_ID_0004 record the NAME tag, and EVENT_ID_0005 the
     * HNAME tag, when the parameters contain a NAME key. Other ids are ignored.
     */
    private void queryStabilityEventOfHisi() {
        for (Event event : mEventListOpt) {
            int eventId = event.getEventId();
            JSONObject jsonObject = event.getParamJson().orElse(null);
            String occurrenceTime = event.getOccurrenceTime();
            switch (eventId) {
                case EVENT_ID_0001:
                case EVENT_ID_0000:
                    addError(eventId, mDefaultEventDesc.get(eventId), occurrenceTime);
                    break;
                case EVENT_ID_0002:
                case EVENT_ID_0003:
                case EVENT_ID_0004:
                    doCaseOne(NAME, jsonObject, occurrenceTime);
                    break;
                case EVENT_ID_0005:
                    doCaseOne(HNAME, jsonObject, occurrenceTime);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Three ids are mapped to the QC00, QC02 and QC04 names, passed with id 0 so the sEventIds
     * check is skipped.
     */
    private void queryStabilityEventOfQualcomm() {
        for (Event event : mEventListOpt) {
            int eventId = event.getEventId();
            String occurrenceTime = event.getOccurrenceTime();
            switch (eventId) {
                case EVENT_ID_0000:
                    addError(0, QC00, occurrenceTime);
                    break;
                case EVENT_ID_0002:
                    addError(0, QC02, occurrenceTime);
                    break;
                case EVENT_ID_0004:
                    addError(0, QC04, occurrenceTime);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records tag as the finding name only when the parameters contain a NAME key, and that key is
     * checked even when tag is HNAME; it returns true only when the JSON is missing.
     */
    private boolean doCaseOne(String tag, JSONObject jsonObject, String occurrenceTime) {
        if (jsonObject == null) {
            return true;
        }
        if (jsonObject.has(NAME) && tag != null) {
            addError(0, tag, occurrenceTime);
        }
        return false;
    }

    /**
     * A finding needs all three: an occurrence within 180 days, a zero or listed id, and a name
     * equal, ignoring case, to a predefined entry. Each accepted call adds a count of 1.
     */
    private void addError(int eventId, String desc, String occurrenceTime) {
        if (!isRecentOccur(occurrenceTime)) {
            return;
        }
        if (eventId != 0 && !hasError(eventId, sEventIds)) {
            return;
        }
        StabilityDesc.AbnormalDesc item = getAbnormalDesc(desc);
        if (!NullUtil.isNull(item)) {
            putIntoAbnormalList(item, 1, occurrenceTime);
        }
    }

    /**
     * The finding is added to the first stat with the same description, ignoring case, that does
     * not yet hold this timestamp. Stats that already hold the timestamp are passed over, so a
     * second report with an identical time starts a new entry instead of raising a count.
     */
    private void putIntoAbnormalList(StabilityDesc.AbnormalDesc abnormalDesc, int count, String timeStamp) {
        boolean isExiste = false;
        for (StabilityStat stat : mFoundAbnormalList) {
            if (!stat.mTimeStampList.contains(timeStamp)) {
                if (stat.mDescription.equalsIgnoreCase(abnormalDesc.getmDesc())) {
                    stat.addRecord(abnormalDesc.getmName(), abnormalDesc.getmAdv(), count, timeStamp);
                    stat.addRecordOfId(abnormalDesc.getmFaultId(), abnormalDesc.getmAdvId(),
                            abnormalDesc.getmRepairIds());
                    isExiste = true;
                    break;
                } else {
                    continue;
                }
            }
        }
        if (!isExiste) {
            StabilityStat item = new StabilityStat(abnormalDesc.getmDesc());
            item.addRecord(abnormalDesc.getmName(), abnormalDesc.getmAdv(), count, timeStamp);
            item.addRecordOfId(abnormalDesc.getmFaultId(), abnormalDesc.getmAdvId(), abnormalDesc.getmRepairIds());
            if (!NullUtil.isNull(abnormalDesc)) {
                Log.i(TAG, "name :" + abnormalDesc.getmName());
            }
            mFoundAbnormalList.add(item);
        }
    }

    /**
     * The timestamp must be in "yyyy-MM-dd HH:mm:ss" form, and the window is 180 days back from
     * now.
     */
    private boolean isRecentOccur(String timeStamp) {
        return DateUtil
                .isAfterInCertainDays(System.currentTimeMillis(), DateUtil.dateStr2Lng(timeStamp, "yyyy-MM-dd HH:mm:ss"),
                        180);
    }

    /**
     * Membership by equals, so string matches are case-sensitive and callers lowercase first where
     * needed; an empty list always gives false.
     */
    private <T> boolean hasError(T event, List<T> items) {
        for (T item : items) {
            if (item.equals(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first predefined entry whose name equals target, ignoring case, or null when
     * none match or target is null.
     */
    private StabilityDesc.AbnormalDesc getAbnormalDesc(String target) {
        for (StabilityDesc.AbnormalDesc item : mPredefAbnormalList) {
            if (item.getmName().equalsIgnoreCase(target)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Scans the history file, then the four LogService directories, then always saves. Findings
     * already gathered are merged rather than cleared, and an ABNORMAL set earlier is kept.
     */
    private void startLogCheck() {
        Log.i(TAG, "Enter into LogCheck");
        if (!parseStabilityAbnormal()) {
            Log.i(TAG, "can't find history.log or reset_stats.");
            // if the history file does not exist, continue to check the log service files.
        }
        parseLogService(HISI_RAW_LOG_PATH_2);
        parseLogService(HISI_RAW_LOG_PATH_901);
        parseLogService(HISI_RAW_LOG_PATH_0);
        parseLogService(HISI_RAW_LOG_PATH_DROPBOX);
        if (mFoundAbnormalList != null) {
            saveCheckResult();
            Log.i(TAG, "Abnormal count from log: " + mFoundAbnormalList.size());
        }
    }

    /**
     * Returns false when none of the three files exists or the reader cannot be created; otherwise
     * every line is parsed. The parser is chosen by file.toString(), the constant path, while the
     * reader opens the canonical path.
     */
    private boolean parseStabilityAbnormal() {
        Log.i(TAG, "enter parse History.log/reset_stats");
        File file = new File(STABILITY_FILENAME_QCOM);
        if (!file.exists()) {
            Log.e(TAG, "parseStabilityAbnormal QCOM : file not exists!");
            file = new File(STABILITY_FILENAME_QCOM1);
        }
        if (!file.exists()) {
            Log.e(TAG, "parseStabilityAbnormal QCOM1 : file not exists!");
            file = new File(STABILITY_FILENAME_HISI);
        }
        if (!file.exists()) {
            Log.e(TAG, "file not exists!");
            return false;
        }
        FileOpenHelper.ReverseReader reverseReader = null;
        try {
            reverseReader = new FileOpenHelper.ReverseReader(file.getCanonicalPath());
        } catch (IOException e) {
            Log.e(TAG, "file IOException");
        }
        if (NullUtil.isNull(reverseReader)) {
            return false;
        }
        String line;
        do {
            line = reverseReader.readLine();
            if (line != null) {
                // parseHistory always returns true, so the loop ends only when readLine returns
                // null.
                if (!parseHistory(line, file.toString())) {
                    break;
                }
            } else {
                break;
            }
        } while (true);
        reverseReader.closeFile();
        return true;
    }

    private boolean parseHistory(String line, String fileName) {
        if (STABILITY_FILENAME_QCOM.equals(fileName) || STABILITY_FILENAME_QCOM1.equals(fileName)) {
            parseHistoryOfQcom(line);
        } else if (STABILITY_FILENAME_HISI.equals(fileName)) {
            parseHistoryOfHisi(line);
        } else {
            Log.i(TAG, "noting to do !");
        }
        return true;
    }

    /**
     * For the line "[d t] R extra" the tokens are "[d", "t]", "R" and "extra", giving time "d t"
     * and finding name "R".
     */
    private void parseHistoryOfQcom(String line) {
        String[] record = line.trim().split(REGEX_S);
        if (record.length > QCOM_RESET_STATS_LINE_SPLIT_THRESHOLD) {
            String time =
                    record[0].replace(TARGET_START, REPLACEMENT_EMPTY) + STRING_NULL + record[1]
                            .replace(TARGET_END, REPLACEMENT_EMPTY);
            addError(0, record[2], time);
        }
    }

    /**
     * Splits on commas. A field containing "reason" supplies the text between its first '[' and
     * first ']', and a field containing "time" supplies the text between '[' and the first '-',
     * reformatted from yyyyMMddHHmmss. Later fields overwrite earlier ones, and a field without
     * the markers keeps the previous value. addError runs even when both values are still empty.
     */
    private void parseHistoryOfHisi(String line) {
        String item[] = line.split(COMMA);
        String reasonDesc = REPLACEMENT_EMPTY;
        String time = REPLACEMENT_EMPTY;
        for (int i = 0; i < item.length; i++) {
            try {
                if (item[i].contains(REASON)) {
                    reasonDesc = item[i].substring(item[i].indexOf(INDEX_START) + 1, item[i].indexOf(INDEX_END));
                }
                if (item[i].contains(TIME)) {
                    time = item[i].substring(item[i].indexOf(INDEX_START) + 1, item[i].indexOf(INDEX_REDUCE));
                    time = DateUtil.formatDate(time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "parseHistory exception! ss = " + item[i] + " ");
            }
        }
        addError(0, reasonDesc, time);
    }

    /**
     * listFiles returns null for a missing path or a plain file, and only then is nothing scanned.
     */
    private void parseLogService(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            getFileContent(files);
        } else {
            Log.e(TAG, "path of parseLogService() not exists");
        }
    }

    /**
     * Descends into subdirectories. The name checks are independent, so one file can feed more
     * than one parser; names ending in "lost" are never treated as dropbox entries.
     */
    private void getFileContent(File[] result) {
        if (result == null) {
            Log.e(TAG, "file is null");
            return;
        }
        for (File file : result) {
            if (file.isDirectory()) {
                getFileContent(file.listFiles());
            } else {
                String fileName = file.getName();
                if (fileName.startsWith("Eventid") && fileName.endsWith("zip")) {
                    parseFileName(fileName, file);
                }
                if ("eventinfo.log".equals(fileName)) {
                    parseEventInfoLog(file.getPath());
                }
                if (fileName.startsWith("Stabilization") && fileName.endsWith("zip")) {
                    parseStabilizationFileName(fileName);
                }
                if (fileName.contains(FILE_NAME_CONTAINS_CHAR)) {
                    if (!fileName.endsWith("lost")) {
                        parseDropbox(fileName, file);
                    }
                }
            }
        }
    }

    /**
     * For "Eventid_a_b_c_T_901000002.zip", parts[4] is T and parts[5] is the id. A non-numeric id
     * is skipped, and an EVENT_ID_1002 archive is only recorded when its contents name a critical
     * process.
     */
    private void parseFileName(String fileName, File file) {
        String[] parts = fileName.split(UNDERLINE);
        if (parts.length <= EVENT_ID_ZIP_LINE_SPLIT_THRESHOLD) {
            return;
        }
        String time = DateUtil.formatDate(parts[4], "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
        int eventId;
        try {
            eventId = Integer.parseInt(parts[5]);
        } catch (NumberFormatException e) {
            return;
        }
        if (eventId == EVENT_ID_1002) {
            if (parseZipContent(file) == 0) { // no critical process found
                return;
            }
        }
        addError(eventId, mDefaultEventDesc.get(eventId), time);
    }

    /**
     * Each line must be a JSON object. A missing "Eventid" reads as 0, which skips the id check,
     * but mDefaultEventDesc has no entry for 0, so nothing is recorded. Malformed lines are logged
     * and skipped.
     */
    private void parseEventInfoLog(String fileName) {
        FileOpenHelper.ReverseReader reverseReader = new FileOpenHelper.ReverseReader(fileName);
        String line;
        do {
            line = reverseReader.readLine();
            if (line != null) {
                try {
                    JSONObject jsonObject = new JSONObject(line);
                    int eventId = jsonObject.optInt("Eventid");
                    String time = jsonObject.optString("HappenTime");
                    String timei = DateUtil.formatDate(time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                    addError(eventId, mDefaultEventDesc.get(eventId), timei);
                } catch (JSONException e) {
                    Log.e(TAG, "[parseEventInfoLog] JSONException");
                }
            } else {
                break;
            }
        } while (true);
        reverseReader.closeFile();
    }

    /**
     * Uses data[5] directly as the predefined finding name and data[4] as a yyyyMMddHHmmss time.
     */
    private void parseStabilizationFileName(String fileName) {
        String[] data = fileName.split(UNDERLINE);
        if (data.length != STABILIZATION_ZIP_LINE_SPLIT_THRESHOLD) {
            return;
        }
        String time = data[4];
        String fileSource = data[5];
        Log.i(TAG, time + " " + fileSource);
        addError(0, fileSource, DateUtil.formatDate(time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Takes the lowercased first token as the process and the second as a time. Only processes in
     * EXCEPTION_PROCESS count. A non-numeric time token is kept as it stands. Tombstones and
     * native crashes are recorded only when their content names a critical process, and every
     * other listed process is recorded as EVENT_ID_0002.
     */
    private void parseDropbox(String fileName, File file) {
        String top[] = fileName.replaceAll(REGEX_CONTAIN, STRING_NULL).split(STRING_NULL);
        if (top.length < 2) {
            return;
        }
        String process = top[0].toLowerCase(Locale.getDefault());
        String time = top[1];
        if (!hasError(process, StabilityDesc.EXCEPTION_PROCESS)) {
            return;
        }
        try {
            time = DateUtil.getDateString(Long.parseLong(time));
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        if (SYSTEM_TOMBSTONE.equalsIgnoreCase(process) || APP_NATIVE_CRASH.equalsIgnoreCase(process)) {
            doTombStoneOrNativeCrash(fileName, file, time);
        } else {
            addError(EVENT_ID_0002, mDefaultEventDesc.get(EVENT_ID_0002), time);
        }
    }

    /**
     * Only "gz" and "txt" files are read. In a txt file, each line naming a critical process
     * records one finding at the same time, which the timestamp rule in putIntoAbnormalList keeps
     * apart.
     */
    private void doTombStoneOrNativeCrash(String fileName, File file, String time) {
        if (fileName.endsWith("gz")) {
            if (parseZipContent(file) == 1) {
                addError(EVENT_ID_0002, mDefaultEventDesc.get(EVENT_ID_0002), time);
            }
        } else if (fileName.endsWith("txt")) {
            FileOpenHelper.ReverseReader reader = new FileOpenHelper.ReverseReader(file.getPath());
            String line;
            while ((line = reader.readLine()) != null) {
                if (parseLine(line) == 1) {
                    addError(EVENT_ID_0002, mDefaultEventDesc.get(EVENT_ID_0002), time);
                }
            }
        } else {
            Log.i(TAG, "noting to do !");
            return;
        }
    }

    /**
     * The stream enumerates entries and ZipFile reads each entry's content. The result is 1 if any
     * line of any accepted entry names a critical process, else 0, and an I/O error returns what
     * was found so far.
     */
    private int parseZipContent(File zipFile) {
        ZipFile file = null;
        InputStream in = null;
        ZipInputStream zis = null;
        int ref = 0;
        int totalFiles = 0;
        try {
            file = new ZipFile(zipFile.getPath());
            in = new BufferedInputStream(new FileInputStream(zipFile));
            zis = new ZipInputStream(in);
            ZipEntry temp;
            while ((temp = zis.getNextEntry()) != null) {
                if (temp.getName().contains(COMMAND_DOUBLE_POINT)
                        || temp.getName().contains(COMMAND_DOUBLE_POINT_DRC) || temp.isDirectory()) {
                    continue;
                }
                totalFiles++;
                if (totalFiles > ZIP_FILE_NUM_THRESHOLD) {
                    Log.e(TAG, "Too Many zip files, stop unzip.");
                    break;
                }
                // ref passes through Math.max, so once 1 it stays 1 for the rest of the archive.
                ref = handleZipEntry(ref, temp, file, zis);
            }
        } catch (FileNotFoundException ee) {
            Log.e(TAG, "not find");
        } catch (IOException eio) {
            Log.e(TAG, "parseZipContent 1 IOException");
        } finally {
            closeInputStream(zis);
            closeInputStream(in);
            if (file != null) {
                try {
                    file.close();
                } catch (IOException eio) {
                    Log.e(TAG, "parseZipContent 2 IOException");
                }
            }
        }
        return ref;
    }

    /**
     * An entry named "eventinfo.log" is parsed as JSON lines and any other entry as marker lines.
     * The reader is closed and the stream entry closed in every case, and null arguments return
     * ref unchanged.
     */
    private int handleZipEntry(int ref, ZipEntry temp, ZipFile file, ZipInputStream zis) {
        if (temp != null && file != null && zis != null) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(file.getInputStream(temp)));
                String line;
                int totalSize = 0;
                while ((line = reader.readLine()) != null) {
                    totalSize += line.getBytes(DEFAULT_ENCODING_TYPE).length;
                    if (totalSize > ZIP_FILE_SIZE_THRESHOLD) {
                        Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                        break;
                    }
                    if ("eventinfo.log".equals(temp.getName())) {
                        ref = Math.max(ref, parseJson(line));
                    } else {
                        ref = Math.max(ref, parseLine(line));
                    }
                }
            } catch (IOException eio) {
                Log.e(TAG, "IOException");
            } finally {
                closeReader(reader);
                if (zis != null) {
                    try {
                        zis.closeEntry();
                    } catch (IOException eio) {
                        Log.e(TAG, "IOException");
                    }
                }
            }
        }
        return ref;
    }

    /**
     * For "a >>> P <<< b" the target " P " becomes "p" after lowercasing and trimming and is
     * checked against CRITICAL_PROCESS. A line without both markers, or with ">>>" at or after
     * "<<<", returns 0.
     */
    private int parseLine(String line) {
        if (line.contains(STARTIDX) && line.contains(ENDIDX)) {
            if (line.indexOf(STARTIDX) >= line.indexOf(ENDIDX)) {
                return 0;
            }
            String target = line.substring(line.indexOf(STARTIDX) + STARTIDX.length(), line.indexOf(ENDIDX));
            if (hasError(target.toLowerCase(Locale.getDefault()).trim(), StabilityDesc.CRITICAL_PROCESS)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * PNAME or F1NAME must match a critical process name exactly, with no lowercasing; a non-JSON
     * line returns 0.
     */
    private int parseJson(String line) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(line);
            if (jsonObject.has(PNAME) && hasError(jsonObject.optString(PNAME), StabilityDesc.CRITICAL_PROCESS)) {
                return 1;
            }
            if (jsonObject.has(F1NAME) && hasError(jsonObject.optString(F1NAME), StabilityDesc.CRITICAL_PROCESS)) {
                return 1;
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse json err");
        }
        return 0;
    }

    /**
     * Close failures are logged and swallowed, so cleanup never throws.
     */
    private void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException eio) {
                Log.e(TAG, "closeInputStream IOException");
            }
        }
    }

    private void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException eio) {
                Log.e(TAG, "closeReader IOException");
            }
        }
    }

    /**
     * StabilityStat
     */
    static class StabilityStat {
        /**
         * Description shared by every record merged into this stat; putIntoAbnormalList matches on
         * it.
         */
        String mDescription;
        /**
         * Sum of the counts of all merged records.
         */
        int mCount;
        /**
         * Distinct non-empty advice texts joined with " -> ".
         */
        String mAdvise;
        String mAdviseId;
        List<String> mAdvParas;
        String mFaultId;
        List<String> mFaultParas;
        List<String> mRepairIds;
        /**
         * The timestamp of the latest non-null record, used for the ModuleInfo rows.
         */
        String mTimeStamp = "";
        /**
         * Count per finding name within this description.
         */
        Map<String, Integer> mNameCountMap = new HashMap<>(DEFAULT_LIST_SIZE);
        /**
         * Every timestamp merged so far, checked by putIntoAbnormalList to keep identical times
         * apart.
         */
        List<String> mTimeStampList = new ArrayList<>(DEFAULT_LIST_SIZE);

        /**
         * constructor
         *
         * @param desc StabilityStat's desc
         */
        StabilityStat(String desc) {
            // The ids and advice start as empty strings so addRecord and addRecordOfId can compare
            // and replace them.
            mDescription = desc;
            mCount = 0;
            mAdvise = REPLACEMENT_EMPTY;
            mAdviseId = REPLACEMENT_EMPTY;
            mAdvParas = new ArrayList<>(DEFAULT_LIST_SIZE);
            mFaultId = REPLACEMENT_EMPTY;
            mFaultParas = new ArrayList<>(DEFAULT_LIST_SIZE);
            mRepairIds = new ArrayList<>(DEFAULT_LIST_SIZE);
            mNameCountMap.clear();
        }

        /**
         * add Record
         *
         * @param name StabilityStat name
         * @param advise StabilityStat advise
         * @param count StabilityStat count
         * @param timeStamp StabilityStat timeStamp
         */
        void addRecord(String name, String advise, int count, String timeStamp) {
            // Starting from "", advice "A" gives "A", then "B" gives "A -> B", and a later "A" is
            // already contained and changes nothing; empty advice is never added.
            if (REPLACEMENT_EMPTY.equals(mAdvise) && !REPLACEMENT_EMPTY.equals(advise)) {
                mAdvise = advise;
            } else if (!mAdvise.contains(advise) && !REPLACEMENT_EMPTY.equals(advise) && !advise.contains(mAdvise)) {
                mAdvise = mAdvise + ADVISE_ADD_CHAR + advise;
            } else {
                Log.i(TAG, "nothing to do !");
            }
            mCount = mCount + count;
            if (mNameCountMap.containsKey(name)) {
                mNameCountMap.put(name, mNameCountMap.get(name) + count);
            } else {
                mNameCountMap.put(name, count);
            }
            // A null timestamp still adds to the counts but is not stored.
            if (!NullUtil.isNull(timeStamp)) {
                mTimeStampList.add(timeStamp);
                mTimeStamp = timeStamp;
            }
        }

        /**
         * add RecordOfId
         *
         * @param faultId the fault id
         * @param adviseId the advise id
         * @param repairIds the repair ids
         */
        void addRecordOfId(String faultId, String adviseId, List<String> repairIds) {
            // Null ids are ignored, and each later non-null id replaces the earlier one; repair
            // ids are replaced by the given list unless NullUtil reports it null.
            if (faultId != null) {
                mFaultId = faultId;
            }
            if (adviseId != null) {
                mAdviseId = adviseId;
            }
            if (!NullUtil.isNull(repairIds)) {
                mRepairIds = repairIds;
            }
        }
    }
}

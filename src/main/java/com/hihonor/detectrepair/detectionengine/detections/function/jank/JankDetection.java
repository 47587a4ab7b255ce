package com.hihonor.detectrepair.detectionengine.detections.function.jank;

import android.content.Context;
import android.os.Build;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.AppResult;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.AlarmRuleParser;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo.AppStatistic;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo.GameFrameChartByDay;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo.GameFrameChartByHour;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo.JankFrameChartByDay;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo.JankFrameChartByHour;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo.StartAppChartByDay;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo.StartAppChartByHour;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * jank Detection
 *
 */
public class JankDetection {
    /**
     * Threshold for jank-frame bars: a day or hour with at least 15 counted frames gets compliance
     * flag 3, and fewer gets 0, so 15 gives 3 and 14 gives 0.
     */
    private static final int JANK_FRAME_COUNT = 15;
    /**
     * The same rule applies to app-start bars with a threshold of 10: a count of 10 gives flag 3
     * and a count of 9 gives 0.
     */
    private static final int START_APP_COUNT = 10;
    /**
     * initAppResult reports the notification fault only when the notification count is at least
     * this value, so 20 reports it and 19 does not.
     */
    private static final int BLOCKING_MAX_NUM = 20;
    /**
     * Upper bound of the hourly loops, which run from 1 to 24; hour 24 is drawn and titled as 0.
     */
    private static final int HOUR_24 = 24;
    /**
     * LIMIT_FRQ is raised when any of the three limit-frequency ratios is strictly above 0.7 and
     * the system ratio is strictly above SYSTEMH_RATE_STANDARD; a ratio of exactly 0.7 does not
     * count.
     */
    private static final double LIMIT_FRQ_RATE_STANDARD = 0.7;
    /**
     * Second condition for LIMIT_FRQ: the system ratio must exceed 0.5, so 0.5 itself fails even
     * when a limit-frequency ratio is 0.9.
     */
    private static final double SYSTEMH_RATE_STANDARD = 0.5;
    /**
     * HIGH_LOAD is raised when any of the three low-work-resource ratios is strictly above 0.4.
     */
    private static final double HIGH_LOAD_STANDARD = 0.4;
    /**
     * LOW_STORAGE is raised when any of the three low-free-storage ratios is strictly above 0.4.
     */
    private static final double LOW_STORAGE_CAPACITY_STANDARD = 0.4;
    /**
     * Fallback hit rule in saveEmui8Result when the fault tree returns no log: the perf-bug
     * settings ratio must exceed 0.5, so 0.5 misses and 0.51 hits.
     */
    private static final double PERF_BUG_RATE_STANDARD = 0.5;
    /**
     * Initial capacity given to every list, map and StringBuilder created in this class.
     */
    private static final int DEFAULT_CAPACITY = 16;
    private static final int LOOP_TIMES_START = 1;
    private static final int LOOP_TIMES_END = 3;

    /**
     * Passed as the last argument of setCommonData for every parent and child chart.
     */
    private static final String STANDARD = "0";
    /**
     * uniqType labels under which saveModuleInfo files each of the three JankInfo app lists, with
     * one ModuleInfo per app.
     */
    private static final String START_APP = "START_APP";
    private static final String JANK_FRAME = "JANK_FRAME";
    private static final String GAME_FRAME = "GAME_FRAME";

    /**
     * Keys of the per-app details that addAppList attaches to each ModuleInfo.
     */
    private static final String PACKAGE_NAME = "[Package Name]:";
    private static final String AVG_VALUE = "[Avg Value]:";
    private static final String MAX_VALUE = "[Max Value]:";
    /**
     * Key handed to the fault tree's getNormalDetectionResult to select the performance results.
     */
    private static final String TREE_TAG = "Performance";

    /**
     * Appended to numbers to turn them into strings, passed as the empty repair description, and
     * compared with a formatted date to detect a conversion failure.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Separator between app names in the top-app list; no separator is written after the last
     * name.
     */
    private static final String COMMA = ",";

    private static final String CHART_TYPE_BAR = "bar_chart";

    /**
     * uniqType of the ModuleInfo that stores the app list returned by JankUtil.listPerfKillerApps.
     */
    private static final String ERROR_NO_APPS = "APPS";
    private static final String TAG = "JankDetection";
    /**
     * String flags: parent charts and every chart item's "tips" use STR_TRUE, while hourly child
     * charts pass LOGIC_FALSE to setSubTitleAndRoundFlag.
     */
    private static final String STR_TRUE = "true";
    private static final String LOGIC_FALSE= "false";

    /**
     * 6  点
     */
    private static final int MORNING_INDEX = 6;
    /**
     * 12  点
     */
    private static final int NOON_INDEX = 12;
    /**
     * 18  点
     */
    private static final int NIGHT_INDEX = 18;
    /**
     * 1  点
     */
    private static final int MID_NIGHT_INDEX_1 = 1;
    /**
     * 24  点
     */
    private static final int MID_NIGHT_INDEX_2 = 24;
    /**
     * 图表子标题初始时分
     */
    private static final String INITIAL_HOUR = " 00:00~";
    /**
     * Closes the child-chart subtitle after the next day's date; its trailing line separator puts
     * the show_detail text on a line of its own.
     */
    private static final String INITIAL_MINIS = " 00:00" + System.lineSeparator();
    /**
     * Splits an hour number from its period name in x-axis labels, so hour 6 is labelled "6", then
     * a line break, then the morning text.
     */
    private static final String NEXT_TO_LINE = System.lineSeparator();

    /**
     * jank module name
     */
    private String mModule;

    /**
     * 应用检测异常项集合
     */
    private List<AppResult> mFoundAbnormalList = new ArrayList<>(DEFAULT_CAPACITY);

    /**
     * Shared by all instances because it is static; initAdvice clears and refills it before each
     * use, so its contents only match the current run after saveTestAdvice has called initAdvice.
     */
    private static Map<JankAdvEnum, FaultAdvice> sAdvStringMap = new HashMap<>(DEFAULT_CAPACITY);

    /**
     * Environment conditions found by getJankAdvEnumList; each one becomes a saved fault/advice
     * pair through sAdvStringMap.
     */
    private enum JankAdvEnum {
        /**
         * 系统负载高,触发限频场景
         */
        LIMIT_FRQ,
        /**
         * 系统负载高的场景
         */
        HIGH_LOAD,
        /**
         * 低存储容量
         */
        LOW_STORAGE,
        /**
         * 公测版本
         */
        IS_BETA,
        /**
         * 调制解调器打开日志
         */
        OPEN_MODEM_LOG,
        /**
         * 可插入sd卡
         */
        INSERT_SD_CARD,
        /**
         * 无障碍功能打开
         */
        OPEN_ACCESSIBILITY,
        /**
         * 手势放大模式打开
         */
        GESTRUE_AMPLIFICATION,
        /**
         * 色彩矫正打开
         */
        OPEN_COLOR_CORRECTION,
        /**
         * 可根治卡顿的毒瘤应用安装
         */
        INSTALL_DAMAGE_APP,
        /**
         * 是否已打开省电模式
         */
        OPEN_SAVE_MODEL,
        /**
         * 磁盘碎片
         */
        DISK_DEFRAGMENT,
    }

    /**
     * Context
     */
    private Context mContext;

    /**
     * detect flag
     */
    private int mDetectFlag;

    /**
     * Value type of sAdvStringMap holding one fault id, one advice id and an optional repair id;
     * the fields are set once in the constructor and never changed.
     */
    class FaultAdvice {
        private String mFaultId;
        private String mAdviceId;
        private String mRepairId;

        FaultAdvice(String faultId, String adviceId) {
            // The two-argument form leaves the repair id null, which makes addJankAdv skip its
            // generic repair-description step.
            this(faultId, adviceId, null);
        }

        FaultAdvice(String faultId, String adviceId, String repairId) {
            mFaultId = faultId;
            mAdviceId = adviceId;
            mRepairId = repairId;
        }

        public String getFaultId() {
            return mFaultId;
        }

        /**
         * Private, yet addJankAdv can call it because an enclosing class may access the private
         * members of its nested class.
         */
        private String getAdviceId() {
            return mAdviceId;
        }

        public String getRepairId() {
            return mRepairId;
        }
    }

    /**
     * May be null; initAppResult and saveEmui8Result both check it before doing any fault-tree
     * work.
     */
    private FaultTreeInstance mFaultTreeInstance;

    /**
     * Filled by saveEmui8Result with the fault-tree results for TREE_TAG.
     */
    private IncludeTreeInfoResult mIncludeTreeInfoResult;

    /**
     * Cleared only by saveEmui5Result when data is missing or unusable. startDetection then
     * returns right after the verdict step, which skips advice, charts, saveResult and its own
     * final verdict.
     */
    private boolean mIsShouldContinue = true;

    /**
     * Replaced in saveEmui8Result with the normal detection results of the fault tree.
     */
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(DEFAULT_CAPACITY);

    /**
     * Starts false and is set only by saveEmui8Result. startDetection keeps it true only if at
     * least one advice condition was found, and the final verdict is 1 only when it is still true.
     */
    private boolean mIsHasFatResultLog = false;

    /**
     * API level 26 and above take the fault-tree path (saveEmui8Result); lower levels take the
     * ratio path (saveEmui5Result).
     */
    private boolean isSupportFat() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * JankDetection家属性
     *
     * @param context Context
     * @param detectFlag int
     * @param faultTreeInstance FaultTreeInstance
     */
    public JankDetection(Context context, int detectFlag, FaultTreeInstance faultTreeInstance) {
        // The detect flag picks the saver instance for every call and gates several steps: 0 skips
        // the verdict and chart steps, 1 skips ModuleInfo.save, and 1 or 2 enables extra repair
        // descriptions.
        mContext = context;
        mDetectFlag = detectFlag;
        // Fixed module key under which every result, advice item and chart of this detection is
        // filed.
        mModule = "performance";
        mFaultTreeInstance = faultTreeInstance;
    }

    /**
     * Detection start
     *
     * @return JankInfo
     */
    public JankInfo startDetection() {
        // The steps run in a fixed order because later steps read what earlier ones produced; the
        // returned JankInfo is the one passed to HistoryProvide, whether or not the run stopped
        // early.
        Log.i(TAG, "start jank check");
        // Runs first so the notification fault is already in mFoundAbnormalList when saveResult
        // writes the list; on an early return that write never happens.
        initAppResult();
        JankInfo jankInfo = new JankInfo();
        // Every later step reads this JankInfo, so it must be handed to HistoryProvide before any
        // verdict, advice or chart work.
        HistoryProvide.setJankInfo(mContext, 7, jankInfo);

        // With flag 0 neither verdict path runs: mIsShouldContinue stays true and
        // mIsHasFatResultLog stays false, so the run continues and ends with verdict 0.
        if (0 != mDetectFlag) {
            if (isSupportFat()) {
                saveEmui8Result(jankInfo);
            } else {
                saveEmui5Result(jankInfo);
            }
        }

        // Set false only by saveEmui5Result, which has already recorded result -1, its advice and
        // the module info before control returns here.
        if (!mIsShouldContinue) {
            Log.e(TAG, "no data received, just return.");
            return jankInfo;
        }
        // Also records the top-app advice and may add the power-saving AppResult to
        // mFoundAbnormalList, so it must run before saveResult.
        List<JankAdvEnum> jankAdvEnumList = saveTestAdvice(jankInfo);

        // 跟新mIsHasFatResultLog为是否命中故障
        // 获取卡顿故障树的异常项,如果故障项为空,标记为没有命中故障
        mIsHasFatResultLog = mIsHasFatResultLog && !NullUtil.isNull(jankAdvEnumList);

        if (0 != mDetectFlag) {
            // Charts are built only for a non-zero flag, matching the verdict step above.
            saveChartInfo(jankInfo);
        }

        // stopTest saves module info for the three app lists; saveResult then writes every
        // collected AppResult to the saver.
        stopTest(jankInfo);
        saveResult();

        // Verdict 1 needs both a non-empty fault-id list in the saver for this module and a
        // surviving fault-tree hit; every other combination records 0.
        if (!NullUtil.isNull(DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getFaultIds(mModule)) &&
            mIsHasFatResultLog) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                1);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                0);
        }
        return jankInfo;
    }

    /**
     * Adds one AppResult only when three conditions all hold: the alarm rule enables item
     * 602001015, the notification count reaches BLOCKING_MAX_NUM, and a fault tree instance
     * exists.
     */
    private void initAppResult() {
        // 只有应用推送个数太多才继续
        boolean isDetectNotificationItemRunnable = AlarmRuleParser.isRunDetectItem("602001015");
        if (!isDetectNotificationItemRunnable) {
            return;
        }

        // 只有应用设置条数太多才继续添加
        int notifyCount = JankUtil.getNotificationsNum(mContext);
        // Example: 25 notifications pass this check, while 12 return without adding anything.
        if (notifyCount < BLOCKING_MAX_NUM) {
            return;
        }

        // 故障树查询
        if (null != mFaultTreeInstance) {
            Log.i(TAG, "notification too much");

            // The text lookups are static calls; a missing entry becomes null in the AppResult
            // rather than stopping the step.
            String eventDescription = FaultTreeInstance.getEventDescription("602001015").orElse(null);
            String resolutionSuggestion =
                    FaultTreeInstance.getResolutionSuggestion("602001015").orElse(null);
            // saveResult later passes this level 3 to the saver as the advice flag.
            AppResult appResult = new AppResult(eventDescription, resolutionSuggestion,
                    3);
            // Because this repair id is non-empty, saveResult writes it with addFaultRepairResult.
            appResult.setRepairId("REPAIR_SETTING_NOTIFICATIONS_CLEAR");
            mFoundAbnormalList.add(appResult);
        }
    }

    /**
     * For each collected AppResult the advice is always written, the repair result only when a
     * repair id is present, and the description extras only when the extras list is non-empty. All
     * three writes use the item's level as the flag.
     */
    private void saveResult() {
        if (mFoundAbnormalList != null && mFoundAbnormalList.size() > 0) {
            for (AppResult appResult : mFoundAbnormalList) {
                String faultId = appResult.getFaultId();
                String repairId = appResult.getRepairId();
                List<String> faultStringList = appResult.getFaultExtras();
                int advFlag = appResult.getLevel();
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule, faultId,
                        appResult.getAdviceId(), advFlag);

                if (!NullUtil.isNull(repairId)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult(mModule, faultId,
                            repairId, EMPTY_STRING, advFlag);
                }

                if (!NullUtil.isNull(faultStringList)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule, faultId,
                            faultStringList, advFlag);
                }
            }
        }
    }

    /**
     * Collects one ModuleInfo per app from the start, jank-frame and game-frame lists, in that
     * order, and saves them together.
     */
    private void saveModuleInfo(JankInfo jankInfo) {
        List<ModuleInfo> moduleInfos = new ArrayList<>(DEFAULT_CAPACITY);

        List<AppStatistic> startAppList = jankInfo.getStartAppList();
        List<AppStatistic> jankFrameAppList = jankInfo.getJankFrameAppList();
        List<AppStatistic> gameFrameAppList = jankInfo.getGameFrameAppList();

        addAppList(moduleInfos, startAppList, START_APP);
        addAppList(moduleInfos, jankFrameAppList, JANK_FRAME);
        addAppList(moduleInfos, gameFrameAppList, GAME_FRAME);

        // With flag 1 the list is built but not saved.
        if (1 != mDetectFlag) {
            ModuleInfo.save(moduleInfos);
        }
    }

    /**
     * Skips a null list and null entries. Each ModuleInfo takes the app's max-occur time and its
     * start count as a string value, plus package name, average and maximum details.
     */
    private void addAppList(List<ModuleInfo> moduleInfos, List<AppStatistic> appList, String uniqType) {
        if (NullUtil.isNull(appList)) {
            return;
        }
        for (AppStatistic appStatistic : appList) {
            if (NullUtil.isNull(appStatistic)) {
                continue;
            }
            long startNumberCount = appStatistic.getStartNumberCount();
            ModuleInfo moduleInfo = new ModuleInfo(appStatistic.getMaxOccurTime(), mModule, uniqType,
                    startNumberCount + EMPTY_STRING);
            moduleInfo.addUniqInfo(PACKAGE_NAME, appStatistic.getAppName());
            // 避免被除以0
            if (0 != startNumberCount) {
                // Integer division truncates: a total of 1250 over 4 starts stores 312. With zero
                // starts no average is added at all, but the maximum is still added.
                long avgValue = appStatistic.getStartTimeTotal() / startNumberCount;
                moduleInfo.addUniqInfo(AVG_VALUE, avgValue + EMPTY_STRING);
            }
            moduleInfo.addUniqInfo(MAX_VALUE, appStatistic.getMaxStartTime() + EMPTY_STRING);
            moduleInfos.add(moduleInfo);
        }
    }

    /**
     * Shared end step. startDetection calls it after the charts, and each failing branch of
     * saveEmui5Result calls it too, so module info is saved on both the normal path and the
     * early-exit path.
     */
    private void stopTest(JankInfo jankInfo) {
        saveModuleInfo(jankInfo);
        Log.d(TAG, "finish");
    }

    /**
     * 深度检测卡顿新结果结果保存逻辑 覆盖卡顿的结果保存
     *
     */
    private void saveEmui8Result(JankInfo jankInfo) {
        // Without an instance nothing is recorded and mIsHasFatResultLog stays false, so the final
        // verdict is 0.
        if (null == mFaultTreeInstance) {
            Log.e(TAG, " instance is null");
            return;
        }

        // 1:先结果+建议
        mIncludeTreeInfoResult = mFaultTreeInstance.getNormalDetectionResult(TREE_TAG);

        // Results and fault-tree details are stored before the hit is decided, so they are saved
        // whether or not the run counts as a hit.
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails(mModule,
            mIncludeTreeInfoResult.getFaultTrees());

        //如果有日志则命中
        String faultLog = mFaultTreeInstance.getFaultLog();
        // A non-empty fault log counts as a hit and is saved as extra text; otherwise the hit
        // depends only on the perf-bug ratio.
        if (!NullUtil.isNull(faultLog)) {
            mIsHasFatResultLog = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(mModule, faultLog);
        } else  { // 性能有bug 导致限频超过50%命中
            // Example: a ratio of 0.6 hits, while a ratio of exactly 0.5 misses.
            mIsHasFatResultLog = jankInfo.getPerfBugSettingsRatio() > PERF_BUG_RATE_STANDARD;
        }
    }

    /**
     * 异常apk检测结果保存逻辑 覆盖卡顿的结果保存
     */
    private void saveEmui5Result(JankInfo jankInfo) {
        //1:先添加建议
        if (!jankInfo.isJankDbAccessible()) {
            // Ratio-based verdict, checked in order. An unreadable jank database, no collected app
            // starts, or a non-positive threshold each record -1 with one advice id, clear
            // mIsShouldContinue and call stopTest. Otherwise the share of abnormal starts decides
            // between 1 and 0.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                -1);
            // Every failing branch here passes a null advice id and level 3.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                "802001001", null, 3);
            mIsShouldContinue = false;
            stopTest(jankInfo);
            return;
        } else if (jankInfo.getStartAppCount() <= 0) { //启动APP收集数量
            // The previous branch has already returned for an unreadable database, so this one
            // sees a readable database with no app starts.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                "802001002", null, 3);
            mIsShouldContinue = false;
            stopTest(jankInfo);
            return;
        } else if (jankInfo.getThresholdStartAppRatio() <= 0) {
            // A zero or negative threshold would let every share pass the comparison below, so it
            // is handled as missing data.
            Log.i(TAG, "jankInfo.getThresholdStartAppRatio:" + jankInfo.getThresholdStartAppRatio());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                "802001001", null, 3);
            mIsShouldContinue = false;
            stopTest(jankInfo);
            return;
        } else if (jankInfo.getStartAppAbnormalCount() / (double) (jankInfo.getStartAppCount())
            >= jankInfo.getThresholdStartAppRatio()) {
            // The earlier start-count check leaves a divisor of at least 1. Example: 3 abnormal
            // starts out of 12 is 0.25, which gives 1 against a threshold of 0.2 and 0 against
            // 0.3.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                1);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                0);
        }
    }

    private List<JankAdvEnum> saveTestAdvice(JankInfo jankInfo) {
        // Records advice for the top apps, then one fault/advice pair per detected environment
        // condition, and returns the condition list so startDetection can decide the hit.
        List<JankAdvEnum> jankAdvEnumList = getJankAdvEnumList(jankInfo);
        List<String> topAppslist = jankInfo.getTop3AppList();
        if (topAppslist != null && topAppslist.size() > 0) {
            StringBuilder executeAppList = new StringBuilder(DEFAULT_CAPACITY);
            String appName;
            int topAppsSize = topAppslist.size();
            // Example: ["a.x", "b.y"] where only b.y resolves to a program name "B" produces
            // "a.x,B".
            for (int index = 0; index < topAppsSize; index++) {
                appName = topAppslist.get(index);
                String programName = Utils.getProgramNameByPackageName(mContext, appName);
                // Falls back to the package name when no program name is found.
                if (!NullUtil.isNull(programName)) {
                    appName = programName;
                }
                if (index < topAppsSize - 1) {
                    executeAppList.append(appName).append(COMMA);
                } else {
                    executeAppList.append(appName);
                }
            }

            // The list holds a single element, the joined app names, which is saved as the
            // description extra of the top-app fault.
            List<String> faultIds = new ArrayList<>(DEFAULT_CAPACITY);
            faultIds.add(executeAppList.toString());

            // This top-app advice is added whenever the top-app list is non-empty, independent of
            // the detected conditions.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                "802002002", "502002002",
                3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                "802002002", faultIds, 3);
        }
        // With no conditions the shared map is not refilled and nothing more is saved.
        if (NullUtil.isNull(jankAdvEnumList)) {
            return jankAdvEnumList;
        }
        initAdvice();
        for (JankAdvEnum jankAdvEnum : jankAdvEnumList) {
            addJankAdv(jankAdvEnum);
        }
        return jankAdvEnumList;
    }

    private void initAdvice() {
        // Clears the map first so that a later run does not keep entries from an earlier one.
        sAdvStringMap.clear();
        sAdvStringMap.put(JankAdvEnum.LIMIT_FRQ, new FaultAdvice("802001004",
            "502001004"));
        sAdvStringMap.put(JankAdvEnum.HIGH_LOAD, new FaultAdvice("802001006",
            "502001006"));
        sAdvStringMap.put(JankAdvEnum.LOW_STORAGE,
            new FaultAdvice("802001007", "502001007"));
        sAdvStringMap.put(JankAdvEnum.IS_BETA,
            new FaultAdvice("802001008", "502001008"));
        sAdvStringMap.put(JankAdvEnum.OPEN_MODEM_LOG,
            new FaultAdvice("802001009", "502001009", null));
        sAdvStringMap.put(JankAdvEnum.INSERT_SD_CARD,
            new FaultAdvice("802001010", "502001010", null));
        sAdvStringMap.put(JankAdvEnum.OPEN_ACCESSIBILITY,
            new FaultAdvice("802001011", "502001011"));
        sAdvStringMap.put(JankAdvEnum.GESTRUE_AMPLIFICATION,
            new FaultAdvice("802001012", "502001012", null));
        sAdvStringMap.put(JankAdvEnum.OPEN_COLOR_CORRECTION,
            new FaultAdvice("802001013", "502001013", null));
        sAdvStringMap.put(JankAdvEnum.INSTALL_DAMAGE_APP,
            new FaultAdvice("802001014", "502001014", null));
        sAdvStringMap.put(JankAdvEnum.OPEN_SAVE_MODEL,
            new FaultAdvice("802001018", "502001018", null));
        sAdvStringMap.put(JankAdvEnum.DISK_DEFRAGMENT,
            new FaultAdvice("802001017", "502001017"));
    }

    private List<JankAdvEnum> getJankAdvEnumList(JankInfo jankInfo) {
        // Each check is independent, so several conditions can be returned; the list order follows
        // the check order, which is also the order in which advice reaches the saver.
        List<JankAdvEnum> jankAdvEnumList = new ArrayList<>(DEFAULT_CAPACITY);
        double limitFreqAllRatio = jankInfo.getLimitFreqAllRatio();
        double limitFreqCriticalRatio = jankInfo.getLimitFreqCriticalRatio();
        double limitFreqMinorRatio = jankInfo.getLimitFreqMinorRatio();
        double systemhRatio = jankInfo.getSystemHallRatio();
        //对系统负载异常限频的判定(严重或轻微或总计和触发限频场景同时满足) 
        if ((limitFreqCriticalRatio > LIMIT_FRQ_RATE_STANDARD || limitFreqAllRatio > LIMIT_FRQ_RATE_STANDARD
            || limitFreqMinorRatio > LIMIT_FRQ_RATE_STANDARD) && systemhRatio > SYSTEMH_RATE_STANDARD) {
            // Example: a critical ratio of 0.75 with a system ratio of 0.6 adds LIMIT_FRQ; the
            // same critical ratio with a system ratio of 0.5 does not.
            jankAdvEnumList.add(JankAdvEnum.LIMIT_FRQ);
        }
        double highLoadAllRatio = jankInfo.getLowWorkResourceAllRatio();
        double highLoadCriticalRatio = jankInfo.getLowWorkResourceCriticalRatio();
        double highLoadMinorRatio = jankInfo.getLowWorkResourceMinorRatio();
        // 系统高负载
        if (highLoadAllRatio > HIGH_LOAD_STANDARD || highLoadCriticalRatio > HIGH_LOAD_STANDARD
            || highLoadMinorRatio > HIGH_LOAD_STANDARD) {
            // Example: an overall ratio of 0.45 adds HIGH_LOAD even when the critical and minor
            // ratios are 0.
            jankAdvEnumList.add(JankAdvEnum.HIGH_LOAD);
        }
        double storageAllRatio = jankInfo.getLowFreeStorageAllRatio();
        double storageCriticalRatio = jankInfo.getLowFreeStorageCriticalRatio();
        double storageMinorRatio = jankInfo.getLowFreeStorageMinorRatio();
        // 低存储容量
        if (storageAllRatio > LOW_STORAGE_CAPACITY_STANDARD || storageCriticalRatio > LOW_STORAGE_CAPACITY_STANDARD
            || storageMinorRatio > LOW_STORAGE_CAPACITY_STANDARD) {
            jankAdvEnumList.add(JankAdvEnum.LOW_STORAGE);
        }
        // 公测版
        if (JankUtil.isBetaUserType()) {
            // The remaining checks query JankUtil instead of the JankInfo ratios, so they do not
            // depend on the loaded history.
            jankAdvEnumList.add(JankAdvEnum.IS_BETA);
        }
        // 是否打开调制解调器日志输出开关
        if (JankUtil.isOpenModemLog()) {
            jankAdvEnumList.add(JankAdvEnum.OPEN_MODEM_LOG);
        }
        // 是否插入sd卡
        if (JankUtil.isHasAvailableExtStorage(mContext)) {
            jankAdvEnumList.add(JankAdvEnum.INSERT_SD_CARD);
        }
        // 是否开启手势放大功能
        if (JankUtil.isEnableZoomGesture(mContext)) {
            jankAdvEnumList.add(JankAdvEnum.GESTRUE_AMPLIFICATION);
        }
        // 色彩矫正是否打开功能
        if (JankUtil.isEnableDaltonizer(mContext)) {
            jankAdvEnumList.add(JankAdvEnum.OPEN_COLOR_CORRECTION);
        }
        //是否打开省电模式
        if (JankUtil.isEnableSaveModel(mContext)) {
            // Power saving is the only condition recorded twice, both times with id 802001018:
            // once as an AppResult with a repair id, written later by saveResult, and once as
            // OPEN_SAVE_MODEL, written by addJankAdv.
            AppResult appResult = new AppResult("802001018",
                    "502001018", 3);
            appResult.setRepairId("REPAIR_SETTING_BATTSAVE_SWITCH");
            mFoundAbnormalList.add(appResult);
            jankAdvEnumList.add(JankAdvEnum.OPEN_SAVE_MODEL);
        }
        // 是否存在可根治卡顿的毒瘤应用安装    
        ArrayList<String> perfKillerApps = JankUtil.listPerfKillerApps(mContext);
        // A non-empty app list adds INSTALL_DAMAGE_APP. Unless the flag is 1, it also saves a
        // ModuleInfo with no time whose value is the list's toString form, such as "[p1, p2]".
        if (!NullUtil.isNull(perfKillerApps)) {
            jankAdvEnumList.add(JankAdvEnum.INSTALL_DAMAGE_APP);
            if (1 != mDetectFlag) {
                ModuleInfo.save(new ModuleInfo(null, mModule, ERROR_NO_APPS, perfKillerApps.toString()));
            }
        }
        return jankAdvEnumList;
    }

    private void addJankAdv(JankAdvEnum jankAdvEnum) {
        String faultID;
        String adviceID;
        // Writes one level-3 advice for a condition that has an entry in sAdvStringMap; a
        // condition without an entry is skipped without any message.
        if (sAdvStringMap.containsKey(jankAdvEnum)) {
            faultID = sAdvStringMap.get(jankAdvEnum).getFaultId();
            adviceID = sAdvStringMap.get(jankAdvEnum).getAdviceId();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule, faultID, adviceID,
                    3);
            String repairId = sAdvStringMap.get(jankAdvEnum).getRepairId();
            // Only a non-empty repair id adds the generic repair description.
            if (null != repairId && repairId.length() > 0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(mModule, faultID,
                        repairId, EMPTY_STRING, 3);
            }
            // 检测标志为1或2时添加修复项
            if (1 == mDetectFlag
                    || 2 == mDetectFlag) {
                // For flags 1 and 2, three fault ids get a fixed repair description and all other
                // ids get none here; equalsIgnoreCase on these digit strings behaves like equals.
                if ("802001013".equalsIgnoreCase(faultID)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(mModule, faultID,
                            "REPAIR_SETTING_COLORCORRECTION_SWITCH", EMPTY_STRING,
                            3);
                }
                if ("802001012".equalsIgnoreCase(faultID)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(mModule, faultID,
                            "REPAIR_SETTING_MAGINFICATION_SWITCH", EMPTY_STRING,
                            3);
                }
                if ("802001018".equalsIgnoreCase(faultID)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(mModule, faultID,
                            "REPAIR_SETTING_BATTSAVE_SWITCH", EMPTY_STRING,
                            3);
                }
            }
        }
    }
    private void saveChartInfo(JankInfo jankInfo) {
        // Each of the three seven-day maps produces its own chart, and a null map skips only that
        // chart; the start, jank-frame and game-frame charts reach the saver in that order.
        if (NullUtil.isNull(jankInfo)) {
            return;
        }
        //获取近七天
        Map<String, StartAppChartByDay> startAppChartByDayMap = jankInfo.getStartAppChartByDayMap();
        Map<String, JankFrameChartByDay> jankFrameChartByDayMap = jankInfo.getJankFrameChartByDayMap();
        Map<String, GameFrameChartByDay> gameFrameChartByDayMap = jankInfo.getGameFrameChartByDayMap();
        //添加近七天图表到本地存储
        if (!NullUtil.isNull(startAppChartByDayMap)) {
            saveStartAppChartInfo(startAppChartByDayMap);
        }
        if (!NullUtil.isNull(jankFrameChartByDayMap)) {
            saveJankFrameChartInfo(jankFrameChartByDayMap);
        }
        if (!NullUtil.isNull(gameFrameChartByDayMap)) {
            saveGameFrameChartInfo(gameFrameChartByDayMap);
        }
    }
    private void saveJankFrameChartInfo(Map<String,JankFrameChartByDay> jankFrameChartByDayMap) {
        // Builds the seven-day jank-frame parent chart: one x label and one bar per sorted day,
        // plus a child chart for each day with hourly data. Nothing is saved when no day has a
        // positive count.
        int cnt = 0;
        // 有数据的天数
        int validCnt = 0;
        // 设置图表Common
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String jankFrameChartTitle = mContext.getString(R.string.show_detail);
        ddtChartOther.setCommonData(mContext.getString(R.string.frq_title_seven_day),
                mContext.getString(R.string.frq_title_seven_day),
                mContext.getString(R.string.date), mContext.getString(R.string.frq_times), STANDARD);
        ddtChartOther.setSubTitleAndRoundFlag(jankFrameChartTitle,STR_TRUE);

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        // sortMapByKey receives the yyyyMMdd keys with flag true, and the x index follows the
        // iteration order of the result.
        Map<String, JankFrameChartByDay> sortedMap = SortHashMap.sortMapByKey(jankFrameChartByDayMap, true);
        for (HashMap.Entry<String,JankFrameChartByDay> entry:sortedMap.entrySet()) {
            // cnt grows before the date is checked, so a day whose key cannot be formatted leaves
            // a gap: with keys 1 and 3 valid and key 2 invalid, labels are placed at 1 and 3.
            cnt += 1;
            String chartKeyDate = DateUtil.formatDate(entry.getKey(),"yyyyMMdd","yyyy/MM/dd");
            // A key that formatDate cannot convert comes back empty and gets no label, bar or
            // child chart.
            if (EMPTY_STRING.equals(chartKeyDate)) {
                continue;
            }
            // The label is the formatted date from DateUtil.START_IDX onward, followed by the
            // weekday text from dateToWeek.
            String dayLabel = chartKeyDate.substring(DateUtil.START_IDX) + DateUtil.dateToWeek(chartKeyDate,"yyyy/MM/dd", mContext);
            ddtChartOther.addCommonxLabel(String.valueOf(cnt),dayLabel);

            JankFrameChartByDay jankFrameChartByDay = entry.getValue();
            // A day that is present as a key but has a null value is drawn as a zero bar with flag
            // 0 and is not counted in validCnt.
            if (NullUtil.isNull(jankFrameChartByDay)) {
                chartItem.addItemData(cnt, dayLabel, 0,String.valueOf(0));
                continue;
            }

            int onlineFrameCount = jankFrameChartByDay.getJankFrameCount();
            int complianceFlag = 0;
            //当访问次数大于等于15合规标志为3
            if (onlineFrameCount >= JANK_FRAME_COUNT){
                complianceFlag = 3;
            }
            // 构造子图
            if(!NullUtil.isNull(jankFrameChartByDay.getJankFrameChartByHourMap())){
                // Child charts are added in day order, before the day's bar, and only when the day
                // has an hourly map.
                DdtChartOther subChartHour = getJankFrameSubChartByHour(jankFrameChartByDay.getJankFrameChartByHourMap(),chartKeyDate);
                ddtChartOther.addSubChart(subChartHour);
            }
            chartItem.addItemData(cnt, dayLabel, complianceFlag,""+onlineFrameCount);
            // validCnt counts days with a positive count; saveChart drops a chart whose days are
            // all zero.
            if (onlineFrameCount >0){
                validCnt++;
            }
        }
        saveChart(ddtChartOther, chartItem, validCnt);
    }
    private void saveChart(DdtChartOther ddtChartOther, DdtChartOther.ChartItem chartItem, int count) {
        // Attaches the bar item and saves the chart only when the item has data and at least one
        // day counted; seven zero-count days give data but a count of 0, so nothing is saved.
        if (!chartItem.hasData() || count <=0){ // 表示无合规也异常，不生成图表
            return;
        }
        ddtChartOther.addItemDataList(chartItem);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(mModule,ddtChartOther);
    }
    private DdtChartOther getJankFrameSubChartByHour(Map<String,JankFrameChartByHour> jankFrameChartByHourMap,String chartKeyDate) {
        // 设置图表Common
        DdtChartOther ddtChartOther = new DdtChartOther("ItemChild");
        String chartSubChildTitle = getSubChildTitle(chartKeyDate);
        ddtChartOther.setCommonData(chartKeyDate.length() >= DateUtil.START_IDX
                ? chartKeyDate.substring(DateUtil.START_IDX)
                + DateUtil.dateToWeek(chartKeyDate, "yyyy/MM/dd", mContext)
                : EMPTY_STRING, mContext.getString(R.string.frq_by_hour),
                mContext.getString(R.string.time), mContext.getString(R.string.frq_times), STANDARD);
        ddtChartOther.setSubTitleAndRoundFlag(chartSubChildTitle, LOGIC_FALSE);

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);

        // Hours are visited from 1 to 24; the helper returns true only at 24, so the break and the
        // loop condition end on the same hour.
        int i = 1;
        while (i <= HOUR_24) {
            if (getEveryJankFrameChartByHour(jankFrameChartByHourMap,ddtChartOther,chartItem,i)) {
                break;
            }
            i++;
        }
        ddtChartOther.addItemDataList(chartItem);
        return ddtChartOther;
    }

    private boolean getEveryJankFrameChartByHour(Map<String,JankFrameChartByHour> jankFrameChartByHourMap
            ,DdtChartOther ddtChartOther,DdtChartOther.ChartItem subChartItem,int i) {
        // Handles one hour of the jank-frame child chart. It reads the entry keyed by the hour as
        // a string, adds a grandchild for a positive count, writes the x label, and adds a bar
        // only for a positive count, so empty hours have labels but no bars. A missing key counts
        // as 0.
        JankFrameChartByHour jankFrameChartByHour = jankFrameChartByHourMap.get(String.valueOf(i));
        int onlineCount = 0;
        if (!NullUtil.isNull(jankFrameChartByHour)){
            onlineCount = jankFrameChartByHour.getJankFrameCount();
        }
        int complianceFlag = 0;
        //当访问次数大于等于15合规标志为3
        if (onlineCount >= JANK_FRAME_COUNT){
            complianceFlag = 3;
        }
        // 构造孙图
        if (onlineCount >0) {
            DdtChartOther grandsonChart = getJankFrameHourDetailChart(jankFrameChartByHour, i).orElse(null);
            if (!NullUtil.isNull(grandsonChart)) {
                ddtChartOther.addSubChart(grandsonChart);
            }
        }
        // Hours 1, 6, 12 and 18 get the number, a line break and a period name; the other hours
        // before 24 get only the number.
        if (i == MID_NIGHT_INDEX_1) {
            ddtChartOther.addCommonxLabel(i,
                    i + NEXT_TO_LINE + mContext.getString(R.string.midnight1));
        } else if (i == MORNING_INDEX) {
            ddtChartOther.addCommonxLabel(i,
                    i + NEXT_TO_LINE + mContext.getString(R.string.morning));
        } else if (i == NOON_INDEX) {
            ddtChartOther.addCommonxLabel(i,
                    i + NEXT_TO_LINE + mContext.getString(R.string.noon));
        } else if (i == NIGHT_INDEX) {
            ddtChartOther.addCommonxLabel(i,
                    i + NEXT_TO_LINE + mContext.getString(R.string.night));
        } else if (i == MID_NIGHT_INDEX_2) {
            // Hour 24 is labelled 0 with the midnight2 text, and its bar is added here with label
            // "0" (for example, 16 frames give flag 3 and value "16"). Returning true ends the
            // loop before the common bar step below.
            ddtChartOther.addCommonxLabel(i,
                    "0" + NEXT_TO_LINE + mContext.getString(R.string.midnight2));
            //当24点时将子图表的图上字符串标签设置为"0"
            if (onlineCount > 0) {
                subChartItem.addItemData(i, "0", complianceFlag,
                        String.valueOf(onlineCount));
            }
            return true;
        } else {
            ddtChartOther.addCommonxLabel(i, String.valueOf(i));
        }
        if (onlineCount > 0) {
            subChartItem.addItemData(i, String.valueOf(i), complianceFlag,
                    String.valueOf(onlineCount));
        }
        return false;
    }

    private Optional<DdtChartOther> getJankFrameHourDetailChart(JankFrameChartByHour jankFrameChartByHour, int hour) {
        // Builds the top-three grandchild for one hour. It returns empty when the hour entry or
        // its top-app map is missing, and its title uses 0 instead of 24.
        if (NullUtil.isNull(jankFrameChartByHour)) {
            return Optional.empty();
        }
        int hourValue = hour;
        if (hour == MID_NIGHT_INDEX_2) {
            hourValue = 0;
        }
        DdtChartOther ddtChartOther = new DdtChartOther("ItemData");
        ddtChartOther.setCommonData(String.valueOf(hourValue));

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("title", mContext.getString(R.string.frq_top_app,hourValue));
        Map<String, Integer> topAppsMap = jankFrameChartByHour.getTopAppsMap();
        if (NullUtil.isNull(topAppsMap)) {
            return Optional.empty();
        }
        // sortMapByValue is called with flag false, and the first three entries of the result
        // become the top apps.
        Map<String, Integer> orderTopAppsMap = SortHashMap.sortMapByValue(topAppsMap, false);
        int itemCnt = 1;
        // 对数据进行排序，取top3
        for (HashMap.Entry<String, Integer> item : orderTopAppsMap.entrySet()) {
            int onlineCount = item.getValue();
            String packageName = item.getKey();
            // Shows the program name when one is found, otherwise the package name; items are
            // numbered "1" to "3".
            String appName = Utils.getProgramNameByPackageName(mContext, packageName);
            if (NullUtil.isNull(appName)) {
                chartItem.addItemData(String.valueOf(itemCnt),
                        packageName, String.valueOf(onlineCount));
            } else {
                chartItem.addItemData(String.valueOf(itemCnt),
                        appName, String.valueOf(onlineCount));
            }
            itemCnt++;
            // itemCnt reaches 4 after the third entry, so at most three items are added; fewer
            // entries just end the loop sooner.
            if (itemCnt > 3) {
                break;
            }
        }
        ddtChartOther.addItemDataList(chartItem);
        return Optional.of(ddtChartOther);
    }
    /**
     * 保存近七天启动完成应用的图表信息
     * @param startAppChartByDayMap 按天统计的启动应用数据
     */
    private void saveStartAppChartInfo(Map<String,StartAppChartByDay> startAppChartByDayMap) {
        // Same layout as saveJankFrameChartInfo, but for app starts, with compliance flag 3 at 10
        // or more starts; here a date rejected by NullUtil.isNull is skipped.
        int cnt = 0;
        // 有数据的天数
        int validCnt = 0;
        // 设置图表Common
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String startAppChartTitle = mContext.getString(R.string.show_detail);
        ddtChartOther.setCommonData(mContext.getString(R.string.start_title_seven_day),
                mContext.getString(R.string.start_title_seven_day),
                mContext.getString(R.string.date),
                mContext.getString(R.string.frq_times),
                STANDARD);
        ddtChartOther.setSubTitleAndRoundFlag(startAppChartTitle,STR_TRUE);

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        Map<String, StartAppChartByDay> sortedMap = SortHashMap.sortMapByKey(startAppChartByDayMap, true);
        for (HashMap.Entry<String,StartAppChartByDay> entry: sortedMap.entrySet()) {
            cnt += 1;
            String chartKeyDate = DateUtil.formatDate(entry.getKey(),"yyyyMMdd","yyyy/MM/dd");
            // cnt has already grown, so a rejected date leaves a gap in the x indexes, as in the
            // jank-frame chart.
            if (NullUtil.isNull(chartKeyDate)) {
                continue;
            }
            String dayLabel = chartKeyDate.substring(DateUtil.START_IDX)
                + DateUtil.dateToWeek(chartKeyDate, "yyyy/MM/dd", mContext);
            ddtChartOther.addCommonxLabel(String.valueOf(cnt),dayLabel);

            StartAppChartByDay startAppChartByDay = entry.getValue();
            // A null day value gives a zero bar with flag 0 and is not counted.
            if (NullUtil.isNull(startAppChartByDay)) {
                chartItem.addItemData(cnt, dayLabel, 0,String.valueOf(0));
                continue;
            }

            int onlineStartAppCount = startAppChartByDay.getStartAppCount();
            int complianceFlag = 0;
            //当访问次数大于等于10合规标志为3
            if (onlineStartAppCount >= START_APP_COUNT){
                complianceFlag = 3;
            }
            // 构造子图
            if(!NullUtil.isNull(startAppChartByDay.getStartAppChartByHourMap())){
                DdtChartOther subChartHour = getStartSubChartByHour(startAppChartByDay.getStartAppChartByHourMap(),chartKeyDate);
                ddtChartOther.addSubChart(subChartHour);
            }
            chartItem.addItemData(cnt, dayLabel, complianceFlag,""+onlineStartAppCount);
            if (onlineStartAppCount >0){
                validCnt++;
            }
        }
        // Nothing is saved unless at least one day had a positive start count.
        saveChart(ddtChartOther, chartItem, validCnt);
    }


    private DdtChartOther getStartSubChartByHour(Map<String,StartAppChartByHour> startAppChartByHourMap,String chartKeyDate) {
        // 设置图表Common
        DdtChartOther ddtChartOther = new DdtChartOther("ItemChild");
        String chartSubChildTitle = getSubChildTitle(chartKeyDate);
        ddtChartOther.setCommonData(chartKeyDate.length() >= DateUtil.START_IDX
                ? chartKeyDate.substring(DateUtil.START_IDX)
                + DateUtil.dateToWeek(chartKeyDate, "yyyy/MM/dd", mContext)
                : EMPTY_STRING, mContext.getString(R.string.start_by_hour),
                mContext.getString(R.string.time), mContext.getString(R.string.frq_times), STANDARD);
        ddtChartOther.setSubTitleAndRoundFlag(chartSubChildTitle, LOGIC_FALSE);

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);

        // The loop ends at hour 24, where the helper returns true.
        int i = 1;
        while (i <= HOUR_24) {
            if (getEveryStartAppChartByHour(startAppChartByHourMap,ddtChartOther,chartItem,i)) {
                break;
            }
            i++;
        }
        ddtChartOther.addItemDataList(chartItem);
        return ddtChartOther;
    }

    private boolean getEveryStartAppChartByHour(Map<String,StartAppChartByHour> startAppChartByHourMap
            ,DdtChartOther ddtChartOther,DdtChartOther.ChartItem subChartItem,int i) {
        // Per-hour step for start counts. A missing hour key counts as 0 and gets a label but no
        // bar, and hours with 10 or more starts get flag 3.
        StartAppChartByHour startAppChartByHour = startAppChartByHourMap.get(String.valueOf(i));
        int onlineCount = 0;
        if (!NullUtil.isNull(startAppChartByHour)){
            onlineCount = startAppChartByHour.getStartAppCount();
        }
        int complianceFlag = 0;
        //当访问次数大于等于10合规标志为3
        if (onlineCount >= START_APP_COUNT){
            complianceFlag = 3;
        }
        // 构造孙图
        if (onlineCount >0) {
            DdtChartOther grandsonChart = getStartHourDetailChart(startAppChartByHour, i).orElse(null);
            if (!NullUtil.isNull(grandsonChart)) {
                ddtChartOther.addSubChart(grandsonChart);
            }
        }
        if (i == MID_NIGHT_INDEX_1) {
            ddtChartOther.addCommonxLabel(i,
                    i + NEXT_TO_LINE + mContext.getString(R.string.midnight1));
        } else if (i == MORNING_INDEX) {
            ddtChartOther.addCommonxLabel(i,
                    i + NEXT_TO_LINE + mContext.getString(R.string.morning));
        } else if (i == NOON_INDEX) {
            ddtChartOther.addCommonxLabel(i,
                    i + NEXT_TO_LINE + mContext.getString(R.string.noon));
        } else if (i == NIGHT_INDEX) {
            ddtChartOther.addCommonxLabel(i,
                    i + NEXT_TO_LINE + mContext.getString(R.string.night));
        } else if (i == MID_NIGHT_INDEX_2) {
            // Hour 24 is drawn as 0; its bar, if any, is added here, and returning true stops the
            // loop.
            ddtChartOther.addCommonxLabel(i,
                    "0" + NEXT_TO_LINE + mContext.getString(R.string.midnight2));
            //当24点时将子图表的图上字符串标签设置为"0"
            if (onlineCount > 0) {
                subChartItem.addItemData(i, "0", complianceFlag,
                        String.valueOf(onlineCount));
            }
            return true;
        } else {
            ddtChartOther.addCommonxLabel(i, String.valueOf(i));
        }
        if (onlineCount > 0) {
            subChartItem.addItemData(i, String.valueOf(i), complianceFlag,
                    String.valueOf(onlineCount));
        }
        return false;
    }

    private Optional<DdtChartOther> getStartHourDetailChart(StartAppChartByHour startAppChartByHour, int hour) {
        // Top-three grandchild for one start-count hour. It returns empty when the hour entry or
        // its top-app map is missing, and hour 24 is titled as 0.
        if (NullUtil.isNull(startAppChartByHour)) {
            return Optional.empty();
        }
        int hourValue = hour;
        if (hour == MID_NIGHT_INDEX_2) {
            hourValue = 0;
        }
        DdtChartOther ddtChartOther = new DdtChartOther("ItemData");
        ddtChartOther.setCommonData(String.valueOf(hourValue));

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("title", mContext.getString(R.string.start_top_app,hourValue));
        Map<String, Integer> topAppsMap = startAppChartByHour.getTopAppsMap();
        if (NullUtil.isNull(topAppsMap)) {
            return Optional.empty();
        }
        // Entries come from sortMapByValue with flag false; the first three become items "1" to
        // "3", named by program name when one is found.
        Map<String, Integer> orderTopAppsMap = SortHashMap.sortMapByValue(topAppsMap, false);
        int itemCnt = 1;
        // 对数据进行排序，取top3
        for (HashMap.Entry<String, Integer> item : orderTopAppsMap.entrySet()) {
            int onlineCount = item.getValue();
            String packageName = item.getKey();
            String appName = Utils.getProgramNameByPackageName(mContext, packageName);
            if (NullUtil.isNull(appName)) {
                chartItem.addItemData(String.valueOf(itemCnt),
                        packageName, String.valueOf(onlineCount));
            } else {
                chartItem.addItemData(String.valueOf(itemCnt),
                        appName, String.valueOf(onlineCount));
            }
            itemCnt++;
            if (itemCnt > 3) {
                break;
            }
        }
        ddtChartOther.addItemDataList(chartItem);
        return Optional.of(ddtChartOther);
    }

    private void saveGameFrameChartInfo(Map<String,GameFrameChartByDay> gameFrameChartByDayMap) {
        // Game-frame parent chart. Unlike the other two charts, every bar uses compliance flag 2
        // whatever its count, and no day is skipped because of a bad date.
        int cnt = 0;
        // 有数据的天数
        int validCnt = 0;
        // 设置图表Common
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String gameFrameChartTitle = mContext.getString(R.string.show_detail);
        ddtChartOther.setCommonData(mContext.getString(R.string.game_title_seven_day), mContext.getString(R.string.game_title_seven_day),
                mContext.getString(R.string.date), mContext.getString(R.string.frq_times), STANDARD);
        ddtChartOther.setSubTitleAndRoundFlag(gameFrameChartTitle,STR_TRUE);

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        Map<String, GameFrameChartByDay> sortedMap = SortHashMap.sortMapByKey(gameFrameChartByDayMap, true);
        for (HashMap.Entry<String,GameFrameChartByDay> entry: sortedMap.entrySet()) {
            cnt += 1;
            String chartKeyDate = DateUtil.formatDate(entry.getKey(),"yyyyMMdd","yyyy/MM/dd");
            // When the formatted date is shorter than START_IDX the label is empty, but the day
            // still gets an x label and a bar.
            String dayLabel = chartKeyDate.length() < DateUtil.START_IDX ? EMPTY_STRING :
                    chartKeyDate.substring(DateUtil.START_IDX) + DateUtil.dateToWeek(chartKeyDate, "yyyy/MM/dd", mContext);
            ddtChartOther.addCommonxLabel(String.valueOf(cnt),dayLabel);

            GameFrameChartByDay gameFrameChartByDay = entry.getValue();
            if (NullUtil.isNull(gameFrameChartByDay)) {
                // A null day value gives a zero bar with flag 2 and does not count toward
                // validCnt.
                chartItem.addItemData(cnt, dayLabel, 2,String.valueOf(0));
                continue;
            }


            int onlineGameFrameCount = gameFrameChartByDay.getGameFrameCount();
            // 构造子图
            if(!NullUtil.isNull(gameFrameChartByDay.getGameFrameChartByHourMap())){
                // The child chart receives the formatted date even when that date was too short
                // for a label.
                DdtChartOther subChartHour = getGameFrameChartByHour(gameFrameChartByDay.getGameFrameChartByHourMap(),chartKeyDate);
                ddtChartOther.addSubChart(subChartHour);
            }
            chartItem.addItemData(cnt, dayLabel, 2,""+onlineGameFrameCount);
            if (onlineGameFrameCount >0){
                validCnt++;
            }
        }
        // As with the other charts, no positive day count means no game-frame chart is saved.
        saveChart(ddtChartOther,chartItem,validCnt);

    }

    private DdtChartOther getGameFrameChartByHour(Map<String,GameFrameChartByHour> gameFrameChartByHourMap,String chartKeyDate) {
        // 设置图表Common
        DdtChartOther ddtChartOther = new DdtChartOther("ItemChild");
        String chartSubChildTitle = getSubChildTitle(chartKeyDate);
        ddtChartOther.setCommonData(chartKeyDate.length() >= DateUtil.START_IDX ? chartKeyDate.substring(DateUtil.START_IDX)
                + DateUtil.dateToWeek(chartKeyDate, "yyyy/MM/dd", mContext) : EMPTY_STRING, mContext.getString(R.string.game_by_hour),
                mContext.getString(R.string.time), mContext.getString(R.string.frq_times), STANDARD);
        ddtChartOther.setSubTitleAndRoundFlag(chartSubChildTitle,LOGIC_FALSE);

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);

        // Visits hours 1 to 24; the break at hour 24, after that hour's bar is added, ends the
        // loop.
        for (int i = 1; i <= HOUR_24; i++) {
            GameFrameChartByHour gameFrameChartByHour = gameFrameChartByHourMap.get(String.valueOf(i));
            int onlineCount = 0;
            if (!NullUtil.isNull(gameFrameChartByHour)){
                onlineCount = gameFrameChartByHour.getGameFrameCount();
            }
            // Adds the grandchild before the label, keeping the same sub-chart order as the other
            // hourly builders.
            addSubChart(ddtChartOther,i,onlineCount,gameFrameChartByHour);
            if (i == MID_NIGHT_INDEX_1) {
                ddtChartOther.addCommonxLabel(i,
                    i + NEXT_TO_LINE + mContext.getString(R.string.midnight1));
            } else if (i == MORNING_INDEX) {
                ddtChartOther.addCommonxLabel(i, i + NEXT_TO_LINE + mContext.getString(R.string.morning));
            } else if (i == NOON_INDEX) {
                ddtChartOther.addCommonxLabel(i, i + NEXT_TO_LINE + mContext.getString(R.string.noon));
            } else if (i == NIGHT_INDEX) {
                ddtChartOther.addCommonxLabel(i, i + NEXT_TO_LINE + mContext.getString(R.string.night));
            } else if (i == MID_NIGHT_INDEX_2) {
                // Hour 24 is labelled and drawn as 0; for example, 5 frames give a bar labelled
                // "0" with value "5".
                ddtChartOther.addCommonxLabel(i,
                        "0" + NEXT_TO_LINE + mContext.getString(R.string.midnight2));
                //当24点时将子图表的图上字符串标签设置为"0"
                if (onlineCount > 0) {
                    chartItem.addItemData(i, "0", 2,
                            String.valueOf(onlineCount));
                }
                break;
            } else {
                ddtChartOther.addCommonxLabel(i, String.valueOf(i));
            }
            if (onlineCount > 0) {
                chartItem.addItemData(i, String.valueOf(i), 2,
                        String.valueOf(onlineCount));
            }
        }
        ddtChartOther.addItemDataList(chartItem);
        return ddtChartOther;
    }

    private String getSubChildTitle(String chartKeyDate) {
        // Builds the child subtitle as "D 00:00~N 00:00", a line break, then the show_detail text.
        // N is D plus one day: D is parsed as yyyy/MM/dd, shifted by DateUtil.addDay, and
        // formatted back to yyyy/MM/dd.
        String chartTimeRange = INITIAL_MINIS;
        // The output of dateToString is read back with the pattern yyyy-MM-dd HH:mm:ss, so the two
        // helpers have to agree on that format.
        String nextDay =DateUtil.formatDate(DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(chartKeyDate,"yyyy/MM/dd"),1)),"yyyy-MM-dd HH:mm:ss","yyyy/MM/dd");
        String chartSubChildTitle = chartKeyDate
                + INITIAL_HOUR + nextDay + chartTimeRange;
        chartSubChildTitle += mContext.getString(R.string.show_detail);
        return chartSubChildTitle;
    }

    private void addSubChart(DdtChartOther ddtChartOther,int i, int onlineCount, GameFrameChartByHour gameFrameChartByHour) {
        // 构造孙图
        if (onlineCount >0) {
            DdtChartOther grandsonChart = getGameFrameHourDetailChart(gameFrameChartByHour, i).orElse(null);
            if (!NullUtil.isNull(grandsonChart)) {
                ddtChartOther.addSubChart(grandsonChart);
            }
        }
    }

    private Optional<DdtChartOther> getGameFrameHourDetailChart(GameFrameChartByHour gameFrameChartByHour, int hour) {
        // Top-three grandchild for one game-frame hour. It returns empty when the entry or its
        // top-app map is missing, titles hour 24 as 0, and names apps by program name with the
        // package name as fallback.
        if (NullUtil.isNull(gameFrameChartByHour)) {
            return Optional.empty();
        }
        int hourValue = hour;
        if (hour == MID_NIGHT_INDEX_2) {
            hourValue = 0;
        }
        DdtChartOther ddtChartOther = new DdtChartOther("ItemData");
        ddtChartOther.setCommonData(String.valueOf(hourValue));

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("title", mContext.getString(R.string.start_top_app,hourValue));
        Map<String,Integer> topAppsMap = gameFrameChartByHour.getTopAppsMap();
        if (NullUtil.isNull(topAppsMap)) {
            return Optional.empty();
        }
        Map<String,Integer> orderTopAppsMap = SortHashMap.sortMapByValue(topAppsMap,false);
        int itemCnt = 1;
        // 对数据进行排序，取top3
        for (HashMap.Entry<String,Integer> item :orderTopAppsMap.entrySet()) {
            int onlineCount = item.getValue();
            String packageName = item.getKey();
            String appName = Utils.getProgramNameByPackageName(mContext,packageName);
            if ( NullUtil.isNull(appName) ) {
                chartItem.addItemData(String.valueOf(itemCnt),
                        packageName,String.valueOf(onlineCount));
            } else {
                chartItem.addItemData(String.valueOf(itemCnt),
                        appName,String.valueOf(onlineCount));
            }
            itemCnt ++;
            // Stops after the third item, so at most three apps are listed.
            if (itemCnt > 3) {
                break;
            }
        }
        ddtChartOther.addItemDataList(chartItem);
        return Optional.of(ddtChartOther);
    }


}

/*
 * Judges battery health from full-charge capacity relative to design capacity and from the charge
 * count, and stages the findings as result items for a saver. startBatteryCapacityCheck clears the
 * shared static result list, then either delegates to BatteryCheck (flag 0) or runs
 * batteryCapacityDetection. That path reads the battery values into static fields, grades the
 * capacity percentage, and may consult event logs or historical chart data. saveCapacityResult and
 * saveBatInfo read this static state afterwards, so they reflect the most recent check and must be
 * called after it. Results are 0 for pass, 1 for fail, and -1 when the check stops early or the
 * value is out of range.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.battery;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BatteryInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * battery capacity check
 *
 */
public class BatteryCheckDdt {
    private static final String TAG = "BatteryCheckDdt";

    // events id, query frequency within 15 days
    private static final int EVENT_ID_BATTERY_OPTIMIZE_FIRST = 920002005;

    private static final int EVENT_ID_BATTERY_OPTIMIZE_SECOND = 920002006;

    private static final int EVENT_ID_QUERY_DAYS = 15;

    private static final int CHART_BATTER_POINT_NUM_MAX = 30;

    private static final String CHARGE_COUNT_VALUE_PREFIX = ",Charge Count:";

    private static final String CAPACITY_VALUE_PREFIX = ",Design Capacity:";

    private static final String FCC_VALUE_PREFIX = "FCC:";

    private static final String BATTERY_CAPACITY_PREFIX = ",BatteryCapacityPer:";

    private static final double HISTORY_CAPATIPY_FAIL_PERCENT = 50.0;

    private static final int FAIL_FCC_PER = 80;

    private static final int PASS_FCC_PER_3 = 100;

    private static final int PASS_FCC_PER_2 = 95;

    private static final int PASS_FCC_PER_1 = 85;

    private static final int FAIL_FCC_PER_3 = 80;

    private static final int FAIL_FCC_PER_2 = 75;

    private static final int FAIL_FCC_PER_1 = 60;

    private static final int PERCENTAGE_CONVERSION_UNIT = 100;

    private static final int CYCLE_COUNT_THRESHOLD_BIG = 1300;

    private static final int CHARGE_COUNT_FOURTY = 40;

    private static final double HISTORICAL_DATA_MAXIMUM_PROPORTION = 100d;

    private static final int BATTERY_COMPARE_RESULT = 0;

    private static final int LIST_MAX_SIZE = 2;

    // battery capacity standard: charge count, percentage
    private static final int[][] STANDARD_BATTERY_DATA_ARRAY =
            new int[][]{{1, 100}, {50, 93}, {100, 87}, {150, 85}, {200, 85}, {250, 82}, {300, 81}, {350, 81}, {400, 80},
                    {450, 80}, {500, 75}};

    private static final int NODE_INFO_SIZE = 1;

    /**
     * Findings of the current run. The list is cleared at the start of each check and filled by
     * addFaultAdvice and addDetectFaultAdviceData.
     */
    private static List<ResultItem> sCapacityResults = new ArrayList<>(LIST_MAX_SIZE);

    /**
     * Last detect flag passed to startBatteryCapacityCheck. getBaterryCapictiyDetectResult reads
     * it to decide whether to save module info.
     */
    private static int sDetectFlag = 2;

    /**
     * Design capacity, full-charge capacity, charge count and percentage hold the values from the
     * latest initCapacityParameters call. They stay 0 until then, and keep the values of an
     * earlier run when a later run stops before reading them.
     */
    private static int sChargeFullDesign = 0;

    private static int sChargeFull = 0;

    private static int sChargecnt = 0;
    private static int sPercentage = 0;

    private BatteryCheckDdt() {
    }

    private static boolean isCapacityCheckFileExist() {
        // Both the capital-B and the lowercase battery directory are accepted, but each needs all
        // three files present.
        if (Utils.isFileExists("/sys/class/power_supply/Battery/cycle_count")
                && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full_design")
                && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full")) {
            return true;

        } else if (Utils.isFileExists("/sys/class/power_supply/battery/cycle_count")
                && Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")
                && Utils.isFileExists("/sys/class/power_supply/battery/charge_full")) {
            return true;
        } else {
            Log.e(TAG, "this version have no battery capacity check files");
            return false;
        }
    }

    /**
     * starting battery capacity check
     *
     * @param context    context
     * @param detectFlag detectflag
     * @return 1,0, -1
     */
    public static int startBatteryCapacityCheck(Context context, int detectFlag) {
        sCapacityResults.clear();
        sDetectFlag = detectFlag;

        // Flag 0 bypasses this class's grading, so the result list stays empty after the clear
        // above.
        if (sDetectFlag == 0) {
            return BatteryCheck.checkBatteryFcc();
        } else {
            return batteryCapacityDetection(context);
        }
    }

    /**
     * The method is to save the battery capacity detection
     * results.
     *
     * @param faultId    faultid
     * @param idDetectOk 是否检测ok
     * @param detectFlag detectFlag
     */
    public static void saveCapacityResult(String faultId, int idDetectOk, int detectFlag) {
        if (NullUtil.isNull(sCapacityResults)) {
            Log.d(TAG, "no date from battery capacity check.");
            return;
        }

        // for all fcc data, write extrastr to record battery location
        if (idDetectOk != -1) {
            // Builds a string such as "FCC:3800,Design Capacity:4000,Charge
            // Count:120,BatteryCapacityPer:95" from the static values of the last run. When
            // idDetectOk is -1, only the staged items are saved.
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addExtraStr(faultId,
                    FCC_VALUE_PREFIX + sChargeFull + CAPACITY_VALUE_PREFIX + sChargeFullDesign + CHARGE_COUNT_VALUE_PREFIX
                            + sChargecnt + BATTERY_CAPACITY_PREFIX + sPercentage);
        }

        for (ResultItem resultItem : sCapacityResults) {
            DetectResultSaverFactory.getDetectResultSaver(detectFlag).addFaultItem(faultId, resultItem);
        }
    }

    private static int batteryCapacityDetection(Context context) {
        // Missing files and invalid readings share one fault/advice pair at level 3 and the result
        // -1.
        if (!isCapacityCheckFileExist()) {
            addFaultAdvice("820002016", "520002016", 3);
            return -1;
        }

        initCapacityParameters();
        if (!isCapacityInfoValid()) {
            addFaultAdvice("820002016", "520002016", 3);
            return -1;
        }

        List<String> chargeCountList = new ArrayList<String>(LIST_MAX_SIZE);
        // The charge count, as a string, becomes the parameter list of every item this run stages.
        chargeCountList.add(sChargecnt + "");

        // With a zero charge count the percentage is not graded; the 15-day event history decides
        // instead. No events of either id gives fault 820002017 and -1; any event gives the top
        // pass code 820002021 at level 0 and the result 0.
        if (sChargecnt == 0) {
            List<?> listEventOne =
                    ObtainEvent.getEventListAll(context, EVENT_ID_BATTERY_OPTIMIZE_FIRST, EVENT_ID_QUERY_DAYS);

            List<?> listEventTwo =
                    ObtainEvent.getEventListAll(context, EVENT_ID_BATTERY_OPTIMIZE_SECOND, EVENT_ID_QUERY_DAYS);

            Log.i(TAG, "first = " + listEventOne.size() + " second = " + listEventTwo.size());

            if (NullUtil.isNull(listEventOne) && NullUtil.isNull(listEventTwo)) {
                addFaultAdvice("820002017", "520002017", 3);
                return -1;
            } else {
                addDetectFaultAdviceData("820002021", "520002021", 0, chargeCountList);
                return BATTERY_COMPARE_RESULT;
            }
        }

        return getBaterryCapictiyDetectResult(context, sPercentage, sChargecnt, chargeCountList);
    }

    private static void initCapacityParameters() {
        // Design capacity is stored raw here, while getCapacityPerForBattery divides by
        // BatteryCheck.modifyFullDesign of it. So sPercentage need not equal sChargeFull * 100 /
        // sChargeFullDesign.
        sChargeFullDesign = BatteryCheck.chargeFullDesign();
        sChargeFull = BatteryCheck.chargeFull();
        sChargecnt = BatteryCheck.overChargeCount();
        sPercentage = getCapacityPerForBattery();
    }

    private static boolean isCapacityInfoValid() {
        // Full charge and charge count may be 0, but design capacity must be positive.
        return (BatteryCheckDdt.sChargeFull >= 0) && (BatteryCheckDdt.sChargeFullDesign > 0)
                && (BatteryCheckDdt.sChargecnt >= 0);
    }

    /**
     * 获取电池百分比值 和 自动优化的充电次数 计算 检测结果
     *
     * @param percentage   percentage
     * @param cyclecnt     cyclecnt
     * @param chargeCntVal chargeCntVal
     */
    public static int getBaterryCapictiyDetectResult(Context context, int percentage, int cyclecnt,
                                                     List<String> chargeCntVal) {
        int ret;
        // Below 80 the result is fail (1) and the grade item carries level 1; e.g. 72 is staged as
        // 820002025.
        if (percentage < FAIL_FCC_PER) {
            ret = 1;
            saveDetectXmlData(percentage, chargeCntVal, ret);

            // Module info marking a capacity failure is saved only when the flag is not 1.
            if (sDetectFlag != 1) {
                ModuleInfo.save(new ModuleInfo(null, "battery_health_status", "CAPACITY_FAIL"));
            }
        } else if (percentage < PASS_FCC_PER_1) {
            int result = getResultFromHistoryData(context);
            ret = result;
            if (result == BATTERY_COMPARE_RESULT) {
                saveDetectXmlData(percentage, chargeCntVal, ret);
            }
            if (ret == 1) {
                addDetectFaultAdviceData("820002024", "520002024", 1, chargeCntVal);
            }
        } else {
            // From 85 to 100 the check passes: 85–94 maps to 820002022 and 95–100 to 820002021.
            // Values above 100 return -1 with nothing staged. The percentage from
            // getCapacityPerForBattery is capped at 100, so this branch applies only to other
            // callers.
            if (percentage <= PASS_FCC_PER_3) {
                ret = 0;
                saveDetectXmlData(percentage, chargeCntVal, ret);
            } else {
                ret = -1;
            }
        }

        return ret;
    }

    private static void saveDetectXmlData(int percentage, List<String> chargeCntVal, int testFrag) {
        // Bands are checked from the lowest up, so each percentage gets exactly one code: below 60
        // gives 026, 60–74 gives 025, 75–79 gives 024, 80–84 gives 023, 85–94 gives 022, 95–100
        // gives 021, and above 100 gives none. testFrag becomes the item's level.
        if (percentage < FAIL_FCC_PER_1) {
            addDetectFaultAdviceData("820002026", "520002026", testFrag, chargeCntVal);
        } else if (percentage < FAIL_FCC_PER_2) {
            addDetectFaultAdviceData("820002025", "520002025", testFrag, chargeCntVal);
        } else if (percentage < FAIL_FCC_PER_3) {
            addDetectFaultAdviceData("820002024", "520002024", testFrag, chargeCntVal);
        } else if (percentage < PASS_FCC_PER_1) {
            addDetectFaultAdviceData("820002023", "520002023", testFrag, chargeCntVal);
        } else if (percentage < PASS_FCC_PER_2) {
            addDetectFaultAdviceData("820002022", "520002022", testFrag, chargeCntVal);
        } else if (percentage <= PASS_FCC_PER_3) {
            addDetectFaultAdviceData("820002021", "520002021", testFrag, chargeCntVal);
        }
    }

    private static void addDetectFaultAdviceData(String fault, String advice, int testFrag, List<String> chargeCntVal) {
        ResultItem resultItem = new ResultItem(String.valueOf(fault), chargeCntVal);
        resultItem.setAdviceId(String.valueOf(advice));
        resultItem.setLevel(testFrag);
        sCapacityResults.add(resultItem);
    }

    private static void addFaultAdvice(String fault, String advice, int testFrag) {
        // Variant without parameters, used where no charge count is attached.
        ResultItem resultItem = new ResultItem(String.valueOf(fault));
        resultItem.setAdviceId(String.valueOf(advice));
        resultItem.setLevel(testFrag);
        sCapacityResults.add(resultItem);
    }

    /**
     * Obtain result from historical battery data
     *
     * @param context context
     * @return 0-PASS 1-Fail
     */
    public static int getResultFromHistoryData(Context context) {
        int result = BATTERY_COMPARE_RESULT;
        // A null context returns -1, which getBaterryCapictiyDetectResult passes through as its
        // own result.
        if (context == null) {
            return -1;
        }

        BatteryInfo batteryInfo = new BatteryInfo();
        List<BatteryInfo.BatteryChartInfo> batteryChartInfoList =
                new ArrayList<BatteryInfo.BatteryChartInfo>(CHART_BATTER_POINT_NUM_MAX);
        // In final-test mode the history is not read, and the freshly created empty list is what
        // gets checked below.
        if (!DetectHelper.isFinalTest()) {
            HistoryProvide.setBatteryInfo(context, CHART_BATTER_POINT_NUM_MAX, batteryInfo);
            batteryChartInfoList = batteryInfo.getChartInfoList();
        }
        // When NullUtil reports the list as missing, the result is pass (0).
        if (NullUtil.isNull(batteryChartInfoList)) {
            Log.i(TAG, "ChartInfoList is empty");
            return result;
        }
        // With a single chart point, its retention alone decides: below 80 maps to 100 and fails,
        // otherwise 0 and passes. With more points, batteryInfo.getFccPercent() is compared
        // against 50; e.g. 60 gives 1.
        double fccPer =
                batteryChartInfoList.size() == NODE_INFO_SIZE ? batteryChartInfoList.get(BATTERY_COMPARE_RESULT)
                        .getCapacityRetentionPerc() < FAIL_FCC_PER
                        ? HISTORICAL_DATA_MAXIMUM_PROPORTION : BATTERY_COMPARE_RESULT : batteryInfo.getFccPercent();
        if (fccPer > HISTORY_CAPATIPY_FAIL_PERCENT) {
            result = 1;
        }

        return result;
    }

    /**
     * 根据电池值获取标准固定电池容量标准百分比
     *
     * @param chargeCnt chargeCnt
     * @param percent   percent
     * @return true  or false
     */
    public static boolean isBatteryFccPass(int chargeCnt, int percent) {
        Log.i(TAG, "battery, chargeCnt:" + chargeCnt + ", percentage:" + percent);
        // Charge counts below the first table row (1) start at 100%, and counts at or above the
        // last row (500) use 75%. Any other count starts at 0 and is set by the loop.
        float stdPercent =
                chargeCnt < STANDARD_BATTERY_DATA_ARRAY[BATTERY_COMPARE_RESULT][BATTERY_COMPARE_RESULT] ?
                        STANDARD_BATTERY_DATA_ARRAY[BATTERY_COMPARE_RESULT][1] :
                        0;
        stdPercent = chargeCnt >= STANDARD_BATTERY_DATA_ARRAY[STANDARD_BATTERY_DATA_ARRAY.length - 1][BATTERY_COMPARE_RESULT] ?
                STANDARD_BATTERY_DATA_ARRAY[STANDARD_BATTERY_DATA_ARRAY.length - 1][1]
                : stdPercent;

        // Finds the first pair of rows that brackets chargeCnt, inclusive at both ends, and
        // interpolates linearly. For example, 75 lies between {50,93} and {100,87}, giving 93 +
        // (87 - 93) * 25 / 50 = 90, so percent must be at least 90. A count equal to a row value,
        // such as 100, matches the earlier pair and yields that row's percentage exactly.
        for (int idx = BATTERY_COMPARE_RESULT; idx < STANDARD_BATTERY_DATA_ARRAY.length - 1; idx++) {
            if ((chargeCnt >= STANDARD_BATTERY_DATA_ARRAY[idx][BATTERY_COMPARE_RESULT]) && (chargeCnt
                    <= STANDARD_BATTERY_DATA_ARRAY[idx + 1][BATTERY_COMPARE_RESULT])) {

                stdPercent = getStdPerctg(STANDARD_BATTERY_DATA_ARRAY[idx][BATTERY_COMPARE_RESULT],
                        STANDARD_BATTERY_DATA_ARRAY[idx][1],
                        STANDARD_BATTERY_DATA_ARRAY[idx + 1][BATTERY_COMPARE_RESULT],
                        STANDARD_BATTERY_DATA_ARRAY[idx + 1][1], chargeCnt);

                break;
            }
        }

        return percent >= stdPercent;
    }

    /**
     * get stdpercent
     *
     * @param chg0  chg0
     * @param per0  per0
     * @param chg1  chg1
     * @param per1  per1
     * @param chgin chgin
     * @return standard percentage
     */
    private static float getStdPerctg(int chg0, int per0, int chg1, int per1, int chgin) {
        // Guards against a zero or negative span, which would divide by zero or invert the line.
        // The 0 returned then lets any non-negative percent pass.
        if (chg1 <= chg0) {
            Log.i(TAG, "The stdBatteryData not correct.");
            return 0;
        }

        // The float cast keeps the division fractional. For example, chgin 60 between 50/93 and
        // 100/87 gives 93 - 6 * 10 / 50 = 91.8 rather than a truncated value.
        float res = per0 + ((per1 - per0) * (float) (chgin - chg0)) / (chg1 - chg0);
        Log.i(TAG, "caculate perctg: " + res);

        return res;
    }

    /**
     * save battery info
     */
    public static void saveBatInfo() {
        // Reads the static values of the last capacity check; before any check they are all 0.
        ModuleInfo moduleInfo = new ModuleInfo(null, "battery_health_status", "INFO");
        moduleInfo.addUniqInfo("[Full Charge Capacity]:", sChargeFull + "");
        moduleInfo.addUniqInfo("[Design Capacity]:", sChargeFullDesign + "");
        moduleInfo.addUniqInfo("[Charge Count]:", sChargecnt + "");
        ModuleInfo.save(moduleInfo);
    }

    /**
     * get battery capacity percentage, capped at 100
     *
     * @return percentage
     */
    public static int getCapacityPerForBattery() {
        // Uses the adjusted design capacity from modifyFullDesign, unlike sChargeFullDesign, and
        // reads the counters afresh rather than from the static fields.
        int fullDesign = BatteryCheck.modifyFullDesign(BatteryCheck.chargeFullDesign());
        int chargeFull = BatteryCheck.chargeFull();
        if (fullDesign <= 0) {
            return 0;
        }
        // Integer division truncates: 3799 * 100 / 4000 = 94. A battery at 95–99% with fewer than
        // 40 charges is raised to 100; e.g. 3800 / 4000 = 95 with 12 charges returns 100.
        int percentage = chargeFull * PERCENTAGE_CONVERSION_UNIT / fullDesign;
        int chargeCount = BatteryCheck.overChargeCount();
        if (percentage >= PASS_FCC_PER_2 && percentage < PASS_FCC_PER_3 && chargeCount < CHARGE_COUNT_FOURTY) {
            percentage = PASS_FCC_PER_3;
        }
        // Readings above design capacity are capped, so 105 becomes 100.
        return percentage > PASS_FCC_PER_3 ? PASS_FCC_PER_3 : percentage;
    }
}

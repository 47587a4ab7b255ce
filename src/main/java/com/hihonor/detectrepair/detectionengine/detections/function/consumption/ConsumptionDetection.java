/*
 * Runs a power-consumption check for one detection run and writes faults, advice, charts and a
 * merged result under the "consumption" item of the saver picked by the detect flag.
 * startDetection checks battery capacity first; if that passes it checks user settings (modem log,
 * power saving, Wi-Fi, auto brightness, hotspot). Unless this is a final test or the flag is 0, it
 * then runs the fault tree and reads about a week of consumption history, building a parent bar
 * chart with optional per-day child charts and exception advice. Instance fields carry parse
 * results, exception lists and levels between these steps, so an instance serves a single run.
 * Separate paths parse dumpsys battery output and ask the Bluetooth PAN profile whether tethering
 * is on.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.battery.BatteryCheckDdt;
import com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze.ConsumptionNffFromDubai;
import com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze.DubaiAnalyzeCompRearrange;
import com.hihonor.detectrepair.detectionengine.utils.CharterUtils;
import com.hihonor.detectrepair.detectionengine.utils.ComponentUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyTopScreenApp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HandleConsumptionFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopScreenApp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.DubaiBatteryDot;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.PowerThermalProvide;
import com.hihonor.hwdetectrepair.commonlibrary.history.utils.UserSetting;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChart;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SensorUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Power consumption detect
 */
public class ConsumptionDetection {
    private static final String TAG = "ConsumptionDetection";

    /**
     * Labels for getExtraStr, which joins the parsed dumpsys values into one summary string such
     * as "AllTime:36000000 ScrOffTime:28800000 ScrOnBat:30 ScrOffBat:10 ScreenOffIdleTime:50".
     */
    private static final String ALL_TIME = "AllTime:";
    private static final String SCR_ON_BAT = " ScrOnBat:";
    private static final String SCR_OFF_BAT = " ScrOffBat:";
    private static final String SCR_OFF_TIME = " ScrOffTime:";
    private static final String SCREEN_OFF_IDLE_TIME = " ScreenOffIdleTime:";
    private static final String EMPTY_STRING = "";
    private static final String TIME_UNIT_HOUR = "h";
    private static final String TIME_UNIT_MIN = "m";
    private static final String TIME_UNIT_SECOND = "s";
    /**
     * Millisecond multipliers per unit used by getWakeTime: a token "30m" adds 30 * MINUTE =
     * 1800000 ms, and "2h" adds 7200000 ms; DAY is declared further down.
     */
    private static final long MS = 1L;
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR_IN_MILLISECOND = 60 * MINUTE;
    private static final long HALF_HOUR_MILLISECOND = HOUR_IN_MILLISECOND / 2;
    private static final long HOUR_SECOND = 3600L;
    /**
     * Regex for " (": a dumpsys line is split here so that only the text before the first
     * parenthesised remark is parsed for its value.
     */
    private static final String REGEX = " \\(";
    private static final String COMMA = ", ";
    private static final String COLON = ":";
    /**
     * Prefixes that analyzeStr matches with startsWith on each trimmed dumpsys line; the two time
     * lines are read by checkAllTime and the two discharge lines by checkBatValue.
     */
    private static final String TIME_ON_BATTERY = "Time on battery: ";
    private static final String TIME_ON_BATTERY_SCREEN_OFF = "Time on battery screen off: ";
    private static final String TIME_ON_BATTERY_SCREEN_ON = "Screen on: ";
    private static final String AMOUNT_DISCHARGED_WHILE_SCREEN_ON = "Amount discharged while screen on: ";
    private static final String AMOUNT_DISCHARGED_WHILE_SCREEN_OFF = "Amount discharged while screen off: ";
    /**
     * Charge-state value that getChargeState treats as charging, alongside "true".
     */
    private static final String STATE_CHARGE_DUBAI = "1";
    /**
     * Class and method names used through reflection by proxyMethod, and the profile id passed to
     * getProfileProxy by isBtTetheringOn.
     */
    private static final String BLUETOOTH_PAN_CLASS = "android.bluetooth.BluetoothPan";
    private static final String IS_TETHERING_ON = "isTetheringOn";
    private static final int BLUETOOTH_PAN = 5;

    // string format vlue
    private static final String FORMAT = "%.2f";
    private static final String TIME_UNIT_DAY = "d";
    private static final String TIME_UNIT_MS = "ms";
    /**
     * Markers around the percentage in the screen-off line; getScreenOffIdleTime reads the number
     * between them.
     */
    private static final String WLINE_INDEX_1 = " (";
    private static final String WLINE_INDEX_2 = "%) ";
    private static final String SPACE = " ";
    private static final String LIGHT_KEY = "motion_pickup_wakeup_device";

    /**
     * Start offsets of the value in each line, each one less than its prefix length: "Time on
     * battery: " is 17 characters, so substring(16) keeps a leading space that getWakeTime drops
     * when it splits on spaces.
     */
    private static final int TIME_ON_BATTERY_INDEX_1 = 16;
    private static final int TIME_ON_BATTERY_INDEX_2 = 27;
    private static final int TIME_ON_BATTERY_INDEX_3 = 10;
    /**
     * "Amount discharged while screen on: " is 35 characters and the screen-off prefix is 36, so
     * substring(34) and substring(35) leave " 45" style text that checkBatValue trims.
     */
    private static final int AMOUNT_DISCHARGED_INDEX_1 = 34;
    private static final int AMOUNT_DISCHARGED_INDEX_2 = 35;
    /**
     * Used both as the zero default and as the index of the first split part.
     */
    private static final int DEFAULT_INT = 0;

    // check type
    private static final int CHECK_ALL_TIME = 1;
    private static final int CHECK_SCR_OFF_TIME = 2;
    private static final int CHECK_SCR_ON_BAT = 3;
    private static final int CHECK_SCR_OFF_BAT = 4;
    private static final int CHECK_SCR_ON_TIME = 5;
    /**
     * The -1 returned by indexOf on a miss and by InputStream.read at end of stream.
     */
    private static final int ERROR_INDEX = -1;
    /**
     * Width of " (" and of the trailing characters removed before "%) " when getScreenOffIdleTime
     * cuts the percentage out of the line.
     */
    private static final int BEGIN_INDEX = 2;
    private static final long DEFAULT_LONG = 0L;
    private static final int PERCENT_UNIT_ONE_HUNDRED = 100;

    /**
     * Screen-on share limit used by analyseBattstats: screen-on time is too long when onTime * 24
     * > allTime * 4.5, i.e. more than 4.5 hours per 24 hours on battery.
     */
    private static final double ENDURANCE_TIME = 4.5;
    /**
     * Values filled by analyzeStr; the times are in milliseconds and the two battery fields are
     * discharge percentages.
     */
    private long mAllTime;
    private long mScrOffTime;
    private long mScrOnTime;
    private int mScrOnBat;
    private int mScrOffBat;
    /**
     * Integer part of the percentage shown on the screen-off line, set only when both markers are
     * found in order.
     */
    private int mScreenOffIdleTime;

    /**
     * The only commands execBatteryCommand will run; the first is tried and the second used when
     * it yields nothing.
     */
    private static final String DUMP_BATTERY_INFO_COMMAND_OLD = "dumpsys batteryinfo";
    private static final String DUMP_BATTERY_INFO_COMMAND_NEW = "dumpsys batterystats";
    /**
     * Minimum hours on battery before analyseBattstats judges consumption; 1h59m gives 1 by
     * integer division and is reported as too short.
     */
    private static final int HOUR_2 = 2;
    private static final int HOUR_24 = 24;
    private static final int NUM_TOP_APP_DAY = 5;
    private static final int MORNING = 6;
    private static final int NOON = 12;
    private static final int NIGHT = 18;
    /**
     * Thresholds for isFailCountResult: history of at most MIN_CSMP_DAY days and fail counts
     * compared against one and two.
     */
    private static final int MIN_COUNT_FAIL_2 = 2;
    private static final int MIN_COUNT_FAIL = 1;
    private static final int MIN_CSMP_DAY = 4;
    /**
     * Picks the result saver and gates steps: 2 is the nff mode per isNffCheck, 1 skips ModuleInfo
     * saving and always writes child charts, 0 skips the fault tree and history and checks current
     * Wi-Fi state instead.
     */
    private int mDetectFlag;
    /**
     * Buffer size for reading command output and initial capacity of the collected text.
     */
    private static final int READ_RATE = 1024;

    private static final String DOT = ".";
    /**
     * HTML line break appended after each section of the per-day detail text.
     */
    private static final String LINE_SEPARATOR_IN_COMPARTNER = "<br/>";
    /**
     * Caps the ranked app and component lists at three entries each.
     */
    private static final int MAX_TOP_COMPONENT_NUM = 3;
    /**
     * "0", used as the stand-line type, the default item state and the default drop value in
     * charts.
     */
    private static final String STAND_TYPE = "0";
    private static final int MAP_INIT_CAPACITY = 3;
    private static final int MID_NIGHT1 = 1;
    private static final int MID_NIGHT2 = 24;

    private static final String DATA_MAH = "mAH";
    private static final String TREE_TAG = "PowerThermal";
    private static final int LIST_INIT_CAPACITY = 3;
    private static final String HBRACKETS_LEFT = "h[";
    private static final String BRACKETS_RIGHT = "]";
    private static final String LEFT_PARENTHESES = "(";
    private static final String RIGHT_PARENTHESES = ")";
    private static final String DOUBLE_SEMICOLON = ";;";
    private static final String UNIT_PERCENT = "% ";
    private static final String APK_PACKAGE_NAME_PREFIX = "com.";

    /**
     * Suffixes added to dates and hour labels, e.g. hour 14 becomes "14:00".
     */
    private static final String DEFAULT_TIME_DISPLAY = " 00:00";
    private static final String DEFAULT_TIME_DISPLAY_PART = ":00";
    private static final String TILDE = "~";
    /**
     * One day in milliseconds, used for the "d" unit in getWakeTime.
     */
    private static final long DAY = 24 * HOUR_IN_MILLISECOND;

    // 趋势大图图示显示
    private static final String BAR_CHART = "bar_chart";
    /**
     * Charge state given to battery-level dots that come before the first charge-state record of
     * the day.
     */
    private static final String DEFAULT_CHARGE_STATE = "5";
    private static final String TRUE_STR = "true";
    private static final String FALSE = "false";
    /**
     * Fault-tree output set by checkFaultTree and read by saveFaultTreeResult, which is only
     * reached after it is assigned.
     */
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    /**
     * Display dates grouped by exception type, filled by addItem while the week is charted and
     * read afterwards by analyseExceptionDate.
     */
    private Map<Integer, List<String>> mExceptionLists = new HashMap<Integer, List<String>>(MAP_INIT_CAPACITY);
    /**
     * Becomes -3 when an exception is reported for a past day; checkCsmpInfoFromDb applies it only
     * when today's level is still 0.
     */
    private int mExceptionCheckResult = DEFAULT_INT;
    /**
     * Set by handleTodayException to 1 or -3 when today itself has an exception;
     * checkCsmpInfoFromDb switches on it.
     */
    private int mTodayExceptionLevel = DEFAULT_INT;

    private Context mContext;

    /**
     * Each flag stays true until its dumpsys line has been seen; setAnalysisResult treats any flag
     * still true as a missing line. They are never reset, so one instance parses output once.
     */
    private boolean mIsNeedCheckBattery = true;
    private boolean mIsNeedCheckOff = true;
    private boolean mIsNeedCheckOn = true;
    private boolean mIsNeedCheckScrOffBat = true;
    /**
     * Fault-tree results to report; replaced by checkFaultTree and read by saveFaultTreeResult.
     */
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(LIST_INIT_CAPACITY);
    /**
     * Both are created in checkCsmpInfoFromDb; the history, chart and nff methods read them
     * afterwards, so they must only run after that point.
     */
    private PowerThermalProvide mPowerThermalProvide;
    private ConsumptionNffFromDubai mConsumptionNffFromDubai;
    private FaultTreeInstance mFtInstance;

    /**
     * Holds the PAN profile proxy handed over asynchronously by the listener below.
     */
    private AtomicReference<Object> mBluetoothPan = new AtomicReference<>();

    /**
     * Callback for getProfileProxy: on connect it stores the proxy and queries tethering while
     * holding the proxy's monitor.
     */
    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            Log.e(TAG, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            mBluetoothPan.set(proxy);
            synchronized (proxy) {
                proxyMethod();
            }
        }
    };

    /**
     * Constructor
     *
     * @param context context
     * @param detectFlag detectFlag
     * @param ftInstance ftInstance
     */
    public ConsumptionDetection(Context context, int detectFlag, FaultTreeInstance ftInstance) {
        // Only stores the arguments; all detection work starts in startDetection.
        mContext = context;
        mDetectFlag = detectFlag;
        mFtInstance = ftInstance;
    }

    /**
     * Calls isTetheringOn on the stored proxy by reflection and, when the result prints as "true",
     * records tethering advice with action 3. Reflection failures are logged and leave no advice;
     * a null proxy skips the call.
     */
    private void proxyMethod() {
        try {
            Object bluetoothpan = mBluetoothPan.get();
            Class bluetoothpanclass = Class.forName(BLUETOOTH_PAN_CLASS);
            if (bluetoothpan != null) {
                Method isTetherMethod = bluetoothpanclass.getMethod(IS_TETHERING_ON);
                Object isBtTethering = isTetherMethod.invoke(bluetoothpan);
                String isBtTetheringStr = isBtTethering.toString();
                if (isBtTetheringStr.equals("true")) {
                    addFaultAdvice("803004012", "503004012", 3);
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Class not found!");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "No such method!");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Illegal access!");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Invocation target!");
        }
    }

    /**
     * Judge whether the string is an Integer or not
     *
     * @param str string
     * @return a boolean value
     */
    private static boolean isInteger(String str) {
        // Any string Integer.parseInt rejects, including null and values beyond int range such as
        // "99999999999", counts as not an integer.
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Converts to int with 0 for anything unparsable, so a malformed dumpsys value reads as 0
     * rather than failing.
     */
    private static int stringToInt(String str) {
        if (isInteger(str)) {
            return Integer.valueOf(str);
        }
        return 0;
    }

    /**
     * Start consumption detection
     */
    public void startDetection() {
        // Capacity check first: a failure marks the result as 1, records battery advice and,
        // unless the flag is 1, saves a BATTERY module entry; otherwise the user-setting checks
        // run.
        if (checkBatteryFcc()) {
            checkConsumption();
        } else {
            setTestResult(1);
            addFaultAdvice("803001001", "503001001", 1);
            if (mDetectFlag != 1) {
                ModuleInfo.save(new ModuleInfo(null, "consumption", "BATTERY"));
            }
        }

        // Fault tree and history run only outside final tests and when the flag is not 0; the
        // fault tree saves its result first, and the history check then merges further results
        // through setTestResult.
        if (!(DetectHelper.isFinalTest() || mDetectFlag == 0)) {
            checkFaultTree();
            checkCsmpInfoFromDb();
        }

        // When nothing has set a result for the item, only its run count is updated.
        if (!DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).hasTestResult("consumption")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfTestItem("consumption");
        }
    }

    /**
     * Records the fault-tree details, then an empty result list sets result 0 and a non-empty one
     * adds advice with the first suggestion id (or "") and every repair id for each fault, then
     * sets result 1.
     */
    private void saveFaultTreeResult() {
        Log.i(TAG, "saveResult");
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails("consumption",
                mIncludeTreeInfoResult.getFaultTrees());
        if (NullUtil.isNull(mFtaResultList)) {
            setTestResult(0);
            return;
        }

        Log.i(TAG, "suggestlist NO: " + mFtaResultList.size());
        for (DetectionNormalResult flt : mFtaResultList) {
            final String faultID = flt.getDefaultId();
            List<String> suggestIds = flt.getSuggestionIds();
            List<String> repairIds = flt.getRepairIds();

            addFaultAdvice(faultID, NullUtil.isNull(suggestIds) ? "" : suggestIds.get(0), 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("consumption", faultID,
                    (NullUtil.isNull(suggestIds) ? "" : suggestIds.get(0)), 1);
            if (!NullUtil.isNull(repairIds)) {
                for (String str : repairIds) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult("consumption",
                            faultID, str, EMPTY_STRING, 1);
                }
            }
        }

        setTestResult(1);
    }

    /**
     * Extracts the time text for the given line type and stores it in milliseconds; returns false
     * only when no text could be cut out. The screen-on case computes screen-off time as total
     * minus on, so it relies on the "Time on battery" line having been parsed earlier.
     */
    private boolean checkAllTime(String wlLine, int type) {
        String validStr = getValidStr(wlLine, type, wlLine.split(REGEX), null, null);
        if (validStr == null) {
            return false;
        }
        Log.e(TAG, "strTime is : " + validStr);
        long value = getWakeTime(validStr);
        if (type == CHECK_ALL_TIME) {
            mAllTime = value;
        } else if (type == CHECK_SCR_OFF_TIME) {
            mScrOffTime = value;
        } else if (type == CHECK_SCR_ON_TIME) {
            mScrOffTime = mAllTime - value;
        } else {
            Log.d(TAG, "unknown type");
        }
        return true;
    }

    /**
     * Sums each unit token once: " 2h 30m 15s 120ms" splits into "", "2h", "30m", "15s", "120ms"
     * and gives 7200000 + 1800000 + 15000 + 120 = 9015120 ms. "ms" is tested before "s" and "m"
     * because it contains both, and it ends the loop.
     */
    private long getWakeTime(String wlLine) {
        String[] split = wlLine.split(" ");
        long result = DEFAULT_LONG;
        boolean flag0 = true;
        boolean flag1 = true;
        boolean flag2 = true;
        boolean flag3 = true;
        try {
            int length = split.length;
            for (int i = 0; i < length; ++i) {
                String str = split[i].trim();
                if (str.contains(TIME_UNIT_MS)) {
                    result = result + getMsTime(str, TIME_UNIT_MS, MS);
                    break;
                }
                // The flags keep a second token of the same unit from being added; a later "h"
                // token after one was used falls through to the day check.
                if (str.contains(TIME_UNIT_SECOND) && flag0) {
                    result = result + getMsTime(str, TIME_UNIT_SECOND, SECOND);
                    flag0 = false;
                    continue;
                }
                if (str.contains(TIME_UNIT_MIN) && flag1) {
                    result = result + getMsTime(str, TIME_UNIT_MIN, MINUTE);
                    flag1 = false;
                    continue;
                }
                if (str.contains(TIME_UNIT_HOUR) && flag2) {
                    result = result + getMsTime(str, TIME_UNIT_HOUR, HOUR_IN_MILLISECOND);
                    flag2 = false;
                    continue;
                }
                if (str.contains(TIME_UNIT_DAY) && flag3) {
                    flag3 = false;
                    result = result + getMsTime(str, TIME_UNIT_DAY, DAY);
                }
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "check_All_Time parseLong exception");
        }

        return result;
    }

    /**
     * Strips every occurrence of the unit and multiplies the rest by the unit size, e.g. "15s"
     * gives 15 * 1000 = 15000; a non-numeric remainder makes Long.parseLong throw, which
     * getWakeTime catches.
     */
    private long getMsTime(String originString, String key, long slot) {
        if (NullUtil.isNull(originString, key)) {
            return 0;
        }

        String testTime = originString.replace(key, EMPTY_STRING);
        if (NullUtil.isNull(testTime) && !TextUtils.isDigitsOnly(testTime)) {
            return 0;
        }
        return Long.parseLong(testTime) * slot;
    }

    /**
     * For the screen-off line this also stores the idle percentage as a side effect before
     * returning the time text.
     */
    private String getValidStr(String wlLine, int type, String[] split, String strTime, String str) {
        getScreenOffIdleTime(wlLine, type, str);
        return getValid(type, split, strTime);
    }

    /**
     * Reads the number inside " (" ... "%) ": for "... 4ms (50.0%) realtime" the cut starts two
     * characters after " (" and ends two before "%", giving "50", so the decimal part is dropped.
     * Nothing is stored when a marker is missing or they are out of order.
     */
    private void getScreenOffIdleTime(String wlLine, int type, String str) {
        if (type == CHECK_SCR_OFF_TIME) {
            int leftBlankIndex = wlLine.indexOf(WLINE_INDEX_1);
            int rightColonIndex = wlLine.indexOf(WLINE_INDEX_2);
            String uptimeStr = str;
            Log.d(TAG, "BTest the wlLine:" + wlLine + ", leftBlankIndex : " + leftBlankIndex + ", rightColonIndex:"
                    + rightColonIndex);
            boolean isStrValid = (leftBlankIndex == ERROR_INDEX) || (rightColonIndex == ERROR_INDEX)
                    || (leftBlankIndex >= rightColonIndex);
            if (isStrValid) {
                Log.e(TAG, " error! leftBlankIndex: " + leftBlankIndex + " rightColonIndex:" + rightColonIndex);
            } else {
                try {
                    uptimeStr = wlLine.substring(leftBlankIndex + BEGIN_INDEX, rightColonIndex - BEGIN_INDEX).trim();
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "check_All_Time substring exception");
                }
                Log.d(TAG, "get the uptimeStr" + uptimeStr);
                if (uptimeStr != null) {
                    mScreenOffIdleTime = stringToInt(uptimeStr);
                }
            }
        }
    }

    /**
     * Cuts the value after the prefix of the matching line type; an unknown type or a line shorter
     * than the offset returns the strTime passed in, which the caller gives as null.
     */
    private String getValid(int type, String[] split, String strTime) {
        try {
            if (type == CHECK_ALL_TIME) {
                strTime = split[DEFAULT_INT].substring(TIME_ON_BATTERY_INDEX_1);
            } else if (type == CHECK_SCR_OFF_TIME) {
                strTime = split[DEFAULT_INT].substring(TIME_ON_BATTERY_INDEX_2);
            } else if (type == CHECK_SCR_ON_TIME) {
                strTime = split[DEFAULT_INT].substring(TIME_ON_BATTERY_INDEX_3);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "check_All_Time substring2 exception");
        }

        return strTime;
    }

    /**
     * Reads the discharge percentage after the prefix, e.g. "Amount discharged while screen on:
     * 45" yields " 45" and then 45. A non-integer value is stored as 0 but still counts as found.
     */
    private boolean checkBatValue(String wlLine, int type) {
        String value = null;
        if (wlLine == null) {
            return false;
        }
        String[] split = wlLine.split(REGEX);
        try {
            if (split.length > 0) {
                if (type == CHECK_SCR_ON_BAT) {
                    value = split[DEFAULT_INT].substring(AMOUNT_DISCHARGED_INDEX_1);
                } else if (type == CHECK_SCR_OFF_BAT) {
                    value = split[DEFAULT_INT].substring(AMOUNT_DISCHARGED_INDEX_2);
                } else {
                    Log.d(TAG, "unknow type");
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "check_Bat_Value substring exception");
        }

        if (value == null) {
            return false;
        }

        String strVal = value.trim();
        Log.e(TAG, "value is : " + strVal);
        int bat = stringToInt(strVal);
        if (type == CHECK_SCR_ON_BAT) {
            mScrOnBat = bat;
        } else if (type == CHECK_SCR_OFF_BAT) {
            mScrOffBat = bat;
        } else {
            Log.d(TAG, "unknow type");
        }

        return true;
    }

    /**
     * Returns -1 when dumpsys gives no output, a required line is missing, or less than two hours
     * were spent on battery; otherwise it records the description, summary, module info and chart
     * before checking screen-on share.
     */
    private int analyseBattstats() {
        String batteryInfo = getBatteryInfoStr();
        if (batteryInfo.length() == 0) {
            return -1;
        }
        analyzeStr(batteryInfo);

        int result = 0;
        result = setAnalysisResult(result);

        if (result == -1) {
            return result;
        }

        // Screen-on time is whatever part of the battery time was not screen-off time.
        mScrOnTime = mAllTime - mScrOffTime;
        if (mAllTime / HOUR_IN_MILLISECOND < HOUR_2) {
            addFaultAdvice("803005001", "503005001", 1);
            if (mDetectFlag != 1) {
                ModuleInfo.save(new ModuleInfo(null, "consumption", "USE_SHORT"));
            }
            return -1;
        }

        // Total discharge is the sum of the screen-on and screen-off percentages, e.g. 30 + 10 =
        // 40.
        int percentNum = mScrOnBat + mScrOffBat;
        String info = getConsumptionInfo(percentNum);
        List<String> extraList = new ArrayList<String>(LIST_INIT_CAPACITY);
        extraList.add(info);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra("consumption", "803005012",
                extraList, 3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr("consumption", getExtraStr());
        saveModuleInfo();
        addConsumptionChart(percentNum);

        if (result == 1) {
            return result;
        }
        // With 10 h on battery and 2 h screen on, 2 * 24 = 48 exceeds 10 * 4.5 = 45, so the long
        // screen-on fault is recorded with action 0.
        if (mScrOnTime * HOUR_24 > mAllTime * ENDURANCE_TIME) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("consumption", "803005002", 0);
            Log.e(TAG, "screen on time is too long.");
            if (mDetectFlag != 1) {
                ModuleInfo.save(new ModuleInfo(null, "consumption", "LONG_SCREENON"));
            }
        }

        return result;
    }

    /**
     * The summary uses the raw millisecond and percentage values rather than formatted hours.
     */
    private String getExtraStr() {
        StringBuilder sb = new StringBuilder();
        sb.append(ALL_TIME).append(mAllTime).append(SCR_OFF_TIME).append(mScrOffTime).append(SCR_ON_BAT)
                .append(mScrOnBat).append(SCR_OFF_BAT).append(mScrOffBat).append(SCREEN_OFF_IDLE_TIME)
                .append(mScreenOffIdleTime);
        return sb.toString();
    }

    /**
     * Estimates hours for a full battery as hours used * 100 / percent used: 10 h with 40% gives
     * 25.0 h, and 2 h screen-on with 30% gives 6.7 h. The screen-on bar is skipped when its
     * percentage is 0 to avoid dividing by zero.
     */
    private void addConsumptionChart(int percentNum) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (percentNum != 0) {
            String title = mContext.getString(R.string.consumption_chart);
            DdtChart chart = new DdtChart(DdtChart.ChartType.BAR_CHART, title);
            chart.setLabel("", TIME_UNIT_HOUR);
            double estimatedTime = mAllTime / (double) HOUR_IN_MILLISECOND * 100 / (mScrOnBat + mScrOffBat);
            String strEstTime = format.format(estimatedTime);
            chart.addChartData(mContext.getString(R.string.estimated_time), strEstTime);
            if (mScrOnBat != 0) {
                double estimatedScrOnTime = (mAllTime - mScrOffTime) / (double) HOUR_IN_MILLISECOND * 100 / mScrOnBat;
                String strScrOnTime = format.format(estimatedScrOnTime);
                chart.addChartData(mContext.getString(R.string.estimated_screenon_time), strScrOnTime);
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart("consumption", chart);
        }
    }

    /**
     * Stores hours with one decimal, e.g. 36000000 ms becomes "10.0h", and percentages with "% ";
     * saving is skipped when the flag is 1.
     */
    private void saveModuleInfo() {
        ModuleInfo info = new ModuleInfo(null, "consumption", "INFO");
        DecimalFormat format = new DecimalFormat("0.0");
        info.addUniqInfo("[Used Time]:", format.format(mAllTime / (double) HOUR_IN_MILLISECOND) + TIME_UNIT_HOUR);
        info.addUniqInfo("[Screen Off Time]:", format.format(mScrOffTime / (double) HOUR_IN_MILLISECOND)
                + TIME_UNIT_HOUR);
        info.addUniqInfo("[Screen On Battery Ratio]:", mScrOnBat + UNIT_PERCENT);
        info.addUniqInfo("[Screen Off Battery Ratio]:", mScrOffBat + UNIT_PERCENT);
        if (mDetectFlag != 1) {
            ModuleInfo.save(info);
        }
    }

    /**
     * Builds the description from localised pieces with hours rounded half-up to one decimal. The
     * screen-off share is 100 minus the screen-on share so both add to 100: 30 and 10 percent give
     * 30 * 100 / 40 = 75 and 25.
     */
    @NonNull
    private String getConsumptionInfo(int percentNum) {
        String strAllTime = EMPTY_STRING;
        String strScrOnTime = EMPTY_STRING;
        String strScrOffTime = EMPTY_STRING;
        try {
            strAllTime = new BigDecimal(mAllTime / (double) HOUR_IN_MILLISECOND).setScale(1,
                    BigDecimal.ROUND_HALF_UP).toString();
            strScrOnTime = new BigDecimal(mScrOnTime / (double) HOUR_IN_MILLISECOND).setScale(1,
                    BigDecimal.ROUND_HALF_UP).toString();
            strScrOffTime = new BigDecimal((mAllTime - mScrOnTime) / (double) HOUR_IN_MILLISECOND).setScale(1,
                    BigDecimal.ROUND_HALF_UP).toString();
        } catch (NumberFormatException e) {
            Log.e(TAG, "Analyse_battstats BigDecimal exception");
        } catch (IllegalArgumentException | ArithmeticException e) {
            Log.e(TAG, "Analyse_battstats setScale exception");
        }
        String graph = mContext.getString(R.string.csmp_alltime) + strAllTime + TIME_UNIT_HOUR
                + mContext.getString(R.string.csmp_amount) + percentNum + UNIT_PERCENT
                + mContext.getString(R.string.among);
        graph = graph + mContext.getString(R.string.csmp_screenontime) + strScrOnTime + TIME_UNIT_HOUR;
        if (percentNum != 0) {
            graph = graph + mContext.getString(R.string.csmp_amount_percent) + (mScrOnBat * PERCENT_UNIT_ONE_HUNDRED
                    / percentNum) + UNIT_PERCENT;
        }
        graph = graph + mContext.getString(R.string.csmp_screenofftime) + strScrOffTime + TIME_UNIT_HOUR;
        if (percentNum != 0) {
            graph = graph + mContext.getString(R.string.csmp_amount_percent) + (PERCENT_UNIT_ONE_HUNDRED - (mScrOnBat
                    * PERCENT_UNIT_ONE_HUNDRED / percentNum)) + UNIT_PERCENT;
        }
        return graph;
    }

    /**
     * Any flag still true means its line never appeared and turns the result into -1; otherwise
     * the incoming value is returned unchanged.
     */
    private int setAnalysisResult(int ret) {
        int result = ret;
        if (mIsNeedCheckBattery) {
            Log.i(TAG, "warning! Time on battery Not Found!");
            result = -1;
        } else {
            Log.i(TAG, "AllTime is : " + mAllTime / HOUR_IN_MILLISECOND + TIME_UNIT_HOUR);
        }
        if (mIsNeedCheckOff) {
            Log.i(TAG, "warning! Time on battery screen off Not Found!");
            result = -1;
        } else {
            Log.i(TAG, "ScrOffTime is : " + mScrOffTime / HOUR_IN_MILLISECOND + TIME_UNIT_HOUR);
            Log.i(TAG, "ScreenOffIdleTime is : " + mScreenOffIdleTime);
        }
        if (mIsNeedCheckOn) {
            Log.i(TAG, "warning! Amount discharged while screen on Not Found!");
            result = -1;
        } else {
            Log.i(TAG, "CheckScrOnBat is : " + mScrOnBat);
        }
        if (mIsNeedCheckScrOffBat) {
            Log.i(TAG, "warning! Amount discharged while screen off Not Found!");
            result = -1;
        } else {
            Log.i(TAG, "CheckScrOffBat is : " + mScrOffBat);
        }
        return result;
    }

    /**
     * Each prefix is consumed at most once and later duplicates are ignored. "Screen on:" shares
     * the screen-off flag, so whichever of the two lines comes first supplies the screen-off time.
     * Flags are cleared even when parsing the line failed.
     */
    private void analyzeStr(String originStr) {
        String[] lines = originStr.split(System.lineSeparator());
        for (String line : lines) {
            String wlLine = line.trim();
            if ((mIsNeedCheckBattery) && (wlLine.startsWith(TIME_ON_BATTERY))) {
                Log.e(TAG, TIME_ON_BATTERY + wlLine);
                checkAllTime(wlLine, CHECK_ALL_TIME);
                mIsNeedCheckBattery = false;
            } else if ((mIsNeedCheckOff) && (wlLine.startsWith(TIME_ON_BATTERY_SCREEN_OFF))) {
                Log.e(TAG, TIME_ON_BATTERY_SCREEN_OFF + wlLine);
                checkAllTime(wlLine, CHECK_SCR_OFF_TIME);
                mIsNeedCheckOff = false;
            } else if ((mIsNeedCheckOff) && (wlLine.startsWith(TIME_ON_BATTERY_SCREEN_ON))) {
                Log.e(TAG, TIME_ON_BATTERY_SCREEN_ON + wlLine);
                checkAllTime(wlLine, CHECK_SCR_ON_TIME);
                mIsNeedCheckOff = false;
            } else if ((mIsNeedCheckOn) && (wlLine.startsWith(AMOUNT_DISCHARGED_WHILE_SCREEN_ON))) {
                Log.e(TAG, AMOUNT_DISCHARGED_WHILE_SCREEN_ON + wlLine);
                checkBatValue(wlLine, CHECK_SCR_ON_BAT);
                mIsNeedCheckOn = false;
            } else if ((mIsNeedCheckScrOffBat) && (wlLine.startsWith(AMOUNT_DISCHARGED_WHILE_SCREEN_OFF))) {
                Log.e(TAG, AMOUNT_DISCHARGED_WHILE_SCREEN_OFF + wlLine);
                checkBatValue(wlLine, CHECK_SCR_OFF_BAT);
                mIsNeedCheckScrOffBat = false;
            }
        }
    }

    /**
     * Never returns null, so callers can check length directly.
     */
    @NonNull
    private String getBatteryInfoStr() {
        String originStr = execBatteryCommand(DUMP_BATTERY_INFO_COMMAND_OLD);
        if (NullUtil.isNull(originStr)) {
            originStr = execBatteryCommand(DUMP_BATTERY_INFO_COMMAND_NEW);
            Log.i(TAG, "no dumpsys batteryinfo, use batterystats");
        }

        return originStr == null ? EMPTY_STRING : originStr;
    }

    /**
     * Runs only the two whitelisted dumpsys commands and reads the process output until end of
     * stream, decoding each chunk as UTF-8. An IOException returns whatever was read before it;
     * the stream is always closed.
     */
    private String execBatteryCommand(String command) {
        if (!DUMP_BATTERY_INFO_COMMAND_OLD.equals(command) && !DUMP_BATTERY_INFO_COMMAND_NEW.equals(command)) {
            return EMPTY_STRING;
        }

        Runtime runtime = Runtime.getRuntime();
        InputStream inputStream = null;
        StringBuilder batteryInfo = new StringBuilder(READ_RATE);
        try {
            Process process = runtime.exec(command);
            inputStream = process.getInputStream();
            byte[] buffer = new byte[READ_RATE];
            int readLength;
            while ((readLength = inputStream.read(buffer)) != ERROR_INDEX) {
                String str = new String(buffer, 0, readLength, StandardCharsets.UTF_8);
                batteryInfo.append(str);
            }
        } catch (IOException e) {
            Log.e(TAG, "[execCommand] IOException");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "[execCommand] Close IOException");
                }
            }
        }

        return batteryInfo.toString();
    }

    /**
     * check battery capacity
     *
     * @return true if the battery capacity check did not fail
     */
    public boolean checkBatteryFcc() {
        // BatteryCheckDdt returning 1 is the only failure value; any other result lets consumption
        // checks run.
        int ret = BatteryCheckDdt.startBatteryCapacityCheck(mContext, mDetectFlag);
        Log.i(TAG, "battery capacity result : " + ret);
        return (ret != 1);
    }

    /**
     * Live consumption checking consists only of the user-setting checks.
     */
    private void checkConsumption() {
        checkUserSetting();
    }

    /**
     * check is nff detection
     *
     * @return true if the detect flag is nff detection
     */
    public boolean isNffCheck() {
        return mDetectFlag == 2;
    }

    /**
     * Creates the providers, runs the nff exception checks in nff mode even when history is empty,
     * then judges the recorded days. Returns false only when no daily records exist.
     */
    private boolean checkCsmpInfoFromDb() {
        mPowerThermalProvide = new PowerThermalProvide(mContext, 7, 3);
        mConsumptionNffFromDubai = new ConsumptionNffFromDubai(mContext);
        // get database from dubai. not record return false.
        Map<String, Map<String, String>> recordsEveryday = mPowerThermalProvide.getConsumptionByDay();

        if (isNffCheck()) {
            analyseNffException();
        }

        if (recordsEveryday == null || recordsEveryday.isEmpty()) {
            Log.e(TAG, "read null from DB file, end check.");
            return false;
        } else {
            Log.i(TAG, "Start check consumption from history");
            boolean isConsumptionBig = judgeConsumption(recordsEveryday);
            if (isConsumptionBig) {
                // Today's level decides the result: 0 adds the general advice and applies the
                // past-day result (0 or -3), while -3 or 1 is set directly.
                switch (mTodayExceptionLevel) {
                    case 0:
                        addFaultAdvice("803005014", "503005014", 0);
                        break;
                    case -3:
                        setTestResult(mTodayExceptionLevel);
                        break;
                    case 1:
                        setTestResult(mTodayExceptionLevel);
                        break;
                    default:
                        break;
                }

                if (mTodayExceptionLevel == 0) {
                    setTestResult(mExceptionCheckResult);
                }
            } else {
                setTestResult(1);
            }
            return true;
        }
    }

    /**
     * Installs a temporary validator that parses thresholds from the tree whose top module is
     * 803005029 and rejects every fault, reads the results, then removes the validator before
     * saving. A null instance leaves nothing saved.
     */
    private void checkFaultTree() {
        if (mFtInstance == null) {
            Log.e(TAG, "checkFaultTree mFtInstance is null");
            return;
        }

        Log.i(TAG, "checkFaultTree");
        InterfaceRuleValidatorWithFaultId thresholdFaultTree = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String faultTree, String topModuleId, String faultTreeId) {
                if ("803005029".equals(topModuleId)) {
                    Log.i(TAG, "parse nff threshold.");
                    ThresholdParse.getInstance().parseFaultTreeThreshold(faultTree);
                }
                return false;
            }

            @Override
            public boolean validateFault(String faultTree) {
                return false;
            }
        };
        mFtInstance.setInterfaceRuleValidator(thresholdFaultTree);
        mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        mFtInstance.setInterfaceRuleValidator(null);
        saveFaultTreeResult();
    }

    /**
     * Charts today and the six days before, which also fills mExceptionLists through addItem;
     * analyseExceptionDate must run after that loop. Null records or provider return true.
     */
    private boolean judgeConsumption(Map<String, Map<String, String>> consumptionRecords) {
        if (NullUtil.isNull(consumptionRecords) || NullUtil.isNull(mPowerThermalProvide)) {
            Log.e(TAG, "judgeConsumption : consumptionRecords or mPowerThermalProvide is null.");
            return true;
        }

        String todayStr = DateUtil.getDaysAgo(0);
        // Start of the seven-day window shown in the chart subtitle.
        String before6DayStr = DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(todayStr), -6));
        String before6DayShowStr = getChartShowTime(before6DayStr);
        String todayShowStr = getChartShowTime(todayStr);

        DdtChartOther parentChart = new DdtChartOther("ItemParent");
        configParentItemLabelParam(parentChart, before6DayShowStr, todayShowStr);

        DdtChartOther.ChartItem powerConParent = getBatteryDropItem(R.string.csmp_chart_power_consume);
        DdtChartOther.ChartItem exceptionChart = getBatteryDropItem(R.string.csmp_chart_power_consume_ex);

        for (int i = 0; i < 7; ++i) {
            createParentItemInfo(consumptionRecords, parentChart, powerConParent, exceptionChart, i);
        }

        getExceptionDate(parentChart, powerConParent, exceptionChart);
        analyseExceptionDate();
        analyseWifiAp();

        return isFailCountResult();
    }

    /**
     * Subtitle is "<start>~<end>" plus localised text; stand lines are drawn at 95 and 55, the
     * first with type "1".
     */
    private void configParentItemLabelParam(DdtChartOther parentChart, String before6DayShowStr,
            String todayShowStr) {
        if (NullUtil.isNull(parentChart) || NullUtil.isNull(before6DayShowStr, todayShowStr)) {
            return;
        }

        String subTitle = before6DayShowStr + TILDE + todayShowStr + mContext.getString(R.string.recent)
                + System.lineSeparator() + mContext.getString(R.string.show_detail);
        parentChart.setCommonData(mContext.getString(R.string.consumption_chart),
                mContext.getString(R.string.consumption_chart),
                mContext.getString(R.string.date),
                mContext.getString(R.string.csmp_chart_power_consume),
                STAND_TYPE);
        parentChart.setSubTitleAndRoundFlag(subTitle, FALSE);
        parentChart.addStandLine("95", mContext.getString(R.string.serious_user), "1");
        parentChart.addStandLine("55", mContext.getString(R.string.light_user), STAND_TYPE);
    }

    /**
     * Builds a bar series with a legend and tips enabled; used for both the normal and the
     * exception series.
     */
    private DdtChartOther.ChartItem getBatteryDropItem(int idRes) {
        DdtChartOther.ChartItem powerConParent = new DdtChartOther.ChartItem();
        powerConParent.setData("legend", mContext.getString(idRes))
                .setData("type", BAR_CHART)
                .setData("tips", TRUE_STR);
        return powerConParent;
    }

    /**
     * Reformats the date with slashes before converting it for display; null input gives an empty
     * string.
     */
    private String getChartShowTime(String originStr) {
        return NullUtil.isNull(originStr)
                ? EMPTY_STRING
                : DubaiHiViewUtils.dateForShow(
                        DateUtil.formatDate(originStr, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss"));
    }

    /**
     * With at most four days of history, any failure gives false and none gives true; with more
     * days the result is true only for at most two failures, e.g. six days with three failures
     * gives false.
     */
    private boolean isFailCountResult() {
        if (mPowerThermalProvide.getConsumptionByDay().size() <= MIN_CSMP_DAY
                && mPowerThermalProvide.getFailCount() >= MIN_COUNT_FAIL) {
            return false;
        }
        return mPowerThermalProvide.getConsumptionByDay().size() <= MIN_CSMP_DAY
                || mPowerThermalProvide.getFailCount() <= MIN_COUNT_FAIL_2;
    }

    /**
     * Power-off leaks and sleep-current faults set result 1 with action 1, while CPU exceptions
     * set result 0 with action 3; the five date-based checks follow.
     */
    private void analyseNffException() {
        if (mConsumptionNffFromDubai.getWeekExceptionPowerOffLeaks().size() > 0) {
            addFaultAdvice("803005020", "503005020", 1);
            setTestResult(1);
        }
        if (mConsumptionNffFromDubai.getIsSleepCurrentFault()) {
            addFaultAdvice("803005030", "503005030", 1);
            setTestResult(1);
        }
        if (mConsumptionNffFromDubai.getWeekCpuAbnormalExceptions().size() > 0) {
            addFaultAdvice("803005022", "503005022", 3);
            setTestResult(0);
        }
        setNffInfoFault();
    }

    /**
     * Each non-empty date list from the nff source is reported with its fault id and action 3.
     */
    private void setNffInfoFault() {
        addNffFaultIdAndAdvice("803005023", "503005023", mConsumptionNffFromDubai.getDisplayExceptionDate(), 3);
        addNffFaultIdAndAdvice("803005024", "503005024", mConsumptionNffFromDubai.getWifiSignalExceptionDate(), 3);
        addNffFaultIdAndAdvice("803005026", "503005026", mConsumptionNffFromDubai.getWifiP2pExDate(), 3);
        addNffFaultIdAndAdvice("803005027", "503005027", mConsumptionNffFromDubai.getAodExDate(), 3);
        addNffFaultIdAndAdvice("803005028", "503005028", mConsumptionNffFromDubai.getMaxAudioExDate(), 3);
    }

    /**
     * Empty lists or ids add nothing; otherwise the dates go into the fault description and the
     * result is set to 0.
     */
    private void addNffFaultIdAndAdvice(String faultId, String adviceId,
                                        List<String> periodList, int actionEnum) {
        if (NullUtil.isNull(faultId, adviceId) || NullUtil.isNull(periodList)) {
            return;
        }
        addFaultExtraAndAdvice(faultId, adviceId, periodList, actionEnum);
        setTestResult(0);
    }

    /**
     * Picks the hotspot entry with the longest time, ignoring any under 30 minutes; only a
     * strictly longer entry replaces the current one. A time of 5400000 ms is shown as "1.50" and
     * a second value of 7200 as "2.00".
     */
    private void analyseWifiAp() {
        Map<String, Pair<Long, Long>> map = mPowerThermalProvide.getWifiApWeekInfo();
        if (map.isEmpty()) {
            return;
        }
        long maxWifiAp = 0;
        long maxWifiApTime = 0;
        String maxWifiApName = null;
        for (Map.Entry<String, Pair<Long, Long>> entry : map.entrySet()) {
            long statisticsTime = entry.getValue().first;
            long statisticsDrop = entry.getValue().second;
            if (statisticsTime >= HALF_HOUR_MILLISECOND) {
                if (statisticsTime > maxWifiAp) {
                    maxWifiApName = entry.getKey();
                    maxWifiAp = statisticsTime;
                    maxWifiApTime = statisticsDrop;
                }
            }
        }

        if (maxWifiAp == 0) {
            return;
        }
        List<String> wifiApList = new ArrayList<>();

        String appTimeStr = String.format(FORMAT, maxWifiAp / (float) HOUR_IN_MILLISECOND);
        wifiApList.add(appTimeStr);
        String appberStr = String.format(FORMAT, maxWifiApTime / 3600f);
        wifiApList.add(appberStr);
        wifiApList.add("-");
        wifiApList.add(maxWifiApName);

        addFaultExtraAndAdvice("803005018", "503005018", wifiApList, 3);
    }

    /**
     * Compares each stored display date with today's: today triggers handleTodayException and is
     * left out, and the other dates are joined with ", " into one extra per type.
     */
    private void analyseExceptionDate() {
        String todayStr = DateUtil.getDaysAgo(DEFAULT_INT);
        todayStr = DubaiHiViewUtils.dateForShow(
                DateUtil.formatDate(todayStr, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss"));
        if (NullUtil.isNull(mExceptionLists)) {
            return;
        }

        for (Map.Entry<Integer, List<String>> map : mExceptionLists.entrySet()) {
            int type = map.getKey();
            List<String> dateList = map.getValue();
            if (NullUtil.isNull(dateList)) {
                continue;
            }

            StringBuilder exceptionDates = new StringBuilder(EMPTY_STRING);
            int size = dateList.size();
            for (int i = 0; i < size; i++) {
                String day = dateList.get(i);
                if (day.equals(todayStr)) {
                    handleTodayException(type);
                    continue;
                }
                exceptionDates.append(day);
                if (i != dateList.size() - 1) {
                    exceptionDates.append(COMMA);
                }
            }
            if (NullUtil.isNull(exceptionDates.toString())) {
                continue;
            }
            List<String> extraList = new ArrayList<>(LIST_INIT_CAPACITY);
            extraList.add(exceptionDates.toString());
            switchForIndex(type, extraList);
        }
    }

    /**
     * Types 1 to 3 record advice with action 1 and level 1, types 4 to 6 the same faults with
     * action 2 and level -3; when several types occur today, the last one handled sets the level.
     */
    private void handleTodayException(int type) {
        switch (type) {
            case 1:
                addFaultAdvice("803005016", "503005016", 1);
                mTodayExceptionLevel = 1;
                break;
            case 2:
                addFaultAdvice("803005017", "503005017", 1);
                mTodayExceptionLevel = 1;
                break;
            case 3:
                addFaultAdvice("803005015", "503005015", 1);
                mTodayExceptionLevel = 1;
                break;
            case 4:
                addFaultAdvice("803005016", "503005016", 2);
                mTodayExceptionLevel = -3;
                break;
            case 5:
                addFaultAdvice("803005015", "503005015", 2);
                mTodayExceptionLevel = -3;
                break;
            case 6:
                addFaultAdvice("803005017", "503005017", 2);
                mTodayExceptionLevel = -3;
                break;
            default:
                break;
        }
    }

    /**
     * Past-day exceptions map type pairs 1/4, 2/6 and 3/5 to one fault each with action 2, and any
     * of them sets the past-day result to -3.
     */
    private void switchForIndex(Integer type, List<String> extraList) {
        switch (type) {
            case 1:
            case 4:
                addFaultExtraAndAdvice("803002015", "503002015", extraList, 2);
                mExceptionCheckResult = -3;
                break;
            case 2:
            case 6:
                addFaultExtraAndAdvice("803002016", "503002016", extraList, 2);
                mExceptionCheckResult = -3;
                break;
            case 3:
            case 5:
                addFaultExtraAndAdvice("803003003", "503003003", extraList, 2);
                mExceptionCheckResult = -3;
                break;
            default:
                break;
        }
    }

    /**
     * Writes the description extras before the advice, both under the same fault id and action.
     */
    private void addFaultExtraAndAdvice(String faultId, String adviceId, List<String> extraList, int actionEnum) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra("consumption", faultId,
                extraList, actionEnum);
        addFaultAdvice(faultId, adviceId, actionEnum);
    }

    /**
     * Every piece of advice from this class is filed under the "consumption" item.
     */
    private void addFaultAdvice(String faultId, String adviceId, int actionEnum) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("consumption", faultId, adviceId,
                actionEnum);
    }

    /**
     * Passes the stored result and the new one to CommonUtils.checkTestResult and stores what it
     * returns, so later calls merge with earlier ones rather than simply replacing them.
     */
    private void setTestResult(int result) {
        Log.i(TAG, "set result:" + result);
        int resultParam = CommonUtils.checkTestResult(DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .getResultOfTestItem("consumption"), result);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("consumption", resultParam);
    }

    /**
     * Adds both series to the parent, saves the chart only if either has data, then joins the
     * provider's exception dates with ", " into one extra for fault 803005009.
     */
    private void getExceptionDate(DdtChartOther parentChart,
                                  DdtChartOther.ChartItem powerConParent,
                                  DdtChartOther.ChartItem exceptionChart) {
        parentChart.addItemDataList(powerConParent);
        parentChart.addItemDataList(exceptionChart);
        if (powerConParent.hasData() || exceptionChart.hasData()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addChart("consumption", parentChart);
        }
        List<String> exceptionDates = mPowerThermalProvide.getExceptionDate();
        if (!NullUtil.isNull(exceptionDates)) {
            int size = exceptionDates.size();
            String dateList = exceptionDates.get(0);
            for (int i = 1; i < size; i++) {
                dateList += COMMA + exceptionDates.get(i);
            }

            List<String> extraDateList = new ArrayList<>(LIST_INIT_CAPACITY);
            extraDateList.add(dateList);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdviceExtra("consumption", "803005009",
                            "503005009", extraDateList, 3);
        }
    }

    /**
     * Adds the x label for the day even when data is missing; today gets position 7 and six days
     * ago gets 1. Days without a record or with zero drop get no bar, and a day whose end hour is
     * 0 or which needs no child chart stops after its bar and detail text.
     */
    private void createParentItemInfo(
        Map<String, Map<String, String>> consumptionRecords,
        DdtChartOther parentChart,
        DdtChartOther.ChartItem powerConParent,
        DdtChartOther.ChartItem exceptionChart,
        int beforeDay) {
        if (NullUtil.isNull(consumptionRecords) || NullUtil.isNull(mPowerThermalProvide)) {
            Log.d(TAG, "createParentItemInfo chartDayPoint is null or empty.");
            return;
        }

        String dayStr = DateUtil.getDaysAgo(beforeDay);
        String dateForShow = DateUtil.formatDate(dayStr, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss");
        String dateForBar = DubaiHiViewUtils.dateForShow(dateForShow);
        String chartShowTime = dateForBar + DateUtil.dateToWeek(dayStr, mContext);
        parentChart.addCommonxLabel("" + (7 - beforeDay), chartShowTime);

        String dateForIndex = DubaiHiViewUtils.dateForIndexByDay(dayStr);
        if (!consumptionRecords.containsKey(dateForIndex)) {
            Log.i(TAG, "not contain dateForIndex :" + dateForIndex);
            return;
        }
        Map<String, String> dayInfo = consumptionRecords.get(dateForIndex);
        if (NullUtil.isNull(dayInfo)) {
            Log.i(TAG, "dayInfo is null or empty");
            return;
        }
        String totalBatDrop = dayInfo.get("TOTALBATDROP");
        if (NullUtil.isNull(totalBatDrop) || "0".equals(totalBatDrop)) {
            Log.i(TAG, dayStr + ", totalBatDrop is 0!");
            return;
        }

        addItem(powerConParent, exceptionChart, beforeDay, totalBatDrop);
        addUserConsumptionInfo(parentChart, dayStr, chartShowTime, dayInfo);

        int endHour = getEndHour(dayStr);
        if (endHour == 0) {
            Log.i(TAG, dayStr + ", endHour is 0!");
            return;
        }

        if (!isWriteChildItem()) {
            Log.d(TAG, "don't write ItemChild chart");
            return;
        }

        DdtChartOther childChart = new DdtChartOther("ItemChild");
        setCommonData(dayStr, dateForBar, chartShowTime, childChart);
        addCommonxLabel(endHour, childChart);

        if (isNffCheck()) {
            createNffChartInfo(dayStr, chartShowTime, endHour, childChart);
        } else {
            getBatteryDropInfo(dayStr, endHour, childChart);
        }

        parentChart.addSubChart(childChart);
    }

    /**
     * Adds hourly gauge series, daily top apps, setting info and hourly component lists, in that
     * order, to the child chart.
     */
    private void createNffChartInfo(String dayStr, String chartShowTime, int endHour, DdtChartOther childChart) {
        String dateForIndex = DubaiHiViewUtils.dateForIndexByDay(dayStr);
        createHourGasGaugesItem(endHour, childChart, dateForIndex);
        createDayTopAppItem(chartShowTime, dateForIndex, childChart);
        createItemDaySettingInfo(chartShowTime, dateForIndex, childChart);
        createItemHourComponentTopN(dateForIndex, endHour, childChart);
    }

    /**
     * Screen-on top apps are added before screen-off ones, each as a separate info entry.
     */
    private void createDayTopAppItem(String chartShowTime, String dateForIndex, DdtChartOther childChart) {
        String title = mContext.getString(R.string.csmp_power_intensive_apps_screen_on);
        createItemDayAppTopN(chartShowTime, title, dateForIndex, mConsumptionNffFromDubai.getWeekDayAppScrOnTopN(),
                childChart);

        title = mContext.getString(R.string.csmp_power_intensive_apps_screen_off);
        createItemDayAppTopN(chartShowTime, title, dateForIndex, mConsumptionNffFromDubai.getWeekDayAppScrOffTopN(),
                childChart);
    }

    /**
     * Flag 1 always writes child charts; other modes write them only in nff mode when screen-total
     * gauges exist.
     */
    private boolean isWriteChildItem() {
        if (mDetectFlag == 1) {
            return true;
        }

        Map<String, Map<String, Integer>> screenTotal = mConsumptionNffFromDubai.getWeekScreenTotalGasGauges();
        return isNffCheck()
                ? !NullUtil.isNull(screenTotal)
                : false;
    }

    /**
     * Total consumption is drawn as a line and screen-on and screen-off consumption as bars; each
     * series is added only when that day's key exists.
     */
    private void createHourGasGaugesItem(int endHour, DdtChartOther childChart, String dateForIndex) {
        Map<String, Map<String, Integer>> totalGasGauges = mConsumptionNffFromDubai.getWeekScreenTotalGasGauges();
        if (!NullUtil.isNull(totalGasGauges) && totalGasGauges.containsKey(dateForIndex)) {
            String totalAppChartType = lowerCase(DdtChart.ChartType.LINE_CHART.toString());
            DdtChartOther.ChartItem chartItem = createGasGaugesChartItem(R.string.csmp_power_consumption_mah,
                    totalAppChartType);
            createItemChildItemInfo(totalGasGauges.get(dateForIndex), chartItem, endHour);
            childChart.addItemDataList(chartItem);
        }

        Map<String, Map<String, Integer>> screenOnGasGauges = mConsumptionNffFromDubai.getWeekScreenOnGasGauges();
        if (!NullUtil.isNull(screenOnGasGauges) && screenOnGasGauges.containsKey(dateForIndex)) {
            String scrOnGasGaugesChartType = lowerCase(DdtChart.ChartType.BAR_CHART.toString());
            DdtChartOther.ChartItem chartItem = createGasGaugesChartItem(R.string.csmp_power_consumption_screen_on,
                    scrOnGasGaugesChartType);
            createItemChildItemInfo(screenOnGasGauges.get(dateForIndex), chartItem, endHour);
            childChart.addItemDataList(chartItem);
        }

        Map<String, Map<String, Integer>> screenOffGasGauges = mConsumptionNffFromDubai.getWeekScreenOffGasGauges();
        if (!NullUtil.isNull(screenOffGasGauges) && screenOffGasGauges.containsKey(dateForIndex)) {
            String scrOffGasGaugesChartType = lowerCase(DdtChart.ChartType.BAR_CHART.toString());
            DdtChartOther.ChartItem chartItem = createGasGaugesChartItem(R.string.csmp_power_consumption_screen_off,
                    scrOffGasGaugesChartType);
            createItemChildItemInfo(screenOffGasGauges.get(dateForIndex), chartItem, endHour);
            childChart.addItemDataList(chartItem);
        }
    }

    /**
     * Series builder shared by the three gauge series; only the legend and chart type differ.
     */
    private DdtChartOther.ChartItem createGasGaugesChartItem(int idRes, String chartType) {
        DdtChartOther.ChartItem hourGasGauges = new DdtChartOther.ChartItem();
        hourGasGauges.setData("legend", mContext.getString(idRes))
                .setData("type", chartType)
                .setData("tips", TRUE_STR);
        return hourGasGauges;
    }

    /**
     * Adds a tips sub-chart with the day's setting summary; nothing is added when the helper
     * returns no text.
     */
    private void createItemDaySettingInfo(String chartShowTime, String dateForIndex, DdtChartOther childChart) {
        if (NullUtil.isNull(dateForIndex)) {
            return;
        }
        String settingInfo = ConsComponentHelper.getSettingInfoData(mContext, dateForIndex,
                mConsumptionNffFromDubai.getAllSettingInfoRecords());
        if (NullUtil.isNull(settingInfo)) {
            return;
        }
        String legend = mContext.getString(R.string.csmp_setting_info);
        DdtChartOther itemTips = new DdtChartOther("ItemTips");
        itemTips.setData("id", chartShowTime)
                .setData("legend", legend)
                .setData("data", settingInfo);
        childChart.addSubChart(itemTips);
    }

    /**
     * The counter is increased before use, so index runs from 1 to the smaller of 24 and endHour;
     * with endHour 3 it covers hours 1, 2 and 3, adding the screen-off list before the screen-on
     * list for each.
     */
    private void createItemHourComponentTopN(String dateForIndex, int endHour, DdtChartOther childChart) {
        int hourIndex = 1;
        while (hourIndex <= HOUR_24 && hourIndex <= endHour) {
            hourIndex++;
            int index = hourIndex - 1;
            String chartShowTime = CharterUtils.getHourLabel(index, mContext);
            Map<String, HourlyTopScreenApp> scrOffTopN = mConsumptionNffFromDubai
                    .getWeekHourScrOffEnergyTopN(dateForIndex, index);
            createTopAppChart(R.string.csmp_power_app_sreen_off, chartShowTime, childChart, scrOffTopN);

            Map<String, HourlyTopScreenApp> scrOnTopN = mConsumptionNffFromDubai
                    .getWeekHourScrOnEnergyTopN(dateForIndex, index);
            createTopAppChart(R.string.csmp_power_app_sreen_on, chartShowTime, childChart, scrOnTopN);
        }
    }

    /**
     * Adds a sub-chart only when the label, parent and app map are all present.
     */
    private void createTopAppChart(int ScrOnRes, String chartShowTime, DdtChartOther childChart,
        Map<String, HourlyTopScreenApp> scrOnTopN) {
        if (!(NullUtil.isNull(chartShowTime) || NullUtil.isNull(childChart) || NullUtil.isNull(scrOnTopN))) {
            DdtChartOther subChild = createTopAppComponents(chartShowTime,
                    mContext.getString(ScrOnRes),
                    scrOnTopN);
            childChart.addSubChart(subChild);
        }
    }

    /**
     * Sets the common fields and labels, and adds data items only when the map has entries.
     */
    private DdtChartOther createTopAppComponents(String chartShowTime, String title,
            Map<String, HourlyTopScreenApp> topList) {
        DdtChartOther subChild = new DdtChartOther("ItemSubChild");
        subChild.setCommonData(chartShowTime,
                title,
                mContext.getString(R.string.time),
                EMPTY_STRING,
                STAND_TYPE);
        subChild.setData("datatitle", title);
        String xLabel = ConsComponentHelper.getItemSubChildXlabel(mContext, topList);
        subChild.setData("data", EMPTY_STRING)
                .setData("xLabel", xLabel)
                .setData("yTitle", mContext.getString(R.string.csmp_power_consumption_mah))
                .setData("subTitle", EMPTY_STRING)
                .setData("RoundFlg", FALSE)
                .setData("xTitle", EMPTY_STRING);
        if (topList.size() <= 0) {
            return subChild;
        }
        ConsComponentHelper.addItemSubChildItem(subChild, mContext, topList);
        return subChild;
    }

    /**
     * Builds one entry per app as "<name>, <hour range>, 12(30mAH);;". Apps without a display name
     * or hour range are skipped, and no entry is added when none remain.
     */
    private void createItemDayAppTopN(String scrTopAppId,
                                         String appTopAppTileStr,
                                         String dateForIndex,
                                         Map<String, List<DailyTopScreenApp>> scrTopApp,
                                         DdtChartOther itemParent) {
        if (NullUtil.isNull(dateForIndex) || NullUtil.isNull(scrTopApp)) {
            return;
        }
        StringBuilder dataStr = new StringBuilder();

        List<DailyTopScreenApp> scrOnList = scrTopApp.get(dateForIndex);
        if (NullUtil.isNull(scrOnList)) {
            return;
        }

        for (DailyTopScreenApp info : scrOnList) {
            String appName = getAppDisplayName(info.getPackageName());
            String appTime = DateUtil.getHourRange(info.getDateHour(), "yyyy-MM-dd HH");
            if (NullUtil.isNull(appName) || NullUtil.isNull(appTime)) {
                continue;
            }
            dataStr.append(appName)
                    .append(COMMA)
                    .append(appTime)
                    .append(COMMA)
                    .append(info.getPercent())
                    .append(LEFT_PARENTHESES)
                    .append(info.getEnergy())
                    .append(DATA_MAH)
                    .append(RIGHT_PARENTHESES)
                    .append(DOUBLE_SEMICOLON);
        }
        if (NullUtil.isNull(dataStr.toString())) {
            return;
        }
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("id", scrTopAppId)
                .setData("legend", appTopAppTileStr)
                .setData("data", dataStr.toString());
        itemParent.addInfoList(chartItem);
    }

    /**
     * Looks up zero-padded hour keys "01" to "24" up to endHour, using 0 for missing hours; item
     * id and label are both the plain hour number.
     */
    private void createItemChildItemInfo(Map<String, Integer> gasGauges, DdtChartOther.ChartItem chartItem,
        int endHour) {
        if (NullUtil.isNull(gasGauges)) {
            return;
        }

        for (int hourIndex = 1; hourIndex <= HOUR_24 && hourIndex <= endHour; hourIndex++) {
            String formatIndex = String.format(Locale.ROOT, "%02d", hourIndex);
            int total = gasGauges.getOrDefault(formatIndex, 0);
            int graphIndex = hourIndex + 1;
            chartItem.addItemData("" + hourIndex, "" + (graphIndex - 1), STAND_TYPE, "" + total);
        }
    }

    /**
     * Non-nff child chart: a battery-level line from level and charge-state data, then hourly drop
     * bars with top-app sub-charts.
     */
    private void getBatteryDropInfo(String dayStr, int endHour, DdtChartOther childChart) {
        Map<String, String> batteryLevels = mPowerThermalProvide.getBatteryLevelByDay(dayStr,
                "yyyy-MM-dd HH:mm:ss");
        Map<String, String> batteryState = mPowerThermalProvide.getBatteryChargeState(dayStr,
                "yyyy-MM-dd HH:mm:ss");
        if (!NullUtil.isNull(batteryLevels)) {
            createBatteryLvlInfo(batteryLevels, batteryState, childChart, endHour);
        }

        Map<String, List<Map<String, String>>> consumptionTopN = mPowerThermalProvide.getTopAppByHour(dayStr,
                "yyyy-MM-dd HH:mm:ss", true);
        Map<String, String> batteryDrop = mPowerThermalProvide.getBatteryDropByDay(dayStr,
                "yyyy-MM-dd HH:mm:ss");
        if (!NullUtil.isNull(batteryDrop)) {
            createBatteryDropInfo(batteryDrop, childChart, consumptionTopN, endHour);
        }
    }

    /**
     * Labels hours 1 up to endHour, falling back to the number when no localised label exists.
     */
    private void addCommonxLabel(int endHour, DdtChartOther childChart) {
        for (int hourIndex = 1; hourIndex <= HOUR_24 && hourIndex <= endHour; hourIndex++) {
            String hourLabel = CharterUtils.getHourLabel(hourIndex, mContext);
            if (!NullUtil.isNull(hourLabel)) {
                childChart.addCommonxLabel("" + hourIndex, hourLabel);
            } else {
                childChart.addCommonxLabel("" + hourIndex, "" + hourIndex);
            }
        }
    }

    /**
     * Subtitle is "<day> 00:00~<next day> 00:00" followed by a line break and hint text.
     */
    private void setCommonData(String dayStr, String dateForShow, String chartShowTime, DdtChartOther childChart) {
        String dayEndStr = dateForShow + DEFAULT_TIME_DISPLAY + TILDE
                + DubaiHiViewUtils.dateForShow(
                        DateUtil.formatDate(DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(dayStr), 1)),
                                "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss")) + DEFAULT_TIME_DISPLAY + System
                                        .lineSeparator();
        String subTitle = dayEndStr + mContext.getString(R.string.show_detail_for_power_thermal);
        childChart.setCommonData(chartShowTime,
                mContext.getString(R.string.csmp_chart_hour),
                mContext.getString(R.string.time),
                EMPTY_STRING,
                STAND_TYPE);
        childChart.setSubTitleAndRoundFlag(subTitle, FALSE);
    }

    /**
     * An end time that is missing or not a number gives 0, which makes createParentItemInfo skip
     * the child chart.
     */
    private int getEndHour(String dayStr) {
        int endHour = 0;
        try {
            String tmpEndHour = mPowerThermalProvide.getEndTime(dayStr, "yyyy-MM-dd HH:mm:ss");
            endHour = Integer.parseInt(tmpEndHour);
        } catch (NumberFormatException exception) {
            endHour = 0;
            Log.e(TAG, "NumberFormatException");
        }

        return endHour;
    }

    /**
     * Builds up to four sections, each ending in "<br/>": daily top apps, screen-on components,
     * screen-off background apps and screen-off components.
     */
    private void addUserConsumptionInfo(DdtChartOther chart, String dayStr, String chartShowTime,
                                        Map<String, String> dayInfo) {
        String dateForIndex = DubaiHiViewUtils.dateForIndexByDay(dayStr);
        StringBuilder detail = new StringBuilder();
        Map<String, Float> topAppByDay = mPowerThermalProvide.getTopAppByDay(dateForIndex, "yyyy-MM-dd");

        detail = addTopAppStringDesc(detail, R.string.csmp_daily_power_consumping_apps, topAppByDay);
        detail = addTopComponentDesc(detail, dateForIndex, R.string.csmp_daily_component, true);

        Map<String, Float> topBackgroundApp = mPowerThermalProvide.getTopBackgroundAppByDay(dayStr,
                "yyyy-MM-dd HH:mm:ss");
        detail = addTopAppStringDesc(detail, R.string.csmp_power_intensive_apps_screen_off, topBackgroundApp);
        detail = addTopComponentDesc(detail, dateForIndex, R.string.csmp_component_screen_off, false);

        DdtChartOther.ChartItem detailItem = new DdtChartOther.ChartItem();
        detailItem.setData("id", chartShowTime).setData("data", detail.toString());
        chart.addInfoList(detailItem);
    }

    /**
     * Total is the sum of values truncated to int, while each share uses the untruncated value,
     * capped at 100: values 30.6 and 10.4 give total 40 and 30.6 * 100 / 40 = 76.50%. At most
     * three named apps are listed as "1.<name>: 76.50% ".
     */
    private StringBuilder addTopAppStringDesc(StringBuilder detail, int stringId, Map<String, Float> topApp) {
        if (NullUtil.isNull(topApp)) {
            return detail;
        }

        StringBuilder adapterApp = new StringBuilder();
        if (!NullUtil.isNull(topApp)) {
            int total = 0;
            for (float value : topApp.values()) {
                total += (int) value;
            }
            if (total <= 0) {
                return detail;
            }

            Map<String, Float> sortedApp = SortHashMap.sortMapByValue(topApp, false);
            int index = 1;
            for (String appName : sortedApp.keySet()) {
                String displayName = getAppDisplayName(appName);
                // Apps without a label are kept only if the package contains "com."; others are
                // skipped without taking a rank.
                if (NullUtil.isNull(displayName)) {
                    if (appName.contains(APK_PACKAGE_NAME_PREFIX)) {
                        displayName = appName;
                    } else {
                        continue;
                    }
                }

                double percent = Math.min((double) (sortedApp.get(appName) * 100.0f) / total, 100.0);
                if (!NullUtil.isNull(displayName) && index <= MAX_TOP_COMPONENT_NUM) {
                    adapterApp.append(index)
                            .append(DOT)
                            .append(displayName)
                            .append(COLON)
                            .append(SPACE)
                            .append(String.format(Locale.ENGLISH, "%1$.2f", percent))
                            .append(UNIT_PERCENT)
                            .append(SPACE);
                    index++;
                }
            }
        }

        if (adapterApp.length() > 0) {
            detail.append(mContext.getString(stringId))
                    .append(COLON)
                    .append(adapterApp)
                    .append(LINE_SEPARATOR_IN_COMPARTNER);
        }
        return detail;
    }

    /**
     * Returns the app label, else the package name when it contains "com.", else an empty string.
     */
    private String getAppDisplayName(String appName) {
        String appDisplayName = EMPTY_STRING;
        String programNameByPackageName = Utils.getProgramNameByPackageName(mContext, appName);
        if (!NullUtil.isNull(programNameByPackageName)) {
            appDisplayName = programNameByPackageName;
        } else {
            if (appName.contains(APK_PACKAGE_NAME_PREFIX)) {
                appDisplayName = appName;
            }
        }
        return appDisplayName;
    }

    /**
     * Uses the screen-on or screen-off component energy for the day; e.g. 60, 30 and 10 give
     * "1.<name>: 60.00% 2.<name>: 30.00% ...". Components without a name are skipped without using
     * a rank, and at most three are listed.
     */
    private StringBuilder addTopComponentDesc(StringBuilder detail, String dateForIndex, int stringId,
        boolean isScrOn) {
        DubaiAnalyzeCompRearrange instance = DubaiAnalyzeCompRearrange.getInstance(mContext);
        if (NullUtil.isNull(instance)) {
            return detail;
        }

        Map<String, Map<String, Integer>> componentMap;
        if (isScrOn) {
            componentMap = HandleConsumptionFromDubai.getInstance(mContext).getScreenOnComponentEnergy();
        } else {
            componentMap = HandleConsumptionFromDubai.getInstance(mContext).getScreenOffComponentEnergy();
        }

        if (NullUtil.isNull(componentMap)) {
            return detail;
        }

        if (!componentMap.containsKey(dateForIndex)) {
            return detail;
        }

        Map<String, Integer> map = componentMap.get(dateForIndex);
        map = SortHashMap.sortMapByValue(map, false);
        int total = MathUtils.getSum(map.values());
        if (total <= 0) {
            return detail;
        }

        StringBuilder compString = new StringBuilder();
        int componentIndex = 1;
        for (String componentId : map.keySet()) {
            double percent = map.get(componentId) * 100;
            percent = Math.min(percent / total, 100.0);
            String componentName = ComponentUtils.getComponentName(mContext, componentId);
            if (NullUtil.isNull(componentName)) {
                continue;
            }

            if (!NullUtil.isNull(percent)) {
                compString.append(componentIndex)
                        .append(DOT)
                        .append(componentName)
                        .append(COLON)
                        .append(SPACE)
                        .append(String.format(Locale.ENGLISH, "%1$.2f", percent))
                        .append(UNIT_PERCENT)
                        .append(SPACE);
            }
            componentIndex++;
            if (componentIndex > MAX_TOP_COMPONENT_NUM) {
                break;
            }
        }

        if (compString.length() > 0) {
            detail.append(mContext.getString(stringId))
                    .append(COLON)
                    .append(compString)
                    .append(LINE_SEPARATOR_IN_COMPARTNER);
        }

        return detail;
    }

    /**
     * Normal days go into the first series and exception days into the second, both at position 7
     * - dayIndex; exception days also add their display date under their type.
     */
    private void addItem(DdtChartOther.ChartItem chartItem, DdtChartOther.ChartItem exceptionChart,
                         int dayIndex, String batteryDrop) {
        String dayStr = DateUtil.getDaysAgo(dayIndex);
        String dateForShow = DubaiHiViewUtils.dateForShow(DateUtil.formatDate(dayStr, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss"));
        String dateForBar = dateForShow + DateUtil.dateToWeek(dayStr, mContext);
        int type = mPowerThermalProvide.getExceptionState(dayStr, "yyyy-MM-dd HH:mm:ss");
        if (type == 0) {
            // this is normal
            chartItem.addItemData(7 - dayIndex, dateForBar, 0, batteryDrop);
        } else {
            Log.i(TAG, "date is " + dateForShow + ", has exception " + type);
            if (!mExceptionLists.containsKey(type)) {
                mExceptionLists.put(type, new ArrayList<>(LIST_INIT_CAPACITY));
            }
            List<String> dateList = mExceptionLists.get(type);
            if (dateList != null) {
                dateList.add(dateForShow);
            }
            mExceptionLists.put(type, dateList);
            // this is an exception date
            exceptionChart.addItemData(7 - dayIndex, dateForBar, 0, batteryDrop);
        }
    }

    /**
     * Converts timed levels into dots, averages them per hour, and adds the result as a line
     * series with tips off.
     */
    private void createBatteryLvlInfo(Map<String, String> batteryLevels, Map<String, String> batteryState,
                                      DdtChartOther chart,
                                      int endHour) {
        if (NullUtil.isNull(batteryLevels)) {
            return;
        }
        List<DubaiBatteryDot> batteryLvl = getDubaiBatteryDots(batteryLevels, batteryState, endHour);
        DdtChartOther.ChartItem batteryLvlItem = sampleBatteryDot(batteryLvl);
        batteryLvlItem.setData("legend",
                        mContext.getString(R.string.csmp_chart_battey_level) + mContext.getString(
                                R.string.csmp_info_discharging))
                .setData("type", lowerCase(DdtChartOther.ChartType.LINE_CHART.toString()))
                .setData("tips", FALSE);
        chart.addItemDataList(batteryLvlItem);
    }

    /**
     * Walks sorted level times alongside sorted charge-state times by string comparison, so the
     * keys must sort like times. Levels before the first state get "5", a level at a state time
     * gets that state and advances the cursor, and other levels get "0". With no state data no
     * dots are produced.
     */
    @NonNull
    private List<DubaiBatteryDot> getDubaiBatteryDots(Map<String, String> batteryLevels,
                                               Map<String, String> batteryState, int endHour) {
        Iterator dotChargeStateKey = null;
        String dotChargeStateValue = null;

        boolean isStateEmpty = NullUtil.isNull(batteryState);

        String chargeStateTime = EMPTY_STRING;
        String chargeStateValue = EMPTY_STRING;

        if (!isStateEmpty) {
            Map<String, String> sortedChargeState = SortHashMap.sortMapByKey(batteryState, true);
            dotChargeStateKey = sortedChargeState.entrySet().iterator();

            if (!NullUtil.isNull(dotChargeStateKey) && dotChargeStateKey.hasNext()) {
                Map.Entry<String, String> chargeState = (Map.Entry<String, String>) dotChargeStateKey.next();
                chargeStateTime = chargeState.getKey();
                chargeStateValue = chargeState.getValue();
            }
        }
        String oldTime = chargeStateTime;

        Map<String, String> sortedLvl = SortHashMap.sortMapByKey(batteryLevels, true);
        List<DubaiBatteryDot> batteryLvl = new ArrayList<>(sortedLvl.size());
        Iterator iterator = sortedLvl.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> dot = (Map.Entry<String, String>) iterator.next();
            String lvlTime = dot.getKey();
            String minCharState = String.valueOf(DEFAULT_INT);

            if (NullUtil.isNull(batteryState)) {
                continue;
            } else {
                if (lvlTime.compareTo(oldTime) < 0) {
                    minCharState = DEFAULT_CHARGE_STATE;
                } else {
                    if (lvlTime.compareTo(oldTime) == 0 || lvlTime.compareTo(chargeStateTime) == 0) {
                        String nextTime;
                        if (dotChargeStateKey != null && dotChargeStateKey.hasNext()) {
                            Map.Entry<String, String> cStateDot = (Map.Entry<String, String>) dotChargeStateKey.next();
                            nextTime = cStateDot.getKey();
                            dotChargeStateValue = cStateDot.getValue();
                        } else {
                            nextTime = chargeStateTime;
                            dotChargeStateValue = chargeStateValue;
                        }

                        minCharState = getChargeState(chargeStateValue);
                        chargeStateValue = dotChargeStateValue;
                        oldTime = chargeStateTime;
                        chargeStateTime = nextTime;
                    } else {
                        Log.d(TAG, "lvltime > oldtime");
                    }
                }
            }

            addBatteryDot(endHour, batteryLvl, dot, lvlTime, minCharState);
        }

        return batteryLvl;
    }

    /**
     * "true" or "1" maps to "0", and every other value, including null, maps to "1".
     */
    private String getChargeState(String chargeStateValue) {
        String chargeState = String.valueOf(1);
        // charge state in dubai. Tells if battery is charging.
        if (TRUE_STR.equals(chargeStateValue)
                || STATE_CHARGE_DUBAI.equals(chargeStateValue)) {
            chargeState = String.valueOf(0);
        }
        return chargeState;
    }

    /**
     * Parses "H:mm" keys into an x position, e.g. "13:30" gives 13.5. Keys without a colon or with
     * no minutes are logged and dropped, as are hours below 0 or at or after endHour.
     */
    private void addBatteryDot(int endHour, List<DubaiBatteryDot> batteryLvl, Map.Entry<String, String> dot,
                               String lvlTime, String minCharState) {
        try {
            int colonIndex = lvlTime.indexOf(':');
            int hour = Integer.parseInt(lvlTime.substring(0, colonIndex));
            int minute = DEFAULT_INT;
            if (colonIndex <= lvlTime.length() - 1) {
                minute = Integer.parseInt(lvlTime.substring(colonIndex + 1));
            }
            if (hour < 0 || hour >= endHour) {
                return;
            }
            int index = hour - 1 + 1;
            double position = index + minute / 60.0; // calculate minute in x axis.

            batteryLvl.add(new DubaiBatteryDot(position, hour, minute, minCharState, dot.getValue()));
        } catch (IndexOutOfBoundsException exception) {
            Log.e(TAG, "createBatteryLvlInfo substring exception");
        } catch (NumberFormatException exception) {
            Log.e(TAG, "[createBatteryLvlInfo] NumberFormatException time is " + lvlTime);
        } catch (ArithmeticException exception) {
            Log.e(TAG, "createBatteryLvlInfo format exception");
        }
    }

    /**
     * get each hour average battery level
     *
     * @param batteryLvl source data
     */
    private DdtChartOther.ChartItem sampleBatteryDot(List<DubaiBatteryDot> batteryLvl) {
        DdtChartOther.ChartItem batteryLvlItem = new DdtChartOther.ChartItem();
        for (int hour = 0; hour < HOUR_24; ++hour) {
            int count = 0;
            int cpuRate = 0;
            String priChargeState = String.valueOf(DEFAULT_INT);

            for (DubaiBatteryDot dot : batteryLvl) {
                if (dot.getHour() != hour) {
                    continue;
                }
                int qty = DEFAULT_INT;
                try {
                    qty = Integer.parseInt(dot.getQuantity());
                } catch (NumberFormatException exception) {
                    qty = DEFAULT_INT;
                    Log.e(TAG, "parse quantity failed.");
                }
                cpuRate += qty;
                priChargeState = dot.getChargeState();
                count += 1;
            }

            if (cpuRate == 0 || count == 0) {
                cpuRate = 0;
            } else {
                cpuRate = cpuRate / count;
            }

            String hourStr = String.valueOf(hour + 1);
            batteryLvlItem.addItemData(hourStr, hourStr + DEFAULT_TIME_DISPLAY_PART, priChargeState,
                    String.valueOf(cpuRate));
        }
        return batteryLvlItem;
    }

    /**
     * For hours 1 up to endHour, the item state is "2" when top-app data exists for that hour,
     * else "0"; a missing drop is plotted as "0" and gets no top-app sub-chart.
     */
    private void createBatteryDropInfo(Map<String, String> batteryDrop, DdtChartOther chart,
                                       Map<String, List<Map<String, String>>> consumptionTopN, int endHour) {
        if (NullUtil.isNull(batteryDrop)) {
            return;
        }
        DdtChartOther.ChartItem batteryDropChartItem = new DdtChartOther.ChartItem();
        batteryDropChartItem.setData("legend", mContext.getString(R.string.csmp_chart_power_consume))
                .setData("type", lowerCase(DdtChart.ChartType.BAR_CHART.toString()))
                .setData("tips", TRUE_STR);
        for (int i = 1; i <= HOUR_24 && i <= endHour; ++i) {
            int time = i + 1;
            String state = "2";
            if (NullUtil.isNull(consumptionTopN) || NullUtil.isNull(consumptionTopN.get("" + (time - 1)))) {
                state = STAND_TYPE;
            }
            String qty = batteryDrop.get("" + i);
            String hour = "" + (time - 1);
            if (NullUtil.isNull(qty)) {
                batteryDropChartItem.addItemData("" + i, hour, state, STAND_TYPE);
                continue;
            } else {
                batteryDropChartItem.addItemData("" + i, hour, state, qty);
            }

            if (NullUtil.isNull(consumptionTopN)) {
                continue;
            }

            createTopApps(consumptionTopN, chart, i);
        }
        chart.addItemDataList(batteryDropChartItem);
    }

    /**
     * Lists up to the first five entries for the hour. Invalid package names are skipped,
     * numbering counts only valid ones, and entries without a "current" value use a number but add
     * no item; no sub-chart is added when none are valid.
     */
    private void createTopApps(Map<String, List<Map<String, String>>> consumptionTopN, DdtChartOther chart, int i) {
        if (NullUtil.isNull(consumptionTopN) || !consumptionTopN.containsKey("" + i)) {
            return;
        }
        List<Map<String, String>> consumptionTopNByHour = consumptionTopN.get("" + i);
        if (NullUtil.isNull(consumptionTopNByHour)) {
            return;
        }
        DdtChartOther childChild = new DdtChartOther("ItemData");
        childChild.setCommonData("" + i);
        DdtChartOther.ChartItem appItem = new DdtChartOther.ChartItem();
        int hour = consumptionTopNByHour.size();
        int appNum = DEFAULT_INT;
        for (int j = 0; j < NUM_TOP_APP_DAY && j < hour; ++j) {
            Map<String, String> appInfoMap = consumptionTopNByHour.get(j);
            if (NullUtil.isNull(appInfoMap)) {
                continue;
            }
            String appName = appInfoMap.get("appName");
            if (NullUtil.isNull(appName) || !CommonUtils.isApkNameValid(mContext, appName)) {
                continue;
            }
            appNum++;
            String value = appInfoMap.get("current");
            if (!NullUtil.isNull(value)) {
                String appTitle = CommonUtils.getProgramNameByPackageName(mContext, appName);
                if (!NullUtil.isNull(appTitle)) {
                    appItem.addItemData("" + appNum, appTitle, value + DATA_MAH);
                } else { // 没有获取到应用名称的时候，前台直接展示包名。
                    appItem.addItemData("" + appNum, appName, value + DATA_MAH);
                }
            }
        }
        if (appNum <= 0) {
            return;
        }
        appItem.setData("title", mContext.getString(R.string.temp_top, i));
        childChild.addItemDataList(appItem);
        chart.addSubChart(childChild);
    }

    /**
     * Check if bluetooth tether open will cause battery consumption.
     *
     * @param context context
     */
    public void isBtTetheringOn(Context context) {
        BluetoothAdapter adapter1 = BluetoothAdapter.getDefaultAdapter();
        if (adapter1 != null) {
            adapter1.getProfileProxy(context, mProfileServiceListener, BLUETOOTH_PAN);
        }
    }

    /**
     * Each matched setting records advice with action 3. Flag 0 checks whether Wi-Fi is enabled
     * now, other flags check how often it connects and also add a repair entry.
     */
    private void checkUserSetting() {
        if (UserSetting.isModemLogOpen()) {
            addFaultAdvice("803004005", "503004005", 3);
        }
        if (!UserSetting.isPowerSaveOpen()) {
            addFaultAdvice("803004011", "503004011", 3);
        }
        if (mDetectFlag == 0) {
            if (CommonUtils.isWifiEnable(mContext)) {
                addFaultAdvice("803004002", "503004002", 3);
            }
        } else {
            if (UserSetting.isWifiConnectOften(mContext)) {
                addFaultAdvice("803004002", "503004002", 3);
                saveResultForRemoteDetection();
            }
        }

        boolean enableAutoBacklight = SensorUtils.isSupportSensorFeature("android.hardware.sensor.light");

        // Auto-brightness advice applies only for flags 1 and 2 on devices with a light sensor
        // whose previous auto-brightness setting was off.
        if ((mDetectFlag == 1 || mDetectFlag == 2) && enableAutoBacklight
                && !DetectHelper.isPrevAutoBrightness()) {
            addFaultAdvice("803004001", "503004001", 3);
        }

        if (CommonUtils.isWifiApEnable(mContext)) {
            addFaultAdvice("803004004", "503004004", 3);
        }
    }

    /**
     * For flags 1 and 2, up to Android 8.1 (API 27) the repair key targets keeping WLAN on during
     * sleep, and on later versions the mobile-data-always-on switch.
     */
    private void saveResultForRemoteDetection() {
        if (mDetectFlag == 1 || mDetectFlag == 2) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult("consumption", "803004002",
                        "REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP", "", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult("consumption", "803004002",
                    "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH", "", 3);
            }
        }
    }

    /**
     * Locale.ENGLISH keeps the conversion independent of the device language, so "BAR_CHART"
     * always becomes "bar_chart".
     */
    private String lowerCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return EMPTY_STRING;
        }
        return str.toLowerCase(Locale.ENGLISH);
    }
}

/*
 * Gathers device and app status as display strings or numbers: free RAM and data-partition space
 * with direction marks stripped, app version and uid, a scaled temperature, a CPU usage rate from
 * two /proc/stat samples 100 ms apart, and this app's traffic summed over Wi-Fi and two SIM
 * subscriber templates. It also turns a '|'-separated hex dump into a tplcd serial number:
 * parseTpLcdSn sends arrays longer than 40 fields to parseTpOledSn, and otherwise whichSupplier
 * picks parseBoe, parseLg or parseSamsung. parseLg also reads the board SN through getIsbnOrSn.
 * Shared state is the static sTrafficstats value and the yearMap and dayMap tables, which the
 * static block fills once and parseBoe reads.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.huawei.android.net.NetworkStatsEx;
import com.huawei.android.net.NetworkStatsServiceEx;
import com.huawei.android.net.NetworkStatsSessionEx;
import com.huawei.android.net.NetworkTemplateEx;
import com.huawei.android.os.HwDeviceInfoCustEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.android.util.NoExtAPIException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Get devices information utils
 */
public class DevicesInfoUtils {
    /**
     * Index passed to getIsbnOrSn; parseLg uses it to fetch the board SN whose year and month
     * decide if an LG-coded tplcd SN is accepted.
     */
    public static final int HW_DEVICE_INFO_CUST_BOARD_ID = 0;
    /**
     * Returned by packageVersionName, formatTemperature and getCpuUsageRate when their value
     * cannot be produced.
     */
    private static final String DEFAULT_VALUE = "N/A";
    private static final String EMPTY_STRING = "";
    private static final String TAG = "DevicesInfoUtils";
    private static final String CPU = "cpu";
    /**
     * The /proc/stat aggregate line puts two spaces after the label, so removing this exact text
     * leaves fields separated by single spaces for the split in getTimeArr.
     */
    private static final String CPU_WITH_SPACE = "cpu  ";
    private static final String STR_SPACE = " ";
    /**
     * Invisible left-to-right and right-to-left marks that clearEmptyPlaceholder strips from
     * formatted sizes.
     */
    private static final String MARK_LTR = "\u200e";
    private static final String MARK_RTL = "\u200f";
    private static final String UNIT = " \u2103";
    private static final String CPU_RATE_FORMAT = "%.0f %%";
    /**
     * Position of the idle counter once the label is removed: /proc/stat lists user, nice, system,
     * idle, so index 3 is idle time.
     */
    private static final int DEFAULT_IDLE_INDEX = 3;
    private static final int DEFAULT_NUMBER_ONE_HUNDRED = 100;
    /**
     * Returned by getUidByPackageName when the package is not installed; real uids are not
     * negative.
     */
    private static final int INITIAL_UID = -1;
    /**
     * getTrafficForPackage counts a stats entry only when its process name equals this text
     * exactly.
     */
    private static final String PACKAGE_STRING = ".hwdetectrepair";
    private static final String CPU_RATEDESC_PATH = "/proc/stat";
    private static final String CHAR_SET_NAME = "UTF-8";
    private static final String DUMMY_PLACEHOLDER = "0";
    /**
     * Digit widths used with prependZero: two for most SN fields, four for the combined 16-bit
     * field in parseSamsungExtend.
     */
    private static final int PREPEND_LENGTH_TWO = 2;
    private static final int PREPEND_LENGTH_FOUR = 4;
    private static final int SAMSUNG_SN_YEAR_SHIFT = 5;
    private static final int FULL_BYTE_LENGTH = 2;
    /**
     * Second test in isSoftwareSupportGetDeviceInfo: a version number strictly above 10.01 is
     * accepted even when the system version string is lower.
     */
    private static final double GET_SN_SUPPORT_VERSION_D = 10.01;
    private static final String SUPPLIER_FLAG_SAMSUNG = "G";
    private static final String SUPPLIER_CODE_SAMSUNG = "9";
    private static final String SUPPLIER_CODE_LG = "4C";
    private static final String SUPPLIER_CODE_BOE = "42";
    /**
     * whichSupplier needs index 6 to exist before it can test for the Samsung code, so shorter
     * arrays fail at once.
     */
    private static final int TPLCD_SAMSUNG_MIN_LENGTH = 7;
    /**
     * The LG and BOE codes sit at index 10, so at least 11 fields are needed to test them.
     */
    private static final int TPLCD_LG_BOE_MIN_LENGTH = 11;
    /**
     * The first two split fields are skipped by every tplcd parser; SN data starts at index 2.
     */
    private static final int TPLCD_SN_VALID_START_IDX = 2;
    private static final int SAMSUNG_SN_VENDOR_CODE_MONTH_IDX = 6;
    private static final int SAMSUNG_SN_YEAR_DAY_IDX = 7;
    /**
     * Keeps the low five bits of the year/day byte, giving a day from 0 to 31; the bits above the
     * shift hold the year offset.
     */
    private static final int SAMSUNG_SN_DAY_MASK = 0x01F;
    private static final int SAMSUNG_SN_YEAR_BASE = 2018;
    private static final int SAMSUNG_SN_HOUR_IDX = 8;
    private static final int SAMSUNG_SN_STOP_IDX = 12;
    /**
     * Parsed bytes outside 32..126 end the readable SN text in each parser; in parseSamsung a low
     * value at index 8 switches to the numeric extended form.
     */
    private static final int READABLE_ASCII_MIN = 32;
    private static final int READABLE_ASCII_MAX = 126;
    /**
     * An LG SN with fewer readable characters than this is rejected in parseLg.
     */
    private static final int LG_SN_MIN_LENGTH = 27;
    /**
     * Board SN characters 6 and 7 hold a decimal year and character 8 holds a hex month; parseLg
     * reads them to decide acceptance.
     */
    private static final int BOARD_SN_YEAR_START_IDX = 6;
    private static final int BOARD_SN_YEAR_END_IDX = 8;
    private static final int BOARD_SN_YEAR_THRESHOLD = 19;
    private static final int BOARD_SN_MONTH_THRESHOLD = 11;
    private static final int BOE_SN_YEAR_IDX = 11;
    private static final int BOE_SN_MONTH_IDX = 12;
    private static final int BOE_SN_DAY_IDX = 13;
    private static final int DECIMAL = 10;
    private static final int OCTAL = 8;
    /**
     * formatBatterySn keeps at most this many characters.
     */
    private static final int BATTERY_SN_LENGTH = 16;
    private static final int HEXADECIMAL = 16;
    private static final int DEFAULT_HASHMAP_SIZE = 16;
    private static final int DEFAULT_NUMBER_TEN = 10;
    /**
     * the length of OLED SN hex array
     */
    public static final int OLED_SN_HEX_ARRAY_LENGTH = 40;
    /**
     * slot name of the 'main' battery
     */
    public static final String BATTERY_INFO_SLOT_MAIN = "main";
    /**
     * SN index for display
     */
    public static final int DISPLAY_INFO_IDX_SN = 0;
    /**
     * SN index for battery
     */
    public static final int BATTERY_INFO_IDX_SN = 0;
    /**
     * capacity of the tplcd SN builders
     */
    private static final int TPLCD_SN_MAX_LENGTH = 128;
    /**
     * Version parts compared against the lowercased system version by
     * PlatformUtils.isLowerVersion.
     */
    private static final int[] GET_SN_SUPPORT_VERSION = new int[] {10, 0, 0, 160};
    /**
     * Maps the character code read at BOE index 11 to a four-digit year; any code not listed gives
     * null.
     */
    private static Map<Integer, String> yearMap = new HashMap<>(DEFAULT_HASHMAP_SIZE);
    /**
     * Maps the character code read at BOE index 13 to a two-digit day from "01" to "31".
     */
    private static Map<Integer, String> dayMap = new HashMap<>(DEFAULT_HASHMAP_SIZE);
    /**
     * Process-wide traffic value kept in memory only; set by setTrafficStats and read back by
     * getTrafficStats, starting at 0.
     */
    private static long sTrafficstats = 0;

    /**
     * Returns an empty string when the platform class or method is missing at run time, so callers
     * must handle "" as well as whatever the platform returns.
     */
    public static String getIsbnOrSn(int index) {
        String isbnOrSn = "";
        try {
            isbnOrSn = HwDeviceInfoCustEx.getISBNOrSN(index);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sn error");
        }
        return isbnOrSn;
    }

    static {
        // Keys are character codes as parsed in parseBoe, which are always within the readable
        // range 32..126; only the listed codes map to a year.
        final int intInit56 = 56;
        final int intInit57 = 57;
        final int intInit48 = 48;
        final int intInit49 = 49;
        final int intInit50 = 50;
        final int intInit51 = 51;
        final int intInit52 = 52;
        final int intInit53 = 53;
        final int intInit54 = 54;
        yearMap.put(intInit56, "2018");
        yearMap.put(intInit57, "2019");
        yearMap.put(intInit48, "2020");
        yearMap.put(intInit49, "2021");
        yearMap.put(intInit50, "2022");
        yearMap.put(intInit51, "2023");
        yearMap.put(intInit52, "2024");
        yearMap.put(intInit53, "2025");
        yearMap.put(intInit54, "2026");

        final int intInit55 = 55;
        final int intInit65 = 65;
        final int intInit66 = 66;
        final int intInit67 = 67;
        final int intInit68 = 68;
        final int intInit69 = 69;
        final int intInit70 = 70;
        final int intInit71 = 71;
        final int intInit72 = 72;
        final int intInit74 = 74;
        final int intInit75 = 75;
        final int intInit76 = 76;
        final int intInit77 = 77;
        final int intInit78 = 78;
        final int intInit80 = 80;
        final int intInit81 = 81;
        final int intInit82 = 82;
        final int intInit83 = 83;
        final int intInit84 = 84;
        final int intInit85 = 85;
        final int intInit86 = 86;
        final int intInit87 = 87;
        final int intInit88 = 88;
        // The day table skips some codes in its run, so the days after "17" use keys 74 onward and
        // 79 is never mapped; a code missing from the table makes the day lookup return null.
        dayMap.put(intInit49, "01");
        dayMap.put(intInit50, "02");
        dayMap.put(intInit51, "03");
        dayMap.put(intInit52, "04");
        dayMap.put(intInit53, "05");
        dayMap.put(intInit54, "06");
        dayMap.put(intInit55, "07");
        dayMap.put(intInit56, "08");
        dayMap.put(intInit57, "09");
        dayMap.put(intInit65, "10");
        dayMap.put(intInit66, "11");
        dayMap.put(intInit67, "12");
        dayMap.put(intInit68, "13");
        dayMap.put(intInit69, "14");
        dayMap.put(intInit70, "15");
        dayMap.put(intInit71, "16");
        dayMap.put(intInit72, "17");
        dayMap.put(intInit74, "18");
        dayMap.put(intInit75, "19");
        dayMap.put(intInit76, "20");
        dayMap.put(intInit77, "21");
        dayMap.put(intInit78, "22");
        dayMap.put(intInit80, "23");
        dayMap.put(intInit81, "24");
        dayMap.put(intInit82, "25");
        dayMap.put(intInit83, "26");
        dayMap.put(intInit84, "27");
        dayMap.put(intInit85, "28");
        dayMap.put(intInit86, "29");
        dayMap.put(intInit87, "30");
        dayMap.put(intInit88, "31");
    }

    /**
     * this method gets the total traffic used by our application
     *
     * @return traffic totalTrafficStats
     */
    public static long getTrafficStats() {
        // Only logs and returns the stored value; nothing is measured here.
        Log.i(TAG, "start trafficstats:" + sTrafficstats);
        return sTrafficstats;
    }

    /**
     * this method saves the mobile traffic total
     *
     * @param totalTracfficStats traffic totalTracfficStats
     */
    public static void setTrafficStats(long totalTracfficStats) {
        Log.i(TAG, "start save trafficstats:" + totalTracfficStats);
        // Overwrites, not adds to, the stored value; the last caller wins.
        sTrafficstats = totalTracfficStats;
    }

    /**
     * construct method
     */
    private DevicesInfoUtils() {
    }

    /**
     * this method gets the currently available ram
     *
     * @param context context
     * @return availRam ram
     */
    public static String getAvailableRam(Context context) {
        // The service is cast only if it really is an ActivityManager; otherwise it stays null.
        ActivityManager activityManager =
            Utils.safeTypeConvert(context.getSystemService(Context.ACTIVITY_SERVICE), ActivityManager.class)
                .orElse(null);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            // Without a manager, outInfo keeps its default availMem of 0, so the method then
            // returns the formatted size of zero bytes instead of failing.
            activityManager.getMemoryInfo(outInfo);
        }
        // Formatter picks the unit and locale digits from the context; the marks it may add are
        // stripped before returning.
        return clearEmptyPlaceholder(Formatter.formatFileSize(context, outInfo.availMem));
    }

    /**
     * this method gets the currently available rom
     *
     * @param context context
     * @return availRom rom
     */
    public static String getAvailableRom(Context context) {
        // Measures the data partition, not external storage.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free bytes equal available blocks times block size; with 1,000 blocks of 4,096 bytes the
        // method formats 4,096,000 bytes.
        return clearEmptyPlaceholder(Formatter.formatFileSize(context, availableBlocks * blockSize));
    }

    /**
     * this method gets the version name of the software
     *
     * @param context context
     * @return versionName
     */
    public static String packageVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays "N/A" if the app's own package lookup fails.
        String versionName = DEFAULT_VALUE;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "packageVersionName occur exception.");
        }
        return versionName;
    }

    /**
     * this method gets the temperature value
     *
     * @param temperature temperature value
     * @return parseTemperature temperature string value
     */
    public static String formatTemperature(int temperature) {
        final float tempRatio = 10.0f;
        // The input is in tenths of a degree: 365 becomes 36.5.
        float parseTemperature = (float) temperature / tempRatio;
        try {
            // Locale.ROOT keeps the decimal point a dot on every device locale; 365 returns "36.5"
            // followed by the unit.
            return String.format(Locale.ROOT, "%.1f", parseTemperature) + UNIT;
        } catch (IllegalFormatConversionException e) {
            Log.i(TAG, "illegal format conversion error.");
            return DEFAULT_VALUE;
        }
    }

    /**
     * this method gets uid
     *
     * @param context context
     * @param packageName packageName
     * @return uid
     */
    public static int getUidByPackageName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info =
                packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // GET_META_DATA is requested, but only the uid from applicationInfo is used.
            return info.applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Name not found.");
            // Callers must check for -1 before using the uid.
            return INITIAL_UID;
        }
    }

    /**
     * this method gets the total mobile traffic for this application
     *
     * @param context context
     * @return totalTrafficStats
     */
    public static long getMobileTrafficStats(Context context) {
        // A null context gives zero traffic rather than an exception.
        if (context == null) {
            return 0L;
        }
        long trafficStatsForAppId = 0L;
        long trafficStatsForSimOne = 0L;
        long trafficStatsForSimTwo = 0L;
        try {
            // Wi-Fi traffic for the app is counted first; any null template just leaves its part
            // at zero.
            NetworkTemplateEx wifiNetworkTemplateEx = NetworkTemplateEx.buildTemplateWifiWildcard();
            if (wifiNetworkTemplateEx != null) {
                trafficStatsForAppId = getTrafficForPackage(wifiNetworkTemplateEx);
            }
            TelephonyManager telephonyManager = null;
            Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (service instanceof TelephonyManager) {
                telephonyManager = (TelephonyManager) service;
            }
            // Builds a mobile template for the subscriber id of SIM slot 0; a null
            // telephonyManager is passed through as is.
            NetworkTemplateEx mSimOneTemplateEx = NetworkTemplateEx.buildTemplateMobileAll(
                TelephonyManagerEx.getSubscriberId(telephonyManager, 0));
            if (mSimOneTemplateEx != null) {
                trafficStatsForSimOne = getTrafficForPackage(mSimOneTemplateEx);
            }
            NetworkTemplateEx mSimTwoTemplateEx = NetworkTemplateEx.buildTemplateMobileAll(
                TelephonyManagerEx.getSubscriberId(telephonyManager, 1));
            if (mSimTwoTemplateEx != null) {
                trafficStatsForSimTwo = getTrafficForPackage(mSimTwoTemplateEx);
            }
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException");
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError");
        }
        // traffic gathered before a failure still counts
        return trafficStatsForAppId + trafficStatsForSimOne + trafficStatsForSimTwo;
    }

    /**
     * this method gets the formet file size
     *
     * @param context context
     * @param packageName packageName
     * @return filesize
     */
    public static String formetFileSize(Context context, long packageName) {
        // Despite the parameter name, the long is a byte count; 2048 is formatted as about 2 kB in
        // the context's locale.
        String fileSize = Formatter.formatFileSize(context, packageName);
        return clearEmptyPlaceholder(fileSize);
    }

    /**
     * this method removes the ltr and rtl marks from a string
     *
     * @param str mark string
     * @return replace str
     */
    private static String clearEmptyPlaceholder(String str) {
        String result = str;
        if (!TextUtils.isEmpty(result)) {
            // Stripping happens only from Android Q upward; on older versions the string is
            // returned unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                /*handle {@code str} may contain some invisible character
                 *like "\u200e \u200f", so it shows as empty.
                */
                if (result.contains(MARK_LTR)) {
                    Log.i(TAG, "contain ltr mark");
                    // replaceAll takes a regex, but a lone mark character matches itself, so every
                    // occurrence is removed.
                    result = result.replaceAll(MARK_LTR, EMPTY_STRING);
                }
                if (result.contains(MARK_RTL)) {
                    Log.i(TAG, "contain rtl mark");
                    result = result.replaceAll(MARK_RTL, EMPTY_STRING);
                }
            }
        }
        return result;
    }

    /**
     * this method gets the used cpu rate in the software
     *
     * @return CPU usage rate
     */
    public static String getCpuUsageRate() {
        // Stays "N/A" on a parse or format error, an interrupt, or when total time did not change
        // between samples.
        String rate = DEFAULT_VALUE;
        try {
            String[] cpuinfo = null;
            long idle1 = 0L;
            long total1 = 0L;
            long total2 = 0L;
            long idle2 = 0L;
            // First sample; if it is missing or too short, total1 and idle1 stay 0.
            cpuinfo = getTimeArr();
            if (cpuinfo != null && cpuinfo.length > DEFAULT_IDLE_INDEX) {
                total1 = getTotalTime(cpuinfo);
                idle1 = Long.parseLong(cpuinfo[DEFAULT_IDLE_INDEX]);
            }
            // Waits 100 ms so the two snapshots span a measurable interval of CPU time.
            Thread.sleep(DEFAULT_NUMBER_ONE_HUNDRED);
            String[] cpuInfos = null;
            cpuInfos = getTimeArr();
            if (cpuInfos != null && cpuInfos.length > DEFAULT_IDLE_INDEX) {
                total2 = getTotalTime(cpuInfos);
                idle2 = Long.parseLong(cpuInfos[DEFAULT_IDLE_INDEX]);
            }
            // Usage equals busy time over total time: with totals 1000 then 1100 and idle 800 then
            // 860, cpuTime is 100, busy is 100 - 60 = 40, and the result is "40 %".
            long cpuTime = total2 - total1;
            if (cpuTime == 0) {
                return rate;
            }
            // Zero decimals with Locale.ROOT, so the rate is a whole number followed by " %".
            rate = String.format(Locale.ROOT, CPU_RATE_FORMAT,
                (double) (cpuTime - (idle2 - idle1)) / cpuTime * 100.0);
        } catch (NumberFormatException e) {
            Log.e(TAG, "occur number format error.");
        } catch (IllegalFormatConversionException e) {
            Log.i(TAG, "occur illegal format conversion error.");
        } catch (InterruptedException e) {
            Log.e(TAG, "occur interrupted error.");
        }
        return rate;
    }

    /**
     * this method gets the total time arrays
     *
     * @param arr timeArray
     * @return totalTimeArray
     */
    public static long getTotalTime(String[] arr) {
        long totalTimeArray = 0L;
        try {
            if (arr != null) {
                for (String value : arr) {
                    // Sums every field, idle included, so the total covers all CPU states counted
                    // in the line.
                    totalTimeArray += Long.parseLong(value);
                }
            }
        } catch (NumberFormatException e) {
            // A field that is not a number stops the loop, and the sum so far is returned, not 0.
            Log.e(TAG, "occur number format error.");
        }
        return totalTimeArray;
    }

    /**
     * this method gets the time arrays
     *
     * @return timeArray
     */
    public static String[] getTimeArr() {
        String line;
        String[] str = null;
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream(CPU_RATEDESC_PATH);
            inputStreamReader = new InputStreamReader(fileInputStream, CHAR_SET_NAME);
            bufferedReader = new BufferedReader(inputStreamReader);
            line = bufferedReader.readLine();
            // Only the first line of /proc/stat is read; it is used only when it starts with "cpu"
            // in any case, otherwise the method returns null.
            if (line != null && line.toLowerCase(Locale.ENGLISH).startsWith(CPU)) {
                // For "cpu  10 20 30 40" this leaves "10 20 30 40", which splits into four fields
                // with idle at index 3.
                line = line.replace(CPU_WITH_SPACE, EMPTY_STRING);
                str = line.split(STR_SPACE);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "occur file not found exception.");
        } catch (IOException e) {
            Log.e(TAG, "IO exception");
        } finally {
            // Each stream is closed on its own, so one close failure is logged and does not skip
            // the others.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "occur fileInputStream io exception.");
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "occur inputStreamReader io exception.");
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "occur bufferedReader io exception.");
                }
            }
        }
        return str;
    }

    /**
     * define some enum factory code
     */
    private enum FactoryCode {
        /**
         * boe code
         */
        FACTORY_BOE,
        /**
         * lg code
         */
        FACTORY_LG,
        /**
         * samsung code
         */
        FACTORY_SAMSUNG,
        /**
         * default decode fail code
         */
        DECODE_FAIL
    }

    /**
     * which supplier tplcd SN belongs to
     *
     * @param data source data
     * @return factory code
     */
    private static FactoryCode whichSupplier(String[] data) {
        // Fewer than 7 fields cannot hold the Samsung code at index 6.
        if (TPLCD_SAMSUNG_MIN_LENGTH > data.length) {
            return FactoryCode.DECODE_FAIL;
        }
        String sensor = data[SAMSUNG_SN_VENDOR_CODE_MONTH_IDX];
        // The Samsung case is chosen when index 6 is two characters after trimming and begins with
        // "9"; this test runs before the LG and BOE ones.
        if (sensor.trim().length() == PREPEND_LENGTH_TWO && sensor.startsWith(SUPPLIER_CODE_SAMSUNG)) {
            return FactoryCode.FACTORY_SAMSUNG;
        }
        // Arrays of 7 to 10 fields that are not Samsung fail here.
        if (TPLCD_LG_BOE_MIN_LENGTH > data.length) {
            return FactoryCode.DECODE_FAIL;
        }
        // Index 10 holds the LG or BOE code; the LG test ignores letter case, while "42" has no
        // letters so the BOE test needs none.
        if (SUPPLIER_CODE_LG.equals(data[TPLCD_LG_BOE_MIN_LENGTH - 1].toUpperCase(Locale.ROOT))) {
            return FactoryCode.FACTORY_LG;
        } else if (SUPPLIER_CODE_BOE.equals(data[TPLCD_LG_BOE_MIN_LENGTH - 1])) {
            return FactoryCode.FACTORY_BOE;
        }
        return FactoryCode.DECODE_FAIL;
    }

    /**
     * get the length of the char needed,prepend 0 if not enough
     *
     * @param data  source data
     * @param length data length
     * @return prepend after data
     */
    private static String prependZero(String data, int length)  {
        // Pads on the left to the given width: ("5", 2) gives "05"; input already at or over the
        // width comes back unchanged.
        StringBuilder prependZeroBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        int currentLength = data.length();
        // When data is longer than length, the loop bound is negative and no zeros are added.
        for (int index = 0; index < length - currentLength; ++index) {
            prependZeroBuilder.append(DUMMY_PLACEHOLDER);
        }
        return prependZeroBuilder.append(data).toString();
    }

    /**
     * Builds the numeric extended Samsung SN: the prefix, then indexes 8 to 10 as two-digit
     * decimal numbers and indexes 11 and 12 together as one four-digit number. The array must hold
     * at least 13 fields. A NumberFormatException from a non-hex field goes to the caller,
     * parseSamsung, which catches it.
     */
    private static String parseSamsungExtend(String[] rawData, String prefixData)
            throws NumberFormatException {
        StringBuilder extendBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        extendBuilder.append(prefixData);

        // Stops before index 12 because index 12 is read together with index 11 inside the loop.
        for (int index = SAMSUNG_SN_HOUR_IDX; index < SAMSUNG_SN_STOP_IDX; ++index) {
            int midVal = Integer.parseInt(rawData[index].trim(), HEXADECIMAL);
            // At index 11 the value becomes a 16-bit number: high byte from index 11, low byte
            // from index 12; "01" and "02" give 258, written as "0258".
            if (index == SAMSUNG_SN_HOUR_IDX + 3) {
                // Numbers above 9999 are not cut down, so this part can be longer than four
                // digits.
                midVal = (midVal << 8) + Integer.parseInt(rawData[SAMSUNG_SN_HOUR_IDX + 4].trim(), HEXADECIMAL);
                extendBuilder.append(prependZero(String.valueOf(midVal), PREPEND_LENGTH_FOUR));
            } else {
                extendBuilder.append(prependZero(String.valueOf(midVal), PREPEND_LENGTH_TWO));
            }
        }
        return extendBuilder.toString();
    }

    /**
     * parse Samsung SN
     *
     * @param data source data
     * @return parsed data
     */
    private static Optional<String> parseSamsung(String[] data) {
        StringBuilder snBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        // Indexes 2 to 5 are copied as their trimmed hex text, not decoded, each padded to two
        // characters.
        for (int index = TPLCD_SN_VALID_START_IDX; index < data.length; ++index) {
            if (index < SAMSUNG_SN_VENDOR_CODE_MONTH_IDX) {
                snBuilder.append(prependZero(data[index].trim(), PREPEND_LENGTH_TWO));
            } else {
                try {
                    if (index == SAMSUNG_SN_VENDOR_CODE_MONTH_IDX) {
                        snBuilder.append(SUPPLIER_FLAG_SAMSUNG);
                        // Writes "G", then the hex digits after the first character as a decimal
                        // number: "9A" gives "G10".
                        snBuilder.append(prependZero(String.valueOf(
                            Integer.parseInt(data[index].trim().substring(1), HEXADECIMAL)), PREPEND_LENGTH_TWO));
                        continue ;
                    }
                    if (index == SAMSUNG_SN_YEAR_DAY_IDX) {
                        // One hex byte holds both year and day: "45" is 69, 69 >> 5 = 2 gives year
                        // 2020, and 69 & 31 = 5 gives day "05".
                        int date = Integer.parseInt(data[index].trim(), HEXADECIMAL);
                        snBuilder.append((date >> SAMSUNG_SN_YEAR_SHIFT) + SAMSUNG_SN_YEAR_BASE);
                        snBuilder.append(prependZero(String.valueOf(date & SAMSUNG_SN_DAY_MASK), PREPEND_LENGTH_TWO));
                        continue ;
                    }
                    int ascii = Integer.parseInt(data[index].trim(), HEXADECIMAL);
                    // A value below 32 at index 8 means the rest is numeric, so the extended
                    // parser builds the whole result from the current prefix.
                    if (index == SAMSUNG_SN_HOUR_IDX && ascii < READABLE_ASCII_MIN) {
                        return  Optional.ofNullable(parseSamsungExtend(data, snBuilder.toString()));
                    }
                    // Past index 8, the first byte outside the readable range ends the SN; what is
                    // built so far is returned.
                    if (ascii > READABLE_ASCII_MAX || ascii < READABLE_ASCII_MIN) {
                        break;
                    }
                    snBuilder.append((char) ascii);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "parse Samsung tplcd sn failed, " + data[index].trim());
                    return Optional.empty();
                }
            }
        }
        // A NumberFormatException at index 6 or later returns empty instead of a partial SN.
        return Optional.ofNullable(snBuilder.toString());
    }

    /**
     * parse LG SN
     *
     * @param data source data
     * @return parsed data
     */
    private static Optional<String> parseLg(String[] data) {
        StringBuilder snBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        for (int index = TPLCD_SN_VALID_START_IDX; index < data.length; ++index) {
            try {
                // Every field from index 2 is read as one hex byte and appended as a character
                // until a non-readable byte appears.
                int ascii = Integer.parseInt(data[index].trim(), HEXADECIMAL);
                if (ascii > READABLE_ASCII_MAX || ascii < READABLE_ASCII_MIN) {
                    break;
                }
                snBuilder.append((char) ascii);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse LG tplcd sn failed, " + data[index].trim());
                return Optional.empty();
            }
        }
        // Fewer than 27 readable characters returns empty even though all bytes parsed.
        if (snBuilder.length() < LG_SN_MIN_LENGTH) {
            Log.e(TAG, "there are not enough numbers in the file because of the driver program.");
            return Optional.empty();
        }

        //get board sn for comparing with tplcd year
        boolean legalSn = false;
        // The board SN decides whether an LG tplcd SN is accepted.
        String boardSn = getIsbnOrSn(HW_DEVICE_INFO_CUST_BOARD_ID);
        if (NullUtil.isNull(boardSn)) {
            Log.e(TAG, "board sn is null, unable to parse lg tplcd module sn");
            return Optional.empty();
        } else {
            try {
                // Characters 6 and 7 are read as a decimal year and character 8 as a hex month
                // digit.
                Integer tmpYear = Integer.parseInt(boardSn.substring(
                    BOARD_SN_YEAR_START_IDX, BOARD_SN_YEAR_END_IDX));
                Integer tmpMonth = Integer.parseInt(boardSn.substring(
                    BOARD_SN_YEAR_END_IDX, BOARD_SN_YEAR_END_IDX + 1), HEXADECIMAL);
                // Accepted when the year is past 19, or the year is at most 19 and the month is 11
                // or more: year 19 with month "B" (11) passes, with "A" (10) fails.
                if (tmpYear > BOARD_SN_YEAR_THRESHOLD || tmpMonth >= BOARD_SN_MONTH_THRESHOLD) {
                    legalSn = true;
                }
            } catch (IndexOutOfBoundsException | NumberFormatException exception) {
                Log.e(TAG, "parse board sn failed");
            }
            if (!legalSn) {
                Log.e(TAG, "the serial number of TPLCD module is not collected accurately in the factory.");
                return Optional.empty();
            }
        }
        return Optional.ofNullable(snBuilder.toString());
    }

    /**
     * parse BOE SN
     *
     * @param data source data
     * @return parsed data
     */
    private static Optional<String> parseBoe(String[] data) {
        StringBuilder snBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        String year = "";
        String month = "";
        for (int index = TPLCD_SN_VALID_START_IDX; index < data.length; ++index) {
            try {
                // Each field is one hex byte; the first non-readable one ends the SN, keeping what
                // was built.
                int ascii = Integer.parseInt(data[index].trim(), HEXADECIMAL);
                if (ascii > READABLE_ASCII_MAX || ascii < READABLE_ASCII_MIN) {
                    break;
                }
                switch (index) {
                    case BOE_SN_YEAR_IDX:
                        // The year text is only stored here; nothing is appended until the day
                        // field arrives.
                        year = yearMap.get(ascii);
                        break;
                    case BOE_SN_MONTH_IDX:
                        // The month field is one hex digit shown as a character; digit C becomes
                        // 12, and 5 becomes "05".
                        month = prependZero(String.valueOf(
                            Integer.parseInt(String.valueOf((char) ascii), HEXADECIMAL)), PREPEND_LENGTH_TWO);
                        break;
                    case BOE_SN_DAY_IDX:
                        // At index 13 the date is written as month, year, day, so data that ends
                        // before index 13 drops the stored month and year.
                        snBuilder.append(month);
                        snBuilder.append(year);
                        snBuilder.append(dayMap.get(ascii));
                        break;
                    default:
                        snBuilder.append((char) ascii);
                        break;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse BOE tplcd sn failed, " + data[index].trim());
                return Optional.empty();
            }
        }
        return Optional.ofNullable(snBuilder.toString());
    }

    private static String parseTpOledSn(String[] data) {
        // A null array is treated as empty, so null or two fields or fewer give an empty string.
        int len = (data == null) ? 0 : data.length;
        if (len <= TPLCD_SN_VALID_START_IDX) {
            return EMPTY_STRING;
        }
        StringBuilder snBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        for (int index = TPLCD_SN_VALID_START_IDX; index < len; ++index) {
            String str = data[index];
            // An empty field, a non-hex field or a non-readable byte each stops the loop; the
            // characters already collected are kept.
            if (TextUtils.isEmpty(str)) {
                break;
            }
            int ascii;
            try {
                ascii = Integer.parseInt(str.trim(), HEXADECIMAL);
            } catch (NumberFormatException e) {
                Log.w(TAG, "nfe in parse sn");
                break;
            }
            // Only readable bytes 32..126 are appended as characters.
            if (ascii > READABLE_ASCII_MAX || ascii < READABLE_ASCII_MIN) {
                Log.i(TAG, "parse interrupt cause by " + ascii + " in " + index);
                break;
            }
            snBuilder.append((char) ascii);
        }
        return snBuilder.toString();
    }

    /**
     * parse TFTLCD SN
     *
     * @param snData source data
     * @return parsed data
     */
    public static Optional<String> parseTpLcdSn(String snData) {
        // A null input, or whatever NullUtil treats as null, gives empty before any split.
        if (NullUtil.isNull(snData)) {
            return Optional.empty();
        }
        // The dump is a list of hex byte fields separated by '|'; the first two fields are skipped
        // by every parser.
        String[] data = snData.split("\\|");
        // data longer than an OLED SN hex array is parsed as OLED SN and returned directly
        if (data.length > OLED_SN_HEX_ARRAY_LENGTH) {
            return Optional.ofNullable(parseTpOledSn(data));
        }
        // Arrays of 40 fields or fewer go through vendor detection; DECODE_FAIL ends in
        // Optional.empty().
        FactoryCode factory = whichSupplier(data);
        Log.d(TAG, "it's " + factory);
        switch (factory) {
            case FACTORY_BOE:
                return parseBoe(data);
            case FACTORY_LG:
                return parseLg(data);
            case FACTORY_SAMSUNG:
                return parseSamsung(data);
            default:
                return Optional.empty();
        }
    }

    /**
     * is software support to obtain device information
     *
     * @return support or not
     */
    public static boolean isSoftwareSupportGetDeviceInfo() {
        String systemVersion = DeviceInfo.getSystemVersionToLowerCase();
        return !PlatformUtils.isLowerVersion(systemVersion, GET_SN_SUPPORT_VERSION)
            || ((CommonUtils.getEmuiVersion() - GET_SN_SUPPORT_VERSION_D) > 0);
    }

    private static long getTrafficForPackage(NetworkTemplateEx wifiNetworkTemplateEx) {
        long totalBytesTransfer = 0L;
        NetworkStatsEx networkStats = null;
        NetworkStatsSessionEx networkStatsSessionEx = null;
        NetworkStatsEx.Entry entry = null;
        try {
            // Any missing service, session or stats summary returns 0; platform API errors are
            // logged and also leave 0.
            NetworkStatsServiceEx networkStatsService = NetworkStatsServiceEx.getNetworkStatsService();
            if (networkStatsService == null) {
                return 0L;
            }
            networkStatsSessionEx = networkStatsService.openSession();
            if (networkStatsSessionEx == null) {
                return 0L;
            }
            // The summary covers the interval from time 0 to now for the given template.
            networkStats = networkStatsSessionEx.getSummaryForAllPid(
                wifiNetworkTemplateEx, 0L, System.currentTimeMillis());
            if (networkStats == null || networkStats.size() < 1) {
                return 0L;
            }
            int statsSize = networkStats.size();
            for (int i = 0; i < statsSize; i++) {
                // The previous entry is passed back in to each getValues call.
                entry = networkStats.getValues(i, entry);
                // Only entries whose process name exactly matches PACKAGE_STRING count.
                if (entry != null && PACKAGE_STRING.equals(entry.getProc())) {
                    // The sum is assigned, not added, so if several entries match, the last one's
                    // received plus sent bytes is returned.
                    totalBytesTransfer = entry.getRxBytes() + entry.getTxBytes();
                }

            }
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException");
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError");
        } finally {
            // The session is closed in finally, on every path once it was opened, and a close
            // failure is only logged.
            if (networkStatsSessionEx != null) {
                try {
                    networkStatsSessionEx.close();
                } catch (Exception | NoSuchMethodError e) {
                    Log.e(TAG, "close session error");
                }
            }
        }
        return totalBytesTransfer;
    }

    /**
     * cut battery sn for length
     *
     * @param sn battery string
     * @return battery sn exact length
     */
    public static String formatBatterySn(String sn) {
        // Null, empty or strings of 16 characters or fewer are returned as they are.
        if (TextUtils.isEmpty(sn) || sn.length() <= BATTERY_SN_LENGTH) {
            return sn;
        }
        // Longer strings keep their first 16 characters: a 20-character SN loses its last four.
        return sn.substring(0, BATTERY_SN_LENGTH);
    }
}

/*
 * Static helpers that gather device figures for display. A serial number comes from a vendor
 * device-info API, memory and storage sizes are formatted through Formatter with the characters in
 * MARK_LTR and MARK_RTL removed, and app size comes from StorageStatsManager. Traffic sums Wi-Fi
 * and two SIM subscriptions by scanning network-stats entries for one process name. CPU load
 * compares two reads of /proc/stat taken 100 ms apart. The only shared state is the static traffic
 * value, which callers store with setTrafficStats and read back with getTrafficStats.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.huawei.android.net.NetworkStatsEx;
import com.huawei.android.net.NetworkStatsServiceEx;
import com.huawei.android.net.NetworkStatsSessionEx;
import com.huawei.android.net.NetworkTemplateEx;
import com.huawei.android.os.HwDeviceInfoCustEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.android.util.NoExtAPIException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.IllegalFormatConversionException;
import java.util.Locale;

/**
 * Utility class for obtaining device information
 */
public class DevicesInfoUtils {
    /**
     * get sn index constant
     */
    public static final int DISPLAY_INFO_IDX_SN = 0;

    /**
     * get sn index constant
     */
    public static final int HW_DEVICE_INFO_CUST_BOARD_ID = 0;

    /**
     * battery sn array index
     */
    public static final int BATTERY_INFO_IDX_SN = 0;

    /**
     * main battery slot
     */
    public static final String BATTERY_INFO_SLOT_MAIN = "main";

    private static final String MARK_LTR = "\u200e";

    private static final String MARK_RTL = "\u200f";

    private static final double GET_SN_SUPPORT_VERSION_D = 10.01;

    private static final int[] GET_SN_SUPPORT_VERSION = {10, 0, 0, 160};

    /**
     * Number of leading characters formatBatterySn keeps.
     */
    private static final int BATTERY_SN_LENGTH = 16;

    /**
     * Position of the idle counter in the array from getTimeArr, once the leading "cpu" label has
     * been removed from the line.
     */
    private static final int DEFAULT_IDLE_INDEX = 3;

    /**
     * Largest power-of-two multiplier roundStorageSize tries before it moves up to the next factor
     * of THOUSAND.
     */
    private static final int HALF_THOUSAND = 512;

    private static final int DEFAULT_NUMBER_TEN = 10;

    private static final int DEFAULT_NUMBER_ONE_HUNDRED = 100;

    private static final int THOUSAND = 1000;

    private static final int INITIAL_UID = -1;

    private static final int INVALID_VALUE = -1;

    private static final String CPU = "cpu";

    private static final String CHAR_SET_NAME = "UTF-8";

    private static final String CPU_WITH_SPACE = "cpu  ";

    private static final String STR_SPACE = " ";

    private static final String UNIT = " ℃";

    private static final String CPU_RATE_FORMAT = "%.0f %%";

    private static final String CPU_RATEDESC_PATH = "/proc/stat";

    private static final String DEFAULT_VALUE = "N/A";

    private static final String EMPTY_STRING = "";

    private static final String PACKAGE_STRING = ".hwdetectrepair";

    private static final String TAG = "DevicesInfoUtils";

    /**
     * Static traffic value that persists across calls for the life of the process; it is only
     * written by setTrafficStats.
     */
    private static long sTrafficstats = 0;

    private DevicesInfoUtils() {
    }

    /**
     * Get the SN number
     *
     * @param index index of the serial number to obtain
     * @return SN string, empty if it can't be obtained
     */
    public static String getIsbnOrSn(int index) {
        // Stays empty when the vendor class or method is missing at runtime; the catch handles
        // those linkage errors.
        String result = "";
        try {
            result = HwDeviceInfoCustEx.getISBNOrSN(index);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get sn error");
        }
        return result;
    }

    /**
     * get Traffic Stats
     *
     * @return sTrafficstats
     */
    public static long getTrafficStats() {
        Log.i(TAG, "start trafficstats:" + sTrafficstats);
        return sTrafficstats;
    }

    /**
     * set Traffic Stats
     *
     * @param mTrafficstats mTrafficstats
     */
    public static void setTrafficStats(long mTrafficstats) {
        Log.i(TAG, "start save trafficstats:" + mTrafficstats);
        sTrafficstats = mTrafficstats;
    }

    /**
     * get Available Ram
     *
     * @param context Context
     * @return Avaiable Ram value
     */
    public static String getAvailableRam(Context context) {
        // A null from safeTypeConvert leaves memInfo unfilled, and that unfilled value is what
        // gets formatted below.
        ActivityManager activityManager = Utils
                .safeTypeConvert(context.getSystemService(Context.ACTIVITY_SERVICE), ActivityManager.class)
                .orElse(null);
        MemoryInfo memInfo = new MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memInfo);
        }
        return clearEmptyPlaceholder(Formatter.formatFileSize(context, memInfo.availMem));
    }

    /**
     * get Available Rom
     *
     * @param context Context
     * @return available rom value
     */
    public static String getAvailableRom(Context context) {
        return clearEmptyPlaceholder(Formatter.formatFileSize(context, getAvailableBytes()));
    }

    /**
     * get available bytes
     *
     * @return available bytes
     */
    public static long getAvailableBytes() {
        File dataDir = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDir.getPath());
        return statFs.getAvailableBytes();
    }

    /**
     * get total bytes
     *
     * @return total bytes
     */
    public static long getTotalBytes() {
        File dataDir = Environment.getDataDirectory();
        File systemDir = Environment.getRootDirectory();
        // Adds the total space of the data and system partitions, then rounds the sum up to a
        // nominal size so the result looks like an advertised capacity.
        final long totalSpare = dataDir.getTotalSpace() + systemDir.getTotalSpace();
        return roundStorageSize(totalSpare);
    }

    /**
     * Rounds up to the smallest value of the form 2^k (k from 0 to 9) times 1000^n that is at
     * least mSize. Example with mSize 3000: the value doubles to 512 and fails the test, jumps to
     * 1000, then 2000, then stops at 4000. Any mSize of 1 or less returns 1.
     */
    private static long roundStorageSize(long mSize) {
        long val = 1;
        long pow = 1;
        while ((val * pow) < mSize) {
            val <<= 1;
            // Past 512 the multiplier resets to 1 and the scale steps up by 1000, so no step of
            // the loop is skipped.
            if (val > HALF_THOUSAND) {
                val = 1;
                pow *= THOUSAND;
            }
        }
        return val * pow;
    }

    /**
     * get package size
     *
     * @param context     the package context
     * @param packageName package name
     * @return package size
     */
    public static long getAppSize(Context context, String packageName) {
        // Every failure path returns INVALID_VALUE (-1): null context, empty name, API level below
        // O, missing service, unknown package or I/O error.
        if (context == null) {
            return INVALID_VALUE;
        }
        if (TextUtils.isEmpty(packageName)) {
            return INVALID_VALUE;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return INVALID_VALUE;
        }
        Object storageStatsManagerObj = context.getSystemService(Context.STORAGE_STATS_SERVICE);
        if (storageStatsManagerObj instanceof StorageStatsManager) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) storageStatsManagerObj;
            long packageSize;
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                StorageStats storageStats = storageStatsManager
                        .queryStatsForPackage(applicationInfo.storageUuid, packageName,
                                UserHandle.getUserHandleForUid(applicationInfo.uid));
                // The reported size is the sum of cache, data and code bytes.
                packageSize = storageStats.getCacheBytes() + storageStats.getDataBytes() + storageStats.getAppBytes();
            } catch (PackageManager.NameNotFoundException | IOException exception) {
                Log.e(TAG, "An exception occurred while fetching app size");
                return INVALID_VALUE;
            }
            return packageSize;
        }
        return INVALID_VALUE;
    }

    /**
     * get version name of the package
     *
     * @param context package context
     * @return version name
     */
    public static String packageVersionName(Context context) {
        String versionName;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo appInfo;
        try {
            appInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = appInfo.versionName;
        } catch (PackageManager.NameNotFoundException excep) {
            Log.i(TAG, "packageVersionName occur exception.");
            // When the app's own package can't be found, the result falls back to "N/A".
            versionName = DEFAULT_VALUE;
        }
        return versionName;
    }

    /**
     * object temperature convert into display temperature.
     *
     * @param temperature displayed temperature
     * @return temperature
     */
    public static String formatTemperature(int temperature) {
        // The input is in tenths of a degree. Example: 356 becomes 35.6, which formats as "35.6
        // ℃". Locale.ROOT keeps the decimal separator a dot.
        float value = temperature * 1.0f / DEFAULT_NUMBER_TEN;
        String getTemperature;
        try {
            getTemperature = String.format(Locale.ROOT, "%.1f", value) + UNIT;
        } catch (IllegalFormatConversionException exception) {
            Log.i(TAG, "illegal format conversion error.");
            getTemperature = DEFAULT_VALUE;
        }
        return getTemperature;
    }

    /**
     * get the uid by the package name
     *
     * @param context     context
     * @param packageName the package name
     * @return uid
     */
    public static int getUidByPackageName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Stays -1 when the package is not installed.
        int uid = INITIAL_UID;
        try {
            uid = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Name not found.");
        }
        return uid;
    }

    /**
     * Traffic used by this app over WLAN and both SIM cards
     *
     * @param context Network traffic obtained by the context
     * @return long
     */
    public static long getMobileTrafficStats(Context context) {
        long wifiTrafficStats = 0;
        long mobileTrafficStats = 0;
        long mobileTrafficStats2 = 0;
        // Each counter starts at 0, so a vendor API error part-way through still returns the sum
        // of whatever sources were read before it.
        if (context == null) {
            return 0;
        }
        try {
            //open wlan count flow
            NetworkTemplateEx wifiNetworkTemplat = NetworkTemplateEx.buildTemplateWifiWildcard();
            if (wifiNetworkTemplat != null) {
                wifiTrafficStats = getTrafficForPackage(wifiNetworkTemplat);
            }
            // If the service isn't a TelephonyManager, null is passed on to getSubscriberId for
            // both SIM slots.
            Object telephonyObj = context.getSystemService(Context.TELEPHONY_SERVICE);
            TelephonyManager telephonyManager = null;
            if (telephonyObj instanceof TelephonyManager) {
                telephonyManager = (TelephonyManager) telephonyObj;
            }
            //open mobile count flow
            NetworkTemplateEx mobileNetworkTemplate = NetworkTemplateEx.buildTemplateMobileAll(
                    TelephonyManagerEx.getSubscriberId(telephonyManager, 0));
            if (mobileNetworkTemplate != null) {
                mobileTrafficStats = getTrafficForPackage(mobileNetworkTemplate);
            }
            //second SIM card
            NetworkTemplateEx mobileNetworkTemplate2 = NetworkTemplateEx.buildTemplateMobileAll(
                    TelephonyManagerEx.getSubscriberId(telephonyManager, 1));
            if (mobileNetworkTemplate2 != null) {
                mobileTrafficStats2 = getTrafficForPackage(mobileNetworkTemplate2);
            }
        } catch (NoExtAPIException exception) {
            Log.e(TAG, "NoExtAPIException");
        } catch (NoSuchMethodError exception) {
            Log.e(TAG, "NoSuchMethodError");
        }
        return wifiTrafficStats + mobileTrafficStats + mobileTrafficStats2;
    }

    /**
     * Asks for a summary of all processes from time 0 up to now and returns received plus sent
     * bytes for the entry whose process name equals PACKAGE_STRING. Returns 0 when the service,
     * session or stats are unavailable or empty.
     */
    private static long getTrafficForPackage(NetworkTemplateEx mobileTemplate) {
        long packageTrafficStats = 0;
        NetworkStatsSessionEx sessionEx = null;
        try {
            long currentTime = System.currentTimeMillis();
            NetworkStatsServiceEx service = NetworkStatsServiceEx.getNetworkStatsService();
            if (service == null) {
                return 0;
            }
            sessionEx = service.openSession();
            if (sessionEx == null) {
                return 0;
            }
            NetworkStatsEx networkStatsEx = sessionEx.getSummaryForAllPid(mobileTemplate, 0, currentTime);
            if (networkStatsEx == null) {
                return 0;
            }
            if (networkStatsEx.size() < 1) {
                return 0;
            }
            NetworkStatsEx.Entry entry = null;
            int size = networkStatsEx.size();
            for (int i = 0; i < size; i++) {
                // The previous entry is passed back as a buffer for reuse.
                entry = networkStatsEx.getValues(i, entry);
                if (entry != null && PACKAGE_STRING.equals(entry.getProc())) {
                    // This assigns rather than adds, so if several entries match, the last one
                    // scanned decides the result.
                    packageTrafficStats = entry.getRxBytes() + entry.getTxBytes();
                }
            }
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException");
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError");
        } finally {
            // The session is closed on every path, including the early returns above. A failure
            // while closing is only logged.
            if (sessionEx != null) {
                try {
                    sessionEx.close();
                } catch (Exception | NoSuchMethodError e) {
                    Log.e(TAG, "close session error");
                }
            }
        }
        return packageTrafficStats;
    }

    /**
     * traffic formatter
     *
     * @param context context
     * @param bytes   traffic byte count
     * @return format file size string
     */
    public static String formetFileSize(Context context, long bytes) {
        return clearEmptyPlaceholder(Formatter.formatFileSize(context, bytes));
    }

    private static String clearEmptyPlaceholder(String input) {
        String afterCleared = input;
        // Only strips on API level Q and above, and only for non-empty input; otherwise the string
        // is returned unchanged.
        if (!TextUtils.isEmpty(input) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (afterCleared.contains(MARK_LTR)) {
                Log.i(TAG, "contain ltr mark");
                afterCleared = afterCleared.replaceAll(MARK_LTR, EMPTY_STRING);
            }
            if (afterCleared.contains(MARK_RTL)) {
                Log.i(TAG, "contain rtl mark");
                afterCleared = afterCleared.replaceAll(MARK_RTL, EMPTY_STRING);
            }
        }
        return afterCleared;
    }

    /**
     * get Cpu Usage Rate
     *
     * @return cpu occupation rate
     */
    public static String getCpuUsageRate() {
        String rateDesc = DEFAULT_VALUE;
        try {
            // A failed or short read leaves that sample's totals at 0. If only the first read
            // fails, the rate below becomes a ratio since boot rather than over the 100 ms window.
            String[] timeArrBefore = getTimeArr();
            long totalCpuTimeBefore = 0;
            long totalCpuIdleTimeBefore = 0;
            if (timeArrBefore != null && timeArrBefore.length > DEFAULT_IDLE_INDEX) {
                totalCpuTimeBefore = getTotalTime(timeArrBefore);
                totalCpuIdleTimeBefore = Long.parseLong(timeArrBefore[DEFAULT_IDLE_INDEX]);
            }
            //Wait 100ms after grab
            Thread.sleep(DEFAULT_NUMBER_ONE_HUNDRED);
            String[] timeArrAfter = getTimeArr();
            long totalCpuTimeAfter = 0;
            long totalCpuIdleTimeAfter = 0;
            if (timeArrAfter != null && timeArrAfter.length > DEFAULT_IDLE_INDEX) {
                totalCpuTimeAfter = getTotalTime(timeArrAfter);
                totalCpuIdleTimeAfter = Long.parseLong(timeArrAfter[DEFAULT_IDLE_INDEX]);
            }
            long cpuTime = totalCpuTimeAfter - totalCpuTimeBefore;
            // A zero delta (for example, both reads failed) leaves the result as "N/A" rather than
            // dividing by zero.
            if (cpuTime != 0) {
                // The rate is busy time over total time. Example: total goes from 1000 to 1200 and
                // idle from 600 to 650, so (200 - 50) / 200 * 100 formats as "75 %".
                rateDesc = String.format(Locale.ROOT, CPU_RATE_FORMAT,
                        (double) (cpuTime - (totalCpuIdleTimeAfter - totalCpuIdleTimeBefore)) / cpuTime * 100.0);
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "occur number format error.");
        } catch (IllegalFormatConversionException exception) {
            Log.i(TAG, "occur illegal format conversion error.");
        } catch (InterruptedException exception) {
            Log.e(TAG, "occur interrupted error.");
        }
        return rateDesc;
    }

    /**
     * Sum of all cpu time values
     *
     * @param timeArr cpu time values
     * @return total cpu time
     */
    public static long getTotalTime(String[] timeArr) {
        long totalTime = 0;
        // The catch sits outside the loop, so a field that doesn't parse (such as an empty string
        // left by repeated spaces) ends the sum with only the values added before it.
        try {
            if (timeArr != null) {
                for (String time : timeArr) {
                    totalTime += Long.parseLong(time);
                }
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "occur number format error.");
        }
        return totalTime;
    }

    /**
     * Reads the cpu time values from the first line of /proc/stat
     *
     * @return cpu time values, or null if they can't be read
     */
    public static String[] getTimeArr() {
        String[] ret = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        try {
            fis = new FileInputStream(CPU_RATEDESC_PATH);
            isr = new InputStreamReader(fis, CHAR_SET_NAME);
            bufferedReader = new BufferedReader(isr);
            String line = bufferedReader.readLine();
            // Reads only the first line of the file, the aggregate line. The label test ignores
            // case.
            if (line != null && line.toLowerCase(Locale.ENGLISH).startsWith(CPU)) {
                // Removes the label together with its two following spaces, so that splitting on
                // single spaces yields numeric fields starting at the user time.
                String result = line.replace(CPU_WITH_SPACE, "");
                ret = result.split(STR_SPACE);
            }
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "occur file not found exception.");
        } catch (IOException exception) {
            Log.e(TAG, "IO exception");
        } finally {
            // Each stream is closed in its own try so that one failed close doesn't skip the
            // others.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException exception) {
                    Log.e(TAG, "occur fileInputStream io exception.");
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException exception) {
                    Log.e(TAG, "occur inputStreamReader io exception.");
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException exception) {
                    Log.e(TAG, "occur bufferedReader io exception.");
                }
            }
        }
        return ret;
    }

    /**
     * @return whether software supports get device info.
     */
    public static boolean isSoftwareSupportGetDeviceInfo() {
        // Always returns true; there is no runtime check.
        return true;
    }

    /**
     * format battery sn
     *
     * @param sn battery sn
     * @return foramt sn
     */
    public static String formatBatterySn(String sn) {
        String batterySn = sn;
        // Null, empty and short values are returned as given. Longer values keep their first 16
        // characters.
        if (!TextUtils.isEmpty(sn) && sn.length() > BATTERY_SN_LENGTH) {
            batterySn = sn.substring(0, BATTERY_SN_LENGTH);
        }
        return batterySn;
    }
}

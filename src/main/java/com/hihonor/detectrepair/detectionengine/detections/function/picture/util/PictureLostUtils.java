package com.hihonor.detectrepair.detectionengine.detections.function.picture.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.nio.ByteOrder;

/**
 * Util class of lost picture
 *
 */
public class PictureLostUtils {

    private static final String TAG = "PictureLostUtils";

    private static final int YEAR_END_INDEX = 2;

    private static final int MONTH_START_INDEX = 2;

    private static final int MONTH_END_INDEX = 3;

    private static final int MONTH_OCTOBER = 10;

    private static final int DAY_START_INDEX = 3;

    private static final int DAY_END_INDEX = 5;

    private static final int DATA_START_INDEX = 5;

    private static final int DATA_END_INDEX = 10;

    private static final int BYTE_NUMS_IN_INT_TYPE = 4;

    private static final int BYTE_NUMS_IN_INT_LONG = 8;

    private static final int SHIFT_NUM = 3;

    private static final int INT_OXFF = 0xFF;

    private static final int LIST_INIT_SIZE = 16;

    private static final int MAX_MONTH = 12;

    private static final int MAX_DAY = 31;

    private static final int MIN_MONTH_DAY = 1;

    private static final int PARSE_INT_RADIX = 16;

    private static final int START_YEAR = 2000;

    private static final String COLON_STR = ":";

    private static final String MONTH_0 = "0";

    private PictureLostUtils() {
    }

    /**
     * cut processName at its first colon
     *
     * @param processName processName whose colon to be matched
     * @return processName prefix which is before the colon.
     */
    public static String compriseProcessName(String processName) {
        int colonIndex = processName.indexOf(COLON_STR);
        return colonIndex >= 0 ? processName.substring(0, colonIndex) : processName;
    }

    /**
     * get factory date
     *
     * @return date as an integer
     */
    public static int getFactoryDateToInt() {
        int date = 0;
        String sn = CommonUtils.getPropSn();
        // Needs at least 16 characters, and reads the date from characters 5 to 9: two digits for
        // the year, one hex digit for the month, two digits for the day.
        if (NullUtil.isNull(sn) || sn.length() < 16) {
            return date;
        }
        String dateStr = sn.substring(DATA_START_INDEX, DATA_END_INDEX);
        Log.d(TAG, "[getFactoryDateToInt] date = " + dateStr);
        int year;
        int month;
        int day;
        try {
            year = Integer.parseInt(dateStr.substring(0, YEAR_END_INDEX));
            month = Integer
                    .parseInt(dateStr.substring(MONTH_START_INDEX, MONTH_END_INDEX), PARSE_INT_RADIX);
            if (month < MIN_MONTH_DAY || month > MAX_MONTH) {
                return date;
            }
            day = Integer.parseInt(dateStr.substring(DAY_START_INDEX, DAY_END_INDEX));
            if (day < MIN_MONTH_DAY || day > MAX_DAY) {
                return date;
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return date;
        }
        year = year + START_YEAR;
        String y = String.valueOf(year);
        // Month and day are zero-padded. For example year 19, month C, day 05 gives "2019" + "12" +
        // "05" = 20191205, so these ints sort by date.
        String m = month < MONTH_OCTOBER ? MONTH_0 + String.valueOf(month) : String.valueOf(month);
        String d = day < MONTH_OCTOBER ? MONTH_0 + String.valueOf(day) : String.valueOf(day);
        String tmp = y + m + d;
        try {
            date = Integer.valueOf(tmp);
        } catch (NumberFormatException e) {
            Log.e(TAG, "[getFactoryDateToInt] NumberFormatException =");
        }
        return date;
    }

    /**
     * bytes transform to long
     *
     * @param bytes bytes to be transformed
     * @param off index of the bytes
     * @return long is calculated by one byte array
     */
    static long byteArrayToLong(byte[] bytes, int off) {
        // Arrays longer than 8 bytes are rejected, but the loop still reads 8 bytes from off;
        // callers pass exactly 8 bytes with off 0.
        if (NullUtil.isNull(bytes) || bytes.length > BYTE_NUMS_IN_INT_LONG) {
            Log.e(TAG, "byteArrayToLong: the array is null or the array length greater than eight");
            return 0;
        }
        boolean isLSD = ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN);
        long value = 0;
        int m;
        int reference;
        for (int i = 0; i < BYTE_NUMS_IN_INT_LONG; i++) {
            reference = 7;
            // The byte order follows the device, not the file. In little-endian mode byte i goes
            // to bits 8*i, so {1,0,0,0,0,0,0,0} gives 1.
            m = (isLSD ? i : reference - i) << SHIFT_NUM;
            // The mask stops sign extension, so byte 0xFF adds 255 rather than -1.
            value |= ((long) INT_OXFF << m) & ((long) bytes[off + i] << m);
        }
        return value;

    }

    /**
     * bytes transform to int
     *
     * @param bytes bytes to transformed
     * @param off index of bytes
     * @return int is calculated by one byte array
     */
    static int byteArrayToInt(byte[] bytes, int off) {
        if (NullUtil.isNull(bytes) || bytes.length > BYTE_NUMS_IN_INT_TYPE) {
            Log.e(TAG, "byteArrayToInt: the array is null or the array length greater than four");
            return 0;
        }
        boolean isLSD = ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN);
        int value = 0;
        int m;
        int reference;
        for (int i = 0; i < BYTE_NUMS_IN_INT_TYPE; i++) {
            reference = 3;
            m = (isLSD ? i : reference - i) << SHIFT_NUM;
            // With i = 3 in little-endian mode, a sign-extended byte is masked to bits 24 to 31,
            // so the result can be negative.
            value |= (INT_OXFF << m) & (bytes[off + i] << m);
        }
        return value;
    }

    /**
     * Obtain the app name
     *
     * @param context context used to query the package manager
     * @param packageName package of the app
     * @return app label, or an empty string if the package is not found
     */
    public static String getAppNameByPkg(Context context, String packageName) {
        String apkName = "";
        final PackageManager pm = context.getPackageManager();
        try {
            // Returns an empty string when the package is not installed.
            apkName = pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, " getAppTitleByPkg Exception");
        }
        return apkName;
    }

    /**
     * Check whether the app is a system app
     *
     * @param context context used to query the package manager
     * @param packageName package of the app
     * @return true if the app has the system flag
     */
    public static boolean isSystemApp(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            // Returns false for an unknown package.
            return (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, " PackageManager.NameNotFoundException");
            return false;
        }
    }

}

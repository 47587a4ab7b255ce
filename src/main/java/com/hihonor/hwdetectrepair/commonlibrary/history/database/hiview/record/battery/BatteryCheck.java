/*
 * Reads three battery health values from the kernel power_supply files (design full charge,
 * current full charge, cycle count) and judges whether usable capacity has fallen below 80 percent
 * of a reduced design value. Each reader tries the lowercase "battery" directory first and falls
 * back to the capitalized "Battery" one. checkBatteryFcc first requires all three files in one
 * directory, then reads them, shrinks the design value with modifyFullDesign and validates the
 * result. It returns -1 when data is missing or invalid, 0 when capacity is normal and 1 when it
 * is low.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

public class BatteryCheck {
    private static final String TAG = "BatteryCheck";

    /**
     * Returned by readValue for empty file content and by checkBatteryFcc when the files are
     * absent or a value fails validation.
     */
    private static final int ILLEGAL_FILE_VALUE = -1;
    private static final long ILLEGAL_FILE_LONG_VALUE = -1;
    private static final long DEFAULT_LONG_VALUE = 0;
    private static final int BATTERY_CUT_THRESHOLD_5000000 = 5000000;
    private static final int BATTERY_CUT_THRESHOLD_1000000 = 1000000;
    private static final int BATTERY_CUT_THRESHOLD_5000 = 5000;
    private static final int BATTERY_CUT_150000 = 150000;
    private static final int BATTERY_CUT_200000 = 200000;
    private static final int BATTERY_CUT_150 = 150;
    private static final int BATTERY_CUT_200 = 200;
    private static final int BATTERY_LOSS_THRESHOLD = 80;
    private static final int PERCENT_ONE_HUNDRED = 100;
    private static final int PERCENT_ZERO = 0;

    private BatteryCheck() {
    }

    /**
     * True only when all three files sit together in the same directory; a mix such as cycle_count
     * in one directory and the charge files in the other returns false.
     */
    private static boolean isHealthCheckFileExist() {
        if (Utils.isFileExists("/sys/class/power_supply/Battery/cycle_count")
            && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full_design")
            && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full")) {
            return true;
        } else if (Utils.isFileExists("/sys/class/power_supply/battery/cycle_count")
            && Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")
            && Utils.isFileExists("/sys/class/power_supply/battery/charge_full")) {
            return true;
        } else {
            Log.e(TAG, "this version have no health check files");
            return false;
        }
    }

    /**
     * When the lowercase file is absent it reads the capitalized path without checking that it
     * exists.
     */
    public static int chargeFullDesign() {
        if (Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")) {
            return readValue("/sys/class/power_supply/battery/charge_full_design");
        } else {
            return readValue("/sys/class/power_supply/Battery/charge_full_design");
        }
    }

    public static int chargeFull() {
        if (Utils.isFileExists("/sys/class/power_supply/battery/charge_full")) {
            return readValue("/sys/class/power_supply/battery/charge_full");
        } else {
            return readValue("/sys/class/power_supply/Battery/charge_full");
        }
    }

    public static int overChargeCount() {
        if (Utils.isFileExists("/sys/class/power_supply/battery/cycle_count")) {
            return readValue("/sys/class/power_supply/battery/cycle_count");
        } else {
            return readValue("/sys/class/power_supply/Battery/cycle_count");
        }
    }

    /**
     * An empty trimmed text gives -1 and non-numeric text gives 0, so callers see different
     * results for blank and unparsable content.
     */
    private static int readValue(String path) {
        int healthderDataInt;
        String healthderData = Utils.readFileByChars(path);
        healthderData = healthderData.trim();
        Log.i(TAG, "the readValue=" + healthderData);
        if (!TextUtils.isEmpty(healthderData)) {
            try {
                healthderDataInt = Integer.parseInt(healthderData);
            } catch (NumberFormatException e) {
                healthderDataInt = 0;
                Log.e(TAG, "parse int failed,the value = " + healthderData);
            }
        } else {
            healthderDataInt = ILLEGAL_FILE_VALUE;
        }
        return healthderDataInt;
    }

    public static int checkBatteryFcc() {
        int result = ILLEGAL_FILE_VALUE;
        if (!isHealthCheckFileExist()) {
            return result;
        }
        int chargeFullDesign = chargeFullDesign();
        int chargeFull = chargeFull();
        int cycleCount = overChargeCount();


        // The design value is reduced before validation, so a reading of 4000000 becomes 3850000
        // and the percentage is taken against that.
        chargeFullDesign = modifyFullDesign(chargeFullDesign);

        // A -1 from any empty file, or a design value that the reduction left at zero or below,
        // yields -1; a parse failure reads as 0 and passes for chargeFull and cycleCount.
        if (chargeFull < 0 || chargeFullDesign <= 0 || cycleCount < 0) {
            return result;
        }
        // 0：容量正常，1：容量低于阈值
        result = 0;

        // Integer division truncates: chargeFull 3000000 against a reduced design of 3850000 gives
        // 300000000 / 3850000 = 77, below 80, so the result is 1.
        int batCap = (chargeFullDesign != 0) ? (chargeFull * PERCENT_ONE_HUNDRED / chargeFullDesign)
            : PERCENT_ZERO;
        if (batCap < BATTERY_LOSS_THRESHOLD) {
            result = 1;
        }
        return result;
    }

    /**
     * Rejects both the -1 marker and 0, so only other values count as real readings.
     */
    public static boolean isValidBatteryValue(long batteryValue) {
        return (batteryValue != ILLEGAL_FILE_LONG_VALUE) && (batteryValue != DEFAULT_LONG_VALUE);
    }

    /**
     * 根据不同的design值进行减缩
     *
     * @param chargeFullDesign 设计容量真实值
     */
    public static int modifyFullDesign(int chargeFullDesign) {
        // Subtracts a tier-dependent amount: above 5000000 minus 200000, above 1000000 up to
        // 5000000 minus 150000, above 5000 up to 1000000 minus 200, otherwise minus 150. For
        // example, 4500 becomes 4350, and any value of 150 or less ends at zero or below.
        if (chargeFullDesign > BATTERY_CUT_THRESHOLD_5000000) {
            chargeFullDesign -= BATTERY_CUT_200000;
        } else if (chargeFullDesign > BATTERY_CUT_THRESHOLD_1000000
            && chargeFullDesign <= BATTERY_CUT_THRESHOLD_5000000) {
            chargeFullDesign -= BATTERY_CUT_150000;
        } else if (chargeFullDesign > BATTERY_CUT_THRESHOLD_5000
            && chargeFullDesign <= BATTERY_CUT_THRESHOLD_1000000) {
            chargeFullDesign -= BATTERY_CUT_200;
        } else if (chargeFullDesign <= BATTERY_CUT_THRESHOLD_5000) {
            chargeFullDesign -= BATTERY_CUT_150;
        }
        return chargeFullDesign;
    }
}

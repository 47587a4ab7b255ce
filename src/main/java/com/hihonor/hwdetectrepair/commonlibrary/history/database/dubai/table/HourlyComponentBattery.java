/*
 * Holds one row of the hourly battery table, read from a cursor: screen-on and screen-off
 * discharge durations, levels and gas-gauge values, and charge durations for both screen states.
 * The constructor reads the cursor's current row and clamps the two discharge levels at zero.
 * getInstance wraps the result in an Optional that is empty only for a null cursor. Unlike the
 * per-app table class, every column here is read through getColumnIndex and getInt directly, with
 * no fallback helper.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.Optional;

/**
 * 小时硬件电池分类方式统计
 *
 */
public class HourlyComponentBattery {
    /**
     * 每小时組件电池统计ｔａｂｌｅ表名
     */
    public static final String TABLE_NAME = "hourly_component_battery";

    // column name
    private static final String COLUMN_DISCHARGE_SCREEN_ON_GAS_GAUGE = "discharge_screen_on_gas_gauge";

    private static final String COLUMN_DISCHARGE_SCREEN_OFF_GAS_GAUGE = "discharge_screen_off_gas_gauge";

    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    private static final String COLUMN_DISCHARGE_SCREEN_ON_DURATION = "discharge_screen_on_duration";

    private static final String COLUMN_DISCHARGE_SCREEN_ON_LEVEL = "discharge_screen_on_level";

    private static final String COLUMN_DISCHARGE_SCREEN_OFF_DURATION = "discharge_screen_off_duration";

    private static final String COLUMN_DISCHARGE_SCREEN_OFF_LEVEL = "discharge_screen_off_level";

    private static final String COLUMN_CHARGE_SCREEN_ON_DURATION = "charge_screen_on_duration";

    private static final String COLUMN_CHARGE_SCREEN_OFF_DURATION = "charge_screen_off_duration";

    private static final String TAG = "HourlyComponentBattery";

    /**
     * Stays empty, and every counter stays 0, for a null cursor. After an exception, only the
     * fields not yet read keep these defaults.
     */
    private String mFormattedTimestamp = "";

    private int mDischargeScreenOnDuration = 0;

    private int mDischargeScreenOnLevel = 0;

    private int mDischargeScreenOffDuration = 0;

    private int mDischargeScreenOffLevel = 0;

    private int mChargeScreenOnDuration = 0;

    private int mChargeScreenOffDuration = 0;

    private int mDischargeScreenOnGasGauege = 0;

    private int mDischargeScreenOffGasGauege = 0;

    public HourlyComponentBattery(@NonNull Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            String formattedTimestamp = cursor.getString(cursor.getColumnIndex
                    (COLUMN_FORMATTED_TIMESTAMP));
//            [24:00:00,00:00:00]格式兼容
            if (formattedTimestamp != null && formattedTimestamp.contains("00:00:0")) {
                // Timestamps containing "00:00:0" are rewritten by DateUtil.zeroTo24 under the
                // same pattern the column uses. A null value is stored as null.
                formattedTimestamp =
                        DateUtil.zeroTo24(formattedTimestamp, "yyyy-MM-dd HH:mm:ss");
            }
            mFormattedTimestamp = formattedTimestamp;
            mDischargeScreenOnDuration = cursor.getInt(cursor
                    .getColumnIndex(COLUMN_DISCHARGE_SCREEN_ON_DURATION));
            // A negative stored level becomes 0, so -4 gives 0 while 12 stays 12. Durations and
            // gas-gauge values are not clamped.
            mDischargeScreenOnLevel = Math.max(cursor
                    .getInt(cursor.getColumnIndex(COLUMN_DISCHARGE_SCREEN_ON_LEVEL)), 0);

            mDischargeScreenOffDuration = cursor.getInt(cursor.
                    getColumnIndex(COLUMN_DISCHARGE_SCREEN_OFF_DURATION));

            mDischargeScreenOffLevel = Math.max(cursor.getInt(cursor
                    .getColumnIndex(COLUMN_DISCHARGE_SCREEN_OFF_LEVEL)), 0);

            mChargeScreenOnDuration = cursor.getInt(cursor
                    .getColumnIndex(COLUMN_CHARGE_SCREEN_ON_DURATION));

            mChargeScreenOffDuration = cursor.getInt(cursor
                    .getColumnIndex(COLUMN_CHARGE_SCREEN_OFF_DURATION));
            mDischargeScreenOnGasGauege = cursor.getInt(cursor
                    .getColumnIndex(COLUMN_DISCHARGE_SCREEN_ON_GAS_GAUGE));
            mDischargeScreenOffGasGauege = cursor.getInt(cursor
                    .getColumnIndex(COLUMN_DISCHARGE_SCREEN_OFF_GAS_GAUGE));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "[HourlyComponentBattery] Exception happened");
        }
    }

    /**
     * Returns empty only for a null cursor. Otherwise the constructed object is always present.
     */
    public static Optional<HourlyComponentBattery> getInstance(@NonNull Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(new HourlyComponentBattery(cursor));
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    public int getDischargeScreenOnDuration() {
        return mDischargeScreenOnDuration;
    }

    public int getDischargeScreenOnLevel() {
        return mDischargeScreenOnLevel;
    }

    public int getDischargeScreenOffDuration() {
        return mDischargeScreenOffDuration;
    }

    public int getDischargeScreenOffLevel() {
        return mDischargeScreenOffLevel;
    }

    public int getChargeScreenOnDuration() {
        return mChargeScreenOnDuration;
    }

    public int getChargeScreenOffDuration() {
        return mChargeScreenOffDuration;
    }

    public int getDischargeScreenOnGasGauege() {
        return mDischargeScreenOnGasGauege;
    }

    public int getDischargeScreenOffGasGauege() {
        return mDischargeScreenOffGasGauege;
    }
}

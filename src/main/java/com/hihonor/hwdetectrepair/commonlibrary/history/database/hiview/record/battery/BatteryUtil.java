/*
 * Shares the JSON key names for battery events and offers two helpers for the record pipeline.
 * switchDateToNumber checks a CHINT text against the "yyyy-MM-dd HH:mm:ss" pattern and returns
 * only its date part. The result is used as a chart label. cleanRepeatData removes records whose
 * CHINT repeats later in the list, keeping only the last of each group.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class BatteryUtil {
    public static final String FIELD_BAT_CAP = "BATCAP";
    public static final String FIELD_CAP_FCC = "CAPFCC";
    public static final String FIELD_CHCYC = "CHCYC";
    public static final String FIELD_CHINT = "CHINT";
    private static final String TAG = "BatteryUtil";
    private static final String DATE_FORMAT_TYPE = "yyyy-MM-dd HH:mm:ss";
    private static final int STRING_END_INDEX_TEN = 10;
    private static final String UNDERLINES_STR = "_";
    private static final String EMPTY_STR = "";
    private static final int INIT_LIST_SIZE = 30;

    private BatteryUtil() {

    }

    /**
     * DateFormat.parse(String) only needs the text to start with a parsable date, so trailing
     * characters after the time still count as a match.
     */
    private static boolean isDateFormat(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_TYPE, Locale.CHINA);
        try {
            format.parse(strDate);
            return true;
        } catch (ParseException e) {
            Log.e(TAG, "[isDateFormat] strDate is not SimpleDateFormat ");
            return false;
        }
    }

    public static Optional<String> switchDateToNumber(String strDate) {
        if (strDate == null) {
            Log.w(TAG, "switchDateToNumber input is null");
            return Optional.empty();
        }
        if (!isDateFormat(strDate)) {
            return Optional.empty();
        }
        // Guards the substring below so a parsed but short string cannot throw.
        if (strDate.length() < STRING_END_INDEX_TEN) {
            return Optional.empty();
        }
        // Keeps the first ten characters, the yyyy-MM-dd part, and removes underscores only, so
        // hyphens stay in the result.
        return Optional.ofNullable(strDate.substring(0, STRING_END_INDEX_TEN).replace(UNDERLINES_STR, EMPTY_STR));
    }

    /**
     * 清理chint重复的数据，保留最后一条
     */
    public static void cleanRepeatData(@NonNull List<BatteryEventRecord> batteryDataList) {
        if (batteryDataList == null) {
            return;
        }
        // Each record is marked if any later record has an equal CHINT, so the last record in each
        // group survives. TextUtils.equals treats two null CHINTs as equal, so those are
        // deduplicated too. BatteryEventRecord does not override equals, so removeAll removes
        // exactly the marked objects by identity.
        List<BatteryEventRecord> removeList = new ArrayList<>(INIT_LIST_SIZE);
        int size = batteryDataList.size();
        for (int i = 0; i < size; i++) {
            BatteryEventRecord event = batteryDataList.get(i);
            for (int k = i + 1; k < size; k++) {
                BatteryEventRecord nextEvent = batteryDataList.get(k);
                if (TextUtils.equals(event.getChint(), nextEvent.getChint())) {
                    removeList.add(event);
                    break;
                }
            }
        }
        batteryDataList.removeAll(removeList);
    }
}

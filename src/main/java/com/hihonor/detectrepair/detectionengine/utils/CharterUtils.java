/*
 * Builds the x-axis tick labels for the charging line chart. Hours 1 to 24 are valid. Five of them
 * map to a localized period-of-day string, and 24 is displayed as 0.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 充电折线图工具类
 *
 */
public class CharterUtils {

    private static final String EMPTY_STRING = "";
    private static final int DEFAULT_SIZE = 8;
    private static final int MID_NIGHT1 = 1;
    private static final int MORNING = 6;
    private static final int NOON = 12;
    private static final int NIGHT = 18;
    private static final int MID_NIGHT2 = 24;
    /**
     * Keys are hours on the chart axis; values are string resource ids for the period name shown
     * under that hour.
     */
    private static final Map<Integer, Integer> TIMES = new HashMap<Integer, Integer>(DEFAULT_SIZE) {
        {
            put(MID_NIGHT1, R.string.midnight1);
            put(MORNING, R.string.morning);
            put(NOON, R.string.noon);
            put(NIGHT, R.string.night);
            put(MID_NIGHT2, R.string.midnight2);
        }
    };

    private CharterUtils() {
    }

    /**
     * 获取横坐标刻度
     *
     * @param hour 小时
     * @param context context
     * @return 横坐标刻度
     */
    public static String getHourLabel(int hour, Context context) {

        // Hours outside 1..24, or a null context, give an empty label.
        if (NullUtil.isNull(context) || hour > MID_NIGHT2 || hour < MID_NIGHT1) {
            return EMPTY_STRING;
        }
        if (NullUtil.isNull(TIMES) || !TIMES.containsKey(hour)) {
            // A valid hour without a period name is shown as the bare number, so 7 gives "7".
            return EMPTY_STRING + hour;
        }
        int resId = TIMES.get(hour);
        // 24点表示为0点
        int showTime = hour == MID_NIGHT2 ? 0 : hour;
        // The label has two lines. Hour 24 gives "0", a line break, then the midnight2 string;
        // hour 12 gives "12", a line break, then the noon string.
        return showTime + System.lineSeparator() + context.getString(resId);
    }
}

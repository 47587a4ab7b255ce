package com.hihonor.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * Some basic functions of ChrDatabase
 * <p>
 */
public class ChrUtil {
    public static final String INVALID_DATE = "0";

    private static final String YEAR_FORMAT = "yyyy/";

    private ChrUtil() {
    }

    /**
     * format from yyyyMMdd to MM/dd
     *
     * @param date Date in yyyyMMdd format.
     * @return MM/dd format.
     */
    public static String format(String date) {
        // Example: "20240305" becomes "2024/03/05", and dropping the first five characters gives
        // "03/05".
        String md = DateUtil.formatDate(date, "yyyyMMdd", "yyyy/MM/dd");
        // If the input does not parse, the original string is returned unchanged.
        if (!NullUtil.isNull(md) && md.length() >= 5) {
            return md.substring(5);
        }
        return date;
    }

    /**
     * get startTimeStamp for query
     *
     * @param chrDb     chr database
     * @param queryDate SQL of query Date
     * @param days      amount of day
     * @param format    time format
     */
    public static String getStartTimeStamp(@NonNull DbUtil chrDb,
            String queryDate, int days, String format) {
        if (chrDb == null) {
            return INVALID_DATE;
        }
        // The query's first column in the first row is taken as the newest timestamp.
        String endDate = chrDb.getString(queryDate, null);
        String startDateM = DateUtil.getDaysAgoStart(days, "yyyyMMddHHmmss");
        if (NullUtil.isNull(endDate)) {
            return INVALID_DATE;
        }
        // The start date is counted back from the newest stored row, not from now.
        String startDate = DateUtil.getDateBefore(days, endDate, format);
        if ("yyyyMMddHH".equals(format)) {
            startDate = DateUtil.formatDate(startDate, "yyyyMMddHH",
                    "yyyyMMddHHmmss");
        }
        if (NullUtil.isNull(startDate)) {
            startDate = startDateM;
        }
        // The result is clamped so it is never later than the start of the day "days" ago, which
        // keeps the window at least that wide.
        if (DateUtil.isAfter(startDate, startDateM, "yyyyMMddHHmmss")) {
            startDate = startDateM;
        }
        // Returns INVALID_DATE ("0") when no date could be derived, and "0" compares below every
        // timestamp.
        if (NullUtil.isNull(startDate)) {
            return INVALID_DATE;
        } else {
            return startDate;
        }
    }
}

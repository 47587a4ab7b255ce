package com.hihonor.hwdetectrepair.commonlibrary.utils;

public final class DateUtil {
    public enum TimeType { LATEST_TIME_TYPE, DAILY_TIME_TYPE, DURATION_TIME_TYPE, TIME_30S }
}

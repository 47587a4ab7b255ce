package com.hihonor.hwdetectrepair.commonbase.utils;

public final class DateUtil {
}

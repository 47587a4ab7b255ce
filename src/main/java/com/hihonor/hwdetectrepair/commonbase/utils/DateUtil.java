/*
 * Exposes the commonlibrary date helpers under a second package; the private constructor prevents
 * instances.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

/**
 * The commonbase name of the date helpers: the members are those of the commonlibrary DateUtil.
 */
public final class DateUtil extends com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil {
    private DateUtil() {
    }
}

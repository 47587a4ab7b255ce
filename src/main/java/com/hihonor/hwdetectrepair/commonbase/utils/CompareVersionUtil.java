/*
 * Compares dotted numeric version strings part by part and offers a shortcut that checks the
 * current EMUI version against a target. compareVersion compares the parts both strings share;
 * compareByArray then decides from the leftover parts of the longer string.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

/**
 * 比较版本工具类
 *
 */
public class CompareVersionUtil {
    public static final String TARGETVERSION = "8.1.0";

    public static final String TARGETVERSION_8_0 = "8.0.0";

    public static final String TARGET_HIGH_VERSION = "9.0.0";

    public static final String TARGET_9_1_VERSION = "9.1.0";

    public static final String TARGET_10_0_VERSION = "10.0.0";
    private static final int LOWER_VERSION = -1;
    private static final int HIGHER_VERSION = 1;
    private static final int EQUAL_VERSION = 0;

    private CompareVersionUtil() {
    }

    /**
     * 判断版本是否低于目标版本
     *
     * @param targetVersion 目标版本
     * @return boolean 是不是低版本，true是，false不是
     */
    public static boolean isLowerVersion(String targetVersion) {
        // The EMUI version is turned into text with String.valueOf; an unparsable result also
        // counts as lower, because compareVersion returns -1 for it.
        String currentEmuiVersion = String.valueOf(CommonUtils.getEmuiVersion());
        return compareVersion(currentEmuiVersion, targetVersion) == LOWER_VERSION;
    }

    /**
     * 进行版本号比较
     *
     * @param versionA 版本A
     * @param versionB 版本B
     * @return int 比较结果 1表示A高于B，-1表示A低于B或无法解析，0表示相同
     */
    public static int compareVersion(String versionA, String versionB) {
        // Identical strings short-circuit to equal; versionA must not be null.
        if (versionA.equals(versionB)) {
            return EQUAL_VERSION;
        }
        String[] version1Array = versionA.split("\\.");
        String[] version2Array = versionB.split("\\.");
        int index = 0;

        int minLen = version1Array.length;
        if (version1Array.length > version2Array.length) {
            minLen = version2Array.length;
        }
        int diff = 0;
        try {
            // Stops at the first differing part, and only the sign of that difference matters:
            // "10.0.0" against "9.1.0" gives 10 - 9 = 1 at index 0, so the result is 1.
            while (index < minLen
                && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0) {
                index++;
            }

            // diff is still 0 when every shared part matched, so the leftover parts decide.
            if (diff == 0) {
                diff = compareByArray(index, version1Array, version2Array);
            } else {
                diff = diff > 0 ? HIGHER_VERSION : LOWER_VERSION;
            }
        } catch (NumberFormatException numberFormatException) {
            // Also catches parse failures inside compareByArray, so any non-numeric part makes the
            // result -1.
            return LOWER_VERSION;
        }
        return diff;
    }

    /**
     * 通过遍历版本做版本比较
     *
     * @param index         下标
     * @param version1Array 版本号1
     * @param version2Array 版本号2
     * @return int 比较结果 1表示版本1高，-1表示版本2高，0表示相同
     */
    private static int compareByArray(int index, String[] version1Array, String[] version2Array) {
        // Leftover parts that are all zero do not count: "9.1" against "9.1.0" is equal, while
        // "8.1" against "8.1.2" reaches the second loop and gives -1.
        for (int i = index; i < version1Array.length; i++) {
            if (Integer.parseInt(version1Array[i]) > 0) {
                return HIGHER_VERSION;
            }
        }
        for (int i = index; i < version2Array.length; i++) {
            if (Integer.parseInt(version2Array[i]) > 0) {
                return LOWER_VERSION;
            }
        }
        return EQUAL_VERSION;
    }
}

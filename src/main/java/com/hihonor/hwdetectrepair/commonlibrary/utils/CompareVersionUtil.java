/*
 * Compares dotted numeric version strings part by part and returns -1, 0 or 1, while the public
 * constants give target versions to compare against. Parts past the shorter string's length count
 * only when non-zero, so "9.1" and "9.1.0" are equal. Any part that fails to parse as an integer
 * gives -1, whichever side it is on.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

/**
 * CompareVersionUtil
 *
 */
public class CompareVersionUtil {
    /**
     * lower version return
     */
    private static final int LOWER_VERSION = -1;

    /**
     * same version return
     */
    private static final int EQUAL_VERSION = 0;

    /**
     * higher version
     */
    private static final int HIGHER_VERSION = 1;

    /**
     * default target version
     */
    public static final String TARGET_VERSION = "8.1.0";
    public static final String TARGET_VERSION_8_0 = "8.0.0";

    /**
     * target Emui Version
     */
    public static final String TARGET_HIGH_VERSION = "9.0.0";

    /**
     * targe Emui 9.1
     */
    public static final String TARGET_9_1_VERSION = "9.1.0";

    /**
     * target Emui 9.1.1
     */
    public static final String TARGET_9_1_1_VERSION = "9.1.1";

    /**
     * target Emui 10.0
     */
    public static final String TARGET_10_0_VERSION = "10.0.0";

    /**
     * constructor
     */
    private CompareVersionUtil() {
    }

    /**
     * compare two dotted version strings
     *
     * @param version String Current version
     * @param targetVersion String Target version
     * @return int Comparison results
     */
    public static int compareVersion(String version, String targetVersion) {
        // version must be non-null or this throws NullPointerException; identical strings return 0
        // without being parsed, even when they are not numeric.
        if (version.equals(targetVersion)) {
            return EQUAL_VERSION;
        }
        String[] versionParts = version.split("\\.");
        String[] targetParts = targetVersion.split("\\.");
        // Only the parts both strings have are compared pairwise; the rest are handed to
        // compareByArray.
        int length = versionParts.length > targetParts.length ? targetParts.length :
                versionParts.length;
        int diff = 0;
        int used = 0;

        try {
            for (; used < length; used++) {
                diff = Integer.parseInt(versionParts[used]) -
                        Integer.parseInt(targetParts[used]);
                if (diff != 0) {
                    break;
                }
            }
            // A diff of zero means every shared part matched. Example: "10.0.0" against "9.1.0"
            // gives 10 - 9 = 1 on the first part and returns 1.
            if (diff == 0) {
                return compareByArray(used, versionParts, targetParts);
            } else {
                return diff > 0 ? HIGHER_VERSION : LOWER_VERSION;
            }
        } catch (NumberFormatException exception) {
            // Also catches parse failures in compareByArray, since it is called inside this try.
            return LOWER_VERSION;
        }
    }

    private static int compareByArray(int used, String[] versionParts, String[] targetParts) {
        // At most one of these loops has parts left to scan. Example: "9.1.1" against "9.1"
        // reaches index 2 with value 1 and returns 1, while "9.1.0" against "9.1" falls through
        // both loops to 0.
        for (int i = used; i < versionParts.length; i++) {
            if (Integer.parseInt(versionParts[i]) > 0) {
                return HIGHER_VERSION;
            }
        }
        for (int i = used; i < targetParts.length; i++) {
            if (Integer.parseInt(targetParts[i]) > 0) {
                return LOWER_VERSION;
            }
        }
        return EQUAL_VERSION;
    }
}

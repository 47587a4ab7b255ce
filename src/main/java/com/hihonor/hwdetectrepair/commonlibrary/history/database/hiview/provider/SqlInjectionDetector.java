package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rejects input that contains any of a fixed set of punctuation characters; it is a character
 * blacklist, not a SQL parser.
 */
public class SqlInjectionDetector {
    /**
     * Inside the brackets, the pipe characters are literal too, so "|" also counts as suspicious,
     * along with "-" and "," and the rest.
     */
    private static final String PATTERN_STRING = "[-|;|,|/|\\(|\\)|\\[|\\]|}|{|%|@|*|!|']";

    private static final String TAG = "SqlInjectionDetector";
    private SqlInjectionDetector() {
    }

    /**
     * Check input sql parameter
     * <p>
     * returns true: str don't contains PATTERN_STRING returns false: str contains PATTERN_STRING
     *
     * @param str parameter to check
     * @return true is safe
     */
    public static boolean isSafeParameter(String str) {
        // Null counts as acceptable, since a missing selection adds no SQL.
        return (str == null || !isSuspectedSqlInjection(str));
    }

    /**
     * Check input sql parameter
     * <p>
     * returns true: str don't contains PATTERN_STRING returns false: str contains PATTERN_STRING
     *
     * @param str1 strings to check
     * @param str2 string to check
     * @return true is safe
     */
    public static boolean isSafeParameter(@NonNull String[] str1, String str2) {
        // A null array or null elements are skipped, even with the NonNull annotation, so a null
        // projection passes.
        if (str1 != null) {
            for (String str : str1) {
                if (str != null && isSuspectedSqlInjection(str)) {
                    return false;
                }
            }
        }
        return isSafeParameter(str2);
    }

    private static boolean isSuspectedSqlInjection(String str) {
        if (str == null) {
            return false;
        }
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(PATTERN_STRING);
        Matcher matcher = pattern.matcher(str.subSequence(0, str.length()));
        if (matcher.find()) {
            Log.e(TAG, "Suspected sql injection:" + str);
            return true;
        }
        return false;
    }
}

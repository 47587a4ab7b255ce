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
     * @param projection strings to check
     * @param selection string to check
     * @return true is safe
     */
    public static boolean isSafeParameter(@NonNull String[] projection, String selection) {
        // A null array or null elements are skipped, even with the NonNull annotation, so a null
        // projection passes.
        if (projection != null) {
            for (String str : projection) {
                if (str != null && isSuspectedSqlInjection(str)) {
                    return false;
                }
            }
        }
        return isSafeParameter(selection);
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

/*
 * Flags an SQL fragment when it contains any character from a fixed set of punctuation. Both
 * isSafeParameter overloads treat null as safe and otherwise delegate to isSuspectedSqlInjection,
 * which logs the input on a match.
 */
package com.hihonor.hwdetectrepair.commonbase.history.database.hiview.provider;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sql injection detect
 *
 */
public class SqlInjectionDetector {
    private static final String TAG = "SqlInjectionDetector";

    /**
     * A regex character class, so a single occurrence of any listed character counts as
     * suspicious: a hyphen, semicolon, comma, slash, bracket, brace, percent, at sign, asterisk,
     * exclamation mark, quote or the pipe itself.
     */
    private static final String PATTERN_STRING = "[-|;|,|/|\\(|\\)|\\[|\\]|}|{|%|@|*|!|']";

    private SqlInjectionDetector() {

    }

    /**
     * isSafeParameter
     *
     * @param value value
     * @return true if safe
     */
    public static boolean isSafeParameter(String value) {
        return value == null || !isSuspectedSqlInjection(value);
    }

    /**
     * isSafeParameter
     *
     * @param projection projection
     * @param selection selection
     * @return true if safe
     */
    public static boolean isSafeParameter(@NonNull String[] projection, String selection) {
        // A null projection and null entries are skipped, and the first flagged entry returns
        // false before the selection is checked.
        if (projection != null) {
            for (String item : projection) {
                if (item != null && isSuspectedSqlInjection(item)) {
                    return false;
                }
            }
        }

        return isSafeParameter(selection);
    }

    private static boolean isSuspectedSqlInjection(String input) {
        if (input == null) {
            return false;
        }
        // find() succeeds on the first listed character anywhere in the string, so "a=1;" is
        // flagged while "a=1" passes.
        Pattern pattern = Pattern.compile(PATTERN_STRING);
        Matcher matcher = pattern.matcher(input.subSequence(0, input.length()));
        if (matcher.find()) {
            Log.e(TAG, "Suspected sql injection:" + input);
            return true;
        }
        return false;
    }
}

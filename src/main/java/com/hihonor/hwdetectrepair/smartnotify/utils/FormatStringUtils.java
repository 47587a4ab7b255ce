/*
 * Offers two static helpers: formatting a message pattern with arguments, and boxing an int array
 * into an Integer array. formatString fills in a pattern only when it equals one of eight app
 * string resources, which getFormatStringList looks up from the application context on every call.
 * Any null input, an unlisted pattern or a missing argument gives an empty Optional instead of a
 * string.
 */
package com.hihonor.hwdetectrepair.smartnotify.utils;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.smartnotify.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.Optional;

public class FormatStringUtils {
    private static final String TAG = "FormatStringUtils";
    /**
     * Starting capacity for the list of allowed patterns, which holds eight entries.
     */
    private static final int INIT_SIZE = 10;

    private FormatStringUtils() {

    }

    /**
     * format
     *
     * @param pattern format string
     * @param agrs object agrs
     * @return optional result
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Optional<String> formatString(String pattern, Object[] agrs) {
        // A null argument array is refused outright rather than formatting with no arguments.
        if (pattern == null || agrs == null) {
            return Optional.empty();
        }
        // The pattern must equal one of the resolved resource strings exactly, so an unlisted
        // pattern is never passed to String.format.
        if (!getFormatStringList().contains(pattern)) {
            Log.i(TAG, "not format string");
            return Optional.empty();
        }
        String result = null;
        // Only MissingFormatArgumentException is turned into an empty result, for example a
        // pattern with two placeholders given one argument; other format exceptions propagate to
        // the caller.
        try {
            result = String.format(pattern, agrs);
        } catch (java.util.MissingFormatArgumentException e) {
            Log.e(TAG, "format failed");
        }
        return Optional.ofNullable(result);
    }

    /**
     * convert int[] to Integer[]
     *
     * @param ins int[]
     * @return Integer[]
     */
    public static Integer[] convertIntArrayToInteger(int[] ins) {
        // A null array gives an empty Integer array, so callers never receive null.
        if (ins == null) {
            return new Integer[0];
        }
        return Arrays.stream(ins).boxed().toArray(Integer[]::new);
    }

    /**
     * Builds a new list on each call, so the strings follow the application context's current
     * resources.
     */
    private static List<String> getFormatStringList() {
        return new ArrayList<String>(INIT_SIZE) {
            {
                this.add(BaseApplication.getAppContext()
                    .getString(R.string.smfault_804001003));
                this.add(BaseApplication.getAppContext()
                    .getString(R.string.smadvice_504001003));
                this.add(BaseApplication.getAppContext()
                    .getString(R.string.smfault_804002006));
                this.add(BaseApplication.getAppContext()
                    .getString(R.string.smfault_804003030));
                this.add(BaseApplication.getAppContext()
                    .getString(R.string.smadvice_504004007));
                this.add(BaseApplication.getAppContext()
                    .getString(R.string.smadvice_504004007_old));
                this.add(BaseApplication.getAppContext()
                    .getString(R.string.smadvice_504004010));
                this.add(BaseApplication.getAppContext()
                    .getString(R.string.smadvice_504004011));
            }
        };
    }
}

package com.hihonor.uikit.hwdateandtimepicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

/**
 * Helper methods for the date and time picker.
 */
public class HwUtils {
    /**
     * Smallest supported year.
     */
    public static final int MIN_YEAR = 1;

    /**
     * Largest supported year.
     */
    public static final int MAX_YEAR = 5000;

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private HwUtils() {
    }

    /**
     * Checks whether the activity behind the context is in multi-window mode.
     *
     * @param context context
     * @return true if the activity is in multi-window mode
     */
    public static boolean isAppInMultiWindow(Context context) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        // isInMultiWindowMode exists from API 24 (N) on, so older platforms always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A context that is not an Activity and does not wrap one yields false.
            Activity activity = findActivity(context);
            if (activity == null) {
                return false;
            }
            result = activity.isInMultiWindowMode();
        }
        return result;
    }

    /**
     * Checks whether the locale is Chinese in a Chinese region.
     *
     * @param context context
     * @return true for language "zh" in CN, TW, HK or MO
     */
    public static boolean isChineseRegion(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        String language = configuration.locale.getLanguage();
        String country = configuration.locale.getCountry();
        return isChineseLanguage(language) && isChineseCountry(country);
    }

    /**
     * Checks whether the activity is in multi-window mode.
     *
     * @param activity activity
     * @return true if the activity is in multi-window mode
     */
    public static boolean isMultiWindowActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInMultiWindowMode();
        }
        return false;
    }

    /**
     * Checks whether the screen size is large or bigger.
     *
     * @param context context
     * @return true for large and extra large screens
     */
    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        Configuration config = context.getResources().getConfiguration();
        // The size bits are masked out first because screenLayout also packs other layout flags.
        int maskedSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size constants are ordered small, normal, large, xlarge, so ">=" counts xlarge too.
        if (maskedSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            result = true;
        }
        return result;
    }

    /**
     * Sets the rect to the bounds of the view, shifted horizontally by the offset.
     *
     * @param rect rect
     * @param picker picker
     * @param offset horizontal offset
     */
    public static void updateSpinnerAreaRect(Rect rect, View picker, int offset) {
        if (rect == null || picker == null) {
            return;
        }
        // Only the horizontal edges are shifted; for example left 10, right 110 and offset 5 give
        // 15 to 115, with top and bottom unchanged.
        rect.set(picker.getLeft() + offset, picker.getTop(),
                picker.getRight() + offset, picker.getBottom());
    }

    /**
     * Walks the ContextWrapper chain through base contexts until an Activity is found, or returns
     * null at a plain Context.
     */
    private static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }

    private static boolean isChineseCountry(String country) {
        if (country == null) {
            return false;
        }
        // Country codes are compared case-sensitively, as Locale.getCountry returns them upper
        // case.
        return "CN".equals(country) || "TW".equals(country)
                || "HK".equals(country) || "MO".equals(country);
    }

    private static boolean isChineseLanguage(String language) {
        if (language == null) {
            return false;
        }
        return "zh".equals(language);
    }
}

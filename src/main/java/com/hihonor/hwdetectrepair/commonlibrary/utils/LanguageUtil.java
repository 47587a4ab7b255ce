/*
 * Switches an app's locale and reads it back as a language string. changeLanguage builds a Locale
 * from a tag such as "zh-CN" and resetDefaultLanguage takes the system locale. Both write it into
 * the context's shared Resources configuration and the process default, then return a context
 * built from that configuration. getLanguage reads the process default that these calls set.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * language switching tool.
 */
public class LanguageUtil {
    private static final String UNDERLINE = "_";
    private static final String CONNECTION_SYMBOL = "-";

    private LanguageUtil() {
    }

    /**
     * change language configuration
     * @param context context
     * @param  languageTag language and optional country joined by "-"
     * @param  defaultCountry Default country code
     * @param  conf configuration
     * @return the update configuration context
     */
    public static Context changeLanguage(Context context, String languageTag, String defaultCountry,
                                        Configuration conf) {
        // An empty or null tag leaves the configuration untouched and returns the same context.
        if (TextUtils.isEmpty(languageTag)) {
            return context;
        }

        // A tag of "zh-CN" gives Locale("zh", "CN"), while "en" has no second part and gives
        // Locale("en", defaultCountry).
        String[] config = languageTag.split(CONNECTION_SYMBOL);

        Locale userLocale = null;
        if (config.length > 0) {
            userLocale = new Locale(config[0],
                    config.length > 1 ? config[1] : defaultCountry);
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // From Android N on, the locale goes in as a LocaleList and also becomes the process
        // default list; older versions set a single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(userLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(userLocale);
        }

        // Copying the orientation from conf keeps the rebuilt configuration matched to the
        // caller's current orientation.
        if (conf != null) {
            configuration.orientation = conf.orientation;
        }

        // This changes the configuration of the context's own Resources in place, so views already
        // using those resources see the new locale too.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context.createConfigurationContext(configuration);
    }

    /**
     * get Language .
     */
    public static String getLanguage() {
        // For an English US default this gives "en_US"; with no country set it gives "en_".
        return Locale.getDefault().getLanguage() + UNDERLINE + Locale.getDefault().getCountry();
    }

    /**
     * reset to system default language
     * @param context with context
     * @return system default language
     */
    public static Context resetDefaultLanguage(Context context) {
        // The locale comes from the system Resources, so locales set earlier on the app's
        // resources do not affect it.
        Locale userLocale = Resources.getSystem().getConfiguration().locale;

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(userLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(userLocale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}

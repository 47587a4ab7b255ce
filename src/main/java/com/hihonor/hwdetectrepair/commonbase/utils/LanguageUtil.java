/*
 * Switches the app's locale. changeLanguage builds a Locale from a dash-separated tag, while
 * resetDefaultLanguage takes the system locale. Both write the locale into the context's resource
 * configuration and return a new configuration context. On API 24 and later they also set the
 * process-wide default LocaleList, which getLanguage then reports back as language_country.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Language Util
 */
public class LanguageUtil {
    private static final String CONNECTION_SYMBOL = "-";
    private static final String UNDERLINE = "_";

    private LanguageUtil() {
    }

    /**
     * Change language
     *
     * @param context the context
     * @param language eg:zh-CN
     * @param pSplit country used when language has no country part
     * @param pConfig Configuration
     * @return new context
     */
    public static Context changeLanguage(Context context, String language,
                                         String pSplit, Configuration pConfig) {
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        Locale locale = null;
        // E.g. "zh-CN" gives Locale("zh", "CN"), while "fr" has no country part, so pSplit
        // supplies the country: Locale("fr", pSplit).
        String[] arrayLanguage = language.split(CONNECTION_SYMBOL);
        if (arrayLanguage.length > 0) {
            locale = new Locale(arrayLanguage[0],
                arrayLanguage.length > 1 ? arrayLanguage[1] : pSplit);
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(locale);
        }
        // Only orientation is taken from pConfig; every other field keeps the context's current
        // value.
        if (pConfig != null) {
            config.orientation = pConfig.orientation;
        }
        // updateConfiguration changes the existing Resources in place, so the passed context is
        // affected as well as the returned one.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    /**
     * getLanguage
     *
     * @return Language(eg. zh_CN)
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // A locale with no country ends with a bare underscore, e.g. "en_".
        return locale.getLanguage() + UNDERLINE + locale.getCountry();
    }

    /**
     * resetDefaultLanguage
     *
     * @param context context
     * @return context
     */
    public static Context resetDefaultLanguage(Context context) {
        // System resources hold the device-level configuration, so this locale does not reflect
        // earlier changeLanguage calls, which only touched the app's resources.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        Resources resourcs = context.getResources();
        Configuration config = resourcs.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(locale);
        }
        resourcs.updateConfiguration(config, resourcs.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}

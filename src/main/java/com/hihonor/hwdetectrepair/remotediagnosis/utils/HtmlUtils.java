/*
 * Finds which locale folder under the assets html directory holds a given page, reads such a page
 * as text, and adds link handling plus region, device and site checks. getAssetPath takes a
 * language and country from the default locale and probes candidate folders through
 * getAssetFolderName and isFileExist. It falls back to the language-only folder and then to
 * English, and builds either an asset-relative path or one under a configured root url.
 * getStringFromHtmlFile opens the asset-relative form. Each getAssetFolderName call overwrites the
 * shared static sLocaleConfig, so getLocaleConfig reports the locale of the most recent probe.
 * Clicked links open through an ACTION_VIEW intent that is pinned to an enabled browser or mail
 * package when one is found.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Utility methods for locating and reading html assets.
 */
public class HtmlUtils {
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String MAILTO = "mailto";
    private static final String FILE_SEPARATOR = "/";
    private static final String RO_BUILD_CHARACTERISTICS = "ro.build.characteristics";
    private static final String TABLET = "tablet";
    private static final String HUAWEI_BROWSER_PACKAGE_NAME = "com.hihonor.browser";
    private static final String RO_CONFIG_HW_OPTB = "ro.config.hw_optb";
    private static final String ANDROID_BROWSER_PACKAGE_NAME = "com.android.browser";
    private static final String STRING_ZERO = "0";
    private static final String ENCODE_CHINA_AREA = "156";
    private static final String COUNTRY_BR = "BR";
    private static final String COUNTRY_MY_ZG = "my_zg";
    private static final String COUNTRY_LOWERCASE_LATIN = "latin";
    private static final String COUNTRY_LOWERCASE_EN = "en";
    private static final String COUNTRY_EN_UK = "en_uk";
    private static final String COUNTRY_LOWERCASE_PT = "pt";
    private static final String COUNTRY_PT = "PT";
    private static final String COUNTRY_LOWERCASE_ES = "es";
    private static final String COUNTRY_ES = "ES";
    private static final String COUNTRY_US = "US";
    private static final String COUNTRY_LOWERCASE_ZH = "zh";
    private static final String COUNTRY_ZH_HANS = "zh-Hans";
    private static final String COUNTRY_ZH_HANT_HK = "zh-Hant-HK";
    private static final String COUNTRY_ZH_HANT_MO = "zh-Hant-MO";
    private static final String COUNTRY_CN = "CN";
    private static final String COUNTRY_HK = "HK";
    private static final String COUNTRY_TW = "TW";
    private static final String SYS_LOCAL_PROP_KEY = "persist.sys.locale";
    private static final String COUNTRY_LEVANT = "levant";
    private static final String COUNTRY_QAAG = "qaag";
    private static final String COUNTRY_LOWERCASE_SA = "sa";
    private static final String COUNTRY_LOWERCASE_AE = "ae";
    private static final String COUNTRY_LOWERCASE_KW = "kw";
    private static final String COUNTRY_MY = "my";
    private static final String COUNTRY_LOWERCASE_AR = "ar";
    private static final String COUNTRY_EQUAL_CN = "country=CN";
    private static final String COUNTRY_EQUAL = "country=";
    private static final String LANGUAGE_EQUAL_ZH_HANS_CN = "language=zh_Hans_CN";
    private static final String LANGUAGE_EQUAL = "language=";
    private static final String LANGUAGE_SEPARATOR = "-";
    private static final String SEPARATOR = "_";
    private static final String STRING_EMPTY = "";
    private static final String TAG = "PrivacyPolicyActivity_HtmlUtils";
    private static final String COM_HUAWEI_EMAIL = "com.hihonor.email";
    private static final String COM_ANDROID_EMAIL = "com.android.email";
    private static final String STYLE_START = "<style";
    private static final String STYLE_END = "</style";
    private static final int READ_LINE_SIZE = 2048;
    private static final int TEXT_STRING_BUFFER_DEFAULT_SIZE = 500;
    private static final String STRING_PH = "PH";
    private static final String COUNTRY_GQ = "GQ";
    private static final String COUNTRY_LOWERCASE_BE = "be";
    private static final String COUNTRY_LOWERCASE_CH = "ch";
    private static final String COUNTRY_LOWERCASE_CA = "ca";
    private static final String COUNTRY_LOWERCASE_FR = "fr";
    private static final String COUNTRY_LOWERCASE_UK = "uk";
    private static final String COUNTRY_LOWERCASE_ET = "et";
    private static final String ENCODE_UTF8 = "utf-8";
    private static final String HTML_ASSET_FOLDER = "html/";
    /**
     * Written by each getAssetFolderName call, so after getAssetPath it holds the language and
     * country of the last probe made, which may be the English fallback rather than the device
     * locale.
     */
    private static Locale sLocaleConfig;

    private HtmlUtils() {
        sLocaleConfig = Locale.getDefault();
    }

    /**
     * The private constructor is not called here, so this stays null until getAssetFolderName has
     * run at least once.
     */
    public static Locale getLocaleConfig() {
        return sLocaleConfig;
    }

    /**
     * Use this api to read assets file, and assets must have 'html' folder.
     *
     * @param context    Activity context
     * @param fileName   Should be string html file, example: about.html
     * @param useNetpath true to build the path from the configured asset root url
     * @return a file path string, return '' if context or file name is empty.
     */
    public static String getAssetPath(final Context context, final String fileName, final boolean useNetpath) {
        // Returns the empty string before touching assets, so callers must handle an empty path
        // rather than an exception.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return STRING_EMPTY;
        }
        AssetManager assetManager = context.getAssets();
        return getAssetPath(assetManager, fileName, useNetpath);
    }

    /**
     * Trace for locale es_MX: language "es", country "mx", and the first probe is es_mx. The
     * Spanish rule then maps the country to US, and since "mx" differs from "US" it probes es_us,
     * which itself falls back to the es folder. If that also fails it falls back to the plain
     * language and then to en.
     */
    private static String getAssetPath(AssetManager assetManager, String fileName, boolean useNetpath) {
        // cut language and country info
        String fileLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String localeCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        // Only Chinese changes here, where the country comes from the locale system property
        // instead of the Locale; other languages keep the locale country.
        String fileCountry = getCountryInfo(fileLanguage, localeCountry);

        // get folder path from assets
        String assetFolderName = getAssetFolderName(assetManager, fileLanguage, fileCountry, fileName);

        // Spanish maps to ES for GQ, PH or ES and to US for every other country; Portuguese maps
        // to PT for any country except BR. The checks ignore case because the locale country here
        // is lowercase.
        if (COUNTRY_LOWERCASE_ES.equals(fileLanguage)) {
            fileCountry = COUNTRY_GQ.equalsIgnoreCase(fileCountry) || STRING_PH.equalsIgnoreCase(fileCountry)
                || COUNTRY_ES.equalsIgnoreCase(fileCountry) ? COUNTRY_ES : COUNTRY_US;
        } else if (COUNTRY_LOWERCASE_PT.equals(fileLanguage) && !COUNTRY_BR.equalsIgnoreCase(fileCountry)) {
            fileCountry = COUNTRY_PT;
        } else {
            Log.i(TAG, "not transaction");
        }

        // The compare ignores case, so a second probe happens only when a rule above or
        // getCountryInfo gave a different country, for example "mx" becoming "US".
        if (!localeCountry.equalsIgnoreCase(fileCountry)) {
            assetFolderName = getAssetFolderName(assetManager, fileLanguage, fileCountry, fileName);
        }

        // fall back to the language-only folder, then to english
        if (TextUtils.isEmpty(assetFolderName) && !TextUtils.isEmpty(fileCountry)) {
            // Skipped when the country is empty, because the first probe then already used the
            // language-only folder.
            assetFolderName = getAssetFolderName(assetManager, fileLanguage, STRING_EMPTY, fileName);
        }
        assetFolderName = TextUtils.isEmpty(assetFolderName)
                ? getAssetFolderName(assetManager, COUNTRY_LOWERCASE_EN, STRING_EMPTY, fileName) : assetFolderName;

        // Applied after the whole fallback chain, so for the qaag script it replaces whatever
        // folder was found for my or en.
        assetFolderName = adapterBurmese(assetFolderName, fileLanguage);

        String assetPath;
        // The root url is read from the url configuration under the key assetPath and is only used
        // in the network form.
        String assetRootPath = UrlConfigUtils.getUrlFromAssetsByKey("assetPath");
        // Network form is root + folder + "/" + file, or empty if no root is configured. The local
        // form is "html/" + folder + "/" + file, such as html/es_us/about.html, which matches what
        // getStringFromHtmlFile expects to open.
        if (useNetpath) {
            String assetFolder = STRING_EMPTY;
            if (!TextUtils.isEmpty(assetRootPath)) {
                assetFolder = assetFolderName + FILE_SEPARATOR;
                assetPath = assetRootPath + assetFolder + fileName;
            } else {
                assetPath = STRING_EMPTY;
            }
        } else {
            assetPath = HTML_ASSET_FOLDER + assetFolderName + FILE_SEPARATOR + fileName;
        }
        return assetPath;
    }

    /**
     * For zh the persist.sys.locale prefix decides the country: zh-Hant-HK or zh-Hant-MO gives HK,
     * zh-Hans gives CN, and anything else, including an empty property, gives TW. These upper-case
     * results are lowercased later by getAssetFolderName.
     */
    private static String getCountryInfo(String fileLanguage, String fileCountry) {
        if (fileLanguage == null || fileCountry == null) {
            fileCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        } else if (COUNTRY_LOWERCASE_ZH.equals(fileLanguage)) {
            String localInfo = SystemPropertiesEx.get(SYS_LOCAL_PROP_KEY, "");
            if (localInfo.startsWith(COUNTRY_ZH_HANT_HK) || localInfo.startsWith(COUNTRY_ZH_HANT_MO)) {
                fileCountry = COUNTRY_HK;
            } else if (localInfo.startsWith(COUNTRY_ZH_HANS)) {
                fileCountry = COUNTRY_CN;
            } else {
                fileCountry = COUNTRY_TW;
            }
        }
        return fileCountry;
    }

    /**
     * Only acts when the default locale's script is qaag, overriding the folder with my_zg for my
     * and en_uk for en; in all other cases the folder passes through unchanged.
     */
    private static String adapterBurmese(String assetFolderName, String fileLanguage) {
        if (COUNTRY_QAAG.equals(Locale.getDefault().getScript().toLowerCase(Locale.ENGLISH))) {
            if (COUNTRY_MY.equals(fileLanguage)) {
                assetFolderName = COUNTRY_MY_ZG;
            }
            if (COUNTRY_LOWERCASE_EN.equals(fileLanguage)) {
                assetFolderName = COUNTRY_EN_UK;
            }
        }
        return assetFolderName;
    }

    /**
     * Tries "language_country" with the country lowercased, for example pt and PT give pt_pt. If
     * the file is not there, it tries the plain language folder and returns it when it has the
     * file, otherwise it returns empty.
     */
    public static String getAssetFolderName(final AssetManager assetManager, String fileLanguage, String fileCountry,
            String fileName) {
        String assetFolderName = fileLanguage + (TextUtils.isEmpty(fileCountry) ? ""
            : SEPARATOR + fileCountry.toLowerCase(Locale.ENGLISH));
        if (!isFileExist(assetManager, assetFolderName, fileName)) {
            // When the country is empty the folder name equals the language, so the first test
            // short-circuits and the same folder is not listed twice.
            if (fileLanguage.equalsIgnoreCase(assetFolderName) || !isFileExist(assetManager, fileLanguage, fileName)) {
                Log.i(TAG, "not transaction");
                assetFolderName = STRING_EMPTY;
            } else {
                assetFolderName = fileLanguage;
            }
        }
        // Records the probed locale even when no folder was found; an empty country gives a
        // language-only Locale.
        sLocaleConfig = new Locale(fileLanguage, fileCountry);
        return assetFolderName;
    }

    /**
     * Use this api to check if a file exist or not in assets 'html' folder.
     * File is in assets, and assets must have 'html' folder.
     *
     * @param folderName parent folder name
     * @param fileName   file name
     * @return true if file exist, and false indicate file not exist
     */
    public static boolean isFileExist(final AssetManager assetManager, final String folderName,
            final String fileName) {
        // Lists html/ plus the folder name and needs an exact, case-sensitive match on the file
        // name; a null manager, empty names or an IOException all give false.
        if (assetManager == null || TextUtils.isEmpty(folderName) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            String[] fileNameList = assetManager.list(HTML_ASSET_FOLDER + folderName);
            for (String assetsFile : fileNameList) {
                if (fileName.equals(assetsFile)) {
                    return true;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "isFileExist IOException");
        }
        return false;
    }

    /**
     * Use this api to read html file content.
     * File is in assets, and assets must have 'html' folder.
     *
     * @param context      Activity context
     * @param fileFullPath Should be string path of a html file, used
     *                     getAssetPath to retrieve path
     * @return string, empty string if file not exist or file is invalid.
     */
    public static String getStringFromHtmlFile(final Context context, final String fileFullPath) {
        // The result stays empty on any failure, because contentString is only assigned after the
        // whole loop has finished, so partly read text is dropped.
        String contentString = STRING_EMPTY;
        if (context == null || fileFullPath == null) {
            return contentString;
        }

        InputStream aIS = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            aIS = context.getAssets().open(fileFullPath);
            inputStreamReader = new InputStreamReader(aIS, ENCODE_UTF8);
            reader = new BufferedReader(inputStreamReader, READ_LINE_SIZE);

            // create string builder with 500 data length to holder information
            StringBuilder sb = new StringBuilder(TEXT_STRING_BUFFER_DEFAULT_SIZE);
            String inputLine;
            // Every kept line gets a trailing platform line separator, including the last. Only
            // lines that contain "<style" are removed; lines after them inside the style block are
            // still kept.
            while ((inputLine = reader.readLine()) != null) {
                // skip only lines that open a style block
                boolean isPOrStyleFirst = !inputLine.contains(STYLE_START);
                if (isPOrStyleFirst) {
                    // build a new string with '\n'
                    sb.append(inputLine).append(System.lineSeparator());
                }
            }
            contentString = sb.toString();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "No such file, please check!");
        } catch (IOException e) {
            Log.e(TAG, "Exception");
        } finally {
            // Closes from the outermost wrapper inward; each stream may still be null if open or
            // construction failed.
            FileUtils.closeFileStreamNotThrow(reader);
            FileUtils.closeFileStreamNotThrow(inputStreamReader);
            FileUtils.closeFileStreamNotThrow(aIS);
        }
        return contentString;
    }

    /**
     * Puts a ClickableSpan over the same range and with the same flags as the given URLSpan. It
     * draws the link text without an underline, and the click is routed through startApp with the
     * parsed url.
     */
    private static void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan,
                                         final boolean isSupportWeb, boolean hasBold) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        if (null != urlSpan && null != urlSpan.getURL()) {
            final Uri uri = Uri.parse(urlSpan.getURL());
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(final View view) {
                    startApp(isSupportWeb, view, uri);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            };
            clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        }
        if (hasBold) {
            // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right at the end of the link pick up
            // the bold style as well.
            clickableHtmlBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private static void startApp(boolean isSupportWeb, View view, Uri uri) {
        // When isSupportWeb is false, clicking the link does nothing.
        if (isSupportWeb) {
            startDefaultApp(view, uri);
        }
    }

    private static void startDefaultApp(View view, final Uri uri) {
        Context context = view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Scheme matching is exact and case-sensitive. For http and https the browser is pinned
        // only if that package is enabled; otherwise the intent is left open so the system picks a
        // handler.
        if (TextUtils.equals(HTTP, uri.getScheme()) || TextUtils.equals(HTTPS, uri.getScheme())) {
            String packageName = getDefaultBrowserApp(context);
            if (isPackageEnabled(context, packageName)) {
                intent.setPackage(packageName);
            }
        }
        // For mailto, com.android.email is preferred over com.hihonor.email. If neither is enabled
        // the intent stays unpinned.
        if (TextUtils.equals(MAILTO, uri.getScheme())) {
            if (isPackageEnabled(context, COM_ANDROID_EMAIL)) {
                intent.setPackage(COM_ANDROID_EMAIL);
            } else if (isPackageEnabled(context, COM_HUAWEI_EMAIL)) {
                intent.setPackage(COM_HUAWEI_EMAIL);
            } else {
                Log.i(TAG, "package name of email not exist");
            }
        }
        intent.setData(uri);
        // A missing handler is logged and the click is otherwise ignored.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Actvity was not found for intent");
        }
    }

    /**
     * Returns false for a null context or a package that is not installed; otherwise it returns
     * the enabled flag from ApplicationInfo.
     */
    private static boolean isPackageEnabled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        boolean enableState = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            enableState = applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "NameNotFoundException=");
        }
        return enableState;
    }

    /**
     * Determine if the current environment is China Region.
     *
     * @return true if in china region, false indicate other region
     */
    public static boolean isChinaArea() {
        // True only when ro.config.hw_optb equals the ENCODE_CHINA_AREA value; an unset property
        // reads as "0" and gives false.
        String customVersion = SystemPropertiesEx.get(RO_CONFIG_HW_OPTB, STRING_ZERO);
        return ENCODE_CHINA_AREA.equals(customVersion);
    }

    private static String getDefaultBrowserApp(Context cxt) {
        // The vendor browser is chosen only in the region tested by isChinaArea and only when that
        // package is installed as a system app. Otherwise the stock package name is returned, and
        // startDefaultApp still checks that it is enabled.
        if (isChinaArea() && isCustomBrowserPreInstall(cxt, HUAWEI_BROWSER_PACKAGE_NAME)) {
            return HUAWEI_BROWSER_PACKAGE_NAME;
        }
        return ANDROID_BROWSER_PACKAGE_NAME;
    }

    private static boolean isCustomBrowserPreInstall(Context cxt, final String packageName) {
        try {
            ApplicationInfo applicationInfo = cxt.getPackageManager().getApplicationInfo(packageName, 0);
            if (isSystemAndUnRemovable(applicationInfo)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException: ");
        }
        return false;
    }

    private static boolean isSystemAndUnRemovable(ApplicationInfo applicationInfo) {
        // Checks only FLAG_SYSTEM in the application flags.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * To determine the types of devices.
     *
     * @return return true if it is a tablet
     */
    public static boolean isTablet() {
        // True only when ro.build.characteristics equals exactly "tablet"; an unset property reads
        // as empty and gives false.
        final String tabletDiff = SystemPropertiesEx.get(RO_BUILD_CHARACTERISTICS, "");
        if (TABLET.equals(tabletDiff)) {
            return true;
        }
        return false;
    }

    /**
     * Replaces only the first occurrence, for example "a-b-c" with "-" to "+" gives "a+b-c". An
     * empty oldString is found at index 0, so newString is put in front of the text.
     */
    private static String replaceStrengthen(final String orgString, final String oldString, final String newString) {
        // Find the first occurrence of the string to replace
        int existence = orgString.indexOf(oldString);
        int length = orgString.length();
        if (existence < 0 || oldString.length() + existence > length) {
            return orgString;
        }
        // build the new string
        return orgString.substring(0, existence) + newString + orgString.substring(existence + oldString.length(),
                length);
    }

    /**
     * Obtain by the currentlocale Site information.
     *
     * @return The site information corresponding to the locale
     */
    public static String getSite() {
        // Examples: en_US gives "en", fr_CA gives "ca-fr", and de_CH gives "ch". Any English
        // locale whose country is not uk returns just "en", whatever the country.
        String fileLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String fileCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        String site;
        if (fileLanguage.equalsIgnoreCase(COUNTRY_LOWERCASE_EN) && !COUNTRY_LOWERCASE_UK.equalsIgnoreCase(fileCountry)) {
            site = fileLanguage;
        } else if (COUNTRY_LOWERCASE_BE.equalsIgnoreCase(fileCountry)
                || COUNTRY_LOWERCASE_CH.equalsIgnoreCase(fileCountry)
                || COUNTRY_LOWERCASE_CA.equalsIgnoreCase(fileCountry)) {
            if (COUNTRY_LOWERCASE_FR.equalsIgnoreCase(fileLanguage)) {
                site = fileCountry + LANGUAGE_SEPARATOR + fileLanguage;
            } else {
                site = fileCountry;
            }
        } else {
            site = getOtherSite(fileLanguage, fileCountry);
        }
        return site;
    }

    /**
     * Called from getSite only when the language is not English or the country is uk, and the
     * country is not be, ch or ca. Examples: ar_LEVANT gives "levant-ar", an et country always
     * adds the language, as in "et-" plus the language, and an unmatched country such as "fr" is
     * returned as is.
     */
    private static String getOtherSite(String language, String country) {
        String site;
        if (COUNTRY_LOWERCASE_SA.equalsIgnoreCase(country) || COUNTRY_LOWERCASE_AE.equalsIgnoreCase(country)
            || COUNTRY_LOWERCASE_KW.equalsIgnoreCase(country)) {
            if (language.equalsIgnoreCase(COUNTRY_LOWERCASE_EN)) {
                site = country + LANGUAGE_SEPARATOR + language;
            } else {
                site = country;
            }
        } else if (COUNTRY_LEVANT.equalsIgnoreCase(country)) {
            if (COUNTRY_LOWERCASE_AR.equalsIgnoreCase(language)) {
                site = country + LANGUAGE_SEPARATOR + language;
            } else {
                site = country;
            }
        } else if (COUNTRY_LOWERCASE_ET.equalsIgnoreCase(country)) {
            site = country + LANGUAGE_SEPARATOR + language;
        } else if (COUNTRY_LOWERCASE_LATIN.equalsIgnoreCase(country)
                && language.equalsIgnoreCase(COUNTRY_LOWERCASE_EN)) {
            site = country + LANGUAGE_SEPARATOR + language;
        } else {
            site = country;
        }
        return site;
    }
}

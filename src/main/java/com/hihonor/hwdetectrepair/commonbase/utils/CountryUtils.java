/*
 * Resolves the device's region from two sources, the optb system property and the site country
 * code from SiteInfoHelper, and uses it to pick server URLs, privacy records and
 * global-versus-domestic behaviour. Server and privacy data come from XML assets that the nested
 * loaders parse into CountryRecord and CountryPrivacyRecord lists on every call; nothing is
 * cached. When optb holds the unknown code, lookups fall back to the opta property and then to the
 * site country code. The file also holds language helpers for Arabic and for where the percent
 * symbol goes, and a helper that logs URLs with characters masked.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.base.DetectionType;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Country and region tool.
 *
 */
public class CountryUtils {
    private static final String ARABIC_LANGUAGE = "ar";

    private static final String HONGKONG_LOCALE = "HK";

    private static final String DEFAULT_LOCALE = "SG";

    private static final String OPTB_CONFIG = "ro.config.hw_optb";

    private static final String OPTA_CONFIG = "ro.config.hw_opta";

    /**
     * optb value meaning "not known"; wherever it appears, lookups switch to the opta property and
     * the site country code instead of the record code.
     */
    private static final String UNKNOW_CODE = "999";

    private static final String CHINA_CODE = "156";

    private static final String HONGKONG_CODE = "344";

    private static final String TAG = "CountryUtil";

    private static final String LOCALE = "locale";

    private static final String OPTA = "opta";

    private static final String CODE = "code";

    private static final String SPLIT_REGEX = "-";

    private static final String EMPTY_STRING = "";

    private static final String TEST_MODE_FILENAME = "/test_mode.xml";

    /**
     * Languages for which getPercentString takes the first character of the formatted percentage
     * instead of the last.
     */
    private static final String[] UNUSUAL_LANGUAGE =  {"tr", "ku", "eu"};

    /**
     * Returned by SystemPropertiesEx.get when the property is unset; it matches neither code, so
     * an unset optb counts as global.
     */
    private static final String DEFAULT_PROPERTY = "0";

    /**
     * Sentinel returned by getUrlForSite instead of a URL; isSameUrl checks it before comparing,
     * so it must stay distinct from any real URL.
     */
    private static final String SERVICE_COUNTRY_CODE_NULL = "service countrycode null";

    private static final String SERVICE_COUNTRY_CODE_AND_OPTB_NULL = "service country code and optb null";

    private static final int INIT_NUM = 16;

    /**
     * Any flag other than 3 selects records that have no flag attribute; see
     * isSmartNotifyDetectionUrl.
     */
    private static final int FLAG_URL_NULL = -1;

    private CountryUtils() {
    }

    /**
     * Judge it is global version or not.
     *
     * @param context    context
     * @param detectType detectType
     * @return boolean true for global
     */
    public static boolean isGlobal(Context context, DetectionType detectType) {
        // Starts from the optb result and then overrides it by detection type. For example, optb
        // HONGKONG_CODE gives false, but under SELF_DETECTION_TYPE with site country "hk" the
        // result becomes true.
        boolean isGlobal = isGlobal();
        if (detectType == DetectionType.SMART_NOTIFY_TYPE || detectType == DetectionType.SELF_DETECTION_TYPE
                || detectType == DetectionType.SELF_DETECTION_REPAIR_TYPE) {
            SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
            String country = siteInfoHelper.getCountryCode();
            if (HONGKONG_LOCALE.equalsIgnoreCase(country)) {
                isGlobal = true;
            }
        } else if (detectType == DetectionType.SIDE_DETECTION_TYPE) {
            // Side detection is never global, whatever optb says; any other type keeps the optb
            // result unchanged.
            isGlobal = false;
        }
        return isGlobal;
    }

    /**
     * Judge it is global version or not.
     *
     * @param context context
     * @param flag flag
     * @return boolean true for global
     */
    public static boolean isGlobal(Context context, int flag) {
        boolean isGlobal = isGlobal();
        // Flags 3 and 0 get the same Hong Kong override as the three detection types in the other
        // overload; any other flag returns the plain optb result.
        if (flag == 3 || flag == 0) {
            SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
            String country = siteInfoHelper.getCountryCode();
            if (HONGKONG_LOCALE.equalsIgnoreCase(country)) {
                isGlobal = true;
            }
        }
        return isGlobal;
    }

    /**
     * Judge it is global version or not.
     *
     * @return boolean true for global
     */
    public static boolean isGlobal() {
        // Global unless optb equals CHINA_CODE or HONGKONG_CODE; the property is read twice, once
        // for each comparison.
        boolean isGlobal = true;
        String optb156 = CHINA_CODE;
        String optb344 = HONGKONG_CODE;
        if (SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY).equals(optb156)
                || SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY).equals(optb344)) {
            isGlobal = false;
        }
        return isGlobal;
    }

    // True when exactly one of the optb setting and the site country code points to Hong Kong.
    private static boolean onlyOneHk(Context context) {
        SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
        String country = siteInfoHelper.getCountryCode();

        String optb344 = HONGKONG_CODE;
        String optb = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        // Works as an exclusive or: optb HONGKONG_CODE with site "SG" gives true, and optb
        // HONGKONG_CODE with site "hk" gives false.
        return (optb.equals(optb344) && !HONGKONG_LOCALE.equalsIgnoreCase(country))
                || (!optb.equals(optb344) &&
                "HK".equalsIgnoreCase(country));
    }

    /**
     * Judge if sub App direction url equals country mapping remote url.
     *
     * @param context  context
     * @return boolean
     */
    public static boolean isSameUrl(Context context) {
        // The site-based URL is compared with the optb-based getUrl(). If neither finds a record,
        // both return "" and the result is true.
        String getUrlHicare = getUrlForSite(context);
        // With no site country code but a known optb there is nothing to compare, so the urls are
        // taken as the same; with optb also unknown, as different.
        if (SERVICE_COUNTRY_CODE_NULL.equals(getUrlHicare)) {
            return true;
        } else if (SERVICE_COUNTRY_CODE_AND_OPTB_NULL.equals(getUrlHicare)) {
            return false;
        }
        boolean result = getUrlHicare.equals(getUrl());
        // Only one of optb and the site country code is Hong Kong: treat the urls as different
        if (onlyOneHk(context) && result) {
            return false;
        }
        return result;
    }

    /**
     * get url using countryCode from hicare.
     *
     * @param context  context
     * @return String
     */
    public static String getUrlForSite(Context context) {
        // Returns the URL of the first record whose locale ends with the site country code, one of
        // two sentinel strings when there is no site code, or "" when no record matches.
        CountryServerLoader countryServerLoader = new CountryServerLoader();
        List<CountryRecord> countryServerRecords = countryServerLoader.loadAssets();
        SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
        String localeCountryCode = siteInfoHelper.getCountryCode();
        if (!NullUtil.isNull(localeCountryCode)) {
            for (CountryRecord detectCountry : countryServerRecords) {
                String locale = detectCountry.getLocale();
                // Suffix match, so a record locale "xx-YY" matches site code "YY". The flag
                // attribute is not checked here, unlike in getUrl.
                if (!NullUtil.isNull(locale) && locale.endsWith(localeCountryCode)) {
                    return getUrlLog(detectCountry.getUrl(), true);
                }
            }
        } else {
            String optb = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
            if (UNKNOW_CODE.equals(optb)) {
                return SERVICE_COUNTRY_CODE_AND_OPTB_NULL;
            }
            return SERVICE_COUNTRY_CODE_NULL;
        }
        // Reached when a site code exists but no locale ends with it, or when the asset list is
        // empty.
        return "";
    }

    /**
     * get Url.
     *
     * @return String
     */
    public static String getUrl() {
        // Flag -1 restricts matches to records without a flag attribute.
        return getUrl(FLAG_URL_NULL);
    }

    /**
     * get Url.
     *
     * @param flag     flag
     * @return String
     */
    public static String getUrl(int flag) {
        // Search order: with a known optb, the first record whose code equals optb; with
        // UNKNOW_CODE, first by opta, then by site locale suffix, then by code. Every match must
        // also pass isSmartNotifyDetectionUrl for the flag.
        CountryServerLoader countryServerLoader = new CountryServerLoader();
        List<CountryRecord> countryServerRecords = countryServerLoader.loadAssets();
        String countryCode = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        Log.d(TAG, "countryCode: " + countryCode);
        if (countryServerRecords != null && countryServerRecords.size() > 0) {
            if (UNKNOW_CODE.equals(countryCode)) {
                String optaStr = SystemPropertiesEx.get(OPTA_CONFIG, DEFAULT_PROPERTY);
                Log.d(TAG, "opta : " + optaStr);

                // Match by opta first, then by the site country code
                for (CountryRecord detectCountry : countryServerRecords) {
                    // getOpta() is dereferenced directly, so each record is expected to carry an
                    // opta attribute when optb is unknown.
                    if (detectCountry.getOpta().equals(optaStr)) {
                        if (isSmartNotifyDetectionUrl(flag, detectCountry)) {
                            return getUrlLog(detectCountry.getUrl(), true);
                        }
                    }
                }
                // Uses the application context, since this overload takes no Context parameter.
                SiteInfoHelper siteInfoHelper = new SiteInfoHelper(ApplicationUtils.getApplication());
                String localCode = siteInfoHelper.getCountryCode();
                Log.i(TAG, "localCode : " + localCode);
                for (CountryRecord detectCountry : countryServerRecords) {
                    if (localCode != null && detectCountry.getLocale().endsWith(localCode)) {
                        if (isSmartNotifyDetectionUrl(flag, detectCountry)) {
                            return getUrlLog(detectCountry.getUrl(), true);
                        }
                    }
                }
            }
            // Also runs after the unknown-code searches fail; there it only matches a record whose
            // code is UNKNOW_CODE itself.
            for (CountryRecord detectCountry : countryServerRecords) {
                if (detectCountry.getCode().equals(countryCode)) {
                    if (isSmartNotifyDetectionUrl(flag, detectCountry)) {
                        return getUrlLog(detectCountry.getUrl(), true);
                    }
                }
            }
        }
        // An empty string, not null, signals that no record or no asset was found.
        return EMPTY_STRING;
    }

    /**
     * Splits records into two disjoint groups: flag 3 accepts only records whose flag attribute is
     * "3", and every other flag accepts only records with no flag attribute. A record flagged "5"
     * is never returned.
     */
    private static boolean isSmartNotifyDetectionUrl(int flag, CountryRecord detectCountry) {
        boolean res = false;
        if (flag == 3) {
            if (detectCountry.getFlag() != null && detectCountry.getFlag().equals(String.valueOf(flag))) {
                res = true;
            }
        } else if (detectCountry.getFlag() == null) {
            res = true;
        }
        return res;
    }

    /**
     * Replace the sensitive information in the url with **** and print it.
     *
     * @param url        url
     * @param isFullLink set true to enable print full link
     * @return download url
     */
    public static String getUrlLog(String url, boolean isFullLink) {
        // Always returns the URL unchanged; only the logged copy is masked, and an empty URL is
        // only logged as an error.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is empty.");
        } else {
            char[] charArray = url.toCharArray();
            boolean isOneDot = false;
            // Scans backwards, restarting at each ':', '.' or '/'. Within a segment the characters
            // alternate kept, masked, kept from its right end, so "ab.cde" logs as "*b.c*e".
            for (int i = charArray.length - 1; i >= 0; i--) {
                char ch = charArray[i];
                if (ch == ':' || ch == '.' || ch == '/') {
                    isOneDot = false;
                    continue;
                }
                if (!isOneDot) {
                    isOneDot = true;
                    continue;
                }
                charArray[i] = '*';
                isOneDot = false;
            }
            if (!isFullLink) {
                Log.i(TAG, "url :" + new String(charArray));
            } else {
                Log.i(TAG, "download url from GRS is: " + new String(charArray));
            }
        }
        // The original url is returned so callers can wrap a lookup result in this logging call
        // inline.
        return url;
    }

    /**
     * Get the country code
     *
     * @param context  context
     * @return locale country
     */
    public static String getCountryCode(Context context) {
        CountryServerLoader countryServerLoader = new CountryServerLoader();
        // The result is a JSON string; with no asset records it stays "{}". On a JSONException ""
        // is returned instead.
        JSONObject jsonObject = new JSONObject();
        try {
            List<CountryRecord> countryServerRecords = countryServerLoader.loadAssets();
            String countryCode = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
            Log.i(TAG, "countryCode : " + countryCode);
            if (countryServerRecords != null && countryServerRecords.size() > 0) {
                // With an unknown optb the JSON gets the site code as locale and an opta;
                // otherwise it gets locale, code and opta from the matching record.
                if (UNKNOW_CODE.equals(countryCode)) {
                    getUnknowCountryCode(context, jsonObject, countryServerRecords);
                } else {
                    getLocaleByCountryCode(jsonObject, countryServerRecords, countryCode);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getCountryCode json error.");
            return EMPTY_STRING;
        }
        return jsonObject.toString();
    }

    /**
     * Writes the opta of every record whose locale ends with the site code, so with several
     * matches the last one stays. If the site code is null, JSONObject.put with a null value
     * removes the "locale" key rather than storing null.
     */
    private static void getUnknowCountryCode(Context context, JSONObject jsonObject,
                                             List<CountryRecord> countryServerRecords) throws JSONException {
        SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
        String localCode = siteInfoHelper.getCountryCode();
        for (CountryRecord detectCountry : countryServerRecords) {
            if (localCode != null && detectCountry.getLocale().endsWith(localCode)) {
                jsonObject.put(OPTA, detectCountry.getOpta());
            }
        }
        jsonObject.put(LOCALE, localCode);
    }

    /**
     * Each record whose code equals optb overwrites the three keys, so the last matching record in
     * the asset order decides the output.
     */
    private static void getLocaleByCountryCode(JSONObject jsonObject, List<CountryRecord> countryServerRecords,
                                               String countryCode) throws JSONException {
        for (CountryRecord detectCountry : countryServerRecords) {
            if (detectCountry.getCode().equals(countryCode)) {
                // the last '-' separated part of the locale is the country
                String localeStr = detectCountry.getLocale();
                String locale = localeStr;
                if (localeStr != null && !EMPTY_STRING.equals(localeStr)) {
                    // split drops trailing empty strings, so a locale of "-" gives an empty array
                    // and the locale becomes "". A locale with no '-' is kept whole.
                    String[] arrs = localeStr.split(SPLIT_REGEX);
                    if (arrs != null && arrs.length > 0) {
                        locale = arrs[arrs.length - 1];
                    } else {
                        locale = EMPTY_STRING;
                    }
                }

                jsonObject.put(LOCALE, locale);
                jsonObject.put(CODE, countryCode);
                jsonObject.put(OPTA, detectCountry.getOpta());
            }
        }
    }

    /**
     * CountryPrivacyRecord for  judge.
     *
     * @param context  context
     * @return CountryPrivacyRecord
     */
    public static CountryPrivacyRecord getCountryPrivacy(Context context) {
        // Returns the matched privacy record marked as non-default, or the record for
        // DEFAULT_LOCALE when nothing matches or either asset list is empty.
        CountryServerLoader countryServerLoader = new CountryServerLoader();
        CountryPrivacyLoader countryPrivacyLoader = new CountryPrivacyLoader();

        List<CountryRecord> countryServerRecords = countryServerLoader.loadAssets();
        List<CountryPrivacyRecord> countryPrivacyRecords = countryPrivacyLoader.loadAssets();

        String countryCode = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);

        // Computed before the emptiness check so that every failure path returns the same
        // fallback.
        CountryPrivacyRecord defaultCountryPrivacyRecord = getDefaultCountryPrivacy(countryPrivacyRecords);

        if (countryServerRecords == null || countryServerRecords.isEmpty() || countryPrivacyRecords == null
                || countryPrivacyRecords.isEmpty()) {
            return defaultCountryPrivacyRecord;
        }

        CountryPrivacyRecord countryPrivacyRecord;
        if (UNKNOW_CODE.equals(countryCode)) {
            countryPrivacyRecord = getCountryPrivacyRecord(context, countryServerRecords, countryPrivacyRecords)
                    .orElse(null);
            if (countryPrivacyRecord != null) {
                // The flag is set on the record object taken from the freshly loaded list, so it
                // does not carry over to later calls, which reload the assets.
                countryPrivacyRecord.setIsDefaultContryPrivacy(false);
                return countryPrivacyRecord;
            }
        } else {
            countryPrivacyRecord = getCountryPrivacyRecord(countryServerRecords, countryPrivacyRecords, countryCode)
                    .orElse(null);
            if (countryPrivacyRecord != null) {
                countryPrivacyRecord.setIsDefaultContryPrivacy(false);
                return countryPrivacyRecord;
            }
        }
        return defaultCountryPrivacyRecord;
    }

    /**
     * Returns the first record whose locale is exactly "SG", or a record with all five fields
     * empty when the asset has none.
     */
    private static CountryPrivacyRecord getDefaultCountryPrivacy(List<CountryPrivacyRecord> countryPrivacyRecords) {
        for (CountryPrivacyRecord detectCountry : countryPrivacyRecords) {
            if (DEFAULT_LOCALE.equals(detectCountry.getLocale())) {
                return detectCountry;
            }
        }
        return new CountryPrivacyRecord(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                EMPTY_STRING);
    }

    /**
     * For each server record whose code equals optb, returns the first privacy record whose locale
     * is a suffix of that server locale. For example, server locale "xx-YY" matches privacy locale
     * "YY".
     */
    private static Optional<CountryPrivacyRecord> getCountryPrivacyRecord(
            List<CountryRecord> hicareCountryRecords, List<CountryPrivacyRecord> countryPrivacyRecords,
            String countryCode) {
        for (CountryRecord detectCountry : hicareCountryRecords) {
            if (detectCountry.getCode().equals(countryCode)) {
                String localeStr = detectCountry.getLocale();
                for (CountryPrivacyRecord countryPrivacyRecord : countryPrivacyRecords) {
                    // localeStr is dereferenced, so matching server records must have a locale
                    // attribute.
                    if (localeStr.endsWith(countryPrivacyRecord.getLocale())) {
                        return Optional.of(countryPrivacyRecord);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The site code serves two checks: some server locale must end with it, and the privacy locale
     * must then equal it exactly. The server record itself supplies nothing else to the match.
     */
    private static Optional<CountryPrivacyRecord> getCountryPrivacyRecord(
            Context context, List<CountryRecord> hicareCountryRecords, List<CountryPrivacyRecord> countryPrivacyRecords) {
        SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
        String countryCode = siteInfoHelper.getCountryCode();
        for (CountryRecord detectCountry : hicareCountryRecords) {
            if (countryCode != null && detectCountry.getLocale().endsWith(countryCode)) {
                for (CountryPrivacyRecord countryPrivacyRecord : countryPrivacyRecords) {
                    if (countryPrivacyRecord.getLocale().equals(countryCode)) {
                        return Optional.of(countryPrivacyRecord);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * test mode.
     *
     * @return boolean
     */
    public static boolean isTestMode() {
        // Test mode is on whenever this file exists in the app data directory; its contents are
        // never read.
        String filePath = AndroidUtils.getAppDataDir(ApplicationUtils.getApplication()) + TEST_MODE_FILENAME;
        File file = new File(filePath);
        return file.exists();
    }


    /**
     * Get current mobile phone region information
     * by external device service information
     *
     * @param context context
     *
     * @return Current country code
     */
    public static String getCurrentCountry(Context context) {
        // Only logs and returns the site code, which may be null or empty; callers such as
        // addCountryCode handle the fallback.
        SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
        String country = siteInfoHelper.getCountryCode();
        Log.d(TAG, "country code from hicare: " + country);
        return country;
    }

    /**
     * Get current mobile phone regional information from the optb of phone properties
     *
     * @return Current country code
     */
    public static String getLocaleFromOptb() {
        // Returns the last '-' separated part of the locale of the last record whose code equals
        // optb, or "" when optb is unknown, nothing matches or the assets are empty.
        CountryServerLoader countryServerLoader = new CountryServerLoader();
        List<CountryRecord> countryServerRecords = countryServerLoader.loadAssets();
        String countryCode = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        Log.i(TAG, "countryCode : " + countryCode);
        String locale;
        if (countryServerRecords != null && countryServerRecords.size() > 0) {
            if (UNKNOW_CODE.equals(countryCode)) {
                locale = EMPTY_STRING;
            } else {
                locale = EMPTY_STRING;
                // The loop does not stop at the first match, so later matching records override
                // earlier ones.
                for (CountryRecord detectCountry : countryServerRecords) {
                    if (detectCountry.getCode().equals(countryCode)) {
                        // the last '-' separated part of the locale is the country
                        String localeStr = detectCountry.getLocale();
                        if (localeStr != null && !EMPTY_STRING.equals(localeStr)) {
                            String[] arrs = localeStr.split(SPLIT_REGEX);
                            if (arrs != null && arrs.length > 0) {
                                locale = arrs[arrs.length - 1];
                            }
                        }
                    }
                }
            }
        } else {
            locale = EMPTY_STRING;
        }
        return locale;
    }

    /**
     * Add current mobile phone regional information to the serialized xml
     *
     * @param context context for get region information,
     * when getting region information from properties, it will not be used
     * @param serializer xml serializer
     * @param buffer buffer that records the written content
     */
    public static void addCountryCode(Context context, XmlSerializer serializer, StringBuffer buffer) {
        // A null context skips both lookups and writes an empty value rather than failing.
        String country = "";
        if (context != null) {
            country = getCurrentCountry(context);
            if (country == null || country.isEmpty()) {
                country = getLocaleFromOptb();
            }
            // Normalises a null from either source to "", so the attribute value written below is
            // never null.
            country = country == null || country.isEmpty() ? "" : country;
        }

        try {
            // A null namespace writes the tag and attribute without a namespace prefix.
            String namespace = null;
            serializer.startTag(namespace, "country");
            // The buffer gets the tag name, attribute name, value and tag name again, appended
            // with no separators, for example "countryvalueSGcountry".
            buffer.append("country");
            serializer.attribute(namespace, "value", country);
            buffer.append("value");
            buffer.append(country);
            serializer.endTag(namespace, "country");
            buffer.append("country");
        } catch (IOException e) {
            // A failure here can leave the tag half written in the serializer and in the buffer;
            // nothing is rolled back.
            Log.e(TAG, "add country code failed.");
        }
    }

    /**
     * judge language.
     * @param context context
     * @return boolean true: Arabic Language
     */
    @SuppressLint({"NewApi", "LocalSuppress"})
    public static boolean isArabicLanguage(Context context) {
        // Compares only the language of the first configured locale, so any "ar" region variant
        // counts as Arabic.
        return TextUtils.equals(getLanguage(context), ARABIC_LANGUAGE);
    }

    /**
     * get language.
     * @param context context
     * @return String language
     */
    public static String getLanguage(Context context) {
        if (context == null) {
            Log.e(TAG, "[isArabicLanguage] context null");
            return "";
        }

        // getLocales() reads the user's ordered locale list; only the first entry, the primary
        // locale, is used.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            Log.e(TAG, "[isArabicLanguage] locale null");
            return "";
        }
        return locale.getLanguage();
    }

    /**
     * Determine whether the percentage should be put behind the number
     * @param context getLanguage
     * @return boolean true: percent symbol needs to be displayed after the coefficient
     */
    public static boolean isPercentAfterNumber(Context context) {
        String language = getLanguage(context);
        // A null context gives "", which is not in the list, so the result is false.
        return Arrays.asList(UNUSUAL_LANGUAGE).contains(language);
    }

    /**
     * get percent symbol
     * @param context context
     * @return percent String
     */
    public static String getPercentString(Context context) {
        // Arabic gets an empty string, so callers show no percent symbol at all.
        if (isArabicLanguage(context)) {
            return "";
        }

        // Formats zero as a percentage and keeps one end character. For languages in
        // UNUSUAL_LANGUAGE it keeps the first character, for all others the last.
        String percent = Utils.getPercentage(0.0);

        if (isPercentAfterNumber(context)) {
            percent = percent.substring(0, 1);
        } else {
            int length = percent.length();
            percent = percent.substring(length - 1);
        }

        return percent;
    }

    /**
     * Load xml.
     *
     */
    private abstract static class AbstractLoader<T> {
        /**
         * Charset handed to the pull parser when setting its input.
         */
        private static final String DEFAULT_CHARSET = "utf-8";

        /**
         * Set on a matching start tag and added to the list on the matching end tag. It is never
         * reset, so each load uses a new loader instance, as every caller here does.
         */
        protected T mCurrent = null;

        /**
         * load file for asset.
         *
         * @param fileName file name
         * @return list
         */
        public List<T> loadAssets(String fileName) {
            // Reads from the application's assets, not from the caller's context.
            AssetManager assetManager = ApplicationUtils.getApplication().getAssets();
            InputStream inputStream = null;
            List<T> assetsList = new ArrayList<T>(INIT_NUM);
            try {
                inputStream = assetManager.open(fileName);
                // If the asset cannot be opened the preset empty list is returned; the stream is
                // closed in either case.
                assetsList = parseXml(inputStream);
            } catch (IOException e) {
                Log.e(TAG, "load asset failed.");
            } finally {
                FileUtil.closeStream(inputStream);
            }

            return assetsList;
        }

        /**
         * Drives the pull parser and hands start and end tags to the subclass. If a parse error
         * occurs, the records collected before it are still returned.
         */
        private List<T> parseXml(InputStream inputStream) {
            List<T> list = new ArrayList<T>(INIT_NUM);
            XmlPullParser parser = Xml.newPullParser();
            int evenType;
            try {
                parser.setInput(inputStream, DEFAULT_CHARSET);
                evenType = parser.getEventType();
                while (evenType != XmlPullParser.END_DOCUMENT) {
                    switch (evenType) {
                        case XmlPullParser.START_TAG:
                            parseStartTag(parser);
                            break;
                        case XmlPullParser.END_TAG:
                            handleEndTag(parser, list);
                            break;
                        default:
                            break;
                    }
                    // next() skips attribute and text events the switch ignores, and the loop ends
                    // at END_DOCUMENT.
                    evenType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "load xml error.");
            }
            return list;
        }

        /**
         * load file for asset.
         *
         * @return list
         */
        public abstract List<T> loadAssets();

        /**
         * parse start tag xml.
         *
         * @param parser XmlPullParser
         */
        protected abstract void parseStartTag(XmlPullParser parser);

        /**
         * handle end tag xml.
         *
         * @param parser XmlPullParser
         * @param list   list
         */
        protected abstract void handleEndTag(XmlPullParser parser, List<T> list);
    }

    /**
     * country server loader.
     *
     */
    private static class CountryServerLoader extends AbstractLoader<CountryRecord> {
        /**
         * Element name for server records; any other element is ignored at both start and end.
         */
        private static final String COUNTRYSERVER = "CountryServer";

        private static final String COUNTRYCODE = "code";

        private static final String KEY = "key";

        private static final String SERVERURL = "url";

        private static final String OPTA = "opta";

        private static final String FLAG = "flag";

        @Override
        public List<CountryRecord> loadAssets() {
            // Tablets read a separate asset, and test mode overrides both choices.
            String filename = PlatformUtils.isTablet() ? "country_tablet_server.xml" : "country_server.xml";
            if (isTestMode()) {
                filename = "country_test_server.xml";
            }
            return super.loadAssets(filename);
        }

        @Override
        protected void parseStartTag(XmlPullParser parser) {
            // Attributes missing from the element come back as null and are stored as null; a
            // missing flag is exactly what isSmartNotifyDetectionUrl treats as unflagged.
            if (COUNTRYSERVER.equals(parser.getName())) {
                String namespace = parser.getNamespace();

                String code = parser.getAttributeValue(namespace, COUNTRYCODE);
                String locale = parser.getAttributeValue(namespace, LOCALE);
                String url = parser.getAttributeValue(namespace, SERVERURL);
                String opta = parser.getAttributeValue(namespace, OPTA);
                String key = parser.getAttributeValue(namespace, KEY);
                String flag = parser.getAttributeValue(namespace, FLAG);
                // The key is set through a setter, not passed to the constructor.
                mCurrent = new CountryRecord(code, locale, url, opta, flag);
                mCurrent.setKey(key);
            }
        }

        @Override
        protected void handleEndTag(XmlPullParser parser, List<CountryRecord> list) {
            // Only the element that opened the record closes it, so nested or unrelated end tags
            // add nothing.
            if (COUNTRYSERVER.equals(parser.getName()) && mCurrent != null) {
                list.add(mCurrent);
            }
        }
    }

    /**
     * country privacy loader.
     *
     */
    private static class CountryPrivacyLoader extends AbstractLoader<CountryPrivacyRecord> {
        /**
         * Element name for privacy records; the attribute names follow below.
         */
        private static final String COUNTRY_PRIVACY = "CountryPrivacy";

        private static final String COUNTRY_COMPANY = "company";

        private static final String COUNTRY_ADDRESS = "address";

        private static final String COUNTRY_ORGANIZATION = "organization";

        private static final String CONTACT_URL = "privacyQuestionUrl";

        @Override
        public List<CountryPrivacyRecord> loadAssets() {
            String fileName = "country_privacy.xml";
            return super.loadAssets(fileName);
        }

        @Override
        protected void parseStartTag(XmlPullParser parser) {
            // Builds one record per CountryPrivacy element from its five attributes, using null
            // for any that are absent.
            if (COUNTRY_PRIVACY.equals(parser.getName())) {
                String namespace = parser.getNamespace();

                String locale = parser.getAttributeValue(namespace, LOCALE);
                String company = parser.getAttributeValue(namespace, COUNTRY_COMPANY);
                String address = parser.getAttributeValue(namespace, COUNTRY_ADDRESS);
                String organization = parser.getAttributeValue(namespace, COUNTRY_ORGANIZATION);
                String contactUrl = parser.getAttributeValue(namespace, CONTACT_URL);

                // getCountryPrivacyRecord later matches these records by locale, either as a
                // suffix of a server locale or as an exact match of the site code.
                mCurrent = new CountryPrivacyRecord(locale, company, address, organization, contactUrl);
            }
        }

        @Override
        protected void handleEndTag(XmlPullParser parser, List<CountryPrivacyRecord> list) {
            // Adds the record built at the matching start tag; end tags of other elements add
            // nothing.
            if (COUNTRY_PRIVACY.equals(parser.getName()) && mCurrent != null) {
                list.add(mCurrent);
            }
        }
    }
}

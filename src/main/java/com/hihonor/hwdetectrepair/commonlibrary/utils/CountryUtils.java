/*
 * Resolves the device's service region from the ro.config.hw_optb and ro.config.hw_opta system
 * properties and the site country code from SiteInfoHelper, matching them against country records
 * parsed from bundled XML assets. Nested loaders re-read those assets on every call through one
 * shared pull-parse loop, producing CountryRecord entries (code, locale, url, opta, flag, key) and
 * CountryPrivacyRecord entries. Public helpers use the records to pick a detection URL, compare
 * the site URL with the optb URL, build a JSON summary of locale, code and opta, and choose a
 * privacy notice with a fallback. An optb of "999" switches most lookups to opta or site-based
 * matching. Other helpers decide global builds, write a country tag to XML and place the percent
 * sign by language.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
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
 * 用于国家编码检测工具类.
 *
 */
public class CountryUtils {

    /**
     * 国家编码映射.
     */
    private static final String CODE = "code";

    /**
     * 国家地区locale映射.
     */
    private static final String LOCALE = "locale";

    /**
     * opta值.
     */
    private static final String OPTA = "opta";

    /**
     * 运营商代码字段.
     */
    private static final String OPTA_CONFIG = "ro.config.hw_opta";

    /**
     * 国家代码字段.
     */
    private static final String OPTB_CONFIG = "ro.config.hw_optb";

    /**
     * Log tag shared by every message from this class and its nested loaders.
     */
    private static final String TAG = "CountryUtil";

    /**
     * Initial capacity of the lists the loaders fill; it only sizes the backing array and does not
     * cap how many records are kept.
     */
    private static final int INIT_NUM = 16;

    /**
     * Optb value that makes getUrl, getCountryCode and getCountryPrivacy fall back to opta or
     * site-code matching and makes getLocaleFromOptb return an empty string; with a missing site
     * code it also makes getUrlForSite return SERVICE_COUNTRY_CODE_AND_OPTB_NULL.
     */
    private static final String UNKNOW_CODE = "999";

    /**
     * Marker returned by getUrlForSite instead of a URL when the site code is null and optb is
     * "999"; isSameUrl turns it into false.
     */
    private static final String SERVICE_COUNTRY_CODE_AND_OPTB_NULL = "service country code and optb null";

    /**
     * Marker returned by getUrlForSite when the site code is null and optb is anything other than
     * "999"; isSameUrl turns it into true.
     */
    private static final String SERVICE_COUNTRY_CODE_NULL = "service countrycode null";

    /**
     * Optb value that, like CHINA_CODE, makes isGlobal() false, and that isOnlyOneHk checks
     * against the site code.
     */
    private static final String HONGKONG_CODE = "344";

    /**
     * Compared case-insensitively with the site code; a match forces isGlobal to true for the
     * listed entry types and flags.
     */
    private static final String HONGKONG_LOCALE = "HK";

    private static final String CHINA_CODE = "156";

    /**
     * Appended to the app data directory; isTestMode checks only that this file exists, and
     * CountryServerLoader then reads country_test_server.xml.
     */
    private static final String TEST_MODE_FILENAME = "/test_mode.xml";

    /**
     * Languages for which isPercentAfterNumber returns true, so getPercentString takes the first
     * character of the formatted percentage rather than the last.
     */
    private static final String[] UNUSUAL_LANGUAGE = {"tr", "ku", "eu"};

    private static final String ARABIC_LANGUAGE = "ar";

    /**
     * Locale of the privacy record returned when no country-specific privacy record matches.
     */
    private static final String DEFAULT_LOCALE = "SG";

    private static final String EMPTY_STRING = "";

    /**
     * Fallback for unset system properties; because it equals neither CHINA_CODE nor
     * HONGKONG_CODE, an unset optb makes isGlobal() return true.
     */
    private static final String DEFAULT_PROPERTY = "0";

    /**
     * Passed to String.split, so it is read as a regular expression, in which a hyphen is literal.
     */
    private static final String SPLIT_REGEX = "-";

    /**
     * 不区分检测入口时的URL标志位.
     */
    private static final int FLAG_URL_NULL = -1;

    /**
     * CountryUtils.
     */
    private CountryUtils() {

    }

    /**
     * 判断是否为海外版本.
     *
     * @param context      应用上下文
     * @param detectionType 检测入口
     * @return 是否为海外版本
     */
    public static boolean isGlobal(Context context, DetectResultSaver.DetectionType detectionType) {
        // These three entry types count as global whenever the site code equals HONGKONG_LOCALE,
        // regardless of optb; when it does not, they reach the optb-only check in the last branch.
        if ((detectionType == DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE
                || (detectionType == DetectResultSaver.DetectionType.SELF_DETECTION_TYPE)
                || (detectionType == DetectResultSaver.DetectionType.SELF_DETECTION_REPAIR_TYPE))
                && HONGKONG_LOCALE.equalsIgnoreCase(new SiteInfoHelper(context).getCountryCode())) {
            return true;
        } else if (detectionType == DetectResultSaver.DetectionType.SIDE_DETECTION_TYPE) {
            // Side detection is never treated as global, whatever optb or the site code say.
            return false;
        } else {
            return isGlobal();
        }
    }

    /**
     * 判断是否为海外版本.
     *
     * @param context 应用上下文
     * @param flag    标志位
     * @return 是否为海外版本
     */
    public static boolean isGlobal(Context context, int flag) {
        // Flags 3 and 0 get the same site override as the entry types above; any other flag, or a
        // non-matching site code, falls back to the optb check.
        if ((flag == 3  || flag == 0)
                && HONGKONG_LOCALE.equalsIgnoreCase(new SiteInfoHelper(context).getCountryCode())) {
            return true;
        } else {
            return isGlobal();
        }
    }

    /**
     * 判断是否为海外版本.
     *
     * @return 是否为海外版本
     */
    public static boolean isGlobal() {
        // Reads optb twice; an unset property yields "0", which counts as global. Example: optb
        // "156" gives false, "999" gives true.
        return !SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY).equals(CHINA_CODE)
                && !SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY).equals(HONGKONG_CODE);
    }

    /**
     * 判断optb与当前场域是否只有一方为香港.
     *
     * @param context 应用context
     * @return 是否只有一方为香港
     */
    private static boolean isOnlyOneHk(Context context) {
        String countryCode = new SiteInfoHelper(context).getCountryCode();
        String optb = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        // Exclusive-or: true when optb equals HONGKONG_CODE or the site code equals
        // HONGKONG_LOCALE, but not both. Example: optb "344" with site "HK" gives false; optb
        // "344" with site "SG" gives true.
        return (optb.equals(HONGKONG_CODE) && !HONGKONG_LOCALE.equalsIgnoreCase(countryCode))
                || (!optb.equals(HONGKONG_CODE) && HONGKONG_LOCALE.equalsIgnoreCase(countryCode));
    }

    /**
     * 判断当前场域对应的域名与optb对应的域名是否一致.
     *
     * @param context 当前上下文
     * @return 结果
     */
    public static boolean isSameUrl(Context context) {
        // 获取不到国家编码时返回的是标识而不是域名
        String urlForSite = getUrlForSite(context);
        // A missing site code with a known optb is reported as the same URL.
        if (SERVICE_COUNTRY_CODE_NULL.equals(urlForSite)) {
            return true;
        }
        if (SERVICE_COUNTRY_CODE_AND_OPTB_NULL.equals(urlForSite)) {
            return false;
        }
        // Both sides come from the same records; when no site record matches, the empty string is
        // compared with getUrl(), which is also empty when no optb record matches, giving true.
        boolean equals = urlForSite.equals(getUrl());
        // Identical URLs still count as different when optb and the site code disagree on
        // HONGKONG, so a shared server address alone does not make this true.
        if (isOnlyOneHk(context) && equals) {
            return false;
        }
        return equals;
    }

    /**
     * 获取当前场域对应的域名.
     *
     * @param context 应用上下文
     * @return url
     */
    public static String getUrlForSite(Context context) {
        // The asset is loaded and parsed again on every call; nothing is cached.
        List<CountryRecord> list = new CountryServerLoader().loadAssets();
        String countryCode = new SiteInfoHelper(context).getCountryCode();
        if (!NullUtil.isNull(countryCode)) {
            for (CountryRecord cr : list) {
                String locale = cr.getLocale();
                // Records without a locale are skipped; the first record whose locale ends with
                // the site code wins, e.g. locale "en-SG" matches site code "SG".
                if (NullUtil.isNull(locale)) {
                    continue;
                } else if (locale.endsWith(countryCode)) {
                    // getUrlLog only logs a masked copy; the unmasked URL is what is returned.
                    return getUrlLog(cr.getUrl(), true);
                }
            }
        } else {
            if (UNKNOW_CODE.equals(SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY))) {
                return SERVICE_COUNTRY_CODE_AND_OPTB_NULL;
            }
            return SERVICE_COUNTRY_CODE_NULL;
        }
        // Reached when a site code exists but no record's locale ends with it.
        return EMPTY_STRING;
    }

    /**
     * 获取具体的检测地址.
     *
     * @return 检测地址
     */
    public static String getUrl() {
        return getUrl(FLAG_URL_NULL);
    }

    /**
     * 根据检测入口标志获取检测地址.
     *
     * @param detectionFlag 检测入口标志
     * @return url
     */
    public static String getUrl(int detectionFlag) {
        List<CountryRecord> list = new CountryServerLoader().loadAssets();
        String idStr = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        Log.d(TAG, "countryCode: " + idStr);
        // Matching runs in up to three passes, each returning the first record that also passes
        // isSmartNotifyDetectionUrl: an opta match and then a site-locale match only when optb is
        // "999", and finally a code match against optb itself.
        if (list != null && list.size() > 0) {
            if (UNKNOW_CODE.equals(idStr)) {
                String opta = SystemPropertiesEx.get(OPTA_CONFIG, DEFAULT_PROPERTY);
                Log.d(TAG, "opta : " + opta);
                for (CountryRecord cr : list) {
                    if (cr.getOpta().equals(opta) && isSmartNotifyDetectionUrl(detectionFlag, cr)) {
                        return getUrlLog(cr.getUrl(), true);
                    }
                }
                // 根据当前场域匹配
                SiteInfoHelper siteInfoHelper = new SiteInfoHelper(BaseApplication.getAppContext());
                // Uses the application context, since this overload receives none from its caller.
                String localCode = siteInfoHelper.getCountryCode();
                Log.i(TAG, "localCode : " + localCode);
                for (CountryRecord cr : list) {
                    if (localCode != null && cr.getLocale().endsWith(localCode) && isSmartNotifyDetectionUrl(detectionFlag, cr)) {
                        return getUrlLog(cr.getUrl(), true);
                    }
                }
            }
            // For optb "999" this pass only finds records whose code attribute is "999"; for any
            // other optb it is the only pass.
            for (CountryRecord cr : list) {
                if (cr.getCode().equals(idStr) && isSmartNotifyDetectionUrl(detectionFlag, cr)) {
                    return getUrlLog(cr.getUrl(), true);
                }
            }
        }

        // Returned when the asset is empty or unreadable, or when no record passes both a match
        // and the flag filter.
        return EMPTY_STRING;
    }

    /**
     * With detectionFlag 3, only records whose flag attribute is exactly "3" qualify; with any
     * other flag, including FLAG_URL_NULL, only records without a flag attribute qualify. A record
     * with flag "5" is therefore never selected.
     */
    private static boolean isSmartNotifyDetectionUrl(int detectionFlag, CountryRecord cr) {
        if (detectionFlag == 3) {
            if (cr.getFlag() != null && cr.getFlag().equals(String.valueOf(detectionFlag))) {
                return true;
            }
        } else if (cr.getFlag() == null) {
            return true;
        }
        return false;
    }

    /**
     * 获取脱敏的域名的内容.
     *
     * @param url 域名
     * @param isBlack 是否按GRS下载地址打印日志
     * @return 域名脱敏结果
     */
    public static String getUrlLog(String url, boolean isBlack) {
        // Null or empty input is logged and returned unchanged.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is empty.");
            return url;
        } else {
            char[] c = url.toCharArray();
            boolean isAdd = false;
            // Walks from the end; each ':', '/' or '.' starts a new segment, and within a segment
            // characters alternate between kept and masked, starting with kept. Example: "ab.cd"
            // becomes "*b.*d" and "abc" becomes "a*c".
            for (int i = c.length - 1; i >= 0; i--) {
                if (c[i] == ':' || c[i] == '/' || c[i] == '.') {
                    isAdd = false;
                    continue;
                } else if (!isAdd) {
                    isAdd = true;
                    continue;
                } else {
                    c[i] = '*';
                    isAdd = false;
                }
            }
            // The flag only selects the log text; masking and the return value are the same either
            // way.
            if (!isBlack) {
                Log.i(TAG, "url :" + new String(c));
            } else {
                Log.i(TAG, "download url from GRS is: " + new String(c));
            }
            // Returns the original string, not the masked character array.
            return url;
        }
    }

    /**
     * 根据optb计算opta与locale，optb未知时根据当前场域计算.
     *
     * @param context 应用上下文
     * @return 包含locale、code、opta的JSON字符串
     */
    public static String getCountryCode(Context context) {
        JSONObject json = new JSONObject();
        try {
            List<CountryRecord> list = new CountryServerLoader().loadAssets();
            String countryCode = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
            Log.i(TAG, "countryCode : " + countryCode);

            // With no records the object stays empty and the result is "{}".
            if (list != null && list.size() > 0) {
                // Optb "999" fills opta and locale from the site code; any other optb fills
                // locale, code and opta from the record whose code equals optb.
                if (UNKNOW_CODE.equals(countryCode)) {
                    getUnknowCountryCode(context, json, list);
                } else {
                    getLocaleByCountryCode(json, list, countryCode);
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught; the caller then gets an empty string rather than a
            // partial object.
            Log.e(TAG, "getCountryCode json error.");
            return EMPTY_STRING;
        }

        return json.toString();
    }

    private static void getUnknowCountryCode(Context context, JSONObject json, List<CountryRecord> list)
            throws JSONException {
        SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
        String localCode = siteInfoHelper.getCountryCode();
        // Does not stop at the first match: each record whose locale ends with the site code
        // overwrites opta, so the last one in file order wins.
        for (CountryRecord cr : list) {
            if (localCode != null && cr.getLocale().endsWith(localCode)) {
                json.put(OPTA, cr.getOpta());
            }
        }
        // The locale written is the site code itself, even when no record matched.
        json.put(LOCALE, localCode);
    }

    private static void getLocaleByCountryCode(JSONObject json, List<CountryRecord> list, String countryCode)
            throws JSONException {
        // Every matching record overwrites the three keys, so with duplicate codes the last record
        // wins.
        for (CountryRecord cr : list) {
            if (cr.getCode().equals(countryCode)) {
                String locale = cr.getLocale();
                if (locale != null && !EMPTY_STRING.equals(locale)) {
                    // Keeps the text after the last hyphen: "en-SG" gives "SG" and "SG" stays
                    // "SG". A locale of just "-" splits into an empty array and becomes an empty
                    // string; a null or empty locale is written unchanged.
                    String[] temp = locale.split(SPLIT_REGEX);
                    if (temp != null && temp.length > 0) {
                        locale = temp[temp.length - 1];
                    } else {
                        locale = EMPTY_STRING;
                    }
                }
                json.put(LOCALE, locale);
                json.put(CODE, countryCode);
                json.put(OPTA, cr.getOpta());
            }
        }
    }

    /**
     * 获取当前国家的隐私声明信息.
     *
     * @param context 上下文
     * @return 隐私声明信息
     */
    public static CountryPrivacyRecord getCountryPrivacy(Context context) {
        List<CountryRecord> countryRecords = new CountryServerLoader().loadAssets();
        List<CountryPrivacyRecord> countryPrivacyRecords = new CountryPrivacyLoader()
                .loadAssets();
        String countryCode = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        // The fallback is computed before the emptiness checks, so an empty privacy list yields
        // the record of five empty strings.
        CountryPrivacyRecord defaultCountryPrivacy = getDefaultCountryPrivacy(countryPrivacyRecords);
        if (countryRecords == null || countryRecords.isEmpty()
                || countryPrivacyRecords == null || countryPrivacyRecords.isEmpty()) {
            // The fallback is returned without changing its default flag, unlike the matched
            // records below.
            return defaultCountryPrivacy;
        }
        if (UNKNOW_CODE.equals(countryCode)) {
            CountryPrivacyRecord countryPrivacyRecord = getCountryPrivacyRecord(context, countryRecords,
                    countryPrivacyRecords).orElse(null);
            if (countryPrivacyRecord != null) {
                // Marks the found record as a country match, even when it is the same record the
                // fallback lookup would return.
                countryPrivacyRecord.setIsDefaultContryPrivacy(false);
                return countryPrivacyRecord;
            }
        } else {
            CountryPrivacyRecord countryPrivacyRecord = getCountryPrivacyRecord(countryRecords, countryPrivacyRecords,
                    countryCode).orElse(null);
            if (countryPrivacyRecord != null) {
                countryPrivacyRecord.setIsDefaultContryPrivacy(false);
                return countryPrivacyRecord;
            }
        }
        return defaultCountryPrivacy;
    }

    private static CountryPrivacyRecord getDefaultCountryPrivacy(List<CountryPrivacyRecord> countryPrivacyRecords) {
        // Returns the first record whose locale is exactly DEFAULT_LOCALE; otherwise a new record
        // of five empty strings.
        for (CountryPrivacyRecord cr : countryPrivacyRecords) {
            if (DEFAULT_LOCALE.equals(cr.getLocale())) {
                return cr;
            }
        }
        return new CountryPrivacyRecord(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                EMPTY_STRING);
    }

    private static Optional<CountryPrivacyRecord> getCountryPrivacyRecord(List<CountryRecord> countryRecords,
            List<CountryPrivacyRecord> countryPrivacyRecords, String countryCode) {
        // For each record with the optb code, the first privacy record whose locale is a suffix of
        // the country locale is returned, e.g. country locale "en-SG" matches privacy locale "SG".
        // Since every string ends with "", a privacy record with an empty locale matches any such
        // country.
        for (CountryRecord cr : countryRecords) {
            if (cr.getCode().equals(countryCode)) {
                String locale = cr.getLocale();
                for (CountryPrivacyRecord countryPrivacyRecord : countryPrivacyRecords) {
                    if (locale.endsWith(countryPrivacyRecord.getLocale())) {
                        return Optional.of(countryPrivacyRecord);
                    }
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<CountryPrivacyRecord> getCountryPrivacyRecord(Context context,
            List<CountryRecord> countryRecords, List<CountryPrivacyRecord> countryPrivacyRecords) {
        SiteInfoHelper siteInfoHelper = new SiteInfoHelper(context);
        String localCode = siteInfoHelper.getCountryCode();
        for (CountryRecord cr : countryRecords) {
            // A record whose locale ends with the site code only gates the search; the privacy
            // record must then equal the site code exactly. The inner test does not use cr, so
            // every gating record leads to the same answer.
            if (localCode != null && cr.getLocale().endsWith(localCode)) {
                for (CountryPrivacyRecord countryPrivacyRecord : countryPrivacyRecords) {
                    if (countryPrivacyRecord.getLocale().equals(localCode)) {
                        return Optional.of(countryPrivacyRecord);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 是否是测试模式.
     *
     * @return true 测试模式
     */
    public static boolean isTestMode() {
        // Existence is the only test; the file's contents are never read.
        String testModeFilename = AndroidUtils.getAppDataDir(BaseApplication.getAppContext())
                + TEST_MODE_FILENAME;
        File file = new File(testModeFilename);
        return file.exists();
    }

    /**
     * 获取当前国家编码.
     *
     * @param context 应用上下文
     * @return 国家编码
     */
    public static String getCurrentCountry(Context context) {
        // No null handling here; callers such as addCountryCode check for null or empty values.
        String country = new SiteInfoHelper(context).getCountryCode();
        Log.d(TAG, "country code from hicare: " + country);
        return country;
    }

    /**
     * 获取optb配置中国家对应的locale.
     *
     * @return 国家编码
     */
    public static String getLocaleFromOptb() {
        List<CountryRecord> countryRecords = new CountryServerLoader().loadAssets();
        String countryCode = SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_PROPERTY);
        Log.i(TAG, "countryCode : " + countryCode);
        if (countryRecords != null && countryRecords.size() > 0) {
            if (UNKNOW_CODE.equals(countryCode)) {
                return EMPTY_STRING;
            }
            String locale = EMPTY_STRING;
            for (CountryRecord cr : countryRecords) {
                if (!cr.getCode().equals(countryCode)) {
                    continue;
                }
                String recordLocale = cr.getLocale();
                if (recordLocale != null && !EMPTY_STRING.equals(recordLocale)) {
                    String[] temp = recordLocale.split(SPLIT_REGEX);
                    if (temp != null && temp.length > 0) {
                        locale = temp[temp.length - 1];
                    }
                }
            }
            return locale;
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * 获取当前国家编码.
     *
     * @param context 应用上下文
     * @param ser     序列化对象
     * @param sb      指定的字符串
     */
    public static void addCountryCode(Context context, XmlSerializer ser, StringBuffer sb) {
        String countryCode = "";
        if (context != null) {
            String countryCodeTemp = CountryUtils.getCurrentCountry(context);
            // 获取当前国家编码失败或者获取到的国家编码为空时，尝试从系统参数中获取
            if (countryCodeTemp == null || countryCodeTemp.isEmpty()) {
                countryCodeTemp = CountryUtils.getLocaleFromOptb();
            }
            // The value attribute stays empty when the context is null or both sources give
            // nothing.
            if (countryCodeTemp != null && !countryCodeTemp.isEmpty()) {
                countryCode = countryCodeTemp;
            }
        }

        try {
            // Writes <country value="..."/> and appends the same tokens, "country", "value", the
            // code and "country", to sb in the order they are serialized.
            ser.startTag(null, "country");
            sb.append("country");
            ser.attribute(null, "value", countryCode);
            sb.append("value");
            sb.append(countryCode);
            ser.endTag(null, "country");
            sb.append("country");
        } catch (IOException e) {
            // A write failure is only logged; sb may already hold some of the tokens appended
            // before the failing call.
            Log.e(TAG, "add country code failed.");
        }
    }

    /**
     * 判断是否为阿拉伯语言.
     *
     * @param context 应用上下文
     * @return 是否是阿拉伯语言
     */
    @SuppressLint({"NewApi", "LocalSuppress"})
    public static boolean isArabicLanguage(Context context) {
        // The empty string returned for a null context simply compares unequal, so the result is
        // false.
        return TextUtils.equals(getLanguage(context), ARABIC_LANGUAGE);
    }

    /**
     * 获取当前语言.
     *
     * @param context 应用上下文
     * @return 语言
     */
    public static String getLanguage(Context context) {
        if (context == null) {
            Log.e(TAG, "[isArabicLanguage] context null");
            return EMPTY_STRING;
        }
        // Only the first entry of the configuration's locale list is considered, and only its
        // language code is returned.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            Log.e(TAG, "[isArabicLanguage] locale null");
            return EMPTY_STRING;
        }
        return locale.getLanguage();
    }

    /**
     * 判断百分比是否在数字后显示，土耳其/库尔德/巴斯克语言等语种遵循“%数字”的使用习惯，其他大多数语种遵循“数字%”的使用习惯.
     *
     * @param context 应用上下文
     * @return 数字加百分比是不是反向
     */
    public static boolean isPercentAfterNumber(Context context) {
        String language = getLanguage(context);

        // Exact match on the language code, so "tr" counts while the empty string from a null
        // context does not.
        return Arrays.asList(UNUSUAL_LANGUAGE).contains(language);
    }

    /**
     * 获取百分号.
     *
     * @param context 应用上下文
     * @return 百分号
     */
    public static String getPercentString(Context context) {
        if (isArabicLanguage(context)) {
            // 阿拉伯语言不返回百分号
            return EMPTY_STRING;
        }
        // Formats zero through Utils.getPercentage and keeps one character: the first for the
        // languages in UNUSUAL_LANGUAGE, the last otherwise.
        String percent = Utils.getPercentage(0d);
        if (isPercentAfterNumber(context)) {
            return percent.substring(0, 1);
        }
        return percent.substring(percent.length() - 1);
    }

    /**
     * 国家匹配.
     */
    private static class CountryServerLoader extends AbstractLoader<CountryRecord> {
        /**
         * 国家服务节点.
         */
        private static final String COUNTRYSERVER = "CountryServer";

        /**
         * 服务域名.
         */
        private static final String SERVERURL = "url";

        /**
         * 服务打开秘钥.
         */
        private static final String KEY = "key";

        /**
         * 区分检测入口的服务标志位.
         */
        private static final String FLAG = "flag";


        @Override
        public List<CountryRecord> loadAssets() {
            // Test mode takes priority over device type: country_test_server.xml is read whenever
            // isTestMode is true, otherwise the tablet or phone file chosen by
            // PlatformUtils.isTablet.
            String serverConfig = PlatformUtils.isTablet() ? "country_tablet_server.xml" : "country_server.xml";
            return loadAssets(isTestMode() ? "country_test_server.xml" : serverConfig);
        }

        @Override
        protected void parseStartTag(XmlPullParser parser) {
            // Each CountryServer start tag builds a new record from its attributes; XmlPullParser
            // reports an absent attribute as null, which is how getFlag() ends up null for
            // unflagged records.
            if (COUNTRYSERVER.equals(parser.getName())) {
                String namespace = parser.getNamespace();
                String code = parser.getAttributeValue(namespace, CODE);
                String locale = parser.getAttributeValue(namespace, LOCALE);
                String url = parser.getAttributeValue(namespace, SERVERURL);
                String opta = parser.getAttributeValue(namespace, OPTA);
                String key = parser.getAttributeValue(namespace, KEY);
                String flag = parser.getAttributeValue(namespace, FLAG);
                // The key is set separately because the constructor takes only five values.
                mCurrent = new CountryRecord(code, locale, url, opta, flag);
                mCurrent.setKey(key);
            }
        }

        @Override
        protected void handleEndTag(XmlPullParser parser, List<CountryRecord> list) {
            // Stores the record built at the matching start tag; mCurrent is not cleared
            // afterwards.
            if (COUNTRYSERVER.equals(parser.getName()) && mCurrent != null) {
                list.add(mCurrent);
            }
        }
    }

    /**
     * 国家隐私声明解析.
     */
    private static class CountryPrivacyLoader extends AbstractLoader<CountryPrivacyRecord> {
        /**
         * 国家服务节点.
         */
        private static final String COUNTRY_PRIVACY = "CountryPrivacy";

        /**
         * 公司名字.
         */
        private static final String COUNTRY_COMPANY = "company";

        /**
         * 公司地址.
         */
        private static final String COUNTRY_ADDRESS = "address";

        /**
         * 管理组织.
         */
        private static final String COUNTRY_ORGANIZATION = "organization";

        /**
         * 联系方式.
         */
        private static final String CONTACT_URL = "privacyQuestionUrl";

        @Override
        public List<CountryPrivacyRecord> loadAssets() {
            // One privacy asset serves every mode, including test mode.
            return loadAssets("country_privacy.xml");
        }

        @Override
        protected void parseStartTag(XmlPullParser parser) {
            // Same pattern as the country loader: each CountryPrivacy start tag replaces mCurrent
            // with a record of five attributes.
            if (COUNTRY_PRIVACY.equals(parser.getName())) {
                String namespace = parser.getNamespace();
                String locale = parser.getAttributeValue(namespace, LOCALE);
                String company = parser.getAttributeValue(namespace, COUNTRY_COMPANY);
                String address = parser.getAttributeValue(namespace, COUNTRY_ADDRESS);
                String organization = parser.getAttributeValue(namespace, COUNTRY_ORGANIZATION);
                String url = parser.getAttributeValue(namespace, CONTACT_URL);
                mCurrent = new CountryPrivacyRecord(locale, company, address, organization, url);
            }
        }

        @Override
        protected void handleEndTag(XmlPullParser parser, List<CountryPrivacyRecord> list) {
            if (COUNTRY_PRIVACY.equals(parser.getName()) && mCurrent != null) {
                list.add(mCurrent);
            }
        }

    }

    /**
     * 读取类.
     *
     * @param <T> 解析类型
     */
    private abstract static class AbstractLoader<T> {
        /**
         * Encoding passed to the pull parser for every asset.
         */
        private static final String DEFAULT_CHARSET = "utf-8";

        /**
         * Record under construction, set by parseStartTag and read by handleEndTag; it lives on
         * the loader instance, and each caller in this class creates a new loader for every load.
         */
        protected T mCurrent = null;

        /**
         * 读取.
         *
         * @return 读取的结果
         */
        public abstract List<T> loadAssets();

        /**
         * 开始解析.
         *
         * @param parser 解析器
         */
        protected abstract void parseStartTag(XmlPullParser parser);

        /**
         * 解析结束.
         *
         * @param parser 解析器
         * @param list   数据存储
         */
        protected abstract void handleEndTag(XmlPullParser parser, List<T> list);

        /**
         * 加载资源文件.
         *
         * @param filename Filename
         * @return list
         */
        public List<T> loadAssets(String filename) {
            Context context = BaseApplication.getAppContext();
            AssetManager assetManager = context.getAssets();
            InputStream stream = null;
            // This empty list is what is returned if the asset cannot be opened.
            List<T> list = new ArrayList<T>(INIT_NUM);

            try {
                stream = assetManager.open(filename);
                list = parseXml(stream);
            } catch (IOException e) {
                Log.e(TAG, "load asset failed.");
            } finally {
                // Runs on success and failure; the stream is still null when open throws.
                FileUtil.closeStream(stream);
            }

            return list;
        }

        /**
         * 解析XML.
         *
         * @param inStream Stream
         * @return list
         */
        private List<T> parseXml(InputStream inStream) {
            List<T> list = new ArrayList<T>(INIT_NUM);
            XmlPullParser parser = Xml.newPullParser();

            try {
                parser.setInput(inStream, DEFAULT_CHARSET);
                int eventType = parser.getEventType();
                // Dispatches each event: start tags build mCurrent, end tags store it, and other
                // events such as text are ignored.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            parseStartTag(parser);
                            break;
                        case XmlPullParser.END_TAG:
                            handleEndTag(parser, list);
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                // A parse error stops reading but keeps the records already added, so a malformed
                // asset can yield a partial list.
                Log.e(TAG, "load xml error.");
            }
            return list;
        }
    }
}

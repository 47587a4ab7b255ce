/*
 * Holds a region's code, locale, fallback URL, opta value, flag and lookup key, and works out the
 * service URL for that region. getUrl is the only method with logic. In test mode it returns the
 * stored URL. Otherwise it starts the GRS library with the app name and a country taken from the
 * locale, queries it for the key, and falls back to the stored URL when nothing comes back. Every
 * setter except setKey ignores null or empty input, so the field keeps its earlier value.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.framework.network.grs.GrsApi;
import com.hihonor.framework.network.grs.GrsBaseInfo;

/**
 * CountryRecord.
 *
 */
public class CountryRecord {

    /**
     * Splits the locale in getUrl, and only the last piece becomes the service country: en-GB
     * gives GB, and a locale without a dash is used whole.
     */
    private static final String SPLIT_REGEX = "-";

    // 测试模式下使用测试应用名
    public static final String APP_NAME = CountryUtils.isTestMode() ?
            ("HwdetectrepairHonor" + "Test") : "HwdetectrepairHonor";

    private static final String TAG = "CountryRecord";

    private static final String FLAG_PRINT = "mFlag : ";

    private static final String URL_PRINT = "mUrl : ";

    private static final String OPTA_PRINT = "mOpta : ";

    private static final String LOCALE_PRINT = "mLocale : ";

    private static final String CODE_PRINT = "mCode : ";

    private static final String COMMA_PRINT = ", ";

    private static final int MSG_GRS_CALLBACK_SUCCESS = 1;

    private static final int MSG_GRS_CALLBACK_FAIL = 2;

    private static final int WAIT_TIMES = 5;

    private static final int DEFAULT_STRING_BUILDER_SIZE = 128;

    private String mGrsUrl = "";

    private String mCode = ""; // 区域 如cn 、au

    private String mLocale = ""; // 区域 如HK

    private String mUrl = "";

    private String mOpta = "";

    private String mFlag = "";

    /**
     * Passed as the lookup key to the GRS query in getUrl; unlike the other setters, setKey
     * accepts null or empty values.
     */
    private String mKey = "";

    private static final int THREAD_SLEEP_TIME = 10;

    public static final String HWDETECTREPAIR_SERVICE_NAME = "com.hihonor.hwdetectrepair";

    public CountryRecord(String country, String nativeUrl) {
        mCode = country;
        mUrl = nativeUrl;
    }

    /**
     * Package-private; the appId argument is stored in mFlag, which getFlag returns.
     */
    CountryRecord(String code, String locale, String nativeUrl, String opta,
            String appId) {
        mCode = code;
        mLocale = locale;
        mUrl = nativeUrl;
        mOpta = opta;
        mFlag = appId;
    }

    /**
     * Passes code and URL to the two-argument constructor, then sets locale and opta; mFlag and
     * mKey stay empty strings.
     */
    public CountryRecord(String code, String locale, String nativeUrl, String opta) {
        this(code, nativeUrl);
        mLocale = locale;
        mOpta = opta;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    /**
     * Null or empty input is ignored, so a value set earlier, by a constructor or a prior call, is
     * kept; the setters below follow the same rule.
     */
    public void setCode(String count) {
        if (count == null || count.isEmpty()) {
            return;
        }
        mCode = count;
    }

    public void setLocale(String locale) {
        if (locale == null || locale.isEmpty()) {
            return;
        }
        mLocale = locale;
    }

    public void setUrl(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        mUrl = url;
    }

    public void setOpta(String opta) {
        if (opta == null || opta.isEmpty()) {
            return;
        }
        mOpta = opta;
    }

    public void setFlag(String appId) {
        if (appId == null || appId.isEmpty()) {
            return;
        }
        mFlag = appId;
    }

    public String getCode() {
        return mCode;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getNativeUrl() {
        return mUrl;
    }

    public String getOpta() {
        return mOpta;
    }

    public String getFlag() {
        return mFlag;
    }

    /**
     * 获取url.
     * 如果是测试版本获取本地url，不是测试版本 则启动grs获取url
     *
     * @return url
     */
    public String getUrl() {
        // Test mode skips GRS entirely and never starts it, so only the stored URL matters there.
        if (CountryUtils.isTestMode()) {
            Log.i(TAG, "is test mode !");
            return getNativeUrl();
        }
        GrsBaseInfo info = new GrsBaseInfo();
        info.setAppName(APP_NAME);
        String grsKey = getLocale();
        if (!TextUtils.isEmpty(grsKey)) {
            String[] splitKey = grsKey.split(SPLIT_REGEX);
            if (splitKey != null && splitKey.length > 0) {
                info.setSerCountry(splitKey[splitKey.length - 1]);
            }
        }
        // Initialisation runs on every call, before the lookup, using the country just taken from
        // the current locale.
        GrsApi.grsSdkInit(ApplicationUtils.getApplication(), info);
        String key = getKey();
        String grsUrl = GrsApi.synGetGrsUrl(HWDETECTREPAIR_SERVICE_NAME, key);
        // An empty or null result falls back to the URL given at construction or through setUrl.
        if (!TextUtils.isEmpty(grsUrl)) {
            Log.i(TAG, "get url by GRS success.");
            return grsUrl;
        }
        return getNativeUrl();
    }



    @Override
    public String toString() {
        // Prints code, locale, URL, opta and flag, each followed by a comma and a space, so the
        // text ends with a trailing separator; mKey is not printed.
        StringBuilder object = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE)
                .append(CODE_PRINT).append(mCode).append(COMMA_PRINT)
                .append(LOCALE_PRINT).append(mLocale).append(COMMA_PRINT)
                .append(URL_PRINT).append(mUrl).append(COMMA_PRINT)
                .append(OPTA_PRINT).append(mOpta).append(COMMA_PRINT)
                .append(FLAG_PRINT).append(mFlag).append(COMMA_PRINT);
        return object.toString();
    }
}

package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.hihonor.framework.network.grs.GrsApi;
import com.hihonor.framework.network.grs.GrsBaseInfo;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;

/**
 * Country record.
 */
public class CountryRecord {
    /**
     * GRS service name
     */
    public static final String HWDETECTREPAIR_SERVICE_NAME = "com.hihonor.hwdetectrepair";
    /**
     * GRS app name
     */
    public static final String APP_NAME = CountryUtils.isTestMode() ? "HwdetectrepairHonorTest" : "HwdetectrepairHonor";
    /**
     * Initial capacity only; a longer toString result simply grows the builder.
     */
    private static final int DEFAULT_STRING_BUILDER_SIZE = 128;
    private static final int WAIT_TIMES = 5;
    private static final int THREAD_SLEEP_TIME = 10;
    private static final int MSG_GRS_CALLBACK_SUCCESS = 1;
    private static final int MSG_GRS_CALLBACK_FAIL = 2;
    private static final String TAG = "CountryRecord";
    private static final String STRING_EMPTY = "";
    private static final String SPLIT_REGEX = "-";
    private static final String CODE_PRINT = "mCode : ";
    private static final String LOCALE_PRINT = "mLocale : ";
    private static final String URL_PRINT = "mUrl : ";
    private static final String OPTA_PRINT = "mOpta : ";
    private static final String FLAG_PRINT = "mFlag : ";
    private static final String COMMA_PRINT = ", ";
    /**
     * The GRS url.
     */
    private String mGrsUrl = STRING_EMPTY;
    private String mCode = STRING_EMPTY;
    private String mLocale = STRING_EMPTY;
    private String mUrl = STRING_EMPTY;
    private String mOpta = STRING_EMPTY;
    private String mFlag = STRING_EMPTY;
    private String mKey = STRING_EMPTY;

    /**
     * set KEY for countryRecord.
     *
     * @param key key
     */
    public void setKey(String key) {
        mKey = key;
    }

    /**
     * get KEY for countryRecord.
     *
     * @return key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * Package-private full constructor; unlike the setters it stores null or empty values as
     * given.
     */
    CountryRecord(String code, String locale, String url, String opta, String flag) {
        mCode = code;
        mLocale = locale;
        this.mUrl = url;
        this.mOpta = opta;
        this.mFlag = flag;
    }

    /**
     * Construct countryRecord with code and url.
     *
     * @param code code.
     * @param url  url.
     */
    public CountryRecord(String code, String url) {
        // Locale and opta start empty, so getUrl sets no service country for records built this
        // way.
        this(code, STRING_EMPTY, url, STRING_EMPTY);
    }

    /**
     * Construct countryRecord with code, locale, url and opta.
     *
     * @param code   code.
     * @param locale locale.
     * @param url    url.
     * @param opta   opta.
     */
    public CountryRecord(String code, String locale, String url, String opta) {
        this(code, locale, url, opta, STRING_EMPTY);
    }

    /**
     * Set the country code.
     *
     * @param code code.
     */
    public void setCode(String code) {
        // Null or empty input is ignored and keeps the previous code, so a setter cannot clear a
        // field; the same rule holds for the setters below.
        if (code != null && !code.isEmpty()) {
            mCode = code;
        }
    }

    /**
     * Set the locale.
     *
     * @param locale locale.
     */
    public void setLocale(String locale) {
        if (locale != null && !locale.isEmpty()) {
            mLocale = locale;
        }
    }

    /**
     * Set the native url.
     *
     * @param url url.
     */
    public void setUrl(String url) {
        if (url != null && !url.isEmpty()) {
            mUrl = url;
        }
    }

    /**
     * Set the opta.
     *
     * @param opta opta.
     */
    public void setOpta(String opta) {
        if (opta != null && !opta.isEmpty()) {
            mOpta = opta;
        }
    }

    /**
     * Set the flag.
     *
     * @param flag flag.
     */
    public void setFlag(String flag) {
        if (flag != null && !flag.isEmpty()) {
            mFlag = flag;
        }
    }

    /**
     * Get the country code.
     *
     * @return mCode code.
     */
    public String getCode() {
        return mCode;
    }

    /**
     * Get the Locale.
     *
     * @return mLocale Locale.
     */
    public String getLocale() {
        return mLocale;
    }

    /**
     * Get the native url.
     *
     * @return mUrl Native url.
     */
    public String getNativeUrl() {
        return mUrl;
    }

    /**
     * Get the opta.
     *
     * @return mOpta.
     */
    public String getOpta() {
        return mOpta;
    }

    /**
     * Get the flag.
     *
     * @return mFlag.
     */
    public String getFlag() {
        return mFlag;
    }

    /**
     * get the url by GRS.
     *
     * @return mUrl.
     */
    public String getUrl() {
        // Test mode skips GRS entirely and always returns the locally stored URL.
        if (CountryUtils.isTestMode()) {
            Log.i(TAG, "is test mode !");
            return getNativeUrl();
        }
        GrsBaseInfo info = new GrsBaseInfo();
        info.setAppName(APP_NAME);
        String locale = getLocale();
        if (!TextUtils.isEmpty(locale)) {
            // The service country is the part after the last hyphen, so "en-GB" gives "GB" and a
            // locale with no hyphen is used whole.
            String[] splitString = locale.split(SPLIT_REGEX);
            if (splitString != null && splitString.length > 0) {
                info.setSerCountry(splitString[splitString.length - 1]);
            }
        }
        // Initialises the SDK on every call before the lookup, using this record's locale.
        GrsApi.grsSdkInit(BaseApplication.getAppContext(), info);
        // Synchronous lookup by this record's key, so callers should avoid the main thread.
        String grsCallBack = GrsApi.synGetGrsUrl(HWDETECTREPAIR_SERVICE_NAME, getKey());
        if (!TextUtils.isEmpty(grsCallBack)) {
            Log.i(TAG, "get url by GRS success.");
            return grsCallBack;
        }
        // Falls back to the stored URL whenever GRS returns null or empty.
        return getNativeUrl();
    }

    @Override
    public String toString() {
        // The output ends with a trailing comma and space; the key and GRS URL are left out.
        return new StringBuilder(DEFAULT_STRING_BUILDER_SIZE)
                .append(CODE_PRINT)
                .append(mCode)
                .append(COMMA_PRINT)
                .append(LOCALE_PRINT)
                .append(mLocale)
                .append(COMMA_PRINT)
                .append(URL_PRINT)
                .append(mUrl)
                .append(COMMA_PRINT)
                .append(OPTA_PRINT)
                .append(mOpta)
                .append(COMMA_PRINT)
                .append(FLAG_PRINT)
                .append(mFlag)
                .append(COMMA_PRINT)
                .toString();
    }
}

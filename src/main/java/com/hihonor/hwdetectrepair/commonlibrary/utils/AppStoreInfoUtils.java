/*
 * Sends an app-info query for one package name to a fixed HTTPS endpoint through
 * HttpsNetworkConnector, which reports back on the caller's HttpCallBack. The overloads narrow to
 * the four-argument form: the package defaults to the context's own and the locale to null.
 * getParams fills a map with timestamp, salt, method, package and an optional locale, then signs
 * those values with HMAC-SHA1 under a key from HmacDecoder and stores the Base64 signature as
 * nspKey. getLocaleCode separately turns a locale string into the code a caller may pass as
 * locale.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.HmacDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * AppStoreInfoUtils
 *
 */
public class AppStoreInfoUtils {
    private static final String TAG = "AppStoreInfoUtils";
    private static final String CHINESE_LANGUAGE_CODE = "zh";
    private static final String ENGLISH_LOCALE_CODE = "65";
    private static final String EMPTY = "";
    private static final String REGEX_PLUS = "\\+";
    private static final String REGEX_STAR = "\\*";
    private static final String REGEX_2B = "%2B";
    private static final String REPLACEMENT_20 = "%20";
    private static final String REPLACEMENT_STAR = "%2A";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String EQUAL = "=";
    private static final String AND = "&";
    private static final int DEFAULT_BUFFER_SIZE = 128;
    private static final int INITIAL_MAP_SIZE = 16;
    private static final String HMAC_SHA1 = "HmacSHA1";

    private AppStoreInfoUtils() {
    }

    /**
     * Obtains information from the application market.
     *
     * @param context Context
     * @param callBack The Callback Interface for an HTTP or HTTPS Message
     */
    public static void syncQueryInfoFromAppStore(Context context, HttpCallBack callBack) {
        // The context is used before any check, so a null context throws NullPointerException
        // here.
        syncQueryInfoFromAppStore(context, context.getPackageName(), callBack);
    }

    /**
     * Obtains information from the application market.
     *
     * @param context Context
     * @param packageName String
     * @param callBack The Callback Interface for an HTTP or HTTPS Message
     */
    public static void syncQueryInfoFromAppStore(Context context, String packageName,
            HttpCallBack callBack) {
        syncQueryInfoFromAppStore(context, packageName, null, callBack);
    }

    /**
     * Obtains information from the application market.
     *
     * @param context Context
     * @param packageName String
     * @param locale String
     * @param callBack The Callback Interface for an HTTP or HTTPS Message
     */
    public static void syncQueryInfoFromAppStore(Context context, String packageName, String locale,
            HttpCallBack callBack) {

        // ts and salt are fetched anew on every call, so the signature in nspKey differs between
        // calls even for the same package.
        Map<String, String> parameters = getParams(context, packageName, locale);

        HttpsNetworkConnector httpsNetworkConnector = new HttpsNetworkConnector(context);
        String url;
        url = "https://agdist-api.cloud.huawei.com/OpenService";
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is empty");
            return;
        }
        httpsNetworkConnector.queryInfoFromAppStore(url, parameters, callBack);
    }

    private static Map<String, String> getParams(Context context, String packageName,
            String locale) {
        Map<String, String> params = new HashMap<>(INITIAL_MAP_SIZE);
        String ts = Utils.getTimeStamp();
        String salt = Utils.getSalt();
        params.put("spid", "YOUR_SPID");
        params.put("ts", ts);
        params.put("salt", salt);
        params.put("method",
                "openservice.external.getAppinfoByPkg");
        params.put("packageName", packageName);

        // When the locale is absent, appendParams also skips it, so the signed text and the sent
        // map stay consistent.
        if (!(NullUtil.isNull(locale))) {
            params.put("locale", locale);
        }

        // Must run after every other put, since the signature is computed from the values already
        // in the map; nspKey is added afterwards and is never part of the signed text.
        String nsp = getNspKeyForAogw(params, context);
        params.put("nspKey", nsp);
        return params;
    }

    private static String getNspKeyForAogw(final Map<String, String> params, Context context) {
        // Returned unchanged when the inputs are null, the decoded key is null or empty, or a
        // crypto exception is caught, so in those cases nspKey goes out as an empty string.
        String signature = EMPTY;
        byte[] arr = new byte[]{0x00, 0x00, 0x00, 0x00};
        String key = "app_store_config02";
        if (params == null || context == null) {
            Log.e(TAG, "Invalid params for getNspKey()");
            return signature;
        }
        String message = getOriginalDataForAogw(params);
        try {
            // The name held in key is passed to HmacDecoder, and its result replaces it as the
            // actual HMAC key.
            key = new HmacDecoder(key, context, arr).decryptHmacKey();
            if (key == null || key.length() == 0) {
                return signature;
            }
            byte[] result = Utils.getSignatures(message.getBytes(StandardCharsets.UTF_8),
                    key.getBytes(StandardCharsets.UTF_8), HMAC_SHA1);
            // NO_WRAP keeps the encoded signature on one line with no trailing newline, so it can
            // be used directly as a parameter value.
            byte[] encodeResult = Base64.encode(result, Base64.NO_WRAP);
            signature = new String(encodeResult, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException error) {
            Log.e(TAG, "getNspKeyForAogw NoSuchAlgorithmException");
        } catch (InvalidKeyException error) {
            Log.e(TAG, "getNspKeyForAogw InvalidKeyException");
        }
        return signature;
    }

    private static String getOriginalDataForAogw(Map<String, String> params) {
        StringBuffer substring = new StringBuffer(DEFAULT_BUFFER_SIZE);
        if (params != null) {
            appendParams(params, substring);
        }
        // URLEncoder writes a space as "+" and leaves "*" as is; the replacements turn "%2B" and
        // "+" into "%20" and "*" into "%2A". Example: packageName "a b*" encodes to "a+b*" and
        // becomes "a%20b%2A". Because a literal "+" arrives as "%2B", it also ends up as "%20".
        String originalData = substring.substring(0, substring.length());
        originalData = originalData.replaceAll(REGEX_2B, REPLACEMENT_20);
        originalData = originalData.replaceAll(REGEX_PLUS, REPLACEMENT_20);
        originalData = originalData.replaceAll(REGEX_STAR, REPLACEMENT_STAR);
        return originalData;
    }

    /**
     * Keys are appended in this fixed alphabetical order rather than the HashMap's iteration
     * order, so the signed text is reproducible, e.g.
     * "method=...&packageName=com.x&salt=...&spid=...&ts=...".
     */
    private static void appendParams(Map<String, String> params, StringBuffer substring) {
        concatenateStr(params, "locale", substring);
        concatenateStr(params, "method", substring);
        concatenateStr(params, "packageName", substring);
        concatenateStr(params, "salt", substring);
        concatenateStr(params, "spid", substring);
        concatenateStr(params, "ts", substring);
    }

    private static void concatenateStr(Map<String, String> fileParam, String param,
            StringBuffer tempStr) {
        if (NullUtil.isNull(fileParam) || NullUtil.isNull(param)
                || NullUtil.isNull(tempStr)) {
            return;
        }
        try {
            // A key that is missing or whose value NullUtil treats as null is skipped entirely; a
            // "&" is added before the pair only when the buffer text does not count as null to
            // NullUtil.
            if (fileParam.containsKey(param) && !NullUtil.isNull(fileParam.get(param))) {
                if (!NullUtil.isNull(tempStr.toString())) {
                    tempStr.append(AND);
                }
                tempStr.append(param);
                tempStr.append(EQUAL);
                // Only the value is URL-encoded; the key name goes in raw. If encoding throws, the
                // key and "=" have already been appended and the exception is only logged.
                tempStr.append(URLEncoder.encode(fileParam.get(param), CHARSET_UTF8));
            }
        } catch (UnsupportedEncodingException error) {
            Log.e(TAG, "getOriginalDataForAogw, UnsupportedEncodingException");
        }
    }


    /**
     * Obtains the locale code.
     *
     * @param localeStr String
     * @return String
     */
    public static String getLocaleCode(String localeStr) {
        // Example: "en_US" does not start with "zh" and returns "65"; "zh_CN" returns the empty
        // string, which is also the result for a null input.
        if (NullUtil.isNull(localeStr)) {
            return "";
        }
        if (!localeStr.startsWith(CHINESE_LANGUAGE_CODE)) {
            return ENGLISH_LOCALE_CODE;
        } else {
            return EMPTY;
        }
    }
}

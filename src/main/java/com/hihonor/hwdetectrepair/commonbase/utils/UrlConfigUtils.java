/*
 * Looks up a URL string by key in the urlConfig.xml asset bundled with the application. Each call
 * opens the asset, walks it with an XmlPullParser, and returns the value attribute of the first
 * start tag whose name attribute equals the key. Nothing is cached, so every lookup re-reads and
 * re-parses the file. An I/O or parse error, an empty key or an absent key all yield an empty
 * string. The public KEY_ constants are the name attribute values that callers pass in.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * url配置文件工具类
 */
public class UrlConfigUtils {
    /**
     * This asset is opened from the application's AssetManager on every lookup.
     */
    private static final String FILE_NAME = "urlConfig.xml";

    private static final String DEFAULT_CHARSET = "utf-8";

    public static final String KEY_ASSET_PATH = "assetPath";

    public static final String KEY_SMART_NOTIFY_CONFIGFILE_TEST_URL = "smartNotifyConfigFileTestUrl";

    public static final String KEY_PRIVACY_POLICYURL = "keyPrivacyPolicyUrl";

    public static final String KEY_CONSUMER_URL = "consumerUrl";

    public static final String KEY_CONSUMER_CN_URL = "consumerCnUrl";

    public static final String KEY_CONSUMER_CCPCE_URL = "consumerCcpceUrl";

    public static final String KEY_CONSUMER_PRIVACY_URL = "consumerPrivacyUrl";

    public static final String KEY_CONTACT_US = "contactUs";

    public static final String KEY_CONTACT_US_URL = "contactUsUrl";

    public static final String KEY_APP_INFO_CHECK_URL = "appInfoCheckUrl";

    public static final String KEY_THEC_CAMOTP_URL = "thecCamOtpUrl";

    public static final String KEY_THIRD_APP_CHECK_URL = "thirdAppCheckUrl";

    public static final String KEY_CHINA_SERVER_URL = "keyChinaServerUrl";

    public static final String KEY_RUSSIAN_SERVER_URL = "keyRussianServerUrl";

    public static final String KEY_GERMANY_SERVER_URL = "keyGermanyServerUrl";

    public static final String KEY_ABROAD_CONNECT = "keyAbroadServerUrl";

    public static final String KEY_SINGAPORE_SERVER_URL = "keySingaporeServerUrl";

    public static final String KEY_MEXICO_SERVER_URL = "keyMexicoServerUrl";

    public static final String KEY_OAUTH_URL = "oAuthUrl";

    public static final String KEY_EXTERNAL_GENERAL_ENTITIES_URL = "externalGeneralEntitiesUrl";

    public static final String KEY_EXTERNAL_PARAMETER_ENTITIES_URL = "externalParameterEntitiesUrl";

    public static final String KEY_LOAD_EXTERNAL_DTD_URL = "loadExternalDtdUrl";

    public static final String KEY_DISALLOW_DOCTYPE_DECL_URL = "disallowDoctypeDeclUrl";

    public static final String KEY_ENTITY_EXPANSION_LIMIT_URL = "entityExpansionLimitUrl";

    /**
     * For an element with name="consumerUrl" and value="x", looking up KEY_CONSUMER_URL returns
     * "x".
     */
    private static final String URL_NAME = "name";

    private static final String URL_VALUE = "value";

    private UrlConfigUtils() {
    }

    /**
     * 获取key对应的值
     *
     * @param key 键
     * @return URL
     */
    public static String getUrlFromAssetsByKey(String key) {
        return loadAssets(key);
    }

    /**
     * 加载asset文件
     *
     * @param key 键
     * @return URL
     */
    private static String loadAssets(String key) {
        String result = "";
        AssetManager assetManager = ApplicationUtils.getApplication().getAssets();
        InputStream inStream = null;
        try {
            inStream = assetManager.open(FILE_NAME);
            // parseXml closes the stream itself, and the finally block below closes it again
            // through FileUtil.closeStream.
            result = parseXml(inStream, key);
        } catch (IOException error) {
            Log.e("loadAssets", "load asset failed.");
        } finally {
            FileUtil.closeStream(inStream);
        }
        return result;
    }

    private static String parseXml(InputStream inStream, String key) {
        String result = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inStream, DEFAULT_CHARSET);
            int eventType = parser.getEventType();
            // The scan ends at the first non-empty result. A matching element with an empty value
            // does not stop it, so a later duplicate name can still supply the URL.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // result is overwritten at every start tag, so it reflects only the tag
                    // currently being examined.
                    result = parseStartTag(parser, key);
                }
                if (!TextUtils.isEmpty(result)) {
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException error) {
            Log.e("parseXml", "load xml error.");
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException ex) {
                Log.e("parseXml", "inStream close error.");
            }
        }
        return result;
    }

    private static String parseStartTag(XmlPullParser parser, String key) {
        // An empty key makes every tag miss, so parseXml scans to the end and returns "".
        if (parser == null || TextUtils.isEmpty(key)) {
            return "";
        }

        String namspace = parser.getNamespace();
        // getAttributeValue returns null for a missing attribute, and key.equals(null) is false,
        // so elements without a name attribute are skipped.
        String tagName = parser.getAttributeValue(namspace, URL_NAME);

        if (key.equals(tagName)) {
            return parser.getAttributeValue(namspace, URL_VALUE);
        }
        return "";
    }
}

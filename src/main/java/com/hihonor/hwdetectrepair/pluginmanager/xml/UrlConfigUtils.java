/*
 * Looks up one configuration string by key in the urlConfig.xml asset. getUrlFromAssetsByKey
 * checks its arguments, and loadAssets opens the asset and hands the stream to parseXml. parseXml
 * walks the pull-parser events and asks parseStartTag at every start tag whether the tag's name
 * attribute equals the key; the first non-empty value attribute stops the walk. Each lookup
 * reopens and reparses the whole file, and nothing is kept between calls. The key constants name
 * entries read from that file, and URL_NAME and URL_VALUE name the two attributes read from each
 * tag.
 */
package com.hihonor.hwdetectrepair.pluginmanager.xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 读取assets中URL配置文件的工具类
 */

public class UrlConfigUtils {
    /**
     * 配置文件名
     */
    public static final String FILE_NAME = "urlConfig.xml";

    /**
     * url配置文件assets目录
     */
    public static final String KEY_ASSET_PATH = "assetPath";

    /**
     * 服务器的URL常量
     */
    public static final String KEY_CHINA_SERVER_URL = "keyChinaServerUrl";

    public static final String KEY_GERMANY_SERVER_URL = "keyGermanyServerUrl";

    public static final String KEY_RUSSIAN_SERVER_URL = "keyRussianServerUrl";

    public static final String KEY_SINGAPORE_SERVER_URL = "keySingaporeServerUrl";

    public static final String KEY_MEXICO_SERVER_URL = "keyMexicoServerUrl";

    public static final String KEY_ABROAD_CONNECT = "keyAbroadServerUrl";

    /**
     * OAuth的URL常量
     */
    public static final String KEY_OAUTH_URL = "oAuthUrl";

    /**
     * 消费者CCPCE URL
     */
    public static final String KEY_CONSUMER_CCPCE_URL = "consumerCcpceUrl";

    /**
     * 消费者隐私政策 URL
     */
    public static final String KEY_CONSUMER_PRIVACY_URL = "consumerPrivacyUrl";

    /**
     * 消费者URL
     */
    public static final String KEY_CONSUMER_URL = "consumerUrl";

    /**
     * 消费者cn URL
     */
    public static final String KEY_CONSUMER_CN_URL = "consumerCnUrl";

    public static final String KEY_THEC_CAMOTP_URL = "thecCamOtpUrl";

    /**
     * 联系我们配置 URL
     */
    public static final String KEY_CONTACT_US_URL = "contactUsUrl";

    /**
     * url 三方应用信息校验URL
     */
    public static final String KEY_THIRD_APP_CHECK_URL = "thirdAppCheckUrl";

    /**
     * url 应用信息校验URL
     */
    public static final String KEY_APP_INFO_CHECK_URL = "appInfoCheckUrl";

    /**
     * 联系我们
     */
    public static final String KEY_CONTACT_US = "contactUs";

    /**
     * url 隐私政策URL
     */
    public static final String KEY_PRIVACY_POLICYURL = "keyPrivacyPolicyUrl";


    /**
     * url 禁用外部系统实体
     */
    public static final String KEY_EXTERNAL_GENERAL_ENTITIES_URL = "externalGeneralEntitiesUrl";

    /**
     * url 禁用外部参数实体
     */
    public static final String KEY_EXTERNAL_PARAMETER_ENTITIES_URL = "externalParameterEntitiesUrl";

    /**
     * url 禁用XML中DTD声明
     */
    public static final String KEY_DISALLOW_DOCTYPE_DECL_URL = "disallowDoctypeDeclUrl";

    /**
     * url 禁止加载外部DTD
     */
    public static final String KEY_LOAD_EXTERNAL_DTD_URL = "loadExternalDtdUrl";

    /**
     * url 实体扩展限制
     */
    public static final String KEY_ENTITY_EXPANSION_LIMIT_URL = "entityExpansionLimitUrl";

    /**
     * 配置项名称
     */
    public static final String URL_NAME = "name";

    /**
     * 配置项对应的值
     */
    public static final String URL_VALUE = "value";

    /**
     * 定义编码格式
     */
    public static final String DEFAULT_CHARSET = "utf-8";

    private static final String TAG = UrlConfigUtils.class.getSimpleName();

    private UrlConfigUtils() {
    }

    /**
     * 读取Assets中的URL配置文件
     *
     * @param context context
     * @param key key to config item
     * @return 返回key对应的url
     */
    public static Optional<String> getUrlFromAssetsByKey(Context context, String key) {
        // A null argument gives an empty Optional, while a missing key or unreadable file gives an
        // Optional holding an empty string, so callers have to test both cases.
        if (context == null || key == null) {
            return Optional.empty();
        }
        return loadAssets(context, key);
    }

    /**
     * 通过指定的key读取URL信息
     *
     * @param context context
     * @param key key to config item
     * @return key对应的url
     */
    private static Optional<String> loadAssets(Context context, String key){
        // Starts as empty text so that a failed open or parse still yields a present Optional.
        String value = "";
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(FILE_NAME);
            value = parseXml(inputStream, key);
        } catch (IOException e) {
            Log.e("loadAssets", "load asset failed.");
        } finally {
            // Runs whether or not open or parse threw; the helper ignores null, which covers a
            // failed open.
            closeStream(inputStream);
        }
        return Optional.of(value);
    }

    private static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }
    }

    /**
     * Returns the value attribute of the first start tag whose name attribute equals key, or an
     * empty string when none matches or the XML cannot be read. For example, with key consumerUrl
     * and tags named contactUs then consumerUrl, the first tag yields an empty string and the walk
     * continues. The second tag yields its value and the method returns at once.
     */
    private static String parseXml(InputStream inputStream, String key) {
        String value = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, DEFAULT_CHARSET);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Every start tag overwrites value, and a non-matching tag sets it back to
                    // empty, so only a match can end the loop early.
                    value = parseStartTag(parser, key);
                }
                if (!TextUtils.isEmpty(value)){
                    return value;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("parseXml", "load xml error.");
        } finally {
            // The stream is closed here as well, so it is already closed when the caller's own
            // finally block runs.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("parseXml", "inStream close error.");
                }
            }
        }
        return value;
    }

    private static String parseStartTag(XmlPullParser parser, String key) {
        // An empty key never matches, even a tag whose name attribute is empty.
        if (parser == null || TextUtils.isEmpty(key)) {
            return "";
        }

        // Attributes are read in the tag's own namespace; a tag without a name attribute gives
        // null, which never equals key.
        String nameSpace = parser.getNamespace();
        String name = parser.getAttributeValue(nameSpace, URL_NAME);
        if (key.equals(name)) {
            // If the matching tag has no value attribute this is null, which parseXml treats like
            // an empty string, and it keeps looking.
            return parser.getAttributeValue(nameSpace, URL_VALUE);
        }

        return "";
    }
}

/*
 * Looks up one string value by key from the XML file urlConfig.xml bundled in the app's assets.
 * Each lookup opens the asset through the application context and walks it with a pull parser. It
 * returns the "value" attribute of the first start tag whose "name" attribute equals the key.
 * Nothing is cached, so every call reopens and rescans the file from the top. A failed open, a
 * parse error or a key that matches no tag yields an empty string.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 加载assets目录下的XML文件工具类
 *
 */
public class UrlConfigUtils {
    /**
     * 第一组的key: asset路径
     */
    public static final String KEY_ASSET_PATH = "assetPath";

    /**
     * 第一组的key: 用户协议在线地址
     */
    public static final String KEY_CONSUMER_URL = "consumerUrl";

    /**
     * 第一组的key: 中国用户协议在线地址
     */
    public static final String KEY_CONSUMER_CN_URL = "consumerCnUrl";

    /**
     * 第一组的key: CCPA协议在线地址
     */
    public static final String KEY_CONSUMER_CCPCE_URL = "consumerCcpceUrl";

    /**
     * 第一组的key: 隐私策略在线地址
     */
    public static final String KEY_CONSUMER_PRIVACY_URL = "consumerPrivacyUrl";

    /**
     * 第一组的key: 隐私政策URL
     */
    public static final String KEY_PRIVACY_POLICYURL = "keyPrivacyPolicyUrl";

    /**
     * 第一组的key: OAuth地址
     */
    public static final String KEY_OAUTH_URL = "oAuthUrl";

    /**
     * 第一组的key: 长连接国内地址
     */
    public static final String KEY_CHINA_SERVER_URL = "keyChinaServerUrl";

    /**
     * 第一组的key: 长连接国外地址
     */
    public static final String KEY_ABROAD_CONNECT = "keyAbroadServerUrl";

    /**
     * 第一组的key: 长连接俄罗斯地址
     */
    public static final String KEY_RUSSIAN_SERVER_URL = "keyRussianServerUrl";

    /**
     * 第一组的key: 长连接德国地址
     */
    public static final String KEY_GERMANY_SERVER_URL = "keyGermanyServerUrl";

    /**
     * 第一组的key: 长连接新加坡地址
     */
    public static final String KEY_SINGAPORE_SERVER_URL = "keySingaporeServerUrl";

    /**
     * 第一组的key: 长连接墨西哥地址
     */
    public static final String KEY_MEXICO_SERVER_URL = "keyMexicoServerUrl";

    /**
     * 第一组的key: 联系我们
     */
    public static final String KEY_CONTACT_US = "contactUs";

    /**
     * 第一组的key: 联系我们网址
     */
    public static final String KEY_CONTACT_US_URL = "contactUsUrl";

    /**
     * 第一组的key: 禁止DOCTYPE声明规则节点
     */
    public static final String KEY_DISALLOW_DOC_TYPE_DECL_URL = "disallowDoctypeDeclUrl";

    /**
     * 第一组的key: 外部通用实体规则节点
     */
    public static final String KEY_EXTERNAL_GENERAL_ENTITIES_URL = "externalGeneralEntitiesUrl";

    /**
     * 第一组的key: 外部参数实体规则节点
     */
    public static final String KEY_EXTERNAL_PARAMETER_ENTITIES_URL =
        "externalParameterEntitiesUrl";

    /**
     * 第一组的key: 实体扩展数量限制规则节点
     */
    public static final String KEY_ENTITY_EXPANSION_LIMIT_URL = "entityExpansionLimitUrl";

    /**
     * 第一组的key: 禁止加载外部DTD规则节点
     */
    public static final String KEY_LOAD_EXTERNAL_DTD_URL = "loadExternalDtdUrl";

    /**
     * 每个url所对应的名字
     */
    private static final String URL_NAME = "name";

    /**
     * 每个url所对应的value
     */
    private static final String URL_VALUE = "value";

    /**
     * 指定编码格式
     */
    private static final String DEFAULT_CHARSET = "utf-8";

    /**
     * 配置的文件名
     */
    private static final String FILE_NAME = "urlConfig.xml";

    /**
     * 应用信息校验地址的Key
     */
    public static final String KEY_APP_INFO_CHECK_URL = "appInfoCheckUrl";

    /**
     * 第一组的key: thecCam OTP url
     */
    public static final String KEY_THEC_CAMOTP_URL = "thecCamOtpUrl";

    /**
     * 第一组的key: 三方应用校验url
     */
    public static final String KEY_THIRD_APP_CHECK_URL = "thirdAppCheckUrl";

    /**
     * 第一组的key: 智能通知配置文件测试地址
     */
    public static final String KEY_SMART_NOTIFY_CONFIG_FILE_TEST_URL =
        "smartNotifyConfigFileTestUrl";



    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private UrlConfigUtils() {
    }



    /**
     * 从指定的文件中读取地址
     *
     * @param key key
     * @return url
     */
    public static String getUrlFromAssetsByKey(String key) {
        // Each call costs one full open and scan of the asset, so a caller that reads four keys,
        // as XmlInsertUtils does, reads the file four times.
        return loadAssets(key);
    }

    private static String loadAssets(String key) {
        // Uses the application-wide context instead of a caller's, so that context must already
        // exist when this is called.
        AssetManager assetManager = BaseApplication.getAppContext().getAssets();
        InputStream inStream = null;
        try {
            inStream = assetManager.open(FILE_NAME);
            // parseXml closes the stream itself in its own finally block, and the finally block
            // below closes it again.
            return parseXml(inStream, key);
        } catch (IOException e) {
            Log.e("loadAssets", "load asset failed.");
        } finally {
            FileUtil.closeStream(inStream);
        }
        // Reached only when opening the asset throws IOException.
        return "";
    }

    private static String parseXml(InputStream inStream, String key) {
        String result = "";
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // Overwritten by getEventType before the loop uses it.
        int eventType = 0;
        try {
            xmlPullParser.setInput(inStream, DEFAULT_CHARSET);
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only start tags are examined; text, end tags and other events just advance the
                // parser.
                if (eventType == XmlPullParser.START_TAG) {
                    result = parseStartTag(xmlPullParser, key);
                }
                // Stops at the first non-empty match. For example, with tags name="a" value="x"
                // and then name="b" value="y", key "b" gets "" from the first tag and returns "y"
                // at the second.
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("parseXml", "load xml error.");
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.e("parseXml", "inStream close error.");
                }
            }
        }
        // After a parse error or reaching the end with no match, this is empty, or null when the
        // last start tag matched the key but had no value attribute.
        return result;
    }

    /**
     * Returns "" for a null parser or an empty key. A tag with no name attribute never matches,
     * because key.equals(null) is false.
     */
    private static String parseStartTag(XmlPullParser xmlPullParser, String key) {
        String result = "";
        if (xmlPullParser != null && !TextUtils.isEmpty(key)) {
            // Both attributes are looked up in the namespace of the current element.
            String tag = xmlPullParser.getNamespace();
            if (key.equals(xmlPullParser.getAttributeValue(tag, URL_NAME))) {
                result = xmlPullParser.getAttributeValue(tag, URL_VALUE);
            }
        }
        return result;
    }
}

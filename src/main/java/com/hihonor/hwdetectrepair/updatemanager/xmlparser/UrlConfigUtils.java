/*
 * Looks up string settings by key in the urlConfig.xml asset. Each lookup opens the asset, streams
 * it through an XML pull parser, and returns the value attribute of the first start tag whose name
 * attribute equals the key. Nothing is cached, so every call re-reads and re-parses the file from
 * the start. A failure, an empty key or a key absent from the file yields an empty string rather
 * than an exception, so callers such as XmlInsertUtils test results with TextUtils.isEmpty.
 */
package com.hihonor.hwdetectrepair.updatemanager.xmlparser;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UrlConfigUtils {
    /**
     * 配置文件名
     */
    public static final String FILE_NAME = "urlConfig.xml";

    /**
     * 聚合版本检查接口的url
     */
    public static final String KEY_APP_INFO_CHECK_URL = "appInfoCheckUrl";

    /**
     * 三方升级检查接口的url
     */
    public static final String KEY_THIRD_APP_CHECK_URL = "thirdAppCheckUrl";

    /**
     * oAuth url
     */
    public static final String KEY_OAUTH_URL = "oAuthUrl";

    /**
     * consumerCloudUrl
     */
    public static final String KEY_CONSUMER_URL = "consumerUrl";

    /**
     * 中国消费者的域名的url
     */
    public static final String KEY_CONSUMER_CN_URL = "consumerCnUrl";

    /**
     * 隐私url
     */
    public static final String KEY_CONSUMER_PRIVACY_URL = "consumerPrivacyUrl";

    /**
     * ccpce url
     */
    public static final String KEY_CONSUMER_CCPCE_URL = "consumerCcpceUrl";

    /**
     * 与服务中心通信
     */
    public static final String KEY_THEC_CAMOTP_URL = "thecCamOtpUrl";

    // 联系我们url配置key
    public static final String KEY_CONTACT_US_URL = "contactUsUrl";

    // 联系我们key
    public static final String KEY_CONTACT_US = "contactUs";

    // 隐私协议url
    public static final String KEY_PRIVACY_POLICYURL = "keyPrivacyPolicyUrl";
    /**
     * Per-region server URL keys; like the other KEY_ constants they are matched against an
     * element's name attribute.
     */
    public static final String KEY_CHINA_SERVER_URL = "keyChinaServerUrl";
    public static final String KEY_ABROAD_CONNECT = "keyAbroadServerUrl";
    public static final String KEY_SINGAPORE_SERVER_URL = "keySingaporeServerUrl";
    public static final String KEY_MEXICO_SERVER_URL = "keyMexicoServerUrl";
    public static final String KEY_GERMANY_SERVER_URL = "keyGermanyServerUrl";
    public static final String KEY_RUSSIAN_SERVER_URL = "keyRussianServerUrl";

    // 防XXE攻击url和value
    /**
     * 外部通用实体
     */
    public static final String KEY_EXTERNAL_GENERAL_ENTITIES_URL = "externalGeneralEntitiesUrl";
    /**
     * 外部参数实体
     */
    public static final String KEY_EXTERNAL_PARAMETER_ENTITIES_URL = "externalParameterEntitiesUrl";
    /**
     * 是否是DOCTYPE声明
     */
    public static final String KEY_DISALLOW_DOCTYPE_DECL_URL = "disallowDoctypeDeclUrl";
    /**
     * 是否记载外部的DTD
     */
    public static final String KEY_LOAD_EXTERNAL_DTD_URL = "loadExternalDtdUrl";

    // 智能通知配置文件测试服url
    public static final String KEY_SMART_NOTIFY_CONFIGFILE_TEST_URL = "smartNotifyConfigFileTestUrl";

    // EntityExpansionLimit XXE攻击url
    public static final String KEY_ENTITY_EXPANSION_LIMIT_URL = "entityExpansionLimitUrl";

    // asset路径键
    public static final String KEY_ASSET_PATH = "assetPath";

    /**
     * element's name
     */
    public static final String URL_NAME = "name";

    /**
     * element's value
     */
    public static final String URL_VALUE = "value";

    /**
     * 设置charset
     */
    public static final String DEFAULT_CHARSET = "utf-8";

    private static final String TAG = "UrlConfigUtils";

    /**
     * 私有化工具类的构造函数
     */
    private UrlConfigUtils() {
    }

    /**
     * 对外提供获取配置文件值的接口
     *
     * @param context context
     * @param key     key
     * @return string
     */
    public static String getUrlFromAssetsByKey(Context context, String key) {
        // Each call costs a full asset open and parse, so a caller needing several keys, such as
        // XmlInsertUtils with four, pays that cost once per key.
        return loadAssets(context, key);
    }

    /**
     * 拿到inStream，送到parseXml里面解析
     *
     * @param context context
     * @param key     key
     * @return string
     */
    private static String loadAssets(Context context, String key) {
        AssetManager assetManager = context.getAssets();
        InputStream asset = null;
        // Starts empty so an asset that cannot be opened returns "" instead of null.
        String result = "";
        try {
            asset = assetManager.open(FILE_NAME);
            result = parseXml(asset, key);
        } catch (IOException e) {
            Log.e("loadAssets", "load asset failed.");
        } finally {
            // Runs even when open failed, which is why closeStream accepts null; on the normal
            // path parseXml has already closed the stream, and by the Closeable contract a
            // repeated close has no effect.
            closeStream(asset);
        }
        return result;
    }

    /**
     * Logs and swallows close failures so cleanup never replaces the lookup result.
     */
    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
    }

    /**
     * 解析xml
     *
     * @param inStream inStream
     * @param key      key
     * @return string
     */
    private static String parseXml(InputStream inStream, String key) {
        String url = "";
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(inStream, DEFAULT_CHARSET);
            int eventType = pullParser.getEventType();
            // Walks events until a start tag produces a non-empty value, and stops reading the
            // document as soon as one does.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    url = parseStartTag(pullParser, key);
                }
                // A matching name with a missing or empty value gives an empty result, so the loop
                // continues and a later element with the same name can still supply it; for
                // example <url name="k" value=""/> followed by <url name="k" value="x"/> returns
                // x.
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
                eventType = pullParser.next();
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
        return url;
    }

    /**
     * 解析start-tag
     */
    private static String parseStartTag(XmlPullParser pullParser, String key) {
        // Tag names are not checked, so any start tag whose name attribute equals the key counts;
        // an empty key always returns "".
        if (pullParser != null && !TextUtils.isEmpty(key)) {
            String nameSpace = pullParser.getNamespace();
            String name = pullParser.getAttributeValue(nameSpace, URL_NAME);
            if (key.equals(name)) {
                // Gives null when the matching element has no value attribute; parseXml treats
                // that like an empty value.
                return pullParser.getAttributeValue(nameSpace, URL_VALUE);
            }
        }
        return "";
    }
}

/*
 * Hardens a SAXParserFactory against external entities and DTDs, taking the feature URIs from the
 * urlConfig.xml asset rather than from constants in code. Each of the four URIs is fetched with
 * its own UrlConfigUtils lookup, so the asset is read four times. A feature whose key is absent or
 * empty is left at the factory default. It has to run before newSAXParser is called on the
 * factory, as XmlParser does.
 */
package com.hihonor.hwdetectrepair.pluginmanager.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * xml注入工具类
 */
public class XmlInsertUtils {
    private static final String TAG = XmlInsertUtils.class.getSimpleName();

    /**
     * 一个实体能够扩展到节点的最多数量，用于防止实体递归
     */
    private static final int ENTITY_LIMIT_NUMBER = 200;

    private XmlInsertUtils() {
    }

    /**
     * 按配置设置解析特性：禁用外部系统实体，禁用外部参数实体，禁用XML中DTD声明，禁止加载外部DTD
     *
     * @param saxParserFactory saxParserFactory
     * @param context context
     */
    public static void setSaxParserFactoryFeature(SAXParserFactory saxParserFactory, Context context) {
        if (context == null || saxParserFactory == null) {
            Log.e(TAG, "argument is null, stop setFeature.");
            return;
        }
        String externalGeneralEntitiesUrl = UrlConfigUtils.getUrlFromAssetsByKey(context,
                UrlConfigUtils.KEY_EXTERNAL_GENERAL_ENTITIES_URL).orElse(null);
        String externalParameterEntitiesUrl = UrlConfigUtils.getUrlFromAssetsByKey(context,
                UrlConfigUtils.KEY_EXTERNAL_PARAMETER_ENTITIES_URL).orElse(null);
        String disallowDoctypeDeclUrl = UrlConfigUtils.getUrlFromAssetsByKey(context,
                UrlConfigUtils.KEY_DISALLOW_DOCTYPE_DECL_URL).orElse(null);
        String loadExternalDtdUrl = UrlConfigUtils.getUrlFromAssetsByKey(context,
                UrlConfigUtils.KEY_LOAD_EXTERNAL_DTD_URL).orElse(null);
        // A factory that does not recognise a URI throws. The catch logs it and skips every
        // feature after it in this order, so those features stay unset.
        try {
            if (!TextUtils.isEmpty(externalGeneralEntitiesUrl)) {
                // 禁用外部系统实体
                saxParserFactory.setFeature(externalGeneralEntitiesUrl, false);
            }
            if (!TextUtils.isEmpty(externalParameterEntitiesUrl)) {
                // 禁用外部参数实体
                saxParserFactory.setFeature(externalParameterEntitiesUrl, false);
            }
            if (!TextUtils.isEmpty(disallowDoctypeDeclUrl)) {
                // 禁用XML中DTD声明
                saxParserFactory.setFeature(disallowDoctypeDeclUrl, true);
            }
            if (!TextUtils.isEmpty(loadExternalDtdUrl)) {
                // 禁止加载外部DTD
                saxParserFactory.setFeature(loadExternalDtdUrl, false);
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parser configuration error.");
        } catch (SAXException e) {
            Log.e(TAG, "SAX analysis error.");
        }
    }
}

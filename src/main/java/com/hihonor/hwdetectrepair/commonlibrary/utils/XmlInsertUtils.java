/*
 * Configures SAX and DOM parser factories before they are used, against external entities and
 * DOCTYPE declarations. The feature and attribute names are not written in the code. Each one is
 * read from the asset config through UrlConfigUtils, and a key that is missing or empty there
 * skips that setting. The SAX variant also turns off external DTD loading, while the DOM variant
 * instead sets an entity expansion limit of 200.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 封装自带的方法参数，主要提供给外部调用，外部只需传入必要的参数，调用相关的接口
 *
 */
public class XmlInsertUtils {
    private static final String TAG = "XmlInsertUtils";

    /**
     * 解析XML实体数目，最大支持200个
     */
    private static final int ENTITY_LIMIT_NUMBER = 200;

    private XmlInsertUtils() {
    }

    /**
     * Add entity interception method for read xml, set feature to deny for sax string parser
     *
     * @param parserFactory XML Parser Factory
     * @param context context
     */
    public static void setSaxParserFactoryFeature(SAXParserFactory parserFactory, Context context) {
        // The context is only checked for null; the config lookups use the application context.
        if (context == null) {
            Log.e(TAG, "context is null, stop setFeature.");
            return;
        }
        String strGeneral = UrlConfigUtils.getUrlFromAssetsByKey(
            UrlConfigUtils.KEY_EXTERNAL_GENERAL_ENTITIES_URL);
        String strParameter = UrlConfigUtils.getUrlFromAssetsByKey(
            UrlConfigUtils.KEY_EXTERNAL_PARAMETER_ENTITIES_URL);
        String strDoctype = UrlConfigUtils.getUrlFromAssetsByKey(
            UrlConfigUtils.KEY_DISALLOW_DOC_TYPE_DECL_URL);
        String strExternalDtdUrl =
            UrlConfigUtils.getUrlFromAssetsByKey(UrlConfigUtils.KEY_LOAD_EXTERNAL_DTD_URL);
        // All settings share one try block, so a feature the factory rejects stops the ones after
        // it. The order is general entities, parameter entities, DOCTYPE, then external DTD.
        try {
            if (!TextUtils.isEmpty(strGeneral)) {
                parserFactory.setFeature(strGeneral, false);
            }
            if (!TextUtils.isEmpty(strParameter)) {
                parserFactory.setFeature(strParameter, false);
            }
            if (!TextUtils.isEmpty(strDoctype)) {
                // The DOCTYPE rule is the only feature set to true; the others are set to false.
                parserFactory.setFeature(strDoctype, true);
            }
            if (!TextUtils.isEmpty(strExternalDtdUrl)) {
                parserFactory.setFeature(strExternalDtdUrl, false);
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parser configuration error.");
        } catch (SAXException e) {
            Log.e(TAG, "SAX analysis error.");
        }
    }

    /**
     * set Document Builder Factory's feature
     *
     * @param documentBuilderFactory documentBuilderFactory
     * @param context context
     */
    public static void setDocumentBuilderFactoryFeature(
            DocumentBuilderFactory documentBuilderFactory, Context context) {
        // Returns without changing the factory when the context is null.
        if (context == null) {
            Log.e(TAG, "context is null, stop setFeature.");
            return;
        }
        String feature = UrlConfigUtils.getUrlFromAssetsByKey(
                UrlConfigUtils.KEY_EXTERNAL_GENERAL_ENTITIES_URL);
        String feature2 = UrlConfigUtils.getUrlFromAssetsByKey(
                UrlConfigUtils.KEY_EXTERNAL_PARAMETER_ENTITIES_URL);
        String feature3 = UrlConfigUtils.getUrlFromAssetsByKey(
                UrlConfigUtils.KEY_DISALLOW_DOC_TYPE_DECL_URL);
        // 最大解析实体数量
        String entityExpansionLimit =
            UrlConfigUtils.getUrlFromAssetsByKey(UrlConfigUtils.KEY_ENTITY_EXPANSION_LIMIT_URL);

        // One try block again, so an unsupported feature or attribute skips the settings that
        // follow it.
        try {
            if (!TextUtils.isEmpty(feature)) {
                documentBuilderFactory.setFeature(feature, false);
            }
            if (!TextUtils.isEmpty(feature2)) {
                documentBuilderFactory.setFeature(feature2, false);
            }
            if (!TextUtils.isEmpty(feature3)) {
                documentBuilderFactory.setFeature(feature3, true);
            }
            if (!TextUtils.isEmpty(entityExpansionLimit)) {
                // The limit is passed as an autoboxed Integer; a factory that does not recognise
                // the attribute name throws IllegalArgumentException, which is caught below.
                documentBuilderFactory.setAttribute(entityExpansionLimit, ENTITY_LIMIT_NUMBER);
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "occur parser configuration error.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "occur illegal argument error.");
        }
    }
}

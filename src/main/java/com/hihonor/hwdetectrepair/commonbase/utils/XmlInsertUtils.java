/*
 * Configures JAXP parser factories before they parse XML. Each feature or attribute name is read
 * from the asset URL configuration by key and applied only when that lookup yields a non-empty
 * string, so a missing key leaves that setting at the factory default. The SAX variant sets four
 * features, and the DOM variant sets three features plus one numeric attribute. XmlParseHelper
 * calls the DOM variant on each factory it creates, before building a parser.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * xml insert utils
 *
 */
public class XmlInsertUtils {
    private static final String TAG = XmlInsertUtils.class.getSimpleName();

    /**
     * Value passed to the factory attribute named by entityExpansionLimitUrl; setAttribute
     * receives it boxed as an Integer.
     */
    private static final int ENTITY_LIMIT_NUMBER = 200;

    private XmlInsertUtils() {
    }

    /**
     * set saxParserFactory feature
     *
     * @param saxParserFactory saxParserFactory
     * @param context context
     */
    public static void setSaxParserFactoryFeature(SAXParserFactory saxParserFactory, Context context) {
        // A null context returns before any lookup, so the factory keeps the settings the caller
        // gave it.
        if (context == null) {
            Log.e(TAG, "context is null, stop setFeature.");
            return;
        }
        String externalGeneralEntitiesUrl = UrlConfigUtils
                .getUrlFromAssetsByKey("externalGeneralEntitiesUrl");
        String externalParameterEntitiesUrl = UrlConfigUtils
                .getUrlFromAssetsByKey("externalParameterEntitiesUrl");
        String disallowDoctypeDeclUrl = UrlConfigUtils.getUrlFromAssetsByKey("disallowDoctypeDeclUrl");
        String loadExternalDtdUrl = UrlConfigUtils.getUrlFromAssetsByKey("loadExternalDtdUrl");
        // All settings run in one try block, so the first unsupported feature throws and every
        // setting after it is skipped. The error is only logged, and the caller's factory keeps
        // the settings applied before the failure.
        try {
            if (!TextUtils.isEmpty(externalGeneralEntitiesUrl)) {
                saxParserFactory.setFeature(externalGeneralEntitiesUrl, false);
            }
            if (!TextUtils.isEmpty(externalParameterEntitiesUrl)) {
                saxParserFactory.setFeature(externalParameterEntitiesUrl, false);
            }
            if (!TextUtils.isEmpty(disallowDoctypeDeclUrl)) {
                saxParserFactory.setFeature(disallowDoctypeDeclUrl, true);
            }
            if (!TextUtils.isEmpty(loadExternalDtdUrl)) {
                saxParserFactory.setFeature(loadExternalDtdUrl, false);
            }
        } catch (ParserConfigurationException parserConfigurationError) {
            Log.e(TAG, "Parser configuration error.");
        } catch (SAXException saxErrorException) {
            Log.e(TAG, "SAX analysis error.");
        }
    }

    /**
     * set documentBuilderFactory feature
     *
     * @param documentBuilderFactory documentBuilderFactory
     * @param context context
     */
    public static void setDocumentBuilderFactoryFeature(DocumentBuilderFactory documentBuilderFactory,
        Context context) {
        if (context == null) {
            Log.e(TAG, "context is null, stop setFeature.");
            return;
        }
        String externalGeneralEntitiesUrl = UrlConfigUtils
                .getUrlFromAssetsByKey("externalGeneralEntitiesUrl");
        String externalParameterEntitiesUrl = UrlConfigUtils
                .getUrlFromAssetsByKey("externalParameterEntitiesUrl");
        String disallowDoctypeDeclUrl = UrlConfigUtils.getUrlFromAssetsByKey("disallowDoctypeDeclUrl");
        String entityExpansionLimitUrl = UrlConfigUtils.getUrlFromAssetsByKey("entityExpansionLimitUrl");
        // Here too one failure stops the remaining settings. setAttribute reports an unrecognized
        // name with IllegalArgumentException, and setFeature reports an unsupported one with
        // ParserConfigurationException; both are only logged.
        try {
            if (!TextUtils.isEmpty(externalGeneralEntitiesUrl)) {
                documentBuilderFactory.setFeature(externalGeneralEntitiesUrl, false);
            }
            if (!TextUtils.isEmpty(externalParameterEntitiesUrl)) {
                documentBuilderFactory.setFeature(externalParameterEntitiesUrl, false);
            }
            if (!TextUtils.isEmpty(disallowDoctypeDeclUrl)) {
                documentBuilderFactory.setFeature(disallowDoctypeDeclUrl, true);
            }
            if (!TextUtils.isEmpty(entityExpansionLimitUrl)) {
                documentBuilderFactory.setAttribute(entityExpansionLimitUrl, ENTITY_LIMIT_NUMBER);
            }
        } catch (ParserConfigurationException parserConfigurationError) {
            Log.e(TAG, "occur parser configuration error.");
        } catch (IllegalArgumentException illegalArgumentError) {
            Log.e(TAG, "occur illegal argument error.");
        }
    }
}

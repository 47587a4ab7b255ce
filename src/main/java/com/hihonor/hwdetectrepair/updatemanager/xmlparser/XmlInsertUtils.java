/*
 * Configures a SAXParserFactory with feature names read from urlConfig.xml. Four keys are looked
 * up through UrlConfigUtils, and each non-empty value is passed to setFeature. This turns off
 * external general entities, external parameter entities and external DTD loading, and turns on
 * the DOCTYPE ban. XmlParser calls this before building its SAXParser, since factory features only
 * affect parsers created afterwards.
 */
package com.hihonor.hwdetectrepair.updatemanager.xmlparser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class XmlInsertUtils {
    private static final int ENTITY_LIMIT_NUMBER = 200;

    private static final String TAG = "XmlInsertUtils";

    private XmlInsertUtils() {

    }

    /**
     * setSaxParserFeature
     *
     * @param saxParserFac SAXParser参数处理
     * @param context      context
     */
    public static void setSaxParserFactoryFeature(SAXParserFactory saxParserFac, Context context) {
        // Without a context the asset cannot be read, so the factory keeps its default features.
        if (context == null) {
            Log.e(TAG, "context is null, stop setFeature.");
            return;
        }
        String externalGeneralEntities =
                UrlConfigUtils.getUrlFromAssetsByKey(context, UrlConfigUtils.KEY_EXTERNAL_GENERAL_ENTITIES_URL);
        String externalParameterEntities =
                UrlConfigUtils.getUrlFromAssetsByKey(context, UrlConfigUtils.KEY_EXTERNAL_PARAMETER_ENTITIES_URL);
        String disallowDoctypeDecl =
                UrlConfigUtils.getUrlFromAssetsByKey(context, UrlConfigUtils.KEY_DISALLOW_DOCTYPE_DECL_URL);
        String loadExternalDtd =
                UrlConfigUtils.getUrlFromAssetsByKey(context, UrlConfigUtils.KEY_LOAD_EXTERNAL_DTD_URL);
        // One try covers all four calls, so a feature name the factory rejects stops the ones
        // after it; for example an unknown disallowDoctypeDecl name leaves loadExternalDtd unset.
        try {
            if (!TextUtils.isEmpty(externalGeneralEntities)) {
                saxParserFac.setFeature(externalGeneralEntities, false);
            }
            if (!TextUtils.isEmpty(externalParameterEntities)) {
                saxParserFac.setFeature(externalParameterEntities, false);
            }
            if (!TextUtils.isEmpty(disallowDoctypeDecl)) {
                saxParserFac.setFeature(disallowDoctypeDecl, true);
            }
            if (!TextUtils.isEmpty(loadExternalDtd)) {
                saxParserFac.setFeature(loadExternalDtd, false);
            }
        } catch (ParserConfigurationException pce) {
            Log.e(TAG, "Parser configuration error.");
        } catch (SAXException e) {
            Log.e(TAG, "SAX analysis error.");
        }
    }
}

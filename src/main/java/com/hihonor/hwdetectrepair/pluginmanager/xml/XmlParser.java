/*
 * Provides one shared SAX parser for the process, built from a factory hardened by XmlInsertUtils,
 * and runs a ParseHandler over a file or stream to return the elements it collected. getInstance
 * creates and keeps the instance on the first successful configuration; later calls return the
 * kept one whatever context they pass. Parse errors are logged and turned into an empty list.
 */
package com.hihonor.hwdetectrepair.pluginmanager.xml;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 该类提供XML解析功能
 */
public class XmlParser {
    private static final String TAG = "XmlParser";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile XmlParser sInstance;

    private SAXParser mSaxParser;

    /**
     * A configuration failure is only logged and leaves mSaxParser null; such an instance is not
     * cached and its parse calls return an empty list.
     */
    private XmlParser(Context context) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            XmlInsertUtils.setSaxParserFactoryFeature(factory, context);
            mSaxParser = factory.newSAXParser();
        } catch (ParserConfigurationException | SAXException e) {
            Log.e(TAG, "ParserConfigurationException | SAXException");
        }
    }

    /**
     * getInstance
     *
     * @param context context
     * @return instance
     */
    public static XmlParser getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XmlParser.class) {
                if (sInstance == null) {
                    // The context is checked only when an instance must be built; once one is
                    // kept, a null context is accepted.
                    if (context == null) {
                        throw new IllegalArgumentException("context must not be empty");
                    }
                    XmlParser parser = new XmlParser(context);
                    // A parser that failed to configure is handed back without being kept, so the
                    // next call tries again.
                    if (parser.mSaxParser == null) {
                        return parser;
                    }
                    sInstance = parser;
                }
            }
        }
        return sInstance;
    }

    /**
     * parse
     *
     * @param file file
     * @param handler handler
     * @return List
     */
    public <T extends XmlElement> List<T> parse(File file, ParseHandler<T> handler) {
        if (mSaxParser == null) {
            return Collections.emptyList();
        }
        try {
            // The handler collects elements as the parse runs, so a reused handler also returns
            // items from earlier parses.
            mSaxParser.parse(file, handler);
            return handler.getData();
        } catch (SAXException | IOException e) {
            Log.e(TAG, "SAXException | IOException");
        }

        return Collections.emptyList();
    }

    /**
     * parse
     *
     * @param stream stream
     * @param handler handler
     * @return List
     */
    public <T extends XmlElement> List<T> parse(InputStream stream, ParseHandler<T> handler) {
        if (mSaxParser == null) {
            return Collections.emptyList();
        }
        try {
            mSaxParser.parse(stream, handler);
            return handler.getData();
        } catch (SAXException | IOException e) {
            Log.e(TAG, "SAXException | IOException");
        }

        return Collections.emptyList();
    }
}

/*
 * Provides one shared SAX parser, built from a factory configured by XmlInsertUtils, and runs it
 * over a file or stream with a caller-supplied ParseHandler. The parse methods return the
 * handler's collected list on success. They return an empty list when the parser is missing or on
 * any SAX or I/O error.
 */
package com.hihonor.hwdetectrepair.updatemanager.xmlparser;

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

public class XmlParser {
    private static final String TAG = "XmlParser";
    private static volatile XmlParser sInstance;
    private SAXParser mSaxParser;

    private XmlParser(Context context) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            XmlInsertUtils.setSaxParserFactoryFeature(factory, context);
            // On a configuration failure mSaxParser stays null; such an instance is not cached
            // and its parse calls return an empty list.
            mSaxParser = factory.newSAXParser();
        } catch (ParserConfigurationException | SAXException e) {
            Log.e(TAG, "ParserConfigurationException | SAXException");
        }
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; context is checked
     * only while no instance exists, so later calls succeed even with null.
     */
    public static XmlParser getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XmlParser.class) {
                if (context == null) {
                    throw new IllegalArgumentException("context must not be empty");
                }
                if (sInstance == null) {
                    XmlParser parser = new XmlParser(context);
                    // Returning the failed parser without caching it lets the next call retry
                    // construction instead of keeping an instance that can never parse.
                    if (parser.mSaxParser == null) {
                        return parser;
                    }
                    sInstance = parser;
                }
            }
        }
        return sInstance;
    }

    public <T extends XmlElement> List<T> parse(File xmlFile, ParseHandler<T> handler) {
        if (mSaxParser == null) {
            return Collections.emptyList();
        }
        try {
            mSaxParser.parse(xmlFile, handler);
            // The returned list is the handler's own list, so reusing a handler also returns
            // elements from its earlier parses.
            return handler.getData();
        } catch (SAXException | IOException e) {
            Log.e(TAG, "SAXException | IOException");
            // Elements gathered before the error stay in the handler but are not returned; the
            // caller gets an immutable empty list.
            return Collections.emptyList();
        }
    }

    public <T extends XmlElement> List<T> parse(InputStream inputStream, ParseHandler<T> handler) {
        if (mSaxParser == null) {
            return Collections.emptyList();
        }
        try {
            mSaxParser.parse(inputStream, handler);
            return handler.getData();
        } catch (SAXException | IOException e) {
            Log.e(TAG, "SAXException | IOException");
            return Collections.emptyList();
        }
    }
}

/*
 * Parses XML streams into one shared static DOM Document and feeds its elements into
 * ParametersUtils. initXmlParseByPath replaces that document on each successful parse, and the
 * other methods read it back through getDocument. So each parse must finish before its elements
 * are read, and a later parse discards the earlier tree. parseTestParaXml applies property items,
 * then default and private test items, then the config file's changed items and intercept list;
 * parseThresholdXml separately pushes the children of the first default element as threshold
 * items.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * xmlParseHelper
 *
 */
public class XmlParseHelper {
    private static final String TAG = "xmlParseHelper";

    private static final int DEFAULT_SIZE = 10;
    private static final String ITEM = "item";
    private static final String INTERCEPT_ITEM = "interceptItem";
    /**
     * Most recently parsed document. It is null until the first successful parse, and a failed
     * parse leaves the previous one in place.
     */
    private static Document sDocument = null;
    private static final String TEST_ITEM = "testItem";
    private static final String TAGNAME_DEFAULT = "default";

    private XmlParseHelper() {
    }

    /**
     * initXmlParseByPath
     *
     * @param path path
     * @param context context
     * @return boolean
     */
    public static boolean initXmlParseByPath(InputStream path, Context context) {
        // Each call builds a new factory hardened by XmlInsertUtils, so settings never carry over
        // between streams. True means sDocument now holds this stream's tree; false means it still
        // holds whatever the last successful parse left.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
            DocumentBuilder builder = factory.newDocumentBuilder();
            setDocument(builder.parse(path));
            return true;
        } catch (SAXException error) {
            Log.e(TAG, "[initXmlParseByPath] occur SAX error.");
        } catch (IOException error) {
            Log.e(TAG, "[initXmlParseByPath] occur io exception.");
        } catch (ParserConfigurationException error) {
            Log.e(TAG, "[initXmlParseByPath] parser configuration error.");
        }
        return false;
    }

    private static void setDocument(Document parseDocument) {
        sDocument = parseDocument;
    }

    /**
     * getDocument
     *
     * @return Document
     */
    public static Document getDocument() {
        return sDocument;
    }

    /**
     * parsetestParaXml
     *
     * @param configIs configIs
     * @param xmlIs xmlIs
     * @param privateXmlIs privateXmlIs
     * @param propertiesIs propertiesIs
     * @param context context
     */
    public static void parseTestParaXml(InputStream configIs, InputStream xmlIs, InputStream privateXmlIs,
            InputStream propertiesIs, Context context) {
        // Both the property and default streams are required. The private and config streams are
        // optional and are skipped further down when null.
        if (propertiesIs == null || xmlIs == null) {
            Log.e(TAG, "propXml or default xml is null.");
            return;
        }

        // If this parse fails, no property items are applied, so neither a prior document nor null
        // is read. Property items are applied before the default and private items, so setItem
        // runs after setPropItem.
        NodeList propNodeList = initXmlParseByPath(propertiesIs, context)
                ? getDocument().getElementsByTagName(TEST_ITEM) : null;
        int propNodeLen = propNodeList == null ? 0 : propNodeList.getLength();
        for (int propIndex = 0; propIndex < propNodeLen; propIndex++) {
            Node propNode = propNodeList.item(propIndex);
            Element propElementNode = Utils.safeTypeConvert(propNode, Element.class).orElse(null);
            if (propElementNode != null) {
                ParametersUtils.setPropItem(propElementNode);
            }
        }

        // Default items are passed to setItem before private items, so private entries reach
        // ParametersUtils last; the config file is handled only after both.
        initXmlParseByPath(xmlIs, context);
        NodeList DefaultListNode = getDocument().getElementsByTagName(TEST_ITEM);
        int listLength = DefaultListNode.getLength();
        // getElementsByTagName matches testItem elements at any depth, in document order.
        for (int defaultIndex = 0; defaultIndex < listLength; defaultIndex++) {
            Node node = DefaultListNode.item(defaultIndex);
            Element elementNode = Utils.safeTypeConvert(node, Element.class).orElse(null);
            if (elementNode != null) {
                ParametersUtils.setItem(elementNode);
            }
        }

        if (privateXmlIs != null) {
            initXmlParseByPath(privateXmlIs, context);
            NodeList privateNodeList = getDocument().getElementsByTagName(TEST_ITEM);
            int privateNodeListLength = privateNodeList.getLength();
            for (int index = 0; index < privateNodeListLength; index++) {
                Node node = privateNodeList.item(index);
                Element temp = Utils.safeTypeConvert(node, Element.class).orElse(null);
                if (temp != null) {
                    ParametersUtils.setItem(temp);
                }
            }
        }

        parseConfigXmlFile(configIs, context);
    }

    /**
     * parse the config xml: changed test items and intercept items
     *
     * @param path config xml stream
     * @param context context
     */
    private static void parseConfigXmlFile(InputStream path, Context context) {
        // A null stream or a failed parse stops here, so neither changeItem nor the intercept list
        // is touched and the previous document is never read as config.
        if (path == null || !initXmlParseByPath(path, context)) {
            return;
        }
        ParametersUtils.changeItem(getDocument().getElementsByTagName(TEST_ITEM));
        NodeList interceptItemNodeList = getDocument().getElementsByTagName(INTERCEPT_ITEM);
        if (NullUtil.isNull(interceptItemNodeList)) {
            Log.e(TAG, "no interceptItem node info.");
            return;
        }
        // Only the first interceptItem element is used, and any further ones in the file are
        // ignored. When there is none, item(0) is null and parseInterceptItem returns at once.
        Element interceptItemNode =
                Utils.safeTypeConvert(interceptItemNodeList.item(0), Element.class).orElse(null);
        parseInterceptItem(interceptItemNode);
    }

    private static void parseInterceptItem(Element interceptNode) {
        if (interceptNode == null || !interceptNode.hasChildNodes()) {
            return;
        }
        // Matches item elements anywhere under the intercept node, not only direct children. An
        // item without a detectionInfo attribute contributes an empty string, because DOM
        // getAttribute returns empty rather than null.
        NodeList interceptNodeList = interceptNode.getElementsByTagName(ITEM);
        int nodeLen = interceptNodeList.getLength();
        List<String> testInfoList = new ArrayList<>(DEFAULT_SIZE);
        for (int nodeIndex = 0; nodeIndex < nodeLen; nodeIndex++) {
            Node node = interceptNodeList.item(nodeIndex);
            Element elementNode = Utils.safeTypeConvert(node, Element.class).orElse(null);
            if (elementNode != null) {
                testInfoList.add(elementNode.getAttribute("detectionInfo"));
            }
        }
        // The list is handed over even when no item matched, in which case it is empty.
        ParametersUtils.setDetectionInfoList(testInfoList);
        Log.i(TAG, "InterceptList size:" + testInfoList.size());
    }

    /**
     * parseThresholdXml
     *
     * @param thresholdPath thresholdPath
     * @param xmlType xmlType
     * @param context context
     */
    public static void parseThresholdXml(InputStream thresholdPath, int xmlType, Context context) {
        if (thresholdPath == null) {
            Log.d(TAG, "parseTestParaXml path is null.");
            return;
        }
        // xmlType appears only in this log line; parsing is the same for every type.
        Log.d(TAG, "parse Threshold XML parameter, xmlType is " + xmlType);

        initXmlParseByPath(thresholdPath, context);
        setThresholdByTagName(TAGNAME_DEFAULT, getDocument());
    }

    private static void setThresholdByTagName(String tagName, Document document) {
        if (NullUtil.isNull(tagName) || document == null) {
            Log.e(TAG, "fuction thresholdByTagName input parameter is invalid.");
            return;
        }
        NodeList defaultNodeList = document.getElementsByTagName(tagName);
        if (NullUtil.isNull(defaultNodeList)) {
            Log.d(TAG, "defaultNodeList is null.");
            return;
        }
        // Only the first default element counts; a file without one returns here after a debug
        // log.
        Node node = defaultNodeList.item(0);
        if (node == null) {
            Log.d(TAG, "that is not one valid index, threshold file has no default tag.");
            return;
        }
        // getChildNodes returns direct children only, including text and comment nodes. The
        // ELEMENT_NODE check drops whitespace between tags, and nested grandchildren are never
        // visited.
        NodeList childNodeList = node.getChildNodes();
        if (NullUtil.isNull(childNodeList)) {
            Log.e(TAG, "childNodeList is null.");
            return;
        }
        int childNodeSize = childNodeList.getLength();
        for (int index = 0; index < childNodeSize; index++) {
            Node childNode = childNodeList.item(index);
            if (!NullUtil.isNull(childNode) && childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = Utils.safeTypeConvert(childNode, Element.class).orElse(null);
                if (childElement != null) {
                    ParametersUtils.setThresholdItem(childElement);
                }
            }
        }
    }
}

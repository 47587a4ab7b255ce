/*
 * Parses test-parameter and threshold XML into DOM documents and hands their elements to
 * ParametersUtils. Each parse uses a fresh DocumentBuilderFactory hardened by XmlInsertUtils and
 * stores its result in one static document shared by every method here. A parse that fails leaves
 * the previous document in place. parseTestParaXml applies four inputs in a fixed order: property
 * items, then default items, then appended items, then override items. parseThresholdXml passes on
 * the element children of the first default element.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML工具类，封装了与测试参数和阈值XML解析有关的方法。
 *
 */
public class XmlParseHelper {
    private static final String TAG = "xmlParseHelper";

    /**
     * item 节点的名字
     */
    private static final String TEST_ITEM = "testItem";

    // 默认的标签名
    private static final String TAG_NAME_DEFAULT = "default";

    /**
     * Holds the most recently parsed document, set only when a parse succeeds.
     */
    private static Document sDocument;

    private XmlParseHelper() {
    }

    /**
     * 将输入流解析为XML文档
     *
     * @param fileInputStream 输入流
     * @param context context
     * @return 解析成功返回true
     */
    public static boolean initXmlParseByPath(InputStream fileInputStream, Context context) {
        // The factory is configured before newDocumentBuilder, so the builder created from it
        // carries those settings.
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            XmlInsertUtils.setDocumentBuilderFactoryFeature(documentBuilderFactory, context);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // Assigned only on success; on any caught exception the method returns false and
            // sDocument keeps its earlier value.
            sDocument = documentBuilder.parse(fileInputStream);
            return true;
        } catch (SAXException e) {
            Log.e(TAG, "[initXmlParseByPath] occur SAX error.");
        } catch (IOException e) {
            Log.e(TAG, "[initXmlParseByPath] occur io exception.");
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "[initXmlParseByPath] parser configuration error.");
        }
        return false;
    }

    private static void setDocument(Document document) {
        sDocument = document;
    }

    public static Document getDocument() {
        return sDocument;
    }

    /**
     * 统一设置参数
     *
     * @param xml0 覆盖参数的配置文件
     * @param xml1 默认参数文件
     * @param xml2 追加参数文件
     * @param xml3 属性参数文件
     * @param context context
     */
    public static void parseTestParaXml(InputStream xml0, InputStream xml1, InputStream xml2, InputStream xml3, Context context) {
        // The property file (xml3) and the default file (xml1) are required; the append file
        // (xml2) and the override file (xml0) are optional.
        if (xml3 != null && xml1 != null) {
            // The success flag is checked so that a failed parse of the property file does not
            // reuse an older document.
            Document doc2 = initXmlParseByPath(xml3, context) ? getDocument() : null;
            // If parsing fails no property items are applied.
            NodeList nodeListDefault2 = doc2 == null ? null : doc2.getElementsByTagName(TEST_ITEM);
            int length = nodeListDefault2 == null ? 0 : nodeListDefault2.getLength();
            for (int i = 0; i < length; i++) {
                Node defaultNode2 = nodeListDefault2.item(i);
                Element defaultElement2 =
                    Utils.safeTypeConvert(defaultNode2, Element.class).orElse(null);
                if (defaultElement2 == null) {
                    continue;
                }
                // Each testItem element of the property file goes through setPropItem before any
                // default item is applied.
                ParametersUtils.setPropItem(defaultElement2);
            }
            // Default items go through setItem after the property items.
            initXmlParseByPath(xml1, context);
            Document doc = getDocument();
            NodeList nodeListDefault = doc.getElementsByTagName(TEST_ITEM);
            int length1 = nodeListDefault.getLength();
            for (int i = 0; i < length1; i++) {
                Node defaultNode = nodeListDefault.item(i);
                Element defaultElement =
                    Utils.safeTypeConvert(defaultNode, Element.class).orElse(null);
                if (defaultElement == null) {
                    continue;
                }
                ParametersUtils.setItem(defaultElement);
            }
            // Appended items reuse setItem and are applied after the defaults.
            if (xml2 != null) {
                initXmlParseByPath(xml2, context);
                Document doc1 = getDocument();
                NodeList nodeListDefault1 = doc1.getElementsByTagName(TEST_ITEM);
                int length2 = nodeListDefault1.getLength();
                for (int i = 0; i < length2; i++) {
                    Node defaultNode1 = nodeListDefault1.item(i);
                    Element defaultElement1 =
                        Utils.safeTypeConvert(defaultNode1, Element.class).orElse(null);
                    if (defaultElement1 == null) {
                        continue;
                    }
                    ParametersUtils.setItem(defaultElement1);
                }
            }
            // Override items are applied last through changeItem as one node list; this is skipped
            // when xml0 is null or fails to parse.
            parseConfigXmlFile(xml0, context);
        } else {
            Log.e(TAG, "propXml or default xml is null.");
        }
    }

    private static void parseConfigXmlFile(InputStream fileInputStream, Context context) {
        if (fileInputStream != null && initXmlParseByPath(fileInputStream, context)) {
            Document document = getDocument();
            NodeList nodeList = document.getElementsByTagName(TEST_ITEM);
            ParametersUtils.changeItem(nodeList);
        }
    }

    /**
     * 阈值参数xml的解析方法
     *
     * @param thresholdPath 输入流
     * @param xmlType       xml文件类型
     * @param context       context
     */
    public static void parseThresholdXml(InputStream thresholdPath, int xmlType, Context context) {
        // Returns at once when no stream is given; xmlType is only logged.
        if (thresholdPath == null) {
            Log.d(TAG, "parseTestParaXml path is null.");
            return;
        }
        Log.d(TAG, "parse Threshold XML parameter, xmlType is " + xmlType);
        initXmlParseByPath(thresholdPath, context);
        // Only elements named "default" are examined.
        setThresholdByTagName(TAG_NAME_DEFAULT, getDocument());
    }

    private static void setThresholdByTagName(String tagName, Document document) {
        // Exits for a null tag name or a null document.
        if (NullUtil.isNull(tagName) || document == null) {
            Log.e(TAG, "function thresholdByTagName input parameter is invalid.");
            return;
        }
        NodeList defaultNodeList = document.getElementsByTagName(tagName);
        // NodeList为null，直接退出分析函数，不再进行后续处理
        if (NullUtil.isNull(defaultNodeList)) {
            Log.d(TAG, "defaultNodeList is null.");
            return;
        }
        // item(0) returns null when the list is empty, so a file without a default element stops
        // here; any default element after the first is ignored.
        Node defaultNode = defaultNodeList.item(0);
        if (defaultNode == null) {
            Log.d(TAG, "that is not one valid index, threshold file has no default tag.");
            return;
        }
        NodeList childNodeList = defaultNode.getChildNodes();
        if (NullUtil.isNull(childNodeList)) {
            Log.e(TAG, "childNodeList is null.");
            return;
        }
        int nodeCount = childNodeList.getLength();
        for (int index = 0; index < nodeCount; index++) {
            Node defaultsChildNode = childNodeList.item(index);
            // 如果为空节点，需要进行跳过
            if (NullUtil.isNull(defaultsChildNode)) {
                continue;
            }
            // Only element children are passed on. For example, a newline, element a, and a
            // newline inside default form three child nodes, and only a reaches setThresholdItem.
            if (defaultsChildNode.getNodeType() == Node.ELEMENT_NODE) {
                Element defaultChildElement =
                    Utils.safeTypeConvert(defaultsChildNode, Element.class).orElse(null);
                if (defaultChildElement == null) {
                    continue;
                }
                ParametersUtils.setThresholdItem(defaultChildElement);
            }
        }
    }
}

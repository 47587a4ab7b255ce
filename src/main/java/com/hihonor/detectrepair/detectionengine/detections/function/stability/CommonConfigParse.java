/*
 * Reads an XML config into a map from each entry's name attribute to a CommonConfigData holding
 * its comma-split text and its base attribute. Both parseFile overloads build a DOM and call
 * parseRoot, which picks the first direct child of the document root whose id attribute equals the
 * requested id. parseTypeList then maps each child element of that choice. Nothing is cached, so
 * each call parses afresh.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.CommonConfigData;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * xml解析模块
 *
 */
public class CommonConfigParse {
    private static final int DEFAULT_LIST_SIZE = 5;

    private static final String TAG = "CommonConfigParse";
    private static final String TYPE_NAME = "name";
    private static final String TYPE_ID = "id";
    private static final String BASE_TIME = "base";
    private static final String SPLIT_POINT = ",";

    /**
     * parse algorithm config file
     *
     * @param file    file
     * @param context context
     * @return Map
     * @throws ParserConfigurationException exception
     * @throws SAXException                 exception
     * @throws IOException                  exception
     */
    public Map<String, CommonConfigData> parseFile(Context context, File file, String treeTag, int id)
            throws ParserConfigurationException, SAXException, IOException {
        Map<String, CommonConfigData> configs = null;
        // Null input returns null rather than an empty map.
        if (context == null || file == null) {
            return configs;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(file);
        configs = parseRoot(document, treeTag, id);
        return configs;
    }

    /**
     * parse algorithm config inputStream
     *
     * @param is      is
     * @return Map
     * @throws ParserConfigurationException exception
     * @throws SAXException                 exception
     * @throws IOException                  exception
     */
    public Map<String, CommonConfigData> parseFile(Context context, InputStream is, String treeTag, int id)
            throws ParserConfigurationException, SAXException, IOException {
        Map<String, CommonConfigData> configs = null;
        // Null input returns null rather than an empty map.
        if (context == null || is == null) {
            return configs;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(is);
        configs = parseRoot(document, treeTag, id);
        return configs;
    }

    private Map<String, CommonConfigData> parseRoot(Document doc, String treeTag, int id) {
        if (doc == null) {
            return Collections.emptyMap();
        }
        Element subRules = null;
        // Candidates are the document root's direct children; there is no intermediate tree-tag
        // level here.
        List<Element> eleList = getChildren(doc.getDocumentElement());
        if (eleList == null || eleList.isEmpty()) {
            Log.e(TAG, "rules tree is null or empty!");
            return Collections.emptyMap();
        }
        for (Element element : eleList) {
            // ParseUtils.parseInt is used instead of strict parsing, so an odd id does not end the
            // search; the first element whose id matches wins.
            int type = ParseUtils.parseInt(element.getAttribute(TYPE_ID));
            if (type != id) {
                continue;
            }
            subRules = element;
            break;
        }
        // With no match, subRules stays null, which parseTypeList turns into an empty map.
        return parseTypeList(subRules);
    }

    /**
     * Takes direct child elements only; when there are none, the result is an immutable empty
     * list.
     */
    private static List<Element> getChildren(Element ele) {
        List<Element> elements = new ArrayList<>(DEFAULT_LIST_SIZE);
        boolean flag = false;
        Node current = ele.getFirstChild();
        while (current != null) {
            if (current.getNodeType() == Node.ELEMENT_NODE && (current instanceof Element)) {
                elements.add((Element) current);
                flag = true;
            }
            current = current.getNextSibling();
        }
        return flag ? elements : Collections.emptyList();
    }

    /**
     * parse subRules
     *
     * @param rule rule
     * @return map
     */
    private Map<String, CommonConfigData> parseTypeList(Element rule) {
        if (rule == null) {
            Log.e(TAG, " ruleList does not exist:");
            return Collections.emptyMap();
        }
        // With a HashMap, a repeated name makes the later element replace the earlier one.
        Map<String, CommonConfigData> configMap = new HashMap<>(DEFAULT_LIST_SIZE);
        List<Element> eList = getChildren(rule);
        if (eList == null || eList.isEmpty()) {
            Log.e(TAG, "rules list is null or empty!");
            return Collections.emptyMap();
        }
        for (Element ele : eList) {
            String name = ele.getAttribute(TYPE_NAME);
            String base = ele.getAttribute(BASE_TIME);
            // getTextContent joins the text of all descendants. The result is split on commas
            // without trimming, so "a,b,c" gives three strings and "a, b" keeps the leading space
            // in " b".
            String[] textContent = splitContent(ele.getTextContent());
            CommonConfigData configData = new CommonConfigData(textContent, base);
            configMap.put(name, configData);
        }
        return configMap;
    }

    private String[] splitContent(String textContent) {
        // Text that NullUtil.isNull rejects gives a fresh empty array instead of a split.
        if (NullUtil.isNull(textContent)) {
            Log.e(TAG, "textContent is null");
            return new String[0];
        }
        return textContent.split(SPLIT_POINT);
    }
}

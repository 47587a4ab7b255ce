/*
 * Turns an XML fault-tree configuration into a list of FaultLevelRule objects for one numbered
 * tree. parseConfig reads a file at path plus fileName when it exists, and otherwise the app asset
 * of that name. Both parse overloads build a DOM before parseRoot walks down through the tree tag,
 * then the rule-list tag, then the child whose id attribute equals the requested id. parseRuleList
 * and parseRule then make one FaultLevelRule per child, each holding DecisionRules built from time
 * and scatter rules. Tag and attribute names live in instance fields that initConfig may replace
 * before parsing, while every parsed begin/end pair also lands in a static list shared by all
 * instances.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.DecisionRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.ScatterRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.TimeRule;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FatException;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 故障树算法配置解析类
 *
 */
public class AlgorithmConfigParser {
    private static final String TAG = "AlgorithmConfigParser";
    private static final String DEFAULT = "default";
    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * Distinct begin/end pairs from every time rule parsed by any instance accumulate here.
     * Nothing in this class clears the list, and getTimeRangeList hands out this same list, so
     * callers see later additions.
     */
    private static List<TimeRange> sTimeRangeList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * Tag and attribute names used to navigate the XML; these defaults hold until initConfig
     * replaces them.
     */
    private String mTag = "RuleList";
    private String mTypeAttr = "id";
    private String mLevelAttr = "FaultLevel";
    private String mWeightAttr = "weight";
    private String mTimeRule = "timeRule";
    private String mScatterRule = "scatterRule";
    private String mBeginRule = "begin";
    private String mEndRule = "end";
    private String mLogicRule = "logic";
    private String mThresholdRule = "threshold";
    private String mStepRule = "step";

    /**
     * initConfig
     *
     * @param tagMap tagMap
     */
    public void initConfig(Map<String, String> tagMap) {
        // A null or empty map keeps the current names.
        if (tagMap == null || tagMap.isEmpty()) {
            Log.e(TAG, "initConfig map is null !");
            return;
        }
        // Each field is looked up under its default name as key. A key absent from a non-empty map
        // leaves that field null, and mTag, mTimeRule and mScatterRule are later passed to or
        // called with equals, so a null there can throw NullPointerException during parsing.
        mTag = tagMap.get("RuleList");
        mTypeAttr = tagMap.get("id");
        mLevelAttr = tagMap.get("FaultLevel");
        mWeightAttr = tagMap.get("weight");
        mTimeRule = tagMap.get("timeRule");
        mScatterRule = tagMap.get("scatterRule");
        mBeginRule = tagMap.get("begin");
        mEndRule = tagMap.get("end");
        mLogicRule = tagMap.get("logic");
        mThresholdRule = tagMap.get("threshold");
        mStepRule = tagMap.get("step");
    }

    /**
     * 解析公用xml配置表
     *
     * @param context  context
     * @param path     file path
     * @param fileName fileName
     * @param treeTag treeTag
     * @param id       id
     * @return list
     */
    public List<FaultLevelRule> parseConfig(Context context, String path, String fileName,
                                            String treeTag, int id) {
        // Starts as an empty mutable list, which is what is returned for a null context or when
        // parsing throws.
        List<FaultLevelRule> levelList = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (context == null) {
            return levelList;
        }
        // The two strings are joined with no separator added, so path must end with one, e.g.
        // "/data/cfg/" plus "rules.xml" gives "/data/cfg/rules.xml".
        File dynamicFile = new File(path + fileName);
        // A file on disk takes precedence; the asset is opened only when no such file exists.
        if (dynamicFile.exists()) {
            // 动态配置文件解析
            try {
                // Parse failures are logged and swallowed, leaving the empty list in place.
                levelList = parse(context, dynamicFile, treeTag, id);
            } catch (FatException | ParserConfigurationException | SAXException | IOException e) {
                Log.e(TAG, "not find");
            }
        } else {
            // 静态配置文件解析
            InputStream asset = null;
            try {
                asset = context.getAssets().open(fileName);
                // The stream overload returns null when treeTag is empty, so this branch can make
                // parseConfig return null, whereas the file branch gives an empty list for the
                // same treeTag.
                levelList = parse(context, asset, treeTag, id);
            } catch (FatException | ParserConfigurationException | SAXException | IOException e) {
                Log.e(TAG, "IOException");
            } finally {
                // Closed on every path, whether parsing succeeded, failed or the asset could not
                // be opened.
                FileUtil.closeStream(asset);
            }
        }
        return levelList;
    }

    /**
     * Obtain the file and check the file.
     *
     * @param context context
     * @param file    file
     * @param treeTag treeTag
     * @param id      id
     * @return List<FaultLevelRule>
     * @throws ParserConfigurationException exception
     * @throws SAXException                 exception
     * @throws IOException                  exception
     */
    public List<FaultLevelRule> parse(Context context, File file, String treeTag, int id)
        throws ParserConfigurationException, SAXException, IOException, FatException {
        // A null context or a missing file yields an immutable empty list, not null.
        if (context == null) {
            Log.e(TAG, "parse context is null");
            return Collections.emptyList();
        }
        if (file == null || !file.exists()) {
            Log.e(TAG, "parse file is null");
            return Collections.emptyList();
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Features must be set on the factory before newDocumentBuilder, since a builder takes the
        // factory's settings when it is created.
        XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(file);
        // treeTag is not checked here; an empty one matches no element and gives an empty list.
        return parseRoot(document, treeTag, id);
    }

    /**
     * Obtain the file stream and check the input stream.
     *
     * @param context context
     * @param stream  stream
     * @param treeTag treeTag
     * @param id      id
     * @return List<FaultLevelRule>
     * @throws ParserConfigurationException exception
     * @throws SAXException                 exception
     * @throws IOException                  exception
     */
    public List<FaultLevelRule> parse(Context context, InputStream stream, String treeTag, int id)
        throws ParserConfigurationException, SAXException, IOException, FatException {
        List<FaultLevelRule> levelList = null;
        // Stricter than the File overload: it also rejects an empty treeTag, and it returns null
        // rather than an empty list.
        if (context == null || stream == null || TextUtils.isEmpty(treeTag)) {
            Log.e(TAG, "parse : param is null !");
            return levelList;
        } else {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(stream);
            levelList = parseRoot(document, treeTag, id);
            return levelList;
        }
    }

    private List<FaultLevelRule> parseRoot(Document doc, String treeTag, int id) {
        // Only the first direct child of the document root named treeTag is used; deeper or later
        // matches are ignored.
        Optional<Element> root = getChildrenByTagName(doc.getDocumentElement(), treeTag);
        Element rulesTree = root.orElse(null);
        if (rulesTree == null) {
            Log.e(TAG, "treeTag isn't exit");
            return Collections.emptyList();
        }

        // Inside it, the first direct child named by mTag holds one element per tree id.
        Optional<Element> rules = getChildrenByTagName(rulesTree, mTag);
        Element ruleList = rules.orElse(null);
        if (ruleList == null) {
            Log.e(TAG, "RuleList tag isn't exit");
            return Collections.emptyList();
        }
        List<Element> eleList = getChildren(ruleList);
        if (eleList == null || eleList.isEmpty()) {
            Log.e(TAG, "rules tree is null or empty!");
            return Collections.emptyList();
        }

        // 筛选脚本对应的故障树subRules
        Element subRules = null;
        // id attributes are parsed strictly, so a missing or non-numeric one throws and ends the
        // whole search, and a matching element after it is never reached. For example, with
        // children whose ids are "3", "" and "5" and an id of 5, the search stops at the second
        // child and an empty list results.
        try {
            for (Element element : eleList) {
                int type = Integer.parseInt(element.getAttribute(mTypeAttr));
                if (type == id) {
                    subRules = element;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        // When nothing matched, subRules is null and parseRuleList turns it into an empty list.
        return parseRuleList(subRules);
    }

    /**
     * Returns the live static list, not a copy.
     */
    public static List<TimeRange> getTimeRangeList() {
        return sTimeRangeList;
    }

    /**
     * parse subRules
     *
     * @param rule rule
     * @return list
     */
    private List<FaultLevelRule> parseRuleList(Element rule) {
        if (rule == null) {
            Log.e(TAG, " ruleList does not exist:");
            return Collections.emptyList();
        }
        List<FaultLevelRule> levelList = new ArrayList<>(DEFAULT_LIST_SIZE);
        List<Element> eList = getChildren(rule);
        if (eList == null || eList.isEmpty()) {
            Log.e(TAG, "rules list is null or empty!");
            return Collections.emptyList();
        }
        // Children that parseRule rejects for having no child elements are dropped, so the result
        // can be shorter than the element list.
        for (Element ele : eList) {
            Optional<FaultLevelRule> rulesOptional = parseRule(ele);
            FaultLevelRule sub = rulesOptional.orElse(null);
            if (sub != null) {
                levelList.add(sub);
            }
        }
        return levelList;
    }

    /**
     * parseRule subRule
     *
     * @param ele ele
     * @return rule
     */
    private Optional<FaultLevelRule> parseRule(Element ele) {
        if (ele == null) {
            Log.e(TAG, " rule does not exist:");
            return Optional.empty();
        }
        List<DecisionRule> list = new ArrayList<>(DEFAULT_LIST_SIZE);
        FaultLevelRule subRule = new FaultLevelRule();
        // Attributes are copied as text; an absent one reads as an empty string, as DOM
        // getAttribute defines.
        subRule.setFaultLevel(ele.getAttribute(mLevelAttr));
        subRule.setFaultLevelWeight(ele.getAttribute(mWeightAttr));
        List<Element> chilren = getChildren(ele);

        // A level element with no child elements produces no rule at all.
        if (chilren == null || chilren.isEmpty()) {
            Log.e(TAG, "eList is null or empty!");
            return Optional.empty();
        }
        for (Element element : chilren) {
            // A "default" child only marks the level; its tag is matched by the fixed constant,
            // not by a configurable name.
            if (DEFAULT.equals(element.getNodeName())) {
                subRule.setDefaultFlag(true);
                continue;
            }
            List<Element> childs = getChildren(element);
            // A decision element without children adds no DecisionRule.
            if (childs == null || childs.isEmpty()) {
                Log.e(TAG, "eList is null or empty!");
                continue;
            }
            DecisionRule subDecision = new DecisionRule();
            // The decision's logic is this child's own tag name, not an attribute.
            subDecision.setLogic(element.getNodeName());
            List<TimeRule> timeRuleList = new ArrayList<>(DEFAULT_LIST_SIZE);
            List<ScatterRule> scatterRuleList = new ArrayList<>(DEFAULT_LIST_SIZE);
            // Grandchildren are sorted by tag name into time or scatter rules; any other tag is
            // ignored.
            for (Element child : childs) {
                if (mTimeRule.equals(child.getNodeName())) {
                    timeRuleList.add(parseTimeRule(child));
                } else if (mScatterRule.equals(child.getNodeName())) {
                    scatterRuleList.add(parseScatterRule(child));
                } else {
                    Log.i(TAG, "nothing to do");
                }
            }
            subDecision.setTimeRuleList(timeRuleList);
            subDecision.setScatterRule(scatterRuleList);
            list.add(subDecision);
        }
        subRule.setDecisionRuleList(list);
        return Optional.of(subRule);
    }

    private TimeRule parseTimeRule(Element element) {
        TimeRule timeRule = new TimeRule();
        // All setters sit inside the try, so if begin or end is not an integer, the TimeRule is
        // still returned with nothing set and no range is recorded. For example, begin "10" with
        // end "x" gives such an empty rule.
        try {
            int begin = Integer.parseInt(element.getAttribute(mBeginRule));
            int end = Integer.parseInt(element.getAttribute(mEndRule));
            timeRule.setDuration(begin, end);
            timeRule.setLogic(element.getAttribute(mLogicRule));
            timeRule.setThreshold(element.getAttribute(mThresholdRule));
            setTimeRange(begin, end);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return timeRule;
    }

    private ScatterRule parseScatterRule(Element element) {
        ScatterRule scatterRule = new ScatterRule();
        // Step, logic and threshold are kept as raw attribute text without parsing.
        scatterRule.setStep(element.getAttribute(mStepRule));
        scatterRule.setLogic(element.getAttribute(mLogicRule));
        scatterRule.setThreshold(element.getAttribute(mThresholdRule));
        return scatterRule;
    }

    private void setTimeRange(int begin, int end) {
        // Membership is tested by exact begin and end equality over a linear scan, so the list
        // keeps first-seen order without duplicates: parsing (0,60), (0,60) and (60,120) leaves
        // two entries.
        boolean isContain = false;
        for (TimeRange date : sTimeRangeList) {
            // 若已存在于List则不作任何处理
            if (date.getBeginTime() == begin && date.getEndTime() == end) {
                isContain = true;
            }
        }
        if (!isContain) {
            TimeRange timeRangeAddList = new TimeRange(begin, end);
            sTimeRangeList.add(timeRangeAddList);
        }
    }

    /**
     * Collects every direct child element with the given tag but returns only the first in
     * document order; descendants below that level are not searched.
     */
    private static Optional<Element> getChildrenByTagName(Element parent,
                                                          String name) {
        List<Element> elements = new ArrayList<>(DEFAULT_LIST_SIZE);
        boolean flag = false;
        Node node = parent.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE
                && name.equals(node.getNodeName())
                && (node instanceof Element)) {
                elements.add((Element) node);
                flag = true;
            }
            node = node.getNextSibling();
        }
        return flag ? Optional.of(elements.get(0)) : Optional.empty();
    }

    /**
     * Takes direct child elements only, skipping text and comment nodes; when there are none, the
     * result is an immutable empty list.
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
}

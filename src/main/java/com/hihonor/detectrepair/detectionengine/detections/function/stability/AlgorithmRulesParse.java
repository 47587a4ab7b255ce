/*
 * Reads a rules XML whose document root has a "rules" child, and turns each child of that into one
 * FaultLevelRule carrying a single DecisionRule. Both parseFile overloads build a DOM and call
 * parseRoot. parseRoot sets level, weight and id from attributes, then calls parseRuleList, which
 * sorts the rule's children into time, scatter and unused-time rules. Tag names are fixed
 * constants here. Each parsed begin/end pair is added to a static list shared by all instances of
 * this class, separate from the list AlgorithmConfigParser keeps.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.DecisionRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.ScatterRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.TimeRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.UnUsedTime;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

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
public class AlgorithmRulesParse {
    private static final int DEFAULT_LIST_SIZE = 5;
    private static final int TIME_LIST_SIZE = 1;

    private static final String TAG = "AlgorithmRulesParse";
    private static final String DEFAULT = "default";
    private static final String ALARM_ID = "id";
    private static final String FAULT_LEVEL = "FaultLevel";
    private static final String WEIGHT = "weight";
    private static final String TIME_RULE = "timeRule";
    private static final String SCATTER_RULE = "scatterRule";
    private static final String BEGIN_TIME = "begin";
    private static final String END_TIME = "end";
    private static final String LOGIC = "logic";
    private static final String THRESHOLD = "threshold";
    private static final String STEP = "step";
    private static final String UNUSED_TIME = "unusedTime";
    private static final String TREE_TAG = "rules";
    private static final String SPLIT_POINT = ",";
    private static final String HIGH_THRESHOLD = "highThreshold";

    /**
     * Distinct begin/end pairs from every parse by any instance accumulate here, and this class
     * never clears them.
     */
    private static List<TimeRange> sTimeRangeList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * parse algorithm config file
     *
     * @param file    file
     * @param context context
     * @return list
     * @throws ParserConfigurationException exception
     * @throws SAXException                 exception
     * @throws IOException                  exception
     */
    public List<FaultLevelRule> parseFile(File file, Context context)
            throws ParserConfigurationException, SAXException, IOException {
        List<FaultLevelRule> levelList = null;
        // Null input returns null, not an empty list.
        if (context == null || file == null) {
            return levelList;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(file);
        levelList = parseRoot(document);
        return levelList;
    }

    /**
     * parse algorithm config inputStream
     *
     * @param is      is
     * @param context context
     * @return list
     * @throws ParserConfigurationException exception
     * @throws SAXException                 exception
     * @throws IOException                  exception
     */
    public List<FaultLevelRule> parseFile(InputStream is, Context context)
            throws ParserConfigurationException, SAXException, IOException {
        List<FaultLevelRule> levelList = null;
        // Null input returns null, not an empty list.
        if (is == null || context == null) {
            return levelList;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(is);
        levelList = parseRoot(document);
        return levelList;
    }

    private List<FaultLevelRule> parseRoot(Document doc) {
        // The first "rules" child directly under the document root is used; any later ones are
        // ignored.
        Optional<Element> root = getChildrenByTagName(doc.getDocumentElement(), TREE_TAG);
        Element ruleList = root.orElse(null);
        if (ruleList == null) {
            Log.e(TAG, "RuleList tag isn't exist");
            return Collections.emptyList();
        }
        List<Element> children = getChildren(ruleList);
        if (children == null || children.isEmpty()) {
            Log.e(TAG, "rules tree is null or empty!");
            return Collections.emptyList();
        }
        List<FaultLevelRule> levelList = new ArrayList<>(DEFAULT_LIST_SIZE);
        // One FaultLevelRule is made for every child element, whatever its tag name.
        for (Element eachRuleTag : children) {
            FaultLevelRule levelRule = new FaultLevelRule();
            levelRule.setFaultLevel(eachRuleTag.getAttribute(FAULT_LEVEL));
            //故障等级权重
            levelRule.setFaultLevelWeight(eachRuleTag.getAttribute(WEIGHT));
            levelRule.setAlarmId(eachRuleTag.getAttribute(ALARM_ID));
            Optional<FaultLevelRule> faultLevelRules
                    = parseRuleList(eachRuleTag, levelRule);
            // parseRuleList gives an empty Optional for a child with no child elements, so null is
            // added in its place and the list always has one entry per child. For example, three
            // rule elements with the second one empty yield rule, null, rule.
            levelRule = faultLevelRules.orElse(null);
            levelList.add(levelRule);
        }
        return levelList;
    }

    /**
     * Returns only the first direct child element with the given name, in document order.
     */
    private static Optional<Element> getChildrenByTagName(Element parent, String name) {
        List<Element> nodeList = new ArrayList<>(DEFAULT_LIST_SIZE);
        boolean flag = false;
        Node child = parent.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())
                    && (child instanceof Element)) {
                nodeList.add((Element) child);
                flag = true;
            }
            child = child.getNextSibling();
        }
        return flag ? Optional.of(nodeList.get(0)) : Optional.empty();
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
     * get rule
     *
     * @param ele       ele
     * @param levelRule levelRule
     * @return Optional
     */
    private Optional<FaultLevelRule> parseRuleList(Element ele, FaultLevelRule levelRule) {
        if (ele == null) {
            Log.e(TAG, " ruleList does not exist:");
            return Optional.empty();
        }
        List<Element> children = getChildren(ele);
        if (children == null || children.isEmpty()) {
            Log.e(TAG, "rules list is null or empty!");
            return Optional.empty();
        }
        DecisionRule decision = new DecisionRule();
        // The decision's logic is the rule element's own tag name.
        decision.setLogic(ele.getNodeName());
        List<TimeRule> list = new ArrayList<>(TIME_LIST_SIZE);
        List<ScatterRule> scatterRuleList = new ArrayList<>(TIME_LIST_SIZE);
        List<UnUsedTime> unuslist = new ArrayList<>(TIME_LIST_SIZE);
        for (Element child : children) {
            // A "default" child only sets the level's flag and contributes nothing to the
            // decision.
            if (DEFAULT.equals(child.getNodeName())) {
                levelRule.setDefaultFlag(true);
                continue;
            }
            if (TIME_RULE.equals(child.getNodeName())) {
                list.add(parseTimeRule(child));
            } else if (SCATTER_RULE.equals(child.getNodeName())) {
                scatterRuleList.add(parseScatterRule(child));
            } else if (UNUSED_TIME.equals(child.getNodeName())) {
                unuslist.add(parseUnUsedTime(child));
            } else {
                Log.i(TAG, "no element");
            }
            // The same three lists are handed over again after each non-default child, so the
            // final state equals setting them once. When every child is "default", these setters
            // never run and the DecisionRule keeps whatever lists it starts with.
            decision.setTimeRuleList(list);
            decision.setScatterRule(scatterRuleList);
            decision.setUnUsedTime(unuslist);
        }
        // levelRule is the caller's object, filled in place and returned.
        levelRule.setDecisionRule(decision);
        return Optional.of(levelRule);
    }

    private TimeRule parseTimeRule(Element timeElement) {
        TimeRule timeRule = new TimeRule();
        // Values come from ParseUtils.parseInt with no exception handling here, and the pair is
        // recorded in the range list whatever that method returns for bad text.
        int begin = ParseUtils.parseInt(timeElement.getAttribute(BEGIN_TIME));
        int end = ParseUtils.parseInt(timeElement.getAttribute(END_TIME));
        timeRule.setDuration(begin, end);
        timeRule.setLogic(timeElement.getAttribute(LOGIC));
        timeRule.setThreshold(timeElement.getAttribute(THRESHOLD));
        setTimeRange(begin, end);
        return timeRule;
    }

    private ScatterRule parseScatterRule(Element scatterElement) {
        ScatterRule scatterRule = new ScatterRule();
        // The step attribute becomes a list of integers through transpositionStep.
        scatterRule.setHungSteps(
                transpositionStep(scatterElement.getAttribute(STEP)));
        scatterRule.setLogic(scatterElement.getAttribute(LOGIC));
        scatterRule.setThreshold(scatterElement.getAttribute(THRESHOLD));
        return scatterRule;
    }

    private UnUsedTime parseUnUsedTime(Element element) {
        UnUsedTime unUsedTime = new UnUsedTime();
        unUsedTime.setLogic(element.getAttribute(LOGIC));
        unUsedTime.setThreshold(element.getAttribute(THRESHOLD));
        unUsedTime.setHighThreshold(element.getAttribute(HIGH_THRESHOLD));
        return unUsedTime;
    }

    private List<Integer> transpositionStep(String textContent) {
        // Text that NullUtil.isNull rejects gives an immutable empty list.
        if (NullUtil.isNull(textContent)) {
            Log.e(TAG, "textContent is null");
            return Collections.emptyList();
        }
        // The text is split on commas without trimming, and Java drops trailing empty pieces, so
        // "1,2,5" gives 1, 2, 5 and "1,2," gives 1, 2. A piece such as " 3" reaches
        // ParseUtils.parseInt unchanged.
        String[] steps = textContent.split(SPLIT_POINT);
        List<Integer> stepInt = new ArrayList<>(steps.length);
        for (String step : steps) {
            stepInt.add(ParseUtils.parseInt(step));
        }
        return stepInt;
    }

    /**
     * Returns the live static list, not a copy.
     */
    public static List<TimeRange> getTimeRangeList() {
        return sTimeRangeList;
    }

    private void setTimeRange(int begin,
                              int end) {
        boolean isContain = false;
        // A linear scan looks for an exact begin and end match; only a new pair is appended, so
        // first-seen order is kept without duplicates.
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
}

/*
 * Reads a UTF-8 XML stream with a pull parser and builds a map from event ID to EventRule, each
 * holding a list of OrRuleSingle entries. Collection runs only between the requested tag's start
 * and end tags, after an EventRules start tag has been seen. The loop keeps the current rule, its
 * or-list, the current or entry and pending rule names in locals; start-tag helpers create and
 * fill them and end-tag helpers attach and store them.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.EventRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.OrRuleSingle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse the rule XML file while judging which item belongs fault item
 */
public class EventRuleParser {
    private static final String TAG = "EventRuleParser";
    private static final int INIT_LIST_SIZE = 10;
    private static final String XML_EVENT_RULE_TAG = "EventRules";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_OR_ELEMENT = "or";
    private static final String XML_RULE_NAME_ELEMENT = "Rule-name";
    private static final String XML_TYPE_ATTR = "type";
    private static final String SINGLE_RULE = "singleRule";
    private static final String MULTIPLE_RULE = "multipleRule";
    private static final String CODE_FORMAT_UTF8 = "UTF-8";

    private EventRuleParser() {
    }

    /**
     * To get rule from the xml file
     *
     * @param inputStream inputStream
     * @param tag         tag
     * @return Map
     */
    public static Map<String, EventRule> getEventRuleMap(InputStream inputStream, String tag) {
        Map<String, EventRule> map;
        try {
            map = getEventRuleMapWithThrows(inputStream, tag);
        } catch (XmlPullParserException e) {
            map = Collections.emptyMap();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            map = Collections.emptyMap();
            Log.e(TAG, "file IO error.");
        }
        return map;
    }

    private static Map<String, EventRule> getEventRuleMapWithThrows(InputStream inputStream,
                                                                    String tag)
            throws XmlPullParserException, IOException {
        // Created before the null check, so null input returns an empty modifiable map, whereas
        // parse and IO errors return an immutable empty map.
        Map<String, EventRule> eventRuleMap = new HashMap<>(INIT_LIST_SIZE);
        if (inputStream == null || tag == null) {
            Log.w(TAG, "getEventRuleMap input is null");
            return eventRuleMap;
        }
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, CODE_FORMAT_UTF8);
        int eventType = xmlPullParser.getEventType();
        boolean documentEnd = false;
        boolean notStart = true;
        boolean notEnd = true;
        List<OrRuleSingle> rules = null;
        List<String> ruleName = null;
        OrRuleSingle orRuleSingle = null;
        EventRule eventRule = null;
        while (eventType != XmlPullParser.END_DOCUMENT && !documentEnd) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    notStart = !XML_EVENT_RULE_TAG.equals(xmlPullParser.getName()) && notStart;
                    // once the requested tag is reached, its content is collected
                    if (tag.equals(xmlPullParser.getName()) && !notStart) {
                        notEnd = false;
                    }
                    // The helpers run in a fixed order: Event creates the rule, ID sets its ID and
                    // starts a fresh or-list, an or with a type attribute starts an entry, and
                    // Rule-name records a name. Each checks the element name, so only one acts per
                    // tag; after nextText, getName still returns the same name.
                    if (!notEnd && !notStart) {
                        eventRule = initEventRule(eventRule, xmlPullParser);
                        rules = setEventId(rules, eventRule, xmlPullParser);
                        orRuleSingle = getOrRuleSingle(orRuleSingle, xmlPullParser);
                        ruleName = setRuleName(ruleName, orRuleSingle, xmlPullParser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (!notEnd && !notStart) {
                        // Closing an or files the entry in the current or-list and clears it, so
                        // Rule-name tags outside an or are ignored.
                        if (XML_OR_ELEMENT.equals(xmlPullParser.getName())) {
                            ruleName = addSingleRule(rules, ruleName, orRuleSingle);
                            orRuleSingle = null;
                        }
                        // Example: with tag T, an Event with ID e1, an or of type multipleRule
                        // naming r1 and r2, and an or of type singleRule naming r3 gives the map
                        // e1 to [multiple(r1, r2), single(r3)].
                        eventRule = setEventMap(eventRuleMap, rules, eventRule, xmlPullParser);
                        documentEnd = isEndParse(tag, notStart, documentEnd, xmlPullParser);
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return eventRuleMap;
    }

    private static EventRule initEventRule(EventRule eventRule, XmlPullParser xmlPullParser) {
        EventRule ruleInner = eventRule;
        if (XML_EVENT_ELEMENT.equals(xmlPullParser.getName())) {
            ruleInner = new EventRule();
        }
        return ruleInner;
    }

    /**
     * Names move into the entry only when at least one was gathered, then clear; singleRule
     * entries never gather names and keep the one from setRuleName.
     */
    private static List<String> addSingleRule(List<OrRuleSingle> rules, List<String> ruleName,
                                              OrRuleSingle orRuleSingle) {
        List<String> ruleNameInner = ruleName;
        if (orRuleSingle != null && ruleNameInner != null && ruleNameInner.size() > 0) {
            orRuleSingle.setRuleNames(ruleNameInner);
            ruleNameInner = null;
        }
        if (rules != null) {
            rules.add(orRuleSingle);
        }
        return ruleNameInner;
    }

    /**
     * On Event end the or-list becomes the rule's list and the rule is stored under its event ID,
     * replacing any earlier rule with that ID. The or-list is only replaced at the next ID tag, so
     * each Event needs an ID before its or elements to get its own list.
     */
    private static EventRule setEventMap(Map<String, EventRule> eventRuleMap,
                                         List<OrRuleSingle> rules,
                                         EventRule eventRule, XmlPullParser xmlPullParser) {
        EventRule eventRuleInner = eventRule;
        if (XML_EVENT_ELEMENT.equals(xmlPullParser.getName())) {
            if (rules != null && eventRuleInner != null) {
                eventRuleInner.setRuleList(rules);
            }
            if (eventRuleInner != null && eventRuleMap != null) {
                eventRuleMap.put(eventRuleInner.getEventId(), eventRuleInner);
                eventRuleInner = null;
            }
        }
        return eventRuleInner;
    }

    /**
     * singleRule stores the text as the entry's one name, so a later Rule-name overwrites it;
     * multipleRule appends to a pending list made on first use. Other types record nothing.
     */
    private static List<String> setRuleName(List<String> ruleName, OrRuleSingle orRuleSingle,
                                            XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        List<String> ruleNameInner = ruleName;
        if (orRuleSingle != null
                && XML_RULE_NAME_ELEMENT.equals(xmlPullParser.getName())) {
            if (orRuleSingle.getType().equals(SINGLE_RULE)) {
                orRuleSingle.setRuleName(xmlPullParser.nextText());
            }
            if (orRuleSingle.getType().equals(MULTIPLE_RULE)) {
                if (ruleNameInner == null) {
                    ruleNameInner = new ArrayList<String>(INIT_LIST_SIZE);
                }
                ruleNameInner.add(xmlPullParser.nextText());
            }
        }
        return ruleNameInner;
    }

    /**
     * An entry starts only when the or tag's first attribute is named type; that value decides how
     * setRuleName treats names.
     */
    private static OrRuleSingle getOrRuleSingle(OrRuleSingle orRuleSingle,
                                                XmlPullParser xmlPullParser) {
        OrRuleSingle orRuleSingleInner = orRuleSingle;
        if (XML_OR_ELEMENT.equals(xmlPullParser.getName())
                && xmlPullParser.getAttributeName(0).equals(XML_TYPE_ATTR)) {
            orRuleSingleInner = new OrRuleSingle();
            orRuleSingleInner.setType(xmlPullParser.getAttributeValue(0));
        }
        return orRuleSingleInner;
    }

    /**
     * An ID tag starts a new or-list even when no Event is open.
     */
    private static List<OrRuleSingle> setEventId(List<OrRuleSingle> orRuleSingles,
                                                 EventRule eventRule, XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        List<OrRuleSingle> rulesInner = orRuleSingles;
        if (XML_ID_ELEMENT.equals(xmlPullParser.getName())) {
            if (eventRule != null) {
                eventRule.setEventId(xmlPullParser.nextText());
            }
            rulesInner = new ArrayList<>(INIT_LIST_SIZE);
        }
        return rulesInner;
    }

    /**
     * True once the requested tag closes; otherwise the previous value is kept.
     */
    private static boolean isEndParse(String tag, boolean notStart, boolean documentEnd,
                                      XmlPullParser xmlPullParser) {
        boolean isEnd = documentEnd;
        if (tag.equals(xmlPullParser.getName()) && !notStart) {
            isEnd = true;
        }
        return isEnd;
    }
}

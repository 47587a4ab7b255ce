/*
 * Reads an XML stream with a pull parser and builds a map from event ID to EventRule for one named
 * fault. Each rule holds the OrRuleSingle entries parsed from that event's or elements. Parsing
 * begins only at the fault's element after the EventRules start tag and stops at its end tag. The
 * loop passes the current rule, rule list, or-entry and pending multi-rule names through small
 * helpers, each acting only on its own tag name. The public entry maps parser or I/O failures to
 * an empty map.
 */
package com.hihonor.faulttreeengine.parser;

import android.util.Xml;

import com.hihonor.faulttreeengine.model.EventRule;
import com.hihonor.faulttreeengine.model.OrRuleSingle;
import com.hihonor.hwdetectrepair.commonbase.Log;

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
 * Event rule parser
 */
public class EventRuleParser {
    private static final String TAG = "EventRuleParser";
    private static final String XML_EVENT_RULE_TAG = "EventRules";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_OR_ELEMENT = "or";
    private static final String XML_RULE_NAME_ELEMENT = "Rule-name";
    private static final String XML_TYPE_ATTR = "type";
    private static final String SINGLE_RULE = "singleRule";
    private static final String MULTIPLE_RULE = "multipleRule";
    private static final String CODE_FORMAT_UTF8 = "UTF-8";
    /**
     * Initial capacity of the result map and of the or-entry and rule-name lists.
     */
    private static final int INIT_LIST_SIZE = 10;

    private EventRuleParser() {
    }

    /**
     * getEventRuleMap
     *
     * @param inputStream interface of xml file
     * @param faultName fault name
     * @return event rule map
     */
    public static Map<String, EventRule> getEventRuleMap(InputStream inputStream, String faultName) {
        // Failures give an immutable empty map, while null input gives an empty mutable HashMap
        // from the worker.
        Map<String, EventRule> eventRuleMap;
        try {
            eventRuleMap = getEventRuleMapWithThrows(inputStream, faultName);
        } catch (XmlPullParserException e) {
            eventRuleMap = Collections.emptyMap();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            eventRuleMap = Collections.emptyMap();
            Log.e(TAG, "file IO error.");
        }

        return eventRuleMap;
    }

    private static Map<String, EventRule> getEventRuleMapWithThrows(InputStream inputStream, String faultName)
        throws XmlPullParserException, IOException {
        // Created before the null check so that case returns an empty mutable map rather than
        // null.
        HashMap<String, EventRule> eventRuleMap = new HashMap<String, EventRule>(INIT_LIST_SIZE);
        if (inputStream == null || faultName == null) {
            Log.w(TAG, "getEventRuleMap input is null");
            return eventRuleMap;
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, CODE_FORMAT_UTF8);
        int eventType = parser.getEventType();
        boolean isStartParse = false;
        // Latch that stays true until a start tag named EventRules is seen and is false from then
        // on; fault elements before that tag never start parsing.
        boolean isStartRule = true;
        boolean isEndParse = false;
        List<OrRuleSingle> ruleList = null;
        OrRuleSingle orRuleSingle = null;
        EventRule eventRule = null;
        List<String> multipleRuleName = null;

        while (eventType != XmlPullParser.END_DOCUMENT && !isEndParse) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (!XML_EVENT_RULE_TAG.equals(parser.getName()) && isStartRule) {
                        isStartRule = true;
                    } else {
                        isStartRule = false;
                    }

                    if (faultName.equals(parser.getName()) && !isStartRule) {
                        isStartParse = true;
                    }

                    // Order matters: initEventRule runs before setEventId so an ID reaches the
                    // rule its Event just opened, and getOrRuleSingle runs before setRuleName so
                    // Rule-name tags reach the entry their or just opened; each helper ignores
                    // other tag names.
                    if (isStartParse && !isStartRule) {
                        eventRule = initEventRule(eventRule, parser);
                        ruleList = setEventId(ruleList, eventRule, parser);
                        orRuleSingle = getOrRuleSingle(orRuleSingle, parser);
                        multipleRuleName = setRuleName(multipleRuleName, orRuleSingle, parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (isStartParse && !isStartRule) {
                        // At </or> the finished entry, with any collected multipleRule names,
                        // joins the event's rule list; clearing orRuleSingle makes Rule-name tags
                        // outside an or element ignored.
                        if (XML_OR_ELEMENT.equals(parser.getName())) {
                            multipleRuleName = addSingleRule(ruleList, multipleRuleName, orRuleSingle);
                            orRuleSingle = null;
                        }
                        // At </Event> the rule is stored and null comes back; for other end tags
                        // the rule is returned unchanged.
                        eventRule = setEventMap(eventRuleMap, ruleList, eventRule, parser);
                        // Recomputed on every end tag inside the fault, true only at the fault's
                        // own end tag, which stops the loop.
                        isEndParse = faultName.equals(parser.getName()) && !isStartRule;
                    }

                    break;
                default:
                    break;
            }

            eventType = parser.next();
        }
        return eventRuleMap;
    }

    /**
     * Each Event start tag discards any unfinished rule and begins a new one.
     */
    private static EventRule initEventRule(EventRule eventRule, XmlPullParser parser) {
        if (XML_EVENT_ELEMENT.equals(parser.getName())) {
            eventRule = new EventRule();
        }
        return eventRule;
    }

    /**
     * Example: an or of type multipleRule with Rule-name A and B has collected [A, B]; here they
     * are set on the entry and null is returned, so the next or starts its own list. With no
     * collected names the entry is appended unchanged and the names list is left as it was.
     */
    private static List<String> addSingleRule(List<OrRuleSingle> ruleList, List<String> multipleRuleName,
        OrRuleSingle orRuleSingle) {
        if (orRuleSingle != null && multipleRuleName != null && multipleRuleName.size() > 0) {
            orRuleSingle.setRuleNames(multipleRuleName);
            multipleRuleName = null;
        }

        if (ruleList != null) {
            ruleList.add(orRuleSingle);
        }
        return multipleRuleName;
    }

    /**
     * The rule goes into the map under its event ID; a later Event with the same ID replaces the
     * earlier entry. Returning null after storing makes the next Event start clean.
     */
    private static EventRule setEventMap(Map<String, EventRule> eventRuleMap, List<OrRuleSingle> ruleList,
        EventRule eventRule, XmlPullParser parser) {
        if (XML_EVENT_ELEMENT.equals(parser.getName())) {
            if (ruleList != null && eventRule != null) {
                eventRule.setRuleList(ruleList);
            }
            if (eventRule != null && eventRuleMap != null) {
                eventRuleMap.put(eventRule.getEventId(), eventRule);
                eventRule = null;
            }
        }
        return eventRule;
    }

    /**
     * The entry's type decides the handling: singleRule stores the text as its rule name,
     * multipleRule appends it to a list created on first use, and any other type leaves the text
     * unread. nextText consumes the element through its end tag.
     */
    private static List<String> setRuleName(List<String> multipleRuleName, OrRuleSingle orRuleSingle,
        XmlPullParser parser) throws XmlPullParserException, IOException {
        if (orRuleSingle != null && XML_RULE_NAME_ELEMENT.equals(parser.getName())) {
            if (orRuleSingle.getType().equals(SINGLE_RULE)) {
                orRuleSingle.setRuleName(parser.nextText());
            }
            if (orRuleSingle.getType().equals(MULTIPLE_RULE)) {
                if (multipleRuleName == null) {
                    multipleRuleName = new ArrayList<String>(INIT_LIST_SIZE);
                }
                multipleRuleName.add(parser.nextText());
            }
        }
        return multipleRuleName;
    }

    /**
     * An entry is made only when the or tag's first attribute is named type; otherwise the current
     * value, normally null after the last </or>, is returned.
     */
    private static OrRuleSingle getOrRuleSingle(OrRuleSingle orRuleSingle, XmlPullParser parser) {
        if (XML_OR_ELEMENT.equals(parser.getName())) {
            if (parser.getAttributeName(0).equals(XML_TYPE_ATTR)) {
                orRuleSingle = new OrRuleSingle();
                orRuleSingle.setType(parser.getAttributeValue(0));
            }
        }
        return orRuleSingle;
    }

    /**
     * The ID tag both sets the event ID and starts a fresh rule list for that event, so an event's
     * ID must come before its or elements.
     */
    private static List<OrRuleSingle> setEventId(List<OrRuleSingle> ruleList, EventRule eventRule, XmlPullParser parser)
        throws XmlPullParserException, IOException {
        if (XML_ID_ELEMENT.equals(parser.getName())) {
            if (eventRule != null) {
                eventRule.setEventId(parser.nextText());
            }
            ruleList = new ArrayList<OrRuleSingle>(INIT_LIST_SIZE);
        }

        return ruleList;
    }
}

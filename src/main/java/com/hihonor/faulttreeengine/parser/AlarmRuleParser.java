/*
 * Turns an XML rule document into a map of rules keyed by rule name, building alarm, command, code
 * and node rules from a pull parser's event stream. getRuleMap opens the parser and hands it to
 * readRulesFromXml, which loops over events and passes each start and end tag to three start-tag
 * handlers and two end-tag handlers. Start tags create or fill the objects held in a
 * RuleMapHelper, or the separately threaded NodeRule, and end tags attach the finished children to
 * their parents and put completed rules into the map. Code rules are also appended to two static
 * lists that persist across calls and are read by isRunDetectItem, getCodeRuleList and
 * getAllEventNames.
 */
package com.hihonor.faulttreeengine.parser;

import static com.hihonor.faulttreeengine.model.RuleType.ALARM_RULE;
import static com.hihonor.faulttreeengine.model.RuleType.CODE_RULE;
import static com.hihonor.faulttreeengine.model.RuleType.COMMAND_RULE;
import static com.hihonor.faulttreeengine.model.RuleType.NODE_RULE;
import static com.hihonor.faulttreeengine.model.RuleType.NONE;

import android.util.Xml;

import com.hihonor.faulttreeengine.commonutils.FaulttreeUtils;
import com.hihonor.faulttreeengine.model.AlarmRule;
import com.hihonor.faulttreeengine.model.AlarmRule.AlarmItem;
import com.hihonor.faulttreeengine.model.CodeRule;
import com.hihonor.faulttreeengine.model.CodeRule.CodeItem;
import com.hihonor.faulttreeengine.model.CommandRule;
import com.hihonor.faulttreeengine.model.CommandRule.AnalysisMethod;
import com.hihonor.faulttreeengine.model.CommandRule.ReferenceDefDb;
import com.hihonor.faulttreeengine.model.CommandRule.SqlItem;
import com.hihonor.faulttreeengine.model.NodeInfo;
import com.hihonor.faulttreeengine.model.NodeRule;
import com.hihonor.faulttreeengine.model.OrLogic;
import com.hihonor.faulttreeengine.model.OrLogic.LogicItem;
import com.hihonor.faulttreeengine.model.Param;
import com.hihonor.faulttreeengine.model.Rule;
import com.hihonor.faulttreeengine.model.TimeSet;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlarmRuleParser {
    private static final String TAG = "AlarmRulePaser";

    /**
     * Element names treated as comparison operators; any element whose name is in this set is
     * handled as a condition leaf by both the start-tag and the end-tag handlers.
     */
    private static final String[] CONDITIONS = {"eq", "gt", "lt", "ge", "le", "ne"};

    private static final int INIT_LIST_SIZE = 10;

    private static final int INIT_SIZE = 8;

    /**
     * Positional attribute indices used where the code reads attributes by position rather than by
     * name: time elements under an alarm rule, nodeInfo, the or element and the BeginFlag element.
     */
    private static final int FIRST_VALUE_INDEX = 0;

    private static final int SECOND_VALUE_INDEX = 1;

    private static final int THIRD_VALUE_INDEX = 2;

    /**
     * Minimum attribute count (3) required before reading positions 0, 1 and 2; elements with
     * fewer attributes are left unparsed.
     */
    private static final int COUNT_INDEX = 3;

    /**
     * An empty period or threshold attribute is stored as 0 instead of being passed to
     * Integer.parseInt.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Sentinel equal to the initial findIndex in removeDuplicate, meaning no matching code rule
     * was found.
     */
    private static final int DEF_NUM = -1;

    /**
     * Value of the or element's first attribute that stores the operator, id, value and common
     * part id directly on the OrLogic.
     */
    private static final String SINGLE_LOGIC = "single_logic";

    /**
     * Value of the or element's first attribute that stores each operator as its own LogicItem,
     * collected under an and element.
     */
    private static final String MULTIPLE_LOGIC = "multiple_logic";

    private static final String CODE_FORMAT_UTF8 = "UTF-8";

    /**
     * xml 属性活着字段
     */
    private static final String XML_RULE_TAG = "RuleList";

    private static final String XML_NODE_RULE_ELEMENT = "nodeRule";

    private static final String XML_NODE_INFO_ELEMENT = "nodeInfo";

    private static final String XML_LOGIC_EXPRESSION_ELEMENT = "logicExpression";

    private static final String XML_ALARM_RULE_ELEMENT = "alarmRule";

    private static final String XML_COMMON_PART_PARAM_ID_ELEMENT = "commonPartParamId";

    private static final String XML_TIME_PARAM_ELEMENT = "timeParam";

    private static final String XML_DEFINE_TIME_PROP_ELEMENT = "defineTimeProp";

    private static final String XML_NORMALIZATION_PARAM_ELEMENT = "normalizationParam";

    private static final String XML_DEFINE_NORMALIZATION_PROP_ELEMENT = "defineNormalizationProp";

    private static final String XML_COMMAND_RULE_ELEMENT = "commandRule";

    private static final String XML_COMMON_PART_DOMAIN_ELEMENT = "commonPartDomain";

    private static final String XML_COMMON_PART_NAME_ELEMENT = "commonPartName";

    private static final String XML_REFERENCE_DEF_DB_ELEMENT = "referenceDefDB";

    private static final String XML_DEF_DB_DOMAIN_ELEMENT = "defDBDomain";

    private static final String XML_DEF_DB_NAME_ELEMENT = "defDBName";

    private static final String XML_DEF_DB_NUM_ELEMENT = "defDBNum";

    private static final String XML_CODE_RULE_ELEMENT = "codeRule";

    private static final String XML_DETECT_INFO_ELEMENT = "detectInfo";

    private static final String XML_USER_DEFINED_INFO_ELEMENT = "userDefinedInfo";

    private static final String XML_ID_ATTR = "id";

    private static final String XML_NAME_ATTR = "name";

    private static final String XML_TYPE_ATTR = "type";

    private static final String XML_PLATFORM_ATTR = "platform";

    private static final String XML_PRODUCTION_ATTR = "production";

    private static final String XML_DETECT_SCENE_ATTR = "detectScene";

    private static final String XML_BLACK_PRODUCTS_ATTR = "blackProducts";

    private static final String XML_ALARM_ID_ELEMENT = "alarmId";

    private static final String XML_ANALYSIS_METHOD_ELEMENT = "AnalysisMethod";

    private static final String XML_SQL_CONDITION_ELEMENT = "SQL_Condition";

    private static final String XML_BEGIN_FLAG_ATTR = "BeginFlag";

    private static final String XML_SQL_ELEMENT = "sql";

    private static final String XML_PERIOD_ATTR = "period";

    private static final String XML_EVENT_ID_MIN_ATTR = "Eventid_Min";

    private static final String XML_EVENT_ID_MAX_ATTR = "Eventid_Max";

    private static final String XML_PARAM_ELEMENT = "param";

    private static final String XML_PARAMS_ELEMENT = "params";

    private static final String XML_CONDITION_ELEMENT = "condition";

    private static final String XML_ID_ELEMENT = "id";

    private static final String XML_OR_ELEMENT = "or";

    private static final String XML_AND_ELEMENT = "and";

    private static final String XML_KEY_ATTR = "key";

    private static final String XML_TIME_ELEMENT = "time";

    private static final String XML_RET_ATTR = "ret";

    private static final String XML_VALUE_ELEMENT = "value";

    private static final String XML_EXPRESS_ATTR = "express";

    private static final String DURATION = "duration";

    private static final String LATEST = "latest";

    private static final String DAILY_PEAK = "daily_peak";

    /**
     * Shared across every getRuleMap call: it is created only when null and never cleared, so code
     * rules from several documents accumulate here, with at most one entry per exact detect id.
     */
    private static List<CodeRule> sCodeRuleList;

    /**
     * Names of every parsed code rule, appended with no duplicate check, so a name parsed twice
     * appears twice.
     */
    private static List<String> sAllEventNames;

    private AlarmRuleParser() {

    }

    /**
     * Exact, case-sensitive linear search over the six operator names.
     */
    private static boolean isConditionExist(String condition) {
        return Arrays.asList(CONDITIONS).contains(condition);
    }

    /**
     * getCodeRuleList
     *
     * @return List<CodeRule>
     */
    public static List<CodeRule> getCodeRuleList() {
        // Returns the shared list itself, so later parses are visible to the caller; it is null
        // until getRuleMap has run once.
        return sCodeRuleList;
    }

    /**
     * isRunDetectItem
     *
     * @param detectCode detectCode
     * @return boolean
     */
    public static boolean isRunDetectItem(String detectCode) {
        // Only the first code rule whose detect id string contains detectCode decides the result.
        // The match is a substring test, so an id of "A01,A02" matches "A02". If that rule fails
        // either attribute check, the loop breaks and later rules are not examined. Returns false
        // when the shared list is null or when nothing matches.
        if (NullUtil.isNull(sCodeRuleList)) {
            Log.i(TAG, "codeRuleList is null");
            return false;
        }
        Log.i(TAG, "codeRuleList size:" + sCodeRuleList.size());
        for (CodeRule ruleItem : sCodeRuleList) {
            boolean codeBool = ruleItem.getCodeItem().getId().contains(detectCode);
            if (!codeBool) {
                continue;
            }
            Log.i(TAG, "detectCode is exist :" + detectCode);
            // The two checks are made with selectors 0 and 1, and the result is true only when
            // both pass.
            boolean blackProducts = FaulttreeUtils.isCheckedRuleAttribute(0, ruleItem);
            boolean detectScene = FaulttreeUtils.isCheckedRuleAttribute(1, ruleItem);
            if (blackProducts && detectScene) {
                return true;
            }
            Log.i(TAG, "check black product or detect scene not pass");
            break;
        }
        return false;
    }

    /**
     * Copies the known attributes of a codeRule element onto the rule, and logs any unknown
     * attribute as an error. Null input is returned unchanged.
     */
    private static CodeRule handleCodeRule(XmlPullParser parser, CodeRule codeRule) {
        if (NullUtil.isNull(parser) || NullUtil.isNull(codeRule)) {
            return codeRule;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_NAME_ATTR.equals(attrName)) {
                codeRule.setName(attrValue);
            } else if (XML_TYPE_ATTR.equals(attrName)) {
                codeRule.setType(attrValue);
            } else if (XML_PLATFORM_ATTR.equals(attrName)) {
                codeRule.setPlatform(attrValue);
            } else if (XML_PRODUCTION_ATTR.equals(attrName)) {
                codeRule.setProduction(attrValue);
            } else if (XML_DETECT_SCENE_ATTR.equals(attrName)) {
                codeRule.setDetectScene(attrValue);
            } else {
                Log.e(TAG, "CodeRule the tag does not match");
            }

            // blackProducts is checked outside the chain above, so it is stored here even though
            // the chain's else branch has already logged it as unmatched.
            if (XML_BLACK_PRODUCTS_ATTR.equals(attrName)) {
                codeRule.setBlackProducts(attrValue);
            }
        }
        return codeRule;
    }

    /**
     * Only the id attribute is read; other attributes are ignored without a log entry, and a
     * repeated id keeps the last value.
     */
    private static CodeItem handleCodeItem(XmlPullParser parser, CodeItem codeItem) {
        if (NullUtil.isNull(parser) || NullUtil.isNull(codeItem)) {
            return codeItem;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_ID_ATTR.equals(attrName)) {
                codeItem.setId(attrValue);
            }
        }
        return codeItem;
    }

    /**
     * Copies name, type, platform, production, detectScene and blackProducts from an alarmRule
     * element; any other attribute is logged.
     */
    private static AlarmRule handleAlarmRule(XmlPullParser parser, AlarmRule alarmRule) {
        if (parser == null || alarmRule == null) {
            return alarmRule;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_NAME_ATTR.equals(attrName)) {
                alarmRule.setName(attrValue);
            } else if (XML_TYPE_ATTR.equals(attrName)) {
                alarmRule.setType(attrValue);
            } else if (XML_PLATFORM_ATTR.equals(attrName)) {
                alarmRule.setPlatform(attrValue);
            } else if (XML_PRODUCTION_ATTR.equals(attrName)) {
                alarmRule.setProduction(attrValue);
            } else if (XML_DETECT_SCENE_ATTR.equals(attrName)) {
                alarmRule.setDetectScene(attrValue);
            } else if (XML_BLACK_PRODUCTS_ATTR.equals(attrName)) {
                alarmRule.setBlackProducts(attrValue);
            } else {
                Log.e(TAG, "alarm rule the tag does not match");
            }
        }
        return alarmRule;
    }

    /**
     * Reads the event id range, type and begin flag of an alarmId element by attribute name into a
     * fresh AlarmItem.
     */
    private static AlarmItem handleAlarmItem(XmlPullParser parser, AlarmItem alarmItem) {
        if (parser == null || alarmItem == null) {
            return alarmItem;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_EVENT_ID_MIN_ATTR.equals(attrName)) {
                alarmItem.setAlarmIdMin(attrValue);
            } else if (XML_EVENT_ID_MAX_ATTR.equals(attrName)) {
                alarmItem.setAlarmIdMax(attrValue);
            }  else if (XML_TYPE_ATTR.equals(attrName)) {
                alarmItem.setType(attrValue);
            } else if (XML_BEGIN_FLAG_ATTR.equals(attrName)) {
                alarmItem.setDetectBeginFlag(attrValue);
            } else {
                Log.e(TAG, "alarm item the tag does not match");
            }
        }
        return alarmItem;
    }

    /**
     * Reads a time element by position, not by name: index 0 is the period, 1 the threshold and 2
     * the type. For example, period="7" threshold="3" type="duration" yields TimeSet(7, 3,
     * duration), stored as the duration time. With fewer than three attributes the item is
     * returned unchanged.
     */
    private static AlarmItem handleAlarmTimeSet(XmlPullParser parser, AlarmItem alarmItem) {
        if (parser == null || alarmItem == null) {
            return alarmItem;
        }
        if (parser.getAttributeCount() < COUNT_INDEX) {
            return alarmItem;
        }
        TimeSet timeSet = new TimeSet();
        String period = parser.getAttributeValue(FIRST_VALUE_INDEX);
        String threshold = parser.getAttributeValue(SECOND_VALUE_INDEX);
        String type = parser.getAttributeValue(THIRD_VALUE_INDEX);
        // If the period fails to parse, the threshold is never set; the type is still set below.
        try {
            timeSet.setPeriod(
                EMPTY_STRING.equals(period) ? 0 : Integer.parseInt(period));
            timeSet.setThreshold(
                EMPTY_STRING.equals(threshold) ? 0 : Integer.parseInt(threshold));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Number Format error");
        }

        timeSet.setType(type);

        // The time set is attached only when the period attribute is non-empty, so an empty period
        // drops the whole element even though it was parsed as 0.
        if (!parser.getAttributeValue(FIRST_VALUE_INDEX).equals(EMPTY_STRING)) {
            if (DURATION.equals(type)) {
                alarmItem.setDurationTime(timeSet);
            } else if (DAILY_PEAK.equals(type)) {
                alarmItem.setDailyTime(timeSet);
            } else if (LATEST.equals(type)) {
                alarmItem.setLatestTime(timeSet);
            } else {
                Log.e(TAG, "Alarm TimeSet the tag does not match");
            }
        }
        return alarmItem;
    }

    /**
     * Unlike the alarm variant, this reads attributes by name and takes only period and type, with
     * no threshold.
     */
    private static TimeSet handleCommandTimeSet(XmlPullParser parser, TimeSet timeSet) {
        if (parser == null || timeSet == null) {
            return timeSet;
        }
        int count = parser.getAttributeCount();
        // The try wraps the whole loop, so a bad period stops the loop and attributes after it are
        // not read.
        try {
            for (int i = 0; i < count; i++) {
                String attrName = parser.getAttributeName(i);
                String attrValue = parser.getAttributeValue(i);
                if (XML_PERIOD_ATTR.equals(attrName)) {
                    timeSet.setPeriod(EMPTY_STRING.equals(attrValue) ? 0 : Integer.parseInt(attrValue));
                } else if (XML_TYPE_ATTR.equals(attrName)) {
                    timeSet.setType(attrValue);
                } else {
                    Log.e(TAG, "Command TimeSet the tag does not match");
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormat error");
        }
        return timeSet;
    }

    /**
     * Fills a Param from a param element's key, type and id attributes; the caller indexes it by
     * both id and key.
     */
    private static Param handleParam(XmlPullParser parser, Param param) {
        if (parser == null || param == null) {
            return param;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_KEY_ATTR.equals(attrName)) {
                param.setKey(attrValue);
            } else if (XML_TYPE_ATTR.equals(attrName)) {
                param.setType(attrValue);
            } else if (XML_ID_ATTR.equals(attrName)) {
                param.setId(attrValue);
            } else {
                Log.e(TAG, "Param the tag does not match");
            }
        }
        return param;
    }

    /**
     * Sets only the logicType from a type attribute. This is separate from the OrLogic type, which
     * comes from the or element's first attribute.
     */
    private static OrLogic handleOrLogic(XmlPullParser parser, OrLogic orLogic) {
        if (parser == null || orLogic == null) {
            return orLogic;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_TYPE_ATTR.equals(attrName)) {
                orLogic.setLogicType(attrValue);
            }
        }
        return orLogic;
    }

    /**
     * Same as handleOrLogic, but for a LogicItem under a multiple_logic or element.
     */
    private static LogicItem handleLogicItem(XmlPullParser parser, LogicItem logicItem) {
        if (parser == null || logicItem == null) {
            return logicItem;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_TYPE_ATTR.equals(attrName)) {
                logicItem.setLogicType(attrValue);
            }
        }
        return logicItem;
    }

    /**
     * Copies the shared rule attributes of a commandRule element; unmatched attributes are logged
     * at info level here, not at error level.
     */
    private static CommandRule handleCommandRule(XmlPullParser parser, CommandRule commandRule) {
        if (parser == null || commandRule == null) {
            return commandRule;
        }

        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_NAME_ATTR.equals(attrName)) {
                commandRule.setName(attrValue);
            } else if (XML_TYPE_ATTR.equals(attrName)) {
                commandRule.setType(attrValue);
            } else if (XML_PLATFORM_ATTR.equals(attrName)) {
                commandRule.setPlatform(attrValue);
            } else if (XML_PRODUCTION_ATTR.equals(attrName)) {
                commandRule.setProduction(attrValue);
            } else if (XML_DETECT_SCENE_ATTR.equals(attrName)) {
                commandRule.setDetectScene(attrValue);
            } else if (XML_BLACK_PRODUCTS_ATTR.equals(attrName)) {
                commandRule.setBlackProducts(attrValue);
            } else {
                Log.i(TAG, "command Rule the tag does not match");
            }
        }
        return commandRule;
    }

    /**
     * Reads only the type attribute of referenceDefDB; its domain, name and number come later from
     * child elements.
     */
    private static ReferenceDefDb handleDefDb(XmlPullParser parser, ReferenceDefDb defDb) {
        if (parser == null || defDb == null) {
            return defDb;
        }

        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_TYPE_ATTR.equals(attrName)) {
                defDb.setType(attrValue);
            }
        }
        return defDb;
    }

    /**
     * Reads only the type attribute of an AnalysisMethod element.
     */
    private static AnalysisMethod handleAnalysisMethod(XmlPullParser parser, AnalysisMethod analysisMethod) {
        if (parser == null || analysisMethod == null) {
            return analysisMethod;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_TYPE_ATTR.equals(attrName)) {
                analysisMethod.setType(attrValue);
            }
        }
        return analysisMethod;
    }

    /**
     * Reads only the type attribute of an SQL_Condition element; the script, begin flag, times and
     * id lists are filled in by later elements.
     */
    private static SqlItem handleSqlItem(XmlPullParser parser, SqlItem sqlItem) {
        if (parser == null || sqlItem == null) {
            return sqlItem;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_TYPE_ATTR.equals(attrName)) {
                sqlItem.setType(attrValue);
            }
        }
        return sqlItem;
    }

    /**
     * Appends each id attribute to the given list in place and returns the same list. Ids
     * therefore accumulate in document order until the next timeParam or normalizationParam start
     * tag replaces the list.
     */
    private static List<String> handleTempIdList(XmlPullParser parser, List<String> tempIdList) {
        if (parser == null || tempIdList == null) {
            return tempIdList;
        }

        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_ID_ATTR.equals(attrName)) {
                tempIdList.add(attrValue);
            }
        }
        return tempIdList;
    }

    /**
     * getRuleMap
     *
     * @param inputStream inputStream
     * @param ruleType ruleType
     * @return Map<String, Rule>
     */
    public static Map<String, Rule> getRuleMap(InputStream inputStream, String ruleType) {
        // Lazily created and never reset here, so the static lists keep entries from earlier
        // calls.
        if (NullUtil.isNull(sCodeRuleList)) {
            sCodeRuleList = new ArrayList<>(INIT_LIST_SIZE);
        }
        if (NullUtil.isNull(sAllEventNames)) {
            sAllEventNames = new ArrayList<>(INIT_LIST_SIZE);
        }
        // The node rule travels outside the helper and is passed back by return value through the
        // start-tag handler.
        NodeRule nodeRule = new NodeRule();
        RuleMapHelper ruleMapHelper = new RuleMapHelper();
        // A parse or IO error is only logged, and whatever rules were stored before the failure
        // are still returned.
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, CODE_FORMAT_UTF8);
            int eventType = xmlPullParser.getEventType();
            readRulesFromXml(ruleType, nodeRule, ruleMapHelper, xmlPullParser, eventType);
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "XML file parse error.");
        }
        return ruleMapHelper.getRuleMap();
    }

    /**
     * Runs until the end of the document or until the helper's end-parse flag is set. Tags are
     * processed only once both skip flags are clear: the rules flag clears at a RuleList start
     * tag, and the tag flag clears at a start tag named ruleType seen after that. Neither flag is
     * set back to true here.
     */
    private static void readRulesFromXml(String ruleType, NodeRule nodeRule, RuleMapHelper ruleMapHelper,
            XmlPullParser xmlPullParser, int eventType) throws XmlPullParserException, IOException {
        String nodeName;
        while ((eventType != XmlPullParser.END_DOCUMENT) && !ruleMapHelper.isEndParse()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    nodeName = xmlPullParser.getName();
                    // A start tag named ruleType clears the tag flag only when the rules flag is
                    // already clear, so the RuleList element must open first.
                    ruleMapHelper.setSkipToRules(XML_RULE_TAG.equals(nodeName) ? false : ruleMapHelper.isSkipToRules());
                    ruleMapHelper.setSkipToTag(ruleType.equals(nodeName) && !ruleMapHelper.isSkipToRules()
                        ? false : ruleMapHelper.isSkipToTag());
                    if (!ruleMapHelper.isSkipToTag() && !ruleMapHelper.isSkipToRules()) {
                        // Every start tag goes to all three handlers. Each handler logs an
                        // unmatched-node error for the names it does not own, so a recognised tag
                        // still produces two such log entries.
                        handleStartTagFromAlarmRuleToConditions(ruleMapHelper, xmlPullParser, nodeName);
                        handleStartTagFromIdToDbNumbers(ruleMapHelper, xmlPullParser, nodeName);
                        // The node rule must be reassigned from the return value, because the
                        // handler may replace it with a new NodeRule.
                        nodeRule = handleStartTagFromAnalysisMethodToLogicExpression(nodeRule,
                            ruleMapHelper, xmlPullParser, nodeName);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    nodeName = xmlPullParser.getName();
                    if (!ruleMapHelper.isSkipToTag() && !ruleMapHelper.isSkipToRules()) {
                        handleEndTagFromParamsToConditions(nodeRule, ruleMapHelper, nodeName);
                        handleEndTagFromAlarmIdToCodeRules(ruleType, nodeRule, ruleMapHelper, nodeName);
                    }
                    break;
                default:
                    break;
            }
            // After a handler calls nextText, the parser already sits on that element's END_TAG,
            // so this next() moves past it and the end-tag handlers never see elements read as
            // text, such as sql, id or value.
            eventType = xmlPullParser.next();
        }
    }

    /**
     * At closing tags, finished children are attached to their parents and completed rules are put
     * into the map by name; a later rule with the same name overwrites an earlier one. Each
     * completed rule resets the current rule type to NONE.
     */
    private static void handleEndTagFromAlarmIdToCodeRules(String ruleType, NodeRule nodeRule,
            RuleMapHelper ruleMapHelper, String nodeName) {
        if (XML_ALARM_ID_ELEMENT.equals(nodeName)) {
            // The alarm item is added only when it closes, after its params, condition and time
            // children have filled it.
            ruleMapHelper.getAlarmItemList().add(ruleMapHelper.getAlarmItem());
        } else if (XML_ALARM_RULE_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getAlarmRule().setAlarms(ruleMapHelper.getAlarmItemList());
            ruleMapHelper.getRuleMap().put(ruleMapHelper.getAlarmRule().getName(), ruleMapHelper.getAlarmRule());
            ruleMapHelper.setCurrentRuleType(NONE);
        } else if (XML_TIME_PARAM_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getSqlItem().setNorTimeParamIdList(ruleMapHelper.getTempIdList());
        } else if (XML_NORMALIZATION_PARAM_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getSqlItem().setNormalizeParamIdList(ruleMapHelper.getTempIdList());
        } else if (XML_SQL_CONDITION_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getAnalysisMethod().setSqlItem(ruleMapHelper.getSqlItem());
        } else if (XML_ANALYSIS_METHOD_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getCommandRule().setMethod(ruleMapHelper.getAnalysisMethod());
        } else if (XML_COMMAND_RULE_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getRuleMap().put(ruleMapHelper.getCommandRule().getName(), ruleMapHelper.getCommandRule());
            ruleMapHelper.setCurrentRuleType(NONE);
        } else if (XML_CODE_RULE_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getCodeRule().setCodeItem(ruleMapHelper.getCodeItem());
            // Removing any earlier entry with an equal detect id before appending keeps at most
            // one code rule per exact id in the shared list. The newest rule wins.
            removeDuplicate(ruleMapHelper.getCodeRule().getCodeItem().getId());
            sCodeRuleList.add(ruleMapHelper.getCodeRule());
            ruleMapHelper.getRuleMap().put(ruleMapHelper.getCodeRule().getName(), ruleMapHelper.getCodeRule());
            // The name is appended even when an older rule with the same id was just replaced.
            sAllEventNames.add(ruleMapHelper.getCodeRule().getName());
            ruleMapHelper.setCurrentRuleType(NONE);
        } else if (XML_NODE_RULE_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getRuleMap().put(nodeRule.getName(), nodeRule);
            ruleMapHelper.setCurrentRuleType(NONE);
        } else {
            Log.e(TAG, "node unMatched in handle end tag from alarm id to code rules.");
        }

        // Closing the ruleType element after RuleList ends the parse, and the rest of the document
        // is never read. This check runs even when the tag matched a branch above.
        if (ruleType.equals(nodeName) && !ruleMapHelper.isSkipToRules()) {
            ruleMapHelper.setEndParse(true);
        }
    }

    /**
     * The params, condition, or, and, operator and referenceDefDB closing tags are handled here.
     * Where the target depends on the rule being built, currentRuleType picks it, and a code rule
     * receives neither params nor conditions.
     */
    private static void handleEndTagFromParamsToConditions(NodeRule nodeRule,
            RuleMapHelper ruleMapHelper, String nodeName) {
        if (XML_REFERENCE_DEF_DB_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getCommandRule().setReferenceDefDb(ruleMapHelper.getDefDb());
        } else if (XML_PARAMS_ELEMENT.equals(nodeName)) {
            if (ruleMapHelper.getCurrentRuleType() == ALARM_RULE) {
                // Alarm and command rules get the map indexed by param id.
                ruleMapHelper.getAlarmItem().setParamMap(ruleMapHelper.getParamMap());
            }
            if (ruleMapHelper.getCurrentRuleType() == COMMAND_RULE) {
                ruleMapHelper.getCommandRule().setQueryReturnParamMap(ruleMapHelper.getParamMap());
            }
            if (ruleMapHelper.getCurrentRuleType() == NODE_RULE) {
                // Node rules get the map indexed by param key instead of by id.
                nodeRule.setParamMap(ruleMapHelper.getNodeRuleParamsMap());
            }
        } else if (XML_OR_ELEMENT.equals(nodeName)) {
            // Each closing or adds its OrLogic to the list that the enclosing condition hands
            // over.
            ruleMapHelper.getLogicList().add(ruleMapHelper.getOrLogic());
        } else if (isConditionExist(nodeName)) {
            // Only multiple_logic operators are collected; a single_logic operator was already
            // written onto the OrLogic at its start tag.
            if (MULTIPLE_LOGIC.equals(ruleMapHelper.getOrLogic().getType())) {
                ruleMapHelper.getLogicItemList().add(ruleMapHelper.getLogicItem());
            }
        } else if (XML_AND_ELEMENT.equals(nodeName)) {
            // The and element's collected items are set onto the current OrLogic when the and
            // element closes.
            ruleMapHelper.getOrLogic().setLogicItemList(ruleMapHelper.getLogicItemList());
        } else if (XML_CONDITION_ELEMENT.equals(nodeName)) {
            if (ruleMapHelper.getCurrentRuleType() == ALARM_RULE) {
                ruleMapHelper.getAlarmItem().setConditionList(ruleMapHelper.getLogicList());
            }
            if (ruleMapHelper.getCurrentRuleType() == COMMAND_RULE) {
                ruleMapHelper.getSqlItem().setConditionList(ruleMapHelper.getLogicList());
            }
            if (ruleMapHelper.getCurrentRuleType() == NODE_RULE) {
                nodeRule.setConditionList(ruleMapHelper.getLogicList());
            }
        } else {
            Log.e(TAG, "node unMatched in handle end tag from params to conditions.");
        }
    }

    /**
     * Handles AnalysisMethod, the SQL elements, the time and normalization id lists, code rules
     * and node rules. It returns the possibly replaced node rule because that rule is not held in
     * the helper.
     */
    private static NodeRule handleStartTagFromAnalysisMethodToLogicExpression(NodeRule nodeRule,
            RuleMapHelper ruleMapHelper, XmlPullParser xmlPullParser, String nodeName)
            throws XmlPullParserException, IOException {
        if (XML_ANALYSIS_METHOD_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setAnalysisMethod(new AnalysisMethod());
            ruleMapHelper.setAnalysisMethod(handleAnalysisMethod(xmlPullParser, ruleMapHelper.getAnalysisMethod()));
        } else if (XML_SQL_CONDITION_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setSqlItem(new SqlItem());
            ruleMapHelper.setSqlItem(handleSqlItem(xmlPullParser, ruleMapHelper.getSqlItem()));
        } else if (XML_SQL_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getSqlItem().setSqlScript(xmlPullParser.nextText());
        } else if (XML_BEGIN_FLAG_ATTR.equals(nodeName)) {
            // For a BeginFlag element, only the first attribute is read, and only when that
            // attribute is named value.
            String name = xmlPullParser.getAttributeName(FIRST_VALUE_INDEX);
            if (name.equals(XML_VALUE_ELEMENT)) {
                String flag = xmlPullParser.getAttributeValue(FIRST_VALUE_INDEX);
                ruleMapHelper.getSqlItem().setDetectBeginFlag(flag);
            }
        } else if (XML_TIME_PARAM_ELEMENT.equals(nodeName)) {
            // A fresh list at each timeParam start keeps ids from an earlier parameter block out;
            // the closing tag hands the list to the current SQL item.
            ruleMapHelper.setTempIdList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (XML_DEFINE_TIME_PROP_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setTempIdList(handleTempIdList(xmlPullParser, ruleMapHelper.getTempIdList()));
        } else if (XML_NORMALIZATION_PARAM_ELEMENT.equals(nodeName)) {
            // Same reset as for timeParam; the closing normalizationParam tag stores the list as
            // the normalization ids.
            ruleMapHelper.setTempIdList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (XML_DEFINE_NORMALIZATION_PROP_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setTempIdList(handleTempIdList(xmlPullParser, ruleMapHelper.getTempIdList()));
        } else if (XML_CODE_RULE_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setCodeRule(new CodeRule());
            // The code rule type is set before the attributes are read, so later params and
            // conditions see this rule as current.
            ruleMapHelper.setCurrentRuleType(CODE_RULE);
            ruleMapHelper.setCodeRule(handleCodeRule(xmlPullParser, ruleMapHelper.getCodeRule()));
        } else if (XML_DETECT_INFO_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setCodeItem(new CodeItem());
            ruleMapHelper.setCodeItem(handleCodeItem(xmlPullParser, ruleMapHelper.getCodeItem()));
        } else if (XML_USER_DEFINED_INFO_ELEMENT.equals(nodeName)) {
            // Reads the element text; the parser is left on the closing tag.
            ruleMapHelper.getCodeRule().setUserDefinedInfoItem(xmlPullParser.nextText());
        } else if (XML_NODE_RULE_ELEMENT.equals(nodeName)) {
            // The previous node rule is already in the map from its closing tag, so replacing it
            // here loses nothing.
            nodeRule = new NodeRule();
            ruleMapHelper.setCurrentRuleType(NODE_RULE);
            nodeRule = handleNodeRule(xmlPullParser, nodeRule);
        } else if (XML_NODE_INFO_ELEMENT.equals(nodeName)) {
            // Each nodeInfo element appends one entry to the rule's info list.
            nodeRule = handleNodeInfos(xmlPullParser, nodeRule);
        } else if (XML_LOGIC_EXPRESSION_ELEMENT.equals(nodeName)) {
            // Each logicExpression replaces the rule's previous expression.
            nodeRule = handleLogicExpression(xmlPullParser, nodeRule);
        } else {
            Log.e(TAG, "node unMatched in handle start tag from analysis method to logic expression.");
        }
        return nodeRule;
    }

    /**
     * Handles the id, value and commonPartParamId text of a condition, and the command rule's own
     * elements. id and value text goes to the OrLogic for single_logic or to the current LogicItem
     * for multiple_logic. With any other or type, the text is neither read nor stored.
     */
    private static void handleStartTagFromIdToDbNumbers(RuleMapHelper ruleMapHelper, XmlPullParser xmlPullParser,
            String nodeName) throws XmlPullParserException, IOException {
        if (XML_ID_ELEMENT.equals(nodeName)) {
            String type = ruleMapHelper.getOrLogic().getType();
            if (SINGLE_LOGIC.equals(type)) {
                ruleMapHelper.getOrLogic().setParamId(xmlPullParser.nextText());
            }
            if (MULTIPLE_LOGIC.equals(type)) {
                ruleMapHelper.getLogicItem().setParamId(xmlPullParser.nextText());
            }
        } else if (XML_VALUE_ELEMENT.equals(nodeName)) {
            String type = ruleMapHelper.getOrLogic().getType();
            if (SINGLE_LOGIC.equals(type)) {
                ruleMapHelper.getOrLogic().setValue(xmlPullParser.nextText());
            }
            if (MULTIPLE_LOGIC.equals(type)) {
                ruleMapHelper.getLogicItem().setValue(xmlPullParser.nextText());
            }
        } else if (XML_COMMON_PART_PARAM_ID_ELEMENT.equals(nodeName)) {
            // The common part id is stored only for single_logic conditions.
            String type = ruleMapHelper.getOrLogic().getType();
            if (SINGLE_LOGIC.equals(type)) {
                ruleMapHelper.getOrLogic().setCommonPartId(xmlPullParser.nextText());
            }
        } else if (XML_COMMAND_RULE_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setCommandRule(new CommandRule());
            // The command type is set first, so later time, params and condition tags route to
            // this command rule.
            ruleMapHelper.setCurrentRuleType(COMMAND_RULE);
            ruleMapHelper.setCommandRule(handleCommandRule(xmlPullParser, ruleMapHelper.getCommandRule()));
        } else if (XML_COMMON_PART_DOMAIN_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getCommandRule().setCommonPartDomain(xmlPullParser.nextText());
        } else if (XML_COMMON_PART_NAME_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getCommandRule().setCommonPartName(xmlPullParser.nextText());
        } else if (XML_REFERENCE_DEF_DB_ELEMENT.equals(nodeName)) {
            // A new reference holder is created here; its domain, name and number children fill
            // it, and the closing tag attaches it to the command rule.
            ruleMapHelper.setDefDb(new ReferenceDefDb());
            ruleMapHelper.setDefDb(handleDefDb(xmlPullParser, ruleMapHelper.getDefDb()));
        } else if (XML_DEF_DB_DOMAIN_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getDefDb().setDefDbDomain(xmlPullParser.nextText());
        } else if (XML_DEF_DB_NAME_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getDefDb().setDffDbName(xmlPullParser.nextText());
        } else if (XML_DEF_DB_NUM_ELEMENT.equals(nodeName)) {
            ruleMapHelper.getDefDb().setDefDbNum(xmlPullParser.nextText());
        } else {
            Log.e(TAG, "node unMatched in handle start tag from id to db numbers.");
        }
    }

    /**
     * Creates the alarm containers, time sets, param maps and condition logic objects when their
     * start tags open.
     */
    private static void handleStartTagFromAlarmRuleToConditions(RuleMapHelper ruleMapHelper,
            XmlPullParser xmlPullParser, String nodeName) {
        if (XML_ALARM_RULE_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setAlarmRule(new AlarmRule());
            ruleMapHelper.setCurrentRuleType(ALARM_RULE);
            ruleMapHelper.setAlarmRule(handleAlarmRule(xmlPullParser, ruleMapHelper.getAlarmRule()));
            // Each alarmRule gets its own item list, which is attached to the rule when the rule
            // closes.
            ruleMapHelper.setAlarmItemList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (XML_ALARM_ID_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setAlarmItem(new AlarmItem());
            ruleMapHelper.setAlarmItem(handleAlarmItem(xmlPullParser, ruleMapHelper.getAlarmItem()));
        } else if (XML_TIME_ELEMENT.equals(nodeName)) {
            // Time under an alarm rule is read positionally into the current alarm item. Under a
            // command rule it becomes the SQL item's check time. Other rule types ignore it.
            if (ruleMapHelper.getCurrentRuleType() == ALARM_RULE) {
                ruleMapHelper.setAlarmItem(handleAlarmTimeSet(xmlPullParser, ruleMapHelper.getAlarmItem()));
            }
            if (ruleMapHelper.getCurrentRuleType() == COMMAND_RULE) {
                ruleMapHelper.setCommandTimeSet(new TimeSet());
                ruleMapHelper.setCommandTimeSet(handleCommandTimeSet(xmlPullParser, ruleMapHelper.getCommandTimeSet()));
                ruleMapHelper.getSqlItem().setCheckTime(ruleMapHelper.getCommandTimeSet());
            }
        } else if (XML_PARAMS_ELEMENT.equals(nodeName)) {
            // Both maps are recreated at each params start. Each param goes into both maps, and
            // the params closing tag picks one by rule type.
            ruleMapHelper.setParamMap(new HashMap<>());
            ruleMapHelper.setNodeRuleParamsMap(new HashMap<>(INIT_SIZE));
        } else if (XML_PARAM_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setParam(new Param());
            ruleMapHelper.setParam(handleParam(xmlPullParser, ruleMapHelper.getParam()));
            // A repeated id or key overwrites the earlier param in that map.
            ruleMapHelper.getParamMap().put(ruleMapHelper.getParam().getId(), ruleMapHelper.getParam());
            ruleMapHelper.getNodeRuleParamsMap().put(ruleMapHelper.getParam().getKey(), ruleMapHelper.getParam());
        } else if (XML_CONDITION_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setLogicList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (XML_OR_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setOrLogic(new OrLogic());
            // The OrLogic type is the first attribute's value taken by position, whatever that
            // attribute is named.
            ruleMapHelper.getOrLogic().setType(xmlPullParser.getAttributeValue(FIRST_VALUE_INDEX));
        } else if (XML_AND_ELEMENT.equals(nodeName)) {
            ruleMapHelper.setLogicItemList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (isConditionExist(nodeName)) {
            // For single_logic the operator name is written onto the OrLogic; for multiple_logic a
            // new LogicItem is started and added at its closing tag.
            String type = ruleMapHelper.getOrLogic().getType();
            if (SINGLE_LOGIC.equals(type)) {
                ruleMapHelper.getOrLogic().setLogic(nodeName);
                ruleMapHelper.setOrLogic(handleOrLogic(xmlPullParser, ruleMapHelper.getOrLogic()));
            }
            if (MULTIPLE_LOGIC.equals(type)) {
                ruleMapHelper.setLogicItem(new LogicItem());
                ruleMapHelper.getLogicItem().setLogic(nodeName);
                ruleMapHelper.setLogicItem(handleLogicItem(xmlPullParser, ruleMapHelper.getLogicItem()));
            }
        } else {
            Log.e(TAG, "node unMatched in handle start tag from alarm rule to conditions.");
        }
    }

    /**
     * Copies name, platform, production, type, detectScene and blackProducts from a nodeRule
     * element; any other attribute is logged as an error.
     */
    private static NodeRule handleNodeRule(XmlPullParser parser, NodeRule nodeRule) {
        if (parser == null || nodeRule == null) {
            return nodeRule;
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_NAME_ATTR.equals(attrName)) {
                nodeRule.setName(attrValue);
            } else if (XML_PLATFORM_ATTR.equals(attrName)) {
                nodeRule.setPlatform(attrValue);
            } else if (XML_PRODUCTION_ATTR.equals(attrName)) {
                nodeRule.setProduction(attrValue);
            } else if (XML_TYPE_ATTR.equals(attrName)) {
                nodeRule.setType(attrValue);
            } else if (XML_DETECT_SCENE_ATTR.equals(attrName)) {
                nodeRule.setDetectScene(attrValue);
            } else if (XML_BLACK_PRODUCTS_ATTR.equals(attrName)) {
                nodeRule.setBlackProducts(attrValue);
            } else {
                Log.e(TAG, "the tag does not match");
            }
        }
        return nodeRule;
    }

    /**
     * Reads a nodeInfo element by position: index 0 is the param, 1 the path and 2 the type. It
     * requires at least three attributes and reuses any existing list, so several nodeInfo
     * elements accumulate in document order.
     */
    private static NodeRule handleNodeInfos(XmlPullParser parser, NodeRule nodeRule) {
        if (parser == null || nodeRule == null || parser.getAttributeCount() < COUNT_INDEX) {
            return nodeRule;
        }

        List<NodeInfo> nodeInfoList = new ArrayList<>();
        if (nodeRule.getNodeInfoList() != null) {
            nodeInfoList = nodeRule.getNodeInfoList();
        }
        NodeInfo nodeInfo = new NodeInfo();
        String param = parser.getAttributeValue(FIRST_VALUE_INDEX);
        String path = parser.getAttributeValue(SECOND_VALUE_INDEX);
        Log.i(TAG, "path =" + path);
        String type = parser.getAttributeValue(THIRD_VALUE_INDEX);
        Log.i(TAG, "type =" + type);
        nodeInfo.setParam(param);
        nodeInfo.setPath(path);
        nodeInfo.setType(type);
        nodeInfoList.add(nodeInfo);
        nodeRule.setNodeInfoList(nodeInfoList);
        return nodeRule;
    }

    /**
     * Builds a new expression from the express, ret and type attributes and replaces the rule's
     * current one.
     */
    private static NodeRule handleLogicExpression(XmlPullParser parser, NodeRule nodeRule) {
        if (parser == null) {
            return nodeRule;
        }
        NodeRule.LogicExpression logicExpression = new NodeRule.LogicExpression();
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            if (XML_EXPRESS_ATTR.equals(attrName)) {
                logicExpression.setExpress(attrValue);
            } else if (XML_RET_ATTR.equals(attrName)) {
                logicExpression.setRet(attrValue);
            } else if (XML_TYPE_ATTR.equals(attrName)) {
                logicExpression.setType(attrValue);
            } else {
                Log.i(TAG, "the tag does not match");
            }
        }
        nodeRule.setLogicExpression(logicExpression);
        return nodeRule;
    }

    /**
     * Removes only the first code rule whose detect id equals compareNm exactly. Because every add
     * is preceded by this call, no second match can exist. This match is stricter than the
     * substring match used in isRunDetectItem.
     */
    private static void removeDuplicate(String compareNm) {
        int findIndex = -1;
        int codeRuleSize = sCodeRuleList.size();
        for (int i = 0; i < codeRuleSize; i++) {
            if (compareNm.equals(sCodeRuleList.get(i).getCodeItem().getId())) {
                findIndex = i;
                break;
            }
        }
        if (findIndex != DEF_NUM) {
            sCodeRuleList.remove(findIndex);
        }
    }

    /**
     * getAllEventNames
     *
     * @return List<String>
     */
    public static List<String> getAllEventNames() {
        // Returns the shared list itself; it is null until getRuleMap has run once.
        return sAllEventNames;
    }
}

/*
 * Parses an XML rule file with a pull parser into a map from rule name to rule object, covering
 * alarm rules, command rules, code rules and node rules. getRuleMap creates the parser and a
 * RuleMapHelper, which holds the rule, item, list and map currently being built. readRulesFromXml
 * then walks the events: each start tag goes to three start handlers that create objects and read
 * attributes or text, and each end tag goes to two end handlers that attach finished children to
 * their parents and put completed rules in the map. The handlers act only once the helper's skip
 * flags are clear: a RuleList start tag clears one flag, a start tag named rootTagName clears the
 * other, and that element's end tag stops the parse. Code rules are also kept in two static lists
 * shared across calls, one de-duplicated by code item id and one of names guarded by LIST_LOCK,
 * which isRunDetectItem and getAllEventNames search.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.AlarmRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CodeRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CommandRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.NodeInfo;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.NodeRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.OrLogic;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Param;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.RuleType;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.TimeSet;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * AlarmRuleParser
 *
 */
public class AlarmRuleParser {
    private static final String TAG = "AlarmRulePaser";
    private static final String CODE_FORMAT_UTF8 = "UTF-8";

    /**
     * Minimum attribute count that handleAlarmTimeSet and handleNodeInfos require, since both read
     * the first three attributes by position rather than by name.
     */
    private static final int COUNT_INDEX = 3;
    /**
     * Positional attribute indexes; index 0 is also where the or element's type and the BeginFlag
     * element's value are read, and indexes 0 and 1 are passed to Utils.isCheckedRuleAttribute in
     * isRunDetectItem.
     */
    private static final int FIRST_VALUE_INDEX = 0;
    private static final int SECOND_VALUE_INDEX = 1;
    private static final int THIRD_VALUE_INDEX = 2;
    /**
     * DEF_NUM + 1 gives the 0 that replaces an empty period or threshold before it is parsed.
     */
    private static final int DEF_NUM = -1;
    /**
     * Initial capacities only; the lists and maps grow as needed.
     */
    private static final int INIT_LIST_SIZE = 10;
    private static final int INIT_SIZE = 8;

    /**
     * Values of the third attribute of an alarm time element; they decide which TimeSet slot of
     * the alarm item receives the parsed values.
     */
    private static final String DURATION = "duration";
    private static final String DAILY_PEAK = "daily_peak";
    private static final String LATEST = "latest";
    /**
     * Element names treated as comparison operators; start and end tags with one of these names go
     * to the or-logic branches.
     */
    private static final String[] CONDITIONS = new String[] { "eq", "gt", "lt", "ge", "le", "ne" };
    private static final String EMPTY_STRING = "";

    // The identification of root rule
    private static final String XML_RULE_TAG = "RuleList";

    // Alarm rule child label
    private static final String XML_ALARM_RULE_ELEMENT = "alarmRule";
    private static final String XML_ALARM_ID_ELEMENT = "alarmId";
    private static final String XML_TIME_ELEMENT = "time";
    private static final String XML_CONDITION_ELEMENT = "condition";
    private static final String XML_OR_ELEMENT = "or";
    private static final String XML_AND_ELEMENT = "and";
    private static final String XML_PARAMS_ELEMENT = "params";
    private static final String XML_PARAM_ELEMENT = "param";

    // Alarm rule attribute label
    private static final String XML_NAME_ATTR = "name";
    private static final String XML_TYPE_ATTR = "type";
    private static final String XML_PLATFORM_ATTR = "platform";
    private static final String XML_PRODUCTION_ATTR = "production";
    private static final String XML_EMUIVERSION_ATTR = "emuiVersion";
    private static final String XML_DETECT_SCENE_ATTR = "detectScene";


    // Alarm item attribute label
    private static final String XML_EVENT_ID_MIN_ATTR = "Eventid_Min";
    private static final String XML_EVENT_ID_MAX_ATTR = "Eventid_Max";
    private static final String XML_BEGIN_FLAG_ATTR = "BeginFlag";
    private static final String XML_BLACK_PRODUCTS_ATTR = "blackProducts";

    // Alarm rule time child attribute flag
    private static final String XML_PERIOD_ATTR = "period";

    // Parent param tag or condition separator
    private static final String XML_ID_ATTR = "id";
    private static final String XML_VALUE_ELEMENT = "value";

    // Command rule
    private static final String XML_COMMAND_RULE_ELEMENT = "commandRule";
    private static final String XML_REFERENCE_DEF_DB_ELEMENT = "referenceDefDB";
    private static final String XML_COMMON_PART_DOMAIN_ELEMENT = "commonPartDomain";
    private static final String XML_COMMON_PART_NAME_ELEMENT = "commonPartName";
    private static final String XML_COMMON_PART_PARAM_ID_ELEMENT = "commonPartParamId";
    private static final String XML_DEF_DB_DOMAIN_ELEMENT = "defDBDomain";
    private static final String XML_DEF_DB_NAME_ELEMENT = "defDBName";
    private static final String XML_DEF_DB_NUM_ELEMENT = "defDBNum";

    private static final String XML_ANALYSIS_METHOD_ELEMENT = "AnalysisMethod";
    private static final String XML_SQL_CONDITION_ELEMENT = "SQL_Condition";
    private static final String XML_SQL_ELEMENT = "sql";
    private static final String XML_TIME_PARAM_ELEMENT = "timeParam";
    private static final String XML_DEFINE_TIME_PROP_ELEMENT = "defineTimeProp";
    private static final String XML_NORMALIZATION_PARAM_ELEMENT = "normalizationParam";
    private static final String XML_DEFINE_NORMALIZATION_PROP_ELEMENT = "defineNormalizationProp";

    // Code rule
    private static final String XML_CODE_RULE_ELEMENT = "codeRule";
    private static final String XML_DETECT_INFO_ELEMENT = "detectInfo";

    // Node rule
    private static final String XML_NODE_RULE_ELEMENT = "nodeRule";
    private static final String XML_NODE_INFO_ELEMENT = "nodeInfo";
    private static final String XML_LOGIC_EXPRESSION_ELEMENT = "logicExpression";
    private static final String XML_USER_DEFINED_INFO_ELEMENT = "userDefinedInfo";

    /**
     * Values of an or element's type: single_logic stores the operator, id and value on the
     * OrLogic itself, while multiple_logic creates one LogicItem per operator element inside an
     * and element.
     */
    private static final String SINGLE_LOGIC = "single_logic";
    private static final String MULTIPLE_LOGIC = "multiple_logic";

    private static final String XML_EXPRESS_ATTR = "express";
    private static final String XML_RET_ATTR = "ret";
    private static final String XML_KEY_ATTR = "key";

    /**
     * Code rules parsed so far across all getRuleMap calls; created lazily there and null until
     * the first parse. removeDuplicate runs before each add in the parser, so a newer rule with
     * the same code item id replaces the older one.
     */
    private static List<CodeRule> sCodeRuleList;

    /**
     * Names of the code rules parsed across calls, in parse order; unlike sCodeRuleList it is not
     * de-duplicated, so a rule parsed twice appears twice.
     */
    private static List<String> sAllEventNames;

    /**
     * Guards sAllEventNames between appends during parsing and the search in getAllEventNames.
     */
    private static final Object LIST_LOCK = new Object();

    /**
     * Static utility; not instantiated.
     */
    private AlarmRuleParser() {
    }

    /**
     * Linear lookup over the six operator tag names, done for each start and end tag that reaches
     * the condition branches.
     */
    private static boolean isConditionExist(String logic) {
        return Arrays.asList(CONDITIONS).contains(logic);
    }

    /**
     * Returns the shared static list itself, so callers see later parses and removals; null before
     * the first getRuleMap call.
     */
    public static List<CodeRule> getCodeRuleList() {
        return sCodeRuleList;
    }

    /**
     * isRunDetectItem
     *
     * @param id id
     * @return boolean
     */
    public static boolean isRunDetectItem(String id) {
        // Before any parse there is no code rule to run.
        if (NullUtil.isNull(sCodeRuleList)) {
            return false;
        }
        // Matches by substring, so id 12 matches a code item id A123. Only the first matching rule
        // decides the answer; later matches are not checked.
        for (CodeRule codeRule : sCodeRuleList) {
            if (codeRule.getCodeItem().getId().contains(id)) {
                // Both Utils.isCheckedRuleAttribute checks, at index 0 and at index 1, must be
                // true for the item to run.
                return Utils.isCheckedRuleAttribute(FIRST_VALUE_INDEX, codeRule)
                    && Utils.isCheckedRuleAttribute(SECOND_VALUE_INDEX, codeRule);
            }
        }
        // No rule's code item id contains the given id.
        return false;
    }

    /**
     * Copies the codeRule element's attributes onto the new rule and returns the same object; null
     * input is passed through unchanged.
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
            } else if (XML_EMUIVERSION_ATTR.equals(attrName)) {
                codeRule.setEmuiVersion(attrValue);
            } else if (XML_DETECT_SCENE_ATTR.equals(attrName)) {
                codeRule.setDetectScene(attrValue);
            } else {
                Log.e(TAG, "CodeRule the tag does not match");
            }
            // This check sits outside the else-if chain, so a blackProducts attribute first
            // reaches the else branch and is logged as unmatched before it is stored here.
            if (XML_BLACK_PRODUCTS_ATTR.equals(attrName)) {
                codeRule.setBlackProducts(attrValue);
            }
        }
        return codeRule;
    }

    /**
     * Only the id attribute of a detectInfo element is kept; removeDuplicate, isRunDetectItem and
     * getAllEventNames compare against that id.
     */
    private static CodeRule.CodeItem handleCodeItem(XmlPullParser parser, CodeRule.CodeItem codeItem) {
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
     * Copies the alarmRule element's attributes by name; any other attribute is logged and
     * ignored.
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
            } else if (XML_EMUIVERSION_ATTR.equals(attrName)) {
                alarmRule.setEmuiVersion(attrValue);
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
     * Reads an alarmId element's attributes into the item just created for it; the item is added
     * to the rule's item list only at that element's end tag.
     */
    private static AlarmRule.AlarmItem handleAlarmItem(XmlPullParser parser, AlarmRule.AlarmItem alarmItem) {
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
            } else if (XML_TYPE_ATTR.equals(attrName)) {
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
     * Reads the time element by position: attribute 0 as period, 1 as threshold and 2 as time
     * type, whatever their names, and does nothing with fewer than three attributes. Example:
     * values 7, empty and duration give period 7, threshold 0, stored in the duration slot.
     */
    private static AlarmRule.AlarmItem handleAlarmTimeSet(XmlPullParser parser, AlarmRule.AlarmItem alarmItem) {
        if (parser != null && alarmItem != null && parser.getAttributeCount() >= COUNT_INDEX) {
            TimeSet timeSet = new TimeSet();
            String curValue = parser.getAttributeValue(FIRST_VALUE_INDEX);
            String threshold = parser.getAttributeValue(SECOND_VALUE_INDEX);
            String timeType = parser.getAttributeValue(THIRD_VALUE_INDEX);
            // Both parses share this try, so a non-numeric period skips the threshold, while a
            // non-numeric threshold leaves the period already set; the type is set in either case.
            try {
                // An empty value counts as 0
                curValue = "".equals(curValue) ? String.valueOf(DEF_NUM + 1) : curValue;
                timeSet.setPeriod(Integer.parseInt(curValue));
                threshold = "".equals(threshold) ? String.valueOf(DEF_NUM + 1) : threshold;
                timeSet.setThreshold(Integer.parseInt(threshold));
            } catch (NumberFormatException num) {
                Log.e(TAG, "Number Format error");
            }
            timeSet.setType(timeType);
            // Tests the raw first value, not the defaulted one, so an empty period discards the
            // whole TimeSet even though it was parsed as 0; an unknown type is logged and also
            // discarded.
            if (!parser.getAttributeValue(FIRST_VALUE_INDEX).equals("")) {
                if (DURATION.equals(timeType)) {
                    alarmItem.setDurationTime(timeSet);
                } else if (DAILY_PEAK.equals(timeType)) {
                    alarmItem.setDailyTime(timeSet);
                } else if (LATEST.equals(timeType)) {
                    alarmItem.setLatestTime(timeSet);
                } else {
                    Log.e(TAG, "Alarm TimeSet the tag does not match");
                }
            }
        }
        return alarmItem;
    }

    /**
     * Unlike the alarm form, reads the command time element's attributes by name, so their order
     * does not matter.
     */
    private static TimeSet handleCommandTimeSet(XmlPullParser parser, TimeSet commandTimeSet) {
        if (parser == null || commandTimeSet == null) {
            return commandTimeSet;
        }
        String retStr;
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            try {
                String attrName = parser.getAttributeName(i);
                retStr = parser.getAttributeValue(i);
                if (XML_PERIOD_ATTR.equals(attrName)) {
                    // An empty value counts as 0
                    retStr = "".equals(retStr) ? String.valueOf(DEF_NUM + 1) : retStr;
                    commandTimeSet.setPeriod(Integer.parseInt(retStr));
                } else if (XML_TYPE_ATTR.equals(attrName)) {
                    commandTimeSet.setType(retStr);
                } else {
                    Log.e(TAG, "Command TimeSet the tag does not match");
                }
            } catch (NumberFormatException num) {
                Log.e(TAG, "NumberFormat error");
                // A non-numeric period stops the loop, so attributes after it, such as a later
                // type, are not read; those before it are kept.
                break;
            }
        }
        return commandTimeSet;
    }

    /**
     * The caller stores each param in two maps, one by id and one by key, so all three attributes
     * are read here.
     */
    private static Param handleParam(XmlPullParser parser, Param param) {
        if (parser != null && param != null) {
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
        }
        return param;
    }

    /**
     * In single_logic mode the operator element's type attribute is stored with setLogicType,
     * separate from the single or multiple type that getType returns.
     */
    private static OrLogic handleOrLogic(XmlPullParser parser, OrLogic orLogic) {
        if (parser != null && orLogic != null) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attrName = parser.getAttributeName(i);
                String attrValue = parser.getAttributeValue(i);
                if (XML_TYPE_ATTR.equals(attrName)) {
                    orLogic.setLogicType(attrValue);
                }
            }
        }
        return orLogic;
    }

    /**
     * Same as handleOrLogic, but for one LogicItem in multiple_logic mode.
     */
    private static OrLogic.LogicItem handleLogicItem(XmlPullParser parser, OrLogic.LogicItem item) {
        if (parser != null && item != null) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attrName = parser.getAttributeName(i);
                String attrValue = parser.getAttributeValue(i);
                if (XML_TYPE_ATTR.equals(attrName)) {
                    item.setLogicType(attrValue);
                }
            }
        }
        return item;
    }

    /**
     * Unknown attributes are logged at info level here, while the other rule handlers log them as
     * errors.
     */
    private static CommandRule handleCommandRule(XmlPullParser parser, CommandRule commandRule) {
        if (parser != null && commandRule != null) {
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
                } else if (XML_EMUIVERSION_ATTR.equals(attrName)) {
                    commandRule.setEmuiVersion(attrValue);
                } else if (XML_DETECT_SCENE_ATTR.equals(attrName)) {
                    commandRule.setDetectScene(attrValue);
                } else if (XML_BLACK_PRODUCTS_ATTR.equals(attrName)) {
                    commandRule.setBlackProducts(attrValue);
                } else {
                    Log.i(TAG, "command Rule the tag does not match");
                }
            }
        }
        return commandRule;
    }

    /**
     * Keeps only the type attribute; domain, name and number arrive later as child element text.
     */
    private static CommandRule.ReferenceDefDb handleDefDb(XmlPullParser parser, CommandRule.ReferenceDefDb defDb) {
        if (parser != null && defDb != null) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attrName = parser.getAttributeName(i);
                String attrValue = parser.getAttributeValue(i);
                if (XML_TYPE_ATTR.equals(attrName)) {
                    defDb.setType(attrValue);
                }
            }
        }
        return defDb;
    }

    /**
     * Keeps only the type attribute; the SQL item is attached at the SQL_Condition end tag.
     */
    private static CommandRule.AnalysisMethod handleAnalysisMethod(XmlPullParser parser,
        CommandRule.AnalysisMethod analysisMethod) {
        if (parser != null && analysisMethod != null) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attrName = parser.getAttributeName(i);
                String attrValue = parser.getAttributeValue(i);
                if (XML_TYPE_ATTR.equals(attrName)) {
                    analysisMethod.setType(attrValue);
                }
            }
        }
        return analysisMethod;
    }

    /**
     * Keeps only the type of an SQL_Condition element; its script, begin flag, check time,
     * conditions and parameter id lists come from later child elements.
     */
    private static CommandRule.SqlItem handleSqlItem(XmlPullParser parser, CommandRule.SqlItem sqlItem) {
        if (parser != null && sqlItem != null) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attrName = parser.getAttributeName(i);
                String attrValue = parser.getAttributeValue(i);
                if (XML_TYPE_ATTR.equals(attrName)) {
                    sqlItem.setType(attrValue);
                }
            }
        }
        return sqlItem;
    }

    /**
     * Appends the id attribute of a defineTimeProp or defineNormalizationProp element to the list
     * opened by the enclosing timeParam or normalizationParam element.
     */
    private static List<String> handleTempIdList(XmlPullParser parser, List<String> tempIdList) {
        if (parser != null && tempIdList != null) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attrName = parser.getAttributeName(i);
                String attrValue = parser.getAttributeValue(i);
                if (XML_ID_ATTR.equals(attrName)) {
                    tempIdList.add(attrValue);
                }
            }
        }
        return tempIdList;
    }

    /**
     * get rule mapping between xml files and name, containing node rule, command rule, code rule and alarm rule.
     *
     * @return Mapping between rule name and rule
     */
    public static Map<String, Rule> getRuleMap(InputStream is, String rootTagName) {
        // The static lists are created on first use and then kept, so code rules from each parsed
        // file accumulate across calls.
        if (NullUtil.isNull(sCodeRuleList)) {
            sCodeRuleList = new CopyOnWriteArrayList<>(new ArrayList<>(INIT_LIST_SIZE));
        }
        if (NullUtil.isNull(sAllEventNames)) {
            sAllEventNames = new ArrayList<>(INIT_LIST_SIZE);
        }
        // Initial node rule; a nodeRule start tag replaces it with a fresh object.
        NodeRule nodeRule = new NodeRule();
        // Holds the parse state: the objects under construction, the current rule type, the skip
        // and end flags, and the resulting rule map.
        RuleMapHelper helper = new RuleMapHelper();
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // The stream is decoded as UTF-8.
            xmlPullParser.setInput(is, CODE_FORMAT_UTF8);
            int eventType = xmlPullParser.getEventType();
            readRulesFromXml(rootTagName, nodeRule, helper, xmlPullParser, eventType);
        } catch (XmlPullParserException | IOException exception) {
            Log.e(TAG, "XML file parse error.");
        }
        // Returns the rules completed in this parse.
        return helper.getRuleMap();
    }

    /**
     * Runs until the end of the document or until the end flag is set by the root element's end
     * tag; handlers may advance the parser themselves through nextText.
     */
    private static void readRulesFromXml(String rootTagName, NodeRule nodeRule, RuleMapHelper helper,
        XmlPullParser xmlPullParser, int eventType) throws XmlPullParserException, IOException {
        while (eventType != XmlPullParser.END_DOCUMENT && !helper.isEndParse()) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String tagName = xmlPullParser.getName();
                    // A RuleList start tag clears the rules skip flag; nothing here sets it again,
                    // so once cleared it stays cleared for the rest of this parse.
                    helper.setSkipToRules(XML_RULE_TAG.equals(tagName) ? false : helper.isSkipToRules());
                    // The root tag clears the tag skip flag only once the rules flag is clear, so
                    // a root-named element before RuleList is ignored.
                    helper.setSkipToTag(
                        rootTagName.equals(tagName) && !helper.isSkipToRules() ? false : helper.isSkipToTag());
                    // Each tag is offered to all three start handlers; their tag names do not
                    // overlap and each logs node unMatched for names it does not handle, so a
                    // matched tag still produces log lines from the other two.
                    if (!helper.isSkipToTag() && !helper.isSkipToRules()) {
                        // Start tag alarm
                        handleStartTagFromAlarmRuleToConditions(helper, xmlPullParser, tagName);
                        // Start tag id
                        handleStartTagFromIdToDbNumbers(helper, xmlPullParser, tagName);
                        // Analysis Method to logic expression
                        nodeRule = handleStartTagFromAnalysisMethodToLogicExpression(nodeRule, helper, xmlPullParser,
                            tagName);
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    // End tags pass through the same skip flags as start tags.
                    if (!helper.isSkipToTag() && !helper.isSkipToRules()) {
                        // End tag params
                        String tagName = xmlPullParser.getName();
                        handleEndTagFromParamsToConditions(nodeRule, helper, tagName);
                        // End tag alarmId
                        handleEndTagFromAlarmIdToCodeRules(rootTagName, nodeRule, helper, tagName);
                    }
                    break;
                }
                default:
                    break;
            }
            // After a handler calls nextText the parser already sits on that element's end tag, so
            // this next() moves past it and the end handlers do not see end tags of text elements
            // such as sql, id or value.
            eventType = xmlPullParser.next();
        }
    }

    /**
     * Finishes alarm, command, code and node rules and the command sub-parts, then sets the end
     * flag when the closing tag is the root element.
     */
    private static void handleEndTagFromAlarmIdToCodeRules(String rootTagName, NodeRule nodeRule,
        RuleMapHelper helper, String tagName) {
        if (XML_ALARM_ID_ELEMENT.equals(tagName)) {
            // The item was built from the alarmId start tag and its time, params and condition
            // children.
            helper.getAlarmItemList().add(helper.getAlarmItem());
        } else if (XML_ALARM_RULE_ELEMENT.equals(tagName)) {
            // 这个节点包含各种属性，标签内内容有部分是标签
            helper.getAlarmRule().setAlarms(helper.getAlarmItemList());
            // Rules are keyed by name, so a later rule with the same name replaces the earlier
            // entry in the map.
            helper.getRuleMap().put(helper.getAlarmRule().getName(), helper.getAlarmRule());
            // After the reset, time, params and condition tags outside a rule are attached to no
            // rule.
            helper.setCurrentRuleType(RuleType.NONE);
        } else if (XML_TIME_PARAM_ELEMENT.equals(tagName)) {
            // 该节点没有属性，标签内内容有部分是标签
            helper.getSqlItem().setNorTimeParamIdList(helper.getTempIdList());
        } else if (XML_NORMALIZATION_PARAM_ELEMENT.equals(tagName)) {
            helper.getSqlItem().setNormalizeParamIdList(helper.getTempIdList());
        } else if (XML_SQL_CONDITION_ELEMENT.equals(tagName)) {
            helper.getAnalysisMethod().setSqlItem(helper.getSqlItem());
        } else if (XML_ANALYSIS_METHOD_ELEMENT.equals(tagName)) {
            helper.getCommandRule().setMethod(helper.getAnalysisMethod());
        } else if (XML_COMMAND_RULE_ELEMENT.equals(tagName)) {
            helper.getRuleMap().put(helper.getCommandRule().getName(), helper.getCommandRule());
            helper.setCurrentRuleType(RuleType.NONE);
        } else if (XML_CODE_RULE_ELEMENT.equals(tagName)) {
            // The code item is the one created by the detectInfo start tag inside this rule.
            helper.getCodeRule().setCodeItem(helper.getCodeItem());
            // Removes an earlier rule with the same code item id before adding, so the newest
            // parse wins in the static list.
            removeDuplicate(helper.getCodeRule().getCodeItem().getId());
            sCodeRuleList.add(helper.getCodeRule());
            helper.getRuleMap().put(helper.getCodeRule().getName(), helper.getCodeRule());
            // Appended under LIST_LOCK so getAllEventNames does not iterate the list during an
            // add.
            synchronized (LIST_LOCK) {
                sAllEventNames.add(helper.getCodeRule().getName());
            }
            helper.setCurrentRuleType(RuleType.NONE);
        } else if (XML_NODE_RULE_ELEMENT.equals(tagName)) {
            // Uses the local nodeRule, which the caller keeps in step with the start handler,
            // rather than a helper field.
            helper.getRuleMap().put(nodeRule.getName(), nodeRule);
            helper.setCurrentRuleType(RuleType.NONE);
        } else {
            Log.e(TAG, "node unMatched");
        }
        // Only the root element's end tag, once RuleList has been reached, stops the loop;
        // anything after it in the file is not read.
        if (rootTagName.equals(tagName) && !helper.isSkipToRules()) {
            helper.setEndParse(true);
        }
    }

    /**
     * Attaches finished command sub-parts, parameter maps and condition logic to the rule type
     * that is currently open.
     */
    private static void handleEndTagFromParamsToConditions(NodeRule nodeRule, RuleMapHelper helper, String tagName) {
        if (XML_REFERENCE_DEF_DB_ELEMENT.equals(tagName)) {
            // 该节点包含type属性
            helper.getCommandRule().setReferenceDefDb(helper.getDefDb());
        } else if (XML_PARAMS_ELEMENT.equals(tagName)) {
            // 该节点无属性，标签内内容有部分是标签
            if (helper.getCurrentRuleType() == RuleType.ALARM_RULE) {
                helper.getAlarmItem().setParamMap(helper.getParamMap());
            }
            if (helper.getCurrentRuleType() == RuleType.COMMAND_RULE) {
                helper.getCommandRule().setQueryReturnParamMap(helper.getParamMap());
            }
            if (helper.getCurrentRuleType() == RuleType.NODE_RULE) {
                nodeRule.setParamMap(helper.getNodeRuleParamsMap());
            }
        } else if (XML_OR_ELEMENT.equals(tagName)) {
            // Each or element becomes one entry in the condition's logic list.
            helper.getLogicList().add(helper.getOrLogic());
        } else if (isConditionExist(tagName)) {
            String orLogicType = helper.getOrLogic().getType();
            // In single_logic mode the operator data already sits on the OrLogic, so only
            // multiple_logic has an item to collect.
            if (MULTIPLE_LOGIC.equals(orLogicType)) {
                helper.getLogicItemList().add(helper.getLogicItem());
            }
        } else if (XML_AND_ELEMENT.equals(tagName)) {
            // Attaches the items collected since the and start tag to the enclosing or.
            helper.getOrLogic().setLogicItemList(helper.getLogicItemList());
        } else if (XML_CONDITION_ELEMENT.equals(tagName)) {
            // 该节点无属性，标签内内容有部分是标签and
            if (helper.getCurrentRuleType() == RuleType.ALARM_RULE) {
                // Only the rule type that is open receives the list; with NONE the list is
                // dropped.
                helper.getAlarmItem().setConditionList(helper.getLogicList());
            }
            if (helper.getCurrentRuleType() == RuleType.COMMAND_RULE) {
                helper.getSqlItem().setConditionList(helper.getLogicList());
            }
            if (helper.getCurrentRuleType() == RuleType.NODE_RULE) {
                nodeRule.setConditionList(helper.getLogicList());
            }
        } else {
            Log.e(TAG, "node unMatched");
        }
    }

    /**
     * Handles command analysis parts, parameter id lists, code rules and node rules, and returns
     * the node rule that the caller must keep.
     */
    private static NodeRule handleStartTagFromAnalysisMethodToLogicExpression(NodeRule nodeRule, RuleMapHelper helper,
        XmlPullParser xmlPullParser, String tagName) throws XmlPullParserException, IOException {
        if (XML_ANALYSIS_METHOD_ELEMENT.equals(tagName)) {
            helper.setAnalysisMethod(new CommandRule.AnalysisMethod());
            helper.setAnalysisMethod(handleAnalysisMethod(xmlPullParser, helper.getAnalysisMethod()));
        } else if (XML_SQL_CONDITION_ELEMENT.equals(tagName)) {
            helper.setSqlItem(new CommandRule.SqlItem());
            helper.setSqlItem(handleSqlItem(xmlPullParser, helper.getSqlItem()));
        } else if (XML_SQL_ELEMENT.equals(tagName)) {
            // Needs an earlier SQL_Condition start tag, since the script goes on the current SQL
            // item; nextText leaves the parser on the sql end tag.
            helper.getSqlItem().setSqlScript(xmlPullParser.nextText());
        } else if (XML_BEGIN_FLAG_ATTR.equals(tagName)) {
            // A BeginFlag is used only when its first attribute is named value, so the element is
            // expected to carry at least one attribute.
            if (xmlPullParser.getAttributeName(FIRST_VALUE_INDEX).equals(XML_VALUE_ELEMENT)) {
                helper.getSqlItem().setDetectBeginFlag(xmlPullParser.getAttributeValue(FIRST_VALUE_INDEX));
            }
        } else if (XML_TIME_PARAM_ELEMENT.equals(tagName)) {
            // Opens a fresh list for the following defineTimeProp elements; it is attached to the
            // SQL item at the timeParam end tag.
            helper.setTempIdList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (XML_DEFINE_TIME_PROP_ELEMENT.equals(tagName)) {
            helper.setTempIdList(handleTempIdList(xmlPullParser, helper.getTempIdList()));
        } else if (XML_NORMALIZATION_PARAM_ELEMENT.equals(tagName)) {
            helper.setTempIdList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (XML_DEFINE_NORMALIZATION_PROP_ELEMENT.equals(tagName)) {
            helper.setTempIdList(handleTempIdList(xmlPullParser, helper.getTempIdList()));
        } else if (XML_CODE_RULE_ELEMENT.equals(tagName)) {
            // Code rules live in a helper field, while node rules use the local nodeRule.
            helper.setCodeRule(new CodeRule());
            helper.setCurrentRuleType(RuleType.CODE_RULE);
            helper.setCodeRule(handleCodeRule(xmlPullParser, helper.getCodeRule()));
        } else if (XML_DETECT_INFO_ELEMENT.equals(tagName)) {
            helper.setCodeItem(new CodeRule.CodeItem());
            helper.setCodeItem(handleCodeItem(xmlPullParser, helper.getCodeItem()));
        } else if (XML_USER_DEFINED_INFO_ELEMENT.equals(tagName)) {
            // The text goes on the code rule opened by the enclosing codeRule element.
            helper.getCodeRule().setUserDefinedInfoItem(xmlPullParser.nextText());
        } else if (XML_NODE_RULE_ELEMENT.equals(tagName)) {
            // Each nodeRule element gets a new object, so the previous node rule, already in the
            // map, keeps its own nodeInfo list and logic expression.
            nodeRule = new NodeRule();
            helper.setCurrentRuleType(RuleType.NODE_RULE);
            nodeRule = handleNodeRule(xmlPullParser, nodeRule);
        } else if (XML_NODE_INFO_ELEMENT.equals(tagName)) {
            // Each nodeInfo element appends one entry to the current node rule's list.
            nodeRule = handleNodeInfos(xmlPullParser, nodeRule);
        } else if (XML_LOGIC_EXPRESSION_ELEMENT.equals(tagName)) {
            // A later logicExpression replaces an earlier one on the same node rule.
            nodeRule = handleLogicExpression(xmlPullParser, nodeRule);
        } else {
            Log.e(TAG, "node unMatched");
        }
        return nodeRule;
    }

    /**
     * Handles the operand text of conditions and the command rule with its common part and
     * reference database children.
     */
    private static void handleStartTagFromIdToDbNumbers(RuleMapHelper helper, XmlPullParser xmlPullParser,
        String tagName) throws XmlPullParserException, IOException {
        if (XML_ID_ATTR.equals(tagName)) {
            // The id text goes to the OrLogic in single_logic mode or to the current LogicItem in
            // multiple_logic mode; with any other type the text is not read.
            String orLogicType = helper.getOrLogic().getType();
            if (SINGLE_LOGIC.equals(orLogicType)) {
                helper.getOrLogic().setParamId(xmlPullParser.nextText());
            }
            if (MULTIPLE_LOGIC.equals(orLogicType)) {
                helper.getLogicItem().setParamId(xmlPullParser.nextText());
            }
        } else if (XML_VALUE_ELEMENT.equals(tagName)) {
            String orLogicType = helper.getOrLogic().getType();
            if (SINGLE_LOGIC.equals(orLogicType)) {
                helper.getOrLogic().setValue(xmlPullParser.nextText());
            }
            if (MULTIPLE_LOGIC.equals(orLogicType)) {
                helper.getLogicItem().setValue(xmlPullParser.nextText());
            }
        } else if (XML_COMMON_PART_PARAM_ID_ELEMENT.equals(tagName)) {
            // Only single_logic conditions take a common part param id.
            String orLogicType = helper.getOrLogic().getType();
            if (SINGLE_LOGIC.equals(orLogicType)) {
                helper.getOrLogic().setCommonPartId(xmlPullParser.nextText());
            }
        } else if (XML_COMMAND_RULE_ELEMENT.equals(tagName)) {
            // 该节点包含多个属性，标签内内容有部分是标签
            helper.setCommandRule(new CommandRule());
            // Later children such as a time element inside SQL_Condition rely on this object and
            // on the COMMAND_RULE type.
            helper.setCurrentRuleType(RuleType.COMMAND_RULE);
            helper.setCommandRule(handleCommandRule(xmlPullParser, helper.getCommandRule()));
        } else if (XML_COMMON_PART_DOMAIN_ELEMENT.equals(tagName)) {
            helper.getCommandRule().setCommonPartDomain(xmlPullParser.nextText());
        } else if (XML_COMMON_PART_NAME_ELEMENT.equals(tagName)) {
            helper.getCommandRule().setCommonPartName(xmlPullParser.nextText());
        } else if (XML_REFERENCE_DEF_DB_ELEMENT.equals(tagName)) {
            helper.setDefDb(new CommandRule.ReferenceDefDb());
            helper.setDefDb(handleDefDb(xmlPullParser, helper.getDefDb()));
        } else if (XML_DEF_DB_DOMAIN_ELEMENT.equals(tagName)) {
            // Needs the referenceDefDB start tag to have created the def DB object first.
            helper.getDefDb().setDefDbDomain(xmlPullParser.nextText());
        } else if (XML_DEF_DB_NAME_ELEMENT.equals(tagName)) {
            helper.getDefDb().setDffDbName(xmlPullParser.nextText());
        } else if (XML_DEF_DB_NUM_ELEMENT.equals(tagName)) {
            helper.getDefDb().setDefDbNum(xmlPullParser.nextText());
        } else {
            Log.e(TAG, "node unMatched");
        }
    }

    /**
     * Builds alarm rules and the parts shared with other rule types: time, params, param and
     * condition logic.
     */
    private static void handleStartTagFromAlarmRuleToConditions(RuleMapHelper helper, XmlPullParser xmlPullParser,
        String tagName) {
        if (XML_ALARM_RULE_ELEMENT.equals(tagName)) {
            // 该节点包含各种属性，标签内内容有部分是标签
            helper.setAlarmRule(new AlarmRule());
            helper.setCurrentRuleType(RuleType.ALARM_RULE);
            helper.setAlarmRule(handleAlarmRule(xmlPullParser, helper.getAlarmRule()));
            // Each alarm rule gets a new item list, so items of one rule do not carry into the
            // next.
            helper.setAlarmItemList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (XML_ALARM_ID_ELEMENT.equals(tagName)) {
            helper.setAlarmItem(new AlarmRule.AlarmItem());
            helper.setAlarmItem(handleAlarmItem(xmlPullParser, helper.getAlarmItem()));
        } else if (XML_TIME_ELEMENT.equals(tagName)) {
            // 该节点有属性，标签内内容有部分是标签
            if (helper.getCurrentRuleType() == RuleType.ALARM_RULE) {
                helper.setAlarmItem(handleAlarmTimeSet(xmlPullParser, helper.getAlarmItem()));
            }
            if (helper.getCurrentRuleType() == RuleType.COMMAND_RULE) {
                helper.setCommandTimeSet(new TimeSet());
                helper.setCommandTimeSet(handleCommandTimeSet(xmlPullParser, helper.getCommandTimeSet()));
                helper.getSqlItem().setCheckTime(helper.getCommandTimeSet());
            }
        } else if (XML_PARAMS_ELEMENT.equals(tagName)) {
            // 该节点无属性，标签内内容有部分是标签
            helper.setParamMap(new HashMap<>(INIT_LIST_SIZE));
            helper.setNodeRuleParamsMap(new HashMap<>(INIT_SIZE));
        } else if (XML_PARAM_ELEMENT.equals(tagName)) {
            // 该节点包含多个属性,标签内内容为空
            helper.setParam(new Param());
            helper.setParam(handleParam(xmlPullParser, helper.getParam()));
            // A repeated id replaces the earlier param in the id map, and a repeated key replaces
            // it in the key map.
            helper.getParamMap().put(helper.getParam().getId(), helper.getParam());
            helper.getNodeRuleParamsMap().put(helper.getParam().getKey(), helper.getParam());
        } else if (XML_CONDITION_ELEMENT.equals(tagName)) {
            // 该节点无属性，标签内内容有部分是标签or
            helper.setLogicList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (XML_OR_ELEMENT.equals(tagName)) {
            // 该节点包含多个属性，标签内内容有部分是标签
            helper.setOrLogic(new OrLogic());
            // The single or multiple mode is read from the or element's first attribute by
            // position, not by name.
            helper.getOrLogic().setType(xmlPullParser.getAttributeValue(FIRST_VALUE_INDEX));
        } else if (XML_AND_ELEMENT.equals(tagName)) {
            // 该节点无属性，标签内内容有部分是标签
            helper.setLogicItemList(new ArrayList<>(INIT_LIST_SIZE));
        } else if (isConditionExist(tagName)) {
            // For an operator element in single_logic mode the operator name and type go on the
            // OrLogic itself; in multiple_logic mode a new LogicItem is started here and added to
            // the list at the operator's end tag.
            String orLogicType = helper.getOrLogic().getType();
            if (SINGLE_LOGIC.equals(orLogicType)) {
                helper.getOrLogic().setLogic(tagName);
                helper.setOrLogic(handleOrLogic(xmlPullParser, helper.getOrLogic()));
            }
            if (MULTIPLE_LOGIC.equals(orLogicType)) {
                helper.setLogicItem(new OrLogic.LogicItem());
                helper.getLogicItem().setLogic(tagName);
                helper.setLogicItem(handleLogicItem(xmlPullParser, helper.getLogicItem()));
            }
        } else {
            Log.e(TAG, "node unMatched");
        }
    }

    /**
     * Copies a nodeRule element's attributes by name; others are logged and ignored.
     */
    private static NodeRule handleNodeRule(XmlPullParser xmlPullParser, NodeRule nodeRule) {
        if (xmlPullParser != null && nodeRule != null) {
            int count = xmlPullParser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attrName = xmlPullParser.getAttributeName(i);
                String attrValue = xmlPullParser.getAttributeValue(i);
                if (XML_NAME_ATTR.equals(attrName)) {
                    nodeRule.setName(attrValue);
                } else if (XML_PLATFORM_ATTR.equals(attrName)) {
                    nodeRule.setPlatform(attrValue);
                } else if (XML_PRODUCTION_ATTR.equals(attrName)) {
                    nodeRule.setProduction(attrValue);
                } else if (XML_EMUIVERSION_ATTR.equals(attrName)) {
                    nodeRule.setEmuiVersion(attrValue);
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
        }
        return nodeRule;
    }

    private static NodeRule handleNodeInfos(XmlPullParser xmlPullParser, NodeRule nodeRule) {
        // An element with fewer than three attributes is skipped; the first three are read by
        // position as param, path and type.
        if (xmlPullParser == null || nodeRule == null || xmlPullParser.getAttributeCount() < COUNT_INDEX) {
            return nodeRule;
        }
        List<NodeInfo> nodeInfos = new ArrayList<>(INIT_LIST_SIZE);
        // Appends to the rule's existing list when there is one, so several nodeInfo elements
        // accumulate in document order.
        if (nodeRule.getNodeInfoList() != null) {
            nodeInfos = nodeRule.getNodeInfoList();
        }
        NodeInfo nodeInfo = new NodeInfo();
        String param = xmlPullParser.getAttributeValue(FIRST_VALUE_INDEX);
        String path = xmlPullParser.getAttributeValue(SECOND_VALUE_INDEX);
        String type = xmlPullParser.getAttributeValue(THIRD_VALUE_INDEX);
        nodeInfo.setParam(param);
        nodeInfo.setPath(path);
        nodeInfo.setType(type);
        nodeInfos.add(nodeInfo);
        nodeRule.setNodeInfoList(nodeInfos);
        return nodeRule;
    }

    /**
     * Builds a new logic expression from the express, ret and type attributes and sets it on the
     * rule, replacing any earlier one.
     */
    private static NodeRule handleLogicExpression(XmlPullParser xmlPullParser, NodeRule nodeRule) {
        if (xmlPullParser == null) {
            return nodeRule;
        }
        NodeRule.LogicExpression logicExpression = new NodeRule.LogicExpression();
        int count = xmlPullParser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = xmlPullParser.getAttributeName(i);
            String attrValue = xmlPullParser.getAttributeValue(i);
            if (XML_EXPRESS_ATTR.equals(attrName)) {
                logicExpression.setExpress(attrValue);
            } else if (XML_RET_ATTR.equals(attrName)) {
                logicExpression.setRet(attrValue);
            } else if (XML_TYPE_ATTR.equals(attrName)) {
                logicExpression.setType(attrValue);
            } else {
                Log.e(TAG, "the tag does not match");
            }
        }
        nodeRule.setLogicExpression(logicExpression);
        return nodeRule;
    }

    /**
     * Finds the first code rule whose code item id equals repairId exactly and removes it by its
     * index; only that first match is removed.
     */
    private static void removeDuplicate(String repairId) {
        int count = 0;
        int removeIndex = -1;
        for (CodeRule codeRule : sCodeRuleList) {
            if (repairId.equals(codeRule.getCodeItem().getId())) {
                removeIndex = count;
                break;
            }
            count++;
        }
        if (removeIndex != -1) {
            sCodeRuleList.remove(removeIndex);
        }
    }

    /**
     * getName by id
     *
     * @param codeId  id
     * @param codeMap map
     * @return Optional<String>
     */
    public static Optional<String> getAllEventNames(String codeId, Map<String, Rule> codeMap) {
        // Returns empty for an empty id, a null map, or before any parse.
        if (TextUtils.isEmpty(codeId) || NullUtil.isNull(codeMap) || NullUtil.isNull(sAllEventNames)) {
            return Optional.empty();
        }
        String name = null;
        // The lock is held for the whole search, so the parser cannot append names meanwhile.
        synchronized (LIST_LOCK) {
            for (String tmpName : sAllEventNames) {
                // Names are resolved through the caller's map; names missing from it or mapped to
                // a rule that is not a CodeRule are skipped.
                Rule rule = codeMap.get(tmpName);
                if (rule instanceof CodeRule) {
                    CodeRule codeRule = (CodeRule) rule;
                    // Exact id match, unlike the substring match in isRunDetectItem; the first
                    // matching name in parse order wins.
                    if (codeId.equals(codeRule.getCodeItem().getId())) {
                        name = tmpName;
                        break;
                    }
                }
            }
        }
        // Empty when no code rule matches.
        return Optional.ofNullable(name);
    }
}

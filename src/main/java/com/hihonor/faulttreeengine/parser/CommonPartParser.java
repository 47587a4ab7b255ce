/*
 * Reads a rule XML document with an XmlPullParser and gathers, from the block named by the caller
 * inside RuleCommonPart, each thresholdsOrHiViewData and defDBTable element into a
 * CommonPart.CombineCommonPart. getPerformanceCommon walks the document and, on either of those
 * two start tags, hands the same parser to getThrendsCommonPart or getDefDbTableCommonPart. Each
 * of those consumes events up to the matching closing tag and returns the object it built. The tag
 * handlers return nothing: they build results in static fields, opening a list or object on a
 * start tag and attaching it to its parent on the end tag. All of this state is static and reset
 * at the start of each public call, so only one parse may run at a time.
 */
package com.hihonor.faulttreeengine.parser;

import android.util.Xml;

import com.hihonor.faulttreeengine.model.CommonPart;
import com.hihonor.faulttreeengine.model.DefDbTableCommon;
import com.hihonor.faulttreeengine.model.DefDbTableCommon.CreateTable;
import com.hihonor.faulttreeengine.model.DefDbTableCommon.DbPath;
import com.hihonor.faulttreeengine.model.Logic;
import com.hihonor.faulttreeengine.model.Param;
import com.hihonor.faulttreeengine.model.PerformanceCommon;
import com.hihonor.faulttreeengine.model.PerformanceCommon.HiviewDataItem;
import com.hihonor.faulttreeengine.model.PerformanceCommon.Threshold;
import com.hihonor.faulttreeengine.model.PerformanceCommon.ThresholdItem;
import com.hihonor.hwdetectrepair.commonbase.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonPartParser {
    private static final String TAG = "CommonPartParser";
    private static final String CODE_FORMAT_UTF8 = "UTF-8";
    private static final String XML_RULE_COMMON_TAG = "RuleCommonPart";
    private static final String XML_SET_ELEMENT = "set";
    private static final String XML_EQ_ELEMENT = "eq";
    private static final String XML_IN_ELEMENT = "in";
    private static final String XML_ID_ELEMENT = "id";
    private static final String XML_VALUE_ELEMENT = "value";
    private static final String XML_OR_ELEMENT = "or";
    private static final String XML_TYPE_ATTR = "type";
    private static final String XML_TYPE_ELEMENT = "type";
    private static final String XML_CONDITION_ELEMENT = "condition";
    private static final String XML_THRESHOLDS_ELEMENT = "thresholds";
    private static final String XML_THRESHOLD_ELEMENT = "threshold";
    private static final String XML_ID_ATTR = "id";
    private static final String XML_VALUE_ATTR = "value";
    private static final String XML_PARAM_ELEMENT = "param";
    private static final String XML_KEY_ATTR = "key";
    private static final String XML_PARAMS_ELEMENT = "params";
    private static final String XML_THRESHOLD_MAPPING_TABLE_ELEMENT = "ThresholdMappingTable";
    private static final String XML_THRESHOLD_ITEM_ELEMENT = "ThresholdItem";
    private static final String XML_SYSTEM_PARAM_TABLE_ELEMENT = "SystemParamTable";
    private static final String XML_THRESHOLD_PARAM_TABLE_ELEMENT = "ThresholdParamTable";
    private static final String XML_NAME_ATTR = "name";
    private static final String XML_PLATFORM_ATTR = "platform";
    private static final String XML_THRESHOLD_OR_HIVIEW_DATA_ELEMENT = "thresholdsOrHiViewData";
    private static final String XML_RETRIEVE_HIVIEW_DATA_ELEMENT = "retrieveHiViewData";
    private static final String XML_EVENT_ID_MIN_ATTR = "Eventid_Min";
    private static final String XML_EVENT_ID_MAX_ATTR = "Eventid_Max";
    private static final String XML_DEF_DB_TABLE_ELEMENT = "defDBTable";
    private static final String XML_DB_PATHS_ELEMENT = "dbPaths";
    private static final String XML_DECOMPRESSION_ELEMENT = "decompressionType";
    private static final String XML_DBNAME_ELEMENT = "dbName";
    private static final String XML_CREATE_TABLES_ELEMENT = "createTables";
    private static final String XML_SQL_ELEMENT = "sql";
    private static final String XML_CREATE_NEW_TABLE_ELEMENT = "createNewTable";
    private static final String XML_TABLE_NAME_ATTR = "tableName";
    private static final String XML_DB_PATH_ELEMENT = "dbPath";
    private static final String XML_DECOMPRESSION_ATTR = "decompression";
    private static final String TRUE_STR = "true";
    private static final String XML_ALARM_ID_ELEMENT = "alarmId";
    /**
     * Only an initial capacity for the lists and maps; they still grow past ten entries when
     * needed.
     */
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Stays true until the element whose name equals the caller's tag opens inside RuleCommonPart;
     * while true, thresholdsOrHiViewData and defDBTable elements are ignored.
     */
    private static boolean sIsSkipToTag = true;
    /**
     * Conditions of the current condition element, filled as each eq or in closes and handed to
     * the current ThresholdItem when condition closes.
     */
    private static List<Logic> sLogicList;
    /**
     * The eq or in rule being read; id and value elements only apply while it is non-null, and it
     * goes back to null once added to sLogicList.
     */
    private static Logic sLogic;
    private static List<String> sSetList;
    /**
     * Params of the most recent params element, keyed by id; a new map is made on every params
     * start tag, so maps already attached to a parent are not changed by later params.
     */
    private static Map<String, Param> sParamMap;
    private static List<ThresholdItem> sThresholdItemList;
    private static ThresholdItem sThresholdItem;
    private static PerformanceCommon sThrendsPerformanceCommon;
    /**
     * Set by the closing thresholdsOrHiViewData tag to stop the loop in getThrendsCommonPart.
     */
    private static boolean sIsEndParseThrendsCommonPart;
    private static DefDbTableCommon sDefDbTableCommon;
    /**
     * Set by the closing defDBTable tag to stop the loop in getDefDbTableCommonPart.
     */
    private static boolean sIsEndParseDefDBTableCommonPart;
    private static List<Threshold> sThresholdList;
    private static List<HiviewDataItem> sHiviewDataList;
    private static HiviewDataItem sHiviewDataItem;
    private static List<PerformanceCommon> sPerformanceCommonList;
    private static List<DefDbTableCommon> sDefDbTableCommonList;
    /**
     * Stays true until a RuleCommonPart start tag is seen, so an element named like the caller's
     * tag outside that block does not start collection.
     */
    private static boolean sIsSkipToRules = true;
    private static List<DbPath> sDbPathList;
    private static List<CreateTable> sCreateTableList;
    private static CreateTable sCreateTable;
    private static List<String> sDbFileTypeList;
    private static DbPath sDbPath;
    /**
     * Set when the caller's tag closes, ending getPerformanceCommon's loop without reading the
     * rest of the document.
     */
    private static boolean sIsEndParsePerformanceCommon;

    /**
     * Private, so the class is used only through its static methods.
     */
    private CommonPartParser() {
    }

    /**
     * 解析xml文件
     *
     * @param input xml文件输入流
     * @param tag 故障树名
     * @return 公共部分对象
     */
    public static CommonPart.CombineCommonPart getPerformanceCommon(InputStream input, String tag) {
        // Lists and flags are reset for this call; otherwise the static fields would keep the
        // previous call's values, appending to its results and starting already past the skip
        // phase.
        sPerformanceCommonList = new ArrayList<>(INIT_LIST_SIZE);
        sDefDbTableCommonList = new ArrayList<>(INIT_LIST_SIZE);
        sIsSkipToTag = true;
        sIsSkipToRules = true;
        sIsEndParsePerformanceCommon = false;
        int eventType;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The stream is decoded as UTF-8 and is not closed here, so the caller keeps ownership
            // of it.
            parser.setInput(input, CODE_FORMAT_UTF8);
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT && !sIsEndParsePerformanceCommon) {
                if (eventType == XmlPullParser.START_TAG) {
                    // The nested readers may consume many events here and leave the parser on the
                    // closing thresholdsOrHiViewData or defDBTable tag; the local eventType still
                    // holds START_TAG, so that closing tag skips the end-tag handler and the
                    // next() below steps past it.
                    handlePerformanceCommonStartTag(parser, tag);
                }
                if (eventType == XmlPullParser.END_TAG) {
                    handlePerformanceCommonEndTag(parser, tag);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException exception) {
            Log.e(TAG, "XML file parse error.");
        } catch (IOException e) {
            Log.e(TAG, "file IO error.");
        }
        CommonPart.CombineCommonPart combineCommonPart = new CommonPart.CombineCommonPart();
        // Empty lists are not set, so when the caller's tag is missing or holds no matching
        // elements the returned CombineCommonPart has neither list assigned.
        if (sPerformanceCommonList != null && sPerformanceCommonList.size() > 0) {
            combineCommonPart.setThresholdHiviewList(sPerformanceCommonList);
            Log.i(TAG, "add thredorhiew list=" + sPerformanceCommonList.size());
        }
        if (sDefDbTableCommonList != null && sDefDbTableCommonList.size() > 0) {
            combineCommonPart.setDefDbTableCommonList(sDefDbTableCommonList);
            Log.i(TAG, "add sDefDBTableCommonList list=" + sDefDbTableCommonList.size());
        }
        return combineCommonPart;
    }

    /**
     * Decides per start tag whether the parser has reached the caller's block and dispatches the
     * two element kinds it may hold. tag must be non-null, since tag.equals runs on every start
     * tag. Example: with tag MyTree and RuleCommonPart holding OtherTree then MyTree, elements
     * inside OtherTree are skipped because sIsSkipToTag is still true, while those inside MyTree
     * are collected.
     */
    private static void handlePerformanceCommonStartTag(XmlPullParser parser, String tag)
        throws IOException, XmlPullParserException {
        if (XML_RULE_COMMON_TAG.equals(parser.getName())) {
            sIsSkipToRules = false;
        }
        // An element named like tag before RuleCommonPart does not count, because sIsSkipToRules
        // is still true then.
        if (tag.equals(parser.getName()) && !sIsSkipToRules) {
            sIsSkipToTag = false;
        }
        if (!sIsSkipToTag && !sIsSkipToRules && XML_THRESHOLD_OR_HIVIEW_DATA_ELEMENT
            .equals(parser.getName()) && sPerformanceCommonList != null) {
            // The sub-reader starts on this same start tag, so its first event creates the
            // PerformanceCommon; orElse(null) means an empty result is added as a null entry.
            PerformanceCommon threndsCommonPart = getThrendsCommonPart(parser).orElse(null);
            sPerformanceCommonList.add(threndsCommonPart);
        }
        if (!sIsSkipToTag && !sIsSkipToRules && XML_DEF_DB_TABLE_ELEMENT
            .equals(parser.getName()) && sDefDbTableCommonList != null) {
            DefDbTableCommon defDbTableCommonPart = getDefDbTableCommonPart(parser).orElse(null);
            sDefDbTableCommonList.add(defDbTableCommonPart);
        }
    }

    /**
     * Ends the outer loop at the caller's closing tag once collection has begun; the skip flags
     * are not set back to true afterwards.
     */
    private static void handlePerformanceCommonEndTag(XmlPullParser parser, String tag) {
        if (!sIsSkipToTag && !sIsSkipToRules
            && tag.equals(parser.getName()) && !sIsSkipToRules) {
            sIsEndParsePerformanceCommon = true;
        }
    }

    /**
     * Dispatches one start tag inside a thresholdsOrHiViewData element. Each branch tests a
     * different element name, so at most one acts per tag. Calls to nextText move the parser to
     * the element's end tag, which then never reaches the end-tag handler, so no end-tag logic can
     * react to id or value closing.
     */
    private static void handleThrendsCommonPartStartTag(XmlPullParser parser)
        throws IOException, XmlPullParserException {
        handleThresholdHiViewData(parser);
        handleParams(parser);
        handleThresholdItems(parser);
        if (XML_CONDITION_ELEMENT.equals(parser.getName())) {
            // A new list per condition keeps the rules of different ThresholdItems apart.
            sLogicList = new ArrayList<>(INIT_LIST_SIZE);
        }
        handleOrElement(parser);
        if (XML_EQ_ELEMENT.equals(parser.getName())) {
            sLogic = new Logic();
            sLogic.setLogic(XML_EQ_ELEMENT);
        }
        if (XML_IN_ELEMENT.equals(parser.getName())) {
            sLogic = new Logic();
            sLogic.setLogic(XML_IN_ELEMENT);
            // Values inside in are collected here but reach the logic only when a set element
            // closes.
            sSetList = new ArrayList<>(INIT_LIST_SIZE);
        }
        if (sLogic != null && XML_ID_ELEMENT.equals(parser.getName())) {
            sLogic.setParamId(parser.nextText());
        }
        if (sLogic != null && XML_VALUE_ELEMENT.equals(parser.getName())) {
            // For eq each value element overwrites the previous one, so the last wins; for in
            // every value is appended.
            if (XML_EQ_ELEMENT.equals(sLogic.getLogic())) {
                sLogic.setValue(parser.nextText());
            }
            if (XML_IN_ELEMENT.equals(sLogic.getLogic()) && sSetList != null) {
                sSetList.add(parser.nextText());
            }
        }
        handleThresholds(parser);
        if (XML_RETRIEVE_HIVIEW_DATA_ELEMENT.equals(parser.getName())) {
            // Opens the list that each closing alarmId is appended to.
            sHiviewDataList = new ArrayList<>(INIT_LIST_SIZE);
        }
        handleAlarmId(parser);
    }

    /**
     * Starts a HiviewDataItem from the Eventid_Min, Eventid_Max and type attributes; its params
     * and its place in sHiviewDataList are filled in when alarmId closes.
     */
    private static void handleAlarmId(XmlPullParser parser) {
        if (XML_ALARM_ID_ELEMENT.equals(parser.getName())) {
            sHiviewDataItem = new HiviewDataItem();
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_EVENT_ID_MIN_ATTR.equals(attributeName)) {
                    sHiviewDataItem.setAlarmIdMin(attributeValue);
                }
                if (XML_EVENT_ID_MAX_ATTR.equals(attributeName)) {
                    sHiviewDataItem.setAlarmIdMax(attributeValue);
                }
                if (XML_TYPE_ATTR.equals(attributeName)) {
                    sHiviewDataItem.setType(attributeValue);
                }
            }
        }
    }

    /**
     * Records the or element's type attribute as the condition type of the ThresholdItem being
     * read; an or with no open ThresholdItem has no effect.
     */
    private static void handleOrElement(XmlPullParser parser) {
        if (XML_OR_ELEMENT.equals(parser.getName())) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_TYPE_ATTR.equals(attributeName) && null != sThresholdItem) {
                    sThresholdItem.setConditionType(attributeValue);
                }
            }
        }
    }

    /**
     * Each threshold, built from its id and value attributes, goes into the list opened by the
     * latest thresholds element; with no open list it is dropped. The list reaches the
     * ThresholdItem when thresholds closes.
     */
    private static void handleThresholds(XmlPullParser parser) {
        if (XML_THRESHOLDS_ELEMENT.equals(parser.getName())) {
            sThresholdList = new ArrayList<>(INIT_LIST_SIZE);
        }
        if (XML_THRESHOLD_ELEMENT.equals(parser.getName())) {
            Threshold threshold = new Threshold();
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_ID_ATTR.equals(attributeName)) {
                    threshold.setId(attributeValue);
                }
                if (XML_VALUE_ATTR.equals(attributeName)) {
                    threshold.setValue(attributeValue);
                }
            }
            if (sThresholdList != null) {
                sThresholdList.add(threshold);
            }
        }
    }

    /**
     * ThresholdMappingTable opens the item list, and each ThresholdItem starts a new current item
     * typed from its attribute; the item is appended when it closes.
     */
    private static void handleThresholdItems(XmlPullParser parser) {
        if (XML_THRESHOLD_MAPPING_TABLE_ELEMENT.equals(parser.getName())) {
            sThresholdItemList = new ArrayList<>(INIT_LIST_SIZE);
        }
        if (XML_THRESHOLD_ITEM_ELEMENT.equals(parser.getName())) {
            sThresholdItem = new ThresholdItem();
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_TYPE_ATTR.equals(attributeName) && null != sThresholdItem) {
                    sThresholdItem.setType(attributeValue);
                }
            }
        }
    }

    /**
     * Each param, built from its key, type and id attributes, is stored under its id, so a
     * repeated id keeps only the last param and a param without id sits under a null key; a param
     * before any params element is dropped.
     */
    private static void handleParams(XmlPullParser parser) {
        if (XML_PARAMS_ELEMENT.equals(parser.getName())) {
            sParamMap = new HashMap<>(INIT_LIST_SIZE);
        }
        if (XML_PARAM_ELEMENT.equals(parser.getName())) {
            Param param = new Param();
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_KEY_ATTR.equals(attributeName)) {
                    param.setKey(attributeValue);
                }
                if (XML_TYPE_ATTR.equals(attributeName)) {
                    param.setType(attributeValue);
                }
                if (XML_ID_ATTR.equals(attributeName)) {
                    param.setId(attributeValue);
                }
            }
            if (sParamMap != null) {
                sParamMap.put(param.getId(), param);
            }
        }
    }

    /**
     * On the thresholdsOrHiViewData start tag, replaces the object being built with a new
     * PerformanceCommon whose name, type and platform come from its attributes.
     */
    private static void handleThresholdHiViewData(XmlPullParser parser) {
        if (XML_THRESHOLD_OR_HIVIEW_DATA_ELEMENT.equals(parser.getName())) {
            sThrendsPerformanceCommon = new PerformanceCommon();
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_NAME_ATTR.equals(attributeName)) {
                    sThrendsPerformanceCommon.setName(attributeValue);
                }
                if (XML_TYPE_ATTR.equals(attributeName)) {
                    sThrendsPerformanceCommon.setType(attributeValue);
                }
                if (XML_PLATFORM_ATTR.equals(attributeName)) {
                    sThrendsPerformanceCommon.setPlatform(attributeValue);
                }
            }
        }
    }

    /**
     * Attaches finished pieces to their parents as their elements close. The latest param map
     * becomes the system map when SystemParamTable closes and the threshold map when
     * ThresholdParamTable closes; a table without its own params element receives whatever map the
     * previous params built.
     */
    private static void handleThrendsCommonPartEndTag(XmlPullParser parser) {
        if (sThrendsPerformanceCommon != null) {
            if (XML_SYSTEM_PARAM_TABLE_ELEMENT.equals(parser.getName())) {
                sThrendsPerformanceCommon.setSystemParamMap(sParamMap);
            }
            if (XML_THRESHOLD_PARAM_TABLE_ELEMENT.equals(parser.getName())) {
                sThrendsPerformanceCommon.setThresholdMap(sParamMap);
            }
        }
        if (XML_SET_ELEMENT.equals(parser.getName()) && sSetList != null && sLogic != null) {
            // Only at this point do the values gathered for an in rule become its set list.
            sLogic.setSetList(sSetList);
        }
        if (XML_EQ_ELEMENT.equals(parser.getName()) && sLogic != null && sLogicList != null) {
            // Clearing sLogic makes id and value elements ignored until the next eq or in opens.
            sLogicList.add(sLogic);
            sLogic = null;
        }
        if (XML_IN_ELEMENT.equals(parser.getName()) && sLogic != null && sLogicList != null) {
            sLogicList.add(sLogic);
            sLogic = null;
        }
        if (XML_CONDITION_ELEMENT.equals(parser.getName()) && sThresholdItem != null) {
            // The condition's rules go to the ThresholdItem still open, so condition is read
            // inside ThresholdItem.
            sThresholdItem.setConditionList(sLogicList);
        }
        handleCommonEndTagOtherPart(parser);
    }

    /**
     * Second half of the end-tag handling for thresholdsOrHiViewData, called last from
     * handleThrendsCommonPartEndTag.
     */
    private static void handleCommonEndTagOtherPart(XmlPullParser parser) {
        if (XML_THRESHOLDS_ELEMENT.equals(parser.getName()) && sThresholdItem != null) {
            sThresholdItem.setThresholdList(sThresholdList);
        }
        if (XML_THRESHOLD_ITEM_ELEMENT.equals(parser.getName()) && sThresholdItemList != null) {
            sThresholdItemList.add(sThresholdItem);
            // With the current item cleared, or, condition and thresholds elements after this
            // point have no item to attach to until the next ThresholdItem opens.
            sThresholdItem = null;
        }
        if (XML_THRESHOLD_MAPPING_TABLE_ELEMENT.equals(parser.getName())
            && sThrendsPerformanceCommon != null) {
            sThrendsPerformanceCommon.setThresholdItemList(sThresholdItemList);
        }
        if (XML_ALARM_ID_ELEMENT.equals(parser.getName()) && sHiviewDataItem != null) {
            // The alarm takes the map of the latest params element, so an alarmId without params
            // of its own gets the map left from the one before. The list it joins is created by
            // retrieveHiViewData, so alarmId is read inside that element.
            sHiviewDataItem.setParamMap(sParamMap);
            sHiviewDataList.add(sHiviewDataItem);
            sHiviewDataItem = null;
        }
        if (XML_RETRIEVE_HIVIEW_DATA_ELEMENT.equals(parser.getName())
            && sThrendsPerformanceCommon != null) {
            sThrendsPerformanceCommon.setHiviewDataList(sHiviewDataList);
        }
        if (XML_THRESHOLD_OR_HIVIEW_DATA_ELEMENT.equals(parser.getName())) {
            // Stops getThrendsCommonPart's loop while the parser still sits on this end tag.
            sIsEndParseThrendsCommonPart = true;
        }
    }

    /**
     * 解析阈值或HiView数据公共部分
     *
     * @param input xml解析器
     * @return 公共部分对象
     * @throws IOException io异常
     * @throws XmlPullParserException parser异常
     */
    public static Optional<PerformanceCommon> getThrendsCommonPart(XmlPullParser input)
        throws IOException, XmlPullParserException {
        if (input == null) {
            Log.w(TAG, "getThrendsCommonPart input is null");
            return Optional.empty();
        }
        // Clears every piece left from an earlier thresholdsOrHiViewData block so none of it leaks
        // into this one.
        sThrendsPerformanceCommon = null;
        sParamMap = null;
        sThresholdItemList = null;
        sThresholdItem = null;
        sLogicList = null;
        sLogic = null;
        sSetList = null;
        sThresholdList = null;
        sHiviewDataList = null;
        sHiviewDataItem = null;
        sIsEndParseThrendsCommonPart = false;
        // Starts from the parser's current event without calling next first, so the start tag the
        // caller stopped on is handled here and creates the PerformanceCommon.
        int eventType = input.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && !sIsEndParseThrendsCommonPart) {
            if (eventType == XmlPullParser.START_TAG) {
                handleThrendsCommonPartStartTag(input);
            }
            if (eventType == XmlPullParser.END_TAG) {
                handleThrendsCommonPartEndTag(input);
            }
            // No next() after the closing tag, leaving the parser there for the outer loop to
            // advance.
            if (!sIsEndParseThrendsCommonPart) {
                eventType = input.next();
            }
        }
        // Empty when no thresholdsOrHiViewData start tag was met before the loop ended.
        return Optional.ofNullable(sThrendsPerformanceCommon);
    }

    /**
     * Dispatches one start tag inside a defDBTable element: defDBTable creates the object from its
     * name, type and platform attributes, and the other elements open lists or current objects
     * that the end-tag handler later attaches.
     */
    private static void handleDefDdTableCommonPartStartTag(XmlPullParser parser)
        throws IOException, XmlPullParserException {
        if (XML_DEF_DB_TABLE_ELEMENT.equals(parser.getName())) {
            sDefDbTableCommon = new DefDbTableCommon();
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_NAME_ATTR.equals(attributeName)) {
                    sDefDbTableCommon.setName(attributeValue);
                }
                if (XML_TYPE_ATTR.equals(attributeName)) {
                    sDefDbTableCommon.setType(attributeValue);
                }
                if (XML_PLATFORM_ATTR.equals(attributeName)) {
                    sDefDbTableCommon.setPlatform(attributeValue);
                }
            }
        }
        if (XML_DB_PATHS_ELEMENT.equals(parser.getName())) {
            sDbPathList = new ArrayList<>(INIT_LIST_SIZE);
        }

        handleDbPath(parser);
        if (XML_DECOMPRESSION_ELEMENT.equals(parser.getName())) {
            sDbFileTypeList = new ArrayList<>(INIT_LIST_SIZE);
        }
        // type text elements are kept only after a decompressionType element has opened the
        // file-type list.
        if (XML_TYPE_ELEMENT.equals(parser.getName()) && sDbFileTypeList != null) {
            // nextText moves the parser to the end tag of type, so that end tag never reaches the
            // end-tag handler.
            String fileType = parser.nextText();
            sDbFileTypeList.add(fileType);
        }

        handleDbName(parser);
        if (XML_CREATE_TABLES_ELEMENT.equals(parser.getName())) {
            sCreateTableList = new ArrayList<>(INIT_LIST_SIZE);
        }
        handleCreateNewTable(parser);
        if (XML_SQL_ELEMENT.equals(parser.getName()) && sCreateTable != null) {
            // The sql text is stored on the most recently opened createNewTable; sql before any
            // createNewTable is ignored.
            sCreateTable.setSql(parser.nextText());
        }
    }

    /**
     * Copies the name attribute of dbName onto the DefDbTableCommon being built; a dbName before
     * defDBTable has no object to set.
     */
    private static void handleDbName(XmlPullParser parser) {
        if (XML_DBNAME_ELEMENT.equals(parser.getName())) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_NAME_ATTR.equals(attributeName) && null != sDefDbTableCommon) {
                    sDefDbTableCommon.setDbName(attributeValue);
                }
            }
        }
    }

    /**
     * Starts a new CreateTable named by its tableName attribute; its sql comes from a later sql
     * element and it joins the list when createNewTable closes.
     */
    private static void handleCreateNewTable(XmlPullParser parser) {
        if (XML_CREATE_NEW_TABLE_ELEMENT.equals(parser.getName())) {
            sCreateTable = new CreateTable();
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_TABLE_NAME_ATTR.equals(attributeName)) {
                    sCreateTable.setTableName(attributeValue);
                }
            }
        }
    }

    /**
     * Starts a new DbPath from its value, type and decompression attributes; it joins sDbPathList
     * when dbPath closes.
     */
    private static void handleDbPath(XmlPullParser parser) {
        if (XML_DB_PATH_ELEMENT.equals(parser.getName())) {
            sDbPath = new DbPath();
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                if (XML_VALUE_ATTR.equals(attributeName)) {
                    sDbPath.setPathValue(attributeValue);
                }
                if (XML_TYPE_ATTR.equals(attributeName)) {
                    sDbPath.setType(attributeValue);
                }
                if (XML_DECOMPRESSION_ATTR.equals(attributeName)) {
                    // Exact, case-sensitive match: decompression="true" gives true, while "True",
                    // "1" or any other value gives false.
                    sDbPath.setDecompress(TRUE_STR.equals(attributeValue));
                }
            }
        }
    }

    /**
     * Attaches finished pieces of a defDBTable to their parents as their elements close, and stops
     * the sub-parse at the closing defDBTable.
     */
    private static void handleDefDbTableCommonPartEndTag(XmlPullParser parser) {
        if (XML_DECOMPRESSION_ELEMENT.equals(parser.getName())
            && sDbPath != null && sDbFileTypeList != null) {
            // The file types go to the dbPath that is still open, so decompressionType is read
            // inside dbPath.
            sDbPath.setDecompressTypeList(sDbFileTypeList);
        }
        if (XML_DB_PATH_ELEMENT.equals(parser.getName())
            && sDbPath != null && sDbPathList != null) {
            sDbPathList.add(sDbPath);
            // Clearing the current path keeps a later decompressionType from attaching to a closed
            // dbPath.
            sDbPath = null;
        }
        if (XML_DB_PATHS_ELEMENT.equals(parser.getName())
            && sDbPathList != null && sDefDbTableCommon != null) {
            sDefDbTableCommon.setDbPathList(sDbPathList);
        }
        if (XML_CREATE_NEW_TABLE_ELEMENT.equals(parser.getName())
            && sCreateTable != null && sCreateTableList != null) {
            sCreateTableList.add(sCreateTable);
        }
        if (XML_CREATE_TABLES_ELEMENT.equals(parser.getName())
            && sCreateTableList != null && sDefDbTableCommon != null) {
            sDefDbTableCommon.setCreateTableList(sCreateTableList);
        }
        if (XML_DEF_DB_TABLE_ELEMENT.equals(parser.getName())) {
            // Stops getDefDbTableCommonPart's loop while the parser still sits on this end tag.
            sIsEndParseDefDBTableCommonPart = true;
        }
    }

    /**
     * 解析公共部分
     *
     * @param parser parser对象
     * @return 公共部分对象
     * @throws IOException io异常
     * @throws XmlPullParserException parser异常
     */
    public static Optional<DefDbTableCommon> getDefDbTableCommonPart(
        XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser == null) {
            Log.w(TAG, "getDefDbTableCommonPart input is null");
            return Optional.empty();
        }
        // Clears every piece left from an earlier defDBTable block before reading this one.
        sDefDbTableCommon = null;
        sDbPathList = null;
        sCreateTableList = null;
        sDbFileTypeList = null;
        sDbPath = null;
        sCreateTable = null;
        sIsEndParseDefDBTableCommonPart = false;
        // Begins on the current event, so the defDBTable start tag the caller stopped on creates
        // the object.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && !sIsEndParseDefDBTableCommonPart) {
            if (eventType == XmlPullParser.START_TAG) {
                handleDefDdTableCommonPartStartTag(parser);
            }
            if (eventType == XmlPullParser.END_TAG) {
                handleDefDbTableCommonPartEndTag(parser);
            }
            // No next() after the closing tag, leaving the parser there for the outer loop to
            // advance.
            if (!sIsEndParseDefDBTableCommonPart) {
                eventType = parser.next();
            }
        }
        // Empty when no defDBTable start tag was met before the loop ended.
        return Optional.ofNullable(sDefDbTableCommon);
    }
}

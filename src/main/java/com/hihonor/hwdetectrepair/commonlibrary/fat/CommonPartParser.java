/*
 * Reads a fault rule XML stream with a pull parser and collects the entries nested in one fault
 * tag element that starts after a RuleCommonPart start tag. Each thresholdsOrHiViewData element
 * becomes a PerformanceCommon and each defDBTable element becomes a DefDbTableCommon.
 * getPerformanceCommon drives the outer event loop; on either of those two start tags it hands the
 * same parser to a nested loop that runs until the matching end tag and then returns. The nested
 * loops build their objects through shared mutable fields: start-tag handlers create the current
 * list or item and fill it from attributes or text, and end-tag handlers attach the finished piece
 * to its parent. Each nested loop nulls its own fields before it starts, while the outer flags and
 * result lists are never reset.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CommonPart;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.DefDbTableCommon;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Logic;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Param;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.PerformanceCommon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the common part of a fault rule XML for a given fault tag.
 */
public class CommonPartParser {
    /**
     * Initial size for every list and map the parser creates; the lists still grow past it.
     */
    private static final int DEFAULT_CAPACITY = 10;

    private static final String CODE_FORMAT_UTF8 = "UTF-8";

    /**
     * Only this exact, case-sensitive string makes a dbPath decompression attribute true; any
     * other value gives false.
     */
    private static final String TRUE_STR = "true";

    private static final String TAG = "CommonPartParser";

    /**
     * Start tag that opens the region where the fault tag element is searched for; fault tag
     * elements before it are ignored.
     */
    private static final String XML_RULE_COMMON_TAG = "RuleCommonPart";

    private static final String XML_THRESHOLD_OR_HIVIEW_DATA_ELEMENT = "thresholdsOrHiViewData";

    private static final String XML_NAME_ATTR = "name";

    /**
     * Element name and attribute name share the same text; the element form is read as text only
     * once a decompressionType list exists, the attribute form on several elements.
     */
    private static final String XML_TYPE_ELEMENT = "type";

    private static final String XML_TYPE_ATTR = "type";

    private static final String XML_PLATFORM_ATTR = "platform";

    private static final String XML_PARAMS_ELEMENT = "params";

    private static final String XML_PARAM_ELEMENT = "param";

    private static final String XML_KEY_ATTR = "key";

    private static final String XML_ID_ELEMENT = "id";

    private static final String XML_ID_ATTR = "id";

    private static final String XML_VALUE_ELEMENT = "value";

    private static final String XML_VALUE_ATTR = "value";

    private static final String XML_CONDITION_ELEMENT = "condition";

    private static final String XML_OR_ELEMENT = "or";

    private static final String XML_EQ_ELEMENT = "eq";

    private static final String XML_IN_ELEMENT = "in";

    private static final String XML_THRESHOLDS_ELEMENT = "thresholds";

    private static final String XML_THRESHOLD_ELEMENT = "threshold";

    private static final String XML_SQL_ELEMENT = "sql";

    private static final String XML_SYSTEM_PARAM_TABLE_ELEMENT = "SystemParamTable";

    private static final String XML_THRESHOLD_PARAM_TABLE_ELEMENT = "ThresholdParamTable";

    private static final String XML_THRESHOLD_MAPPING_TABLE_ELEMENT = "ThresholdMappingTable";

    private static final String XML_THRESHOLD_ITEM_ELEMENT = "ThresholdItem";

    private static final String XML_SET_ELEMENT = "set";

    private static final String XML_RETRIEVE_HIVIEW_DATA_ELEMENT = "retrieveHiViewData";

    private static final String XML_DB_PATHS_ELEMENT = "dbPaths";

    private static final String XML_DB_PATH_ELEMENT = "dbPath";

    private static final String XML_DECOMPRESSION_ATTR = "decompression";

    private static final String XML_DECOMPRESSION_ELEMENT = "decompressionType";

    private static final String XML_DEF_DB_TABLE_ELEMENT = "defDBTable";

    private static final String XML_CREATE_TABLES_ELEMENT = "createTables";

    private static final String XML_CREATE_NEW_TABLE_ELEMENT = "createNewTable";

    private static final String XML_DBNAME_ELEMENT = "dbName";

    private static final String XML_TABLE_NAME_ATTR = "tableName";

    private static final String XML_ALARM_ID_ELEMENT = "alarmId";

    /**
     * Bounds copied as strings into the HiviewDataItem of an alarmId element; they are not parsed
     * as numbers here.
     */
    private static final String XML_EVENT_ID_MIN_ATTR = "Eventid_Min";

    private static final String XML_EVENT_ID_MAX_ATTR = "Eventid_Max";

    /**
     * One parser shared by every loop and handler; each handler reads the name and attributes of
     * whatever event the parser currently sits on.
     */
    private XmlPullParser mXmlParser;

    /**
     * Stays true until a start tag named like the fault tag is seen after RuleCommonPart, and is
     * never set back.
     */
    private boolean mIsSkipToTag = true;

    /**
     * Turns false at the first RuleCommonPart start tag and stays false for the rest of the pass.
     */
    private boolean mIsSkipToRules = true;

    /**
     * Set by the thresholdsOrHiViewData end tag to stop the nested loop without advancing past
     * that tag.
     */
    private boolean mIsEndParseThrendsCommonPart = false;

    /**
     * Set by the defDBTable end tag to stop its nested loop without advancing past that tag.
     */
    private boolean mIsEndParseDefDbTableCommonPart = false;

    /**
     * Entries collected across the whole pass; passed on to the result only when non-empty.
     */
    private List<PerformanceCommon> mPerformanceCommonList = new ArrayList<>(DEFAULT_CAPACITY);

    private List<DefDbTableCommon> mDefDbTableCommonList = new ArrayList<>(DEFAULT_CAPACITY);

    private String mFaultTag;

    /**
     * Entry built by the current thresholdsOrHiViewData loop; created at its start tag and
     * returned when the loop stops.
     */
    private PerformanceCommon mThrendsPerformanceCommon;

    /**
     * Map from the most recent params element, keyed by param id. The SystemParamTable,
     * ThresholdParamTable and alarmId end tags each take whatever map is current at that moment.
     */
    private Map<String, Param> mParamMap;

    private List<PerformanceCommon.ThresholdItem> mThresholdItemList;

    /**
     * ThresholdItem being filled; or, condition and thresholds attach to it until its end tag
     * clears it.
     */
    private PerformanceCommon.ThresholdItem mThresholdItem;

    /**
     * Logic opened by an eq or in start tag; id and value children fill it until its end tag moves
     * it into mLogicList.
     */
    private Logic mLogic;

    private List<Logic> mLogicList;

    private List<String> mSetList;

    private List<PerformanceCommon.Threshold> mThresholdList;

    private List<PerformanceCommon.HiviewDataItem> mHiviewDataList;

    private PerformanceCommon.HiviewDataItem mHiviewDataItem;

    private DefDbTableCommon mDefDbTableCommon;

    /**
     * Fields for the current defDBTable entry; all are nulled when its nested loop starts.
     */
    private List<DefDbTableCommon.DbPath> mDbPathList = null;

    private List<DefDbTableCommon.CreateTable> mCreateTableList = null;

    private List<String> mDbFileTypeList = null;

    private DefDbTableCommon.DbPath mDbPath = null;

    private DefDbTableCommon.CreateTable mCreateTable = null;

    /**
     * CommonPartParser
     *
     * @param faultTag faultTag
     * @param input input
     */
    public CommonPartParser(String faultTag, InputStream input) {
        this.mFaultTag = faultTag;
        this.mXmlParser = Xml.newPullParser();
        try {
            // A failed setInput is only logged; the object is still built and later calls run on a
            // parser whose input was not set.
            this.mXmlParser.setInput(input, CODE_FORMAT_UTF8);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "XML file parse error.");
        }
    }

    /**
     * Export from the Common module
     *
     * @return CombineCommonPart
     */
    public CommonPart.CombineCommonPart getPerformanceCommon() {
        // An empty result object is returned, not null, when nothing is read.
        CommonPart.CombineCommonPart combineCommonPart = new CommonPart.CombineCommonPart();
        if (this.mXmlParser == null) {
            return combineCommonPart;
        }

        try {
            // Starts from the parser's current event, so a second call continues from where the
            // first stopped, with the flags and lists kept.
            int event = mXmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // The start handler may run a nested loop that leaves the parser on the end tag of
                // thresholdsOrHiViewData or defDBTable; the local event is still START_TAG, so
                // next() below steps past that end tag without testing it here.
                if (event == XmlPullParser.START_TAG) {
                    this.handlePerformanceCommonStartTag();
                }
                // Stops at the end tag of the fault tag element once both gates are open, so
                // elements after it are not read.
                if (event == XmlPullParser.END_TAG && this.isReachEnd()) {
                    break;
                }
                event = mXmlParser.next();
            }

        } catch (XmlPullParserException e) {
            // On a parse or IO error the loop ends early, but entries finished before the error
            // are still returned below.
            Log.e(TAG, "XML file parse error.");
        } catch (IOException e) {
            Log.e(TAG, "file IO error.");
        }
        // Empty lists are not passed on, leaving those fields of the result untouched.
        if (mPerformanceCommonList.size() > 0) {
            combineCommonPart.setThresholdHiviewList(mPerformanceCommonList);
        }
        if (mDefDbTableCommonList.size() > 0) {
            combineCommonPart.setDefDbTableCommonList(mDefDbTableCommonList);
        }
        return combineCommonPart;
    }

    /**
     * Start label of the Common module
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void handlePerformanceCommonStartTag() throws IOException, XmlPullParserException {
        // Order matters: RuleCommonPart must start first for a fault tag element to count, and
        // mFaultTag must be non-null or equals throws NullPointerException.
        if (XML_RULE_COMMON_TAG.equals(mXmlParser.getName())) {
            this.mIsSkipToRules = false;
        }
        if (mFaultTag.equals(mXmlParser.getName()) && !mIsSkipToRules) {
            this.mIsSkipToTag = false;
        }
        // Only elements inside the selected fault tag trigger nested parses. Example: for faultTag
        // X, RuleCommonPart then X then thresholdsOrHiViewData yields one entry, while a
        // thresholdsOrHiViewData before the X start tag is skipped.
        if (!mIsSkipToTag && !mIsSkipToRules) {
            if (XML_THRESHOLD_OR_HIVIEW_DATA_ELEMENT.equals(mXmlParser.getName()) && mPerformanceCommonList != null) {
                // The nested loop starts on this same start tag, so handleThresholdHiViewData
                // creates the entry at its first step.
                Optional<PerformanceCommon> commonOptional = getThrendsCommonpart();
                PerformanceCommon method = commonOptional.orElse(null);
                mPerformanceCommonList.add(method);
            }
            if (XML_DEF_DB_TABLE_ELEMENT.equals(mXmlParser.getName()) && mDefDbTableCommonList != null) {
                // Same pattern for defDBTable: the nested loop reads from this start tag to its
                // end tag and returns the built entry.
                Optional<DefDbTableCommon> defDbTableCommonOptional = getDefDbTableCommonPart();
                DefDbTableCommon commonPart = defDbTableCommonOptional.orElse(null);
                mDefDbTableCommonList.add(commonPart);
            }
        }
    }

    /**
     * The common module labels that are read
     *
     * @return boolean
     */
    private boolean isReachEnd() {
        // Called only for END_TAG events; true when the closing tag carries the fault tag name and
        // both gates are open.
        return !mIsSkipToTag && !mIsSkipToRules && mFaultTag.equals(mXmlParser.getName()) && !mIsSkipToRules;
    }

    /**
     * The label that handles the start of a module
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void handleThrendsCommonPartStartTag() throws IOException, XmlPullParserException {
        // Every handler runs on every start tag and acts only when the current name matches its
        // element. After a nextText call getName returns the consumed element's name at its
        // END_TAG, which none of the later checks match.
        this.handleThresholdHiViewData();
        this.handleParams();
        this.handleThresholdItems();

        // A fresh list per condition element; each eq and in that closes inside it is appended by
        // the end handler.
        if (XML_CONDITION_ELEMENT.equals(mXmlParser.getName())) {
            mLogicList = new ArrayList<>(DEFAULT_CAPACITY);
        }
        this.handleOrElement();
        // eq and in each open one Logic that stays current until its end tag; id and value
        // children fill it.
        if (XML_EQ_ELEMENT.equals(mXmlParser.getName())) {
            mLogic = new Logic();
            mLogic.setLogic(XML_EQ_ELEMENT);
        }
        if (XML_IN_ELEMENT.equals(mXmlParser.getName())) {
            mLogic = new Logic();
            mLogic.setLogic(XML_IN_ELEMENT);
            mSetList = new ArrayList<>(DEFAULT_CAPACITY);
        }
        // nextText reads text-only content and leaves the parser on the id END_TAG; child elements
        // inside id make it throw, which ends the whole outer parse.
        if (mLogic != null && XML_ID_ELEMENT.equals(mXmlParser.getName())) {
            mLogic.setParamId(mXmlParser.nextText());
        }
        // For eq the value text replaces any earlier one; for in each value is appended to the set
        // list. Example: in with id p and set of values 1 and 2 gives paramId p and set list [1,
        // 2].
        if (mLogic != null && XML_VALUE_ELEMENT.equals(mXmlParser.getName())) {
            if (XML_EQ_ELEMENT.equals(mLogic.getLogic())) {
                mLogic.setValue(mXmlParser.nextText());
            }
            if (XML_IN_ELEMENT.equals(mLogic.getLogic()) && mSetList != null) {
                mSetList.add(mXmlParser.nextText());
            }
        }
        this.handleThresholds();

        // A fresh hiview list per retrieveHiViewData element; alarmId items are appended to it at
        // their end tags.
        if (XML_RETRIEVE_HIVIEW_DATA_ELEMENT.equals(mXmlParser.getName())) {
            mHiviewDataList = new ArrayList<>(DEFAULT_CAPACITY);
        }
        this.handleAlarmId();
    }

    /**
     * The label that handles hiViewData
     */
    private void handleAlarmId() {
        // Creates the item at the alarmId start tag; attributes not listed below are ignored, and
        // missing ones leave their setters uncalled. The param map is attached only at the end
        // tag.
        if (XML_ALARM_ID_ELEMENT.equals(mXmlParser.getName())) {
            mHiviewDataItem = new PerformanceCommon.HiviewDataItem();
            int paramCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < paramCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                if (XML_EVENT_ID_MIN_ATTR.equals(attr)) {
                    mHiviewDataItem.setAlarmIdMin(attrVal);
                }
                if (XML_EVENT_ID_MAX_ATTR.equals(attr)) {
                    mHiviewDataItem.setAlarmIdMax(attrVal);
                }
                if (XML_TYPE_ATTR.equals(attr)) {
                    mHiviewDataItem.setType(attrVal);
                }
            }
        }
    }

    /**
     * The label that processes the or
     */
    private void handleOrElement() {
        // The or type is stored on the current ThresholdItem, so an or outside an open
        // ThresholdItem has no effect.
        if (XML_OR_ELEMENT.equals(mXmlParser.getName())) {
            int attributeCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < attributeCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                if (XML_TYPE_ATTR.equals(attr) && mThresholdItem != null) {
                    mThresholdItem.setConditionType(attrVal);
                }
            }
        }
    }

    /**
     * The label that handles thresholds
     */
    private void handleThresholds() {
        // Each thresholds element starts a fresh list; the open ThresholdItem receives it at the
        // thresholds end tag.
        if (XML_THRESHOLDS_ELEMENT.equals(mXmlParser.getName())) {
            mThresholdList = new ArrayList<>(DEFAULT_CAPACITY);
        }

        if (XML_THRESHOLD_ELEMENT.equals(mXmlParser.getName())) {
            PerformanceCommon.Threshold threshold = new PerformanceCommon.Threshold();
            int paramCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < paramCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                if (XML_ID_ATTR.equals(attr)) {
                    threshold.setId(attrVal);
                }
                if (XML_VALUE_ATTR.equals(attr)) {
                    threshold.setValue(attrVal);
                }
            }
            // A threshold seen before any thresholds element in this entry is dropped, since the
            // list starts as null.
            if (mThresholdList != null) {
                mThresholdList.add(threshold);
            }
        }
    }

    /**
     * The label that processes ThresholdItem
     */
    private void handleThresholdItems() {
        // A fresh item list per ThresholdMappingTable; each ThresholdItem is appended at its end
        // tag.
        if (XML_THRESHOLD_MAPPING_TABLE_ELEMENT.equals(mXmlParser.getName())) {
            mThresholdItemList = new ArrayList<>(DEFAULT_CAPACITY);
        }
        if (XML_THRESHOLD_ITEM_ELEMENT.equals(mXmlParser.getName())) {
            mThresholdItem = new PerformanceCommon.ThresholdItem();
            int paramCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < paramCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                if (XML_TYPE_ATTR.equals(attr) && mThresholdItem != null) {
                    mThresholdItem.setType(attrVal);
                }
            }
        }
    }

    /**
     * The label that processes params
     */
    private void handleParams() {
        if (XML_PARAMS_ELEMENT.equals(mXmlParser.getName())) {
            // Each params element starts a new map, so a table that already took the earlier map
            // keeps its own contents.
            mParamMap = new HashMap<>(DEFAULT_CAPACITY);
        }
        if (XML_PARAM_ELEMENT.equals(mXmlParser.getName())) {
            Param param = new Param();
            int paramCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < paramCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                if (XML_KEY_ATTR.equals(attr)) {
                    param.setKey(attrVal);
                }
                if (XML_TYPE_ATTR.equals(attr)) {
                    param.setType(attrVal);
                }
                if (XML_ID_ATTR.equals(attr)) {
                    param.setId(attrVal);
                }
            }
            // Keyed by the id attribute: a later param with the same id replaces the earlier one,
            // and params without id share the null key.
            if (mParamMap != null) {
                mParamMap.put(param.getId(), param);
            }
        }
    }

    /**
     * Handle tags related to modules
     */
    private void handleThresholdHiViewData() {
        // Runs at the first event of the nested loop, giving every entry a fresh PerformanceCommon
        // with name, type and platform copied from attributes.
        if (XML_THRESHOLD_OR_HIVIEW_DATA_ELEMENT.equals(mXmlParser.getName())) {
            mThrendsPerformanceCommon = new PerformanceCommon();
            int paramCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < paramCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                if (XML_NAME_ATTR.equals(attr)) {
                    mThrendsPerformanceCommon.setName(attrVal);
                }
                if (XML_TYPE_ATTR.equals(attr)) {
                    mThrendsPerformanceCommon.setType(attrVal);
                }
                if (XML_PLATFORM_ATTR.equals(attr)) {
                    mThrendsPerformanceCommon.setPlatform(attrVal);
                }
            }
        }
    }

    /**
     * End label that handles the common module
     */
    private void handleThrendsCommonPartEndTag() {
        // Both tables take the same mParamMap field, so a table with no params element of its own
        // gets the previous table's map, or null at the start of the entry.
        if (mThrendsPerformanceCommon != null) {
            if (XML_SYSTEM_PARAM_TABLE_ELEMENT.equals(mXmlParser.getName())) {
                mThrendsPerformanceCommon.setSystemParamMap(mParamMap);
            }
            if (XML_THRESHOLD_PARAM_TABLE_ELEMENT.equals(mXmlParser.getName())) {
                mThrendsPerformanceCommon.setThresholdMap(mParamMap);
            }
        }
        // The set list is attached when set closes, to the Logic opened by the enclosing in.
        if (XML_SET_ELEMENT.equals(mXmlParser.getName()) && mSetList != null && mLogic != null) {
            mLogic.setSetList(mSetList);
        }
        // Closing eq or in moves the current Logic into the condition list and clears it, so id
        // and value elements after it are ignored until the next eq or in.
        if (XML_EQ_ELEMENT.equals(mXmlParser.getName()) && mLogic != null && mLogicList != null) {
            mLogicList.add(mLogic);
            this.mLogic = null;
        }
        if (XML_IN_ELEMENT.equals(mXmlParser.getName()) && mLogic != null && mLogicList != null) {
            mLogicList.add(mLogic);
            this.mLogic = null;
        }
        // The condition list goes to the open ThresholdItem; without one the list is not attached.
        if (XML_CONDITION_ELEMENT.equals(mXmlParser.getName()) && mThresholdItem != null) {
            mThresholdItem.setConditionList(mLogicList);
        }
        handleCommonEndTagOtherPart();
    }

    /**
     * End label that processes the other part of the common module
     */
    private void handleCommonEndTagOtherPart() {
        // Clearing mThresholdItem at its end tag below means a thresholds element closing after
        // that is no longer attached anywhere.
        if (XML_THRESHOLDS_ELEMENT.equals(mXmlParser.getName()) && mThresholdItem != null) {
            mThresholdItem.setThresholdList(mThresholdList);
        }
        // The finished item is added and cleared so the next ThresholdItem starts from a new
        // object.
        if (XML_THRESHOLD_ITEM_ELEMENT.equals(mXmlParser.getName()) && mThresholdItemList != null) {
            mThresholdItemList.add(mThresholdItem);
            mThresholdItem = null;
        }
        if (XML_THRESHOLD_MAPPING_TABLE_ELEMENT.equals(mXmlParser.getName())
            && mThrendsPerformanceCommon != null) {
            mThrendsPerformanceCommon.setThresholdItemList(mThresholdItemList);
        }
        // The alarm item takes the map from the last params element read so far in this entry,
        // then is added to the hiview list and cleared.
        if (XML_ALARM_ID_ELEMENT.equals(mXmlParser.getName()) && mHiviewDataItem != null) {
            mHiviewDataItem.setParamMap(mParamMap);
            mHiviewDataList.add(mHiviewDataItem);
            mHiviewDataItem = null;
        }
        if (XML_RETRIEVE_HIVIEW_DATA_ELEMENT.equals(mXmlParser.getName())
            && mThrendsPerformanceCommon != null) {
            mThrendsPerformanceCommon.setHiviewDataList(mHiviewDataList);
        }
        // Sets the stop flag; the nested loop then returns without calling next, leaving the
        // parser on this end tag for the outer loop.
        if (XML_THRESHOLD_OR_HIVIEW_DATA_ELEMENT.equals(mXmlParser.getName())) {
            this.mIsEndParseThrendsCommonPart = true;
        }
    }

    /**
     * Resolve an entity of the common module
     *
     * @return the parsed PerformanceCommon, or empty
     * @throws IOException
     * @throws XmlPullParserException
     */
    private Optional<PerformanceCommon> getThrendsCommonpart() throws IOException, XmlPullParserException {
        if (this.mXmlParser == null) {
            Log.w(TAG, "getThrendsCommonpart input is null");
            return Optional.empty();
        }
        // All per-entry state is cleared first, so nothing from the previous
        // thresholdsOrHiViewData entry is attached to this one.
        this.mThrendsPerformanceCommon = null;
        this.mParamMap = null;
        this.mThresholdItemList = null;
        this.mThresholdItem = null;
        this.mLogicList = null;
        this.mLogic = null;
        this.mSetList = null;
        this.mThresholdList = null;
        this.mHiviewDataList = null;
        this.mHiviewDataItem = null;
        this.mIsEndParseThrendsCommonPart = false;

        // Begins with the current event, the thresholdsOrHiViewData start tag itself, rather than
        // advancing first.
        int event = mXmlParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT && !mIsEndParseThrendsCommonPart) {
            if (event == XmlPullParser.START_TAG) {
                this.handleThrendsCommonPartStartTag();
            }
            if (event == XmlPullParser.END_TAG) {
                handleThrendsCommonPartEndTag();
            }
            // Not advancing once the stop flag is set keeps the end tag as the parser's current
            // event.
            if (!mIsEndParseThrendsCommonPart) {
                event = mXmlParser.next();
            }
        }
        // If the document ends before the closing tag, the loop stops at END_DOCUMENT and the
        // partly built entry is still returned.
        return Optional.ofNullable(mThrendsPerformanceCommon);
    }

    /**
     * The label that handles the start of the defDBtable
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void handleDefDdTableCommonPartStartTag() throws IOException, XmlPullParserException {
        // Creates the entry at the defDBTable start tag, copying name, type and platform from its
        // attributes.
        if (XML_DEF_DB_TABLE_ELEMENT.equals(mXmlParser.getName())) {
            mDefDbTableCommon = new DefDbTableCommon();
            int paramCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < paramCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                if (XML_NAME_ATTR.equals(attr)) {
                    mDefDbTableCommon.setName(attrVal);
                }
                if (XML_TYPE_ATTR.equals(attr)) {
                    mDefDbTableCommon.setType(attrVal);
                }
                if (XML_PLATFORM_ATTR.equals(attr)) {
                    mDefDbTableCommon.setPlatform(attrVal);
                }
            }
        }
        // A fresh path list per dbPaths element; each dbPath is appended at its end tag.
        if (XML_DB_PATHS_ELEMENT.equals(mXmlParser.getName())) {
            mDbPathList = new ArrayList<>(DEFAULT_CAPACITY);
        }
        this.handleDbPath();

        // A fresh type list per decompressionType element; the open dbPath receives it at that
        // element's end tag.
        if (XML_DECOMPRESSION_ELEMENT.equals(mXmlParser.getName())) {
            mDbFileTypeList = new ArrayList<>(DEFAULT_CAPACITY);
        }
        // type text is collected only after a decompressionType start tag has created a list;
        // nextText moves the parser to the type END_TAG.
        if (XML_TYPE_ELEMENT.equals(mXmlParser.getName()) && mDbFileTypeList != null) {
            String type = mXmlParser.nextText();
            mDbFileTypeList.add(type);
        }

        this.handleDbName();

        // A fresh table list per createTables element; each createNewTable is appended at its end
        // tag.
        if (XML_CREATE_TABLES_ELEMENT.equals(mXmlParser.getName())) {
            mCreateTableList = new ArrayList<>(DEFAULT_CAPACITY);
        }
        this.handleCreateNewTable();
        // sql text is set on the CreateTable from the most recent createNewTable start tag.
        if (XML_SQL_ELEMENT.equals(mXmlParser.getName()) && mCreateTable != null) {
            mCreateTable.setSql(mXmlParser.nextText());
        }
    }

    /**
     * The label that handles DbName
     */
    private void handleDbName() {
        if (XML_DBNAME_ELEMENT.equals(mXmlParser.getName())) {
            int attributeCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < attributeCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                // Only the name attribute is read; a second dbName element overwrites the first
                // value.
                if (XML_NAME_ATTR.equals(attr) && mDefDbTableCommon != null) {
                    mDefDbTableCommon.setDbName(attrVal);
                }
            }
        }
    }

    /**
     * The label that handles the NewTable
     */
    private void handleCreateNewTable() {
        if (XML_CREATE_NEW_TABLE_ELEMENT.equals(mXmlParser.getName())) {
            // Each createNewTable start tag makes a new CreateTable carrying only its tableName
            // attribute.
            mCreateTable = new DefDbTableCommon.CreateTable();
            int paramCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < paramCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                if (XML_TABLE_NAME_ATTR.equals(attr)) {
                    mCreateTable.setTableName(attrVal);
                }
            }
        }
    }

    /**
     * The label that handles DbPath
     */
    private void handleDbPath() {
        if (XML_DB_PATH_ELEMENT.equals(mXmlParser.getName())) {
            mDbPath = new DefDbTableCommon.DbPath();
            int paramCount = mXmlParser.getAttributeCount();
            for (int i = 0; i < paramCount; i++) {
                String attr = mXmlParser.getAttributeName(i);
                String attrVal = mXmlParser.getAttributeValue(i);
                if (XML_VALUE_ATTR.equals(attr)) {
                    mDbPath.setPathValue(attrVal);
                }
                if (XML_TYPE_ATTR.equals(attr)) {
                    mDbPath.setType(attrVal);
                }
                if (XML_DECOMPRESSION_ATTR.equals(attr)) {
                    // Example: decompression="true" gives true, while "True" or "yes" gives false,
                    // since the match is exact.
                    mDbPath.setDecompress(TRUE_STR.equals(attrVal));
                }
            }
        }
    }

    /**
     * The end tag that processes the defDBtable
     */
    private void handleDefDbTableCommonPartEndTag() {
        // The type list goes to the dbPath being built, so decompressionType must sit inside a
        // dbPath to be attached.
        if (XML_DECOMPRESSION_ELEMENT.equals(mXmlParser.getName())
            && mDbPath != null
            && mDbFileTypeList != null) {
            mDbPath.setDecompressTypeList(mDbFileTypeList);
        }
        // The finished path is added and cleared so the next dbPath starts from a new object.
        if (XML_DB_PATH_ELEMENT.equals(mXmlParser.getName()) && mDbPath != null && mDbPathList != null) {
            mDbPathList.add(mDbPath);
            mDbPath = null;
        }
        if (XML_DB_PATHS_ELEMENT.equals(mXmlParser.getName())
            && mDbPathList != null
            && mDefDbTableCommon != null) {
            mDefDbTableCommon.setDbPathList(mDbPathList);
        }
        if (XML_CREATE_NEW_TABLE_ELEMENT.equals(mXmlParser.getName())
            && mCreateTable != null
            && mCreateTableList != null) {
            mCreateTableList.add(mCreateTable);
        }
        if (XML_CREATE_TABLES_ELEMENT.equals(mXmlParser.getName())
            && mCreateTableList != null
            && mDefDbTableCommon != null) {
            mDefDbTableCommon.setCreateTableList(mCreateTableList);
        }
        // Sets the stop flag; the nested loop returns with the parser on this end tag, and the
        // outer loop steps past it.
        if (XML_DEF_DB_TABLE_ELEMENT.equals(mXmlParser.getName())) {
            this.mIsEndParseDefDbTableCommonPart = true;
        }
    }

    /**
     * Resolve an entity of a defDBTable
     *
     * @return the parsed DefDbTableCommon, or empty
     * @throws IOException
     * @throws XmlPullParserException
     */
    private Optional<DefDbTableCommon> getDefDbTableCommonPart() throws IOException, XmlPullParserException {
        if (this.mXmlParser == null) {
            Log.w(TAG, "getDefDbTableCommonPart input is null");
            return Optional.empty();
        }
        // All per-entry state is cleared first, so pieces of the previous defDBTable entry are not
        // reused.
        mDefDbTableCommon = null;
        mDbPathList = null;
        mCreateTableList = null;
        mDbFileTypeList = null;
        mDbPath = null;
        mCreateTable = null;

        mIsEndParseDefDbTableCommonPart = false;

        // Begins with the current event, the defDBTable start tag itself, so the entry is created
        // at the first step.
        int event = mXmlParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT && !mIsEndParseDefDbTableCommonPart) {
            if (event == XmlPullParser.START_TAG) {
                this.handleDefDdTableCommonPartStartTag();
            }
            if (event == XmlPullParser.END_TAG) {
                handleDefDbTableCommonPartEndTag();
            }
            if (!mIsEndParseDefDbTableCommonPart) {
                event = mXmlParser.next();
            }
        }
        // If the document ends before the closing tag, the partly built entry is still returned.
        return Optional.ofNullable(mDefDbTableCommon);
    }
}

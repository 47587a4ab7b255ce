/*
 * Loads the fault-tree definitions for one tree tag, together with their rules, suggestions,
 * repair descriptions, event descriptions and common part, and then answers lookups. A lookup maps
 * a code id to a rule name, then to an event id, then to the text ids attached to that event.
 * startParse runs two parsing tasks at the same time: one fills mTreeList, and the other fills the
 * rule bundle, the rule maps, the three item lists and the common part. After both tasks finish,
 * it wraps each tree in a Fat and a FatServiceImpl and gathers their events into mAllEventList.
 * The lookup methods read these shared fields, so they are meaningful only after startParse has
 * returned.
 */
package com.hihonor.faulttreeengine;

import android.content.Context;

import com.hihonor.faulttreeengine.engine.Fat;
import com.hihonor.faulttreeengine.engine.FatServiceImpl;
import com.hihonor.faulttreeengine.engine.FunctionBundle;
import com.hihonor.faulttreeengine.engine.RuleBundle;
import com.hihonor.faulttreeengine.model.CodeRule;
import com.hihonor.faulttreeengine.model.CommonPart;
import com.hihonor.faulttreeengine.model.Event;
import com.hihonor.faulttreeengine.model.EventDescription;
import com.hihonor.faulttreeengine.model.EventRule;
import com.hihonor.faulttreeengine.model.FatRepairDes;
import com.hihonor.faulttreeengine.model.FatSuggestion;
import com.hihonor.faulttreeengine.model.FaultTree;
import com.hihonor.faulttreeengine.model.OrRuleSingle;
import com.hihonor.faulttreeengine.model.Rule;
import com.hihonor.faulttreeengine.parser.AlarmRuleParser;
import com.hihonor.faulttreeengine.parser.CommonPartParser;
import com.hihonor.faulttreeengine.parser.EventDescriptionParser;
import com.hihonor.faulttreeengine.parser.FatException;
import com.hihonor.faulttreeengine.parser.FatRepairDesParser;
import com.hihonor.faulttreeengine.parser.FatSuggestionParser;
import com.hihonor.faulttreeengine.parser.TreeParser;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * FaultTreeParser
 *
 */
public class FaultTreeParser {
    private static final String TAG = FaultTreeParser.class.getSimpleName();
    private static final String SEPARATOR = File.separator;
    /**
     * Both file names are resolved against whichever source getInputStream or
     * getFaultTreeInputStream selects.
     */
    private static final String FAULT_TREE_FILE = "FaultTrees_plugin.xml";
    private static final String FAULT_TREE_RULES_FILE = "FaultTreeRules_plugin.xml";
    /**
     * Serves both as the pool size and as the latch count, so it must equal the number of tasks
     * submitted in startParse (two). A larger value would block await forever, and a smaller one
     * would let await return while a task is still writing fields.
     */
    private static final int THREAD_POOL_SIZE = 2;
    private static final String SINGLE_RULE_TYPE = "singleRule";
    /**
     * The three type codes select which list getIdByFaultTree searches.
     */
    private static final int SUGGESTION_TYPE = 0;
    private static final int EVENT_DESCRIPTION_TYPE = 1;
    private static final int REPAIR_DESCRIPTION_TYPE = 2;
    private static final int DEFAULT_LIST_SIZE = 10;
    private List<FaultTree> mTreeList;
    private FunctionBundle mFunctionBundle = null;
    private List<CodeRule> mCodeRuleList;
    private CommonPart.CombineCommonPart mCombinePart = null;
    private boolean mIsRuleParserDone = false;
    private List<String> mAllCodeRuleNames;
    /**
     * Keyed by rule name and filled by setRuleBundle from the rule bundle; it stays null if the
     * rules stream could not be opened.
     */
    private Map<String, Rule> mRuleMap;
    /**
     * Keyed by event id; getEventId looks up each event's rule here.
     */
    private Map<String, EventRule> mEventRuleMap;
    private Fat mFault;
    private List<FatServiceImpl> mFaultServiceSessions;
    private RuleBundle mRuleBundle;
    private FatSuggestion mFaultSuggestion;
    private FatRepairDes mFaultRepairDes;
    private EventDescription mEventDescription;
    /**
     * The three item lists are searched in insertion order, and the first item that returns a
     * non-null answer wins.
     */
    private List<EventDescription> mStaticEventDescriptionList;
    private List<FatRepairDes> mStaticFatRepairDesList;
    private List<FatSuggestion> mStaticFatSuggestionList;
    /**
     * Holds the events of every session, appended in the order of mTreeList, so getEventId prefers
     * events of earlier trees.
     */
    private List<Event> mAllEventList;
    private DetectInfo mDetectInfo;

    private Context mContext;

    /**
     * FaultTreeParser
     *
     * @param detectInfo detectInfo
     */
    public FaultTreeParser(DetectInfo detectInfo) {
        this.mAllEventList = new ArrayList<>();
        this.mFaultServiceSessions = new ArrayList<>();
        this.mDetectInfo = detectInfo;
        this.mContext = detectInfo.getContext();
    }

    /**
     * isParserDone
     *
     * @return boolean
     */
    public boolean isParserDone() {
        return mIsRuleParserDone;
    }

    /**
     * startParse
     *
     * @return FatServiceImpl list
     */
    public List<FatServiceImpl> startParse() {
        // Blocks the calling thread until both parsing tasks have counted down. Each call creates
        // its own pool.
        ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        CountDownLatch latch = new CountDownLatch(THREAD_POOL_SIZE);
        // Each task counts down in finally, so an unchecked exception in parsing still releases
        // the latch.
        executor.execute(() -> {
            try {
                parseFaultTreeXml();
            } finally {
                latch.countDown();
            }
        });
        executor.execute(() -> {
            try {
                parseFaultTreeRuleXml(mDetectInfo.getTreeTag());
            } finally {
                latch.countDown();
            }
        });
        try {
            // A successful await happens-after each countDown, so fields written by the worker
            // threads (mTreeList, mRuleBundle, mFaultSuggestion) are visible from here on.
            latch.await();
            // Reached with a null mTreeList when the tree file could not be opened or parsed; in
            // that case no sessions are built and mAllEventList gets nothing.
            if (NullUtil.isNull(mTreeList)) {
                Log.e(TAG, "No tree for tag:" + mDetectInfo.getTreeTag());
            } else {
                for (FaultTree tree : mTreeList) {
                    Log.i(TAG, "add fault tree service");
                    // All Fats share the same rule bundle and suggestion object, which may be null
                    // if the rules stream failed to open. After the loop, mFault refers to the Fat
                    // of the last tree.
                    mFault = new Fat(mDetectInfo.getTreeTag(), tree, mRuleBundle, mFaultSuggestion);
                    FatServiceImpl faultServiceSession = new FatServiceImpl(mFault);
                    mFaultServiceSessions.add(faultServiceSession);
                }
                setAllEventList(mFaultServiceSessions);
            }
        } catch (InterruptedException ie) {
            Log.e(TAG, "createAllLocation InterruptedException");
        } finally {
            // Both tasks have already run when await succeeds, so shutdown only lets the pool
            // threads end.
            executor.shutdown();
        }
        return mFaultServiceSessions;
    }

    /**
     * Null sessions are skipped. Each session's events come from its fault tree visitor and are
     * appended without removing duplicates.
     */
    private void setAllEventList(List<FatServiceImpl> faultServiceSessions) {
        for (FatServiceImpl faultServiceSession : faultServiceSessions) {
            if (faultServiceSession == null) {
                continue;
            }
            mAllEventList.addAll(faultServiceSession.getFaultTreeVisitor().getAllEventList());
        }
    }

    /**
     * parseFaultTreeRuleXml
     *
     * @param treeTag treeTag
     */
    private void parseFaultTreeRuleXml(String treeTag) {
        // Six independent streams over the same rules file give each parser its own stream
        // positioned at the beginning. All six are closed at the end of this method.
        InputStream faultRuleInputStream = getInputStream(FAULT_TREE_RULES_FILE);
        InputStream ruleFaultFunctionInputStream = getInputStream(FAULT_TREE_RULES_FILE);
        InputStream faultSuggestionInputStream = getInputStream(FAULT_TREE_RULES_FILE);
        InputStream faultDescriptionInputStream = getInputStream(FAULT_TREE_RULES_FILE);
        InputStream faultRepairDesInputStream = getInputStream(FAULT_TREE_RULES_FILE);
        InputStream commonPartInputStream = getInputStream(FAULT_TREE_RULES_FILE);
        // Must run before initialFatDescRepairSuggestionList, which adds items to these lists.
        initialDescRepairSuggestionList();
        // If the stream could not be opened, mRuleBundle, mRuleMap and mEventRuleMap stay unset,
        // and the getters that check for null return empty.
        if (ruleFaultFunctionInputStream != null) {
            mRuleBundle = new RuleBundle(faultRuleInputStream, ruleFaultFunctionInputStream,
                    treeTag);
            this.setRuleBundle(mRuleBundle);
        }
        initialFatDescRepairSuggestionList(treeTag, faultSuggestionInputStream,
                faultDescriptionInputStream, faultRepairDesInputStream);
        // Created whether or not any stream opened.
        mFunctionBundle = new FunctionBundle(mContext);
        if (commonPartInputStream != null) {
            mCombinePart = CommonPartParser.getPerformanceCommon(commonPartInputStream, treeTag);
        }
        FileUtil.closeStream(faultRuleInputStream);
        FileUtil.closeStream(ruleFaultFunctionInputStream);
        FileUtil.closeStream(faultSuggestionInputStream);
        FileUtil.closeStream(faultDescriptionInputStream);
        FileUtil.closeStream(faultRepairDesInputStream);
        FileUtil.closeStream(commonPartInputStream);
    }

    /**
     * Get FaultRule
     *
     * @return RuleBundle
     */
    public RuleBundle getRuleBundle() {
        return mRuleBundle;
    }

    /**
     * Get FaultRuleFunction
     *
     * @return FunctionBundle
     */
    public FunctionBundle getFunctionBundle() {
        return mFunctionBundle;
    }

    /**
     * 获取公共项
     *
     * @return CombineCommonPart
     */
    public CommonPart.CombineCommonPart getCombinePart() {
        return mCombinePart;
    }

    /**
     * Each list is created only once per instance, so a later parse appends to it rather than
     * replacing it.
     */
    private void initialDescRepairSuggestionList() {
        if (mStaticEventDescriptionList == null) {
            mStaticEventDescriptionList = new CopyOnWriteArrayList(new ArrayList(DEFAULT_LIST_SIZE));
        }
        if (mStaticFatRepairDesList == null) {
            mStaticFatRepairDesList = new CopyOnWriteArrayList(new ArrayList(DEFAULT_LIST_SIZE));
        }
        if (mStaticFatSuggestionList == null) {
            mStaticFatSuggestionList = new CopyOnWriteArrayList(new ArrayList(DEFAULT_LIST_SIZE));
        }
    }

    /**
     * Each item is built only when its stream opened. The object is both appended to its list and
     * kept in a single field, which the by-id getters at the end of the class read directly.
     */
    private void initialFatDescRepairSuggestionList(String treeTag,
            InputStream faultSuggestionInputStream, InputStream faultDescriptionInputStream,
            InputStream faultRepairDesInputStream) {
        if (faultSuggestionInputStream != null) {
            mFaultSuggestion = new FatSuggestion();
            mFaultSuggestion.setFaultItemsList(
                    FatSuggestionParser.getEventSolutionList(faultSuggestionInputStream, treeTag));
            mStaticFatSuggestionList.add(mFaultSuggestion);
        }
        if (faultRepairDesInputStream != null) {
            mFaultRepairDes = new FatRepairDes();
            mFaultRepairDes.setFaultItemsList(
                    FatRepairDesParser.getRepairDescList(faultRepairDesInputStream, treeTag));
            mStaticFatRepairDesList.add(mFaultRepairDes);
        }
        if (faultDescriptionInputStream != null) {
            mEventDescription = new EventDescription();
            mEventDescription.setFaultItemsList(EventDescriptionParser
                    .getEventDescriptionList(faultDescriptionInputStream, treeTag));
            mStaticEventDescriptionList.add(mEventDescription);
        }
    }

    /**
     * Merges into the existing maps rather than replacing them, so a key already present is
     * overwritten by the bundle's value.
     */
    private void setRuleBundle(RuleBundle ruleBundle) {
        if (mRuleMap == null) {
            mRuleMap = new HashMap<>();
        }
        if (mEventRuleMap == null) {
            mEventRuleMap = new HashMap<>();
        }
        mRuleMap.putAll(ruleBundle.getRuleMap());
        mEventRuleMap.putAll(ruleBundle.getEventRuleMap());
    }

    /**
     * getInputStream
     *
     * @param fileName fileName
     * @return InputStream
     */
    public InputStream getInputStream(String fileName) {
        InputStream stream = null;
        if (!NullUtil.isNull(mDetectInfo.getTreePath())) {
            String filePath = mDetectInfo.getTreePath() + SEPARATOR + fileName;
            File file = new File(filePath);
            try {
                stream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "getFaultRulesInputStream exception happened");
            }
        } else if (mDetectInfo.getPluginResource() != null) {
            try {
                stream = mDetectInfo.getPluginResource().getAssets().open(fileName);
            } catch (IOException e) {
                Log.e(TAG, "getFaultRulesInputStream exception happened");
            }
        } else if (mDetectInfo.getContext() != null) {
            try {
                stream = mDetectInfo.getContext().getAssets().open(fileName);
            } catch (IOException e) {
                Log.e(TAG, "getFaultRulesInputStream exception happened");
            }
        } else {
            Log.e(TAG, "invalid detect info for parser");
        }
        return stream;
    }

    /**
     * parseFaultTreeXml
     */
    private void parseFaultTreeXml() {
        // On a parse exception, mTreeList keeps its previous value (null on a first parse).
        // startParse then logs that no tree exists for the tag.
        InputStream inputStream = getFaultTreeInputStream(FAULT_TREE_FILE);
        if (inputStream == null) {
            Log.e(TAG, "parser file input stream is null");
            return;
        }
        if (inputStream != null) {
            try {
                mTreeList = TreeParser.getTreeList(inputStream,
                        mDetectInfo.getTreeTag(), mDetectInfo.getContext());
            } catch (FatException | ParserConfigurationException |
                     SAXException | IOException e) {
                Log.e(TAG, "FATException or ParserConfigurationException" +
                        " or SAXException or IOException");
            }
        }
        FileUtil.closeStream(inputStream);
    }

    /**
     * getFaultTreeInputStream
     *
     * @param fileName fileName
     * @return InputStream
     */
    private InputStream getFaultTreeInputStream(String fileName) {
        InputStream stream = null;
        Log.i(TAG, "treetag:" + mDetectInfo.getTreeTag());
        if (!NullUtil.isNull(mDetectInfo.getTreePath())) {
            String filePath = mDetectInfo.getTreePath() + SEPARATOR + fileName;
            Log.i(TAG, "read file from filePath:" + filePath);
            File file = new File(filePath);
            try {
                stream = new FileInputStream(file);
                Log.i(TAG, "file exits.");
            } catch (FileNotFoundException e) {
                Log.e(TAG, "getFaultRulesInputStream exception happened");
            }
        } else if (mDetectInfo.getPluginResource() != null) {
            Log.i(TAG, "read file from plugin apk, file:" + fileName);
            try {
                stream = mDetectInfo.getPluginResource().getAssets().open(fileName);
            } catch (IOException e) {
                Log.e(TAG, "getFaultRulesInputStream exception happened");
            }
        } else if (mDetectInfo.getContext() != null) {
            try {
                stream = mDetectInfo.getContext().getAssets().open(fileName);
            } catch (IOException e) {
                Log.e(TAG, "getFaultRulesInputStream exception happened");
            }
        } else {
            Log.e(TAG, "invalid detect info for parser");
        }
        return stream;
    }

    /**
     * Chains three lookups: codeId to rule name (getEventName), rule name to event id
     * (getEventId), then event id to an id list from the first list item that knows the event.
     * Returns an empty list when the name or event is missing. Returns null when the type is
     * unknown or no item matches. For example, type 2 searches mStaticFatRepairDesList through
     * getRepairDes.
     */
    private List<String> getIdByFaultTree(int type, String codeId) {
        String eventName = getEventName(codeId);
        // Also requires mRuleMap and mEventRuleMap to be built, since the two helpers dereference
        // them.
        if (eventName == null) {
            Log.e(TAG, "Suggestions rule name is null");
            return Collections.emptyList();
        }
        String eventId = getEventId(eventName).orElse(null);
        if (eventId == null) {
            Log.e(TAG, "Suggestions event Id is null");
            return Collections.emptyList();
        }
        List<String> result = null;
        if (type == SUGGESTION_TYPE) {
            for (FatSuggestion suggestionItem : mStaticFatSuggestionList) {
                result = suggestionItem.getResolutionSuggestion(eventId);
                if (result != null) {
                    return result;
                }
            }
        } else if (type == EVENT_DESCRIPTION_TYPE) {
            for (EventDescription eventDescription : mStaticEventDescriptionList) {
                result = eventDescription.getDescription(eventId);
                if (result != null) {
                    return result;
                }
            }
        } else if (type == REPAIR_DESCRIPTION_TYPE) {
            for (FatRepairDes eventRepairDes : mStaticFatRepairDesList) {
                result = eventRepairDes.getRepairDes(eventId);
                if (result != null) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Get Id of resolution字段According to the fault tree diagram
     *
     * @param codeId codeId
     * @return String
     */
    public Optional<String> getResolutionSuggestion(String codeId) {
        List<String> resolutionSuggestions = getIdByFaultTree(SUGGESTION_TYPE, codeId);
        if (NullUtil.isNull(resolutionSuggestions)) {
            Log.e(TAG, "resolutionSuggestions size is null or size is 0");
            return Optional.empty();
        }
        String resolutionSuggestion = resolutionSuggestions.get(0);
        Log.e(TAG, "get the Suggestions id by fault tree : " + resolutionSuggestion);
        return Optional.ofNullable(resolutionSuggestion);
    }

    /**
     * Get fault description based on the fault tree diagram
     *
     * @param codeId codeId
     * @return String
     */
    public Optional<String> getEventDescription(String codeId) {
        List<String> eventDescuption = getIdByFaultTree(EVENT_DESCRIPTION_TYPE, codeId);
        if (NullUtil.isNull(eventDescuption)) {
            Log.e(TAG, "eventDescription size is null");
            return Optional.empty();
        }
        String eventDescription = eventDescuption.get(0);
        Log.e(TAG, "get the event descriptions id by fault tree : " + eventDescription);
        return Optional.ofNullable(eventDescription);
    }

    /**
     * getRepairDescriptionsByEventId
     *
     * @param eventId eventId
     * @return String
     */
    public List<String> getRepairDescriptionsByEventId(String eventId) {
        List<String> repairDessList = null;
        int size = mStaticFatRepairDesList.size();
        for (int i = 0; i < size; ++i) {
            FatRepairDes eventRepairDes = mStaticFatRepairDesList.get(i);
            if (eventRepairDes != null) {
                repairDessList = eventRepairDes.getRepairDes(eventId);
                if (repairDessList != null) {
                    return repairDessList;
                }
            }
        }
        return repairDessList;
    }

    /**
     * getEventName
     *
     * @param codeId codeId
     * @return String
     */
    public String getEventName(String codeId) {
        List<String> codeRuleNames = AlarmRuleParser.getAllEventNames();
        if (codeRuleNames == null) {
            Log.e(TAG, "codeRule names is null");
            return null;
        }
        String codeRuleName = null;
        for (String ruleName : codeRuleNames) {
            Rule eventRule = mRuleMap.get(ruleName);
            // The instanceof test also rejects names that have no entry in mRuleMap, since null is
            // never an instance.
            if (!(eventRule instanceof CodeRule)) {
                continue;
            }

            CodeRule codeRule = (CodeRule) eventRule;
            if (codeId.equals(codeRule.getCodeItem().getId())) {
                codeRuleName = ruleName;
                break;
            }
        }
        return codeRuleName;
    }

    /**
     * getEventId
     *
     * @param codeRuleName codeRuleName
     * @return String
     */
    public Optional<String> getEventId(String codeRuleName) {
        Optional<String> eventId = Optional.empty();
        for (Event curEvent : mAllEventList) {
            if (curEvent == null) {
                continue;
            }
            EventRule eventRule = mEventRuleMap.get(curEvent.getId());
            if (eventRule == null) {
                continue;
            }
            eventId = handleSingleEventRule(eventRule, curEvent, codeRuleName);
            if (eventId.isPresent()) {
                break;
            }
        }
        return eventId;
    }

    /**
     * Checks each OR branch in order. A branch of type "singleRule" compares its single rule name;
     * any other type checks membership in its name list. For example, a branch with names [A, B]
     * and codeName B returns the event's id. codeName must be non-null.
     */
    private static Optional<String> handleSingleEventRule(EventRule eventRule,
            Event event, String codeName) {
        String eventId = null;
        List<OrRuleSingle> ruleList = eventRule.getRuleList();
        for (OrRuleSingle orRuleSingle : ruleList) {
            if (orRuleSingle == null) {
                continue;
            }
            if (SINGLE_RULE_TYPE.equals(orRuleSingle.getType())) {
                if (codeName.equals(orRuleSingle.getRuleName())) {
                    eventId = event.getId();
                    Log.e(TAG, "singleRule event id is " + eventId);
                    return Optional.ofNullable(eventId);
                }
            } else {
                List<String> ruleNames = orRuleSingle.getRuleNames();
                if (ruleNames != null && ruleNames.contains(codeName)) {
                    eventId = event.getId();
                    Log.e(TAG, "multiRule event id is " + eventId);
                    return Optional.ofNullable(eventId);
                }
            }
        }
        return Optional.ofNullable(eventId);
    }

    /**
     * 根据事件ID获取该事件的规则
     *
     * @param eventId 事件ID
     * @return EventRule
     */
    public Optional<EventRule> getEventRuleByEventId(String eventId) {
        if (mEventRuleMap == null) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(mEventRuleMap.get(eventId));
        }
    }

    /**
     * getRuleByRuleName
     *
     * @param ruleName ruleName
     * @return Rule
     */
    public Optional<Rule> getRuleByRuleName(String ruleName) {
        if (mRuleMap == null) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(mRuleMap.get(ruleName));
        }
    }

    /**
     * getCodeRuleList
     *
     * @return List<CodeRule>
     */
    public List<CodeRule> getCodeRuleList() {
        return mCodeRuleList;
    }

    /**
     * getCommonPart
     *
     * @return CombineCommonPart
     */
    public CommonPart.CombineCommonPart getCommonPart() {
        return mCombinePart;
    }

    /**
     * getCodeRuleNameById
     *
     * @param codeId codeId
     * @return String
     */
    public Optional<String> getCodeRuleNameById(String codeId) {
        if (mAllCodeRuleNames == null) {
            return Optional.empty();
        }
        String codeRuleName = null;
        for (String ruleName : mAllCodeRuleNames) {
            Rule rule = mRuleMap.get(ruleName);
            if (!(rule instanceof CodeRule)) {
                continue;
            }
            CodeRule codeRule = (CodeRule) rule;
            if (codeRule.getCodeItem() == null) {
                continue;
            }
            if (codeId.equals(codeRule.getCodeItem().getId())) {
                codeRuleName = ruleName;
                break;
            }
        }
        return Optional.ofNullable(codeRuleName);
    }

    /**
     * Null until the tree file has been parsed successfully.
     */
    public List<FaultTree> getFaultTrees() {
        return mTreeList;
    }

    public Map<String, EventRule> getEventRuleMap() {
        return mEventRuleMap;
    }

    /**
     * Reads only the most recently parsed description object instead of searching the list, and
     * that field is set only if the description stream opened.
     */
    public List<String> getFaultDescListById(String eventId) {
        return mEventDescription.getDescription(eventId);
    }

    /**
     * Reads only the most recently parsed suggestion object, which is set only if its stream
     * opened.
     */
    public List<String> getSuggestionListById(String eventId) {
        return mFaultSuggestion.getResolutionSuggestion(eventId);
    }

    /**
     * Reads only the most recently parsed repair object, which is set only if its stream opened.
     */
    public List<String> getRepairListById(String repairDesId) {
        return mFaultRepairDes.getRepairDes(repairDesId);
    }
}

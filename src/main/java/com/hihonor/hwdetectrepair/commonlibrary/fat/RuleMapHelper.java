/*
 * Holds the working state of a rule parse in one mutable object: the finished rule and parameter
 * maps, the rule type being read, the code, alarm and command rule objects with their current
 * items, the logic lists, and flags for skipping ahead and for ending. Every field starts with a
 * fresh empty object, list or map or a fixed flag value, so a new instance returns no null until a
 * setter stores one. Getters return the live references, so changes made through a returned map,
 * list or object show in this helper. Setters replace the reference with no check.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.fat.model.AlarmRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CodeRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CommandRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.OrLogic;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Param;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.RuleType;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.TimeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleMapHelper {

    /**
     * Starting capacity for mNodeRuleParamsMap only.
     */
    private static final int INITIAL_CAPACITY = 16;

    /**
     * Starting capacity for the other maps and lists; neither constant limits their size.
     */
    private static final int INIT_LIST_SIZE = 10;
    /**
     * getRuleMap returns this same map, so entries a caller puts into the returned map end up
     * here.
     */
    private Map<String, Rule> mRuleMap = new HashMap<>(INIT_LIST_SIZE);
    private Map<String, Param> mParamMap = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Starts false; only setEndParse changes it.
     */
    private boolean mIsEndParse = false;
    /**
     * Starts at RuleType.NONE until a caller sets another type.
     */
    private RuleType mCurrentRuleType = RuleType.NONE;
    private CodeRule mCodeRule = new CodeRule();
    private CodeRule.CodeItem mCodeItem = new CodeRule.CodeItem();
    /**
     * Independent of mParamMap; entries put into one do not appear in the other.
     */
    private Map<String, Param> mNodeRuleParamsMap = new HashMap<String, Param>(INITIAL_CAPACITY);
    private List<OrLogic> mLogicList = new ArrayList<>(INIT_LIST_SIZE);
    private AlarmRule mAlarmRule = new AlarmRule();
    private AlarmRule.AlarmItem mAlarmItem = new AlarmRule.AlarmItem();
    private List<AlarmRule.AlarmItem> mAlarmItemList = new ArrayList<>(INIT_LIST_SIZE);
    private TimeSet mCommandTimeSet = new TimeSet();
    private Param mParam = new Param();
    private OrLogic mOrLogic = new OrLogic();
    private CommandRule mCommandRule = new CommandRule();
    private CommandRule.AnalysisMethod mAnalysisMethod = new CommandRule.AnalysisMethod();
    private CommandRule.SqlItem mSqlItem = new CommandRule.SqlItem();
    /**
     * Starts as an empty list that callers fill through the returned reference.
     */
    private List<String> mTempIdList = new ArrayList<String>(INIT_LIST_SIZE);
    private List<OrLogic.LogicItem> mLogicItemList = new ArrayList<OrLogic.LogicItem>(INIT_LIST_SIZE);
    private OrLogic.LogicItem mLogicItem = new OrLogic.LogicItem();
    private CommandRule.ReferenceDefDb mDefDb = new CommandRule.ReferenceDefDb();
    /**
     * Both skip flags start true, while mIsEndParse starts false.
     */
    private boolean mIsSkipToTag = true;
    private boolean mIsSkipToRules = true;

    /**
     * Empty; every starting value comes from the field initializers above.
     */
    public RuleMapHelper() {
    }

    public Map<String, Rule> getRuleMap() {
        return mRuleMap;
    }

    /**
     * Stores the given map itself; a null is accepted and getRuleMap then returns null.
     */
    public void setRuleMap(Map<String, Rule> ruleMap) {
        mRuleMap = ruleMap;
    }

    public Map<String, Param> getParamMap() {
        return mParamMap;
    }

    public void setParamMap(Map<String, Param> paramMap) {
        mParamMap = paramMap;
    }

    public Map<String, Param> getNodeRuleParamsMap() {
        return mNodeRuleParamsMap;
    }

    public void setNodeRuleParamsMap(Map<String, Param> nodeRuleParamsMap) {
        mNodeRuleParamsMap = nodeRuleParamsMap;
    }

    public List<OrLogic> getLogicList() {
        return mLogicList;
    }

    public void setLogicList(List<OrLogic> logicList) {
        mLogicList = logicList;
    }

    public AlarmRule getAlarmRule() {
        return mAlarmRule;
    }

    /**
     * Replacing the object here does not alter the old one, which stays wherever a caller already
     * put it.
     */
    public void setAlarmRule(AlarmRule alarmRule) {
        mAlarmRule = alarmRule;
    }

    public AlarmRule.AlarmItem getAlarmItem() {
        return mAlarmItem;
    }

    public void setAlarmItem(AlarmRule.AlarmItem alarmItem) {
        mAlarmItem = alarmItem;
    }

    public List<AlarmRule.AlarmItem> getAlarmItemList() {
        return mAlarmItemList;
    }

    /**
     * Stores the list reference as given, so later changes to that list show here.
     */
    public void setAlarmItemList(List<AlarmRule.AlarmItem> alarmItemList) {
        mAlarmItemList = alarmItemList;
    }

    public TimeSet getCommandTimeSet() {
        return mCommandTimeSet;
    }

    public void setCommandTimeSet(TimeSet commandTimeSet) {
        mCommandTimeSet = commandTimeSet;
    }

    public Param getParam() {
        return mParam;
    }

    public void setParam(Param param) {
        mParam = param;
    }

    public OrLogic getOrLogic() {
        return mOrLogic;
    }

    public void setOrLogic(OrLogic orLogic) {
        mOrLogic = orLogic;
    }

    public CommandRule getCommandRule() {
        return mCommandRule;
    }

    public void setCommandRule(CommandRule commandRule) {
        mCommandRule = commandRule;
    }

    public CommandRule.AnalysisMethod getAnalysisMethod() {
        return mAnalysisMethod;
    }

    public void setAnalysisMethod(CommandRule.AnalysisMethod analysisMethod) {
        mAnalysisMethod = analysisMethod;
    }

    public CommandRule.SqlItem getSqlItem() {
        return mSqlItem;
    }

    public void setSqlItem(CommandRule.SqlItem sqlItem) {
        mSqlItem = sqlItem;
    }

    public List<String> getTempIdList() {
        return mTempIdList;
    }

    /**
     * The given list is stored, not copied.
     */
    public void setTempIdList(List<String> tempIdList) {
        mTempIdList = tempIdList;
    }

    public List<OrLogic.LogicItem> getLogicItemList() {
        return mLogicItemList;
    }

    public void setLogicItemList(List<OrLogic.LogicItem> logicItemList) {
        mLogicItemList = logicItemList;
    }

    public OrLogic.LogicItem getLogicItem() {
        return mLogicItem;
    }

    public void setLogicItem(OrLogic.LogicItem logicItem) {
        mLogicItem = logicItem;
    }

    public CommandRule.ReferenceDefDb getDefDb() {
        return mDefDb;
    }

    public void setDefDb(CommandRule.ReferenceDefDb defDb) {
        mDefDb = defDb;
    }

    public boolean isSkipToTag() {
        return mIsSkipToTag;
    }

    /**
     * Plain store; nothing here reads the flag besides isSkipToTag.
     */
    public void setSkipToTag(boolean skipToTag) {
        mIsSkipToTag = skipToTag;
    }

    public boolean isSkipToRules() {
        return mIsSkipToRules;
    }

    /**
     * Plain store; nothing here reads the flag besides isSkipToRules.
     */
    public void setSkipToRules(boolean skipToRules) {
        mIsSkipToRules = skipToRules;
    }

    public RuleType getCurrentRuleType() {
        return mCurrentRuleType;
    }

    /**
     * Any RuleType value, including null, is stored as given.
     */
    public void setCurrentRuleType(RuleType currentRuleType) {
        mCurrentRuleType = currentRuleType;
    }

    public CodeRule getCodeRule() {
        return mCodeRule;
    }

    public void setCodeRule(CodeRule codeRule) {
        mCodeRule = codeRule;
    }

    public CodeRule.CodeItem getCodeItem() {
        return mCodeItem;
    }

    public void setCodeItem(CodeRule.CodeItem codeItem) {
        mCodeItem = codeItem;
    }

    public boolean isEndParse() {
        return mIsEndParse;
    }

    /**
     * Only this setter changes the end flag after construction.
     */
    public void setEndParse(boolean endParse) {
        mIsEndParse = endParse;
    }
}

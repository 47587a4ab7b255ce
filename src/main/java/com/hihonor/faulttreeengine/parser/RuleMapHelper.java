/*
 * Holds the mutable state of an XML rule parse as plain fields with getters and setters. The
 * result maps of rules and params are keyed by string, and working objects for code, alarm,
 * command, logic and SQL items sit alongside a current rule type and three flags. Every field
 * starts as a fresh empty instance, so a getter returns null only after a setter was given null.
 * No method does more than read or replace one field, so the order of use and any reset between
 * rules is left to the caller.
 */
package com.hihonor.faulttreeengine.parser;

import com.hihonor.faulttreeengine.model.AlarmRule;
import com.hihonor.faulttreeengine.model.CodeRule;
import com.hihonor.faulttreeengine.model.CommandRule;
import com.hihonor.faulttreeengine.model.OrLogic;
import com.hihonor.faulttreeengine.model.Param;
import com.hihonor.faulttreeengine.model.Rule;
import com.hihonor.faulttreeengine.model.RuleType;
import com.hihonor.faulttreeengine.model.TimeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * rule rulemap辅助类.用于xml解析
 *
 */
public class RuleMapHelper {
    /*************************************rule定义成员start**************************************/
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Used only for mNodeRuleParamsMap; INIT_LIST_SIZE sizes every other map and list here.
     */
    private static final int INITIAL_CAPACITY = 16;

    /**
     * Finished rules keyed by string; a put with an existing key replaces the earlier rule.
     */
    private Map<String, Rule> mRuleMap = new HashMap<>(INIT_LIST_SIZE);

    private Map<String, Param> mParamMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Starts false; nothing in this class sets it except setEndParse.
     */
    private boolean mIsEndParse = false;

    /**
     * Starts at NONE until setCurrentRuleType is called.
     */
    private RuleType mCurrentRuleType = RuleType.NONE;

    /**
     * From here down the working objects are each created once per helper. The getter hands back
     * that same reference, so edits made through it change this helper's state until a setter
     * swaps in another object.
     */
    private CodeRule mCodeRule = new CodeRule();

    private CodeRule.CodeItem mCodeItem = new CodeRule.CodeItem();

    private Map<String, Param> mNodeRuleParamsMap = new HashMap<>(INITIAL_CAPACITY);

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

    private List<String> mTempIdList = new ArrayList<>(INIT_LIST_SIZE);

    private List<OrLogic.LogicItem> mLogicItemList = new ArrayList<>(INIT_LIST_SIZE);

    private OrLogic.LogicItem mLogicItem = new OrLogic.LogicItem();

    private CommandRule.ReferenceDefDb mDefDb = new CommandRule.ReferenceDefDb();

    /**
     * Both skip flags start true and change only through their setters.
     */
    private boolean mIsSkipToTag = true;

    private boolean mIsSkipToRules = true;

    /**
     * Returns the live map rather than a copy, so entries added by the caller land in this helper.
     */
    public Map<String, Rule> getRuleMap() {
        return mRuleMap;
    }

    /**
     * Stores the given reference as is, so later changes by the caller to that map show here too,
     * and null is accepted.
     */
    public void setRuleMap(Map<String, Rule> ruleMap) {
        this.mRuleMap = ruleMap;
    }

    public Map<String, Param> getParamMap() {
        return mParamMap;
    }

    public void setParamMap(Map<String, Param> paramMap) {
        this.mParamMap = paramMap;
    }

    public Map<String, Param> getNodeRuleParamsMap() {
        return mNodeRuleParamsMap;
    }

    public void setNodeRuleParamsMap(Map<String, Param> nodeRuleParamsMap) {
        this.mNodeRuleParamsMap = nodeRuleParamsMap;
    }

    public List<OrLogic> getLogicList() {
        return mLogicList;
    }

    public void setLogicList(List<OrLogic> logicList) {
        this.mLogicList = logicList;
    }

    public AlarmRule getAlarmRule() {
        return mAlarmRule;
    }

    public void setAlarmRule(AlarmRule alarmRule) {
        this.mAlarmRule = alarmRule;
    }

    public AlarmRule.AlarmItem getAlarmItem() {
        return mAlarmItem;
    }

    public void setAlarmItem(AlarmRule.AlarmItem alarmItem) {
        this.mAlarmItem = alarmItem;
    }

    public List<AlarmRule.AlarmItem> getAlarmItemList() {
        return mAlarmItemList;
    }

    public void setAlarmItemList(List<AlarmRule.AlarmItem> alarmItemList) {
        this.mAlarmItemList = alarmItemList;
    }

    public TimeSet getCommandTimeSet() {
        return mCommandTimeSet;
    }

    public void setCommandTimeSet(TimeSet commandTimeSet) {
        this.mCommandTimeSet = commandTimeSet;
    }

    public Param getParam() {
        return mParam;
    }

    public void setParam(Param param) {
        this.mParam = param;
    }

    public OrLogic getOrLogic() {
        return mOrLogic;
    }

    public void setOrLogic(OrLogic orLogic) {
        this.mOrLogic = orLogic;
    }

    public CommandRule getCommandRule() {
        return mCommandRule;
    }

    public void setCommandRule(CommandRule commandRule) {
        this.mCommandRule = commandRule;
    }

    public CommandRule.AnalysisMethod getAnalysisMethod() {
        return mAnalysisMethod;
    }

    public void setAnalysisMethod(CommandRule.AnalysisMethod analysisMethod) {
        this.mAnalysisMethod = analysisMethod;
    }

    public CommandRule.SqlItem getSqlItem() {
        return mSqlItem;
    }

    public void setSqlItem(CommandRule.SqlItem sqlItem) {
        this.mSqlItem = sqlItem;
    }

    public List<String> getTempIdList() {
        return mTempIdList;
    }

    public void setTempIdList(List<String> tempIdList) {
        this.mTempIdList = tempIdList;
    }

    public List<OrLogic.LogicItem> getLogicItemList() {
        return mLogicItemList;
    }

    public void setLogicItemList(List<OrLogic.LogicItem> logicItemList) {
        this.mLogicItemList = logicItemList;
    }

    public OrLogic.LogicItem getLogicItem() {
        return mLogicItem;
    }

    public void setLogicItem(OrLogic.LogicItem logicItem) {
        this.mLogicItem = logicItem;
    }

    public CommandRule.ReferenceDefDb getDefDb() {
        return mDefDb;
    }

    public void setDefDb(CommandRule.ReferenceDefDb defDb) {
        this.mDefDb = defDb;
    }

    /**
     * Reports the flag exactly as last set, true on a new helper.
     */
    public boolean isSkipToTag() {
        return mIsSkipToTag;
    }

    public void setSkipToTag(boolean skipToTag) {
        mIsSkipToTag = skipToTag;
    }

    public boolean isSkipToRules() {
        return mIsSkipToRules;
    }

    public void setSkipToRules(boolean skipToRules) {
        this.mIsSkipToRules = skipToRules;
    }

    public RuleType getCurrentRuleType() {
        return mCurrentRuleType;
    }

    public void setCurrentRuleType(RuleType currentRuleType) {
        this.mCurrentRuleType = currentRuleType;
    }

    public CodeRule getCodeRule() {
        return mCodeRule;
    }

    public void setCodeRule(CodeRule codeRule) {
        this.mCodeRule = codeRule;
    }

    public CodeRule.CodeItem getCodeItem() {
        return mCodeItem;
    }

    public void setCodeItem(CodeRule.CodeItem codeItem) {
        this.mCodeItem = codeItem;
    }

    public boolean isEndParse() {
        return mIsEndParse;
    }

    /**
     * Plain assignment; a later call overwrites the value with no check of the previous one.
     */
    public void setEndParse(boolean endParse) {
        this.mIsEndParse = endParse;
    }
    /*************************************rule定义成员end**************************************/
}

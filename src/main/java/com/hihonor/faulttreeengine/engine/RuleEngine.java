/*
 * Decides whether a diagnostic event's fault-tree rules hold on this device by running each named
 * rule and combining the per-rule results. isCheckResult turns the event's OR list into single
 * rule names or comma-joined AND groups. Each rule is dispatched by its runtime type to
 * alarm-history, SQL command, device-node or interface checks, its outcome is written onto the
 * matching OrRuleSingle, and EventRule.checkResult combines them. Alarm and SQL checks share
 * getDetectStartTimeAndKey, which moves the start of the look-back window later, past reset,
 * update and repair times. Platform and phone code decide which rules run, mCommonPart must be set
 * for command rules, jank databases and database copying, and copyDbAndCreateTable records the
 * database copies that referenced-database command rules later query.
 */
package com.hihonor.faulttreeengine.engine;

import android.os.Build;
import android.text.TextUtils;

import com.hihonor.faulttreeengine.FaultTreeParser;
import com.hihonor.faulttreeengine.commonutils.FaulttreeUtils;
import com.hihonor.faulttreeengine.model.AlarmRule;
import com.hihonor.faulttreeengine.model.CodeRule;
import com.hihonor.faulttreeengine.model.CommandRule;
import com.hihonor.faulttreeengine.model.CommonPart;
import com.hihonor.faulttreeengine.model.DefDbTableCommon;
import com.hihonor.faulttreeengine.model.Event;
import com.hihonor.faulttreeengine.model.EventRule;
import com.hihonor.faulttreeengine.model.NodeInfo;
import com.hihonor.faulttreeengine.model.NodeRule;
import com.hihonor.faulttreeengine.model.OrLogic;
import com.hihonor.faulttreeengine.model.OrRuleSingle;
import com.hihonor.faulttreeengine.model.Param;
import com.hihonor.faulttreeengine.model.PerformanceCommon;
import com.hihonor.faulttreeengine.model.Rule;
import com.hihonor.faulttreeengine.model.TimeSet;
import com.hihonor.faulttreeengine.parser.FileParse;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.db.DatabaseFileUtils;
import com.hihonor.hwdetectrepair.commonbase.db.RepairDbHelperUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.BigDecimalUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.NodeRuleCalculateUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.ParseUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.PlatformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleEngine {
    /**
     * Normalization queries get a parameter pair only when exactly this many parameters are
     * listed; the two become param1 and param2 of runSql.
     */
    private static final int COMMANDRULE_PARA_CONUNT = 2;
    private static final String DB_SQL = "defDBSql";
    /**
     * Detection start flags: with "2" only the update time can move the window start, with "3"
     * only the reset time, with "4" neither, and "1" or any other value lets both do so;
     * isNeedUpdate treats "1" and "2" as update-based.
     */
    private static final String DETECT_FROM_RESET = "3";
    private static final String DETECT_FROM_RESET_OR_UPDATE = "1";
    private static final String DETECT_FROM_UPDATE = "2";
    private static final String DETECT_INTERFACE_RULE = "1";
    private static final String NORMALIZATION = "normalization";
    /**
     * Id given to the synthetic occurrence_time parameter that isSuccessCreateJankDb appends to
     * every performance parameter list.
     */
    private static final String PARAM_ID = "25";
    private static final String PARAM_KEY_TIME = "occurrence_time";
    private static final String REPAIR_ID = "Repairid";
    /**
     * Joins the formatted start time and the key in the string built by getDetectStartTimeAndKey.
     */
    private static final String SEPARATION = "&&";
    private static final String SINGLE_LOGIC_TYPE = "single_logic";
    private static final String SINGLE_RULE = "singleRule";
    private static final String STRING_SQL = "SQL";
    /**
     * An alarm item whose type is param_eventid is checked against its parameter conditions; every
     * other type is checked without them.
     */
    private static final int TESTTYPE_NO_PARAM = 1;
    private static final int TESTTYPE_PARAM = 2;
    private static final String MULTIPLE_LOGIC_TYPE = "multiple_logic";
    private static final String LOGIC_TYPE_DYNAMIC = "dynamic";
    private static final String LOGIC_TYPE_SYSTEM = "systemParam";
    private static final String TYPE_COMMA = ",";
    private static final String LOGIC_TYPE_STATIC = "static";
    private static final String TAG = "RuleEngine";
    private static final String DETECT_INTERACTION_RULE = "2";
    private static final String LOGIC_TYPE_GT = "gt";
    private static final String LOGIC_TYPE_LT = "lt";
    private static final String LOGIC_TYPE_LE = "le";
    private static final String LOGIC_TYPE_GE = "ge";
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String LOGIC_TYPE_NE = "ne";
    private static final String DETECT_ALL = "4";
    /**
     * Tolerance for float equality in isFloatCompare; only eq uses it, while ne compares exactly.
     */
    private static final float EPSILON = 0.000001f;
    /**
     * Chip types reported in upper case are mapped to the lower-case names that rule platform
     * strings are matched against.
     */
    private static final String CHIP_TYPE_HISI = "HISI";
    private static final String CHIP_TYPE_QUALCOMM = "QUALCOMM";
    private static final String CHIP_TYPE_HISI_LOWER = "hisi";
    private static final String CHIP_TYPE_QUALCOMM_LOWER = "qualcomm";
    /**
     * 86,400,000 ms; multiplied by a period in days, e.g. 30 days gives 2,592,000,000 ms, and the
     * product is computed as long, so it does not overflow int.
     */
    private static final long ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000;
    private static final String PARAM_EVENT_ID = "param_eventid";
    /**
     * The first three characters of the model name form the product code; index 0 is also passed
     * as the first attribute index in isRunRule.
     */
    private static final int PRODUCT_INDEXB = 0;
    private static final int PRODUCT_INDEXE = 3;
    private static final String SINGLE_DB = "singleDB";
    /**
     * Used in place of a time set period of 0.
     */
    private static final int DEFAULT_DETECTION_DAYS = 30;
    private static final String EMPTY_STRING = "";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_STRING = "string";
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Supplies event rules by event id and individual rules by name; isRunRuleItem looks up every
     * rule through it.
     */
    private RuleBundle mRuleBundle;
    /**
     * Runs alarm history checks, SQL queries and performance database creation on behalf of the
     * rules.
     */
    private FunctionBundle mFunction;
    /**
     * Source of thresholds, system values and database copy lists; while null, command rules fail,
     * jank database creation returns false and copyDbAndCreateTable does nothing.
     */
    private CommonPart mCommonPart;
    /**
     * While null, every code rule evaluates to false.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator;
    /**
     * Matched as a substring against each rule's platform string in isRunRule; mPhoneCode is
     * matched the same way against the production string.
     */
    private String mPlatform = EMPTY_STRING;
    private String mPhoneCode = EMPTY_STRING;

    /**
     * Provides event descriptions, resolution suggestions and the repair ids linked to an event.
     */
    private FaultTreeParser mParser = null;

    public RuleEngine(RuleBundle ruleBundle, FunctionBundle functionBundle, FaultTreeParser parse) {
        mRuleBundle = ruleBundle;
        mFunction = functionBundle;
        mParser = parse;
        new FileParse().parseLogService();
        // HISI and QUALCOMM become their lower-case names; any other chip type is kept exactly as
        // PlatformUtils returns it.
        if (CHIP_TYPE_HISI.equals(PlatformUtils.getChipType())) {
            mPlatform = CHIP_TYPE_HISI_LOWER;
        } else if (CHIP_TYPE_QUALCOMM.equals(PlatformUtils.getChipType())) {
            mPlatform = CHIP_TYPE_QUALCOMM_LOWER;
        } else {
            mPlatform = PlatformUtils.getChipType();
        }
        mPhoneCode = Build.MODEL;
        // Models of three or more characters are cut to their first three and upper-cased with the
        // root locale, e.g. "abc-L29" becomes "ABC"; shorter or empty models are kept unchanged.
        if (!TextUtils.isEmpty(mPhoneCode) && mPhoneCode.length() > 2) {
            mPhoneCode = mPhoneCode.substring(PRODUCT_INDEXB, PRODUCT_INDEXE).toUpperCase(Locale.ROOT);
        }
    }

    /**
    * setCommonPart
    *
    * @param commonPart commonPart
    */
    public void setCommonPart(CommonPart commonPart) {
        // Must be set before command rules, isSuccessCreateJankDb or copyDbAndCreateTable can do
        // any work.
        mCommonPart = commonPart;
    }

    /**
    * setPlatform
    *
    * @param platform platform
    */
    public void setPlatform(String platform) {
        // Overrides the chip-derived value computed in the constructor.
        mPlatform = platform;
    }

    /**
    * setPhoneCode
    *
    * @param phoneCode phoneCode
    */
    public void setPhoneCode(String phoneCode) {
        // Overrides the model prefix computed in the constructor.
        mPhoneCode = phoneCode;
    }

    /**
    * isRunRule
    *
    * @param rule rule
    * @return boolean
    */
    public boolean isRunRule(Rule rule) {
        // A rule name missing from the bundle arrives here as null and is never run.
        if (rule == null) {
            return false;
        }
        boolean isPlatformChecked = true;
        boolean isProductChecked = true;
        String platform = rule.getPlatform();
        String production = rule.getProduction();

        // Both attribute checks, at indices 0 and 1, must pass before platform and product are
        // considered.
        if (!FaulttreeUtils.isCheckedRuleAttribute(PRODUCT_INDEXB, rule) || !FaulttreeUtils.isCheckedRuleAttribute(1, rule)) {
            return false;
        }

        // A null or empty platform matches every device; otherwise it must contain mPlatform, e.g.
        // "hisi,qualcomm" runs on a hisi device.
        if (platform != null && !EMPTY_STRING.equals(platform) && !platform.contains(mPlatform)) {
            isPlatformChecked = false;
        }

        // Production is checked the same way against the three-letter phone code.
        if (production != null && !EMPTY_STRING.equals(production) && !production.contains(mPhoneCode)) {
            isProductChecked = false;
        }

        return isPlatformChecked && isProductChecked;
    }

    /**
    * 事件检测接口
    *
    * @param event event
    * @return boolean
    */
    public boolean isCheckResult(Event event) {
        // A null event never passes.
        if (event == null) {
            Log.w(TAG, "isCheckResult input is null");
            return false;
        }
        String eventId = event.getId();
        // 交互类规则，不执行
        if (DETECT_INTERACTION_RULE.equals(event.getDetectMode())) {
            Log.e(TAG, eventId + " the detect category is interaction or interface");
            return false;
        }
        // Without a bundle or an event rule the rule list is empty, and the method returns false
        // below.
        Optional<EventRule> eventRuleOptional;
        if (mRuleBundle == null) {
            eventRuleOptional = Optional.empty();
        } else {
            eventRuleOptional = mRuleBundle.getEventRule(eventId);
        }
        List<OrRuleSingle> ruleList = eventRuleOptional.map(EventRule::getRuleList).orElse(Collections.emptyList());
        List<String> ruleNameOrList = new ArrayList<>(INIT_LIST_SIZE);
        // Each OR entry becomes one string: a single rule's name, or an AND group's names joined
        // by commas, e.g. names a, b and c give "a,b,c".
        for (OrRuleSingle orRuleSingle : ruleList) {
            if (orRuleSingle.getType().equals(SINGLE_RULE)) {
                ruleNameOrList.add(orRuleSingle.getRuleName());
            } else {
                StringBuilder stringBuilder = new StringBuilder(INIT_LIST_SIZE);
                for (String ruleName : orRuleSingle.getRuleNames()) {
                    if (stringBuilder.length() == 0) {
                        stringBuilder.append(ruleName);
                    } else {
                        stringBuilder.append(TYPE_COMMA).append(ruleName);
                    }
                }
                ruleNameOrList.add(stringBuilder.toString());
            }
        }
        if (ruleNameOrList.isEmpty()) {
            Log.i(TAG, "ruleNameOrList empty.");
            return false;
        }
        // Strings with a comma run as AND groups without a repair id; anything else, including a
        // group holding just one name, runs as one rule with the repair id from the event's
        // user-defined JSON.
        for (String ruleNameAndList : ruleNameOrList) {
            if (ruleNameAndList.contains(TYPE_COMMA)) {
                getOrRuleSingle(ruleNameAndList, ruleList, eventId);
            } else {
                boolean isSuccess = isRunRuleItem(ruleNameAndList, eventId, getRepairIdFromUserDefined(event));
                // getRuleByName finds the entry that owns the name, so checkResult later reads
                // this stored result.
                getRuleByName(ruleNameAndList, ruleList).ifPresent(ruleFull -> ruleFull.setResult(isSuccess));
            }
        }
        // The results were written onto the same OrRuleSingle objects that EventRule.checkResult
        // combines here.
        return eventRuleOptional.map(EventRule::checkResult).orElse(false);
    }

    private String getRepairIdFromUserDefined(Event event) {
        // Stays empty when the user-defined JSON has no Repairid key or cannot be parsed, and the
        // window start then uses the event's repair dates instead.
        String repairId = EMPTY_STRING;
        String userDefined = event.getUserDefined();
        try {
            JSONObject jsonObject = new JSONObject(userDefined);
            if (jsonObject.has(REPAIR_ID)) {
                repairId = jsonObject.getString(REPAIR_ID);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json error !!");
        }
        return repairId;
    }

    /**
     * Runs the names of an AND group in order and stops at the first failing rule, so later rules
     * are not run; e.g. for "a,b,c" with b failing, c is skipped, res becomes [1, 0] and the entry
     * found for b gets false. The entry found for the last name evaluated receives the result and
     * is returned.
     */
    private Optional<OrRuleSingle> getOrRuleSingle(String ruleAndList, List<OrRuleSingle> ruleList, String eventId) {
        String[] ruleTypeAndList;
        ruleTypeAndList = ruleAndList.split(",");
        List<Integer> res = new ArrayList<>(INIT_LIST_SIZE);
        Optional<OrRuleSingle> ruleFullAndList = Optional.empty();
        for (String ruleName : ruleTypeAndList) {
            boolean isSuccess = isRunRuleItem(ruleName, eventId, EMPTY_STRING);
            ruleFullAndList = getRuleByName(ruleName, ruleList);
            if (!isSuccess) {
                res.add(0);
                break;
            }
            res.add(1);
        }
        ruleFullAndList.ifPresent(ruleFull -> ruleFull.setResult(!res.contains(0)));
        return ruleFullAndList;
    }

    private boolean isRunRuleItem(String ruleName, String eventId, String repairId) {
        boolean isSuccess = false;
        // An unknown name gives null, which isRunRule rejects, so the result stays false.
        Rule rule = mRuleBundle.getRule(ruleName).orElse(null);
        Boolean currentRunRule = isRunRule(rule);

        // Rules of any other Rule subtype also stay false.
        if (currentRunRule) {
            if (rule instanceof AlarmRule) {
                AlarmRule alarmRule = (AlarmRule) rule;
                isSuccess = isSuccessFireSingleRule(alarmRule, eventId, repairId);
            } else if (rule instanceof CommandRule) {
                CommandRule commandRule = (CommandRule) rule;
                isSuccess = isSuccessFireCommandRule(commandRule, eventId);
            } else if (rule instanceof NodeRule) {
                NodeRule nodeRule = (NodeRule) rule;
                isSuccess = isHadFireNodeRule(nodeRule);
            } else if (rule instanceof CodeRule) {
                CodeRule codeRule = (CodeRule) rule;
                isSuccess = isHadFireCodeRule(codeRule);
            }
        }
        return isSuccess;
    }

    /**
    * getRuleByName
    *
    * @param ruleName ruleName
    * @param andRuleSingleList andRuleSingleList
    * @return Optional
    */
    public Optional<OrRuleSingle> getRuleByName(String ruleName, List<OrRuleSingle> andRuleSingleList) {
        // A single entry matches on its own rule name, and any entry also matches when its name
        // list contains the name; the first match in list order wins.
        if (andRuleSingleList == null || ruleName == null) {
            return Optional.empty();
        }

        for (OrRuleSingle orRuleSingle : andRuleSingleList) {
            if ((orRuleSingle.getType().equals(SINGLE_RULE) && orRuleSingle.getRuleName().equals(ruleName))) {
                return Optional.of(orRuleSingle);
            }
            List<String> names = orRuleSingle.getRuleNames();
            if (names.contains(ruleName)) {
                return Optional.of(orRuleSingle);
            }
        }

        return Optional.empty();
    }

    /**
     * Key name and value type stay null when the condition's param id is not in paramMap; the
     * value is the condition's literal threshold.
     */
    private TestPara getOrLogicParamItem(OrLogic orLogic, Map<String, Param> paramMap) {
        String logic;
        String value;

        TestPara testPara = new TestPara();

        String paramId = orLogic.getParamId();
        Param param = paramMap.get(paramId);
        logic = orLogic.getLogic();
        value = orLogic.getValue();
        testPara.setLogic(logic);
        testPara.setValue(value);
        if (param != null) {
            testPara.setKeyName(param.getKey());
            testPara.setValueType(param.getType());
        }

        return testPara;
    }

    /**
     * Unlike getOrLogicParamItem, the item's param id must be a key of paramMap, because its key
     * and type are read directly.
     */
    private TestPara getAndLogicParamItem(OrLogic.LogicItem logicItem, Map<String, Param> paramMap) {
        String logic;
        String value;

        TestPara testPara = new TestPara();

        String paramId = logicItem.getParamId();
        Param param = paramMap.get(paramId);
        logic = logicItem.getLogic();
        value = logicItem.getValue();
        testPara.setLogic(logic);
        testPara.setValue(value);
        testPara.setKeyName(param.getKey());
        testPara.setValueType(param.getType());

        return testPara;
    }

    public void setInterfaceRuleValidator(InterfaceRuleValidator interfaceRuleValidator) {
        this.mInterfaceRuleValidator = interfaceRuleValidator;
    }

    private boolean isHadFireCodeRule(CodeRule interfaceRule) {
        // With no validator set, every code rule fails.
        if (mInterfaceRuleValidator == null) {
            return false;
        }

        // The fault-id variant also receives the description and resolution suggestion for the
        // code item's id, each null when the parser has none.
        if (mInterfaceRuleValidator instanceof InterfaceRuleValidatorWithFaultId) {
            InterfaceRuleValidatorWithFaultId tempValidator = (InterfaceRuleValidatorWithFaultId) mInterfaceRuleValidator;
            String currentFaultId = interfaceRule.getCodeItem().getId();
            String reasonDescrition = mParser.getEventDescription(currentFaultId).orElse(null);
            String solution = mParser.getResolutionSuggestion(currentFaultId).orElse(null);
            return tempValidator.validateFault(interfaceRule.getUserDefinedInfoItem(), reasonDescrition, solution);
        }
        return mInterfaceRuleValidator.validateFault(interfaceRule.getUserDefinedInfoItem());
    }

    /**
     * Reads each node file, trimmed, into the parameter named by that node's param id; nodes whose
     * id is not in paramMap are still read, but their value is ignored.
     */
    private void setParamValue(List<NodeInfo> nodeInfoList, Map<String, Param> paramMap) {
        for (NodeInfo nodeInfo : nodeInfoList) {
            String paramId = nodeInfo.getParam();
            String path = nodeInfo.getPath();
            String value = Utils.readFileByChars(path).trim();
            Param tempParam = paramMap.get(paramId);
            if (paramMap.get(paramId) != null) {
                tempParam.setValue(value);
            }
        }
    }

    private boolean isHadFireNodeRule(NodeRule nodeRule) {
        List<NodeInfo> nodeInfoList = nodeRule.getNodeInfoList();
        if (nodeInfoList == null) {
            return false;
        }
        Map<String, Param> paramMap = Optional.ofNullable(nodeRule.getParamMap()).orElse(Collections.emptyMap());
        if (paramMap.isEmpty()) {
            return false;
        }
        // Node values must be loaded first, because runLogicExpression substitutes them into its
        // expression and may overwrite one parameter with the computed result.
        setParamValue(nodeInfoList, paramMap);
        runLogicExpression(nodeRule, paramMap);
        List<OrLogic> orLogic = Optional.ofNullable(nodeRule.getConditionList()).orElse(Collections.emptyList());
        // Only the first condition of a known type decides the result. A single condition passes
        // if a param with its id satisfies it, and a multiple condition passes only if all of its
        // items hit.
        for (OrLogic logic : orLogic) {
            if (SINGLE_LOGIC_TYPE.equals(logic.getType())) {
                return isNodeRuleCheck(paramMap, logic);
            }
            if (MULTIPLE_LOGIC_TYPE.equals(logic.getType())) {
                List<OrLogic.LogicItem> logicItemList = logic.getLogicItemList();
                for (OrLogic.LogicItem logicItem : logicItemList) {
                    Boolean isSuccess = isSuccessNodeRuleCheck(paramMap, logicItem);
                    logicItem.setResult(isSuccess);
                }
                // checkAndListResult reads the results just stored on the items.
                return logic.checkAndListResult();
            }
        }
        return false;
    }

    /**
     * Computes a derived parameter: each parameter key in the expression is replaced by that
     * parameter's value, the text is evaluated, converted to the declared type and stored in the
     * parameter named by ret.
     */
    private void runLogicExpression(NodeRule nodeRule, Map<String, Param> paramMap) {
        NodeRule.LogicExpression logicExpression = nodeRule.getLogicExpression();
        if (logicExpression == null) {
            return;
        }
        String value;
        String expression = logicExpression.getExpress();
        if (!TextUtils.isEmpty(expression)) {
            // Replacement is plain text, so a key contained in another key, such as p1 inside p10,
            // depends on the order Utils.sort yields; parameters with empty values leave their key
            // in the expression.
            for (Object key : Utils.sort(paramMap.keySet())) {
                value = key.toString();
                String paraValue = paramMap.get(value).getValue();
                if (!TextUtils.isEmpty(paraValue)) {
                    expression = expression.replace(value, paraValue);
                }
            }
            String result = NodeRuleCalculateUtils.calculate(expression);
            String type = logicExpression.getType();
            // int and long truncate toward zero, e.g. a result of "7.9" becomes "7"; float and
            // double re-format the number, and any other type keeps the calculator's text as it
            // is.
            if (TYPE_INT.equals(type)) {
                double tempDouble = Double.valueOf(result);
                int tempInt = new Double(tempDouble).intValue();
                result = String.valueOf(tempInt);
            }
            if (TYPE_LONG.equals(type)) {
                double tempDouble = Double.valueOf(result);
                long tempLong = new Double(tempDouble).longValue();
                result = String.valueOf(tempLong);
            }
            if (TYPE_FLOAT.equals(type)) {
                double tempDouble = Double.valueOf(result);
                float tempFloat = new Double(tempDouble).floatValue();

                result = String.valueOf(tempFloat);
            }
            if (TYPE_DOUBLE.equals(type)) {
                double tempDouble = Double.valueOf(result);
                result = String.valueOf(tempDouble);
            }
            // The result is dropped when ret names no parameter in paramMap.
            String ret = logicExpression.getRet();
            if (paramMap.get(ret) != null) {
                paramMap.get(ret).setValue(result);
            }
        }
    }

    /**
     * Integer-only comparison that parses the threshold with ParseUtils.parseInt; any value that
     * is not an Integer gives false.
     */
    private boolean isDeduceLogic(String threshold, String logic, Object value) {
        int intThreshold;
        if (threshold == null || value == null) {
            return false;
        }
        if (value instanceof Integer) {
            intThreshold = ParseUtils.parseInt(threshold);
            return isIntCompare((int) value, intThreshold, logic);
        }
        return false;
    }

    /**
    * isNodeRuleCheck
    *
    * @param desc desc
    * @param orLogic orLogic
    * @return boolean
    */
    public boolean isNodeRuleCheck(Map<String, Param> desc, OrLogic orLogic) {
        // A single condition hits when any parameter with its id satisfies it.
        if (desc == null || orLogic == null) {
            Log.w(TAG, "isNodeRuleCheck input is null");
            return false;
        }
        return isAnyParamHit(desc, orLogic.getParamId(), orLogic.getLogic(), orLogic.getValue());
    }

    private boolean isSuccessNodeRuleCheck(Map<String, Param> desc, OrLogic.LogicItem logicItem) {
        return isAnyParamHit(desc, logicItem.getParamId(), logicItem.getLogic(), logicItem.getValue());
    }

    /**
     * Matches on each Param's own id, not on the map key, and returns true at the first parameter
     * whose parsed value meets the threshold; values that fail to parse become null and never hit.
     */
    private boolean isAnyParamHit(Map<String, Param> desc, String id, String logic, String threshold) {
        for (Map.Entry<String, Param> entry : desc.entrySet()) {
            if (!entry.getValue().getId().equals(id)) {
                continue;
            }
            String type = entry.getValue().getType();
            String nodeValue = entry.getValue().getValue();
            Object value = parseByType(nodeValue, type);
            boolean isHit = isDeduceLogicItem(threshold, logic, value);
            if (isHit) {
                return true;
            }
        }
        return false;
    }

    private int getTestType(AlarmRule.AlarmItem alarmItem) {
        String alarmType = alarmItem.getType();
        return PARAM_EVENT_ID.equals(alarmType) ? TESTTYPE_PARAM : TESTTYPE_NO_PARAM;
    }

    /**
     * A missing time set of the requested kind gives empty, and isTimeSetRuleHit then reports no
     * hit.
     */
    private Optional<TimeSet> getTimeSetByRuleType(AlarmRule.AlarmItem alarmItem, TimeSet.TimeType ruleType) {
        switch (ruleType) {
            case LATEST_TIME_TYPE:
                return Optional.ofNullable(alarmItem.getLatestTime());
            case DAILY_TIME_TYPE:
                return Optional.ofNullable(alarmItem.getDailyTime());
            case DURATION_TIME_TYPE:
                return Optional.ofNullable(alarmItem.getDurationTime());
            default:
                return Optional.empty();
        }
    }

    /**
     * The id range is inclusive and a minimum of 0 means the maximum alone: min 0 and max 1005
     * give [1005], and min 1001 and max 1003 give [1001, 1002, 1003]; both 0, or min above max,
     * give an empty list.
     */
    private List<Integer> getAlarmIdList(AlarmRule.AlarmItem alarmItem) {
        int alarmIdEndId = alarmItem.getAlarmIdMax();
        int alarmBeginId = alarmItem.getAlarmIdMin();
        alarmBeginId = (alarmBeginId == 0) ? alarmIdEndId : alarmBeginId;
        if (alarmBeginId == 0 || alarmBeginId > alarmIdEndId) {
            return Collections.emptyList();
        }
        List<Integer> alarmIds = new ArrayList<>(alarmIdEndId - alarmBeginId + 1);
        for (int i = alarmBeginId; i <= alarmIdEndId; i++) {
            alarmIds.add(i);
        }
        return alarmIds;
    }

    private boolean isWithParamTestChecked(AlarmRule.AlarmItem alarmItem, TimeSet.TimeType ruleType,
        TimeSet timeSet, String detectStartDateAndKey, List<Integer> alarmIdList) {
        List<OrLogic> orLogicList = alarmItem.getConditionList();
        Map<String, Param> paramMap = alarmItem.getParamMap();
        if (orLogicList == null || paramMap == null) {
            return false;
        }
        // The time type is stored on the shared TimeSet, so the single and multiple helpers can
        // choose daily or period checks from it.
        timeSet.setTimeType(ruleType);
        // Conditions are ORed: the first one that hits wins, and unknown condition types count as
        // a miss.
        for (OrLogic orLogic : orLogicList) {
            boolean isHit = false;
            String orLogicType = orLogic.getType();
            switch (orLogicType) {
                case SINGLE_LOGIC_TYPE:
                    isHit = isHitForSingleTypeTestChecked(orLogic, alarmItem, alarmIdList, timeSet, detectStartDateAndKey);
                    break;
                case MULTIPLE_LOGIC_TYPE:
                    isHit = isHitForMultipleTypeTestChecked(orLogic, alarmItem, alarmIdList, timeSet, detectStartDateAndKey);
                    break;
                default:
                    break;
            }
            if (isHit) {
                return true;
            }
        }

        return false;
    }

    private boolean isHitForSingleTypeTestChecked(OrLogic orLogic, AlarmRule.AlarmItem alarmItem,
        List<Integer> alarmIdList, TimeSet timeSet, String detectStartDateAndKey) {
        int timeSetThreshold = timeSet.getThreshold();
        TimeSet.TimeType timeSetType = timeSet.getTimeType();
        Map<String, Param> paramMap = alarmItem.getParamMap();
        boolean isUpdate = isNeedUpdate(alarmItem.getDetectBeginFlag());

        TestPara testPara = getOrLogicParamItem(orLogic, paramMap);
        // Daily time sets use the daily check and all others the period check; the first alarm id
        // that hits ends the search.
        for (int alarmId : alarmIdList) {
            if (timeSetType == TimeSet.TimeType.DAILY_TIME_TYPE) {
                if (mFunction.alarmCheckForDaily(alarmId, timeSetThreshold,
                    detectStartDateAndKey, isUpdate, testPara)) {
                    return true;
                }
            } else {
                if (mFunction.alarmCheckForPeriod(alarmId, timeSetThreshold,
                    detectStartDateAndKey, isUpdate, testPara)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isHitForMultipleTypeTestChecked(OrLogic orLogic, AlarmRule.AlarmItem alarmItem,
        List<Integer> alarmIdList, TimeSet timeSet, String detectStartDateAndKey) {
        int timeSetThreshold = timeSet.getThreshold();
        TimeSet.TimeType timeSetType = timeSet.getTimeType();
        Map<String, Param> paramMap = alarmItem.getParamMap();
        boolean isUpdate = isNeedUpdate(alarmItem.getDetectBeginFlag());
        List<OrLogic.LogicItem> logicItemList = Optional.ofNullable(orLogic.getLogicItemList()).orElse(Collections.emptyList());
        // For duration time sets all items are passed together, so a single alarm id must satisfy
        // the whole list at once.
        if (timeSetType == TimeSet.TimeType.DURATION_TIME_TYPE) {
            List<TestPara> paramList = logicItemList.stream()
                .map(item -> getAndLogicParamItem(item, paramMap))
                .collect(Collectors.toList());
            for (int alarmId : alarmIdList) {
                if (mFunction.isAlarmParamListForPeriodCheckOk(alarmId, timeSetThreshold, detectStartDateAndKey,
                    isUpdate, paramList)) {
                    return true;
                }
            }
        } else {
            // Otherwise each item is checked on its own with the period check, daily time sets
            // included, and different alarm ids may satisfy different items before
            // checkAndListResult requires all of them.
            for (OrLogic.LogicItem logicItem : logicItemList) {
                for (int alarmId : alarmIdList) {
                    boolean isHit = mFunction.alarmCheckForPeriod(alarmId, timeSetThreshold, detectStartDateAndKey,
                        isUpdate, getAndLogicParamItem(logicItem, paramMap));
                    // An item holds if any alarm id in alarmIdList satisfies it.
                    logicItem.setResult(isHit);
                    if (isHit) {
                        break;
                    }
                }
            }
            if (orLogic.checkAndListResult()) {
                return true;
            }
        }
        return false;
    }

    private boolean isTimeSetRuleHit(AlarmRule.AlarmItem alarmItem, String eventId, String repairId,
        TimeSet.TimeType timeSetType, List<Integer> alarmIdList) {
        Optional<TimeSet> timeSet = getTimeSetByRuleType(alarmItem, timeSetType);
        if (!timeSet.isPresent()) {
            return false;
        }
        TimeSet timeSetValue = timeSet.get();
        // Time sets that fail checkUseful are skipped, like missing ones.
        if (!timeSetValue.checkUseful()) {
            return false;
        }

        String detectBeginFlag = alarmItem.getDetectBeginFlag();
        boolean isUpdate = isNeedUpdate(detectBeginFlag);
        // The combined start time and key string is passed to every FunctionBundle check made for
        // this time set.
        String detectStartDateAndKey = getDetectStartTimeAndKey(timeSetValue.getPeriod(), detectBeginFlag, eventId, repairId);
        int timeSetThreshold = timeSetValue.getThreshold();
        // Items without parameter conditions pass a null TestPara, so they are checked by alarm
        // id, threshold and window alone.
        if (getTestType(alarmItem) == TESTTYPE_NO_PARAM) {
            for (int alarmId : alarmIdList) {
                boolean isHit = timeSetType == TimeSet.TimeType.DAILY_TIME_TYPE
                    ? mFunction.alarmCheckForDaily(alarmId, timeSetThreshold, detectStartDateAndKey, isUpdate, null)
                    : mFunction.alarmCheckForPeriod(alarmId, timeSetThreshold, detectStartDateAndKey, isUpdate, null);
                if (isHit) {
                    return true;
                }
            }
            return false;
        }
        return isWithParamTestChecked(alarmItem, timeSetType, timeSetValue, detectStartDateAndKey, alarmIdList);
    }

    /**
     * For each alarm item the duration, daily and latest time sets are tried in that order, and
     * the first hit returns true.
     */
    private boolean isSuccessFireSingleRule(AlarmRule alarmRule, String eventId, String repairId) {
        for (AlarmRule.AlarmItem alarmItem : alarmRule.getAlarms()) {
            List<Integer> alarmIdList = getAlarmIdList(alarmItem);
            // An item with an empty id range ends the whole rule with false, so later items are
            // not tried.
            if (alarmIdList.isEmpty()) {
                return false;
            }
            if (isTimeSetRuleHit(alarmItem, eventId, repairId, TimeSet.TimeType.DURATION_TIME_TYPE, alarmIdList)) {
                return true;
            }
            if (isTimeSetRuleHit(alarmItem, eventId, repairId, TimeSet.TimeType.DAILY_TIME_TYPE, alarmIdList)) {
                return true;
            }
            if (isTimeSetRuleHit(alarmItem, eventId, repairId, TimeSet.TimeType.LATEST_TIME_TYPE, alarmIdList)) {
                return true;
            }
        }
        return false;
    }

    private List<Param> getTimeParaList(Map<String, Param> queryReturnParamMap, String paramType,
        CommandRule.SqlItem sqlItem) {
        // Empty or defDBSql types use every query parameter in map order; normalization uses only
        // the listed ids in listed order, with null where an id is missing; any other type gives
        // an empty list.
        List<Param> timeParaList = new ArrayList<>(INIT_LIST_SIZE);
        if (EMPTY_STRING.equals(paramType) || DB_SQL.equals(paramType)) {
            timeParaList.addAll(queryReturnParamMap.values());
        }

        if (NORMALIZATION.equals(paramType)) {
            List<String> timeParamIdList = sqlItem.getNormalizeParamIdList();
            for (String paramId : timeParamIdList) {
                Param param = queryReturnParamMap.get(paramId);
                timeParaList.add(param);
            }
        }
        return timeParaList;
    }

    /**
     * The time window is put into the script only when no external database is referenced and the
     * SQL item has a check time; otherwise the script runs as written.
     */
    private String getSqlScript(CommandRule.SqlItem sqlItem, String eventId, CommandRule.ReferenceDefDb referenceDefDb) {
        TimeSet timeSet = sqlItem.getCheckTime();
        String detectStartDateAndKey = null;
        if (timeSet != null) {
            detectStartDateAndKey = getDetectStartTimeAndKey(timeSet.getPeriod(), sqlItem.getDetectBeginFlag(), eventId, EMPTY_STRING);
        }
        return referenceDefDb == null && detectStartDateAndKey != null
            ? FunctionBundle.getSqlWithTime(sqlItem.getSqlScript(), detectStartDateAndKey)
            : sqlItem.getSqlScript();
    }

    /**
     * Reads the copy list recorded by copyDbAndCreateTable; an unknown table name gives an empty
     * list, so no database is checked.
     */
    private List<String> getDbPathList(String defDbTableName) {
        Optional<DefDbTableCommon> defDbCommonPartOptional = mCommonPart.getDefDbCommonPart(defDbTableName);
        return defDbCommonPartOptional.map(DefDbTableCommon::getCopyDbFileList).orElse(Collections.emptyList());
    }

    /**
    * isSuccessFireCommandRule
    *
    * @param commandRule commandRule
    * @param eventId eventId
    * @return boolean
    */
    public boolean isSuccessFireCommandRule(CommandRule commandRule, String eventId) {
        if (commandRule == null || mCommonPart == null) {
            return false;
        }
        // Counts the referenced database copies whose query result passes the conditions.
        int actualChecked = 0;
        CommandRule.ReferenceDefDb referenceDefDb = commandRule.getReferenceDefDb();
        String commonPartName = commandRule.getCommonPartName();
        // A rule needs either a threshold common part or a referenced database.
        if (!mCommonPart.isHasThresholdCommonPart(commonPartName) && referenceDefDb == null) {
            return false;
        }
        CommandRule.AnalysisMethod analysisMethod = commandRule.getMethod();
        // Only analysis methods of type SQL are evaluated; any other method fails the rule.
        Optional<CommandRule.SqlItem> sqlItemOptional = Optional.ofNullable(analysisMethod)
            .filter(item -> STRING_SQL.equals(item.getType()))
            .map(CommandRule.AnalysisMethod::getSqlItem);

        CommandRule.SqlItem sqlItem = sqlItemOptional.orElse(null);
        if (sqlItem == null) {
            return false;
        }
        Map<String, Param> queryReturnParamMap = Optional.ofNullable(commandRule.getQueryReturnParamMap())
            .orElse(Collections.emptyMap());
        String paramType = sqlItem.getType();
        boolean isNeedNormalize = NORMALIZATION.equals(paramType);
        List<Param> timeParaList = getTimeParaList(queryReturnParamMap, paramType, sqlItem);
        // With normalization and exactly two listed params, e.g. ids a and b, param1 is a and
        // param2 is b; in every other case both are null.
        boolean isParamListSuitable = isNeedNormalize && timeParaList.size() == COMMANDRULE_PARA_CONUNT;
        Param param1 = isParamListSuitable ? timeParaList.get(0) : null;
        Param param2 = isParamListSuitable ? timeParaList.get(1) : null;

        String sql = getSqlScript(sqlItem, eventId, referenceDefDb);

        // Without a referenced database, the query runs only when isSuccessForUpdateDb(null) is
        // true; otherwise the conditions are checked against the parameters as they already are.
        if (referenceDefDb == null) {
            List<Param> updateRultList = timeParaList;
            if (mFunction.isSuccessForUpdateDb(null)) {
                updateRultList = mFunction.runSql(sql, timeParaList, isNeedNormalize, param1, param2);
            }
            return isSuccessFireSingleSqlCheck(commandRule, updateRultList);
        }

        List<String> dbPathList = getDbPathList(referenceDefDb.getDffDbName());
        List<Param> updateRultList = new ArrayList<>();
        // Each copy starts again from timeParaList, so one copy's query results do not carry into
        // the next.
        for (String eachDbPath : dbPathList) {
            updateRultList = timeParaList;
            File dbFile = new File(eachDbPath.trim());
            // The copy's file name decides whether the query is run against that copy.
            if (mFunction.isSuccessForUpdateDb(dbFile.getName())) {
                updateRultList = mFunction.runSql(sql, timeParaList, isNeedNormalize, param1, param2);
            }
            if (isSuccessFireSingleSqlCheck(commandRule, updateRultList)) {
                actualChecked++;
            }
        }

        // singleDB needs one passing copy; other types need at least getDefDbNum, e.g. three
        // copies with defDbNum 2 succeed when two of them pass.
        if (SINGLE_DB.equals(referenceDefDb.getType())) {
            return actualChecked > 0;
        }

        return actualChecked >= referenceDefDb.getDefDbNum();
    }

    /**
     * static returns the condition's own value, dynamic and systemParam look up the common part,
     * and any other logic type, or a null common part for those two, gives null, which never hits.
     */
    private String getThreshold(OrLogic orLogic, CommandRule commandRule) {
        String threshold = null;
        String logicType = orLogic.getLogicType();
        if (mCommonPart != null) {
            if (LOGIC_TYPE_DYNAMIC.equals(logicType)) {
                threshold = mCommonPart.getThresholdValue(orLogic.getCommonPartId(), commandRule.getCommonPartName());
            }
            if (LOGIC_TYPE_SYSTEM.equals(logicType)) {
                threshold = mCommonPart.getSystemValue(orLogic.getCommonPartId(), commandRule.getCommonPartName());
            }
        }
        return LOGIC_TYPE_STATIC.equals(logicType) ? orLogic.getValue() : threshold;
    }

    private boolean isSuccessFireSingleSqlCheck(CommandRule commandRule, List<Param> queryReturnParam) {
        // As in node rules, the first condition of a known type decides the result.
        List<OrLogic> orLogic = Optional.ofNullable(commandRule.getMethod().getSqlItem().getConditionList())
            .orElse(Collections.emptyList());
        for (OrLogic logic : orLogic) {
            if (SINGLE_LOGIC_TYPE.equals(logic.getType())) {
                // The parameter is looked up by id in the query results and compared against the
                // threshold chosen by getThreshold.
                Optional<Param> targetParam = getParam(queryReturnParam, logic.getParamId());
                if (!targetParam.isPresent()) {
                    return false;
                }
                if (targetParam.get().getValue() == null) {
                    return false;
                }
                Object value = parseByType(targetParam.get().getValue(), targetParam.get().getType());
                String threshold = getThreshold(logic, commandRule);
                return isDeduceLogicItem(threshold, logic.getLogic(), value);
            }
            if (MULTIPLE_LOGIC_TYPE.equals(logic.getType())) {
                return isSuccessSqlCheckOfMultiLogic(queryReturnParam, logic);
            }
        }
        return false;
    }

    /**
     * Every item is compared with the parameter named by the first item's id, each using its own
     * literal value as threshold; e.g. items gt 10 and lt 20 pass for 15 and fail for 25.
     */
    private boolean isSuccessSqlCheckOfMultiLogic(List<Param> queryReturnParam, OrLogic orLogic) {
        String id = orLogic.getLogicItemList().get(0).getParamId();
        boolean isMatch;
        Optional<Param> targetParamOptional = getParam(queryReturnParam, id);
        if (!targetParamOptional.isPresent()) {
            return false;
        }
        Param targetParam = targetParamOptional.get();
        if (targetParam.getValue() == null) {
            return false;
        }
        Object paramValue = parseByType(targetParam.getValue(), targetParam.getType());
        List<OrLogic.LogicItem> logicItemList = orLogic.getLogicItemList();
        for (OrLogic.LogicItem logicItem : logicItemList) {
            String logic = logicItem.getLogic();
            String threshold = logicItem.getValue();
            isMatch = isDeduceLogicItem(threshold, logic, paramValue);
            if (!isMatch) {
                return false;
            }
        }
        return true;
    }

    /**
     * int, float and double parse to Integer, Float and Double, string keeps the text, and any
     * other type, long included, or an unparsable number yields null.
     */
    private Object parseByType(String value, String type) {
        Object object = value;
        try {
            switch (type) {
                case TYPE_INT:
                    object = Integer.parseInt(value);
                    break;
                case TYPE_FLOAT:
                    object = Float.parseFloat(value);
                    break;
                case TYPE_DOUBLE:
                    object = Double.parseDouble(value);
                    break;
                case TYPE_STRING:
                    // object是方法开始时的初始化的value
                    break;
                default:
                    Log.e(TAG, "Unknown type");
                    object = null;
                    break;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormat error");
            object = null;
        }
        return object;
    }

    /**
     * Only Integer, Float and Double values are compared, so string-typed values never hit; a
     * threshold that does not parse as the value's type, e.g. "3.5" against an Integer, also gives
     * false.
     */
    private boolean isDeduceLogicItem(String threshold, String logic, Object value) {
        boolean isHit = false;
        if (threshold == null || value == null) {
            return isHit;
        }
        try {
            if (value instanceof Integer) {
                int intThreshold = Integer.parseInt(threshold);
                isHit = isIntCompare((int) value, intThreshold, logic);
            } else if (value instanceof Float) {
                float floatThreshold = Float.parseFloat(threshold);
                isHit = isFloatCompare((float) value, floatThreshold, logic);
            } else if (value instanceof Double) {
                double doubleThreshold = Double.parseDouble(threshold);
                // Double comparisons go through BigDecimalUtils.isDoubleCompare with the same
                // logic names.
                isHit = BigDecimalUtils.isDoubleCompare((double) value, doubleThreshold, logic);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
            isHit = false;
        }

        return isHit;
    }

    /**
     * Unknown logic names give false.
     */
    private boolean isIntCompare(int leftNum, int rightNum, String logic) {
        boolean isSuccess = false;
        switch (logic) {
            case LOGIC_TYPE_GT:
                isSuccess = leftNum > rightNum;
                break;
            case LOGIC_TYPE_LT:
                isSuccess = leftNum < rightNum;
                break;
            case LOGIC_TYPE_LE:
                isSuccess = leftNum <= rightNum;
                break;
            case LOGIC_TYPE_GE:
                isSuccess = leftNum >= rightNum;
                break;
            case LOGIC_TYPE_EQ:
                isSuccess = leftNum == rightNum;
                break;
            case LOGIC_TYPE_NE:
                isSuccess = leftNum != rightNum;
                break;
            default:
                break;
        }
        return isSuccess;
    }

    private boolean isFloatCompare(float leftNum, float rightNum, String logic) {
        boolean isSuccess = false;
        switch (logic) {
            case LOGIC_TYPE_GT:
                isSuccess = leftNum > rightNum;
                break;
            case LOGIC_TYPE_LT:
                isSuccess = leftNum < rightNum;
                break;
            case LOGIC_TYPE_LE:
                isSuccess = leftNum <= rightNum;
                break;
            case LOGIC_TYPE_GE:
                isSuccess = leftNum >= rightNum;
                break;
            case LOGIC_TYPE_EQ:
                // Floats whose difference is below EPSILON count as equal.
                float tempRemainer = leftNum - rightNum;
                tempRemainer = Math.abs(tempRemainer);
                isSuccess = tempRemainer < EPSILON;
                break;
            case LOGIC_TYPE_NE:
                isSuccess = leftNum != rightNum;
                break;
            default:
                break;
        }
        return isSuccess;
    }

    /**
    * isSuccessCreateJankDb
    *
    * @param eventId eventId
    * @return boolean
    */
    public boolean isSuccessCreateJankDb(String eventId) {
        // Builds one performance database per hiview entry; the parameter and id lists are reused
        // and cleared for each entry.
        List<Param> paramList = new ArrayList<>(INIT_LIST_SIZE);
        List<Integer> alarmIdList = new ArrayList<>(INIT_LIST_SIZE);
        boolean isSuccess = false;
        if (mCommonPart == null) {
            return false;
        }
        List<PerformanceCommon> thresholdHiviewList = mCommonPart.getCombineCommon().getThresholdHiviewList();
        for (PerformanceCommon performanceCommon : thresholdHiviewList) {
            paramList.clear();
            alarmIdList.clear();

            String dbName = performanceCommon.getName();
            List<PerformanceCommon.HiviewDataItem> hiviewDataItemList = performanceCommon.getHiviewDataList();
            // Entries without data items are skipped and leave isSuccess unchanged.
            if (hiviewDataItemList == null || hiviewDataItemList.isEmpty()) {
                continue;
            }
            // Parameters come from the first data item only, plus an int occurrence_time parameter
            // with id PARAM_ID.
            for (String paramStr : hiviewDataItemList.get(0).getParamMap().keySet()) {
                paramList.add(hiviewDataItemList.get(0).getParamMap().get(paramStr));
            }
            Param timeParam = new Param();
            timeParam.setId(PARAM_ID);
            timeParam.setKey(PARAM_KEY_TIME);
            timeParam.setType(TYPE_INT);
            paramList.add(timeParam);

            // Alarm ids from every data item's inclusive range are gathered; min 0 means just the
            // max, e.g. min 0 and max 900 add 900.
            for (PerformanceCommon.HiviewDataItem hiviewDataItem : hiviewDataItemList) {
                int alarmIdEndId = hiviewDataItem.getAlarmIdMax();
                int alarmBeginId = hiviewDataItem.getAlarmIdMin();
                // A single item with both bounds 0 aborts the whole method with false, even after
                // earlier entries succeeded.
                if (alarmBeginId == 0 && alarmIdEndId == 0) {
                    return false;
                }
                alarmBeginId = (alarmBeginId == 0) ? alarmIdEndId : alarmBeginId;
                for (int i = alarmBeginId; i <= alarmIdEndId; i++) {
                    alarmIdList.add(i);
                }
            }
            // Each entry overwrites isSuccess, so the returned value is the outcome of the last
            // entry processed.
            isSuccess = mFunction.isSuccessCreatePerfDb(alarmIdList, paramList, dbName, eventId);
        }
        return isSuccess;
    }

    /**
     * Every create-table statement runs on every copy.
     */
    private void createTablesInDbFiles(List<String> copyDbFileList, List<DefDbTableCommon.CreateTable> createTableList) {
        for (String eachDbPath : copyDbFileList) {
            for (DefDbTableCommon.CreateTable ct : createTableList) {
                DatabaseFileUtils.createTable(eachDbPath, ct.getSql());
            }
        }
    }

    /**
    * copyDbAndCreateTable
    */
    public void copyDbAndCreateTable() {
        if (mCommonPart == null) {
            return;
        }
        List<DefDbTableCommon> defDbTableCommonList = mCommonPart.getCombineCommon().getDefDbTableCommonList();
        for (DefDbTableCommon eachDefDb : defDbTableCommonList) {
            List<DefDbTableCommon.DbPath> dbPathList = eachDefDb.getDbPathList();
            // Missing source files are skipped; each existing source replaces the recorded copy
            // list, so the list kept is the one from the last existing path.
            for (DefDbTableCommon.DbPath dbPathItem : dbPathList) {
                String srcPath = dbPathItem.getPathValue();
                File tempSrcFile = new File(srcPath);
                if (!tempSrcFile.exists()) {
                    continue;
                }
                // getDbPathList later reads this recorded list when a command rule references the
                // database.
                List<String> copyDbFileList = DatabaseFileUtils.copyDbFile(srcPath, eachDefDb.getDbName());
                eachDefDb.setCopyDbFileList(copyDbFileList);
                List<DefDbTableCommon.CreateTable> createTableList = eachDefDb.getCreateTableList();
                createTablesInDbFiles(copyDbFileList, createTableList);
            }
        }
    }

    /**
    * getParam
    *
    * @param queryReturnParam queryReturnParam
    * @param id id
    * @return Optional
    */
    public Optional<Param> getParam(List<Param> queryReturnParam, String id) {
        if (queryReturnParam == null || id == null) {
            Log.w(TAG, "getParam input is null");
            return Optional.empty();
        }
        // Returns the first parameter whose id equals the given one.
        for (Param targetParam : queryReturnParam) {
            if (targetParam.getId().equals(id)) {
                return Optional.of(targetParam);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the latest repair date, in milliseconds, among the repair ids the parser links to
     * the event; repair ids without a date count as 0, and no repair ids give 0.
     */
    private long getRepairDescriptionTime(String eventId) {
        if (eventId == null) {
            return 0L;
        }
        List<String> repairIds = mParser.getRepairDescriptionsByEventId(eventId);
        String reportTimeStr;
        long reportTime;
        if (NullUtil.isNull(repairIds)) {
            return 0;
        }
        long maxRepairTime = 0;
        for (String repairId : repairIds) {
            reportTimeStr = RepairDbHelperUtil.getInstance().queryRepairDate(repairId);
            if (reportTimeStr != null && !"".equals(reportTimeStr)) {
                reportTime = DateUtil.dateStr2Lng(reportTimeStr, "yyyy-MM-dd HH:mm:ss");
            } else {
                reportTime = 0;
            }
            if (maxRepairTime < reportTime) {
                maxRepairTime = reportTime;
            }
        }
        return maxRepairTime;
    }

    private boolean isNeedUpdate(String detectBeginFlag) {
        return DETECT_FROM_UPDATE.equals(detectBeginFlag) || DETECT_FROM_RESET_OR_UPDATE.equals(detectBeginFlag);
    }

    /**
     * The start is the latest of now minus the period in days, the reset and update times when the
     * flag enables them, and the repair time; e.g. period 0 becomes 30 days, and with flag "2" an
     * update 5 days ago moves the start to that update.
     */
    private String getDetectStartTimeAndKey(int inputPeriod, String detectBeginFlag, String eventId, String repairId) {
        boolean isUpdate;
        boolean isReset;
        switch (detectBeginFlag) {
            case DETECT_FROM_UPDATE:
                isUpdate = true;
                isReset = false;
                break;
            case DETECT_FROM_RESET:
                isUpdate = false;
                isReset = true;
                break;
            case DETECT_ALL:
                isUpdate = false;
                isReset = false;
                break;
            default:
                isUpdate = true;
                isReset = true;
                break;
        }
        int period = inputPeriod;
        if (period == 0) {
            period = DEFAULT_DETECTION_DAYS;
        }
        long detectStartTime = System.currentTimeMillis() - period * ONE_DAY_MILLISECOND;
        // Reset and update times can only move the start later, and a value of 0 is ignored.
        if (isReset || isUpdate) {
            long updateTime = FileParse.getUpdateTime();
            long resetTime = FileParse.getResetTime();
            if (isReset && resetTime != 0 && resetTime > detectStartTime) {
                detectStartTime = resetTime;
            }
            if (isUpdate && updateTime != 0 && updateTime > detectStartTime) {
                detectStartTime = updateTime;
            }
        }
        long maxRepairTime;
        // A given repair id uses only that repair's date; otherwise the latest date among the
        // event's repair ids is used.
        if (!NullUtil.isNull(repairId)) {
            maxRepairTime = getRepairDescriptionTimeByRepairId(repairId);
        } else {
            maxRepairTime = getRepairDescriptionTime(eventId);
        }

        if (maxRepairTime > 0 && maxRepairTime > detectStartTime) {
            detectStartTime = maxRepairTime;
        }
        String detectStartTimeStr = DateUtil.dateToString(new Date(detectStartTime), "yyyy-MM-dd HH:mm:ss");
        // The key joins period, flag and repair id, e.g. period 7, flag "3" and an empty repair id
        // give "73", so the result reads "yyyy-MM-dd HH:mm:ss&&73" with the actual date.
        String key = String.valueOf(period) + String.valueOf(detectBeginFlag) + String.valueOf(repairId);
        return detectStartTimeStr + SEPARATION + key;
    }

    /**
     * Gives 0 when the repair has no recorded date.
     */
    private long getRepairDescriptionTimeByRepairId(String repairId) {
        String reportTimeStr = RepairDbHelperUtil.getInstance().queryRepairDate(repairId);
        long reportTime = !NullUtil.isNull(reportTimeStr) ? DateUtil.dateStr2Lng(reportTimeStr, "yyyy-MM-dd HH:mm:ss") : 0;

        return reportTime;
    }

    /**
     * Carries one parameter condition to FunctionBundle's alarm checks: the parameter key, its
     * declared type, the threshold text and the comparison name.
     */
    public static class TestPara {
        private String mKeyName;
        private String mValue;
        private String mValueType;
        private String mLogic; // "gt", "ge", "lt", "le", "eq" , "ne"

        public String getKeyName() {
            return mKeyName;
        }

        public void setKeyName(String keyName) {
            this.mKeyName = keyName;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            this.mValue = value;
        }

        public String getValueType() {
            return mValueType;
        }

        public void setValueType(String valueType) {
            this.mValueType = valueType;
        }

        public String getLogic() {
            return mLogic;
        }

        public void setLogic(String logic) {
            this.mLogic = logic;
        }
    }
}

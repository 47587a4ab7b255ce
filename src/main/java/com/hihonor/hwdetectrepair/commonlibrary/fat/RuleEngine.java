/*
 * Decides whether a detection event's fault rules fire on this device, and sets up the databases
 * those rules query. isCheckResult reads the event's rule list from RuleBundle and filters each
 * rule by platform, model prefix and system version. It then dispatches on the rule's subclass:
 * alarm counts over time windows through FunctionBundle, SQL results from copied databases, values
 * read from node files, or an external validator for code rules. Each outcome is stored on its
 * OrRuleSingle, and the EventRule combines them. setCommonPart must be called before command
 * rules, the performance database or copyDbAndCreateTable can do anything. copyDbAndCreateTable
 * fills the copied-file lists that multi-database command rules later iterate.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import android.os.Build;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.AlarmRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.AlarmRule.AlarmItem;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CodeRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CommandRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CommandRule.AnalysisMethod;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CommandRule.ReferenceDefDb;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CommandRule.SqlItem;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CommonPart;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.DefDbTableCommon;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.DefDbTableCommon.CreateTable;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.DefDbTableCommon.DbPath;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Event;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.EventRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.NodeInfo;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.NodeRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.NodeRule.LogicExpression;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.OrLogic;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.OrLogic.LogicItem;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.OrRuleSingle;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Param;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.PerformanceCommon;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.PerformanceCommon.HiviewDataItem;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.TimeSet;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BigDecimalUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil.TimeType;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NodeRuleCalculateUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleEngine {

    private static final String TAG = "RuleEngine";

    /**
     * Lower-case chip names: the constructor maps the upper-case values from PlatformUtils onto
     * these, and isRunRule matches mPlatform against a rule's platform text with contains.
     */
    private static final String CHIP_TYPE_HISI_LOWER = "hisi";

    private static final String CHIP_TYPE_QUALCOMM_LOWER = "qualcomm";

    private static final String CHIP_TYPE_SPRD_LOWER = "sprd";

    /**
     * SQL item type that takes only the item's listed normalize param ids, and that enables
     * start/end time mode when exactly two ids are listed.
     */
    private static final String NORMALIZATION = "normalization";

    /**
     * SQL item type that, like an empty type, feeds every query-return param of the rule to the
     * query.
     */
    private static final String DB_SQL = "defDBSql";

    private static final String STRING_SQL = "SQL";

    /**
     * Key looked up in an event's user-defined JSON; its value, if present, pins the repair date
     * used for the detection start time.
     */
    private static final String REPAIR_ID = "Repairid";

    /**
     * Event detect mode for which isCheckResult returns false without running any rule.
     */
    private static final String DETECT_INTERACTION_RULE = "2";

    private static final String DETECT_INTERFACE_RULE = "1";

    /**
     * Detection start flags read by getDetectStartTimeAndKey: "1" moves the start to the later of
     * the reset and update times, "2" to the update time only, "3" to the reset time only, and "4"
     * keeps the full period; any other value behaves like "1".
     */
    private static final String DETECT_FROM_RESET_OR_UPDATE = "1";

    private static final String DETECT_FROM_UPDATE = "2";

    private static final String DETECT_FROM_RESET = "3";

    private static final String DETECT_ALL = "4";

    /**
     * Alarm item type that selects the parameter-condition path instead of a bare alarm count.
     */
    private static final String PARAM_EVENT_ID = "param_eventid";

    /**
     * Key and id of the integer param that isSuccessCreateJankDb appends to each performance
     * table's param list.
     */
    private static final String PARAM_KEY_TIME = "occurrence_time";

    private static final String PARAM_ID = "25";

    private static final String TYPE_STRING = "string"; // 字符串类型

    private static final String TYPE_FLOAT = "float"; // 浮点类型

    private static final String TYPE_DOUBLE = "double"; // double类型

    private static final String TYPE_INT = "int"; // 整型

    private static final String TYPE_LONG = "long"; // 长整型

    /**
     * Joins the formatted start time to the period, flag and repair id in the key returned by
     * getDetectStartTimeAndKey.
     */
    private static final String SEPARATION = "&&"; // “&&”也是分隔符类型

    private static final String MULTIPLE_LOGIC_TYPE = "multiple_logic"; // 多条件逻辑

    private static final String SINGLE_LOGIC_TYPE = "single_logic";// 单条件逻辑

    private static final String SINGLE_RULE = "singleRule";

    private static final String SINGLE_DB = "singleDB";

    private static final String LOGIC_TYPE_SYSTEM = "systemParam";

    private static final String EMPTY_STRING = "";

    private static final String LOGIC_TYPE_STATIC = "static"; // 静态阈值

    private static final String LOGIC_TYPE_DYNAMIC = "dynamic"; // 动态阈值

    private static final String LOGIC_TYPE_GT = "gt"; // >

    private static final String LOGIC_TYPE_LT = "lt"; // <

    private static final String LOGIC_TYPE_EQ = "eq"; // =

    private static final String LOGIC_TYPE_GE = "ge"; // >=

    private static final String LOGIC_TYPE_LE = "le"; // <=

    private static final String LOGIC_TYPE_NE = "ne"; // not equal

    private static final String TYPE_COMMA = ","; // 逗号

    /**
     * Tolerance used only by the float "eq" comparison.
     */
    private static final float EPSILON = 0.000001f; // 浮点数可接受的偏差值

    /**
     * A long constant, so period times this is computed in long; 30 days gives 2,592,000,000 ms,
     * which is beyond the int range.
     */
    private static final long ONE_DAY_MILLISECOND = 24 * 3600 * 1000L; // 一天的毫秒数

    /**
     * A normalization SQL item gets a time range only when exactly this many params are listed:
     * the first is the start param, the second the end param.
     */
    private static final int COMMANDRULE_PARA_CONUNT = 2; // 规范化类型下的参数个数

    /**
     * Result of getTestType for alarm items without parameter conditions; isRunRule also passes it
     * as an attribute index to Utils.isCheckedRuleAttribute.
     */
    private static final int TESTTYPE_NO_PARAM = 1; // 无参数检查类型

    private static final int TESTTYPE_PARAM = 2; // 有参数检查类型

    /**
     * Length of the model prefix kept in mPhoneCode.
     */
    private static final int PRODUCT_INDEXE = 3;

    private static final int PRODUCT_INDEXB = 0;

    private static final int INIT_LIST_SIZE = 10; // List默认的大小

    private static final int DEFAULT_DETECTION_DAYS = 30; // 默认检测天数

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Source of rules by name and of the event-to-rule lists; if null, isCheckResult finds no
     * rules.
     */
    private RuleBundle mRuleBundle;

    /**
     * Runs alarm-count checks, SQL queries and database updates for the rules evaluated here.
     */
    private FunctionBundle mFunction;

    /**
     * Shared thresholds and database definitions; stays null until setCommonPart is called.
     */
    private CommonPart mCommonPart; // 公共部分

    // 特征值（需要匹配的数据）
    private String mPlatform = EMPTY_STRING;

    /**
     * Upper-cased three-character model prefix; rules whose product text does not contain it are
     * skipped.
     */
    private String mPhoneCode = EMPTY_STRING;

    private String mEmuiVersion = EMPTY_STRING;

    /**
     * External validator for code rules; while unset, every code rule evaluates to false.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator;

    /**
     * Calls FileParse.parseLogService at construction; getDetectStartTimeAndKey later reads the
     * static update and reset times from FileParse.
     */
    public RuleEngine(RuleBundle ruleBundle, FunctionBundle function) {
        mRuleBundle = ruleBundle;
        mFunction = function;
        FileParse fileParse = new FileParse();
        fileParse.parseLogService();

        // 初始化平台、机型信息
        String tempPlatform = PlatformUtils.getChipType();
        if ("HISI".equals(tempPlatform)) {
            mPlatform = CHIP_TYPE_HISI_LOWER;
        } else if ("QUALCOMM".equals(tempPlatform)) {
            mPlatform = CHIP_TYPE_QUALCOMM_LOWER;
        } else if ("SPRD".equals(tempPlatform)) {
            mPlatform = CHIP_TYPE_SPRD_LOWER;
        } else {
            // Chip types other than the three known ones are kept unchanged, so they only match
            // rules that spell them the same way.
            mPlatform = tempPlatform;
        }

        mPhoneCode = Build.MODEL;
        // Models of three or more characters are cut to their first three and upper-cased, so
        // "abc-x1" becomes "ABC". Shorter or empty models are kept exactly as they are.
        if (!TextUtils.isEmpty(mPhoneCode) && mPhoneCode.length() >= PRODUCT_INDEXE) {
            mPhoneCode = mPhoneCode.substring(0, PRODUCT_INDEXE);
            mPhoneCode = mPhoneCode.toUpperCase(Locale.ROOT);
        }

        mEmuiVersion = CommonUtils.getEmuiVersionStr();
    }

    /**
     * Needed before command rules, performance database creation and database copying; with null,
     * those paths return false or do nothing.
     */
    public void setCommonPart(CommonPart commonPart) {
        mCommonPart = commonPart;
    }

    /**
     * 如果外界传入的平台信息，将覆盖初始化的信息
     *
     * @param platform 平台
     */
    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    /**
     * Overrides the model prefix derived in the constructor; the value is used verbatim, with no
     * cutting or case change.
     */
    public void setPhoneCode(String phoneCode) {
        mPhoneCode = phoneCode;
    }

    /**
     * 前置过滤条件，判断当前规则能否执行，根据版本机型信息和平台信息
     *
     * @param rule 规则
     * @return 结果
     */
    public boolean isRunRule(Rule rule) {
        if (rule == null) {
            return false;
        }
        String runPlatform = rule.getPlatform();
        String runProduct = rule.getProduction();
        String runEmuiVersion = rule.getEmuiVersion();
        // Both attribute checks in Utils, at indexes 0 and 1, must pass before the device filters
        // are applied.
        if (!Utils.isCheckedRuleAttribute(PRODUCT_INDEXB, rule)
            || !Utils.isCheckedRuleAttribute(TESTTYPE_NO_PARAM, rule)) {
            return false;
        }

        if (runPlatform != null && !"".equals(runPlatform)
            && !runPlatform.contains(mPlatform)) {
            return false;
        }

        if (runProduct != null && !"".equals(runProduct)
            && !runProduct.contains(mPhoneCode)) {
            return false;
        }

        if (runEmuiVersion != null && !"".equals(runEmuiVersion)
            && !CommonUtils.isEmuiVersionEnable(mEmuiVersion, runEmuiVersion)) {
            return false;
        }
        return true;
    }

    /**
     * Builds one entry per OrRuleSingle: a single rule contributes its name, and a group
     * contributes its names joined by commas. Entries that contain a comma are evaluated as an AND
     * group by getOrRuleSingle; the others are evaluated alone. Each result is written onto the
     * matching OrRuleSingle, and EventRule.checkResult then combines those stored results.
     */
    public boolean isCheckResult(Event event) {
        if (event == null) {
            Log.w(TAG, "isCheckResult input is null");
            return false;
        }
        String id = event.getId();

        // 交互规则下不做校验
        if (DETECT_INTERACTION_RULE.equals(event.getDetectMode())) {
            Log.e(TAG, id + " the detect category is interaction or interface");
            return false;
        }

        // A missing bundle or event rule gives an empty list, which returns false at the emptiness
        // check below.
        Optional<EventRule> eventRuleOptional = mRuleBundle == null ? Optional.empty() :
            mRuleBundle.getEventRule(id);
        List<OrRuleSingle> orRuleSingles = eventRuleOptional.map(EventRule::getRuleList)
            .orElse(Collections.emptyList());
        List<String> ruleNameList = new ArrayList<>(INIT_LIST_SIZE);
        for (OrRuleSingle rule : orRuleSingles) {
            if (rule.getType().equals(SINGLE_RULE)) {
                ruleNameList.add(rule.getRuleName());
            } else {
                StringBuilder sb = new StringBuilder(INIT_LIST_SIZE);
                for (String name : rule.getRuleNames()) {
                    if (sb.length() == 0) {
                        sb.append(name);
                    } else {
                        sb.append(TYPE_COMMA).append(name);
                    }
                }
                ruleNameList.add(sb.toString());
            }
        }
        if (ruleNameList.isEmpty()) {
            return false;
        }

        for (String ruleItem : ruleNameList) {
            // A single rule whose own name contains a comma would also take the group path here.
            if (ruleItem.contains(TYPE_COMMA)) {
                getOrRuleSingle(ruleItem, orRuleSingles, id);
            } else {
                // Only single rules use the repair id from the event; grouped rules are evaluated
                // with an empty repair id.
                String repairId = getRepairIdFromUserDefined(event);
                boolean orResult = isRunRuleItem(ruleItem, id, repairId); // true命中规则
                // The result is stored on the first OrRuleSingle that getRuleByName matches, so a
                // name that appears in two entries updates only the earlier one.
                Optional<OrRuleSingle> ruleSingle = getRuleByName(ruleItem, orRuleSingles);
                ruleSingle.ifPresent(orRuleSingle -> orRuleSingle.setResult(orResult));
            }
        }

        return eventRuleOptional.map(EventRule::checkResult).orElse(false);
    }

    /**
     * Returns the repair id from the event's user-defined JSON, or an empty string when the key is
     * absent or the JSON cannot be parsed.
     */
    private String getRepairIdFromUserDefined(Event event) {
        String userDefined = event.getUserDefined();
        String repairId = "";
        try {
            JSONObject object = new JSONObject(userDefined);
            if (object.has(REPAIR_ID)) {
                repairId = object.getString(REPAIR_ID);
            }
        } catch (JSONException e) {
            // 捕获JSONException，则打印即可
            Log.e(TAG, "json error !!");
        }
        return repairId;
    }

    /**
     * Evaluates the names in order and stops at the first miss. For "a,b,c" with a hit and b
     * missed, the list becomes [1,0], c is never run, and the result is false. The result is set
     * on the OrRuleSingle matched by the last name that was evaluated.
     */
    private Optional<OrRuleSingle> getOrRuleSingle(String ruleItem, List<OrRuleSingle> orRuleSingles, String id) {
        String[] rulesNameArray = ruleItem.split(",");
        List<Integer> orResultList = new ArrayList<>(INIT_LIST_SIZE);
        String repairId = "";
        Optional<OrRuleSingle> ruleSingle = Optional.empty();
        for (String ruleName : rulesNameArray) {
            boolean orResult = isRunRuleItem(ruleName, id, repairId); // true命中规则
            ruleSingle = getRuleByName(ruleName, orRuleSingles);
            if (!orResult) {
                orResultList.add(0);
                break;
            }
            orResultList.add(1);
        }
        Optional<OrRuleSingle> finalRuleSingle = ruleSingle;
        finalRuleSingle.ifPresent(orRuleSingle -> orRuleSingle.setResult(!orResultList.contains(0)));
        return ruleSingle;
    }

    /**
     * A name unknown to the bundle gives a null rule, which isRunRule rejects, so the result is
     * false. Rule subclasses other than the four handled here also give false.
     */
    private boolean isRunRuleItem(String ruleName, String id, String repairId) {
        Rule rule = mRuleBundle.getRule(ruleName).orElse(null);
        boolean orResult = false; // 结果初始放false
        if (isRunRule(rule)) {
            if (rule instanceof AlarmRule) {
                orResult = isSuccessFireSingleRule((AlarmRule) rule, id, repairId); // true命中规则 // false不命中
            } else if (rule instanceof CommandRule) {
                orResult = isSuccessFireCommandRule((CommandRule) rule, id);
            } else if (rule instanceof NodeRule) {
                orResult = isHadFireNodeRule((NodeRule) rule);
            } else if (rule instanceof CodeRule) {
                orResult = isHadFireCodeRule((CodeRule) rule);
            }
        }
        return orResult;
    }

    /**
     * Returns the first entry that is either a single rule with this exact name or an entry whose
     * name list contains it, so list order decides which entry a name resolves to.
     */
    public Optional<OrRuleSingle> getRuleByName(String name, List<OrRuleSingle> orRuleSingles) {
        if (orRuleSingles == null || name == null) {
            return Optional.empty();
        }
        for (OrRuleSingle singleRule : orRuleSingles) {
            if (singleRule.getType().equals(SINGLE_RULE) && singleRule.getRuleName().equals(name)) {
                return Optional.of(singleRule);
            }
            if (singleRule.getRuleNames().contains(name)) {
                return Optional.of(singleRule);
            }
        }
        return Optional.empty();
    }

    /**
     * Copies the condition's logic and threshold value; the key and type come from the param with
     * the condition's id, and stay null if no such param exists.
     */
    private TestPara getOrLogicParamItem(OrLogic orLogic, Map<String, Param> params) {
        TestPara para = new TestPara();
        Param param = params.get(orLogic.getParamId());
        para.setLogic(orLogic.getLogic());
        para.setValue(orLogic.getValue());
        if (param != null) {
            para.setKeyName(param.getKey());
            para.setValueType(param.getType());
        }
        return para;
    }

    /**
     * Same as getOrLogicParamItem, for one item of an AND condition; here the param for the item's
     * id is read without a null check.
     */
    private TestPara getAndLogicParamItem(OrLogic.LogicItem logicItem, Map<String, Param> params) {
        TestPara para = new TestPara();
        Param param = params.get(logicItem.getParamId());
        para.setLogic(logicItem.getLogic());
        para.setValue(logicItem.getValue());
        para.setKeyName(param.getKey());
        para.setValueType(param.getType());
        return para;
    }

    // 设置接口规则检测校验器
    public void setInterfaceRuleValidator(InterfaceRuleValidator validator) {
        mInterfaceRuleValidator = validator;
    }

    // 接口规则执行，以外部设置的接口规则检测校验器为准，没得设置的话，统一为false
    private boolean isHadFireCodeRule(CodeRule codeRule) {
        if (mInterfaceRuleValidator == null) {
            return false;
        }

        if (mInterfaceRuleValidator instanceof InterfaceRuleValidatorWithFaultId) {
            String id = codeRule.getCodeItem().getId();
            String eventDescription = FaultTreeInstance.getEventDescription(id).orElse(null);
            String resolutionSuggestion = FaultTreeInstance.getResolutionSuggestion(id)
                    .orElse(null);
            return ((InterfaceRuleValidatorWithFaultId)
                    mInterfaceRuleValidator).validateFault(codeRule.getUserDefinedInfoItem(),
                    eventDescription, resolutionSuggestion);
        } else {
            return mInterfaceRuleValidator.validateFault(codeRule.getUserDefinedInfoItem());
        }
    }

    // 获取文件内容，更新paramId的value值。
    private void setParamValue(List<NodeInfo> nodeInfoList, Map<String, Param> params) {
        for (NodeInfo info : nodeInfoList) {
            String paramId = info.getParam();
            String filePath = info.getPath();
            String value = Utils.readFileByChars(filePath).trim();
            if (params.get(paramId) != null) {
                params.get(paramId).setValue(value);
            }
        }
    }

    // 节点规则执行
    private boolean isHadFireNodeRule(NodeRule nodeRuleItem) {
        List<NodeInfo> nodeInfoList = nodeRuleItem.getNodeInfoList();
        if (nodeInfoList == null) {
            return false;
        }

        Map<String, Param> params = Optional.ofNullable(nodeRuleItem.getParamMap())
                .orElse(Collections.emptyMap());
        if (params.isEmpty()) {
            return false;
        }

        setParamValue(nodeInfoList, params); // 更新param表

        // 如果指定了计算的表达式，则需要对表达式计算后，重新设置paramId的值
        runLogicExpression(nodeRuleItem, params);

        List<OrLogic> orLogicList = Optional.ofNullable(nodeRuleItem.getConditionList())
                .orElse(Collections.emptyList());
        boolean orResult = false;
        for (OrLogic orLogicItem : orLogicList) {
            if (SINGLE_LOGIC_TYPE.equals(orLogicItem.getType())) {
                // A single condition hits if any param with its id satisfies the comparison.
                orResult = isNodeRuleCheck(params, orLogicItem);
            }
            if (MULTIPLE_LOGIC_TYPE.equals(orLogicItem.getType())) {
                // 先遍历判断，所有的逻辑项是否通过，将结果放入列表中
                for (OrLogic.LogicItem logicItem : orLogicItem.getLogicItemList()) {
                    boolean result = isSuccessNodeRuleCheck(params, logicItem);
                    logicItem.setResult(result);
                }
                // 调用校验方法，判断该组条件的命中情况。
                orResult = orLogicItem.checkAndListResult();
            }
            if (orResult) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substitutes each param's value for its key in the expression text, skipping params whose
     * value is empty, then evaluates the result with NodeRuleCalculateUtils. The result is
     * converted to the expression's declared type and stored on the param named by getRet. For
     * "p1/p2" with p1=10 and p2=4, the text becomes "10/4"; if that evaluates to 2.5, type "int"
     * stores "2".
     */
    private void runLogicExpression(NodeRule nodeRuleItem, Map<String, Param> params) {
        LogicExpression logicExpression = nodeRuleItem.getLogicExpression();
        if (logicExpression == null) {
            return;
        }

        String expression = logicExpression.getExpress();
        if (TextUtils.isEmpty(expression)) {
            return;
        }

        // Keys are replaced in the order Utils.sort returns them; replace works on plain text, so
        // a key that is contained in another key can alter that key's text if it is replaced
        // first.
        for (Object re : Utils.sort(params.keySet())) {
            String key = re.toString();
            String value = params.get(key).getValue();
            if (!TextUtils.isEmpty(value)) {
                expression = expression.replace(key, value);
            }
        }
        String mathValue = NodeRuleCalculateUtils.calculate(expression);
        String dataType = logicExpression.getType();
        if (TYPE_INT.equals(dataType)) {
            // Double.intValue and longValue truncate toward zero, so -2.7 becomes -2.
            mathValue = "" + new Double(mathValue).intValue();
        }
        if (TYPE_LONG.equals(dataType)) {
            mathValue = "" + new Double(mathValue).longValue();
        }
        if (TYPE_FLOAT.equals(dataType)) {
            mathValue = "" + new Double(mathValue).floatValue();
        }
        if (TYPE_DOUBLE.equals(dataType)) {
            mathValue = "" + new Double(mathValue).doubleValue();
        }
        // If no param matches the expression's ret name, the computed value is discarded.
        String ret = logicExpression.getRet();
        if (params.get(ret) != null) {
            params.get(ret).setValue(mathValue);
        }
    }

    // 判断逻辑项是否满足条件
    // int 阈值和参数之间的判断
    private boolean isDeduceLogic(String threshold, String logicType, Object value) {
        if (threshold == null || value == null) {
            return false;
        }
        if (value instanceof Integer) {
            return isIntCompare((Integer) value, ParseUtils.parseInt(threshold), logicType);
        }
        return false;
    }

    /**
     * 判断规则项是否命中
     *
     * @param conditionParams  条件参数，不包含返回值
     * @param orLogicItem      逻辑条件
     * @return 是否命中
     */
    public boolean isNodeRuleCheck(Map<String, Param> conditionParams, OrLogic orLogicItem) {
        if (conditionParams == null || orLogicItem == null) {
            Log.w(TAG, "isNodeRuleCheck input is null");
            return false;
        }
        // Only params whose id equals the condition's paramId are compared against the threshold,
        // and any single match is enough.
        return isAnyParamHit(conditionParams, orLogicItem.getParamId(), orLogicItem.getLogic(),
                orLogicItem.getValue());
    }

    // 和param表中的value比较,判断是否逻辑成立
    private boolean isSuccessNodeRuleCheck(Map<String, Param> params, OrLogic.LogicItem logicItem) {
        return isAnyParamHit(params, logicItem.getParamId(), logicItem.getLogic(), logicItem.getValue());
    }

    /**
     * Scans the map values for params whose own id equals paramId, parses each value by its
     * declared type, and returns true on the first one that passes the comparison. A parse failure
     * or unknown type gives null, which counts as a miss.
     */
    private boolean isAnyParamHit(Map<String, Param> params, String paramId, String logic, String threshold) {
        boolean result = false;
        for (Entry<String, Param> param : params.entrySet()) {
            if (!param.getValue().getId().equals(paramId)) {
                continue;
            }
            String type = param.getValue().getType();
            Object value = parseByType(param.getValue().getValue(), type);
            if (isDeduceLogicItem(threshold, logic, value)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Alarm items of type param_eventid use parameter conditions; every other type uses a plain
     * alarm count.
     */
    private int getTestType(AlarmItem alarmItem) {
        String testType = alarmItem.getType();
        int testTypeId = TESTTYPE_NO_PARAM;
        if (PARAM_EVENT_ID.equals(testType)) {
            testTypeId = TESTTYPE_PARAM;
        }
        return testTypeId;
    }

    // 根据逻辑条件类型找到对应的时间阈值
    private Optional<TimeSet> getTimeSetByRuleType(AlarmItem alarmItem, TimeType type) {
        Optional<TimeSet> timeset = Optional.empty();
        switch (type) {
            case DAILY_TIME_TYPE:
                timeset = Optional.ofNullable(alarmItem.getDailyTime());
                break;
            case LATEST_TIME_TYPE:
                timeset = Optional.ofNullable(alarmItem.getLatestTime());
                break;
            case DURATION_TIME_TYPE:
                timeset = Optional.ofNullable(alarmItem.getDurationTime());
                break;
            default:
                break;
        }
        return timeset;
    }

    /**
     * Expands the item's alarm id range, treating a min of 0 as equal to max. min 0 and max 5
     * gives [5]; min 3 and max 5 gives [3,4,5]; both 0, or min greater than max, gives an empty
     * list.
     */
    private List<Integer> getAlarmIdList(AlarmItem alarmItem) {
        int max = alarmItem.getAlarmIdMax();
        int min = alarmItem.getAlarmIdMin();
        if (min == 0) {
            min = max;
        }
        if (min == 0 || min > max) {
            return Collections.emptyList();
        }
        List<Integer> alarmIdList = new ArrayList<>(max - min + 1);
        while (min <= max) {
            alarmIdList.add(min);
            min++;
        }
        return alarmIdList;
    }

    // 在有检查时间阈值项并且有参数的情况下
    private boolean isWithParamTestChecked(AlarmItem alarmItem, TimeType type,
                                           TimeSet timeSet, String firstTime, List<Integer> alarmIdList) {
        List<OrLogic> orLogicList = alarmItem.getConditionList();
        Map<String, Param> params = alarmItem.getParamMap();
        if (orLogicList == null || params == null) {
            return false;
        }
        boolean isFiredRule = false; // 结果初始放false
        timeSet.setTimeType(type); // 生成判定类型
        for (OrLogic orLogic : orLogicList) {
            String kind = orLogic.getType();
            switch (kind) {
                case SINGLE_LOGIC_TYPE:
                    isFiredRule = isHitForSingleTypeTestChecked(orLogic, alarmItem, alarmIdList, timeSet,
                            firstTime);
                    break;
                case MULTIPLE_LOGIC_TYPE:
                    isFiredRule = isHitForMultipleTypeTestChecked(orLogic, alarmItem, alarmIdList,
                            timeSet, firstTime);
                    break;
                default:
                    break;
            }

            if (isFiredRule) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the one condition against every alarm id in the range, using the daily check for
     * daily windows and the period check for the others. Any single alarm id that passes is
     * enough.
     */
    private boolean isHitForSingleTypeTestChecked(OrLogic orLogic, AlarmItem alarmItem,
                                                  List<Integer> alarmIdList, TimeSet timeSet, String firstTime) {
        // 条件比对
        int threshold = timeSet.getThreshold(); // 指定时间内的阈值
        TimeType timeType = timeSet.getTimeType(); // 时间判定类型
        Map<String, Param> params = alarmItem.getParamMap();
        boolean isUpdate = isNeedUpdate(alarmItem.getDetectBeginFlag()); // 是否根据更新重置时间
        TestPara para = getOrLogicParamItem(orLogic, params);
        for (int alarmId : alarmIdList) {
            boolean result;
            if (timeType == TimeType.DAILY_TIME_TYPE) {
                result = mFunction.alarmCheckForDaily(alarmId, threshold, firstTime, isUpdate, para);
            } else {
                result = mFunction.alarmCheckForPeriod(alarmId, threshold, firstTime, isUpdate, para);
            }
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duration windows pass all item params together to one FunctionBundle call per alarm id, so
     * every item has to hold for the same alarm id. Other windows check each item separately,
     * store its result on the item, and AND them at the end.
     */
    private boolean isHitForMultipleTypeTestChecked(OrLogic orLogic, AlarmItem alarmItem,
                                                    List<Integer> alarmIdList, TimeSet timeSet, String firstTime) {
        int threshold = timeSet.getThreshold(); // 指定时间内的阈值
        TimeType timeType = timeSet.getTimeType(); // 时间判定类型
        Map<String, Param> params = alarmItem.getParamMap();
        boolean isUpdate = isNeedUpdate(alarmItem.getDetectBeginFlag()); // 是否根据更新重置时间
        boolean isSuccess = false;
        List<OrLogic.LogicItem> logicItemList = Optional.ofNullable(orLogic.getLogicItemList())
                .orElse(Collections.emptyList());
        if (timeType == TimeType.DURATION_TIME_TYPE) {
            List<TestPara> paraList = logicItemList.stream()
                    .map(item -> getAndLogicParamItem(item, params))
                    .collect(Collectors.toList());
            for (int alarmId : alarmIdList) {
                isSuccess = mFunction.isAlarmParamListForPeriodCheckOk(alarmId, threshold, firstTime,
                        isUpdate, paraList);

                if (isSuccess) {
                    return true;
                }
            }
            return false;
        }

        // For other time types, an item holds if any alarm id in the range satisfies it, and the
        // AND check at the end combines the items.
        for (OrLogic.LogicItem logicItem : logicItemList) {
            for (int alarmId : alarmIdList) {
                isSuccess = mFunction.alarmCheckForPeriod(alarmId, threshold, firstTime, isUpdate,
                        getAndLogicParamItem(logicItem, params));
                logicItem.setResult(isSuccess);
                if (isSuccess) {
                    break;
                }
            }
        }

        return orLogic.checkAndListResult();
    }

    /**
     * Resolves the item's time set for this window; an absent set or one that fails checkUseful
     * counts as a miss. The detection start key is derived from the set's period and the item's
     * begin flag. Items without parameter conditions compare only the alarm count against the
     * threshold, passing a null TestPara.
     */
    private boolean isTimeSetRuleHit(AlarmItem alarmItem, String id, String repairId, TimeType type,
                                     List<Integer> list) {
        Optional<TimeSet> timeSetOptional = getTimeSetByRuleType(alarmItem, type);
        if (!timeSetOptional.isPresent()) {
            return false;
        }
        TimeSet timeset = timeSetOptional.get();
        if (!timeset.checkUseful()) {
            return false;
        }
        String detectBeginFlag = alarmItem.getDetectBeginFlag();
        boolean isUpdate = isNeedUpdate(detectBeginFlag);
        String firstTime = getDetectStartTimeAndKey(timeset.getPeriod(), detectBeginFlag, id, repairId);
        int threshold = timeset.getThreshold();
        int testType = getTestType(alarmItem);
        if (testType == TESTTYPE_NO_PARAM) {
            for (int alarmId : list) {
                boolean result;
                if (type == TimeType.DAILY_TIME_TYPE) {
                    result = mFunction.alarmCheckForDaily(alarmId, threshold, firstTime, isUpdate, null);
                } else {
                    result = mFunction.alarmCheckForPeriod(alarmId, threshold, firstTime, isUpdate, null);
                }
                if (result) {
                    return true;
                }
            }

            return false;
        }

        return isWithParamTestChecked(alarmItem, type, timeset, firstTime, list);
    }

    /**
     * Each alarm item is tried with its duration, then daily, then latest window, and the first
     * window that hits returns true. An item with an empty alarm id range makes the whole rule
     * false, without trying the items after it.
     */
    private boolean isSuccessFireSingleRule(AlarmRule alarmRule, String id, String repairId) {
        boolean isHit; // 结果初始为false
        List<AlarmItem> alarmItemList = alarmRule.getAlarms();
        for (AlarmItem alarmItem : alarmItemList) {
            List<Integer> list = getAlarmIdList(alarmItem);
            if (list.isEmpty()) {
                return false;
            }
            isHit = isTimeSetRuleHit(alarmItem, id, repairId, TimeType.DURATION_TIME_TYPE, list);
            if (isHit) {
                return true;
            }
            isHit = isTimeSetRuleHit(alarmItem, id, repairId, TimeType.DAILY_TIME_TYPE, list);
            if (isHit) {
                return true;
            }
            isHit = isTimeSetRuleHit(alarmItem, id, repairId, TimeType.LATEST_TIME_TYPE, list);
            if (isHit) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty type or defDBSql takes every query-return param; normalization takes the params
     * listed by id, in list order, adding null for an id that is not in the map; any other type
     * yields an empty list.
     */
    private List<Param> getTimeParaList(Map<String, Param> params, String type, SqlItem sqlItem) {
        List<Param> timeParaList = new ArrayList<>(INIT_LIST_SIZE);
        if ("".equals(type) || DB_SQL.equals(type)) {
            timeParaList.addAll(params.values());
        }
        if (NORMALIZATION.equals(type)) {
            List<String> idList = sqlItem.getNormalizeParamIdList();
            for (String tempId : idList) {
                timeParaList.add(params.get(tempId));
            }
        }
        return timeParaList;
    }

    /**
     * A time condition is added to the script only when the rule references no shared database and
     * has a check time; otherwise the script is used as stored.
     */
    private String getSqlScript(SqlItem sqlItem, String id, ReferenceDefDb referenceDefDb) {
        TimeSet checkTime = sqlItem.getCheckTime();
        String firstTime = null;
        if (checkTime != null) {
            firstTime = getDetectStartTimeAndKey(checkTime.getPeriod(), sqlItem.getDetectBeginFlag(),
                    id, "");
        }

        String sqlScript;
        if (referenceDefDb == null && firstTime != null) {
            sqlScript = FunctionBundle.getSqlWithTime(sqlItem.getSqlScript(), firstTime);
        } else {
            sqlScript = sqlItem.getSqlScript();
        }
        return sqlScript;
    }

    /**
     * Lists the copied files recorded for the named database by copyDbAndCreateTable; before that
     * has run, or for an unknown name, the list is empty.
     */
    private List<String> getDbPathList(String dbName) {
        return mCommonPart.getDefDbCommonPart(dbName).map(DefDbTableCommon::getCopyDbFileList)
                .orElse(Collections.emptyList());
    }

    /**
     * Runs only when the common part is set, the rule has either a threshold common part or a
     * database reference, and its method is of type "SQL" with a SQL item. Without a database
     * reference, one query result is checked. With a reference, every copied file of that database
     * is checked and the number of hits is counted.
     */
    public boolean isSuccessFireCommandRule(CommandRule commandRule, String id) {
        if (commandRule == null || mCommonPart == null) {
            return false;
        }
        ReferenceDefDb referenceDefDb = commandRule.getReferenceDefDb();
        if (!mCommonPart.isHasThresholdCommonPart(commandRule.getCommonPartName()) &&
                referenceDefDb == null) {
            return false;
        }
        AnalysisMethod method = commandRule.getMethod();
        if (method == null || !STRING_SQL.equals(method.getType())) {
            return false;
        }
        SqlItem sqlItem = Optional.ofNullable(method).map(AnalysisMethod::getSqlItem).orElse(null);
        if (sqlItem == null) {
            return false;
        }

        // Changes the rule's stored SqlItem before the script is read below, so the query that
        // runs includes the change.
        updateSqlScript(commandRule, sqlItem);

        Map<String, Param> params = Optional.ofNullable(commandRule.getQueryReturnParamMap())
                .orElse(Collections.emptyMap());

        String type = sqlItem.getType();
        boolean isOutTime = NORMALIZATION.equals(type); // 判断是否为规范化
        List<Param> paraList = getTimeParaList(params, type, sqlItem);
        // Normalization with exactly two params passes them as start and end; with three listed
        // ids, for example, no time range is passed.
        boolean hasTimeRange = isOutTime && paraList.size() == COMMANDRULE_PARA_CONUNT;
        Param startTimeParam = hasTimeRange ? paraList.get(0) : null;
        Param endTimeParam = hasTimeRange ? paraList.get(1) : null;
        String sqlScript = getSqlScript(sqlItem, id, referenceDefDb);
        if (referenceDefDb == null) {
            // 单一阈值的判断
            boolean isUpdateSql = mFunction.isSuccessForUpdateDb(null);
            List<Param> sqlParams = isUpdateSql ?
                    mFunction.runSql(sqlScript, paraList, isOutTime, startTimeParam, endTimeParam)
                    : paraList;
            return isSuccessFireSingleSqlCheck(commandRule, sqlParams);
        } else {
            // 多个数据库的判断，件数没达到也算未命中
            int count = 0;
            for (String dbPath : getDbPathList(referenceDefDb.getDffDbName())) {
                File file = new File(dbPath.trim());
                boolean isUpdateSql = mFunction.isSuccessForUpdateDb(file.getName());
                List<Param> sqlParams = isUpdateSql ?
                        mFunction.runSql(sqlScript, paraList, isOutTime, startTimeParam, endTimeParam)
                        : paraList;
                // 计算符合条件的数量
                if (isSuccessFireSingleSqlCheck(commandRule, sqlParams)) {
                    count += 1;
                }
            }
            if (SINGLE_DB.equals(referenceDefDb.getType())) {
                return count > 0; // 判断是否执行单库
            } else {
                return count >= referenceDefDb.getDefDbNum(); // 判断是否执行多库
            }
        }
    }

    // 穿戴GPS功耗规则的SQL追加健康应用包名条件
    private void updateSqlScript(CommandRule commandRule, SqlItem sqlItem) {
        if (commandRule.getName().equals("rule_power_gps_wearable")) {
            String sql = sqlItem.getSqlScript();
            int sqlLength = sql.length();
            sql = sql.substring(0, sqlLength - 1) + " or package = 'com.huawei.health')";
            sqlItem.setSqlScript(sql);
        }
    }

    /**
     * Dynamic and systemParam thresholds are read from the common part by the condition's common
     * part id and the rule's common part name, and need mCommonPart to be set. Static thresholds
     * come from the condition's own value. Any other logic type gives null, and the comparison
     * then fails.
     */
    private String getThreshold(OrLogic orLogic, CommandRule commandRule) {
        String logicType = orLogic.getLogicType();
        String value = null;
        if (mCommonPart != null) {
            if (LOGIC_TYPE_DYNAMIC.equals(logicType)) {
                value = mCommonPart.getThresholdValue(orLogic.getCommonPartId(),
                        commandRule.getCommonPartName());
            }
            if (LOGIC_TYPE_SYSTEM.equals(logicType)) {
                value = mCommonPart.getSystemValue(orLogic.getCommonPartId(),
                        commandRule.getCommonPartName());
            }
        }
        if (LOGIC_TYPE_STATIC.equals(logicType)) {
            value = orLogic.getValue();
        }
        return value;
    }

    // 根据逻辑类别判断
    private boolean isSuccessFireSingleSqlCheck(CommandRule commandRule, List<Param> params) {
        boolean isSuccess = false; // 默认检查结果为false
        SqlItem sqlItem = commandRule.getMethod().getSqlItem();
        List<OrLogic> orLogicList = Optional.ofNullable(sqlItem.getConditionList())
                .orElse(Collections.emptyList());
        for (OrLogic orLogic : orLogicList) {
            if (SINGLE_LOGIC_TYPE.equals(orLogic.getType())) {
                Optional<Param> requiredParam = getParam(params, orLogic.getParamId());
                if (!requiredParam.isPresent()) {
                    return isSuccess;
                }
                if (requiredParam.get().getValue() == null) { // 要进行null判断
                    return isSuccess;
                }
                Object value = parseByType(requiredParam.get().getValue(),
                        requiredParam.get().getType());
                isSuccess = isDeduceLogicItem(getThreshold(orLogic, commandRule),
                        orLogic.getLogic(), value);
                return isSuccess;
            } else if (MULTIPLE_LOGIC_TYPE.equals(orLogic.getType())) {
                isSuccess = isSuccessSqlCheckOfMultiLogic(params, orLogic);
                return isSuccess;
            }
        }
        return isSuccess;
    }

    /**
     * Reads one value, from the param named by the first item, and requires every item's
     * comparison against that same value to hold. For example, gt 10 and lt 20 hit only for values
     * from 11 to 19. The thresholds here are the items' own values, not common-part thresholds.
     */
    private boolean isSuccessSqlCheckOfMultiLogic(List<Param> params, OrLogic orLogic) {
        boolean isSuccess = false; // 默认检查结果为false
        Optional<Param> requiredParam = getParam(params,
                orLogic.getLogicItemList().get(0).getParamId());
        if (!requiredParam.isPresent()) {
            return isSuccess;
        }
        if (requiredParam.get().getValue() == null) {
            return isSuccess;
        }
        Object value = parseByType(requiredParam.get().getValue(), requiredParam.get().getType());
        for (LogicItem orLogicItem : orLogic.getLogicItemList()) {
            isSuccess = isDeduceLogicItem(orLogicItem.getValue(), orLogicItem.getLogic(), value);
            if (!isSuccess) {
                return isSuccess;
            }
        }
        return isSuccess;
    }

    /**
     * Converts the text into Integer, Float, Double or String according to type. "long" and any
     * other unlisted type give null, as does text that fails to parse, such as "abc" with type
     * "int"; null then makes every comparison false.
     */
    private Object parseByType(String sourceValue, String type) {
        Object value = sourceValue;
        try {
            switch (type) {
                case TYPE_INT:
                    value = Integer.parseInt(sourceValue);
                    break;
                case TYPE_FLOAT:
                    value = Float.parseFloat(sourceValue);
                    break;
                case TYPE_STRING:
                    value = sourceValue;
                    break;
                case TYPE_DOUBLE:
                    value = Double.parseDouble(sourceValue);
                    break;
                default:
                    Log.e(TAG, "Unknown type");
                    value = null;
                    break;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormat error");
            value = null;
        }
        return value;
    }

    // 判断逻辑项是否满足条件
    private boolean isDeduceLogicItem(String threshold, String logicType, Object value) {
        if (threshold == null || value == null) {
            return false;
        }
        boolean isDeduceTrue = false; // 假设逻辑为fasle
        try {
            if (value instanceof Integer) {
                isDeduceTrue = isIntCompare((Integer) value, Integer.parseInt(threshold),
                        logicType);
            } else if (value instanceof Float) {
                isDeduceTrue = isFloatCompare((Float) value, Float.parseFloat(threshold),
                        logicType);
            } else if (value instanceof Double) {
                isDeduceTrue = BigDecimalUtils.isDoubleCompare((Double) value, Double.parseDouble(threshold),
                        logicType);
            } else if (value instanceof String) {
                isDeduceTrue = isStringCompare((String) value, threshold, logicType);
            }
        } catch (NumberFormatException e) {
            // 捕获NumberFormatException
            Log.e(TAG, "NumberFormatException");
        }
        return isDeduceTrue;
    }

    /**
     * Strings support only eq and ne; every other logic type gives false.
     */
    private boolean isStringCompare(String value, String threshold, String logicType) {
        if (TextUtils.isEmpty(logicType)) {
            return false;
        }

        boolean isDeduceTrue = false;
        switch (logicType) {
            case LOGIC_TYPE_EQ:
                isDeduceTrue = value.equals(threshold);
                break;
            case LOGIC_TYPE_NE:
                isDeduceTrue = !value.equals(threshold);
                break;
            default:
                break;
        }
        return isDeduceTrue;
    }

    /**
     * An unrecognized logic type gives false.
     */
    private boolean isIntCompare(int value, int threshold, String logicType) {
        boolean isDeduceTrue = false; // 默认逻辑判断为false
        switch (logicType) {
            case LOGIC_TYPE_GT:
                isDeduceTrue = value > threshold;
                break;
            case LOGIC_TYPE_LT:
                isDeduceTrue = value < threshold;
                break;
            case LOGIC_TYPE_EQ:
                isDeduceTrue = value == threshold;
                break;
            case LOGIC_TYPE_GE:
                isDeduceTrue = value >= threshold;
                break;
            case LOGIC_TYPE_LE:
                isDeduceTrue = value <= threshold;
                break;
            case LOGIC_TYPE_NE:
                isDeduceTrue = value != threshold;
                break;
            default:
                break;
        }
        return isDeduceTrue;
    }

    private boolean isFloatCompare(float value, float threshold, String logicType) {
        boolean isDeduceTrue = false; // 默认逻辑判断为false
        switch (logicType) {
            case LOGIC_TYPE_GT:
                isDeduceTrue = value > threshold;
                break;
            case LOGIC_TYPE_LT:
                isDeduceTrue = value < threshold;
                break;
            case LOGIC_TYPE_EQ:
                // eq tolerates a difference below EPSILON, so 0.1000004 equals 0.1; ne compares
                // exactly, without the tolerance.
                isDeduceTrue = (Math.abs(value - threshold) < EPSILON);
                break;
            case LOGIC_TYPE_GE:
                isDeduceTrue = value >= threshold;
                break;
            case LOGIC_TYPE_LE:
                isDeduceTrue = value <= threshold;
                break;
            case LOGIC_TYPE_NE:
                isDeduceTrue = value != threshold;
                break;
            default:
                break;
        }
        return isDeduceTrue;
    }

    // 创建性能框架需要的DB
    public boolean isSuccessCreateJankDb(String id) {
        List<Param> paraList = new ArrayList<>(INIT_LIST_SIZE);
        List<Integer> alarmIdList = new ArrayList<>(INIT_LIST_SIZE);

        if (mCommonPart == null) {
            return false;
        }
        List<PerformanceCommon> performanceCommonList = mCommonPart.getCombineCommon()
                .getThresholdHiviewList();
        boolean result = false;
        for (PerformanceCommon performanceCommon : performanceCommonList) {
            paraList.clear();
            alarmIdList.clear();
            String dbName = performanceCommon.getName();
            List<HiviewDataItem> itemList = performanceCommon.getHiviewDataList();
            // Tables without data items are skipped, because the param list is taken from index 0.
            if (itemList == null || itemList.isEmpty()) { // 防止下面读取index 0处出现越界
                continue;
            }
            Set<String> paramMap = itemList.get(0).getParamMap().keySet();
            for (String key : paramMap) {
                paraList.add(itemList.get(0).getParamMap().get(key));
            }

            Param param = new Param();
            param.setId(PARAM_ID);
            param.setKey(PARAM_KEY_TIME);
            param.setType(TYPE_INT);
            paraList.add(param);

            for (HiviewDataItem item : itemList) {
                int max = item.getAlarmIdMax();
                int min = item.getAlarmIdMin();
                // A data item with both bounds 0 stops the whole method with false, including for
                // tables not yet processed.
                if (min == 0 && max == 0) {
                    return false;
                }
                if (min == 0) {
                    min = max;
                }
                while (min <= max) {
                    alarmIdList.add(min);
                    min++;
                }
            }

            result = mFunction.isSuccessCreatePerfDb(alarmIdList, paraList, dbName, id);
        }

        return result;
    }

    /**
     * Runs every create-table statement in every copied file.
     */
    private void createTablesInDbFiles(List<String> dbPathList, List<CreateTable> createTableList) {
        for (String dbPath : dbPathList) {
            for (CreateTable createTable : createTableList) {
                DatabaseFileUtils.createTable(dbPath, createTable.getSql());
            }
        }
    }

    // 把公共规则中的数据库复制到指定路径中并建表
    public void copyDbAndCreateTable() {
        if (mCommonPart == null) {
            return;
        }
        List<DefDbTableCommon> defDbCommonList = mCommonPart.getCombineCommon().getDefDbTableCommonList();
        for (DefDbTableCommon defDbTableCommon : defDbCommonList) {
            for (DbPath path : defDbTableCommon.getDbPathList()) {
                String dbPath = path.getPathValue();
                File dbDir = new File(dbPath);
                if (!dbDir.exists()) {
                    continue;
                }
                // 复制指定名字的DB至本地指定路径
                List<String> dbPathList = DatabaseFileUtils.copyDbFile(dbPath, defDbTableCommon.getDbName());
                defDbTableCommon.setCopyDbFileList(dbPathList);
                createTablesInDbFiles(dbPathList, defDbTableCommon.getCreateTableList());
            }
        }
    }

    /**
     * Returns the first param whose id equals paraId.
     */
    public Optional<Param> getParam(List<Param> paraList, String paraId) {
        if (paraList == null || paraId == null) {
            Log.w(TAG, "getParam input is null");
            return Optional.empty();
        }
        for (Param para : paraList) {
            if (para.getId().equals(paraId)) {
                return Optional.of(para);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the latest repair date among the repairs that FaultTreeInstance links to the event,
     * parsed with DATE_FORMAT. Repairs with no stored date are ignored, and 0 means none was
     * found.
     */
    private long getRepairDescriptionTime(String eventId) {
        if (eventId == null) {
            return 0;
        }

        List<String> repairIdList = FaultTreeInstance.getRepairDescriptionsByEventId(eventId);
        if (NullUtil.isNull(repairIdList)) {
            return 0;
        }
        long lastCheckRepairSuccessTime = 0;
        for (String repairId : repairIdList) {
            String repairDateStr = RepairDbHelperUtil.getInstance().queryRepairDate(repairId);
            long repairDateLong = 0;
            if (repairDateStr != null && !"".equals(repairDateStr)) {
                repairDateLong = DateUtil.dateStr2Lng(repairDateStr, DATE_FORMAT);
            }
            if (lastCheckRepairSuccessTime < repairDateLong) {
                lastCheckRepairSuccessTime = repairDateLong;
            }
        }
        return lastCheckRepairSuccessTime;
    }

    /**
     * True for flags "1" and "2", the flags whose start time may be moved to the last system
     * update.
     */
    private boolean isNeedUpdate(String flag) {
        return DETECT_FROM_UPDATE.equals(flag) || DETECT_FROM_RESET_OR_UPDATE.equals(flag);
    }

    // 命中规则的检测时长的起始时间
    private String getDetectStartTimeAndKey(int period, String flag, String faultId, String repairId) {
        boolean isFromReset = false; // 默认不重置
        boolean isUpdate = false; // 默认不更新
        switch (flag) {
            case DETECT_FROM_RESET_OR_UPDATE: // 从重置和更新时间开始检测
                isFromReset = true;
                isUpdate = true;
                break;
            case DETECT_FROM_UPDATE: // 从更新时间开始检测
                isUpdate = true;
                break;
            case DETECT_FROM_RESET: // 从重置时间开始检测
                isFromReset = true;
                break;
            case DETECT_ALL: // 检测全周期的时长
                break;
            default:
                isFromReset = true;
                isUpdate = true;
                break;
        }
        // A period of 0 falls back to 30 days, and the returned key also carries 30.
        if (period == 0) {
            period = DEFAULT_DETECTION_DAYS;
        }
        long startTimeLong = System.currentTimeMillis() - period * ONE_DAY_MILLISECOND; // 检测时长起始时间
        if (isFromReset || isUpdate) {
            long upDateTime = FileParse.getUpdateTime(); // 整机服务上次系统更新时间
            long resetTime = FileParse.getResetTime(); // 整机服务上次重置时间
            // A zero time means none is known; an older time never moves the start back.
            if (isFromReset && resetTime != 0 && resetTime > startTimeLong) {
                startTimeLong = resetTime;
            }
            if (isUpdate && upDateTime != 0 && upDateTime > startTimeLong) {
                startTimeLong = upDateTime;
            }
        }

        // 根据维修时间改变检测起始时间
        long lastCheckRepairSuccessTime;
        // With a repair id, only that repair's date counts; without one, the latest date among the
        // event's repairs is used.
        if (!NullUtil.isNull(repairId)) {
            lastCheckRepairSuccessTime = getRepairDescriptionTimeByRepairId(repairId);
        } else {
            lastCheckRepairSuccessTime = getRepairDescriptionTime(faultId);
        }

        if (lastCheckRepairSuccessTime > 0 && lastCheckRepairSuccessTime > startTimeLong) {
            startTimeLong = lastCheckRepairSuccessTime;
        }

        String startTime = DateUtil.dateToString(new Date(startTimeLong), DATE_FORMAT);
        // The formatted start time, then "&&", then period, flag and repair id appended with no
        // separator; period 30, flag "3" and an empty repair id give a suffix of "&&303".
        return startTime + SEPARATION + period + flag + repairId;
    }

    /**
     * Returns 0 when the repair has no stored date.
     */
    private long getRepairDescriptionTimeByRepairId(String repairId) {
        String repairDateStr = RepairDbHelperUtil.getInstance().queryRepairDate(repairId);
        long repairDateLong = 0;
        if (!NullUtil.isNull(repairDateStr)) {
            repairDateLong = DateUtil.dateStr2Lng(repairDateStr, DATE_FORMAT);
        }
        return repairDateLong;
    }

    /**
     * Carries one parameter condition to FunctionBundle: the param key, its threshold value, its
     * declared type and the comparison logic.
     */
    public static class TestPara {
        private String mKeyName;

        private String mValue;

        private String mValueType;

        private String mLogic;

        public String getKeyName() {
            return mKeyName;
        }

        public void setKeyName(String keyName) {
            mKeyName = keyName;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            mValue = value;
        }

        public String getValueType() {
            return mValueType;
        }

        public void setValueType(String valueType) {
            mValueType = valueType;
        }

        public String getLogic() {
            return mLogic;
        }

        public void setLogic(String logic) {
            mLogic = logic;
        }
    }
}

/*
 * Runs one fault tree pass in a fixed order. It sets the detect type, parses trees and rules with
 * FaultTreeParser, and builds a RuleEngine from the parser's bundles. It then prepares the shared
 * common part, and for each tree session runs its rules, evaluates it and converts it to a result.
 * The parser stays the lookup source for descriptions and repair ids after parsing. The version
 * field is static, so the last parse in the process sets what every engine reports.
 */
package com.hihonor.faulttreeengine;

import com.hihonor.faulttreeengine.commonutils.FaulttreeUtils;
import com.hihonor.faulttreeengine.engine.FatServiceImpl;
import com.hihonor.faulttreeengine.engine.InterfaceRuleValidator;
import com.hihonor.faulttreeengine.engine.RuleEngine;
import com.hihonor.faulttreeengine.model.CommonPart;
import com.hihonor.faulttreeengine.model.FaultItem;
import com.hihonor.faulttreeengine.model.FaultTreeNode;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the fault trees of one DetectInfo: parses the tree and rules files, runs the rules against
 * the device's logs and turns each tree's deduction into a FaultTreeResult.
 */
public class FaultTreeEngine {
    private static final String TAG = "FaultTreeEngine";

    /**
     * Version of the last fault tree file parsed, written into the detection result header.
     */
    private static volatile String sFaultTreeVersion = "";

    private final DetectInfo mDetectInfo;

    /**
     * Null unless set; passed to the RuleEngine as is.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator;

    /**
     * FaultTreeEngine
     *
     * @param detectInfo which trees to run, where their files are and for which device
     */
    public FaultTreeEngine(DetectInfo detectInfo) {
        mDetectInfo = detectInfo;
    }

    /**
     * get the version of the last parsed fault tree file
     *
     * @return version, empty before any file was parsed
     */
    public static String getFaultTreeVersion() {
        return sFaultTreeVersion;
    }

    /**
     * set the fault tree version, as read from the tree file's root element
     *
     * @param faultTreeVersion version
     */
    public static void setFaultTreeVersion(String faultTreeVersion) {
        // Null is stored as empty, so getFaultTreeVersion never returns null.
        sFaultTreeVersion = faultTreeVersion == null ? "" : faultTreeVersion;
    }

    /**
     * set the validator that interface rules of the trees are asked
     *
     * @param interfaceRuleValidator validator
     */
    public void setInterfaceRuleValidator(InterfaceRuleValidator interfaceRuleValidator) {
        mInterfaceRuleValidator = interfaceRuleValidator;
    }

    /**
     * Parse and run the fault trees.
     *
     * @return one result per tree of the tag, empty when no tree or no rules were found
     */
    public List<FaultTreeResult> run() {
        // Rules are filtered by the detect scene of this run.
        FaulttreeUtils.setDetectType(mDetectInfo.getDetectScene());
        // Parsing comes first because the rule engine is built from the parser's bundles and the
        // parser itself.
        FaultTreeParser parser = new FaultTreeParser(mDetectInfo);
        List<FatServiceImpl> sessions = parser.startParse();
        // A missing session list or rule bundle ends the run with an immutable empty list, before
        // any rule or database work.
        if (NullUtil.isNull(sessions) || parser.getRuleBundle() == null) {
            Log.w(TAG, "no fault tree or rules for tag " + mDetectInfo.getTreeTag());
            return Collections.emptyList();
        }
        RuleEngine ruleEngine = new RuleEngine(parser.getRuleBundle(), parser.getFunctionBundle(), parser);
        ruleEngine.setInterfaceRuleValidator(mInterfaceRuleValidator);
        // Thresholds and copied tables are set once on the engine and shared by every session of
        // this run.
        prepareCommonPart(ruleEngine, parser.getCombinePart());
        List<FaultTreeResult> results = new ArrayList<>(sessions.size());
        // Each session runs its rules on the shared engine, then evaluates, then is converted;
        // results keep the sessions' order.
        for (FatServiceImpl session : sessions) {
            session.runRules(ruleEngine);
            session.run();
            results.add(toResult(session, parser));
        }
        // The event map is released once after all sessions, since they all share the parser's one
        // function bundle.
        parser.getFunctionBundle().releaseEventMap();
        return results;
    }

    /**
     * Performance thresholds are chosen by the device, and databases that the rules query are
     * copied, before any rule runs.
     */
    private void prepareCommonPart(RuleEngine ruleEngine, CommonPart.CombineCommonPart combinePart) {
        // Without a combine part no CommonPart is set on the engine at all.
        if (combinePart == null) {
            return;
        }
        CommonPart commonPart = new CommonPart();
        commonPart.setCombineCommon(combinePart);
        ruleEngine.setCommonPart(commonPart);
        DeviceDetails device = mDetectInfo.getDeviceDetails();
        // Thresholds need both a device and a threshold list, and only then is the jank database
        // built from the log path. Battery 4000 is passed as "4000", and an unset one as "0".
        if (device != null && !NullUtil.isNull(combinePart.getThresholdHiviewList())) {
            commonPart.isPerformanceSetThreshold(device.getCpuName(), device.getRamSize(),
                    device.getResolution(), String.valueOf(device.getBatteryCapacity()));
            ruleEngine.isSuccessCreateJankDb(mDetectInfo.getLogPath());
        }
        // Table copying depends only on the table list, not on the device.
        if (!NullUtil.isNull(combinePart.getDefDbTableCommonList())) {
            ruleEngine.copyDbAndCreateTable();
        }
    }

    /**
     * Each root cause node gets the description, suggestions and repairs of its event.
     */
    private FaultTreeResult toResult(FatServiceImpl session, FaultTreeParser parser) {
        // The result is keyed by the session's fault id and carries its fault status.
        FaultTreeResult result = new FaultTreeResult(session.getFaultId());
        result.setIsFault(session.getStatus());
        List<FaultTreeNode> nodes = session.getFaultTreeNodes();
        result.setFaultTreeNodeList(nodes);
        for (FaultTreeNode node : nodes) {
            FaultTreeResult.RootCauseResult causeResult = new FaultTreeResult.RootCauseResult(node);
            List<String> descriptions = parser.getFaultDescListById(node.getId());
            if (!NullUtil.isNull(descriptions)) {
                // Only the first description is used, and it is stored through setFaultId.
                causeResult.setFaultId(descriptions.get(0));
            }
            // The first item matching the node id that has suggestions wins; matches with null
            // suggestions are skipped so a later one can supply them.
            for (FaultItem item : session.getRootCauseList()) {
                if (node.getId() != null && node.getId().equals(item.getFaultItemId())
                        && item.getResolutionSuggestions() != null) {
                    causeResult.setSuggestionIds(item.getResolutionSuggestions());
                    break;
                }
            }
            // A null repair list leaves the cause without repair ids.
            List<String> repairIds = parser.getRepairDescriptionsByEventId(node.getId());
            if (repairIds != null) {
                causeResult.setRepairIds(repairIds);
            }
            // Every node yields one cause result, even with no description, suggestion or repair.
            result.addRootCauseResult(causeResult);
        }
        return result;
    }
}

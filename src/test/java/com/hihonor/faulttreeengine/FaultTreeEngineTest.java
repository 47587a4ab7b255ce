/*
 * Checks the fault tree engine end to end from XML files written to a temporary folder, and two of
 * its model and rule-filter pieces in isolation. engineFor writes a tree file and a rules file
 * into the folder and builds an engine over that path for the TestTree category. Each engine test
 * then sets an interface rule validator, runs the engine and checks the root cause it reports. The
 * validator receives a rule's userDefinedInfo text and decides whether that check fails. Tests
 * vary the two XML constants by plain string replacement, so the constants' exact text matters.
 */
package com.hihonor.faulttreeengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.faulttreeengine.FaultTreeResult.RootCauseResult;
import com.hihonor.faulttreeengine.commonutils.FaulttreeUtils;
import com.hihonor.faulttreeengine.model.AndGate;
import com.hihonor.faulttreeengine.model.BasicEvent;
import com.hihonor.faulttreeengine.model.CodeRule;
import com.hihonor.faulttreeengine.model.EventStatus;
import com.hihonor.faulttreeengine.model.UndevelopedEvent;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaultTreeEngineTest {
    /**
     * One tree, tree1, whose top event ORs the basic events E1 and E2; the root's version
     * attribute is the value getFaultTreeVersion is expected to return. Replacing the text Or-Gate
     * renames both the opening and the closing tag.
     */
    static final String TREES = "<FaultTrees version=\"3.1.0\"><TestTree>"
            + "<FaultTree id=\"tree1\" version=\"1\" type=\"hardware\"><Intermediate-Event><ID>top</ID>"
            + "<Name>top</Name><Or-Gate>"
            + "<Basic-Event><ID>E1</ID><Name>battery</Name><UserDefined>{}</UserDefined></Basic-Event>"
            + "<Basic-Event><ID>E2</ID><Name>screen</Name></Basic-Event>"
            + "</Or-Gate></Intermediate-Event></FaultTree></TestTree></FaultTrees>";

    /**
     * Binds E1 to rule1 and E2 to rule2, code rules whose userDefinedInfo, battery_fault or
     * screen_fault, is what the validator sees. Only E1 has solution, fault description and repair
     * description entries.
     */
    private static final String RULES = "<Rules>"
            + "<EventRules><TestTree>"
            + "<Event><ID>E1</ID><or type=\"singleRule\"><Rule-name>rule1</Rule-name></or></Event>"
            + "<Event><ID>E2</ID><or type=\"singleRule\"><Rule-name>rule2</Rule-name></or></Event>"
            + "</TestTree></EventRules>"
            + "<RuleList><TestTree>"
            + "<codeRule name=\"rule1\" type=\"codeRule\"><detectInfo id=\"code1\"/>"
            + "<userDefinedInfo>battery_fault</userDefinedInfo></codeRule>"
            + "<codeRule name=\"rule2\" type=\"codeRule\"><detectInfo id=\"code2\"/>"
            + "<userDefinedInfo>screen_fault</userDefinedInfo></codeRule>"
            + "</TestTree></RuleList>"
            + "<EventSolutions><TestTree><Event><ID>E1</ID><Solutions><solution id=\"sug_battery\"/></Solutions>"
            + "</Event></TestTree></EventSolutions>"
            + "<EventFaultDescriptions><TestTree><Event><ID>E1</ID><FaultDescriptions>"
            + "<description id=\"desc_battery\"/></FaultDescriptions></Event></TestTree></EventFaultDescriptions>"
            + "<RepairDescriptions><TestTree><Event><ID>E1</ID><Descriptions><description id=\"repair_battery\"/>"
            + "</Descriptions></Event></TestTree></RepairDescriptions>"
            + "</Rules>";

    /**
     * Each test gets a new folder that is removed after it, so one test's XML files never reach
     * the next.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    static void write(File dir, String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * TestTree, the category given to the builder, is the element name both XML documents nest
     * their content under.
     */
    private FaultTreeEngine engineFor(String trees, String rules) throws IOException {
        File dir = mFolder.getRoot();
        write(dir, "FaultTrees_plugin.xml", trees);
        write(dir, "FaultTreeRules_plugin.xml", rules);
        return new FaultTreeEngine(new DetectInfo.Builder("TestTree", dir.getPath(),
                new DeviceDetails.Builder("product", "platform").build())
                .setContext(RuntimeEnvironment.getApplication())
                .build());
    }

    @Test
    public void engineRunsTreeAndRulesFromTreePath() throws IOException {
        FaultTreeEngine engine = engineFor(TREES, RULES);
        // Only the battery rule's check fails.
        engine.setInterfaceRuleValidator("battery_fault"::equals);

        // With only E1 failing under the OR gate, the top event fails and E1 is its single root
        // cause.
        List<FaultTreeResult> results = engine.run();

        assertEquals("3.1.0", FaultTreeEngine.getFaultTreeVersion());
        assertEquals(1, results.size());
        FaultTreeResult result = results.get(0);
        assertEquals("tree1", result.getTreeId());
        assertTrue(result.isFault());
        assertEquals(1, result.getRootCauseResultList().size());
        RootCauseResult cause = result.getRootCauseResultList().get(0);
        assertEquals("E1", cause.getFaultTreeNode().getId());
        // The fault id is the description id from EventFaultDescriptions, not a rule or event id.
        assertEquals("desc_battery", cause.getFaultId());
        assertEquals(Collections.singletonList("sug_battery"), cause.getSuggestionIds());
        assertEquals(Collections.singletonList("repair_battery"), cause.getRepairIds());
    }

    @Test
    public void bothEventsUnderAnAndGateMakeOneRootCause() throws IOException {
        // Renaming both gate tags makes top the AND of E1 and E2.
        FaultTreeEngine engine = engineFor(TREES.replace("Or-Gate", "And-Gate"), RULES);
        // Both the battery and the screen rule's checks fail.
        engine.setInterfaceRuleValidator(having -> true);

        // Both children fail, yet only one root cause is expected: E1, the first of them.
        FaultTreeResult result = engine.run().get(0);

        assertTrue(result.isFault());
        assertEquals(1, result.getRootCauseResultList().size());
        assertEquals("E1", result.getRootCauseResultList().get(0).getFaultTreeNode().getId());
    }

    @Test
    public void aFailingAncestorAboveAHealthyEventIsTheRootCause() throws IOException {
        // The top event has its own failing rule; its only child, "middle", has none and holds
        // the two healthy basic events.
        FaultTreeEngine engine = engineFor(TREES.replace("<Or-Gate>",
                "<Or-Gate><Intermediate-Event><ID>middle</ID><Name>middle</Name><Or-Gate>")
                .replace("</Or-Gate>", "</Or-Gate></Intermediate-Event></Or-Gate>"),
                RULES.replace("<ID>E1</ID><or", "<ID>top</ID><or"));
        // The rule list now binds rule1 to top and nothing to E1 or middle, so only top's own
        // check fails; rule2 on E2 gets false from the validator.
        engine.setInterfaceRuleValidator("battery_fault"::equals);

        FaultTreeResult result = engine.run().get(0);

        assertTrue(result.isFault());
        // The failing top event is reported, not any event under it.
        assertEquals("top", result.getRootCauseResultList().get(0).getFaultTreeNode().getId());
    }

    @Test
    public void aHealthyEventAfterAnUndevelopedOneMakesAnAndGateFalse() {
        // Built without XML. The undeveloped event comes first, and the default basic event after
        // it must still make the AND gate FALSE.
        AndGate gate = new AndGate();
        gate.addEvent(new UndevelopedEvent());
        gate.addEvent(new BasicEvent());

        assertEquals(EventStatus.FALSE, gate.check());
    }

    @Test
    public void sideDetectionOverUsbOrInAFinalTestKeepsTheRulesMadeForIt() {
        CodeRule usbRule = new CodeRule();
        usbRule.setDetectScene("2");
        CodeRule finalTestRule = new CodeRule();
        finalTestRule.setDetectScene("4");
        try {
            // USB side detection with detect type 2 must keep the scene 2 rule.
            Utils.setSideDetectionFlag(FaulttreeUtils.SIDE_DETECTION_TYPE_USB);
            FaulttreeUtils.setDetectType(2);
            assertTrue(FaulttreeUtils.isCheckedRuleAttribute(FaulttreeUtils.CHECK_RULE_DETECT_SCENE, usbRule));
            // Once the final-test flag is set, detect type 2 is set again, and the scene 4 rule
            // must then be kept.
            DetectHelper.setTestFlag(DetectHelper.FLAG_FINAL_TEST);
            FaulttreeUtils.setDetectType(2);
            assertTrue(FaulttreeUtils.isCheckedRuleAttribute(FaulttreeUtils.CHECK_RULE_DETECT_SCENE, finalTestRule));
        } finally {
            // These flags are set through static calls, so finally restores them, even after a
            // failed assertion, to keep them out of later tests.
            Utils.setSideDetectionFlag(-1);
            DetectHelper.resetTestMode();
            FaulttreeUtils.setDetectType(0);
        }
    }
}

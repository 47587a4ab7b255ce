/*
 * Builds one FaultRuleData from the common config XML and the algorithm rules XML. The config file
 * goes to CommonConfigParse along with version and rangeType, and the rules file goes to
 * AlgorithmRulesParse. Both files are read from fileDir when both exist there; otherwise both are
 * opened from the app assets. Parse and IO errors are only logged, so the result can be present
 * yet carry a null config map or rule list. The Optional is empty only for a null context.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.CommonConfigData;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultRuleData;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Parses the hung config and algorithm rule files, from the given directory or from assets.
 */
public class ConfigXmlParser {
    private static final String HUNG_ALGORITHM_RULES_XML = "AlgorithmRules.xml";
    private static final String HUNG_CONFIG_XML = "CommonConfig.xml";
    private static final String TAG = "ConfigXmlParser";

    /**
     * parse the config and algorithm rule files
     *
     * @param context   Context
     * @param fileDir   directory holding the config files
     * @param version   version
     * @param rangeType computing result scope
     * @return Optional<FaultRuleData>, empty if context is null
     */
    public Optional<FaultRuleData> parseConfig(Context context, String fileDir, String version, int rangeType) {
        if (context == null) {
            return Optional.empty();
        }
        FaultRuleData faultRuleData = new FaultRuleData();
        InputStream inputCommon = null;
        InputStream inputAlgorithm = null;
        List<FaultLevelRule> faultLevelRuleList = null;
        Map<String, CommonConfigData> configDataMap = null;
        CommonConfigParse commonConfigParse = new CommonConfigParse();
        AlgorithmRulesParse algorithmRulesParse = new AlgorithmRulesParse();
        // fileDir is joined by plain string concatenation, so it must end with a path separator;
        // for example "/data/cfg/" gives "/data/cfg/CommonConfig.xml", while "/data/cfg" would
        // look for "/data/cfgCommonConfig.xml".
        File fileConfig = new File(fileDir + HUNG_CONFIG_XML);
        File fileAlgorithm = new File(fileDir + HUNG_ALGORITHM_RULES_XML);
        // Local files are used only as a pair; if just one of them exists, both are taken from
        // assets.
        if (fileConfig.exists() && fileAlgorithm.exists()) {
            try {
                configDataMap = commonConfigParse.parseFile(context, fileConfig, version, rangeType);
                faultLevelRuleList = algorithmRulesParse.parseFile(fileAlgorithm, context);
            } catch (ParserConfigurationException | SAXException | IOException exception) {
                Log.e(TAG, "IOException");
            }
        } else {
            try {
                // The common config stream is opened first, so if opening it throws, neither
                // stream is open and the finally block only logs.
                inputCommon = context.getAssets().open(HUNG_CONFIG_XML);
                inputAlgorithm = context.getAssets().open(HUNG_ALGORITHM_RULES_XML);
                configDataMap = commonConfigParse.parseFile(context, inputCommon, version, rangeType);
                faultLevelRuleList = algorithmRulesParse.parseFile(inputAlgorithm, context);
            } catch (ParserConfigurationException | SAXException | IOException exception) {
                Log.e(TAG, "IOException");
            } finally {
                if (inputCommon == null) {
                    if (inputAlgorithm != null) {
                        FileUtil.closeStream(inputAlgorithm);
                    } else {
                        Log.i(TAG, "not have stream");
                    }
                } else {
                    FileUtil.closeStream(inputCommon);
                    if (inputAlgorithm != null) {
                        FileUtil.closeStream(inputAlgorithm);
                    }
                }
            }
        }
        // Either value stays null when parsing throws before it is assigned, and the FaultRuleData
        // is still returned.
        faultRuleData.setConfigMap(configDataMap);
        faultRuleData.setFaultLevelRuleList(faultLevelRuleList);
        return Optional.of(faultRuleData);
    }
}

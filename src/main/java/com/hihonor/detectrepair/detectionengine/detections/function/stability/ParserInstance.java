/*
 * Finds the fault-tree configuration files and passes them to the XML parsers. The constructor
 * builds a base directory of faulttree/temp/ under the app's data directory. Each parse method
 * gives the parser that path, the context and, where needed, a map of tag names. The context lives
 * in a static field, so every new instance replaces the context used by all of them.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultRuleData;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TestInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ParserInstance {
    private static final String DEFAULT_CONFIG_FILE_DIR = "faulttree";
    private static final String CONFIG_XML = "AlgorithmConfig.xml";
    private static final String CORRELATION_XML = "correlationID.xml";
    /**
     * Initial capacity for the tag maps; the algorithm map holds eleven keys and the correlation
     * map nine.
     */
    private static final int MAP_SIZE = 11;
    private static final String DECRYPT_TEMP_FILE_PATH = "temp";
    private static final String SEPARATOR = File.separator;
    /**
     * Static, and overwritten by every constructor call, null included; parse calls on older
     * instances then use the newest context.
     */
    private static Context mContext;
    /**
     * Stays empty when the context is null, so the parsers then get an empty base path.
     */
    private String mFilePath = "";

    /**
     * 初始化解析的文件所在路径
     *
     * @param context context
     */
    public ParserInstance(Context context) {
        mContext = context;
        if (mContext != null) {
            mFilePath = mContext.getDataDir() + SEPARATOR + DEFAULT_CONFIG_FILE_DIR + SEPARATOR
                    + DECRYPT_TEMP_FILE_PATH + SEPARATOR;
        }
    }

    /**
     * 解析元数据算法配置文件
     *
     * @param faultTreeFileName faultTreeFileName
     * @param loadLocalModument loadLocalModument
     * @return List<FaultLevelRule>  检测算法规则对象的list形式
     */
    public List<FaultLevelRule> parseAlgorithmConfig(String faultTreeFileName,
                                                     int loadLocalModument) {
        // Each tag name maps to itself. initConfig must run before parseConfig, which reads
        // CONFIG_XML under mFilePath together with the named fault-tree file.
        Map<String, String> faultTreeKeyMap = new HashMap<>(MAP_SIZE);
        faultTreeKeyMap.put("RuleList", "RuleList");
        faultTreeKeyMap.put("id", "id");
        faultTreeKeyMap.put("FaultLevel", "FaultLevel");
        faultTreeKeyMap.put("weight", "weight");
        faultTreeKeyMap.put("timeRule", "timeRule");
        faultTreeKeyMap.put("scatterRule", "scatterRule");
        faultTreeKeyMap.put("begin", "begin");
        faultTreeKeyMap.put("end", "end");
        faultTreeKeyMap.put("logic", "logic");
        faultTreeKeyMap.put("threshold", "threshold");
        faultTreeKeyMap.put("step", "step");
        AlgorithmConfigParser algorithmParser = new AlgorithmConfigParser();
        algorithmParser.initConfig(faultTreeKeyMap);
        return algorithmParser.
                parseConfig(mContext, mFilePath, CONFIG_XML, faultTreeFileName, loadLocalModument);
    }

    /**
     * 解析元数据配置文件
     *
     * @param xmlName           xmlName
     * @param loadLocalModument loadLocalModument
     * @return FaultRuleData
     */
    public FaultRuleData parseConfigFiles(String xmlName, int loadLocalModument) {
        ConfigXmlParser configXmlParser = new ConfigXmlParser();
        Optional<FaultRuleData> faultRuleData = configXmlParser.
                parseConfig(mContext, mFilePath, xmlName, loadLocalModument);
        // An empty parser result becomes null, so callers must check for null.
        return faultRuleData.orElse(null);
    }

    /**
     * 获取一个常用时间list对象
     *
     * @return List<TimeRange>
     */
    public List<TimeRange> getTimeRangeList() {
        // Delegates to the static AlgorithmConfigParser list; this instance's context and path are
        // not used.
        return AlgorithmConfigParser.getTimeRangeList();
    }

    /**
     * 获取解析通用的CorrelationId.xml对象
     *
     * @return Map<Integer, TestInfo>
     */
    public Map<Integer, TestInfo> getCorrelationInfoMap() {
        // Same identity tag map, built from the nine tags of the correlation file;
        // CorrelationParser reads CORRELATION_XML under mFilePath and builds the integer-keyed
        // TestInfo map.
        Map<String, String> correlationKeyMap = new HashMap<>(MAP_SIZE);
        correlationKeyMap.put("Item", "Item");
        correlationKeyMap.put("detect", "detect");
        correlationKeyMap.put("correlationID", "correlationID");
        correlationKeyMap.put("name", "name");
        correlationKeyMap.put("detectid", "detectid");
        correlationKeyMap.put("level", "level");
        correlationKeyMap.put("func", "func");
        correlationKeyMap.put("input", "input");
        correlationKeyMap.put("child", "child");
        CorrelationParser correlationParser = new CorrelationParser();
        correlationParser.initConfig(correlationKeyMap);
        return correlationParser.parseCorrelationId(
                mContext, mFilePath, CORRELATION_XML);
    }
}

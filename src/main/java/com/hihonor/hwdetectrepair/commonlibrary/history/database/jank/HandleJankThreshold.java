/*
 * Picks the jank-frame count and app-start ratio thresholds for the running device from the
 * bundled asset threshold/perfThreshold.xml and keeps them in a lazily created singleton. The
 * first getInstance call builds the object. Building parses the XML into four lookup tables: CPU
 * name plus RAM plus resolution, CPU level plus RAM plus resolution, RAM only, and CPU name to CPU
 * level. It then queries device RAM, CPU name and resolution through JankUtil and resolves a
 * threshold by trying the tables from most to least specific. The chosen values go into two fields
 * that the public getters return.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 性能检测阈值处理
 *
 */
public class HandleJankThreshold {
    /**
     * Asset folder prefix, joined with THRESHOLD_XML_NAME to form the asset path opened in
     * loadThresholdFromXML.
     */
    private static final String THRESHOLD = "threshold/";

    private static final String THRESHOLD_XML_NAME = "perfThreshold.xml";

    private static final String TAG = "HandleJankThreshold";

    /**
     * Element tag names searched with getElementsByTagName, one per lookup table; the attribute
     * names further down are read from those elements.
     */
    private static final String XML_TAG_KEY_CPUNAME_RAM_RES = "keyCpuNameRamRes";

    private static final String XML_TAG_KEY_CPULEVEL_RAM_RES = "keyCpuLevelRamRes";

    private static final String XML_TAG_KEY_RAM = "keyRam";

    private static final String XML_TAG_CPUNAME = "cpuName";

    /**
     * Tag of the elements that group cpuName child elements under a levelName attribute.
     */
    private static final String XML_TAG_CPULEVEL = "cpuLevel";

    private static final String XML_ATTR_RAMSIZE = "ramSize";

    private static final String XML_ATTR_RESOLUTION = "resolution";

    private static final String XML_ATTR_JANKFRAME_THRESHOLD = "jankFrameThreshold";

    private static final String XML_ATTR_STARTAPP_THRESHOLD = "startAppThreshold";

    private static final String XML_ATTR_LEVELNAME = "levelName";

    /**
     * Used both as an attribute name and, in obtainCpuLevelTableFromDocument, as the name of the
     * child element whose text is a CPU name.
     */
    private static final String XML_ATTR_CPUNAME = "cpuName";

    private static final String XML_ATTR_CPULEVEL = "cpuLevel";

    private static final int DEFAULT_MAP_SIZE = 16;

    private static final String STRING_EMPTY = "";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile HandleJankThreshold sHandleJankThreshold = null;

    /**
     * Keyed by a DeviceInfo built from the cpuName, ramSize and resolution attributes; as a
     * HashMap key, lookups depend on DeviceInfo's equals and hashCode.
     */
    private Map<DeviceInfo, JankThreshold> mCpuNameRamResolutionTablesMap =
            new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Same key shape as the map above, but the CPU part of the key holds a level name taken from
     * the cpuLevel attribute.
     */
    private Map<DeviceInfo, JankThreshold> mCpuLevelRamResolutionTablesMap =
            new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * RAM-only fallback table, keyed by the parsed ramSize attribute.
     */
    private Map<Integer, JankThreshold> mRamTablesMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Maps each CPU name to the levelName of the cpuLevel element that lists it; a name listed
     * under two levels keeps the one read last.
     */
    private Map<String, String> mCpuLevelTablesMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Resolved thresholds; stay 0 and 0.0 when the context is null or no table matches.
     */
    private int mThresholdJankFrame;

    private double mThresholdStartAppRatio;

    private Context mContext;

    /**
     * constructor for this.
     *
     * @param context context
     */
    private HandleJankThreshold(Context context) {
        // All loading and resolution happens here, once, so the getters only read the stored
        // result.
        handleJankThreshold(context);
    }

    /**
     * get Single instance of HandleJankThreshold.
     *
     * @param context context
     * @return HandleJankThreshold
     */
    public static HandleJankThreshold getInstance(Context context) {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two racing threads from both
        // constructing it. Only the context of the first call that constructs the instance is
        // used; later arguments are ignored.
        if (sHandleJankThreshold == null) {
            synchronized (HandleJankThreshold.class) {
                if (sHandleJankThreshold == null) {
                    sHandleJankThreshold = new HandleJankThreshold(context);
                }
            }
        }
        return sHandleJankThreshold;
    }

    private void handleJankThreshold(Context context) {
        // A null context leaves mContext unset and both thresholds at their defaults, since
        // getThreshold needs the context for assets and device queries.
        if (context == null) {
            return;
        }

        // Must be set before getThreshold, which reads the asset and device values through
        // mContext.
        mContext = context;

        Optional<JankThreshold> op = getThreshold();

        JankThreshold jankThreshold = op.orElse(null);
        if (jankThreshold == null) {
            return;
        }

        mThresholdJankFrame = jankThreshold.getThresholdJankFrame();
        mThresholdStartAppRatio = jankThreshold.getThresholdStartAppRatio();
    }

    /**
     * Parses the asset into a DOM and fills the four tables, returning false when the file cannot
     * be opened or parsed. Parser exceptions are only logged and leave document null, which the
     * check after the try block turns into false.
     */
    private boolean loadThresholdFromXML() {
        DocumentBuilderFactory dbFactory;
        Document document = null;
        InputStream inStream = null;

        try {
            inStream = mContext.getResources().getAssets().open(THRESHOLD + THRESHOLD_XML_NAME);

            if (inStream == null) {
                Log.e(TAG, "[loadThresholdFromXML] can not find performance threshold config file!");
                return false;
            }

            dbFactory = DocumentBuilderFactory.newInstance();
            // XmlInsertUtils configures the factory before the builder is created, so its settings
            // apply to the parse below.
            XmlInsertUtils.setDocumentBuilderFactoryFeature(dbFactory, mContext);

            document = dbFactory.newDocumentBuilder().parse(inStream);

        } catch (SAXException exception) {
            Log.e(TAG, "SAXException while load threshold from xml!");
        } catch (IOException exception) {
            Log.e(TAG, "IOException while load threshold from xml!");
        } catch (ParserConfigurationException exception) {
            Log.e(TAG, "ParserConfigurationException while load threshold from xml!");
        } finally {
            // Runs on success and after every caught exception, so the asset stream is closed
            // either way.
            FileUtil.closeStream(inStream);
        }

        if (document == null) {
            Log.e(TAG, "[loadThresholdFromXML] parsing performance threshold config file fail");
            return false;
        } else {
            // The four tables are filled independently; a missing or malformed section only
            // affects its own table.
            obtainCpuNameRamResolutionTableFromDocument(document);
            obtainCpuLevelRamResolutionTableFromDocument(document);
            obtainRamTableFromDocument(document);
            obtainCpuLevelTableFromDocument(document);
            return true;
        }
    }

    /**
     * Reads every keyCpuNameRamRes element into mCpuNameRamResolutionTablesMap. An entry is kept
     * only with a CPU name, a positive RAM size and resolution, a non-negative frame threshold and
     * a start ratio in [0, 1). For example, startAppThreshold 1.0 is dropped while 0.0 is kept. A
     * repeated key overwrites the earlier entry.
     */
    private void obtainCpuNameRamResolutionTableFromDocument(Document document) {
        Element element;
        String cpuName;
        int ramSize;
        int resolution;
        int jankFrameThreshold;
        float startAppThreshold;
        NodeList children = document.getElementsByTagName(XML_TAG_KEY_CPUNAME_RAM_RES);
        int length = children.getLength();

        // The try wraps the whole loop, so the first value that fails to parse ends it: entries
        // before it stay in the map and later ones are never read.
        try {
            for (int i = 0; i < length; i++) {
                element = getItemFromList(children, i);

                if (element == null) {
                    continue;
                }

                cpuName = element.getAttribute(XML_ATTR_CPUNAME);
                ramSize = Integer.parseInt(element.getAttribute(XML_ATTR_RAMSIZE));
                resolution = Integer.parseInt(element.getAttribute(XML_ATTR_RESOLUTION));
                jankFrameThreshold =
                        Integer.parseInt(element.getAttribute(XML_ATTR_JANKFRAME_THRESHOLD));
                startAppThreshold =
                        Float.parseFloat(element.getAttribute(XML_ATTR_STARTAPP_THRESHOLD));

                boolean isAllValid =
                        !NullUtil.isNull(cpuName)
                                && ramSize > 0
                                && resolution > 0
                                && jankFrameThreshold >= 0
                                && startAppThreshold >= 0
                                && startAppThreshold < 1;

                if (isAllValid) {
                    mCpuNameRamResolutionTablesMap.put(
                            new DeviceInfo(cpuName, ramSize, resolution),
                            new JankThreshold(jankFrameThreshold, startAppThreshold));
                }
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException while obtain cpu name ram resolution table!");
        }

        // Only logs; getThreshold then falls through to the next table.
        if (mCpuNameRamResolutionTablesMap.isEmpty()) {
            Log.i(
                    TAG,
                    "[loadThresholdFromXML] no config for cpuName + ramSize + resolution "
                            + "----> threshold");
        }
    }

    /**
     * Same parsing and validation as the CPU-name table, but reads keyCpuLevelRamRes elements and
     * uses the cpuLevel attribute as the CPU part of the key.
     */
    private void obtainCpuLevelRamResolutionTableFromDocument(Document document) {
        Element element;
        String cpuLevel;
        int ramSize;
        int resolution;
        int jankFrameThreshold;
        float startAppThreshold;
        NodeList children = document.getElementsByTagName(XML_TAG_KEY_CPULEVEL_RAM_RES);
        int length = children.getLength();

        // A parse failure here stops reading the remaining entries of this table only.
        try {
            for (int i = 0; i < length; i++) {
                element = getItemFromList(children, i);
                if (element == null) {
                    continue;
                }

                cpuLevel = element.getAttribute(XML_ATTR_CPULEVEL);
                ramSize = Integer.parseInt(element.getAttribute(XML_ATTR_RAMSIZE));
                resolution = Integer.parseInt(element.getAttribute(XML_ATTR_RESOLUTION));
                jankFrameThreshold =
                        Integer.parseInt(element.getAttribute(XML_ATTR_JANKFRAME_THRESHOLD));
                startAppThreshold =
                        Float.parseFloat(element.getAttribute(XML_ATTR_STARTAPP_THRESHOLD));

                boolean isAllValid =
                        !NullUtil.isNull(cpuLevel)
                                && ramSize > 0
                                && resolution > 0
                                && jankFrameThreshold >= 0
                                && startAppThreshold >= 0
                                && startAppThreshold < 1;

                if (isAllValid) {
                    mCpuLevelRamResolutionTablesMap.put(
                            new DeviceInfo(cpuLevel, ramSize, resolution),
                            new JankThreshold(jankFrameThreshold, startAppThreshold));
                }
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException while obtain cpu level ram resolution table!");
        }

        if (mCpuLevelRamResolutionTablesMap.isEmpty()) {
            Log.i(
                    TAG,
                    "[loadThresholdFromXML] no config for cpuLevel + ramSize + resolution "
                            + "----> threshold");
        }
    }

    /**
     * Fills the RAM-only fallback table from keyRam elements. Its checks are stricter than in the
     * two CPU tables: the frame threshold must be above zero and the start ratio strictly between
     * 0 and 1. So an entry with jankFrameThreshold 0 or startAppThreshold 0 is skipped here but
     * would be accepted there.
     */
    private void obtainRamTableFromDocument(Document document) {
        Element element;
        int ramSize;
        int jankFrameThreshold;
        float startAppThreshold;
        NodeList children = document.getElementsByTagName(XML_TAG_KEY_RAM);
        int length = children.getLength();

        try {
            for (int i = 0; i < length; i++) {
                element = getItemFromList(children, i);
                if (element == null) {
                    continue;
                }

                ramSize = Integer.parseInt(element.getAttribute(XML_ATTR_RAMSIZE));
                jankFrameThreshold =
                        Integer.parseInt(element.getAttribute(XML_ATTR_JANKFRAME_THRESHOLD));
                startAppThreshold =
                        Float.parseFloat(element.getAttribute(XML_ATTR_STARTAPP_THRESHOLD));

                boolean isAllValid =
                        ramSize > 0
                                && jankFrameThreshold > 0
                                && startAppThreshold > 0d
                                && startAppThreshold < 1d;

                if (isAllValid) {
                    mRamTablesMap.put(
                            ramSize, new JankThreshold(jankFrameThreshold, startAppThreshold));
                }
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException while obtain ram table!");
        }

        if (mRamTablesMap.isEmpty()) {
            Log.i(TAG, "no config for ramSize ----> threshold");
        }
    }

    /**
     * Builds the CPU name to level map. For each cpuLevel element that has a levelName attribute,
     * it walks the direct child nodes and maps the text of every element child named cpuName to
     * that level.
     */
    private void obtainCpuLevelTableFromDocument(Document document) {
        Element element;
        Node cpuNameNOde;
        String cpuLevelName;
        String cpuName;

        NodeList children = document.getElementsByTagName(XML_TAG_CPULEVEL);
        int length = children.getLength();

        for (int i = 0; i < length; i++) {
            element = getItemFromList(children, i);
            if (element == null) {
                continue;
            }

            cpuLevelName = element.getAttribute(XML_ATTR_LEVELNAME);

            if (NullUtil.isNull(cpuLevelName)) {
                continue;
            }

            cpuNameNOde = element.getFirstChild();
            while (cpuNameNOde != null) {
                // The node type test skips the text and comment nodes, such as whitespace, that
                // lie between child elements.
                if ((cpuNameNOde.getNodeType() == Node.ELEMENT_NODE)
                        && (XML_ATTR_CPUNAME.equals(cpuNameNOde.getNodeName()))) {
                    // The CPU name is the value of the element's first child, which is its text
                    // when the element holds plain text.
                    cpuName = cpuNameNOde.getFirstChild().getNodeValue();
                    if (!NullUtil.isNull(cpuName)) {
                        mCpuLevelTablesMap.put(cpuName, cpuLevelName);
                    }
                }
                cpuNameNOde = cpuNameNOde.getNextSibling();
            }
        }

        if (mCpuLevelTablesMap.isEmpty()) {
            Log.i(TAG, "no config for cpuName ----> cpuLevel");
        }
    }

    /**
     * Returns the node at index i only when it is an Element, otherwise null so callers skip it.
     */
    private Element getItemFromList(NodeList children, int i) {
        Node node = children.item(i);
        if (!(node instanceof Element)) {
            return null;
        } else {
            return (Element) node;
        }
    }

    /**
     * Resolves the threshold in order of specificity: first an exact CPU name, RAM and resolution
     * match; then the CPU's level from mCpuLevelTablesMap with the same RAM and resolution;
     * finally a RAM-only match. The first non-null hit wins. For example, a CPU with no exact
     * entry whose level has a matching keyCpuLevelRamRes row gets that row without reaching the
     * RAM table.
     */
    private Optional<JankThreshold> getThreshold() {
        JankThreshold jankThreshold = null;

        // Returns empty when the asset is missing or unparsable, so the tables are never
        // consulted.
        if (!loadThresholdFromXML()) {
            Log.e(TAG, "[getThreshold] loadThresholdFromXML fail");
            return Optional.empty();
        }

        int ramSize = JankUtil.getDeviceRamSize(mContext);

        // RAM is part of every key, so without a positive size no table can match.
        if (ramSize <= 0) {
            Log.e(TAG, "[getThreshold] getDeviceRamSize fail");
            return Optional.empty();
        }

        String cpuName = JankUtil.getDeviceCpuName();
        int resolution = JankUtil.getDeviceResolution(mContext);

        // Both CPU tables need a positive resolution and a CPU name; when either is missing the
        // code goes straight to the RAM-only table.
        if (resolution > 0 && !NullUtil.isNull(cpuName)) {
            DeviceInfo deviceInfo = new DeviceInfo(cpuName, ramSize, resolution);

            if (mCpuNameRamResolutionTablesMap.containsKey(deviceInfo)) {
                jankThreshold = mCpuNameRamResolutionTablesMap.get(deviceInfo);
            }

            if (jankThreshold != null) {
                return Optional.ofNullable(jankThreshold);
            }

            String cpuLevelName = getCpuLevelByName(cpuName);

            if (!NullUtil.isNull(cpuLevelName)) {
                // Reuses the same DeviceInfo with the level name passed to setCpuInfo, so RAM and
                // resolution stay as measured for the second lookup.
                deviceInfo.setCpuInfo(cpuLevelName);

                if (mCpuLevelRamResolutionTablesMap.containsKey(deviceInfo)) {
                    jankThreshold = mCpuLevelRamResolutionTablesMap.get(deviceInfo);
                }

                if (jankThreshold != null) {
                    return Optional.ofNullable(jankThreshold);
                }
            }
        }

        // Last fallback, matched on RAM size alone.
        if (mRamTablesMap.containsKey(ramSize)) {
            jankThreshold = mRamTablesMap.get(ramSize);
        }

        if (jankThreshold != null) {
            return Optional.ofNullable(jankThreshold);
        } else {
            Log.e(TAG, "[getThreshold] fail to get Threshold.");
            return Optional.empty();
        }
    }

    /**
     * Returns the level mapped to cpuName, or STRING_EMPTY when NullUtil treats the name as null
     * or no mapping exists.
     */
    private String getCpuLevelByName(String cpuName) {
        if (NullUtil.isNull(cpuName)) {
            return STRING_EMPTY;
        }

        if (mCpuLevelTablesMap.containsKey(cpuName)) {
            return mCpuLevelTablesMap.get(cpuName);
        } else {
            return STRING_EMPTY;
        }
    }

    /**
     * Frame threshold resolved at construction; 0 when none was found.
     */
    public int getThresholdJankFrame() {
        return mThresholdJankFrame;
    }

    /**
     * Start-app ratio resolved at construction, within the range the matching table enforced; 0.0
     * when none was found.
     */
    public double getThresholdStartAppRatio() {
        return mThresholdStartAppRatio;
    }
}

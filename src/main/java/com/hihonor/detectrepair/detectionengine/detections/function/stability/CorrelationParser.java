/*
 * Reads a correlation XML file into a map from correlation ID to TestInfo, each TestInfo holding
 * the DetectInfo entries of its detect children. initConfig must run first, because parsing
 * compares against the tag and attribute names it stores, and those start out null.
 * parseCorrelationId opens the file from fileDir or, if it is absent there, from assets.
 * parseTestInfoMap then walks the pull-parser events: an Item start tag begins a TestInfo, each
 * detect start tag inside it adds a DetectInfo, and the Item end tag stores the TestInfo in the
 * map.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.DetectInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TestInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * parse the xml files info correlation ID
 *
 */
public class CorrelationParser {
    private static final String DEFAULT_ENCODING_TYPE = "UTF-8";
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final String TAG = "CorrelationParser";
    private String mFirstTag;
    private String mFirstTagAttr;
    private String mFirstTagNameAttr;
    private String mSecChild;
    private String mSecDetectId;
    private String mSecFunc;
    private String mSecInput;
    private String mSecLevel;

    /**
     * detect tag name
     */
    private String mSecTag;

    /**
     * initialization the tag value
     *
     * @param configMap Map<String, String>
     */
    public void initConfig(Map<String, String> configMap) {
        // A null or empty map returns without touching the fields, so names set by an earlier
        // call, or null, remain in force.
        if (configMap == null || configMap.isEmpty()) {
            Log.e(TAG, "initConfig : maps is null !");
            return;
        }
        // Each Constant is a key whose value is the real tag or attribute name in the XML; a
        // missing key leaves that field null.
        mFirstTag = configMap.get(Constant.ITEM);
        mSecTag = configMap.get(Constant.DETECT);
        mFirstTagAttr = configMap.get(Constant.ID_ATTR);
        mFirstTagNameAttr = configMap.get(Constant.NAME);
        mSecDetectId = configMap.get(Constant.DETECT_ID);
        mSecLevel = configMap.get(Constant.LEVEL);
        mSecFunc = configMap.get(Constant.FUNC);
        mSecInput = configMap.get(Constant.INPUT);
        mSecChild = configMap.get(Constant.CHILD);
    }

    /**
     * read the information of correlation ID from the local file,if not exists, from assets
     *
     * @param context Context
     * @param fileDir filePath
     * @param fileName file name
     * @return Map<Integer, TestInfo>
     */
    public Map<Integer, TestInfo> parseCorrelationId(Context context, String fileDir, String fileName) {
        if (context == null || TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "parseCorrelationId : param is null !");
            return Collections.emptyMap();
        }
        // On a parse or IO error the caller gets this empty map, because infoMap is only
        // reassigned after parseTestInfoMap returns, so partial results are dropped.
        Map<Integer, TestInfo> infoMap = new HashMap<>(DEFAULT_LIST_SIZE);
        InputStream input = null;
        try {
            input = getInputStream(context, fileDir, fileName);
            // No stream means neither the local file nor the asset could be opened.
            if (input == null) {
                return Collections.emptyMap();
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, DEFAULT_ENCODING_TYPE);
            infoMap = parseTestInfoMap(parser);
        } catch (XmlPullParserException | IOException exception) {
            Log.e(TAG, "XmlPullParser or IO exception");
        } finally {
            FileUtil.closeStream(input);
        }
        return infoMap;
    }

    /**
     * parse TestInfo Map of correlation ID
     *
     * @param parser XmlPullParser
     * @return Map<Integer, TestInfo>
     */
    private Map<Integer, TestInfo> parseTestInfoMap(XmlPullParser parser)
        throws XmlPullParserException, IOException {
        Map<Integer, TestInfo> infoMap = new HashMap<>(DEFAULT_LIST_SIZE);
        TestInfo info = null;
        DetectInfo detectInfo = null;
        // The loop starts from the current event, so the START_DOCUMENT event before the root
        // falls to the default branch.
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // Tag names are matched ignoring case, whereas attribute names in parseItem
                    // and parseDetectId must match exactly.
                    if (mFirstTag.equalsIgnoreCase(name)) {
                        info = parseItem(parser);
                    } else if (mSecTag.equalsIgnoreCase(name) && info != null) {
                        detectInfo = parseDetectId(parser);
                        info.addDetectInfo(detectInfo);
                    } else {
                        Log.i(TAG, "START_TAG : nothing be cased");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (info != null && mFirstTag.equalsIgnoreCase(parser.getName())) {
                        // Items are keyed by their test ID, so a later Item with the same ID
                        // replaces the earlier one.
                        infoMap.put(info.getTestId(), info);
                        info = null;
                    } else if (detectInfo != null && mSecTag.equalsIgnoreCase(parser.getName())) {
                        // The DetectInfo was already attached at its start tag, so the end tag
                        // only clears the reference.
                        detectInfo = null;
                    } else {
                        Log.i(TAG, "END_TAG : nothing be cased");
                    }
                    break;
                default:
                    break;
            }
            type = parser.next();
        }
        return infoMap;
    }

    /**
     * parse the TestInfo element info
     *
     * @param parser XmlPullParser
     * @return TestInfo
     */
    private TestInfo parseItem(XmlPullParser parser) {
        TestInfo info = new TestInfo();
        int count = parser.getAttributeCount();
        for (int index = 0; index < count; index++) {
            try {
                String attrName = parser.getAttributeName(index);
                String value = parser.getAttributeValue(index);
                // A non-numeric ID throws and the break stops the scan, so any attributes after it
                // are skipped; for correlationID="x" followed by name="n", the TestInfo is
                // returned without a name.
                if (mFirstTagAttr.equals(attrName)) {
                    info.setTestId(Integer.parseInt(value));
                }
                if (mFirstTagNameAttr.equals(attrName)) {
                    info.setName(value);
                }
            } catch (java.lang.NumberFormatException exception) {
                Log.e(TAG, "NumberFormatException");
                break;
            }
        }
        return info;
    }

    /**
     * parse DetectInfo element
     *
     * @param parser XmlPullParser
     * @return DetectInfo
     */
    private DetectInfo parseDetectId(XmlPullParser parser) {
        DetectInfo detectInfo = new DetectInfo();
        int cnt = parser.getAttributeCount();
        for (int i = 0; i < cnt; i++) {
            String attrName = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (mSecDetectId.equals(attrName)) {
                detectInfo.setDetectId(ParseUtils.parseInt(value));
            }
            if (mSecLevel.equals(attrName)) {
                detectInfo.setLevel(value);
            }
            if (mSecInput.equals(attrName)) {
                detectInfo.setInput(value);
            }
            if (mSecChild.equals(attrName)) {
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // value gives false.
                detectInfo.setHasChild(Boolean.parseBoolean(value));
            }
        }
        return detectInfo;
    }

    /**
     * get inputStream
     *
     * @param context Context
     * @param fileDir filePath
     * @param fileName file name
     * @return InputStream
     */
    private InputStream getInputStream(Context context, String fileDir, String fileName) {
        // The local file takes priority; the asset of the same name is opened only when the file
        // is absent, and null is returned if either open fails.
        File file = new File(fileDir + fileName);
        InputStream input = null;
        if (file.exists()) {
            try {
                input = new FileInputStream(file);
            } catch (FileNotFoundException exception) {
                Log.e(TAG, "not find !");
            }
        } else {
            try {
                input = context.getAssets().open(fileName);
            } catch (IOException exception) {
                Log.e(TAG, "IOException");
            }
        }
        return input;
    }
}

/*
 * Loads two XML definition files into static maps keyed by integer id and caches them: event
 * definitions from event.xml and test definitions from test.xml. Each public getter returns the
 * cached map once it exists. Otherwise it opens the file through getInputStream, which prefers a
 * copy in the default log directory over the app assets, and walks it with an XmlPullParser loop.
 * In the test file, Item elements become TestInfo objects, nested detect elements become
 * DetectionInfo entries attached to the current test, and output elements add result-to-next pairs
 * to the current detection.
 */
package com.hihonor.faulttreeengine.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Xml;

import com.hihonor.faulttreeengine.model.DetectionInfo;
import com.hihonor.faulttreeengine.model.EventInfo;
import com.hihonor.faulttreeengine.model.TestInfo;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.base.Constants;
import com.hihonor.hwdetectrepair.commonbase.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能描述:
 *                 xml文件解析的帮助类
 *
 */
public class ParserHelper {
    private static final String TAG = "ParserHelper";

    private static final String TEST_XML = "test.xml";

    /**
     * Element names below are matched case-insensitively; attribute names are matched with equals,
     * so they are case-sensitive.
     */
    private static final String TEST_XML_ITEM_ELEMNT = "Item";

    private static final String TEST_XML_DETECT_ELEMNT = "detect";

    private static final String TEST_XML_OUTPUT_ELEMNT = "output";

    private static final String TEST_XML_TESTID_ATTR = "testid";

    private static final String TEST_XML_DETECTID_ATTR = "detectid";

    private static final String TEST_XML_FUNC_ATTR = "func";

    private static final String TEST_XML_NAME_ATTR = "name";

    private static final String TEST_XML_INPUT_ATTR = "input";

    private static final String TEST_XML_CHILD_ATTR = "child";

    private static final String TEST_XML_RESULT_ATTR = "result";

    private static final String TEST_XML_LEVEL_ATTR = "level";

    private static final String TEST_XML_NEXT_ATTR = "next";

    private static final String EVENT_XML = "event.xml";

    private static final String EVENT_XML_ID_ATTR = "eventid";

    private static final String EVENT_XML_PERIOD_ATTR = "period";

    private static final String EVENT_XML_TIMES_ATTR = "times";

    private static final String EVENT_XML_REPAIRNAME_ATTR = "repairname";

    private static final String CHAR_SET_FLAG = "UTF-8";

    /**
     * Logged whenever a numeric attribute fails to parse; the attribute is then skipped and
     * parsing carries on.
     */
    private static final String EXCEPTION = "NumberFormatException";

    /**
     * Initial capacity of both the event map and the test map.
     */
    private static final int COLLECTION_DEFAULT_SIZE = 100;

    /**
     * 包含xml文件中的所有{@link TestInfo}
     */
    private static Map<Integer, TestInfo> sTestInfoMap;

    /**
     * 包含xml文件中所有的事件定义信息
     */
    private static Map<Integer, EventInfo> sAllEventInfoMap;

    private ParserHelper() {
    }

    /**
     * 获取包含所有事件定义的信息
     *
     * @param context app当前的Application上下文
     * @return  包含所有事件定义的信息
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, EventInfo> getAllEventInfoMap(Context context) {
        // The map is built at most once while it stays non-null; a failed load leaves it null, so
        // the next call reads the file again.
        if (sAllEventInfoMap != null) {
            return sAllEventInfoMap;
        }

        InputStream inputStream = null;
        try {
            // May be null when neither the log-directory file nor the asset could be opened.
            inputStream = getInputStream(context, EVENT_XML);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, CHAR_SET_FLAG);
            // Assigned only if parsing finishes, so an exception thrown mid-document never leaves
            // a partial map cached.
            sAllEventInfoMap = getEventInfoMap(parser);
        } catch (IOException e) {
            Log.d(TAG, "occur io error.");
        } catch (XmlPullParserException e) {
            Log.d(TAG, "occur xml pull parser error.");
        } catch (NumberFormatException e) {
            Log.e(TAG, "occur number format error.");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "occur illegal argument error.");
        } finally {
            // Runs on success and on every caught failure, so the stream from getInputStream is
            // always released here.
            FileUtil.closeFileStreamNotThrow(inputStream);
        }
        return sAllEventInfoMap;
    }

    /**
     * Only the most recent start tag's EventInfo is pending. An enclosing element's info is
     * therefore replaced by its first child's before any end tag and is never stored. Each END_TAG
     * stores the pending info and clears it, so the outer end tag adds nothing. The result is null
     * only if START_DOCUMENT was never seen.
     */
    private static Map<Integer, EventInfo> getEventInfoMap(XmlPullParser parser) throws
            IOException, XmlPullParserException {
        EventInfo eventInfo = null;
        int eventType = parser.getEventType();
        Map<Integer, EventInfo> eventInfoMap = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // After setInput the parser sits on START_DOCUMENT, so the map is created
                    // before any tag is handled.
                    eventInfoMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    eventInfo = getEventInfo(parser);
                    break;
                case XmlPullParser.END_TAG:
                    if (eventInfoMap != null && eventInfo != null) {
                        // A later element with the same event id replaces the earlier one.
                        eventInfoMap.put(eventInfo.getEventId(), eventInfo);
                        eventInfo = null;
                    }
                    break;
                default:
                    break;
            }

            eventType = parser.next();
        }

        return eventInfoMap;
    }

    /**
     * Attributes that are absent keep the EventInfo defaults. The try sits inside the loop, so for
     * period="abc" only period is skipped and a following times="3" is still read.
     */
    private static EventInfo getEventInfo(XmlPullParser parser) {
        EventInfo eventInfo = new EventInfo();
        String name;
        String value;
        int size = parser.getAttributeCount();
        for (int i = 0; i < size; i++) {
            name = parser.getAttributeName(i);
            value = parser.getAttributeValue(i);
            try {
                if (EVENT_XML_ID_ATTR.equals(name)) {
                    eventInfo.setEventId(Integer.parseInt(value));
                }

                if (EVENT_XML_PERIOD_ATTR.equals(name)) {
                    eventInfo.setPeriod(Integer.parseInt(value));
                }

                if (EVENT_XML_TIMES_ATTR.equals(name)) {
                    eventInfo.setTimes(Integer.parseInt(value));
                }

                if (EVENT_XML_REPAIRNAME_ATTR.equals(name)) {
                    eventInfo.setRepairName(value);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, EXCEPTION);
            }
        }
        return eventInfo;
    }

    /**
     * 获取包含所有测试定义的信息
     *
     * @param context app当前的Application上下文
     * @return 包含所有测试定义的信息
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, TestInfo> getTestInfoMap(Context context) {
        // Same caching rule as the event map: a non-null map is returned without touching the
        // file.
        if (sTestInfoMap != null) {
            return sTestInfoMap;
        }

        InputStream inputStream = null;
        try {
            inputStream = getInputStream(context, TEST_XML);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, CHAR_SET_FLAG);
            sTestInfoMap = getIntegerTestInfoMap(parser);
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.d(TAG, "occur: " + e.getClass().getSimpleName());
        } finally {
            FileUtil.closeFileStreamNotThrow(inputStream);
        }
        return sTestInfoMap;
    }

    /**
     * testInfo is the open Item and detectionInfo the open detect. A detect is only taken inside
     * an open Item, and an output only inside an open detect; anything else is logged and ignored.
     * Closing an Item stores it under its test id, replacing any earlier one with that id. Closing
     * a detect only stops further outputs attaching, because getDetectInfo has already added it to
     * the test.
     */
    private static Map<Integer, TestInfo> getIntegerTestInfoMap(XmlPullParser parser) throws
            XmlPullParserException, IOException {
        TestInfo testInfo = null;
        DetectionInfo detectionInfo = null;
        int eventType = parser.getEventType();
        Map<Integer, TestInfo> testInfoMap = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    testInfoMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if (TEST_XML_ITEM_ELEMNT.equalsIgnoreCase(tagName)) {
                        testInfo = getTestInfo(parser);
                    } else if (TEST_XML_DETECT_ELEMNT.equalsIgnoreCase(tagName) && testInfo != null) {
                        detectionInfo = getDetectInfo(testInfo, parser);
                    } else if (TEST_XML_OUTPUT_ELEMNT.equalsIgnoreCase(tagName) && detectionInfo != null) {
                        getOutputInfo(detectionInfo, parser);
                    } else {
                        Log.d(TAG, "tagName is invalid.");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (TEST_XML_ITEM_ELEMNT.equalsIgnoreCase(parser.getName())
                            && testInfo != null && testInfoMap != null) {
                        testInfoMap.put(testInfo.getTestId(), testInfo);
                        testInfo = null;
                    } else if (TEST_XML_DETECT_ELEMNT.equalsIgnoreCase(parser.getName())
                            && detectionInfo != null) {
                        detectionInfo = null;
                    } else {
                        Log.d(TAG, "parser.getName is invalid.");
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return testInfoMap;
    }

    /**
     * Reads result and next in any order, then adds one output only if next is present and
     * numeric; result may stay null. For result="ok" next="12", the detection gets addOutput("ok",
     * 12); for next="x" the error is logged and nothing is added.
     */
    private static void getOutputInfo(DetectionInfo detectionInfo, XmlPullParser parser) {
        String name;
        String value;
        int size = parser.getAttributeCount();
        String resultValue = null;

        String nextValue = null;
        for (int i = 0; i < size; i++) {
            name = parser.getAttributeName(i);
            value = parser.getAttributeValue(i);
            if (TEST_XML_RESULT_ATTR.equals(name)) {
                resultValue = value;
            }

            if (TEST_XML_NEXT_ATTR.equals(name)) {
                nextValue = value;
            }
        }

        if (nextValue != null) {
            try {
                detectionInfo.addOutput(resultValue, Integer.parseInt(nextValue));
            } catch (NumberFormatException e) {
                Log.e(TAG, EXCEPTION);
            }
        }
    }

    /**
     * The detection is attached to the test before returning, even if detectid failed to parse.
     * The child flag uses Boolean.parseBoolean, so any value other than a case-insensitive "true"
     * gives false.
     */
    private static DetectionInfo getDetectInfo(TestInfo testInfo, XmlPullParser parser) {
        DetectionInfo detectionInfo = new DetectionInfo();
        String name;
        String value;
        int size = parser.getAttributeCount();
        for (int i = 0; i < size; i++) {
            name = parser.getAttributeName(i);
            value = parser.getAttributeValue(i);
            if (TEST_XML_DETECTID_ATTR.equals(name)) {
                try {
                    detectionInfo.setDetectId(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    Log.e(TAG, EXCEPTION);
                }
            }

            if (TEST_XML_LEVEL_ATTR.equals(name)) {
                detectionInfo.setLevel(value);
            }

            if (TEST_XML_FUNC_ATTR.equals(name)) {
                detectionInfo.setFunc(value);
            }

            if (TEST_XML_INPUT_ATTR.equals(name)) {
                detectionInfo.setInput(value);
            }

            if (TEST_XML_CHILD_ATTR.equals(name)) {
                detectionInfo.setHasChild(Boolean.parseBoolean(value));
            }
        }
        testInfo.addDetectInfo(detectionInfo);
        return detectionInfo;
    }

    /**
     * A non-numeric testid is logged and the TestInfo keeps its default id, which is then the key
     * it is stored under when its Item closes.
     */
    private static TestInfo getTestInfo(XmlPullParser parser) {
        TestInfo testInfo = new TestInfo();
        String name;
        String value;
        int size = parser.getAttributeCount();
        for (int i = 0; i < size; i++) {
            name = parser.getAttributeName(i);
            value = parser.getAttributeValue(i);
            if (TEST_XML_TESTID_ATTR.equals(name)) {
                try {
                    testInfo.setTestId(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    Log.e(TAG, EXCEPTION);
                }
            }

            if (TEST_XML_NAME_ATTR.equals(name)) {
                testInfo.setName(value);
            }
        }
        return testInfo;
    }

    /**
     * 读取默认日志目录下指定名字的xml文件，不存在时从assets中读取
     *
     * @param context app当前的Application上下文
     * @param fileName xml文件名字
     * @return 文件输入流，注意：用完此输入流后，需要手动调用关闭，比如在finally块中使用
     * {@link com.hihonor.hwdetectrepair.commonbase.utils.FileUtil#closeFileStreamNotThrow(java.io.Closeable)方法}
     */
    public static InputStream getInputStream(Context context, String fileName) {
        InputStream inputStream = null;
        // A file here takes precedence over the asset of the same name; if it exists but cannot be
        // opened, null is returned without trying the asset.
        File appDataFile = new File(Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR + fileName);
        if (appDataFile.exists()) {
            try {
                inputStream = new FileInputStream(appDataFile);
                Log.i(TAG, "get " + fileName);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found.");
            }
        } else {
            try {
                inputStream = context.getAssets().open(fileName);
                Log.i(TAG, "get " + fileName + " from sssets.");
            } catch (IOException e) {
                Log.d(TAG, "occur io exception.");
            }
        }
        // Null when neither source opened. The caller owns a non-null stream and must close it.
        return inputStream;
    }
}

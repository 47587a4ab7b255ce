/*
 * Loads two XML configuration files, event.xml and test.xml, into maps keyed by integer id. Each
 * map is kept in a static field, so after one successful load the file is not parsed again in this
 * process. getInputStream opens the file from the log directory when it exists there, and
 * otherwise from the app assets. The public getters run an XmlPullParser over that stream and pass
 * each event to private builders. Events become EventInfo objects, while tests become TestInfo
 * objects that hold DetectInfo children, each collecting result/next outputs; a parse failure is
 * logged and leaves the cache null, so a later call tries again.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.DetectInfo;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.EventInfo;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;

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
 * ParserHelper.
 *
 */
public class ParserHelper {

    private static final String EVENT_XML = "event.xml";
    private static final String EVENT_XML_ID_ATTR = "eventid";
    private static final String EVENT_XML_PERIOD_ATTR = "period";
    private static final String EVENT_XML_TIMES_ATTR = "times";
    private static final String EVENT_XML_REPAIRNAME_ATTR = "repairname";

    private static final String TEST_XML = "test.xml";
    // detect
    private static final String TEST_XML_DETECT_ELEMNT = "detect";
    private static final String TEST_XML_DETECTID_ATTR = "detectid";
    private static final String TEST_XML_LEVEL_ATTR = "level";
    private static final String TEST_XML_FUNC_ATTR = "func";
    private static final String TEST_XML_INPUT_ATTR = "input";
    private static final String TEST_XML_CHILD_ATTR = "child";

    // output
    private static final String TEST_XML_OUTPUT_ELEMNT = "output";
    private static final String TEST_XML_RESULT_ATTR = "result";
    private static final String TEST_XML_NEXT_ATTR = "next";

    // info
    private static final String TEST_XML_ITEM_ELEMNT = "Item";
    private static final String TEST_XML_TESTID_ATTR = "testid";
    private static final String TEST_XML_NAME_ATTR = "name";

    private static final int COLLECTION_DEFAULT_SIZE = 100;
    private static final String CHAR_SET_FLAG = "UTF-8";

    private static final String TAG = "ParserHelper";

    /**
     * Stays null until a parse of test.xml runs to END_DOCUMENT without an exception; after that,
     * later edits to the file are not read in this process.
     */
    private static Map<Integer, TestInfo> sTestInfoMap = null;
    /**
     * Cache for event.xml with the same rule: set only by a parse that completes, and never
     * reloaded once set.
     */
    private static Map<Integer, EventInfo> sAllEventInfoMap = null;

    private ParserHelper() {
    }

    /**
     * getAllEventInfoMap
     *
     * @param context context
     * @return map
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, EventInfo> getAllEventInfoMap(Context context) {
        // Returns the cached map without touching the file; only a null cache, from no call yet or
        // an earlier failed parse, leads to a fresh parse.
        if (sAllEventInfoMap != null) {
            return sAllEventInfoMap;
        }
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(context, EVENT_XML);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, CHAR_SET_FLAG);
            // The field is assigned only when getEventInfoMap returns normally, so an exception
            // from any caught type leaves it null and the method returns null.
            sAllEventInfoMap = getEventInfoMap(xmlPullParser);
        } catch (IOException e) {
            Log.d(TAG, "occur io error.");
        } catch (XmlPullParserException e) {
            Log.d(TAG, "occur xml pull parser error.");
        } catch (NumberFormatException e) {
            Log.e(TAG, "occur number format error.");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "occur illegal argument error.");
        } finally {
            // Runs on success and on every caught exception, so the stream opened by
            // getInputStream is released either way.
            FileUtils.closeFileStreamNotThrow(inputStream);
        }
        return sAllEventInfoMap;
    }

    private static Map<Integer, EventInfo> getEventInfoMap(XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException {
        Map<Integer, EventInfo> eventInfos = null;
        EventInfo eventInfo = null;
        // Right after setInput the current event is START_DOCUMENT, so the map exists before the
        // first tag is handled.
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    eventInfos = new HashMap<>(COLLECTION_DEFAULT_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    // Every start tag, whatever its name, builds a fresh EventInfo from its
                    // attributes and replaces any pending one.
                    eventInfo = getEventInfo(xmlPullParser);
                    break;
                case XmlPullParser.END_TAG:
                    // The pending entry is stored at the next end tag. For <events><event
                    // .../></events>, the root's entry is replaced by the child's before any end
                    // tag, the child is stored at its own end tag, and the root's end tag finds
                    // nothing pending.
                    if (eventInfos != null && eventInfo != null) {
                        // Keyed by event id, so a later element with the same id replaces the
                        // earlier one.
                        eventInfos.put(eventInfo.getEventId(), eventInfo);
                        eventInfo = null;
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return eventInfos;
    }

    /**
     * Reads only eventid, period, times and repairname from the current start tag; other
     * attributes are ignored.
     */
    private static EventInfo getEventInfo(XmlPullParser xmlPullParser) {
        EventInfo eventInfo = new EventInfo();
        int attrCount = xmlPullParser.getAttributeCount();
        String attrName;
        String attrVal;
        for (int i = 0; i < attrCount; i++) {
            attrName = xmlPullParser.getAttributeName(i);
            attrVal = xmlPullParser.getAttributeValue(i);
            // The try sits inside the loop, so a bad number skips only that attribute's setter.
            // With period="x", the period stays unset while eventid and times are still applied.
            try {
                if (EVENT_XML_ID_ATTR.equals(attrName)) {
                    eventInfo.setEventId(Integer.parseInt(attrVal));
                }
                if (EVENT_XML_PERIOD_ATTR.equals(attrName)) {
                    eventInfo.setPeriod(Integer.parseInt(attrVal));
                }
                if (EVENT_XML_TIMES_ATTR.equals(attrName)) {
                    eventInfo.setTimes(Integer.parseInt(attrVal));
                }
                if (EVENT_XML_REPAIRNAME_ATTR.equals(attrName)) {
                    eventInfo.setRepairName(attrVal);
                }
            } catch (NumberFormatException nfex) {
                Log.e(TAG, "NumberFormatException");
            }
        }
        return eventInfo;
    }

    /**
     * getTestInfoMap
     *
     * @param context context
     * @return map
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, TestInfo> getTestInfoMap(Context context) {
        if (sTestInfoMap != null) {
            return sTestInfoMap;
        }
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(context, TEST_XML);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, CHAR_SET_FLAG);
            // Assigned only when parsing completes; a caught exception leaves the cache null, so
            // the next call retries.
            sTestInfoMap = getIntegerTestInfoMap(xmlPullParser);
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.d(TAG, "occur: " + e.getClass().getSimpleName());
        } finally {
            FileUtils.closeFileStreamNotThrow(inputStream);
        }
        return sTestInfoMap;
    }

    private static Map<Integer, TestInfo> getIntegerTestInfoMap(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        TestInfo testInfo = null;
        DetectInfo detectInfo = null;
        Map<Integer, TestInfo> testInfoMap = null;
        int eventType = xmlPullParser.getEventType();
        String tagName;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    testInfoMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    tagName = xmlPullParser.getName();
                    // Tag names are matched ignoring case, so "item", "Item" and "ITEM" all start
                    // a new TestInfo.
                    if (TEST_XML_ITEM_ELEMNT.equalsIgnoreCase(tagName)) {
                        testInfo = getTestInfo(xmlPullParser);
                    } else if (TEST_XML_DETECT_ELEMNT.equalsIgnoreCase(tagName) && testInfo != null
                            ) {
                        // A detect element counts only inside an open Item, and getDetectInfo
                        // attaches it to that item straight away.
                        detectInfo = getDetectInfo(testInfo, xmlPullParser);
                    } else if (TEST_XML_OUTPUT_ELEMNT.equalsIgnoreCase(tagName) && detectInfo
                            != null) {
                        // An output element is used only while a detect is open; its attributes
                        // are added to that DetectInfo.
                        getOutputInfo(detectInfo, xmlPullParser);
                    } else {
                        Log.d(TAG, "tagName is invalid.");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (TEST_XML_ITEM_ELEMNT.equalsIgnoreCase(xmlPullParser.getName()) && testInfo
                            != null && testInfoMap != null) {
                        // Keyed by test id, so duplicate test ids keep the last item; the reset
                        // means a stray detect after </Item> is ignored.
                        testInfoMap.put(testInfo.getTestId(), testInfo);
                        testInfo = null;
                    } else if (TEST_XML_DETECT_ELEMNT.equalsIgnoreCase(xmlPullParser.getName())
                            && detectInfo != null) {
                        // Clearing the current detect makes any output after </detect> ignored
                        // until the next detect opens.
                        detectInfo = null;
                    } else {
                        Log.d(TAG, "parser.getName is invalid.");
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return testInfoMap;
    }

    private static void getOutputInfo(DetectInfo detectInfo, XmlPullParser xmlPullParser) {
        String attrVal;
        String next = null;
        String resultVal = null;
        int attrCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = xmlPullParser.getAttributeName(i);
            attrVal = xmlPullParser.getAttributeValue(i);
            if (TEST_XML_RESULT_ATTR.equals(attrName)) {
                resultVal = attrVal;
            }
            if (TEST_XML_NEXT_ATTR.equals(attrName)) {
                next = attrVal;
            }
        }
        // An output is added only when next is present and parses as an int. With result="pass"
        // next="3" this calls addOutput("pass", 3); when result is missing, null is passed as the
        // result.
        if (next != null) {
            try {
                detectInfo.addOutput(resultVal, Integer.parseInt(next));
            } catch (NumberFormatException nfex) {
                Log.e(TAG, "NumberFormatException");
            }
        }
    }

    /**
     * The new DetectInfo is added to the test before it is returned, even when detectid fails to
     * parse.
     */
    private static DetectInfo getDetectInfo(TestInfo testInfo, XmlPullParser xmlPullParser) {
        DetectInfo detectInfo = new DetectInfo();
        String attrName;
        String attrVal;
        int attrCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            attrName = xmlPullParser.getAttributeName(i);
            attrVal = xmlPullParser.getAttributeValue(i);
            if (TEST_XML_DETECTID_ATTR.equals(attrName)) {
                try {
                    detectInfo.setDetectId(Integer.parseInt(attrVal));
                } catch (NumberFormatException nfex) {
                    Log.e(TAG, "NumberFormatException");
                }
            }
            if (TEST_XML_LEVEL_ATTR.equals(attrName)) {
                detectInfo.setLevel(attrVal);
            }
            if (TEST_XML_FUNC_ATTR.equals(attrName)) {
                detectInfo.setFunc(attrVal);
            }
            if (TEST_XML_INPUT_ATTR.equals(attrName)) {
                detectInfo.setInput(attrVal);
            }
            if (TEST_XML_CHILD_ATTR.equals(attrName)) {
                // Boolean.parseBoolean returns true only for "true" in any letter case, so values
                // such as "1" or "yes" give false.
                detectInfo.setHasChild(Boolean.parseBoolean(attrVal));
            }
        }
        testInfo.addDetectInfo(detectInfo);
        return detectInfo;
    }

    /**
     * Only testid and name are read; a non-numeric testid is logged and the id setter is skipped.
     */
    private static TestInfo getTestInfo(XmlPullParser xmlPullParser) {
        TestInfo testInfo = new TestInfo();
        String attrName;
        int attrCount = xmlPullParser.getAttributeCount();
        String attrVal;
        for (int i = 0; i < attrCount; i++) {
            attrName = xmlPullParser.getAttributeName(i);
            attrVal = xmlPullParser.getAttributeValue(i);
            if (TEST_XML_TESTID_ATTR.equals(attrName)) {
                try {
                    testInfo.setTestId(Integer.parseInt(attrVal));
                } catch (NumberFormatException nfex) {
                    Log.e(TAG, "NumberFormatException");
                }
            }
            if (TEST_XML_NAME_ATTR.equals(attrName)) {
                testInfo.setName(attrVal);
            }
        }
        return testInfo;
    }

    /**
     * getInputStream
     *
     * @param context context
     * @param fileName fileName
     * @return InputStream
     */
    public static InputStream getInputStream(Context context, String fileName) {
        // Looks for a file of the same name directly under the default log directory.
        File file = new File(Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR + fileName);
        // 判断是否存在自定义xml文件
        InputStream inputStream = null;
        // A file in the log directory takes priority over the packaged asset of the same name.
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                Log.i(TAG, "get " + fileName);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "cannot found.");
            }
        } else {
            try {
                inputStream = context.getAssets().open(fileName);
                Log.i(TAG, "get " + fileName + " from sssets.");
            } catch (IOException e) {
                Log.d(TAG, "occur io exception.");
            }
        }
        // Returns null when neither source could be opened; the caller owns the stream and closes
        // it.
        return inputStream;
    }
}

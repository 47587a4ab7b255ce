/*
 * Reads an XML stream with a pull parser and returns FaultItem objects for one named fault, one
 * per Event element. Each item holds its ID text and the first attribute values of its solution
 * entries as resolution suggestions. Collection begins at the fault's element after the
 * EventSolutions start tag and ends at that element's end tag. Start-tag helpers create the item
 * and suggestion list. An end-tag helper attaches the suggestions and appends finished items,
 * passing the current item back through an Optional that is empty once the item is stored.
 */
package com.hihonor.faulttreeengine.parser;

import android.util.Xml;

import com.hihonor.faulttreeengine.model.FaultItem;
import com.hihonor.hwdetectrepair.commonbase.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fat suggestion parser
 */
public class FatSuggestionParser {

    private static final String TAG = "FatSuggestionParser";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_SOLUTION_ELEMENT = "solution";
    private static final String XML_SOLUTIONS_ELEMENT = "Solutions";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_EVENT_SOLUTION_TAG = "EventSolutions";
    private static final String CODE_FORMAT_UTF8 = "UTF-8";
    /**
     * Initial capacity of the result and suggestion lists.
     */
    private static final int INIT_LIST_SIZE = 10;

    private FatSuggestionParser() {
    }

    /**
     * getEventSolutionList
     *
     * @param inputStream interface of read xml file
     * @param faultName fault name
     * @return List<FaultItem>
     */
    public static List<FaultItem> getEventSolutionList(InputStream inputStream, String faultName) {
        // Parse and I/O failures from the loop give an immutable empty list; the worker's own
        // returns are mutable ArrayLists.
        List<FaultItem> faultItemList;
        try {
            faultItemList = getEventSolutionListWithThrows(inputStream, faultName);
        } catch (XmlPullParserException e) {
            faultItemList = Collections.emptyList();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            faultItemList = Collections.emptyList();
            Log.e(TAG, "file IO error.");
        }
        return faultItemList;
    }

    /**
     * getEventSolutionList
     *
     * @param inputStream interface of read xml file
     * @param faultName fault name
     * @return List<FaultItem>
     * @throws XmlPullParserException exception of XmlPullParser
     * @throws IOException exception of IO when in error
     */
    private static List<FaultItem> getEventSolutionListWithThrows(InputStream inputStream, String faultName)
        throws XmlPullParserException, IOException {
        // Made before the null check so null input returns an empty mutable list.
        List<FaultItem> faultItemList = new ArrayList<>(INIT_LIST_SIZE);
        if (inputStream == null || faultName == null) {
            Log.w(TAG, "getEventSolutionList input is null");
            return faultItemList;
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, CODE_FORMAT_UTF8);
        int eventType = parser.getEventType();
        boolean isStartParse = false;
        // Latch: true until the EventSolutions start tag and false from then on, so fault-name
        // tags seen earlier don't start collection.
        boolean isStartRule = true;
        boolean isEndParse = false;
        ArrayList<String> ruleSuggests = null;
        FaultItem faultItem = null;

        while (eventType != XmlPullParser.END_DOCUMENT && !isEndParse) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (!XML_EVENT_SOLUTION_TAG.equals(parser.getName()) && isStartRule) {
                        isStartRule = true;
                    } else {
                        isStartRule = false;
                    }
                    if (faultName.equals(parser.getName()) && !isStartRule) {
                        isStartParse = true;
                    }
                    // Both start-tag helpers see every tag inside the fault element; each switches
                    // on the name and ignores the others.
                    if (isStartParse && !isStartRule) {
                        faultItem = updateFaultItemOfStartTag(parser, faultItem);
                        ruleSuggests = updateRuleSuggestsOfStartTag(parser, ruleSuggests);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (isStartParse && !isStartRule) {
                        // The empty Optional returned after </Event> stores the item becomes null
                        // here, so ID tags are ignored until the next <Event>.
                        faultItem = updateFaultItemOfEndTag(parser, ruleSuggests, faultItem, faultItemList)
                            .orElse(null);
                        // True only at the fault's end tag, which ends the loop.
                        isEndParse = faultName.equals(parser.getName()) && !isStartRule;
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return faultItemList;
    }

    /**
     * A failure reading ID text is logged here and not rethrown, so the item stays open without
     * setFaultItemId being called and the loop continues. On success nextText leaves the parser on
     * </ID>, which the loop steps past.
     */
    private static FaultItem updateFaultItemOfStartTag(XmlPullParser parser, FaultItem faultItem) {
        switch (parser.getName()) {
            case XML_EVENT_ELEMENT:
                faultItem = new FaultItem();
                break;
            case XML_ID_ELEMENT:
                if (faultItem != null) {
                    try {
                        faultItem.setFaultItemId(parser.nextText());
                    } catch (XmlPullParserException e) {
                        Log.e(TAG, "XML parser false.");
                    } catch (IOException e) {
                        Log.e(TAG, "file IO error.");
                    }
                }
                break;
            default:
                break;
        }
        return faultItem;
    }

    /**
     * Each Solutions start replaces the list so events don't share suggestions; solution reads
     * attribute index 0 whatever its name, and is dropped when no Solutions element has started
     * yet.
     */
    private static ArrayList<String> updateRuleSuggestsOfStartTag(XmlPullParser parser, ArrayList<String> ruleSuggests) {
        switch (parser.getName()) {
            case XML_SOLUTIONS_ELEMENT:
                ruleSuggests = new ArrayList<>(INIT_LIST_SIZE);
                break;
            case XML_SOLUTION_ELEMENT:
                if (ruleSuggests != null) {
                    ruleSuggests.add(parser.getAttributeValue(0));
                }
                break;
            default:
                break;
        }
        return ruleSuggests;
    }

    /**
     * Example: for <Event><ID>3</ID><Solutions><solution s="x"/></Solutions></Event>, the item
     * gets [x] at </Solutions>, and at </Event> it is added and an empty Optional comes back; for
     * other tags the item is returned as is.
     */
    private static Optional<FaultItem> updateFaultItemOfEndTag(XmlPullParser parser, ArrayList<String> ruleSuggests,
        FaultItem faultItem, List<FaultItem> faultItemList) {
        Optional<FaultItem> faultItemOptional = Optional.ofNullable(faultItem);
        switch (parser.getName()) {
            case XML_SOLUTIONS_ELEMENT:
                faultItemOptional.ifPresent((item) -> item.setResolutionSuggestions(ruleSuggests));
                break;
            case XML_EVENT_ELEMENT:
                if (faultItemOptional.isPresent()) {
                    if (faultItemList != null) {
                        faultItemList.add(faultItemOptional.get());
                    }
                    faultItemOptional = Optional.empty();
                }
                break;
            default:
                break;
        }
        return faultItemOptional;
    }
}

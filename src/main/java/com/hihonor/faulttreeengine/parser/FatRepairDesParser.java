/*
 * Reads an XML stream with a pull parser and returns FaultItem objects for one named fault, one
 * per Event element. Each item holds its ID text and the first attribute values of its description
 * entries as resolution suggestions. Collection begins at the fault's element found after the
 * RepairDescriptions start tag and stops at that element's end tag. Three helpers take and return
 * the in-progress item and description list, and the public entry turns parser or I/O failures
 * into an empty list.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fat repair desc parser
 */
public class FatRepairDesParser {
    private static final String TAG = "FATDescriptionParser";
    private static final String XML_REPAIR_DESCRIPTIONS_TAG = "RepairDescriptions";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_DESCRIPTIONS_ELEMENT = "Descriptions";
    private static final String XML_DESCRIPTION_ELEMENT = "description";
    private static final String CODE_FORMAT_UTF8 = "UTF-8";
    /**
     * Initial capacity of the result list; it still grows past ten items.
     */
    private static final int INIT_LIST_SIZE = 10;

    private FatRepairDesParser() {
    }

    /**
     * get RepairDesc List
     *
     * @param inputStream interface of xml file
     * @param faultName fault name
     * @return List<FaultItem>
     */
    public static List<FaultItem> getRepairDescList(InputStream inputStream, String faultName) {
        // Both failure branches give an immutable empty list, the same as null input, so callers
        // can't separate an error from a fault with no events.
        List<FaultItem> eventDescriptionList;
        try {
            eventDescriptionList = getRepairDescListWithThrows(inputStream, faultName);
        } catch (XmlPullParserException e) {
            eventDescriptionList = Collections.emptyList();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            eventDescriptionList = Collections.emptyList();
            Log.e(TAG, "file IO error.");
        }

        return eventDescriptionList;
    }

    private static List<FaultItem> getRepairDescListWithThrows(InputStream inputStream, String faultName)
        throws XmlPullParserException, IOException {
        if (inputStream == null || faultName == null) {
            Log.w(TAG, "getRepairDescList input is null");
            return Collections.emptyList();
        }

        // get the XMLPullParser parser
        XmlPullParser parser = Xml.newPullParser();
        // Initialization
        parser.setInput(inputStream, CODE_FORMAT_UTF8);
        // parsing type
        int eventType = parser.getEventType();
        // Starts true and is only ever set false, at the RepairDescriptions start tag; fault
        // elements before that tag never start collection.
        boolean isStartDescription = true;
        boolean isStartParse = false;
        boolean isEndParse = false;
        ArrayList<String> description = null;
        // Created at START_DOCUMENT, the first event a fresh parser reports, so it is non-null
        // once the loop has run.
        ArrayList<FaultItem> eventDescriptionList = null;
        FaultItem faultItem = null;

        while (eventType != XmlPullParser.END_DOCUMENT && !isEndParse) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // Document start parsing
                    eventDescriptionList = new ArrayList<FaultItem>(INIT_LIST_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    // start of tag parsing
                    if (XML_REPAIR_DESCRIPTIONS_TAG.equals(parser.getName())) {
                        isStartDescription = false;
                    }

                    if (faultName.equals(parser.getName()) && !isStartDescription) {
                        isStartParse = true;
                    }

                    // Each helper ignores tags other than its own, so both are called for every
                    // start tag inside the fault element.
                    if (isStartParse && !isStartDescription) {
                        faultItem = handleFaultItem(faultItem, parser);
                        description = handleRuleSuggests(description, parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (isStartParse && !isStartDescription) {
                        // Returns null after </Event> stores the item, so an ID arriving before
                        // the next <Event> is skipped.
                        faultItem = handleFaultList(eventDescriptionList, faultItem, description, parser);
                        // Stops the loop at the fault's end tag and leaves the rest of the stream
                        // unread.
                        if (faultName.equals(parser.getName()) && !isStartDescription) {
                            isEndParse = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }

        return eventDescriptionList;
    }

    /**
     * At </Descriptions> the current list is attached to the item; at </Event> the item is
     * appended. Example: <Event><ID>7</ID><Descriptions><description
     * v="a"/></Descriptions></Event> gives one item with ID 7 and suggestions [a].
     */
    private static FaultItem handleFaultList(List<FaultItem> eventDescriptionList, FaultItem faultItem,
        ArrayList<String> description, XmlPullParser parser) {
        if (XML_DESCRIPTIONS_ELEMENT.equals(parser.getName()) && faultItem != null) {
            faultItem.setResolutionSuggestions(description);
        }

        if (XML_EVENT_ELEMENT.equals(parser.getName()) && faultItem != null && eventDescriptionList != null) {
            eventDescriptionList.add(faultItem);
            faultItem = null;
        }

        return faultItem;
    }

    /**
     * A fresh list for each Descriptions element keeps items from sharing suggestions; attribute
     * index 0 is read whatever its name, and description tags before the first Descriptions
     * element are dropped.
     */
    private static ArrayList<String> handleRuleSuggests(ArrayList<String> description, XmlPullParser parser) {
        if (XML_DESCRIPTIONS_ELEMENT.equals(parser.getName())) {
            description = new ArrayList<String>();
        }

        if (XML_DESCRIPTION_ELEMENT.equals(parser.getName()) && description != null) {
            description.add(parser.getAttributeValue(0));
        }

        return description;
    }

    /**
     * The Event and ID checks are separate but match different names, so only one applies to a
     * tag. nextText reads the ID text and leaves the parser on </ID>, which the main loop then
     * steps past.
     */
    private static FaultItem handleFaultItem(FaultItem faultItem, XmlPullParser parser)
        throws XmlPullParserException, IOException {
        if (XML_EVENT_ELEMENT.equals(parser.getName())) {
            faultItem = new FaultItem();
        }

        if (XML_ID_ELEMENT.equals(parser.getName()) && faultItem != null) {
            faultItem.setFaultItemId(parser.nextText());
        }

        return faultItem;
    }
}

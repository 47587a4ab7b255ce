/*
 * Reads an XML stream with a pull parser and builds the list of FaultItem objects for one named
 * fault. Each Event element inside that fault's element yields one item, holding its ID text and
 * the values of its description entries as resolution suggestions. The public entry turns any
 * parser or I/O failure into an empty list. The throwing worker drives a single loop in which
 * helper methods take and return the in-progress item and description list, so the loop variables
 * are the only state. Collection starts only at a fault element that follows the
 * EventFaultDescriptions start tag and stops at that fault's end tag, leaving the rest of the
 * stream unread.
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
 * Event description parser
 */
public class EventDescriptionParser {
    private static final String TAG = "EventDescriptionParser";
    private static final String XML_EVENT_DESCRIPTION_TAG = "EventFaultDescriptions";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_FAULT_DESCRIPTION_ELEMENT = "FaultDescriptions";
    private static final String XML_DESCRIPTION_ELEMENT = "description";
    private static final String CODE_FORMAT_UTF8 = "UTF-8";
    /**
     * Initial capacity for the result and description lists; the lists still grow past ten
     * entries.
     */
    private static final int INIT_LIST_SIZE = 10;

    private EventDescriptionParser() {
    }

    /**
     * getEventDescriptionList
     *
     * @param inputStream interface of reading fault file
     * @param faultName fault name
     * @return List<FaultItem>
     */
    public static List<FaultItem> getEventDescriptionList(InputStream inputStream, String faultName) {
        // Both failure branches return an immutable empty list, so callers can't tell a parse
        // error from a fault with no events, and adding to that result throws
        // UnsupportedOperationException.
        List<FaultItem> faultItemList;
        try {
            faultItemList = getEventDescriptionListWithThrows(inputStream, faultName);
        } catch (XmlPullParserException e) {
            faultItemList = Collections.emptyList();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            faultItemList = Collections.emptyList();
            Log.e(TAG, "file IO error.");
        }

        return faultItemList;
    }

    private static List<FaultItem> getEventDescriptionListWithThrows(InputStream inputStream, String faultName)
        throws XmlPullParserException, IOException {
        // A null stream or fault name returns an immutable empty list without creating a parser.
        if (inputStream == null || faultName == null) {
            Log.w(TAG, "getEventDescriptionList input is null");
            return Collections.emptyList();
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, CODE_FORMAT_UTF8);
        int eventType = parser.getEventType();
        // Stays null until START_DOCUMENT, which a freshly set-up pull parser reports first, so
        // the list exists before any tag is handled.
        List<FaultItem> faultItemList = null;
        FaultItem faultItem = null;
        ArrayList<String> allDescription = null;
        boolean isStartParse = false;
        boolean isStartDescription = true;
        boolean isEndParse = false;

        while (eventType != XmlPullParser.END_DOCUMENT && !isEndParse) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    faultItemList = new ArrayList<FaultItem>(INIT_LIST_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    // This acts as a latch: isStartDescription stays true until a start tag named
                    // EventFaultDescriptions appears, then becomes false for the rest of the
                    // document, because the first branch needs it already true; a fault element
                    // before that tag is ignored.
                    if (!XML_EVENT_DESCRIPTION_TAG.equals(parser.getName()) && isStartDescription) {
                        isStartDescription = true;
                    } else {
                        isStartDescription = false;
                    }

                    // Nothing clears isStartParse, so from the fault's start tag every later start
                    // tag, up to the fault's end tag, reaches the helpers.
                    if (faultName.equals(parser.getName()) && !isStartDescription) {
                        isStartParse = true;
                    }

                    if (isStartParse && !isStartDescription) {
                        // Both helpers see every tag and each acts only on its own names: <Event>
                        // creates an item, <ID>X</ID> stores X, <FaultDescriptions> starts a fresh
                        // list, and each <description a="v"/> appends v.
                        faultItem = getFaultItem(faultItem, parser);
                        allDescription = getStrings(allDescription, parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (isStartParse && !isStartDescription) {
                        // Returns null after </Event> stores the item, so an ID arriving before
                        // the next <Event> is skipped.
                        faultItem = getFaultItem(faultItemList, faultItem, allDescription, parser);
                        // Reaching the fault's end tag ends the loop, so later faults in the
                        // stream are never read.
                        isEndParse = isEndParse(faultName, isStartDescription, isEndParse, parser);
                    }

                    break;
                default:
                    break;
            }
            // After nextText on an ID the parser already sits on </ID>, so this call steps past it
            // and the END_TAG branch never sees it; no handler needs it.
            eventType = parser.next();
        }
        return faultItemList;
    }

    /**
     * True at the fault element's end tag once the root latch has closed; otherwise the previous
     * value is kept, so once true it stays true.
     */
    private static boolean isEndParse(String faultName, boolean isStartDescription, boolean isEndParse,
        XmlPullParser parser) {
        if (faultName.equals(parser.getName()) && !isStartDescription) {
            return true;
        }
        return isEndParse;
    }

    /**
     * An Event tag replaces the current item with a new one; an ID tag with an open item reads its
     * text, consuming the element through its end tag, and with no open item it is skipped unread.
     */
    private static FaultItem getFaultItem(FaultItem faultItem, XmlPullParser parser)
        throws XmlPullParserException, IOException {
        if (XML_EVENT_ELEMENT.equals(parser.getName())) {
            faultItem = new FaultItem();

        } else if (XML_ID_ELEMENT.equals(parser.getName())) {
            if (faultItem != null) {
                faultItem.setFaultItemId(parser.nextText());
            }
        }
        return faultItem;
    }

    /**
     * An item whose Event closes before any FaultDescriptions end tag never has
     * setResolutionSuggestions called on it.
     */
    private static FaultItem getFaultItem(List<FaultItem> faultItemList, FaultItem faultItem,
        ArrayList<String> allDescription, XmlPullParser parser) {
        if (XML_FAULT_DESCRIPTION_ELEMENT.equals(parser.getName())) {
            if (faultItem != null) {
                faultItem.setResolutionSuggestions(allDescription);
            }
        }

        if (XML_EVENT_ELEMENT.equals(parser.getName())) {
            if (faultItem != null && faultItemList != null) {
                faultItemList.add(faultItem);
                faultItem = null;
            }
        }
        return faultItem;
    }

    /**
     * A new list for each FaultDescriptions element keeps events from sharing suggestions;
     * attribute index 0 is read whatever its name, and a description before any FaultDescriptions
     * is dropped.
     */
    private static ArrayList<String> getStrings(ArrayList<String> strings, XmlPullParser parser) {
        if (XML_FAULT_DESCRIPTION_ELEMENT.equals(parser.getName())) {
            strings = new ArrayList<String>(INIT_LIST_SIZE);
        }

        if (XML_DESCRIPTION_ELEMENT.equals(parser.getName())) {
            if (strings != null) {
                strings.add(parser.getAttributeValue(0));
            }
        }
        return strings;
    }
}

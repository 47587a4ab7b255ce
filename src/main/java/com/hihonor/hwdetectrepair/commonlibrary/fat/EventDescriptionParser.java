/*
 * Reads a UTF-8 XML stream with a pull parser and builds a list of FaultItem objects, each with an
 * ID and a list of suggestion strings. Collection starts only after an EventFaultDescriptions
 * start tag and then a start tag named by the caller's tag, and the loop stops at that tag's end
 * tag. The loop holds the item and suggestion list under construction in locals and hands them to
 * helpers that create, fill or finish them by element name.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse the  XML file
 */
public class EventDescriptionParser {
    private static final String TAG = "EventDescriptionParser";

    private static final int INIT_LIST_SIZE = 10;
    private static final String XML_EVENT_DESCRIPTION_TAG = "EventFaultDescriptions";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_FAULT_DESCRIPTION_ELEMENT = "FaultDescriptions";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_DESCRIPTION_ELEMENT = "description";
    private static final String CODE_FORMAT_UTF8 = "UTF-8";

    private EventDescriptionParser() {
    }

    /**
     * To parse the xml file get the list
     *
     * @param inputStream inputStream
     * @param tag         tag
     * @return List
     */
    public static List<FaultItem> getEventDescriptionList(InputStream inputStream, String tag) {
        List<FaultItem> faultItems;
        try {
            faultItems = getEventDescriptionListWithThrows(inputStream, tag);
        } catch (XmlPullParserException e) {
            // Errors are logged and swallowed, so callers cannot tell a failed parse from a region
            // with no Event elements.
            faultItems = Collections.emptyList();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            faultItems = Collections.emptyList();
            Log.e(TAG, "file IO error.");
        }
        return faultItems;
    }

    private static List<FaultItem> getEventDescriptionListWithThrows(InputStream inputStream,
                                                                     String tag)
            throws XmlPullParserException, IOException {
        // Null input returns an immutable empty list, as the error paths do, while a normal parse
        // returns a modifiable list.
        if (inputStream == null || tag == null) {
            Log.w(TAG, "getEventDescriptionList input is null");
            return Collections.emptyList();
        }
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, CODE_FORMAT_UTF8);

        // A fresh parser reports START_DOCUMENT first, which is where the result list is created;
        // if the requested tag never appears, that empty list is returned.
        int eventType = xmlPullParser.getEventType();
        // notStart clears for good at the first EventFaultDescriptions start tag, notEnd clears at
        // the first matching tag after it, and content is collected only while both are cleared.
        boolean documentEnd = false;
        boolean notStart = true;
        boolean notEnd = true;
        List<FaultItem> faultItemsList = null;
        ArrayList<String> resolutionSuggestionsArray = null;
        FaultItem faultItem = null;
        while (eventType != XmlPullParser.END_DOCUMENT && !documentEnd) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    faultItemsList = new ArrayList<>(INIT_LIST_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    notStart = !XML_EVENT_DESCRIPTION_TAG.equals(xmlPullParser.getName())
                            && notStart;
                    // once the requested tag is reached, its content is collected
                    if (tag.equals(xmlPullParser.getName()) && !notStart) {
                        notEnd = false;
                    }
                    if (!notEnd && !notStart) {
                        // Item handling runs before suggestions: on an ID tag nextText leaves the
                        // parser on the ID end tag, where getName still returns ID, which
                        // getStrings ignores.
                        faultItem = getFaultItem(faultItem, xmlPullParser);
                        resolutionSuggestionsArray = getStrings(resolutionSuggestionsArray,
                                xmlPullParser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (!notEnd && !notStart) {
                        // Example: with tag X, an Event inside X holding ID a and a
                        // FaultDescriptions with one description whose first attribute is s1
                        // yields one item a with suggestions [s1].
                        faultItem = getFaultItem(faultItemsList, faultItem, resolutionSuggestionsArray, xmlPullParser);
                        documentEnd = isEndParse(tag, notStart, documentEnd, xmlPullParser);
                    }
                    break;
                default:
                    break;
            }
            // After a helper's nextText the parser sits on the ID end tag, so this call moves past
            // it and the switch never sees it.
            eventType = xmlPullParser.next();
        }
        return faultItemsList;
    }

    private static boolean isEndParse(String tag, boolean notStart, boolean documentEnd,
                                      XmlPullParser xmlPullParser) {
        boolean isEnd = documentEnd;
        if (tag.equals(xmlPullParser.getName()) && !notStart) {
            isEnd = true;
        }
        return isEnd;
    }

    /**
     * Starts a fresh item at each Event start tag and fills its ID from the ID element's text; an
     * ID seen before any Event is dropped because the item is null.
     */
    private static FaultItem getFaultItem(FaultItem faultItem, XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        FaultItem faultItemInner = faultItem;
        if (XML_EVENT_ELEMENT.equals(xmlPullParser.getName())) {
            faultItemInner = new FaultItem();
        }
        if (XML_ID_ELEMENT.equals(xmlPullParser.getName()) && faultItemInner != null) {
            faultItemInner.setFaultItemId(xmlPullParser.nextText());
        }
        return faultItemInner;
    }

    /**
     * On FaultDescriptions end the current suggestion list is attached; on Event end the item is
     * appended and null is returned so a later ID cannot change it. Items with equal IDs are all
     * kept.
     */
    private static FaultItem getFaultItem(List<FaultItem> faultItemsList,
                                          FaultItem faultItem,
                                          ArrayList<String> resolutionSuggestionsArray,
                                          XmlPullParser xmlPullParser) {
        FaultItem faultItemInner = faultItem;
        if (XML_FAULT_DESCRIPTION_ELEMENT.equals(xmlPullParser.getName()) && faultItemInner != null) {
            faultItemInner.setResolutionSuggestions(resolutionSuggestionsArray);
        }
        if (XML_EVENT_ELEMENT.equals(xmlPullParser.getName()) && faultItemInner != null &&
                faultItemsList != null) {
            faultItemsList.add(faultItemInner);
            faultItemInner = null;
        }
        return faultItemInner;
    }

    /**
     * Each description tag adds the value of its first attribute, whatever that attribute is
     * named; description tags before any FaultDescriptions are dropped.
     */
    private static ArrayList<String> getStrings(ArrayList<String> resolutionSuggestionsArray,
                                                XmlPullParser xmlPullParser) {
        ArrayList<String> resolutionSuggestionsArraysInner = resolutionSuggestionsArray;
        if (XML_FAULT_DESCRIPTION_ELEMENT.equals(xmlPullParser.getName())) {
            resolutionSuggestionsArraysInner = new ArrayList<>(INIT_LIST_SIZE);
        }
        if (XML_DESCRIPTION_ELEMENT.equals(xmlPullParser.getName())
                && resolutionSuggestionsArraysInner != null) {
            resolutionSuggestionsArraysInner.add(xmlPullParser.getAttributeValue(0));
        }
        return resolutionSuggestionsArraysInner;
    }
}

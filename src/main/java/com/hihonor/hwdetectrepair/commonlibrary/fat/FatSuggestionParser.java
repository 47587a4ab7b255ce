/*
 * Reads fault-item solutions from an XML stream with a pull parser, keeping only the section whose
 * element name equals the filter. The loop passes start and end tags to three helpers that share
 * its state: a start Event opens a new FaultItem, ID sets its id, Solutions opens a fresh string
 * list and each solution adds its first attribute. A closing Solutions attaches that list, and a
 * closing Event appends the item to the result. Reading stops at the filter's closing tag; with
 * filter Battery, an EventSolutions root holding Battery, Event, ID E1 and one solution whose
 * attribute is a yields one item with id E1 and suggestions [a].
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
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * a utility tool for parsing event solutions of fault items
 *
 */
public class FatSuggestionParser {
    private static final String TAG = "FatSuggestionParser";

    private static final String XML_EVENT_ELEMENT = "Event";

    private static final String XML_SOLUTIONS_ELEMENT = "Solutions";

    private static final String XML_EVENT_SOLUTION_TAG = "EventSolutions";

    private static final String XML_ID_ELEMENT = "ID";

    private static final String XML_SOLUTION_ELEMENT = "solution";

    private static final String CODE_FORMAT_UTF8 = "UTF-8";

    /**
     * Initial capacity of ten for the result and for each solution list.
     */
    private static final int INIT_LIST_SIZE = 0xa;

    private FatSuggestionParser() {

    }

    /**
     * Get a list of event handling suggestions from the input stream of the command file
     *
     * @param file command file
     * @param suggestionFilter Filter tag object, which needs to be used when obtaining content from architecture files
     * @return List of fault item description
     */
    public static List<FaultItem> getEventSolutionList(InputStream file, String suggestionFilter) {
        List<FaultItem> suggestionList;
        try {
            suggestionList = getEventSolutionListWithThrows(file, suggestionFilter);
        } catch (XmlPullParserException e) {
            // Parse and IO failures yield an empty list rather than the items read so far.
            suggestionList = Collections.emptyList();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            suggestionList = Collections.emptyList();
            Log.e(TAG, "file IO error.");
        }
        return suggestionList;
    }

    private static List<FaultItem> getEventSolutionListWithThrows(InputStream file, String suggestionFilter)
            throws XmlPullParserException, IOException {
        List<FaultItem> parserList = new ArrayList<>(INIT_LIST_SIZE);
        if (file == null || suggestionFilter == null) {
            Log.w(TAG, "getEventSolutionList input is null");
            // Null input gives a new modifiable empty list, while the failure paths above give the
            // immutable Collections.emptyList().
            return parserList;
        }
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(file, CODE_FORMAT_UTF8);
        int eventType = xmlPullParser.getEventType();
        int errorMessage = 1;
        boolean isFilterFound = false;
        boolean isParsing = false;
        ArrayList<String> description = null;
        FaultItem temp = null;
        // The stream is read only until the filter element closes.
        while ((eventType != XmlPullParser.END_DOCUMENT) && (!isParsing)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Due to the presence of multiple TAGs in the parser, it is only necessary to process
                // the XML files for the module list that is currently being processed
                if (XML_EVENT_SOLUTION_TAG.equals(xmlPullParser.getName()) || (errorMessage == 0)) {
                    errorMessage = 0;
                } else {
                    errorMessage = 1;
                }
                // The filter's own start tag also reaches the helpers below, which ignore names
                // other than Event, ID, Solutions and solution.
                if (suggestionFilter.equals(xmlPullParser.getName()) && (errorMessage == 0)) {
                    isFilterFound = true;
                }

                if (isFilterFound && (errorMessage == 0)) {
                    temp = updateFaultItemOfStartTag(xmlPullParser, temp);
                    description = updateRuleSuggestsOfStartTag(xmlPullParser, description);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (!isFilterFound || (errorMessage != 0)) {
                    // The next event has to be read here because continue skips the read at the
                    // loop's end; without it the loop would repeat on the same tag forever.
                    eventType = xmlPullParser.next();
                    continue;
                }

                // A closed Event returns an empty Optional, so temp becomes null and any ID met
                // before the next Event is ignored.
                temp = updateFaultItemOfEndTag(xmlPullParser, description, temp, parserList).orElse(null);
                // If the filter never closes, the whole stream is read and only items whose Event
                // closed are returned.
                if (suggestionFilter.equals(xmlPullParser.getName()) && (errorMessage == 0)) {
                    isParsing = true;
                }
            }
            eventType = xmlPullParser.next();
        }
        return parserList;
    }

    private static ArrayList<String> updateRuleSuggestsOfStartTag(XmlPullParser xmlPullParser,
        ArrayList<String> description) {
        String name = xmlPullParser.getName();
        switch(name) {
            case XML_SOLUTIONS_ELEMENT:
                // Each Solutions tag starts a new list, so items never share a list; the previous
                // list stays with whichever item it was attached to.
                description = new ArrayList<String>(INIT_LIST_SIZE);
                break;

            case XML_SOLUTION_ELEMENT:
                if (description != null) {
                    description.add(xmlPullParser.getAttributeValue(0x0));
                }
                break;

            default:
                break;
        }
        return description;
    }

    private static FaultItem updateFaultItemOfStartTag(XmlPullParser xmlPullParser, FaultItem item) {
        String name = xmlPullParser.getName();
        switch(name) {
            case XML_EVENT_ELEMENT:
                item = new FaultItem();
                break;

            case XML_ID_ELEMENT:
                if (item != null) {
                    try {
                        // nextText reads the ID text and leaves the parser on the ID end tag,
                        // which the loop's next() then steps past unhandled. A failure here is
                        // only logged, leaving the item without an id while parsing goes on.
                        item.setFaultItemId(xmlPullParser.nextText());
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
        return item;
    }

    private static Optional<FaultItem> updateFaultItemOfEndTag(XmlPullParser xmlPullParser, List<String> description,
        FaultItem item, List<FaultItem> items) {
        Optional<FaultItem> optional = Optional.ofNullable(item);
        String name = xmlPullParser.getName();
        switch(name) {
            // The closing tag here is the tag that ends processing
            case XML_SOLUTIONS_ELEMENT:
                // An item gets the list only when its Solutions element closes; the list object
                // itself is stored, not a copy.
                optional.ifPresent(item1 -> item1.setResolutionSuggestions(description));
                break;

            // outer loop end label
            case XML_EVENT_ELEMENT:
                if (optional.isPresent()) {
                    if (items != null) {
                        items.add(optional.get());
                    }
                    optional = Optional.empty();
                }
                break;

            default:
                break;
        }
        return optional;
    }
}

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
 * a utility tool for parsing repair descriptions of fault items
 *
 */
public class FatRepairDesParser {
    private static final String TAG = "FatRepairDesParser";

    private static final String XML_EVENT_ELEMENT = "Event";

    private static final String XML_DESCRIPTIONS_ELEMENT = "Descriptions";

    private static final String XML_REPAIR_DESCRIPTIONS_TAG = "RepairDescriptions";

    private static final String XML_ID_ELEMENT = "ID";

    private static final String XML_DESCRIPTION_ELEMENT = "description";

    private static final String CODE_FORMAT_UTF8 = "UTF-8";

    private static final int INIT_LIST_SIZE = 0xa;

    private FatRepairDesParser() {

    }

    /**
     * Get a list of fault item descriptions from the input stream of the command file
     *
     * @param file command file
     * @param repairDescFilter Filter tag object, which needs to be used when obtaining content from architecture files
     * @return List of fault item description
     */
    public static List<FaultItem> getRepairDescList(InputStream file, String repairDescFilter) {
        // Never throws; a parse or IO failure returns an empty immutable list instead of partial
        // results.
        List<FaultItem> repairList;
        try {
            repairList = getRepairDescListWithThrows(file, repairDescFilter);
        } catch (XmlPullParserException e) {
            repairList = Collections.emptyList();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            repairList = Collections.emptyList();
            Log.e(TAG, "file IO error.");
        }
        return repairList;
    }

    private static List<FaultItem> getRepairDescListWithThrows(InputStream file, String repairDescFilter)
            throws XmlPullParserException, IOException {
        if (file == null || repairDescFilter == null) {
            Log.w(TAG, "getRepairDescList input is null");
            return Collections.emptyList();
        }
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(file, CODE_FORMAT_UTF8);
        int eventType = xmlPullParser.getEventType();
        // Stays 1 until the RepairDescriptions root start tag is seen; no element is collected
        // before that, and unlike the suggestion parser it never returns to 1.
        int errorMessage = 1;
        boolean isFilterFound = false;
        boolean isParsing = false;
        // Set only on START_DOCUMENT, which is the parser's first event; the method returns null
        // when that event never occurs.
        List<FaultItem> parserList = null;
        List<String> description = null;
        FaultItem temp = null;
        while (true) {
            // The loop ends at the end of the stream or once the closing tag of the filter element
            // has been handled.
            if (eventType == XmlPullParser.END_DOCUMENT || isParsing) {
                break;
            } else {
                if (eventType == XmlPullParser.START_TAG) {
                    // XML_REPAIR_DESCRIPTIONS_TAG is the outermost root node
                    if (XML_REPAIR_DESCRIPTIONS_TAG.equals(xmlPullParser.getName())) {
                        errorMessage = 0;
                    }

                    // Due to the presence of multiple TAGs in the parser, it is only necessary to process
                    // the XML files for the module list that is currently being processed
                    if (repairDescFilter.equals(xmlPullParser.getName()) && errorMessage == 0) {
                        isFilterFound = true;
                    }

                    // Once the filter element is found, every later start tag is offered to both
                    // handlers, which act only on the names they know.
                    if (isFilterFound && errorMessage == 0) {
                        temp = handleFaultItem(temp, xmlPullParser);
                        description = handleRuleSuggests(description, xmlPullParser);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (!isFilterFound || errorMessage != 0) {
                        eventType = xmlPullParser.next();
                        continue;
                    }

                    // Must run before isParsing is set, so that an Event closed on the same tag as
                    // the filter is still saved.
                    temp = handleFaultList(parserList, temp, description, xmlPullParser);
                    if (repairDescFilter.equals(xmlPullParser.getName()) && errorMessage == 0) {
                        isParsing = true;
                    }
                } else if (eventType == XmlPullParser.START_DOCUMENT) {
                    parserList = new ArrayList<>(INIT_LIST_SIZE);
                }
                eventType = xmlPullParser.next();
            }
        }
        return parserList;
    }

    private static List<String> handleRuleSuggests(List<String> description, XmlPullParser xmlPullParser) {
        List<String> temp = description;
        if (XML_DESCRIPTIONS_ELEMENT.equals(xmlPullParser.getName())) {
            temp = new ArrayList<String>();
        } else if (XML_DESCRIPTION_ELEMENT.equals(xmlPullParser.getName()) && temp != null) {
            // Takes the first attribute of each description element whatever its name; a
            // description seen before any Descriptions element is dropped.
            temp.add(xmlPullParser.getAttributeValue(0));
        }
        return temp;
    }

    private static FaultItem handleFaultItem(FaultItem item, XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        FaultItem temp = item;
        if (XML_EVENT_ELEMENT.equals(xmlPullParser.getName())) {
            item = new FaultItem();
            temp = item;
        } else if (XML_ID_ELEMENT.equals(xmlPullParser.getName()) && temp != null) {
            // nextText moves the parser to the ID end tag, so the loop's END_TAG branch never sees
            // that tag.
            temp.setFaultItemId(xmlPullParser.nextText());
        }
        return temp;
    }

    private static FaultItem handleFaultList(List<FaultItem> items, FaultItem item, List<String> description,
        XmlPullParser xmlPullParser) {
        FaultItem temp = item;

        // The closing tag here is the tag that ends processing
        if (XML_DESCRIPTIONS_ELEMENT.equals(xmlPullParser.getName()) && temp != null) {
            // Save processing results of a single failure event
            temp.setResolutionSuggestions(description);
        }

        // outer loop end label
        if (XML_EVENT_ELEMENT.equals(xmlPullParser.getName()) && temp != null && items != null) {
            // Adds the item only when both the item and the list are non-null; an Event end tag
            // with no open item is ignored.
            items.add(item);
            item = null;
            temp = item;
        }
        return temp;
    }
}

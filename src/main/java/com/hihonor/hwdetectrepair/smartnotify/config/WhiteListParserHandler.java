/*
 * SAX callback that collects the text of the item elements inside one whitelist, chosen by name.
 * startElement turns a selection flag on when a whitelist element's first attribute is
 * whitelistName with a value equal to the requested name. endElement turns the flag off at the
 * closing whitelist tag and, while it is on, adds the buffered text of each closing item. The
 * buffer is cleared at every start tag and filled by characters, so at an item's end it holds that
 * item's text.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import androidx.annotation.NonNull;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
* Sax XML解析
*
*/
public class WhiteListParserHandler extends DefaultHandler {

// xml.tags
    private static final String XML_TAG_WHITELIST = "whitelist";

    private static final String XML_TAG_WHITELISTNAME = "whitelistName";

    private static final String XML_TAG_ITEM = "item";

    // xml.event.index
    private static final int XML_INDEX_EVENT_ID = 0;

    private static final int STRING_BUILDER_SIZE = 16;

    private List<String> mWhiteList = null;

    private StringBuilder mStrBuilder = null;

    private String mWhiteListName = null;

    /**
     * True only between the start and end tags of the matching whitelist, so items under other
     * whitelist names are skipped.
     */
    private boolean mIsSelectedEvent = false;

    /**
    * 构造方法
    *
    * @param whiteList whiteList
    * @param whiteListName whiteListName
    */
    public WhiteListParserHandler(@NonNull List<String> whiteList, @NonNull String whiteListName) {
        this.mWhiteList = whiteList;
        mStrBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        this.mWhiteListName = whiteListName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (qName != null && XML_TAG_WHITELIST.equals(qName)) {
            String qname = attributes.getQName(XML_INDEX_EVENT_ID);
            String value = attributes.getValue(XML_INDEX_EVENT_ID);
            // Only the first attribute is checked; a whitelistName attribute at another position
            // does not select the list.
            if (qname != null && XML_TAG_WHITELISTNAME.equals(qname) && value != null) {
                if (value.equals(mWhiteListName)) {
                    mIsSelectedEvent = true;
                }
            }
        }
        // 重置String Builder
        mStrBuilder.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName != null) {
            if (qName.equals(XML_TAG_WHITELIST)) {
                // Resetting here means a later whitelist element with a different name adds
                // nothing.
                mIsSelectedEvent = false;
            }
            if (mIsSelectedEvent) {
                switch (qName) {
                    case XML_TAG_ITEM:
                        // For example <item>abc</item> adds "abc"; an empty item adds an empty
                        // string, and repeated items are added again.
                        mWhiteList.add(mStrBuilder.toString());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        mStrBuilder.append(ch, start, length);
    }
}

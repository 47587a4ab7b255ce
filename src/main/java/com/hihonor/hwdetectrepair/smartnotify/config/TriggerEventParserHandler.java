/*
 * SAX callback that turns each TriggerEvent element into a TriggerEventEntity and appends it to
 * the list passed to the constructor. Attributes are read by fixed position: id must be the first
 * attribute, fault_level the second and update_cycle the third. A field is set only when the
 * attribute name at its position matches, so an element whose attributes come in another order
 * leaves those fields at their defaults.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
* Sax XML解析
*/
public class TriggerEventParserHandler extends DefaultHandler{
    // xml.tags
    private static final String XML_TAG_ID = "id";
    private static final String XML_TAG_TRIGGER_EVENT = "TriggerEvent";
    private static final String XML_TAG_FAULT_LEVEL = "fault_level";
    private static final String XML_TAG_UPDATE_CYCLE = "update_cycle";

    // xml.event.index
    private static final int XML_INDEX_EVENT_ID = 0;
    private static final int XML_INDEX_EVENT_FAULT_LEVEL = 1;
    private static final int XML_INDEX_EVENT_UPDATE_CYCLE = 2;

    private static final int STRING_BUILDER_SIZE = 16;

    /**
     * Owned by the caller; the handler only appends to it, so the parsed entities appear in the
     * list given to the constructor.
     */
    private List<TriggerEventEntity> mTriggerEventList = null;

    private StringBuilder mStrBuilder = null;

    public TriggerEventParserHandler(@NonNull List<TriggerEventEntity> triggerEventList)
    {
        this.mTriggerEventList = triggerEventList;
        mStrBuilder = new StringBuilder(STRING_BUILDER_SIZE);
    }

    @Override
    public void startElement(String uri, String localName, String qName, final Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (qName != null && XML_TAG_TRIGGER_EVENT.equals(qName))
        {
            TriggerEventEntity triggerEvent = new TriggerEventEntity();
            // Attributes.getQName returns null for an index past the last attribute, and
            // equals(null) is false, so a missing attribute leaves the id null.
            if (XML_TAG_ID.equals(attributes.getQName(XML_INDEX_EVENT_ID)))
            {
                triggerEvent.setId(attributes.getValue(XML_INDEX_EVENT_ID));
            }

            if (XML_TAG_FAULT_LEVEL.equals(attributes.getQName(XML_INDEX_EVENT_FAULT_LEVEL)))
            {
                triggerEvent.setFaultLevel(attributes.getValue(XML_INDEX_EVENT_FAULT_LEVEL));
            }

            if (XML_TAG_UPDATE_CYCLE.equals(attributes.getQName(XML_INDEX_EVENT_UPDATE_CYCLE)))
            {
                // ParseUtils converts the text; for example update_cycle="24" as the third
                // attribute gives an update cycle of 24.
                triggerEvent.setUpdateCycle(ParseUtils.intValueOf(attributes.getValue(XML_INDEX_EVENT_UPDATE_CYCLE)));
            }
            // One entity is added per TriggerEvent start tag, even when none of its attributes
            // matched, so duplicates in the XML give duplicate entries.
            mTriggerEventList.add(triggerEvent);
        }
        // 重置String Builder
        mStrBuilder.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        mStrBuilder.append(ch, start, length);
    }
}

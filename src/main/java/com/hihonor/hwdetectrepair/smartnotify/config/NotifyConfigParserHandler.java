/*
 * Collects the notification configuration for one trigger event from a SAX-parsed XML stream into
 * a list the caller supplies. A TriggerEvent element turns on selection when its first attribute
 * is id and its value equals the requested event id. While selection is on, each Detection start
 * tag begins a new entity and command from positional attributes. Text gathered by characters is
 * assigned to a field when the matching child element ends, and the Detection end tag appends the
 * finished entity. The closing TriggerEvent turns selection off again.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NotifyConfigParserHandler extends DefaultHandler {
    /**
     * Detection attributes are matched by position as well as by name: deviceType must be
     * attribute 0, production attribute 1 and emuiVersion attribute 2.
     */
    private static final int ATTR_INDEX_DETECTION_DEVICE = 0;
    private static final String ATTR_TAG_DETECTION_DEVICE = "deviceType";
    private static final int ATTR_INDEX_DETECTION_PRODUCTION = 1;

    private static final String TAG = "NotifyConfigParserHandler";

    private static final int ATTR_INDEX_DETECTION_EMUI_VERSION = 2;
    private static final String ATTR_TAG_DETECTION_PRODUCTION = "production";

    private static final String ATTR_TAG_DETECTION_EMUI_VERSION = "emuiVersion";

    private static final String XML_TAG_EVENT = "TriggerEvent";

    private static final String XML_TAG_ID = "id";

    private static final int XML_INDEX_EVENT_ID = 0;

    private static final String XML_TAG_DETECTION = "Detection";

    private static final String XML_TAG_USER_DEFINED = "UserDefined";

    private static final String XML_TAG_FAULT_TYPE = "FaultType";

    private static final String XML_TAG_FAULT_ID = "FaultId";

    private static final String XML_TAG_HANDLETYPE = "HandleType";

    private static final String XML_TAG_MODULE = "Module";

    private static final String XML_TAG_TYPE = "Type";

    private static final String XML_TAG_NAME = "Name";
    private static final String XML_TAG_MAX_NOTIFY = "MaxNotify";

    private static final String XML_TAG_SWITCH = "Switch";

    private static final String XML_TAG_FREQUENCY = "Frequency";
    private static final int STRING_BUILDER_SIZE = 16;
    private static final int LIST_SIZE = 10;

    /**
     * Caller-owned list that results are appended to. It is never cleared here, so entities from
     * earlier parses stay in it.
     */
    private List<NotifyConfigEntity> mNotifyEntities = null;

    /**
     * Entity and command for the Detection element currently open. They are replaced at each
     * Detection start tag.
     */
    private NotifyConfigEntity mNotifyEntityTemp = null;
    private DetectionCommand mDetectionCommandTemp = null;

    /**
     * Holds the text seen since the most recent start tag. Its value is read when the next end tag
     * arrives.
     */
    private StringBuilder mStrBuilder = null;

    private String mEventId = null;

    /**
     * True from a matching TriggerEvent start tag until any TriggerEvent end tag.
     */
    private boolean mIsSelectedEvent = false;

    public NotifyConfigParserHandler(@NonNull List<NotifyConfigEntity> notifyEntities,
                                     @NonNull String eventId) {
        mNotifyEntities = notifyEntities;
        mStrBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        mEventId = eventId;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (qName == null) {
            mStrBuilder.setLength(0);
            return;
        }

        if (XML_TAG_EVENT.equals(qName)) {
            // Only attribute 0 is checked, so an id attribute in any other position does not
            // select the event. An element with no attributes gives null here and is skipped.
            String attrName = attributes.getQName(XML_INDEX_EVENT_ID);
            String value = attributes.getValue(XML_INDEX_EVENT_ID);
            if (attrName != null && XML_TAG_ID.equals(attrName) && value != null && value.equals(
                    mEventId)) {
                mIsSelectedEvent = true;
            }
        }

        // Detection elements outside the selected event are ignored. Their children are also
        // dropped, because endElement returns early.
        if (mIsSelectedEvent && XML_TAG_DETECTION.equals(qName)) {
            parseStartElement(attributes);
        }

        // The buffer is cleared at every start tag, so a parent's leading whitespace does not leak
        // into a child's text. For <Detection> <Name>abc</Name>, the Name end tag sees only "abc".
        mStrBuilder.setLength(0);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<String[]> parseJsonArray(String value) {
        if (value == null) {
            return Optional.empty();
        }
        // Malformed JSON yields an empty array, not an empty Optional. For example,
        // "[\"1\",\"2\"]" gives {"1","2"} and "abc" gives {}. Only a null value yields empty.
        List<String> resultList = parseJsonString(value);
        return Optional.ofNullable(resultList.toArray(new String[resultList.size()]));
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName == null) {
            return;
        }
        // The flag is cleared before the check below, so the event's own end tag never reaches
        // parseEndElement.
        if (qName.equals(XML_TAG_EVENT)) {
            mIsSelectedEvent = false;
        }

        if (!mIsSelectedEvent) {
            return;
        }

        parseEndElement(qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // A SAX parser may split one text node across several calls, so the chunks are appended
        // rather than assigned.
        mStrBuilder.append(ch, start, length);
    }

    private void parseStartElement(Attributes attributes) {
        mNotifyEntityTemp = new NotifyConfigEntity();
        mDetectionCommandTemp = new DetectionCommand();
        // An attribute that is missing, or has another name at the expected position, becomes an
        // empty string.
        String attrNameDeviceType = ATTR_TAG_DETECTION_DEVICE.equals(
                attributes.getQName(ATTR_INDEX_DETECTION_DEVICE)) ? attributes.getValue(
                ATTR_INDEX_DETECTION_DEVICE) : "";
        String attrNameProduction = ATTR_TAG_DETECTION_PRODUCTION.equals(
                attributes.getQName(ATTR_INDEX_DETECTION_PRODUCTION))
                ? attributes.getValue(ATTR_INDEX_DETECTION_PRODUCTION) : "";
        String attrNameEmuiVersion = ATTR_TAG_DETECTION_EMUI_VERSION.equals(
                attributes.getQName(ATTR_INDEX_DETECTION_EMUI_VERSION))
                ? attributes.getValue(ATTR_INDEX_DETECTION_EMUI_VERSION) : "";

        mNotifyEntityTemp.setNotifyDeviceInfo(
                new NotifyDeviceInfo(attrNameDeviceType, attrNameEmuiVersion, attrNameProduction));
    }

    private void parseEndElement(String qName) {
        switch (qName) {
            case XML_TAG_DETECTION:
                // The command is attached only now, so the Name, Type and other child values set
                // earlier all end up on the stored entity. The next Detection start creates new
                // objects, so entities already in the list are not changed later.
                mNotifyEntityTemp.setDetectionCommand(mDetectionCommandTemp);
                mNotifyEntities.add(mNotifyEntityTemp);
                break;
            case XML_TAG_NAME:
                mDetectionCommandTemp.setName(mStrBuilder.toString());
                break;
            case XML_TAG_TYPE:
                mDetectionCommandTemp.setType(mStrBuilder.toString());
                break;
            case XML_TAG_MODULE:
                mDetectionCommandTemp.setModule(mStrBuilder.toString());
                break;
            case XML_TAG_HANDLETYPE:
                mDetectionCommandTemp.setHandleType(mStrBuilder.toString());
                break;
            case XML_TAG_FAULT_ID:
                mDetectionCommandTemp.setFaultId(
                        parseJsonArray(mStrBuilder.toString()).orElse(null));
                break;
            case XML_TAG_FAULT_TYPE:
                mDetectionCommandTemp.setFaultType(mStrBuilder.toString());
                break;
            case XML_TAG_USER_DEFINED:
                mDetectionCommandTemp.setUserDefined(mStrBuilder.toString());
                break;
            case XML_TAG_FREQUENCY:
                // Frequency text goes through ParseUtils.intValueOf. Switch and MaxNotify below
                // are stored as raw strings.
                mNotifyEntityTemp.setFrequency(ParseUtils.intValueOf(mStrBuilder.toString()));
                break;
            case XML_TAG_SWITCH:
                mNotifyEntityTemp.setSwitch(mStrBuilder.toString());
                break;
            case XML_TAG_MAX_NOTIFY:
                mNotifyEntityTemp.setMaxNotify(mStrBuilder.toString());
                break;
            // Tags not listed here, including TriggerEvent, leave both temporaries unchanged.
            default:
                break;
        }
    }

    private List<String> parseJsonString(String value) {
        // LIST_SIZE only sets the initial capacity. The list grows to any array length.
        List<String> resultList = new ArrayList<>(LIST_SIZE);
        try {
            JSONArray jArray = new JSONArray(value);
            int size = jArray.length();
            for (int i = 0; i < size; i++) {
                resultList.add(jArray.getString(i));
            }
        } catch (JSONException e) {
            // On a parse error the exception is logged and swallowed. Any elements added before it
            // stay in the returned list.
            Log.e(TAG, "parse json array exception");
        }
        return resultList;
    }
}

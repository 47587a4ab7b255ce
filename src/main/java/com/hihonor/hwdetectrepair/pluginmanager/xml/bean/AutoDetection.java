/*
 * Builds one detection entry from SAX-style callbacks. A DetectionRecord start tag copies its
 * name, handler, title and action attributes into fields, and each Item start tag appends its
 * value attribute to a list. endElement returns true only when the DetectionRecord tag closes. The
 * getters then expose the collected data, and text content is ignored.
 */
package com.hihonor.hwdetectrepair.pluginmanager.xml.bean;

import android.util.Log;

import com.hihonor.hwdetectrepair.pluginmanager.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AutoDetection implements XmlElement {

    private static final String TAG = "AutoDetection";
    private static final int INIT_CAPACITY = 10;

    private static final String TAG_DETECTION_RECORD = "DetectionRecord";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_HANDLER = "handler";
    private static final String ATTR_TITLE = "title";
    private static final String ATTR_ACTION = "action";

    private static final String TAG_ITEM = "Item";
    private static final String ATTR_VALUE = "value";

    private String mName;
    private String mHandler;
    private String mTitle;
    private String mAction;
    /**
     * Item values are kept in document order, duplicates included. A missing value attribute adds
     * null, because Attributes.getValue returns null for absent names.
     */
    private List<String> mValues = new ArrayList<>(INIT_CAPACITY);

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (TAG_DETECTION_RECORD.equals(qName)) {
            // A second DetectionRecord tag overwrites these four fields, but mValues keeps the
            // Items gathered for the earlier record.
            mName = attributes.getValue(ATTR_NAME);
            mHandler = attributes.getValue(ATTR_HANDLER);
            mTitle = attributes.getValue(ATTR_TITLE);
            mAction = attributes.getValue(ATTR_ACTION);
        } else if (TAG_ITEM.equals(qName)) {
            String item = attributes.getValue(ATTR_VALUE);
            mValues.add(item);
        } else {
            Log.i(TAG, "other");
        }
    }

    @Override
    public boolean endElement(String uri, String localName, String qName) {
        // True only for the closing DetectionRecord tag, so a closing Item or any other tag
        // returns false.
        return TAG_DETECTION_RECORD.equals(qName);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getHandler() {
        return mHandler;
    }

    public void setHandler(String handler) {
        this.mHandler = handler;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public List<String> getValues() {
        return mValues;
    }

    /**
     * Replaces the list reference, so Item tags parsed afterwards append to the caller's list.
     */
    public void setValues(List<String> values) {
        this.mValues = values;
    }

    @Override
    public void characters(char[] ch, int start, int length) {

    }
}

/*
 * Stores the name and class attributes of a RepairMapGenerator tag. endElement returns true when
 * that tag closes.
 */
package com.hihonor.hwdetectrepair.pluginmanager.xml.bean;

import com.hihonor.hwdetectrepair.pluginmanager.xml.XmlElement;

import org.xml.sax.Attributes;

public class RepairMapGenerator implements XmlElement {

    private static final String TAG = "RepairMapGenerator";

    private static final String TAG_REPAIR_MAP_GENERATOR = "RepairMapGenerator";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_CLASS = "class";
    private String mName;
    private String mClassName;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Only the RepairMapGenerator tag is read. Other tags leave the fields as they were, and
        // missing attributes store null.
        if (TAG_REPAIR_MAP_GENERATOR.equals(qName)) {
            mName = attributes.getValue(ATTR_NAME);
            mClassName = attributes.getValue(ATTR_CLASS);
        }
    }

    @Override
    public boolean endElement(String uri, String localName, String qName) {
        // The start and end checks use the same constant, so the element is complete only at its
        // own closing tag.
        return TAG_REPAIR_MAP_GENERATOR.equals(qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        this.mClassName = className;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}

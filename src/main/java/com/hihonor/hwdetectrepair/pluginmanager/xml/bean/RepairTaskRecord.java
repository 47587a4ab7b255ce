/*
 * Keeps the name and taskname attributes of a RepairTaskRecord tag. endElement returns true when
 * that tag closes.
 */
package com.hihonor.hwdetectrepair.pluginmanager.xml.bean;

import com.hihonor.hwdetectrepair.pluginmanager.xml.XmlElement;

import org.xml.sax.Attributes;

public class RepairTaskRecord implements XmlElement {
    private static final String TAG = "RepairTaskRecord";
    private static final String TAG_TASK_RECORD = "RepairTaskRecord";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_TASK_NAME = "taskname";
    private String mName;
    private String mTaskName;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Other tag names are ignored. A repeated RepairTaskRecord overwrites both fields, using
        // null for absent attributes.
        if (TAG_TASK_RECORD.equals(qName)) {
            mName = attributes.getValue(ATTR_NAME);
            mTaskName = attributes.getValue(ATTR_TASK_NAME);
        }
    }

    @Override
    public boolean endElement(String uri, String localName, String qName) {
        // Returns false for any closing tag other than RepairTaskRecord.
        return TAG_TASK_RECORD.equals(qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    public String getTaskName() {
        return mTaskName;
    }

    public void setTaskName(String taskName) {
        this.mTaskName = taskName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}

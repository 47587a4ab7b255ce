/*
 * Captures a TaskRecord element's name, taskname, treename and activityname attributes through the
 * XmlElement callbacks. It logs them when the start tag is seen. endElement signals completion
 * when TaskRecord closes, and the getters return the stored values. Nested elements and text
 * content leave the fields untouched.
 */
package com.hihonor.hwdetectrepair.pluginmanager.xml.bean;

import android.util.Log;

import com.hihonor.hwdetectrepair.pluginmanager.xml.XmlElement;

import org.xml.sax.Attributes;

public class DetectionTaskRecord implements XmlElement {
    private static final String TAG = "DetectionTaskRecord";
    private static final String TAG_TASK_RECORD = "TaskRecord";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_TASK_NAME = "taskname";
    private static final String ATTR_TREE_NAME = "treename";
    private static final String ATTR_ACTIVITY_NAME = "activityname";
    private String mName;
    private String mTaskName;
    private String mTreeName;
    private String mActivityName;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Any tag other than TaskRecord is ignored without logging. A repeated TaskRecord
        // overwrites all four fields, including with null where an attribute is missing.
        if (TAG_TASK_RECORD.equals(qName)) {
            mName = attributes.getValue(ATTR_NAME);
            mTaskName = attributes.getValue(ATTR_TASK_NAME);
            mTreeName = attributes.getValue(ATTR_TREE_NAME);
            mActivityName = attributes.getValue(ATTR_ACTIVITY_NAME);
            // Absent attributes appear as "null" in this line, since string concatenation renders
            // null references that way.
            Log.i(TAG, "name:" + mName + ", taskname:" + mTaskName + ", tree:" + mTreeName +
                ", activity:" + mActivityName);
        }
    }

    @Override
    public boolean endElement(String uri, String localName, String qName) {
        // Returns false for every other closing tag, so only the end of TaskRecord marks this
        // element as complete.
        return TAG_TASK_RECORD.equals(qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public void setTaskName(String taskName) {
        this.mTaskName = taskName;
    }

    public String getTreeName() {
        return mTreeName;
    }

    public void setTreeName(String treeName) {
        this.mTreeName = treeName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setActivityName(String activityName) {
        this.mActivityName = activityName;
    }
}

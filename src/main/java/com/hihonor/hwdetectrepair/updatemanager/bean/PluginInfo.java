/*
 * Holds one plugin entry read from XML, filled by a SAX-style handler. startElement copies the
 * file, package, version and enable attributes of a PluginInfo element into fields. endElement
 * reports the entry complete when that element's closing tag arrives. Other elements are ignored
 * in both callbacks and text content is discarded, so all data comes from attributes.
 */
package com.hihonor.hwdetectrepair.updatemanager.bean;

import android.util.Log;

import com.hihonor.hwdetectrepair.updatemanager.xmlparser.XmlElement;

import org.xml.sax.Attributes;

public class PluginInfo implements XmlElement {
    private static final String TAG_PLUGIN_INFO = "PluginInfo";

    private static final String ATTR_FILE = "file";
    private static final String ATTR_PACKAGE = "package";
    private static final String ATTR_VERSION = "version";
    private static final String ATTR_ENABLE = "enable";

    private static final String TAG = "PluginInfo";

    private String mFile;
    private String mPackage;
    private int mVersion;
    private boolean mIsEnabled;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Only the PluginInfo tag is read; any other tag passes through without touching the
        // fields.
        if (TAG_PLUGIN_INFO.equals(qName)) {
            mFile = attributes.getValue(ATTR_FILE);
            mPackage = attributes.getValue(ATTR_PACKAGE);
            try {
                // A missing or non-numeric version throws NumberFormatException, so mVersion keeps
                // its default 0; for example version="12" gives 12 and version="v2" gives 0.
                mVersion = Integer.parseInt(attributes.getValue(ATTR_VERSION));
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse version NumberFormatException");
            }
            try {
                // parseBoolean yields true only for "true" in any letter case, so a missing enable
                // attribute or "yes" gives false.
                mIsEnabled = Boolean.parseBoolean(attributes.getValue(ATTR_ENABLE));
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse enable NumberFormatException");
            }
        }
    }

    @Override
    public boolean endElement(String uri, String localName, String qName) {
        // Returning true tells ParseHandler to store this object and build a new one for the next
        // entry.
        return TAG_PLUGIN_INFO.equals(qName);
    }

    @Override
    public void characters(char[] chars, int start, int length) {

    }

    public String getFile() {
        return mFile;
    }

    public String getPackage() {
        return mPackage;
    }

    public int getVersion() {
        return mVersion;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public String toString() {
        return "PluginInfo{" + "mFile='" + mFile + '\'' + ", mPackage='" + mPackage + '\'' + ", mVersion=" + mVersion
                + ", mIsEnabled=" + mIsEnabled + '}';
    }
}

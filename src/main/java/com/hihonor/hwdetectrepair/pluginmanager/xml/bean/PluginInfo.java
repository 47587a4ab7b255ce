/*
 * Reads a PluginInfo tag's file, package, version and enable attributes, converting version to int
 * and enable to boolean. endElement returns true when PluginInfo closes, and toString prints all
 * four fields.
 */
package com.hihonor.hwdetectrepair.pluginmanager.xml.bean;

import android.util.Log;

import com.hihonor.hwdetectrepair.pluginmanager.xml.XmlElement;

import org.xml.sax.Attributes;

public class PluginInfo implements XmlElement {
    private static final String TAG = "PluginInfo";
    private static final String TAG_PLUGIN_INFO = "PluginInfo";
    private static final String ATTR_FILE = "file";
    private static final String ATTR_PACKAGE = "package";
    private static final String ATTR_VERSION = "version";
    private static final String ATTR_ENABLE = "enable";
    private String mFile;
    private String mPackage;
    private int mVersion;
    private boolean mIsEnabled;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (TAG_PLUGIN_INFO.equals(qName)) {
            mFile = attributes.getValue(ATTR_FILE);
            mPackage = attributes.getValue(ATTR_PACKAGE);
            try {
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric value
                // such as "v2". mVersion then keeps its previous value, which is 0 for a new
                // object.
                mVersion = Integer.parseInt(attributes.getValue(ATTR_VERSION));
            } catch (NumberFormatException e) {
                Log.e("PluginInfo", "parse version NumberFormatException");
            }
            try {
                // Boolean.parseBoolean yields true only for "true" in any letter case. A missing
                // value, or one such as "1" or "yes", gives false.
                mIsEnabled = Boolean.parseBoolean(attributes.getValue(ATTR_ENABLE));
            } catch (NumberFormatException e) {
                Log.e("PluginInfo", "parse enable NumberFormatException");
            }
        }
    }

    @Override
    public boolean endElement(String uri, String localName, String qName) {
        return TAG_PLUGIN_INFO.equals(qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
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
        // Strings are wrapped in single quotes, so a null file prints as 'null'. Numbers and
        // booleans print bare.
        return "PluginInfo{" +
            "mFile='" + mFile + '\'' +
            ", mPackage='" + mPackage + '\'' +
            ", mVersion=" + mVersion +
            ", mIsEnabled=" + mIsEnabled +
            '}';
    }
}

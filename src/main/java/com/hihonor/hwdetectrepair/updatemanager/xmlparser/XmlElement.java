package com.hihonor.hwdetectrepair.updatemanager.xmlparser;

import org.xml.sax.Attributes;

/**
 * Callback contract used by ParseHandler; one implementing instance collects the data of one
 * element.
 */
public interface XmlElement {

    /**
     * Called at the startElement of a line, you should assign attributes you concerned.
     *
     * @param uri Namespace
     * @param localName local name
     * @param qName qualified name
     * @param attributes About this element
     */
    void startElement(String uri, String localName, String qName, Attributes attributes);

    /**
     * Called at the end of a row.
     *
     * @param uri Namespace
     * @param localName local name
     * @param qName qualified name
     * @return True if the element has already resolved
     */
    boolean endElement(String uri, String localName, String qName);

    /**
     * Called when a string is read.
     *
     * @param s The string to be read
     * @param start Start position
     * @param length Number of characters
     */
    void characters(char[] s, int start, int length);
}

/*
 * Collects a list of XmlElement objects from a SAX parse. Every start and end event is forwarded
 * to the element currently being filled. When that element's endElement returns true, it is
 * appended to the list and a fresh instance is created reflectively for the next entry. The list
 * grows across every parse that uses the same handler, and getData returns it directly.
 */
package com.hihonor.hwdetectrepair.updatemanager.xmlparser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseHandler<T extends XmlElement> extends DefaultHandler {
    private static final String TAG = "ParseHandler";
    private static final int INIT_CAPACITY = 16;

    private List<T> mList = new ArrayList<>(INIT_CAPACITY);
    /** current element being parsed */
    private T mCurrent;
    private Class<T> mClass;

    /**
     * T needs a no-argument constructor reachable through Class.newInstance, since the first
     * element is built here and each later one in endElement.
     */
    public ParseHandler(Class<T> clazz) throws InstantiationException, IllegalAccessException {
        mClass = clazz;
        mCurrent = mClass.newInstance();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        mCurrent.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        boolean isFinished = mCurrent.endElement(uri, localName, qName);
        if (isFinished) {
            mList.add(mCurrent);
            try {
                mCurrent = mClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                Log.e(TAG, "InstantiationException | IllegalAccessException");
            }
        }
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        super.characters(chars, start, length);
    }

    public List<T> getData() {
        return mList;
    }
}

/*
 * SAX handler that turns a document into a list of XmlElement objects of one class. Each start and
 * end event is forwarded to the element currently being filled. When that element's endElement
 * reports it is complete, it is appended to the list and a new instance of the class takes its
 * place. getData then yields everything collected.
 */
package com.hihonor.hwdetectrepair.pluginmanager.xml;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 该类主要提供需要解析的Handler
 */
public class ParseHandler<T extends XmlElement> extends DefaultHandler {
    private static final int INIT_CAPACITY = 16;

    private static final String TAG = "ParseHandler";

    private Class<T> clazz;

    private List<T> mList;

    private T mCurrent;

    /**
     * constructor
     *
     * @param clazz T
     * @throws InstantiationException InstantiationException
     * @throws IllegalAccessException IllegalAccessException
     */
    public ParseHandler(Class<T> clazz) throws InstantiationException, IllegalAccessException {
        this.mList = new ArrayList<>(INIT_CAPACITY);
        this.clazz = clazz;
        // The class needs an accessible no-argument constructor; a failure here is thrown to the
        // caller rather than logged.
        this.mCurrent = clazz.newInstance();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        mCurrent.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // True marks mCurrent as finished; end tags that return false keep filling the same
        // object.
        if (mCurrent.endElement(uri, localName, qName)) {
            mList.add(mCurrent);
            try {
                mCurrent = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                Log.e(TAG, "InstantiationException | IllegalAccessException");
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
    }

    /**
     * 获取数据
     *
     * @return 数据
     */
    public List<T> getData() {
        // Returns the held list itself, so items from every parse this handler took part in are
        // included.
        return mList;
    }
}

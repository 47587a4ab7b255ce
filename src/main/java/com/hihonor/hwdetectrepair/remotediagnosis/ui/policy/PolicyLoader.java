/*
 * Reads the privacy policy XML asset with a pull parser and turns each element into a
 * PolicyTextViewData record holding a view type and its text. Each top-level element opens a
 * record, and text events append to it. An embedded url element adds link details to that same
 * record, and the element's end tag stores the record in the list. Callers run loaderXml first and
 * then read the result with getTextViewData.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui.policy;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PolicyLoader {
    private static final String TAG = "PolicyLoader";
    /**
     * Only the initial list capacity; lists grow past it as needed.
     */
    private static final int LIST_NUM = 20;
    /**
     * View type for unknown tags; the copies made for url tags also start with it, but clone then
     * overwrites it.
     */
    private static final int DEF_VALUE = -1;
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final String URL_STRING = "url";
    /**
     * Stays null until loaderXml runs with a non-empty path.
     */
    private List<PolicyTextViewData> mTextViewDatas;
    private Context mContext;

    public PolicyLoader(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Load XML.
     *
     */
    public void loaderXml(String assetPath) {
        // Returns before the list is created, so getTextViewData keeps returning null.
        if (TextUtils.isEmpty(assetPath)) {
            return;
        }
        AssetManager am = mContext.getAssets();
        InputStream istream = null;
        // Set before opening, so a failed open leaves an empty list instead of null or an earlier
        // result.
        mTextViewDatas = new ArrayList<PolicyTextViewData>(LIST_NUM);
        try {
            istream = am.open(assetPath);
            mTextViewDatas = parseXml(istream);
        } catch (IOException e) {
            Log.e(TAG, "load asset failed.");
        } finally {
            // Closes the stream whether parsing succeeded or the open failed with the stream still
            // null.
            FileUtils.closeFileStreamNotThrow(istream);
        }
    }

    private List<PolicyTextViewData> parseXml(InputStream istream) {
        List<PolicyTextViewData> textViewDatas = new ArrayList<>(LIST_NUM);
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(istream, DEFAULT_CHARSET);

            PolicyTextViewData textViewData = null;
            int eventType = parser.getEventType();
            // Example: <paragraph>See <url a="x">here</url> now</paragraph> yields one paragraph
            // record. Its text is "See here now", its url is "x" and its url text is "here".
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A url start tag only extends an open record. Without one, it goes to
                        // parseStartTag and becomes a record of type -1.
                        if (URL_STRING.equals(parser.getName()) && textViewData != null) {
                            textViewData = parseStartUrlTag(parser, textViewData);
                        } else {
                            textViewData = parseStartTag(parser);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text outside any element, such as whitespace between top-level tags, is
                        // dropped because no record is open.
                        if (textViewData != null) {
                            textViewData = parseTextParse(textViewData, parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing a url keeps the record open so text after the link still appends
                        // to it.
                        if (URL_STRING.equals(parser.getName()) && textViewData != null) {
                            break;
                        }
                        // Any other end tag finishes the current record and clears it for the next
                        // element.
                        textViewDatas.add(textViewData);
                        textViewData = null;
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error stops the loop but still returns the records collected so far.
            Log.e(TAG, "load xml error.");
        }
        return textViewDatas;
    }

    private PolicyTextViewData parseTextParseUrl(XmlPullParser parser, PolicyTextViewData data) {
        PolicyTextViewData mTextViewData = new PolicyTextViewData(DEF_VALUE);
        mTextViewData.clone(data);
        mTextViewData.setTextString(data.getTextString() + parser.getText());
        // used to find the url text inside the string
        mTextViewData.setUrlText(parser.getText());
        return mTextViewData;
    }

    /**
     * Works on a copy of the open record, which replaces it in the loop.
     */
    private PolicyTextViewData parseStartUrlTag(XmlPullParser parser, PolicyTextViewData data) {
        PolicyTextViewData mTextViewData = new PolicyTextViewData(DEF_VALUE);
        mTextViewData.clone(data);
        mTextViewData.setHadUrl(true);
        // The first attribute is taken as the link whatever its name, so a url tag needs at least
        // one attribute. A second attribute, if present, becomes the url name.
        mTextViewData.setUrl(parser.getAttributeValue(0));
        if (parser.getAttributeCount() > 1) {
            mTextViewData.setUrlName(parser.getAttributeValue(1));
        }
        return mTextViewData;
    }

    private PolicyTextViewData parseStartTag(XmlPullParser parser) {
        int viewType = DEF_VALUE;
        // Tags not listed in PolicyEx keep type -1 but are still collected.
        switch (parser.getName()) {
            case PolicyEx.FIRST_TITLE:
                viewType = PolicyEx.FIRST_TITLE_TYPE;
                break;
            case PolicyEx.SECOND_TITLE:
                viewType = PolicyEx.SECOND_TITLE_TYPE;
                break;
            case PolicyEx.PARAGRAPH:
                viewType = PolicyEx.PARAGRAPH_TYPE;
                break;
            case PolicyEx.TABLE:
                viewType = PolicyEx.TABLE_TYPE;
                break;
            case PolicyEx.LINE:
                viewType = PolicyEx.LINE_TYPE;
                break;
            default:
                break;
        }
        return new PolicyTextViewData(viewType);
    }

    private PolicyTextViewData parseTextParse(PolicyTextViewData data, XmlPullParser parser) {
        // Only the first text inside a url sets the url text. Later text, such as words after the
        // link, leaves it unchanged because it is no longer empty.
        if (data.isHadUrl() && TextUtils.isEmpty(data.getUrlText())) {
            data.setUrlText(parser.getText());
        }
        // getTextString never returns null, so the first text replaces the empty value and later
        // texts are concatenated in document order.
        if (TextUtils.isEmpty(data.getTextString())) {
            data.setTextString(parser.getText());
        } else if (!TextUtils.isEmpty(parser.getText())) {
            data.setTextString(data.getTextString() + parser.getText());
        }
        return data;
    }

    public List<PolicyTextViewData> getTextViewData() {
        return this.mTextViewDatas;
    }
}

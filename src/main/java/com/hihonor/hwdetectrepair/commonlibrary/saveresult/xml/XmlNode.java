package com.hihonor.hwdetectrepair.commonlibrary.saveresult.xml;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlSerializer;

/**
 * XmlNode,xml node model
 *
 */
public class XmlNode {
    private static final String TAG = "XmlNode";
    private static final int INIT_CAPACITY = 5;

    private Map<String, String> mAttributes;
    private List<XmlNode> mChilds;
    private String mText;
    private String mTag;

    /**
     * constructor with tag name
     *
     * @param tagName tagName
     */
    public XmlNode(String tagName) {
        mAttributes = new HashMap<String, String>(INIT_CAPACITY);
        mChilds = new ArrayList<XmlNode>(INIT_CAPACITY);
        mTag = tagName;
    }

    /**
     * set node text
     *
     * @param text text
     */
    public void setText(String text) {
        mText = text;
    }

    /**
     * get node text
     *
     * @return the node text
     */
    public String getText() {
        return mText;
    }

    /**
     * add node attribute
     *
     * @param key attribute key
     * @param value attribute value
     */
    public void addAttribute(String key, String value) {
        // Null keys are dropped without notice; a repeated key replaces the earlier value, since
        // the map keeps one entry per key.
        if (key == null) {
            return;
        }
        if (mAttributes != null) {
            mAttributes.put(key, value);
        }
    }

    /**
     * add a new child node
     *
     * @param node new child XmlNode
     */
    public void addChild(XmlNode node) {
        if (mChilds == null) {
            return;
        }
        // Null children are ignored; the same node may be added twice and will then be serialized
        // twice.
        if (node != null) {
            mChilds.add(node);
        }
    }

    /**
     * serial to one xml serializer
     *
     * @param serializer xml serializer
     * @throws IOException exception while in stream
     */
    public void serial(@NonNull XmlSerializer serializer) throws IOException {
        if (serializer == null) {
            Log.w(TAG, "serial input is null");
            return;
        }
        // A null tag fails here with NullPointerException before anything is written, so the
        // serializer never holds a half-open element.
        Objects.requireNonNull(mTag, "tag cannot be empty!");
        serializer.startTag(null, mTag);
        // Attributes must be written right after startTag and before any text or child;
        // XmlSerializer rejects attributes once content has started.
        if ((mAttributes != null) && !mAttributes.isEmpty()) {
            for (Map.Entry<String, String> entry : mAttributes.entrySet()) {
                // A null attribute value is passed through as is; only null keys are filtered, in
                // addAttribute.
                serializer.attribute(null, entry.getKey(), entry.getValue());
            }
        }
        if (mText != null) {
            serializer.text(mText);
        }
        if ((mChilds != null) && !mChilds.isEmpty()) {
            // Children are written depth-first after this node's text, so mixed content always
            // puts the text before the first child element.
            for (XmlNode node : mChilds) {
                node.serial(serializer);
            }
        }
        // Every startTag is matched here, so a complete call leaves the serializer at the same
        // depth it started.
        serializer.endTag(null, mTag);
    }

    /**
     * adapt xml if needed
     */
    public void adapt() {
    }
}

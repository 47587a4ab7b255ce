/*
 * Builds a serializable XML element tree in which each node has a tag, optional text, attributes
 * kept in insertion order, and child nodes. serial writes a node's start tag, attributes, text and
 * children, then its end tag, recursing into each child through the same XmlSerializer. addChild
 * calls the child's adapt hook just before storing it, so subclasses can adjust themselves when
 * they join a parent.
 */
package com.hihonor.diagnosis.pluginsdk;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlSerializer;

/**
 * xml节点
 *
 */
public class XmlNode implements Serializable {
    /**
     * 日志Tag
     */
    private static final String TAG = "XmlNode";

    /**
     * Map和List初始容量
     */
    private static final int INIT_CAPACITY = 8;

    /**
     * 节点标签
     */
    private String mTag;
    /**
     * 文本
     */
    private String mText;

    /**
     * 属性
     */
    private Map<String, String> mAttributes;

    /**
     * 子节点
     */
    private List<XmlNode> mChilds;

    public XmlNode(String tag) {
        mAttributes = new LinkedHashMap<>(INIT_CAPACITY);
        mChilds = new ArrayList<>(INIT_CAPACITY);
        this.mTag = tag;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getText() {
        return mText;
    }

    /**
     * Null names are ignored; a name added again replaces its value but keeps its first position
     * in the LinkedHashMap.
     */
    public void addAttribute(String name, String value) {
        if (name == null) {
            return;
        }
        if (mAttributes != null) {
            mAttributes.put(name, value);
        }
    }

    public void addChild(XmlNode node) {
        if (mChilds == null || node == null) {
            return;
        }
        // adapt runs on every addChild call, before the child is stored, so adding the same node
        // twice runs it twice.
        node.adapt();
        mChilds.add(node);
    }

    public void serial(XmlSerializer serialzer) throws IOException {
        if (serialzer == null) {
            Log.w(TAG, "serial input is null");
            return;
        }

        // A null tag throws NullPointerException here, before anything for this node is written.
        Objects.requireNonNull(this.mTag, "tag cannot be empty!");
        serialzer.startTag(null, this.mTag);
        if (this.mAttributes != null && !this.mAttributes.isEmpty()) {
            // 属性按加入顺序的逆序写出
            List<Map.Entry<String, String>> nodeList = new ArrayList<Map.Entry<String, String>>(this
                .mAttributes
                .entrySet());
            // Starting the iterator at the list's size and walking back writes attributes in
            // reverse: added as a then b, they come out as b then a.
            ListIterator<Map.Entry<String, String>> it = nodeList.listIterator(mAttributes.size());
            while (it.hasPrevious()) {
                Map.Entry<String, String> node = it.previous();
                serialzer.attribute(null, node.getKey(), node.getValue());
            }
        }
        // Text is written before any children, so in mixed content the text comes ahead of every
        // child element.
        if (this.mText != null) {
            serialzer.text(this.mText);
        }
        if (this.mChilds != null && !this.mChilds.isEmpty()) {
            for (XmlNode obj : this.mChilds) {
                obj.serial(serialzer);
            }
        }
        serialzer.endTag(null, this.mTag);
    }

    /**
     * 节点加入父节点前的预处理，默认无操作
     */
    public void adapt() {
    }
}

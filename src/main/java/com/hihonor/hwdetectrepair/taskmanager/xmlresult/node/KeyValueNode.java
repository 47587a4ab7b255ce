package com.hihonor.hwdetectrepair.taskmanager.xmlresult.node;

import com.hihonor.diagnosis.pluginsdk.XmlNode;

/**
 * This is the node with one key-value item
 *
 */
public class KeyValueNode extends XmlNode {
    private static final String TAG = "KeyValueNode";

    private static final String ATTRIBUTE_VALUE = "value";

    private String mValue;

    /**
     * constructor of key value node
     *
     * @param key the key of this key-value pair
     * @param value the value of this key-value pair
     */
    public KeyValueNode(String key, String value) {
        // The key becomes the element name itself, so it must be a valid XML name; the value goes
        // in a "value" attribute.
        super(key);
        mValue = value;
    }

    @Override
    public void adapt() {
        addAttribute(ATTRIBUTE_VALUE, mValue);
    }
}

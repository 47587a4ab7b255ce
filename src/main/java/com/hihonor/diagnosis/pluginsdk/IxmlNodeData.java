package com.hihonor.diagnosis.pluginsdk;

/**
 * Converts an object into an XmlNode.
 */
public interface IxmlNodeData {

    /**
     * adapt
     *
     * @return XmlNode
     */
    XmlNode adapt();
}

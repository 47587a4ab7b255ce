package com.hihonor.hwdetectrepair.pluginmanager.xml;

import org.xml.sax.Attributes;

/**
 * 该 Interface 定义解析元素的具体行为
 */
public interface XmlElement {
    /**
     * 开始元素的回调
     *
     * @param uri URI命名空间
     * @param localName 本地名称
     * @param qName 限定名
     * @param attributes Attributes.
     */
    void startElement(String uri, String localName, String qName, Attributes attributes);


    /**
     * 结束元素的回调
     *
     * @param uri URI命名空间
     * @param localName 本地名称
     * @param qName 限定名
     * @return 当前元素是否解析完成
     */
    boolean endElement(String uri, String localName, String qName);


    /**
     * 接收元素对应的文本
     *
     * @param ch 对应的字符数组
     * @param start 起始位置
     * @param length 长度
     */
    void characters(char[] ch, int start, int length);
}

package com.hihonor.hwdetectrepair.smartnotify.config;

import java.util.List;

/**
 * Parser of the notify configuration files
 */
public interface NotifyConfigParser {
    /**
     * @param path path
     * @param FATfile file
     * @param xmlName xmlName
     * @return return
     */
    List<NotifyConfigEntity> parserConfigEntity(String path, String FATfile, String xmlName);

    /**
     * @param path path
     * @param gpsTag gpsTag
     * @param xmlName xmlName
     * @return return
     */
    List<String> parserWhiteList(String path, String gpsTag, String xmlName);

    /**
     * @param path path
     * @param xmlName xmlName
     * @return return
     */
    List<TriggerEventEntity> parseTriggerEvent(String path, String xmlName);
}

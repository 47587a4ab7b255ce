package com.huawei.pluginmanager;

/**
 * Marks a class that a plugin apk provides and the plugin manager loads by name (detection and
 * repair tasks).
 */
public interface IPlugin {
}

/*
 * Names shared between the launch hooks: FIELD_PLUGIN marks an intent for redirection,
 * FIELD_ORIGINAL_INTENT carries the real component, and STUB_ACTIVITY in PACKAGE_NAME is the
 * placeholder the system is asked to start instead.
 */
package com.hihonor.hwdetectrepair.pluginmanager.constant;

/**
 * PluginConstants
 *
 */
public class PluginConstants {
    /**
     * plugin dir
     */
    public static final String PLUGIN_DIR = "plugin";

    /**
     * original intent
     */
    public static final String FIELD_ORIGINAL_INTENT = "original";

    /**
     * plugin filed
     */
    public static final String FIELD_PLUGIN = "is_plugin";

    /**
     * stub activity
     */
    public static final String STUB_ACTIVITY = "com.hihonor.hwdetectrepair.activity.StubActivity";

    /**
     * stub service
     */
    public static final String STUB_SERVICE = "com.hihonor.hwdetectrepair.activity.StubService";

    /**
     * package name
     */
    public static final String PACKAGE_NAME = "com.hihonor.hwdetectrepair";

    private PluginConstants() {
    }
}

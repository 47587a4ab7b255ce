/*
 * Stores the application context in a static field when the process starts, so getAppContext and
 * getAppResources work anywhere afterwards. It then initialises the HdcFactory instance and the
 * plugin manager.
 */
package com.hihonor.hwdetectrepair.commonlibrary.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application: keeps the app context for the code that has none at hand.
 */
public class BaseApplication extends Application {
    private static Context sAppContext;

    /**
     * getAppContext
     *
     * @return the application context
     */
    public static Context getAppContext() {
        // Null until onCreate has run.
        return sAppContext;
    }

    /**
     * getAppResources
     *
     * @return the application's resources
     */
    public static Resources getAppResources() {
        // Throws a NullPointerException if called before onCreate, because sAppContext is still
        // null then.
        return sAppContext.getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the HdcFactory and plugin setup runs, so code started there can already use
        // getAppContext.
        sAppContext = getApplicationContext();
        com.hihonor.hwdetectrepair.commonlibrary.utils.hdc.HdcFactory.getInstance().init();
        // Plugin generation: copy the shipped plugins, hook activity starts and load the plugins.
        com.hihonor.hwdetectrepair.pluginmanager.PluginManager pluginManager =
                com.hihonor.hwdetectrepair.pluginmanager.PluginManager.getInstance(this);
        pluginManager.prepare();
        pluginManager.setup();
    }
}

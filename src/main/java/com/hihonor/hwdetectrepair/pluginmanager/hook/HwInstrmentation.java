package com.hihonor.hwdetectrepair.pluginmanager.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hihonor.hwdetectrepair.pluginmanager.PluginManager;
import com.hihonor.hwdetectrepair.pluginmanager.constant.PluginConstants;
import com.hihonor.hwdetectrepair.pluginmanager.reflect.Reflector;

/**
 * HwInstrmentation
 */
public class HwInstrmentation extends Instrumentation {
    private static final String TAG = "HwInstrmentation";
    private Instrumentation mBase;

    /**
     * constructor
     *
     * @param base base
     */
    public HwInstrmentation(Instrumentation base) {
        mBase = base;
    }

    /**
     * create new activity method
     *
     * @param cl        class loader
     * @param className class name
     * @param intent    intent
     * @return return activity
     * @throws ClassNotFoundException ClassNotFoundException
     * @throws IllegalAccessException IllegalAccessException
     * @throws InstantiationException InstantiationException
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Log.i(TAG, "newActivity");
        ComponentName componentName = intent.getParcelableExtra(
                PluginConstants.FIELD_ORIGINAL_INTENT);
        if (componentName == null) {
            return mBase.newActivity(cl, className, intent);
        }
        // The real component is restored before the activity is created, so the activity sees its
        // own intent and not the stub's.
        intent.setComponent(componentName);
        Log.i(TAG, PluginConstants.FIELD_ORIGINAL_INTENT + ":" + componentName);
        Log.i(TAG, "CLS:" + componentName.getClassName());
        // Creates the real plugin class in place of the stub name the system passed in className.
        Activity activity = mBase.newActivity(cl, componentName.getClassName(), intent);
        activity.setIntent(intent);
        // Gives the plugin activity the host Resources through reflection. This relies on the
        // PluginManager singleton already existing, since null is passed.
        Reflector.on(activity).field("mResources")
                .set(PluginManager.getInstance(null).getResources());
        return activity;
    }

    /**
     * callActivityOnCreate
     *
     * @param activity  activity
     * @param icicle    icicle
     */

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // Only passes through to the base class. mBase is not used here.
        super.callActivityOnCreate(activity, icicle);
    }

    /**
     * Finishing is handed to the wrapped instrumentation, the one the process was started with.
     *
     * @param resultCode result code
     * @param results    results
     */
    @Override
    public void finish(int resultCode, Bundle results) {
        mBase.finish(resultCode, results);
    }
}

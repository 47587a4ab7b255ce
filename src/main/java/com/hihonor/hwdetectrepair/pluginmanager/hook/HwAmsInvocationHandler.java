/*
 * Stands between this process and the activity manager service it wraps: every call is forwarded
 * unchanged to mBase except startActivity. For a startActivity whose intent carries a true
 * is_plugin extra, the target component is saved under the original extra and replaced by the stub
 * activity, so the system starts the stub; HwInstrmentation.newActivity later reads the saved
 * component back and creates the plugin activity in its place.
 */
package com.hihonor.hwdetectrepair.pluginmanager.hook;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.hihonor.hwdetectrepair.pluginmanager.constant.PluginConstants;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * HwAmsInvocationHandler
 */
public class HwAmsInvocationHandler implements InvocationHandler {
    private static final String METHOD_START_ACTIVITY = "startActivity";
    private static final String METHOD_BIND_SERVICE = "bindService";
    private static final String TAG = "HwAmsInvocationHandler";
    /**
     * Real service object taken from the singleton; every call ends with an invocation on it.
     */
    private Object mBase;

    /**
     * constructor
     *
     * @param base base
     */
    public HwAmsInvocationHandler(Object base) {
        mBase = base;
    }

    /**
     * invoke
     *
     * @param proxy  proxy
     * @param method method
     * @param args   args
     * @return result
     * @throws Throwable throwable
     */

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Matched by name only, so any overload named startActivity is inspected.
        if (METHOD_START_ACTIVITY.equals(method.getName())) {
            return hookStartActivity(method, args);
        } else {
            return method.invoke(mBase, args);
        }
    }

    private Object hookStartActivity(Method method, Object[] args) throws Throwable {
        Intent intent = null;
        // Only the first Intent argument is considered.
        for (int i = 0; i < args.length; i++) {
            Log.i(TAG, args[i].toString());
            if (args[i] instanceof Intent) {
                intent = (Intent) args[i];
                break;
            }
        }
        if (intent == null) {
            return method.invoke(mBase, args);
        }
        // Intents without the marker, or with it set to false, pass through untouched.
        if (!intent.getBooleanExtra(PluginConstants.FIELD_PLUGIN, false)) {
            return method.invoke(mBase, args);
        }
        ComponentName componentName = intent.getComponent();
        // The stub in the host package is what the system resolves; the real target travels in the
        // extra. Example: a launch of plugin activity X becomes STUB_ACTIVITY, with X stored under
        // original.
        intent.setComponent(new ComponentName(PluginConstants.PACKAGE_NAME,
                PluginConstants.STUB_ACTIVITY));
        intent.putExtra(PluginConstants.FIELD_ORIGINAL_INTENT, componentName);
        // The intent was edited in place, so the same args array now carries the rewritten intent.
        return method.invoke(mBase, args);
    }
}

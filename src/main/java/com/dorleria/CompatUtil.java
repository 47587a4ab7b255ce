package com.dorleria;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * The class for structure compat
 */
public class CompatUtil {

    private static final String TAG = "CompatUtil";

    private CompatUtil() {

    }

    /**
     * Get class by full path
     *
     * @param clsName class name
     * @return the class, or empty if it is not found
     */
    public static Optional<Class<?>> getDeclaredClass(String clsName) {
        Class<?> cls;
        try {
            cls = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            return Optional.empty();
        }
        return Optional.of(cls);
    }

    /**
     * To reflect the static method
     *
     * @param methodName Method name
     * @param cls        Class type
     * @param params     Parameters of the Method
     * @return result of the invoked method
     */
    public static Object invokeMethod(String methodName, Class<?> cls, Object[] params)
        throws UnsupportedOperationException {
        Method method = getMethod(methodName, cls, params);
        try {
            return method.invoke(null, params);
        } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * To reflect the static method
     *
     * @param methodName Method name
     * @param cls        Class type
     * @param params     Parameters of the Method
     * @return Method instance
     */
    public static Method getMethod(String methodName, Class<?> cls, Object[] params)
            throws UnsupportedOperationException {
        // Only public methods, inherited ones included, are searched. Matching is by name and
        // parameter count alone, so the first overload with the right count wins whatever its
        // parameter types.
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] paramCls = method.getParameterTypes();
            // A null params array matches only a method that takes no arguments.
            if (null == params) {
                if (null == paramCls || paramCls.length == 0) {
                    return method;
                } else {
                    continue;
                }
            } else {
                if (params.length == paramCls.length) {
                    return method;
                } else {
                    // A name match with the wrong parameter count is logged and the search goes
                    // on.
                    Log.i(TAG, "invalid branch.");
                }
            }
        }
        Log.i(TAG, "invokeMethod occur unsupported operation error.");
        // Reached when no method has both the name and the parameter count.
        throw new UnsupportedOperationException();
    }
}

/*
 * Wraps class lookup, public method lookup, declared field lookup and method invocation so that
 * each failure is logged and turned into an empty Optional instead of a checked exception. Callers
 * chain the results, passing a Method found here to invoke.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public class ReflectionUtils {
    private static final String TAG = ReflectionUtils.class.getSimpleName();

    private ReflectionUtils() {
    }

    /**
     * Class.forName with only a name also initializes the class it loads.
     */
    public static Optional<Class<?>> getClass(String className) {
        try {
            Class<?> cls = Class.forName(className);
            return Optional.ofNullable(cls);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "className not found:" + className);
            return Optional.empty();
        }
    }

    /**
     * Finds public methods only, inherited ones included; returns empty for a null class or an
     * empty name.
     */
    public static Optional<Method> getMethod(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        if (cls == null || TextUtils.isEmpty(methodName)) {
            return Optional.empty();
        }
        try {
            Method method = cls.getMethod(methodName, parameterTypes);
            return Optional.ofNullable(method);
        } catch (SecurityException | NoSuchMethodException e) {
            Log.e(TAG, "Security error or no such method.");
            return Optional.empty();
        }
    }

    /**
     * Unlike getMethod, sees fields of any visibility, but only those declared on cls itself, not
     * inherited ones.
     */
    public static Optional<Field> getDeclaredField(Class<?> cls, String fieldName) {
        if (cls == null || TextUtils.isEmpty(fieldName)) {
            return Optional.empty();
        }
        try {
            Field field = cls.getDeclaredField(fieldName);
            return Optional.ofNullable(field);
        } catch (SecurityException | NoSuchFieldException e) {
            Log.e(TAG, "Security error or no such method.");
            return Optional.empty();
        }
    }

    /**
     * Pass null as target for a static method. An empty result also comes back when the method
     * returns null or is void, and exceptions thrown by the method itself are swallowed, so empty
     * does not by itself mean the call failed.
     */
    public static Optional<Object> invoke(Object target, Method method, Object... args) {
        if (method == null) {
            return Optional.empty();
        }
        try {
            Object ret = method.invoke(target, args);
            return Optional.ofNullable(ret);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "failed to invoke, method is " + method.getName());
            return Optional.empty();
        }
    }

    /**
     * A call with only a target and a method resolves here rather than to the varargs form,
     * because Java prefers the fixed-arity overload.
     */
    public static Optional<Object> invoke(Object target, Method method) {
        if (method == null) {
            return Optional.empty();
        }
        try {
            Object ret = method.invoke(target);
            return Optional.ofNullable(ret);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "failed to invoke, method is " + method.getName());
            return Optional.empty();
        }
    }
}

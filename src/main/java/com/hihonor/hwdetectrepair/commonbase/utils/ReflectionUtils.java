package com.hihonor.hwdetectrepair.commonbase.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * reflection handler.
 *
 */
public class ReflectionUtils {
    private static final String TAG = ReflectionUtils.class.getSimpleName();

    private ReflectionUtils() {
    }

    /**
     * get class object by full class name.
     *
     * @param className full class name
     * @return class object
     */
    public static Optional<Class<?>> getClass(String className) {
        try {
            // Class.forName also initializes the class it loads.
            return Optional.ofNullable(Class.forName(className));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "className not found:" + className);
        }
        return Optional.empty();
    }

    /**
     * get method by class object, method name and parameter type.
     *
     * @param clazz          class object
     * @param methodName     method name
     * @param parameterTypes parameter type
     * @return Method
     */
    public static Optional<Method> getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        if (clazz != null && !TextUtils.isEmpty(methodName)) {
            try {
                // getMethod finds only public methods, including inherited ones.
                return Optional.ofNullable(clazz.getMethod(methodName, parameterTypes));
            } catch (SecurityException | NoSuchMethodException e) {
                Log.e(TAG, "Security error or no such method.");
            }
        }
        return Optional.empty();
    }

    /**
     * Returns a Field object that reflects the specified declared field of
     * the class or interface represented by this Class object.
     *
     * @param clazz 类对象
     * @param fieldName 域名
     * @return the field
     */
    public static Optional<Field> getDeclaredField(Class<?> clazz, String fieldName) {
        if (clazz != null && !TextUtils.isEmpty(fieldName)) {
            try {
                // getDeclaredField does not search superclasses; non-public fields also need
                // setAccessible before they can be read.
                return Optional.ofNullable(clazz.getDeclaredField(fieldName));
            } catch (SecurityException | NoSuchFieldException e) {
                Log.e(TAG, "Security error or no such method.");
            }
        }
        return Optional.empty();
    }

    /**
     * invoke method.
     *
     * @param caller     caller object
     * @param method     method to be invoked
     * @param parameters parameters
     * @return result of method
     */
    public static Optional<Object> invoke(Object caller, Method method, Object... parameters) {
        if (method != null) {
            try {
                // A void method or a null result both give an empty Optional, the same as a
                // failure.
                return Optional.ofNullable(method.invoke(caller, parameters));
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                Log.e(TAG, "failed to invoke, method is " + method.getName());
            }
        }
        return Optional.empty();
    }

    /**
     * invoke method.
     *
     * @param caller caller object
     * @param method method to be invoked
     * @return result of method
     */
    public static Optional<Object> invoke(Object caller, Method method) {
        if (method != null) {
            try {
                return Optional.ofNullable(method.invoke(caller));
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                Log.e(TAG, "failed to invoke, method is " + method.getName());
            }
        }
        return Optional.empty();
    }
}

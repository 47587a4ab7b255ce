/*
 * Wraps Java reflection lookups and calls so that failures become an empty Optional and a log line
 * instead of a checked exception. getMethod, getDeclaredField and invoke accept the null that a
 * failed earlier step passes on through orElse(null), and they return empty rather than throwing.
 * This lets callers chain getClass, then a member lookup, then invoke without any try blocks. A
 * null return from the invoked method is also empty, so callers cannot tell it apart from a
 * failure.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * 反射工具类
 *
 */
public class ReflectionUtils {
    private static final String TAG = ReflectionUtils.class.getSimpleName();

    private ReflectionUtils() {

    }

    /**
     * 获取在反射中获取的Class
     *
     * @param className 类型
     * @return Class<?> optional
     */
    public static Optional<Class<?>> getClass(String className) {
        try {
            // Class.forName loads and initialises the class on first use. It does not return null,
            // so an empty result only comes from the catch.
            return Optional.ofNullable(Class.forName(className));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "className not found:" + className);
        }
        return Optional.empty();
    }

    /**
     * 获取在反射中获取的Method
     *
     * @param paramTypes  参数
     * @param methodName  方法名
     * @param refClassArg 目标类型
     * @return Method optional
     */
    public static Optional<Method> getMethod(Class<?> refClassArg, String methodName, Class<?>... paramTypes) {
        // A null class or an empty name returns empty at once. A chain that follows a failed
        // getClass therefore ends quietly.
        if (refClassArg == null || TextUtils.isEmpty(methodName)) {
            return Optional.empty();
        }
        try {
            // Class.getMethod finds only public methods, inherited ones included, whose parameter
            // types match exactly.
            return Optional.ofNullable(refClassArg.getMethod(methodName, paramTypes));
        } catch (SecurityException | NoSuchMethodException e) {
            Log.e(TAG, "Security error or no such method.");
        }
        return Optional.empty();
    }

    /**
     * 获取在反射中获取的Field
     *
     * @param refClassArg   待查找类
     * @param fieldNameArgs 字段名
     * @return Field
     */
    public static Optional<Field> getDeclaredField(Class<?> refClassArg, String fieldNameArgs) {
        if (refClassArg == null || TextUtils.isEmpty(fieldNameArgs)) {
            return Optional.empty();
        }
        try {
            // Unlike getMethod, getDeclaredField sees fields of any visibility but only those
            // declared by this class itself, not inherited ones. It does not make the field
            // accessible.
            return Optional.ofNullable(refClassArg.getDeclaredField(fieldNameArgs));
        } catch (SecurityException | NoSuchFieldException e) {
            Log.e(TAG, "Security error or no such method.");
        }
        return Optional.empty();
    }

    /**
     * 通过反射执行方法，异常时不抛出，返回空
     *
     * @param method method
     * @param obj    obj
     * @return Object
     */
    public static Optional<Object> invoke(Object obj, Method method, Object... args) {
        if (method == null) {
            return Optional.empty();
        }
        try {
            // A null target works for static methods. Void methods return null and so give empty,
            // the same as a failure. Exceptions thrown inside the target arrive wrapped in
            // InvocationTargetException and are only logged.
            return Optional.ofNullable(method.invoke(obj, args));
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "failed to invoke, method is " + method.getName());
        }
        return Optional.empty();
    }

    /**
     * 通过反射执行方法，异常时不抛出，返回空
     *
     * @param method method
     * @param obj    obj
     * @return Object
     */
    public static Optional<Object> invoke(Object obj, Method method) {
        if (method == null) {
            return Optional.empty();
        }
        try {
            // Zero-argument form of the varargs overload. A call that passes only obj and method
            // resolves to this one, since Java prefers the non-varargs match.
            return Optional.ofNullable(method.invoke(obj));
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "failed to invoke, method is " + method.getName());
        }
        return Optional.empty();
    }
}

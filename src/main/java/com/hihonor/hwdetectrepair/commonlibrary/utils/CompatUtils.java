package com.hihonor.hwdetectrepair.commonlibrary.utils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * CompatUtils.
 */
public class CompatUtils {
    /**
     * Prefix for every invokeMethod log line; the overloads append the method name right after it,
     * so the trailing space keeps the two apart.
     */
    private static final String INVOKE_METHOD = "invokeMethod ";
    private static final String TAG = "CompatUtils";
    /**
     * Sentinel from objectToInt for null or non-Integer input, so a real value of -1 cannot be
     * told apart from a failed conversion.
     */
    private static final int OBJECT_IS_NULL = -1;
    /**
     * Sentinel from objectToLong for null or non-Long input; like OBJECT_IS_NULL it collides with
     * a genuine -1.
     */
    private static final long RESULT_IS_NULL = -1L;

    private CompatUtils() {

    }

    /**
     * get class.
     *
     * @param className className
     * @return class
     */
    public static Optional<Class<?>> getClass(String className) {
        try {
            // Lookup failure is reported as an empty Optional instead of an exception, so callers
            // must check isPresent before use.
            return Optional.ofNullable(Class.forName(className));
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "className not found:" + className);
        }
        return Optional.empty();
    }

    /**
     * getDeclaredClass.
     *
     * @param className class name
     * @return class
     */
    public static Optional<Class<?>> getDeclaredClass(String className) {
        // Same lookup as getClass; a nested class still has to be named in its binary form, for
        // example Outer$Inner.
        return getClass(className);
    }

    /**
     * get field.
     *
     * @param clazz class
     * @param name string
     * @return field
     */
    public static Optional<Field> getField(Class<?> clazz, String name) {
        if (clazz == null || isEmpty(name)) {
            return Optional.empty();
        }
        try {
            // getField sees only public fields, including inherited ones; use getDeclaredField for
            // non-public fields of this class alone.
            return Optional.ofNullable(clazz.getField(name));
        } catch (SecurityException e) {
            Log.i(TAG, name + ", getField occur security error.");
        } catch (NoSuchFieldException e) {
            Log.i(TAG, name + ", getField no such field.");
        }
        return Optional.empty();
    }

    /**
     * get declared field.
     *
     * @param clazz class
     * @param name string
     * @return field
     */
    public static Optional<Field> getDeclaredField(Class<?> clazz, String name) {
        if (clazz == null || isEmpty(name)) {
            return Optional.empty();
        }
        try {
            // getDeclaredField sees fields of any access but only those declared on this exact
            // class, not superclasses; the Field may still need setAccessible before get or set.
            return Optional.ofNullable(clazz.getDeclaredField(name));
        } catch (SecurityException e) {
            Log.i(TAG, name + ", getDeclaredField occur security error.");
        } catch (NoSuchFieldException e) {
            Log.i(TAG, name + ", getDeclaredField no such field.");
        }
        return Optional.empty();
    }

    /**
     * get constructor.
     *
     * @param clazz class
     * @param arrayOfClass arrayOfClass
     * @return Constructor
     */
    public static Optional<Constructor<?>> getConstructor(Class<?> clazz, Class<?>... arrayOfClass) {
        // A null varargs array is rejected, but an empty one is allowed and selects the public
        // no-arg constructor.
        if (clazz == null || null == arrayOfClass) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(clazz.getConstructor(arrayOfClass));
        } catch (SecurityException e) {
            Log.i(TAG, "getConstructor security error.");
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "getConstructor no such method error.");
        }
        return Optional.empty();
    }

    /**
     * get class constructor.
     *
     * @param clazz class
     * @param arrayOfClass arrayOfClass
     * @return constructor
     */
    public static Optional<Constructor<?>> getClassConstructor(Class<?> clazz, Class<?>... arrayOfClass) {
        return getConstructor(clazz, arrayOfClass);
    }

    /**
     * new instance.
     *
     * @param constructor constructor
     * @param args args
     * @return instance
     */
    public static Optional<Object> newInstance(Constructor<?> constructor, Object... args) {
        if (constructor == null) {
            return Optional.empty();
        }
        try {
            // Any failure, including an exception thrown by the constructor body, collapses to an
            // empty Optional, so the cause is only visible in the log.
            return Optional.ofNullable(constructor.newInstance(args));
        } catch (InstantiationException e) {
            Log.i(TAG, "Exception in newInstance: instantiation.");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "Exception in newInstance: illegal access.");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Exception in newInstance: illegal argument.");
        } catch (InvocationTargetException e) {
            Log.i(TAG, "Exception in newInstance: invocation target.");
        }
        return Optional.empty();
    }

    /**
     * new class instance.
     *
     * @param constructor constructor
     * @param args args
     * @return class instance
     */
    public static Optional<Object> newClassInstance(Constructor<?> constructor, Object... args) {
        return newInstance(constructor, args);
    }

    /**
     * invoke method.
     *
     * @param obj obj
     * @param method method
     * @param args args
     * @return Optional
     */
    public static Optional<Object> invoke(Object obj, Method method, Object... args) {
        // Unlike the lookup helpers, a null method throws instead of returning empty.
        if (method == null) {
            throw new UnsupportedOperationException();
        }
        try {
            // A null obj is accepted here and means a static call; an empty Optional means either
            // a void or null result or a logged failure.
            return Optional.ofNullable(method.invoke(obj, args));
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Exception in invoke: illegal argument; method =" + method.getName());
        } catch (IllegalAccessException e) {
            Log.i(TAG, "Exception in invoke: illegal access; method=" + method.getName());
        } catch (InvocationTargetException e) {
            Log.i(TAG, "Exception in invoke: invocation target; method=" + method.getName());
        }
        return Optional.empty();
    }

    /**
     * get field value.
     *
     * @param obj obj
     * @param field field
     * @return object
     */
    public static Optional<Object> getFieldValue(Object obj, Field field) {
        if (field == null) {
            return Optional.empty();
        }
        try {
            // A null field value returns an empty Optional, but a reflection failure falls through
            // to the throw below, so failure is not reported as empty.
            return Optional.ofNullable(field.get(obj));
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Exception illegal argument happen in getFieldValue.");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "Exception illegal access happen in getFieldValue.");
        }
        throw new UnsupportedOperationException();
    }

    /**
     * set field value.
     *
     * @param obj obj
     * @param field field
     * @param value value
     */
    public static void setFieldValue(Object obj, Field field, Object value) {
        if (field == null) {
            return;
        }
        try {
            // Failures are only logged; the caller gets no signal that the value was not set.
            field.set(obj, value);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Exception illegal argument happen in setFieldValue.");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "Exception illegal access happen in setFieldValue.");
        }
    }

    private static boolean isEmpty(String str) {
        // Whitespace-only names count as empty, so a name of spaces never reaches reflection.
        return str == null || str.length() == 0 || str.trim().length() == 0;
    }

    /**
     * object Convert Long.
     *
     * @param object object
     * @return Long.
     */
    public static long objectToLong(Object object) {
        // Only an actual Long unboxes; an Integer or other Number yields -1 rather than being
        // widened.
        if (object != null && object instanceof Long) {
            return (long) object;
        }
        return RESULT_IS_NULL;
    }

    /**
     * object Convert Int.
     *
     * @param object object
     * @return Int.
     */
    public static int objectToInt(Object object) {
        // Only an actual Integer unboxes; Long, Short and similar types yield -1.
        if (object != null && object instanceof Integer) {
            return (int) object;
        }
        return OBJECT_IS_NULL;
    }

    /**
     * invoke methodName.
     *
     * @param methodName methodName
     * @param receiver receiver
     * @param args args
     * @return Object
     */
    public static Object invokeMethod(String methodName, Object receiver, Object... args)
            throws UnsupportedOperationException {
        if (receiver == null || isEmpty(methodName)) {
            throw new UnsupportedOperationException();
        }
        // Resolution matches by name and argument count only, so overloads with the same arity
        // resolve to whichever getMethods lists first.
        Method method = getMethod(methodName, receiver, args);
        try {
            // The lookup searches public methods of the receiver's runtime class, so a public
            // method on a non-public class can reach IllegalAccessException here.
            return method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + "occur unsupported operation error.");
            // Only access errors propagate; argument and target errors are logged and end in the
            // null below.
            throw new UnsupportedOperationException(e);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur illegal argument.");
        } catch (InvocationTargetException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur invocation target.");
        }
        // Returned after a logged argument or target failure: the call gave no result.
        return null;
    }

    /**
     * invoke methodName within static method.
     *
     * @param className className
     * @param methodName methodName
     * @param args args
     * @return Object
     */
    public static Object invokeMethod(String methodName, String className, Object... args)
            throws UnsupportedOperationException {
        Method method;
        try {
            // A missing class is logged and ends in the same null result as a failed call.
            Class<?> receiverClass = Class.forName(className);
            method = getMethod(methodName, receiverClass, args);
            // A null receiver means only static methods can succeed; an instance method fails here
            // with an argument error.
            return method.invoke(null, args);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur class not find.");
        } catch (IllegalAccessException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur unsupported operation error.");
            throw new UnsupportedOperationException(e);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur illegal argument.");
        } catch (InvocationTargetException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur invocation target.");
        }
        return null;
    }

    /**
     * methodName within static method.
     *
     * @param methodName methodName
     * @param receiverClass receiverClass
     * @param args args
     * @return Object
     */
    public static Object invokeMethod(String methodName, Class<?> receiverClass, Object... args)
            throws UnsupportedOperationException {
        Method method;
        // Unlike the other overloads this lookup runs outside the try, so its
        // UnsupportedOperationException reaches the caller directly.
        method = getMethod(methodName, receiverClass, args);
        try {
            return method.invoke(null, args);
        } catch (IllegalAccessException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur exception illegal access.");
            throw new UnsupportedOperationException(e);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur exception illegal argument.");
        } catch (InvocationTargetException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur exception invocation target.");
        }
        // Same null result as the other invokeMethod overloads.
        return null;
    }

    /**
     * get method.
     *
     * @param targetClass targetClass
     * @param methodName methodName
     * @param params params
     * @return method
     */
    public static Optional<Method> getMethod(Class<?> targetClass, String methodName, Class<?>... params) {
        if (targetClass == null || isEmpty(methodName)) {
            return Optional.empty();
        }
        try {
            // Exact parameter-type match on public methods, unlike the name-and-arity search in
            // the String-based getMethod.
            return Optional.ofNullable(targetClass.getMethod(methodName, params));
        } catch (SecurityException e) {
            Log.i(TAG, methodName + " getMethod, occur security error.");
        } catch (NoSuchMethodException e) {
            Log.i(TAG, methodName + " getMethod, not such method.");
        }
        return Optional.empty();
    }

    /**
     * get Method.
     *
     * @param methodName methodName
     * @param receiver receiver
     * @param args args
     * @return Method
     */
    public static Method getMethod(String methodName, Object receiver, Object[] args)
            throws UnsupportedOperationException {
        if (receiver == null || isEmpty(methodName)) {
            throw new UnsupportedOperationException();
        }
        // Searches the runtime class, not the declared type of the caller's reference.
        return getMethod(methodName, receiver.getClass(), args);
    }

    /**
     * get Method.
     *
     * @param methodName methodName
     * @param receiverClass receiverClass
     * @param args args
     * @return Method
     */
    public static Method getMethod(String methodName, Class<?> receiverClass, Object[] args)
            throws UnsupportedOperationException {
        if (receiverClass == null || isEmpty(methodName)) {
            throw new UnsupportedOperationException();
        }
        for (Method method : receiverClass.getMethods()) {
            if (method.getName().equals(methodName)) {
                Class[] parameters = method.getParameterTypes();
                // Null args matches only a method with no parameters, while an empty array matches
                // the same through the length check.
                if (args == null) {
                    if (parameters == null || parameters.length == 0) {
                        return method;
                    }
                } else {
                    // Argument types are never compared; the first public method with this name
                    // and count wins, and a mismatch surfaces later as an argument error at
                    // invoke.
                    if (args.length == parameters.length) {
                        return method;
                    } else {
                        Log.i(TAG, "invalid branch.");
                    }
                }
            }
        }
        Log.i(TAG, "invokeMethod occur unsupported operation error.");
        // Reached when no name and arity match exists; getMethod never returns null.
        throw new UnsupportedOperationException();
    }
}

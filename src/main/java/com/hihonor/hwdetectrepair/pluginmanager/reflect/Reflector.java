package com.hihonor.hwdetectrepair.pluginmanager.reflect;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A java Reflect API.
 * This class is used for reflect class,
 * it can be used for reflect class field variable and class method.
 */
public class Reflector {
    private static final String TAG = "Reflector";

    private static final String LOG_LINE_CONSTRUCOTR_BEFORE = "must call constructor() before!";

    private static final int INIT_CAPACITY = 16;

    /**
     * Both caches are static and shared by all Reflector instances, so a member resolved once is
     * reused for the life of the process. Plain HashMap, with no synchronization.
     */
    private static Map<String, Method> sMethodCacheMap = new HashMap<>(INIT_CAPACITY);

    private static Map<String, Field> sFieldCacheMap = new HashMap<>(INIT_CAPACITY);

    private Object mCaller;

    private String mClassName;

    private Class mClass;

    private String mMethodName;

    private Method mMethod;

    private String mFieldName;

    private Field mField;

    private Constructor mConstructor;

    private Reflector() {
    }

    /**
     * create a reflect.
     *
     * @return reflect
     */
    public static Reflector on() {
        return new Reflector();
    }

    /**
     * create a reflect.
     *
     * @param caller the reflect caller class instance.
     * @return Reflector Reflector
     */
    public static Reflector on(Object caller) {
        if (caller == null) {
            throw new IllegalArgumentException("caller can not be empty");
        }

        Reflector reflector = new Reflector();

        reflector.mCaller = caller;

        String name = caller.getClass().getName();

        // The caller's own class is used directly, so classes from any class loader resolve.
        reflector.mClassName = name;
        reflector.mClass = caller.getClass();
        return reflector;
    }

    /**
     * the reflected class.
     *
     * @param className the reflected class you need,
     *                  this method use for create a refected class instance
     * @return Reflector
     */
    public Reflector with(String className) {
        mClassName = className;
        try {
            // A lookup failure is only logged; mClass keeps its previous value, which is null on a
            // fresh Reflector.
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "with() ClassNotFoundException");
        }
        return this;
    }

    /**
     * get the constructor of the reflected class.
     *
     * @param args constructor parameters class
     * @return Reflector
     */
    public Reflector constructor(Class<?>... args) {
        if (mClass == null) {
            throw new IllegalStateException(LOG_LINE_CONSTRUCOTR_BEFORE);
        }

        try {
            // getConstructor finds public constructors only; on failure mConstructor keeps its
            // prior value and instance() throws if it is still null.
            mConstructor = mClass.getConstructor(args);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "constructor(), NoSuchMethodException");
        }
        return this;
    }

    /**
     * get the reflect instrance.
     *
     * @param args args
     * @return Reflector
     */
    public Reflector instance(Object... args) {
        Optional<Object> obj = newInstance(args);

        if (obj.isPresent()) {
            Object instance = obj.get();
            // If construction fails, mCaller is left as it was, so later calls may target a
            // previous instance or none at all.
            mCaller = instance;
        }
        return this;
    }

    private <T> Optional<T> newInstance(Object... args) {
        if (mConstructor == null) {
            throw new IllegalStateException(LOG_LINE_CONSTRUCOTR_BEFORE);
        }
        try {
            return Optional.of((T) mConstructor.newInstance(args));
        } catch (IllegalAccessException | InstantiationException |
                InvocationTargetException e) {
            Log.e(TAG, "instance(), " + e.getClass().getSimpleName());
        }
        return Optional.empty();
    }

    /**
     * reflect a method.
     *
     * @param methodName method name
     * @param args       the method parameters
     * @return Reflector
     * @throws IllegalStateException    if the {@link #with(String)} does not call before that call this method.
     * @throws IllegalArgumentException if the methodName is empty.
     */
    public Reflector method(String methodName, Class<?>... args)
            throws IllegalStateException, IllegalArgumentException {
        if (mClass == null) {
            throw new IllegalStateException("must call with() before!");
        }

        if (TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("methodName is empty");
        }

        mMethodName = methodName;
        mMethod = findMethod(mClass, methodName, args);
        return this;
    }

    /**
     * Argument type names are joined with no separator, e.g. "a.B:run[java.lang.Stringint]" for
     * (String, int). The key is used only to look up the cache.
     */
    private String generateMethodKey(Class c, String methodName, Class<?>... args) {
        StringBuffer sb = new StringBuffer(INIT_CAPACITY);
        sb.append(c.getName());
        sb.append(":");
        sb.append(methodName);
        sb.append("[");
        for (Class<?> cc : args) {
            sb.append(cc.getName());
        }

        sb.append("]");
        return sb.toString();
    }

    private Method findMethod(final Class c, final String methodName, Class<?>... args) {
        Method method = null;

        String key = generateMethodKey(c, methodName, args);

        if ((method = sMethodCacheMap.get(key)) != null) {
            Log.i(TAG, "get method obj from cache");
            return method;
        }

        boolean found = false;
        try {
            // getMethod covers public members including inherited ones; the fallback below walks
            // up the superclass chain for non-public declared methods.
            method = c.getMethod(methodName, args);
            found = true;
            Log.i(TAG, "method ok");
        } catch (NoSuchMethodException e) {
            Class cls = c;

            while (!found && cls != null) {
                try {
                    method = cls.getDeclaredMethod(methodName, args);
                    found = true;
                    Log.i(TAG, "found method ok:" + methodName);
                } catch (NoSuchMethodException nsme) {
                    Log.e(TAG, nsme.getMessage());
                    cls = cls.getSuperclass();
                }
            }

            if (!found) {
                // getMethodInfo removes its last character, so with zero args it strips the "("
                // and logs "arg=)".
                String info = getMethodInfo(c.getName(), methodName, args);
                Log.e(TAG, "NoSuchMethodException," + info);

                method = null;
            }
        }

        if (method != null) {
            // Only hits are cached, so a missing method is looked up again on every call.
            sMethodCacheMap.put(key, method);
        }
        return method;
    }

    private String generateFieldKey(Class c, String fieldName) {
        StringBuilder sb = new StringBuilder(INIT_CAPACITY);
        sb.append(c.getName());
        sb.append(":");
        sb.append(fieldName);
        return sb.toString();
    }

    private Field findField(final Class c, final String fieldName) {
        Field field = null;
        String key = generateFieldKey(c, fieldName);
        // As with methods, misses are not cached and each failed lookup repeats the full
        // superclass walk.
        if ((field = sFieldCacheMap.get(key)) != null) {
            Log.i(TAG, "found field" + fieldName);
            return field;
        }

        boolean found = false;
        try {
            field = c.getField(fieldName);
            found = true;
            Log.i(TAG, "field ok");
        } catch (NoSuchFieldException e) {
            Class cls = c;
            while (!found && cls != null) {
                try {
                    field = cls.getDeclaredField(fieldName);
                    found = true;
                    Log.i(TAG, "found field: " + fieldName);
                } catch (NoSuchFieldException nsfe) {
                    Log.e(TAG, "NoSuchFieldException");
                    cls = cls.getSuperclass();
                }
            }

            if (!found) {
                String info = getFieldInfo(c.getName(), fieldName);
                Log.e(TAG, "NoSuchFieldException, " + info);

                field = null;
            }
        }


        if (field != null) {
            sFieldCacheMap.put(key, field);
        }

        return field;
    }

    /**
     * reflect the reflec class method,
     * call this method before must call the method().
     *
     * @param args method parameters
     * @param <T>  can be any type
     * @return the method result
     */
    public <T> Optional<T> call(Object... args) {
        try {
            // Fails when no method was resolved, or when an instance method has no caller; a
            // static method may run with a null caller.
            check(mCaller, mMethod, mMethodName);
        } catch (ReflectedException e) {
            Log.e(TAG, "call(), ReflectedException");
            return Optional.empty();
        }
        try {
            mMethod.setAccessible(true);
            Object result = mMethod.invoke(mCaller, args);
            Log.i(TAG, "call " + mMethodName + " ok");
            // A void method yields null, which gives an empty Optional. An
            // InvocationTargetException from the target is only logged.
            return Optional.ofNullable((T) result);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "invoke, exception:" + e.getClass().getSimpleName());
        }

        return Optional.empty();
    }

    /**
     * reflect a class field.
     *
     * @param fieldName the field name
     * @return Reflector
     * @throws IllegalStateException    if the {@link #with(String)} does not call before
     * @throws IllegalArgumentException if the fieldName is empty
     */
    public Reflector field(String fieldName)
            throws IllegalStateException, IllegalArgumentException {
        if (mClass == null) {
            throw new IllegalStateException("must call with() before!");
        }

        if (TextUtils.isEmpty(fieldName)) {
            Log.e(TAG, "fieldName is empty");
            throw new IllegalArgumentException("fieldName is empty");
        }

        mFieldName = fieldName;
        mField = findField(mClass, fieldName);
        return this;
    }

    /**
     * get the reflected class field info.
     *
     * @param <T> can be any type
     * @return <T>
     */
    public <T> Optional<T> get() {
        try {
            check(mCaller, mField, mFieldName);
        } catch (ReflectedException e) {
            Log.e(TAG, "get(), ReflectedException");
            return Optional.empty();
        }

        try {
            // setAccessible is applied before every access so that private fields found through
            // getDeclaredField can be read.
            mField.setAccessible(true);
            Object obj = mField.get(mCaller);
            // A field holding null gives an empty Optional.
            return Optional.ofNullable((T) obj);
        } catch (IllegalAccessException e) {
            Log.i(TAG, "get(), IllegalAccessException");
        }

        return Optional.empty();
    }

    /**
     * set the reflected class field.
     *
     * @param value the field value
     * @param <T>   can be any type
     * @return Return true if the field was set successfully.
     */
    public <T> boolean set(T value) {
        try {
            check(mCaller, mField, mFieldName);
        } catch (ReflectedException e) {
            Log.e(TAG, "set(), ReflectedException:" + e.getMessage());
            return false;
        }
        mField.setAccessible(true);
        try {
            // The caller has already been checked by check(); a value of the wrong type makes
            // Field.set throw IllegalArgumentException, which is not caught here.
            mField.set(mCaller, value);
            Log.i(TAG, "set Field:" + mFieldName + " OK");
            return true;
        } catch (IllegalAccessException e) {
            Log.i(TAG, "set(), IllegalAccessException");
        }
        return false;
    }

    private Object checked(Object caller) throws ReflectedException {
        // A null caller passes this check, because static members need no instance.
        if (caller != null && !mClass.isInstance(caller)) {
            throw new ReflectedException("Caller [" + caller + "] is not a instance of type [" + mClass.getName() + "]!");
        }

        return caller;
    }

    private void check(Object caller, Member member, String name) throws ReflectedException {
        if (member == null) {
            throw new ReflectedException(name + " was null!");
        }

        if (caller == null) {
            if (!Modifier.isStatic(member.getModifiers())) {
                throw new ReflectedException("Need a caller!");
            }
        }

        checked(caller);
    }

    private String getMethodInfo(String className, String methodName, Class<?>... args) {
        StringBuilder sb = new StringBuilder(INIT_CAPACITY);
        sb.append("class=" + className);
        sb.append(",method, name=" + methodName + ",");
        sb.append("arg=(");

        for (int i = 0, size = args.length; i < size; i++) {
            sb.append(args[i].getName() + ",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");

        return sb.toString();
    }

    private String getFieldInfo(String className, String fieldName) {
        StringBuilder sb = new StringBuilder(INIT_CAPACITY);
        sb.append("class=" + className);
        sb.append(",field=(");

        sb.append("name=" + fieldName);
        sb.append(")");
        return sb.toString();
    }

    /**
     * the reflect exception
     */
    public class ReflectedException extends Exception {
        /**
         * ReflectedException
         *
         * @param message message
         */
        public ReflectedException(String message) {
            super(message);
        }
    }
}

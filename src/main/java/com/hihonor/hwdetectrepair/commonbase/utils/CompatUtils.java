package com.hihonor.hwdetectrepair.commonbase.utils;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * CompatUtils.
 *
 */
public class CompatUtils {
    private final static String TAG = CompatUtils.class.getSimpleName();

    private static final String INVOKE_METHOD = "invokeMethod ";

    private static final int OBJECT_IS_NULL = -1;

    private static final long RESULT_IS_NULL = -1L;

    private CompatUtils() {
    }

    /**
     * Same as getClass; Class.forName resolves the class by name, not only among declared members.
     */
    public static Optional<Class<?>> getDeclaredClass(String className) {
        return getClass(className);
    }

    /**
     * 获取Class对象.
     * <p>
     *
     * @param className 目标类的名字
     * @return 目标类的Class对象
     */
    public static Optional<Class<?>> getClass(String className) {
        try {
            // Class.forName never returns null, so in practice this is empty only through the
            // ClassNotFoundException path.
            return Optional.ofNullable(Class.forName(className));
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "className not found:" + className);
        }
        return Optional.empty();
    }



    /**
     * Returns a {@code Field} object that reflects the specified public member field of the
     *
     * @param cls       The Object's corresponding Class
     * @param fieldName The name of the field.
     * @return A Field Object. If it's not found, then empty.
     */
    public static Optional<Field> getField(Class<?> cls, String fieldName) {
        // A blank name such as "  " is rejected here, before reflection runs.
        if (cls == null || isEmpty(fieldName)) {
            return Optional.empty();
        }
        try {
            // getField finds public fields only, including inherited ones.
            return Optional.ofNullable(cls.getField(fieldName));
        } catch (SecurityException ex) {
            Log.i(TAG, fieldName + ", getField occur security error.");
        } catch (NoSuchFieldException ex) {
            Log.i(TAG, fieldName + ", getField no such field.");
        }
        return Optional.empty();
    }

    /**
     * Returns a {@code Field} object that reflects the specified
     * declared field of the
     *
     * @param cls       The Object's corresponding Class
     * @param fieldName The name of the field.
     * @return A Field Object. If it's not found, then empty.
     */
    public static Optional<Field> getDeclaredField(Class<?> cls, String fieldName) {
        if (cls == null || isEmpty(fieldName)) {
            return Optional.empty();
        }
        try {
            // getDeclaredField finds fields of any visibility, but only those declared on cls
            // itself, never inherited ones.
            return Optional.ofNullable(cls.getDeclaredField(fieldName));
        } catch (SecurityException ex) {
            Log.i(TAG, fieldName + ", getDeclaredField occur security error.");
        } catch (NoSuchFieldException ex) {
            Log.i(TAG, fieldName + ", getDeclaredField no such field.");
        }
        return Optional.empty();
    }

    /**
     * Returns a {@code Constructor} object that reflects the specified public
     * constructor.
     *
     * @param cls            the Object's Class
     * @param parameterTypes the parameter array
     * @return the constructor object. if it is not found, then empty.
     */
    public static Optional<Constructor<?>> getConstructor(Class<?> cls, Class<?>... parameterTypes) {
        // A null array means no types were given. A no-argument constructor needs an empty array,
        // which the varargs form passes when called with no types.
        if (cls == null || parameterTypes == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(cls.getConstructor(parameterTypes));
        } catch (SecurityException ex) {
            Log.i(TAG, "getConstructor security error.");
        } catch (NoSuchMethodException ex) {
            Log.i(TAG, "getConstructor no such method error.");
        }
        return Optional.empty();
    }

    /**
     * Alias of getConstructor with identical behaviour.
     */
    public static Optional<Constructor<?>> getClassConstructor(Class<?> cls, Class<?>... parameterTypes) {
        return getConstructor(cls, parameterTypes);
    }

    /**
     * Uses the constructor represented by this {@code Constructor} object to
     * create and initialize a new instance of the constructor's
     * declaring class, with the specified initialization parameters.
     * Individual parameters are automatically unwrapped to match
     * primitive formal parameters, and both primitive and reference
     * parameters are subject to method invocation conversions as necessary.
     *
     * @param constructor the Constructor of new instance.
     * @param args        Arguments to use to instantiate the object
     * @return A new object created by calling the constructor this object represents. If it can't be initialized, then empty
     */
    public static Optional<Object> newInstance(Constructor<?> constructor, Object... args) {
        Object result = null;
        if (constructor == null) {
            return Optional.empty();
        }
        try {
            // An exception thrown inside the constructor arrives as InvocationTargetException and
            // is logged with its cause dropped, so the caller only sees empty.
            result = constructor.newInstance(args);
            return Optional.ofNullable(result);
        } catch (InstantiationException ex) {
            Log.i(TAG, "Exception in newInstance: instantiation.");
        } catch (IllegalAccessException ex) {
            Log.i(TAG, "Exception in newInstance: illegal access.");
        } catch (IllegalArgumentException ex) {
            Log.i(TAG, "Exception in newInstance: illegal argument.");
        } catch (InvocationTargetException ex) {
            Log.i(TAG, "Exception in newInstance: invocation target.");
        }
        return Optional.empty();
    }

    /**
     * Alias of newInstance.
     */
    public static Optional<Object> newClassInstance(Constructor<?> constructor, Object... args) {
        return newInstance(constructor, args);
    }

    /**
     * Invokes the underlying method represented by this {@code Method}
     * object, on the specified object with the specified parameters.
     * Individual parameters are automatically unwrapped to match
     * primitive formal parameters, and both primitive and reference
     * parameters are subject to method invocation conversions as necessary.
     *
     * @param obj    the object the underlying method is invoked from
     * @param method the method object
     * @param args   the arguments used for the method call
     * @return the result of dispatching the method represented by
     *     this object on obj with parameters args, empty if the call fails
     * @throws UnsupportedOperationException if method is null
     */
    public static Optional<Object> invoke(Object obj, Method method, Object... args) {
        Object result;
        if (method == null) {
            // Unlike the lookups, a null method is treated as a caller error rather than an empty
            // result.
            throw new UnsupportedOperationException();
        }
        try {
            result = method.invoke(obj, args);
            // Empty covers both a failed call and a method that returned null or void, so callers
            // cannot tell them apart.
            return Optional.ofNullable(result);
        } catch (IllegalArgumentException ex) {
            Log.i(TAG, "Exception in invoke: illegal argument; method =" + method.getName());
        } catch (IllegalAccessException ex) {
            Log.i(TAG, "Exception in invoke: illegal access; method=" + method.getName());
        } catch (InvocationTargetException ex) {
            Log.i(TAG, "Exception in invoke: invocation target; method=" + method.getName());
        }
        return Optional.empty();
    }

    /**
     * Returns the value of the field represented by this {@code Field}, on
     * the specified object.
     *
     * @param obj   the object
     * @param field the field
     * @return the value of the represented field in object
     * @throws UnsupportedOperationException if the field can't be read
     */
    public static Optional<Object> getFieldValue(Object obj, Field field) {
        Object value = null;

        // A null field gives empty, but a field that cannot be read throws. Callers must handle
        // both outcomes.
        if (field == null) {
            return Optional.empty();
        }
        try {
            value = field.get(obj);
            return Optional.ofNullable(value);
        } catch (IllegalArgumentException ex) {
            // object is not an instance of the class or interface declaring the underlying field
            // (a reference)
            Log.i(TAG, "Exception illegal argument happen in getFieldValue.");
        } catch (IllegalAccessException ex) {
            // field is inaccessible
            Log.i(TAG, "Exception illegal access happen in getFieldValue.");
        }
        // Reached only when one of the catches above has run.
        throw new UnsupportedOperationException();
    }

    /**
     * Sets the field represented by this {@code Field} object on the
     * specified object argument to the specified new value.
     *
     * @param obj   the object
     * @param field the field
     * @param value the new value for the field of obj
     */
    public static void setFieldValue(Object obj, Field field, Object value) {
        // A null field is silently ignored, and a failed set is only logged, so callers get no
        // signal that nothing was written.
        if (field == null) {
            return;
        }
        try {
            field.set(obj, value);
        } catch (IllegalArgumentException ex) {
            // object is not an instance of the class or interface declaring the underlying field
            // (a reference)
            Log.i(TAG, "Exception illegal argument happen in setFieldValue.");
        } catch (IllegalAccessException ex) {
            // field is inaccessible
            Log.i(TAG, "Exception illegal access happen in setFieldValue.");
        }
    }

    /**
     * Checks a string is null、empty、or trim to be empty(contains ' ')
     *
     * @param str Value to be checked.
     * @return true happened 'isNullOrEmpty', else false
     */
    private static boolean isEmpty(String str) {
        // The trim check makes whitespace-only strings count as empty.
        return (str == null || str.length() == 0 || str.trim().length() == 0);
    }

    /**
     * invoke method, and return result.
     * if method is non-static, the obj will be used,
     * if method is static, can pass a null obj value
     * if obj is null, and method is non-static, error will happen.
     * <p>
     *
     * @param methodName 方法名
     * @param obj        调用对象
     * @param emptyArgs  调用参数
     * @return 方法返回值；参数错误或调用目标异常时返回null
     */
    public static Object invokeMethod(String methodName, Object obj, Object[] emptyArgs) throws
            UnsupportedOperationException {
        // Only instance dispatch is supported here, so a null obj throws even when the target
        // method is static.
        if (obj == null || isEmpty(methodName)) {
            throw new UnsupportedOperationException();
        }
        // The method is looked up on obj's runtime class and matched by name and argument count
        // only.
        Method method = getMethod(methodName, obj, emptyArgs);
        try {
            return method.invoke(obj, emptyArgs);
        } catch (IllegalAccessException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + "occur unsupported operation error.");
            // Access failures propagate, while argument or target failures fall through to return
            // null.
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
     * invoke method using reflect, and return result
     * must be a static method.
     *
     * @param methodName method name
     * @param className  the name of the class
     * @param emptyArgs  args
     * @return the result, if happen catch, then an empty Optional
     * @throws UnsupportedOperationException methodName null, or app don't have the permission to
     *                                       access the method.
     */
    public static Optional<Object> invokeMethod(String methodName, String className,
                                                Object[] emptyArgs) throws UnsupportedOperationException {
        try {
            // A null className makes Class.forName throw NullPointerException, which is not caught
            // here.
            Class<?> cls = Class.forName(className);
            Method method = getMethod(methodName, cls, emptyArgs);
            // The null receiver means a non-static match fails with NullPointerException, which is
            // not caught.
            Object obj = method.invoke(null, emptyArgs);
            return Optional.ofNullable(obj);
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
        // An empty Optional signals failure, as null does for the Object-returning overload.
        return Optional.empty();
    }

    /**
     * invoke static method using reflect, and return result.
     * <p>
     *
     * @param methodName 方法名
     * @param cls       类对象
     * @param object    调用参数
     * @return result
     */
    public static Optional<Object> invokeMethod(String methodName, Class<?> cls, Object[] object) throws
            UnsupportedOperationException {
        // An unknown name or a null cls throws here, before the try block.
        Method method = getMethod(methodName, cls, object);
        try {
            Object obj = method.invoke(null, object);

            return Optional.ofNullable(obj);
        } catch (IllegalAccessException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur exception illegal access.");
            throw new UnsupportedOperationException(e);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur exception illegal argument.");
        } catch (InvocationTargetException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur exception invocation target.");
        }
        // Failure value matches the other invokeMethod overloads.
        return Optional.empty();
    }

    /**
     * Returns a {@code Method} object that reflects the specified public
     * member method of the class (Include parent class),
     * the method may be static method, if is static, pass a null obj; else pass a nonNull obj.
     *
     * @param cls        the object's class
     * @param methodName the name of the method
     * @param types      the list of parameters
     * @return the method object with the specified name， If can't found the method, return empty.
     */
    public static Optional<Method> getMethod(Class<?> cls, String methodName, Class<?>... types) {
        // Unlike the name-first overloads below, this one returns empty instead of throwing.
        if (cls == null || isEmpty(methodName)) {
            return Optional.empty();
        }

        try {
            // getMethod needs the exact parameter types and searches public methods, inherited
            // ones included.
            return Optional.ofNullable(cls.getMethod(methodName, types));
        } catch (SecurityException ex) {
            Log.i(TAG, methodName + " getMethod, occur security error.");
        } catch (NoSuchMethodException ex) {
            Log.i(TAG, methodName + " getMethod, not such method.");
        }
        return Optional.empty();
    }

    /**
     * 获取Method对象，可调用方法并操作数据.
     * <p>
     *
     * @param methodName 方法名
     * @param obj        obj
     * @param emptyArgs  参数
     * @return Method 对象
     */
    public static Method getMethod(String methodName, Object obj, Object[] emptyArgs) throws
            UnsupportedOperationException {
        if (obj == null || isEmpty(methodName)) {
            throw new UnsupportedOperationException();
        }
        // The search covers only public methods of the runtime class and its supertypes.
        return getMethod(methodName, obj.getClass(), emptyArgs);
    }

    /**
     * 获取Method对象.
     * <p>
     *
     * @param methodName 方法名
     * @param cls        obj
     * @param emptyArgs  参数
     * @return Method
     */
    public static Method getMethod(String methodName, Class<?> cls, Object[] emptyArgs) throws
            UnsupportedOperationException {
        if (cls == null || isEmpty(methodName)) {
            throw new UnsupportedOperationException();
        }
        // The first public method whose name and parameter count match wins, and argument types
        // are not compared. With overloads of equal arity, the choice depends on getMethods order,
        // which is unspecified.
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(methodName)) {
                Class<?>[] paramTypes = m.getParameterTypes();
                // A null argument array matches only a no-parameter method.
                if (emptyArgs == null) {
                    if (paramTypes == null || paramTypes.length == 0) {
                        return m;
                    }
                } else {
                    if (emptyArgs.length == paramTypes.length) {
                        return m;
                    }
                    Log.i(TAG, "invalid branch.");
                }
            }
        }
        // Thrown when no method has both the name and the arity.
        Log.i(TAG, "invokeMethod occur unsupported operation error.");
        throw new UnsupportedOperationException();
    }

    /**
     * Only a boxed Long converts. An Integer, for example, yields -1, which also collides with a
     * real -1 value.
     */
    public static long objectToLong(Object object) {
        if (object == null || !(object instanceof Long)) {
            return RESULT_IS_NULL;
        }
        return (long) object;
    }

    /**
     * Only a boxed Integer converts. Any other type or null yields -1.
     */
    public static int objectToInt(Object object) {
        if (object == null || !(object instanceof Integer)) {
            return OBJECT_IS_NULL;
        }
        return (int) object;
    }
}

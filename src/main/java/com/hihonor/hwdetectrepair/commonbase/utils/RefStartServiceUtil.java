/*
 * Starts a service as the owner user by calling Context.startServiceAsUser through reflection. The
 * Method is looked up once when the class loads. getOwner reads the static UserHandle.OWNER field
 * again on every call. If the method lookup failed, ReflectionUtils.invoke skips the call and
 * returns empty, so no service is started.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;

import com.hihonor.hwdetectrepair.commonbase.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * For start service, use UserHandle.OWNER to start dispose service.
 *
 */
public class RefStartServiceUtil {
    private static final String CLASS_NAME_USER_HANDLE = "android.os.UserHandle";

    private static final String CLASS_NAME_CONTEXT = "android.content.Context";

    private static final String METHOD_NAME_START_SERVICE_AS_USER = "startServiceAsUser";

    private static final String FILED_NAME_OWNER = "OWNER";

    private static final String TAG = "RefStartServiceUtil";

    /**
     * This is null when the Context class or the method with the (Intent, UserHandle) signature
     * cannot be found.
     */
    private static final Method METHOD_START_SERVICE_ASUSER = ReflectionUtils
        .getMethod(
            ReflectionUtils.getClass(CLASS_NAME_CONTEXT).orElse(null),
            METHOD_NAME_START_SERVICE_AS_USER, Intent.class, UserHandle.class).orElse(null);

    private RefStartServiceUtil() {
    }

    /**
     * Start service as user.
     *
     * @param context Context
     * @param intent the intent to start service
     */
    public static void startServiceAsUserReflect(Object context, Intent intent) {
        // The context is taken as Object. If it is not a Context, the resulting
        // IllegalArgumentException is caught and logged inside ReflectionUtils.invoke, and the
        // result is discarded.
        ReflectionUtils.invoke(context, METHOD_START_SERVICE_ASUSER, intent, getOwner().orElse(null));
    }

    /**
     * Get owner.
     *
     * @return user handle OWNER
     */
    public static Optional<UserHandle> getOwner() {
        try {
            Optional<Class<?>> clazz = ReflectionUtils.getClass(CLASS_NAME_USER_HANDLE);
            Optional<Field> field = ReflectionUtils.getDeclaredField(clazz.orElse(null), FILED_NAME_OWNER);

            Field fieldRet = field.orElse(null);
            if (fieldRet != null) {
                // The argument to get is null because OWNER is read as a static field.
                return Utils.safeTypeConvert(fieldRet.get(null), UserHandle.class);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "occur illegal access error.");
        }
        // This is reached both when the field is missing and after an IllegalAccessException, so
        // the caller gets an empty Optional in either case.
        Log.e(TAG, "cannot get the owner.");
        return Optional.empty();
    }
}

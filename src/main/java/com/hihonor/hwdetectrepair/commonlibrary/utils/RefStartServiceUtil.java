/*
 * Starts a service for a chosen user through Context's startServiceAsUser, which is reached by
 * reflection. The Method is looked up once when the class loads and kept in a static field. Each
 * start call then reads the UserHandle OWNER constant by reflection and passes it along with the
 * intent. If any lookup fails, the Method or the user is null, and ReflectionUtils.invoke turns a
 * null Method into a logged-free no-op.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Intent;
import android.os.UserHandle;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * 访问私有api reflect startservice
 *
 */
public class RefStartServiceUtil {
    private static final String TAG = "RefStartServiceUtil";

    private static final String CLASS_NAME_USER_HANDLE = "android.os.UserHandle";
    private static final String CLASS_NAME_CONTEXT = "android.content.Context";
    private static final String METHOD_NAME_START_SERVICE_AS_USER = "startServiceAsUser";
    private static final String FILED_NAME_OWNER = "OWNER";

    /**
     * Looked up once at class load with the exact parameter types (Intent, UserHandle). If Context
     * or that public method cannot be found, this is null and every later start call does nothing.
     */
    private static final Method METHOD_START_SERVICE_ASUSER = ReflectionUtils.getMethod(
            ReflectionUtils.getClass(CLASS_NAME_CONTEXT).orElse(null),
            METHOD_NAME_START_SERVICE_AS_USER, Intent.class, UserHandle.class).orElse(null);

    private RefStartServiceUtil() {

    }

    public static void startServiceAsUserReflect(Object context, Intent intent) {
        // The invoke result is dropped, so callers cannot tell whether the service started. The
        // context must really be a Context; otherwise Method.invoke throws
        // IllegalArgumentException, which invoke only logs.
        ReflectionUtils.invoke(context, METHOD_START_SERVICE_ASUSER, intent, getOwner().orElse(null));
    }

    public static Optional<UserHandle> getOwner() {
        try {
            // OWNER is a static field, so field.get below takes null as its target. The value is
            // converted with Utils.safeTypeConvert; when the class or field lookup fails, the
            // method falls through to an empty Optional.
            Field field = ReflectionUtils.getDeclaredField(
                    ReflectionUtils.getClass(CLASS_NAME_USER_HANDLE).orElse(null),
                    FILED_NAME_OWNER).orElse(null);
            if (field != null) {
                return Utils.safeTypeConvert(field.get(null), UserHandle.class);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "occur illegal access error.");
        }
        Log.e(TAG, "cannot get the owner.");
        return Optional.empty();
    }
}

/*
 * Calls HIDL services through the platform classes android.os.HwBinder and android.os.HwParcel,
 * reaching them only by reflection via CompatUtils. callHidlMethod gets a service binder and asks
 * checkHidlService to confirm the name is listed by that binder. It then builds a request parcel,
 * lets the caller's request ParcelAction fill it, transacts, and hands the reply parcel to the
 * reply ParcelAction. isHidlStarted only tries getService and reports whether it threw.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public class HidlUtil {
    private static final String TAG = "HidlUtil";

    private static final String HW_BINDER_CLASSNAME = "android.os.HwBinder";

    private static final String METHOD_GET_SERVICE = "getService";

    private static final String SERVICE_NAME_DEFAULT = "default";

    private static final String HW_PARCEL_CLASSNAME = "android.os.HwParcel";

    private static final String METHOD_VERIFY_SUCCESS = "verifySuccess";

    private static final String METHOD_WRITE_INTERFACE_TOKEN = "writeInterfaceToken";

    private static final int TRANSACT_CODE_READ_STRING_VECTOR = 256067662;

    private static final String METHOD_READ_STRING_VECTOR = "readStringVector";

    public static final String METHOD_WRITE_INT32 = "writeInt32";

    public static final String METHOD_READ_INT32 = "readInt32";

    public static final String METHOD_WRITE_STRING = "writeString";

    public static final String METHOD_READ_STRING = "readString";

    private static final String METHOD_RELEASE_TEMPORARY_STORAGE = "releaseTemporaryStorage";

    private static final String METHOD_NAME_TRANSACT = "transact";

    private static final String METHOD_NAME_RELEASE = "release";

    public static final String METHOD_READ_VECTOR = "readInt32Vector";

    private static final String HIDL_IBASE_CLASSNAME = "android.hidl.base@1.0::IBase";

    /**
     * Callback that receives a freshly created HwParcel typed as Object, so implementations must
     * read or write it through reflection.
     */
    public interface ParcelAction<T> {
        /**
         * Works on a HwParcel object.
         *
         * @param parcel the parcel to read from or write to
         */
        void call(T parcel);
    }

    /**
     * Sends the IBase interface token with a fixed transact code and reads a string vector from
     * the reply. It returns true only if that vector's toString contains serviceName. This is a
     * substring test: a requested name "foo" also passes when only "foo2" is listed.
     */
    private static boolean checkHidlService(Object hwBinderObject, String serviceName) {
        Optional<Object> contextObjOptional = getHwParcelObject();
        Optional<Object> replyObjOptional = getHwParcelObject();
        if (!contextObjOptional.isPresent() || !replyObjOptional.isPresent()) {
            return false;
        }
        Object contextObj = contextObjOptional.get();
        Object replyObj = replyObjOptional.get();
        // Two separate parcels are needed because HwBinder.transact takes the request and the
        // reply as distinct arguments.
        CompatUtils.invokeMethod(METHOD_WRITE_INTERFACE_TOKEN, contextObj, HIDL_IBASE_CLASSNAME);
        CompatUtils.invokeMethod(METHOD_NAME_TRANSACT, hwBinderObject, TRANSACT_CODE_READ_STRING_VECTOR, contextObj,
            replyObj, 0);

        CompatUtils.invokeMethod(METHOD_VERIFY_SUCCESS, replyObj, null);
        // The request parcel is released right after the transact, before the reply is read,
        // because the request is no longer used past this point.
        CompatUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE, contextObj, null);
        Object serviceNames = CompatUtils.invokeMethod(METHOD_READ_STRING_VECTOR, replyObj, null);
        // A null or empty vector is treated as "service absent", so the caller returns -1 without
        // transacting.
        if (NullUtil.isNull(serviceNames) || TextUtils.isEmpty(serviceNames.toString())) {
            return false;
        }
        if (!serviceNames.toString().contains(serviceName)) {
            Log.e(TAG, serviceName + " not exist!");
            return false;
        }
        return true;
    }

    /**
     * Each call loads HwParcel by name and builds a new instance with its constructor. Any failing
     * step yields an empty Optional rather than throwing, and callers use that to abort.
     */
    private static Optional<Object> getHwParcelObject() {
        Optional<Class<?>> hwParcelClassOption = CompatUtils.getDeclaredClass(HW_PARCEL_CLASSNAME);
        if (!hwParcelClassOption.isPresent()) {
            return Optional.empty();
        }
        Optional<Constructor<?>> constructorOptional = CompatUtils.getClassConstructor((Class<?>) hwParcelClassOption.get());
        if (!constructorOptional.isPresent()) {
            return Optional.empty();
        }
        return CompatUtils.newClassInstance((Constructor<?>) constructorOptional.get());
    }

    /**
     * Checks whether the given HIDL service can be obtained.
     *
     * @param hidlServiceName name of the HIDL service
     * @return true if the service was obtained
     */
    public static boolean isHidlStarted(String hidlServiceName) {
        if (TextUtils.isEmpty(hidlServiceName)) {
            return false;
        }
        // If HwBinder cannot be loaded, the service is reported as not started.
        Class<?> hwBinderClass = CompatUtils.getDeclaredClass(HW_BINDER_CLASSNAME).orElse(null);
        if (NullUtil.isNull(hwBinderClass)) {
            return false;
        }
        try {
            Method method = CompatUtils.getMethod(METHOD_GET_SERVICE, hwBinderClass,
                new Object[] {hidlServiceName, SERVICE_NAME_DEFAULT, true});
            // Static call with a null receiver whose result is discarded: reaching the next line
            // without an exception is the only success signal.
            method.invoke(null, hidlServiceName, SERVICE_NAME_DEFAULT, true);
        } catch (UnsupportedOperationException unsupportedOperationException) {
            return false;
        } catch (IllegalAccessException illegalAccessException) {
            Log.i(TAG, hidlServiceName + " occur exception illegal access.");
            return false;
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.i(TAG, hidlServiceName + " occur exception illegal argument.");
            return false;
        } catch (InvocationTargetException invocationTargetException) {
            Log.i(TAG, hidlServiceName + " occur exception invocation target.");
            return false;
        }
        return true;
    }

    /**
     * get return object
     */
    public static class HidlReturn {
        /**
         * Holds an arbitrary value set through setReturnObj; it is null until set.
         */
        private Object returnObject;

        public Object getReturnObj() {
            return returnObject;
        }

        public void setReturnObj(Object returnObj) {
            this.returnObject = returnObj;
        }
    }

    /**
     * Calls a method of a HIDL service through HwBinder transact.
     *
     * @param hidlServiceName  name of the HIDL service
     * @param code             transact code
     * @param flag             transact flags
     * @param hidlCallArgs     request and reply actions
     * @return 0 on success, -1 on failure
     */
    public static int callHidlMethod(String hidlServiceName, int code, int flag,
                                    HidlCallArgs hidlCallArgs)
        throws UnsupportedOperationException {
        if (TextUtils.isEmpty(hidlServiceName)) {
            return -1;
        }
        if (NullUtil.isNull(hidlCallArgs)) {
            return -1;
        }
        Class<?> hwBinderClass = CompatUtils.getDeclaredClass(HW_BINDER_CLASSNAME).orElse(null);
        if (NullUtil.isNull(hwBinderClass)) {
            return -1;
        }
        // The three-argument getService passes the caller's retry choice. If that throws
        // UnsupportedOperationException or yields null, the two-argument form is tried before
        // giving up with -1.
        Object hwBinderObject = null;
        try {
            hwBinderObject = CompatUtils.invokeMethod(METHOD_GET_SERVICE, hwBinderClass, hidlServiceName,
                    SERVICE_NAME_DEFAULT, hidlCallArgs.isNeedRetry());
        } catch (UnsupportedOperationException nerEx) {
            // falls back to the two-argument getService below
        }
        if (NullUtil.isNull(hwBinderObject)) {
            hwBinderObject = CompatUtils.invokeMethod(METHOD_GET_SERVICE, hwBinderClass, hidlServiceName,
                SERVICE_NAME_DEFAULT);
        }
        if (NullUtil.isNull(hwBinderObject)) {
            return -1;
        }
        // Listing the service first means an unregistered name fails fast with -1, before any
        // request parcel is built.
        boolean isExistHidlService = checkHidlService(hwBinderObject, hidlServiceName);
        if (!isExistHidlService) {
            return -1;
        } else {
            Object contextObj = getHwParcelObject().orElse(null);
            Object replyObj = getHwParcelObject().orElse(null);
            if (NullUtil.isNull(contextObj) || NullUtil.isNull(replyObj)) {
                return -1;
            }
            // The same hidlServiceName string serves both as the getService name and as the
            // interface token, so it must be valid in both roles.
            CompatUtils.invokeMethod(METHOD_WRITE_INTERFACE_TOKEN, contextObj, hidlServiceName);

            ParcelAction<Object> requestAction = hidlCallArgs.getRequestAction();
            if (!NullUtil.isNull(requestAction)) {
                requestAction.call(contextObj);
            }
            // code and flag are passed to transact unchanged.
            CompatUtils.invokeMethod(METHOD_NAME_TRANSACT, hwBinderObject, code, contextObj, replyObj, flag);

            CompatUtils.invokeMethod(METHOD_VERIFY_SUCCESS, replyObj, null);
            CompatUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE, contextObj, null);
            ParcelAction<Object> replyAction = hidlCallArgs.getReplyAction();
            if (!NullUtil.isNull(replyAction)) {
                replyAction.call(replyObj);
            }
            // The reply parcel is released after replyAction runs, so the action must copy out
            // anything it needs rather than keep the parcel.
            CompatUtils.invokeMethod(METHOD_NAME_RELEASE, replyObj, null);
            // 0 is returned once the sequence has run; the values returned by the reflective
            // transact and verifySuccess calls are not inspected here.
            return 0;
        }
    }

}

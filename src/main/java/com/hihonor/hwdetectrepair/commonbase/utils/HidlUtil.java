/*
 * Makes HwBinder HIDL calls entirely through reflection, so android.os.HwBinder and
 * android.os.HwParcel are only ever referenced by name. callHidlMethod looks up the named service
 * and uses checkHidlService to confirm that the service lists that name. It then builds a request
 * parcel, lets the HidlCallArgs request action fill it, transacts, and hands the reply parcel to
 * the reply action. Each parcel is a new HwParcel made by getHwParcelObject. Failures before the
 * transact return -1.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.lang.reflect.Constructor;
import java.util.Optional;

/**
 * Provide a uniform group of hidl interface entry points
 */
public class HidlUtil {
    /**
     * Fixed code used only by the probe transaction in checkHidlService; the reply to it is read
     * as a string vector.
     */
    private static final int TRANSACT_CODE_READ_STRING_VECTOR = 256067662;
    private static final String TAG = "HidlUtil";
    private static final String METHOD_WRITE_INTERFACE_TOKEN = "writeInterfaceToken";
    private static final String METHOD_READ_STRING_VECTOR = "readStringVector";
    /**
     * Interface token written at the head of the probe request in checkHidlService.
     */
    private static final String HIDL_IBASE_CLASSNAME = "android.hidl.base@1.0::IBase";
    private static final String METHOD_NAME_TRANSACT = "transact";
    private static final String HW_PARCEL_CLASSNAME = "android.os.HwParcel";
    private static final String METHOD_RELEASE_TEMPORARY_STORAGE = "releaseTemporaryStorage";
    private static final String METHOD_VERIFY_SUCCESS = "verifySuccess";
    /**
     * Instance name passed to getService along with the caller's service name.
     */
    private static final String SERVICE_NAME_DEFAULT = "default";
    private static final String METHOD_NAME_RELEASE = "release";
    private static final String METHOD_GET_SERVICE = "getService";
    private static final String HW_BINDER_CLASSNAME = "android.os.HwBinder";
    /**
     * readInt32 public static final String
     */
    public static final String METHOD_READ_INT32 = "readInt32";
    /**
     * METHOD_WRITE_INT32 public static final String
     */
    public static final String METHOD_WRITE_INT32 = "writeInt32";
    /**
     * METHOD_READ_STRING public static final String
     */
    public static final String METHOD_READ_STRING = "readString";
    /**
     * METHOD_WRITE_STRING public static final String
     */
    public static final String METHOD_WRITE_STRING = "writeString";
    /**
     * METHOD_READ_VECTOR public static final String
     */
    public static final String METHOD_READ_VECTOR = "readInt32Vector";

    private HidlUtil() {
    }

    /**
     * A simple interface for operating the parcel
     */
    public interface ParcelAction<T> {

        /**
         * let the user action on the parcel
         *
         * @param parcel object
         */
        void call(T parcel);
    }

    private static boolean checkHidlService(Object serviceObj, String serviceName) {
        Optional<Object> requestParcelOpt = getHwParcelObject();
        Optional<Object> replyParcelOpt = getHwParcelObject();
        // Both parcels must exist; if either one is missing, no transaction is sent and the probe
        // fails.
        if (!(requestParcelOpt.isPresent() && replyParcelOpt.isPresent())) {
            return false;
        }
        Object requestParcel = requestParcelOpt.get();
        Object replyParcel = replyParcelOpt.get();
        CompatUtils.invokeMethod(HidlUtil.METHOD_WRITE_INTERFACE_TOKEN, requestParcel,
            new Object[]{HIDL_IBASE_CLASSNAME});
        // Flags 0 requests an ordinary two-way call, so a reply parcel comes back to be read.
        CompatUtils.invokeMethod(METHOD_NAME_TRANSACT, serviceObj,
            new Object[]{TRANSACT_CODE_READ_STRING_VECTOR, requestParcel, replyParcel, 0});
        CompatUtils.invokeMethod(METHOD_VERIFY_SUCCESS, replyParcel, null);
        CompatUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE, requestParcel, null);
        Object resultObj = CompatUtils.invokeMethod(METHOD_READ_STRING_VECTOR, replyParcel, null);
        // A null or empty result fails silently; only the case where the name is missing writes a
        // log line.
        if (NullUtil.isNull(resultObj) || TextUtils.isEmpty(resultObj.toString())) {
            return false;
        }
        if (!resultObj.toString().contains(serviceName)) {
            Log.e(TAG, serviceName + " not exist!");
            return false;
        }
        return true;
    }

    /**
     * Loads HwParcel by name, fetches its constructor and instantiates it, giving an empty
     * Optional if any step yields nothing; each call produces a separate parcel.
     */
    private static Optional<Object> getHwParcelObject() {
        Optional<?> parcelClass = CompatUtils.getDeclaredClass(HW_PARCEL_CLASSNAME);
        if (!parcelClass.isPresent()) {
            return Optional.empty();
        }
        Optional<?> parcelConstructor = CompatUtils
            .getClassConstructor((Class<?>) parcelClass.get());
        if (!parcelConstructor.isPresent()) {
            return Optional.empty();
        }
        return CompatUtils.newClassInstance((Constructor<?>) parcelConstructor.get());
    }

    /**
     * Holder for an object returned by a hidl call
     */
    public static class HidlReturn {
        private Object mReturnObj;

        public Object getReturnObj() {
            return mReturnObj;
        }

        public void setReturnObj(Object returnObj) {
            this.mReturnObj = returnObj;
        }
    }

    /**
     * 执行Hwbinder的transact调用实现具体的业务功能
     *
     * @param pServiceName  String
     * @param pTransactCode int
     * @param pOptions      int
     * @param pArgs         HidlCallArgs
     * @return int
     * @throws UnsupportedOperationException Caused by build exception
     */
    public static int callHidlMethod(String pServiceName, int pTransactCode, int pOptions,
                                     HidlCallArgs pArgs) throws UnsupportedOperationException {
        // -1 covers every early exit: empty name, null args, no HwBinder class, no service object,
        // a failed probe, or a parcel that could not be created.
        if (TextUtils.isEmpty(pServiceName) || NullUtil.isNull(pArgs)) {
            return -1;
        }
        Class<?> hwBinderClass = (Class<?>)
            CompatUtils.getDeclaredClass(HW_BINDER_CLASSNAME).orElse(null);
        if (NullUtil.isNull(hwBinderClass)) {
            return -1;
        }
        // The static getService is invoked with the class itself as target; the retry flag comes
        // from pArgs and is true unless the caller cleared it.
        Object serviceObj = CompatUtils
            .invokeMethod(METHOD_GET_SERVICE, hwBinderClass,
                new Object[]{pServiceName, SERVICE_NAME_DEFAULT, pArgs.isNeedRetry()})
            .orElse(null);
        // The probe runs its own transaction first, so every successful call performs two
        // transactions against the service.
        if (NullUtil.isNull(serviceObj) || !checkHidlService(serviceObj, pServiceName)) {
            return -1;
        }
        // Fresh parcels, separate from the ones the probe used.
        Object requestParcel = getHwParcelObject().orElse(null);
        Object replyParcel = getHwParcelObject().orElse(null);
        if (NullUtil.isNull(requestParcel) || NullUtil.isNull(replyParcel)) {
            return -1;
        }
        // The token must lead the request, ahead of anything the request action writes; the same
        // string serves both as the getService name and as this token.
        CompatUtils.invokeMethod(METHOD_WRITE_INTERFACE_TOKEN, requestParcel,
            new Object[]{pServiceName});
        // The request action appends the call's arguments after the token; a null action sends the
        // token alone.
        ParcelAction<Object> requestAction = pArgs.getRequestAction();
        if (!NullUtil.isNull(requestAction)) {
            requestAction.call(requestParcel);
        }
        // pTransactCode and pOptions go straight through as the HwBinder transaction code and
        // flags.
        CompatUtils.invokeMethod(METHOD_NAME_TRANSACT, serviceObj,
            new Object[]{pTransactCode, requestParcel, replyParcel, pOptions});
        CompatUtils.invokeMethod(METHOD_VERIFY_SUCCESS, replyParcel, null);
        CompatUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE, requestParcel, null);
        ParcelAction<Object> replyAction = pArgs.getReplyAction();
        // The reply action reads after verifySuccess and before the reply parcel is released
        // below, because reading after release would find no data.
        if (!NullUtil.isNull(replyAction)) {
            replyAction.call(replyParcel);
        }
        CompatUtils.invokeMethod(METHOD_NAME_RELEASE, replyParcel, null);
        // 0 means every step was reached; the values returned by the reflective transact and
        // verifySuccess calls are not examined here.
        return 0;
    }
}

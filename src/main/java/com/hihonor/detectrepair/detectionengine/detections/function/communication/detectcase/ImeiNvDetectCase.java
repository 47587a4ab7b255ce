/*
 * Checks the IMEI storage two ways. setUp queues a message that sends an AT command string through
 * reflection, using PhoneFactory.getPhone(0) and invokeOemRilRequestStrings. The reply returns as
 * READ_AT_DONE; its pieces are trimmed and joined, then compared with "ok". detect reads the
 * device ID and fails on null or an all-zero value, then records "imei_nv_check". Both checks
 * share one flag that starts true and is only ever cleared, so either check can fail it.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.os.AsyncResultEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Check wether nv used for imei is ok
 */

public class ImeiNvDetectCase extends DetectCase {
    /**
     * Message codes handled by mAtHandler. READ_AT_DONE is the code the reply message carries
     * back.
     */
    private static final int SEND_AT_NVCHK_MSG = 0;
    private static final int READ_AT_DONE = 2001;
    private static final int CHECK_AT_RESULT_MSG = 6;

    private static final String AT_NVCHK_STR = "AT^NVCHK=0";
    private static final String NVCHK_STR = "^NVCHK:";
    private static final String OK_STR = "ok";

    private static final int SLOT_0 = 0;
    private static final int ARRAY_LENGTH = 2;

    private static final String CLASS_NAME_PHONE_FACTORY = "com.android.internal.telephony.PhoneFactory";
    private static final String METHOD_NAME_GETPHONE = "getPhone";
    private static final String CLASS_NAME_PHONE = "com.android.internal.telephony.Phone";
    private static final String METHOD_NAME_INVOKE_OEMRIL = "invokeOemRilRequestStrings";
    private TelephonyManager mTelephonyManager;
    /**
     * Starts true and is only ever set to false, by checkAtResult or detect.
     */
    private boolean mIsSuccessfulDetection = true;
    private Handler mAtHandler;
    private String mAtResult = "";
    /**
     * Holds the command followed by a line separator, and the reply prefix. It is passed as the
     * strings array of the RIL request.
     */
    private String[] mAtWithPres = new String[ARRAY_LENGTH];

    @Override
    public void setUp(Looper looper) {
        Log.i(TAG, "setUp");
        Object manager = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) manager;
        }

        initHandler(looper);
        // Queued on the case's looper, so sendCmd runs on that thread after setUp has returned,
        // not inside setUp.
        mAtHandler.sendEmptyMessage(SEND_AT_NVCHK_MSG);
        super.setUp(looper);
    }

    private void initHandler(Looper looper) {
        mAtHandler = new Handler(looper) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_AT_NVCHK_MSG:
                        sendCmd(SLOT_0);
                        break;

                    case READ_AT_DONE:
                        readAtDone(msg);
                        break;

                    case CHECK_AT_RESULT_MSG:
                        checkAtResult();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void tearDown() {
        Log.i(TAG, "tearDown");
        super.tearDown();
    }

    @Override
    public boolean detect() {
        Log.i(TAG, "test over");
        String strIMEI = mTelephonyManager.getDeviceId();
        if (strIMEI == null) {
            mIsSuccessfulDetection = false;
        } else {
            // The pattern must match the whole string. Example: "000000000000000" fails the check,
            // while an ID with any non-zero digit passes.
            if (Pattern.matches("0*", strIMEI)) {
                mIsSuccessfulDetection = false;
            }
        }
        putDetectResult("imei_nv_check", mIsSuccessfulDetection);
        return mIsSuccessfulDetection;
    }

    private void checkAtResult() {
        Log.d(TAG, "ATResult:" + mAtResult);

        // Any reply other than "ok" fails the detection. The reply pieces are trimmed and
        // concatenated, so a single "ok" line is required.
        if (!OK_STR.equals(mAtResult)) {
            mIsSuccessfulDetection = false;
        }
    }

    /**
     * Returns true only when the reflective calls finish without an exception. The reply message
     * comes from mAtHandler, so the answer is delivered back to it as READ_AT_DONE.
     */
    private boolean sendCmd(int slotId) {
        boolean result = false;
        mAtWithPres[0] = AT_NVCHK_STR + System.lineSeparator();
        mAtWithPres[1] = NVCHK_STR;
        Log.d(TAG, mAtWithPres[0].trim() + " " + mAtWithPres[1]);
        Message result4Cmd = mAtHandler.obtainMessage(READ_AT_DONE);

        try {
            Class<?> phoneFactory = Class.forName(CLASS_NAME_PHONE_FACTORY);
            Method getPhone = phoneFactory.getMethod(METHOD_NAME_GETPHONE,
                    new Class[] {int.class});
            // getPhone is static, so the receiver argument is ignored. The phone in slot 0 is
            // always used.
            Object phone = getPhone.invoke(phoneFactory, slotId);

            Class<?> phoneClass = Class.forName(CLASS_NAME_PHONE);
            Method invokeOemRilRequestStrings = phoneClass.getMethod(
                    METHOD_NAME_INVOKE_OEMRIL, new Class[] {String[].class, Message.class});
            invokeOemRilRequestStrings.invoke(phone, mAtWithPres, result4Cmd);

            result = true;

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException nsme) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (SecurityException se) {
            Log.e(TAG, "SecurityException");
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException iace) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException ite) {
            Log.e(TAG, "InvocationTargetException");
        }
        return result;
    }

    private void readAtDone(Message msg) {
        // Cleared first so that pieces from an earlier reply are not appended to this one.
        mAtResult = "";
        // The RIL replies with a plain AsyncResult in msg.obj: the wrapper is made from it.
        AsyncResultEx ar = AsyncResultEx.from(msg.obj);
        if (ar != null && ar.getException() == null
                && ar.getResult() instanceof String[]) {
            String[] values = (String[]) ar.getResult();
            // An empty array posts no check, so the flag keeps its value.
            if (values.length < 1) {
                Log.i(TAG, "No value return. Maybe ril not support this at cmd.");
            } else {
                // Example: {" ok "} gives "ok" and passes, while {"x", "ok"} gives "xok" and
                // fails.
                for (String value : values) {
                    mAtResult += value.trim();
                }
                mAtHandler.sendEmptyMessage(CHECK_AT_RESULT_MSG);
            }
        } else {
            // An exception or a non-array reply also leaves the flag unchanged.
            Log.i(TAG, "READ_AT_DONE exception");
        }
    }
}

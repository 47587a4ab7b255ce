/*
 * Runs a SIM card check for two slots on its own handler thread. It sends modem AT commands
 * through the internal telephony Phone API by reflection and reports per-slot faults and results
 * to an AtCmdCallBack. Each slot goes through CQST, CARDATR, CARDTYPE and ICCID in that order.
 * Each reply comes back as a READ_AT_DONE message, is joined into the shared sAtResult string and
 * judged by checkAtResult, and analysisDetectResult then picks the next message. A failed send or
 * an empty reply goes to the IMSI check instead; that path and the end of slot 1's commands both
 * lead to the SIM state check, which ends with TEST_END_MSG and the callback.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * send atCmd to test the sim card
 */
public class ATCmdDetection {
    /**
     * Faults reported per slot: CARD_HARDWARE_FAIL, SIM_HORT_CIRCUITED and CARD_NOCARD_MODE come
     * from AT replies, CARD_NO_IMSI from the IMSI check, and CARD_SOFTWARE_FAIL from the SIM state
     * check when a slot that had passed is not READY.
     */
    public enum AtFault {
        CARD_SOFTWARE_FAIL,
        CARD_NO_IMSI,
        CARD_HARDWARE_FAIL,
        SIM_HORT_CIRCUITED,
        CARD_NOCARD_MODE
    }

    /**
     * Commands sendCmd can build; the handler sends only CQST, CARDATR, CARDTYPE and ICCID, and
     * mCurrentAt holds the one awaiting a reply so checkAtResult knows how to judge it.
     */
    public enum AtSet {
        PHONESIMLOCKINFO,
        CARDATR,
        CPIN,
        SIMLOCKDATAREAD,
        CARDTYPE,
        CQST,
        ICCID,
        SIMSLOT;
    }

    /**
     * Receives the results of the AT command check for both slots.
     */
    public interface AtCmdCallBack {
        /**
         * Called when the check has finished.
         *
         * @param firstSlotFaults  faults found on the main sim
         * @param firstSlotResult  result of the main sim
         * @param secondSlotFaults faults found on the sub sim
         * @param secondSlotResult result of the sub sim
         */
        void onAtCmdCheckFinished(List<AtFault> firstSlotFaults, int firstSlotResult,
                List<AtFault> secondSlotFaults, int secondSlotResult);
    }

    private static final String TAG = ATCmdDetection.class.getSimpleName();
    private static final int DEFAULT_CAPACITY = 10;
    private static final String AT_PHONE_SIM_LOCK_INFO = "AT^PHONESIMLOCKINFO?";
    private static final String CMD_SIM_LOCK_INFO = "^PHONESIMLOCKINFO:";
    private static final String AT_CARDATR = "AT^CARDATR";
    private static final String CMD_CARDATR = "^CARDATR:";
    private static final String AT_CPIN = "AT+CPIN?";
    private static final String CPIN = "+CPIN:";
    private static final String AT_SIM_LOCK_DATA_READ = "AT^SIMLOCKDATAREAD?";
    private static final String SIM_LOCK_DATA_READ = "^SIMLOCKDATAREAD:";
    private static final String AT_CARD_TYPE = "AT^CARDTYPE?";
    private static final String CARD_TYPE = "^CARDTYPE:";
    private static final String AT_CQST = "AT^CQST?";
    private static final String CQST = "^CQST:";
    private static final String AT_ICC_ID = "AT^ICCID?";
    private static final String ICC_ID = "^ICCID:";
    private static final String AT_SIM_SLOT = "AT^SIMSLOT?";
    private static final String SIM_SLOT = "^SIMSLOT:";
    /**
     * Appended to each command line at index 0 of the request; the reply prefix at index 1 is sent
     * without it.
     */
    private static final String TO_NEXT_LINE = "\r";
    /**
     * Substring getAtFaultCardType looks for in the second and third comma-separated fields of a
     * CARDTYPE reply.
     */
    private static final String RESULT_HARDWARE_FAIL = "0";
    /**
     * A CQST reply equal to this means no-card mode.
     */
    private static final String RESULT_INFO_FAIL = "1";
    private static final String CLASS_NAME_PHONE_FACTORY = "com.android.internal.telephony.PhoneFactory";
    private static final String CLASS_NAME_PHONE = "com.android.internal.telephony.Phone";
    private static final String CLASSNAME_TELEPHONE_MANAGER = "android.telephony.TelephonyManager";
    private static final String INVOKE_METHOD_NAME = "invokeOemRilRequestStrings";
    private static final String METHOD_GET_PHONE = "getPhone";
    private static final String METHOD_GET_SUBSCRIBER_ID = "getSubscriberId";
    /**
     * Codes 0 to 3 are the per-slot commands in sending order and 4 follows ICCID directly, so
     * analysisDetectResult can step with mAtMsg++ and land on the SIM state check after slot 1's
     * ICCID.
     */
    private static final int SEND_AT_CQST_MSG = 0;
    private static final int SEND_AT_CARDATR_MSG = 1;
    private static final int SEND_AT_CARDTYPE_MSG = 2;
    private static final int SEND_AT_ICCID_MSG = 3;
    private static final int CHECK_SIM_PROP_MSG = 4;
    private static final int CHECK_IMSI_MSG = 5;
    private static final int CHECK_AT_RESULT_MSG = 6;
    private static final int TEST_END_MSG = 7;
    private static final String COMMA = ",";
    private static final String EMPTY_STRING = "";
    private static final int SLOT0 = 0;
    private static final int SLOT1 = 1;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int ARRAY_INITIAL_CAPACITY = 2;
    private static final int ARRAY_VALID_LENGTH = 2;
    /**
     * A CARDATR reply of this many characters or fewer counts as SIM_HORT_CIRCUITED.
     */
    private static final int RESULT_SIZE = 4;
    /**
     * A CARDATR reply made of exactly two double-quote characters counts as a hardware failure.
     */
    private static final String EMPTY_JSON_STRING = "\"\"";

    /**
     * Two-element request for invokeOemRilRequestStrings: the command line at index 0 and its
     * reply prefix at index 1; sendCmd overwrites this same array for each command.
     */
    private String[] mAtWithpres = new String[ARRAY_INITIAL_CAPACITY];
    /**
     * Refers to the same array as mAtWithpres; isSuccess passes this reference to the RIL call.
     */
    private String[] mAtCommands = mAtWithpres;
    AtSet mCurrentAt;
    /**
     * Next message code to post once a reply has been judged; starts at CQST for slot 0.
     */
    private int mAtMsg = SEND_AT_CQST_MSG;
    /**
     * Slot receiving AT commands; moves to SLOT1 when slot 0 finishes or fails.
     */
    private int mSlotId = SLOT0;
    /**
     * Per-slot outcomes passed to the callback: 0 pass, 1 fail, -1 until a step sets it.
     */
    private int mMainSimResult = -1;
    private int mSubSimResult = -1;
    /**
     * Faults gathered per slot; the callback receives these same list objects.
     */
    private List<AtFault> mMainSimExtras = new ArrayList<>(DEFAULT_CAPACITY);
    private List<AtFault> mSubSimExtras = new ArrayList<>(DEFAULT_CAPACITY);
    private Handler mAtHandler;
    private Context mContext;
    private HandlerThread mHandlerThread;
    private AtCmdCallBack mListener = null;

    /**
     * Starts the AT command check; the listener receives the results.
     *
     * @param listener listener for the results
     */
    public void checkAtCmd(AtCmdCallBack listener) {
        // The handler must exist before the post, and mListener and mContext are set first so the
        // handler thread finds them when the first step runs.
        initThread();
        mListener = listener;
        mContext = BaseApplication.getAppContext();
        mAtHandler.sendEmptyMessage(SEND_AT_CQST_MSG);
    }

    private void initThread() {
        // Creates the thread and handler once per instance; later calls reuse them.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
            mHandlerThread.start();
            mAtHandler = new LocalHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * What the RIL reply message carries; it lies outside the step codes 0 to 7, so handleMessage
     * routes it on its own.
     */
    private static final int READ_AT_DONE = 2001;
    /**
     * Static, so it is shared by every instance; onReadAtDone clears it and rebuilds it from each
     * reply before checkAtResult reads it.
     */
    private static String sAtResult = "";

    /**
     * Builds a TelephonyManager through its Context constructor by reflection and calls
     * getSubscriberId with the slot index. Any step that yields an empty Optional gives an empty
     * string, which checkImsiMsg counts as CARD_NO_IMSI; null is returned only when an
     * UnsupportedOperationException is thrown, and checkImsiMsg just logs it.
     */
    private String getImsi(int i) {
        Class telephonyManagerClass = CompatUtils.getClass(CLASSNAME_TELEPHONE_MANAGER).orElse(null);
        String ret = null;
        try {
            ret = CompatUtils.getConstructor(telephonyManagerClass, Context.class)
                .flatMap(constructor -> CompatUtils.newInstance(constructor, mContext))
                .map(obj -> CompatUtils.invokeMethod(METHOD_GET_SUBSCRIBER_ID, obj, new Object[]{i}))
                .flatMap(imsi -> Utils.safeTypeConvert(imsi, String.class))
                .orElse(EMPTY_STRING);
            Log.i(TAG, "invoke succ getSubscriberId(i) " + i);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "occur Unsupported Operation Exception.");
        }
        return ret;
    }

    private boolean sendCmd(int slot, AtSet cmd) {
        // Points the alias back at the shared array, then fills it; for CQST it becomes
        // {"AT^CQST?\r", "^CQST:"}.
        mAtCommands = mAtWithpres;
        switch (cmd) {
            case PHONESIMLOCKINFO:
                mAtWithpres[0] = AT_PHONE_SIM_LOCK_INFO + TO_NEXT_LINE;
                mAtWithpres[1] = CMD_SIM_LOCK_INFO;
                break;
            case CARDATR:
                mAtWithpres[0] = AT_CARDATR + TO_NEXT_LINE;
                mAtWithpres[1] = CMD_CARDATR;
                break;
            case CPIN:
                mAtWithpres[0] = AT_CPIN + TO_NEXT_LINE;
                mAtWithpres[1] = CPIN;
                break;
            case SIMLOCKDATAREAD:
                mAtWithpres[0] = AT_SIM_LOCK_DATA_READ + TO_NEXT_LINE;
                mAtWithpres[1] = SIM_LOCK_DATA_READ;
                break;
            case CARDTYPE:
                mAtWithpres[0] = AT_CARD_TYPE + TO_NEXT_LINE;
                mAtWithpres[1] = CARD_TYPE;
                break;
            case CQST:
                mAtWithpres[0] = AT_CQST + TO_NEXT_LINE;
                mAtWithpres[1] = CQST;
                break;
            case ICCID:
                mAtWithpres[0] = AT_ICC_ID + TO_NEXT_LINE;
                mAtWithpres[1] = ICC_ID;
                break;
            case SIMSLOT:
                mAtWithpres[0] = AT_SIM_SLOT + TO_NEXT_LINE;
                mAtWithpres[1] = SIM_SLOT;
                break;
            default:
        }
        // Passing false means the result is true only when the reflective call returns without one
        // of the exceptions caught there.
        return isSuccess(slot, false);
    }

    /**
     * Looks up PhoneFactory.getPhone(int) for the slot and calls Phone.invokeOemRilRequestStrings
     * with the command array and a READ_AT_DONE message from this handler, so the reply arrives
     * later on the handler thread in onReadAtDone. The flag only says the request was handed over,
     * not that the modem answered.
     */
    private boolean isSuccess(int slot, boolean isAt) {
        boolean success = isAt;
        Message msg = mAtHandler.obtainMessage(READ_AT_DONE);
        try {
            Class phoneFactoryClass = Class.forName(CLASS_NAME_PHONE_FACTORY);
            Method getPhone = phoneFactoryClass.getMethod(METHOD_GET_PHONE, Integer.TYPE);
            // getPhone is static, so the receiver argument is not used.
            Object instance = getPhone.invoke(phoneFactoryClass, slot);
            Class phoneClass = Class.forName(CLASS_NAME_PHONE);
            Method method = phoneClass.getMethod(INVOKE_METHOD_NAME, String[].class, Message.class);
            method.invoke(instance, mAtCommands, msg);
            success = true;
        } catch (ClassNotFoundException err) {
            Log.e(TAG, "class not found.");
        } catch (NoSuchMethodException err) {
            Log.e(TAG, "occur no such field error.");
        } catch (IllegalArgumentException err) {
            Log.e(TAG, "occur illegal argument exception.");
        } catch (IllegalAccessException err) {
            Log.e(TAG, "occur illegal access exception.");
        } catch (InvocationTargetException err) {
            Log.e(TAG, "occur invocation target exception.");
        }
        return success;
    }

    /**
     * Turns the joined reply in sAtResult into a fault for the command in mCurrentAt, then lets
     * analysisDetectResult update mAtMsg and mSlotId before the handler posts mAtMsg.
     */
    private void checkAtResult() {
        AtFault fault = null;
        boolean testEnd = false;
        switch (mCurrentAt) {
            case CARDATR:
                // A reply of two quote characters is a hardware failure; any other reply of 4
                // characters or fewer, an empty one included, is SIM_HORT_CIRCUITED; longer
                // replies pass and only their length is logged.
                if (EMPTY_JSON_STRING.equals(sAtResult)) {
                    fault = AtFault.CARD_HARDWARE_FAIL;
                    testEnd = true;
                } else if (sAtResult.length() <= RESULT_SIZE) {
                    fault = AtFault.SIM_HORT_CIRCUITED;
                    testEnd = true;
                } else {
                    if (!TextUtils.isEmpty(sAtResult)) {
                        Log.i(TAG, "sAtResult length : " + sAtResult.length());
                    }
                }
                break;
            case CARDTYPE:
                fault = getAtFaultCardType(fault);
                break;
            case CQST:
                // A CQST reply of exactly "1" means no-card mode and ends the slot.
                if (RESULT_INFO_FAIL.equals(sAtResult)) {
                    fault = AtFault.CARD_NOCARD_MODE;
                    testEnd = true;
                }
                break;
            case ICCID:
                // Empty when every reply element was blank after trimming; that counts as a
                // hardware failure.
                if (sAtResult.isEmpty()) {
                    fault = AtFault.CARD_HARDWARE_FAIL;
                    testEnd = true;
                }
                break;
            default:
        }
        analysisDetectResult(testEnd, fault);
    }

    /**
     * Picks the next step: a fault ends the current slot, otherwise the next AT command
     * (or the second slot after the last command of the first one) follows.
     */
    private void analysisDetectResult(boolean testEnd, AtFault fault) {
        // A fatal fault marks the slot as failed (result 1) and stops its remaining commands. For
        // slot 0 the check moves on to slot 1; for slot 1 it goes on to the SIM state check, as
        // after the last command, skipping the IMSI check.
        if (testEnd) {
            if (mSlotId == SLOT0) {
                mMainSimResult = 1;
                mMainSimExtras.add(fault);
                mSlotId = SLOT1;
                mAtMsg = SEND_AT_CQST_MSG;
            } else {
                mSubSimResult = 1;
                mSubSimExtras.add(fault);
                mAtMsg = CHECK_SIM_PROP_MSG;
            }
        } else if (mAtMsg == SEND_AT_ICCID_MSG && mSlotId == SLOT0) {
            mSlotId = SLOT1;
            mAtMsg = SEND_AT_CQST_MSG;
        } else {
            // Moves to the next command; after slot 1's ICCID (3) this gives CHECK_SIM_PROP_MSG
            // (4).
            mAtMsg++;
        }
    }

    /**
     * Splits the reply on commas and returns CARD_HARDWARE_FAIL when there are at least three
     * fields and fields 1 and 2 both contain "0"; "a,0,0" gives the fault, while "a,1,0" or "a,0"
     * return the passed-in value unchanged. Because contains is used, a field such as "10" also
     * matches.
     */
    private AtFault getAtFaultCardType(AtFault fault) {
        String[] values = sAtResult.split(COMMA);
        if (values.length > INDEX_2 && values[INDEX_1].contains(RESULT_HARDWARE_FAIL) && values[INDEX_2]
            .contains(RESULT_HARDWARE_FAIL)) {
            fault = AtFault.CARD_HARDWARE_FAIL;
        }
        return fault;
    }

    /**
     * check sim prop
     */
    private void checkSimPropMsg() {
        // A missing TelephonyManager gives a phone count of 0, which leaves both results as the
        // earlier steps set them.
        TelephonyManager manager = Utils.safeTypeConvert(mContext.getSystemService(Context.TELEPHONY_SERVICE),
            TelephonyManager.class).orElse(null);
        int phoneCount = manager == null ? 0 : manager.getPhoneCount();
        Log.i(TAG, "phoneCount:" + phoneCount);
        if (phoneCount > 0) {
            // READY makes slot 0 pass, though faults already in its list stay; otherwise a slot
            // that had passed gets CARD_SOFTWARE_FAIL added, and the slot fails.
            if (manager.getSimState(SLOT0) == TelephonyManager.SIM_STATE_READY) {
                mMainSimResult = 0;
            } else {
                if (mMainSimResult == 0) {
                    mMainSimExtras.add(AtFault.CARD_SOFTWARE_FAIL);
                }
                mMainSimResult = 1;
            }
            if (phoneCount > SLOT1) {
                checkSimByPhoneCount(manager);
            } else {
                // On a one-slot phone the second slot is reported as -1.
                mSubSimResult = -1;
            }
        }

        // Posted whatever the phone count, so the check reaches the callback once this step runs.
        mAtHandler.sendEmptyMessage(TEST_END_MSG);
    }

    /**
     * Applies the slot 0 rule to slot 1: READY passes, otherwise an earlier pass adds
     * CARD_SOFTWARE_FAIL and the slot fails.
     */
    private void checkSimByPhoneCount(TelephonyManager manager) {
        if (manager.getSimState(SLOT1) == TelephonyManager.SIM_STATE_READY) {
            mSubSimResult = 0;
        } else {
            if (mSubSimResult == 0) {
                mSubSimExtras.add(AtFault.CARD_SOFTWARE_FAIL);
            }
            mSubSimResult = 1;
        }
    }

    /**
     * Runs every step on the HandlerThread looper, so steps never run at the same time as each
     * other.
     */
    private class LocalHandler extends Handler {
        private static final String CLASSNAME_ASYNC_RESULT = "android.os.AsyncResult";
        private static final String FIELD_RESULT = "result";
        private static final String FIELD_EXCEPTION = "exception";
        private static final String CHIP_TYPE_MTK = "MTK";

        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg " + msg.what + " received at " + System.currentTimeMillis());
            switch (msg.what) {
                case SEND_AT_CQST_MSG:
                    // mCurrentAt is set before sending so checkAtResult can judge the reply; if
                    // the request cannot be handed over, the remaining AT commands for both slots
                    // give way to the IMSI check.
                    mCurrentAt = AtSet.CQST;
                    if (!sendCmd(mSlotId, AtSet.CQST)) {
                        mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    }
                    break;
                case SEND_AT_CARDATR_MSG:
                    mCurrentAt = AtSet.CARDATR;
                    if (!sendCmd(mSlotId, AtSet.CARDATR)) {
                        mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    }
                    break;
                case SEND_AT_CARDTYPE_MSG:
                    mCurrentAt = AtSet.CARDTYPE;
                    if (!sendCmd(mSlotId, AtSet.CARDTYPE)) {
                        mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    }
                    break;
                case SEND_AT_ICCID_MSG:
                    mCurrentAt = AtSet.ICCID;
                    if (!sendCmd(mSlotId, AtSet.ICCID)) {
                        mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    }
                    break;
                case CHECK_SIM_PROP_MSG:
                    checkSimPropMsg();
                    break;
                case CHECK_IMSI_MSG:
                    checkImsiMsg();
                    break;
                case READ_AT_DONE:
                    onReadAtDone(msg);
                    break;
                case CHECK_AT_RESULT_MSG:
                    // checkAtResult must run first because it sets mAtMsg to the next step.
                    checkAtResult();
                    mAtHandler.sendEmptyMessage(mAtMsg);
                    break;
                case TEST_END_MSG:
                    Log.i(TAG, "main sim test result : " + mMainSimResult + ",sub sim test result : "
                        + mSubSimResult);
                    // The listener receives the live fault lists, not copies.
                    if (mListener != null) {
                        mListener.onAtCmdCheckFinished(mMainSimExtras, mMainSimResult, mSubSimExtras, mSubSimResult);
                    }
                    break;
                default:
            }
        }

        /**
         * Skipped on MTK chips. For each slot, a non-blank IMSI sets the result to 0, a blank one
         * adds CARD_NO_IMSI and sets it to 1, and null leaves it as it was; in every case the SIM
         * state check follows.
         */
        private void checkImsiMsg() {
            if (!CHIP_TYPE_MTK.equals(PlatformUtils.getChipType())) {
                String imsi = getImsi(SLOT0);
                if (imsi == null) {
                    Log.i(TAG, "getImsi 0 failed");
                } else if (!imsi.trim().isEmpty()) {
                    mMainSimResult = 0;
                } else {
                    mMainSimExtras.add(AtFault.CARD_NO_IMSI);
                    mMainSimResult = 1;
                }
                imsi = getImsi(SLOT1);
                if (imsi == null) {
                    Log.i(TAG, "getImsi 1 failed");
                } else if (!imsi.trim().isEmpty()) {
                    mSubSimResult = 0;
                } else {
                    mSubSimResult = 1;
                    mSubSimExtras.add(AtFault.CARD_NO_IMSI);
                }
            }
            mAtHandler.sendEmptyMessage(CHECK_SIM_PROP_MSG);
        }

        /**
         * Reads the AsyncResult exception and result fields by reflection from the RIL reply. With
         * no exception and a non-empty String[] result, the trimmed elements are joined into
         * sAtResult, e.g. {" a ", "b"} becomes "ab", and CHECK_AT_RESULT_MSG follows; an exception
         * or an empty result goes to the IMSI check instead.
         */
        private void onReadAtDone(Message msg) {
            Field resultField;
            Field exceptionField;
            Class asyncResultClass = CompatUtils.getClass(CLASSNAME_ASYNC_RESULT).orElse(null);
            // Cleared first so that a failed read does not leave the previous command's reply
            // behind.
            sAtResult = EMPTY_STRING;
            exceptionField = CompatUtils.getField(asyncResultClass, FIELD_EXCEPTION).orElse(null);
            resultField = CompatUtils.getField(asyncResultClass, FIELD_RESULT).orElse(null);
            if (!CompatUtils.getFieldValue(msg.obj, exceptionField).isPresent()) {
                String[] result = Utils.safeTypeConvert(CompatUtils.getFieldValue(msg.obj, resultField).orElse(null),
                    String[].class).orElse(null);
                if (result == null || result.length < 1) {
                    mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
                    Log.i(TAG, "No value return. Maybe ril not support this at cmd.");
                    return;
                }
                for (int i = 0; i < result.length; i++) {
                    sAtResult += result[i].trim();
                }
                mAtHandler.sendEmptyMessage(CHECK_AT_RESULT_MSG);
            } else {
                Log.e(TAG, "READ_AT_DONE exception");
                mAtHandler.sendEmptyMessage(CHECK_IMSI_MSG);
            }
        }
    }
}

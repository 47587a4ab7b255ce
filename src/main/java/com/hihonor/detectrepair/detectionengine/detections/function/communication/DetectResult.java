package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Detect the outcome of the project
 *
 */
public class DetectResult implements Parcelable {
    private static final int DEFAULT_INITIAL_CAPACITY = 16;

    // Detection item
    public static final String KEY_RF_PDET_CHECK = "rf_pdet_check";

    public static final String KEY_LTE_CAPACITY_CHECK = "lte_capacity_check";

    public static final String KEY_LTE_CARD_CHECK = "lte_card_check";

    public static final String KEY_AIRPLANE_MODE_CHECK = "airplane_mode_check";

    public static final String KEY_PHONE_TYPE_CHECK = "phone_type_check";

    public static final String KEY_PREF_NETTYPE_CHECK = "pref_nettype_check";

    public static final String KEY_SIM0_STATE_CHECK = "sim0_state_check";

    public static final String KEY_SIM0_PRESENT_CHECK = "sim0_present_check";

    public static final String KEY_SIM0_SERVICE_STATE_CHECK = "service_state0_check";

    public static final String KEY_SIM0_SIGNAL_STRENGTH_CHECK = "signal_strength0_check";

    public static final String KEY_SIM1_STATE_CHECK = "sim1_state_check";

    public static final String KEY_SIM1_PRESENT_CHECK = "sim1_present_check";

    public static final String KEY_DATA_SERVICE_STATE_CHECK = "ps_service_state_check";

    public static final String KEY_SIM1_SERVICE_STATE_CHECK = "service_state1_check";

    public static final String KEY_SIM1_SIGNAL_STRENGTH_CHECK = "signal_strength1_check";

    public static final String KEY_DATA_SIGNAL_STRENGTH_CHECK = "ps_signal_strength_check";

    public static final String KEY_VOLTE_SWITCH_CHECK = "volte_switch_check";

    public static final String KEY_LTE_CALL_CHECK = "lte_call_check";

    public static final String KEY_CALL0_CHECK = "gsm_call0_check";

    public static final String KEY_CALL1_CHECK = "gsm_call1_check";

    public static final String KEY_DATA_SLOT_CHECK = "data_slot_check";

    public static final String KEY_DATA_SWITCH_CHECK = "data_switch_check";

    public static final String KEY_APN_SETTINGS_CHECK = "apn_settings_check";

    public static final String KEY_WEB_LOAD_CHECK = "http_check";

    public static final String KEY_4G_SLOT_CHECK = "4g_slot_check";

    public static final String KEY_IMEI_NV_CHECK = "imei_nv_check";

    // DetectResult Key
    /**
     * The call type keyword
     */
    public static final String EXTRA_CALL_TYPE = "call_type";
    /**
     * The keyword for call connection time
     */
    public static final String EXTRA_CALL_CONNECT_DURAITON = "call_connect_duration";
    /**
     * The keyword for call alerted
     */
    public static final String EXTRA_CALL_ALERTED = "call_alerted";
    /**
     * The keyword for call ringing Time
     */
    public static final String EXTRA_CALL_ALERT_DURAITON = "call_alert_duration";
    /**
     * The keyword for call holding time
     */
    public static final String EXTRA_CALL_HOLDING_DURAITON = "call_holding_duration";
    /**
     * The keyword for call actived
     */
    public static final String EXTRA_CALL_ACTIVED = "call_actived";
    /**
     * The keyword for invalid sim ATR
     */
    public static final String EXTRA_SIM_ATR = "sim_atr_invalid";
    /**
     * The keyword for call's sim operator
     */
    public static final String EXTRA_CALL_SIM_OPERATOR = "call_sim_operator";
    /**
     * The keyword for call's lte allowd
     */
    public static final String EXTRA_CALL_ON_LTE_ALLOWED = "call_lte_allowd";
    /**
     * The keyword for web load allowed
     */
    public static final String EXTRA_WEB_LOAD_ALLOWED = "web_load_allowed";
    /**
     * The keyword for voice call signal strength
     */
    public static final String EXTRA_VOICE_SIGNAL_STRENGTH = "voice_signal_strength";
    /**
     * The keyword for voice rat
     */
    public static final String EXTRA_VOICE_RAT = "voice_rat";
    /**
     * The keyword for data signal strength
     */
    public static final String EXTRA_DATA_SIGNAL_STRENGTH = "data_signal_strength";
    /**
     * The keyword for data rat
     */
    public static final String EXTRA_DATA_RAT = "data_rat";
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]=";
    private static final String LOG_NAME_DETAIL_RESULT = "DetailResult:";
    private static final String LOG_NAME_RECOVERY_RESULT = "RecoveryResult:";
    private static final String LOG_NAME_EXTRAS = "mExtras:";
    private static final String LOG_NAME_SUCCESS = "Success:";
    private static final String LOG_NAME_ERROR = " Error:";
    private static final String LOG_NAME_SPEND_TIME = "SpendTime:";
    private static final String LOG_NAME_MS = "ms";
    private Bundle mDetailResult;

    private Bundle mExtras;

    private Bundle mRecoveryResult;

    private DetectItem mItem;

    private boolean mIsRunFinish;

    private boolean mIsRunError;

    private long mStartTime = 0;

    private long mSpendTime = 0;

    /**
     * construct
     */
    public DetectResult() {
        // This constructor leaves mItem null. In that case getCategory, equals, hashCode and
        // toString throw NullPointerException.
        mDetailResult = new Bundle();
        mExtras = new Bundle();
        mRecoveryResult = new Bundle();
    }

    /**
     * The read order must mirror writeToParcel: detail, recovery, extras, two flags as 0/1 ints,
     * start time, spend time, then the item.
     */
    DetectResult(Parcel in) {
        mDetailResult = in.readBundle();
        mRecoveryResult = in.readBundle();
        mExtras = in.readBundle();
        // Any value other than 1 reads as false.
        mIsRunFinish = in.readInt() == 1 ? true : false;
        mIsRunError = in.readInt() == 1 ? true : false;
        mStartTime = in.readLong();
        mSpendTime = in.readLong();
        // The DetectItem class loader is needed so the nested Parcelable can be recreated outside
        // the boot class loader.
        mItem = in.readParcelable(DetectItem.class.getClassLoader());
    }

    /**
     * construct
     *
     * @param item Detection item
     */
    public DetectResult(DetectItem item) {
        this.mItem = item;
        mDetailResult = new Bundle();
        mExtras = new Bundle();
        mRecoveryResult = new Bundle();
    }

    public DetectItem getDetectItem() {
        return mItem;
    }

    public Bundle getDetailResult() {
        return mDetailResult;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public Bundle getRecoveryResult() {
        return mRecoveryResult;
    }

    /**
     * Add a boolean detection result key-value pair
     *
     * @param key Detect item key value
     * @param value Detect item value
     */
    public void putDetectResult(String key, boolean value) {
        mDetailResult.putBoolean(key, value);
    }

    /**
     * Adds a Boolean repair result key-value pair
     *
     * @param key repair result key
     * @param value repair result value
     */
    public void putRecoveryResult(String key, boolean value) {
        mRecoveryResult.putBoolean(key, value);
    }

    /**
     * Add the detection result judgment
     *
     * @param isFinish Does the detection go to completion
     * @param isError Does testing have fatal errors
     */
    public void setRunResult(boolean isFinish, boolean isError) {
        this.mIsRunFinish = isFinish;
        this.mIsRunError = isError;
    }

    /**
     * Return detection result to complete judgment
     *
     * @return isRunFinish
     */
    public boolean getRunResult() {
        return mIsRunFinish;
    }

    /**
     * Set the start time
     *
     * @param startTime startTime
     */
    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * Gets the start time
     *
     * @return Return start time
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Set the duration
     *
     * @param spendTime spendTime
     */
    public void setSpendTime(long spendTime) {
        this.mSpendTime = spendTime;
    }

    /**
     * Get the current detection category
     *
     * @return Return classification name
     */
    public String getCategory() {
        return mItem.getCategory();
    }

    /**
     * Return whether the detection type is repairable
     *
     * @param detectResultKey key of the detection result
     * @return isRecoverable
     */
    public static boolean isRecoverableDetectItem(String detectResultKey) {
        String[] supportRecoveryDetectItems = {
            KEY_AIRPLANE_MODE_CHECK, KEY_LTE_CAPACITY_CHECK, KEY_PREF_NETTYPE_CHECK,
            KEY_DATA_SWITCH_CHECK, KEY_DATA_SLOT_CHECK, KEY_APN_SETTINGS_CHECK
        };
        for (String detectItem : supportRecoveryDetectItems) {
            if (detectResultKey.equals(detectItem)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination is skipped silently, so nothing is written.
        if (dest != null) {
            dest.writeBundle(mDetailResult);
            dest.writeBundle(mRecoveryResult);
            dest.writeBundle(mExtras);
            dest.writeInt(mIsRunFinish ? 1 : 0);
            dest.writeInt(mIsRunError ? 1 : 0);
            dest.writeLong(mStartTime);
            dest.writeLong(mSpendTime);
            // The flags argument from the caller is not forwarded; 0 is used.
            dest.writeParcelable(mItem, 0);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DetectResult) {
            DetectResult detectResult = (DetectResult) obj;
            // Two results are equal when their items are equal, that is same id and subId,
            // whatever their outcomes. A result with a null item throws here.
            return mItem.equals(detectResult.mItem);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mItem.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(DEFAULT_INITIAL_CAPACITY);
        String lineSeparator = System.lineSeparator();
        if (mDetailResult != null && mDetailResult.size() != 0) {
            sb.append(LOG_NAME_DETAIL_RESULT).append(lineSeparator);
            for (String key : mDetailResult.keySet()) {
                // Detail and recovery values are read as booleans, defaulting to false, because
                // only the boolean putters fill them. Extras may hold any type.
                sb.append(LEFT_BRACKET).append(key).append(RIGHT_BRACKET)
                        .append(mDetailResult.getBoolean(key, false)).append(";");
            }
        }
        if (mRecoveryResult != null && mRecoveryResult.size() != 0) {
            sb.append(LOG_NAME_RECOVERY_RESULT).append(lineSeparator);
            for (String key : mRecoveryResult.keySet()) {
                sb.append(LEFT_BRACKET).append(key).append(RIGHT_BRACKET)
                        .append(mRecoveryResult.getBoolean(key, false)).append(";");
            }
        }
        if (mExtras != null && mExtras.size() != 0) {
            sb.append(LOG_NAME_EXTRAS).append(lineSeparator);
            for (String key : mExtras.keySet()) {
                sb.append(LEFT_BRACKET).append(key).append(RIGHT_BRACKET)
                        .append(mExtras.get(key)).append(";");
            }
        }

        // The output is the item line, then success and error flags, then spend time in ms, then
        // the non-empty bundles. The start time is not printed.
        return mItem.toString() + lineSeparator + LOG_NAME_SUCCESS
                + mIsRunFinish + LOG_NAME_ERROR + mIsRunError + lineSeparator
                + LOG_NAME_SPEND_TIME + mSpendTime + LOG_NAME_MS + lineSeparator + sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetectResult> CREATOR = new Creator<DetectResult>() {
        @Override
        public DetectResult createFromParcel(Parcel in) {
            return new DetectResult(in);
        }

        @Override
        public DetectResult[] newArray(int size) {
            return new DetectResult[size];
        }
    };
}

/*
 * Runs one mobile-data check for the default data subscription, recording named boolean results
 * through the DetectCase helpers and offering repairs for those that fail. setUp must run first:
 * it sets up the latches, resolves the subscription and registers a listener whose first
 * service-state and signal-strength callbacks release detect(). detect() then checks the SIM, the
 * data switch, the 4G slot, data registration and whether the preferred APN is among the
 * operator's default-type APNs, and may bind the process to a mobile network. isRecovery later
 * re-applies settings for failed keys and re-checks them, and tearDown removes the listener.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.listener.PhoneStateListenerWrapper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.ServiceStateEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.android.telephony.TelephonyManagerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DataDetectCase extends DetectCase {
    /**
     * Appended after the operator clause in getDefaultApnList, so rows whose type is exactly 'ims'
     * or 'xcap' are dropped from the APN query.
     */
    private static final String APN_QUERY_SQL_FILTER_CONDITION = " NOT (type='ims') AND NOT (type='xcap')";

    private static final String DEFAULT_APN_TYPE = "default";

    private static final String EDITED_STATUS = "edited";

    private static final String EMPTY_STRING = "";

    private static final String PREFERRED_APN_URI = "content://telephony/carriers/preferapn";

    private static final String RESTORE_APN_SUBID = "content://telephony/carriers/restore/subId";

    private static final String TELCOM_OPERATOR_NUMERIC = "ro.cdma.home.operator.numeric";

    private static final String TELCOM_OPERATOR_PLMN = "46003";

    private static final String TELECOM_SELECTION_FILTER_CONDITION = " and ((visible = 1";

    private static final String TELECOM_SELECTION_VISIBLE_NULL = ") or visible is null)";

    private static final String TELECOM_SELECTION_WHERE_FILTER_CONDITION = " and (bearer=14 or bearer=13)";

    private static final String TELEPHONY_USING_SUBID = "content://telephony/carriers/subId";

    private static final String WAP_APN = "wap";

    private static final String WHERE_BEARER_UNSPECIFIED = " and bearer=0";

    private static final String WHERE_FILTER_CONDITION_AND = "AND";

    private static final String WHERE_FILTER_CONDITION_NUMERIC = "numeric=\"";

    /**
     * Matches the two listener callbacks that each count the phone-state latch down once.
     */
    private static final int COUNT_DOWN_LATCH = 2;

    private static final int COLLECTION_DEFAULT_LENGTH = 10;

    /**
     * Upper bound in milliseconds that setWebLoadProbeResult waits on the web-load latch.
     */
    private static final int WEBLOAD_TIMER_LEN = 10000;

    /**
     * Value of the "edited" column that isWapOrNewApn treats as a user-edited APN.
     */
    private static final int USER_EDITED = 1;

    private static final int SLEEPING_TIME = 2000;

    private static final int SHORTER_SLEEP_TIME = 1000;

    /**
     * Milliseconds detect() waits for the first service state and signal strength before reading
     * them.
     */
    private static final int PHONESTATE_INTERVAL = SHORTER_SLEEP_TIME;

    /**
     * Sentinel for an unresolved subscription or slot, also returned by the helper lookups when
     * the platform class or method is missing.
     */
    private static final int INITIAL_VALUE = -1;

    private ConnectivityManager mConnectivityManager;

    /**
     * Read by getOperatorNumericSelection to look up the SIM operator; it is set only by the
     * two-argument getDefaultApnList, otherwise it keeps the constructor value.
     */
    private int mDataSlotId;

    /**
     * Shared by detect, the listener, the APN queries and isRecovery; the two-argument
     * getDefaultApnList overwrites it.
     */
    private int mDataSubId;

    private PhoneStateListener mPhoneStateListener;

    /**
     * Created with two counts in setUp; the listener counts it down once per callback kind, the
     * first time that kind arrives.
     */
    private CountDownLatch mPhoneStateLocker;

    /**
     * Latest value delivered by the listener; detect() needs it non-null before the data-state
     * check.
     */
    private SignalStrength mSignalStrength;

    /**
     * Latest service state from the listener, read by detect() for the data registration state.
     */
    private ServiceState mSs;

    private TelephonyManager mTelephonyManager;

    /**
     * One-count latch that setWebLoadProbeResult waits on for at most WEBLOAD_TIMER_LEN.
     */
    private CountDownLatch mWebLoadLocker;

    BroadcastReceiver mReceiver = new BroadcastReceiver() {//lint !e19
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
        }
    };

    public DataDetectCase() {
        // Both ids start at the sentinel until setUp or the two-argument getDefaultApnList
        // resolves them.
        mDataSubId = INITIAL_VALUE;
        mDataSlotId = INITIAL_VALUE;
    }

    /**
     * setUp a listener for telecom data events
     *
     * @param looper {@link Looper} the looper thread
     */
    @Override
    public void setUp(Looper looper) {
        // The latches are created before the listener is registered so that early callbacks count
        // down the instances detect() later awaits.
        mPhoneStateLocker = new CountDownLatch(COUNT_DOWN_LATCH);
        mWebLoadLocker = new CountDownLatch(1);
        mDataSubId = DetectUtil.getDefaultDataSubId(mCtx);
        // Copies the resolved subscription into the DetectItem of the result so later readers of
        // the item see the same id.
        setSubId(mDataSubId);
        Object obj = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (obj instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) obj;
        }

        obj = mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (obj instanceof ConnectivityManager) {
            mConnectivityManager = (ConnectivityManager) obj;
        }

        // Callbacks arrive on the main looper, not the looper passed in, so detect() on another
        // thread can block on the latch while they run.
        mPhoneStateListener = getPhoneStateListener(mDataSubId);

        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        // The base class stamps the start time last, after registration, and tearDown uses it to
        // compute the spent time.
        super.setUp(looper);
    }

    /**
     * cancel setUp a listener for telecom data events
     */
    @Override
    public void tearDown() {
        // Stops callbacks before the base class records the elapsed time.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        try {
            // An IllegalArgumentException here means the receiver was never registered; it is
            // logged and teardown continues.
            mCtx.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "receiver not registered");
        }
        super.tearDown();
    }

    /**
     * detect telecom data
     *
     * @return whether detect success
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean detect() {
        // Without a ready SIM the check stops and returns false, leaving no results recorded.
        final int simState = mTelephonyManager.getSimState(mDataSubId);
        if (simState != TelephonyManager.SIM_STATE_READY) {
            return false;
        }

        if (DetectUtil.isOverSeaUser()) {
            return false;
        }

        boolean isUserDataEnabled = DetectUtil.isUserDataEnabled(mCtx);
        putDetectResult("data_switch_check", isUserDataEnabled);
        // Stores whether the data subscription id equals the id reported by getDefault4gSlotId,
        // which is -1 when that lookup fails.
        putDetectResult("data_slot_check", mDataSubId == getDefault4gSlotId());

        try {
            // Blocks until both listener callback kinds have fired or 1000 ms pass; a timeout is
            // not an error here, because the null checks below catch missing state.
            mPhoneStateLocker.await(PHONESTATE_INTERVAL, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Log.e(TAG, "InterruptedException happened");
        }

        // Requires both callbacks to have delivered and the data registration state, not the voice
        // state, to be in service; otherwise detect() returns false without an APN or HTTP result.
        if (mSs == null || mSignalStrength == null || ServiceStateEx.getDataState(mSs) != ServiceState.STATE_IN_SERVICE) {
            Log.e(TAG, "ServiceState invalid");
            return false;
        }

        boolean defaultApnSettingsIsOk = false;
        String selectedApn = getSelectedApn(mCtx);
        List<String> defaultApnList = getDefaultApnList(mCtx);
        // The APN check passes only when the preferred APN name appears verbatim in the list of
        // default-type APNs for the operator; a null selection or an empty list fails it.
        if (selectedApn != null && defaultApnList.size() != 0 && defaultApnList.contains(selectedApn)) {
            defaultApnSettingsIsOk = true;
        }
        putDetectResult("apn_settings_check", defaultApnSettingsIsOk);
        // The wait runs only when the probe bound the process to a mobile network; otherwise
        // startWebLoadProbe has already stored http_check as false.
        if (startWebLoadProbe(isUserDataEnabled, defaultApnSettingsIsOk)) {
            setWebLoadProbeResult();
        }
        return true;
    }

    private PhoneStateListener getPhoneStateListener(int subId) {
        return new PhoneStateListenerWrapper(subId, Looper.getMainLooper()) {
            // Subscription id as reported by the wrapper for this listener instance.
            final int mSubscription = PhoneStateListenerWrapper.getSubscription(this);

            /**
             * onServiceStateChanged
             *
             * @param state ServiceState
             */
            @Override
            public void onServiceStateChanged(ServiceState state) {
                Log.i(TAG, "onServiceStateChanged:" + state);
                // Counts down only on the first delivery, so repeated state changes cannot drain
                // the latch on their own.
                if (mSs == null) {
                    mPhoneStateLocker.countDown();
                }
                mSs = state;
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                Log.i(TAG, "signalStrength:" + signalStrength);
                // Same first-delivery rule as the service-state callback, giving exactly one count
                // each.
                if (mSignalStrength == null) {
                    mPhoneStateLocker.countDown();
                }
                mSignalStrength = signalStrength;
            }
        };
    }

    /**
     * method to get the selected APN
     *
     * @param context context
     * @return selected APN
     */
    @Nullable
    public static String getSelectedApn(@Nullable Context context) {
        String selectedAPN = null;
        Cursor cursor = null;
        if (context == null) {
            Log.d(TAG, "context is null");
            return null;
        }

        try {
            Uri apnUri = Uri.parse(PREFERRED_APN_URI);
            // The preferred APN is addressed by appending the default data slot id, not the
            // subscription id, to the preferapn URI.
            Uri getSelectedApnUri = ContentUris.withAppendedId(apnUri, (long) DetectUtil.getDefaultDataSlotId(context));
            cursor = context.getContentResolver()
                    .query(getSelectedApnUri, new String[] {"apn"}, null, null,
                            "name ASC");

            // Only the first row's apn column is used; no rows, a null cursor or a caught SQL or
            // argument error all give null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                selectedAPN = cursor.getString(0);
            }
        } catch (SQLException ex) {
            Log.e(TAG, "getSelectedApn fail");
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "getSelectedApn fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.e(TAG, "getSelectedApn:" + selectedAPN);
        return selectedAPN;
    }

    /**
     * method to detect whether the APN is new or WAP
     *
     * @param context context
     * @return true if APN is new or WAP
     */
    public static boolean isWapOrNewApn(@Nullable Context context) {
        if (context == null) {
            Log.d(TAG, "context is null");
            return false;
        }
        Cursor cursor = null;

        try {
            Uri apnUri = Uri.parse(PREFERRED_APN_URI);
            // Reads the same preferred APN row as getSelectedApn, here taking the type, name and
            // edited flag.
            Uri getSelectedApnUri = ContentUris.withAppendedId(apnUri, (long) DetectUtil.getDefaultDataSlotId(context));
            String[] projection = {"type", "apn", EDITED_STATUS};
            cursor = context.getContentResolver()
                    .query(getSelectedApnUri, projection, null, null, "name ASC");

            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            cursor.moveToFirst();

            int typeId = cursor.getColumnIndex("type");
            int apnId = cursor.getColumnIndex("apn");
            int editedId = cursor.getColumnIndex(EDITED_STATUS);
            String apnType = cursor.getString(typeId);
            String apnName = cursor.getString(apnId);
            boolean isApnEdited = cursor.getInt(editedId) == USER_EDITED;
            Log.i(TAG, "apnType = " + apnType + ", apnName = " + apnName + ", isApnEdited = " + isApnEdited);
            // A null type or name gives false; otherwise a user-edited row wins, or a name
            // containing "wap" with a type containing "default" also returns true.
            if (apnType != null && apnName != null) {
                if (isApnEdited) {
                    return true;
                } else if (apnName.contains(WAP_APN) && apnType.contains(DEFAULT_APN_TYPE)) {
                    return true;
                } else {
                    Log.i(TAG, "others");
                }
            }
        } catch (SQLException ex) {
            Log.e(TAG, "isWapOrNewApn fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private String getTelecomOperatorNumericSelection(int subId) {
        String where = "";
        final int networkType = getNetworkType(subId);

        where = TELECOM_SELECTION_FILTER_CONDITION;

        // For the network types EHRPD or LTE the bearer clause allows only the two listed values;
        // any other type, including the -1 sentinel, requires bearer=0.
        if (networkType == TelephonyManager.NETWORK_TYPE_EHRPD || networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            where += TELECOM_SELECTION_WHERE_FILTER_CONDITION;
        } else {
            where += WHERE_BEARER_UNSPECIFIED;
        }

        where += TELECOM_SELECTION_VISIBLE_NULL;

        // For LTE the result is " and ((visible = 1 and (bearer=14 or bearer=13)) or visible is
        // null)", which is appended right after the numeric clause.
        return EMPTY_STRING + where;
    }

    private String getOperatorNumericSelection() {
        String where = "";
        final String simOp = getSimOperator(mDataSlotId);
        // With no SIM operator the selection is empty, so the APN query is filtered only by the
        // ims/xcap exclusion.
        if (simOp == null || simOp.isEmpty()) {
            return EMPTY_STRING;
        }

        boolean isChinaTelecom = DetectUtil.isChinaTelcomCard(simOp);
        // For a China Telecom card the numeric value comes from the system property, falling back
        // to the constant; other cards use the SIM operator as read.
        String where2 = WHERE_FILTER_CONDITION_NUMERIC
                + (isChinaTelecom ? SystemPropertiesEx.get(TELCOM_OPERATOR_NUMERIC, TELCOM_OPERATOR_PLMN) : simOp)
                + "\"";

        if (isChinaTelecom) {
            where2 += getTelecomOperatorNumericSelection(mDataSubId);
        }
        where = where2 + WHERE_FILTER_CONDITION_AND;
        Log.d(TAG, "getOperatorNumericSelection: " + where);
        return where;
    }

    /**
     *
     * method to get the default APN list
     *
     * @param context context
     * @param subId subId
     * @return default APN list
     */
    @NonNull
    public List<String> getDefaultApnList(@Nullable Context context, int subId) {
        // Overwrites the shared subscription field, so later detect or isRecovery calls on this
        // instance use this id too.
        mDataSubId = subId;
        try {
            // If the slot lookup class or method is missing, mDataSlotId keeps its previous value.
            mDataSlotId = SubscriptionManagerEx.getSlotIndex(mDataSubId);
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            Log.e(TAG, "get slot index error.");
        }
        // Delegates to the one-argument form, which reads mDataSubId and mDataSlotId set just
        // above.
        return getDefaultApnList(context);
    }

    /**
     * method to get the default APN list
     *
     * @param context context
     * @return default APN list
     */
    @NonNull
    public List<String> getDefaultApnList(@Nullable Context context) {
        List<String> dataList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        final Uri simpleApnUri = Uri.parse(TELEPHONY_USING_SUBID);
        final String where = getOperatorNumericSelection() + APN_QUERY_SQL_FILTER_CONDITION;
        Cursor cursor = null;

        try {
            // APN rows are queried per subscription id, unlike the preferred APN, which is queried
            // per slot.
            final Uri getApnListIrl = ContentUris.withAppendedId(simpleApnUri, (long) mDataSubId);
            cursor = context.getContentResolver()
                    .query(getApnListIrl, new String[] {"apn", "type"}, where, null,
                            "name ASC");
            boolean isWebLoadEnable = false;
            if (cursor != null) {
                int apnId = cursor.getColumnIndex("apn");
                int typeId = cursor.getColumnIndex("type");
                String apnName;
                String apnTypes;
                // Each row's comma-separated type list is scanned; for example "default,supl"
                // contains "default", so that row's name is added, while "mms" alone is skipped.
                while (cursor.moveToNext()) {
                    apnName = cursor.getString(apnId);
                    apnTypes = cursor.getString(typeId);
                    if (!NullUtil.isNull(apnTypes)) {
                        for (String type : apnTypes.split(",")) {
                            isWebLoadEnable = DEFAULT_APN_TYPE.equals(type) || isWebLoadEnable;
                        }
                        if (isWebLoadEnable) {
                            dataList.add(apnName);
                            // The flag is reset after each add, so a matching row cannot carry
                            // over into the next row.
                            isWebLoadEnable = false;
                        }
                    }
                }
            } else {
                Log.e(TAG, "cursor is empty");
                // A null cursor returns the still-empty list; caught query errors also fall
                // through to return whatever was collected.
                return dataList;
            }
        } catch (SQLException ex) {
            Log.e(TAG, "Failed to get database data");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i(TAG, "getDefaultApnList: " + dataList);
        return dataList;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    boolean startWebLoadProbe(boolean isUserDataEnabled, boolean isDefaultApnSettingsOk) {
        Log.i(TAG, "startWebLoadProbe");
        // The probe needs the data switch on, a valid default APN and a successful bind; any
        // failure records web_load_allowed and http_check as false.
        if (isUserDataEnabled && isDefaultApnSettingsOk) {
            if (bindDetectToMobileNetwork()) {
                return true;
            }
        }
        putDetectExtra("web_load_allowed", false);
        putDetectResult("http_check", false);
        return false;
    }

    void setWebLoadProbeResult() {
        try {
            // Returns after the latch opens or after 10000 ms; an interrupt is logged and also
            // ends the wait.
            mWebLoadLocker.await(WEBLOAD_TIMER_LEN, TimeUnit.MILLISECONDS);
            Log.i(TAG, "mWebLoadLocker break");
        } catch (InterruptedException ex) {
            Log.e(TAG, "Exception happened InterruptedException");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean bindDetectToMobileNetwork() {
        // The first network whose NetworkInfo type is mobile is bound for the whole process, and
        // the result of that bind is returned; with none found the result is false.
        Network[] networks = mConnectivityManager.getAllNetworks();
        if (networks != null) {
            for (Network network : networks) {
                NetworkInfo info = mConnectivityManager.getNetworkInfo(network);
                if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return mConnectivityManager.bindProcessToNetwork(network);
                }
            }
        }
        return false;
    }

    /**
     * method to restore the default APN
     *
     * @param subId subId
     */
    public void restoreDefaultApn(int subId) {
        final Uri uri = Uri.parse(RESTORE_APN_SUBID);
        if (mCtx == null) {
            return;
        }
        // Deleting on the restore URI for the given subscription id asks the telephony provider to
        // reset its APNs; nothing happens when no context has been set.
        mCtx.getContentResolver().delete(ContentUris.withAppendedId(uri, (long) subId),
                null,
                null);
    }

    /**
     * Each recoverable key is one that failed detection, is marked recoverable and has not yet
     * recovered; its fix is applied, the code sleeps so the setting can take effect, then
     * re-checks it.
     */
    @Override
    @SuppressWarnings("MissingPermission")
    boolean isRecovery(Looper looper) {
        Object obj = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephonyManager = (obj instanceof TelephonyManager) ? (TelephonyManager) obj : null;
        for (String key : getRecoverableKey()) {
            if (key.equals("data_switch_check")) {
                // Enables data on the looked-up TelephonyManager, which may be null if the service
                // lookup did not return one, then re-reads the switch after 1000 ms.
                TelephonyManagerEx.setDataEnabled(telephonyManager, true);
                try {
                    Thread.sleep(SHORTER_SLEEP_TIME);
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException happened at setDataEnabled");
                }
                putRecoveryResult(key, DetectUtil.isUserDataEnabled(mCtx));
            } else if (key.equals("data_slot_check")) {
                // Asks for the data subscription id to be used as the default 4G slot, then
                // repeats the same comparison that detect() made.
                TelephonyManagerEx.setDefault4GSlotId(mDataSubId, null);
                try {
                    Thread.sleep(SHORTER_SLEEP_TIME);
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException happened at setDefault4GSlotId");
                }
                putRecoveryResult(key, mDataSubId == getDefault4gSlotId());
            } else if (key.equals("apn_settings_check")) {
                // APN restore gets a 2000 ms wait, longer than the others, before it repeats
                // detect()'s APN comparison.
                restoreDefaultApn(mDataSubId);
                try {
                    Thread.sleep(SLEEPING_TIME);
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException happened at restoreDefaultApn");
                }
                boolean defaultApnSettingsIsOk = false;
                String selectedApn = getSelectedApn(mCtx);
                List<String> defaultApn = getDefaultApnList(mCtx);
                if (selectedApn != null && defaultApn.size() != 0 && defaultApn.contains(selectedApn)) {
                    defaultApnSettingsIsOk = true;
                }
                putRecoveryResult(key, defaultApnSettingsIsOk);
            } else {
                Log.i(TAG, "No match value");
            }
        }
        // Returns true whatever happened; the outcome of each repair is found only in the recovery
        // results.
        return true;
    }

    private int getNetworkType(int subId) {
        int networkType = INITIAL_VALUE;
        try {
            // Missing platform classes or methods are caught, so the result is -1 and the telecom
            // selection falls back to the bearer=0 branch.
            networkType = HwTelephonyManager.getDefault().getNetworkType(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            Log.e(TAG, "get network type error.");
        }
        return networkType;
    }

    private String getSimOperator(int slotId) {
        String simOperator = "";
        try {
            // Returns an empty string on a missing class or method, which makes
            // getOperatorNumericSelection return an empty clause.
            simOperator = HwTelephonyManager.getSimOperator(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            Log.e(TAG, "get sim operator error.");
        }
        return simOperator;
    }

    private int getDefault4gSlotId() {
        int slotId = -1;
        try {
            // Returns -1 when the lookup is unavailable, so the slot check only passes if the data
            // subscription id is also -1.
            slotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            Log.e(TAG, "get default 4G slot id error.");
        }
        return slotId;
    }
}

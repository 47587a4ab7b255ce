/*
 * Handles the remote diagnosis start broadcast. onReceive drops null intents and ignores
 * everything while the terms status flag is set, then passes the matching action to
 * remoteBroadcastMethod. That method copies start_type, and verify_code if present, into a new
 * Bundle, but only when the network is connected. A verification code routes through
 * startRemoteServiceForSms, which checks a date and count stored in SharedPreferences. Both paths
 * end in startRemoteService, which starts RemoteStartService with the copied extras.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.connection.RemoteStartService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Broadcast monitoring of processing remote assistance.
 *
 */
public class RemoteDiagnosisBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "RemoteDiagnosisBroadcastReceiver";

    private static final String ACTION_REMOTE_BROADCAST = "com.hihonor.hwdetectrepair.REMOTE_DIAGNOSIS_START";
    private static final String TIMES_SHARE_NAME = "diagonsistimes";
    private static final String DATA_DIAGNOSIS = "remotedata";
    private static final String TIME_DIAGNOSIS = "remotetiems";
    private static final int MAX_REMOTE_TIME = 9;
    private static final String TIME_FORMAT = "yyyy-MM-dd";
    private static final String DATA_FORMAT = "00-00-00";
    private SharedPreferences mTimePref;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Log.e(TAG, "intent or Action is null");
            return;
        }
        // Returns while PhoneInfoUtils.isTermsStatusTrue() is true; the SMS path sets this flag,
        // so later broadcasts are ignored until it is cleared.
        if (PhoneInfoUtils.isTermsStatusTrue()) {
            Log.w(TAG, "the privacy dialog is showing");
            return;
        }
        if (ACTION_REMOTE_BROADCAST.equals(intent.getAction())) {
            remoteBroadcastMethod(context, intent);
        }
    }

    private void remoteBroadcastMethod(Context context, Intent intent) {
        // Bundle.get unparcels extras lazily, so malformed extras can throw here.
        // RuntimeExceptions from startService further down also land in the second catch, and both
        // catches only log.
        try {
            Bundle intentExtra = intent.getExtras();
            // Only named keys are copied into the new Bundle, so other extras on the incoming
            // intent are not forwarded.
            if (intentExtra != null && intentExtra.get("start_type") != null && Utils.isNetworkConnected(context)) {
                Bundle extras = new Bundle();
                extras.putInt("start_type", intentExtra.getInt("start_type"));
                if (intentExtra.get("verify_code") != null) {
                    extras.putString("verify_code", intentExtra.getString("verify_code"));
                    // Enter the verification code and start the remote assistance service
                    startRemoteServiceForSms(context, extras);
                } else {
                    // Remote assistance scheme
                    startRemoteService(context, extras);
                }
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illegal");
        } catch (RuntimeException e) {
            Log.e(TAG, "intent data error");
        }
    }

    /**
     * Start the remote service if today's limit has not been exceeded.
     *
     * @param context context
     * @param intentExtra intentExtra
     */
    private void startRemoteServiceForSms(Context context, Bundle intentExtra) {
        Log.i(TAG, "startRemoteServiceForSms");
        if (intentExtra == null) {
            Log.e(TAG, "intentExtra is null");
            return;
        }

        // Mode 0 is Context.MODE_PRIVATE.
        mTimePref = context.getSharedPreferences(TIMES_SHARE_NAME, 0);
        if (mTimePref == null) {
            Log.e(TAG, "TimePref is null");
            return;
        }
        // The default "00-00-00" can never equal a yyyy-MM-dd string, so a first run always takes
        // the reset branch.
        String dateShare = mTimePref.getString(DATA_DIAGNOSIS, DATA_FORMAT);
        // Restart the count if the date is inconsistent.
        if (!(dateShare.equals(getStringDateShort()))) {
            SharedPreferences.Editor editor = mTimePref.edit();
            editor.putString(DATA_DIAGNOSIS, getStringDateShort());
            editor.putInt(TIME_DIAGNOSIS, 0);
            // commit() writes synchronously, and the reads just below see the reset date and a
            // zero count.
            editor.commit();
        }
        String date = mTimePref.getString(DATA_DIAGNOSIS, DATA_FORMAT);
        int timesNum = mTimePref.getInt(TIME_DIAGNOSIS, 0);
        // Counts from 0 to 9 pass and 10 is refused. getStringDateShort is called again here, so a
        // day change between calls fails the date test.
        if (date.equals(getStringDateShort()) && timesNum <= MAX_REMOTE_TIME) {
            startRemoteService(context, intentExtra);
            // The flag is set after the service start is requested, whether or not startService
            // succeeded.
            PhoneInfoUtils.setTermsStatus(true);
        } else {
            Log.w(TAG, "Has exceeded the number of times");
        }
    }

    /**
     * Obtain the current time.
     *
     * @return String
     */
    private static String getStringDateShort() {
        Date currentTime = new Date();
        // The formatter uses the device's default time zone and locale, so the day boundary
        // follows local time.
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
        return formatter.format(currentTime);
    }

    private void startSecurityService(Context context, Intent intent) {
        try {
            // Only ActivityNotFoundException is caught here; any other RuntimeException propagates
            // up to remoteBroadcastMethod.
            context.startService(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * Scheme of enabling remote assistance
     *
     * @param context context
     * @param extras extras
     */
    private void startRemoteService(Context context, Bundle extras) {
        Log.i(TAG, "startRemoteService");
        if (extras == null) {
            return;
        }
        // An explicit intent to RemoteStartService, carrying only the copied extras.
        Intent intent = new Intent(context, RemoteStartService.class);
        intent.putExtras(extras);
        if (context != null) {
            startSecurityService(context, intent);
        }
    }
}

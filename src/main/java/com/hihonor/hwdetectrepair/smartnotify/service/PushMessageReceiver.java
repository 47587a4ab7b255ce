/*
 * Receives push broadcasts, turns the JSON payload of messages addressed to app id "102" into an
 * InstantMessage, and hands it to SmartNotifyService. Control runs onReceive, then
 * processRemoteMessage, then getInstantMessage to parse, then invokeSmartNotifyService to start
 * the service. The Context from onReceive is kept in a field so the parse-and-dispatch steps can
 * reach it during the same broadcast.
 */
package com.hihonor.hwdetectrepair.smartnotify.service;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.smartnotify.config.CarePolicy;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;
import com.hihonor.hwdetectrepair.smartnotify.eventlistener.InstantMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushMessage BroadcastReceiver.
 *
 */
public class PushMessageReceiver extends BroadcastReceiver {
    /**
     * The only action handled; every other action falls to the default branch and is only logged.
     */
    private static final String RECEIVE_PUSH_MSG = "com.hihonor.hiviewpush.intent.RECEIVE_PUSH_MSG";

    /**
     * 对应智能通知 appId 102
     */
    private static final String DETECT_SMART_NOTIFY_APP_ID = "102";

    private static final String TAG = "PushMessageReceiver";

    /**
     * Passed as the first NotifyDeviceInfo argument, since the push payload carries no value for
     * it.
     */
    private static final String DEFAULT = "default";

    /**
     * Overwritten on every onReceive and read later in that same call by processRemoteMessage, so
     * it always holds the context of the broadcast being handled.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // A null intent or an empty action is ignored without logging.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            // empty
        } else {
            String action = intent.getAction();
            switch (action) {
                case RECEIVE_PUSH_MSG:
                    Log.i(TAG, "push msg " + action);
                    String appId = intent.getStringExtra("appId");
                    String msg = intent.getStringExtra("MSG");
                    // Pushes for any other app id, or with no app id, are logged and dropped
                    // without being parsed.
                    if (!TextUtils.isEmpty(appId) && DETECT_SMART_NOTIFY_APP_ID.equals(appId)) {
                        processRemoteMessage(msg);
                    } else {
                        Log.e(TAG, "not SMART_NOTIFY task");
                    }
                    break;
                default:
                    Log.e(TAG, "Invalid action: " + action);
                    break;
            }
        }
    }

    /**
     * An empty or null payload is dropped here, so getInstantMessage never sees one.
     */
    private void processRemoteMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Log.i(TAG, "Processing now.");
        InstantMessage instantMessage = getInstantMessage(msg);
        invokeSmartNotifyService(mContext, instantMessage);
    }

    /**
     * Fields that fail to parse stay null in the result, and invokeSmartNotifyService checks for
     * that. For example, non-JSON text throws at the JSONObject constructor, detectionCommand
     * stays null, and no service is started.
     */
    private InstantMessage getInstantMessage(String msg) {
        InstantMessage instantMessage = new InstantMessage();
        DetectionCommand detectionCommand = null;
        DetectionResult detectionResult = new DetectionResult();
        NotifyDeviceInfo notifyDeviceInfo = null;
        List<CarePolicy> carePolicyList = null;
        String updateConfig = null;
        try {
            JSONObject json = new JSONObject(msg);
            // optString returns an empty string for a missing key, so a parsed command never holds
            // null strings; the single fault id is wrapped in a one-element array.
            detectionCommand = new DetectionCommand(json.optString("detection_name"),
                    json.optString("type"), json.optString("module"),
                    new String[] {json.optString("fault_id")});
            detectionCommand.setFaultType(json.optString("fault_type"));
            notifyDeviceInfo = new NotifyDeviceInfo(DEFAULT,
                    json.optString("emui_version"),
                    json.optString("production"));
            JSONArray carePolicyArray = json.optJSONArray("care_policy");
            // A missing or non-array care_policy becomes an empty list rather than null whenever
            // the object itself parsed.
            if (carePolicyArray == null) {
                carePolicyArray = new JSONArray();
            }
            carePolicyList = new ArrayList<>(carePolicyArray.length());
            for (int j = 0; j < carePolicyArray.length(); j++) {
                // Entries that are not objects come back as null and are still passed to
                // initCarePolicyFromJsonObject, so one CarePolicy is added per array slot.
                JSONObject carePolicyJSONObject = carePolicyArray.optJSONObject(j);
                CarePolicy carePolicy = new CarePolicy();
                carePolicy.initCarePolicyFromJsonObject(carePolicyJSONObject);
                carePolicyList.add(carePolicy);
            }
            updateConfig = json.optString("update_config");
        } catch (JSONException ignore) {
            Log.e(TAG, "JSONException");
        }
        // DetectionResult is always a new, empty instance, and the message is always flagged as
        // coming from a push, whatever the parse outcome.
        instantMessage.setDetectionCommand(detectionCommand);
        instantMessage.setDetectionResult(detectionResult);
        instantMessage.setNotifyDeviceInfo(notifyDeviceInfo);
        instantMessage.setCarePolicyList(carePolicyList);
        instantMessage.setUpdateConfig(updateConfig);
        instantMessage.setFromTransparentMessage(true);
        return instantMessage;
    }

    private void invokeSmartNotifyService(Context context, InstantMessage instantMessage) {
        try {
            Intent serviceIntent = new Intent(context, SmartNotifyService.class);
            DetectionCommand detectionCommand = instantMessage.getDetectionCommand();
            // A message whose JSON failed to parse ends here, with nothing started.
            if (detectionCommand == null) {
                return;
            }
            String type = detectionCommand.getType();
            if (type == null) {
                return;
            }
            // The type string picks the broadcast flag: "InstantMessage" gives 0, and any other
            // value, including an empty one, gives 1.
            int action = "InstantMessage".equals(type) ? 0 : 1;
            serviceIntent.putExtra("FLAG_BROADCAST_TYPE", action);
            serviceIntent.putExtra("FLAG_BROADCAST_NOTITY_DATA",
                    instantMessage);
            // The whole InstantMessage travels as an intent extra, so it must be storable in an
            // Intent.
            context.startService(serviceIntent);
        } catch (ActivityNotFoundException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "start service failed");
        }
    }
}

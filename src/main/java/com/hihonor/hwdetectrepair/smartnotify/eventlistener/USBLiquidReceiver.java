/*
 * Turns USB_LIQUID broadcasts into fault or repair notifications for SmartNotifyService. onReceive
 * reads a message code ("0" to "3") from MSG_USBLIQUID_TYPE and the stored liquid state from
 * NotifyConfigUpdate. dealBroadcast then routes codes 1 and 3 to dealUsbLiquid and
 * dealStandbyLiquid, and codes 0 and 2 to dealRepair. Each path builds an InstantMessage with
 * getInstantMessage, and invokeSmartNotifyService starts the service with it under the
 * SMART_NOTIFY_FAULT action. The stored state decides which of the two liquid faults a repair
 * clears and whether the other fault is auto-removed.
 */
package com.hihonor.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyConfigUpdate;
import com.hihonor.hwdetectrepair.smartnotify.service.SmartNotifyService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * USB进液广播接收器
 */
public class USBLiquidReceiver extends BroadcastReceiver {
    private static final String TAG = "USBLiquidReceiver";
    private static final String NOTIFY_ACTION = "huawei.intent.action.SMART_NOTIFY_FAULT";
    private static final String USBLIQUID_ACTION = "huawei.intent.action.USB_LIQUID";
    /**
     * Each array holds one fault code: element 0 is used as the reported code, and the whole array
     * serves as the auto-remove list when the other liquid fault is replaced.
     */
    private static final String[] AUTO_REMOVE_USBLIQUID_ARRAY = {"820001047"};
    private static final String[] AUTO_REMOVE_STANDBY_LIQUID_ARRAY = {"820001048"};
    private static final String USB_LIQUID_SUGGEST_ID = "520001047";
    private static final String USB_STANDBY_LIQUID_SUGGEST_ID = "520001048";
    /**
     * Codes 1 and 3 go to the occur handlers and 0 and 2 to dealRepair; the stored state is
     * compared against these same strings.
     */
    private static final String MSG_USBLIQUID_OCCUR = "1";
    private static final String MSG_USBLIQUID_REPAIR = "0";
    private static final String MSG_STANDBY_LIQUID_REPAIR = "2";
    private static final String MSG_STANDBY_LIQUID_OCCUR = "3";

    private static final String MSG_USBLIQUID_TYPE = "MSG_USBLIQUID_TYPE";
    private static final int DEFAULT_VALUE = -1;

    /**
     * Set in onReceive before dealBroadcast runs and read by every handler; calling a handler
     * before that assignment would make it see null or a stale value.
     */
    private String mUsbLiquidState;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            String action = intent.getAction();
            if (action == null || !action.equals(USBLIQUID_ACTION)) {
                return;
            }

            String usbMsg = intent.getStringExtra(MSG_USBLIQUID_TYPE);
            Log.d(TAG, "received liquid broadcast, USB liquidMsg:" + usbMsg);

            // An empty or missing code returns before the stored state is read, so nothing is
            // sent.
            if (TextUtils.isEmpty(usbMsg)) {
                return;
            }

            mUsbLiquidState = NotifyConfigUpdate.getUsbLiquidState(context);

            dealBroadcast(context, intent, usbMsg);
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (RuntimeException e2) {
            Log.e(TAG, "intent data error");
        }
    }

    private void dealBroadcast(Context context, Intent intent, String usbMsg) {
        int msgType = DEFAULT_VALUE;
        // The string switch maps the code to an int; an unknown code such as "5" keeps -1 and
        // reaches the error log below.
        switch (usbMsg) {
            case MSG_USBLIQUID_REPAIR:
                msgType = 0;
                break;
            case MSG_USBLIQUID_OCCUR:
                msgType = 1;
                break;
            case MSG_STANDBY_LIQUID_REPAIR:
                msgType = 2;
                break;
            case MSG_STANDBY_LIQUID_OCCUR:
                msgType = 3;
                break;
            default:
        }
        switch (msgType) {
            case 0:
                // A USB repair ("0") while the stored state is "3" clears the standby fault
                // 820001048 with hint 520001048; any other state clears 820001047 with hint
                // 520001047.
                if (MSG_STANDBY_LIQUID_OCCUR.equals(mUsbLiquidState)) {
                    dealRepair(context, intent, AUTO_REMOVE_STANDBY_LIQUID_ARRAY[0],
                        USB_STANDBY_LIQUID_SUGGEST_ID, usbMsg);
                } else {
                    dealRepair(context, intent, AUTO_REMOVE_USBLIQUID_ARRAY[0],
                        USB_LIQUID_SUGGEST_ID, usbMsg);
                }
                break;
            case 1:
                dealUsbLiquid(context, intent, usbMsg);
                break;
            case 2:
                // Mirror case: a standby repair ("2") while the stored state is "1" clears the USB
                // fault 820001047 rather than the standby one.
                if (MSG_USBLIQUID_OCCUR.equals(mUsbLiquidState)) {
                    dealRepair(context, intent, AUTO_REMOVE_USBLIQUID_ARRAY[0],
                        USB_LIQUID_SUGGEST_ID, usbMsg);
                } else {
                    dealRepair(context, intent, AUTO_REMOVE_STANDBY_LIQUID_ARRAY[0],
                        USB_STANDBY_LIQUID_SUGGEST_ID, usbMsg);
                }
                break;
            case 3:
                dealStandbyLiquid(context, intent, usbMsg);
                break;
            default:
                Log.e(TAG, "braodcast msg error");
        }
    }

    private void dealRepair(Context context, Intent intent, String autoRemoveFaultCode,
            String solvedHintId, String usbMsg) {
        // isIgnore runs first, so a repair is dropped entirely when the stored state is already
        // "0" or "2".
        if (isIgnore()) {
            return;
        }
        InstantMessage instantMessage = getInstantMessage(intent, autoRemoveFaultCode,
            solvedHintId, null, usbMsg);

        invokeSmartNotifyService(context, instantMessage, true);
    }

    // 当前状态已为修复状态时，忽略修复广播
    private boolean isIgnore() {
        if (MSG_STANDBY_LIQUID_REPAIR.equals(mUsbLiquidState)
            || MSG_USBLIQUID_REPAIR.equals(mUsbLiquidState)) {
            Log.e(TAG, "ignore broadcast");
            return true;
        }

        return false;
    }

    private void dealUsbLiquid(Context context, Intent intent, String usbMsg) throws
            BadParcelableException {
        InstantMessage instantMessage = null;
        // When the stored state is "3", the standby fault ID goes in the auto-remove list so the
        // new USB fault replaces it; otherwise nothing is removed.
        if (MSG_STANDBY_LIQUID_OCCUR.equals(mUsbLiquidState)) {
            instantMessage = getInstantMessage(intent, AUTO_REMOVE_USBLIQUID_ARRAY[0],
                USB_LIQUID_SUGGEST_ID, AUTO_REMOVE_STANDBY_LIQUID_ARRAY, usbMsg);
        } else {
            instantMessage = getInstantMessage(intent, AUTO_REMOVE_USBLIQUID_ARRAY[0],
                USB_LIQUID_SUGGEST_ID, null, usbMsg);
        }

        invokeSmartNotifyService(context, instantMessage, false);
    }

    private void dealStandbyLiquid(Context context, Intent intent, String usbMsg) throws
            BadParcelableException {
        InstantMessage instantMessage = null;
        // Same pattern reversed: a stored state of "1" puts 820001047 in the auto-remove list.
        if (MSG_USBLIQUID_OCCUR.equals(mUsbLiquidState)) {
            instantMessage = getInstantMessage(intent, AUTO_REMOVE_STANDBY_LIQUID_ARRAY[0],
                USB_STANDBY_LIQUID_SUGGEST_ID, AUTO_REMOVE_USBLIQUID_ARRAY, usbMsg);
        } else {
            instantMessage = getInstantMessage(intent, AUTO_REMOVE_STANDBY_LIQUID_ARRAY[0],
                USB_STANDBY_LIQUID_SUGGEST_ID, null, usbMsg);
        }

        invokeSmartNotifyService(context, instantMessage, false);
    }

    private InstantMessage getInstantMessage(Intent intent, String faultCode, String solvedHintId,
            String[] autoRemoveFaultIds, String usbMsg) {
        JSONObject usbLiquidState = new JSONObject();
        boolean isNeedLocalized = false;
        // As in InstantMessage.getInstantMessage, only REPLACE_TYPE 0 enables the translation
        // arrays.
        int localType = intent.getIntExtra("REPLACE_TYPE", DEFAULT_VALUE);
        if (localType == 0) {
            isNeedLocalized = true;
        }
        // The fault code and hint ID fill the description and suggestion slots that
        // InstantMessage.getInstantMessage fills from FAULT_DESCRIPTION and FAULT_SUGGESTION, and
        // no repair IDs are passed.
        DetectionResult detectionResult = new DetectionResult(
                faultCode, solvedHintId,
                null, intent.getIntExtra("REPLACE_TYPE", -1));

        try {
            if (isNeedLocalized) {
                detectionResult.setFaultDescriptionTransArray(intent
                        .getIntArrayExtra("FAULT_DESCRIPTION_EXTRA"));
                detectionResult.setRepairSuggestionTransArray(intent
                        .getIntArrayExtra("REPAIR_SUGGESTION_EXTRA"));
            }

            // For usbMsg "1" the state becomes {"usb_liquid_state":"1"}. If a translation call
            // above throws, this put is skipped and the state stays "{}".
            usbLiquidState.put("usb_liquid_state",
                usbMsg);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "get array error");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException Error");
        }

        // The message's own fault code and extra info are null, so the code travels only inside
        // the DetectionResult.
        InstantMessage instantMessage = new InstantMessage(null, null,
                String.valueOf(0),
                autoRemoveFaultIds,
                detectionResult);

        instantMessage.setStateInfo(usbLiquidState.toString());

        return instantMessage;
    }

    private void invokeSmartNotifyService(Context context, InstantMessage instantMessage,
            boolean isThreadRepair) {
        try {
            Intent service = new Intent(context, SmartNotifyService.class);
            // Repair paths send type 3 and occur paths type 0, the same values
            // InstantMessageReceiver picks from FAULT_STAT.
            if (isThreadRepair) {
                service.putExtra("FLAG_BROADCAST_TYPE", 3);
            } else {
                service.putExtra("FLAG_BROADCAST_TYPE", 0);
            }
            // The action name passed is SMART_NOTIFY_FAULT, the one InstantMessageReceiver sends,
            // not USB_LIQUID.
            service.putExtra("FLAG_BRAODCAST_MSG",
                    NOTIFY_ACTION);
            service.putExtra("FLAG_BROADCAST_NOTITY_DATA", instantMessage);
            context.startService(service);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        }
    }
}

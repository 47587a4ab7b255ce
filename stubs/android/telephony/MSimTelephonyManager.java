/*
 * Stand-in for the old vendor multi-SIM telephony manager; hands on to AOSP TelephonyManager.
 * A slot is looked at through the active subscription in it; a slot without one answers as an
 * empty slot.
 */
package android.telephony;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Shares one instance and turns a slot into a per-subscription TelephonyManager for network type
 * and operator name, while phone count, SIM state and listen go to the application's
 * TelephonyManager directly.
 */
public class MSimTelephonyManager {
    private static final MSimTelephonyManager INSTANCE = new MSimTelephonyManager();

    private MSimTelephonyManager() {
    }

    public static MSimTelephonyManager getDefault() {
        return INSTANCE;
    }

    public int getPhoneCount() {
        return telephony().getActiveModemCount();
    }

    public boolean isMultiSimEnabled() {
        return getPhoneCount() > 1;
    }

    public int getSimState(int slotId) {
        return telephony().getSimState(slotId);
    }

    public int getNetworkType(int slotId) {
        TelephonyManager telephonyManager = forSlot(slotId);
        return telephonyManager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN
                : telephonyManager.getNetworkType();
    }

    public String getNetworkOperatorName(int slotId) {
        TelephonyManager telephonyManager = forSlot(slotId);
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }

    public void listen(PhoneStateListener listener, int events) {
        telephony().listen(listener, events);
    }

    private static TelephonyManager telephony() {
        Context context = ActivityThread.currentApplication();
        TelephonyManager telephonyManager =
                context == null ? null : context.getSystemService(TelephonyManager.class);
        return telephonyManager != null ? telephonyManager : TelephonyManager.getDefault();
    }

    private static TelephonyManager forSlot(int slotId) {
        int subId = SubscriptionManager.getSubscriptionId(slotId);
        if (!SubscriptionManager.isValidSubscriptionId(subId)) {
            return null;
        }
        return telephony().createForSubscriptionId(subId);
    }
}

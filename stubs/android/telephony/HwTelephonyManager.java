/*
 * Stand-in for the phone vendor's telephony extension; hands on to AOSP TelephonyManager,
 * SubscriptionManager, EuiccManager and ImsMmTelManager. A slot is looked at through the active
 * subscription in it; a slot without one answers as an empty slot. The "default 4G slot" is the
 * slot of the default data subscription, and the LTE / NR "service ability" is whether the user's
 * allowed network types include LTE / NR. Members AOSP has no counterpart for (virtual SIM,
 * carrier-specific card checks, NR option mode, ICC ATR, dual IMS, per-slot activation) answer
 * "not supported".
 */
package android.telephony;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Message;
import android.telecom.PhoneAccount;
import android.telephony.euicc.EuiccManager;
import android.telephony.ims.ImsMmTelManager;

/**
 * Shares one instance; calls go to the current application's TelephonyManager, or to
 * TelephonyManager.getDefault() when no application is current, and slot-based calls first turn
 * the slot into its subscription id and give null, false or 0, or do nothing, when that id is
 * invalid. LTE and NR support are read from the supported radio access family bitmask.
 * setLteServiceAbility reads the user-reason allowed types, sets both LTE bits (LTE and LTE_CA)
 * for ability 1 and clears them for any other value, then writes the mask back, so other allowed
 * types are kept. isEuicc checks the slot against the UICC slot array's bounds before reading it.
 */
public class HwTelephonyManager {
    private static final int SUB_STATE_INACTIVE = 0;
    private static final int SUB_STATE_ACTIVE = 1;
    private static final int ABILITY_OFF = 0;
    private static final int ABILITY_ON = 1;
    private static final int SERVICE_TYPE_LTE = 0;
    private static final int SERVICE_TYPE_NR = 1;
    private static final int NR_OPTION_MODE_UNKNOWN = 0;
    private static final long LTE_BITMASK =
            TelephonyManager.NETWORK_TYPE_BITMASK_LTE | TelephonyManager.NETWORK_TYPE_BITMASK_LTE_CA;
    private static final long NR_BITMASK = TelephonyManager.NETWORK_TYPE_BITMASK_NR;

    private static final HwTelephonyManager INSTANCE = new HwTelephonyManager();

    private HwTelephonyManager() {
    }

    public static HwTelephonyManager getDefault() {
        return INSTANCE;
    }

    public static String getSimOperator(int slotId) {
        return telephony().getSimOperatorNumericForPhone(slotId);
    }

    public static int getDataNetworkType(TelephonyManager telephonyManager, int subId) {
        if (telephonyManager == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return telephonyManager.getDataNetworkType(subId);
    }

    public static ServiceState getServiceStateForSubscriber(int subId) {
        return telephony().getServiceStateForSubscriber(subId);
    }

    public static int getSubIdForPhoneAccount(PhoneAccount phoneAccount) {
        return telephony().getSubIdForPhoneAccount(phoneAccount);
    }

    public String getSubscriberId(TelephonyManager telephonyManager, int slotId) {
        int subId = SubscriptionManager.getSubscriptionId(slotId);
        if (telephonyManager == null || !SubscriptionManager.isValidSubscriptionId(subId)) {
            return null;
        }
        return telephonyManager.createForSubscriptionId(subId).getSubscriberId();
    }

    public String getSimSerialNumber(TelephonyManager telephonyManager, int subId) {
        return telephonyManager == null ? null : telephonyManager.getSimSerialNumber(subId);
    }

    /**
     * 1 when the slot holds an active subscription, 0 otherwise.
     */
    public int getSubState(long slotId) {
        int subId = SubscriptionManager.getSubscriptionId((int) slotId);
        return SubscriptionManager.isValidSubscriptionId(subId) ? SUB_STATE_ACTIVE : SUB_STATE_INACTIVE;
    }

    public boolean isRadioOn(int slotId) {
        TelephonyManager telephonyManager = forSlot(slotId);
        return telephonyManager != null && telephonyManager.isRadioOn();
    }

    public boolean isLTESupported() {
        return (telephony().getSupportedRadioAccessFamily() & LTE_BITMASK) != 0;
    }

    public boolean isNrSupported() {
        return (telephony().getSupportedRadioAccessFamily() & NR_BITMASK) != 0;
    }

    public int getDefault4GSlotId() {
        return SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
    }

    public int getLteServiceAbility() {
        return getLteServiceAbility(getDefault4GSlotId());
    }

    public int getLteServiceAbility(int slotId) {
        return getServiceAbility(slotId, SERVICE_TYPE_LTE);
    }

    public void setLteServiceAbility(int ability) {
        setLteServiceAbility(getDefault4GSlotId(), ability);
    }

    public void setLteServiceAbility(int slotId, int ability) {
        TelephonyManager telephonyManager = forSlot(slotId);
        if (telephonyManager == null) {
            return;
        }
        int reason = TelephonyManager.ALLOWED_NETWORK_TYPES_REASON_USER;
        long allowed = telephonyManager.getAllowedNetworkTypesForReason(reason);
        allowed = ability == ABILITY_ON ? allowed | LTE_BITMASK : allowed & ~LTE_BITMASK;
        telephonyManager.setAllowedNetworkTypesForReason(reason, allowed);
    }

    /**
     * 1 when the user's allowed network types for the slot include the service type
     * (0 = LTE, 1 = NR), 0 otherwise.
     */
    public int getServiceAbility(int slotId, int serviceType) {
        long mask;
        if (serviceType == SERVICE_TYPE_LTE) {
            mask = LTE_BITMASK;
        } else if (serviceType == SERVICE_TYPE_NR) {
            mask = NR_BITMASK;
        } else {
            return ABILITY_OFF;
        }
        TelephonyManager telephonyManager = forSlot(slotId);
        if (telephonyManager == null) {
            return ABILITY_OFF;
        }
        long allowed = telephonyManager.getAllowedNetworkTypesForReason(
                TelephonyManager.ALLOWED_NETWORK_TYPES_REASON_USER);
        return (allowed & mask) != 0 ? ABILITY_ON : ABILITY_OFF;
    }

    public int getNetworkType(int subId) {
        return telephony().getNetworkType(subId);
    }

    public int getPreferredNetworkType(int subId) {
        return telephony().getPreferredNetworkType(subId);
    }

    public boolean setPreferredNetworkType(int subId, int networkType) {
        return telephony().setPreferredNetworkType(subId, networkType);
    }

    public void setNetworkSelectionModeAutomatic(int slotId) {
        TelephonyManager telephonyManager = forSlot(slotId);
        if (telephonyManager != null) {
            telephonyManager.setNetworkSelectionModeAutomatic();
        }
    }

    public boolean isEuicc(int slotId) {
        UiccSlotInfo[] slots = telephony().getUiccSlotsInfo();
        return slots != null && slotId >= 0 && slotId < slots.length && slots[slotId] != null
                && slots[slotId].getIsEuicc();
    }

    public boolean switchSlots(int[] physicalSlots) {
        return telephony().switchSlots(physicalSlots);
    }

    /**
     * Erases the subscriptions of the default eUICC; AOSP picks the card itself, so the EID is not
     * used. Nothing happens when eUICC is not available.
     */
    public void resetMemory(String eid, int options, PendingIntent callbackIntent) {
        Context context = ActivityThread.currentApplication();
        EuiccManager euiccManager = context == null ? null : context.getSystemService(EuiccManager.class);
        if (euiccManager != null && euiccManager.isEnabled()) {
            euiccManager.eraseSubscriptions(options, callbackIntent);
        }
    }

    public boolean getImsSwitch(int slotId) {
        int subId = SubscriptionManager.getSubscriptionId(slotId);
        if (!SubscriptionManager.isValidSubscriptionId(subId)) {
            return false;
        }
        return ImsMmTelManager.createForSubscriptionId(subId).isAdvancedCallingSettingEnabled();
    }

    public void setImsSwitch(int slotId, boolean isOn) {
        int subId = SubscriptionManager.getSubscriptionId(slotId);
        if (SubscriptionManager.isValidSubscriptionId(subId)) {
            ImsMmTelManager.createForSubscriptionId(subId).setAdvancedCallingSettingEnabled(isOn);
        }
    }

    public boolean isVSimEnabled() {
        return false;
    }

    public boolean isDualImsSupported() {
        return false;
    }

    public boolean isChinaTelecom(int slotId) {
        return false;
    }

    public boolean isCTSimCard(int slotId) {
        return false;
    }

    public String getIccATR() {
        return null;
    }

    public int getNrOptionMode() {
        return NR_OPTION_MODE_UNKNOWN;
    }

    /**
     * AOSP cannot switch a single slot's subscription on or off, so this reports failure and the
     * message is not sent.
     */
    public boolean setSubscription(int slotId, boolean activate, Message onComplete) {
        return false;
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

/*
 * Stand-in for the vendor's SIM phone book extension; hands on to AOSP's IIccPhoneBook service
 * (ADN record sizes of the subscription in the given slot).
 */
package com.huawei.android.telephony;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.TelephonyServiceManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyFrameworkInitializer;

import com.android.internal.telephony.IIccPhoneBook;
import com.android.internal.telephony.uicc.IccConstants;

public class IIccPhoneBookManagerEx {
    private static final IIccPhoneBookManagerEx INSTANCE = new IIccPhoneBookManagerEx();

    private IIccPhoneBookManagerEx() {
    }

    public static IIccPhoneBookManagerEx getDefault() {
        return INSTANCE;
    }

    /**
     * Returns {record size, total size, record count} of the ADN file on the SIM in the slot, or
     * null when the slot has no subscription or the phone book service is not there.
     */
    public int[] getRecordsSize(int slotId) throws RemoteException {
        int[] subIds = SubscriptionManager.getSubId(slotId);
        if (subIds == null || subIds.length == 0) {
            return null;
        }
        TelephonyServiceManager serviceManager =
                TelephonyFrameworkInitializer.getTelephonyServiceManager();
        if (serviceManager == null) {
            return null;
        }
        IBinder binder = serviceManager.getIccPhoneBookServiceRegisterer().get();
        IIccPhoneBook phoneBook = IIccPhoneBook.Stub.asInterface(binder);
        if (phoneBook == null) {
            return null;
        }
        return phoneBook.getAdnRecordsSizeForSubscriber(subIds[0], IccConstants.EF_ADN);
    }
}

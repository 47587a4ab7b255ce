/*
 * Stand-in for the vendor's service state extension; hands on to AOSP ServiceState (hidden
 * getters). A missing service state reads as out of service / unknown network.
 */
package com.huawei.android.telephony;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public final class ServiceStateEx {
    private ServiceStateEx() {
    }

    public static int getVoiceNetworkType(ServiceState serviceState) {
        if (serviceState == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return serviceState.getVoiceNetworkType();
    }

    public static int getDataState(ServiceState serviceState) {
        if (serviceState == null) {
            return ServiceState.STATE_OUT_OF_SERVICE;
        }
        return serviceState.getDataRegistrationState();
    }
}

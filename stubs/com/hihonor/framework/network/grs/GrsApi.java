/*
 * Stand-in for the Honor GRS (global route service) SDK. There is no route service here, so no
 * URL is known for any service: the synchronous lookup answers null and the asynchronous lookup
 * calls the caller's failure callback.
 */
package com.hihonor.framework.network.grs;

import android.content.Context;

public final class GrsApi {
    /**
     * Error code passed to onCallBackFail: no URL is known for the service and key.
     */
    private static final int GRS_NO_URL = -1;

    private GrsApi() {
    }

    public static void grsSdkInit(Context context, GrsBaseInfo info) {
    }

    public static String synGetGrsUrl(String serviceName, String key) {
        return null;
    }

    public static void ayncGetGrsUrl(String serviceName, String key, IQueryUrlCallBack callBack) {
        if (callBack != null) {
            callBack.onCallBackFail(GRS_NO_URL);
        }
    }
}

/*
 * Stand-in for the Honor GRS (global route service) SDK. There is no route service here. Only in
 * the app's test mode (a test_mode.xml file in the app's data directory, the switch CountryUtils
 * reads) does it know one route: the config server, which is the stand-in
 * com.hihonor.hwdetectrepair.stubserver.ConfigServer on this machine (127.0.0.1). For any other
 * service and key, or outside test mode, no URL is known: the synchronous lookup answers null and
 * the asynchronous lookup calls the caller's failure callback.
 */
package com.hihonor.framework.network.grs;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.stubserver.ConfigServer;

public final class GrsApi {
    /**
     * Error code passed to onCallBackFail: no URL is known for the service and key.
     */
    private static final int GRS_NO_URL = -1;

    /**
     * The config server's service name and key, as the config update asks for them.
     */
    private static final String CONFIG_SERVER_SERVICE = "com.hihonor.configserver";
    private static final String CONFIG_SERVER_KEY = "ROOT";

    /**
     * The config server stand-in's address in test mode.
     */
    private static final String TEST_CONFIG_SERVER_URL = "https://127.0.0.1:" + ConfigServer.DEFAULT_PORT;

    private GrsApi() {
    }

    public static void grsSdkInit(Context context, GrsBaseInfo info) {
    }

    public static String synGetGrsUrl(String serviceName, String key) {
        if (CountryUtils.isTestMode() && CONFIG_SERVER_SERVICE.equals(serviceName)
                && CONFIG_SERVER_KEY.equals(key)) {
            return TEST_CONFIG_SERVER_URL;
        }
        return null;
    }

    public static void ayncGetGrsUrl(String serviceName, String key, IQueryUrlCallBack callBack) {
        if (callBack == null) {
            return;
        }
        String url = synGetGrsUrl(serviceName, key);
        if (url == null) {
            callBack.onCallBackFail(GRS_NO_URL);
        } else {
            callBack.onCallBackSuccess(url);
        }
    }
}

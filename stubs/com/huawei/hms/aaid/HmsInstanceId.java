/*
 * Stand-in for the HMS push instance id. There is no HMS push service here, so there is no token:
 * getToken answers null and deleteToken has nothing to delete.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static final HmsInstanceId INSTANCE = new HmsInstanceId();

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String appId, String scope) throws ApiException {
        return null;
    }

    public void deleteToken(String appId, String scope) throws ApiException {
    }
}

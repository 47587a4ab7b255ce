/*
 * Stand-in for the HMS push message. Never delivered here, since there is no HMS push service.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private String mData;

    public String getData() {
        return mData;
    }
}

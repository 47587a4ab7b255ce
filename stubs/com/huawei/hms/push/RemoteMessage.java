/*
 * Stand-in for the HMS push message: the data of one message the push service delivered to
 * HmsMessageService.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private final String mData;

    RemoteMessage(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}

/*
 * Stand-in for the vendor's GRS SDK's asynchronous URL lookup callback.
 */
package com.hihonor.framework.network.grs;

public interface IQueryUrlCallBack {
    void onCallBackSuccess(String url);

    void onCallBackFail(int errorCode);
}

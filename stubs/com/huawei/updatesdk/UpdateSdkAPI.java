/*
 * Stand-in for the AppGallery update SDK. There is no app store update service here, so a check
 * finds no update: the callback gets onUpdateInfo with an intent that carries no upgrade info.
 */
package com.huawei.updatesdk;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public final class UpdateSdkAPI {
    private UpdateSdkAPI() {
    }

    /**
     * Ignores context and packageName and calls back at once, before returning.
     */
    public static void checkTargetAppUpdate(Context context, String packageName,
            CheckUpdateCallBack callBack) {
        if (callBack != null) {
            callBack.onUpdateInfo(new Intent());
        }
    }

    public static void releaseCallBack() {
    }
}

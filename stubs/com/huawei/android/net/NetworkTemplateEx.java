/*
 * Stand-in for the vendor's network template wrapper; hands on to AOSP NetworkTemplate. Without
 * a subscriber id there is no mobile template (null).
 */
package com.huawei.android.net;

import android.net.NetworkTemplate;

public class NetworkTemplateEx {
    private final NetworkTemplate mTemplate;

    private NetworkTemplateEx(NetworkTemplate template) {
        mTemplate = template;
    }

    public static NetworkTemplateEx buildTemplateWifiWildcard() {
        return new NetworkTemplateEx(NetworkTemplate.buildTemplateWifiWildcard());
    }

    public static NetworkTemplateEx buildTemplateMobileAll(String subscriberId) {
        if (subscriberId == null) {
            return null;
        }
        return new NetworkTemplateEx(NetworkTemplate.buildTemplateMobileAll(subscriberId));
    }
}

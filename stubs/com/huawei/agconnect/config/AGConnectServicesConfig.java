/*
 * Stand-in for the HMS AppGallery Connect services config. There is no AppGallery Connect
 * configuration here, so no value is known for any key (null).
 */
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    private static final AGConnectServicesConfig EMPTY = new AGConnectServicesConfig();

    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return EMPTY;
    }

    /**
     * The path is never read; the library's config looks it up in the app's bundled services file.
     */
    public String getString(String path) {
        return null;
    }
}

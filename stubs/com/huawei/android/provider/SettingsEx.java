/*
 * Stand-in for the vendor's settings extension; hands on to AOSP android.provider.Settings
 * (hidden ZEN_MODE constants and Settings.System.getIntForUser).
 */
package com.huawei.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class SettingsEx {
    private SettingsEx() {
    }

    /**
     * Global table helpers.
     */
    public static final class Global {
        private Global() {
        }

        public static String getZen_Mode() {
            return Settings.Global.ZEN_MODE;
        }

        public static int getZenModeOff() {
            return Settings.Global.ZEN_MODE_OFF;
        }
    }

    /**
     * System table helpers.
     */
    public static final class System {
        private System() {
        }

        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return Settings.System.getIntForUser(resolver, name, def, userId);
        }
    }
}

/*
 * Stand-in for the vendor's build information. This is not the vendor's system, so its SDK level
 * is 0 and code gated on it takes the plain-Android path.
 */
package com.huawei.android.os;

public final class BuildEx {
    private BuildEx() {
    }

    /**
     * Vendor SDK version.
     */
    public static final class VERSION {
        public static final int EMUI_SDK_INT = 0;

        private VERSION() {
        }
    }
}

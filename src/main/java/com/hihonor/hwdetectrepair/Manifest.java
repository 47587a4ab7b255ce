/*
 * Groups permission name strings as constants, so that code can refer to them without repeating
 * the literals; nothing here checks or grants them.
 */
package com.hihonor.hwdetectrepair;

public final class Manifest {
    /**
     * The names are kept exactly as given, because permission checks compare the full string.
     */
    public static final class permission {
        public static final String ACTIVITY_ACCESS = "com.hihonor.hwdetectrepair.ACTIVITY_ACCESS";
        public static final String BROADCAST_ACCESS = "com.hihonor.hwdetectrepair.BROADCAST_ACCESS";
        public static final String MY_BROADCAST = "com.hihonor.ddtTest.permission.MY_BROADCAST";
        public static final String NOTIFY_HICURE_RESULT = "huawei.permission.NOTIFY_HICURE_RESULT";
        public static final String PUSH_TOKEN_SERVICE = "android.permission.PUSH_TOKEN_SERVICE";
        public static final String REMOTE_START = "com.hihonor.hwdetectrepair.permission.REMOTE_START";
        public static final String REPLY_NAT = "com.huawei.pushagent.permission.REPLY_NAT";
    }
}

/*
 * Stand-in for the vendor's fingerprint MMI authentication manager. AOSP has no such service, so
 * open() answers null and a test on a handle would fail (-1).
 */
package com.huawei.securitymgr;

public class AuthenticationManager {
    private static final int FAILED = -1;

    private AuthenticationManager() {
    }

    public static AuthenticationManager open(int type) {
        return null;
    }

    public int mmiFingerprintTest(int mode) {
        return FAILED;
    }

    public void release() {
    }
}

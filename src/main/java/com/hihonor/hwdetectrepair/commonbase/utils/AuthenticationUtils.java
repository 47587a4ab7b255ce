/*
 * Wraps the fingerprint AuthenticationManager for MMI capacitance tests. The no-argument methods
 * share one static manager: open it with isOpenManagerSuccess, run mmiFingerprintTest, then call
 * releaseManager. isManagerExist reports whether that shared instance is set. openManager and the
 * overloads that take a manager argument leave ownership with the caller and never touch the
 * static field.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.huawei.securitymgr.AuthenticationManager;

import java.util.NoSuchElementException;

/**
 * 指纹操作工具类
 *
 */
public class AuthenticationUtils {
    /**
     * Returned in place of a test result when no manager is available; because it is negative,
     * callers read it as failure.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final String TAG = "AuthenticationUtils";
    /**
     * Shared by the no-argument methods; it is null before opening and after a successful release.
     */
    private static AuthenticationManager sAuthenticationManager;

    private AuthenticationUtils() {
    }

    /**
     * 判断指纹管理者是否已实例化
     *
     * @return boolean 标志位
     */
    public static boolean isManagerExist() {
        return sAuthenticationManager != null;
    }

    /**
     * 初始化指纹管理者
     *
     * @return 是否初始化成功
     */
    public static boolean isOpenManagerSuccess() {
        boolean result = true;

        //申请指纹功能权限
        sAuthenticationManager = AuthenticationManager.open(1);
        if (sAuthenticationManager == null) {
            Log.e(TAG, "open AuthenticationManager failed!");
            result = false;
        }
        return result;
    }

    /**
     * 指纹电容MMI测试中调用
     *
     * @param currentMode 当前的量产重试模式
     * @return 0 for success, negative values for failure
     */
    public static int mmiFingerprintTest(int currentMode) {
        int result;
        if (sAuthenticationManager != null) {
            result = sAuthenticationManager.mmiFingerprintTest(currentMode);
        } else {
            result = DEFAULT_VALUE;
        }
        return result;
    }

    /**
     * 指纹电容MMI测试中调用
     *
     * @param authenticationManager authenticationManager
     * @param currentMode 当前的量产重试模式
     * @return 0 for success, negative values for failure
     */
    public static int mmiFingerprintTest(AuthenticationManager authenticationManager, int currentMode) {
        if (authenticationManager == null) {
            return DEFAULT_VALUE;
        }
        return authenticationManager.mmiFingerprintTest(currentMode);
    }

    /**
     * 释放指纹管理者
     */
    public static void releaseManager() {
        if (sAuthenticationManager != null) {
            try {
                // The field is cleared only after release returns; if release throws
                // NoSuchElementException, the reference stays and isManagerExist still reports
                // true.
                sAuthenticationManager.release();
                sAuthenticationManager = null;
            } catch (NoSuchElementException ex) {
                Log.e(TAG, "NoSuchElementException while release AuthenticationManager!");
            }
        }
    }

    /**
     * 释放指纹管理者
     *
     * @param authenticationManager authenticationManager
     */
    public static void releaseManager(AuthenticationManager authenticationManager) {
        if (authenticationManager != null) {
            try {
                // There is no field to clear here; the caller keeps its own reference and is
                // responsible for dropping it.
                authenticationManager.release();
            } catch (NoSuchElementException ex) {
                Log.e(TAG, "NoSuchElementException while release AuthenticationManager!");
            }
        }
    }

    /**
     * 初始化指纹管理者
     *
     * @param type 初始化类型
     * @return 指纹管理者
     */
    public static AuthenticationManager openManager(int type) {
        return AuthenticationManager.open(type);
    }
}

/*
 * Runs the fingerprint MMI test through one of two vendor paths. The path is chosen once, at
 * construction, from the EMUI SDK level. At level 26 and above it calls FingerprintManagerEx by
 * reflection, creating that object lazily from the caller's context. Below 26 it uses
 * AuthenticationManager, which has to be opened with openAuthenticationManager before
 * mmiFingerprintTest and released with releaseAuthenticationManager afterwards. Every failure is
 * reported as -1.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.securitymgr.AuthenticationManager;

import java.lang.reflect.Constructor;
import java.util.NoSuchElementException;

/**
 * FingerprintTestManager which is used to excute fp related method
 *
 */
public class FingerprintTestManager {
    private static final int FINGERPRINT_TEST_ERR_FAIL = -1;
    private static final String TAG = "FingerprintTestManager";
    private static final String CLASS_FINGERPRINT_MANAGER_EX =
        "huawei.android.hardware.fingerprint.FingerprintManagerEx";
    private static final String METHOD_MMI_FINGERPRINT_TEST = "mmiFingerprintTest";
    private static final int EMUI_SDK_HIGH_LEVEL = 26;
    /**
     * Used only on the low-level path. It is set by openAuthenticationManager, and while it is
     * null mmiFingerprintTest returns -1.
     */
    private AuthenticationManager mAuthenticationManager;
    /**
     * Reflective FingerprintManagerEx instance for the high-level path. It is built on first use
     * and kept for later calls.
     */
    private Object mFpManagerEx;
    /**
     * Fixed for the life of the object. A change in SDK level after construction is not seen.
     */
    private boolean mIsEmuiSdkHighLevel;

    public FingerprintTestManager() {
        mIsEmuiSdkHighLevel = isEmuiSdkHighLevel();
    }

    /**
     * 进入指纹功能实现
     *
     * @param context          上下文
     * @param fingerPrintIndex 指纹编号
     * @return 进入指纹功能的结果
     */
    public int mmiFingerprintTest(Context context, int fingerPrintIndex) {
        if (mIsEmuiSdkHighLevel) {
            return mmiFingerprintTestHighLevel(context, fingerPrintIndex);
        } else {
            return mmiFingerprintTestLowLevel(fingerPrintIndex);
        }
    }

    private int mmiFingerprintTestLowLevel(int fingerPrintIndex) {
        if (mAuthenticationManager == null) {
            Log.e(TAG, "mmiFingerprintTestLowLevel null error");
            return FINGERPRINT_TEST_ERR_FAIL;
        }
        // Returns the vendor result code unchanged, so the caller has to interpret it.
        return mAuthenticationManager.mmiFingerprintTest(fingerPrintIndex);
    }

    private int mmiFingerprintTestHighLevel(Context context, int fingerPrintIndex) {
        if (context == null) {
            Log.e(TAG, "mmiFingerprintTestHighLevel context null");
            return FINGERPRINT_TEST_ERR_FAIL;
        }
        try {
            // 将执行mmiFingerprintTest之前，先判断mFpManagerEx是否为空，如果为空就尝试去创建，避免空指针
            if(mFpManagerEx==null){
                // Each lookup yields null on failure instead of throwing. A missing class or
                // constructor leaves mFpManagerEx null, and creation is tried again on the next
                // call.
                Class<?> cls = CompatUtils.getClass(CLASS_FINGERPRINT_MANAGER_EX).orElse(null);
                Constructor<?> constructor = CompatUtils.getConstructor(cls, Context.class).orElse(null);
                mFpManagerEx = CompatUtils.newInstance(constructor,context).orElse(null);
            }
            // Anything other than an Integer result, including a null returned when the target
            // object is missing, falls through to -1.
            Object obj = CompatUtils.invokeMethod(METHOD_MMI_FINGERPRINT_TEST, mFpManagerEx,
                    fingerPrintIndex, null);
            if (obj instanceof Integer) {
                Log.i(TAG, "mmiFingerprintTestHighLevel testResult = " + obj);
                return (int) obj;
            }
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "mmiFingerprintTestHighLevel UnsupportedOperationException");
        }
        return FINGERPRINT_TEST_ERR_FAIL;
    }

    /**
     * open AuthenticationManager
     * @param fingerPrintIndex 指纹编号
     * @return true if is
     */
    public boolean openAuthenticationManager(int fingerPrintIndex){
        // The high-level path needs no session handle, so this reports success without opening
        // anything.
        if (mIsEmuiSdkHighLevel){
            mAuthenticationManager = null;
            return true;
        } else {
            // The index passed here opens the session; the test index passed to mmiFingerprintTest
            // is given separately.
            mAuthenticationManager = AuthenticationManager.open(fingerPrintIndex);
            if (mAuthenticationManager == null) {
                Log.e(TAG, "openAuthenticationManager null error");
                return false;
            }
            return true;
        }
    }

    /**
     * release AuthenticationManager
     */
    public void releaseAuthenticationManager() {
        // On the high-level path there is nothing to release, and the reflective
        // FingerprintManagerEx instance is kept.
        if (mIsEmuiSdkHighLevel){
            mAuthenticationManager = null;
            return;
        }
        if (mAuthenticationManager != null) {
            try {
                // The field keeps its reference after release, so opening again before the next
                // test replaces it.
                mAuthenticationManager.release();
            } catch (NoSuchElementException noSuchElementException) {
                Log.e(TAG, "release AuthenticationManager NoSuchElementException");
            }
        }
    }

    private boolean isEmuiSdkHighLevel() {
        int sdkInt = Utils.getEmuiSdkInt();
        Log.i(TAG, "sdkInt = " + sdkInt);
        return (sdkInt >= EMUI_SDK_HIGH_LEVEL);
    }
}

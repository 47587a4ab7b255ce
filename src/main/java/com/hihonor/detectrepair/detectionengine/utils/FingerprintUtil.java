/*
 * Decides whether the device can use fingerprint. It first applies a per-product exclusion: a
 * product name match plus a board ID list. It then obtains the platform FingerprintManager only
 * when a context, the fingerprint system feature and API level M or later are all present. Vendor
 * FingerprintManagerEx calls handle dual-sensor and in-screen queries. Each of those calls catches
 * NoSuchMethodError, so a system without the extension method reads as false or empty instead of
 * crashing.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

import huawei.android.hardware.fingerprint.FingerprintManagerEx;

import java.util.Locale;
import java.util.Optional;

/**
 * FingerprintUtil
 *
 */
public class FingerprintUtil {
    /**
     * Sensor index 0, with FINGERPRINT_UD_DEVICE as index 1, are the two device ids queried on
     * dual-fingerprint systems; they go straight to FingerprintManagerEx.isHardwareDetected.
     */
    private static final int FINGERPRINT_DEFAULT_DEVICE = 0;

    private static final String TAG = "FingerprintUtil";

    private static final int FINGERPRINT_UD_DEVICE = 1;

    // Laya
    private static final String[] PRODUCT_NAME_LYA = {"LYA", "LAYA"};

    // Laya无指纹的DeviceID
    private static final String[] BOARD_ID_LAYA_NOT_FINGERPRINT = {"8441", "8445", "8421",
            "8424", "8429", "8442", "8449", "8524", "8430", "8593"};

    // Utility class
    private FingerprintUtil() {
    }

    /**
     * 获取指纹是否支持
     *
     * @param context Context
     * @return true:支持
     */
    public static boolean isFingerprintSupported(Context context) {
        // 在此特殊判断产品能否支持指纹
        if (isProductFingerprintUnsupport()) {
            // The product exclusion runs before any system lookup, so an excluded board reports
            // unsupported even when the platform declares the fingerprint feature.
            return false;
        }

        Optional<FingerprintManager> opt = getFingerprintManager(context);
        // An empty Optional becomes null here. Getting a manager counts as supported; hardware
        // detection is not asked here but through isFingerprintSupportedInternal.
        FingerprintManager fpm = opt.orElseGet(() -> null);
        if (fpm == null) {
            Log.e(TAG, "fpm is null!");
            return false;
        }
        return true;
    }

    /**
     * 获取指纹管理类
     *
     * @param context Context
     * @return Optional<FingerprintManager>
     */
    public static Optional<FingerprintManager> getFingerprintManager(Context context) {
        if (context == null) {
            Log.e(TAG, "getFingerprintManager, context is null !");
            return Optional.empty();
        }

        // 系统未提供指纹特性
        if (context.getPackageManager() == null ||
                !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            // Reached both when the package manager is null and when FEATURE_FINGERPRINT is
            // absent, before the API level is checked.
            Log.i(TAG, "getFingerprintManager, has not fingerprint feature");
            return Optional.empty();
        }

        // 系统版本小于6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // FingerprintManager exists only from API 23 (M), so older systems get an empty
            // result.
            return Optional.empty();
        }

        Object obj = context.getSystemService(Context.FINGERPRINT_SERVICE);
        // instanceof is also false for a null service, so an unavailable service yields empty
        // instead of a failed cast.
        if (obj instanceof FingerprintManager) {
            return Optional.of((FingerprintManager) obj);
        } else {
            Log.e(TAG, "getFingerprintManager, get system service error");
            return Optional.empty();
        }
    }

    /**
     * 获取指纹是否支持具体的实现
     *
     * @param fpm   FingerprintManager
     * @param fpmEx FingerprintManagerEx
     * @return true:支持
     */
    public static boolean isFingerprintSupportedInternal(FingerprintManager fpm,
                                                          FingerprintManagerEx fpmEx) {
        boolean isHardwareDetected = false;
        // The dual path asks only fpmEx and ignores fpm. Either sensor suffices: default false and
        // in-screen true gives true.
        if (isSupportDualFingerprint()) {
            boolean isDefaultDeviceDetected = isHardwareDetected(fpmEx,
                    FINGERPRINT_DEFAULT_DEVICE);
            boolean isUdDeviceDetected = isHardwareDetected(fpmEx, FINGERPRINT_UD_DEVICE);
            Log.i(TAG, "dual fingerprint devices, isDefaultDeviceDetected = " +
                    isDefaultDeviceDetected + ", isUdDeviceDetected = " + isUdDeviceDetected);
            isHardwareDetected = (isDefaultDeviceDetected || isUdDeviceDetected);
        } else {
            // The single-sensor path stays false below M; at M or later fpm is dereferenced, so it
            // must be non-null here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isHardwareDetected = fpm.isHardwareDetected();
            }
            Log.i(TAG, "fingerprint hardware detected = " + isHardwareDetected);
        }
        return isHardwareDetected;
    }

    /**
     * 是否支持双指纹
     *
     * @return true:支持
     */
    public static boolean isSupportDualFingerprint() {
        // NoSuchMethodError is thrown when the extension method is absent at runtime; that case is
        // treated as not supported.
        try {
            return FingerprintManagerEx.isSupportDualFingerprint();
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "isSupportDualFingerprint NoSuchMethodError");
            return false;
        }
    }

    /**
     * 是否屏下指纹
     *
     * @return true:支持
     */
    public static boolean hasFingerprintInScreen() {
        try {
            return FingerprintManagerEx.hasFingerprintInScreen();
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "hasFingerprintInScreen NoSuchMethodError");
            return false;
        }
    }

    public static Optional<Rect> getFingerprintRect() {
        try {
            // ofNullable turns a null rect from the extension into an empty Optional.
            return Optional.ofNullable(FingerprintManagerEx.getFingerprintRect());
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "getFingerprintRect NoSuchMethodError");
            return Optional.empty();
        }
    }

    /**
     * 获取指纹硬件是否被检测
     *
     * @param fpmEx        FingerprintManagerEx
     * @param dontCareType 设备ID
     * @return true:被检测到
     */
    public static boolean isHardwareDetected(FingerprintManagerEx fpmEx, int dontCareType) {
        // A null extension manager reads as not detected, so the dual path can still fall back to
        // the other sensor id.
        if (fpmEx == null) {
            return false;
        }
        try {
            return fpmEx.isHardwareDetected(dontCareType);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "isHardwareDetected NoSuchMethodError");
            return false;
        }
    }

    /**
     * 判断产品是否支持指纹
     *
     * @return true:不支持指纹
     */
    private static boolean isProductFingerprintUnsupport() {
        // 仅Laya机型按板号判断, 其他型号默认支持指纹
        if (isTargetProduct(PRODUCT_NAME_LYA)) {
            // 获取board_id
            String boardId = Utils.getBoardId();
            // The board must match exactly: on a matching product, board "8441" returns true,
            // while any ID not in the list keeps fingerprint supported.
            for (String id : BOARD_ID_LAYA_NOT_FINGERPRINT) {
                if (boardId.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断产品是否在给定的产品名称中
     *
     * @param productNames String[] 待比较的产品名字
     * @return true:包含在给定值中
     */
    private static boolean isTargetProduct(String[] productNames) {
        String productName = Utils.getProductNameToLower();

        // The match is a case-insensitive substring test, with both sides uppercased under
        // Locale.ENGLISH. A product name containing "lya" anywhere matches. "LAYA" is listed
        // separately because "LYA" is not a substring of it.
        for (String name : productNames) {
            // 粗略校验, 只要待比较的产品名中包含上述产品名即认定为从属该产品
            if (productName.toUpperCase(Locale.ENGLISH).contains(
                    name.toUpperCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }
}

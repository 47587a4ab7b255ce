/*
 * Decides whether a downloaded APK may be installed by checking its SHA-256 against an expected
 * digest and its signing certificate against the running app's own. isVerifyOk runs the integrity
 * check first and only then the signature comparison. It returns the first failure as an
 * IllegalStateException, or an empty Optional when both pass, which FileTools.replaceFile acts on.
 * Only the first certificate each package reports is compared, as its toCharsString text.
 */
package com.hihonor.hwdetectrepair.updatemanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

/**
 * 签名工具类，用于校验升级文件合法性
 *
 */
public class SignatureUtils {
    private static final String TAG = "SignatureUtils";

    private static final int BUFFER_SIZE = 8192;

    private SignatureUtils() {
    }

    /**
     * 比较签名是否一致
     *
     * @param context  context
     * @param apkPath  APK路径
     * @return 校验结果
     */
    public static boolean isSameSignature(Context context, File apkPath) {
        // Both getters return "" instead of throwing when a lookup fails.
        String curSignatures = getInstalledApkSignature(context);
        String newApkSignatures = getApkSignatures(context, apkPath);
        // Two nulls count as a match and a null current signature as a mismatch; otherwise the
        // strings must be equal.
        if (curSignatures == null && newApkSignatures == null) {
            return true;
        }
        if (curSignatures == null) {
            return false;
        }
        return curSignatures.equals(newApkSignatures);
    }

    /**
     * 获得现有APK的签名
     *
     * @param context  context
     * @return 现有APK的签名
     */
    private static String getInstalledApkSignature(Context context) {
        if (context == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES on the app's own package name yields the running app's signing
            // certificates.
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            return "";
        }
        if (packageInfo == null) {
            return "";
        }
        if (packageInfo.signatures != null) {
            return packageInfo.signatures[0].toCharsString();
        }
        return "";
    }

    /**
     * 获得新APK签名
     *
     * @param context context
     * @param apkPath apkPath
     * @return 新APK签名
     */
    private static String getApkSignatures(Context context, File apkPath) {
        if (apkPath == null) {
            return "";
        }
        String newApkSignatures = "";
        // A missing file leaves the result empty; otherwise PackageManager reads the archive
        // without installing it.
        if (apkPath.exists()) {
            PackageManager pm = context.getPackageManager();
            PackageInfo arcInfo = null;
            try {
                // Resolving the canonical path can throw IOException, which yields the empty
                // result.
                arcInfo = pm.getPackageArchiveInfo(apkPath.getCanonicalPath(), PackageManager.GET_SIGNATURES);
            } catch (IOException e) {
                Log.e(TAG, "IOException");
                return newApkSignatures;
            }
            // getPackageArchiveInfo returns null for files it cannot parse as packages, which
            // leaves the result empty.
            if (arcInfo != null && arcInfo.signatures != null && arcInfo.signatures.length > 0) {
                newApkSignatures = arcInfo.signatures[0].toCharsString();
            }
        }
        return newApkSignatures;
    }

    /**
     * 计算文件的SHA256摘要并与给定摘要比较
     *
     * @param encryptDigest encryptDigest
     * @param apkPath       apkPath
     * @return 校验结果
     */
    public static boolean isIntegrityVerifyOk(String encryptDigest, File apkPath) {
        // A missing expected digest or file fails outright.
        if (NullUtil.isNull(encryptDigest) || apkPath == null) {
            return false;
        }
        String digestResult = null;
        try {
            digestResult = EncryptCalculator.encryptFile(apkPath.getCanonicalPath(),
                EncryptCalculator.EncryptMode.SHA256);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            return false;
        }
        // encryptFile returns uppercase hex, so ignoring case lets a lowercase expected digest
        // match. A null result from a failed read never equals a digest.
        return encryptDigest.equalsIgnoreCase(digestResult);
    }

    /**
     * 验证包数字签名和文件完整性
     *
     * @param context       context
     * @param apk           apk
     * @param encryptDigest encryptDigest
     * @return Optional
     */
    public static Optional<Exception> isVerifyOk(Context context, File apk, String encryptDigest) {
        boolean verifySignature;
        // Hashing runs first, so a corrupt download is reported as "integrity fail" without being
        // parsed as a package.
        if (!isIntegrityVerifyOk(encryptDigest, apk)) {
            return Optional.of(new IllegalStateException("integrity fail"));
        }
        verifySignature = isSameSignature(context, apk);
        if (!verifySignature) {
            return Optional.of(new IllegalStateException("signature faile"));
        }
        return Optional.empty();
    }
}

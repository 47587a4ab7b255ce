/*
 * Stand-in for the vendor's package manager extension; hands on to the AOSP PackageManager
 * per-user calls.
 */
package com.huawei.android.content.pm;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;

/**
 * Each call passes through to the given PackageManager. A null manager gives an empty list, does
 * nothing, or throws NameNotFoundException, depending on the method.
 */
public final class PackageManagerEx {
    private PackageManagerEx() {
    }

    public static List<ResolveInfo> queryIntentActivitiesAsUser(PackageManager packageManager, Intent intent,
            int flags, int userId) {
        if (packageManager == null) {
            return Collections.emptyList();
        }
        return packageManager.queryIntentActivitiesAsUser(intent, flags, userId);
    }

    public static void deleteApplicationCacheFiles(PackageManager packageManager, String packageName,
            IPackageDataObserverEx observer) {
        if (packageManager != null) {
            packageManager.deleteApplicationCacheFiles(packageName,
                    observer == null ? null : observer.getObserver());
        }
    }

    public static void deletePackageAsUser(PackageManager packageManager, String packageName,
            IPackageDeleteObserverEx observer, int flags, int userId) {
        if (packageManager != null) {
            packageManager.deletePackageAsUser(packageName,
                    observer == null ? null : observer.getObserver(), flags, userId);
        }
    }

    public static int installExistingPackageAsUser(PackageManager packageManager, String packageName, int userId)
            throws PackageManager.NameNotFoundException {
        if (packageManager == null) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
        return packageManager.installExistingPackageAsUser(packageName, userId);
    }
}

/*
 * Clears the cache of each associated package and reports the outcome as JSON with success,
 * failure and unsupported lists. getRepairResult walks the packages using a CountDownLatch sized
 * to the list. Packages that are not installed, or that are checked when no StorageStatsManager is
 * available, go to unsupported. Packages whose queried cache size is zero or less count as success
 * at once. The rest are cleared through PackageManagerEx.deleteApplicationCacheFiles, whose
 * observer appends the result and counts down. The JSON reflects whatever has been appended when
 * the wait of up to 30 seconds ends.
 */
package com.hihonor.remoterepair.repair;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.content.pm.IPackageDataObserverEx;
import com.huawei.android.content.pm.PackageManagerEx;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ClearCatchAppTask extends RepairTask {

    private static final String DELETE_APPLICATION_CACHE_FILES = "deleteApplicationCacheFiles";

    /**
     * Seconds to wait on the latch for all cache-clear callbacks.
     */
    private static final long TIME_OUT = 30;

    private static final String TAG = ClearCatchAppTask.class.getSimpleName();

    private static final int DEFAULT_BUFFER_SIZE = 128;

    /**
     * Comma-separated result lists; failure and unsupported entries are "package:code".
     */
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    public ClearCatchAppTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        List<String> packageNameList = mData.getAssociatedItems();
        if (NullUtil.isNull(packageNameList)) {
            // A missing package list fails the whole task with a single code instead of
            // per-package entries.
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199202000");
        }

        // Dra平台不支持清理缓存，直接返回不支持
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199207000");
        }
        Object statsManager = mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageStatsManager storageStatsManager = null;
        // The instanceof check also covers a null service; storageStatsManager then stays null and
        // every package is reported unsupported.
        if (statsManager instanceof StorageStatsManager) {
            storageStatsManager = (StorageStatsManager) statsManager;
        }
        getRepairResult(packageNameList, storageStatsManager);
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(),
                mUnsupport.toString());
    }

    private void getRepairResult(List<String> packageNameList, StorageStatsManager storageStatsManager) {
        PackageManager pm = mContext.getPackageManager();
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        // One count per list entry, duplicates included. Each entry counts down once: directly for
        // unsupported or cache-free packages, or from the clear callback otherwise.
        final CountDownLatch latch = new CountDownLatch(packageNameList.size());
        for (String packageName : packageNameList) {
            // 目标App已安装且可查询缓存大小
            if (appInstalledSingle.isAppInstalled(mContext, packageName)
                    && storageStatsManager != null) {
                long extraPkgSize = getPackageCatchSize(pm, storageStatsManager, packageName);
                // getPackageCatchSize returns -1 on lookup errors or below SDK 26, so such
                // packages take the success branch without clearing, as do packages with 0 bytes.
                if (extraPkgSize > 0) {
                    // APP存在缓存，执行清理
                    repairClear(pm, latch, packageName);
                } else {
                    // APP无扩展缓存，返回成功
                    appendSuccessResult(packageName);
                    latch.countDown();
                }
            } else {
                // 目标App不支持维修
                if (mUnsupport.length() > 0) {
                    mUnsupport = mUnsupport.append(",");
                }
                mUnsupport = mUnsupport.append(packageName).append(":")
                        .append("147202000");
                latch.countDown();
            }
        }
        try {
            // Returns when all counts are done or after 30 seconds; the boolean result is ignored,
            // so late callbacks are simply not in the JSON.
            latch.await(TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
    }

    private long getPackageCatchSize(PackageManager pm,
            StorageStatsManager storageStatsManager, String packageName) {
        // -1 is returned unless the stats query succeeds.
        long extraPkgSize = -1L;
        try {
            int uid = -1;
            // Without a package manager or name, uid stays -1 and is still passed to
            // getUserHandleForUid.
            if (pm != null && packageName != null) {
                uid = AppInstalledSingle.getInstance().getUid(pm, packageName);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                // Queries the default storage volume for the user owning the package's uid;
                // getCacheBytes gives the cache size.
                StorageStats stats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT,
                        packageName, UserHandle.getUserHandleForUid(uid));
                extraPkgSize = stats.getCacheBytes();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "PackageManager.NameNotFoundException");
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }
        return extraPkgSize;
    }

    private void repairClear(PackageManager pm, CountDownLatch latch, String packageName) {
        repairClearCatchF(pm, latch, packageName);
    }

    private void appendSuccessResult(String packageName) {
        if (mSucc.length() > 0) {
            mSucc = mSucc.append(",");
        }
        mSucc = mSucc.append(packageName);
    }

    private void repairClearCatchF(PackageManager pm, final CountDownLatch latch,
            String packageName) {
        // The observer runs when the removal finishes, records success or failure, and releases
        // one latch count.
        PackageManagerEx.deleteApplicationCacheFiles(pm, packageName, new IPackageDataObserverEx() {
            public void onRemoveCompleted(String packageName, final boolean succeeded) {
                appendResultJsonAfterRemove(succeeded, packageName);
                latch.countDown();
            }
        });
    }

    private void repairClearCatch(PackageManager pm, final CountDownLatch latch, String packageName) {
        try {
            Method method = pm.getClass()
                    .getMethod(DELETE_APPLICATION_CACHE_FILES, String.class,
                            IPackageDataObserver.class);
            IPackageDataObserver.Stub iPackageDataObserver = new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, final boolean succeeded) {
                    appendResultJsonAfterRemove(succeeded, packageName);
                    latch.countDown();
                }
            };
            method.invoke(pm, packageName, iPackageDataObserver);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        }
    }

    private void appendResultJsonAfterRemove(boolean succeeded, String packageName) {
        if (succeeded) {
            if (mSucc.length() > 0) {
                mSucc = mSucc.append(",");
            }
            mSucc = mSucc.append(packageName);
        } else {
            if (mFail.length() > 0) {
                mFail = mFail.append(",");
            }
            // Every failed clear gets the same fixed code.
            mFail = mFail.append(packageName).append(":").append("199201000");
        }
    }
}

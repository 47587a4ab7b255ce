/*
 * Stand-in for the vendor's storage manager extension; hands on to AOSP StorageManager.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.util.ArrayList;
import java.util.List;

/**
 * A null manager gives an empty list or a null state.
 */
public final class StorageManagerEx {
    private StorageManagerEx() {
    }

    public static List<StorageVolume> getVolumeList(StorageManager storageManager) {
        if (storageManager == null) {
            return new ArrayList<>();
        }
        return storageManager.getStorageVolumes();
    }

    public static String getVolumeState(StorageManager storageManager, String mountPoint) {
        return storageManager == null ? null : storageManager.getVolumeState(mountPoint);
    }
}

/*
 * Stand-in for the vendor's storage volume extension; hands on to AOSP StorageVolume.getPath.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

public final class StorageVolumeEx {
    private StorageVolumeEx() {
    }

    public static String getPath(StorageVolume volume) {
        return volume == null ? null : volume.getPath();
    }
}

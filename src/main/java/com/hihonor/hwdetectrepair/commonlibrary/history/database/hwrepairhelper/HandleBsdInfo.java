/*
 * Copies the per-day BSD map and support flag from the HandleBsdErrorRecord singleton into a
 * caller's BsdInfo.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import com.hihonor.hwdetectrepair.commonlibrary.history.model.BsdInfo;

/**
 * Handle BSD CHR Information
 * <p>
 */

public class HandleBsdInfo {
    /**
     * Created lazily through double-checked locking. It holds no state of its own.
     */
    private static volatile HandleBsdInfo sHandleBsdInfo;

    public static HandleBsdInfo getInstance() {
        if (sHandleBsdInfo == null) {
            synchronized (HandleBsdInfo.class) {
                if (sHandleBsdInfo == null) {
                    sHandleBsdInfo = new HandleBsdInfo();
                }
            }
        }
        return sHandleBsdInfo;
    }

    /**
     * setBsdInfo
     *
     * @param days    int
     * @param bsdInfo BsdInfo
     * @return void
     */
    public void setBsdInfo(int days, BsdInfo bsdInfo) {
        // A null target does nothing. The first call builds HandleBsdErrorRecord, which reads the
        // database; days matters only on that call. The map is handed over by reference, so every
        // BsdInfo shares the same instance.
        if (bsdInfo == null) {
            return;
        }
        HandleBsdErrorRecord handleBsdErrorRecord = HandleBsdErrorRecord.getInstance(days);
        if (handleBsdErrorRecord != null) {
            bsdInfo.setBsdErrMap(handleBsdErrorRecord.getBsdErrMap());
            bsdInfo.setSupport(handleBsdErrorRecord.isSupport());
        }
    }
}

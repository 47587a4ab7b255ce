/*
 * Stand-in for the vendor log collection agent (remote debug / feedback logs) client. There is no
 * log agent here: every command fails with -1 (unknown error), no value or size is known (-1),
 * and no callback is ever called, since no capture or upload is started.
 */
package com.huawei.lcagent.client;

import android.content.Context;
import android.os.RemoteException;

public class LogCollectManager {
    private static final int FAILED = -1;
    private static final long UNKNOWN = -1L;

    public LogCollectManager(Context context) {
    }

    public int postRemoteDebugCmd(String command) throws RemoteException {
        return FAILED;
    }

    public long getValueByType(int type) throws RemoteException {
        return UNKNOWN;
    }

    public int captureRemoteDebugLog(ICaptureLogCallback callback) throws RemoteException {
        return FAILED;
    }

    public long getMaxSizeOfLogFile() throws RemoteException {
        return UNKNOWN;
    }

    public int uploadLogFile(String fileName, int isRemote, int uploadType,
            IUploadLogCallback callback) throws RemoteException {
        return FAILED;
    }

    public int closeRemoteDebug(int reason) throws RemoteException {
        return FAILED;
    }

    public int cancelRdebugProcess() throws RemoteException {
        return FAILED;
    }
}

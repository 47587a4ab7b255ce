/*
 * Stand-in for the vendor log collection agent (remote debug / feedback logs) client. The agent is
 * a system service of the device and is not here, so this class does its plain work on this
 * machine, in a folder of the calling app's data directory (remote_debug/):
 * - postRemoteDebugCmd accepts the command and appends it, with the time, to commands.txt;
 *   closeRemoteDebug ends the session by removing that record.
 * - getValueByType(1) gives the minutes left of the last command's "timeout" (in minutes).
 * - captureRemoteDebugLog packs commands.txt (what the agent was asked and when; it holds no
 *   device logs) into a new zip in remote_debug/captlogs/ on a worker thread, then calls back on
 *   the main thread with that folder (ending with a separator), the file name and its size.
 * - uploadLogFile: the agent uploads to its vendor's own server, which cannot be had here; the
 *   upload is refused with -1 (unknown error) and no callback, and the file stays.
 * - cancelRdebugProcess has nothing to stop (a capture takes only moments) and answers 0.
 * Nothing else is known: getMaxSizeOfLogFile and other value types give -1.
 */
package com.huawei.lcagent.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogCollectManager {
    private static final String TAG = "LogCollectManager";
    private static final int SUCCESS = 0;
    private static final int FAILED = -1;
    private static final long UNKNOWN = -1L;
    private static final int TYPE_TASK_TIME = 1;
    private static final String RECORD_FILE = "commands.txt";
    private static final String SEPARATOR = "\t";

    private final File mAgentDir;
    private final File mCaptureDir;

    public LogCollectManager(Context context) {
        mAgentDir = new File(context.getApplicationContext().getDataDir(), "remote_debug");
        mCaptureDir = new File(mAgentDir, "captlogs");
    }

    public int postRemoteDebugCmd(String command) throws RemoteException {
        if (command == null || (!mAgentDir.isDirectory() && !mAgentDir.mkdirs())) {
            return FAILED;
        }
        String line = System.currentTimeMillis() + SEPARATOR + command.replace('\n', ' ') + "\n";
        try (OutputStream out = new FileOutputStream(new File(mAgentDir, RECORD_FILE), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
            return SUCCESS;
        } catch (IOException e) {
            Log.e(TAG, "command not recorded");
            return FAILED;
        }
    }

    public long getValueByType(int type) throws RemoteException {
        File record = new File(mAgentDir, RECORD_FILE);
        if (type != TYPE_TASK_TIME || !record.isFile()) {
            return UNKNOWN;
        }
        try {
            List<String> lines = Files.readAllLines(record.toPath(), StandardCharsets.UTF_8);
            String[] last = lines.get(lines.size() - 1).split(SEPARATOR, 2);
            long timeout = new JSONObject(last[1]).optLong("timeout", UNKNOWN);
            long passed = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - Long.parseLong(last[0]));
            return timeout < 0 ? UNKNOWN : Math.max(0L, timeout - passed);
        } catch (IOException | JSONException | RuntimeException e) {
            return UNKNOWN;
        }
    }

    public int captureRemoteDebugLog(ICaptureLogCallback callback) throws RemoteException {
        if (callback == null || (!mCaptureDir.isDirectory() && !mCaptureDir.mkdirs())) {
            return FAILED;
        }
        new Thread(() -> capture(callback), TAG).start();
        return SUCCESS;
    }

    private void capture(ICaptureLogCallback callback) {
        String name = "remote_debug_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date()) + ".zip";
        File zipFile = new File(mCaptureDir, name);
        File record = new File(mAgentDir, RECORD_FILE);
        boolean isPacked = false;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry(RECORD_FILE));
            if (record.isFile()) {
                zip.write(Files.readAllBytes(record.toPath()));
            }
            zip.closeEntry();
            isPacked = true;
        } catch (IOException e) {
            Log.e(TAG, "capture not packed");
        }
        final boolean isDone = isPacked;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callback.onProgress(100);
                if (isDone) {
                    callback.onComplete(mCaptureDir.getPath() + File.separator, name, (int) zipFile.length());
                } else {
                    callback.onComplete(null, null, FAILED);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "capture callback failed");
            }
        });
    }

    public long getMaxSizeOfLogFile() throws RemoteException {
        return UNKNOWN;
    }

    public int uploadLogFile(String fileName, int isRemote, int uploadType,
            IUploadLogCallback callback) throws RemoteException {
        return FAILED;
    }

    public int closeRemoteDebug(int reason) throws RemoteException {
        File record = new File(mAgentDir, RECORD_FILE);
        return !record.exists() || record.delete() ? SUCCESS : FAILED;
    }

    public int cancelRdebugProcess() throws RemoteException {
        return SUCCESS;
    }
}

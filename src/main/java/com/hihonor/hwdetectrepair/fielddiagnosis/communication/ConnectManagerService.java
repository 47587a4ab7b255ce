/*
 * Runs a TCP server on port 7100 for one client and pushes diagnosis messages to it.
 * onStartCommand applies the optional needLog and testFlag extras and runs doListen on the shared
 * thread pool. doListen accepts one connection, keeps its output stream in mOut and hands the
 * socket to ThreadReadWriterIoSocket. It then polls once a second until the socket closes. Binder
 * transactions from bound clients become messages for LocalHandler, which runs on its own
 * HandlerThread and writes each "DDT^"-prefixed string to mOut in queue order. onDestroy clears
 * the loop flags, then closes the stream, the server socket and the handler thread.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.communication;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.WifiUtils;
import com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.RejectedExecutionException;

/**
 * Server Communication Class
 *
 */
public class ConnectManagerService extends Service {
    private static final String TAG = "ConnectManagerService";

    /**
     * Used both as the Message.what for forwarded items and as the default for the needLog extra,
     * so a missing value is not treated as 0.
     */
    private static final int ORDER_FIRST = 1;

    /**
     * Poll interval in milliseconds between checks for a closed client socket.
     */
    private static final int THREAD_SLEEP_ONE_THOUSAND = 1000;

    private Context mContext = null;

    /**
     * Non-null while a server is open; doListen returns at once if it is set, so repeated start
     * commands do not open a second server on the same port.
     */
    private ServerSocket mServerSocket = null;

    private Socket mCurrentSocket = null;

    /**
     * Assigned by doListen on a pool thread and read by LocalHandler on the handler thread; while
     * it is null, queued messages are dropped without being sent.
     */
    private BufferedOutputStream mOut = null;

    /**
     * doListen loops while this is true; onStartCommand sets it and onDestroy clears it.
     */
    private volatile boolean mIsMainThreadFlag = true;

    private Handler mHandler;

    /**
     * Static, so it is shared by every instance; onDestroy sets it false, and nothing in this
     * class sets it back to true.
     */
    private static volatile boolean sIsIoThreadFlag = true;

    private HandlerThread mHandlerThread;

    /**
     * Upper limit on the char count read from a transaction. For example, 10001 or -1 is rejected
     * before any array is allocated.
     */
    private static final int PARCEL_DATA_MAX_SIZE = 10000;

    // Writes queued messages to the connected socket
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "msg " + msg.what + " received at " + System.currentTimeMillis());
            switch (msg.what) {
                case 0:
                    if (mOut != null) {
                        try {
                            Log.i(TAG, "deal SERVICE_MSG_SEND_RESULT_FILE ");
                            String strTest = "DDT^" + "REQ_TEST_FINISH";
                            mOut.write(strTest.getBytes(StandardCharsets.UTF_8));
                            mOut.flush();
                        } catch (IOException e) {
                            Log.e(TAG, "io error");
                        }
                    }
                    break;
                case ORDER_FIRST:
                    if (mOut != null && msg.obj instanceof String) {
                        try {
                            final String str = (String) msg.obj;
                            Log.i(TAG, "deal SERVICE_MSG_SEND_TESTING_ITEM, str: " + str);
                            mOut.write(str.getBytes(StandardCharsets.UTF_8));
                            mOut.flush();
                        } catch (IOException e) {
                            Log.e(TAG, "[onTransact] IOException");
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // A stub of data service
    public class MyBinder extends Binder {
        public ConnectManagerService getService() {
            return ConnectManagerService.this;
        }

        @Override
        protected boolean onTransact(int code, @NonNull Parcel data, Parcel reply, int flags)
            throws RemoteException {
            // Code 0 carries no payload and only queues the finish notice.
            if (code == 0) {
                final Message message = mHandler.obtainMessage();
                message.what = 0;
                mHandler.sendMessage(message);
            } else {
                if (data == null) {
                    return false;
                }
                final Message message = mHandler.obtainMessage();
                message.what = ORDER_FIRST;
                try {
                    // Any other code expects an int count followed by a char array of that length.
                    // For example, 3 and "abc" queue "DDT^abc".
                    final int len = data.readInt();
                    if (len > PARCEL_DATA_MAX_SIZE || len < 0) {
                        Log.e(TAG, "Parcel read int is invalid : " + len);
                        return false;
                    }
                    final char[] transferCharArray = new char[len];
                    data.readCharArray(transferCharArray);
                    final String reportStr = "DDT^" + new String(transferCharArray);
                    message.obj = reportStr;
                    mHandler.sendMessage(message);
                } catch (NegativeArraySizeException | IndexOutOfBoundsException e) {
                    Log.e(TAG, "invalid transact data");
                }
            }
            // Queuing is done first, and the result of the standard Binder handling is then
            // returned to the caller.
            return super.onTransact(code, data, reply, flags);
        }
    }

    public static boolean isIoThreadFlag() {
        return sIsIoThreadFlag;
    }

    public static void setIoThreadFlag(boolean ioThreadFlag) {
        sIsIoThreadFlag = ioThreadFlag;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        ParametersUtils.getInstance().initLogFileDir(mContext);
        Log.i(TAG, "onCreate()");
        if (mContext == null) {
            Log.e(TAG, "ERROR CODE : mContext is null");
            onDestroy();

            return;
        }
        CommonUtils.setPltFormInfo(mContext);
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new LocalHandler(mHandlerThread.getLooper());
    }

    private void doListen() {
        ThreadReadWriterIoSocket threadRWSocket = null;
        try {
            Log.i(TAG, "doListen");
            if (mServerSocket != null) {
                return;
            }
            // Binding fails with IOException if the port is already in use, which ends doListen
            // with only a log.
            mServerSocket = new ServerSocket(7100);
            while (mIsMainThreadFlag) {
                // threadRWSocket is null only before the first accept, so each run of doListen
                // serves exactly one client.
                if (threadRWSocket == null) {
                    mCurrentSocket = mServerSocket.accept();
                    // output
                    mOut = new BufferedOutputStream(mCurrentSocket.getOutputStream());
                    // Start the thread, read and write the Socket data
                    threadRWSocket = new ThreadReadWriterIoSocket(mContext, mCurrentSocket);
                    try {
                        ThreadPoolManager.getInstance().execute(threadRWSocket);
                    } catch (RejectedExecutionException e) {
                        Log.e(TAG, "Thread pool is full");
                        e.printStackTrace();
                    }
                }
                // After the client socket closes, the fields are reset so that a later
                // onStartCommand can open a new server, and the smart network settings are
                // restored.
                if (mCurrentSocket != null && mCurrentSocket.isClosed()) {
                    mServerSocket.close();
                    mServerSocket = null;
                    mCurrentSocket = null;
                    Log.i(TAG, "doListen " + "mServerSocket is closed");
                    resetSmartNetworkSettings();
                    return;
                }
                try {
                    Thread.sleep(THREAD_SLEEP_ONE_THOUSAND);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Sleep fail");
                }
            }
        } catch (IOException exception) {
            Log.e(TAG, "doListen course error");
        }
    }

    private void resetSmartNetworkSettings() {
        WifiUtils.getInstance(mContext).resetOriginalSmartNetworkStatus();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand ");
        try {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("needLog")) {
                if (intent.getIntExtra("needLog", ORDER_FIRST) == 0) {
                    CommonUtils.setNeedLogSwitch(false);
                    Log.i(TAG, "no need Log");
                }
            }
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("testFlag")) {
                final int testFlag = intent.getIntExtra("testFlag", 0);
                Log.i(TAG, "testFlag: " + testFlag);
                DetectHelper.setTestFlag(testFlag);
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illegal");
        } catch (RuntimeException e) {
            Log.e(TAG, "intent data error");
        }
        // Reset before submitting, so a flag cleared by an earlier onDestroy does not stop the new
        // loop at once.
        mIsMainThreadFlag = true;
        try {
            ThreadPoolManager.getInstance().execute(() -> doListen());
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
            e.printStackTrace();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; a new
        // start command is needed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        mIsMainThreadFlag = false;
        setIoThreadFlag(false);
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                Log.e(TAG, "close mOut fail.");
            }
        }
        try {
            Log.i(TAG, Thread.currentThread().getName() + "---->mServerSocket.close()");
            // close the socket connection
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "io error");
        }
        Log.i(TAG, Thread.currentThread().getName() + "---->onDestroy");
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mHandler);
    }
}

/*
 * Serves one PC connection over a socket: run repeatedly sends an urgent byte, reads one command
 * per socket read and answers with "..OK.."/"..FAIL.." tokens, raw text or size-prefixed byte
 * transfers. Until processVerify checks an RSA signature over a random nonce, only connect and
 * verify commands are accepted; after that, "DDT^"-prefixed commands are looked up in mCmdsMap and
 * the named no-argument method is invoked by reflection. All handlers share mIn and mOut and
 * follow strict request/acknowledge turns with the PC. processStartTest starts a background
 * log-preparation task and a watchdog timer. Later, processGetHivewLog waits on mLogCountLatch for
 * that task before it reads mLogFileName.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.communication;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.CamOtpHandler;
import com.hihonor.detectrepair.detectionengine.detections.function.sim.EsimDataClearListener;
import com.hihonor.detectrepair.detectionengine.detections.function.sim.EsimDataClearProcess;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogFilePath;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogUtils;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.AesEncryptionAndDecryption;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ZipUtils;
import com.hihonor.hwdetectrepair.fielddiagnosis.SplashActivity;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.ApkUtil;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.TestUtils;
import com.huawei.android.os.ServiceManagerEx;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket Server Thread.
 * read data from socket and send cmd to process
 * write cmd to socket
 */
public class ThreadReadWriterIoSocket implements Runnable {
    public static final String TAG = "ThreadReadWriterIoSocket";

    /**
     * Directory removed recursively by dumpDubaiDatabase before it asks the service for a new
     * dump.
     */
    private static final String DUBAI_DUMP_DIR = "/data/log/dubai/dump";

    private static final String KEY_ALGORITHM = "RSA";

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final String DUBAI_SERVICE_INTERFACE = "com.huawei.dubai.IDubaiService";

    private static final String SERVICE_NAME_DUBAI = "DubaiService";

    /**
     * preDetection runs only when DetectHelper.getTestFlag() equals this value; processGetTestMode
     * is the command that changes that flag.
     */
    private static final int TEST_MODE = 0;

    /**
     * Only an initial capacity hint for mCmdsMap; the map holds 17 entries and resizes as needed.
     */
    private static final int CMD_MAP_SIZE = 15;

    /**
     * Largest message readCmdFromSocket returns from a single read; longer text arrives over
     * several reads and is not joined.
     */
    private static final int MAX_BUFFER_BYTES = 2048;

    /**
     * Byte sent with Socket.sendUrgentData before every command read; only its low 8 bits go on
     * the wire.
     */
    private static final int UGT_DATA = 0xFF;

    /**
     * Base64 form of an X.509 SubjectPublicKeyInfo RSA key, decoded on every verify call to check
     * the PC's signature over the nonce.
     */
    private static final String SIGN_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA"
        + "6cufhM6nPUK1DkZy/ysSj23Vf6qB2X5BWECrzj1YaHgwB"
        + "VGM4Gpb0bpOtRBwpyTrOTK3HwxiJUKsh9ci0WJQ9MlQh+"
        + "gewbdLhenwbHBbtlMif+YCZR2z6nv4RMpmxBA7k88OTcH"
        + "2Qjr0dHbKb05gfGIh89gJEa/Xa0w+g3fUHvG4pFGu1xIO"
        + "y2aDk1Q7at0R71M/kYLhkQIPEZdOE5epIX3BsaF4xBdX6"
        + "Jg6SrV4WwCDBLw8hwN4xD1by+m6ta5NhiE08U4So1HD42"
        + "9+/TstZ0dWjfuS8+0TtwG2TOTi+A4I+NC/MILoVkz3pWK"
        + "NwwMgh3oxdJvKZRGtBozHgne1gwIDAQAB";

    /**
     * Charset used for every token, nonce and text payload written to the PC, and for decoding
     * what readCmdFromSocket receives.
     */
    private static final String DEFAULT_ENCODING_TYPE = "utf-8";

    /**
     * This key and the five below are the JSON field names that getPhoneInfo writes.
     */
    private static final String BUILD = "build";

    private static final String MODEL = "model";

    private static final String SERIAL_NO = "serialno";

    private static final String VERSION_NAME = "version_name";

    private static final String VERSION_CODE = "version_code";

    private static final String REPAIR_MODE = "repairMode";

    /**
     * Milliseconds processGetDeleteApk sleeps between its first "..OK.." and the second reply.
     */
    private static final int WITE_TIME = 50;

    /**
     * Number of digits in the nonce from getNonce; LENGTH_TEN bounds each digit to 0-9, so a nonce
     * looks like "40718263".
     */
    private static final int VALID_CODE_LENGTH = 8;

    private static final int LENGTH_NONCE = 128;

    private static final int LENGTH_TEN = 10;

    /**
     * Used as both the initial delay and the period, in milliseconds, when processStartTest
     * schedules mTask.
     */
    private static final int NUM_FIVE_THOUSAND = 5000;

    // overtime time 20s
    private static final long COUNT_WAIT_TIME = 20L;

    /**
     * Maps short codes to handler method names; it is filled once in the static initializer below.
     */
    private static final HashMap<Short, String> MSG_HANDLER_TABLE = new HashMap<>(10);

    /**
     * Only files ending with this suffix are removed by cleanHistoryNffLog.
     */
    private static final String NFF_LOG_FILE_SUFFIX = "_NFF_Log.zip";

    private Context mContext;
    private Socket mSocket;
    /**
     * Both streams stay null if the constructor fails to open them; run then returns on its first
     * pass, and each handler checks them before use.
     */
    private BufferedInputStream mIn = null;
    private BufferedOutputStream mOut = null;
    /**
     * False until processVerify gets a valid signature; while it is false, run sends every command
     * through processCmdNotVerifyed instead of processCmd.
     */
    private boolean mIsVerifyed = false;
    /**
     * Set by processStartTest before the timer starts; isLauncherRunnig treats null as "no
     * launcher".
     */
    private List<String> mAllLaunchers = null;
    /**
     * Created by preDetection and counted down by its pool task; null when preDetection returned
     * early, in which case processGetHivewLog does not wait.
     */
    private CountDownLatch mLogCountLatch;
    /**
     * Written on a pool thread by createDetectLogFile and read by processGetHivewLog after the
     * latch wait; the latch is what orders the write before the read.
     */
    private String mLogFileName;

    /**
     * Maps the command text after the "DDT^" prefix to the name of a declared no-argument method
     * that processCmd invokes by reflection. A renamed method must be renamed here too, or the
     * command only logs NoSuchMethodException. Keys must match exactly, so "REQ_RESTART_DEVICE"
     * reaches processGetDeleteApk.
     */
    private HashMap<String, String> mCmdsMap = new HashMap<String, String>(CMD_MAP_SIZE) {
        {
            put("REQ_DELETE_LOG", "processDelLog");
            put("REQ_SEND_CONFIG_FILE", "processSendConfigFile");
            put("REQ_SEND_FAULT_TREE_FILE", "processSendFaultTreeFile");
            put("REQ_START_TEST", "processStartTest");
            put("REQ_RESULT_FILE", "processReqResultFile");
            put("REQ_PRODUCT_NAME", "processGetProductName");
            put("REQ_PLATFORM_NAME", "processGetPlatformName");
            put("REQ_LOG_FILE", "processGetLogFile");
            put("REQ_MODULE_FILE", "processGetModuleFile");
            put("REQ_SEND_WIFI_AP_INFO", "processGetApInfoForSpeedTest");
            put("REQ_PHONE_INFO", "processGetPhoneInfo");
            put("REQ_PHONE_LOG", "processGetHivewLog");
            put("REQ_SEND_TESTMODE", "processGetTestMode");
            put("REQ_NEED_CLEAR_ESIM_DATA", "processEsimDataClear");
            put("REQ_SEND_CAMERA_OTP_IDS", "processGetCameraOtpIds");
            put("REQ_RESULT_CAMERA_OTP", "processSetCameraOtp");
            put("REQ_RESTART_DEVICE", "processGetDeleteApk");
        }
    };

    /**
     * One timer per connection; its thread runs mTask after processStartTest schedules it.
     */
    private Timer mTimer = new Timer();
    /**
     * Every 5 seconds it checks whether this app's process has left the foreground while a
     * launcher process is in the foreground. If so, it restores system states and kills the
     * process. A TimerTask can be scheduled only once, so a second processStartTest on the same
     * instance makes Timer.schedule throw IllegalStateException.
     */
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
            if (runningAppProcessInfos != null) {
                isAppOnForeground(runningAppProcessInfos);
                // The app counts as left only when both tests hold, so another app in front
                // without the home screen does not end the process.
                if (!isAppOnForeground(runningAppProcessInfos) && isLauncherRunnig(runningAppProcessInfos)) {
                    restoreStatesAndKillProcess(mContext);
                }
            }
        }
    };

    static {
        MSG_HANDLER_TABLE.put((short) -91, "handlerPlayMusic");
        MSG_HANDLER_TABLE.put((short) -74, "handlerStopMusic");
        MSG_HANDLER_TABLE.put((short) -90, "handlerSetSpeakerOutType");
        MSG_HANDLER_TABLE.put((short) -130, "handlerCameraFlashSet");
        MSG_HANDLER_TABLE.put((short) -89, "handlerSetMicInType");
        MSG_HANDLER_TABLE.put((short) -68, "handlerStopRecord");
    }

    /**
     * construction, init socket in out.
     *
     * @param context Context
     * @param socket  Socket
     */
    public ThreadReadWriterIoSocket(@NonNull Context context, @NonNull Socket socket) {
        // Stream creation failures are only logged; the null streams make run exit at once and
        // make each handler skip its work.
        mContext = context;
        mSocket = socket;
        try {
            mIn = new BufferedInputStream(mSocket.getInputStream());
            mOut = new BufferedOutputStream(mSocket.getOutputStream());
        } catch (IOException e) {
            Log.e(TAG, "create Buffer Stream fail");
        }
    }

    /**
     * Acts only when the context's package name equals the hard-coded literal; for any other
     * package it does nothing. System states are restored before killProcess, because nothing
     * after that call runs.
     */
    private static void restoreStatesAndKillProcess(Context context) {
        if ("com.hihonor.hwdetectrepair".equals(context.getPackageName())) {
            CommonUtils.restoreSystemStates(context);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * process cmd REQ_CREATE_CONNECT.
     */
    public void processCreateConnection() {
        // Answers only "..OK..". mIsVerifyed is left as it is, so the loop keeps accepting only
        // connect or verify commands.
        Log.i(TAG, "processCreateConnection ");
        try {
            mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "create connection error fail");
        }
    }

    /**
     * process cmd REQ_CLIENT_VERIFY.
     */
    public void processVerify() {
        // Handshake: send "..OK..", wait for "..OK.." back, send an 8-digit nonce, read a Base64
        // signature and check it. For example, nonce "40718263" is sent, the PC signs those 8
        // UTF-8 bytes with SHA256withRSA and returns Base64. A mismatch writes "..FAIL.. verify
        // fail"; processCmdNotVerifyed then ends the connection. IOException is only logged, so
        // mIsVerifyed keeps its prior value.
        Log.i(TAG, "processVerify ");
        try {
            mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
            // get nonce
            String nonce = getNonce();

            String cmd = readCmdFromSocket(mIn);
            // Any reply other than the exact token, including an empty string at end of stream,
            // ends the handshake here with mIsVerifyed unchanged.
            if (!"..OK..".equals(cmd)) {
                mOut.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
                return;
            }
            // sendMessage nonce to pc
            mOut.write(nonce.getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
            // get signature
            String signature = readCmdFromSocket(mIn);
            // verify the signature of the nonce
            if (verify(nonce.getBytes(DEFAULT_ENCODING_TYPE), signature)) {
                Log.i(TAG, "verify success");
                mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
                mIsVerifyed = true;
            } else {
                Log.i(TAG, "verify fail");
                mOut.write("..FAIL.. verify fail".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
                mIsVerifyed = false;
            }
        } catch (IOException e) {
            Log.e(TAG, "process verify fail");
        }
    }

    /**
     * process cmd REQ_DELETE_LOG.
     */
    public void processDelLog() {
        // Only the output stream is needed because the handler writes a single "..OK.." and reads
        // nothing.
        Log.i(TAG, "processDelLog");
        if (mOut == null) {
            Log.e(TAG, "processDelLog stream null error");
            return;
        }
        // return ok to pc
        saveSocketOkResult("processDelLog");
    }

    /**
     * process cmd REQ_SEND_CONFIG_FILE.
     */
    public void processSendConfigFile() {
        // Three phases: "..OK.." once the config file exists, then the size/acknowledge/bytes
        // exchange in receiveBytesFromSocket, then a final "..OK.." or "..FAIL.." for the write.
        // If the file cannot be created, "..FAIL.." is sent before the PC sends a size.
        Log.i(TAG, "processSendConfigFile");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processSendConfigFile stream null error");
            return;
        }
        // setting the flag of detection routine
        Utils.setDetectionFlag(2);
        // The side flag stays unchanged when processGetPhoneInfo has already set it to 6;
        // otherwise it becomes 4.
        if (Utils.getSideDetectionFlag() != 6) {
            Utils.setSideDetectionFlag(4);
        }
        String configFile = ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "ddt_test_config.xml";
        Log.i(TAG, "ddt config file: " + configFile);
        // Initialize the configuration file
        File file = CommonUtils.createFile(configFile).orElse(null);
        if (file == null || !file.exists()) {
            saveSocketFailResult("processSendConfigFile");
            return;
        }
        // return ok to pc
        saveSocketOkResult("processSendConfigFile");
        // save config to configFile if write succeess return ok, else return fail
        byte[] fileSize = receiveBytesFromSocket(mIn, mOut).orElse(null);
        // The last argument is false, so the received bytes replace the config file's contents
        // instead of being appended.
        if (fileSize != null && FileUtil.isWriteFileByByteSucc(configFile, fileSize, false)) {
            saveSocketOkResult("processSendConfigFile");
        } else {
            saveSocketFailResult("processSendConfigFile");
        }
    }

    /**
     * process cmd REQ_RESTART_DEVICE.
     */
    public void processGetDeleteApk() {
        // The uninstall decision is made before any reply. The PC then gets "..OK.." for the
        // command, and after a 50 ms pause a second "..OK.." if the app will be uninstalled, or
        // "..FAIL.." if not.
        Log.i(TAG, "processGetDeleteApk ");
        if (mIn == null || mOut == null) {
            Log.i(TAG, "Stream null ");
            return;
        }
        boolean isNeedDeleteApk = ApkUtil.isNeedUninstallApk();
        try {
            mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
            // wite 50 ms, then return the result
            Thread.sleep(WITE_TIME);
            if (isNeedDeleteApk) {
                mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
                ApkUtil.uninstallApkFinishDetection(mContext);
            } else {
                mOut.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
            }
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "process delete error");
        } finally {
            if (isNeedDeleteApk) {
                ApkUtil.uninstallApkFinishDetection(mContext);
            } else {
                Log.i(TAG, "not need delete apk");
            }
        }
    }

    /**
     * process cmd REQ_SEND_FAULT_TREE_FILE to receive fault tree file.
     */
    public void processSendFaultTreeFile() {
        Log.i(TAG, "processSendFaultTreeFile");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processSendFaultTreeFile stream null error");
            return;
        }
        try {
            // return ok to pc
            saveSocketOkResult("processSendFaultTreeFile");
            // get file name from socket
            String fileName = readCmdFromSocket(mIn);
            // NFKC normalization runs before the ".." test so compatibility forms, such as the
            // fullwidth full stop U+FF0E, become ASCII dots and are caught by it.
            fileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
            Log.i(TAG, "Getting FAULT_TREE_FILE filename:" + fileName);
            // if file name contains path travel character, return null
            if (fileName.contains("../") || fileName.contains("..")) {
                saveSocketFailResult("processSendFaultTreeFile");
                return;
            }
            // get file path from configure
            String filePath = ParametersUtils.getLogFileDir() + Constants.SEPARATOR + fileName;
            // Only the exact name "FaultTree.zip" is stored in the fault tree directory; every
            // other name is stored in the log directory.
            if ("FaultTree.zip".equals(fileName)) {
                Log.i(TAG, "Getting FAULT_TREE_FILE");
                filePath = ParametersUtils.getFaultTreeDir() + Constants.SEPARATOR + fileName;
            } else {
                Log.i(TAG, "Getting Other Files");
            }
            // Initialize the file
            File file = CommonUtils.createFile(filePath).orElse(null);
            if (file == null || !file.exists()) {
                saveSocketFailResult("processSendFaultTreeFile");
                return;
            }
            // return ok to pc
            saveSocketOkResult("processSendFaultTreeFile");
            // The second "..OK.." tells the PC the target file exists. It then starts the size
            // exchange that readByteArrayFromSocket handles.
            readByteArrayFromSocket(fileName, filePath);
        } catch (IOException e) {
            Log.e(TAG, "process send fault tree file fail");
        }
    }

    /**
     * Writes the received bytes to filePath and answers "..OK.." or "..FAIL..". For
     * "OtherConfig.zip", the config directory is emptied before unzipping, so files from an
     * earlier archive do not remain beside the new ones. Any other name is only written.
     */
    private void readByteArrayFromSocket(String fileName, String filePath) throws IOException {
        byte[] fileBytes = receiveBytesFromSocket(mIn, mOut).orElse(null);
        Log.i(TAG, "File " + fileName + " size:" + fileBytes);
        if (fileBytes != null && FileUtil.isWriteFileByByteSucc(filePath, fileBytes, false)) {
            if ("OtherConfig.zip".equals(fileName)) {
                // get zip dir
                String zipDir = ParametersUtils.getConfigFileDir();
                // delete lib files
                Utils.deleteFiles(new File(zipDir));
                // unzip the fileName.zip
                ZipUtils.upZipFile(new File(filePath), zipDir);
                Log.i(TAG, "OtherConfig File unzipped!");
            }
            saveSocketOkResult("readByteArrayFromSocket");
        } else {
            saveSocketFailResult("readByteArrayFromSocket");
        }
    }

    /**
     * process cmd REQ_START_TEST.
     */
    public void processStartTest() {
        // Clears the detect-interrupt flag and opens SplashActivity unless a test is already
        // running. It answers "..OK.." either way, except when the activity is not found, in which
        // case no reply is sent. It then gathers launcher packages, starts the watchdog timer and
        // runs preDetection.
        Log.i(TAG, "processStartTest");
        // reset detectInterupt
        CommonUtils.setDetectInterupt(mContext, false);
        try {
            Intent intent = new Intent(mContext, SplashActivity.class);
            // set some flags
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TestUtils.getIsRunningTest()) {
                mContext.startActivity(intent);
            }
            // return ok to pc
            saveSocketOkResult("processStartTest");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
        // The launcher list is filled before the timer starts because mTask reads it; the first
        // check runs 5 seconds later.
        mAllLaunchers = getAllTheLauncher();
        mTimer.schedule(mTask, NUM_FIVE_THOUSAND, NUM_FIVE_THOUSAND);
        preDetection();
    }

    /**
     * Only in TEST_MODE: the dump request runs synchronously on this socket thread, and then a
     * pool task removes old NFF logs, picks the new log name and releases the latch. If the pool
     * rejects the task, the latch is never counted down. processGetHivewLog then waits the full 20
     * seconds, and mLogFileName stays unset.
     */
    private void preDetection() {
        if (DetectHelper.getTestFlag() != TEST_MODE) {
            // skip the pre-detection for other test modes
            return;
        }
        dumpDubaiDatabase();
        // The latch is created before the task is submitted, so the pool task and a later
        // processGetHivewLog use the same instance.
        mLogCountLatch = new CountDownLatch(1);
        // open new thread for time-consuming operation
        try {
            ThreadPoolManager.getInstance().execute(() -> {
                cleanHistoryNffLog();
                createDetectLogFile();
                // get ap log complete
                mLogCountLatch.countDown();
            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete does not
     * remove a non-empty directory; return values are not checked.
     */
    private void deleteDir(File dir) {
        String[] files;
        if (dir.isDirectory()) {
            files = dir.list();
            for (int i = 0; i < files.length; i++) {
                File file = new File(dir, files[i]);
                deleteDir(file);
            }
        }
        dir.delete();
    }

    /**
     * Clears the dump directory, looks up the binder registered as SERVICE_NAME_DUBAI and sends it
     * transaction 1227 with an empty request. Flags 0 make it a blocking two-way call; the reply
     * is not read. If the ServiceManagerEx class or method is missing from the runtime, the error
     * is caught and the dump is skipped.
     */
    private void dumpDubaiDatabase() {
        File file = new File(DUBAI_DUMP_DIR);
        if (file.exists()) {
            deleteDir(file);
        }
        Log.i(TAG, "start dumpDubaiDatabase");
        IBinder dubaiBinder;
        try {
            dubaiBinder = ServiceManagerEx.getService(SERVICE_NAME_DUBAI);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get dubai service error");
            return;
        }
        if (dubaiBinder == null) {
            Log.e(TAG, "dubaiBinder is null");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        if (data == null || reply == null) {
            return;
        }
        // The interface token must match the descriptor the remote side checks before it handles
        // the call.
        data.writeInterfaceToken(DUBAI_SERVICE_INTERFACE);
        try {
            dubaiBinder.transact(1227, data, reply, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "dubai binder transact remote exception");
        } finally {
            // Both parcels come from Parcel.obtain and go back to the pool here whether or not
            // transact threw.
            if (data != null) {
                data.recycle();
            }
            if (reply != null) {
                reply.recycle();
            }
        }
    }

    /**
     * Removes only direct entries of the fielddetect directory whose names end with
     * "_NFF_Log.zip". For example, "a_NFF_Log.zip" is deleted and "a.zip" is kept. Subdirectories
     * are not walked, and a directory with that suffix is removed only if it is empty.
     */
    private void cleanHistoryNffLog() {
        File file = new File("/data/log/remote_debug/fielddetect/");
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (child == null) {
                continue;
            }
            String name = child.getName();
            if (!NullUtil.isNull(name) && name.endsWith(NFF_LOG_FILE_SUFFIX) && child.exists()) {
                if (!child.delete()) {
                    Log.e(TAG, "history NFFLog delete fail");
                }
            }
        }
    }

    /**
     * Stores the name returned by FileUtils.getDetectLogZip in the shared field. If the interrupt
     * flag is set, any existing file with that name is removed. processStartTest cleared the flag
     * first, so deletion happens only if it was set again in between, for example by run after a
     * connection abort.
     */
    private void createDetectLogFile() {
        // create log file
        mLogFileName = FileUtils.getDetectLogZip(mContext, 0).orElse(null);
        if (NullUtil.isNull(mLogFileName)) {
            return;
        }
        if (CommonUtils.isDetectInterupt(mContext)) {
            // if detect interupt and the nff log is generate already, need delete it
            File logFile = new File("/data/log/remote_debug/fielddetect/" + mLogFileName);
            if (logFile.exists()) {
                if (logFile.delete()) {
                    Log.i(TAG, "delete NFFlog when interupted");
                }
            }
        }
    }

    /**
     * process cmd REQ_RESULT_FILE.
     */
    public void processReqResultFile() {
        // Reads the whole result file before answering. A missing file gets "..FAIL.."; otherwise
        // "..OK.." is sent, then the sendBytesToSocket exchange, then a final "..OK.." or
        // "..FAIL.." for that transfer.
        Log.i(TAG, "processReqResultFile");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processReqResultFile stream null error");
            return;
        }
        // convert file to byte and send
        String filePath = ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "ddt_test_result.xml";
        byte[] fileBytes = readFileForSocket(new File(filePath)).orElse(null);
        if (fileBytes == null) {
            saveSocketFailResult("processReqResultFile");
            return;
        }
        saveSocketOkResult("processReqResultFile");
        if (sendBytesToSocket(mIn, mOut, fileBytes)) {
            saveSocketOkResult("processReqResultFile");
        } else {
            saveSocketFailResult("processReqResultFile");
        }
        Log.i(TAG, "The DetctionTask has Completed!");
    }

    /**
     * process cmd REQ_PRODUCT_NAME.
     */
    public void processGetProductName() {
        // After the first "..OK.." it waits for one message from the PC, uses none of its content,
        // and then answers "..OK.." again.
        Log.i(TAG, "processGetProductName");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetProductName stream null error");
            return;
        }
        // return ok to pc
        saveSocketOkResult("processGetProductName");

        readCmdFromSocket(mIn);

        // return ok to pc
        saveSocketOkResult("processGetProductName");
    }

    /**
     * process cmd REQ_PLATFORM_NAME.
     */
    public void processGetPlatformName() {
        // Sends "..OK..", waits for any message from the PC, sends the platform text without a
        // size prefix, then echoes the PC's reply as "..OK.." or "..FAIL..". Unlike most handlers,
        // it has no null-stream guard.
        Log.i(TAG, "processGetPlatformName");
        try {
            // return ok to pc
            saveSocketOkResult("processGetPlatformName");
            String platfrom = CommonUtils.getProductPlatform().toString();
            byte[] platfromBytes = platfrom.getBytes(DEFAULT_ENCODING_TYPE);
            Log.i(TAG, platfrom);
            readCmdFromSocket(mIn);

            mOut.write(platfromBytes);
            mOut.flush();

            // read the result
            String result = readCmdFromSocket(mIn);
            if ("..OK..".equals(result)) {
                saveSocketOkResult("processGetPlatformName");
            } else {
                saveSocketFailResult("processGetPlatformName");
            }
        } catch (IOException e) {
            Log.e(TAG, "get platform name exception");
        }
    }

    /**
     * process cmd REQ_LOG_FILE.
     */
    public void processGetLogFile() {
        // An empty Optional becomes a null path, and sendFileToSocket answers that with "..FAIL.."
        // through its empty-path check.
        Log.i(TAG, "processGetLogFile ");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetLogFile stream null error");
            return;
        }

        String apkLogFile = FieldLogUtils.getApkLogZip().orElse(null);
        try {
            sendFileToSocket(mIn, mOut, apkLogFile);
        } catch (IOException e) {
            Log.e(TAG, "get log file exception");
        }
    }

    /**
     * process cmd REQ_MODULE_FILE.
     */
    public void processGetModuleFile() {
        Log.i(TAG, "processGetModuleFile ");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetModuleFile stream null error");
            return;
        }

        try {
            String file = ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "ddt_module_info.txt";
            sendFileToSocket(mIn, mOut, file);
        } catch (IOException e) {
            Log.e(TAG, "get module file exception");
        }
    }

    /**
     * process cmd REQ_SEND_WIFI_AP_INFO.
     */
    public void processGetApInfoForSpeedTest() {
        // Stores the next message as Wi-Fi AP info. An empty read, which is also what end of
        // stream gives, gets "..FAIL.." and leaves the stored value unchanged.
        Log.i(TAG, "processGetApInfoForSpeedTest");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetApInfoForSpeedTest stream null error");
            return;
        }
        // return ok to pc
        saveSocketOkResult("processGetApInfoForSpeedTest");
        // receive wifiApInfo
        String wifiApInfo = readCmdFromSocket(mIn);
        if (!NullUtil.isNull(wifiApInfo)) {
            DetectHelper.setWifiApInfo(wifiApInfo);
            saveSocketOkResult("processGetApInfoForSpeedTest");
        } else {
            Log.i(TAG, "wifiApInfo null.");
            saveSocketFailResult("processGetApInfoForSpeedTest");
        }
    }

    /**
     * process cmd REQ_PHONE_LOG.
     */
    public void processGetHivewLog() {
        // Waits up to 20 seconds for the pre-detection task; a timeout is not checked, and the
        // method goes on. The log is encrypted into a temp_ file, whose bytes are copied back
        // under the original name, and then sent. Both files are deleted afterwards and a local
        // broadcast announces that the log was handled.
        Log.i(TAG, "processGetHivewLog");
        if (mIn == null || mOut == null || mContext == null) {
            Log.e(TAG, "null in processGetHivewLog");
            return;
        }
        if (mLogCountLatch != null) {
            try {
                mLogCountLatch.await(COUNT_WAIT_TIME, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "down latch await error");
            }
        }
        String hiviewLog = "/data/log/remote_debug/fielddetect/" + mLogFileName;
        String encryptedLog = "/data/log/remote_debug/fielddetect/temp_" + mLogFileName;
        encryptplainWithAes(hiviewLog, encryptedLog);
        // The encrypted bytes are copied back under the original name because sendFileToSocket
        // sends file.getName(), so the PC receives the expected file name.
        FileUtils.copyFile(encryptedLog, hiviewLog);
        try {
            Log.i(TAG, "hiviewLog file is not null");
            sendFileToSocket(mIn, mOut, hiviewLog);
        } catch (IOException e) {
            Log.e(TAG, "get hiview log file exception");
        } finally {
            // Runs whether or not the transfer succeeded, so no plain or temp copy stays on the
            // device.
            FieldLogUtils.deleteDirOrFile(new File(encryptedLog));
            FieldLogUtils.deleteDirOrFile(new File(hiviewLog));
        }
        Log.i(TAG, "NFF log send done");
        // run sends the same action when the connection aborts, so receivers get one signal for
        // either outcome.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
            new Intent("com.hihonor.hwdetectrepair.HIVIEW_LOG_GOT"));
    }

    /**
     * Writes the encrypted copy and then deletes the plain source; a failed delete is only logged.
     */
    private void encryptplainWithAes(String plain, String encrypted) {
        AesEncryptionAndDecryption.crypt(plain, encrypted);
        File file = new File(plain);
        boolean delResult = file.delete();
        if (!delResult) {
            Log.e(TAG, "delete file error!");
        }
    }

    /**
     * process cmd REQ_PHONE_INFO.
     */
    public void processGetPhoneInfo() {
        // Sets the side detection flag to 6, which processSendConfigFile then leaves unchanged. It
        // sends "..OK.." and the JSON text right after it, without waiting for the PC between
        // them.
        Log.i(TAG, "processGetPhoneInfo");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetPhoneInfo stream null error");
            return;
        }
        Utils.setSideDetectionFlag(6);
        try {
            saveSocketOkResult("processGetPhoneInfo");
            byte[] sendData = getPhoneInfo().getBytes(DEFAULT_ENCODING_TYPE);
            mOut.write(sendData);
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "processGetPhoneInfo exception");
        }
    }

    /**
     * get phone info.
     *
     * @return String phone info
     */
    public String getPhoneInfo() {
        // Builds a flat JSON object of six values, with version code and repair mode written as
        // strings. If put throws JSONException, the fields added so far are still returned.
        JSONObject phoneInfo = new JSONObject();
        try {
            phoneInfo.put(MODEL, Build.MODEL);
            phoneInfo.put(BUILD, DeviceInfo.getSystemVersionEx());
            phoneInfo.put(SERIAL_NO, CommonUtils.getPropSn());
            phoneInfo.put(VERSION_NAME, getVersionName(mContext));
            phoneInfo.put(VERSION_CODE, getVersionCode(mContext));
            phoneInfo.put(REPAIR_MODE, String.valueOf(CommonUtils.isRepairMode()));
        } catch (JSONException e) {
            Log.e(TAG, "getPhoneInfo fail");
        }
        return phoneInfo.toString();
    }

    /**
     * process REQ_SEND_TESTMODE cmd.
     */
    public void processGetTestMode() {
        // Parses the next message as a decimal int. For example, "0" equals TEST_MODE, so the next
        // processStartTest runs preDetection. Integer.parseInt accepts no surrounding whitespace,
        // so "0\n" gets "..FAIL.." and the flag stays as it was.
        Log.i(TAG, "processGetTestMode");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetTestMode stream null error");
            return;
        }
        // return ok to pc
        saveSocketOkResult("processGetTestMode");

        String testModeStr = readCmdFromSocket(mIn);
        if (NullUtil.isNull(testModeStr)) {
            Log.e(TAG, "testMode null.");
            saveSocketFailResult("processGetTestMode");
            return;
        }
        try {
            int testMode = Integer.parseInt(testModeStr);
            DetectHelper.setTestFlag(testMode);
            saveSocketOkResult("processGetTestMode");
        } catch (NumberFormatException e) {
            Log.e(TAG, "turn test mode exception");
            saveSocketFailResult("processGetTestMode");
        }
    }

    /**
     * process REQ_NEED_CLEAR_ESIM_DATA cmd.
     */
    public void processEsimDataClear() {
        // The first "..OK.." only acknowledges the command. The second token is written from the
        // listener callbacks when EsimDataClearProcess reports success or failure, not by this
        // method directly.
        Log.i(TAG, "processEsimDataClear");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processEsimDataClear stream null error");
            return;
        }
        saveSocketOkResult("processEsimDataClear");
        EsimDataClearListener listener = new EsimDataClearListener() {
            @Override
            public void clearSucc() {
                Log.i(TAG, "esim data clear succ");
                saveSocketOkResult("processEsimDataClear");
            }

            @Override
            public void clearFail() {
                Log.i(TAG, "esim data clear fail");
                saveSocketFailResult("processEsimDataClear");
            }
        };
        new EsimDataClearProcess().clearData(mContext, listener);
    }

    /**
     * process REQ_SEND_CAMERA_OTP_IDS cmd.
     */
    public void processGetCameraOtpIds() {
        // Sends "..OK.." and then the OTP check text with no size prefix. The PC must take
        // everything after the acknowledgement as the payload.
        Log.i(TAG, "processGetCameraOtpIds");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processGetCameraOtpIds stream null error");
            return;
        }
        // return ok to pc
        saveSocketOkResult("processGetCameraOtpIds");
        String otpBundle = CamOtpHandler.getInstance().getCameraCheckResult();
        try {
            mOut.write(otpBundle.getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "processGetCameraOtpIds exception");
            saveSocketFailResult("processGetCameraOtpIds");
        }
    }

    /**
     * process REQ_RESULT_CAMERA_OTP cmd.
     */
    public void processSetCameraOtp() {
        // Receives a size-prefixed payload and decodes it with the platform default charset, which
        // is UTF-8 on Android. The final token reports whether writeCameraOtpBundle accepted it.
        Log.i(TAG, "processSetCameraOtp");
        if (mIn == null || mOut == null) {
            Log.e(TAG, "processSetCameraOtp stream null error");
            return;
        }
        // return ok to pc
        saveSocketOkResult("processSetCameraOtp");
        Optional<byte[]> data = receiveBytesFromSocket(mIn, mOut);
        if (!data.isPresent()) {
            saveSocketFailResult("processSetCameraOtp");
            return;
        }
        // return ok to pc if write otp succeess
        if (CamOtpHandler.getInstance().writeCameraOtpBundle(new String(data.get()))) {
            saveSocketOkResult("processSetCameraOtp");
        } else {
            saveSocketFailResult("processSetCameraOtp");
        }
    }

    /**
     * logTag appears only in the error log. A failed write is not passed on, so callers continue
     * their exchange even after the stream has broken.
     */
    private void saveSocketOkResult(String logTag) {
        try {
            mOut.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, logTag + ":exception");
        }
    }

    /**
     * Same as saveSocketOkResult but with the failure token; write errors are again only logged.
     */
    private void saveSocketFailResult(String logTag) {
        try {
            mOut.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, logTag + ":exception");
        }
    }

    /**
     * get version code.
     *
     * @param context Context
     * @return versionCode
     */
    public String getVersionCode(Context context) {
        // Concatenating onto "" turns the int into text, so version code 1203 gives "1203". The
        // result is "" when the context is null or the package is not found.
        String versionCode = "";
        if (context == null) {
            return versionCode;
        }
        PackageManager pm = context.getPackageManager();
        try {
            versionCode = versionCode + pm.getPackageInfo(context.getPackageName(),
                0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "name not found error");
        }
        return versionCode;
    }

    /**
     * get version name.
     *
     * @param context Context
     * @return versionName
     */
    public String getVersionName(Context context) {
        // Returns "" for a null context or an unknown package; otherwise it returns
        // PackageInfo.versionName unchanged.
        String versionName = "";
        if (context == null) {
            return versionName;
        }
        PackageManager pm = context.getPackageManager();
        try {
            versionName = pm.getPackageInfo(context.getPackageName(),
                0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "PackageManager.NameNotFoundException ");
        }
        return versionName;
    }

    /**
     * process unknow cmd.
     *
     * @param cmd String
     */
    private void processUnknowCmd(String cmd) {
        // Every unmatched command gets the same "..FAIL.." token, whatever its text.
        try {
            mOut.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "process unknown cmd exception");
        }
    }

    /**
     * Handles commands after verification. Text without the "DDT^" prefix, and any connect or
     * verify request, gets no reply at all. The prefix is removed and the rest must match a key
     * exactly: "DDT^REQ_PHONE_INFO" becomes "REQ_PHONE_INFO" and runs processGetPhoneInfo, while a
     * trailing newline makes it unknown. InvocationTargetException wraps any exception a handler
     * throws, so a runtime failure in a handler is logged and the loop goes on.
     */
    private void processCmd(String cmd) {
        if (cmd == null || cmd.length() == 0 || !cmd.startsWith("DDT^")) {
            return;
        }
        if (cmd.contains("REQ_CREATE_CONNECT") || cmd.contains("REQ_CLIENT_VERIFY")) {
            return;
        }
        String newCmd = cmd.substring(4);
        if (mCmdsMap.containsKey(newCmd)) {
            String methodName = mCmdsMap.get(newCmd);
            Class<?> clazz = this.getClass();
            try {
                clazz.getDeclaredMethod(methodName).invoke(this);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "cann't find method in processCmds");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "illegal access exception in processCmds");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Invocation targe exception in processCmds");
            }
        } else {
            processUnknowCmd(newCmd);
        }
    }

    /**
     * Returns true when run should end the connection. It uses contains, so the "DDT^" prefix is
     * optional here. A connect request returns false, and a verify returns false only if the
     * signature checked out. Any other text, including the empty string from end of stream, gets
     * "..FAIL.. need verify" and returns true. A failed write also leaves isBreak true.
     */
    private boolean processCmdNotVerifyed(String cmd) {
        boolean isBreak = true;
        try {
            cmd = Normalizer.normalize(cmd, Normalizer.Form.NFKC);
            if (cmd.contains("REQ_CREATE_CONNECT")) {
                processCreateConnection();
            } else if (cmd.contains("REQ_CLIENT_VERIFY")) {
                processVerify();
                if (!mIsVerifyed) {
                    return isBreak;
                }
            } else {
                mOut.write("..FAIL.. need verify".getBytes(DEFAULT_ENCODING_TYPE));
                mOut.flush();
                return isBreak;
            }
            isBreak = false;
        } catch (IOException e) {
            Log.e(TAG, "Connect abort1!");
        }
        return isBreak;
    }

    /**
     * Sets the I/O flag that keeps run's loop going, then probes the peer with urgent data.
     * sendUrgentData throws IOException when the connection is gone, so run sees a dropped PC here
     * before it blocks on a read.
     */
    private String getCommandFromPc() throws IOException {
        String command;
        if (mSocket != null && mSocket.isConnected()) {
            // sendMessage urgent data to PC
            ConnectManagerService.setIoThreadFlag(true);
            mSocket.sendUrgentData(UGT_DATA);
            // read cmd
            command = readCmdFromSocket(mIn);
            Log.i(TAG, "receiver command :" + command);
        } else {
            Log.i(TAG, "Socket disconnected");
            command = "";
        }
        return command;
    }

    /**
     * run when thread.
     */
    @Override
    public void run() {
        // Marks USB as connected and serves commands until the ConnectManagerService I/O flag
        // turns false, a verification step asks to stop, or the urgent-data probe throws. The
        // socket and its streams are closed once the loop ends by break or by the flag check.
        Log.i(TAG, "a client has connected to server!");
        ApkUtil.setIsConnectUsb(true);
        while (ConnectManagerService.isIoThreadFlag()) {
            boolean isSocketDisconnected = mSocket == null || !mSocket.isConnected();
            boolean isStreamNull = mIn == null || mOut == null;
            if (isSocketDisconnected || isStreamNull) {
                return;
            }
            try {
                String cmd = getCommandFromPc();
                // process cmd
                // Checking whether the PC authentication is ok.
                boolean isBreak = false;
                // Until verification succeeds, only connect and verify are handled; after that,
                // every message goes through the DDT command table.
                if (!mIsVerifyed) {
                    isBreak = processCmdNotVerifyed(cmd);
                } else {
                    processCmd(cmd);
                }
                if (isBreak) {
                    Log.i(TAG, "processCmdNotVerifyed break!");
                    break;
                }
            } catch (IOException e) {
                Log.e(TAG, "Connect abort!");
                CommonUtils.setDetectInterupt(mContext, true);
                Intent intent = new Intent("com.hihonor.hwdetectrepair.HIVIEW_LOG_GOT");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                break;
            }
        }
        // Closing happens in order, so an exception from mIn.close skips closing mOut and the
        // socket.
        try {
            mIn.close();
            mOut.close();
            mSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "close socket exception");
        }
    }

    /**
     * read file to byte[].
     *
     * @param file File
     * @return Optional<byte[]>
     */
    public Optional<byte[]> readFileForSocket(File file) {
        // Reads the whole file into an array sized from file.length(). The loop stops when read
        // returns 0 or -1. If the file shrinks, the missing tail stays zero; if it grows, the
        // extra bytes are ignored, because a read with zero remaining length returns 0. A missing
        // file or a read error gives an empty Optional.
        if (file == null) {
            return Optional.empty();
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file can not find");
        }

        if (inputStream == null) {
            return Optional.empty();
        }

        int fileSize = (int) file.length();
        byte[] fileDate = new byte[fileSize];
        try {
            int readed = 0;
            int readSize = inputStream.read(fileDate, readed, fileSize - readed);
            while (readSize > 0) {
                readed += readSize;
                readSize = inputStream.read(fileDate, readed, fileSize - readed);
            }
        } catch (IOException e) {
            return Optional.empty();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
        // The array is never null at this point, so the Optional is always present here.
        return Optional.ofNullable(fileDate);
    }

    /**
     * get bytes from socket.
     *
     * @param inStream  InputStream
     * @param outStream OutputStream
     * @return Optional<byte[]>
     */
    public Optional<byte[]> receiveBytesFromSocket(InputStream inStream, OutputStream outStream) {
        // Reads the size as decimal text and answers "..FAIL.." if it is not a number or is
        // negative. Otherwise it answers "..OK.." and reads exactly that many bytes. The PC must
        // wait for that "..OK.." before sending content, or one read would pull content into the
        // size text and parsing would fail. Size "0" gives an empty array.
        if (outStream == null || inStream == null) {
            return Optional.empty();
        }
        byte[] byteArray = null;
        try {
            String fileSize = readCmdFromSocket(inStream);
            int byteArraySize;
            try {
                // The text must be a bare integer; "1024" parses, while "1024\n" or "1024abc" goes
                // to the failure reply.
                byteArraySize = Integer.valueOf(fileSize);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
                outStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
                outStream.flush();
                return Optional.empty();
            }
            if (byteArraySize < 0) {
                Log.e(TAG, "invalid file size");
                outStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
                outStream.flush();
                return Optional.empty();
            }
            outStream.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            outStream.flush();
            byteArray = new byte[byteArraySize];
            int readed = 0;
            int readSize = inStream.read(byteArray, readed, byteArraySize - readed);
            while (readSize > 0) {
                readed += readSize;
                readSize = inStream.read(byteArray, readed, byteArraySize - readed);
            }
            // readed ends short when the stream closes early; a partial transfer then gives an
            // empty Optional, with no failure token sent.
            if (readed != byteArraySize) {
                return Optional.empty();
            }
            Log.i(TAG, "read file size=" + byteArray.length);
        } catch (IOException e) {
            Log.e(TAG, "receiveFileFromSocket error");
            return Optional.empty();
        }
        return Optional.ofNullable(byteArray);
    }

    /**
     * send file to socket, save.
     *
     * @param inStream  InputStream
     * @param outStream OutputStream
     * @param byteArray byte[]
     * @return whether the pc confirmed the transfer
     */
    public boolean sendBytesToSocket(@NonNull InputStream inStream, OutputStream outStream,
                                     byte[] byteArray) {
        // Sends a payload in turns: wait for the PC's "..OK..", send the length as decimal text,
        // wait for "..OK..", send the raw bytes, then read the final reply. For a 3500-byte array,
        // "3500" goes first. Returns true only if every reply was exactly "..OK.."; any mismatch
        // or IOException returns false without sending a token.
        if (byteArray == null || outStream == null) {
            return false;
        }
        boolean isOk;
        try {
            // first get result and second send file size
            String fileResult = readCmdFromSocket(inStream);
            if (!"..OK..".equals(fileResult)) {
                return false;
            }
            outStream.write(String.valueOf(byteArray.length).getBytes(DEFAULT_ENCODING_TYPE));
            outStream.flush();
            fileResult = readCmdFromSocket(inStream);
            if (!"..OK..".equals(fileResult)) {
                return false;
            }
            outStream.write(byteArray);
            outStream.flush();
            fileResult = readCmdFromSocket(inStream);
            isOk = "..OK..".equals(fileResult);
        } catch (IOException e) {
            Log.e(TAG, Thread.currentThread().getName()
                + "---->receiveFileFromSocket error. IOException");
            return false;
        }
        if (!isOk) {
            return false;
        }
        return true;
    }

    /**
     * Sends "..FAIL.." if the path is empty or the file cannot be read. Otherwise it sends
     * "..OK..", waits for the PC's "..OK.." and sends the bare file name, then runs the
     * sendBytesToSocket exchange and reports the outcome with its own token. If the PC declines
     * after the first "..OK..", it returns silently.
     */
    private void sendFileToSocket(BufferedInputStream inStream, BufferedOutputStream outStream, String filePath)
        throws IOException {
        if (TextUtils.isEmpty(filePath)) {
            // file does not exists
            outStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            outStream.flush();
            return;
        }
        File file = new File(filePath);
        byte[] byteData = readFileForSocket(file).orElse(null);
        if (!file.exists() || byteData == null) {
            // file does not exists
            outStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            outStream.flush();
            return;
        }
        // file exists
        outStream.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
        outStream.flush();
        String cmd = readCmdFromSocket(inStream);
        if (!"..OK..".equals(cmd)) {
            return;
        }
        // send file name
        String fileName = file.getName();
        outStream.write(fileName.getBytes(DEFAULT_ENCODING_TYPE));
        outStream.flush();
        // try to send file to socket
        if (sendBytesToSocket(inStream, outStream, byteData)) {
            outStream.write("..OK..".getBytes(DEFAULT_ENCODING_TYPE));
            outStream.flush();
        } else {
            // send failure
            outStream.write("..FAIL..".getBytes(DEFAULT_ENCODING_TYPE));
            outStream.flush();
        }
        // The USB encryption file is deleted after a completed exchange, whether the transfer
        // succeeded or failed, but not when the PC declined earlier.
        if (filePath.equals(FieldLogFilePath.getInstance().getUsbEncryptionFile())) {
            FieldLogUtils.deleteDirOrFile(new File(filePath));
        }
    }

    /**
     * read cmd from socket.
     *
     * @param stream InputStream
     * @return String the cmd read, empty if nothing was read
     */
    public String readCmdFromSocket(InputStream stream) {
        // One blocking read of up to 2048 bytes, decoded as UTF-8, with no delimiter. For example,
        // "..OK.." arrives as 6 bytes and returns "..OK..". Two messages sent back-to-back can
        // come back as one string such as "..OK..1024", which no equality check matches. A null
        // stream, end of stream or IOException returns "".
        byte[] infoContent = new byte[MAX_BUFFER_BYTES];
        String cmd = "";
        if (stream == null) {
            return cmd;
        }
        try {
            int count = stream.read(infoContent, 0, infoContent.length);
            if (count < 0) {
                return cmd;
            }
            cmd = new String(infoContent, 0, count, DEFAULT_ENCODING_TYPE);
        } catch (IOException e) {
            Log.e(TAG, "readFromSocket Exception");
        }
        return cmd;
    }

    /**
     * Builds the nonce from 8 SecureRandom digits, each in 0-9, kept as text so leading zeros
     * stay, for example "05392817". That gives 10^8 possible values.
     */
    private static String getNonce() {
        SecureRandom random = new SecureRandom();
        return IntStream.generate(() -> random.nextInt(LENGTH_TEN))
            .limit(VALID_CODE_LENGTH)
            .mapToObj(String::valueOf).collect(Collectors.joining());
    }

    /**
     * Returns false for empty input, for Base64 that does not decode (IllegalArgumentException)
     * and for any key or signature error; true only when the RSA signature matches the message
     * bytes. The key is decoded again on each call.
     */
    private boolean verify(byte[] message, String encodedSignature) {
        if ((message == null || message.length == 0) || encodedSignature == null) {
            Log.e(TAG, "verify Input invalid!");
            return false;
        }
        try {
            byte[] publicKeybyte = Base64.decode(SIGN_PUBLIC_KEY, Base64.NO_WRAP);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeybyte);
            PublicKey publicKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(keySpec);
            Signature signaVerify = Signature.getInstance(SIGNATURE_ALGORITHM);
            signaVerify.initVerify(publicKey);
            signaVerify.update(message);
            return signaVerify.verify(Base64.decode(encodedSignature, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "verify IllegalArgumentException");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "verify NoSuchAlgorithmException");
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "verify InvalidKeySpecException");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "verify InvalidKeyException");
        } catch (SignatureException e) {
            Log.e(TAG, "verify SignatureException");
        }
        return false;
    }

    /**
     * isAppOnForeground.
     *
     * @param appProcesses appProcesses
     * @return isAppOnForeground
     */
    public boolean isAppOnForeground(List<ActivityManager.RunningAppProcessInfo> appProcesses) {
        // Checks only the first process whose name equals the app package exactly, so processes
        // with a ":" suffix are not considered. Returns true only when that process has
        // IMPORTANCE_FOREGROUND; a null list or no match gives false.
        boolean isForeground = false;
        if (appProcesses == null) {
            return isForeground;
        }
        String packageName = mContext.getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                }
                break;
            }
        }
        return isForeground;
    }

    /**
     * Compares process names with launcher package names, so a launcher matches only when its
     * process name equals its package. The caller must pass a non-null list; a null mAllLaunchers
     * gives false.
     */
    private boolean isLauncherRunnig(List<ActivityManager.RunningAppProcessInfo> appProcesses) {
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // a launcher process is in the foreground
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && mAllLaunchers != null && mAllLaunchers.contains(appProcess.processName)) {
                Log.i(TAG, "LauncherRunnig " + appProcess.processName);
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the packages of all activities that resolve the HOME intent and keeps only those whose
     * name contains lowercase "launcher"; the match is case-sensitive. A package with several home
     * activities appears once for each of them.
     */
    private List<String> getAllTheLauncher() {
        List<String> names = new ArrayList<>(128);
        PackageManager packageManager = mContext.getPackageManager();
        // query all home activities
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        if (NullUtil.isNull(resolveInfoList)) {
            return names;
        }
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String name = resolveInfo.activityInfo.packageName;
            if (name.contains("launcher")) {
                names.add(name);
            }
        }
        return names;
    }
}

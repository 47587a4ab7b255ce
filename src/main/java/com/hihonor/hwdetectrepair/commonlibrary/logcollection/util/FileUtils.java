/*
 * Prepares, copies and deletes local log files and folders, opens up their permissions, and asks
 * an external log collection service to capture or upload log archives through intents started by
 * RefStartServiceUtil. setStoragePath finds the external storage root for the current user and
 * passes it to LogCollectionService. makedirs clears the working, wifi-temp and zip locations with
 * deleteDirOrFile, then recreates folders with isMakeDir. getDetectLogZip and
 * generateNffReportZipFile each start a capture and then poll the file system for the archive, so
 * they block the calling thread for up to about 70 seconds and about half a second.
 */
package com.hihonor.hwdetectrepair.commonlibrary.logcollection.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogFilePath;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.RefStartServiceUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public class FileUtils {
    /**
     * Number of one-second polls in getDetectLogZip, so it waits at most about 70 seconds for the
     * archive.
     */
    private static final int LOG_ZIP_CYCLE_NUMBER = 70;

    /**
     * Number of polls in generateNffReportZipFile; at THREAD_SLEEP_TIME of 50 ms each, the wait is
     * at most about 0.5 seconds.
     */
    private static final int WAIT_TIMES = 10;

    /**
     * Buffer size for the path-based copyFile; the File-based copyFile uses its own 5 KB buffer.
     */
    private static final int MAX_FILE_BUFF_LEN = 1024;

    private static final String TAG = "FileUtils";

    private static final long THREAD_SLEEP_ONE_THOUSAND = 1000L;

    private static final int THREAD_SLEEP_TIME = 50;

    /**
     * Used both as a substring start and as the write offset in the copy loops.
     */
    private static final int STRING_START_POSITION = 0;

    private static final int STRING_END_SUB_VALUE = 1;

    private static final String FILE_SEPARATOR = "/";

    private static final String SEPARATOR = "_";

    private static final String STRING_EMPTY = "";

    /**
     * set log file storage directory
     */
    public static void setStoragePath() {
        // When external storage is not mounted, nothing is set and the storage directory keeps its
        // earlier value.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // Above JELLY_BEAN, the current user's storage root is read through reflection on
            // hidden platform classes; any reflection failure is only logged, and the directory is
            // then not set.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // bring the currentUserID with the help of reflection
                try {
                    Log.d(TAG, "API LEVEl MORE");
                    Method method = Class.forName("android.app.ActivityManager").getDeclaredMethod("getCurrentUser");
                    // The cast assumes getCurrentUser returns an int, which is unboxed from the
                    // reflected result.
                    int currentUserId = (int) method.invoke(method);
                    Class<?> userEnvironment = Class.forName("android.os.Environment$UserEnvironment");
                    Constructor<?> userEnvironmentConstructor = userEnvironment.getConstructor(int.class);
                    Object instanceUserEnvironment = userEnvironmentConstructor.newInstance(currentUserId);
                    method = instanceUserEnvironment.getClass().getMethod("getExternalStorageDirectory");
                    Object sStorageDirectory = method.invoke(instanceUserEnvironment);
                    // String concatenation turns the returned object into text, and a null result
                    // becomes "null".
                    LogCollectionService.setStorageDirectory("" + sStorageDirectory);
                    Log.d(TAG, "sStorageDirectory UserEnvironemt" + sStorageDirectory);
                } catch (IllegalAccessException illegalAccess) {
                    Log.e(TAG, "ExceptionOccured");
                } catch (InstantiationException instance) {
                    Log.e(TAG, "InstantiationException");
                } catch (InvocationTargetException invocation) {
                    Log.e(TAG, "InvocationTargetException");
                } catch (NoSuchMethodException noSuchMethod) {
                    Log.e(TAG, "NoSuchMethodException");
                } catch (ClassNotFoundException classNotFound) {
                    Log.e(TAG, "ClassNotFoundException");
                }
            } else {
                Log.d(TAG, "API LEVEl LESS");
                LogCollectionService.setStorageDirectory("" + Environment.getExternalStorageDirectory());
                Log.d(TAG, "sStorageDirectory Environment" + Environment.getExternalStorageDirectory());
            }
        }
    }

    /**
     * <p>delete local directory and make a new local directory.</p>
     *
     * @param path     path
     * @param wifiTemp wifiTemp
     * @param zip      zip
     * @param tempPath tempPath
     */
    public static void makedirs(String path, String wifiTemp, String zip, String tempPath) {
        // Only path and wifiTemp are checked here; a null tempPath later makes isMakeDir return
        // false without creating anything.
        if (path == null || wifiTemp == null) {
            Log.w(TAG, "makeDirs input is null");
            return;
        }
        File pathFile = new File(path);
        deleteDirOrFile(pathFile);

        File wifiTempFile = new File(wifiTemp);
        deleteDirOrFile(wifiTempFile);

        // zip is appended to path with no separator, so the caller must include any "/" it needs.
        File zipFile = new File(path + zip);
        deleteDirOrFile(zipFile);

        // The deletions run first, so the recreated folders start empty.
        isMakeDir(path);
        isMakeDir(tempPath);
    }

    /**
     * <p>appoint directory.</p>
     *
     * @param path path
     * @return isSucess
     */
    public static boolean isMakeDir(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        boolean isSucess = false;
        // Returns false when the folder already exists, so a false result does not mean the folder
        // is missing.
        if (!file.exists()) {
            isSucess = file.mkdirs();
            Log.d(TAG, "log  mkdir succeed : " + isSucess);
        }
        return isSucess;
    }

    /**
     * <p>make zip File.</p>
     *
     * @param logFolderPath logFolderPath
     * @return logZipFile
     */
    public static File makeFiles(@NonNull String logFolderPath) {
        File logZipFile = new File(logFolderPath);
        try {
            // The result of createNewFile is ignored and parent folders are not created; the File
            // is returned whether or not creation succeeded.
            if (!logZipFile.exists()) {
                logZipFile.createNewFile();
            }
        } catch (IOException ioException) {
            Log.e(TAG, "basic io exception in updateLogFile");
        }
        return logZipFile;
    }

    /**
     * Delete a file, or a directory with everything under it.
     *
     * @param file file
     */
    public static void deleteDirOrFile(File file) {
        if (file == null) {
            Log.w(TAG, "deleteDirOrFile input is null");
            return;
        }
        // Deletes depth first, emptying children before the folder itself. If listFiles returns
        // null, the folder delete is still attempted and fails when the folder is not empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteDirOrFile(f);
                }
            }
            Log.d(TAG, "delete succeed : " + file.delete());
        } else {
            file.delete();
        }
    }

    /**
     * add the file or directory destination name.
     *
     * @param srcPath srcPath
     * @return A file or directory destination name.
     */
    public static String getDestName(String srcPath) {
        // Example: "/a/b/dir" (not a file) gives "dir/"; "/a/b/c.txt" (a file) gives "b/"; a file
        // path with one segment such as "c.txt" gives null. Trailing empty parts are dropped by
        // split, so "/a/b/" gives "b/".
        if (srcPath != null) {
            String[] paths = srcPath.split(FILE_SEPARATOR);
            File fileOrDir = new File(srcPath);
            if (!fileOrDir.isFile()) {
                return paths[paths.length - 1] + FILE_SEPARATOR;
            } else if (paths.length >= 2) {
                return paths[paths.length - 2] + FILE_SEPARATOR;
            }
        }
        return null;
    }

    /**
     * set the file permission.
     *
     * @param filePath A file folder path.
     */
    public static void maximizeFileAccessPermission(String filePath) {
        File originPathFile = new File(filePath);
        // Canonicalising resolves ".." and symbolic links, so the prefix check below applies to
        // the real location.
        String canonicalPath = FileUtil.getCanonicalPath(originPathFile);
        if (TextUtils.isEmpty(canonicalPath)) {
            return;
        }
        // Drops the final character of WIFI_TEMP_FOLDER_PATH; only canonical paths starting with
        // the rest of that prefix get their permissions changed.
        String anotherCanonicalPath = FieldLogConstant.WIFI_TEMP_FOLDER_PATH
                .substring(STRING_START_POSITION,
                        FieldLogConstant.WIFI_TEMP_FOLDER_PATH.length() - STRING_END_SUB_VALUE);
        if (!canonicalPath.startsWith(anotherCanonicalPath)) {
            Log.e(TAG, "give permission error");
            return;
        }
        File currentFile = new File(canonicalPath);
        if (!currentFile.exists()) {
            Log.e(TAG, "file not exist");
            return;
        }

        // Recurses into children before changing the folder, and each child passes the same prefix
        // and existence checks again.
        File[] files = currentFile.listFiles();
        if (currentFile.isDirectory() && !NullUtil.isNull(files)) {
            for (File file : files) {
                String canonicalPathTemp = FileUtil.getCanonicalPath(file);
                maximizeFileAccessPermission(canonicalPathTemp);
            }
        }
        // read, write and execute for everyone
        currentFile.setWritable(true, false);
        currentFile.setReadable(true, false);
        currentFile.setExecutable(true, false);
    }

    /**
     * copy file between two locations.
     *
     * @param sourceFile sourceFile
     * @param destDir    destDir
     */
    public static void copyFile(@NonNull File sourceFile, @NonNull String destDir) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            // The target is destDir + "/" + source name; an existing file there is overwritten,
            // and destDir must already exist.
            out = new FileOutputStream(destDir + FILE_SEPARATOR + sourceFile.getName().toString());
            byte[] buffer = new byte[5 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, STRING_START_POSITION, count);
            }
            out.flush();
        } catch (Exception ignored) {
            Log.e(TAG, "input output has exception");
        } finally {
            closeFileStreamNotThrow(out);
            closeFileStreamNotThrow(in);
        }
    }

    /**
     * Copy from sour to target.
     *
     * @param sour   sourcePath
     * @param target targetPath
     */
    public static void copyFile(String sour, String target) {
        if ((sour == null) || (target == null)) {
            return;
        }
        File sourceFile = new File(sour);
        if (!(sourceFile.exists() && sourceFile.isFile() && sourceFile.canRead())) {
            return;
        }
        File targetFile = new File(target);
        // An existing target is deleted first; if that delete fails, the copy is abandoned without
        // notice.
        if (targetFile.exists() && !targetFile.delete()) {
            return;
        }
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(sour);
            outStream = new FileOutputStream(target);
            byte[] buffer = new byte[MAX_FILE_BUFF_LEN];
            int count;
            while ((count = inStream.read(buffer)) != -1) {
                outStream.write(buffer, STRING_START_POSITION, count);
            }
            outStream.flush();
        } catch (IOException exceptionIO) {
            Log.e(TAG, "copy file IOException!");
        } finally {
            closeFileStreamNotThrow(inStream);
            closeFileStreamNotThrow(outStream);
        }
    }

    /**
     * Copy the entries directly under a directory into another directory.
     *
     * @param sourceDir sourceDir
     * @param destDir   destDir
     */
    public static void copyDir(String sourceDir, String destDir) {
        // Copies only direct children. A subdirectory entry makes FileInputStream throw inside
        // copyFile, where it is only logged, so nested content is not copied.
        if (NullUtil.isNull(sourceDir) || NullUtil.isNull(destDir)) {
            return;
        }
        File sourceFile = new File(sourceDir);
        File desFile = new File(destDir);
        File[] files = sourceFile.listFiles();
        if (!desFile.exists()) {
            // mkdir creates only the last level, so the parent of destDir must exist.
            desFile.mkdir();
        }

        if (NullUtil.isNull(files)) {
            return;
        } else {
            for (File f : files) {
                copyFile(f, destDir);
            }
        }
    }

    /**
     * Whether the file exists and is a regular file.
     *
     * @param file file
     * @return boolean
     */
    public static boolean isFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Determine if a folder exists, if it does not exist, create one.
     *
     * @param dirPath dirPath
     * @return boolean
     */
    public static boolean createOrExistsDir(String dirPath) {
        if (NullUtil.isNull(dirPath)) {
            return false;
        }
        File file = new File(dirPath);
        // An existing path returns true only when it is a folder; an existing regular file at
        // dirPath returns false.
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }

    /**
     * <p>close file stream.</p>
     *
     * @param target target
     */
    public static void closeFileStreamNotThrow(final Closeable target) {
        // Swallows IOException so that finally blocks can close several streams in turn, even if
        // one close fails.
        try {
            if (target != null) {
                target.close();
            }
        } catch (IOException be) {
            Log.e(TAG, "File Stream IOException");
        }
    }

    /**
     * <p>request the log service to upload the detect log.</p>
     *
     * @param context  context
     * @param upload   upload
     * @param fileName fileName
     */
    public static void uploadDetectLogZip(Context context, int upload, String fileName) {
        Log.d(TAG, "uploadDetectLogZip connecttype is : " + upload);
        // Sends an upload request to the external log service; upload is passed as "uploadTime".
        // Failures to start the service are only logged, and the caller gets no result.
        try {
            Intent intent = new Intent("com.huawei.lcagent.SUBUSER_UPLOAD_LOG");
            intent.putExtra("uploadFileName", fileName);
            intent.putExtra("uploadFileType", 2);
            intent.putExtra("uploadTime", upload);
            intent.setComponent(new ComponentName("com.huawei.hiview", "com.huawei.lcagent.service.LogCollectService"));
            RefStartServiceUtil.startServiceAsUserReflect(context, intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgument exception");
        }
    }

    /**
     * <p>get the detect log zip name.</p>
     *
     * @param context     context
     * @param connectType connectType
     * @return detectLogZip
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Optional<String> getDetectLogZip(Context context, int connectType) {
        Log.d(TAG, "getDetectLogZip connectType is : " + connectType);
        // not available on global versions
        if (CountryUtils.isGlobal()) {
            Log.d(TAG, "country is global,return null");
            return Optional.empty();
        }
        // An empty path, left when the request fails before the path is built, never exists, so
        // the loop then runs its full length.
        String zipFilePath = getDetectLogZipInner(context, connectType);
        File zipFile = new File(zipFilePath);
        for (int i = 0; i < LOG_ZIP_CYCLE_NUMBER; i++) {
            if (zipFile.exists()) {
                // Keeps only the name after the last '/', for example
                // ".../fielddetect/P_V_S_T_NFF_Log.zip" becomes "P_V_S_T_NFF_Log.zip".
                String detectLogZip = zipFilePath.substring(zipFilePath.lastIndexOf('/') + 1);
                Log.d(TAG, "detectLogZip is : " + detectLogZip);
                return Optional.ofNullable(detectLogZip);
            }
            try {
                Thread.sleep(THREAD_SLEEP_ONE_THOUSAND);
            } catch (InterruptedException e) {
                Log.e(TAG, "thread error");
            }
        }
        Log.i(TAG, "FIELD_DETECT_LOG_ZIP or FIELD_DETECT_LOG_ZIP_TOSERVER not exist");
        return Optional.empty();
    }

    private static String getDetectLogZipInner(Context context, int connectType) {
        String zipFilePath = STRING_EMPTY;
        try {
            Intent intent = new Intent("com.huawei.lcagent.SUBUSER_CAPTURE_LOG");
            // The path is computed before the service is started, so it is still returned if
            // startServiceAsUserReflect throws one of the caught exceptions.
            zipFilePath = getLogZipDir(connectType);
            intent.putExtra("metricId", 401);
            intent.putExtra("filePath", zipFilePath);
            // Limits sent to the service: 50 MiB in total (52,428,800 bytes), a 60,000 ms timeout
            // and 10 MiB per single file.
            intent.putExtra("maxFileSizeBytes", 50 * 1024 * 1024L);
            intent.putExtra("timeout", 60 * 1000L);
            intent.putExtra("maxSingleFileSizeBytes", 10 * 1024 * 1024L);
            intent.setComponent(new ComponentName("com.huawei.hiview", "com.huawei.lcagent.service.LogCollectService"));
            RefStartServiceUtil.startServiceAsUserReflect(context, intent);
        } catch (ActivityNotFoundException ne) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgument exception");
        }
        return zipFilePath;
    }

    /**
     * save nff report file.
     *
     * @param context    context
     * @param reportFile reportFile
     */
    public static void generateNffReportZipFile(Context context, File reportFile) {
        String wifiZipFilePath = STRING_EMPTY;
        try {
            Intent intentService = new Intent("com.huawei.lcagent.SUBUSER_CAPTURE_LOG");
            intentService.putExtra("metricId", 402);
            // If the request fails before this line, wifiZipFilePath stays empty and the later
            // existence checks never succeed.
            wifiZipFilePath = FieldLogFilePath.getInstance().createWifiZipFilePath();
            intentService.putExtra("filePath", wifiZipFilePath);
            intentService.putExtra("maxFileSizeBytes", 50 * 1024 * 1024L);
            intentService.setComponent(new ComponentName("com.huawei.hiview",
                    "com.huawei.lcagent.service.LogCollectService"));
            RefStartServiceUtil.startServiceAsUserReflect(context, intentService);
        } catch (ActivityNotFoundException ne) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgument exception");
        }
        File file = new File(wifiZipFilePath);
        // reportFile is deleted only if the wifi archive appears within about 0.5 seconds;
        // otherwise it is kept.
        for (int i = 0; i < WAIT_TIMES; i++) {
            if (file.exists()) {
                FileUtils.deleteDirOrFile(reportFile);
                return;
            }
            try {
                Thread.sleep(THREAD_SLEEP_TIME);
            } catch (InterruptedException e) {
                Log.e(TAG, "thread error");
            }
        }
    }

    private static String getLogZipDir(int connectType) {
        String productID = DeviceInfo.getProductId();
        String version = DeviceInfo.getSystemVersionEx();
        String sn = DeviceInfo.getShaSerialNumber();
        String time = DeviceInfo.getCurrentTime();
        StringBuilder zipFileName = new StringBuilder();
        // Name format is productId_version_sn_time_NFF_Log.zip, built from DeviceInfo values.
        zipFileName.append(productID).append(SEPARATOR).append(version).append(SEPARATOR).append(sn).append(SEPARATOR)
                .append(time).append(SEPARATOR).append("NFF_Log.zip");
        // connectType 0 selects the fielddetect folder; any other value selects the hwdetectrepair
        // folder.
        if (connectType == 0) {
            return "/data/log/remote_debug/fielddetect/" + zipFileName;
        }
        return "/data/log/remote_debug/hwdetectrepair/" + zipFileName;
    }
}

package com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.AesEncryptionAndDecryption;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.LogCompressUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;

import java.io.File;
import java.util.Optional;

/**
 * field log utils
 */
public class FieldLogUtils {
    private static final String TAG = "FieldLogUtils";
    private static final int WAIT_TIMES = 10;
    private static final int SLEEP_TIME = 100;

    private FieldLogUtils() {

    }

    /**
     * compress and encrypt the target folder
     *
     * @param targetFolderPath folder to compress
     * @return "true"  success "false"  failed
     */
    public static boolean isEncryptAndCompressFile(String targetFolderPath) {
        // Runs the steps in order: compress, then encrypt to a freshly named file, then delete the
        // plain zip. Encryption is skipped when compression failed or produced an empty file.
        boolean isSelected = false;
        String compressFilePath = FieldLogConstant.USB_COMPRESS_FILE;
        String encryFilePath = FieldLogFilePath.getInstance().createUsbEncryptionFilePath();
        if (isCompressedFile(targetFolderPath, compressFilePath)) {
            isSelected = isEncryptPlainWithAes(compressFilePath, encryFilePath);
            Log.i(TAG, "usb connection encryAndCompressFile result : "
                    + isSelected);
        }
        return isSelected;
    }

    /**
     * compress file
     *
     * @param sourceFile    source file
     * @param compressFiles compress file name
     * @return true if compressed and not empty
     */
    public static boolean isCompressedFile(@NonNull String sourceFile, @NonNull String compressFiles) {
        LogCompressUtil logCompressUtil = new LogCompressUtil();
        boolean isZipOk = logCompressUtil.isCompressedFiles(sourceFile, compressFiles,
                false);
        // The source folder is deleted whether or not compression succeeded.
        FileUtils.deleteDirOrFile(new File(sourceFile));
        File file = new File(compressFiles);
        // A missing or empty zip has length 0; it is removed and reported as failure even if the
        // compressor said it succeeded.
        if (file.length() < 1) {
            boolean isDeleteSucess = file.delete();
            Log.d(TAG, "encryptAndCompressLogs delete succeed : " + isDeleteSucess);
            return false;
        }
        return isZipOk;
    }

    /**
     * getApkLogZip
     *
     * @return path of the usb encryption file, or empty if it does not exist
     */
    public static Optional<String> getApkLogZip() {
        if (CountryUtils.isGlobal()) {
            Log.w(TAG, "country is global,return null");
            return Optional.empty();
        }
        // Returns the path made by the last createUsbEncryptionFilePath call. If none was made,
        // zip is null and empty is returned.
        String zip = FieldLogFilePath.getInstance().getUsbEncryptionFile();
        if (zip == null) {
            return Optional.empty();
        }
        File file = new File(zip);
        // Polls for at most 10 × 100 ms, about one second, for the encrypted file to appear.
        for (int i = 0; i < WAIT_TIMES; i++) {
            if (file.exists()) {
                return Optional.ofNullable(zip);
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                Log.e(TAG, "thread error");
            }
        }
        return Optional.empty();
    }

    /**
     * delete the directories or files
     *
     * @param file Deleted files or folders
     */
    public static void deleteDirOrFile(File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles is called twice; a null result, as with an I/O error, skips the children
            // and the directory delete may then fail.
            if (file.listFiles() != null) {
                for (File f : file.listFiles()) {
                    deleteDirOrFile(f);
                }
            }
        }
        file.delete();
    }

    /**
     * encrypt File
     *
     * @param plainPath     source file path
     * @param encryptedPath encrypted file path
     * @return true if the encrypted file was written
     */
    private static boolean isEncryptPlainWithAes(String plainPath, String encryptedPath) {
        // An encryption that wrote nothing fails, and the plain file is then kept.
        AesEncryptionAndDecryption.crypt(plainPath, encryptedPath);
        if (new File(encryptedPath).length() < 1) {
            return false;
        }
        File file = new File(plainPath);
        if (!file.delete()) {
            Log.w(TAG, "delete file error!");
        }
        return true;
    }
}

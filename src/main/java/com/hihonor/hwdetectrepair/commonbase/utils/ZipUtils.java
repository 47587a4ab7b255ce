/*
 * Extracts ZIP archives into a directory and checks entry names against a destination. upZipFile
 * validates its arguments, ensures the destination exists, then hands each archive entry to
 * isUpZipFileContinue. That method writes one entry and, through isDestDirExist, creates missing
 * parent folders and the empty target file. sanitzeFileName is a separate check that returns the
 * canonical path of a name only when it stays under the destination.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.hwdetectrepair.commonbase.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip utils
 *
 */
public class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Copy buffer of 1 MiB, allocated anew for each file entry.
     */
    private static final int BUFF_SIZE = 1024 * 1024;
    private static final String TAG = "ZipUtils";
    private static final int DEFAULT_SIZE = 10;
    private static final String OMIT = "..";
    private static final String OMIT_SEPARATOR = "../";

    /**
     * upZipFile
     *
     * @param zipFile zipFile
     * @param destDirectory destDirectory
     * @return a list
     */
    public static List<String> upZipFile(File zipFile, String destDirectory) {
        List<String> outputFileList = new ArrayList<>(DEFAULT_SIZE);
        // Any occurrence of two dots rejects the call, so even a name like "a..b.zip" yields an
        // empty list.
        if (destDirectory.contains(OMIT) || destDirectory.contains(OMIT_SEPARATOR)
                || zipFile.getName().contains(OMIT) || zipFile.getName().contains(OMIT_SEPARATOR)) {
            return outputFileList;
        }
        File path = new File(destDirectory);
        if (!path.exists()) {
            boolean result = path.mkdirs();
            if (!result) {
                return outputFileList;
            }
        }
        ZipFile inputZipFile = null;
        try {
            inputZipFile = new ZipFile(zipFile);
            Enumeration<?> zipEnum = inputZipFile.entries();
            // The entry handler's return value is ignored, so a skipped or failed entry never
            // stops the loop. An IOException raised outside the handler, such as when opening the
            // archive, ends extraction, and the list then holds what was created so far.
            while (zipEnum.hasMoreElements()) {
                isUpZipFileContinue(destDirectory, outputFileList, inputZipFile, zipEnum);
            }
        } catch (IOException e) {
            Log.e(TAG, "io exception happened.");
        } finally {
            FileUtil.closeStream(inputZipFile);
        }
        // The list names only files that did not exist before extraction; overwritten files and
        // directories are absent.
        return outputFileList;
    }

    private static boolean isUpZipFileContinue(String destDirectory, List<String> outputFileList,
        ZipFile inputZipFile, Enumeration<?> zipEnum) {
        InputStream is = null;
        OutputStream os = null;
        try {
            Optional<ZipEntry> zipEntryOptional =
                Utils.safeTypeConvert(zipEnum.nextElement(), ZipEntry.class);
            if (!zipEntryOptional.isPresent()) {
                return false;
            }
            ZipEntry entry = zipEntryOptional.get();
            String fileName = entry.getName();
            // NFKC folds compatibility characters, for example turning a fullwidth full stop into
            // '.', so such names are caught by the dot check below and skipped.
            String nfcFileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
            if (nfcFileName.contains(OMIT) || nfcFileName.contains(OMIT_SEPARATOR)) {
                return true;
            }
            fileName = destDirectory + File.separator + nfcFileName;
            // The path is used as the archive decodes it.
            File file = new File(fileName);
            if (entry.isDirectory()) {
                file.mkdirs();
                return true;
            }
            // An existing file is overwritten without being listed. A new file is first created
            // empty and is listed only if that succeeded.
            if (!file.exists()) {
                if (isDestDirExist(file)) {
                    return true;
                }
                outputFileList.add(fileName);
            }
            is = inputZipFile.getInputStream(entry);
            if (is == null) {
                return true;
            }
            os = new FileOutputStream(file);
            byte[] buff = new byte[BUFF_SIZE];
            int readedBytes;
            while ((readedBytes = is.read(buff)) > 0) {
                os.write(buff, 0, readedBytes);
            }
        } catch (IOException e) {
            Log.e(TAG, "io exception happened.");
            return false;
        } finally {
            FileUtil.closeStream(is);
            FileUtil.closeStream(os);
        }
        return false;
    }

    /**
     * Returns true to mean skip: either the parent directory could not be made, or createNewFile
     * reported that the file was already present.
     */
    private static boolean isDestDirExist(File file) throws IOException {
        File parentDirFile = file.getParentFile();
        if (!parentDirFile.exists()) {
            boolean result = parentDirFile.mkdirs();
            if (!result) {
                return true;
            }
        }
        return !file.createNewFile();
    }

    /**
     * protect zip slip
     * @param fileName zip entry name
     * @param destinationDir destination path
     * @return sanitized zip entry name
     */
    public static Optional<String> sanitzeFileName(String fileName, String destinationDir) {
        if (TextUtils.isEmpty(destinationDir) || TextUtils.isEmpty(fileName)
                || fileName.contains(OMIT_SEPARATOR) || fileName.contains(OMIT)) {
            Log.e(TAG, "sanitzeFileName() input is null or contains invalid string");
            return Optional.empty();
        }
        try {
            File file = new File(destinationDir, fileName);
            String canonicalPath = file.getCanonicalPath();
            // getCanonicalPath resolves symbolic links and dot segments. With destination
            // /data/out and name a/b.txt, the result is /data/out/a/b.txt, which passes the prefix
            // check.
            if (canonicalPath.startsWith(new File(destinationDir).getCanonicalPath())) {
                return Optional.ofNullable(canonicalPath);
            } else {
                Log.e(TAG, "sanitzeFileName() File is outside extraction target directory.");
            }
        } catch (IOException e) {
            Log.e(TAG, "sanitzeFileName() IOException");
        }
        return Optional.empty();
    }
}

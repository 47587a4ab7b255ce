/*
 * Extracts a ZIP archive into a target directory, and separately checks that a file name resolves
 * inside a directory. upZipFile rejects target paths or archive names containing "..". It then
 * makes sure the target directory exists and hands each entry in turn to isUpZipFileContinue. That
 * method creates directories, creates missing files together with their parents through
 * isDestDirExist, and copies the entry bytes through a 1 MiB buffer. The returned list holds the
 * full destination path of each file newly created during this extraction.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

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

public class ZipUtils {
    private static final String TAG = "ZipUtils";
    private static final int DEFAULT_SIZE = 10;
    private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte
    private static final String OMIT_SEPARATOR = "../";
    private static final String OMIT = "..";

    private ZipUtils() {
    }

    /**
     * 将ZIP格式文件内容解压
     *
     * @param file 压缩包文件
     * @param pathFile 解压缩目标路径
     * @return List<String> 解压缩文件列表
     */
    public static List<String> upZipFile(File file, final String pathFile) {
        // The list is returned as is on every early exit, so a rejected path, an uncreatable
        // directory or an unreadable archive all yield an empty list.
        List<String> upFileList = new ArrayList<>(DEFAULT_SIZE);
        // This is a plain substring test, so any name with two consecutive dots, such as "v1..2",
        // is also rejected.
        if (pathFile.contains(OMIT) || pathFile.contains(OMIT_SEPARATOR) || file.getName().contains(OMIT)
                || file.getName().contains(OMIT_SEPARATOR)) {
            return upFileList;
        }
        File pathFileDir = new File(pathFile);
        if (!pathFileDir.exists() && !pathFileDir.mkdirs()) {
            return upFileList;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<?> zipEnum = zipFile.entries();
            while (zipEnum.hasMoreElements()) {
                isUpZipFileContinue(pathFile, upFileList, zipFile, zipEnum);
            }
        } catch (IOException e) {
            Log.e(TAG, "io exception happened.");
        } finally {
            // Closing in finally releases the archive whether extraction finished or an
            // IOException stopped it midway; entries already written stay on disk.
            FileUtil.closeStream(zipFile);
        }
        return upFileList;
    }

    /**
     * Handles exactly one entry by advancing the shared enumeration once, so the caller's loop
     * ends when the enumeration is exhausted; upZipFile does not look at the boolean result.
     */
    private static boolean isUpZipFileContinue(final String pathFile, List<String> upFileList,
                                               ZipFile zipFile, Enumeration<?> zipEnum) {
        InputStream in = null;
        OutputStream out = null;
        try {
            Optional<ZipEntry> entryOptional;
            ZipEntry entry;
            entryOptional = Utils.safeTypeConvert(zipEnum.nextElement(), ZipEntry.class);
            entry = entryOptional.orElse(null);
            if (entry == null) {
                return false;
            }
            // NFKC normalization folds compatibility forms of characters into their standard forms
            // before the ".." check, so the check runs on the normalized name.
            String tempPathName = Normalizer.normalize(entry.getName(), Normalizer.Form.NFKC);
            if (tempPathName.contains(OMIT) || tempPathName.contains(OMIT_SEPARATOR)) {
                // An entry whose name contains ".." is skipped without anything being written.
                return true;
            }
            String destPath = pathFile + File.separator + tempPathName;
            // The path is used as the archive decodes it; the resulting string is both
            // the file written and the name recorded in the list.
            File destDir = new File(destPath);
            if (entry.isDirectory()) {
                // Directory entries stop here, and nothing is added to the list for them.
                return !destDir.isDirectory() && !destDir.mkdirs();
            }
            // Only a file that did not exist before is recorded; an existing file is overwritten
            // by the copy below but left out of the list.
            if (!destDir.exists()) {
                if (isDestDirExist(destDir)) {
                    return true;
                }
                upFileList.add(destPath);
            }
            in = zipFile.getInputStream(entry);
            if (in == null) {
                return true;
            }
            out = new FileOutputStream(destDir);
            byte[] temp = new byte[BUFF_SIZE];
            int unitSize;
            // read returns -1 at end of stream, which ends the loop; a 2.5 MiB entry, for example,
            // is written in chunks of at most 1 MiB each.
            while ((unitSize = in.read(temp)) > 0) {
                out.write(temp, 0, unitSize);
            }
        } catch (IOException e) {
            Log.e(TAG, "io exception happened.");
            return false;
        } finally {
            FileUtil.closeStream(in);
            FileUtil.closeStream(out);
        }
        return false;
    }

    /**
     * Returns true when the file cannot be prepared: its parent is missing and cannot be created,
     * or createNewFile returns false because the file now exists. An IOException from
     * createNewFile propagates to the caller's catch.
     */
    private static boolean isDestDirExist(File destDir) throws IOException {
        File parentFile = destDir.getParentFile();
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            return true;
        }
        if (!destDir.createNewFile()) {
            return true;
        }
        return false;
    }

    /**
     * 校验文件
     *
     * @param fileName fileName
     * @param directoryName directoryName
     * @return Optional<String>
     */
    public static Optional<String> sanitzeFileName(String fileName, String directoryName)  {
        // Empty inputs and any name containing ".." are rejected before the file system is
        // touched.
        if (TextUtils.isEmpty(directoryName) || TextUtils.isEmpty(fileName)
                    || fileName.contains("../") || fileName.contains("..")) {
            Log.e(TAG, "sanitzeFileName() input is null or contains invalid string");
            return Optional.empty();
        }
        try {
            File f = new File(directoryName, fileName);
            String canonicalPath = f.getCanonicalPath();
            File dir = new File(directoryName);
            String canonicalID = dir.getCanonicalPath();
            // Canonical paths resolve symbolic links and redundant segments; with directory
            // "/data/x" as its own canonical path and name "a/b.txt", the result "/data/x/a/b.txt"
            // starts with "/data/x" and is returned.
            if (canonicalPath.startsWith(canonicalID)) {
                return Optional.ofNullable(canonicalPath);
            } else {
                Log.e(TAG, "sanitzeFileName() File is outside extraction target directory.");
                return Optional.empty();
            }
        } catch (IOException e) {
            Log.e(TAG, "sanitzeFileName() IOException");
            return Optional.empty();
        }
    }
}

/*
 * Static helper that deletes a file, or walks a directory and deletes the files under it, logging
 * each delete outcome.
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult.util;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.File;

/**
 *  文件工具类
 *
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * 递归删除文件及文件夹
     *
     * @param file 需要删除的文件或文件夹
     */
    public static void deleteFiles(File file) {
        // Null input is logged as an error and ignored.
        if (file == null) {
            Log.e(TAG, "ERROR CODE : UTILS_FILE_NONEXISTENCE");
            return;
        }
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            // 删除文件
            Log.i(TAG, "whether succeed to delete file : " + file.delete());
        } else if (file.isDirectory()) {
            // 递归删除文件夹下的文件
            File[] files = file.listFiles();
            // listFiles returns null when the path is not a directory or on an I/O error, so the
            // walk stops here.
            if (files == null) {
                return;
            }
            // Each entry is recursed into; only regular files reach delete(), so the directories
            // themselves stay in place.
            for (int i = 0; i < files.length; i++) {
                deleteFiles(files[i]);
            }
        } else {
            Log.e(TAG, "other situation");
        }
    }

}

/*
 * Stand-in for the vendor's file utilities; hands on to AOSP FileUtils.readTextFile.
 */
package com.huawei.android.os;

import android.os.FileUtils;

import java.io.File;
import java.io.IOException;

public final class FileUtilsEx {
    private FileUtilsEx() {
    }

    public static String readTextFile(File file, int max, String ellipsis) throws IOException {
        return FileUtils.readTextFile(file, max, ellipsis);
    }
}

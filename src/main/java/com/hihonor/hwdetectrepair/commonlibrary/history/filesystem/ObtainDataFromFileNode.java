/*
 * Wraps a FileOpenHelper.ReverseReader so that a file can be read line by line, starting from its
 * end. When the file is null or its canonical path cannot be resolved, no reader exists: readLine
 * then returns "" and closeFile does nothing. Callers read until they are done and must then call
 * closeFile.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.filesystem;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileOpenHelper;

import java.io.File;
import java.io.IOException;

/**
 * 逆向读取文件数据封装类
 *
 */
public class ObtainDataFromFileNode {
    private static final String TAG = "ObtainDataFromFileNode";
    private static final String STRING_EMPTY = "";
    private FileOpenHelper.ReverseReader mReverseReader = null;

    /**
     * 构造函数
     * @param file file
     */
    public ObtainDataFromFileNode(@NonNull File file) {
        if (file != null) {
            try {
                mReverseReader = new FileOpenHelper.ReverseReader(file.getCanonicalPath());
            } catch (IOException e) {
                Log.e(TAG, "IOException while get file Path!");
            }
        }
    }

    /**
     * 从文件末尾逆向读取一行
     * @return readLine 读取到的行
     */
    public String readLine() {
        if (mReverseReader != null) {
            return mReverseReader.readLine();
        }
        return STRING_EMPTY;
    }

    /**
     * 关闭文件
     */
    public void closeFile() {
        if (mReverseReader != null) {
            mReverseReader.closeFile();
        }
    }
}

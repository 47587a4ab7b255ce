/*
 * Collects the text lines of a GPS JSON file for HandleGpsJsonRecord to parse. It looks in the
 * relative folder log/gps, which resolves against the process's working directory, and reads only
 * the first file ending in .json that the listing returns. Lines are gathered through
 * ObtainDataFromFileNode, starting from the file's end. A missing folder, a failed listing or a
 * folder with no matching file gives an empty list.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.filesystem.gps;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.filesystem.ObtainDataFromFileNode;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 获取 Gps 信息
 *
 */
public class ObtainGps {
    private static final String TAG = "ObtainGps";
    private static final String GPS_NODE = "log/gps";
    private static final String JSON_STRING = ".json";
    private static final int INIT_LIST_SIZE = 10;

    private ObtainGps() {
    }

    /**
     * 读取指定路径下文件内容
     * @return 文件内容行列表
     */
    public static List<String> getContentFromFileList() {
        File file = new File(GPS_NODE);
        if (!file.exists()) {
            Log.e(TAG, "gps path does not exist!");
            return Collections.emptyList();
        }

        // listFiles order is unspecified, so which .json file is read depends on the file system
        // when there are several.
        List<String> recordList = getFileContent(file.listFiles());
        if (NullUtil.isNull(recordList)) {
            // 未找到符合的日志文件，返回空
            Log.e(TAG, "no file found !");
            return Collections.emptyList();
        }

        return recordList;
    }

    /**
     * 遍历文件路径下的目录文件内容
     * @param files 文件列表
     * @return 文件内容行列表
     */
    private static List<String> getFileContent(File[] files) {
        if (files == null) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>(INIT_LIST_SIZE);
        for (File file : files) {
            String myFileName = file.getName();
            // 非 .json 的文件或文件夹过滤掉
            // 此处只读取第一个 .json 文件
            if (!NullUtil.isNull(myFileName) && myFileName.endsWith(JSON_STRING)) {
                String myString;
                ObtainDataFromFileNode reverseReader = new ObtainDataFromFileNode(file);
                // Lines are added in reverse order, last line first, until the reader returns
                // null.
                while ((myString = reverseReader.readLine()) != null) {
                    list.add(myString);
                }
                // The reader is closed before returning, so the file is released once its lines
                // are copied.
                reverseReader.closeFile();
                return list;
            }
        }
        // Reached only when no entry ends in .json, so the list is empty.
        return list;
    }
}

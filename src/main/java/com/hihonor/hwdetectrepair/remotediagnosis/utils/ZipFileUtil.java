/*
 * Builds, unpacks and checks zip and gzip archives and reads and writes line-based text files for
 * remote diagnosis. One path rebuilds a zip: isAddFilesToZip copies the source entries into a new
 * zip through copyContentFromZipFile, then appendContent adds the given files under the fixed
 * "attached" or "app" directories. Several copy loops share the static BUFFERS array, and the
 * static sIsBadZipFile flag carries the result of canUnZipLogFile, unZipFolder and
 * doUncompressFile to later getBadZipFileTag calls. Checked I/O exceptions are caught and logged,
 * and callers learn of failure only from returned values such as false, an empty string or an
 * empty list.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * <p> 远程诊断的zip文件处理工具类
 */
public class ZipFileUtil {
    public static final String ATTACHED_ZIP_TEMP_DIC = "unencrypt";
    private static final String TAG = "ZipFileUtil";
    private static final int BUFFER_END = -1;
    private static final int FILE_LENGTH = 2;
    /**
     * Used both alone as a kilobyte divisor and squared (1048576) as the megabyte threshold and
     * divisor in getFileSize and the 500 MiB cap in copy.
     */
    private static final int FILE_SIZE_KB = 1024;
    private static final int FILE_SIZE_FOUR_KB = 1024 * 4;
    private static final int FILE_SIZE_TEN = 10;
    private static final double FLOAT_ROUNDING = 0.5;
    /**
     * 4 MiB; sizes the shared BUFFERS array, the StringBuffer of each block in addListsData and
     * the BufferedReader in readBigFile.
     */
    private static final int INIT_BUFFER = 1024 * 1024 * 4;
    /**
     * Number of lines joined into one string per block by addListsData.
     */
    private static final int FILE_BLOCK_LINES = 50;
    private static final char STRING_DOT = '.';
    private static final String SLASH = "/";
    private static final String STRING_EMPTY = "";
    private static final int INIT_NUMBER = 16;
    private static final String LOG_TEMP = "logtemp";
    private static final String SIZE_KB = "KB";
    private static final String SIZE_M = "M";
    private static final String UTF_8 = "UTF-8";
    private static final int INIT_BYTE = 1024;
    private static final String DOT_AND_SLASH = "../";
    /**
     * Compared case-insensitively with getExtension's result, so "a.GZ" is accepted as well as
     * "a.gz".
     */
    private static final String FILE_END_GZ = "gz";
    /**
     * 读写文件内容共用的字节缓冲数组
     */
    private static final byte[] BUFFERS = new byte[INIT_BUFFER];
    /**
     * 压缩包内附加文件所在的目录名
     */
    private static final String DIC_NAME_IN_ZIP = "attached";
    /**
     * Directory inside the zip that receives appended .apk files, as chosen by getFileName.
     */
    private static final String DIC_APP_IN_ZIP = "app";
    private static final String APK_FILE_NAME = ".apk";
    /**
     * Static, so it persists between calls and is shared by all callers; set false by
     * doUncompressFile and canUnZipLogFile, set true by unZipFolder and canUnZipLogFile on
     * failure, and read through getBadZipFileTag.
     */
    private static boolean sIsBadZipFile = false;

    private ZipFileUtil() {
    }

    public static boolean checkExist(@NonNull final String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 增加文件到指定zip文件里
     *
     * @param zipFilePath 源zip文件路径
     * @param destZipFilePath 生成的zip文件路径
     * @param addFiles 要添加的文件路径
     * @return 是否添加成功
     */
    public static boolean isAddFilesToZip(@NonNull String zipFilePath, @NonNull String destZipFilePath, String[] addFiles) {
        // Stays false for null or empty addFiles, and becomes true once copying and appending
        // finish without an IOException escaping; per-file errors caught inside appendContent do
        // not change it.
        boolean isSuccess = false;
        if (addFiles == null || addFiles.length <= 0) {
            return isSuccess;
        }
        ZipFile zipFile = null;
        ZipOutputStream zipOutputStream = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            // Opening this stream creates or truncates the destination file before any entry is
            // copied.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(destZipFilePath));
            // Source entries are written first so the appended files follow them in the new
            // archive.
            copyContentFromZipFile(zipFile, zipOutputStream);
            appendContent(zipOutputStream, addFiles);
            isSuccess = true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "isAddFilesToZip No such file, please check!");
        } catch (IOException e) {
            Log.e(TAG, "isAddFilesToZip IO error");
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "isAddFilesToZip close src zip file flow IO error");
                }
            }
            // Closing the ZipOutputStream writes the zip's central directory; an IOException here
            // is only logged and the method still returns true.
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "isAddFilesToZip close src append file flow IO error");
                }
            }
        }
        return isSuccess;
    }

    /**
     * Copies each accepted entry of zipFile into zipOutputStream, reusing the same ZipEntry object
     * and streaming its data through copy.
     */
    private static void copyContentFromZipFile(ZipFile zipFile, ZipOutputStream zipOutputStream) throws IOException {
        if (zipFile == null || zipOutputStream == null) {
            Log.e(TAG, "input is null");
            return;
        }
        Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
        int count = 0;
        while (zipEnum.hasMoreElements()) {
            final ZipEntry entry = zipEnum.nextElement();
            // Filtered entries do not count toward the 5000-entry limit.
            if (!isEntryPathValid(entry)) {
                continue;
            }
            count++;
            // Stops after 5000 accepted entries: the 5001st ends the loop and the remaining
            // entries are not copied.
            if (count > 5000) {
                Log.e(TAG, "Too Many zip files, stop unzip.");
                break;
            }
            // ZipEntry类用于表示ZIP压缩文档的入口
            zipOutputStream.putNextEntry(entry);
            // Directory entries get a header but no data.
            InputStream inputStream = null;
            try {
                if (!entry.isDirectory()) {
                    inputStream = zipFile.getInputStream(entry);
                    copy(inputStream, zipOutputStream);
                }
            } catch (IOException e) {
                Log.e(TAG, "copy error");
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            zipOutputStream.closeEntry();
        }
    }

    /**
     * Rejects names containing "../" and names of exactly two slash-separated parts whose first
     * part is "attached". For example "attached/a.log" is dropped, while "attached/sub/a.log" and
     * "log/a.txt" are kept. Dropping the old attached files leaves room for appendContent to write
     * entries with the same names, which ZipOutputStream would otherwise refuse as duplicates.
     */
    private static boolean isEntryPathValid(ZipEntry entry) {
        String fileName = entry.getName();
        if (fileName != null) {
            if (fileName.contains(DOT_AND_SLASH)) {
                return false;
            }
            String[] paths = fileName.split(SLASH);
            if (paths.length == FILE_LENGTH && DIC_NAME_IN_ZIP.equals(paths[0])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds one entry per non-empty path, named by getFileName, and skips paths that are null,
     * empty or that do not exist.
     */
    private static void appendContent(ZipOutputStream zipOutputStream, final String[] addFiles) throws IOException {
        for (String filePath : addFiles) {
            if (filePath != null && !filePath.isEmpty()) {
                String fileName = getFileName(filePath);
                final ZipEntry zipEntry = new ZipEntry(fileName);
                InputStream inputStream = null;
                try {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        // The continue still runs the finally block; closeEntry with no entry open
                        // leaves the stream unchanged.
                        continue;
                    }
                    zipOutputStream.putNextEntry(zipEntry);
                    inputStream = new FileInputStream(file);
                    int len;
                    // read 方法在达到文件结尾时会返回 -1
                    while ((len = inputStream.read(BUFFERS)) != BUFFER_END) {
                        // write 将缓冲区中的数据发送到输出流
                        zipOutputStream.write(BUFFERS, 0, len);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "appendContent IO error");
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (zipOutputStream != null) {
                        zipOutputStream.closeEntry();
                    }
                }
            }
        }
    }

    /**
     * Maps a local path to its entry name. "/data/app/com.x/base.apk" ends in ".apk" and has more
     * than one part, so it gives "app" + separator + "com.x" + ".apk", that is "app/com.x.apk".
     * "/sdcard/log/a.txt" gives "attached/a.txt". A path ending in "/" splits without its trailing
     * empty part, so the last named segment is used.
     */
    private static String getFileName(String filePath) {
        String[] paths = filePath.split(SLASH);
        String fileName = (paths.length > 0) ? paths[paths.length - 1] : "";
        if (filePath.endsWith(APK_FILE_NAME) && paths.length > 1) {
            return DIC_APP_IN_ZIP + File.separator + paths[paths.length - FILE_LENGTH] + APK_FILE_NAME;
        }
        return DIC_NAME_IN_ZIP + File.separator + fileName;
    }

    /**
     * Copies through the shared BUFFERS array and stops once the running total passes 500 MiB. The
     * chunk that crosses the limit is not written, so no more than 524288000 bytes reach the
     * output.
     */
    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        if (inputStream == null || outputStream == null) {
            Log.e(TAG, "input is null");
            return;
        }
        int count = 0;
        int len;
        while ((len = inputStream.read(BUFFERS)) != BUFFER_END) {
            count += len;
            if (count > (500 * FILE_SIZE_KB * FILE_SIZE_KB)) {
                Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                break;
            }
            outputStream.write(BUFFERS, 0, len);
        }
    }

    /**
     * Returns true whenever something already exists at the path, whether it is a file or a
     * directory; otherwise returns the result of mkdirs.
     */
    public static boolean createDirIfNotExist(String filePath) {
        if (filePath == null) {
            return false;
        }
        File dirFile = new File(filePath);
        return dirFile.exists() || dirFile.mkdirs();
    }

    /**
     * Deletes only regular files; a directory at the path is left in place without any log.
     */
    public static void deleteFile(String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.i(TAG, "delete File is not exist!");
            return;
        }
        if (file.isFile() && !file.delete()) {
            Log.e(TAG, "delete file failed in deleteFile");
        }
    }

    /**
     * 使用流拷贝文件
     *
     * @param src 源文件
     * @param dst 拷贝后保留的文件
     */
    public static void copyFileUsingStream(File src, File dst) {
        if (src == null || !src.exists()) {
            Log.e(TAG, "source file is empty");
            return;
        }
        // The destination must already exist; it is then truncated and overwritten, not appended
        // to.
        if (dst == null || !dst.exists()) {
            Log.e(TAG, "dest file is empty");
            return;
        }
        FileInputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dst);
            int length;
            byte[] buffer = new byte[1024 * FILE_SIZE_TEN];
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "file not found");
        } catch (IOException e) {
            Log.i(TAG, "io exception in copyFileUsingStream");
        } finally {
            FileUtils.closeFileStreamNotThrow(is);
            FileUtils.closeFileStreamNotThrow(os);
        }
    }

    /**
     * Deletes a plain file directly, or a directory through deleteChildrenDir. With deleteSelf
     * false every file in the tree is removed but all directories, including nested ones, are
     * kept. The same flag is passed down each level of the recursion.
     */
    public static boolean deleteDir(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        boolean success;
        if (dir.isDirectory()) {
            success = deleteChildrenDir(dir, deleteSelf);
        } else {
            success = dir.delete();
        }
        if (!success) {
            Log.i(TAG, "delete failure");
        }
        return success;
    }

    /**
     * Stops at the first child that fails to delete and returns false, leaving the later siblings
     * in place.
     */
    private static boolean deleteChildrenDir(File dir, boolean deleteSelf) {
        String[] children = dir.list();
        // 递归删除目录中的子目录下
        if (children == null || children.length == 0) {
            // An unlistable or empty directory counts as success when it is kept, or when it is
            // deleted with deleteSelf true.
            return deleteSelf ? dir.delete() : true;
        }
        for (String child : children) {
            File file = new File(dir, child);
            boolean success = deleteDir(file, deleteSelf);
            if (!success) {
                return false;
            }
        }
        return deleteSelf ? dir.delete() : true;
    }

    /**
     * 解压gzip文件
     *
     * @param tarFile path
     * @return String unGzipFilePath
     */
    public static String doUncompressFile(@NonNull String tarFile) {
        // Returns "" when the extension is not gz or the file cannot be opened. If decompression
        // fails after the output was opened, the output path is still returned, even though the
        // file may be only partly written.
        String unGzipFilePath = STRING_EMPTY;
        // Resets the shared flag, and no path in this method sets it back to true.
        sIsBadZipFile = false;
        FileInputStream fileInput = null;
        GZIPInputStream gzipInput = null;
        FileOutputStream fileOut = null;
        try {
            if (!getExtension(tarFile).equalsIgnoreCase(FILE_END_GZ)) {
                Log.e(TAG, "it's not zip file");
                return unGzipFilePath;
            }
            fileInput = new FileInputStream(tarFile);
            gzipInput = new GZIPInputStream(fileInput);
            // The output goes beside the input without the last extension, so "/x/log.gz" is
            // written to "/x/log", replacing any file already there.
            String unGzFile = getGzFileName(tarFile);
            unGzipFilePath = unGzFile;
            fileOut = new FileOutputStream(unGzFile);
            // Runs until the gzip stream reports end of data by returning -1.
            writeOutputStream(gzipInput, fileOut);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "doUncompressFile file not found");
            unGzipFilePath = "";
        } catch (IOException e) {
            Log.e(TAG, "doUncompressFile IOException");
        } finally {
            releaseUncompressFileInFinally(gzipInput, fileOut, fileInput);
        }
        return unGzipFilePath;
    }

    private static void writeOutputStream(GZIPInputStream gzipInput, FileOutputStream fileOut) throws IOException {
        byte[] buff = new byte[INIT_BYTE];
        int read;
        while ((read = gzipInput.read(buff)) > 0) {
            fileOut.write(buff, 0, read);
        }
    }

    /**
     * Each close runs only if the one before it did not throw, so one failure leaves the later
     * streams open.
     */
    private static void releaseUncompressFileInFinally(GZIPInputStream gzipInput, FileOutputStream fileOut,
                                                       FileInputStream fileInput) {
        try {
            if (gzipInput != null) {
                gzipInput.close();
            }
            if (fileOut != null) {
                fileOut.close();
            }
            if (fileInput != null) {
                fileInput.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "doUncompressFile IOException");
        }
    }

    /**
     * 解压zip文件
     *
     * @param zipPath String
     * @param descDir String
     */
    public static void unZipFolder(String zipPath, String descDir) {
        // Extracts every entry under descDir, creating directories for directory entries and files
        // for the rest. An entry name containing "../" ends the whole extraction, so the entries
        // after it are not written. Only a missing input file sets sIsBadZipFile; other I/O errors
        // are just logged, and the flag is never reset here.
        ZipInputStream inZip = null;
        FileInputStream readStream = null;
        try {
            readStream = new FileInputStream(zipPath);
            inZip = new ZipInputStream(readStream);
            while (true) {
                ZipEntry zipEntry = inZip.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                String fileName = zipEntry.getName();
                if (fileName.contains(DOT_AND_SLASH)) {
                    break;
                }
                if (zipEntry.isDirectory()) {
                    // 去掉目录名末尾的分隔符
                    fileName = fileName.substring(0, fileName.length() - 1);
                    createZipDirectory(descDir, fileName);
                } else {
                    unzipSingleFile(inZip, descDir, fileName);
                }
            }
        } catch (FileNotFoundException e) {
            sIsBadZipFile = true;
            Log.e(TAG, "unZipFolder No such file, please check!");
        } catch (IOException e) {
            Log.e(TAG, "unZipFolder IOException");
        } finally {
            FileUtils.closeFileStreamNotThrow(inZip);
            FileUtils.closeFileStreamNotThrow(readStream);
        }
    }

    /**
     * Creates the directory and its parents. mkdirs returns false when the directory already
     * exists, which logs a failure even though the directory is usable.
     */
    private static void createZipDirectory(String descDir, String fileName) {
        boolean mkdirResult = new File(descDir + File.separator + fileName).mkdirs();
        if (!mkdirResult) {
            Log.e(TAG, "unZipFolder mkdir fail");
        }
    }

    /**
     * Writes the current entry of inZip, reading until the entry's data ends, into descDir +
     * separator + fileName. It replaces the file if it exists and creates missing parent
     * directories first.
     */
    private static void unzipSingleFile(ZipInputStream inZip, String descDir, String fileName) throws IOException {
        FileOutputStream outPut = null;
        File file = new File(descDir + File.separator + fileName);
        if (!file.exists()) {
            // When the parent already exists mkdirs returns false and createNewFile is skipped;
            // the FileOutputStream below still creates the file.
            boolean mkdirResult = file.getParentFile().mkdirs();
            if (mkdirResult) {
                file.createNewFile();
            }
        }
        try {
            outPut = new FileOutputStream(file);
            int temp;
            byte[] buffer = new byte[INIT_BYTE];
            while ((temp = inZip.read(buffer)) != -1) {
                outPut.write(buffer, 0, temp);
                // Flushes after every 1 KiB chunk, so written data reaches the file as it arrives.
                outPut.flush();
            }
        } finally {
            FileUtils.closeFileStreamNotThrow(outPut);
        }
    }

    /**
     * 读取文件每一行内容
     *
     * @param txtPath 要读取的文件路径
     * @return List<String> 文件每一行内容列表
     */
    public static List<String> readLineFile(@NonNull String txtPath) {
        FileInputStream fileInput = null;
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        // Lines are decoded as UTF-8 and returned without line terminators.
        List<String> readList = new ArrayList<>(INIT_NUMBER);
        try {
            File txtFile = new File(txtPath);
            if (!txtFile.exists()) {
                // A missing file and any read failure both return Collections.emptyList(), which
                // cannot be modified; a successful read returns a modifiable ArrayList.
                return Collections.emptyList();
            }
            fileInput = new FileInputStream(txtPath);
            inputReader = new InputStreamReader(fileInput, UTF_8);
            bufReader = new BufferedReader(inputReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                readList.add(line);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "readLineFile No such file, please check!");
            return Collections.emptyList();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "readLineFile UnsupportedEncodingException");
            return Collections.emptyList();
        } catch (IOException e) {
            Log.e(TAG, "readLineFile IOException");
            return Collections.emptyList();
        } finally {
            releaseReadLineFileInFinally(bufReader, inputReader, fileInput);
        }
        return readList;
    }

    private static void releaseReadLineFileInFinally(BufferedReader bufReader, InputStreamReader inputReader, FileInputStream fileInput) {
        try {
            if (bufReader != null) {
                bufReader.close();
            }
            if (inputReader != null) {
                inputReader.close();
            }
            if (fileInput != null) {
                fileInput.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "readLineFile IOException");
        }
    }

    /**
     * 使用字符流向文件追加写入内容，写完自动换行
     *
     * @param txtPath 要写入的文件路径
     * @param content 要写入的内容
     */
    public static void writeLineFile(@NonNull String txtPath, @NonNull String content) {
        FileOutputStream fileOut = null;
        OutputStreamWriter outWriter = null;
        try {
            File txtFile = new File(txtPath);
            // A new file is created and written from the start; an existing file is opened in
            // append mode, so each call adds one line after the existing content.
            if (!txtFile.exists()) {
                txtFile.createNewFile();
                fileOut = new FileOutputStream(txtFile);
            } else {
                fileOut = new FileOutputStream(txtFile, true);
            }
            outWriter = new OutputStreamWriter(fileOut, UTF_8);
            outWriter.write(content);
            String format = System.lineSeparator();
            // Adds the platform line separator after the content, so each call leaves the file
            // ending in a newline.
            outWriter.write(format);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeLineFile No such file, please check!");
        } catch (IOException e) {
            Log.e(TAG, "writeLineFile IOException");
        } finally {
            try {
                if (outWriter != null) {
                    // Closing the writer flushes its buffered characters; if the writer was never
                    // created, the raw stream is closed on its own.
                    outWriter.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "writeLineFile IOException");
            }
        }
    }

    /**
     * 压缩文件夹下的文件
     *
     * @param srcPath  源文件路径
     * @param destPath 存放zip文件路径包含文件名
     */
    public static void zipFolder(@NonNull String srcPath, @NonNull String destPath) {
        FileOutputStream fileOutput = null;
        ZipOutputStream outZip = null;
        try {
            // Creates or truncates the zip at destPath; srcPath may be a single file or a
            // directory that is walked recursively.
            fileOutput = new FileOutputStream(destPath);
            outZip = new ZipOutputStream(fileOutput);
            zipFiles(srcPath, outZip);
        } catch (IOException e) {
            Log.e(TAG, "zipFolder IOException");
        } finally {
            try {
                if (outZip != null) {
                    // finish writes the central directory before the stream is closed; if it
                    // throws, close is skipped and the fileOutput close below still runs.
                    outZip.finish();
                    outZip.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "zipFolder outZip IOException");
            }
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "zipFolder fileOutput IOException");
            }
        }
    }

    /**
     * 文件压缩
     *
     * @param filePath 文件途径
     * @param outZip   out文件
     */
    private static void zipFiles(String filePath, ZipOutputStream outZip) {
        // Adds a regular file as one entry, or sends a directory to zipDirFiles, which calls back
        // here for each child.
        if (outZip == null) {
            return;
        }
        File file = new File(filePath);
        FileInputStream inputStream = null;
        try {
            if (file.isFile()) {
                // The entry name is whatever follows the first "logtemp" in the path plus two more
                // characters. For "/d/logtemp/1/a.log" it skips "logtemp/1" and yields "/a.log".
                // If "logtemp" is absent, indexOf returns -1 and the name starts at index 8.
                ZipEntry ze = new ZipEntry(filePath.substring(filePath.indexOf(LOG_TEMP) + LOG_TEMP.length() + 2));
                inputStream = new FileInputStream(file);
                outZip.putNextEntry(ze);
                int len = 0;
                while ((len = inputStream.read(BUFFERS)) != BUFFER_END) {
                    outZip.write(BUFFERS, 0, len);
                }
            } else {
                // Anything that is not a regular file comes here, including a path that does not
                // exist; list() then returns null and nothing is added.
                zipDirFiles(file, filePath, outZip);
            }
        } catch (FileNotFoundException e) {
            // Errors stop only the current file; siblings still being walked by zipDirFiles are
            // still added.
            Log.e(TAG, "zipFiles No such file, please check!");
        } catch (IOException e) {
            Log.e(TAG, "zipFiles IOException");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "zipFiles IOException");
            }
        }
    }

    /**
     * 文件压缩
     *
     * @param file     file
     * @param filePath filePath
     * @param outZip   out文件
     * @throws IOException 构建out文件异常
     */
    private static void zipDirFiles(File file, String filePath, ZipOutputStream outZip) throws IOException {
        String[] fileNameList = file.list();
        // 如果文件夹为空，则只需在目的地 zip 文件中写入一个 entry
        if (fileNameList == null) {
            return;
        }
        if (fileNameList.length <= 0) {
            // An empty directory is recorded as an entry named by its full path, not by the
            // logtemp-relative name that file entries get.
            ZipEntry ze = new ZipEntry(filePath);
            outZip.putNextEntry(ze);
        }
        // 如果文件夹非空，则递归调用 zipFiles() 方法
        for (String fileName : fileNameList) {
            // Children are joined with File.separator and then named by the same logtemp rule as
            // top-level files.
            zipFiles(filePath + File.separator + fileName, outZip);
        }
    }

    /**
     * 压缩单个文件
     *
     * @param srcPath   源文件路径
     * @param destPath  存放zip文件路径包含文件名
     * @param fileEntry 节点名称
     */
    public static void zipFile(String srcPath, String destPath, String fileEntry) {
        // Writes srcPath as the single entry fileEntry into a new zip at destPath.
        FileOutputStream fileOutputStream = null;
        ZipOutputStream outZip = null;
        FileInputStream inputStream = null;
        if (TextUtils.isEmpty(destPath)) {
            return;
        }
        File file = new File(srcPath);
        try {
            // The destination is created before srcPath is checked, so when srcPath is not a
            // regular file an empty, non-zip file is left at destPath.
            createFileIfNotExist(destPath);
            if (file.isFile()) {
                ZipEntry ze = new ZipEntry(fileEntry);
                fileOutputStream = new FileOutputStream(destPath);
                outZip = new ZipOutputStream(fileOutputStream);
                inputStream = new FileInputStream(file);
                outZip.putNextEntry(ze);
                int len = 0;
                while ((len = inputStream.read(BUFFERS)) != BUFFER_END) {
                    outZip.write(BUFFERS, 0, len);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "zipFiles No such file, please check!");
        } catch (IOException e) {
            Log.e(TAG, "zipFiles IOException");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outZip != null) {
                    // close finishes the zip by writing the central directory; if the input close
                    // throws first, this close is skipped.
                    outZip.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "zipFiles IOException");
            }
        }
    }

    /**
     * The return value of createNewFile is ignored; a missing parent directory makes it throw
     * IOException, which zipFile catches and logs.
     */
    private static void createFileIfNotExist(String destPath) throws IOException {
        File destFile = new File(destPath);
        if(!destFile.exists()){
            destFile.createNewFile();
        }
    }

    /**
     * 读取大文件的每一行内容
     *
     * @param txtPath 要读取的文件路径
     * @return List<String> 文件每一行内容列表
     */
    public static List<String> readBigFile(String txtPath) {
        // Reads the file in blocks of FILE_BLOCK_LINES lines, each block joined into one string
        // with line breaks removed. An unreadable file or a failed line count leaves the list
        // empty.
        FileInputStream fileInput = null;
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        BufferedInputStream bis = null;
        List<String> bigFileList = new ArrayList<>(INIT_NUMBER);
        if (txtPath == null) {
            return bigFileList;
        }
        try {
            File txtFile = new File(txtPath);
            if (!txtFile.exists()) {
                Log.e(TAG, "file is null");
                return bigFileList;
            }
            fileInput = new FileInputStream(txtFile);
            bis = new BufferedInputStream(fileInput);
            inputReader = new InputStreamReader(bis, "UTF-8");
            bufReader = new BufferedReader(inputReader, INIT_BUFFER);
            // 计算文件行数
            long lineCount = getTotalLines(txtPath);
            if (lineCount < 0) {
                return bigFileList;
            }
            bigFileList = addListsData(lineCount, bufReader);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "readBigFile No such file, please check!");
        } catch (IOException e) {
            Log.e(TAG, "readBigFile IOException");
        } finally {
            FileUtils.closeFileStreamNotThrow(fileInput);
            FileUtils.closeFileStreamNotThrow(bis);
            FileUtils.closeFileStreamNotThrow(inputReader);
            FileUtils.closeFileStreamNotThrow(bufReader);
        }
        return bigFileList;
    }

    private static List<String> addListsData(long lineCount, BufferedReader bufReader) throws IOException {
        String lineTxt;
        List<String> bigFileList = new ArrayList<>(INIT_NUMBER);
        long averageLine = FILE_BLOCK_LINES;
        int listsNum = (int) Math.ceil(lineCount / averageLine + FLOAT_ROUNDING);
        for (int k = 0; k <= listsNum; k++) {
            StringBuffer bf = new StringBuffer(INIT_BUFFER);
            for (long i = 0; i < averageLine; i++) {
                lineTxt = bufReader.readLine();
                if (lineTxt != null) {
                    bf.append(lineTxt);
                }
            }
            bigFileList.add(new String(bf));
        }
        return bigFileList;
    }

    /**
     * 根据文件大小截取字符串
     *
     * @param size 文件大小
     * @return 字符串
     */
    public static String getFileSize(long size) {
        // Uses binary units. Values above 1048576 bytes are shown in M, the rest in KB, both to
        // two decimals in Locale.ROOT format. For example 1536 gives "1.50KB", 3145728 gives
        // "3.00M", and exactly 1048576 gives "1024.00KB".
        double mSize = size;
        if (mSize > FILE_SIZE_KB * FILE_SIZE_KB) {
            return String.format(Locale.ROOT, "%.2f", mSize / (FILE_SIZE_KB * FILE_SIZE_KB)) + SIZE_M;
        } else {
            return String.format(Locale.ROOT, "%.2f", mSize / FILE_SIZE_KB) + SIZE_KB;
        }
    }

    /**
     * 获取文件行数
     *
     * @param txtPath 文件路径
     */
    public static int getTotalLines(@NonNull String txtPath) {
        // Counts the lines that readLine returns: "a\nb" and "a\nb\n" both count 2, and an empty
        // file counts 0. Returns -1 when the file is missing or cannot be read; readBigFile
        // depends on that value.
        FileReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        LineNumberReader lineNumberReader = null;
        int lineCount = 0;
        try {
            inputStreamReader = new FileReader(txtPath);
            bufferedReader = new BufferedReader(inputStreamReader);
            // 获取文件行数
            lineNumberReader = new LineNumberReader(bufferedReader);
            String readLine = lineNumberReader.readLine();
            while (readLine != null) {
                lineCount++;
                readLine = lineNumberReader.readLine();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "getTotalLines No such file, please check!");
            return -1;
        } catch (IOException e) {
            Log.e(TAG, "getTotalLines IOException");
            return -1;
        } finally {
            // Closing the LineNumberReader also closes the readers it wraps; bufferedReader is
            // closed again only as a fallback.
            FileUtils.closeFileStreamNotThrow(lineNumberReader);
            FileUtils.closeFileStreamNotThrow(bufferedReader);
        }
        return lineCount;
    }

    /**
     * Return the extension portion of the file's path or "" if none.
     */
    public static String getExtension(String path) {
        // Returns the text after the last dot only when that dot is neither the first nor the last
        // character: "a.tar.gz" gives "gz", while ".gz" and "a." give "".
        if (path == null) {
            return STRING_EMPTY;
        }
        int dot = path.lastIndexOf(STRING_DOT);
        if (dot > 0 && dot < path.length() - 1) {
            return path.substring(dot + 1);
        }
        return STRING_EMPTY;
    }

    /**
     * Uses the same dot rule as getExtension but keeps the part before the dot: "/x/log.gz" gives
     * "/x/log". A path that doesn't qualify gives "", which doUncompressFile would then try to
     * open as its output.
     */
    public static String getGzFileName(String path) {
        String gzFileName = "";
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot > 0 && dot < path.length() - 1) {
            return path.substring(0, dot);
        }
        return gzFileName;
    }

    public static boolean getBadZipFileTag() {
        return sIsBadZipFile;
    }

    /**
     * zip文件能否解压
     *
     * @param filePath zip文件路径
     */
    public static void canUnZipLogFile(String filePath) {
        // Reads only the first entry header, without checking entry data. The result is published
        // by setting sIsBadZipFile to true when opening or reading fails, so callers read
        // getBadZipFileTag after this call returns.
        sIsBadZipFile = false;
        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            zipInputStream = new ZipInputStream(fileInputStream);
            zipInputStream.getNextEntry();
        } catch (FileNotFoundException e) {
            sIsBadZipFile = true;
            Log.e(TAG, "unZipFolder FileNotFound");
        } catch (IOException e) {
            Log.e(TAG, "open zipfile error");
            sIsBadZipFile = true;
        } finally {
            FileUtils.closeFileStreamNotThrow(zipInputStream);
            FileUtils.closeFileStreamNotThrow(fileInputStream);
        }
    }
}

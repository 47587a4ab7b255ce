/*
 * Finds files whose names match a regex in a directory tree and brings them into the app's
 * "databases" folder. Plain files are copied there, while files whose names contain "zip" are
 * extracted there, keeping only the extracted files that match the pattern. createTable then runs
 * semicolon-separated SQL against a database file at a given path. Extraction skips ".." names and
 * caps the number of entries at 5000 and the bytes written per file at 500 MiB.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 查询zip文件
 */
public class DatabaseFileUtils {
    private static final String TAG = "DatabaseFileUtils";

    /**
     * Buffer length in bytes for copyFile's read/write loop.
     */
    private static final int BYTE_SIZE = 1444;

    private static final String DATABASE = "databases";

    private static final String UPPER_DIRECTORY = "..";

    private static final String UPPER_FOLDER = "../";

    /**
     * Matched as a substring of the lowercased name, so "zipper.db" also takes the unzip path.
     */
    private static final String FILE_ZIP = "zip";

    // 500M
    private static final int FILE_SIZE_THRESHOLD = 500 * 1024 * 1024;
    private static final String SEMICOLON_SYMBOL = ";";

    // 1M
    private static final int BUFF_SIZE = 1024 * 1024;

    private static final int INIT_LIST_SIZE = 10;

    /**
     * Counts every entry examined, including those skipped for ".." or failed sanitizing.
     */
    private static final int FILE_NUMBER_THRESHOLD = 5000;

    private DatabaseFileUtils() {
    }

    /**
     * 获取系统存储兼容路径
     *
     * @return 存放文件的目录
     */
    public static String getDatabasePath() {
        // The trailing separator is required because copyFile and copyDbFile append file names
        // directly to this path.
        return CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + File.separator + DATABASE
                + File.separator;
    }

    /**
     * 获取strDir目录下满足文件名strFile要求的的所有文件的路径
     *
     * @param strDir       目标目录
     * @param strFile      需要查找的文件名
     * @param isIncSubFile 是否要包括该目录的子目录
     * @return 目录下所有满足要求的文件路径集合
     */
    public static List<String> getFileList(String strDir, String strFile, boolean isIncSubFile) {
        if (strDir == null || strFile == null) {
            Log.w(TAG, "getFileList input is null");
            return Collections.emptyList();
        }

        List<String> result;
        String strFileTemp;
        // listFiles returns null when strDir is not a readable directory, which yields an empty
        // list.
        File[] folder = new File(strDir).listFiles();
        result = new ArrayList<>(INIT_LIST_SIZE);
        if (folder == null) {
            return result;
        }
        for (int i = 0; i < folder.length; i++) {
            if (folder[i].isDirectory()) {
                if (isIncSubFile) {
                    List<String> dirResult;
                    try {
                        // Subfolders are searched recursively with the same pattern, and their
                        // matches are appended after earlier entries.
                        dirResult =
                                getFileList(folder[i].getCanonicalPath(), strFile, isIncSubFile);
                    } catch (IOException e) {
                        Log.e(TAG, "get path error");
                        continue;
                    }
                    if (!NullUtil.isNull(dirResult)) {
                        result.addAll(dirResult);
                    }
                }
            } else {
                // Both the pattern and the name are lowercased with the default locale before
                // matching, so the pattern "app.db" matches "APP.DB".
                strFileTemp = folder[i].getName();
                // 不区分大小写
                if (checkFileName(strFile.toLowerCase(Locale.getDefault()),
                        strFileTemp.toLowerCase(Locale.getDefault()))) {
                    try {
                        // The returned path keeps its original case, so it names the found file.
                        result.add(folder[i].getCanonicalPath());
                    } catch (IOException e) {
                        Log.e(TAG, "strFile error");
                        // An IOException here stops scanning the rest of this folder, but the
                        // matches already collected are still returned.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 解zip包
     *
     * @param zipFile    zip包
     * @param targetPath 解压的路径
     * @return 解压缩文件列表
     */
    public static List<String> unZipFile(File zipFile, String targetPath) {
        ArrayList<String> unzipFiles = new ArrayList<>(INIT_LIST_SIZE);

        if (zipFile == null || targetPath == null) {
            Log.w(TAG, "unZipFile input is null");
            return unzipFiles;
        }
        // 解压路径中不应该包含..路径
        if (targetPath.contains(UPPER_DIRECTORY) || targetPath.contains(UPPER_FOLDER)
                // 解压文件名称中不应该包含..路径
                || zipFile.getName().contains(UPPER_DIRECTORY)
                || zipFile.getName().contains(UPPER_FOLDER)) {
            // Any ".." in the target path or the archive name, even in "a..b.zip", rejects the
            // whole archive with an empty list.
            return unzipFiles;
        }
        File zip = new File(targetPath);
        // The target folder must exist or be creatable; otherwise nothing is extracted.
        if (!zip.exists() && !zip.mkdirs()) {
            return unzipFiles;
        }
        try (ZipFile zipFileTemp = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zipFileTemp.entries();
            ZipEntry entryTmp;
            int number = 0;
            while (entries.hasMoreElements()) {
                // The counter rises before nextElement, so at most 5000 entries are examined and
                // the rest are ignored.
                number++;
                if (number > FILE_NUMBER_THRESHOLD) {
                    Log.e(TAG, "Too Many zip files, stop unzip.");
                    break;
                }
                entryTmp = entries.nextElement();
                String entryName = entryTmp.getName();
                // 解压文件名称中不应该包含..路径
                if (entryName.contains(UPPER_DIRECTORY) || entryName.contains(UPPER_FOLDER)) {
                    continue;
                }
                // An empty Optional from ZipUtils skips this entry only.
                Optional<String> sanitzeFileName = ZipUtils.sanitzeFileName(entryName, targetPath);
                if (!sanitzeFileName.isPresent()) {
                    Log.e(TAG, "unZipFile() sanitze file fail, handle next file");
                    continue;
                }
                // The sanitized path is used as the archive decodes it.
                String unzipFilePath = sanitzeFileName.get();
                // An IOException thrown while creating the file ends the whole loop through the
                // outer catch; paths already listed are still returned.
                unzipSingleFile(unzipFilePath, unzipFiles, entryTmp, zipFileTemp);
            }
        } catch (IOException e1) {
            Log.e(TAG, "Exception happened ");
        }
        return unzipFiles;
    }

    /**
     * Directory entries only create folders and are never listed. A file entry gets its parent
     * folders and file created, and its path is listed before any content is written, so a listed
     * file can be empty or cut short if the read fails or the size cap is hit.
     */
    private static void unzipSingleFile(String unzipFilePath, List<String> unzipFiles, ZipEntry entryTmp, ZipFile zipFileTemp) throws IOException {
        File file = new File(unzipFilePath);
        if (entryTmp.isDirectory()) {
            if (!file.isDirectory() && !file.mkdirs()) {
                Log.e(TAG, "create directory fail");
            }
            return;
        }
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return;
                }
            }
            if (!file.createNewFile()) {
                return;
            }
        }
        unzipFiles.add(unzipFilePath);
        try (InputStream in = zipFileTemp.getInputStream(entryTmp);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream leaves the created file empty but still listed.
            if (in == null) {
                return;
            }
            byte[] buffTemp = new byte[BUFF_SIZE];
            int len;
            int writeCount = 0;
            while ((len = in.read(buffTemp)) > 0) {
                writeCount += len;
                // With full 1 MiB reads, writeCount reaches 524288000 after 500 chunks, which is
                // not greater than the cap; the 501st chunk exceeds it and is dropped, so output
                // stops at 500 MiB.
                if (writeCount > FILE_SIZE_THRESHOLD) {
                    Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                    break;
                }
                out.write(buffTemp, 0, len);
            }
        } catch (IOException e1) {
            Log.e(TAG, "Exception happened ");
        }
    }

    /**
     * 将文件拷贝到用户数据目录
     *
     * @param strDir  查找目录
     * @param strFile 需要查找的文件名
     * @return 拷贝或解压后满足要求的文件路径集合
     */
    public static List<String> copyDbFile(String strDir, String strFile) {
        // 返回值
        List<String> retList = new ArrayList<>(INIT_LIST_SIZE);
        // The search includes subfolders and applies the lowercased pattern matching of
        // getFileList.
        List<String> fileList = getFileList(strDir, strFile, true);
        if (fileList == null || fileList.isEmpty()) {
            return retList;
        }
        int len = fileList.size();
        // 用于数据文件存放的路径
        String destPath = getDatabasePath();
        for (int i = 0; i < len; i++) {
            String path = fileList.get(i);
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            // The "zip" test is a substring check on the lowercased name, not a content check.
            if (!file.getName().toLowerCase(Locale.getDefault()).contains(FILE_ZIP)) {
                // 不是zip压缩文件，做拷贝即可
                String file1 = destPath + new File(path.trim()).getName();
                // The path added to retList is built from the file name alone, independent of
                // copyFile's return value.
                copyFile(path, destPath);
                retList.add(file1);
            } else {
                // 是zip压缩文件做解压缩，并且遍历该压缩包下，满足条件的文件加入返回值
                List<String> list = unZipFile(file, destPath);
                if (list == null || list.size() == 0) {
                    continue;
                }
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    // Extracted names are matched against strFile as given, without lowercasing,
                    // so this check is case-sensitive.
                    String unzipPath = list.get(j);
                    // 是否满足条件
                    if (checkFileName(strFile, new File(unzipPath).getName())) {
                        // 满足要求的文件加入返回值
                        retList.add(unzipPath);
                    }
                }
            }
        }
        return retList;
    }

    /**
     * 拷贝文件至指定目录
     *
     * @param srcPath    源文件路径
     * @param targetPath 目标文件路径
     * @return 拷贝成功true,其他false
     */
    public static boolean copyFile(String srcPath, String targetPath) {
        if (srcPath == null || targetPath == null) {
            return false;
        }

        File destinFolder = new File(targetPath);
        if (!destinFolder.exists() && !destinFolder.mkdirs()) {
            return false;
        }

        File finp = new File(srcPath);
        // targetPath must end with a separator, since the name is appended directly, e.g.
        // "/x/databases/" + "a.db".
        String destinFileName = targetPath + finp.getName();
        if (!finp.exists()) {
            // A missing source returns true even though nothing was copied.
            return true;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            // An existing destination file is truncated and overwritten.
            out = new FileOutputStream(destinFileName);
            byte[] buffer = new byte[BYTE_SIZE];
            int bytesRead = in.read(buffer);
            while (bytesRead != -1) {
                out.write(buffer, 0, bytesRead);
                bytesRead = in.read(buffer);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy file error!");
            return false;
        } finally {
            // Each stream is closed in its own try, so a failure closing out still lets in be
            // closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException");
                }
            }
        }
        return true;
    }

    /**
     * 检查文件名是否与正则表达式匹配
     *
     * @param fileNameReg 正则表达式
     * @param fileName    查找的文件名
     * @return 检查结果：true-匹配 false-不匹配
     */
    public static boolean checkFileName(String fileNameReg, String fileName) {
        if (fileNameReg == null || fileName == null) {
            return false;
        }
        // Only the file name is NFKC-normalized, turning fullwidth letters into ASCII; the pattern
        // is trimmed but not normalized.
        String normFileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);

        // An invalid pattern throws PatternSyntaxException to the caller, because it is not caught
        // here.
        Pattern pattern = Pattern.compile(fileNameReg.trim());
        Matcher matcher = pattern.matcher(normFileName);
        // matches() needs the whole name to match, so "a\\.db" does not match "a.db-journal".
        return matcher.matches();
    }

    /**
     * 建和删除表项
     *
     * @param pathName 源文件路径
     * @param sqlStr   SQL语句
     * @return 创建成功true,其他false
     */
    public static boolean createTable(String pathName, String sqlStr) {
        if (pathName == null || sqlStr == null) {
            Log.w(TAG, "createTable input is null");
            return false;
        }
        SQLiteDatabase database = null;
        try {
            // OPEN_READWRITE without CREATE_IF_NECESSARY requires the file to exist; a missing
            // file raises SQLiteException and returns false.
            database = SQLiteDatabase.openDatabase(pathName, null, SQLiteDatabase.OPEN_READWRITE);
            String[] str;
            // Statements are split on every ";", so a semicolon inside a quoted SQL literal would
            // cut that statement in two.
            str = sqlStr.split(SEMICOLON_SYMBOL);
            for (int i = 0; i < str.length; i++) {
                // Statements run outside a transaction, so those executed before a failing one
                // stay applied even though false is returned.
                database.execSQL(str[i]);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "run SQL fail");
            return false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return true;
    }
}

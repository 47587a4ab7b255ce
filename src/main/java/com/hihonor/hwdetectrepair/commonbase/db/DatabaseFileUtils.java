package com.hihonor.hwdetectrepair.commonbase.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.ApplicationUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.CommonUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * database file operation
 *
 */
public class DatabaseFileUtils {
    private static final String TAG = "DatabaseFileUtils";

    /**
     * 1024 * 1024 = 1,048,576 bytes, used both as the unzip read buffer and as the unit for the
     * size limit.
     */
    private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte

    // The maximum size of a single file that can be unzipped is 500M
    private static final int FILE_SIZE_THRESHOLD = 500 * BUFF_SIZE;

    // The maximum number of files to release
    private static final int FILE_NUMBER_THRESHOLD = 5000;

    private static final String UPPER_FOLDER = "../";

    // database
    private static final String DATABASE = "databases";

    private static final String UPPER_DIRECTORY = "..";

    private static final String FILE_ZIP = "zip";

    private static final String SEMICOLON_SYMBOL = ";";

    private static final int INIT_LIST_SIZE = 10;

    /**
     * Buffer size for plain file copies; any positive size gives the same result, only the number
     * of reads changes.
     */
    private static final int BYTE_SIZE = 1444;

    private DatabaseFileUtils() {
    }

    /**
     * Get the database directory of the application
     *
     * @return database directory path ending with a separator
     */
    public static String getDatabasePath() {
        // The result ends with a separator, so callers can append a file name directly, as
        // copyDbFile and copyFile do.
        return CommonUtils.getAppDataDir(ApplicationUtils.getApplication()) + File.separator + DATABASE + File.separator;
    }

    /**
     * Get the name list of files matching the file name
     *
     * @param strPath      Folder path
     * @param condition    Regular expression the file name has to match
     * @param isIterative  Iterative or not
     * @return  List
     */
    public static List<String> getFileList(String strPath,String condition,boolean isIterative) {
        // A null path or pattern gives an immutable empty list, while a path that cannot be listed
        // gives a new mutable empty list.
        if ((strPath == null) || (condition == null)) {
            Log.w(TAG, "getFileList input is null");
            return Collections.emptyList();
        }
        File dir = new File(strPath);
        File[] files = dir.listFiles();
        List<String> listFileName = new ArrayList<String>();
        if (files == null) {
            Log.i(TAG, "condition is " + condition + ", IsIterative is " + isIterative);
            return listFileName;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                if (isIterative) {
                    // Get child files recursively
                    List<String> listTmp;
                    try {
                        // Subfolders are searched with the same pattern, so the result is a flat
                        // list of all matches at any depth.
                        listTmp = getFileList(files[i].getCanonicalPath(), condition, isIterative);
                    } catch (IOException e) {
                        Log.e(TAG, "get path error");
                        continue;
                    }

                    if (!NullUtil.isNull(listTmp)) {
                        listFileName.addAll(listTmp);
                    }
                }
            } else {
                String strFileName = files[i].getName();
                // Compare file names
                boolean check = checkFileName(condition.toLowerCase(Locale.getDefault()),
                        strFileName.toLowerCase(Locale.getDefault()));
                if (check) {
                    String strFile;
                    try {
                        strFile = files[i].getCanonicalPath();
                        listFileName.add(strFile);
                    } catch (IOException e) {
                        Log.e(TAG, "strFile error");
                        // A failure here ends the scan of this folder, keeping only the matches
                        // found so far, while a failing subfolder above is only skipped.
                        break;
                    }
                }
            }
        }
        return listFileName;
    }

    /**
     *  Unzip file
     *
     * @param zipFile  ZipFile object
     * @param path  Unzip to path
     * @return Returns the name of the unpacked file
     */
    public static List<String> unZipFile(File zipFile, String path) {
        // Initialized list
        List<String> decompressionName = new ArrayList<>(INIT_LIST_SIZE);
        if (zipFile == null || path == null) {
            Log.w(TAG, "unZipFile input is null");
            return decompressionName;
        }

        // Prevent reverse paths
        if (path.contains(UPPER_DIRECTORY) || path.contains(UPPER_FOLDER)
                || zipFile.getName().contains(UPPER_DIRECTORY) || zipFile.getName().contains(UPPER_FOLDER)) {
            return decompressionName;
        }

        File tempFile = new File(path);
        if (!tempFile.exists()) {
            boolean isCreat = tempFile.mkdirs();
            if (!isCreat) {
                return decompressionName;
            }
        }
        try (ZipFile decompressionFile = new ZipFile(zipFile)) {
            int decompressionFileNum = 0;
            // Get all files in the compressed file
            Enumeration<? extends ZipEntry> allFile = decompressionFile.entries();
            while (allFile.hasMoreElements()) {
                decompressionFileNum++;
                // Before reaching the file number threshold, continue unpacking the zip file
                if (decompressionFileNum > FILE_NUMBER_THRESHOLD) {
                    Log.e(TAG, "Too Many zip files, stop unzip.");
                    break;
                }

                ZipEntry zipEntry = allFile.nextElement();
                // Prevent reverse paths
                String zipEntryName = zipEntry.getName();
                // Entries with ".." are skipped one by one; the rest of the archive is still
                // extracted.
                if (zipEntryName.contains(UPPER_DIRECTORY) || zipEntryName.contains(UPPER_FOLDER)) {
                    continue;
                }

                // Security verification of zip file names
                Optional<String> sanitzeFile = ZipUtils.sanitzeFileName(zipEntryName, path);
                if (!sanitzeFile.isPresent()) {
                    Log.e(TAG, "unZipFile() sanitze file fail, handle next file");
                    continue;
                }
                // Processing logic for current files
                String unZipFileName = sanitzeFile.get();
                unzipSingleFile(unZipFileName, decompressionName, zipEntry, decompressionFile);
            }
        } catch (IOException ioException) {
            Log.e(TAG, "Exception happened ");
        }
        return decompressionName;
    }

    /**
     *  Unzip the specified file
     *
     * @param unZipFileName  Decompressed files
     * @param decompressionName All unpacked files or directory names
     * @param zipEntry  Unzip file entry
     * @param decompressionFile  File after decompression
     * @throws IOException if the target file cannot be created
     */
    private static void unzipSingleFile(String unZipFileName, List<String> decompressionName, ZipEntry zipEntry,
            ZipFile decompressionFile) throws IOException {
        File unZipFile = new File(unZipFileName);
        if (zipEntry.isDirectory()) {
            if (!unZipFile.exists() && !unZipFile.mkdirs()) {
                Log.e(TAG, "create directory fail");
            }
            return;
        }
        // The name is recorded in the result list even when the file already exists; in that case
        // it is overwritten.
        if (!unZipFile.exists()) {
            // Recursively create folders
            File fileParent = unZipFile.getParentFile();
            if (!fileParent.exists() && !fileParent.mkdirs()) {
                return;
            }
            if (!unZipFile.createNewFile()) {
                return;
            }
        }
        decompressionName.add(unZipFileName);

        try (InputStream in = decompressionFile.getInputStream(zipEntry);
             FileOutputStream out = new FileOutputStream(unZipFile)) {
            if (in == null) {
                return;
            }
            byte[] buff = new byte[BUFF_SIZE];
            int readedBytes = 0;
            // File size
            int totalReadedBytes = 0;
            while ((readedBytes = in.read(buff)) > 0) {
                totalReadedBytes += readedBytes;
                // Before reaching the file size threshold, continue to release the current file content.
                if (totalReadedBytes > FILE_SIZE_THRESHOLD) {
                    Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                    break;
                }
                out.write(buff, 0, readedBytes);
            }
        } catch (IOException ioException) {
            Log.e(TAG, "Exception happened ");
        }
    }

    /**
     * Copy database file
     *
     * @param strPath                Absolute directory or full path file name
     * @param condition  File name match
     * @return list of copied or unpacked database file names
     */
    public static List<String> copyDbFile(String strPath,
                                          String condition) {
        List<String> fileLists = new ArrayList<>(INIT_LIST_SIZE);
        // Matching is recursive, so database files in any subfolder of strPath are collected.
        List<String> fileName = getFileList(strPath, condition, true);
        if (fileName == null || fileName.isEmpty()) {
            return fileLists;
        }
        int len = fileName.size();
        String strNewFile = getDatabasePath();
        for (int i = 0; i < len; i++) {
            String strFile = fileName.get(i);
            File file = new File(strFile);
            if (!file.exists()) {
                continue;
            }

            // Any name that contains "zip" anywhere, not only as an extension, is treated as an
            // archive.
            if (!file.getName().toLowerCase(Locale.getDefault()).contains(FILE_ZIP)) {
                // The reported path is built here, and copyFile's boolean result is ignored, so
                // the name is listed even if the copy failed.
                String newDatabaseFileName = strNewFile + new File(strFile.trim()).getName();
                copyFile(strFile, strNewFile);
                fileLists.add(newDatabaseFileName);
                continue;
            }

            List<String> unZipFiles = unZipFile(file, strNewFile);
            if (unZipFiles == null  || unZipFiles.size() == 0) {
                continue;
            }

            int unZipsize = unZipFiles.size();
            for (int j = 0; j < unZipsize; j++) {
                String unZipFileName = unZipFiles.get(j);
                File unZipFile = new File(unZipFileName);
                // The raw pattern is used here, without the lowercasing done in getFileList, so
                // extracted names are matched with case.
                boolean isMatch = checkFileName(condition, unZipFile.getName());
                if (isMatch) {
                    fileLists.add(unZipFileName);
                }
            }
        }
        return fileLists;
    }

    /**
     * Copy file
     *
     * @param filePath            file path
     * @param targetPath          target directory
     * @return boolean
     */
    public static boolean copyFile(String filePath, String targetPath) {
        if (filePath == null || targetPath == null) {
            return false;
        }

        File dst = new File(targetPath);
        if (!dst.exists() && !dst.mkdirs()) {
            return false;
        }

        File filepath = new File(filePath);
        String filename = filepath.getName();
        // targetPath is joined straight onto the name, so it has to end with a separator, as
        // getDatabasePath's result does.
        String fpath = targetPath + filename;
        // A missing source counts as success, and nothing is written.
        if (!filepath.exists()) {
            return true;
        }

        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(filePath);
            fo = new FileOutputStream(fpath);
            byte[] buffer = new byte[BYTE_SIZE];
            int totalByte = fi.read(buffer);
            while (totalByte != -1) {
                fo.write(buffer, 0, totalByte);
                totalByte = fi.read(buffer);
            }
        } catch (IOException ioException) {
            Log.e(TAG, "copy file error!");
            return false;
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException");
                }
            }
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException");
                }
            }
        }
        return true;
    }

    /**
     * The file name matching the regular expression
     *
     * @param condition  Regular expression the file name has to match
     * @param fileName    File name string
     * @return boolean
     */
    public static boolean checkFileName(String condition, String fileName) {
        // Parameter validity verification
        if ((condition == null) || (fileName == null)) {
            return false;
        }
        // Normalized namespace string
        String filedeal = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        // The pattern is compiled on every call, and an invalid expression throws
        // PatternSyntaxException to the caller.
        Pattern mPattern = Pattern.compile(condition.trim());
        // matches() needs the whole NFKC-normalized name to fit the pattern, not just a part of
        // it.
        return mPattern.matcher(filedeal).matches();
    }

    /**
     * createTable
     *
     * @param databasename  SQLite Database name
     * @param sql  Database creation statements, separated by semicolons
     * @return true = success; false = failed
     */
    public static boolean createTable(String databasename,
                                      String sql) {
        if ((databasename == null) || (sql == null)) {
            Log.w(TAG, "createTable input is null");
            return false;
        }
        SQLiteDatabase myDatabase = null;
        try {
            // Flag 0 opens an existing database for reading and writing; it is not created when
            // missing.
            myDatabase = SQLiteDatabase.openDatabase(databasename, null, 0);
            // A semicolon inside a string literal would also split the statement.
            String[] split = sql.split(SEMICOLON_SYMBOL);
            for (int i = 0; i < split.length; i++) {
                // Statements run without a transaction, so a failure partway leaves the earlier
                // ones applied.
                myDatabase.execSQL(split[i]);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "run SQL fail");
            return false;
        } finally {
            if (myDatabase != null) {
                myDatabase.close();
            }
        }
        return true;
    }
}

/*
 * Writes a zip archive at zipPath from either one file or a whole folder tree, and reports whether
 * the archive was built. Both public methods send a directory that has a parent to the recursive
 * walk of isZipSubFolder and zipSubFolder, and send anything else to a single-entry copy. Each
 * private path stores its outcome in the shared mIsCompressedOne field, and the public method then
 * returns that field. The "AndRecord" variants also write failure text and error code 3000 to
 * LogStatusRecorder, while the others only log.
 */
package com.hihonor.hwdetectrepair.commonlibrary.logcollection.util;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogCompressUtil {
    private static final int BUFFER = 2048;
    private static final String INDEX_CHAR = "/";
    private static final int INDEX_ERROR_CODE = -1;
    private static final String NOT_ENOUGH_SPACE_AVAILABLE_TO_COMPRESS = "not enough space available to compress";
    private static final String TAG = "LogCompressUtil";
    private static final String THE_SOURCE_PATH_DOESNT_EXIST = "The source path doesnt exist";
    private static final String UNABLE_TO_READ_THE_SOURCE_FILE_I_E = "Unable to read the source file i.e.";
    /**
     * Outcome of the latest compression on this instance. Each private path assigns it before the
     * public method reads it back, so the value reflects only the last call.
     */
    private boolean mIsCompressedOne = false;

    /**
     * Entry names for a folder are cut at the parent's path length, so the root folder's own name
     * stays in the archive. Null arguments return false without touching the field.
     */
    public boolean isCompressed(String sourcePath, String zipPath) {
        if (sourcePath == null || zipPath == null) {
            return false;
        }
        File file = new File(sourcePath);
        // The parent's length is used as the cut point, so a directory with no parent, such as
        // "/", cannot take the folder path and is handled as a single file.
        if (file.isDirectory() && file.getParent() != null) {
            compressDirectoryAndRecord(sourcePath, file, zipPath);
        } else {
            compressFileAndRecord(sourcePath, file, zipPath);
        }
        return this.mIsCompressedOne;
    }

    /**
     * Same branching as isCompressed, but with no status recording; isKeepRootFolder chooses where
     * entry names are cut.
     */
    public boolean isCompressedFiles(String sourcePath, String zipPath, boolean isKeepRootFolder) {
        if (sourcePath == null || zipPath == null) {
            return false;
        }
        File file = new File(sourcePath);
        if (file.isDirectory() && file.getParent() != null) {
            compressDirectory(sourcePath, file, zipPath, isKeepRootFolder);
        } else {
            compressFiles(sourcePath, zipPath);
        }
        return this.mIsCompressedOne;
    }

    private void compressDirectoryAndRecord(String sourcePath, File file, String zipPath) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            // For example, with file "/data/log/app" the parent "/data/log" has length 9, so
            // "/data/log/app/a.txt" becomes the entry "/app/a.txt".
            this.mIsCompressedOne = isZipSubFolder(zipOutputStream, file, file.getParent().length());
            // Any false result from the walk is recorded as a space failure with error 3000, even
            // when the walk stopped because a listing failed or the field log path was missing.
            if (!this.mIsCompressedOne) {
                LogStatusRecorder.isUpdatedLogFile(NOT_ENOUGH_SPACE_AVAILABLE_TO_COMPRESS + file.getName());
                LogStatusRecorder.updateError("3000");
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "compressDirectoryAndRecord FileNotFoundException");
            this.mIsCompressedOne = false;
            LogStatusRecorder.isUpdatedLogFile(THE_SOURCE_PATH_DOESNT_EXIST + sourcePath);
        } catch (IOException e) {
            Log.e(TAG, "compressDirectoryAndRecord IOException");
            this.mIsCompressedOne = false;
            LogStatusRecorder.isUpdatedLogFile(UNABLE_TO_READ_THE_SOURCE_FILE_I_E + sourcePath);
        }
    }

    private void compressFileAndRecord(String sourcePath, File file, String zipPath) {
        // Free space is compared with the raw file length before the archive is opened, so when
        // the check fails no zip file is created.
        if (LogStatusRecorder.getAvailableSpaceInBytes() < file.length()) {
            LogStatusRecorder.isUpdatedLogFile(NOT_ENOUGH_SPACE_AVAILABLE_TO_COMPRESS + file.getName());
            LogStatusRecorder.updateError("3000");
            this.mIsCompressedOne = false;
            return;
        }
        // The output stream opens before the input, so a missing source still creates or empties
        // zipPath before the FileNotFoundException is caught.
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
             FileInputStream fileInputStream = new FileInputStream(sourcePath);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER)) {
            // The entry is named by the last path component only, so the archive holds a single
            // flat file.
            zipOutputStream.putNextEntry(new ZipEntry(getLastPathComponent(sourcePath)));
            // Success is set as soon as the entry exists. An IOException during the copy resets it
            // to false.
            this.mIsCompressedOne = true;
            byte[] buffer = new byte[BUFFER];
            // Copies in chunks of BUFFER bytes until read returns -1. Only the count actually read
            // is written.
            while (true) {
                int read = bufferedInputStream.read(buffer, 0, BUFFER);
                if (read == -1) {
                    break;
                }
                zipOutputStream.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "compressFileAndRecord FileNotFoundException");
            LogStatusRecorder.isUpdatedLogFile(THE_SOURCE_PATH_DOESNT_EXIST + sourcePath);
            this.mIsCompressedOne = false;
        } catch (IOException e) {
            Log.e(TAG, "compressFileAndRecord IOException");
            LogStatusRecorder.isUpdatedLogFile(UNABLE_TO_READ_THE_SOURCE_FILE_I_E + sourcePath);
            this.mIsCompressedOne = false;
        }
    }

    private void compressDirectory(String sourcePath, File file, String zipPath, boolean isKeepRootFolder) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            // Entry names are taken relative to the parent folder (keeping the root folder) or to the source path
            if (isKeepRootFolder) {
                this.mIsCompressedOne = isZipSubFolder(zipOutputStream, file, file.getParent().length());
            } else {
                // With sourcePath "/data/log/app" (length 13), the entry becomes "/a.txt". With a
                // trailing "/" (length 14), it becomes "a.txt".
                this.mIsCompressedOne = isZipSubFolder(zipOutputStream, file, sourcePath.length());
            }
        } catch (FileNotFoundException e) {
            this.mIsCompressedOne = false;
            Log.e(TAG, "compressDirectory FileNotFoundException");
        } catch (IOException e) {
            this.mIsCompressedOne = false;
            Log.e(TAG, "compressDirectory IOException");
        }
    }

    /**
     * Same copy as compressFileAndRecord, but with no free-space check and no status recording.
     */
    private void compressFiles(String sourcePath, String zipPath) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
             FileInputStream fileInputStream = new FileInputStream(sourcePath);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER)) {
            zipOutputStream.putNextEntry(new ZipEntry(getLastPathComponent(sourcePath)));
            this.mIsCompressedOne = true;
            byte[] buffer = new byte[BUFFER];
            while (true) {
                int read = bufferedInputStream.read(buffer, 0, BUFFER);
                if (read == -1) {
                    break;
                }
                zipOutputStream.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            this.mIsCompressedOne = false;
            Log.e(TAG, "compressFiles FileNotFoundException");
        } catch (IOException e) {
            this.mIsCompressedOne = false;
            Log.e(TAG, "compressFiles IOException");
        }
    }

    private String getLastPathComponent(String path) {
        // For "/data/log/a.txt" the last "/" is at index 9, so substring(10) gives "a.txt". A path
        // without "/" or an empty path is returned whole.
        return path.substring(!TextUtils.isEmpty(path) && path.lastIndexOf(INDEX_CHAR) != -1 ? path.lastIndexOf(INDEX_CHAR) + 1 : 0);
    }

    /**
     * Walks one folder level and recurses into subfolders. Each file is checked for free space in
     * the field log path before it is written, and the first file that does not fit stops the
     * whole walk and records error 3000. Entries already written stay in the archive.
     */
    private boolean isZipSubFolder(ZipOutputStream zipOutputStream, File file, int basePathLength) {
        // listFiles returns null when the path is not a readable directory, and that counts as a
        // failed walk.
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }
        // Subfolders are walked depth-first in listing order, all sharing one base length, so
        // their entry names keep every level below the cut point.
        for (File childFile : files) {
            if (childFile.isDirectory()) {
                if (!isZipSubFolder(zipOutputStream, childFile, basePathLength)) {
                    return false;
                }
            } else if (!new File(FieldLogConstant.FIELD_LOG_PATH).exists()) {
                return false;
            } else {
                // Free space is measured at FIELD_LOG_PATH, not at zipPath, and each file is
                // compared on its own.
                if (LogStatusRecorder.getAvailableSpaceInBytes(FieldLogConstant.FIELD_LOG_PATH) < childFile.length()) {
                    LogStatusRecorder.updateError("3000");
                    return false;
                }
                zipSubFolder(zipOutputStream, basePathLength, childFile);
            }
        }
        return true;
    }

    /**
     * Adds one file as an entry named by its path after basePathLength. Failures are only logged,
     * so the walk goes on and the file is left out or only partly written.
     */
    private void zipSubFolder(ZipOutputStream zipOutputStream, int basePathLength, File file) {
        String path = file.getPath();
        try (FileInputStream fileInputStream = new FileInputStream(path);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER)) {
            zipOutputStream.putNextEntry(new ZipEntry(path.substring(basePathLength)));
            // This assignment does not decide the final result, because compressDirectory and
            // compressDirectoryAndRecord overwrite the field with the walk's return value.
            this.mIsCompressedOne = true;
            byte[] buffer = new byte[BUFFER];
            while (true) {
                int read = bufferedInputStream.read(buffer, 0, BUFFER);
                if (read == -1) {
                    break;
                }
                zipOutputStream.write(buffer, 0, read);
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            Log.e(TAG, "IOException or IndexOutOfBoundsException");
        }
    }
}

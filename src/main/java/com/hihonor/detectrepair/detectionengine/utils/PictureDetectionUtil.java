package com.hihonor.detectrepair.detectionengine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds storage-root and picture-folder paths split into internal and removable volumes. Each
 * pair is (internal, external).
 */
public class PictureDetectionUtil {
    /**
     * request pick image
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 10;

    private static final String DCIM_CAMERA_DIRECTORY = "/DCIM/Camera/";

    /**
     * ui type sd
     */
    public static final int UI_TYPE_SD = 1;

    /**
     * ui type file
     */
    public static final int UI_TYPE_FILE_EXITS = 2;

    /**
     * the keyword for the value of Sd card
     */
    private static final String PRIMARY_SD = "persist.sys.primarysd";

    /**
     * default value
     */
    private static final int DEFAULT_VALUE = 1;

    /**
     * key for touch disable mode
     */
    private static final String KEY_TOUCH_DISABLE_MODE = "touch_disable_mode";

    /**
     * hw remove touch mode
     */
    private static final String HW_REMOVE_TOUCH_MODE = "ro.config.hw_remove_touch_mode";

    private static final String TAG = "PictureDetectionUtil";

    private static final String INTERNAL_STRING = "Internal Storage:";
    private static final String EXTERNAL_STRING = "External Storage:";
    private static final String EMPTY_STRING = "";
    /**
     * file paths in sd and local
     */
    public static final String[] FILE_PATHS = {
            "DCIM/",
            "DCIM/Camera/",
            "Pictures/",
            "Pictures/Screenshots/",
            "Pictures/WeiXin/",
            "Huawei Share/",
            "tencent/",
            "tencent/MicroMsg/",
            "tencent/MicroMsg/Weixin/",
            "tencent/QQ_Images/"
    };

    private static final String DEVIDE = " | ";
    private static final String BLABK_STRING = " ";
    private static final String NOMEDIA_EXTENSION = ".nomedia";
    private static final int INIT_LIST_SIZE = 10;
    private static final String OMIT_SEPARATOR = "../";

    private PictureDetectionUtil() {
    }


    /**
     * use sd card as inner memory
     *
     * @return true - Yes, false - No.
     */
    public static boolean isUsedSdCard() {
        return SystemPropertiesEx.getBoolean(PRIMARY_SD, false);
    }


    /**
     * get sd path and local path.
     *
     * @param context context.
     * @return Internal path and external path.
     */
    public static Pair<List<String>, List<String>> getStorageRootPath(Context context) {
        // The pair always holds non-null, mutable lists, even on early return. Callers such as
        // isStartsWithTargetDirectory add to them.
        List<String> inner = new ArrayList<>(INIT_LIST_SIZE);
        List<String> ext = new ArrayList<>(INIT_LIST_SIZE);
        Pair<List<String>, List<String>> storagePaths = new Pair<>(inner, ext);
        if (context == null) {
            Log.e(TAG, "context is null");
            return storagePaths;
        }
        StorageManager storageManager = (StorageManager) context.
                getSystemService(Context.STORAGE_SERVICE);
        // A null manager is only logged and still passed on to StorageManagerEx.getVolumeList.
        if (storageManager == null) {
            Log.e(TAG, "storageManager is null");
        }
        List<StorageVolume> volumes = StorageManagerEx.getVolumeList(storageManager);
        for (StorageVolume storageVolume : volumes) {
            String storageVolumePath = StorageVolumeEx.getPath(storageVolume);
            // removable volumes count as external storage
            if (storageVolume.isRemovable()) {
                ext.add(storageVolumePath);
            } else {
                inner.add(storageVolumePath);
            }
        }
        return storagePaths;
    }


    /**
     * 通过存储卡的根路径，获取拼接上各个文件的完整路径.
     *
     * @param storagePathPair storagePathPair.
     * @return compose path.
     */
    public static Pair<List<String>, List<String>> getDiagnosisFullPath(
            Pair<List<String>, List<String>> storagePathPair,
            String[] pathNames) {
        List<String> inner = new ArrayList<>(INIT_LIST_SIZE);
        List<String> ext = new ArrayList<>(INIT_LIST_SIZE);
        Pair<List<String>, List<String>> fullStoragePathPair = new Pair<>(inner, ext);
        if (storagePathPair == null) {
            Log.e(TAG, "storagePathPair is empty");
            return fullStoragePathPair;
        }
        if (pathNames == null || pathNames.length == 0) {
            Log.e(TAG, "paths is empty");
            return fullStoragePathPair;
        }
        List<String> innerPath = storagePathPair.first;
        List<String> exPath = storagePathPair.second;
        for (String path : pathNames) {
            if (innerPath != null) {
                for (String inPath : innerPath) {
                    inner.add(inPath + File.separator + path);
                }
            }
            if (exPath != null) {
                for (String exPathName : exPath) {
                    ext.add(exPathName + File.separator + path);
                }
            }
        }
        return fullStoragePathPair;
    }


    /**
     * 获取本地存储媒体目录名称
     *
     * @param Rootpath     Rootpath
     * @param fullRootPath fullRootPath
     * @return String
     */
    public static String getExistNoMediaFilePathNames(Pair<List<String>, List<String>> Rootpath,
                                                      Pair<List<String>, List<String>> fullRootPath) {
        if (fullRootPath == null || Rootpath == null) {
            Log.e(TAG, "storageFullPathPair is empty");
            return EMPTY_STRING;
        }
        String innerPath = EMPTY_STRING;
        String exPath = EMPTY_STRING;
        List<String> innerRootPaths = Rootpath.first;
        List<String> exRootPaths = Rootpath.second;
        List<String> innerFullPaths = fullRootPath.first;
        List<String> exFullPaths = fullRootPath.second;
        String innerStoragePath = getStoragePath(innerRootPaths, innerFullPaths);
        // The 3 characters removed are the trailing " | " separator added after the last entry by
        // getStoragePath.
        if (!TextUtils.isEmpty(innerStoragePath) && innerStoragePath.length() >= 3) {
            innerPath = INTERNAL_STRING + innerStoragePath.substring(0, innerStoragePath.length() - 3);
        }
        String exStoragePath = getStoragePath(exRootPaths, exFullPaths);
        if (!TextUtils.isEmpty(exStoragePath) && exStoragePath.length() >= 3) {
            exPath = EXTERNAL_STRING + exStoragePath.substring(0, exStoragePath.length() - 3);
        }
        // A single space separates the two parts only when both are non-empty, so there is never a
        // leading or trailing space.
        if (!TextUtils.isEmpty(innerPath) && !TextUtils.isEmpty(exPath)) {
            return innerPath + BLABK_STRING + exPath;
        }
        return innerPath + exPath;
    }

    /**
     * Lists, relative to their root, the folders that contain a .nomedia file, each followed by "
     * | ". Folders outside every root are skipped.
     */
    private static String getStoragePath(List<String> rootPaths, List<String> fullPaths) {
        StringBuilder res = new StringBuilder();
        if (fullPaths == null) {
            return res.toString();
        }
        for (String fullPath : fullPaths) {
            // The file name is fullPath + ".nomedia", so fullPath must already end with a
            // separator, as the FILE_PATHS entries do.
            if (new File(fullPath + NOMEDIA_EXTENSION).exists()) {
                String storagePath = filePathRemoveRoot(fullPath, rootPaths);
                if (TextUtils.isEmpty(storagePath)) {
                    continue;
                }
                res.append(storagePath);
                res.append(DEVIDE);
            }
        }
        return res.toString();
    }

    /**
     * get the path list of the file which has the input path to the sd path.
     * the files are from one to another, in the descending order if file paths share the same sd
     * path
     *
     * @param storagePaths storagePaths.
     * @param uriPath      an file path
     * @return path names.
     */
    public static List<String> getSelectPictureFiles(List<String> storagePaths, String uriPath) {
        List<String> path = new ArrayList<>(INIT_LIST_SIZE);
        // Paths containing "../" are refused before the file is resolved.
        if (TextUtils.isEmpty(uriPath)
                || uriPath.contains(OMIT_SEPARATOR)) {
            return path;
        }
        File file = new File(uriPath);
        if (!file.exists()) {
            return path;
        }
        // A file is replaced by its parent directory, so the list below starts from folders.
        String filePath = canonicalPath(file);
        if (TextUtils.isEmpty(filePath)) {
            return path;
        }
        String filePathSuf = filePathRemoveRoot(filePath, storagePaths);
        // A path under no known root is returned whole, as the only entry.
        if (TextUtils.isEmpty(filePathSuf)) {
            path.add(filePath);
            return path;
        }
        // replace() removes every occurrence of the suffix, not just the trailing one. The suffix
        // begins with a separator, so splitting it yields an empty first element. For example,
        // root /s and file /s/DCIM/Camera/x.jpg give /s/, /s/DCIM/, /s/DCIM/Camera/.
        String storagePath = filePath.replace(filePathSuf, "");
        String[] pathNameSuf = filePathSuf.split(File.separator);
        StringBuilder compPathname = new StringBuilder();
        compPathname.append(storagePath);
        for (String pathName : pathNameSuf) {
            compPathname.append(pathName);
            compPathname.append(File.separator);
            path.add(compPathname.toString());
        }
        return path;
    }

    private static String canonicalPath(File file) {
        String filePath = null;
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException ex) {
            Log.e(TAG, "file path err!");
        }
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        File dir = new File(filePath);
        if (dir.isDirectory()) {
            return filePath;
        }
        return dir.getParent();
    }

    /**
     * 判断当前的Uri是否属于当前终端
     *
     * @param fullStoragePathPair fullStoragePathPair.
     * @param uriPath             uriPath.
     * @return true -> yes.
     */
    public static boolean isExistInternalSd(Pair<List<String>, List<String>> fullStoragePathPair,
                                            String uriPath) {
        // Treats the uri as internal when it is empty or there are no external paths. Otherwise it
        // is internal only if it lies under no external path. The pair itself must not be null.
        if (isExistInternalSdPart(fullStoragePathPair, uriPath)) {
            return true;
        }
        List<String> externalSdPath = fullStoragePathPair.second;
        for (String path : externalSdPath) {
            if (uriPath.startsWith(path)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isExistInternalSdPart(Pair<List<String>, List<String>> fullStoragePathPair,
                                                 String uriPath) {
        return TextUtils.isEmpty(uriPath) || fullStoragePathPair.second == null ||
                fullStoragePathPair.second.size() == 0;
    }

    /**
     * Matches a root only when it is followed by a separator, so /storage/sd does not match
     * /storage/sdcard. The returned suffix keeps that leading separator.
     */
    private static String filePathRemoveRoot(String checkPath, List<String> storagePath) {
        if (TextUtils.isEmpty(checkPath) || storagePath == null) {
            return "";
        }
        for (String path : storagePath) {
            // The first matching root wins, so a root that is a prefix of another root should come
            // after it in the list.
            if (checkPath.startsWith(path + File.separator)) {
                return checkPath.substring(path.length());
            }
        }
        return "";
    }

    /**
     * Determine if one path starts with another path
     *
     * @param context          context
     * @param changedPath      path pending modification
     * @param targetDirectory  target directory
     * @return true means starting with the target path, false means not starting with the target path
     */
    public static boolean isStartsWithTargetDirectory(Context context, String changedPath,
                                                      String targetDirectory) {
        if (context == null || TextUtils.isEmpty(changedPath) || TextUtils.isEmpty(targetDirectory)) {
            return false;
        }
        // Internal and external roots are merged into one new list, because getStorageRootPath
        // returns fresh mutable lists.
        Pair<List<String>, List<String>> rootPath = getStorageRootPath(context);
        List<String> volumeList = rootPath.first;
        volumeList.addAll(rootPath.second);
        for (String storage : volumeList) {
            // Concatenation is plain, so targetDirectory must start with a separator, as
            // DCIM_CAMERA_DIRECTORY does.
            if (changedPath.startsWith(storage + targetDirectory)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if one path starts with "/DCIM/Camera/"
     *
     * @param context     context
     * @param changedPath path pending modification
     * @return true means starting with the target path, false means not starting with the target path
     */
    public static boolean isDcimCameraDirectory(Context context, String changedPath) {
        return isStartsWithTargetDirectory(context, changedPath, DCIM_CAMERA_DIRECTORY);
    }

    /**
     * Is support anti misTouch mode.
     *
     * @return true means can support.
     */
    public static boolean isSupportAntiMistakenTouchMode() {
        return !SystemPropertiesEx.getBoolean(HW_REMOVE_TOUCH_MODE, false);
    }

    /**
     * check touch disable mode
     *
     * @param context context
     * @return true means enable anti mistaken touch mode.
     */
    public static boolean isEnableAntiMistakenTouch(Context context) {
        // With no context the mode is reported as enabled, matching the default of 1 used when the
        // setting is unset.
        if (context == null) {
            return true;
        }
        int touchMode = Settings.System.getInt(context.getContentResolver(),
                KEY_TOUCH_DISABLE_MODE, DEFAULT_VALUE);
        return touchMode > 0;
    }

    /**
     * whether result is from gallery
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     * @return true means result is from gallery
     */
    public static boolean isGalleryResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null;
    }
}

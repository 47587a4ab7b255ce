/*
 * Packs a detection or repair result into a JSON record, Base64-encodes it and writes it as a new
 * timestamped file under the app's upload_cache directory. It then trims that directory and
 * schedules an upload job. saveResultCacheFile is the only public entry point. It checks its
 * input, then builds the record with getResultJson, creates the file with getCacheStream, keeps
 * the ten newest files with deleteOldCacheFileToTenFiles and asks JobScheduler via setJobInfo to
 * run OfflineUploadService once any network is available. The files on disk are the only state
 * shared between calls.
 */
package com.hihonor.hwdetectrepair.taskmanager.repair.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.connection.CommitDetectResultParams;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.connection.OfflineUploadService;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传缓存功能
 */
public class CacheUtils {
    private static final String STRING_UTF_8 = "UTF-8";
    private static final String TAG = "CacheUtils";

    /**
     * Only static helpers are offered; the private constructor blocks instantiation.
     */
    private CacheUtils() {}

    /**
     * 保存结果到缓存文件
     *
     * @param commitDetectResultParams CommitDetectResultParams
     * @param context 上下文
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void saveResultCacheFile(
            CommitDetectResultParams commitDetectResultParams, Context context) {
        if (commitDetectResultParams == null) {
            Log.e(TAG, "CommitDetectResultParams is null");
            return;
        }

        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        int detectType = commitDetectResultParams.getDetectType();
        // For detect types 0 and 3, nothing is cached unless CountryUtils.isSameUrl passes, so the
        // method returns before any file is created, trimmed or scheduled.
        if ((detectType == 0 || detectType == 3) &&
                !CountryUtils.isSameUrl(context)) {
            Log.e(TAG, "cust and site aren't same");
            return;
        }

        String resultStr = null;
        JSONObject resultJson = getResultJson(commitDetectResultParams, context);
        try {
            // URL-safe, unwrapped, unpadded Base64 of the UTF-8 JSON text gives one line of ASCII;
            // if UTF-8 were unsupported, resultStr stays null and the file below is created but
            // left empty.
            byte[] encryptResult =
                    Base64.encode(
                            resultJson.toString().getBytes(STRING_UTF_8),
                            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            resultStr = new String(encryptResult, STRING_UTF_8);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "not support the encoding : utf-8");
        }
        FileOutputStream fileOutputStream = null;

        try {
            // An empty Optional skips the write, but trimming and scheduling below still run.
            File cacheFile = getCacheStream(context).orElse(null);
            // creating the cache file already logged its failure
            if (cacheFile != null) {
                fileOutputStream = new FileOutputStream(cacheFile);
                if (resultStr != null) {
                    fileOutputStream.write(resultStr.getBytes(STRING_UTF_8));
                }
            }
        } catch (IOException exception) {
            Log.e(TAG, "write cache file failed");
        } finally {
            if (fileOutputStream != null) {
                FileUtil.closeStream(fileOutputStream);
            }
        }

        // Trimming and job scheduling run whether or not this write succeeded.
        deleteOldCacheFileToTenFiles(getCacheDir(context));
        setJobInfo();
    }

    /**
     * Uses the application context rather than the caller's; if the system service is absent or
     * not a JobScheduler, nothing is scheduled. Every call uses job id 0, so a new schedule
     * replaces a pending job with that id instead of adding another.
     */
    private static void setJobInfo() {
        Context appContext = BaseApplication.getAppContext();
        Object serviceObj = appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobScheduler jobScheduler = serviceObj instanceof JobScheduler ? (JobScheduler) serviceObj : null;
        if (jobScheduler == null) {
            return;
        }

        ComponentName componentName = new ComponentName(appContext, OfflineUploadService.class.getName());
        JobInfo jobInfo = new JobInfo.Builder(0, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
        jobScheduler.schedule(jobInfo);
    }

    /**
     * Nests the file name and the text read from the upload path, then picks key names by operate.
     * With "1", the nested object goes under DetResults with DetectionDate and DetCloseDate. With
     * "2", it goes under RepairResults with RepairDate and RepCloseDate. Any other value logs and
     * leaves the nested object out while still adding the common fields below.
     */
    private static JSONObject getResultJson(
            CommitDetectResultParams commitDetectResultParams, Context context) {
        String fileName = commitDetectResultParams.getFileName();
        String result = FileOpenHelper.readFile(commitDetectResultParams.getUploadFilePath());
        String sn = DeviceInfo.getShaSerialNumber();

        JSONObject resultJSON = new JSONObject();
        String operate = commitDetectResultParams.getOperate();
        try {
            JSONObject tempJson = new JSONObject();
            tempJson.put("filename", fileName);
            tempJson.put("result", result);

            if ("1".equals(operate)) {
                resultJSON.put("DetResults", tempJson);
                resultJSON.put("DetectionDate",commitDetectResultParams.getStartTime());
                resultJSON.put("DetCloseDate", commitDetectResultParams.getCloseTime());
            } else if ("2".equals(operate)) {
                resultJSON.put("RepairResults", tempJson);
                resultJSON.put("RepairDate", commitDetectResultParams.getStartTime());
                resultJSON.put("RepCloseDate", commitDetectResultParams.getCloseTime());
            } else {
                Log.e(TAG, "error type");
            }

            resultJSON.put("Product", Build.PRODUCT);
            resultJSON.put("Version", DeviceInfo.getSystemVersionEx());
            resultJSON.put("type", commitDetectResultParams.getType());
            resultJSON.put("operate", operate);
            resultJSON.put("CreateDate", DateUtil.getCurrentDateString());
            resultJSON.put("TransactionId", commitDetectResultParams.getTransId());
            int detectType = commitDetectResultParams.getDetectType();
            // The hashed serial number is included only when CountryUtils.isGlobal is false for
            // this detect type.
            if (context != null && !CountryUtils.isGlobal(context, detectType)) {
                resultJSON.put("Sn", sn);
            }
            // Only detect type 3 carries faultCode and handleType.
            if (detectType == 3) {
                resultJSON.put("faultCode", commitDetectResultParams.getFaultCode());
                resultJSON.put("handleType", commitDetectResultParams.getHandleType());
            }
        } catch (JSONException exception) {
            // A JSONException stops filling, and the partly built object is still returned and
            // cached.
            Log.e(TAG, "can not form json");
        }
        return resultJSON;

    }

    /**
     * Creates the directory if needed, then a file named selfservice_upload_cache_ followed by
     * System.currentTimeMillis(). createNewFile returns false when that name already exists, such
     * as a second save in the same millisecond, and that case yields an empty Optional. A failed
     * mkdirs is only logged; the following createNewFile then fails or throws, which also yields
     * empty.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Optional<File> getCacheStream(Context context) {
        String cachePath = getCacheDir(context);
        File cacheDir = new File(cachePath);
        String cacheFileName = cachePath
                + "selfservice_upload_cache_" + Long.toString(System.currentTimeMillis());
        File cacheFile = new File(cacheFileName);
        try {
            if (!cacheDir.exists()) {
                boolean result = cacheDir.mkdirs();
                if (!result) {
                    Log.i(TAG, "make cache dir failed!");
                }
            }
            boolean result = cacheFile.createNewFile();
            if (!result) {
                Log.e(TAG, "create error!");
                return Optional.empty();
            }
            return Optional.of(cacheFile);
        } catch (IOException ioException) {
            Log.e(TAG, "ERROR CODE : cacheFile createNewFile exception");
            return Optional.empty();
        }
    }

    private static String getCacheDir(Context context) {
        // The trailing separator lets a file name be appended directly, as getCacheStream does.
        return context.getFilesDir() + "/upload_cache" + File.separator;
    }

    /*
     * keep only the ten newest cache files
     */
    private static void deleteOldCacheFileToTenFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        // Only regular files are kept, so subdirectories are neither counted nor deleted; a null
        // result from listFiles skips trimming.
        File[] fileList = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        });
        if (fileList != null && fileList.length > 10) {
            // Sorts newest first by comparing the second file's lastModified against the first's.
            Arrays.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File f, File s) {
                    return Long.compare(s.lastModified(), f.lastModified());
                }

                @Override
                public int hashCode() {
                    return super.hashCode();
                }

                @Override
                public boolean equals(Object o) {
                    return false;
                }
            });

            // Indices from 10 up hold the older files; with 13 files, indices 10, 11 and 12 are
            // deleted and ten remain. A failed delete is only logged, so the directory can stay
            // above ten.
            for (int j = 10, len = fileList.length; j < len; j++) {
                if (fileList[j].delete()) {
                    Log.i(TAG, "delete cache file " + j);
                } else {
                    Log.e(TAG, "not delete cache file " + j);
                }
            }
        }
    }
}

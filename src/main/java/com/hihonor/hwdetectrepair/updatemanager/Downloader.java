/*
 * Synchronously downloads the config APK from an ApkUpgradeInfo URL on the caller's thread. The
 * data goes to "<filesDir>/plugin/config.apk_temp" first, with 5-second connect and read timeouts.
 * FileTools.replaceFile then takes it with the expected SHA-256. The outcome reaches
 * UpdateCallback.onUpdateConfig: null on success, or an exception on any failure.
 */
package com.hihonor.hwdetectrepair.updatemanager;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

public class Downloader {

    private static final String TAG = "Downloader";
    private static final String FILE_NAME_CONFIG_APK = "config.apk";
    private static final String PLUGIN_DIR = "plugin";
    private static final int BUFFER_SIZE = 1024 * 10;
    private static final int EOF = -1;
    private static final int TIMEOUT_CONNECT = 5000;
    private static final int TIMEOUT_READ = 5000;

    private static final int HTTP_RESPONSE_CODE_SUCCESS = 200;

    /**
     * Returns null for non-HTTPS URLs; download reports that as "open connection fail".
     */
    private HttpsURLConnection getConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        URLConnection connection = url.openConnection();
        if (connection instanceof HttpsURLConnection) {
            return (HttpsURLConnection) connection;
        } else {
            return null;
        }
    }

    /**
     * download the config apk and replace the local copy
     *
     * @param context Context
     * @param info ApkUpgradeInfo with the download url and sha256
     * @param callback UpdateCallback notified with the result
     */
    public void download(Context context, ApkUpgradeInfo info, UpdateCallback callback) {
        String urlStr = info.getFullDownUrl_();
        // For example, "<filesDir>/plugin/config.apk", with the temp copy at
        // "<filesDir>/plugin/config.apk_temp".
        String filePath =
            context.getFilesDir() + File.separator + PLUGIN_DIR + File.separator
                + FILE_NAME_CONFIG_APK;
        // The path is built from constants and is never empty, so in practice only an empty URL
        // triggers this branch.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(urlStr)) {
            notifyError(callback,
                new IllegalArgumentException("file or url is empty"));
            return;
        }
        File file = new File(filePath + "_temp");
        if (file.exists()) {
            file.delete();
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // If the plugin directory is missing, createNewFile throws IOException, which the
            // catch below reports. Its boolean result is not checked.
            file.createNewFile();
            HttpsURLConnection connection = getConnection(urlStr);
            if (connection == null) {
                Log.e(TAG, "open connection fail");
                notifyError(callback,
                    new IllegalStateException("open connection fail"));
                return;
            }
            // A timeout raises SocketTimeoutException, an IOException, so it is reported through
            // the catch below.
            connection.setConnectTimeout(TIMEOUT_CONNECT);
            connection.setReadTimeout(TIMEOUT_READ);
            connection.setRequestProperty("User-Agent",
                "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            in = connection.getInputStream();
            int responseCode = connection.getResponseCode();
            // Any status other than 200 is reported as an IllegalArgumentException carrying the
            // code.
            if (responseCode != HTTP_RESPONSE_CODE_SUCCESS) {
                notifyError(callback,
                    new IllegalArgumentException("status code is " + responseCode));
                return;
            }
            byte[] buf = new byte[BUFFER_SIZE];
            out = new FileOutputStream(file);
            int len = in.read(buf);
            while (len != EOF) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }

            // Closed before replaceFile so that the temp file holds all the data.
            FileTools.closeStream(out);
            Optional<Exception> result =
                FileTools.replaceFile(context, file, filePath, info.getSha256_());
            // An empty Optional becomes a null error, which callers read as success.
            notifyError(callback, result.orElse(null));
        } catch (IOException e) {
            Log.e(TAG, "download IOException");
            // The partial temp file is removed so that the next run starts clean.
            file.delete();
            notifyError(callback, e);
        } finally {
            FileTools.closeStream(in);
            FileTools.closeStream(out);
        }
    }

    /**
     * Used for both outcomes: error is null on success.
     */
    private void notifyError(UpdateCallback callback, Exception error) {
        if (callback != null) {
            callback.onUpdateConfig(error);
        }
    }
}

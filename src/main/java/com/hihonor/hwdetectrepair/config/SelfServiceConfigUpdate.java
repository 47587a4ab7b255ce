/*
 * Keeps a locally extracted configuration bundle up to date by asking a server for the latest
 * version and downloading and unpacking a newer zip when one exists. updateConfig starts a worker
 * thread that builds a signed form body from the app id, file id and the version stored in
 * SharedPreferences. The worker posts that body over HTTPS, retrying up to three times. It then
 * parses the JSON reply and either downloads the zip and extracts it into the app data "config"
 * folder, or treats a 304 status as already current. The outcome always reaches the registered
 * callback as a ConfigUpdateResult. The single shared instance holds the context, base URL,
 * callback and the up-to-date flag that the worker's steps pass between each other.
 */
package com.hihonor.hwdetectrepair.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.WorkerThread;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpParams;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.HmacStrBuilder;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.PartialDecoder;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助服务配置文件更新
 */
public class SelfServiceConfigUpdate {
    private static final String TAG = "SelfServiceConfigUpdate";

    /**
     * Path appended to mBaseUrl for the version query; the same string is passed to the signer, so
     * the signed path and the requested path stay equal.
     */
    private static final String REQUEST_METHOD = "/idap/getLatestVersion";

    private static final String UPDATE_CONFIG_THREAD_NAME = "updateConfig";

    private static final String ZIP_FILENAME = "SelfService.zip";

    /**
     * SharedPreferences file holding the last downloaded version, keyed by mFileId.
     */
    private static final String LOCAL_CONFIG = "self_service";

    private static final String DEFAULT_APP_ID = "900001";

    /**
     * Reported as the local version when no version has been stored yet, which is the case before
     * the first successful download.
     */
    private static final String DEFAULT_LOCAL_VERSION = "0";

    private static final int LIST_SIZE = 10;

    private static final int DEFAULT_TIME_OUT = 5000;

    private static final int EIGHT_KB8192 = 8192;

    private static final int STREAM_END = -1;

    private static final int ONE_KB1024 = 1024;

    /**
     * Maximum attempts in isRenewSelfServiceZip; only a null or empty reply from
     * tryRenewSelfServiceZip causes another attempt.
     */
    private static final int RETRY_TIMES = 3;

    private static final String ZIP_FILE_FOLDER = "config";

    private static final String USER_AGENT = "User-Agent";

    private static final String USER_AGENT_INFO = "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)";

    private static final String UTF_8_ENCODE = "UTF-8";

    /**
     * Positions in the list from PartialDecoder.loadAsset; MIN_INDEX is the minimum size needed so
     * both the KEY_INDEX and ENC_INDEX reads are in range.
     */
    private static final int KEY_INDEX = 0;

    private static final int ENC_INDEX = 1;

    private static final int MIN_INDEX = 2;

    private static final String UPPER_DIRECTORY = "..";

    private static final String UPPER_FOLDER = "../";

    private static final int BUFFER_OF64 = 64;

    private static final int STRING_SIZE = 16;

    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile SelfServiceConfigUpdate sSelfServiceConfigUpdateInstance;

    private Context mContext;

    private String mBaseUrl;

    private String mAppDirectory;

    private String mFileId = "selfservice";

    private String mMethod = "POST";

    /**
     * Written by isFetchSelfServiceZip and read right after by isRenewSelfServiceZip, so that a
     * 304 reply counts as success without a download.
     */
    private boolean mIsConfigFileLatest = false;

    /**
     * Read only when the worker finishes. A second updateConfig call before an earlier worker ends
     * replaces the callback that the earlier worker reports to.
     */
    private ConfigUpdateCallback mUpdateCallback;

    /**
     * The context is captured once. Contexts passed to later getInstance calls are ignored, and
     * mBaseUrl starts from the asset value until baseUrl replaces it.
     */
    private SelfServiceConfigUpdate(Context context) {
        mContext = context;
        mAppDirectory = CommonUtils.getAppDataDir(context);
        mBaseUrl = UrlConfigUtils.getUrlFromAssetsByKey("smartNotifyConfigFileTestUrl");
    }

    /**
     * 获取SelfServiceConfigUpdate实例对象
     *
     * @param context 上下文
     * @return 实例对象
     */
    public static SelfServiceConfigUpdate getInstance(Context context) {
        // 此处防止在多线程时候实例的生成问题
        if (sSelfServiceConfigUpdateInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating separate instances.
            synchronized (SelfServiceConfigUpdate.class) {
                if (sSelfServiceConfigUpdateInstance == null) {
                    sSelfServiceConfigUpdateInstance = new SelfServiceConfigUpdate(context);
                }
            }
        }
        return sSelfServiceConfigUpdateInstance;
    }

    /**
     * 基地址
     *
     * @param baseUrl 基地址
     * @return 实例对象
     */
    public SelfServiceConfigUpdate baseUrl(String baseUrl) {
        // Not synchronized with the worker, so it must be called before updateConfig for the new
        // URL to be used by that update.
        mBaseUrl = baseUrl;
        return this;
    }

    /**
     * 获取更新后的config文件
     *
     * @param callback 回调
     */
    public void updateConfig(ConfigUpdateCallback callback) {
        mUpdateCallback = callback;

        // Each call starts its own unsynchronized thread, so the network and file work never runs
        // on the caller's thread.
        Thread thread = new Thread(UPDATE_CONFIG_THREAD_NAME) {
            @Override
            public void run() {
                updateConfigInner();
            }
        };
        thread.start();
    }

    @WorkerThread
    private void updateConfigInner() {
        List<Pair<String, String>> paramList;
        String paramString;
        String signature;
        boolean result;
        long timestamp;
        String requestString;

        // getLocalVersion yields "0" rather than null when nothing is stored, so with the fixed
        // mFileId this early exit is taken only if the preferences object is unavailable.
        String localVersion = getLocalVersion().orElse(null);
        if (localVersion == null && mFileId == null) {
            Log.e(TAG, "failed to get local version while update self service config.");
            finishUpdateConfig(new ConfigUpdateResult(false, null));
            return;
        }

        // 向服务器请求的内容
        try {
            // The body is the sorted, URL-encoded parameters, then the signature and the
            // timestamp. For example, the body "appID=900001&fileId=selfservice&ver=0", in
            // compareTo order, gets "&signature=<encoded>&timestamp=<millis>" appended.
            paramList = generatePairList(mFileId, localVersion);
            paramString = generateParamString(paramList);
            timestamp = System.currentTimeMillis();
            // The timestamp is taken once and used both inside the signature and in the body, so
            // the two values always match.
            signature = generateSignature(paramString, timestamp);
            requestString = paramString + "&signature=" + signature + "&timestamp=" + timestamp;
        } catch (UnsupportedEncodingException exception) {
            Log.e(TAG, "unsupported encoding.");
            requestString = null;
        }

        // A null requestString still goes to the server, and the POST is then sent without a body.
        result = isRenewSelfServiceZip(requestString);
        finishUpdateConfig(new ConfigUpdateResult(result, null));
    }

    /**
     * Retries only while the reply is null or empty. Any non-empty reply ends the loop: true after
     * a download and unzip or a 304, and false for every other status.
     */
    private boolean isRenewSelfServiceZip(String requestString) {
        String responseStr;
        int time = 0;
        while (time < RETRY_TIMES) {
            responseStr = tryRenewSelfServiceZip(requestString);
            if (NullUtil.isNull(responseStr)) {
                Log.e(TAG, "response is null");
            } else {
                // Unzipping happens only when isFetchSelfServiceZip actually downloaded a file. On
                // a 304 reply the existing extracted files are kept.
                if (isFetchSelfServiceZip(responseStr)) {
                    unzipFile();
                } else {
                    if (!mIsConfigFileLatest) {
                        return false;
                    }
                }
                return true;
            }
            time++;
        }
        return false;
    }

    /**
     * 下载自助服务config配置文件
     *
     * @param responseStr 配置文件信息
     * @return true 下载成功 false 下载失败
     */
    private boolean isFetchSelfServiceZip(String responseStr) {
        // Reset before every parse, so a 304 from an earlier attempt cannot carry over.
        mIsConfigFileLatest = false;
        if (responseStr != null && !responseStr.isEmpty()) {
            try {
                JSONObject reader = new JSONObject(responseStr);
                int resultCode = 0;
                // When "status" is missing, resultCode stays 0 and falls to the "undefined error"
                // branch. A value of "Fail", in any case, returns false before parsing, and other
                // non-numeric text ends in the NumberFormatException handler.
                if (reader.has("status")) {
                    String realResultCode = reader.getString("status");
                    if (realResultCode == null || realResultCode.equalsIgnoreCase("Fail")) {
                        return false;
                    }
                    resultCode = Integer.parseInt(realResultCode);
                }

                // A 200 reply must carry "downloadUrl" and "ver". If either is missing, getString
                // throws JSONException, which is caught below and yields false.
                if (resultCode == 200) {
                    String downloadUrl = reader.getString("downloadUrl");
                    String version = reader.getString("ver");
                    return isDownloadZip(downloadUrl, version);
                }

                // Every status except 200 returns false; 304 only sets mIsConfigFileLatest, which
                // the caller reads to report success.
                switch (resultCode) {
                    case 304:
                        Log.i(TAG, "file not updated, no need to download.");
                        mIsConfigFileLatest = true;
                        break;
                    case 400:
                        Log.i(TAG, "request args error");
                        break;
                    case 404:
                        Log.i(TAG, "file not found");
                        break;
                    case 500:
                        Log.i(TAG, "server internal error");
                        break;
                    default:
                        Log.i(TAG, "undefined error");
                        break;
                }
            } catch (JSONException exception) {
                Log.e(TAG, "Json exception occurs");
            } catch (NumberFormatException ex) {
                Log.e(TAG, "NumberFormatException");
            }
            return false;
        }
        Log.e(TAG, "receive empty response message from server.");
        return false;
    }

    /**
     * Copies the zip to config/SelfService.zip, overwriting any previous copy. It returns true
     * only when the whole body was written with status 200, and it stores the new version at that
     * same point.
     */
    private boolean isDownloadZip(String downloadUrl, String version) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        boolean result = false;
        int code;
        byte[] buffer = new byte[ONE_KB1024];
        try {
            int len;
            // The config folder is created on demand because both the downloaded zip and its
            // extracted files live there.
            File oldZipDir = new File(mAppDirectory + File.separator + ZIP_FILE_FOLDER);
            if (!oldZipDir.exists()) {
                if (!oldZipDir.mkdirs()) {
                    Log.i(TAG, "mkdirs failed");
                    return false;
                }
            }
            URL url = new URL(downloadUrl);
            URLConnection urlConnection = url.openConnection();

            // Only HTTP or HTTPS URLs are fetched. Any other scheme leaves result false without an
            // error log.
            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
                httpUrlConnection.setRequestProperty(USER_AGENT, USER_AGENT_INFO);
                inputStream = httpUrlConnection.getInputStream();
                code = httpUrlConnection.getResponseCode();
                Log.i(TAG, "the response code from download url is " + code);
                String file = mAppDirectory + File.separator + ZIP_FILE_FOLDER + File.separator + ZIP_FILENAME;
                // On a non-200 status nothing is written and the stored version stays unchanged.
                if (code == 200) {
                    fos = new FileOutputStream(file);
                    // 读取大量数据
                    while ((len = inputStream.read(buffer)) != STREAM_END) {
                        // 写出文件
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    Log.i(TAG, "file download ok");
                    result = true;
                    // The version is saved here, before unzipFile runs in the caller, so the next
                    // request reports this version.
                    updateLocalVersion(version);
                }
            }
        } catch (MalformedURLException exception) {
            Log.e(TAG, "MalformedURLException");
        } catch (IOException exception) {
            Log.e(TAG, "IOException");
        } finally {
            FileUtil.closeStream(fos);
            FileUtil.closeStream(inputStream);
        }
        return result;
    }

    /**
     * zip包下载成功后更新版本
     *
     * @param version Zip包中的版本号
     */
    private void updateLocalVersion(String version) {
        // apply() writes in the background; the in-memory value is visible to getLocalVersion at
        // once.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(mFileId, version).apply();
    }

    /**
     * Returns the raw reply body only for an HTTPS connection that answered 200. Any other status,
     * an I/O failure or a non-HTTPS URL returns null, which makes the caller retry.
     */
    private String tryRenewSelfServiceZip(String requestString) {
        OutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String responseStr = null;

        try {
            URL url = new URL(mBaseUrl + REQUEST_METHOD);
            URLConnection connection = url.openConnection();

            // A base URL that is not HTTPS produces a different connection type, so nothing is
            // sent and the result is null.
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
                setConnectParams(httpsUrlConnection);

                if (requestString != null) {
                    outputStream = httpsUrlConnection.getOutputStream();
                    outputStreamWriter = new OutputStreamWriter(outputStream, "utf-8");
                    outputStreamWriter.append(requestString);
                    outputStreamWriter.flush();
                }
                // getResponseCode sends the request and waits for the reply, so the body must
                // already be written and flushed before this call.
                int code = httpsUrlConnection.getResponseCode();
                Log.i(TAG, "WiseOpera network connect status: " + code);
                if (code == 200) {
                    inputStream = httpsUrlConnection.getInputStream();
                    inputStreamReader = new InputStreamReader(inputStream, UTF_8_ENCODE);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    char[] buffer = new char[BUFFER_OF64];

                    StringBuilder responseBuilder = new StringBuilder(STRING_SIZE);
                    int count;
                    // Reads in 64-character chunks until end of stream, appending only the count
                    // actually read.
                    while ((count = bufferedReader.read(buffer)) != STREAM_END) {
                        responseBuilder.append(buffer, 0, count);
                    }
                    responseStr = responseBuilder.toString();
                    Log.i(TAG, "response from server succeeds.");
                } else {
                    resultCodeError(code);
                }
            }
        } catch (MalformedURLException exception) {
            Log.e(TAG, "url trans failed for");
        } catch (IOException exception) {
            Log.e(TAG, "reading or writing to server failed for");
        } finally {
            closeStreamAndWrite(bufferedReader, outputStream, inputStream, inputStreamReader, outputStreamWriter);
        }
        return responseStr;
    }

    private void resultCodeError(int code) {
        switch (code) {
            case 304:
                Log.i(TAG, "the file is latest.");
                break;
            case 400:
                Log.i(TAG, "the request params are wrong.");
                break;
            case 404:
                Log.i(TAG, "the config doesn't exist.");
                break;
            case 500:
                Log.i(TAG, "the server is busy or other undefined false.");
                break;
            default:
                Log.i(TAG, "the response code is invalid.");
                break;
        }
    }

    /**
     * Output must be enabled before getOutputStream is called, and the method must be set before
     * connecting. Both timeouts are 5000 ms, so one attempt can take at most about ten seconds and
     * three attempts about thirty.
     */
    private void setConnectParams(HttpsURLConnection httpsUrlConnection) throws ProtocolException {
        httpsUrlConnection.setDoInput(true);
        httpsUrlConnection.setDoOutput(true);
        httpsUrlConnection.setRequestMethod(mMethod);
        httpsUrlConnection.setConnectTimeout(DEFAULT_TIME_OUT);
        httpsUrlConnection.setReadTimeout(DEFAULT_TIME_OUT);
        httpsUrlConnection.setRequestProperty("Accept", "*/*");
        httpsUrlConnection.setRequestProperty("Charset", "UTF-8");
    }

    /**
     * Closes every stream that was opened. Ones never opened are still null, which
     * FileUtil.closeStream receives as well, while the writer is null-checked here.
     */
    private void closeStreamAndWrite(BufferedReader bufferedReader, OutputStream outputStream, InputStream inputStream,
        InputStreamReader inputStreamReader, OutputStreamWriter outputStreamWriter) {
        FileUtil.closeStream(bufferedReader);
        FileUtil.closeStream(inputStream);
        FileUtil.closeStream(inputStreamReader);
        FileUtil.closeStream(outputStream);
        if (outputStreamWriter != null) {
            try {
                outputStreamWriter.close();
            } catch (IOException e) {
                Log.e(TAG, "output stream write close failed.");
            }
        }
    }

    /**
     * Returns the stored version for mFileId, or "0" when none is stored, wrapped in an Optional;
     * it is empty only if no preferences object is returned.
     */
    private Optional<String> getLocalVersion() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return Optional.of(sharedPreferences.getString(mFileId, DEFAULT_LOCAL_VERSION));
        }
        return Optional.empty();
    }

    /**
     * Any non-null result is delivered on the worker thread, not the main thread.
     */
    private void finishUpdateConfig(ConfigUpdateResult result) {
        if (mUpdateCallback != null && result != null) {
            mUpdateCallback.call(result);
        } else {
            Log.e(TAG, "finish update config without callback.");
        }
    }

    /**
     * After extraction the zip is deleted so that only the unpacked files remain. A failed delete
     * is only logged.
     */
    private void unzipFile() {
        // 解压文件到配置目录，并删除zip包
        String filePath = mAppDirectory + File.separator + ZIP_FILE_FOLDER + File.separator + ZIP_FILENAME;
        File file = new File(filePath);
        unzipFileImpl(file, mAppDirectory + File.separator + ZIP_FILE_FOLDER);
        if (file.exists() && !file.delete()) {
            Log.i(TAG, "remove zip file failed.");
        }
    }

    /**
     * Extracts every file entry directly into descDir. Directory entries are skipped, and any
     * entry whose name contains ".." is skipped.
     */
    private void unzipFileImpl(File zipFile, String descDir) {
        OutputStream outputStream = null;
        ZipFile zip = null;
        InputStream inputStream = null;
        try {
            // If either path contains "..", nothing is extracted at all.
            if (isCurrentFolder(zipFile, descDir)) {
                return;
            }
            String outputRealName;
            File zipFileInDesDir;
            zip = new ZipFile(zipFile);
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry =
                    Utils.safeTypeConvert(entries.nextElement(), ZipEntry.class).orElse(null);
                // Entries that are not ZipEntry instances convert to null through safeTypeConvert
                // and are skipped along with directories.
                if (NullUtil.isNull(entry) || entry.isDirectory()) {
                    continue;
                }

                // The name is normalized with NFKC before the check, so compatibility characters
                // that fold to '.' or '/' are caught too.
                String zipName = Normalizer.normalize(entry.getName(), Normalizer.Form.NFKC);
                if (zipName.contains(UPPER_DIRECTORY) || zipName.contains(UPPER_FOLDER)) {
                    closeStream(outputStream, inputStream);
                    continue;
                }

                outputRealName = zipName;
                // Keeps only the part from the last '/' on, so "a/b/c.json" becomes "/c.json". All
                // files therefore land flat in descDir, and a later entry with the same file name
                // overwrites an earlier one.
                if (zipName.contains("/")) {
                    String realName = zipName.substring(zipName.lastIndexOf("/"), zipName.length());
                    outputRealName = realName;
                }
                outputRealName = Normalizer.normalize(outputRealName, Normalizer.Form.NFKC);
                zipFileInDesDir = new File(descDir + File.separator + outputRealName);
                createFileIfMissing(zipFileInDesDir);

                // FileOutputStream truncates an existing file, so every extraction replaces the
                // previous contents.
                outputStream = new FileOutputStream(zipFileInDesDir);
                inputStream = zip.getInputStream(entry);
                byte[] buffer = new byte[EIGHT_KB8192];
                int length = 0;
                while ((length = inputStream.read(buffer)) != STREAM_END) {
                    outputStream.write(buffer, 0, length);
                }
                closeStream(outputStream, inputStream);
            }
        } catch (IOException exception) {
            Log.e(TAG, "unzip file exception");
        } finally {
            FileUtil.closeStream(zip);
            closeStream(outputStream, inputStream);
        }
    }

    /**
     * createNewFile returning false is only logged, and the FileOutputStream that follows creates
     * the file anyway.
     */
    private void createFileIfMissing(File zipFileInDesDir) throws IOException {
        if (!zipFileInDesDir.exists()) {
            if (!zipFileInDesDir.createNewFile()) {
                Log.e(TAG, "create file failed.");
            }
        }
    }

    private void closeStream(OutputStream os, InputStream is) {
        FileUtil.closeStream(os);
        FileUtil.closeStream(is);
    }

    /**
     * True when either the destination path or the zip's file name contains a parent-directory
     * marker; the caller then skips extraction.
     */
    private boolean isCurrentFolder(File zipFile, String descDir) {
        boolean isDesDirContainParentFolder = (descDir.contains(UPPER_DIRECTORY)) || descDir.contains(UPPER_FOLDER);
        boolean isZipFileContainParentFolder =
            zipFile.getName().contains(UPPER_DIRECTORY) || zipFile.getName().contains(UPPER_FOLDER);
        return isDesDirContainParentFolder || isZipFileContainParentFolder;
    }

    /**
     * Always yields exactly three pairs: appID, fileId and ver. The HTTP key names are fixed here
     * and must match what the server and signer expect.
     */
    private List<Pair<String, String>> generatePairList(String fildID, String version) {
        List<Pair<String, String>> pairList = new ArrayList<Pair<String, String>>(LIST_SIZE);
        Pair<String, String> clientId = new Pair<String, String>("appID", DEFAULT_APP_ID);
        pairList.add(clientId);
        Pair<String, String> fileId = new Pair<String, String>("fileId", fildID);
        pairList.add(fileId);
        Pair<String, String> versionNum = new Pair<String, String>("ver", version);
        pairList.add(versionNum);
        return pairList;
    }

    private String generateParamString(List<Pair<String, String>> pairList) throws UnsupportedEncodingException {
        List<HttpParams> paramsList = new ArrayList<HttpParams>(LIST_SIZE);
        HttpParams tempParam;
        for (Pair<String, String> pair : pairList) {
            tempParam = new HttpParams();
            tempParam.setKey(pair.first);
            tempParam.setValue(pair.second);
            paramsList.add(tempParam);
        }
        // 排序 升序
        paramsList.sort(HttpParams::compareTo);
        // The list is first sorted by HttpParams.compareTo, so the concatenated string is in the
        // same order every time. Because the signature is computed over this string, the body and
        // the signature cover identical text.
        return concatHttpParams(paramsList);
    }

    /**
     * Returns the HMAC-based signature, URL-encoded for the form body. On an encoding or security
     * exception it logs the problem and returns null.
     */
    private String generateSignature(String dataString, long timestamp) {
        String signature = null;
        try {
            // A missing channel secret is passed to the signer as null.
            signature = HmacStrBuilder.getAprPostSign(REQUEST_METHOD, DEFAULT_APP_ID,
                getChannelSecret().orElse(null), dataString, timestamp);
            signature = URLEncoder.encode(signature, "utf-8");
        } catch (UnsupportedEncodingException exception) {
            Log.e(TAG, "unsupported encoding");
        } catch (GeneralSecurityException securityException) {
            Log.e(TAG, "general security");
        }
        return signature;
    }

    /**
     * Joins pairs as key=value with '&' and URL-encodes only the values. For example, keys k1 and
     * k2 with values "a b" and "c" give "k1=a+b&k2=c" after the trailing '&' is removed. An empty
     * list would make that removal index -1 and throw, but generatePairList never returns an empty
     * list.
     */
    private String concatHttpParams(List<HttpParams> httpParams) throws UnsupportedEncodingException {
        StringBuffer splicedParams = new StringBuffer(STRING_SIZE);
        for (HttpParams httpParamOne : httpParams) {
            splicedParams.append(httpParamOne.getKey());
            splicedParams.append("=");
            splicedParams.append(URLEncoder.encode(httpParamOne.getValue(), UTF_8_ENCODE));
            splicedParams.append("&");
        }
        // 去掉最后的&
        splicedParams.deleteCharAt(splicedParams.length() - 1);
        return splicedParams.toString();
    }

    /**
     * Loads a list from the app assets and decodes the element at ENC_INDEX using the element at
     * KEY_INDEX. A missing list or one with fewer than two elements gives an empty Optional, and a
     * null decode result also gives an empty Optional.
     */
    private Optional<String> getChannelSecret() {
        List<String> encString = PartialDecoder.loadAsset(mContext);
        if (encString == null || encString.size() < MIN_INDEX) {
            Log.e(TAG, "getChannelSecret data error.");
            return Optional.empty();
        }
        String decodeKey = encString.get(KEY_INDEX);
        return Optional.ofNullable(PartialDecoder.decode(encString.get(ENC_INDEX), decodeKey));
    }
}

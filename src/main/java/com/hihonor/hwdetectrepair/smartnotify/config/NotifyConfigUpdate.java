/*
 * Checks a server for a newer notification config package, downloads it, verifies its signature
 * and installs it. updateConfig loads the stored version for a file id and queries the request
 * entity's HTTPS URL, sending the saved ETag as If-None-Match. The answer is a JSON array whose
 * first object gives ver, downloadUrl and signature. When ver differs from the stored version, the
 * package is written to mConfigFilePath/mConfigFileName and accepted only if its signature
 * matches, then unzipped, and 631.xml and 632.xml are moved into the app's config directory.
 * Versions, the ETag and a USB liquid flag share one SharedPreferences file. A 400 or 500 answer
 * outside the job service schedules a retry one to seven hours later.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ZipUtils;
import com.hihonor.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;
import com.hihonor.hwdetectrepair.smartnotify.utils.FileSignature;
import com.hihonor.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件更新
 */
public class NotifyConfigUpdate {
    private static final String TAG = "NotifyConfigUpdate";
    private static final String UTF_8 = "UTF-8";
    private static final int BYTE_SIZE = 1024;
    /**
     * Retry delay bounds in hours; startScheduleJob converts them to 3600 and 25200 seconds before
     * the random pick.
     */
    private static final int MIN_DELAY_HOUR = 1;
    private static final int MAX_DELAY_HOUR = 7;
    /**
     * A fixed job id means scheduling again replaces a pending retry job for
     * ConfigUpdateJobService rather than adding a second one.
     */
    private static final int JOB_ID = 1903281024;
    private static final String ACCEPT = "Accept";
    private static final String ACCEPT_FLAG = "*/*";
    private static final String CHARSET = "Charset";
    private static final String APP_ID = "App-ID";
    private static final String APP_ID_VALUE = "YOUR_APP_ID";
    private static final String TRACE_ID = "traceId";
    private static final String TEST_MODE = "TestMode";
    /**
     * End-of-stream value returned by Reader.read and InputStream.read, which ends both copy
     * loops.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final int CONNECTION_STATUS_SUCC = 200;
    /**
     * Version assumed when nothing is stored for a file id, so a first run compares the server's
     * ver against "0".
     */
    private static final String DEFAULT_REQUEST_VER = "0";
    /**
     * Preferences file holding each file id's installed version (the file id itself is the key),
     * the ETag and the USB liquid flag.
     */
    private static final String LOCAL_CONFIG_SHARE = "smartnotify_configrecord";
    private static final String STRING_IF_NONE_MATCH = "If-None-Match";
    private static final String STRING_ETAG = "ETag";
    /**
     * Default returned when no ETag is stored; renewFaultTreeConnection then sends no
     * If-None-Match header. getUsbLiquidState uses the same default.
     */
    private static final String ETAG_NULL = "no_etag";
    private static final String ETAG_SHARED_PREF_TAG = "ETAG";
    private static final String STRING_USER_AGENT = "User-Agent";
    private static final String STRING_USER_AGENT_TAG = "Mozilla/4.0 " + "(compatible; MSIE 5.0; Windows NT; DigExt)";
    /**
     * Index 0 serves both as the array position of the config entry in the JSON answer and as the
     * write offset when copying download buffers.
     */
    private static final int KEY_INDEX = 0;
    private static final int ENC_INDEX = 1;
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    /**
     * Initial capacity and read chunk size, in chars, for the check response body.
     */
    private static final int INIT_ARRAY_NUM = 64;
    /**
     * Only these names are moved from the unzip directory into the config directory; other entries
     * of the package stay where they were unpacked.
     */
    private static final List<String> MIGRATION_CONFIG_LIST = new ArrayList<String>(2) {
        {
            add("631.xml");
            add("632.xml");
        }
    };
    private static final int MIGRATION_CONFIG_LIST_SIZE = 2;
    /**
     * 下载到的配置文件储存路径
     */
    private String mConfigFilePath = null;
    /**
     * 配置文件名称
     */
    private String mConfigFileName = null;
    private Context mContext = null;
    /**
     * Installed version of mFileId, loaded by getLocalVersion and compared with the server's ver
     * in handleCheckResponse.
     */
    private String mVer = null;
    /**
     * 文件ID
     */
    private String mFileId = null;
    /**
     * When true, a 400 or 500 answer does not schedule another retry job, so a run started by the
     * job service does not chain a new job.
     */
    private boolean mIsUpdateFromJobService = false;
    private NotifyUpdateCallback mUpdateCallback = null;
    private RequestEntity mRequestEntity = null;
    /**
     * Set by getResponseMsg for a 400 or 500 answer and read right after in
     * renewFaultTreeConnection to decide whether to schedule a retry.
     */
    private boolean mIsNeedReTry = false;
    /**
     * Kept as a field so the finally block of renewFaultTreeConnection can close the reader opened
     * in getResponseMsg, even when reading throws.
     */
    private BufferedReader mBufferedReader = null;
    /**
     * ETag from the last 200 answer, stored only once the config it describes is installed
     * (or already was).
     */
    private String mRespEtag = null;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param filePath 配置文件路径
     * @param fileName 文件名
     * @param requestEntity 请求实体
     */
    public NotifyConfigUpdate(
            @NonNull Context context,
            @NonNull String filePath,
            @NonNull String fileName,
            @NonNull RequestEntity requestEntity) {
        mContext = context;
        mConfigFilePath = filePath;
        mConfigFileName = fileName;
        mRequestEntity = requestEntity;
    }

    /**
     * 执行配置文件更新
     *
     * @param fileId 文件ID
     * @param isUpdateFromJobService 是否从jobservice调用
     * @param callback 回调
     */
    public void updateConfig(
            @NonNull String fileId,
            boolean isUpdateFromJobService,
            @NonNull NotifyUpdateCallback callback) {
        // The callback stays on this instance, so later calls of the two-argument overload also
        // report to it.
        mUpdateCallback = callback;
        updateConfig(fileId, isUpdateFromJobService);
    }

    /**
     * 执行升级动作
     *
     * @param fileId config文件名
     * @param isUpdateFromJobService 是否从jobservice中调用升级
     */
    public void updateConfig(@NonNull String fileId, boolean isUpdateFromJobService) {
        mFileId = fileId;
        mIsUpdateFromJobService = isUpdateFromJobService;
        // getLocalVersion sets mVer as a side effect; when the preferences object is null, mVer
        // keeps whatever value it had before.
        getLocalVersion();
        // 获取本地的版本信息
        if (mVer == null) {
            Log.e(TAG, "local version is null");
            // This return skips the callback, so onUpdateFinish is not called in this case.
            return;
        }
        // 将版本信息通过json方式发给服务器，获取更新检查状态
        updateConfigInner(mFileId, mVer);
    }

    /**
     * 获取本地画像版本号
     *
     * @return mVer：本地版本号 or null
     */
    private String getLocalVersion() {
        SharedPreferences preferences = mContext.getSharedPreferences(LOCAL_CONFIG_SHARE,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            // A file id that was never stored yields "0".
            mVer = preferences.getString(mFileId, DEFAULT_REQUEST_VER);
        }
        return mVer;
    }

    /**
     * getEtag
     *
     * @return String
     */
    private String getEtag() {
        SharedPreferences preferences = mContext.getSharedPreferences(LOCAL_CONFIG_SHARE,
                Context.MODE_PRIVATE);
        String eTag = null;
        if (preferences != null) {
            // Gives "no_etag" until setEtag has stored a value.
            eTag = preferences.getString(ETAG_SHARED_PREF_TAG,
                    ETAG_NULL);
        }
        return eTag;
    }

    /**
     * setEtag
     *
     * @param eTag eTag
     */
    private void setEtag(String eTag) {
        SharedPreferences preferences = mContext.getSharedPreferences(LOCAL_CONFIG_SHARE,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            // apply writes asynchronously, but later reads through SharedPreferences in this
            // process already see the new value.
            preferences.edit()
                    .putString(ETAG_SHARED_PREF_TAG, eTag)
                    .apply();
        }
    }

    /**
     * 获取USB液检是否支持的标志
     *
     * @param context 上下文
     * @return 本地文件是否存在此标记
     */
    public static String getUsbLiquidState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(LOCAL_CONFIG_SHARE,
                Context.MODE_PRIVATE);
        String eTag = null;
        if (preferences != null) {
            // Gives "no_etag" when the flag was never stored, reusing the ETag default.
            eTag = preferences.getString("usb_liquid_state",
                    ETAG_NULL);
        }
        return eTag;
    }

    /**
     * 记录液体侵入检测的支持状态标记
     *
     * @param context 上下文
     * @param etag 本地是否支持液体侵入检测标志
     */
    public static void setUsbLiquidState(Context context, String etag) {
        // Null or empty values are ignored, so any earlier stored state is kept.
        if (TextUtils.isEmpty(etag)) {
            Log.d(TAG, "usb liqud state is null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(LOCAL_CONFIG_SHARE,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            preferences.edit().putString("usb_liquid_state", etag).apply();
        }
    }

    /**
     * 配置文件获取失败或更新文件获取失败，进行重新调度
     */
    private void startScheduleJob() {
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(mContext, ConfigUpdateJobService.class));
        // Random delay in seconds from Utils.getRandInt between 3600 and 25200. For example, 7200
        // seconds becomes a minimum latency of 7,200,000 ms.
        long configUpdateDelay = (long)Utils.getRandInt(
                (int)TimeUnit.HOURS.toSeconds(MIN_DELAY_HOUR),
                (int)TimeUnit.HOURS.toSeconds(MAX_DELAY_HOUR));
        builder.setMinimumLatency(configUpdateDelay * 1000);
        // The job runs only once some network is available.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        Object object = mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If the service is not a JobScheduler, nothing is scheduled and no retry follows.
        if (object instanceof JobScheduler) {
            JobScheduler jobScheduler = (JobScheduler)object;
            Log.i(TAG, "update retry after " + configUpdateDelay + " seconds");
            Log.i(TAG, "job scheduler result: " + jobScheduler.schedule(builder.build()));
        }
    }

    /**
     * 更新主处理
     *
     * @param fileId 文件id
     * @param ver 版本号
     */
    private void updateConfigInner(String fileId, String ver) {
        if (fileId == null || ver == null) {
            Log.e(TAG, "fileid or ver is null");
            // Returning here also skips the callback.
            return;
        }
        String regResult = null;
        String connectionDetail = null;
        try {
            if (mRequestEntity != null) {
                connectionDetail = mRequestEntity.getConfigUrl();
                // Records the call under the interface name before the request, whatever its
                // outcome.
                ReportDataUtils.getInstance(mContext).saveBufferData(mRequestEntity.getMethod(),
                        "interface");
                // A body comes back only for a 200 answer; 304, other codes, I/O failures and
                // non-HTTPS URLs all give null.
                regResult = renewFaultTreeConnection(connectionDetail, mRequestEntity.getConnectionType(), null);
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "SocketTimeoutException");
        }
        // A null or empty response leaves files, version and ETag untouched, but still reaches the
        // callback below.
        if (regResult == null || regResult.isEmpty()) {
            Log.w(TAG, "*** the response from server is null ***");
        } else {
            Log.i(TAG, "renewFaultTreeConnection response succs");
            // True only when a new version was downloaded and its signature matched; by then
            // handleCheckResponse has already stored the new version.
            if (handleCheckResponse(regResult)) {
                if (mRespEtag != null) {
                    // Saving the ETag of this 200 answer lets the next request carry it as
                    // If-None-Match.
                    setEtag(mRespEtag);
                }
                // 若升级成功，则将文件解压缩后保存到指定的路径下
                String strFile = mConfigFilePath + File.separator + mConfigFileName;
                // The downloaded zip is unpacked into the same directory that holds it.
                ZipUtils.upZipFile(new File(strFile), mConfigFilePath);

                // 将文件升级到config目录下
                String newPath = AndroidUtils.getAppDataDir(mContext) + "/config";
                // Moves 631.xml and 632.xml from the unzip directory if the package produced them.
                cutConfigFileToPath(mConfigFilePath, newPath);
                File zipFile = new File(strFile);
                // The zip is removed after installing; a failed delete is only logged.
                if (zipFile.exists()) {
                    if (!zipFile.delete()) {
                        Log.i(TAG, "delete is failture!");
                    }
                }
            }
        }
        // Reached after every handled or failed response, including timeouts, but not after the
        // early returns above.
        if (mUpdateCallback != null) {
            mUpdateCallback.onUpdateFinish();
        }
    }

    /**
     * 移动配置config文件到目的路径，执行文件操作
     *
     * @param source 源路径
     * @param target 目的路径
     */
    private void cutConfigFileToPath(String source, String target) {
        // 移动文件
        List<File> configFileList = new ArrayList<>(MIGRATION_CONFIG_LIST.size());
        // Missing names are skipped, so an empty list reaches cutFilesToPath when the package held
        // neither file.
        for (String configFileName : MIGRATION_CONFIG_LIST) {
            File configFile = new File(source + File.separator + configFileName);
            if (configFile.exists()) {
                configFileList.add(configFile);
            }
        }
        cutFilesToPath(target, configFileList);
    }

    private void cutFilesToPath(String targetPath, List<File> fileList) {
        // Returns without doing anything for a null target, a null list or an empty list.
        if ((targetPath == null) || (fileList == null) || (fileList.size() == 0)) {
            return;
        }
        for (File file : fileList) {
            if (file != null) {
                // The result of FileUtil.isCutFile is not checked, and the loop goes on with the
                // next file.
                FileUtil.isCutFile(file, targetPath);
            }
        }
    }

    /**
     * 初始化HttpsURLConnection连接参数并请求配置
     *
     * @param urlSrt urlSrt
     * @param requestDetail 请求方法
     * @param configUploadMsg configUploadMsg
     * @return 服务器返回内容 or null
     * @throws SocketTimeoutException 超时异常
     */
    private String renewFaultTreeConnection(
            String urlSrt,
            String requestDetail,
            String configUploadMsg) throws SocketTimeoutException {
        String responseMsg = null;
        try {
            URL url = new URL(urlSrt);
            // openConnection does not contact the server yet; the request goes out when
            // getResponseCode is called below.
            URLConnection urlConnection = url.openConnection();
            // 非https连接时不发起请求，返回空
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection)urlConnection;
                // 调用https设置请求方法
                httpsUrlConnection.setRequestMethod(requestDetail);
                // Only the connect phase is limited, to 5000 ms; no read timeout is set here.
                httpsUrlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                // 设置请求头信息
                httpsUrlConnection.setRequestProperty(ACCEPT, ACCEPT_FLAG);
                httpsUrlConnection.setRequestProperty(CHARSET, UTF_8);
                httpsUrlConnection.setRequestProperty(APP_ID, APP_ID_VALUE);
                // A fresh id for each request, from Utils.getUuid.
                httpsUrlConnection.setRequestProperty(TRACE_ID, Utils.getUuid());
                // Sent as the text "true" or "false".
                httpsUrlConnection.setRequestProperty(TEST_MODE, String.valueOf(CountryUtils.isTestMode()));
                String eTag = getEtag();
                // The header is sent only once an ETag has been stored.
                if (!ETAG_NULL.equals(eTag)) {
                    httpsUrlConnection.setRequestProperty(STRING_IF_NONE_MATCH, eTag);
                }

                // This call sends the request; getResponseMsg then reads the code again from the
                // same connection.
                int connectStatus = httpsUrlConnection.getResponseCode();
                Log.i(TAG, "WiseOpera network connectStatus : " + connectStatus);

                responseMsg = getResponseMsg(httpsUrlConnection);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "url trans failed for");
        } catch (IOException e) {
            // Timeouts are IOExceptions as well and end up here, leaving responseMsg null.
            Log.e(TAG, "reading or writing to server failed for");
        } finally {
            // Closing here covers both the normal path and a failure while reading the body.
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (IOException e) {
                    mBufferedReader = null;
                    Log.e(TAG, "close the br stream");
                }
            }
        }
        // 如果服务器返回重试，执行重试动作
        if (mIsNeedReTry && !mIsUpdateFromJobService) {
            Log.i(TAG, "config update failure, try to call update jobservice");
            startScheduleJob();
        }
        return responseMsg;

    }

    private String getResponseMsg(HttpsURLConnection httpsUrlConnection) throws IOException {
        String responseMsg = null;
        // The flag, reader and ETag are reset first so that values from an earlier request on this
        // instance do not carry over.
        mIsNeedReTry = false;
        mBufferedReader = null;
        mRespEtag = null;
        int resultCode = httpsUrlConnection.getResponseCode();
        switch (resultCode) {
            // For 200, counts a success for the interface, records the update time, keeps the ETag
            // aside and reads the whole body.
            case HttpURLConnection.HTTP_OK:
                ReportDataUtils.getInstance(mContext).addSuccCounts(mRequestEntity.getMethod());
                recordUpdateTime();
                // The new ETag is kept aside and saved only after the new config is installed.
                mRespEtag = httpsUrlConnection.getHeaderField(STRING_ETAG);
                // The stream is read with the platform default charset, not the UTF-8 named in the
                // Charset request header.
                mBufferedReader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder(INIT_ARRAY_NUM);
                char[] buf = new char[INIT_ARRAY_NUM];
                int len;
                // Appends each chunk of up to 64 chars until read returns -1, so a body of any
                // length is kept whole.
                while ((len = mBufferedReader.read(buf)) != DEFAULT_VALUE) {
                    stringBuilder.append(buf, 0, len);
                }
                responseMsg = stringBuilder.toString();
                Log.i(TAG, "response from Server succeeds");
                break;
            // 304, 404 and 503 record the update time without a retry. 400 and 500 set the retry
            // flag instead. Any other code does neither. None of these read a body.
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                recordUpdateTime();
                Log.i(TAG, "the file is latest.");
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                mIsNeedReTry = true;
                Log.i(TAG, "the request params are wrong.");
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                recordUpdateTime();
                Log.i(TAG, "the config doesn't exist: rule not satisfied");
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                mIsNeedReTry = true;
                Log.i(TAG, "the server is busy or other undefined false.");
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                recordUpdateTime();
                Log.i(TAG, "reject by server due to flow control");
                break;
            default:
                Log.i(TAG, "the resultcode is invalid");
                break;
        }
        return responseMsg;
    }

    /**
     * 处理服务器返回的结果
     *
     * @param receiveStr receiveStr
     * @return 配置文件下载且签名校验通过时返回true
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private boolean handleCheckResponse(String receiveStr) {
        boolean isSuccess = false;
        if (receiveStr == null || receiveStr.isEmpty()) {
            Log.e(TAG, "receive empty message from wiseopera server...");
            return isSuccess;
        }
        try {
            // Expects a JSON array and reads only its first object; a missing ver, downloadUrl or
            // signature value makes getString throw, which is caught below and returns false.
            JSONArray jsonArray = new JSONArray(receiveStr);
            JSONObject jsonObject = jsonArray.getJSONObject(KEY_INDEX);
            String ver = jsonObject.getString("ver");
            if ((mVer == null) || (ver == null)) {
                return isSuccess;
            }
            // Same version as installed: nothing is downloaded and false is returned, so
            // updateConfigInner installs nothing.
            if (mVer.equals(ver)) {
                Log.i(TAG, "server config file not updated");
                // The installed config is this version, so the answer's ETag describes it.
                if (mRespEtag != null) {
                    setEtag(mRespEtag);
                }
                return isSuccess;
            }
            String down = jsonObject.getString("downloadUrl");
            // Records the download URL under its buffer name before the download starts.
            saveData(down, 0);
            if (down == null) {
                return isSuccess;
            }
            // downloadConfig yields the target path once the directory exists and an HTTPS
            // connection opened, so the existence and signature checks below decide whether the
            // file is used.
            String filepath = downloadConfig(down).orElse(null);
            SharedPreferences preferences = mContext.getSharedPreferences(LOCAL_CONFIG_SHARE,
                    Context.MODE_PRIVATE);
            if ((filepath != null) && (preferences != null)) {
                // The new version is stored only after the signature check passes.

                // 校验签名,not pass - delete file
                File file = new File(filepath);
                // Without a signature key, the file is neither deleted nor accepted, and the
                // version is not stored.
                if (file.exists() && jsonObject.has("signature")) {
                    String signature = jsonObject.getString("signature");
                    if (signature != null
                            && signature.equals(FileSignature.getFileSignature(filepath, ver).orElse(null))) {
                        isSuccess = true;
                        // With ver stored, later checks that return the same server version stop
                        // at the equality test above.
                        preferences.edit().putString(mFileId, ver).apply();
                        Log.i(TAG, "signature check pass");
                    } else {
                        Log.w(TAG, "signature check not pass");
                        // A mismatching file is deleted and the result stays false.
                        if (!file.delete()) {
                            Log.i(TAG, "delete is failture!");
                        }
                    }
                } else {
                    Log.i(TAG, "no signature value");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json exception");
        }
        return isSuccess;
    }

    /**
     * 保存数据
     *
     * @param strUrl strUrl
     * @param mode 模式 统计表现为0, 记录为1
     */
    private void saveData(String strUrl, int mode) {
        ReportDataUtils reportDataUtils = ReportDataUtils.getInstance(mContext);
        String methodName = reportDataUtils.getBufferName(strUrl);
        // Mode 0 records a call and mode 1 a success for the name derived from the URL; other
        // modes do nothing.
        switch (mode) {
            case 0:
                reportDataUtils.saveBufferData(methodName, "interface");
                break;
            case 1:
                reportDataUtils.addSuccCounts(methodName);
                break;
            default:
                break;
        }
    }

    private void recordUpdateTime() {
        // Saves the current date string under update_config_record through a DetectNotifyCheck
        // built for last_update_time.
        DetectNotifyCheck detectNotifyCheck = new DetectNotifyCheck(mContext,
                "last_update_time");
        detectNotifyCheck.recordUpdateCurrentTime("update_config_record",
                DateUtil.getCurrentDateString());
    }

    /**
     * 下载配置文件
     *
     * @param urlStr url
     * @return 配置文件保存路径，目录创建或连接失败时为空
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<String> downloadConfig(String urlStr) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // The download target is the same path that updateConfigInner later unzips.
        String file = mConfigFilePath + File.separator + mConfigFileName;

        try {
            // Creates the config directory if needed; if that fails, returns empty without sending
            // any request.
            if (!isFileCheckSuccess()) {
                return Optional.empty();
            }
            HttpsURLConnection httpsUrlConnection = getHttpsUrlConnection(urlStr).orElse(null);
            if (httpsUrlConnection == null) {
                return Optional.empty();
            }
            // Opening the input stream sends the request before the status code is read.
            inputStream = httpsUrlConnection.getInputStream();
            int connectStatus = httpsUrlConnection.getResponseCode();
            Log.i(TAG, "the responecode :" + connectStatus);
            switch (connectStatus) {
                case HttpURLConnection.HTTP_OK:
                    saveData(urlStr, 1);
                    byte[] buffer = new byte[BYTE_SIZE];
                    // FileOutputStream replaces any earlier file at this path.
                    outputStream = new FileOutputStream(file);
                    int len;
                    // Copies in 1024-byte chunks until read returns -1.
                    while ((len = inputStream.read(buffer)) != DEFAULT_VALUE) {
                        outputStream.write(buffer, KEY_INDEX, len);
                    }
                    outputStream.flush();
                    Log.i(TAG, "file download ok");
                    break;
                default:
                    break;
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException");
        } catch (IOException e) {
            Log.e(TAG, "IOException :");
        } finally {
            // Both streams are closed on every path; a close failure is only logged.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException : outputStream.close");
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException : inputStream.close");
                }
            }
        }
        // Past the two early returns, the path comes back whatever the status was, so callers
        // check the file itself.
        return Optional.ofNullable(file);
    }

    private boolean isFileCheckSuccess() {
        File cacheFile = new File(mConfigFilePath);
        // True when the directory already exists or mkdirs creates it.
        if (!cacheFile.exists() && !cacheFile.mkdirs()) {
            Log.i(TAG, "mkdirs failure!");
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<HttpsURLConnection> getHttpsUrlConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        URLConnection urlConnection = url.openConnection();
        // Plain http and other schemes give an empty result, so nothing is downloaded from them.
        if (!(urlConnection instanceof HttpsURLConnection)) {
            Log.i(TAG, "ClassCastException");
            return Optional.empty();
        }
        HttpsURLConnection httpsUrlConnection = (HttpsURLConnection)urlConnection;
        // Only a User-Agent header is set; the method, timeouts and ETag are left as the
        // connection's defaults.
        httpsUrlConnection.setRequestProperty(STRING_USER_AGENT, STRING_USER_AGENT_TAG);
        return Optional.ofNullable(httpsUrlConnection);
    }

}

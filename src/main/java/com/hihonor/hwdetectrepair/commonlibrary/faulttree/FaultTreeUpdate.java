/*
 * Downloads the latest fault tree archive from the service through a singleton, then hands it to
 * FaultTreeInstance. getFaultTree reads the last stored version from the "feedback" preferences
 * and picks the unencrypted or encrypted file id. It then runs getFaultTreeToRenew on a background
 * thread, which signs and posts the request. httpCallBack records success, or on failure switches
 * to the encrypted variant and retries. The shared flag isNonEncryptFaultTreeUpdated chooses the
 * preference key, file id and endpoint, and in updateFaultTree whether the result is unzipped or
 * decrypted.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faulttree;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ActionCallback;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileDownloadUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;

/**
 * 故障树更新
 * getFaultTree作用:更新本地的故障树
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FaultTreeUpdate {
    // fault tree zip file name
    private static final String FILE_NAME = "FaultTree.zip";
    private static final String LAST_VERSION = "lastversion";
    private static final String NO_ENCRYPT_LAST_VERSION = "no_encrypt_last_version";
    private static final char EQUAL = '=';
    private static final char AND = '&';
    // last time connect server to download fault tree
    private static final int LAST_TIME_CONNECT = 2;
    // retry download fault tree when connect error
    private static final int MAX_CONNECT_TRIAL_TIMES = 3;
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final String DEFAULT_REQUEST_VER = "1";
    private static final String TAG = "FaultTreeUpdate";

    // 下载客户端密文故障树
    private static final String METHOD = "/idap/getLatestVersion";
    // 下载客户端未加密故障树
    private static final String NO_ENCRYPT_METHOD = "/idap/getLatestVersionNoEncrypt";
    //非加密版，该字段暂未使用
    private String mFileId = "HwDetectRepair_Data";
    private String mNoEncryptFileId = "faultTree";
    private String mVer = "0";
    private static FaultTreeUpdate sFaultTreeUpdate;
    /**
     * Evaluated when the class loads, so BaseApplication.getAppContext must already be usable by
     * then.
     */
    private static final String DEFAULT_FAULT_TREE_DIR =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/faulttree";

    private Context mContext;
    private HttpsNetworkConnector mHttpsNetworkConnector;
    private FileDownloadUtils mFileDownloadUtils;

    private int requestCount = 0;
    private ActionCallback mCallback;
    private SharedPreferences mShare;
    private boolean mIsHttpRequestResponded = false;
    private boolean mIsFaultTreeDownSucc = false;
    private boolean mIsFaultTreeUpdated = false;
    //非加密版本兼容处理，该处默认为true
    private boolean isNonEncryptFaultTreeUpdated = true;

    private FaultTreeUpdate(Context context) {
        mContext = context;
        mHttpsNetworkConnector = new HttpsNetworkConnector(context);
    }

    /**
     * introduction: get the instance of FaultTree.
     *
     * @param context context
     * @return FaultTreeUpdate fault tree update object
     */
    public static FaultTreeUpdate getInstance(@NonNull Context context) {
        // Locked on the class so concurrent first calls create one instance. The context of the
        // first call is kept and later contexts are ignored.
        synchronized (FaultTreeUpdate.class) {
            if (sFaultTreeUpdate == null) {
                sFaultTreeUpdate = new FaultTreeUpdate(context);
            }
        }
        return sFaultTreeUpdate;
    }

    /**
     * introduction: get the latest fault tree.
     *
     * @param callback action callback
     * @return void
     */
    public void getFaultTree(@NonNull ActionCallback callback) {
        // Preferences are reloaded on each call and kept in mShare, which the failure retry in
        // httpCallBack also reads. The stored version defaults to "1" when absent.
        mShare = mContext.getSharedPreferences("feedback",0);
        mCallback = callback;
        if (mShare != null) {
            if(isNonEncryptFaultTreeUpdated){
                mVer = mShare.getString(NO_ENCRYPT_LAST_VERSION, DEFAULT_REQUEST_VER);
            }else{
                mVer = mShare.getString(LAST_VERSION, DEFAULT_REQUEST_VER);
            }
        }
        String fid = isNonEncryptFaultTreeUpdated? mNoEncryptFileId:mFileId;
        // Each call creates a new single-thread executor, so the download and its callback run off
        // the caller's thread and overlapping calls are not serialized.
        Executors.newSingleThreadExecutor().execute(() -> getFaultTreeToRenew(fid, mVer, mCallback));
    }

    /**
     * introduction: update fault tree
     *
     * @return void
     */
    public void updateFaultTree() {
        // The callback runs after the download attempt whatever its result, and
        // mIsFaultTreeUpdated becomes true even when nothing was downloaded. The mode flag is read
        // at that point, so a failure that switched to the encrypted variant leads to decryption.
        FaultTreeUpdate.getInstance(mContext).getFaultTree(result -> {
            //判断加密版或者非加密版
            if(isNonEncryptFaultTreeUpdated){
                FaultTreeInstance.getInstance(mContext).unzipUnEncryptFaultFile();
            }else{
                FaultTreeInstance.getInstance(mContext).isDecryFaultFileSucc();
            }
            mIsFaultTreeUpdated = true;
        });
    }

    public boolean isFaultTreeUpdated() {
        return mIsFaultTreeUpdated;
    }

    public boolean isFaultTreeDownSucc() {
        return mIsFaultTreeDownSucc;
    }

    /**
     * introduction: get fault tree to renew.
     *
     * @param fileId file id
     * @param ver version
     * @param callback action callback
     * @return void
     */
    private void getFaultTreeToRenew(String fileId, String ver, ActionCallback callback) {
        String idapReq = null;

        if ((mFileId != null) && (mVer != null)) {
            Map<String, String> paramObj = new HashMap<>(DEFAULT_LIST_SIZE);
            String valueFaultFileAppId = "900001";
            paramObj.put("appID", valueFaultFileAppId);
            paramObj.put("fileId", fileId);
            paramObj.put("ver", ver);
            String methodName;
            if(isNonEncryptFaultTreeUpdated){
                methodName = NO_ENCRYPT_METHOD;
            }else{
                methodName = METHOD;
            }
            try {
                mFileDownloadUtils = new FileDownloadUtils();
                // The signature covers the endpoint, the formatted parameter map and timeMillis.
                // The URL-encoded parameters are then followed by signature, appID and the same
                // timeMillis as timestamp.
                String params = mFileDownloadUtils.fomatForSignature(paramObj);
                long timeMillis = System.currentTimeMillis();
                Optional<String> signatureOptional = mFileDownloadUtils.getSignature(methodName, params, timeMillis);
                String signature= signatureOptional.orElse(null);
                idapReq = mFileDownloadUtils.params2URLWithEncode(paramObj) + AND + "signature=" + signature + AND + "appID=" +
                        valueFaultFileAppId + "&timestamp=" + timeMillis;
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "unspported encoding");
            }
            // Cleared before each request so the value passed to the callback reflects only this
            // attempt. It is true only if httpCallBack.succ has run by the time syncFaultTree
            // returns.
            mIsFaultTreeDownSucc = false;
            requestCount++;
            try {
                mHttpsNetworkConnector.syncFaultTree(methodName, "POST", idapReq, httpCallBack);
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "SocketTimeoutException");
            }
            if (callback != null) {
                callback.onResult(mIsFaultTreeDownSucc);
            }
        } else {
            Log.e(TAG, "fileid or ver is null");
        }
    }

    private HttpCallBack httpCallBack = new HttpCallBack() {
        @Override
        public void succ(String response) {
            // Passes the raw response to getLastConfigFile along with the "feedback" preferences
            // name, the fault tree directory and FILE_NAME, then marks the download as successful.
            mFileDownloadUtils.getLastConfigFile(response, "feedback", DEFAULT_FAULT_TREE_DIR, FILE_NAME);
            mIsHttpRequestResponded = true;
            mIsFaultTreeDownSucc = true;
        }

        @Override
        public void fail(NetError netError) {
            Log.e(TAG, "Update faultTree fail");
            // Retry limit, traced from a first attempt: the first request runs with requestCount
            // 1, a failure retries as 2, a second failure retries as 3, and a third failure stops
            // because 3 is not <= 2, so there are at most three requests. Each retry switches to
            // the encrypted fault tree and its stored version, and passes a null callback so only
            // the original caller's callback fires.
            if (requestCount <= LAST_TIME_CONNECT) {
                isNonEncryptFaultTreeUpdated = false;
                mVer = mShare.getString(LAST_VERSION, DEFAULT_REQUEST_VER);
                getFaultTreeToRenew(mFileId, mVer, null);
            }
        }
    };

    public void setNonEncryptStatus(boolean status){
        isNonEncryptFaultTreeUpdated = status;
    }

    public boolean getNonEncryptStatus(){
        return isNonEncryptFaultTreeUpdated;
    }

    /**
     * introduction: delete FaultTree.zip in origin path.
     *
     * @return void
     */
    public static void deleteOriginFile() {
        // Removes the whole faulttree directory, not only the archive, so the decrypted output
        // RsaDecryptor writes there is deleted too.
        File file = new File(DEFAULT_FAULT_TREE_DIR);
        if (file.exists()) {
            FileUtils.deleteDirOrFile(new File(DEFAULT_FAULT_TREE_DIR));
        }
    }
}

/*
 * Diagnoses why pictures may have gone missing by checking device and account state and the recent
 * deletion history, saving each finding as a fault with advice. The constructor reads the last
 * reset time from the parsed log service. startDetection, for detect flags 1 and 2 only, runs the
 * user, cloud, no-media file and SD card checks in turn, merges a local-sync fault from the fault
 * tree, and adds a table of recent deletions before reporting result 0. Deletion records come from
 * ObtainLostLog and are filtered by isInvalidRecord and isTimeValid to a recent time window and to
 * relevant apps. The cloud and account checks read content providers and return false whenever a
 * query fails or yields nothing usable.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.ObtainLostLog;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.PictureLostRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.xml.PictureLossNode;
import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.hihonor.detectrepair.detectionengine.utils.PrivacyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FileParse;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.android.content.pm.UserInfoEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PictureLossDetection extends AbstractDetection {
    private static final String TAG = "PictureLossDetection";

    private static final String MODULE = "PictureLost";

    private static final String FAULT_ID_MULTI_USER = "849002001";

    private static final String FAULT_ID_PRIVACY_USER = "849002002";

    private static final String FAULT_ID_ALBUM_CLOUD = "849002003";

    private static final String FAULT_ID_HIHONORCLOUD_ACCOUNT = "849002004";

    private static final String FAULT_ID_HW_CLOUD_SERVICE = "849002005";

    private static final String FAULT_ID_EXIST_NOMEDIA_FILES = "849002006";

    private static final String FAULT_ID_USE_SD_CARD = "849002008";

    private static final String FAULT_ID_LOCAL_SYNC = "849002009";

    private static final String ADVICE_ID_MULTI_USER = "549002001";

    private static final String ADVICE_ID_PRIVACY_USER = "549002002";

    private static final String ADVICE_ID_ALBUM_CLOUD = "549002003";

    private static final String ADVICE_ID_HIHONORCLOUD_ACCOUNT = "549002004";

    private static final String ADVICE_ID_HWCLOUD_SERVICE = "549002005";

    private static final String ADVICE_ID_EXIST_NOMEDIA_FILES = "549002006";

    private static final String ADVICE_ID_USE_SD_CARD = "549002008";

    private static final int MIN_USER_COUNT = 1;

    private static final Uri ALBUM_CLOUD_PROVIDER_URI =
        Uri.parse("content://com.huawei.android.cg.albumProvider/switchStatus");

    private static final String COLUMN_ACCOUNTNAME = "accountName";

    private static final int RESULT_NO_COLUMN = -1;

    private static final int HIHONORCLOUD_STATE_NOT_EXIST = 0;

    private static final int HIHONORCLOUD_STATE_LOGON = 1;

    private static final int HIHONORCLOUD_STATE_LOGOFF = 2;

    private static final String EMPTY_STRING = "";

    private static final int HW_CLOUD_SERVICE_SWITCH_STATUS_ON = 1;

    private static final String TREE_TAG = "Application";

    /**
     * Starts as an empty list, so it is non-null before handlerFaultTreeResult replaces it with
     * the fault tree's results.
     */
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>();

    private IncludeTreeInfoResult mIncludeTreeInfoResult;

    /**
     * Millisecond timestamp read once at construction; isTimeValid uses it as the lower bound for
     * deletion times when it is later than one week ago.
     */
    private long mResetTime;

    /**
     * May be null, in which case handlerFaultTreeResult logs and skips the fault-tree step.
     */
    private FaultTreeInstance mFtInstance;

    public PictureLossDetection(Context context, int detectFlag, FaultTreeInstance instance) {
        super(context, detectFlag);
        mModule = MODULE;
        FileParse parse = new FileParse();
        parse.parseLogService();
        mResetTime = FileParse.getResetTime();
        mFtInstance = instance;
    }

    @Override
    public void startDetection() {
        // Any other flag returns before any fault is saved and before updateResult is called.
        if (mDetectFlag != 1 && mDetectFlag != 2) {
            return;
        }
        if (isSupportMultiUser()) {
            saveFaultAndAdvice(FAULT_ID_MULTI_USER, ADVICE_ID_MULTI_USER, 3);
        }
        if (isSupportPrivacyUser()) {
            saveFaultAndAdvice(FAULT_ID_PRIVACY_USER, ADVICE_ID_PRIVACY_USER, 3);
        }
        if (!isEnableAlbumCloud()) {
            saveFaultAndAdvice(FAULT_ID_ALBUM_CLOUD, ADVICE_ID_ALBUM_CLOUD, 3);
        }
        if (!isHihonorcloudAccountOpen()) {
            saveFaultAndAdvice(FAULT_ID_HIHONORCLOUD_ACCOUNT, ADVICE_ID_HIHONORCLOUD_ACCOUNT, 3);
        }
        if (!isHwCloudServiceOpen()) {
            saveFaultAndAdvice(FAULT_ID_HW_CLOUD_SERVICE, ADVICE_ID_HWCLOUD_SERVICE, 3);
        }
        // The found paths are attached as extra fault text under the same module and fault ID, and
        // then the fault itself is saved.
        String existFilePath = getExistNoMediaFilePathNames();
        if (!TextUtils.isEmpty(existFilePath)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                FAULT_ID_EXIST_NOMEDIA_FILES, Collections.singletonList(existFilePath), 3);
            saveFaultAndAdvice(FAULT_ID_EXIST_NOMEDIA_FILES, ADVICE_ID_EXIST_NOMEDIA_FILES, 3);
        }
        if (PictureDetectionUtil.isUsedSdCard()) {
            saveFaultAndAdvice(FAULT_ID_USE_SD_CARD, ADVICE_ID_USE_SD_CARD, 3);
        }
        // The order is direct checks first, then fault-tree results, then the deletion chart, with
        // updateResult last once all findings are saved.
        handlerFaultTreeResult();
        handlerDeleteHistory();
        updateResult(0);
    }

    private void handlerFaultTreeResult() {
        if (mFtInstance == null) {
            Log.e(TAG, "mFtInstance is null");
            return;
        }
        mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
        // Fault-tree details are saved under "consumption" before the result list is checked, so
        // they are recorded even when that list is null.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails("consumption",
            mIncludeTreeInfoResult.getFaultTrees());
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        if (NullUtil.isNull(mFtaResultList)) {
            Log.e(TAG, "mFtaResultList is null");
            return;
        }
        for (DetectionNormalResult result : mFtaResultList) {
            // Only the first local-sync entry is used; its first suggestion ID becomes the advice,
            // or an empty string when it has none.
            if (FAULT_ID_LOCAL_SYNC.equals(result.getDefaultId())) {
                List<String> suggestionIds = result.getSuggestionIds();
                String suggestionId = NullUtil.isNull(suggestionIds) ? EMPTY_STRING : suggestionIds.get(0);
                saveFaultAndAdvice(FAULT_ID_LOCAL_SYNC, suggestionId, 3);
                break;
            }
        }
    }

    public String getExistNoMediaFilePathNames() {
        Pair<List<String>, List<String>> pair = PictureDetectionUtil.getStorageRootPath(mContext);
        // A non-empty string from this chain is what startDetection treats as a no-media finding.
        Pair<List<String>, List<String>> filePath = PictureDetectionUtil.getDiagnosisFullPath(pair, PictureDetectionUtil.FILE_PATHS);
        return PictureDetectionUtil.getExistNoMediaFilePathNames(pair, filePath);
    }

    public final boolean isSupportMultiUser() {
        // With MIN_USER_COUNT at 1, at least two users are needed: an owner plus one other user
        // gives 2 > 1 and returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && UserManager.supportsMultipleUsers()
                && PrivacyUtil.getAccountUserCount(mContext) > MIN_USER_COUNT;
    }

    public boolean isSupportPrivacyUser() {
        // An empty Optional maps to null, so the result is true only when a privacy user is
        // present.
        UserInfoEx privateUser = PrivacyUtil.getPrivacyUser(mContext).orElse(null);
        return privateUser != null;
    }

    public boolean isEnableAlbumCloud() {
        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(ALBUM_CLOUD_PROVIDER_URI, new String[] {
                "isopen"
            }, null, null, null);
            // Only the first row's "isopen" value is read: "1" gives true and "0" gives false. A
            // value that does not parse, including null, raises NumberFormatException, which is
            // logged and falls through to false.
            if (cursor != null && cursor.moveToFirst()) {
                String cloudVal = cursor.getString(0);
                try {
                    int isEnableCloud = Integer.parseInt(cloudVal);
                    return isEnableCloud > 0;
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException");
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "isEnableContactCloud IllegalStateException happens.");
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public boolean isHihonorcloudAccountOpen() {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = {
            COLUMN_ACCOUNTNAME
        };
        Uri loginUri = Uri.parse("content://com.huawei.android.hicloud.loginProvider/login_user");
        // The state starts as not-exist and becomes logged-on only when the first row has a
        // non-empty accountName. A missing column, an empty name, an empty cursor or a query error
        // all return false.
        int cloudState = HIHONORCLOUD_STATE_NOT_EXIST;
        String accountName = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(loginUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(COLUMN_ACCOUNTNAME);
                    if (index != RESULT_NO_COLUMN) {
                        accountName = cursor.getString(index);
                    }
                    if (!TextUtils.isEmpty(accountName)) {
                        cloudState = HIHONORCLOUD_STATE_LOGON;
                    } else {
                        Log.e(TAG, "HihonorCloud is log on, but accountName is empty");
                    }
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "no permission or other erro");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cloudState == HIHONORCLOUD_STATE_LOGON;
    }

    public boolean isHwCloudServiceOpen() {
        Uri uri = Uri.parse("content://com.huawei.android.hicloud.SwitchStatusProvider/backup");
        String[] projection = {
            "switch_status"
        };
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                // Scans every row and returns true at the first status of 1; for rows 0, 0, 1 it
                // returns on the third row.
                while (cursor.moveToNext()) {
                    int status = cursor.getInt(0);
                    if (status == HW_CLOUD_SERVICE_SWITCH_STATUS_ON) {
                        Log.d(TAG, TAG + " isHwCloudServiceOpen " + status);
                        return true;
                    }
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "isHwCloudServiceOpen : unknown exception !");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void handlerDeleteHistory() {
        ObtainLostLog logCache = new ObtainLostLog();
        List<PictureLostRecord> list = logCache.analyseLogFile(mContext.getApplicationContext());
        List<PictureLostRecord> needAddList = new ArrayList<>(list.size());
        for (Iterator<PictureLostRecord> itt = list.iterator(); itt.hasNext();) {
            PictureLostRecord lostRecord = itt.next();
            // isInvalidRecord sets the app name on each kept record as a side effect, so the
            // records passed to PictureLossNode carry their app names.
            if (!isInvalidRecord(lostRecord)) {
                needAddList.add(lostRecord);
            }
        }
        list.clear();
        // When no record survives the filter, no chart is added to the saver.
        if (!needAddList.isEmpty()) {
            PictureLossNode picLoss = new PictureLossNode("tableData", mContext, needAddList);
            picLoss.adapt();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraChart(mModule, picLoss);
        }
    }

    /**
     * Returns true for records to drop: out of the time window, from the media process, or from
     * apps with no resolvable name. "rm" is kept with its own name, gallery and file apps are
     * kept, and other records are kept only when they do not belong to a system app.
     */
    public boolean isInvalidRecord(PictureLostRecord record) {
        if (!isTimeValid(record)) {
            return true;
        }
        String fullPckName = record.getFullPackageName();
        if ("android.process.media".equals(fullPckName)) {
            return true;
        }
        if ("rm".equals(fullPckName)) {
            record.setAppName(fullPckName);
            return false;
        }
        String appName = PictureLostUtils.getAppNameByPkg(mContext, fullPckName);
        if (TextUtils.isEmpty(appName)) {
            return true;
        }
        // The name is set before the system-app test, so it is also stored on records that are
        // then dropped as system apps.
        record.setAppName(appName);
        if ("com.hihonor.photos".equals(fullPckName) || "com.android.gallery3d".equals(fullPckName)
            || "com.huawei.hidisk".equals(fullPckName)) {
            return false;
        }
        return PictureLostUtils.isSystemApp(mContext, fullPckName);
    }

    private String getTimeStr(long date) {
        // Formats in the default time zone and is used only for the log lines in isTimeValid.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parseDate = new Date();
        parseDate.setTime(date);
        return sdf.format(parseDate);
    }

    // A deletion counts only if it lies between the later of the reset time and one week ago, and now.
    private boolean isTimeValid(PictureLostRecord record) {
        long startTime;
        long endTime;
        long deleteTime;
        Date now = new Date();
        // 604800000 ms is 7 × 24 × 3600 × 1000. If the reset was two days ago, the window starts
        // at the reset; if it was ten days ago, the window starts seven days ago. The window is
        // recomputed for each record.
        if (mResetTime > now.getTime() - 604800000L) {
            startTime = mResetTime;
        } else {
            startTime = now.getTime() - 604800000L;
        }
        Log.i(TAG, "begin:" + getTimeStr(startTime));
        endTime = now.getTime();
        Log.i(TAG, "end:" + getTimeStr(endTime));
        // The record stores seconds, so it is scaled to milliseconds before comparing; for
        // example, 1,000 s becomes 1,000,000 ms.
        deleteTime = record.getDeleteTime() * 1000L;
        Log.i(TAG, "delete:" + getTimeStr(deleteTime));
        // Both bounds are inclusive: a deletion exactly at startTime or at endTime still counts as
        // valid.
        if (deleteTime < startTime || deleteTime > endTime) {
            return false;
        }
        return true;
    }
}

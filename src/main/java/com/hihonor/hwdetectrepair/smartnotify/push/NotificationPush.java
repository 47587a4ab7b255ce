/*
 * Binds to an outside push service, named by the package and action given to the constructor, and
 * once it connects sends each queued notification entity through the remote connector, with a JSON
 * extras string built from the entity's extra info and its command's user-defined JSON. After
 * sending, it counts pushes per fault code in shared preferences and stores any USB liquid state
 * it finds. It then either uploads the results when the network is up or writes a result cache
 * file, and ends the binding. mNotifyEntities is the queue shared by pushSmartNotification and the
 * connection callback, and mIsConnectionClosed records whether a bound connector is held.
 * closeService and closePush both set mContext and mPushConn to null.
 */
package com.hihonor.hwdetectrepair.smartnotify.push;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyConfigUpdate;
import com.hihonor.hwdetectrepair.smartnotify.local.data.NotificationEntity;
import com.hihonor.hwdetectrepair.smartnotify.manager.SmartNotifyManager;
import com.hihonor.hwdetectrepair.smartnotify.upload.DetectResultUploadTask;
import com.huawei.hwdetectrepair.connection.IPushNotificationConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 通知推送类
 */
public class NotificationPush {
    private static final String TAG = "NotificationPush";
    private static final String SEPARATOR = "--";
    /**
     * Only the starting capacity of the queue; the list grows past it.
     */
    private static final int LIST_SIZE = 10;

    private static final String STRING_GUIDE_ACTION = "guide_action";
    private static final String STRING_EMUI_VERSION = "emui_version";

    /**
     * Set from the binder in onServiceConnected and cleared on disconnect; pushSmartNotification
     * reuses it while the connection is open.
     */
    private IPushNotificationConnector mPushConnector = null;

    /**
     * Starts true, so the first pushSmartNotification binds; set false on connect and true on
     * disconnect or close, and closeService returns early while it is true.
     */
    private boolean mIsConnectionClosed = true; // 标记连接是否已断开

    /**
     * closePush and closeService set this to null after unbinding, which is why both check it for
     * null before anything else.
     */
    private ServiceConnection mPushConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // The binder is wrapped into the connector interface so the remote push calls below
            // can be made on it.
            mPushConnector = IPushNotificationConnector.Stub.asInterface(service);
            mIsConnectionClosed = false;
            if (!isNotificationPush()) {
                closeService();
            }
            Log.i(TAG, "push entity");
            try {
                // Entities without a command, a result or any fault id are skipped; only the first
                // fault id is used, passed as both fault-code arguments.
                for (NotificationEntity entity : mNotifyEntities) {
                    DetectionCommand command = entity.getDetectionCommand();
                    DetectionResult result = entity.getDetectionResult();
                    if (command == null || result == null) {
                        continue;
                    }
                    String[] faultCodeList = command.getFaultId();
                    if (faultCodeList == null || faultCodeList.length == 0) {
                        Log.e(TAG, "faultID in command is null or size = 0");
                        continue;
                    }
                    Log.i(TAG, faultCodeList[0] + SEPARATOR + result.getSuggestionId() + SEPARATOR
                        + entity.getNotifyTitle() + SEPARATOR + entity.getNotifyContent());
                    // The extras string is built once and reused for the remote call and for
                    // recordStateInfo.
                    String newJson = createNewJson(entity, faultCodeList[0], command.getHandleType());
                    mPushConnector.pushSmartNotification(entity.getNotifyTitle(), entity.getNotifyContent(),
                        faultCodeList[0], faultCodeList[0], result.getRepairId(), entity.getTransId(),
                        command.getHandleType(), newJson);
                    // The count goes up only after the remote call returns; a RemoteException
                    // leaves the loop, so later entities are neither pushed nor counted.
                    recordNotifiedCount(faultCodeList[0]);
                    recordStateInfo(newJson);
                }
                // Online, the service is closed from the upload's completion callback; offline, a
                // cache file may be written and the service is closed at once.
                if (Utils.isNetworkConnected(mContext)) {
                    uploadResult(mNotifyEntities);
                } else {
                    Log.i(TAG, "no internet");
                    DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(3);
                    // The cache file is written only when isSaved recorded at least one entity;
                    // the service is closed either way.
                    if (isSaved(mNotifyEntities, saver)) {
                        saveCacheFile(mNotifyEntities, saver);
                    }
                    closeService();
                }
            } catch (RemoteException | RuntimeException exception) {
                Log.i(TAG, "Exception occur");
                closeService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceConnected");
            mPushConnector = null;
            // With the context cleared, a later closeService or closePush returns at its null
            // check without unbinding.
            mContext = null;
            mIsConnectionClosed = true;
        }
    };

    protected Context mContext;

    protected String mPushPkgName;

    protected String mPushServiceName;

    private List<NotificationEntity> mNotifyEntities = null;

    private String mDetectResultPath;

    public NotificationPush(@NonNull Context context, @NonNull String pushPkgName, @NonNull String pushServiceName) {
        this.mContext = context;
        this.mPushPkgName = pushPkgName;
        this.mPushServiceName = pushServiceName;
        // The same file name is passed to the upload parameters in saveCacheFile, so the cache
        // entry points at this file.
        this.mDetectResultPath = AndroidUtils.getAppDataDir(mContext) + "/hwdetectrepair"
            + File.separator + "smartnotify_detect_result.xml";
        mNotifyEntities = new ArrayList<>(LIST_SIZE);
    }

    private boolean isNotificationPush() {
        return mPushConnector != null && mNotifyEntities != null;
    }

    /**
     * Works in two passes: the first collects the fault type of every entity with a command (null
     * types included) to reset the saver, and the second records each entity that has a fault
     * type, description id and suggestion id as a result of 1 plus one advice entry. Returns true
     * if any entity was recorded. Example: two entities, the second without a suggestion id, reset
     * the saver with both types but record only the first, returning true.
     */
    private boolean isSaved(List<NotificationEntity> entities, DetectResultSaver saver) {
        if (entities == null || entities.isEmpty()) {
            Log.e(TAG, "detection result null");
            return false;
        }
        boolean isSaveOk = false;
        List<String> faultTypeList = new ArrayList<>(entities.size());
        for (NotificationEntity entity : entities) {
            DetectionCommand command = entity.getDetectionCommand();
            if (command == null) {
                continue;
            }
            faultTypeList.add(command.getFaultType());
        }
        saver.resetResultSaver(faultTypeList);
        for (NotificationEntity entity : entities) {
            DetectionCommand command = entity.getDetectionCommand();
            DetectionResult result = entity.getDetectionResult();
            if (command == null || result == null || null == command.getFaultType()) {
                continue;
            }
            String faultType = command.getFaultType();
            String detectItemDescId = result.getFaultDescriptionId();
            String repairDescId = result.getSuggestionId();
            if (detectItemDescId == null || faultType == null || repairDescId == null) {
                continue;
            }
            saver.updateResultOfTestItem(faultType, 1);
            saver.addFaultAdvice(faultType, detectItemDescId, repairDescId, 1);
            isSaveOk = true;
        }
        return isSaveOk;
    }

    private void saveCacheFile(List<NotificationEntity> entities, DetectResultSaver saver) {
        // 缓存上传
        CommitDetectResultParams params = new CommitDetectResultParams(entities.get(0).getTransId());
        params.setStartTime(entities.get(0).getDetectionStartDate());
        params.setCloseTime(entities.get(0).getDetectionEndDate());
        params.setFileName("smartnotify_detect_result.xml");
        params.setUploadFilePath(mDetectResultPath);
        params.setType("2");
        params.setDetectType(3);
        params.setOperate("1");
        params.setFaultCode(entities.get(0).getDetectionCommand().getFaultId()[0]);
        params.setHandleType(entities.get(0).getDetectionCommand().getHandleType());
        params.setTotalTime(0L);
        saver.saveResultCache(params, mDetectResultPath, 0L,
            mContext, DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE);
    }

    /**
     * Starts from the entity's extra info parsed as JSON, or an empty object, adds the detect
     * type, fault code and handle type, then copies chosen keys from the command's user-defined
     * JSON. Example: extra info {"a":1}, fault code F1, handle type H and no user-defined text
     * give {"a":1,"detect_type":3,"faultCode":"F1","handleType":"H"}. On a JSONException the
     * object built so far is returned, or the raw extra info if parsing it was what failed.
     */
    private String createNewJson(NotificationEntity entity, String faultCode, String handleType) {
        String detectExtraInfo = entity.getExtraInfo();
        JSONObject newJson = null;
        // 增加检测类型
        try {
            if (TextUtils.isEmpty(detectExtraInfo)) {
                newJson = new JSONObject();
            } else {
                newJson = new JSONObject(detectExtraInfo);
            }
            newJson.put("detect_type", 3);
            newJson.put("faultCode", faultCode);
            newJson.put("handleType", handleType);
            String userDefNotice = entity.getDetectionCommand().getUserDefined();
            if (userDefNotice == null) {
                Log.e(TAG, "userDefinedJsonObj is null");
                // This early return also skips appendDetectExtraInfo, so custom repair arrays are
                // added only when user-defined text exists.
                return newJson.toString();
            }
            JSONObject userDefinedJsonObj = new JSONObject(userDefNotice);
            appendIgnoreMaxCount(newJson, userDefinedJsonObj);
            appendGuideAction(newJson, userDefinedJsonObj);
            appendNotifyType(newJson, userDefinedJsonObj);
            appendButtonDescriptionCode(newJson, userDefinedJsonObj);
            appendDetectExtraInfo(newJson, entity);
        } catch (JSONException jsonException) {
            Log.e(TAG, "JSONException Error");
        }
        if (newJson != null) {
            return newJson.toString();
        } else {
            return detectExtraInfo;
        }
    }

    /**
     * For each repair id, copies the array of the same name from the fault custom JSON into
     * newJson under that id. Example: custom {"R1":[1],"R2":[]} with ids [R1, R2] adds only R1,
     * since empty or missing arrays are skipped.
     */
    private void appendDetectExtraInfo(JSONObject newJson, NotificationEntity entity) {
        // 处理自定义检测结果
        String faultCustomJson = entity.getDetectionResult().getFaultCustomAttribute();
        List<String> repairIdList = entity.getDetectionResult().getRepairId();

        if (!TextUtils.isEmpty(faultCustomJson) && repairIdList != null && !repairIdList.isEmpty()) {
            try {
                JSONObject faultCustomObject = new JSONObject(faultCustomJson);
                for (String repairId : repairIdList) {
                    // 遍历解析faultCustomObject
                    JSONArray customArray = faultCustomObject.optJSONArray(repairId);

                    // array去除空数据
                    if (customArray != null && customArray.length() != 0) {
                        newJson.put(repairId, customArray);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "analysis detect extra info Error");
            }
        }
    }

    private void appendIgnoreMaxCount(JSONObject newJson, JSONObject userDefinedJsonObj) {
        // 将最大推送数量加入json
        try {
            // The value is read as a string and parsed to an int; a non-numeric value is logged
            // and the key is left out.
            if (!TextUtils.isEmpty(userDefinedJsonObj.optString("ignore_max_count"))) {
                newJson.put("ignore_max_count",
                    Integer.parseInt(userDefinedJsonObj.optString("ignore_max_count")));
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "analysis ignore max count Error");
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException Error");
        }
    }

    /**
     * Picks the first guide action whose emui_version is missing or empty and copies its activity
     * and package names. The JSONException in the signature is caught inside, and getJSONObject
     * throws on a non-object element, which stops the search.
     */
    private void appendGuideAction(JSONObject newJson, JSONObject userDefinedJsonObj) throws JSONException {
        // 将第一个不限emui版本的跳转指导加入json
        try {
            JSONArray guideActionArray = userDefinedJsonObj.optJSONArray(STRING_GUIDE_ACTION);
            if (guideActionArray == null) {
                Log.e(TAG, "guide_action is null");
                return;
            }
            int length = guideActionArray.length();
            if (length < 1) {
                Log.e(TAG, "guide_action is empty");
                return;
            }
            for (int i = 0; i < length; i++) {
                if (TextUtils.isEmpty(guideActionArray.getJSONObject(i).optString(STRING_EMUI_VERSION))) {
                    newJson.put("activity_name",
                        guideActionArray.getJSONObject(i).optString("activity_name"));
                    newJson.put("package_name",
                        guideActionArray.getJSONObject(i).optString("package_name"));
                    break;
                }
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "analysis guide_action Error");
        }
    }

    private void appendNotifyType(JSONObject newJson, JSONObject userDefinedJsonObj) {
        // 将通知类型增加json
        try {
            if (!TextUtils.isEmpty(userDefinedJsonObj.optString("notify_type"))) {
                newJson.put("notify_type", userDefinedJsonObj.optString("notify_type"));
            }

        } catch (JSONException jsonException) {
            Log.e(TAG, "analysis notify type Error");
        }
    }

    private void appendButtonDescriptionCode(JSONObject newJson, JSONObject userDefinedJsonObj) {
        // 将按钮描述key增加到json中
        try {
            if (!TextUtils.isEmpty(userDefinedJsonObj.optString("button_description_code"))) {
                newJson.put("button_description_code", userDefinedJsonObj.optString(
                    "button_description_code"));
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "analysis button description code Error");
        }
    }

    /**
     * Keeps one counter per fault code in the "notified_count" preferences; apply writes in the
     * background, and nothing happens without a context.
     */
    private void recordNotifiedCount(String faultCode) {
        // 记录通知次数
        int notifiedCount;
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("notified_count", Context.MODE_PRIVATE);
            notifiedCount = sp.getInt(faultCode, 0) + 1;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(faultCode, notifiedCount);
            editor.apply();
        }
    }

    /**
     * Parses the extras string again and stores usb_liquid_state through NotifyConfigUpdate only
     * when it is present and non-empty.
     */
    private void recordStateInfo(String newJson) {
        if (mContext == null) {
            Log.e(TAG, "context is null");
            return;
        }
        // 记录usb进液检测结果
        try {
            JSONObject newJsonObj;
            if (TextUtils.isEmpty(newJson)) {
                newJsonObj = new JSONObject();
            } else {
                newJsonObj = new JSONObject(newJson);
            }
            if (!TextUtils.isEmpty(newJsonObj.optString("usb_liquid_state"))) {
                NotifyConfigUpdate.setUsbLiquidState(mContext, newJsonObj.optString("usb_liquid_state"));
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "JSONException Error");
        }
    }

    private void bindServiceInner() {
        try {
            // The service name is used as the intent action, and setPackage limits the bind to the
            // push package.
            Intent intent = new Intent(mPushServiceName);
            intent.setPackage(mPushPkgName);
            // The boolean result of bindService is not checked; if the bind does not happen,
            // onServiceConnected never runs and the entities stay queued.
            mContext.bindService(intent, mPushConn, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * Unbinds whatever the connection state is, catching the IllegalArgumentException thrown when
     * nothing is bound, then clears the queue and drops the context and connection. Unlike
     * closeService, it does not tell SmartNotifyManager.
     */
    public void closePush() {
        if (mContext == null || mPushConn == null) {
            return;
        }
        Log.i(TAG, "closing push service when time out");
        try {
            if (!mIsConnectionClosed) {
                mContext.unbindService(mPushConn);
                mIsConnectionClosed = true;
            } else {
                mContext.unbindService(mPushConn);
            }
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "service unregistered");
        }
        mNotifyEntities.clear();
        mContext = null;
        mPushConn = null;
    }

    /**
     * Acts only while a connection is held: it marks the connection closed first, clears the
     * queue, unbinds, removes this push from the manager and stops the smart notify service.
     */
    public void closeService() {
        try {
            if (mContext == null || mPushConn == null) {
                return;
            }
            if (mIsConnectionClosed) {
                return;
            }
            Log.i(TAG, "closing push service");
            mIsConnectionClosed = true;
            mNotifyEntities.clear();
            // The manager is fetched while mContext is still set, since it is cleared at the end
            // of this block.
            SmartNotifyManager manager = SmartNotifyManager.getInstance(mContext);
            mContext.unbindService(mPushConn);
            manager.subPush(this);
            manager.stopSmartNotifyService();
            mContext = null;
            mPushConn = null;
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "close service exception");
        }
    }

    /**
     * Closing is deferred to the upload task's completion callback rather than done here.
     */
    private void uploadResult(List<NotificationEntity> entities) {
        DetectResultUploadTask task = new DetectResultUploadTask(mContext);
        task.uploadDetectResult(entities, new NotifyPushCallback() {
            @Override
            public void onUploadComplete() {
                closeService();
            }
        });
    }

    /**
     * Until the service is bound, entities are appended, not replaced, and each call issues a new
     * bind. Once it is bound, a new bind calls no onServiceConnected again, so the new entities take
     * the place of those already pushed and go through the held connector at once. Null or empty
     * input does nothing.
     */
    public void pushSmartNotification(List<NotificationEntity> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        if (!mIsConnectionClosed) {
            mNotifyEntities.clear();
            mNotifyEntities.addAll(entities);
            // The held binder is passed back into the callback by hand, with a null component
            // name, which the callback does not read.
            mPushConn.onServiceConnected(null, mPushConnector.asBinder());
            return;
        }
        mNotifyEntities.addAll(entities);
        bindServiceInner();
    }
}

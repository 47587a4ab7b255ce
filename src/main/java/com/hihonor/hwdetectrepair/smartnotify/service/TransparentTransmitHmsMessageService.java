/*
 * Receives pass-through push messages and forwards them to SmartNotifyService, and records when a
 * new push token arrives. onMessageReceived rejects a null message, then the JSON data payload is
 * parsed into an InstantMessage holding a detection command, device info, care policies and an
 * update config. That message is sent as an intent extra together with a flag: 0 when the command
 * type is exactly "InstantMessage", 1 for any other type. onNewToken writes the current time under
 * the same key that the token thread uses.
 */
package com.hihonor.hwdetectrepair.smartnotify.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.smartnotify.config.CarePolicy;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;
import com.hihonor.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;
import com.hihonor.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传模式
 *
 */

public class TransparentTransmitHmsMessageService extends HmsMessageService {

    private static final String TAG = "TransparentTransmiteHmsMessageService";

    /**
     * Passed as the first NotifyDeviceInfo argument, because the payload has no value for it.
     */
    private static final String DEFAULT = "default";

    /**
     * 消息处理
     *
     * @param message 消息
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The superclass is called before the null check, so it also sees a null message.
        super.onMessageReceived(message);
        Log.i(TAG, "onMessageReceived is called");
        // 判断消息是否为空
        if (message == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }

        // 调用解析方法
        processRemoteMessage(message);
    }

    /**
     * 获取token，成功后将时间写入配置文件
     *
     * @param token token
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (!TextUtils.isEmpty(token)) {
            Log.i(TAG, "get token success. ");
            // An empty token leaves the stored time unchanged and is only logged.
            String currentTime = DateUtil.getNewCurrentDateString();
            DetectNotifyCheck smartCheck =
                new DetectNotifyCheck(this, "last_update_time");
            smartCheck.recordUpdateCurrentTime("get_token_time",
                currentTime);
        } else {
            Log.e(TAG, "get token is null ");
        }

    }

    /**
     * 解析透传消息，范围更新
     *
     * @param message 消息
     */
    private void processRemoteMessage(RemoteMessage message) {
        Log.i(TAG, "Processing now.");
        InstantMessage instantMessage = getInstantMessage(message);
        invokeSmartNotifyService(this, instantMessage);
    }

    /**
     * If parsing throws, the fields not yet assigned stay null. For example, a payload that is not
     * valid JSON leaves the command null, so the service is not started. The result object and the
     * transparent flag are set in every case.
     */
    private InstantMessage getInstantMessage(RemoteMessage message) {
        DetectionCommand detectionCommand = null;
        DetectionResult detectionResult;
        NotifyDeviceInfo notifyDeviceInfo = null;
        List<CarePolicy> carePolicyList = null;
        String updateConfig = null;
        InstantMessage instantMessage = new InstantMessage();
        try {
            JSONObject jsonObject = new JSONObject(message.getData());
            // optString returns "" for a missing key, so absent payload fields become empty
            // strings rather than nulls.
            detectionCommand = new DetectionCommand(jsonObject.optString("detection_name"),
                jsonObject.optString("type"), jsonObject.optString("module"),
                new String[] {jsonObject.optString("fault_id")});
            detectionCommand.setFaultType(jsonObject.optString("fault_type"));
            notifyDeviceInfo = new NotifyDeviceInfo(DEFAULT, jsonObject.optString("emui_version"),
                jsonObject.optString("production"));
            JSONArray carePolicyArray = jsonObject.optJSONArray("care_policy");
            // A missing care_policy array gives an empty list instead of null.
            if (carePolicyArray == null) {
                carePolicyArray = new JSONArray();
            }
            carePolicyList = new ArrayList<>(carePolicyArray.length());
            for (int i = 0; i < carePolicyArray.length(); ++i) {
                // optJSONObject returns null for an entry that is not an object, and that null is
                // passed on to the CarePolicy initializer as it is.
                JSONObject jsonItem = carePolicyArray.optJSONObject(i);
                CarePolicy carePolicy = new CarePolicy();
                carePolicy.initCarePolicyFromJsonObject(jsonItem);
                carePolicyList.add(carePolicy);
            }
            updateConfig = jsonObject.optString("update_config");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        }
        detectionResult = new DetectionResult();
        instantMessage.setDetectionCommand(detectionCommand);
        instantMessage.setDetectionResult(detectionResult);
        instantMessage.setNotifyDeviceInfo(notifyDeviceInfo);
        instantMessage.setCarePolicyList(carePolicyList);
        instantMessage.setUpdateConfig(updateConfig);
        instantMessage.setFromTransparentMessage(true);
        return instantMessage;
    }

    private void invokeSmartNotifyService(Context context, InstantMessage instantMessage) {
        try {
            Intent intent = new Intent(context, SmartNotifyService.class);
            DetectionCommand detectionCommand = instantMessage.getDetectionCommand();
            // Without a command or its type there is nothing to route, so no service is started.
            String type = detectionCommand == null ? null : detectionCommand.getType();
            if (type == null) {
                return;
            }
            int flag;
            // For example, type "InstantMessage" gives flag 0, while "Range" or "" gives flag 1.
            if ("InstantMessage".equals(type)) {
                flag = 0;
            } else {
                flag = 1;
            }
            intent.putExtra("FLAG_BROADCAST_TYPE", flag);
            intent.putExtra("FLAG_BROADCAST_NOTITY_DATA",
                instantMessage);
            // On Android, startService can throw IllegalStateException when background service
            // starts are not allowed. The catch below only logs it, so the message is dropped.
            context.startService(intent);
        } catch (ActivityNotFoundException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "start service failed");
        }
    }
}

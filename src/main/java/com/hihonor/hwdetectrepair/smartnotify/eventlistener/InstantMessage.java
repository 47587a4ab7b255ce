/*
 * Serializable carrier for one fault notification, which the receivers in this package pass to
 * SmartNotifyService as an intent extra. It holds the fault code, extra text, status, the IDs of
 * faults to clear automatically, a DetectionResult and further optional data set through setters.
 * The static getInstantMessage fills it from a fault broadcast's extras, always with status "0"
 * and no auto-remove IDs. Because it travels by Java serialization, each non-null field must
 * itself be serializable, and changing serialVersionUID stops instances written under the old
 * value from being read back.
 */
package com.hihonor.hwdetectrepair.smartnotify.eventlistener;

import android.content.Intent;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.smartnotify.config.CarePolicy;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 及时消息
 *
 */
public class InstantMessage implements Serializable {
    private static final String TAG = "InstantMessage";

    // 默认值
    private static final int DEFAULT_VALUE = -1;

    private static final long serialVersionUID = 6982853412145698430L;

    // 故障码
    private String mFaultCode;

    // 额外信息
    private String mExtraInfo;

    // 故障状态
    private String mStatus;

    // 自动清除故障节点ID
    private String[] mAutoRemoveFaultIds;

    // 故障检测结果
    private DetectionResult mDetectionResult;

    // 故障检测命令
    private DetectionCommand mDetectionCommand;

    // 更新配置
    private String mUpdateConfig;

    // 状态信息字符串
    private String mStateInfo;

    // 关怀策略列表
    private List<CarePolicy> mCarePolicyList;

    // 收集设备信息
    private NotifyDeviceInfo mNotifyDeviceInfo;

    // 是否来自透传消息
    private boolean mIsFromTransparentMessage = false;

    public InstantMessage() {
        // Leaves every field null and the transparent-message flag false; getInstantMessage
        // returns this for a null intent.
        this(null, null, null, null, null);
    }

    /**
     * Fields not in the parameter list (command, update config, state info, care policies, device
     * info) stay null until their setters run.
     */
    public InstantMessage(String faultCode, String extraInfo, String status,
                          String[] autoRemoveFaultIds,
                          DetectionResult detectionResult) {
        this.mFaultCode = faultCode;
        this.mExtraInfo = extraInfo;
        this.mStatus = status;
        this.mAutoRemoveFaultIds = autoRemoveFaultIds;
        this.mDetectionResult = detectionResult;
    }

    public String getFaultCode() {
        return mFaultCode;
    }

    public void setFaultCode(String faultCode) {
        this.mFaultCode = faultCode;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public DetectionResult getDetectionResult() {
        return mDetectionResult;
    }

    public void setDetectionResult(DetectionResult detectionResult) {
        this.mDetectionResult = detectionResult;
    }

    public DetectionCommand getDetectionCommand() {
        return mDetectionCommand;
    }

    public void setDetectionCommand(DetectionCommand detectionCommand) {
        this.mDetectionCommand = detectionCommand;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this message
     * too.
     */
    public String[] getAutoRemoveFaultIds() {
        return mAutoRemoveFaultIds;
    }

    public void setAutoRemoveFaultIds(String[] autoRemoveFaultIds) {
        this.mAutoRemoveFaultIds = autoRemoveFaultIds;
    }

    public String getStateInfo() {
        return mStateInfo;
    }

    public void setStateInfo(String stateInfo) {
        this.mStateInfo = stateInfo;
    }

    public List<CarePolicy> getCarePolicyList() {
        return mCarePolicyList;
    }

    public void setCarePolicyList(List<CarePolicy> carePolicyList) {
        this.mCarePolicyList = carePolicyList;
    }

    public NotifyDeviceInfo getNotifyDeviceInfo() {
        return mNotifyDeviceInfo;
    }

    public void setNotifyDeviceInfo(NotifyDeviceInfo notifyDeviceInfo) {
        this.mNotifyDeviceInfo = notifyDeviceInfo;
    }

    public boolean isFromTransparentMessage() {
        return mIsFromTransparentMessage;
    }

    public void setFromTransparentMessage(boolean isFromTranparentMessage) {
        this.mIsFromTransparentMessage = isFromTranparentMessage;
    }

    public String getUpdateConfig() {
        return mUpdateConfig;
    }

    public void setUpdateConfig(String updateConfig) {
        this.mUpdateConfig = updateConfig;
    }

    /**
     * 对瞬时消息进行包装
     *
     * @param intent 广播消息
     * @return instantMessage消息
     */
    public static InstantMessage getInstantMessage(Intent intent) {
        // A null intent still produces a message object with all fields null rather than null
        // itself, so callers can pass the result straight on.
        if (intent == null) {
            return new InstantMessage();
        }
        // 是否需要国际化，0为需要国际化
        boolean isNeedLocalized = false;
        // Only REPLACE_TYPE 0 turns localization on; a missing extra reads as -1 and leaves it
        // off.
        int localType = intent.getIntExtra("REPLACE_TYPE", -1);
        if (localType == 0) {
            isNeedLocalized = true;
        }
        DetectionResult detectionResult = null;
        try {
            // The same REPLACE_TYPE value goes in again as the last argument, so DetectionResult
            // receives 0 exactly when the translation arrays below are set.
            detectionResult = new DetectionResult(intent.getStringExtra("FAULT_DESCRIPTION"),
                    intent.getStringExtra("FAULT_SUGGESTION"),
                    intent.getStringArrayListExtra("REPAIR_ID"),
                    intent.getIntExtra("REPLACE_TYPE", DEFAULT_VALUE));
            if (isNeedLocalized) {
                detectionResult.setFaultDescriptionTransArray(intent
                        .getIntArrayExtra("FAULT_DESCRIPTION_EXTRA"));
                detectionResult.setRepairSuggestionTransArray(intent
                        .getIntArrayExtra("REPAIR_SUGGESTION_EXTRA"));

            }
        } catch (IndexOutOfBoundsException e) {
            // If the DetectionResult constructor throws, detectionResult stays null; if the
            // exception comes from a later call, the result is kept without the remaining
            // translation arrays.
            Log.e(TAG, "get array error");
        }
        // Status is always "0" and the auto-remove IDs are null on this path; the fault code and
        // extra info come straight from FAULT_CODE and EXTRA_INFO and may be null.
        return new InstantMessage(intent.getStringExtra("FAULT_CODE"),
                intent.getStringExtra("EXTRA_INFO"),
                String.valueOf(0),
                null,
                detectionResult);
    }
}

/*
 * Holds the key details of one background detection notification: the transaction id, the
 * detection command and its result, the notification title, body and extra text, and the detection
 * start and end times. It is a plain mutable bean with one getter and setter per field. Nothing is
 * set at construction, so each getter returns null until its setter is called, and setters store
 * the given value with no checks or conversion.
 */
package com.hihonor.hwdetectrepair.smartnotify.local.data;

import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;

/**
 * 用于存储试用通知中重要的信息
 */
public class NotificationEntity {
    //检测cmd中的transId
    private String mTransId;
    //检测结果
    private DetectionResult mDetectionResult;
    // 一次检测的命令cmd
    private DetectionCommand mDetectionCommand;
    // 后台通知标题
    private String mNotifyTitle;
    // 后台通知内容
    private String mNotifyContent;
    // 后台通知结果的额外信息
    private String mExtraInfo;
    //检测开始时间
    private String mDetectionStartDate;
    //检测结束时间
    private String mDetectionEndDate;

    public String getTransId() {
        return mTransId;
    }

    /**
     * The id is stored apart from the command set below, so nothing here keeps it equal to any id
     * the command itself carries.
     */
    public void setTransId(String transId) {
        mTransId = transId;
    }

    public DetectionResult getDetectionResult() {
        return mDetectionResult;
    }

    public void setDetectionResult(DetectionResult detectionResult) {
        mDetectionResult = detectionResult;
    }

    public DetectionCommand getDetectionCommand() {
        return mDetectionCommand;
    }

    public void setDetectionCommand(DetectionCommand detectionCommand) {
        mDetectionCommand = detectionCommand;
    }

    public String getNotifyTitle() {
        return mNotifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        mNotifyTitle = notifyTitle;
    }

    public String getNotifyContent() {
        return mNotifyContent;
    }

    public void setNotifyContent(String notifyContent) {
        mNotifyContent = notifyContent;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public String getDetectionStartDate() {
        return mDetectionStartDate;
    }

    /**
     * Start and end times are kept as free strings, so any format or ordering between them is left
     * to the callers.
     */
    public void setDetectionStartDate(String detectionStartDate) {
        mDetectionStartDate = detectionStartDate;
    }

    public String getDetectionEndDate() {
        return mDetectionEndDate;
    }

    public void setDetectionEndDate(String detectionEndDate) {
        mDetectionEndDate = detectionEndDate;
    }
}

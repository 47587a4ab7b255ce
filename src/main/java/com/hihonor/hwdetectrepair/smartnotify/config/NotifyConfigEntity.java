/*
 * Notification settings for a single detection command: how often it may notify, the maximum
 * notification count as a string, an on/off switch and the device information it applies to.
 * initConfigInfo binds the command and device info and resets the other fields to defaults:
 * frequency 0, maximum "UNLIMITED", switch "On". The setters then replace individual values.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;

/**
 * Title: NotifyConfigEntity, the notify configuration of a detection command
 */
public class NotifyConfigEntity {
    private static final String UNLIMITED = "UNLIMITED";
    private static final String SWITCH_ON = "On";
    private static final int ZERO_FREQUENCY = 0;
    private DetectionCommand mDetectionCommand = null;
    private int mFrequency = 0;
    private String mMaxNotify = null;
    private String mSwitch = null;
    private NotifyDeviceInfo mNotifyDeviceInfo = null;

    /**
     * This overwrites all five fields, so a setter value applied before this call is lost; call it
     * first and then the setters.
     */
    public void initConfigInfo(DetectionCommand detectionCommand, NotifyDeviceInfo deviceInfo) {
        mDetectionCommand = detectionCommand;
        mFrequency = ZERO_FREQUENCY;
        mMaxNotify = UNLIMITED;
        mSwitch = SWITCH_ON;
        mNotifyDeviceInfo = deviceInfo;
    }

    public DetectionCommand getDetectionCommand() {
        return mDetectionCommand;
    }

    public void setDetectionCommand(DetectionCommand detectionCommand) {
        this.mDetectionCommand = detectionCommand;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int frequency) {
        this.mFrequency = frequency;
    }

    public String getSwitch() {
        return mSwitch;
    }

    public void setSwitch(String mySwitch) {
        this.mSwitch = mySwitch;
    }

    public String getMaxNotify() {
        return mMaxNotify;
    }

    public void setMaxNotify(String maxNotify) {
        this.mMaxNotify = maxNotify;
    }

    public NotifyDeviceInfo getNotifyDeviceInfo() {
        return mNotifyDeviceInfo;
    }

    public void setNotifyDeviceInfo(NotifyDeviceInfo notifyDeviceInfo) {
        this.mNotifyDeviceInfo = notifyDeviceInfo;
    }
}

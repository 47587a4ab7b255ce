package com.hihonor.hwdetectrepair.smartnotify.utils;

/**
 * 事件注册
 *
 */
public class EventRegister {
    /**
     * push connect service class
     */
    public static final String PUSH_CONNECT_SERVICE_CLASS = "com.hihonor.phoneservice.connection.PushNotificationService";

    /**
     * push connect package
     */
    public static final String PUSH_CONNECT_PKG = "com.hihonor.phoneservice";

    /**
     * power connect detection package
     */
    public static final String POWER_CONNECT_DETECT_PKG = "com.hihonor.hwdetectrepair";

    /**
     * power connect detection service
     */
    public static final String POWER_CONNECT_DETECT_SERVICE_CLASS = "com.hihonor.hwdetectrepair.smartdetectservice"
        + ".BatteryDetectService";

    private EventRegister() {
    }
}

/*
 * Holds the shared constants of the remote repair feature, grouped roughly in this order: result
 * status strings and their int flags, text separators, settings and system property keys, repair
 * item IDs, fully qualified activity class names, and numeric error code strings. Every member is
 * a compile-time constant, so the Java compiler inlines each value into the code that reads it.
 * Changing a value therefore takes effect in other classes only once they are recompiled too.
 * There is no mutable state and no method, so nothing depends on call order, and the private
 * constructor leaves the class with no instances.
 */
package com.hihonor.remoterepair.parsetask;

/**
 * This is some fix parameter
 *
 */
public class RepairRemoteParams {
    // 结果状态
    // 成功
    public static final String REPAIR_RESULT_SUCCESS = "succ";

    // 修复失败
    public static final String REPAIR_RESULT_FAILD = "fail";

    // 需要人工处理的
    public static final String MANUAL = "manual";

    //部分修复
    public static final String PARTIAL = "partial";

    //不支持
    public static final String UNSUPPORT = "unsupport";

    // 取消
    public static final String CANCEL = "cancel";

    // 分隔符
    public static final String COLON = ":";

    // 逗号
    public static final String SPLIT = ",";

    // 双引号
    public static final String DOUBLE_QUOTES = "\"";

    /**
     * Props
     */
    public static final String IDERROR = "idError";

    // 飞行模式要开启的信号种类，结果为空时代表关闭所有信号
    public static final String AIRPLANE_MODE_TOGGLEABLE_RADIOS = "airplane_mode_toggleable_radios";

    // 自动旋转屏幕
    public static final String PROP_ACCELEROMETER_ROTATION = "accelerometer_rotation";

    /**
     * 飞行模式
     */
    public static final String PROP_AIRPLANE_MODE = "airplane_mode_on";
    /**
     * 自动设置时间
     */
    public static final String PROP_AUTO_TIME = "auto_time";
    /**
     * 自动设置时区
     */
    public static final String PROP_AUTO_TIME_ZONE = "auto_time_zone";
    /**
     * 电池百分比设置
     */
    public static final String PROP_BATTERY_PERCENT_SWITCH = "battery_percent_switch";
    /**
     * 电池百分比 状态栏内部还是外部
     */
    public static final String PROP_IN_OR_OUT = "battery_percent_switch_in";
    /**
     * 触摸提示音
     */
    public static final String PROP_SOUND_EFFECTS_ENABLED = "sound_effects_enabled";
    /**
     * 锁屏提示音
     */
    public static final String PROP_LOCKSCREEN_SOUNDS_ENABLED = "lockscreen_sounds_enabled";
    /**
     * 状态栏显示运营商名称
     */
    public static final String PROP_BAR_OPERATORS = "hw_status_bar_operators";
    /**
     * Low resolution switch
     */
    public static final String PROP_LOW_RESOLUTION_SWITCH = "low_resolution_switch";
    /**
     * 色彩模式
     */
    public static final String PROP_COLOR_MODE_SWITCH = "color_mode_switch";
    /**
     * 收到通知时亮屏
     */
    public static final String PROP_WHEN_RECEIVER = "wakeup_when_receive_notification";
    /**
     * 指纹接听
     */
    public static final String PROP_FP_ANSWER_CALL = "fp_answer_call";
    /**
     * 指纹拍照
     */
    public static final String PROP_FP_TAKE_PHOTO = "fp_take_photo";

    /**
     * 无操作自动锁屏
     */
    public static final String PROP_SCREENOFF_TIMEOUT = "screen_off_timeout";

    /**
     * WLAN切换到移动数据
     */
    public static final String PROPERTY_WIFI_TO_PDP = "wifi_to_pdp";

    /**
     * Int status code, held apart from the string result codes above, so it is compared with ==
     * rather than equals(). Keep its value distinct from FINISHED, or the two states can no longer
     * be told apart.
     */
    public static final int REPAIRCOMPLETE = 17;

    /**
     * Second int status code, paired with REPAIRCOMPLETE. The two must keep different values
     * whenever either one is edited.
     */
    public static final int FINISHED = 34;
    /**
     * 悬浮任务状态
     */
    public static final String PROP_TASK_STATE = "float_task_state";
    /**
     * 智能切换网络
     */
    public static final String PROP_NETWORK_SWITCH = "smart_network_switching";
    /**
     * 智能通知
     */
    public static final String PROP_SMART_NOTIFICATION_SWITCH = "smart_notification_switch";
    /**
     * 单手模式
     */
    public static final String PROP_SINGLE_HAND = "single_hand_switch";

    /**
     * Holds exactly the same key string as PROP_SMART_NOTIFICATION_SWITCH, so the two constants
     * are equal under equals() and interchangeable wherever a key string is expected. Editing one
     * of them splits them apart.
     */
    public static final String PROP_SMART_NOTIFICATION_MODE = "smart_notification_switch";

    /**
     * Key string for the network speed display entry. Like the other PROP_ keys it is used
     * verbatim, so any change to the literal changes which entry is addressed.
     */
    public static final String PROP_NETWORK_SPEED = "show_network_speed_enabled";

    /**
     * Key string for the traffic display entry. As with the neighbouring keys, only the exact
     * literal matters, not the constant's name.
     */
    public static final String PROP_TRAFFIC_SWITCH = "traffic_switch";

    /**
     * 色彩校正
     */
    public static final String PROP_DALTONIZER_ENABLED = "accessibility_display_daltonizer_enabled";
    /**
     * 通知显示方式
     */
    public static final String PROP_NOTIFICATION_METHOD_SWITCH = "notification_way_switch";

    /**
     * WLAN扫描始终可用
     */
    public static final String PROP_WIFISCAN_ENABLED = "wifi_scan_always_enabled";

    /**
     * usb调试
     */
    public static final String PROP_USB_ENABLED = "adb_enabled";

    /**
     * 电源键结束通话
     */
    public static final String INCALL_POWER_BUTTON_BEHAVIOR = "incall_power_button_behavior";
    /**
     * Key strings for child mode status, smart mode status and cover mode. Each is matched by its
     * exact characters, including the mixed case in the smart mode key.
     */
    public static final String PROP_CHILD_MODE_STATUS = "childmode_status";
    /**
     * Unlike the lowercase underscore keys around it, this literal is written in mixed case.
     */
    public static final String PROP_SMARTMODE_STATUS = "SmartModeStatus";
    /**
     * Key string whose name says cover mode but whose value ends in _enabled. The value, not the
     * name, is what takes effect.
     */
    public static final String PROP_COVER_MODE = "cover_enabled";
    // 锁屏界面通知设置
    public static final String LOCK_SETTINGS = "lock_settings";

    /**
     * 标记当前检测时是否在省电模式
     */
    public static final String KEY_DETECT_REPAIR_POWER_SAVING_ENABLED = "detect_repair_power_saving_enabled";

    /**
     * brightness mode, 自动:1; 手动:0
     */
    public static final String PROP_GRIGHTNESS_MODE = "screen_brightness_mode";
    /**
     * 手套模式
     */
    public static final String PROP_GLOVE_MODE = "glove_file_node";
    /**
     * 省电模式
     */
    public static final String PROP_POWER_SAVING_ON = "power_saving_on";
    /**
     * 省电模式系统属性
     */
    public static final String PROP_HW_POWER_SAVING = "ro.config.hw_power_saving";
    /**
     * 超级省电模式
     */
    public static final String PROP_SUPER_POWER_SAVE = "sys.super_power_save";
    /**
     * 定位模式
     */
    public static final String PROP_LOCATION_MODE = "location_mode";
    /**
     * 颜色反转
     */
    public static final String PROP_COLOR_DISPLAY_INVERSION_ENABLE = "accessibility_display_inversion_enabled";
    /**
     * 色彩校正
     */
    public static final String PROP_COLOR_DISPLAY_DALTONIZER_ENABLE = "accessibility_display_daltonizer_enabled";
    /**
     * 放大手势
     */
    public static final String PROP_MAGNIFICATION_ENABLED = "accessibility_display_magnification_enabled";

    public static final String PROP_NONE = "";

    /**
     * The value is the singular "associatedItem", although the constant's name is plural. Use the
     * constant rather than retyping the literal, so the exact spelling cannot drift.
     */
    public static final String ASSOCIATEDITEMS = "associatedItem";
    /**
     * 远程诊断类型
     */
    public static final String REMOTEDIAGNOSTICTYPE = "RemoteDiagnosticType";
    /**
     * 修复类型;上行
     */
    public static final String REMOTEDIAGNOSIS_UP_TYPE = "1";
    /**
     * 修复类型;需要客服操作
     */
    public static final String REMOTEDIAGNOSIS_UP_OPERATE = "2";

    /**
     * Field name "result", shared by code that writes and reads a repair outcome under one key.
     */
    public static final String RESULT = "result";

    /**
     * The five FLAG_REPAIR_RESULT_ ints take the distinct consecutive values 0 to 4. They are the
     * int counterparts of the string statuses at the top of the class: manual 0, success 1,
     * partial 2, unsupport 3, fail 4. A new flag needs an unused number to stay distinguishable.
     */
    public static final int FLAG_REPAIR_RESULT_MANUAL = 0;

    /**
     * Success is 1. Note that manual, not success, holds 0, the default value of an uninitialised
     * int field.
     */
    public static final int FLAG_REPAIR_RESULT_SUCCESS = 1;

    /**
     * Partial repair flag, 2.
     */
    public static final int FLAG_REPAIR_RESULT_PARTIAL = 2;

    /**
     * Unsupported flag, 3.
     */
    public static final int FLAG_REPAIR_RESULT_UNSUPPORT = 3;

    /**
     * Failure flag, 4, the highest of the five.
     */
    public static final int FLAG_REPAIR_RESULT_FAILD = 4;

    // 故障ID
    public static final String REPAIR_ANY = "REPAIR_ANY";

    /**
     * Fully qualified class name of an activity, given as a package path plus a simple class name,
     * in the form that component names take.
     */
    public static final String ACTIVITY_SYSTEM_OPTIMIZATION =
        "com.huawei.systemmanager.appfeature.spacecleaner.SpaceCleanActivity";

    /**
     * Alternative class name to ACTIVITY_SYSTEM_OPTIMIZATION. The two differ only in package path,
     * and each is a complete class name on its own.
     */
    public static final String ACTIVITY_SYSTEM_OPTIMIZATION_8 =
        "com.huawei.systemmanager.spacecleanner.SpaceCleanActivity";

    /**
     * Repair item ID. Like most REPAIR_ constants here, its string value repeats the constant's
     * own name character for character.
     */
    public static final String REPAIR_SETTING_SYSTEM_OPTIMIZATION = "REPAIR_SETTING_SYSTEM_OPTIMIZATION";

    // airplane mode
    public static final String REPAIR_SETTING_AIRPLANE_MODE = "REPAIR_SETTING_AIRPLANE_MODE";

    // clera cache apps
    public static final String REPAIR_SETTING_CLERA_CACHE_APPS = "REPAIR_SETTING_CLERA_CACHE_APPS";

    // KEY_TOUCH_DISABLE_MODE
    public static final String KEY_TOUCH_DISABLE_MODE = "touch_disable_mode";

    // manage default apps
    public static final String MANAGE_DEFAULT_APPS_SETTINGS =
        "android.intent.action.MANAGE_DEFAULT_APP";

    /**
     * Repair item ID for system components, written with the plural REPAIR_SETTINGS_ prefix,
     * unlike the REPAIR_SETTING_ IDs around it. Lookups must use this exact spelling.
     */
    public static final String REPAIR_SETTINGS_SYSTEM_COMPONENTS = "REPAIR_SETTINGS_SYSTEM_COMPONENTS";

    // manage manually
    public static final String ACTIVITY_MANAGE_MANUALLY =
        "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity";

    /**
     * Repair item ID for the manual management entry, alongside the ACTIVITY_MANAGE_MANUALLY class
     * name above it.
     */
    public static final String REPAIR_SETTING_MANAGE_MANUALLY = "REPAIR_SETTING_MANAGE_MANUALLY";

    // one key save power
    public static final String ACTIVITY_ONE_KEY_SAVE_POWER =
        "com.huawei.systemmanager.power.ui.PowerWholeCheckActivity";

    /**
     * Repair item ID alongside the ACTIVITY_ONE_KEY_SAVE_POWER class name declared just above.
     */
    public static final String REPAIR_SETTING_ONE_KEY_SAVE_POWER = "REPAIR_SETTING_ONE_KEY_SAVE_POWER";

    /**
     * Repair item ID for app banners, in the plural REPAIR_SETTINGS_ form.
     */
    public static final String REPAIR_SETTINGS_APP_BANNERS = "REPAIR_SETTINGS_APP_BANNERS";

    // general app settings
    public static final String REPAIR_SETTINGS_APP_DISPLAY_RATIO = "REPAIR_SETTINGS_APP_DISPLAY_RATIO";

    /**
     * Repair item ID for top screen display. It sits with the other per-app display IDs under the
     * general app settings heading.
     */
    public static final String REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY = "REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY";

    /**
     * Repair item ID for full screen display, another per-app display ID.
     */
    public static final String REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY = "REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY";

    /**
     * Repair item ID for drawing over other apps.
     */
    public static final String REPAIR_SETTINGS_APP_DRAW_OVER_OTHER = "REPAIR_SETTINGS_APP_DRAW_OVER_OTHER";

    /**
     * Repair item ID for clearing contacts data. Its value spells out the full constant name.
     */
    public static final String REPAIR_SETTINGS_CONTACTS_CLEAR_DATA = "REPAIR_SETTINGS_CONTACTS_CLEAR_DATA";

    /**
     * Repair item ID for clearing messaging data. It differs from the contacts ID only by its MMS
     * segment.
     */
    public static final String REPAIR_SETTINGS_MMS_CLEAR_DATA = "REPAIR_SETTINGS_MMS_CLEAR_DATA";

    // battery saving manage apps
    public static final String REPAIR_SETTING_BATTSAVE_SWITCH = "REPAIR_SETTING_BATTSAVE_SWITCH";

    // Networked apps
    public static final String REPAIR_SETTING_NETWORKED_APPS_SWITCH = "REPAIR_SETTING_NETWORKED_APPS_SWITCH";

    // 全局自启动管理
    public static final String REPAIR_SETTING_LAUNCH_AUTO_SWITCH = "REPAIR_SETTING_LAUNCH_AUTO_SWITCH";

    // 清除通知
    public static final String REPAIR_SETTING_NOTIFICATIONS_CLEAR = "REPAIR_SETTING_NOTIFICATIONS_CLEAR";

    /**
     * Repair item ID without a SETTING or SETTINGS segment. It still follows the rule that the
     * value equals the name.
     */
    public static final String REPAIR_COMMUNICATION_ENHANCEMENT = "REPAIR_COMMUNICATION_ENHANCEMENT";

    // dual sim settings
    public static final String ACTIVITY_DUAL_SIM_SETTINGS =
        "com.huawei.android.dsdscardmanager.HWCardManagerActivity";

    /**
     * Second class name for the dual SIM settings screen. It differs from
     * ACTIVITY_DUAL_SIM_SETTINGS only in the package path in front of the same simple class name.
     */
    public static final String ACTIVITY_NEW_DUAL_SIM_SETTINGS =
        "com.huawei.dsdscardmanager.HWCardManagerActivity";

    /**
     * Repair item ID declared with the two dual SIM settings class names above.
     */
    public static final String REPAIR_SETTING_DUAL_SIM_SETTINGS = "REPAIR_SETTING_DUAL_SIM_SETTINGS";

    // open/close maple system single
    public static final String REPAIR_SETTING_CLOSE_MAPLE_SYSTEM_SINGLE = "REPAIR_SETTING_CLOSE_MAPLE_SYSTEM";

    /**
     * Package name that ACTIVITY_APPGALLERY_SEARCH's class name begins with. The package and the
     * class name together give a complete component.
     */
    public static final String PACKAGE_APPMARKET = "com.huawei.appmarket";

    // appgallery search
    public static final String ACTIVITY_APPGALLERY_SEARCH =
        "com.huawei.appmarket.MarketActivity";

    /**
     * Repair item ID for the app store search entry.
     */
    public static final String REPAIR_APPGALLERY_SEARCH = "REPAIR_APPGALLERY_SEARCH";

    /**
     * Manual repair ID for a store search. The REPAIR_MANUAL_ prefix separates it from the
     * REPAIR_APPGALLERY_SEARCH ID above, even though both refer to a search.
     */
    public static final String REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT =
        "REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT";

    // SIM_UNINSERTED noti
    public static final String REPAIR_SETTINGS_ACTIVE_SIMCARD_ON = "REPAIR_SETTINGS_ACTIVE_SIMCARD_ON";

    // switch on 4g
    public static final String REPAIR_SETTING_ENABLE_4G = "REPAIR_SETTING_ENABLE_4G_SWITCH";

    // REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH
    public static final String REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH = "REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH";

    // reset the APN
    public static final String REPAIR_SETTING_RESET_TO_DEFAULT_APN =
        "REPAIR_SETTING_RESET_TO_DEFAULT_APN";

    // ignore magazine
    public static final String ENABLE_MAGAZINE_LOCK_FEATURE = "enable_magazinelock_feature";
    /**
     * Repair item ID for contact notifications. Its value is longer than
     * REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH, so prefix matching on the shorter one would not
     * find it.
     */
    public static final String REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH =
        "REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH";

    /**
     * Repair item ID for allowing notifications in general.
     */
    public static final String REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH =
        "REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH";

    /**
     * vibrate when silent switch
     */
    public static final String REPAIR_SETTING_VIBRATE_WHEN_SILENT_SWITCH =
        "REPAIR_SETTING_VIBRATE_WHEN_SILENT_SWITCH";

    /**
     * Repair item ID for fingerprint call answering, declared near the PROP_FP_ANSWER_CALL key
     * string near the top.
     */
    public static final String REPAIR_SETTING_FINGER_PRINT_ANSWER_CALL_SWITCH =
        "REPAIR_SETTING_FINGER_PRINT_ANSWER_CALL_SWITCH";

    /**
     * Repair item ID for fingerprint photo taking, paired in the same way with PROP_FP_TAKE_PHOTO.
     */
    public static final String REPAIR_SETTING_FINGER_PRINT_TAKE_PHOTO_SWITCH =
        "REPAIR_SETTING_FINGER_PRINT_TAKE_PHOTO_SWITCH";

    /**
     * Repair item ID for showing the step count.
     */
    public static final String REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH =
        "REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH";

    /**
     * Repair item ID for the power button ending calls. The INCALL_POWER_BUTTON_BEHAVIOR key near
     * the top is a separate constant with its own value.
     */
    public static final String REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH =
        "REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH";

    /**
     * manual repair
     */
    public static final String REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG = "REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG";

    /**
     * Manual repair IDs share the REPAIR_MANUAL_ prefix. This one covers clearing media data.
     */
    public static final String REPAIR_MANUAL_MEDIA_CLEAR_DATA = "REPAIR_MANUAL_MEDIA_CLEAR_DATA";

    /**
     * Manual repair ID for clearing gallery data. It is distinct from
     * REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG just above.
     */
    public static final String REPAIR_MANUAL_GALLERY_CLEAR_DATA = "REPAIR_MANUAL_GALLERY_CLEAR_DATA";

    /**
     * Manual repair ID for the app store details entry.
     */
    public static final String REPAIR_MANUAL_APPGALLERY_DETAILS = "REPAIR_MANUAL_APPGALLERY_DETAILS";

    /**
     * Manual repair ID for a settings entry. Its value ends in OPEN_NOTOUCH, while the key
     * KEY_TOUCH_DISABLE_MODE is a separate lowercase string.
     */
    public static final String REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH = "REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH";

    /**
     * Manual repair ID for a magazine setting. ENABLE_MAGAZINE_LOCK_FEATURE above is the related
     * lowercase key string.
     */
    public static final String REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE =
        "REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE";

    /**
     * Broadcast
     */
    public static final String REPAIR_BROADCAST_APP_TEST =
        "REPAIR_ANY_TYPE_74_NAME_rr_repair_setting_clear_catch_app_ARRAY__KEY_test_VALUE";

    /**
     * Lowercase key string for the ct_lte_mode entry. It is used verbatim like the other keys.
     */
    public static final String CT_LTE_MODE = "ct_lte_mode";

    // DUAL_CLOCKS
    public static final String DUAL_CLOCKS = "dual_clocks";

    // VIBIRATE_WHEN_SILENT
    public static final String PROP_VIBIRATE_WHEN_SILENT = "vibirate_when_silent";

    // SIM1
    public static final String SIM1_TYPE = "vibrate_when_ringing";

    // SIM2
    public static final String SIM2_TYPE = "vibrate_when_ringing2";

    /**
     * Value matching the standard Android Settings.System key name for notification light pulsing.
     */
    public static final String PROP_LIGHT_PULSE = "notification_light_pulse";

    /**
     * status
     */
    // Dual LTE capability property.
    public static final String PROPERTY_DUAL_LTE_CAP = "persist.radio.dualltecap";

    /**
     * error codes
     */
    public static final String ERRORNO_SETUPFAILED = "199201000";

    /**
     * Error codes are nine-digit strings rather than ints, so compare them with equals() and keep
     * any leading digits exactly as written. This is the code for a data format error.
     */
    public static final String ERRORNO_DATAFORMAT = "199202000";

    /**
     * Error code for the dual clocks case. It shares its leading digits with the other 1992 codes
     * above and below.
     */
    public static final String ERRORNO_DOUBLECLOCKS = "199203000";

    // The product is not in mainland China.
    public static final String ERRORNO_NOTISPRODUCTINLANDCHINA = "199204000";

    /**
     * Error code for the student mode case.
     */
    public static final String ERRORNO_STUDENTMODE = "199205000";

    /**
     * Error code for the time management case.
     */
    public static final String ERRORNO_TIMEMANAGEMENT = "199206000";

    /**
     * Error code for the unsupported case. It is kept separate from the UNSUPPORT status string
     * "unsupport" near the top.
     */
    public static final String ERRORNO_UNSUPPORT = "199207000";

    // 修复接口返回失败
    public static final String ERRORNO_REPAIRFAILED = "199208000";

    /**
     * Magazine lock is already enabled.
     */
    public static final String ERRORNO_MAGAZINELOCKENABLED = "147201000";

    /**
     * Application is not installed.
     */
    public static final String ERRORNO_APPNOTINSTALLED = "147202000";

    /**
     * Error code for the airplane mode case. It shares its leading three digits with the telecom
     * card and SIM card codes below.
     */
    public static final String ERRORNO_AIRPLANEMODE = "104201000";

    /**
     * Telecom card error.
     */
    public static final String ERRORNO_TELECOMCARD = "104202000";

    /**
     * SIM card is not inserted.
     */
    public static final String ERRORNO_SIMUNINSERTED = "104203000";

    /**
     * Super power save mode is already enabled.
     */
    public static final String ERRORNO_SUPERPOWERSAVEMODE = "103201000";

    /**
     * Power save mode is already enabled.
     */
    public static final String ERRORNO_POWERSAVEMODE = "103202000";

    /**
     * Declared after the power save codes, but its digits put it with the 104 group, next to
     * ERRORNO_SIMSINGLE at 104205000.
     */
    public static final String ERRORNO_MOBILESKYMODE = "104206000";

    /**
     * 单卡，需要双卡
     */
    public static final String ERRORNO_SIMSINGLE = "104205000";

    /**
     * From here on the REPAIR_SETTING_ IDs repeat their own names as values. The two exceptions in
     * this class are REPAIR_SETTING_ENABLE_4G and REPAIR_SETTING_CLOSE_MAPLE_SYSTEM_SINGLE, whose
     * values differ from their names.
     */
    public static final String REPAIR_SETTING_WLAN_UNAVAILABLE = "REPAIR_SETTING_WLAN_UNAVAILABLE";

    /**
     * Repair item ID whose value is longer than REPAIR_SETTING_WLAN_UNAVAILABLE's, so an equality
     * match is needed to tell the WLAN IDs apart.
     */
    public static final String REPAIR_SETTING_WLAN_AND_SWITCH = "REPAIR_SETTING_WLAN_AND_SWITCH";

    public static final String REPAIR_SETTING_WIFI_SWITCH = "REPAIR_SETTING_WIFI_SWITCH";

    public static final String REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH =
        "REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH";

    public static final String REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS = "REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS";

    public static final String REPAIR_SETTING_NOT_DISTURB = "REPAIR_SETTING_NOT_DISTURB";

    /**
     * Repair item ID for the carrier switch, not to be confused with PROP_BAR_OPERATORS, which is
     * a settings key.
     */
    public static final String REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH = "REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH";

    /**
     * A different string from REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH further down, so the two never
     * compare equal.
     */
    public static final String REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH = "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH";

    /**
     * Per-SIM pair of repair item IDs. The SIM1 and SIM2 values differ only in the final digit.
     */
    public static final String REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1 = "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1";

    /**
     * SIM2 counterpart of the ID above.
     */
    public static final String REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2 = "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2";

    public static final String REPAIR_SETTING_DEFAULT_MOBILE_DATA = "REPAIR_SETTING_DEFAULT_MOBILE_DATA";

    /**
     * Repair item ID next to the PROP_LOW_RESOLUTION_SWITCH key string near the top. Both stay
     * distinct strings.
     */
    public static final String REPAIR_SETTING_SMART_RESOLUTION_SWITCH = "REPAIR_SETTING_SMART_RESOLUTION_SWITCH";

    /**
     * GPS mode and GPS switch are two separate IDs whose values share the REPAIR_SETTING_GPS_
     * prefix.
     */
    public static final String REPAIR_SETTING_GPS_MODE = "REPAIR_SETTING_GPS_MODE";

    public static final String REPAIR_SETTING_GPS_SWITCH = "REPAIR_SETTING_GPS_SWITCH";

    public static final String REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH = "REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH";

    public static final String REPAIR_SETTINGS_ACTIVE_SIMCARD = "REPAIR_SETTINGS_ACTIVE_SIMCARD";

    public static final String REPAIR_SETTING_DATACON_SWITCH = "REPAIR_SETTING_DATACON_SWITCH";

    public static final String REPAIR_SETTINGS_ACESS_MY_LOCATION = "REPAIR_SETTINGS_ACESS_MY_LOCATION";

    public static final String REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH = "REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH";

    public static final String REPAIR_SETTING_DUAL_SIM_4G_SWITCH = "REPAIR_SETTING_DUAL_SIM_4G_SWITCH";

    public static final String REPAIR_SETTING_TEXT_SIZE_SWITCH = "REPAIR_SETTING_TEXT_SIZE_SWITCH";

    public static final String REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH = "REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH";

    public static final String REPAIR_SETTING_SLEEPTIME_SWITCH = "REPAIR_SETTING_SLEEPTIME_SWITCH";

    public static final String REPAIR_SETTING_DATA_ROAMING_SWITCH = "REPAIR_SETTING_DATA_ROAMING_SWITCH";

    public static final String REPAIR_SETTING_NFC_SWITCH = "REPAIR_SETTING_NFC_SWITCH";

    public static final String REPAIR_SETTING_NAVIDOCK_SWITCH = "REPAIR_SETTING_NAVIDOCK_SWITCH";

    public static final String REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP = "REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP";

    public static final String REPAIR_SETTING_WLAN_SCAN_SWITCH = "REPAIR_SETTING_WLAN_SCAN_SWITCH";

    /**
     * Holds the same value as REPAIR_SETTING_ENABLE_4G, so the two constants are equal under
     * equals() and can be used in place of each other.
     */
    public static final String REPAIR_SETTING_ENABLE_4G_SWITCH = "REPAIR_SETTING_ENABLE_4G_SWITCH";

    public static final String REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH = "REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH";

    public static final String REPAIR_SETTING_COLORCORRECTION_SWITCH = "REPAIR_SETTING_COLORCORRECTION_SWITCH";

    public static final String REPAIR_SETTING_SCREEN_TOUCH_SOUND_SWITCH = "REPAIR_SETTING_SCREEN_TOUCH_SOUND_SWITCH";

    public static final String REPAIR_SETTING_SCREEN_LOCK_SOUND_SWITCH = "REPAIR_SETTING_SCREEN_LOCK_SOUND_SWITCH";

    public static final String REPAIR_SETTING_APP_TWIN_SWITCH = "REPAIR_SETTING_APP_TWIN_SWITCH";

    public static final String REPAIR_SETTING_SMART_NOTIFICATIONS_SWITCH = "REPAIR_SETTING_SMART_NOTIFICATIONS_SWITCH";

    /**
     * Repair item ID distinct from REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH, because that one
     * carries an extra MOBILE_ segment.
     */
    public static final String REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH = "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH";

    public static final String REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH = "REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH";

    public static final String REPAIR_SETTING_AUTOLIGHT_SWITCH = "REPAIR_SETTING_AUTOLIGHT_SWITCH";

    public static final String REPAIR_SETTING_NOTEBARLIGHT_SWITCH = "REPAIR_SETTING_NOTEBARLIGHT_SWITCH";

    public static final String REPAIR_SETTING_NOTEBARNETSPEED_SWITCH = "REPAIR_SETTING_NOTEBARNETSPEED_SWITCH";

    public static final String REPAIR_SETTING_DISPLAY_CARRIER_NAME_SWITCH = "REPAIR_SETTING_DISPLAY_CARRIER_NAME_SWITCH";

    public static final String REPAIR_SETTING_USBDEBUG_SWITCH = "REPAIR_SETTING_USBDEBUG_SWITCH";

    public static final String REPAIR_SETTING_NOTIFICATION_METHOD_SWITCH = "REPAIR_SETTING_NOTIFICATION_METHOD_SWITCH";

    public static final String REPAIR_SETTING_VIBRATES_SWITCH = "REPAIR_SETTING_VIBRATES_SWITCH";

    public static final String REPAIR_SETTING_DUAL_CLOCKS_SWITCH = "REPAIR_SETTING_DUAL_CLOCKS_SWITCH";

    public static final String REPAIR_SETTING_COVER_MODE_SWITCH = "REPAIR_SETTING_COVER_MODE_SWITCH";

    public static final String REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH = "REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH";

    public static final String REPAIR_SETTING_LAUNCH_APPS_SWITCH = "REPAIR_SETTING_LAUNCH_APPS_SWITCH";

    /**
     * Sound IDs for music and alarm. Their values differ only after REPAIR_SETTING_SOUND_, and
     * REPAIR_SETTING_SOUND below is their common prefix.
     */
    public static final String REPAIR_SETTING_SOUND_MUSIC = "REPAIR_SETTING_SOUND_MUSIC";

    public static final String REPAIR_SETTING_SOUND_ALARM = "REPAIR_SETTING_SOUND_ALARM";

    public static final String REPAIR_SETTING_BATTERY_PERCENTAGE_SWITCH = "REPAIR_SETTING_BATTERY_PERCENTAGE_SWITCH";

    public static final String REPAIR_SETTING_BLUETOOTH_SWITCH = "REPAIR_SETTING_BLUETOOTH_SWITCH";

    public static final String REPAIR_SETTING_BLUETOOTH_TETHERING_SWITCH = "REPAIR_SETTING_BLUETOOTH_TETHERING_SWITCH";

    public static final String REPAIR_SETTING_DATA_SAVER_SWITCH = "REPAIR_SETTING_DATA_SAVER_SWITCH";

    public static final String REPAIR_SETTING_DATA_SAVER_APPS_SWITCH = "REPAIR_SETTING_DATA_SAVER_APPS_SWITCH";

    public static final String REPAIR_SETTING_MAGINFICATION_SWITCH = "REPAIR_SETTING_MAGINFICATION_SWITCH";

    public static final String REPAIR_SETTING_GLOVE_MODE_SWITCH = "REPAIR_SETTING_GLOVE_MODE_SWITCH";

    /**
     * Repair item ID declared alongside ACTIVITY_SOFTWARE_UPDATE below.
     */
    public static final String REPAIR_SETTING_SOFTWARE_UPDATE = "REPAIR_SETTING_SOFTWARE_UPDATE";

    public static final String REPAIR_SETTING_SOUND = "REPAIR_SETTING_SOUND";

    /**
     * Repair item ID whose class name is given by ACTIVITY_IGNORE_BATTERY_OPTIMIZATION just below.
     * The $ in that name marks a nested class in Java's binary naming.
     */
    public static final String REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION = "REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION";

    // portable wlan hotspot
    public static final String ACTIVITY_PORTABLE_WLAN_HOTSPOT = "com.android.settings.Settings$WifiApSettingsActivity";

    // battery saving manage apps
    public static final String ACTIVITY_IGNORE_BATTERY_OPTIMIZATION = "com.android.settings.Settings$HighPowerApplicationsActivity";

    /**
     * Fully qualified activity class name for the software update entry.
     */
    public static final String ACTIVITY_SOFTWARE_UPDATE = "com.huawei.android.hwouc.ui.activities.MainEntranceActivity";

    /**
     * Lowercase rr_ strings, in the same form as the rr_ segment embedded in
     * REPAIR_BROADCAST_APP_TEST. Each of these three has a twin ending in _o.
     */
    public static final String RR_REPAIR_WLAN_SCAN_SWITCH = "rr_repair_wlan_scan_switch";

    /**
     * Twin of RR_REPAIR_WLAN_SCAN_SWITCH, differing only by the _o suffix.
     */
    public static final String RR_REPAIR_WLAN_SCAN_SWITCH_O = "rr_repair_wlan_scan_switch_o";

    /**
     * Base form of the WiFi switch string. Its twin, with the _o suffix, follows.
     */
    public static final String RR_REPAIR_SETTING_WIFI_SWITCH = "rr_repair_setting_wifi_switch";

    /**
     * Twin of RR_REPAIR_SETTING_WIFI_SWITCH, with the _o suffix.
     */
    public static final String RR_REPAIR_SETTING_WIFI_SWITCH_O = "rr_repair_setting_wifi_switch_o";

    /**
     * Base form of the WLANs switch string.
     */
    public static final String RR_REPAIR_SETTING_WLANS_SWITCH = "rr_repair_setting_wlans_switch";

    /**
     * Twin of RR_REPAIR_SETTING_WLANS_SWITCH, with the _o suffix.
     */
    public static final String RR_REPAIR_SETTING_WLANS_SWITCH_O = "rr_repair_setting_wlans_switch_o";

    /**
     * Class name whose package root matches those of ACTIVITY_SYSTEM_OPTIMIZATION,
     * ACTIVITY_MANAGE_MANUALLY and ACTIVITY_ONE_KEY_SAVE_POWER.
     */
    public static final String SYSTEMMANAGER_MAINACTIVITY = "com.huawei.systemmanager.mainscreen.MainScreenActivity";

    /**
     *  private construction method
     */
    private RepairRemoteParams() {

    }
}

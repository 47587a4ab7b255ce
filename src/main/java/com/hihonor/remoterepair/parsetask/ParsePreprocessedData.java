/*
 * Builds a table that maps repair item keys to preprocessing callbacks. Each callback takes a
 * context and an item's data and hands them to a shared DisplayFilter, to AssociatedAppUtil or to
 * a secure-settings lookup. The constructor creates an empty FunctionMap over a presized HashMap.
 * getPreprocessedDatas then runs every private registration helper in a fixed order and returns
 * that same map. The callbacks are only stored here, not run, so they see the context and data
 * supplied by whoever invokes them later. Keys registered by more than one helper make that call
 * order significant.
 */
package com.hihonor.remoterepair.parsetask;

import android.provider.Settings;

import com.hihonor.remoterepair.repairutil.AssociatedAppUtil;
import com.hihonor.remoterepair.repairutil.DisplayFilter;
import com.hihonor.remoterepair.repairutil.FunctionMap;

import java.util.HashMap;

/**
 * 解析预处理过程类
 *
 */
public class ParsePreprocessedData {

    /**
     * Initial capacity handed to the HashMap behind the FunctionMap; it only sizes the map up
     * front and does not limit how many keys can be registered.
     */
    private static final int DEFAULT_MAP_SIZE = 128;

    /**
     * Filled by the registration helpers; the same instance is returned to every caller of
     * getPreprocessedDatas.
     */
    private FunctionMap<String> mPreprocessedDatas;

    /**
     * One DisplayFilter serves every callback that uses an instance method; the lambdas read this
     * field when they run, not when they are registered.
     */
    private DisplayFilter mFilter;

    public ParsePreprocessedData() {
        // The map exists before any registration helper runs, so the helpers can add to it
        // directly.
        mPreprocessedDatas = new FunctionMap<>(new HashMap<>(DEFAULT_MAP_SIZE));
        mFilter = new DisplayFilter();
    }

    /**
     * 得到预处理的数据
     *
     * @return 预处理数据集
     */
    public FunctionMap<String> getPreprocessedDatas() {
        // Each call repeats every registration on the same map instead of building a new one.
        // Several helpers register the same keys, so this order decides which registration comes
        // last.
        preprocessedDataFilterForWifi();
        preprocessedDataFilterForDataConnection();
        preprocessedDataFilterForTime();
        preprocessedDataFilterForScreen();
        preprocessedDataFilterForSim();
        preprocessedDataFilterForBattery();
        preprocessedDataFilterForKeyboard();
        preprocessedDataFilterForGps();
        preprocessedDataFilterForSystem();
        preprocessedDataFilterForFingerPrint();
        preprocessedDataFilterForPowerSaveMode();
        preprocessedDataFilterForApp();
        preprocessedDataFilterForEmuiVersion();
        preprocessedDataFilterForAir();
        preprocessedDataFilterDouble4G();
        preprocessedDataFilterForNetwork();
        preprocessedDataFilterForContact();
        preprocessedDataFilterDisplay();
        return mPreprocessedDatas;
    }

    /**设置-显示预处理
     *
     */
    private void preprocessedDataFilterDisplay() {
        // Of the first three display entries, the night-mode one calls a static DisplayFilter
        // method and the tone and colour ones use the shared instance; none of the three reads the
        // context or data arguments.
        mPreprocessedDatas.add("REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH",
                (context, data) ->
                        mFilter.filterNaturalColor());
        mPreprocessedDatas.add("REPAIR_SETTING_UI_MODE_NIGHT_SWITCH",
                (context, data) ->
                        DisplayFilter.filterNightMode());
        mPreprocessedDatas.add("REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH",
                (context, data) ->
                        mFilter.filterColorAdjust());
        mPreprocessedDatas.add("REPAIR_SETTING_ACCESSIBILE_DISPLAY_INVERSION_ENABLE_SWITCH",
                (context, data) -> {
                    // The item data supplies the secure-setting name through getDataProp, and -1
                    // is the fallback when that setting is absent; for example, a stored 1 yields
                    // 2, while a missing setting yields 0.
                    int value = Settings.Secure.getInt(context.getContentResolver(),
                            data.getDataProp(), -1);
                    // 未设置时返回0，否则返回2
                    return value == -1 ? 0 : 2;
                });
    }

    /**WLAN相关数据预处理
     *
     */
    private void preprocessedDataFilterForWifi() {
        // The WLAN switch and unavailable-WLAN checks receive context and data, the latter through
        // filterForAirSimCard; the keep-during-sleep check needs neither argument.
        mPreprocessedDatas.add("REPAIR_SETTING_WIFI_SWITCH",
                (context, data) ->
                        mFilter.filterForWlanOff(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_WLAN_UNAVAILABLE",
                (context, data) ->
                        mFilter.filterForAirSimCard(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP",
                (context, data) ->
                        mFilter.filterForKeepWlanDuringSleep());
    }

    /**数据连接相关预处理
     *
     */
    private void preprocessedDataFilterForDataConnection() {
        // Four of the six data-connection checks receive context and data; the
        // mobile-data-always-on and traffic-display checks take no arguments.
        mPreprocessedDatas.add("REPAIR_SETTING_DATACON_SWITCH",
                (context, data) ->
                        mFilter.filterForDataConn(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_ENABLE_4G_SWITCH",
                (context, data) ->
                        mFilter.filterFor4gAir(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH",
                (context, data) ->
                        mFilter.filterForMobileDataAlwaysOn());
        mPreprocessedDatas.add("REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH",
                (context, data) ->
                        mFilter.filterForDataAlwaysOn(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_DATA_ROAMING_SWITCH",
                (context, data) ->
                        mFilter.filterForDataRoaming(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH",
                (context, data) ->
                        mFilter.filterForDisplayTraffic());
    }

    /**日期和时间相关预处理
     *
     */
    private void preprocessedDataFilterForTime() {
        // Both time checks need only the context, not the item data.
        mPreprocessedDatas.add("REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH",
                (context, data) ->
                        mFilter.filterForAutoTimeZone(context));
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_CLOCKS_SWITCH",
                (context, data) ->
                        mFilter.filterForDoubleClock(context));
    }

    /**屏幕相关预处理
     *
     */
    private void preprocessedDataFilterForScreen() {
        // filterForNoteBraAutoScreen needs only the context.
        mPreprocessedDatas.add("REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH",
                (context, data) ->
                        mFilter.filterForNoteBraAutoScreen(context));
    }

    /**SIM卡相关预处理
     *
     */
    private void preprocessedDataFilterForSim() {
        // All three SIM entries use the context; the active-SIM and APN-reset checks also receive
        // the item data, while the VoLTE check does not.
        mPreprocessedDatas.add("REPAIR_SETTINGS_ACTIVE_SIMCARD",
                (context, data) ->
                        mFilter.filterForAirSimVersion(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH",
                (context, data) ->
                        mFilter.filterVolteHd(context));
        mPreprocessedDatas.add("REPAIR_SETTING_RESET_TO_DEFAULT_APN", (context, data) ->
                mFilter.filterApnResetToDefault(context, data));
    }

    /**应用电池白名单预处理
     *
     */
    private void preprocessedDataFilterForBattery() {
        // The battery optimisation check needs the item data as well as the context.
        mPreprocessedDatas.add("REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION",
                (context, data) ->
                        mFilter.filterForIgnoreBatteryOptimized(context, data));
    }

    /**系统键盘相关预处理
     *
     */
    private void preprocessedDataFilterForKeyboard() {
        // The single-hand keyboard check takes neither context nor data.
        mPreprocessedDatas.add("REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH",
                (context, data) ->
                        mFilter.filterForSingleKeyboard());
    }

    /**全局定位预处理
     *
     */
    private void preprocessedDataFilterForGps() {
        // The GPS mode check likewise ignores both callback arguments.
        mPreprocessedDatas.add("REPAIR_SETTING_GPS_MODE",
                (context, data) ->
                        mFilter.filterForGpsMode());
    }

    /**系统组件预处理
     *
     */
    private void preprocessedDataFilterForSystem() {
        // The system-components check uses only the context.
        mPreprocessedDatas.add("REPAIR_SETTINGS_SYSTEM_COMPONENTS",
                (context, data) ->
                        mFilter.filterForSystemComponents(context));
    }

    /**联系人通知开关预处理
     *
     */
    private void preprocessedDataFilterForContact() {
        mPreprocessedDatas.add("REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH",
                (context, data) ->
                        mFilter.filterForContactNotification());
    }

    /**指纹设置预处理
     *
     */
    private void preprocessedDataFilterForFingerPrint() {
        // Both fingerprint keys share one filter that receives only the item data and not the key,
        // so it can tell the two items apart only through that data.
        mPreprocessedDatas.add("REPAIR_SETTING_FINGER_PRINT_TAKE_PHOTO_SWITCH",
                (context, data) ->
                        mFilter.filterForFingerPrint(data));
        mPreprocessedDatas.add("REPAIR_SETTING_FINGER_PRINT_ANSWER_CALL_SWITCH",
                (context, data) ->
                        mFilter.filterForFingerPrint(data));
    }

    /**节电相关设置预处理
     *
     */
    private void preprocessedDataFilterForPowerSaveMode() {
        // The sleep-time check takes no arguments, whereas the auto-sync check receives only the
        // item data.
        mPreprocessedDatas.add("REPAIR_SETTING_SLEEPTIME_SWITCH",
                (context, data) ->
                        mFilter.filterForSleepTime());
        mPreprocessedDatas.add("REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH",
                (context, data) ->
                        mFilter.filterForPowerSaveMode(data));
    }

    /**热点、挂断及双卡等相关预处理
     *
     */
    private void preprocessedDataFilterForAir() {
        // All four keys here share filterForAir, which gets only the context.
        mPreprocessedDatas.add("REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH",
                (context, data) ->
                        mFilter.filterForAir(context));
        mPreprocessedDatas.add("REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH",
                (context, data) ->
                        mFilter.filterForAir(context));
        // This key and the next are added again by preprocessedDataFilterDouble4G, which
        // getPreprocessedDatas calls after this helper.
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS",
                (context, data) ->
                        mFilter.filterForAir(context));
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_SETTINGS",
                (context, data) ->
                        mFilter.filterForAir(context));
    }

    /**双卡双4G相关设置预处理
     *
     */
    private void preprocessedDataFilterDouble4G() {
        // All three entries share filterDouble4G with only the context; the last two keys repeat
        // ones already registered by preprocessedDataFilterForAir.
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_4G_SWITCH",
                (context, data) ->
                        mFilter.filterDouble4G(context));
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS",
                (context, data) ->
                        mFilter.filterDouble4G(context));
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_SETTINGS",
                (context, data) ->
                        mFilter.filterDouble4G(context));
    }

    /**EMUI版本相关设置预处理
     *
     */
    private void preprocessedDataFilterForEmuiVersion() {
        mPreprocessedDatas.add("REPAIR_SETTING_ONE_KEY_SAVE_POWER",
                (context, data) ->
                        mFilter.filterForOneKeySavePower(context, data));
        // Unlike the one-key save-power entry, this check ignores context and data and passes a
        // fixed version string to filterForEmuiVersion.
        mPreprocessedDatas.add("REPAIR_SETTING_BATTSAVE_SWITCH",
                (context, data) ->
                        mFilter.filterForEmuiVersion("9.0.0"));
    }

    /**应用相关设置预处理
     *
     */
    private void preprocessedDataFilterForApp() {
        // App entries go either to the shared DisplayFilter or to the static
        // AssociatedAppUtil.filterForApp, which receives context and data; six keys in this helper
        // use filterForApp.
        mPreprocessedDatas.add("REPAIR_SETTING_APP_TWIN_SWITCH",
                (context, data) ->
                        mFilter.filterForWeChat(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_DATA_SAVER_APPS_SWITCH",
                (context, data) ->
                        AssociatedAppUtil.filterForApp(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_CLERA_CACHE_APPS",
                (context, data) ->
                        AssociatedAppUtil.filterForApp(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH",
                (context, data) ->
                        AssociatedAppUtil.filterForApp(context, data));
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY",
                (context, data) ->
                        mFilter.filterForNotchDisplay(context, data));
        mPreprocessedDatas.add("REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT",
                (context, data) ->
                        mFilter.filterForWeChatUpdate(context));
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY",
                (context, data) ->
                        mFilter.filterForAppFullScreen(context, data));
        // This key is registered again further down with filterForAppBanners, which takes no
        // arguments; which of the two the map keeps is decided by FunctionMap.add.
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_BANNERS",
                (context, data) ->
                        AssociatedAppUtil.filterForApp(context, data));
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_DRAW_OVER_OTHER",
                (context, data) ->
                        AssociatedAppUtil.filterForApp(context, data));
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_DISPLAY_RATIO",
                (context, data) ->
                        mFilter.filterForAppDisplayRatio(context, data));
        // The key is used exactly as written and goes through the same AssociatedAppUtil check as
        // the other app-list entries.
        mPreprocessedDatas.add(
                "REPAIR_ANY_TYPE_74_NAME_rr_repair_setting_clear_catch_app_ARRAY__KEY_test_VALUE",
                (context, data) ->
                        AssociatedAppUtil.filterForApp(context, data)
        );
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_BANNERS",
                (context, data) ->
                        mFilter.filterForAppBanners());
        mPreprocessedDatas.add("REPAIR_SETTING_SMART_NOTIFICATIONS_SWITCH",
                (context, data) ->
                        mFilter.filterForSmartNotifications());
        mPreprocessedDatas.add("REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH",
                (context, data) ->
                        mFilter.filterForShowStepCount(context));
        // The USB debugging check receives both context and data.
        mPreprocessedDatas.add("REPAIR_SETTING_USBDEBUG_SWITCH",
                (context, data) ->
                        mFilter.filterForUsbDebug(context, data));
    }

    /**网络相关预处理
     *
     */
    private void preprocessedDataFilterForNetwork() {
        // Both network checks receive context and data.
        mPreprocessedDatas.add("REPAIR_SETTING_NETWORKED_APPS_SWITCH",
                (context, data) ->
                        mFilter.filterForNetworkedApps(context, data));
        mPreprocessedDatas.add("REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH",
                (context, data) ->
                        mFilter.filterForNetworkCarrier(context, data));
    }
}

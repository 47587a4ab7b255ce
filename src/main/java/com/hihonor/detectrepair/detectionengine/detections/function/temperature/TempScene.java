/*
 * Sorts recorded device temperature data into "hot scene" advice for a temperature detection
 * report. Daily peak records (MaxTempDayInfo) go through getTestAdv, which runs a fixed series of
 * checks and returns each matching TempAdvEnum once. Hourly records (TempChartByHour) feed two
 * paths: selfDetectGetLatestHourInfo returns a map of code-string pairs, and getEmui8ChartAdvTop3
 * returns at most three advice entries, kept in the order the checks run. mIsEmuiEight is set in
 * the constructor and switches several checks on or off. The static lists sChargingHotApps and
 * sMultiHotApps are filled by getTestAdv and read back through getChargingHotApp and
 * getMultiHotApp.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.temperature;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-record state. Every check reads only the record passed in, the context, the fixed
 * package lists, or mNetworkMap.
 */
public class TempScene {
    private static final String TAG = "TempScene";

    // Divider character in package name
    private static final String POINT = "\\.";

    /**
     * Signal thresholds for each network kind, looked up through mNetworkMap by isWeaksignalCall.
     * A call counts as weak when its signal level is strictly below the threshold for its kind.
     */
    private static final int SCDMA_VALUE = -98;

    private static final int LTE_VALUE = -105;

    private static final int GSM_VALUE = -97;

    private static final int EVDO_VALUE = -99;

    private static final int UMTS_VALUE = -98;

    private static final int CDMA_VALUE = -99;

    private static final String PACKAGE_NAME_HEAD = "com";

    private static final String NETWORK_TYPE_GSM = "GSM";
    private static final String NETWORK_TYPE_UMTS = "UMTS";
    private static final String NETWORK_TYPE_TD_SCDMA = "TD-SCDMA";
    private static final String NETWORK_TYPE_CDMA = "CDMA";
    private static final String NETWORK_TYPE_EVDO = "EVDO";
    private static final String NETWORK_TYPE_LTE = "LTE";
    /**
     * Used by isHotSignalBad: a signal level of 3 or lower counts as bad, and the comparison
     * includes 3.
     */
    private static final int SIGNAL_LEVEL_3 = 3;

    // Maximum temperature difference between the sensors
    private static final int TEMPERATURE_DIFF_3_DEGREE = 3;
    /**
     * Lower bound used by isAmTempHigh. The coolest of the five sensors must read strictly above
     * 30 for the check to pass.
     */
    private static final int TEMPERATURE_30_DEGREE = 30;

    /**
     * Compared with getForeAppType() by appTypeJudge. A match on this code adds PLAY_GAME advice,
     * and a match on APP_TYPE_NAVI adds MAP_NAV advice.
     */
    private static final int APP_TYPE_GAME = 9;

    private static final int APP_TYPE_NAVI = 3;

    // Minimum number of background apps to report
    private static final int APP_REPORT_COUNT = 2;

    // Game package name

    private static final String TMGP_CF = "com.tencent.tmgp.cf";

    private static final String NETEASE_HYXD = "com.netease.hyxd.huawei";

    private static final String TMGP_PUBGMHD = "com.tencent.tmgp.pubgmhd";

    private static final String TMGP_PUBGM = "com.tencent.tmgp.pubgm";

    // Device high brightness
    private static final int STANDARD_BRIGHTNESS = 4900;

    /**
     * Threshold for isSunLight. Only an ambient light reading strictly above 10000 counts.
     */
    private static final int STANDARD_SUN_LIGHT = 10000;

    private static final String LONGZHU_TGA = "com.longzhu.tga";

    private static final String VIDEO_LIVE_PLATFORM = "com.panda.videoliveplatform";

    private static final String DUOWAN_MOBILE = "com.duowan.mobile";

    // Live broadcast package name
    private static final String DOUYU_ANDROID = "air.tv.douyu.android";

    private static final String HUAWEI_CAMERA = "com.huawei.camera";

    private static final String SNOW_CAMERA = "com.campmobile.snowcamera";

    private static final String MEIYAN_CAMERA = "com.meitu.meiyancamera";

    private static final String LEMON_FACEU = "com.lemon.faceu";

    private static final String MTXX_MTXX = "com.mt.mtxx.mtxx";

    private static final String TMGP_SPEED_MOBILE = "com.tencent.tmgp.speedmobile";

    private static final String TMPG_SGAME = "com.tencent.tmgp.sgame";

    // Map Navigation
    private static final String DAIDU_MINIMAP = "com.baidu.minimap";

    private static final String AUTO_NAVI_MINIMAP = "com.autonavi.minimap";

    private static final String ANDROID_ANIMAL = "com.happyelements.AndroidAnimal";

    // Webpage package name
    private static final String ANDROID_BROWSER = "com.android.browser";

    private static final String CHROME = "com.android.chrome";

    private static final String BAIDU_BROWSER_APPS = "com.baidu.browser.apps";

    private static final String TENCENT_MTT = "com.tencent.mtt";

    private static final String UC_MOBILE = "com.UCMobile";

    private static final String OUPENG_BROWSER = "com.oupeng.browser";

    private static final String QIHOO_BROWSER = "com.qihoo.browser";

    private static final String IJINSHAN_BROWSER_FAST = "com.ijinshan.browser_fast";

    private static final String SOUGOU_MOBILE_EXPLORE = "sougou.mobile.explore";

    private static final String NETEASE_WYCLX = "com.netease.wyclx";

    private static final String NETEASE_ZJZ = "com.netease.zjz.huawei";

    private static final String NETEASE_WYCLX_HUAWEI = "com.netease.wyclx.huawei";

    private static final String QQ_GAME_HLDDZ = "com.qqgame.hlddz";

    private static final String ENTERPRISE_NGHSOD = "com.miHoYo.enterprise.NGHSoD";

    private static final String KUGOU_ANDROID = "com.kugou.android";

    private static final String KUWO_PLAYER = "cn.kuwo.player";

    private static final String QQ_MUSIC = "com.tencent.qqmusic";

    private static final String CLOUD_MUSIC = "com.netease.cloudmusic";

    private static final String TTPOD_SUPPORT = "com.sds.android.ttpod.support";

    private static final String XIAMI_MAIN = "fm.xiami.main";

    /**
     * Built with double-brace initialization, which makes an anonymous ArrayList subclass.
     * isPlayingMusic matches entries by exact string equality, against both the foreground app and
     * the top-app map keys.
     */
    private static List<String> sMusicApps = new ArrayList<String>(10) {
        {
            add(KUWO_PLAYER);
            add(QQ_MUSIC);
            add(KUGOU_ANDROID);
            add(CLOUD_MUSIC);
            add(TTPOD_SUPPORT);
            add(XIAMI_MAIN);
        }
    };

    // Visit the Web browsing package name
    private static List<String> sBrowersApps = new ArrayList<String>(10) {
        {
            add(ANDROID_BROWSER);
            add(CHROME);
            add(BAIDU_BROWSER_APPS);
            add(TENCENT_MTT);
            add(UC_MOBILE);
            add(OUPENG_BROWSER);
            add(QIHOO_BROWSER);
            add(IJINSHAN_BROWSER_FAST);
            add(SOUGOU_MOBILE_EXPLORE);
        }
    };

    /**
     * Only an initial capacity, not a limit. Lists created with it still grow past ten entries.
     */
    private static final int ARRAY_CAPACITY = 10;

    // Maximum size of the top advise list
    private static final int ADVISE_LIST_SIZE = 3;

    /**
     * Per-instance map keyed by the exact signal-kind strings. A kind missing from it, or
     * differing in case, never produces a weak-signal result.
     */
    private Map<String, Integer> mNetworkMap = new HashMap<String, Integer>(10) {
        {
            put(NETWORK_TYPE_GSM, GSM_VALUE);
            put(NETWORK_TYPE_UMTS, UMTS_VALUE);
            put(NETWORK_TYPE_TD_SCDMA, SCDMA_VALUE);
            put(NETWORK_TYPE_CDMA, CDMA_VALUE);
            put(NETWORK_TYPE_EVDO, EVDO_VALUE);
            put(NETWORK_TYPE_LTE, LTE_VALUE);
        }
    };

    /**
     * True when Utils.getEmuiSdkInt() is below 17. It gates the charging branch, video-call, live
     * and background-app checks in getTestAdv, plus the background-app and video-call codes in
     * selfDetectGetLatestHourInfo.
     */
    private boolean mIsEmuiEight = false;

    /**
     * Used to turn package names into program names through
     * CommonUtils.getProgramNameByPackageName, and passed on to the helper instance that
     * getTestAdv creates.
     */
    private Context mContext = null;

    /**
     * Initial capacity of the self-detection result map. Up to eight pairs can be added, and the
     * HashMap grows as needed.
     */
    private static final int SELF_DETECTION_DEFAULT_INITIAL_CAPACITY = 5;

    // Names of the apps found hot while charging
    private static ArrayList<String> sChargingHotApps = new ArrayList<String>(ARRAY_CAPACITY);

    // Names of the apps found hot while running in the background
    private static ArrayList<String> sMultiHotApps = new ArrayList<String>(ARRAY_CAPACITY);

    /**
     * the construction of TempScene
     *
     * @param context context
     */
    public TempScene(Context context) {
        // The flag is read once here, so its value is fixed for the life of the instance.
        mContext = context;
        mIsEmuiEight = Utils.getEmuiSdkInt() < 17;
    }

    /**
     * Brightness of the LCD is too high
     *
     * @param maxTempDayInfo the max temp day info
     * @return true if the lcd brightness is high
     */
    private boolean isLcdBgHigh(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Strictly greater than 4900, so a back brightness of exactly 4900 does not count as high.
        return maxTempDayInfo.getBackBrightness() > STANDARD_BRIGHTNESS;
    }

    /**
     * check wi-fi hot is open
     *
     * @param maxTempDayInfo max temp day info
     * @return true if the state of wi-fi hot is open
     */
    private boolean isWifihotOpen(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Only the exact state value 1 counts as the hotspot being on; any other value reads as
        // off.
        return (maxTempDayInfo.getWifiApState() == 1);
    }

    /**
     * Judgment is quick charging
     *
     * @param maxTempDayInfo max temp day info
     * @return true if is quick charging
     */
    private boolean isQuickCharging(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Uses the same charge-state codes as the hourly overload, through isQuickCharging(int).
        return isQuickCharging(maxTempDayInfo.getChargingState());
    }

    /**
     * Judgment is quick charging
     *
     * @param tempInfo temp info
     * @return true if is quick charging
     */
    private boolean isQuickCharging(TemperatureInfo.TempChartByHour tempInfo) {
        return isQuickCharging(tempInfo.getChargeState());
    }

    /**
     * Judgment is charging scene
     *
     * @param maxTempDayInfo max temp day info
     * @return true if is charging scene
     */
    private boolean isCharging(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Requires charging state 1 and a positive average power. isChargingUsingApp uses the same
        // state with a negative power, so an average power of exactly zero matches neither check.
        return maxTempDayInfo.getChargingState() == 1 && maxTempDayInfo.getAveragePower() > 0;
    }

    /**
     * Judgment is top app charging
     *
     * @param maxTempDayInfo max temp day info
     * @return true if is top app charging
     */
    private static boolean isChargingUsingApp(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Static and read-only on its input. getTestAdv calls it before isCharging, so state 1
        // with negative power is reported as TOPAPP_CHARGING.
        return maxTempDayInfo.getChargingState() == 1 && maxTempDayInfo.getAveragePower() < 0;
    }

    /**
     * Judgment is camera
     *
     * @param maxTempDayInfo max temp day info
     * @return true if is camera
     */
    private boolean isCamera(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        return isCamera(maxTempDayInfo.getAppName());
    }

    /**
     * is or not check camera
     *
     * @param tempInfo temp info
     * @return true if is
     */
    private boolean isCamera(TemperatureInfo.TempChartByHour tempInfo) {
        return isCamera(tempInfo.getAppName());
    }

    /**
     * is Camera
     *
     * @param appName app name
     * @return true if is app camera
     */
    private boolean isCamera(String appName) {
        // The list is rebuilt on every call. contains compares with equals, so a null or
        // differently cased name returns false.
        List<String> list = new ArrayList<>(ARRAY_CAPACITY);
        list.add(HUAWEI_CAMERA);
        list.add(SNOW_CAMERA);
        list.add(MEIYAN_CAMERA);
        list.add(LEMON_FACEU);
        list.add(MTXX_MTXX);
        return list.contains(appName);
    }

    /**
     * Judgment is in the process of video call
     *
     * @param maxTempDayInfo max temp day info
     * @return true if is in video call
     */
    private boolean isVideoChat(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // The null check comes first because the map is dereferenced twice below.
        if (NullUtil.isNull(maxTempDayInfo.getTopAppMap())) {
            return false;
        }
        // Both conditions must hold. Either camera process name must be a key of the top-app map,
        // and the foreground app must be one of the two listed messaging packages.
        return (maxTempDayInfo.getTopAppMap().containsKey("HwCamCfgSvr")
                || maxTempDayInfo.getTopAppMap().containsKey("/vendor/bin/CameraDaemon"))
                && ("com.tencent.mm".equals(maxTempDayInfo.getAppName())
                || "com.tencent.mobileqq".equals(maxTempDayInfo.getAppName()));
    }

    /**
     * Judgment is Call during time
     *
     * @param maxTempDayInfo max temp day info
     * @return true if calling
     */
    private boolean isCalling(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Only call state 1 counts, the same value that isWeaksignalCall requires.
        return maxTempDayInfo.getCallState() == 1;
    }

    /**
     * 弱信号调用
     *
     * @param info the info
     * @return true if is weak signal
     */
    private boolean isWeaksignalCall(TemperatureInfo.MaxTempDayInfo info) {
        // Example: kind "LTE" with level -110 gives -110 < -105, so true; level -100 gives false.
        // containsKey comes before get, so the Integer returned by get is never null when it is
        // unboxed.
        return info.getCallState() == 1
                && mNetworkMap.containsKey(info.getSignalKind())
                && info.getSignalLevel() < mNetworkMap.get(info.getSignalKind());
    }

    /**
     * Judgment is Game time
     *
     * @param appName package name
     * @return true if the app is a game
     */
    private boolean isPlayGame(String appName) {
        // Matches the package name exactly against a fixed set of twelve game packages.
        List<String> gameApps = new ArrayList<>(ARRAY_CAPACITY);
        gameApps.add(TMPG_SGAME);
        gameApps.add(TMGP_PUBGMHD);
        gameApps.add(TMGP_PUBGM);
        gameApps.add(NETEASE_HYXD);
        gameApps.add(TMGP_SPEED_MOBILE);
        gameApps.add(TMGP_CF);
        gameApps.add(ANDROID_ANIMAL);
        gameApps.add(NETEASE_WYCLX);
        gameApps.add(NETEASE_ZJZ);
        gameApps.add(NETEASE_WYCLX_HUAWEI);
        gameApps.add(QQ_GAME_HLDDZ);
        gameApps.add(ENTERPRISE_NGHSOD);
        return gameApps.contains(appName);
    }

    /**
     * Judgment is Live Broadcast time
     *
     * @param maxTempDayInfo max temp day info
     * @return true if Live Broadcast
     */
    private boolean isLive(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Compares the daily record's foreground package exactly against the four live-broadcast
        // packages.
        return DOUYU_ANDROID.equals(maxTempDayInfo.getAppName())
                || VIDEO_LIVE_PLATFORM.equals(maxTempDayInfo.getAppName())
                || LONGZHU_TGA.equals(maxTempDayInfo.getAppName())
                || DUOWAN_MOBILE.equals(maxTempDayInfo.getAppName());
    }

    /**
     * is or not check live broadcast
     *
     * @param tempInfo temp info
     * @return true if is check live broadcast
     */
    private boolean isLive(TemperatureInfo.TempChartByHour tempInfo) {
        // Same four-package test as the daily overload, applied to the hourly record's foreground
        // app.
        return DOUYU_ANDROID.equals(tempInfo.getAppName())
                || VIDEO_LIVE_PLATFORM.equals(tempInfo.getAppName())
                || LONGZHU_TGA.equals(tempInfo.getAppName())
                || DUOWAN_MOBILE.equals(tempInfo.getAppName());
    }

    /**
     * the Pocket mode
     * The temperature in a pocket sensor is higher than 35 degrees
     *
     * @param maxTempDayInfo max temp day info
     * @return true if is in pocket
     */
    private boolean isPocketMode(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Strictly above 35, so an ambient reading of exactly 35 does not count as pocket mode.
        return maxTempDayInfo.getAmTemp() > 35;
    }

    /**
     * is or not pocket mode
     *
     * @param tempInfo temp info
     * @return true if is pocket mode
     */
    private boolean isPocketMode(TemperatureInfo.TempChartByHour tempInfo) {
        // Hourly version of the same rule, using getAmbientTemp instead of getAmTemp.
        return tempInfo.getAmbientTemp() > 35;
    }

    /**
     * get the program names of the top apps
     *
     * @param maxTempDayInfo max temp day info
     * @return List<String> multi apps
     */
    private List<String> getMultiApps(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Returns an empty list, never null, when the map is missing. Otherwise it returns one
        // program name per map key, in the map's iteration order, and may contain values that
        // addMultiHotApps later filters out.
        List<String> multiApps = new ArrayList<>(ARRAY_CAPACITY);
        if (NullUtil.isNull(maxTempDayInfo.getTopAppMap())) {
            return multiApps;
        }
        for (Map.Entry<String, Double> entry : maxTempDayInfo.getTopAppMap().entrySet()) {
            String appName = entry.getKey();
            multiApps.add(CommonUtils.getProgramNameByPackageName(mContext, appName));
        }
        return multiApps;
    }

    /**
     * if app Is WEB browsing
     *
     * @param maxTempDayInfo max temp day info
     * @return if app Is WEB browsing
     */
    private boolean isUsingWebBrowser(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Checks the foreground app first, then each top-app key. The first match ends the search.
        if (sBrowersApps.contains(maxTempDayInfo.getAppName())) {
            return true;
        }
        if (NullUtil.isNull(maxTempDayInfo.getTopAppMap())) {
            return false;
        }
        for (Map.Entry<String, Double> entry : maxTempDayInfo.getTopAppMap().entrySet()) {
            if (sBrowersApps.contains(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Judging playing music
     *
     * @param maxTempDayInfo max temp day info
     * @return if a music app is in use
     */
    private boolean isPlayingMusic(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Same two-stage search as isUsingWebBrowser, applied to the music package list.
        if (sMusicApps.contains(maxTempDayInfo.getAppName())) {
            return true;
        }
        if (NullUtil.isNull(maxTempDayInfo.getTopAppMap())) {
            return false;
        }
        for (Map.Entry<String, Double> entry : maxTempDayInfo.getTopAppMap().entrySet()) {
            if (sMusicApps.contains(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    // All sensor temperatures are non-zero and lie within a small range
    private boolean isSunning(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Takes the highest of the AP, charge, flash, PA and battery readings, one comparison at a
        // time.
        int sysTempMax = maxTempDayInfo.getApTemp();
        sysTempMax = sysTempMax > maxTempDayInfo.getChargeTemp() ? sysTempMax : maxTempDayInfo.getChargeTemp();
        sysTempMax = sysTempMax > maxTempDayInfo.getFlashTemp() ? sysTempMax : maxTempDayInfo.getFlashTemp();
        sysTempMax = sysTempMax > maxTempDayInfo.getPaTemp() ? sysTempMax : maxTempDayInfo.getPaTemp();
        sysTempMax = sysTempMax > maxTempDayInfo.getBatteryTemp() ? sysTempMax : maxTempDayInfo.getBatteryTemp();

        // Takes the lowest of the same five readings.
        int sysTempMin = maxTempDayInfo.getApTemp();
        sysTempMin = sysTempMin < maxTempDayInfo.getChargeTemp() ? sysTempMin : maxTempDayInfo.getChargeTemp();
        sysTempMin = sysTempMin < maxTempDayInfo.getFlashTemp() ? sysTempMin : maxTempDayInfo.getFlashTemp();
        sysTempMin = sysTempMin < maxTempDayInfo.getPaTemp() ? sysTempMin : maxTempDayInfo.getPaTemp();
        sysTempMin = sysTempMin < maxTempDayInfo.getBatteryTemp() ? sysTempMin : maxTempDayInfo.getBatteryTemp();
        // Example: readings 40, 41, 42, 40 and 41 give max 42 and min 40; the difference of 2 is
        // below 3, so true. If the lowest reading is 0, the result is false whatever the spread.
        return sysTempMax != 0 && sysTempMin != 0 && sysTempMax - sysTempMin < TEMPERATURE_DIFF_3_DEGREE;
    }

    /**
     * when foreground application is Map Nav
     *
     * @param appName package name string
     * @return if daidu map or gaode map is running on the foreground
     */
    private boolean isMapNav(String appName) {
        // True only for an exact match with one of the two map packages; null gives false.
        return DAIDU_MINIMAP.equals(appName) || AUTO_NAVI_MINIMAP.equals(appName);
    }

    /**
     * get the apps found hot while charging
     *
     * @return the program names of the charging hot apps
     */
    public ArrayList<String> getChargingHotApp() {
        // Returns the shared static list itself, not a copy. Callers see later additions, and any
        // change a caller makes affects every instance.
        return sChargingHotApps;
    }

    /**
     * get the apps found hot while running in the background
     *
     * @return the program names of the background hot apps
     */
    public ArrayList<String> getMultiHotApp() {
        // Also returns the live static list, which is filled only by addMultiHotApps.
        return sMultiHotApps;
    }

    /**
     * test Report Advice
     *
     * @param maxTempDayInfo temperature max day info
     * @return the list enums' data struct include the hot scene
     */
    public List<TempAdvEnum> getTestAdv(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // A new result list is built on each call, and a null record gives an empty list rather
        // than null.
        List<TempAdvEnum> tempHotScene = new ArrayList<>(ARRAY_CAPACITY);
        if (maxTempDayInfo == null) {
            return tempHotScene;
        }
        // Most checks run on a second instance built with the same context. The mIsEmuiEight gates
        // in this method and in the helper still read this instance's flag.
        TempScene tempScene = new TempScene(mContext);
        if (tempScene.isLcdBgHigh(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.LCDBG_LIGHT_HIGH, tempHotScene);
        }
        if (tempScene.isWifihotOpen(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.WIFIPOT_OPEN, tempHotScene);
        }
        // At most one charging advice is added, and the order sets the priority: app use while
        // charging, then charging with positive power, then a quick-charging state code.
        if (mIsEmuiEight) {
            if (isChargingUsingApp(maxTempDayInfo)) {
                addIntoAdv(TempAdvEnum.TOPAPP_CHARGING, tempHotScene);
                String appName = maxTempDayInfo.getAppName();
                String lastAppName = CommonUtils.getProgramNameByPackageName(mContext, appName);
                // Stores the program name once. A null or empty name, as judged by NullUtil, and
                // repeats are skipped, so the shared list keeps first-seen order.
                if (!NullUtil.isNull(lastAppName) && !sChargingHotApps.contains(lastAppName)) {
                    sChargingHotApps.add(lastAppName);
                }
            } else if (tempScene.isCharging(maxTempDayInfo)) {
                addIntoAdv(TempAdvEnum.CHARGING, tempHotScene);
            } else if (tempScene.isQuickCharging(maxTempDayInfo)) {
                addIntoAdv(TempAdvEnum.QUICK_CHARGING, tempHotScene);
            } else {
                Log.i(TAG, "tempScene charging other type.");
            }
        }
        // Uses the same ambient threshold above 35 as isPocketMode.
        if (tempScene.isPocketMode(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.POCKET_MODE, tempHotScene);
        }

        // Passes the same list and helper instance on, so the remaining checks add to this result
        // and the no-duplicates rule still applies.
        getTestAdv(maxTempDayInfo, tempHotScene, tempScene);
        return tempHotScene;
    }

    /**
     * Runs the remaining checks in a fixed order. Since addIntoAdv never reorders, this order
     * fixes where each advice appears in the result.
     */
    private void getTestAdv(TemperatureInfo.MaxTempDayInfo maxTempDayInfo, List<TempAdvEnum> tempHotScene,
            TempScene tempScene) {
        if (tempScene.isCamera(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.CAMERA, tempHotScene);
        }
        if (mIsEmuiEight) {
            if (tempScene.isVideoChat(maxTempDayInfo)) {
                addIntoAdv(TempAdvEnum.VIDEO_CALL, tempHotScene);
            }
        }
        // Requires an active call as well as a known signal kind whose level is below its
        // threshold.
        if (tempScene.isWeaksignalCall(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.WEAK_SIGNAL, tempHotScene);
        }
        // Decided only by the recorded foreground app type matching the game code.
        if (appTypeJudge(maxTempDayInfo, APP_TYPE_GAME)) {
            addIntoAdv(TempAdvEnum.PLAY_GAME, tempHotScene);
        }
        if (mIsEmuiEight) {
            if (tempScene.isLive(maxTempDayInfo)) {
                addIntoAdv(TempAdvEnum.LIVE, tempHotScene);
            }
        }
        // A narrow spread across all five sensors is reported as NTC advice.
        if (tempScene.isSunning(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.NTC, tempHotScene);
        }
        // Computed in every case, but only used when the flag is set.
        List<String> multiApps = tempScene.getMultiApps(maxTempDayInfo);
        if (mIsEmuiEight) {
            // Two or more top-app entries add APP_BACKGROUND once and also record every resolved
            // name in the shared background list.
            if (multiApps.size() >= APP_REPORT_COUNT) {
                addIntoAdv(TempAdvEnum.APP_BACKGROUND, tempHotScene);
                addMultiHotApps(multiApps);
            }
        }
        // Any active call adds CALL, even when WEAK_SIGNAL was also added above.
        if (tempScene.isCalling(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.CALL, tempHotScene);
        }
        if (tempScene.isPlayingMusic(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.PLAY_MUSIC, tempHotScene);
        }
        if (tempScene.isUsingWebBrowser(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.BROWERS, tempHotScene);
        }
        // Uses the navigation type code rather than a package list.
        if (appTypeJudge(maxTempDayInfo, APP_TYPE_NAVI)) {
            addIntoAdv(TempAdvEnum.MAP_NAV, tempHotScene);
        }
    }

    /**
     * Skips names that NullUtil reports as null and names already stored, so each program name
     * appears once, in first-seen order.
     */
    private void addMultiHotApps(List<String> multiApps) {
        for (String app : multiApps) {
            if (!NullUtil.isNull(app) && !sMultiHotApps.contains(app)) {
                sMultiHotApps.add(app);
            }
        }
    }

    /**
     * Keeps the list free of duplicates and in first-insertion order. A null list is ignored and
     * nothing is thrown.
     */
    private void addIntoAdv(TempAdvEnum tempScene, List<TempAdvEnum> tempHotScene) {
        if (tempHotScene != null && !tempHotScene.contains(tempScene)) {
            tempHotScene.add(tempScene);
        }
    }

    /**
     * Caps the list at three entries. Example: after VIDEO_CALL, QUICK_CHARGING and
     * HIGH_BRIGHTNESS, any further scene is only logged and dropped. Below the cap, a repeated
     * scene is still ignored by addIntoAdv.
     */
    private void addIntoTopAdv(TempAdvEnum tempScene, List<TempAdvEnum> tempHotScene) {
        if (tempHotScene != null && tempHotScene.size() < ADVISE_LIST_SIZE) {
            addIntoAdv(tempScene, tempHotScene);
        } else {
            Log.i(TAG, "tempHotScene size is 3, no need add more.");
        }
    }

    /**
     * Method selfDetect get HOT SCENE
     *
     * @param tempChartByHour selfDetect function get temp for our scene
     * @return HOT SCENE Map
     */
    public Map<String, String> selfDetectGetLatestHourInfo(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Each matching scene puts one fixed pair of code strings into the map. Keys differ per
        // scene, so no entry overwrites another. With no match the map is empty, not null.
        Log.i(TAG, "selfDetectGetLatestHourInfo. tempChartByHour:" + tempChartByHour);
        Map<String, String> selfDetectGetHotScene = new HashMap<>(SELF_DETECTION_DEFAULT_INITIAL_CAPACITY);
        if (isSunLight(tempChartByHour)) {
            Log.i(TAG, "805001002");
            selfDetectGetHotScene.put("805001002", "505001002");
        }
        if (isPocketMode(tempChartByHour)) {
            Log.i(TAG, "805001004");
            selfDetectGetHotScene.put("805001004", "505001004");
        }
        if (isAmTempHigh(tempChartByHour)) {
            Log.i(TAG, "805001003");
            selfDetectGetHotScene.put("805001003", "505001003");
        }

        // Only with the flag set does a top CPU app whose package starts with "com" add its pair.
        if (mIsEmuiEight) {
            if (isBackGroundApp(tempChartByHour)) {
                Log.i(TAG, "805002004");
                selfDetectGetHotScene.put("805002004", "505002004");
            }
        }
        // Unlike the later checks that use mIsEmuiEight, the game, camera and live pairs are added
        // whatever the flag's value.
        if (appTypeJudge(tempChartByHour, APP_TYPE_GAME)) {
            Log.i(TAG, "805002005");
            selfDetectGetHotScene.put("805002005", "505002005");
        }
        if (isCamera(tempChartByHour)) {
            Log.i(TAG, "805002031");
            selfDetectGetHotScene.put("805002031", "505002031");
        }
        if (isLive(tempChartByHour)) {
            Log.i(TAG, "805002007");
            selfDetectGetHotScene.put("805002007", "505002007");
        }
        if (mIsEmuiEight) {
            if (isVideoCall(tempChartByHour)) {
                Log.i(TAG, "805002008");
                selfDetectGetHotScene.put("805002008", "505002008");
            }
        }
        return selfDetectGetHotScene;
    }

    /**
     * get emui8 top 3 adv data
     *
     * @param tempChartByHour temperature scene info
     * @return the advise list
     */
    public List<TempAdvEnum> getEmui8ChartAdvTop3(TemperatureInfo.TempChartByHour tempChartByHour) {
        // The order of the checks below is their priority. Under the three-entry cap of
        // addIntoTopAdv, only the first three matches are kept.
        List<TempAdvEnum> adviseList = new ArrayList<>(ARRAY_CAPACITY);
        if (tempChartByHour == null) {
            return adviseList;
        }
        if (isVideoCall(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.VIDEO_CALL, adviseList);
        }
        // Adds at most one charging entry, which ranks second after video calls.
        addChargingScene(tempChartByHour, adviseList);
        if (isBrightnessHigh(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.HIGH_BRIGHTNESS, adviseList);
        }
        if (isHotSignalBad(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.SIGNAL_BAD, adviseList);
        }
        if (isBackGroundApp(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.APP_BACKGROUND, adviseList);
        }
        if (isWifiHotOpen(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.WIFIPOT_OPEN, adviseList);
        }
        if (isSunLight(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.SUNLIGHT, adviseList);
        }
        // The foreground-app scenes come after sunlight but before pocket mode and high ambient
        // temperature, so these last two are the first dropped when the list is full.
        addForeAppHotScene(tempChartByHour, adviseList);
        if (isPocketMode(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.POCKET_MODE, adviseList);
        }
        if (isAmTempHigh(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.AM_TEMP_HIGH, adviseList);
        }
        return adviseList;
    }

    /**
     * Quick charging wins. CHARGING_IN_HEAT is only considered when the charge state is not a
     * quick-charging code.
     */
    private void addChargingScene(TemperatureInfo.TempChartByHour tempChartByHour, List<TempAdvEnum> adviseList) {
        if (isQuickCharging(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.QUICK_CHARGING, adviseList);
        } else if (isChargingHot(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.CHARGING_IN_HEAT, adviseList);
        } else {
            Log.i(TAG, "is not quick charging or charging hot.");
        }
    }

    private void addForeAppHotScene(TemperatureInfo.TempChartByHour tempChartByHour, List<TempAdvEnum> adviseList) {
        if (appTypeJudge(tempChartByHour, APP_TYPE_GAME)) {
            addIntoTopAdv(TempAdvEnum.PLAY_GAME, adviseList);
        }
        if (isLive(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.LIVE, adviseList);
        }
        if (isCamera(tempChartByHour)) {
            addIntoTopAdv(TempAdvEnum.CAMERA, adviseList);
        }
        if (appTypeJudge(tempChartByHour, APP_TYPE_NAVI)) {
            addIntoTopAdv(TempAdvEnum.MAP_NAV, adviseList);
        }
    }

    /**
     * The foreground app must be one of the two messaging packages. In addition, a camera process
     * must be in the top CPU list or either camera temperature must be above 0. The list returned
     * by getTopCupAppList is used directly, with no null check.
     */
    private boolean isVideoCall(TemperatureInfo.TempChartByHour tempChartByHour) {
        return ("com.tencent.mm".equals(tempChartByHour.getAppName())
                || "com.tencent.mobileqq".equals(tempChartByHour.getAppName()))
                && (tempChartByHour.getTopCupAppList().contains("HwCamCfgSvr")
                || tempChartByHour.getFrontCameraTemp() > 0 || tempChartByHour.getRearCameraTemp() > 0);
    }

    private boolean isChargingHot(TemperatureInfo.TempChartByHour tempChartByHour) {
        // True when the charge state is anything other than 0, or the average power is positive.
        // Either one alone is enough.
        return tempChartByHour.getChargeState() != 0 || tempChartByHour.getAveragePower() > 0;
    }

    private boolean isBrightnessHigh(TemperatureInfo.TempChartByHour tempChartByHour) {
        return tempChartByHour.getBackBrightness() > STANDARD_BRIGHTNESS;
    }

    private boolean isHotSignalBad(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Takes the highest of the AP, charge, PA, DCXO and flashlight readings. The battery
        // reading is not among them.
        int tempMax = tempChartByHour.getApTemp();
        tempMax = tempMax > tempChartByHour.getChargeTemp() ? tempMax : tempChartByHour.getChargeTemp();
        tempMax = tempMax > tempChartByHour.getPaTemp() ? tempMax : tempChartByHour.getPaTemp();
        tempMax = tempMax > tempChartByHour.getDcxoTemp() ? tempMax : tempChartByHour.getDcxoTemp();
        tempMax = tempMax > tempChartByHour.getFlashlightTemp() ? tempMax : tempChartByHour.getFlashlightTemp();
        // True when PA is the hottest sensor, ties included, or the signal level is 3 or lower.
        // Example: PA 45 and AP 45 give a max of 45, which equals PA, so true.
        return tempChartByHour.getPaTemp() == tempMax || tempChartByHour.getSignalLevel() <= SIGNAL_LEVEL_3;
    }

    private boolean isBackGroundApp(TemperatureInfo.TempChartByHour tempChartByHour) {
        // String.split takes a regex, which is why POINT escapes the dot. Example:
        // "com.example.app" splits to a first part "com" and returns true, while "org.sample"
        // returns false. An empty name splits to one empty part and does not match.
        int topAppListSize = tempChartByHour.getTopCupAppList().size();
        for (int i = 0; i < topAppListSize; i++) {
            String[] packageNames = tempChartByHour.getTopCupAppList().get(i).split(POINT);
            if (packageNames.length > 0 && PACKAGE_NAME_HEAD.equals(packageNames[0])) {
                return true;
            }
        }
        return false;
    }

    private boolean isWifiHotOpen(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Hourly version of the hotspot check; only state value 1 counts.
        return tempChartByHour.getWifiApState() == 1;
    }

    private boolean isSunLight(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Strictly above 10000, so a reading of exactly 10000 is not treated as sunlight.
        return tempChartByHour.getAmLight() > STANDARD_SUN_LIGHT;
    }

    private boolean isAmTempHigh(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Example: AP 33, charge 34, PA 32, DCXO 33 and flashlight 34 give max 34 and min 32. The
        // difference of 2 is below 3 and 32 is above 30, so true.
        int tempMax = tempChartByHour.getApTemp();
        tempMax = tempMax > tempChartByHour.getChargeTemp() ? tempMax : tempChartByHour.getChargeTemp();
        tempMax = tempMax > tempChartByHour.getPaTemp() ? tempMax : tempChartByHour.getPaTemp();
        tempMax = tempMax > tempChartByHour.getDcxoTemp() ? tempMax : tempChartByHour.getDcxoTemp();
        tempMax = tempMax > tempChartByHour.getFlashlightTemp() ? tempMax : tempChartByHour.getFlashlightTemp();

        int tempMin = tempChartByHour.getApTemp();
        tempMin = tempMin < tempChartByHour.getChargeTemp() ? tempMin : tempChartByHour.getChargeTemp();
        tempMin = tempMin < tempChartByHour.getPaTemp() ? tempMin : tempChartByHour.getPaTemp();
        tempMin = tempMin < tempChartByHour.getDcxoTemp() ? tempMin : tempChartByHour.getDcxoTemp();
        tempMin = tempMin < tempChartByHour.getFlashlightTemp() ? tempMin : tempChartByHour.getFlashlightTemp();

        int tempDifference = tempMax - tempMin;
        return tempDifference < TEMPERATURE_DIFF_3_DEGREE && tempMin > TEMPERATURE_30_DEGREE;
    }

    /**
     * Hourly overload. Reads the foreground app name and type from the chart record.
     */
    private boolean appTypeJudge(TemperatureInfo.TempChartByHour tempChartByHour, int appType) {
        return appTypeJudgeImpl(tempChartByHour.getAppName(), tempChartByHour.getForeAppType(), appType);
    }

    /**
     * Daily overload, reading the same two fields from the peak record.
     */
    private boolean appTypeJudge(TemperatureInfo.MaxTempDayInfo maxTempDayInfo, int appType) {
        return appTypeJudgeImpl(maxTempDayInfo.getAppName(), maxTempDayInfo.getForeAppType(), appType);
    }

    /**
     * True only when the recorded foreground app type exactly equals the requested type code.
     */
    private boolean appTypeJudgeImpl(String appName, int foreAppType, int appType) {
        return foreAppType == appType;
    }

    // Charge states that stand for quick charging
    private boolean isQuickCharging(int chargeState) {
        // Only these five exact charge-state values count as quick charging; every other value,
        // including 0, returns false.
        return chargeState == 13 || chargeState == 14 || chargeState == 19 || chargeState == 110
                || chargeState == 120;
    }
}

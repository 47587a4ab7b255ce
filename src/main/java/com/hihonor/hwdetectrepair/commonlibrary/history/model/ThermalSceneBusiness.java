/*
 * Classifies one recorded thermal heat scene into likely causes of heat and power drain. The
 * constructor stores the scene and runs the init steps in a fixed order. Charging is decided
 * first, then the use status from it, then the charging status from that, then the video-chat and
 * call flags, then a ranking of background app power. The public predicates then answer one
 * question each: some read flags fixed at construction, the rest read the scene's fields on every
 * call. A null scene gives false, -1 or a null map everywhere.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * for thermal scene business logic
 *
 */
public class ThermalSceneBusiness {
    private static final String TAG = "ThermalSceneBusiness";
    /**
     * Codes returned by getChargingStatus; -1 is returned when the scene is not charging or its
     * use status is unknown.
     */
    public static final int CHARGING_FAST_USE = 0;
    public static final int CHARGING_WIRELESS_USE = 1;
    public static final int CHARGING_USE = 2;
    public static final int CHARGING_FAST_STANDBY = 3;
    public static final int CHARGING_WIRELESS_STANDBY = 4;
    public static final int CHARGING_STANDBY = 5;
    private static final int CAMERA_MODEL_RECORD = 4;
    private static final int CAMERA_MODEL_PORTRAIT = 5;
    private static final int CAMERA_MODEL_PORTRAIT_RECORD = 6;
    private static final int CAMERA_MODEL_LARGE_APERTURE_PHOTO = 11;
    private static final int CAMERA_MODEL_LARGE_APERTURE_RECORD = 12;
    private static final String FORE_APP_SCREEN_OFF = "screenOFF";
    private static final String PROCESS_MM = "com.tencent.mm";
    private static final String PROCESS_MOBILE_QQ = "com.tencent.mobileqq";
    private static final String PROCESS_MM_CAMERA_DAEMON = "CameraDaemon_com.tencent.mm";
    private static final String PROCESS_MOBILE_QQ_CAMERA_DAEMON = "CameraDaemon_com.tencent.mobileqq";
    private static final String PROCESS_ANDROID_INCALLUI = "com.android.incallui";
    private static final int FORE_APP_TYPE_GAME = 9;
    private static final int FORE_APP_TYPE_CAMERA = 17;
    private static final int FORE_APP_TYPE_VIDEO = 8;
    private static final int FORE_APP_TYPE_VIDEO_LIVE = 21;
    private static final int FORE_APP_TYPE_VIDEO_SHORT = 36;
    private static final int SCENE_VR = 200020;
    private static final int BACKGROUND_POWER_MAX = 100;
    private static final int CPU_ENERGY_MAX = 300;
    private static final int CPU_LOAD_MAX = 300;
    private static final int GAME_FPS_MAX = 60;
    private static final int MODEM_POWER_MAX = 18;
    private static final int MODEM_POWER_TOP_MAX = 250;
    private static final int MODEM_MODE_NR = 6;
    private static final int FILE_HIGH_TRANSPORT_MAX = 5000;
    /**
     * Internal use-status codes kept in mUseStatus; -1 means charging was not detected and the
     * screen was on.
     */
    private static final int USE_STATUS_STANDBY = 0;
    private static final int USE_STATUS_CHARGING_SCREEN_ON = 1;
    private static final int USE_STATUS_CHARGING_SCREEN_OFF = 2;
    private static final int BATTERY_STATUS_DCP = 13;
    private static final int BATTERY_STATUS_FCP = 14;
    private static final int BATTERY_STATUS_PD = 19;
    private static final int BATTERY_STATUS_HIGH = 120;
    private static final int BATTERY_STATUS_SCP = 110;
    private static final int BATTERY_STATUS_WIRELESS = 111;
    private static final int SIGNAL_KIND_NR = 9;
    private static final int GET_SIGNAL_LEVEL = 10;
    private static final int LOW_SIGNAL_LEVEL_THRESHOLD = 2;
    private static final int GET_MEDIA_VOLUME = 10;
    private static final int HIGH_MEDIA_VOLUME_THRESHOLD = 13;
    private static final int ONE_THOUSAND = 1000;
    /**
     * A fraction, not a time: charging counts when charge duration divided by scene duration
     * exceeds 0.3.
     */
    private static final float CHARGING_DURATION_MAX = 0.3f;
    private static final int HIGH_CONSUMPTION_THRESHOLD = 20;
    private static final int HIGH_BRIGHTNESS_TEMP_THRESHOLD = 47;
    /**
     * Used both as the minimum brightness value to check and as the modulus that extracts the nit
     * part in isFeverByHighBrightness.
     */
    private static final int getBrightnessNit = 10000;
    private static final int HIGH_BRIGHTNESS_NIT_THRESHOLD = 235;
    private static final int DEFAULT_VALUE = 0;

    /**
     * Built with double-brace initialisation, so each list is an anonymous ArrayList subclass;
     * lookups use contains on autoboxed int values.
     */
    private static final List<Integer> LIST_CAMERA_MODEL = new ArrayList<Integer>() {
        {
            add(CAMERA_MODEL_RECORD);
            add(CAMERA_MODEL_PORTRAIT);
            add(CAMERA_MODEL_PORTRAIT_RECORD);
            add(CAMERA_MODEL_LARGE_APERTURE_PHOTO);
            add(CAMERA_MODEL_LARGE_APERTURE_RECORD);
        }
    };
    private static final List<Integer> LIST_FORE_APP_VIDEO = new ArrayList<Integer>() {
        {
            add(FORE_APP_TYPE_VIDEO);
            add(FORE_APP_TYPE_VIDEO_LIVE);
            add(FORE_APP_TYPE_VIDEO_SHORT);
        }
    };
    /**
     * Charger-state codes treated as fast charging in initChargingStatus; the wireless code is
     * checked separately before this list.
     */
    private static final List<Integer> LIST_BATTERY_STATUS_FAST = new ArrayList<Integer>() {
        {
            add(BATTERY_STATUS_DCP);
            add(BATTERY_STATUS_FCP);
            add(BATTERY_STATUS_PD);
            add(BATTERY_STATUS_SCP);
            add(BATTERY_STATUS_HIGH);
        }
    };

    /**
     * May be null; every init step and most predicates guard with isTopNull, but
     * isFeverByVideoChat and the getters just return the stored fields.
     */
    private RawThermalHeatScene mTopScene;
    private boolean mIsCharging = false;
    private boolean mIsVideoChat = false;
    private boolean mIsVideoChatBackground = false;
    private boolean mIsHiCall = false;
    private boolean mIsHiCallBackground = false;
    /**
     * Starts at -1 and stays so unless initUseStatus picks a value, which it skips for a screen-on
     * scene that is not charging.
     */
    private int mUseStatus = -1;
    private int mChargingStatus = -1;
    /**
     * Stays null if the scene or its power map is null; otherwise holds entries ordered by
     * descending power.
     */
    private LinkedHashMap<String, Integer> mTopBgAppPowerRankMap;

    public ThermalSceneBusiness(RawThermalHeatScene scene) {
        mTopScene = scene;
        init();
    }

    /**
     * Order matters: initUseStatus reads mIsCharging and initChargingStatus reads mUseStatus, so
     * reordering these calls would classify every scene as not charging.
     */
    private void init() {
        initCharging();
        initUseStatus();
        initChargingStatus();
        initVideoChat();
        initHiCall();
        initTopBgAppPower();
    }

    private void initCharging() {
        if (isTopNull()) {
            return;
        }
        // Any positive charger state marks charging at once, before the duration ratio is
        // considered.
        int chargeDur = mTopScene.getChargerState();
        if (chargeDur > 0) {
            mIsCharging = true;
            return;
        }
        // Fallback: the share of the scene spent charging, e.g. chargeDur 400 over a 1000-long
        // scene gives 0.4, which exceeds 0.3 and sets charging; a zero-length scene is skipped to
        // avoid dividing by zero.
        chargeDur = mTopScene.getChargeDur();
        long duration = mTopScene.getEndTime() - mTopScene.getStartTime();
        if (chargeDur > 0 && duration != 0) {
            float chargeDurPer = Float.valueOf(chargeDur) / duration;
            Log.d(TAG, "chargeDur per:" + chargeDurPer);
            mIsCharging = chargeDurPer > CHARGING_DURATION_MAX;
        }
    }

    private void initUseStatus() {
        if (isTopNull()) {
            return;
        }
        String foreAppName = mTopScene.getCurrentPackage();
        // The foreground package name equal to FORE_APP_SCREEN_OFF stands for screen off, so
        // charging splits into screen on or off by that name.
        if (mIsCharging) {
            if (!FORE_APP_SCREEN_OFF.equals(foreAppName)) {
                mUseStatus = USE_STATUS_CHARGING_SCREEN_ON;
            } else {
                mUseStatus = USE_STATUS_CHARGING_SCREEN_OFF;
            }
        } else {
            if (FORE_APP_SCREEN_OFF.equals(foreAppName)) {
                mUseStatus = USE_STATUS_STANDBY;
            }
        }
    }

    private void initChargingStatus() {
        if (isTopNull()) {
            return;
        }
        // A charger state of 0 can still reach here if charging came from the duration ratio, and
        // then falls to the plain charging branch.
        int batteryStatus = mTopScene.getChargerState();
        // The use status picks use versus standby; a scene not charging leaves use status 0 or -1,
        // which always yields -1 here.
        if (batteryStatus == BATTERY_STATUS_WIRELESS) {
            if (mUseStatus == USE_STATUS_CHARGING_SCREEN_ON) {
                mChargingStatus = CHARGING_WIRELESS_USE;
            } else if (mUseStatus == USE_STATUS_CHARGING_SCREEN_OFF) {
                mChargingStatus = CHARGING_WIRELESS_STANDBY;
            } else {
                mChargingStatus = -1;
            }
        } else if (LIST_BATTERY_STATUS_FAST.contains(batteryStatus)) {
            if (mUseStatus == USE_STATUS_CHARGING_SCREEN_ON) {
                mChargingStatus = CHARGING_FAST_USE;
            } else if (mUseStatus == USE_STATUS_CHARGING_SCREEN_OFF) {
                mChargingStatus = CHARGING_FAST_STANDBY;
            } else {
                mChargingStatus = -1;
            }
        } else {
            if (mUseStatus == USE_STATUS_CHARGING_SCREEN_ON) {
                mChargingStatus = CHARGING_USE;
            } else if (mUseStatus == USE_STATUS_CHARGING_SCREEN_OFF) {
                mChargingStatus = CHARGING_STANDBY;
            } else {
                mChargingStatus = -1;
            }
        }
    }

    private void initVideoChat() {
        if (isTopNull()) {
            return;
        }
        int foreAppType = mTopScene.getForeAppType();
        int audioEnergy = mTopScene.getAudioEnergy();

        String topAppProcess = mTopScene.getTopBgAppProcess();
        // Without a top background process neither video-chat flag can be set, so both stay false.
        if (TextUtils.isEmpty(topAppProcess)) {
            return;
        }
        Log.d(TAG, "topAppProcess:" + topAppProcess);
        // Foreground type 0 with audio activity and either camera-daemon process in the top
        // background process marks a video chat.
        if (foreAppType == 0 && audioEnergy > 0 && (topAppProcess.contains(PROCESS_MM_CAMERA_DAEMON)
                || topAppProcess.contains(PROCESS_MOBILE_QQ_CAMERA_DAEMON))) {
            mIsVideoChat = true;
        }
        // An empty current package returns here, after mIsVideoChat may already be true but before
        // the background check.
        String fore = mTopScene.getCurrentPackage();
        if (TextUtils.isEmpty(fore)) {
            return;
        }
        // Background video chat: the matching camera daemon is busy while its own app is not in
        // the foreground; the first match returns so the second test is skipped.
        if (audioEnergy > 0 && !PROCESS_MM.equals(fore) && topAppProcess.contains(PROCESS_MM_CAMERA_DAEMON)) {
            mIsVideoChatBackground = true;
            return;
        }
        if (audioEnergy > 0 && !PROCESS_MOBILE_QQ.equals(fore) && topAppProcess.contains(
                PROCESS_MOBILE_QQ_CAMERA_DAEMON)) {
            mIsVideoChatBackground = true;
        }
    }

    private void initHiCall() {
        if (isTopNull()) {
            return;
        }
        int audioEnergy = mTopScene.getAudioEnergy();
        String topAppProcess = mTopScene.getTopBgAppProcess();
        String fore = mTopScene.getCurrentPackage();
        // Both strings are required, since every check below compares the foreground package and
        // searches the process string.
        if (TextUtils.isEmpty(topAppProcess) || TextUtils.isEmpty(fore)) {
            return;
        }
        if (audioEnergy > 0 && PROCESS_ANDROID_INCALLUI.equals(fore)
                && topAppProcess.contains("com.huawei.hwvoipservice")) {
            mIsHiCall = true;
        }
        // The return keeps the camera-based check below from running once the voip service match
        // has already set the background flag.
        if (audioEnergy > 0 && !PROCESS_ANDROID_INCALLUI.equals(fore)
                && topAppProcess.contains("com.huawei.hwvoipservice")) {
            mIsHiCallBackground = true;
            return;
        }
        int frontCamEnergy = mTopScene.getFrontCamEnergy();
        int rearCamEnergy = mTopScene.getRearCamEnergy();
        int camEnergy = frontCamEnergy + rearCamEnergy;
        // A second background pattern: audio and any front or rear camera energy while the
        // incallui process is busy but not in the foreground.
        if (audioEnergy > 0 && camEnergy > 0 && !PROCESS_ANDROID_INCALLUI.equals(fore)
                && topAppProcess.contains("com.android.incallui")) {
            mIsHiCallBackground = true;
        }
    }

    private void initTopBgAppPower() {
        if (isTopNull()) {
            return;
        }
        Map<String, Integer> topAppPowerMap = mTopScene.getTopAppPowerMap();
        if (NullUtil.isNull(topAppPowerMap)) {
            return;
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(topAppPowerMap.entrySet());
        // Sorts by power value descending, so the LinkedHashMap built below keeps entries from
        // highest to lowest power.
        list.sort(new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return o2.getValue() - o1.getValue();
            }
        });
        // Sized to the source map, though the foreground package is left out.
        mTopBgAppPowerRankMap = new LinkedHashMap<>(topAppPowerMap.size());
        String currentPkg = mTopScene.getCurrentPackage();
        for (Map.Entry<String, Integer> entry : list) {
            // Drops the foreground app so only background apps are ranked; if the current package
            // is empty no entry passes, leaving the map empty rather than null.
            if (!TextUtils.isEmpty(currentPkg) && !currentPkg.equals(entry.getKey())) {
                mTopBgAppPowerRankMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private boolean isTopNull() {
        return mTopScene == null;
    }

    /**
     * prediction source of power consumption by is GameHigh Frame
     * @return true if the scene matches
     */
    public boolean isFeverByGameHighFrame() {
        // Needs both the game app type and a frame rate strictly above 60; exactly 60 does not
        // match.
        return !isTopNull() && mTopScene.getForeAppType() == FORE_APP_TYPE_GAME
                && mTopScene.getFps() > GAME_FPS_MAX;
    }

    /**
     * prediction source of power consumption by is Camera Model
     * @return true if the scene matches
     */
    public boolean isFeverByCameraModel() {
        // Matches only when the camera app type is in the foreground and its camera model is one
        // of the five codes in LIST_CAMERA_MODEL.
        return !isTopNull() && mTopScene.getForeAppType() == FORE_APP_TYPE_CAMERA
                && LIST_CAMERA_MODEL.contains(mTopScene.getCameraModel());
    }

    /**
     * prediction source of power consumption by is Video
     * @return true if the scene matches
     */
    public boolean isFeverByVideo() {
        return !isTopNull() && LIST_FORE_APP_VIDEO.contains(mTopScene.getForeAppType());
    }

    /**
     * prediction source of power consumption by is Vr
     * @return true if the scene matches
     */
    public boolean isFeverByVr() {
        return !isTopNull() && mTopScene.getSceneId() == SCENE_VR;
    }

    /**
     * prediction source of power consumption by is CpuHigh Load
     * @return true if the scene matches
     */
    public boolean isFeverByCpuHighLoad() {
        // Both CPU energy and CPU load must exceed 300; either alone is not enough.
        return !isTopNull() && mTopScene.getCpuEnergy() > CPU_ENERGY_MAX
                && mTopScene.getCpuLoad() > CPU_LOAD_MAX;
    }

    /**
     * prediction source of power consumption by is Rf High Transmit
     * @return true if the scene matches
     */
    public boolean isFeverRfHighTransmit() {
        if (isTopNull()) {
            return false;
        }
        // Sums the two top modem power readings; the scene's overall modem power must also exceed
        // 18 for a match.
        int modemPowerTop = mTopScene.getModemTopOnePower() + mTopScene.getModemTopTwoPower();
        Log.d(TAG, "modem power top1:" + mTopScene.getModemTopOnePower() + ",top2:"
                + mTopScene.getModemTopTwoPower());
        return mTopScene.getModemPower() > MODEM_POWER_MAX && modemPowerTop > MODEM_POWER_TOP_MAX;
    }

    /**
     * prediction source of power consumption by is Nr
     * @return true if the scene matches
     */
    public boolean isFeverByNr() {
        if (isTopNull()) {
            return false;
        }
        int modemPowerTop = mTopScene.getModemTopOnePower() + mTopScene.getModemTopTwoPower();
        // Either the signal kind or the modem mode code may mark the case, but the summed top
        // modem power must still exceed 250, as in isFeverRfHighTransmit.
        return (mTopScene.getSignalKind() == SIGNAL_KIND_NR || mTopScene.getModemMode() == MODEM_MODE_NR)
                && modemPowerTop > MODEM_POWER_TOP_MAX;
    }

    /**
     * prediction source of power consumption by is File High Transport
     * @return true if the scene matches
     */
    public boolean isFeverByFileHighTransport() {
        // Receive and transmit speeds are added, so e.g. 3000 plus 2500 gives 5500, above 5000,
        // and matches.
        return !isTopNull() && mTopScene.getRxSpeed() + mTopScene.getTxSpeed()
                > FILE_HIGH_TRANSPORT_MAX;
    }

    /**
     * prediction source of power consumption by is Background Process
     * @return true if the scene matches
     */
    public boolean isFeverByBackgroundProcess() {
        // Reads the single top background app power from the scene, not the ranking built in
        // initTopBgAppPower.
        return !isTopNull() && mTopScene.getTopBgAppPower() > BACKGROUND_POWER_MAX;
    }

    /**
     * charging status of the scene
     * @return one of the CHARGING_ constants, or -1
     */
    public int getChargingStatus() {
        return mChargingStatus;
    }

    /**
     * prediction source of power consumption by is Video Chat
     * @return true if the scene matches
     */
    public boolean isFeverByVideoChat() {
        // True when any of the four flags set once by initVideoChat and initHiCall is set.
        return mIsVideoChat || mIsVideoChatBackground || mIsHiCall || mIsHiCallBackground;
    }

    /**
     * Returns the stored map itself, so changes by a caller alter this object's ranking; null when
     * the scene or its power map was null.
     */
    public LinkedHashMap<String, Integer> getTopBgAppPowerRank() {
        return mTopBgAppPowerRankMap;
    }

    /**
     * prediction source of power consumption by is Low Modem Level
     * @return true if the scene matches
     */
    public boolean isFeverByLowModemLevel() {
        if (isTopNull()) {
            return false;
        }
        // The signal level is divided by 10 with integer truncation, e.g. 25 becomes 2, which
        // passes the at-most-2 check.
        int modemSignal = mTopScene.getSignalLevel() / GET_SIGNAL_LEVEL;
        int modemPower = mTopScene.getModemEnergy();
        // Duration is cast to int and must be positive, which guards the division below.
        int duration = (int) (mTopScene.getEndTime() - mTopScene.getStartTime());
        if (duration <= 0) {
            return false;
        }
        // Energy is scaled by 1000 per unit of duration: energy 30 over duration 1000 gives 30,
        // above 20, so a low signal level plus that rate matches.
        return modemSignal <= LOW_SIGNAL_LEVEL_THRESHOLD
                && (double) (modemPower * ONE_THOUSAND) / duration > HIGH_CONSUMPTION_THRESHOLD;
    }

    /**
     * prediction source of power consumption by is Low Wifi Level
     * @return true if the scene matches
     */
    public boolean isFeverByLowWifiLevel() {
        if (isTopNull()) {
            return false;
        }
        // Integer division truncates toward zero, so only a wifi state of -10 or below becomes
        // negative and is rejected; e.g. -5 becomes 0.
        int wifiLevel = mTopScene.getWifiState() / GET_SIGNAL_LEVEL;
        if (wifiLevel < 0) {
            return false;
        }
        int wifiPower = mTopScene.getWifiEnergy();
        int duration = (int) (mTopScene.getEndTime() - mTopScene.getStartTime());
        if (duration <= 0) {
            return false;
        }
        // Same rate test as the modem case, applied to wifi energy with the same level limit of 2.
        return wifiLevel <= LOW_SIGNAL_LEVEL_THRESHOLD
                && (double) (wifiPower * ONE_THOUSAND) / duration > HIGH_CONSUMPTION_THRESHOLD;
    }

    /**
     * prediction source of power consumption by has High Audio
     * @return true if the scene matches
     */
    public boolean isFeverByHighAudio() {
        if (isTopNull()) {
            return false;
        }
        // Volume divided by 10 must reach 13, i.e. a raw value of 130 or more; e.g. 135 gives 13
        // and passes.
        int mediaVolume = mTopScene.getMediaVolume() / GET_MEDIA_VOLUME;
        int audio = mTopScene.getAudioEnergy();
        int duration = (int) (mTopScene.getEndTime() - mTopScene.getStartTime());
        if (duration <= 0) {
            return false;
        }
        // With audio energy 25 over duration 1000 the rate is 25, above 20, so a high enough
        // volume matches.
        return mediaVolume >= HIGH_MEDIA_VOLUME_THRESHOLD
                && (double) (audio * ONE_THOUSAND) / duration > HIGH_CONSUMPTION_THRESHOLD;
    }

    /**
     * prediction source of power consumption by has High Brightness
     * @return true if the scene matches
     */
    public boolean isFeverByHighBrightness() {
        if (isTopNull()) {
            return false;
        }
        int brightness = mTopScene.getBrightness();
        int temp = mTopScene.getTopTemperature();
        // Values below 10000 are rejected outright; above it, the remainder after 10000 is
        // compared, e.g. 10300 gives 300, which exceeds 235.
        if (brightness < getBrightnessNit) {
            return false;
        }
        int brightnessNit = brightness % getBrightnessNit;
        // A match also needs the top temperature at or below 47, so a hotter scene returns false
        // even with high brightness.
        return brightnessNit > HIGH_BRIGHTNESS_NIT_THRESHOLD
                && temp <= HIGH_BRIGHTNESS_TEMP_THRESHOLD;
    }
}

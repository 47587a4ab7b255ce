package com.hihonor.detectrepair.detectionengine.detections.function.temperature;

/**
 * TempAdvEnum
 */
public enum TempAdvEnum {
    /**
     * wifipot open.
     */
    WIFIPOT_OPEN,
    /**
     * backlight high
     */
    LCDBG_LIGHT_HIGH,
    /**
     * camera.
     */
    CAMERA,
    /**
     * charging.
     */
    CHARGING,
    /**
     * quick charging.
     */
    QUICK_CHARGING,
    /**
     * video call.
     */
    VIDEO_CALL,
    /**
     * nework signal weak.
     */
    WEAK_SIGNAL,
    /**
     * ntc.
     */
    NTC,
    /**
     * topApp charging.
     */
    TOPAPP_CHARGING,
    /**
     * app background.
     */
    APP_BACKGROUND,
    /**
     * call.
     */
    CALL,
    /**
     * broswers.
     */
    BROWERS,
    /**
     * music playing.
     */
    PLAY_MUSIC,
    /**
     * hot charging.
     */
    HOT_CHARGING,

    /**
     * ambient high temperature
     */
    AM_TEMP_HIGH,

    /**
     * sun light
     */
    SUNLIGHT,

    /**
     * charging in hot place
     */

    CHARGING_IN_HEAT,
    /**
     * hight brightness mode
     */
    HIGH_BRIGHTNESS,

    /**
     * bad signal
     */

    SIGNAL_BAD,

    /**
     * game mode is on
     */
    PLAY_GAME,

    /**
     * live streaming
     */
    LIVE,

    /**
     * pocket mode
     */
    POCKET_MODE,

    /**
     * map is open
     */
    MAP_NAV
}

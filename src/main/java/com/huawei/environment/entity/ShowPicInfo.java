/*
 * Holds one calibration block as plain public fields: its rectangle, packed colors, backlight
 * level, the timing of showing and reading, and an optional side border. Fields that are never set
 * stay zero.
 */
package com.huawei.environment.entity;

/**
 * The block drawn for the light sensor in one calibration scene, and how the sensor is read
 * while it shows.
 */
public class ShowPicInfo {
    public int upLeft_x;
    public int upLeft_y;
    public int width;
    public int height;
    public int showRgb;
    public int backRgb;
    public int backLightLevel;
    public int showTime;
    public int readDelayTime;
    public int readTime;
    public int readPerDelay;
    public int sideFlag;
    public int sideRgb;
    public int sideWidth;
}

/*
 * Shared package names, a display limit and time spans for the lost-picture detection.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture.util;

/**
 * all constants for detection picture
 *
 */
public class PictureConstants {
    public static final String PACKAGE_GALLERY = "com.android.gallery3d";

    public static final String PACKAGE_MEDIA = "android.process.media";

    public static final String PACKAGE_RM = "rm";

    public static final String PACKAGE_PHOTOS = "com.hihonor.photos";

    public static final String PACKAGE_HI_DISK = "com.huawei.hidisk";

    public static final int MAX_COUNT_SHOW = 500;

    /**
     * 7 × 86,400,000 = 604,800,000 ms, which still fits in an int.
     */
    public static final int MILLSECOND_COUNT_OF_7_DAY = 24 * 60 * 60 * 1000 * 7;

    public static final int MILLSECOND_COUNT_OF_A_SECOND = 1000;

    private PictureConstants() {
    }
}

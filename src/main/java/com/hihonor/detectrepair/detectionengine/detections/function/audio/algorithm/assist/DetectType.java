package com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist;

/**
 * mic detect type
 * Define ON-OFF
 * LOUD
 * RUB&BUZZ detect type
 */

public enum DetectType {
    ON_OFF,
    LOUD,
    RUB_BUZZ
}

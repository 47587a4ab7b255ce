package com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist;

/**
 *  dut fault result type
 * Define insufficient
 * PASS
 * NO_VOICE
 * NOISE
 * LOW_VOICE
 * FAIL this type
 */

public enum DeviceFaultResultType {
    INSUFFICIENT, PASS, NO_VOICE, NOISE, LOW_VOICE, FAIL
}

package com.hihonor.detectrepair.detectionengine.listener;

/**
 * description  Touch event interface
 *
 *
 */
public interface SensorDetectionListenerInterface {
    /**
     * description successful screen touch
     *
     * @param value touch value
     */
    void onDetectionComplete(int value);
}

/*
 * Turns per-route recordings into per-device verdicts. setOnOffResult walks the route map and
 * scores each route as PASS, NO_VOICE or INSUFFICIENT. It writes the pass flag back into the
 * route's RouteResult and folds the score into both its input device and its output device with
 * merge. The getters then expose the two maps.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute.InputDevice;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute.OutputDevice;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DeviceFaultResultType;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.core.DetectOnOff;

import java.util.EnumMap;
import java.util.Map;

/**
 * Judges the recorded routes and turns them into a result per device: a device whose routes
 * recorded the tone passes, one whose routes recorded sound without the tone has no voice, and one
 * with no recording at all is insufficient.
 */
public class AudioTestDetectResultSaver {
    private final EnumMap<DetectRoute, RouteResult> mDetectRouteMap;
    private final EnumMap<InputDevice, DeviceFaultResultType> mInputDeviceResultMap =
            new EnumMap<>(InputDevice.class);
    private final EnumMap<OutputDevice, DeviceFaultResultType> mOutputDeviceResultMap =
            new EnumMap<>(OutputDevice.class);

    /**
     * Constructor.
     *
     * @param detectRouteMap recorded routes
     */
    public AudioTestDetectResultSaver(EnumMap<DetectRoute, RouteResult> detectRouteMap) {
        // A null map becomes an empty one, so setOnOffResult then leaves both device maps empty.
        mDetectRouteMap = detectRouteMap == null ? new EnumMap<>(DetectRoute.class) : detectRouteMap;
    }

    /**
     * Judge every route's on/off recording and fill the device results.
     */
    public void setOnOffResult() {
        // Cleared first so that a repeated call reflects only the current recordings.
        mInputDeviceResultMap.clear();
        mOutputDeviceResultMap.clear();
        for (Map.Entry<DetectRoute, RouteResult> entry : mDetectRouteMap.entrySet()) {
            DetectRoute route = entry.getKey();
            RouteResult result = entry.getValue();
            DeviceFaultResultType routeType;
            // A route with no result or no samples is not judged and counts as INSUFFICIENT; its
            // RouteResult gets no on/off flag.
            if (result == null || result.getOnOffData().isEmpty()) {
                routeType = DeviceFaultResultType.INSUFFICIENT;
            } else {
                // The judgement is also told whether the output is a left speaker: SPEAKER,
                // MAIN_LEFT_SPEAKER and SEC_LEFT_SPEAKER count as left, and every other output
                // does not.
                boolean isPass = DetectOnOff.getOnOffResultOfEachLoop(isLeftSpeaker(route.getOutputDevice()),
                        result.getOnOffData());
                result.setOnOffResult(isPass);
                routeType = isPass ? DeviceFaultResultType.PASS : DeviceFaultResultType.NO_VOICE;
            }
            mInputDeviceResultMap.put(route.getInputDevice(),
                    merge(mInputDeviceResultMap.get(route.getInputDevice()), routeType));
            mOutputDeviceResultMap.put(route.getOutputDevice(),
                    merge(mOutputDeviceResultMap.get(route.getOutputDevice()), routeType));
        }
    }

    /**
     * Returns the live map, which the next setOnOffResult call clears and refills.
     */
    public EnumMap<InputDevice, DeviceFaultResultType> getInputDeviceResultMap() {
        return mInputDeviceResultMap;
    }

    public EnumMap<OutputDevice, DeviceFaultResultType> getOutputDeviceResultMap() {
        return mOutputDeviceResultMap;
    }

    /**
     * A device passes if any of its routes passed, has no voice if a route recorded and none
     * passed, and is insufficient otherwise.
     */
    private static DeviceFaultResultType merge(DeviceFaultResultType old, DeviceFaultResultType route) {
        // A device's first route sets its verdict, and later routes can only raise it: PASS wins
        // over NO_VOICE, which wins over INSUFFICIENT. Example: a microphone whose routes score
        // INSUFFICIENT, NO_VOICE, PASS goes from INSUFFICIENT to NO_VOICE to PASS; with only the
        // first two routes it ends at NO_VOICE.
        if (old == null) {
            return route;
        }
        if (old == DeviceFaultResultType.PASS || route == DeviceFaultResultType.PASS) {
            return DeviceFaultResultType.PASS;
        }
        if (old == DeviceFaultResultType.NO_VOICE || route == DeviceFaultResultType.NO_VOICE) {
            return DeviceFaultResultType.NO_VOICE;
        }
        return old;
    }

    private static boolean isLeftSpeaker(OutputDevice outputDevice) {
        return outputDevice == OutputDevice.SPEAKER || outputDevice == OutputDevice.MAIN_LEFT_SPEAKER
                || outputDevice == OutputDevice.SEC_LEFT_SPEAKER;
    }
}
